/*
 * Checks that a registration ID handed over by the push service is stored and sent to the backend
 * replacement, together with the saved games and the chosen event kinds per sport. The test saves
 * one game and a custom notification choice, then sends the REGISTRATION broadcast. It polls the
 * backend's registrations list until the device appears and compares what was sent.
 */
package com.rensarex.android;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.preference.PreferenceManager;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
	/** What the backend replacement holds for this device, or null. */
	static JSONObject registered(String id) {
		// Any failure, such as the backend not answering yet, yields null, so waitUntil can simply
		// poll again.
		try (InputStream in = new URL("http://127.0.0.1/registrations").openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).optJSONObject(id);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Turns a JSON array into a set so the comparison ignores the order in which kinds were sent.
	 */
	static HashSet<String> set(JSONArray array) throws Exception {
		HashSet<String> out = new HashSet<String>();
		for (int i = 0; i < array.length(); i++)
			out.add(array.getString(i));
		return out;
	}

	@Test
	public void theServicesRegistrationIdIsStoredAndSentWithMyGamesAndChosenEvents() throws Exception {
		AppRun.startBackend();
		Application app = RuntimeEnvironment.getApplication();
		ContentValues game = new ContentValues();
		game.put("event_id", 1001);
		// This game should come back as the device's events list, [1001].
		app.getContentResolver().insert(MyGameDB.CONTENT_URI1, game);
		// football: start and red card on, halftime off; the other sports as the default
		String chosen = "true,false,true,true,true," + Preferences.PREF_NOTIFICATION_DETAILD_DEFAULT.substring(
				"false,true,true,false,true,".length());
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(Preferences.PREF_NOTIFICATION_DETAILD, chosen).commit();

		// A fresh ID on each run keeps a registration left from an earlier run from satisfying the
		// wait.
		final String id = "device-" + System.nanoTime();
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		intent.addCategory("com.rensarex.android");
		intent.putExtra("registration_id", id);
		app.sendBroadcast(intent);

		AppRun.waitUntil("the registration to reach the backend", 30000, () -> registered(id) != null);
		assertEquals(id, PreferenceManager.getDefaultSharedPreferences(app).getString("userID", ""));
		JSONObject device = registered(id);
		assertEquals("[1001]", device.getJSONArray("events").toString());
		assertEquals("1", device.getString("version"));
		JSONObject kinds = device.getJSONObject("kinds");
		// With halftime off, football sends the four kinds listed here; tennis keeps the kinds of
		// its default.
		assertEquals(new HashSet<String>(Arrays.asList("start", "score", "redcard", "finish")),
				set(kinds.getJSONArray("football")));
		assertEquals(new HashSet<String>(Arrays.asList("start", "set_score", "finish")),
				set(kinds.getJSONArray("tennis")));
	}
}
