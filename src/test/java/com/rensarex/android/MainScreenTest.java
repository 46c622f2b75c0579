/*
 * Checks that the launcher opens ActivityRensarex with a five-tab host and a pager, and that
 * creating it also starts the hello screen.
 */
package com.rensarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.TabHost;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Test
	public void launcherShowsTheMainScreenWithFiveTabs() throws Exception {
		AppRun.startBackend();
		Activity activity = AppRun.launch();
		assertEquals(ActivityRensarex.class, activity.getClass());
		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		// The tab indexes the other tests click rest on this layout: Live is 0, Scheduled 1 and My
		// Games 2.
		assertEquals(5, tabs.getTabWidget().getTabCount());
		assertNotNull(activity.findViewById(R.id.pager));
		// the hello screen is shown over it when it is first created (with the first run's screen)
		assertNotNull(MainRun.started(activity, ActivityHelloScreen.class));
	}
}
