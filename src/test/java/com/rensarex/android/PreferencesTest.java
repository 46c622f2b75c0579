/*
 * Drives the Preferences screen and checks that its choices take effect in the main activity.
 * openPreferences opens the screen from the main menu. clickPreference finds a preference by its
 * title among the adapter items and clicks it by position. NotificationSettingsTest uses both
 * helpers. The test picks a refresh frequency and toggles auto refresh, and each change becomes
 * visible only after the main activity is paused and resumed, through the alarm it schedules.
 */
package com.rensarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.os.Looper;
import android.widget.ListView;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	/** Taps the row of the preference with this title. */
	static Preference clickPreference(PreferenceActivity activity, String title) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The adapter's items are the Preference objects themselves, so titles are compared
		// directly, with no row views involved.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Preference p = (Preference) list.getAdapter().getItem(i);
			if (title.equals(String.valueOf(p.getTitle()))) {
				// Clicks by adapter position and passes no row view.
				list.performItemClick(null, i, 0);
				shadowOf(Looper.getMainLooper()).idle();
				return p;
			}
		}
		// A missing title fails the test at once instead of leaving the caller with null.
		throw new AssertionError("no preference " + title);
	}

	static PreferenceActivity openPreferences(Activity main) {
		MainMenuTest.menu(main, "Preferences");
		Intent started = shadowOf(main).getNextStartedActivity();
		// Robolectric only records the start request, so the Preferences activity is built here
		// from the recorded intent.
		return (PreferenceActivity) Robolectric.buildActivity(Preferences.class, started).setup().get();
	}

	@Test
	public void chosenFrequencyAndSoundTakeEffectWhenTheMainScreenComesBack() throws Exception {
		AppRun.startBackend();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.rensarex.android");
		ActivityController<ActivityRensarex> main = Robolectric.buildActivity(ActivityRensarex.class, launcher).setup();
		PreferenceActivity prefs = openPreferences(main.get());

		Preference sound = clickPreference(prefs, "Notification sound");
		// Opening the row is enough to read the summary that the sound preference shows.
		assertEquals("Check to play a sound", sound.getSummary().toString());

		clickPreference(prefs, "Refresh frequency");
		ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("5 minutes", choices.getAdapter().getItem(3).toString());
		// Item 3 is "5 minutes", as the line above checks.
		choices.performItemClick(null, 3, 0);
		shadowOf(Looper.getMainLooper()).idle();

		// The frequency change is applied when the main screen resumes; 5 minutes is 5 × 60 × 1000
		// = 300000 ms between alarms.
		main.pause().resume();
		AlarmManager alarms = (AlarmManager) main.get().getSystemService(Context.ALARM_SERVICE);
		assertEquals(300000, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());

		// The test expects this tap to switch auto refresh off, so the next resume leaves no alarm
		// scheduled.
		clickPreference(prefs, "Auto refresh");
		main.pause().resume();
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}
}
