/*
 * Loads the start screen from the backend replacement, then always saves a screenshot and prints
 * the screen's text, whether or not the list finished loading.
 */
package com.rensarex.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.widget.ListView;

/**
 * The README's start: does the host's part only. Launches the manifest's launcher activity, lets
 * it load from the backend replacement, saves a screenshot to target/start.png and prints the
 * screen's text. Run with -Dtest=StartApp (surefire's default includes leave it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppRun.startBackend();
		final Activity activity = AppRun.launch();
		// A timeout only prints its message, so the screenshot and the text are still produced for
		// a screen that failed to load.
		try {
			AppRun.waitUntil("the list to load", 20000, () -> {
				ListView list = (ListView) activity.findViewById(android.R.id.list);
				// Only rows beyond the headers and footers count as loaded content.
				return list != null && list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			});
		} catch (AssertionError e) {
			System.out.println(e.getMessage());
		}
		System.out.println("screenshot: " + AppRun.screenshot(activity, "start").getAbsolutePath());
		System.out.println("---- screen text ----");
		System.out.print(AppRun.text(activity));
	}
}
