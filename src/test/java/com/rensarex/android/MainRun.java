/*
 * Shared lookups for the main-screen tests: waiting until a list fragment shows a text, finding a
 * laid-out row by its text, and picking out one intent among those an activity started.
 */
package com.rensarex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

/** Main screen test helpers: a list that shows a text, a row by its text, a started screen. */
public class MainRun {
	/** Waits until the tab's list shows the text, then returns the whole list's text. */
	public static String shows(final FragmentList tab, final String text) throws Exception {
		// The fragment's view is checked first because it may not be created yet, and getListView
		// cannot be read before then.
		AppRun.waitUntil(text, 30000, () -> tab.getView() != null && AppRun.listText(tab.getListView()).contains(text));
		return AppRun.listText(tab.getListView());
	}

	/** The row on screen that shows the text. */
	public static View row(ListView list, String text) {
		// Only child views, the rows currently laid out, are searched, not the adapter's items, so
		// a row scrolled out of view is not found.
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppRun.text(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		throw new AssertionError("no row shows " + text);
	}

	/** The next intent the activity started for that class, skipping the others. */
	public static Intent started(Activity activity, Class<?> cls) {
		return started(activity, cls.getName());
	}

	/** The next intent the activity started for that class name or, without a class, action. */
	public static Intent started(Activity activity, String what) {
		Intent intent;
		// Each call takes intents off the shadow's queue, so skipped ones are gone for later
		// calls; an intent without a component is matched by its action, as with ACTION_VIEW.
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null)
			if (what.equals(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction()))
				return intent;
		return null;
	}
}
