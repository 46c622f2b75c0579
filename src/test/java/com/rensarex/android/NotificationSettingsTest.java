/*
 * Checks that the notification settings screen saves each tap and that reset restores the default.
 * The test reaches the screen the way a user does, through the main menu, Preferences and the
 * "Notification settings" entry, and builds the activity from the intent that entry started. It
 * then taps rows of the expandable list, checks the on/total counter of the group and the
 * comma-separated booleans saved under PREF_NOTIFICATION_DETAILD, and finally confirms a reset.
 */
package com.rensarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {
	/** Taps the row at this flat position of the shown list. */
	static void tapRow(ExpandableListView list, int position) {
		// Runs pending main-looper work first so the list's children match its current state
		// before a child is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts from the first visible row, so the flat position is shifted by
		// getFirstVisiblePosition; with nothing scrolled, position 4 is child 4.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
		// Lets the click's posted work, such as expanding a group or saving the change, finish
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachTapIsSavedAndResetRestoresTheDefault() throws Exception {
		AppRun.startBackend();
		PreferenceActivity prefs = PreferencesTest.openPreferences(AppRun.launch());
		PreferencesTest.clickPreference(prefs, "Notification settings");
		Intent started = shadowOf(prefs).getNextStartedActivity();
		Activity settings = Robolectric.buildActivity(NotificationSettings.class, started).setup().get();
		ExpandableListView list = (ExpandableListView) settings.findViewById(android.R.id.list);

		// Tapping the first group row expands it; its counter then shows that 3 of its 5 children
		// are on.
		tapRow(list, 0); // Football
		assertEquals("3/5", ((TextView) list.getChildAt(0).findViewById(R.id.counter)).getText().toString());
		assertEquals("Red card", ((TextView) list.getChildAt(4).findViewById(R.id.childname)).getText().toString());
		// Flat position 4 is the fourth child of the expanded group (group at 0, children at 1 to
		// 5), so this tap turns "Red card" on and the count becomes 4/5.
		tapRow(list, 4);
		assertEquals("4/5", ((TextView) list.getChildAt(0).findViewById(R.id.counter)).getText().toString());
		String saved = PreferenceManager.getDefaultSharedPreferences(settings)
				.getString(Preferences.PREF_NOTIFICATION_DETAILD, "");
		// The first five values belong to the first group, and after the tap four of them are
		// true; 27 values are saved in all.
		assertTrue(saved, saved.startsWith("false,true,true,true,true,"));
		assertEquals(27, saved.split(",").length);

		settings.findViewById(R.id.reset_button).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// Reset only acts after its confirmation dialog is accepted with the positive button.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Preferences.PREF_NOTIFICATION_DETAILD_DEFAULT, PreferenceManager
				.getDefaultSharedPreferences(settings).getString(Preferences.PREF_NOTIFICATION_DETAILD, ""));
		assertTrue(settings.isFinishing());
	}
}
