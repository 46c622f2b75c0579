/*
 * Each test clicks a header view to open the sport select tab. openSportSelect then waits until
 * the first sport button is shown and returns the tab host, so later calls can read which tab is
 * current.
 */
package com.rensarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

/** The sport select tab: sport buttons, filter buttons, Formula 1, and the header that opens it. */
@RunWith(RobolectricTestRunner.class)
public class SportSelectTest {
	static TabHost openSportSelect(final Activity activity, int from) throws Exception {
		activity.findViewById(from).performClick();
		// The buttons appear after the click, so their visibility is polled for up to 5 s.
		AppRun.waitUntil("the sport buttons", 5000, () -> activity.findViewById(R.id.button1) != null
				&& activity.findViewById(R.id.button1).isShown());
		return (TabHost) activity.findViewById(android.R.id.tabhost);
	}

	@Test
	public void aSportButtonMakesItCurrentAndReloadsTheLiveList() throws Exception {
		AppRun.startBackend();
		Activity activity = AppRun.launch();
		MainRun.shows(ActivityRensarex.live, "Arsenal");
		TabHost tabs = openSportSelect(activity, R.id.sport_icon);
		// Opening the sport select makes tab 3 current.
		assertEquals(3, tabs.getCurrentTab());
		activity.findViewById(R.id.button2).performClick();
		// Picking a sport switches back to tab 0, the live list.
		assertEquals(0, tabs.getCurrentTab());
		assertEquals("Basketball", ApplicationMain.getSportName());
		assertEquals(R.drawable.basketball, LiveTabTest.image(activity.getWindow().getDecorView(), R.id.sport_lable));
		assertEquals(R.drawable.basketball_header, LiveTabTest.image(activity.getWindow().getDecorView(), R.id.sport_icon));
		// The live list reloads for the new sport, so the earlier football game must be gone.
		String shown = MainRun.shows(ActivityRensarex.live, "Los Angeles Lakers");
		assertFalse(shown, shown.contains("Arsenal"));
		// a two-row sport: the quarters of both teams
		View row = MainRun.row(ActivityRensarex.live.getListView(), "Los Angeles Lakers");
		// The values show that p11 to p13 belong to the first team's row and p21 to p23 to the
		// second team's row.
		assertEquals("28 25 19 24 27 22", ((TextView) row.findViewById(R.id.table_p11)).getText() + " "
				+ ((TextView) row.findViewById(R.id.table_p12)).getText() + " "
				+ ((TextView) row.findViewById(R.id.table_p13)).getText() + " "
				+ ((TextView) row.findViewById(R.id.table_p21)).getText() + " "
				+ ((TextView) row.findViewById(R.id.table_p22)).getText() + " "
				+ ((TextView) row.findViewById(R.id.table_p23)).getText());
	}

	@Test
	public void filterButtonsOpenTheLeagueFilterAndFormulaItsScreen() throws Exception {
		AppRun.startBackend();
		Activity activity = AppRun.launch();
		openSportSelect(activity, R.id.sport_lable);
		// Tennis has no league filter, so its button is disabled.
		assertFalse(activity.findViewById(R.id.filter_tennis).isEnabled());
		assertTrue(activity.findViewById(R.id.filter_hockey).isEnabled());
		activity.findViewById(R.id.filter_hockey).performClick();
		assertNotNull(MainRun.started(activity, FilterLeague.class));
		// The filter button also makes its sport current before opening the league filter.
		assertEquals("Ice-Hockey", ApplicationMain.getSportName());
		activity.findViewById(R.id.button7).performClick();
		assertNotNull(MainRun.started(activity, Formula1.class));
	}
}
