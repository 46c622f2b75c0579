/*
 * Covers main-screen lists against the backend. The Scheduled tab is browsed with the arrows and
 * the date picker. Tapping a live row opens ActivityIncidents with its Game, and the server's
 * banner opens its link. With tennis as home sport, the server's warning is the first live row.
 * day() formats dates like the screen's label, so expected values follow the current day.
 */
package com.rensarex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.rensarex.android.data.Game;

/** Scheduled tab and its days, a row to the match screen, the server's banner and warning row. */
@RunWith(RobolectricTestRunner.class)
public class MainListsTest {
	/**
	 * Today plus offset in "dd.MM.yyyy." form; Calendar.add handles month and year ends.
	 */
	static String day(int offset) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, offset);
		return new SimpleDateFormat("dd.MM.yyyy.").format(cal.getTime());
	}

	@Test
	public void scheduledTabBrowsesDaysWithTheArrowsAndThePicker() throws Exception {
		AppRun.startBackend();
		Activity activity = AppRun.launch();
		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		// Tab 1 is Scheduled; it opens on "Today".
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		TextView date = (TextView) activity.findViewById(R.id.date);
		assertEquals("Today", date.getText().toString());
		activity.findViewById(R.id.next_button).performClick();
		assertEquals(day(1), date.getText().toString());
		MainRun.shows(ActivityRensarex.scheduled, "Barcelona\nSevilla");
		activity.findViewById(R.id.previous_button).performClick();
		// Two taps from day(1) land on day(-1).
		activity.findViewById(R.id.previous_button).performClick();
		assertEquals(day(-1), date.getText().toString());
		MainRun.shows(ActivityRensarex.scheduled, "VfB Stuttgart");
		activity.findViewById(R.id.calendar).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar week = Calendar.getInstance();
		week.add(Calendar.DATE, -7);
		picker.updateDate(week.get(Calendar.YEAR), week.get(Calendar.MONTH), week.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the picker's callback before the label is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(day(-7), date.getText().toString());
		MainRun.shows(ActivityRensarex.scheduled, "Everton\n0:1\nArsenal");
	}

	@Test
	public void aRowOpensTheMatchScreenWithItsGame() throws Exception {
		AppRun.startBackend();
		Activity activity = AppRun.launch();
		MainRun.shows(ActivityRensarex.live, "Arsenal");
		ListView list = ActivityRensarex.live.getListView();
		View row = MainRun.row(list, "Arsenal");
		int position = list.getPositionForView(row);
		// Position and id come from the list itself, as a real tap would pass them.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		// The Game travels as the "myGame" parcelable.
		Intent details = MainRun.started(activity, ActivityIncidents.class);
		Game game = details.getParcelableExtra("myGame");
		assertEquals("Arsenal - Chelsea", game.getHomeTeam() + " - " + game.getAwayTeam());
		// The tap also records the game's event and league ids in ApplicationMain.
		assertEquals(1001, ApplicationMain.getEvent());
		assertEquals(824717, ApplicationMain.getLeague());
	}

	@Test
	public void theServersBannerOpensItsLink() throws Exception {
		AppRun.startBackend();
		Activity activity = AppRun.launch();
		final TextView banner = (TextView) activity.findViewById(R.id.obavjest_tekst);
		AppRun.waitUntil("the banner", 30000, () -> banner.isShown());
		assertEquals("Test feed: scores come from a local replacement server", banner.getText().toString());
		// The banner's button starts an ACTION_VIEW intent for the server's link.
		activity.findViewById(R.id.obavjestbutton).performClick();
		Intent link = MainRun.started(activity, Intent.ACTION_VIEW);
		assertEquals(Intent.ACTION_VIEW + " http://localhost/", link.getAction() + " " + link.getData());
	}

	@Test
	public void theServersWarningIsTheFirstRow() throws Exception {
		AppRun.startBackend();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("PREF_HOME_SPORT", "Tennis").commit();
		AppRun.launch();
		MainRun.shows(ActivityRensarex.live, "A. Moreno");
		ListView list = ActivityRensarex.live.getListView();
		// The warning takes row 0, ahead of the games.
		assertEquals("Rain is delaying play at some tennis events.\n", AppRun.text(list.getChildAt(0)));
	}
}
