/*
 * Posts a status-bar notification for an event, configured from the default shared preferences.
 * Each public call first runs updateFromPreferences, which reloads the static flags, the sound and
 * the notification id. showNotifications builds the notification, takes its title and message from
 * tags in the text, and wakes the screen. A Task releases that wake lock eight seconds later. It
 * then stores the id plus one, while closeNotification steps the stored id back by one.
 */
package com.rensarex.android.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.rensarex.android.ApplicationMain;
import com.rensarex.android.NotificationView;
import com.rensarex.android.R;

import java.util.ArrayList;

public class ShowNotification {

	private static final boolean DEBUG = false;
	public static final int NO_INTERNET = 5,
			MAIN_NOTIFICATION = 3;

	static Task task;

	static PendingIntent launchIntent;
	private static Notification note;
	public static int NOTIFICATION_ID = 0;

	public static NotificationManager notificationManager;

	static PowerManager.WakeLock wl;
	static PowerManager pm;

	static boolean showNotification;
	static boolean notificationSound;
	static boolean notificationVibra;

	static SharedPreferences preferences;
	static SharedPreferences.Editor edit;
	static ArrayList<Boolean> condicion;
	static String sound;
	static String defaultstr;

	String textUpdate;

	/**
	 * The sound setting is read twice: defaultstr before a stored ringtone URI is rewritten to the
	 * notification URI, and sound after that commit, so sound already holds the rewritten value.
	 */
	private static void updateFromPreferences(Context context) {

		condicion = new ArrayList<Boolean>();

		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		edit = preferences.edit();

		showNotification = preferences.getBoolean("PREF_NOTIFICATION", true);

		notificationSound = preferences.getBoolean(
				"PREF_NOTIFICATION_SOUND", true);

		notificationVibra = preferences
				.getBoolean("PREF_NOTIFICATION_VIBRA", true);

		NOTIFICATION_ID = preferences.getInt("PREF_NOTIFICATION_ID", 0);

		defaultstr = preferences.getString("PREF_SOUND",
				Settings.System.DEFAULT_NOTIFICATION_URI.toString());

		Log.w("default sound", defaultstr);

		if (defaultstr.equals(Settings.System.DEFAULT_RINGTONE_URI.toString()))
			preferences
			.edit()
			.putString("PREF_SOUND",
					Settings.System.DEFAULT_NOTIFICATION_URI
					.toString()).commit();

		String hellper = preferences.getString("PREF_NOTIFICATION_DETAILD",
				"false,true,true,false,true,false,false,"
				+ "true,false,true,false,false,true,true,"
				+ "false,true,true,false,true,true,false,"
				+ "true,false,true,false,true,true,false,"
				+ "true,true,false,true,true,");

		sound = preferences.getString("PREF_SOUND", "DEFAULT_SOUND");

		// Each comma-separated token becomes one flag in condicion, true only for the exact text
		// "true"; the trailing comma adds no entry because split drops trailing empty strings.
		String[] hellper2 = hellper.split(",");

		for (String s : hellper2) {

			if (s.equals("true"))
				condicion.add(true);
			else
				condicion.add(false);
		}
	}

	public static void showNotifications(Context context, int type, String text) {

		updateFromPreferences(context);

		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.logo;

		CharSequence tickerText = "Event change";
		long when = System.currentTimeMillis();

		note = new Notification(icon, tickerText, when);

		if (notificationSound) {
			// A missing PREF_SOUND falls back to "DEFAULT_SOUND", which selects the system
			// default; any other value is parsed as a sound URI.
			if (sound.equals("DEFAULT_SOUND") || sound.equals("true"))
				note.defaults |= Notification.DEFAULT_SOUND;
			else {
				note.sound = Uri.parse(sound);
			}
		}
		if (notificationVibra) {
			note.defaults |= Notification.DEFAULT_VIBRATE;
		}

		// The NO_INTERNET settings shortcut is built only when notifications are turned off; with
		// them on, every type opens NotificationView.
		if (showNotification) {

			pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

			Intent startActivityIntent = new Intent(context,
					NotificationView.class);

			startActivityIntent.putExtra("type", type);
			startActivityIntent.putExtra("PREF_NOTIFICATION_ID",
					NOTIFICATION_ID);
			startActivityIntent.putExtra("text", text);

			// A unique data URI on each call keeps each PendingIntent distinct, so
			// FLAG_UPDATE_CURRENT with request code 0 does not overwrite the extras of an earlier
			// notification's intent.
			startActivityIntent.setData(Uri.parse("custom://"
					+ System.currentTimeMillis()));

			launchIntent = PendingIntent.getActivity(context, 0,
					startActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			String team1="";
			String team2="";
			String message="Click to open";

			// The leading and trailing .* let matches() test the whole text and let replaceAll
			// swap the text for group 2. For "<t1>Arsenal</t1><t2>Chelsea</t2><msg>Goal</msg>" the
			// title is "Arsenal - Chelsea" and the message is "Goal".
			String regex1 = ".*(?i)(<t1.*?>)(.+?)(</t1>).*";
			String regex2 = ".*(?i)(<t2.*?>)(.+?)(</t2>).*";
			String regex3 = ".*(?i)(<msg.*?>)(.+?)(</msg>).*";

			try {

				if (text.matches(regex1))
					team1 = text.replaceAll(regex1, "$2");
				else
					team1 = "RensaRex";

				if (text.matches(regex2))
					team2 = text.replaceAll(regex2, "$2");
				else
					team2 = "Notification";

				if (text.matches(regex3))
					message = text.replaceAll(regex3, "$2");
				else
					message = "Click to open";

			} catch (Exception e) {
				// On an exception, message keeps whatever value it held at that point.
				team1 = "RensaRex";
				team2 = "Notification";
			}

			note.setLatestEventInfo(context, team1 + " - " + team2,
					message,
					launchIntent);

			wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP, "DoNotDimScreen");

			try {
				wl.acquire();
			} catch (Exception ex) {
			}

			// wl must be assigned before the Task is created, because the Task copies it into its
			// own field; if a later call replaces wl, this Task still releases its own lock.
			task = new Task();
			task.execute();
		} else if (type == NO_INTERNET) {

			Intent settingsIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launchIntent = PendingIntent.getActivity(context, 0, settingsIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			note.setLatestEventInfo(context, "No internet connection",
					"Click this notification to go to settings", launchIntent);

		}

		try {
			note.when = System.currentTimeMillis();
			ApplicationMain.setLastType(ApplicationMain.getTypeSport());
			notificationManager.notify(NOTIFICATION_ID, note);

		} catch (Exception e) {
		}

		// The id advances even when notify throws, so each call uses a fresh id and earlier
		// notifications are not replaced.
		NOTIFICATION_ID++;
		edit.putInt("PREF_NOTIFICATION_ID", NOTIFICATION_ID);
		edit.commit();

	}

	public static void closeNotification(Context context) {

		updateFromPreferences(context);

		// Stepping the stored id back makes the next showNotifications reuse the last id.
		NOTIFICATION_ID--;
		edit.putInt("PREF_NOTIFICATION_ID", NOTIFICATION_ID);
		edit.commit();

	}

	// Keeps the wake lock of its notification held for a few seconds, then releases it.
	private static class Task extends AsyncTask<Void, Void, Void> {
		PowerManager.WakeLock lock = wl;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The wake lock is held for 8000 ms off the main thread; onPostExecute then
				// releases it on the main thread.
				Thread.sleep(8000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				lock.release();
			} catch (Exception ex) {
			}
		}
	}

}
