/*
 * Checks following games. The star on a Live row stores the game in MyGameDB, and the backend
 * learns of it under the device's userID. The My Games tab then lists the game, Clear removes all
 * of them, and a 26th game is refused. stored counts the provider's rows, and registered reads the
 * backend's registrations JSON for one device.
 */
package com.rensarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TabHost;
import android.widget.TextView;

/** The star on a row, the My Games tab, its clear button, the 25-game limit and the stored games' order. */
@RunWith(RobolectricTestRunner.class)
public class MyGamesTest {
	static int stored() {
		// Counts every row the MyGameDB provider returns, with no selection.
		return RuntimeEnvironment.getApplication().getContentResolver().query(MyGameDB.CONTENT_URI1, null, null, null, null).getCount();
	}

	static String registered(String device) throws Exception {
		// Reads the backend's whole registrations object and returns the device's events array as
		// JSON text, such as "[1001]", or "" when the device is not listed.
		try (InputStream in = new URL("http://127.0.0.1/registrations").openStream()) {
			JSONObject all = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			return all.has(device) ? all.getJSONObject(device).getJSONArray("events").toString() : "";
		}
	}

	@Test
	public void theStarAddsAGameThatMyGamesListsAndClearEmpties() throws Exception {
		AppRun.startBackend();
		// The nanoTime suffix makes the device id unique, so registrations left on the backend by
		// earlier runs cannot match.
		final String device = "i4-device-" + System.nanoTime();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("userID", device).commit();
		Activity activity = AppRun.launch();
		MainRun.shows(ActivityRensarex.live, "Arsenal");
		MainRun.row(ActivityRensarex.live.getListView(), "Arsenal").findViewById(R.id.check).performClick();
		// The toast is built from the home and away team names.
		assertEquals("Arsenal - Chelsea added to \"My Games\"", ShadowToast.getTextOfLatestToast());
		assertEquals(1, stored());
		// Registration reaches the backend after the click returns; a failed fetch counts as not
		// yet, so the wait keeps trying.
		AppRun.waitUntil("the backend to know the game", 30000, () -> {
			try {
				return registered(device).equals("[1001]");
			} catch (Exception e) {
				return false;
			}
		});
		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		// Tab 2 is My Games: it must show the Arsenal game under FOOTBALL and not the Liverpool
		// match, which was never starred.
		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		String shown = MainRun.shows(ActivityRensarex.myGames, "Arsenal");
		assertTrue(shown, shown.contains("FOOTBALL") && !shown.contains("Liverpool"));
		activity.findViewById(R.id.clear_button).performClick();
		// Clear asks first; the positive button confirms, and idling the main looper lets the
		// delete and its toast run before the checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("All \"My Games\" list deleted.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, stored());
		MainRun.shows(ActivityRensarex.myGames, "No games in \"My Games\".");
	}

	@Test
	public void theTwentySixthGameIsRefusedWithAWarning() throws Exception {
		AppRun.startBackend();
		// Ids 1 to 25 fill the limit straight through the provider, without the UI.
		for (int id = 1; id <= 25; id++) {
			ContentValues values = new ContentValues();
			values.put("event_id", id);
			RuntimeEnvironment.getApplication().getContentResolver().insert(MyGameDB.CONTENT_URI1, values);
		}
		// the stored games come back in the order asked for
		Cursor last = RuntimeEnvironment.getApplication().getContentResolver().query(MyGameDB.CONTENT_URI1, null, null, null, "event_id DESC");
		assertTrue(last.moveToFirst());
		assertEquals(25, last.getInt(0));
		last.close();
		AppRun.launch();
		MainRun.shows(ActivityRensarex.live, "Arsenal");
		// Starring a 26th game shows the warning dialog and leaves the count at 25; the dialog's
		// negative button closes it.
		MainRun.row(ActivityRensarex.live.getListView(), "Arsenal").findViewById(R.id.check).performClick();
		Dialog warning = ShadowDialog.getLatestDialog();
		assertEquals("You can follow at most 25 games in \"My Games\".",
				((TextView) warning.findViewById(R.id.comment)).getText().toString());
		assertEquals(25, stored());
		warning.findViewById(R.id.negative_button).performClick();
		assertTrue(!warning.isShowing());
	}
}
