/*
 * Drives the main screen through Robolectric against the started backend: the options menu items,
 * Back with its exit dialog, the repeating refresh alarm, the first-run What's New screen and the
 * rate dialog. Each test starts the backend and launches the app. It then acts through the same
 * entry points a user would: menu items, key events and clicks. The effects are checked in the
 * default shared preferences, in the shadow alarm manager and in the intents the activity started.
 * The static helpers here are package-visible so other test classes can share them.
 */
package com.rensarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;

/** Options menu, Back and the exit dialog, the refresh alarm, first run and the rate dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	/**
	 * Default preferences of the Robolectric application, the same store the app reads, so tests
	 * can seed keys before launch and check what the app wrote afterwards.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Shadow of the system alarm manager, which records scheduled alarms instead of waiting for
	 * them, so tests can count them and fire one by hand.
	 */
	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	/** Opens the options menu and taps the item with that title. */
	static void menu(Activity activity, String title) {
		// A fresh RoboMenu is filled by the activity's own onCreateOptionsMenu on every call, so
		// the items reflect the current state; titles must match exactly.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(title)) {
				activity.onOptionsItemSelected(item);
				return;
			}
		}
		// Reached only when no item's title equals the one asked for, so a renamed or missing item
		// fails the test instead of being skipped.
		throw new AssertionError("no menu item " + title);
	}

	@Test
	public void menuUpdatesSearchesOpensPreferencesAndExits() throws Exception {
		AppRun.startBackend();
		Activity activity = AppRun.launch();
		// The first load must have filled the Live list before it is cleared, so the later check
		// proves that Update reloaded it and not that the first load finished late.
		MainRun.shows(ActivityRensarex.live, "Arsenal");
		ActivityRensarex.live.clearList();
		menu(activity, "Update");
		MainRun.shows(ActivityRensarex.live, "Arsenal");
		menu(activity, "Search");
		assertNotNull(MainRun.started(activity, ActivitySearch.class));
		menu(activity, "Preferences");
		assertNotNull(MainRun.started(activity, Preferences.class));
		// After Support exactly one alarm is scheduled, and Exit must cancel it, which drops the
		// count to 0.
		menu(activity, "Support");
		assertEquals(1, alarms().getScheduledAlarms().size());
		menu(activity, "Exit");
		assertTrue(activity.isFinishing());
		assertEquals(0, alarms().getScheduledAlarms().size());
	}

	@Test
	public void backAsksBeforeExitUnlessToldNotTo() throws Exception {
		AppRun.startBackend();
		Activity activity = AppRun.launch();
		// Only ACTION_DOWN is sent; the exit dialog must appear on that event alone.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(AppRun.text(dialog.getWindow().getDecorView()).startsWith("Do you want to exit?\nYes\nNo\n"));
		// The check reads with true as its default, so a key that was never written would fail it
		// just as a stored true would.
		dialog.findViewById(R.id.dont_show_text).performClick();
		assertFalse(prefs().getBoolean("PREF_DONT_SHOW_EXIT", true));
		dialog.findViewById(R.id.positive_button).performClick();
		assertTrue(activity.isFinishing());
		// Second launch: with the preference stored, Back finishes at once, and the latest dialog
		// is still the first one, so no new dialog was shown.
		activity = AppRun.launch();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertTrue(dialog == ShadowDialog.getLatestDialog());
	}

	@Test
	public void theAlarmRefreshesTheListEveryUpdateFrequency() throws Exception {
		AppRun.startBackend();
		// The frequency is stored as a string in seconds: "30" must give an alarm interval of
		// 30000 ms.
		prefs().edit().putString("PREF_UPDATE_FREQ", "30").commit();
		AppRun.launch();
		MainRun.shows(ActivityRensarex.live, "Arsenal");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(30000, alarm.interval);
		ActivityRensarex.live.clearList();
		// Firing the recorded alarm by hand takes the place of time passing; the list, cleared
		// just before, must fill again.
		alarms().fireAlarm(alarm);
		MainRun.shows(ActivityRensarex.live, "Arsenal");
	}

	@Test
	public void firstRunStoresTheDefaultFilterAndShowsWhatsNewOnce() throws Exception {
		AppRun.startBackend();
		Activity activity = AppRun.launch();
		// The What's New intent is kept so that FirstRun can be built from it with its extras.
		Intent whatsNew = MainRun.started(activity, FirstRun.class);
		assertNotNull(whatsNew);
		// The default football filter is written after launch without blocking it, so the test
		// waits for this exact stored id list.
		AppRun.waitUntil("the default filter", 30000, () -> "824717,824500,825100".equals(prefs().getString("PREF_FILTER_FOOTBALL", null)));
		Activity firstRun = Robolectric.buildActivity(FirstRun.class, whatsNew).setup().get();
		assertTrue(AppRun.text(firstRun).startsWith("WHATS NEW?\nPUSH NOTIFICATION\n- for changes in \"My games\" matches\n"));
		// Dismissing with the negative button finishes FirstRun, and a further launch starts no
		// FirstRun, so the screen shows once.
		firstRun.findViewById(R.id.negative_button).performClick();
		assertTrue(firstRun.isFinishing());
		assertNull(MainRun.started(AppRun.launch(), FirstRun.class));
	}

	@Test
	public void rateDialogComesAfterFortyStarts() throws Exception {
		AppRun.startBackend();
		// Seeding PREF_APP_COUNT at 40 makes this launch the one that starts AppRateIt.
		prefs().edit().putInt("PREF_APP_COUNT", 40).commit();
		Intent rate = MainRun.started(AppRun.launch(), AppRateIt.class);
		// Two AppRateIt screens are built from the same intent so each button is tried on a fresh
		// one: not-now resets the count to 0 (read with a -1 default, so a removed key fails), and
		// rate-it opens the store page and sets PREF_APP_RATE_COMPLETE.
		Activity notNow = Robolectric.buildActivity(AppRateIt.class, rate).setup().get();
		notNow.findViewById(R.id.not_now).performClick();
		assertEquals(0, prefs().getInt("PREF_APP_COUNT", -1));
		Activity rateIt = Robolectric.buildActivity(AppRateIt.class, rate).setup().get();
		rateIt.findViewById(R.id.rate_it).performClick();
		assertEquals("market://details?id=com.rensarex.android", MainRun.started(rateIt, Intent.ACTION_VIEW).getDataString());
		assertTrue(prefs().getBoolean("PREF_APP_RATE_COMPLETE", false));
		assertTrue(rateIt.isFinishing() && notNow.isFinishing());
	}
}
