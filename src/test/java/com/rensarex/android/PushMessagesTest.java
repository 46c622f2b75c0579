/*
 * Simulates incoming push messages and checks what the app does with them. push builds the same
 * RECEIVE broadcast the push service sends, with extras given as key/value pairs, and runs the
 * main looper so the receiver handles it at once. Event pushes must post a notification whose tap
 * opens NotificationView, and its Open button starts the main activity at the game. Admin pushes
 * start AdminMessage. The sound and notification preferences change or suppress both.
 */
package com.rensarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
	/**
	 * The t1 and t2 tags carry the team names and msg carries the text; the test expects the title
	 * "Arsenal - Chelsea" and the message text without the tags.
	 */
	static final String EVENTS = "<t1>Arsenal</t1> - <t2>Chelsea</t2><br><msg>Goal 1:0 :) Replay: www.example.com/goal</msg>";

	/** What the push service hands the app: a RECEIVE broadcast with the message's extras. */
	static void push(String... extras) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.addCategory("com.rensarex.android");
		// Extras come in key/value pairs, so an odd count fails with an index error on the last
		// key.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// The receiver runs on the main looper, so idling makes the push's effects visible to the
		// next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void eventPushPostsANotificationWhoseViewOpensMyGames() throws Exception {
		AppRun.startBackend();
		push("events", EVENTS);
		assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
		Notification note = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Arsenal - Chelsea", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Goal 1:0 :) Replay: www.example.com/goal", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.logo, note.icon);

		// The saved intent is the one the notification would send when tapped, so building
		// NotificationView from it matches a real tap.
		Intent tapped = shadowOf(note.contentIntent).getSavedIntent();
		Activity view = Robolectric.buildActivity(NotificationView.class, tapped).setup().get();
		assertEquals("Arsenal - Chelsea\nGoal 1:0 :) Replay: www.example.com/goal\nClose\nOpen\n",
				AppRun.text(view.findViewById(android.R.id.content)));
		Spanned shown = (Spanned) ((TextView) view.findViewById(R.id.text)).getText();
		assertEquals("http://www.example.com/goal", shown.getSpans(0, shown.length(), URLSpan.class)[0].getURL());
		view.findViewById(R.id.open).performClick();
		// Open also clears the posted notification.
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

		Intent started = shadowOf(view).getNextStartedActivity();
		assertEquals(ActivityRensarex.class.getName(), started.getComponent().getClassName());
		// The started main activity is told which of my games to show.
		assertEquals(2, started.getIntExtra("my_game", -1));
	}

	@Test
	public void theFirstOfTwoQuickPushesReleasesItsScreenWakeLock() throws Exception {
		push("events", EVENTS);
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		push("events", EVENTS);
		// Releasing can happen off the main thread, so this polls for up to 30 s instead of idling
		// once.
		AppRun.waitUntil("the first push's screen wake lock to be released", 30000, () -> !first.isHeld());
	}

	@Test
	public void adminMessageOpensItsMarketLinkAndSettingsDecideWhatAPushDoes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		push("msg", "<b>New version</b> is out.", "market", "market://details?id=com.example.scores");
		Intent started = shadowOf(app).getNextStartedActivity();
		Activity admin = Robolectric.buildActivity(AdminMessage.class, started).setup().get();
		// The HTML tags of the admin message are removed from the shown text.
		assertEquals("New version is out.\nOK\nDismiss\n", AppRun.text(admin.findViewById(android.R.id.content)));
		admin.findViewById(R.id.ok_button).performClick();
		assertEquals("market://details?id=com.example.scores", shadowOf(admin).getNextStartedActivity().getDataString());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Preferences.PREF_NOTIFICATION_SOUND, false).commit();
		push("events", EVENTS);
		Notification note = shadowOf(notifications()).getAllNotifications().get(0);
		assertNull(note.sound);
		// With sound off, the notification keeps only the default vibration and has no sound.
		assertEquals(Notification.DEFAULT_VIBRATE, note.defaults);

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Preferences.PREF_NOTIFICATION, false).commit();
		push("events", EVENTS);
		push("msg", "Hidden");
		// The one notification is the earlier one from the sound check; with notifications off,
		// neither of the last two pushes adds one.
		assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
		// The hidden admin message starts no AdminMessage screen either.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
