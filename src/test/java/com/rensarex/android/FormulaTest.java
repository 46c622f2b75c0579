/*
 * Tests the Formula 1 screens reached from the launcher's sport select tab. home() builds one
 * launcher per test instance and keeps its controller in a field. openFormula can then pause and
 * stop that launcher before building Formula1 from the started intent, and the last test can
 * restart it. Formula1 and FormulaIncident expose their lists as static fragments, which are read
 * only after waits because loads finish asynchronously. Colours are compared by resolving resource
 * ids, and season titles use the current year from Calendar.
 */
package com.rensarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

/** Formula 1 from the launcher: season calendar, seasons, rankings, race details, leaving. */
@RunWith(RobolectricTestRunner.class)
public class FormulaTest {
	/**
	 * Null until home() first runs. It keeps the launcher's lifecycle controller for pause, stop,
	 * restart and resume.
	 */
	private ActivityController<ActivityRensarex> home;

	/** The launcher's screen on its sport select tab. */
	private ActivityRensarex home() throws Exception {
		// Only the first call starts the backend and builds the launcher, so repeated openFormula
		// calls reuse the same main screen.
		if (home == null) {
			AppRun.startBackend();
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("com.rensarex.android");
			home = Robolectric.buildActivity(ActivityRensarex.class, launch).setup();
			// The live list must show Arsenal before the tab switch, so the launch load is done.
			MainRun.shows(ActivityRensarex.live, "Arsenal");
			sportSelect(home.get());
		}
		return home.get();
	}

	/**
	 * Tab 3 is sport select. Its content is checked through button7 being present and shown before
	 * anything taps it.
	 */
	private static void sportSelect(final Activity main) throws Exception {
		clickTab(main, 3);
		AppRun.waitUntil("the sport select tab", 5000, () -> main.findViewById(R.id.button7) != null
				&& main.findViewById(R.id.button7).isShown());
	}

	/** The Formula 1 button of the sport select tab, as a user gets there from the launcher. */
	private Formula1 openFormula() throws Exception {
		ActivityRensarex main = home();
		main.findViewById(R.id.button7).performClick();
		Intent started = MainRun.started(main, Formula1.class);
		assertNotNull(started);
		// The launcher is paused and stopped as when the new screen covers it; the last test
		// undoes this with restart and resume.
		home.pause().stop();
		Formula1 f1 = Robolectric.buildActivity(Formula1.class, started).setup().get();
		AppRun.waitUntil("the season", 10000, () -> AppRun.text(f1).contains("Spanish GP"));
		return f1;
	}

	private static TabHost tabs(Activity a) {
		return (TabHost) a.findViewById(android.R.id.tabhost);
	}

	private static String list(ListFragment f) {
		return AppRun.text(f.getListView());
	}

	private static void clickTab(Activity a, int tab) {
		tabs(a).getTabWidget().getChildTabViewAt(tab).performClick();
	}

	/**
	 * getColor takes the colour resource id and returns the ARGB int that getCurrentTextColor is
	 * compared against.
	 */
	private static int colour(Context c, int id) {
		return c.getResources().getColor(id);
	}

	@Test
	public void seasonCalendarListsUpcomingAndFinishedRaces() throws Exception {
		Formula1 f1 = openFormula();
		assertEquals("Season " + java.util.Calendar.getInstance().get(java.util.Calendar.YEAR),
				((TextView) f1.findViewById(R.id.date)).getText().toString());
		ListView upcoming = Formula1.upcoming.getListView();
		String shown = AppRun.text(upcoming);
		assertTrue(shown, shown.contains("Spanish GP") && shown.contains("Monaco GP") && shown.contains("Italian GP"));
		assertTrue(shown, !shown.contains("Bahrain GP"));
		// The race in progress is in the live colour, the others in black; each row has its flag.
		TextView spain = (TextView) upcoming.getChildAt(0).findViewById(R.id.race_name);
		assertEquals("Spanish GP", spain.getText().toString());
		assertEquals(colour(f1, R.color.inprogress), spain.getCurrentTextColor());
		TextView monaco = (TextView) upcoming.getChildAt(1).findViewById(R.id.race_name);
		assertEquals(colour(f1, R.color.black), monaco.getCurrentTextColor());
		// Only row 1's flag is checked to have a drawable.
		assertNotNull(((ImageView) upcoming.getChildAt(1).findViewById(R.id.img)).getDrawable());

		// Tab 1 lists finished races. Bahrain and Australia appear there, while Monaco, still
		// upcoming, must not.
		clickTab(f1, 1);
		AppRun.waitUntil("the finished races", 5000, () -> list(Formula1.finished).contains("Bahrain GP"));
		shown = list(Formula1.finished);
		assertTrue(shown, shown.contains("Australian GP") && !shown.contains("Monaco GP"));
	}

	@Test
	public void changeSeasonFrom2011ToTheCurrentYear() throws Exception {
		Formula1 f1 = openFormula();
		int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
		TextView title = (TextView) f1.findViewById(R.id.date);
		View previous = f1.findViewById(R.id.previous_button);
		View next = f1.findViewById(R.id.next_button);
		// The current season has no later one, so next starts hidden.
		assertEquals(View.INVISIBLE, next.getVisibility());

		// A season picked while a refresh still loads (its request already sent) is the one that loads.
		f1.findViewById(R.id.refresh_button).performClick();
		// The sleep lets the refresh's request go out before previous is tapped.
		Thread.sleep(1000);
		previous.performClick();
		assertEquals("Season " + (year - 1), title.getText().toString());
		// A past season's title is in the in-progress colour, while the current one reverts to
		// white below.
		assertEquals(colour(f1, R.color.inprogress), title.getCurrentTextColor());
		assertEquals(View.VISIBLE, next.getVisibility());
		AppRun.waitUntil("last season's races", 10000, () -> list(Formula1.upcoming).contains("No races"));
		clickTab(f1, 1);
		AppRun.waitUntil("last season's finished races", 5000, () -> list(Formula1.finished).contains("Brazilian GP"));

		next.performClick();
		assertEquals("Season " + year, title.getText().toString());
		assertEquals(colour(f1, R.color.white), title.getCurrentTextColor());
		assertEquals(View.INVISIBLE, next.getVisibility());
		AppRun.waitUntil("this season again", 10000, () -> list(Formula1.finished).contains("Bahrain GP"));

		// Back to the first season offered: there the previous button goes.
		for (int y = year - 1; y >= 2011; y--) {
			previous.performClick();
			AppRun.waitUntil("season " + y, 10000, () -> f1.findViewById(R.id.progress_small).getVisibility() != View.VISIBLE);
		}
		assertEquals("Season 2011", title.getText().toString());
		// 2011 is the first season offered, so previous hides there.
		assertEquals(View.INVISIBLE, previous.getVisibility());
		AppRun.waitUntil("no races in 2011", 10000, () -> list(Formula1.finished).contains("No races"));
	}

	@Test
	public void rankingsOfTheShownSeason() throws Exception {
		Formula1 f1 = openFormula();
		clickTab(f1, 3);
		// Ranking rows read as position, name and points, one value per line.
		AppRun.waitUntil("the team ranking", 10000, () -> list(Formula1.teamRank).startsWith("1.\nRosso Corse\n65\n2.\nArgento Racing\n54\n"));
		// Another season reloads the open ranking (also while a refresh still loads it), and the
		// other ranking when it is opened.
		f1.findViewById(R.id.refresh_button).performClick();
		Thread.sleep(1000);
		// Changing the season reloads the open team ranking, even while the refresh still loads
		// it; the driver ranking reloads only when tab 2 opens.
		f1.findViewById(R.id.previous_button).performClick();
		AppRun.waitUntil("last season's team ranking", 10000, () -> list(Formula1.teamRank).startsWith("1.\nArgento Racing\n26\n2.\nAlbion GP\n25\n"));
		clickTab(f1, 2);
		AppRun.waitUntil("last season's driver ranking", 10000, () -> list(Formula1.driverRank).startsWith("1.\nJ. Carter\n25\n2.\nM. Keller\n18\n"));
		// Waits for loading to end, so no request outlives the test.
		AppRun.waitUntil("last season's races", 10000, () -> f1.findViewById(R.id.progress_small).getVisibility() != View.VISIBLE);
	}

	@Test
	public void raceDetailsReloadAndGoBack() throws Exception {
		Formula1 f1 = openFormula();
		ListView upcoming = Formula1.upcoming.getListView();
		upcoming.performItemClick(upcoming.getChildAt(0), 0, 0);
		// Read from the shadow directly; it must name FormulaIncident.
		Intent started = shadowOf(f1).getNextStartedActivity();
		assertEquals(FormulaIncident.class.getName(), started.getComponent().getClassName());
		FormulaIncident race = Robolectric.buildActivity(FormulaIncident.class, started).setup().get();
		AppRun.waitUntil("the race", 10000, () -> list(FormulaIncident.race).contains("L. Duarte"));
		assertTrue(AppRun.text(race), AppRun.text(race).contains(
				"Track\nMontmelo\nLength\n4.657km\nLaps\n34/66\nWeather\nCloudy\nSafety car\nNO\nFastest lap\n1:16.330\nDriver\nL. Duarte\n"));
		View row = FormulaIncident.race.getListView().getChildAt(0);
		// A result row reads as position, driver, team, laps and a last value.
		assertEquals("1\nL. Duarte\nIberia Motorsport\n34 laps\n1\n", AppRun.text(row));
		// The race is running: its times are in the live colour.
		assertEquals(colour(race, R.color.inprogress), ((TextView) row.findViewById(R.id.time)).getCurrentTextColor());

		clickTab(race, 1);
		// Tab 1 is qualification and tab 4 first practice, each with its own static fragment.
		AppRun.waitUntil("the qualification", 5000, () -> list(FormulaIncident.qualification).startsWith("1\nL. Duarte\nIberia Motorsport\n1:12.272\n"));
		clickTab(race, 4);
		AppRun.waitUntil("the first practice", 5000, () -> list(FormulaIncident.firstPractice).startsWith("1\nR. Bianchi\n"));

		// The refresh button and the refresh alarm reload the header.
		TextView track = (TextView) race.findViewById(R.id.track);
		// Clearing the track first means the wait succeeds only after a reload rewrites it. The
		// refresh button does this first, then the next scheduled alarm fired through the
		// AlarmManager shadow.
		track.setText("");
		race.findViewById(R.id.refresh_button).performClick();
		AppRun.waitUntil("the reload", 10000, () -> track.getText().toString().equals("Montmelo"));
		track.setText("");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) race.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		AppRun.waitUntil("the alarm's reload", 10000, () -> track.getText().toString().equals("Montmelo"));

		race.findViewById(R.id.back).performClick();
		assertTrue(race.isFinishing());
		// Leaving must put the sport type back to the last one recorded.
		assertEquals(ApplicationMain.getLastType(), ApplicationMain.getTypeSport());
	}

	@Test
	public void iconLabelAndBackReturnToTheMainScreenAsItWas() throws Exception {
		ActivityRensarex main = home();
		// Tapping button2 sets the state each exit must restore: sport Basketball, type 0, and tab
		// 3 current after resuming.
		main.findViewById(R.id.button2).performClick();
		sportSelect(main);
		// Each exit view gets a fresh Formula1 screen. After the tap, the launcher is restarted
		// and resumed as when the user returns.
		for (int id : new int[] { R.id.sport_icon, R.id.sport_lable, R.id.back }) {
			Formula1 f1 = openFormula();
			f1.findViewById(id).performClick();
			assertTrue(f1.isFinishing());
			home.restart().resume();
			assertEquals(3, tabs(main).getCurrentTab());
			assertEquals("Basketball", ApplicationMain.getSportName());
			assertEquals(0, ApplicationMain.getTypeSport());
		}
	}
}
