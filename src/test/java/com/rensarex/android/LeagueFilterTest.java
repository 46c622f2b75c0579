/*
 * Tests the football league filter stored as PREF_FILTER_FOOTBALL in default shared preferences.
 * The stored value is a comma list of stage ids, "all" after add all, or "-1" after clear all.
 * start() waits for the first run's default list. openFilter taps the live footer and builds
 * FilterLeague from the started intent. stage() expands a country and returns its first stage row.
 * The last test starts two sports' default fetches at once and checks that each key keeps its own
 * ids.
 */
package com.rensarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

@RunWith(RobolectricTestRunner.class)
public class LeagueFilterTest {
	private Activity main;
	private SharedPreferences prefs;

	/**
	 * Empty when unset, so the comma check in start waits until a default with at least two ids is
	 * saved.
	 */
	private String filter() {
		return prefs.getString("PREF_FILTER_FOOTBALL", "");
	}

	/** Starts the app, waits for the Live list and the first run's default filter. */
	private void start() throws Exception {
		AppRun.startBackend();
		main = AppRun.launch();
		prefs = PreferenceManager.getDefaultSharedPreferences(main);
		AppRun.waitUntil("the live games and the default filter", 20000, () -> ActivityRensarex.live.getView() != null
				&& ActivityRensarex.live.getListView().getCount() > 2 && filter().contains(","));
	}

	/** Taps the Live list's "leagues are playing" footer and waits for the countries. */
	private ExpandableListView openFilter() throws Exception {
		MainRun.row(ActivityRensarex.live.getListView(), "leagues are playing").performClick();
		Activity screen = Robolectric.buildActivity(FilterLeague.class, MainRun.started(main, FilterLeague.class)).setup().get();
		final ExpandableListView list = (ExpandableListView) screen.findViewById(android.R.id.list);
		// Four countries: International, Spain, England and Germany.
		AppRun.waitUntil("the countries", 15000, () -> list.getExpandableListAdapter().getGroupCount() == 4);
		return list;
	}

	/**
	 * Matches groups by text prefix. A missing country throws with its name instead of returning
	 * an index.
	 */
	private static int group(ExpandableListView list, String country) {
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++)
			if (AppRun.text(list.getExpandableListAdapter().getGroupView(g, false, null, list)).startsWith(country))
				return g;
		throw new AssertionError("no group " + country);
	}

	/** Expands the country and returns its first stage's row as shown. */
	private static View stage(ExpandableListView list, String country) throws Exception {
		int g = group(list, country);
		list.expandGroup(g);
		AppRun.waitUntil("the stage row", 2000, () -> true);
		// getChildAt counts only visible rows. The flat position of (g, 0) is therefore shifted by
		// the first visible position: flat 5 with first visible 2 gives child 3.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 0));
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	/**
	 * Add, clear and reset each ask first. The latest AlertDialog's positive button confirms, and
	 * the screen must then finish.
	 */
	private static void confirm(Activity screen, int button) throws Exception {
		screen.findViewById(button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.waitUntil("the screen to close", 2000, () -> screen.isFinishing());
	}

	@Test
	public void untickingStagesKeepsOnlyTheTickedStageOnLive() throws Exception {
		start();
		ExpandableListView list = openFilter();
		// country, stages ticked/total; the first run ticked the server's default stages
		assertEquals("Spain \n1/1\n", AppRun.text(list.getExpandableListAdapter().getGroupView(group(list, "Spain"), false, null, list)));
		// One tap per country unticks Spain's and Germany's stage.
		for (String country : new String[] { "Spain", "Germany" }) {
			View row = stage(list, country);
			list.performItemClick(row, list.getPositionForView(row), 0);
		}
		assertEquals("Spain \n0/1\n", AppRun.text(list.getExpandableListAdapter().getGroupView(group(list, "Spain"), false, null, list)));
		assertEquals("824717", filter()); // saved at once: Premier League alone

		list.getRootView().findViewById(R.id.back).performClick();
		// Update reloads the live list under the saved filter.
		MainMenuTest.menu(main, "Update");
		final ListView live = ActivityRensarex.live.getListView();
		AppRun.waitUntil("the filtered live list", 15000, () -> !AppRun.listText(live).contains("Real Madrid"));
		String shown = AppRun.listText(live);
		assertTrue(shown, shown.contains("Premier League") && shown.contains("Arsenal"));
	}

	@Test
	public void infoListsTournamentsAndAddAllClearAllResetSaveAfterAConfirm() throws Exception {
		start();
		ExpandableListView list = openFilter();
		Activity screen = (Activity) list.getContext();
		stage(list, "International").findViewById(R.id.info_button).performClick();
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		String text = AppRun.text(info.getWindow().getDecorView());
		assertTrue(text, text.contains("Tournaments") && text.contains("Champions League") && text.contains("Group stage"));
		info.dismiss();

		confirm(screen, R.id.add_button);
		// Add all stores the word "all", and reopening shows International fully ticked.
		assertEquals("all", filter());
		list = openFilter();
		assertEquals("International \n1/1\n", AppRun.text(list.getExpandableListAdapter().getGroupView(group(list, "International"), false, null, list)));

		confirm((Activity) list.getContext(), R.id.clear_button);
		// Clear all stores "-1".
		assertEquals("-1", filter());

		confirm((Activity) openFilter().getContext(), R.id.reset_button);
		// Reset refetches the server's default list.
		AppRun.waitUntil("the default filter", 15000, () -> filter().contains(","));
		String[] ids = filter().split(",");
		// Sorting makes the comparison independent of the saved order.
		Arrays.sort(ids);
		assertEquals("[824500, 824717, 825100]", Arrays.toString(ids));
	}

	@Test
	public void defaultFiltersFetchedForTwoSportsAtOnceKeepEachSportsLeagues() throws Exception {
		AppRun.startBackend();
		Context app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// the basketball fetch is still running when the football one starts
		GetDefaultLeagues.setDefaultFilter("basketball", app);
		GetDefaultLeagues.setDefaultFilter("football", app);
		AppRun.waitUntil("both default filters", 15000,
				() -> !filter().isEmpty() && !prefs.getString("PREF_FILTER_BASKETBALL", "").isEmpty());
		// The football key holds only football ids, and the basketball key only basketball ids.
		assertEquals("824717,824500,825100", filter());
		assertEquals("830100,830200", prefs.getString("PREF_FILTER_BASKETBALL", ""));
	}
}
