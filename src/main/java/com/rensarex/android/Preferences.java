/*
 * Holds the preference key names and default values shared across the app, and runs the settings
 * screen built from the userpreferences XML. While the screen is visible, it listens for changes
 * to the notification sound and vibration checkboxes and keeps their summaries in step with their
 * state. onResume sets the summaries and registers the listener, and onPause unregisters it, so
 * changes are only tracked while the screen is in the foreground. At creation it also makes sure a
 * notification sound URI is stored.
 */
package com.rensarex.android;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;

public class Preferences extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String PREF_DONT_SHOW_EXIT = "PREF_DONT_SHOW_EXIT";
	public static final String PREF_NOTIFICATION = "PREF_NOTIFICATION";
	public static final String PREF_APP_COUNT = "PREF_APP_COUNT";
	public static final String PREF_APP_RATE_COMPLETE = "PREF_APP_RATE_COMPLETE";
	public static final String PREF_NOTIFICATION_SOUND = "PREF_NOTIFICATION_SOUND";
	public static final String PREF_NOTIFICATION_VIBRA = "PREF_NOTIFICATION_VIBRA";
	public static final String PREF_NOTIFICATION_ID = "PREF_NOTIFICATION_ID";
	public static final String PREF_STATUS_BAR_ICON = "PREF_STATUS_BAR_ICON";
	public static final String PREF_SOUND = "PREF_SOUND";
	public static final String PREF_AUTO_UPDATE = "PREF_AUTO_UPDATE";
	public static final String PREF_HOME_SPORT = "PREF_HOME_SPORT";
	public static final String PREF_HOME_TAB = "PREF_HOME_TAB";
	/**
	 * The stored key is "PREF_UPDATE_FREQ", not the constant's name, so any existing saved data is
	 * looked up under that string.
	 */
	public static final String PREF_LIVE_UPDATE_FREQ = "PREF_UPDATE_FREQ";

	/**
	 * The filter defaults are comma-separated lists of numeric ids. The football default is an
	 * empty string.
	 */
	public static final String PREF_FILTER_FOOTBALL = "PREF_FILTER_FOOTBALL";
	public static final String PREF_FILTER_FOOTBALL_DEFAULT = "";
	public static final String PREF_FILTER_TENNIS = "PREF_FILTER_TENNIS";
	public static final String PREF_FILTER_TENNIS_DEFAULT = "PREF_FILTER_TENNIS_DEFAULT";
	public static final String PREF_FILTER_BASKETBALL = "PREF_FILTER_BASKETBALL";
	public static final String PREF_FILTER_BASKETBALL_DEFAULT =
		"824717,826662,826684,825203,825196," +
		"824412,824450,824824,824621,825037,824802,825047,824577," +
		"826104,826105,826106,826107,825862,825863,825864,825865," +
		"824841,824636,824636,824715,825369,824716,825151,824857,825075,825207,825094," +
		"824392,825229,825065,825165,825076,824944,825233,825149,824654,824597";
	public static final String PREF_FILTER_HOCKEY = "PREF_FILTER_HOCKEY";
	public static final String PREF_FILTER_HOCKEY_DEFAULT = "826741,824799,826641,826774,826772,826678," +
		"826644,826707,826714,826639,824390,824598,825033,824851,824245,824391,,824396,824399," +
		"824400,824401,824402,824403,825236,825237,824647,824650,826448,826450,824591,824592," +
		"824593,824594,825084,826429,824464,825868,824253,824372,824286,826600,824567,826334," +
		"826336,826590,824819,826602,824251,824719";
	
	public static final String PREF_NOTIFICATION_DETAILD = "PREF_NOTIFICATION_DETAILD";
	/**
	 * NotificationSettings reads this default by position and uses the first 27 values: 0–4
	 * football, 5–9 basketball, 10–15 hockey, 16–19 tennis, 20–23 handball and 24–26 baseball. The
	 * trailing comma matches the format that NotificationSettings writes back.
	 */
	public static final String PREF_NOTIFICATION_DETAILD_DEFAULT = "false,true,true,false,true,false,false,true,false,true,false,false,true,true,false,true,true,false,true,true,false,true,false,true,false,true,true,false,true,true,false,true,true,";
	
	private ListPreference sportSelect;
	private ListPreference tabSelect;
	private CheckBoxPreference notificationSoundButton;
	private CheckBoxPreference notificationVibraButton;

	SharedPreferences prefs;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// getPreferences returns a file private to this activity, separate from the default shared
		// preferences that the preference screen and the sound check use.
		prefs = getPreferences(MODE_PRIVATE);
		addPreferencesFromResource(R.xml.userpreferences);
		notificationSoundButton = (CheckBoxPreference) getPreferenceScreen().findPreference(PREF_NOTIFICATION_SOUND);
		notificationVibraButton = (CheckBoxPreference) getPreferenceScreen().findPreference(PREF_NOTIFICATION_VIBRA);
		sportSelect = (ListPreference) getPreferenceScreen().findPreference(PREF_HOME_SPORT);
		tabSelect = (ListPreference) getPreferenceScreen().findPreference(PREF_HOME_TAB);
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// If no sound has been saved, the system default ringtone URI is used. When the result
		// equals that default, it is written back, so the key then exists explicitly in the
		// default preferences.
		Uri soundUri = Uri.parse(sharedPref.getString(PREF_SOUND, Settings.System.DEFAULT_RINGTONE_URI.toString()));
		if (soundUri.equals(Settings.System.DEFAULT_RINGTONE_URI)) {
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString(PREF_SOUND, Settings.System.DEFAULT_RINGTONE_URI.toString()).commit();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The summary describes the action the checkbox would take next: when sound is on, it
		// shows the "disable" text, and when sound is off, it shows the "enable" text.
		if (key.equals(PREF_NOTIFICATION_SOUND)) {
			notificationSoundButton.setSummary(sharedPreferences.getBoolean(key, false) ? getString(R.string.disable_notification_sound) : getString(R.string.enable_notification_sound)); 
		} else if (key.equals(PREF_NOTIFICATION_VIBRA)) {
			notificationVibraButton.setSummary(sharedPreferences.getBoolean(key, false) ? getString(R.string.disable_notification_vibration) : getString(R.string.enable_notification_vibration)); 
		} 
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Changes made while the screen was paused are not delivered to the listener, so both
		// summaries are refreshed from the current checkbox state before listening resumes.
		notificationSoundButton.setSummary(notificationSoundButton.isChecked() ? getString(R.string.disable_notification_sound) : getString(R.string.enable_notification_sound)); 
		notificationVibraButton.setSummary(notificationVibraButton.isChecked() ? getString(R.string.disable_notification_vibration) : getString(R.string.enable_notification_vibration)); 
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
}
