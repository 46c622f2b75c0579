/*
 * Drives the error bar through each failure kind. It points the sport name at "Status/N" paths and
 * presses Update from the menu. The 21 My Games rows switch the 503 advice to the "fewer games"
 * text, and deleting them restores the plain advice for 500. ConnectivityManager's shadow then
 * fakes a lost connection and a recovery. A null expected error means the bar must be gone and the
 * live list loaded.
 */
package com.rensarex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

/**
 * The error bar for failed list requests. The sport name is the list URL's path, so "status/N"
 * gets the answer N from the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorBarTest {
	/**
	 * Sets the sport, triggers Update, then waits up to 30 s for the bar. With a null error the
	 * bar must be GONE; otherwise it must be shown with exactly that text.
	 */
	static void update(Activity activity, String sport, String error) throws Exception {
		ApplicationMain.setSportName(sport);
		MainMenuTest.menu(activity, "Update");
		final TextView bar = (TextView) activity.findViewById(R.id.errorcode);
		AppRun.waitUntil(error, 30000, () -> error == null ? bar.getVisibility() == View.GONE
				: bar.isShown() && bar.getText().toString().equals(error));
	}

	/**
	 * Replaces the shadow's NetworkInfo for one network type with a connected or disconnected one.
	 * Both Wi-Fi and mobile must be off for the no-internet case.
	 */
	static void network(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected));
	}

	@Test
	public void eachKindOfFailureShowsItsMessageUntilALoadWorks() throws Exception {
		AppRun.startBackend();
		// more than 20 My Games change the server error's advice
		for (int id = 1; id <= 21; id++) {
			ContentValues values = new ContentValues();
			values.put("event_id", id);
			// Each row carries only an event_id; ids 1 to 21 give one more than 20.
			RuntimeEnvironment.getApplication().getContentResolver().insert(MyGameDB.CONTENT_URI1, values);
		}
		// The home sport starts on a failing path, so the launch load already fails.
		MainMenuTest.prefs().edit().putString("PREF_HOME_SPORT", "Status/503").commit();
		Activity activity = AppRun.launch();
		update(activity, "Status/503", "The score service has a problem. Try with fewer games in My Games.");
		update(activity, "Status/404", "The request was refused by the server.");
		update(activity, "Status/301", "The score service has moved.");
		// Deleting every My Games row makes the 500 case give the "try again later" advice.
		activity.getContentResolver().delete(MyGameDB.CONTENT_URI1, null, null);
		update(activity, "Status/500", "The score service has a problem. Please try again later.");
		network(ConnectivityManager.TYPE_WIFI, false);
		network(ConnectivityManager.TYPE_MOBILE, false);
		update(activity, "Football", "No internet connection.");
		network(ConnectivityManager.TYPE_MOBILE, true);
		// With mobile reconnected and a real sport, the bar hides and the live list shows Arsenal.
		update(activity, "Football", null);
		assertEquals(true, AppRun.listText(ActivityRensarex.live.getListView()).contains("Arsenal"));
	}
}
