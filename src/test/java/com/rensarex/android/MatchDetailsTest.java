/*
 * Opens the match incidents screen the way a user does and checks what each sport and each inner
 * tab shows. open stores the home sport, starts the backend and launches the main screen. It then
 * waits for the chosen list to hold the match, taps its row and builds ActivityIncidents from the
 * intent that tap started. The tests then read that screen through small text, bold and background
 * helpers. ActivityIncidents keeps its game and progress bar in static fields, which idle and the
 * refresh test read to tell when loads have come back.
 */
package com.rensarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.rensarex.android.adapters.AdapterIncidents;
import com.rensarex.android.data.Game;
import com.rensarex.android.data.Incidents;
import com.rensarex.android.helpers.ScoreAlarmReceiver;

/**
 * The match screen as a user reaches it: launcher, the Live or Scheduled list of the home sport
 * (Preferences), a tap on the match's row. Matches and their details come from stubs/data.json.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchDetailsTest {
	/**
	 * The incidents screen built by open; it is null until open runs, and every helper that reads
	 * views from it depends on it.
	 */
	private Activity screen;

	/** Opens the match whose home team is home from list tab 0 (Live) or 1 (Scheduled). */
	private void open(String sport, int tab, String home) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The home sport must be stored before launch, because it decides which sport's lists the
		// main screen loads.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_HOME_SPORT", sport).commit();
		AppRun.startBackend();
		Activity main = AppRun.launch();
		// Scheduled is reached by clicking its tab view; Live, tab 0, is shown without a click.
		if (tab == 1)
			((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		final FragmentList fragment = tab == 0 ? ActivityRensarex.live : ActivityRensarex.scheduled;
		// Both the fragment's view and a matching adapter item must exist, since the list fills
		// from the backend after launch.
		AppRun.waitUntil("the list", 30000, () -> fragment.getView() != null && row(fragment.getListView(), home) >= 0);
		ListView list = fragment.getListView();
		int pos = row(list, home);
		// A row view made by the adapter is passed because the row at pos need not be laid out on
		// screen; pos is also given as the id.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		Intent next;
		// Launch starts other screens too, such as the hello screen, so started intents are taken
		// off until the one for ActivityIncidents.
		do
			next = shadowOf(main).getNextStartedActivity();
		while (!ActivityIncidents.class.getName().equals(next.getComponent().getClassName()));
		screen = Robolectric.buildActivity(ActivityIncidents.class, next).setup().get();
		// Waits for the incidents screen's own loads before any test reads its header.
		idle();
	}

	private static int row(ListView list, String home) {
		// Searches the adapter's items rather than laid-out rows, so matches below the visible
		// area are found; null items are skipped, and -1, returned when nothing matches, keeps the
		// wait in open going.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Game g = (Game) list.getAdapter().getItem(i);
			if (g != null && home.equals(g.getHomeTeam()))
				return i;
		}
		return -1;
	}

	/** Waits until the screen's progress bar is hidden: every load has come back. */
	private void idle() throws Exception {
		// Relies on ActivityIncidents.progressIncident being static and visible while a load is
		// running.
		AppRun.waitUntil("the loads", 30000, () -> ActivityIncidents.progressIncident.getVisibility() != View.VISIBLE);
	}

	private TabHost tabs() {
		return (TabHost) screen.findViewById(android.R.id.tabhost);
	}

	private String tabNames() {
		StringBuilder sb = new StringBuilder();
		// Labels are trimmed and joined by single spaces, giving for football "Details Standings
		// Comments Statistics Info".
		for (int i = 0; i < tabs().getTabWidget().getTabCount(); i++)
			sb.append(AppRun.text(tabs().getTabWidget().getChildTabViewAt(i)).trim()).append(' ');
		return sb.toString().trim();
	}

	/** Taps the tab with that label and returns its content, once what must be there shows. */
	private View tab(String label, final int id) throws Exception {
		// Every tab whose label matches is clicked, with no break, and nothing fails if none
		// matches; whatever tab is current then becomes the content.
		for (int i = 0; i < tabs().getTabWidget().getTabCount(); i++)
			if (AppRun.text(tabs().getTabWidget().getChildTabViewAt(i)).trim().equals(label))
				tabs().getTabWidget().getChildTabViewAt(i).performClick();
		// Read after the click, so it is the chosen tab's content view.
		final View content = tabs().getCurrentView();
		// Readiness depends on the kind of view found: a ListView needs adapter items, another
		// ViewGroup needs children and a TextView needs text; any other kind, or a missing id,
		// keeps the wait going.
		AppRun.waitUntil(label, 30000, () -> {
			View v = content.findViewById(id);
			if (v instanceof ListView)
				return ((ListView) v).getAdapter() != null && ((ListView) v).getAdapter().getCount() > 0;
			if (v instanceof ViewGroup)
				return ((ViewGroup) v).getChildCount() > 0;
			return v instanceof TextView && ((TextView) v).getText().length() > 0;
		});
		idle();
		return content;
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View content, int id) {
		return ((TextView) content.findViewById(id)).getText().toString();
	}

	private boolean bold(int id) {
		Typeface face = ((TextView) screen.findViewById(id)).getTypeface();
		// Bold is read from the typeface's style bits; a null typeface counts as not bold.
		return face != null && (face.getStyle() & Typeface.BOLD) != 0;
	}

	private static int background(View row) {
		// The row background must be a ColorDrawable, or the cast fails.
		return ((ColorDrawable) row.getBackground()).getColor();
	}

	private static int followed(String selection) {
		// Counts the My Games rows in MyGameDB that match a raw SQL selection such as "event_id =
		// 1013".
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MyGameDB.CONTENT_URI1, null, selection, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void footballHeaderAndIncidents() throws Exception {
		open("Football", 0, "Arsenal");
		assertEquals("england - Premier League", text(R.id.countr_league));
		assertEquals("Football", text(R.id.sportName));
		// Date and start time are matched by their shape, not their value.
		assertTrue(text(R.id.date), text(R.id.date).matches("\\d\\d\\.\\d\\d\\.\\d{4}\\."));
		assertTrue(text(R.id.time_start), text(R.id.time_start).matches("\\d\\d:\\d\\d"));
		assertEquals("Arsenal", text(R.id.home_team));
		assertEquals("Chelsea", text(R.id.away_team));
		assertEquals("2", text(R.id.score_home));
		assertEquals("1", text(R.id.score_away));
		// The live minute ends with an apostrophe, while the number itself varies.
		assertTrue(text(R.id.time), text(R.id.time).endsWith("'"));
		assertNotNull(((ImageView) screen.findViewById(R.id.img)).getDrawable());
		assertEquals(View.GONE, screen.findViewById(R.id.errorcode).getVisibility());
		assertEquals("Details Standings Comments Statistics Info", tabNames());

		ListView list = (ListView) tabs().getCurrentView().findViewById(android.R.id.list);
		String shown = AppRun.listText(list);
		// A goal row reads minute 12, scorer, assist, then the score after the goal.
		assertTrue(shown, shown.contains("12\nT. Walker\nJ. Moss\n[1:0]"));
		assertTrue(shown, shown.contains("Halftime"));
		assertTrue(shown, shown.contains("60\nM. Cuevas"));
		// "Offside goal" has no icon: its first letter stands on the scorer's (home) side
		View offside = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("O", text(offside, R.id.incidentHome));
		assertEquals("", text(offside, R.id.incidentAway));

		// and an away incident without an icon puts its letter on the away side
		ArrayList<Incidents> away = new ArrayList<Incidents>();
		away.add(new Incidents("Disallowed goal", "Disallowed goal", "", "N. Jackman", null, null, null, null, "66", ""));
		// A separate AdapterIncidents over a single incident checks the away-side branch apart
		// from the stub data.
		View row = new AdapterIncidents(screen, R.layout.incidents_row, away).getView(0, null, list);
		assertEquals("D", text(row, R.id.incidentAway));
		assertEquals("", text(row, R.id.incidentHome));
	}

	@Test
	public void finishedMatchShowsTheWinnerInBold() throws Exception {
		// Opened from the Scheduled list (tab 1): the finished 3-1 result makes the home side the
		// bold winner and the time FT.
		open("Football", 1, "Bayern Munich");
		assertEquals("3", text(R.id.score_home));
		assertEquals("1", text(R.id.score_away));
		assertEquals("FT", text(R.id.time));
		assertTrue(bold(R.id.home_team));
		assertFalse(bold(R.id.away_team));
	}

	@Test
	public void tennisSetTableMarksTheSetAndTheServer() throws Exception {
		open("Tennis", 0, "A. Moreno");
		// Tennis has only two tabs.
		assertEquals("Details Info", tabNames());
		View t = tabs().getCurrentView();
		assertEquals("S1", text(t, R.id.s1));
		// Set cells show games with tie-break points in brackets, 7(7) against 6(5) in set 1; set
		// 3 has not started and stays empty.
		assertEquals("7(7)", text(t, R.id.table_p11));
		assertEquals("6(5)", text(t, R.id.table_p21));
		assertEquals("3", text(t, R.id.table_p12));
		assertEquals("", text(t, R.id.table_p13));
		// Only set 2, which is in progress, takes the inprogress color; the finished set 1 does
		// not.
		int live = screen.getResources().getColor(R.color.inprogress);
		assertEquals(live, ((TextView) t.findViewById(R.id.table_p12)).getCurrentTextColor());
		assertFalse(live == ((TextView) t.findViewById(R.id.table_p11)).getCurrentTextColor());
		// The current game stands 30-40, and only serv2 is visible, marking the second player as
		// server.
		assertEquals("30", text(t, R.id.table_p1gs));
		assertEquals("40", text(t, R.id.table_p2gs));
		assertEquals(View.INVISIBLE, t.findViewById(R.id.serv1).getVisibility());
		assertEquals(View.VISIBLE, t.findViewById(R.id.serv2).getVisibility());
	}

	@Test
	public void basketballQuartersAndItsStandingsTable() throws Exception {
		open("Basketball", 0, "Los Angeles Lakers");
		View t = tabs().getCurrentView();
		// Basketball reuses the set table with quarter labels from 1Q up to OT in s5, and hides
		// the serve indicator.
		assertEquals("1Q", text(t, R.id.s1));
		assertEquals("OT", text(t, R.id.s5));
		// The home side's third-quarter cell is the live one: 19 in the inprogress color.
		assertEquals("19", text(t, R.id.table_p13));
		assertEquals(screen.getResources().getColor(R.color.inprogress), ((TextView) t.findViewById(R.id.table_p13)).getCurrentTextColor());
		assertEquals(View.GONE, t.findViewById(R.id.serve_img_layout).getVisibility());

		View s = tab("Standings", android.R.id.list);
		ListView list = (ListView) s.findViewById(android.R.id.list);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Boston Celtics", text(first, R.id.team));
		// Basketball standings rows have no GOALS view at all, and no Goals header appears
		// anywhere in the tab.
		assertNull(first.findViewById(R.id.GOALS));
		assertFalse(AppRun.text(s).contains("Goals"));
	}

	@Test
	public void baseballInningsAndTeamLogos() throws Exception {
		open("Baseball", 0, "New York Yankees");
		final View t = tabs().getCurrentView();
		// The logos arrive after the header, so the away logo is waited for and the home one
		// checked afterwards.
		AppRun.waitUntil("the logos", 30000, () -> ((ImageView) t.findViewById(R.id.imgAway)).getDrawable() != null);
		assertNotNull(((ImageView) t.findViewById(R.id.imgHome)).getDrawable());
		StringBuilder home = new StringBuilder(), away = new StringBuilder();
		int[] h = { R.id.p11, R.id.p12, R.id.p13, R.id.p14, R.id.p15, R.id.p16, R.id.p17, R.id.p18, R.id.p19, R.id.p110, R.id.p111, R.id.p112 };
		int[] a = { R.id.p21, R.id.p22, R.id.p23, R.id.p24, R.id.p25, R.id.p26, R.id.p27, R.id.p28, R.id.p29, R.id.p210, R.id.p211, R.id.p212 };
		// Twelve inning cells per side are joined; innings not played show "-", so home reads
		// 0,1,0,2,0,0,1 and then five dashes.
		for (int i = 0; i < 12; i++) {
			home.append(text(t, h[i]));
			away.append(text(t, a[i]));
		}
		assertEquals("0102001-----", home.toString());
		assertEquals("1000300-----", away.toString());
		assertEquals("Bot 7th", text(R.id.time));

		// what the refresh alarm runs for a baseball match (the bar hidden) reloads the logos
		final Drawable first = ((ImageView) t.findViewById(R.id.imgHome)).getDrawable();
		// Called directly, the static refresh must load the logos again: the new Drawable is
		// compared by identity with the first.
		ActivityIncidents.refreshIncidents();
		AppRun.waitUntil("the logos again", 30000, () -> ((ImageView) t.findViewById(R.id.imgHome)).getDrawable() != first);
		assertNotNull(((ImageView) t.findViewById(R.id.imgHome)).getDrawable());
	}

	@Test
	public void standingsMarkTheMatchTeams() throws Exception {
		open("Football", 0, "Arsenal");
		View s = tab("Standings", android.R.id.list);
		ListView list = (ListView) s.findViewById(android.R.id.list);
		String shown = AppRun.listText(list);
		// Each row starts with rank and team, and Arsenal is first.
		assertTrue(shown, shown.startsWith("1.\nArsenal\n"));
		assertTrue(shown, shown.contains("UPDATED: "));
		// The two match teams, rows 0 and 1, get the highlight background, while any other team
		// keeps the plain one.
		assertEquals(Color.parseColor("#c2e3ff"), background(list.getAdapter().getView(0, null, list)));
		assertEquals(Color.parseColor("#c2e3ff"), background(list.getAdapter().getView(1, null, list)));
		assertEquals(Color.parseColor("#f9f9f9"), background(list.getAdapter().getView(2, null, list)));
	}

	@Test
	public void commentsNewestFirst() throws Exception {
		open("Football", 0, "Arsenal");
		View c = tab("Comments", android.R.id.list);
		String shown = AppRun.listText((ListView) c.findViewById(android.R.id.list));
		// Newest first: the 63rd-minute comment leads and the kick-off at minute 1 ends the list,
		// with the empty-text view hidden.
		assertTrue(shown, shown.startsWith("63'\nHavers scores"));
		assertTrue(shown, shown.endsWith("1'\nKick-off.\n"));
		assertEquals(View.GONE, c.findViewById(R.id.textIfEmpty).getVisibility());
	}

	@Test
	public void statisticsOfBothSides() throws Exception {
		open("Football", 0, "Arsenal");
		// Waits on possessionH having text before any field is read.
		View s = tab("Statistics", R.id.possessionH);
		assertEquals("Arsenal", text(s, R.id.home_team));
		assertEquals("7", text(s, R.id.sOnTH));
		assertEquals("3", text(s, R.id.sOnTA));
		assertEquals("1", text(s, R.id.redCardA));
		assertEquals("58", text(s, R.id.possessionH));
		assertEquals("42", text(s, R.id.possessionA));
		// The table positions agree with the standings, where Arsenal is first and Chelsea second.
		assertEquals("1", text(s, R.id.table_positionH));
		assertEquals("2", text(s, R.id.table_positionA));
	}

	@Test
	public void cupStatisticsHaveNoTablePositionOrPoints() throws Exception {
		// a returning user who ticked every league; Newcastle - Villarreal is a cup match
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("first4", "prekinuto").putString("PREF_FILTER_FOOTBALL", "all").commit();
		open("Football", 0, "Newcastle");
		View s = tab("Statistics", R.id.possessionH);
		assertEquals("55", text(s, R.id.possessionH));
		// With no league table, position and points show "0", not an empty text.
		assertEquals("0", text(s, R.id.table_positionH));
		assertEquals("0", text(s, R.id.pointsH));
		assertEquals("0", text(s, R.id.pointsA));
	}

	@Test
	public void infoListsFormPopupAndFollowing() throws Exception {
		open("Football", 0, "Arsenal");
		View info = tab("Info", R.id.h2h);
		// The line-up text runs from the first players up to the coach line.
		assertTrue(text(info, R.id.team1_list), text(info, R.id.team1_list).startsWith("D. Rayner, B. White"));
		assertTrue(text(info, R.id.team1_list), text(info, R.id.team1_list).endsWith("COACH:M. Arteaga"));
		assertTrue(AppRun.text(info.findViewById(R.id.next5home)).contains("Liverpool\nArsenal"));
		// the home team's form, newest first: won at Everton, beat Liverpool, drew at Chelsea
		ViewGroup form = (ViewGroup) info.findViewById(R.id.last10home_img);
		// Each form entry is checked by the resource its icon was created from: w, w, d.
		assertEquals(3, form.getChildCount());
		int[] wwd = { R.drawable.w, R.drawable.w, R.drawable.d };
		for (int i = 0; i < 3; i++)
			assertEquals(wwd[i], shadowOf(((ImageView) form.getChildAt(i).findViewById(R.id.game_IMG)).getDrawable()).getCreatedFromResId());

		// tapping a head-to-head row shows that match's incidents over the screen
		View h2h = ((ViewGroup) info.findViewById(R.id.h2h)).getChildAt(1);
		h2h.performClick();
		final View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The popup's own progress bar going GONE marks its load as done; a visible emptyView
		// means that match has no incidents, and the header underneath still shows Arsenal.
		AppRun.waitUntil("the popup", 30000, () -> popup.findViewById(R.id.progress_incident).getVisibility() == View.GONE);
		assertEquals("Chelsea - 1", text(popup, R.id.inTitle));
		assertEquals("Arsenal - 1", text(popup, R.id.inTitle2));
		assertEquals(View.VISIBLE, popup.findViewById(R.id.emptyView).getVisibility());
		assertEquals("Arsenal", text(R.id.home_team));
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		window.dismiss();

		// its star adds the match to My Games and takes it off again
		CheckBox star = (CheckBox) h2h.findViewById(R.id.check);
		// The star writes to MyGameDB at once: event 1013 is stored once, then removed by the
		// second click.
		star.performClick();
		assertTrue(star.isChecked());
		assertEquals(1, followed("event_id = 1013"));
		star.performClick();
		assertFalse(star.isChecked());
		assertEquals(0, followed("event_id = 1013"));

		// with 25 games followed, a 26th is refused with a warning
		for (int i = 0; i < 25; i++) {
			ContentValues values = new ContentValues();
			values.put("event_id", 90000 + i);
			RuntimeEnvironment.getApplication().getContentResolver().insert(MyGameDB.CONTENT_URI1, values);
		}
		star.performClick();
		assertFalse(star.isChecked());
		assertEquals(0, followed("event_id = 1013"));
		assertTrue(AppRun.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("at most 25 games"));
	}

	@Test
	public void refreshButtonAlarmMenuAndBack() throws Exception {
		open("Football", 0, "Arsenal");
		// ActivityIncidents.game is static and replaced by each load, so a change of identity
		// shows that a reload ran.
		Game before = ActivityIncidents.game;
		screen.findViewById(R.id.refresh_button).performClick();
		// The bar shows at once on the click, before the load comes back.
		assertEquals(View.VISIBLE, ActivityIncidents.progressIncident.getVisibility());
		AppRun.waitUntil("the reload", 30000, () -> ActivityIncidents.game != before);
		idle();

		Game reloaded = ActivityIncidents.game;
		// The refresh alarm's broadcast must reload as well: the game object changes again, its
		// home team is still Arsenal and the incidents are listed.
		screen.sendBroadcast(new Intent(ScoreAlarmReceiver.ACTION_REFRESH_ALARM));
		AppRun.waitUntil("the alarm's reload", 30000, () -> ActivityIncidents.game != reloaded);
		idle();
		assertNotSame(before, ActivityIncidents.game);
		assertEquals("Arsenal", ActivityIncidents.game.getHomeTeam());
		assertTrue(AppRun.listText((ListView) tabs().getCurrentView().findViewById(android.R.id.list)).contains("T. Walker"));

		// Menu.FIRST is the incidents screen's item that starts Preferences; the back view then
		// finishes the screen.
		shadowOf(screen).clickMenuItem(Menu.FIRST);
		assertEquals(Preferences.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.back).performClick();
		assertTrue(screen.isFinishing());
	}
}
