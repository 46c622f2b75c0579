/*
 * Exercises the Search screen, which is opened from the main menu. open picks a sport by its
 * spinner label. submit types a query and presses the button. search waits until the result list
 * has rows. The tests check that results are limited to the chosen sport and that a game row opens
 * ActivityIncidents and switches the current league. They also check that an empty result gives a
 * single inert row, and that a second query sent while the first runs keeps the progress indicator
 * up until its results arrive.
 */
package com.rensarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.rensarex.android.data.Game;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private static Activity open(String sport) throws Exception {
		Activity main = AppRun.launch();
		MainMenuTest.menu(main, "Search");
		// The search screen is built from the intent the menu started, as Robolectric starts no
		// activity on its own.
		Activity search = Robolectric.buildActivity(ActivitySearch.class, MainRun.started(main, ActivitySearch.class)).setup().get();
		Spinner sports = (Spinner) search.findViewById(R.id.spinner1);
		// If no label matches, the selection stays as it was.
		for (int i = 0; i < sports.getCount(); i++)
			if (sports.getItemAtPosition(i).toString().equals(sport))
				sports.setSelection(i);
		// Applies the selection before a query is typed, so the query goes out with this sport.
		shadowOf(Looper.getMainLooper()).idle();
		return search;
	}

	private static void submit(Activity search, String query) {
		((EditText) search.findViewById(R.id.query)).setText(query);
		search.findViewById(R.id.submit_query).performClick();
	}

	private static ListView search(String sport, String query) throws Exception {
		Activity search = open(sport);
		submit(search, query);
		final ListView list = (ListView) search.findViewById(android.R.id.list);
		// Results load in the background, so the list is polled for up to 15 s.
		AppRun.waitUntil("the search results", 15000, () -> list.getCount() > 0);
		return list;
	}

	@Test
	public void searchListsTheChosenSportsGamesAndARowOpensTheMatchWithItsLeague() throws Exception {
		AppRun.startBackend();
		// the spinner's label must give the server that sport's id: Boston has a team in four sports
		ListView list = search("Ice-Hockey", "boston");
		String shown = AppRun.listText(list);
		assertTrue(shown, shown.contains("ICE-HOCKEY") && shown.contains("Boston Bruins"));
		assertFalse(shown, shown.contains("Celtics") || shown.contains("Red Sox"));

		// Setting a different league first makes the later assertion prove that the row click
		// changed it.
		ApplicationMain.setLeague(824717); // a football league opened before
		int row = 0;
		// Tournament rows are headers, not games, so they are skipped to reach the first game row.
		while (((Game) list.getItemAtPosition(row)).isTournament())
			row++;
		list.performItemClick(null, row, row);
		Intent details = MainRun.started((Activity) list.getContext(), ActivityIncidents.class);
		Game game = details.getParcelableExtra("myGame");
		assertTrue(game.getHomeTeam() + " " + game.getAwayTeam(), (game.getHomeTeam() + game.getAwayTeam()).contains("Boston Bruins"));
		// Opening the game switches the current league to that game's league, which the Standings
		// tab then uses.
		assertEquals(826741, ApplicationMain.getLeague()); // NHL, for the Standings tab
	}

	@Test
	public void aSearchWithNoMatchSaysSoAndItsRowOpensNothing() throws Exception {
		AppRun.startBackend();
		ListView list = search("Football", "zzz");
		assertEquals("No events at this time\n", AppRun.listText(list));
		Activity search = (Activity) list.getContext();
		// Empties the queue of screens already started, so the check after the click sees only
		// what the click started.
		while (shadowOf(search).getNextStartedActivity() != null)
			; // the screens started so far
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void aNewQueryWhileOneRunsKeepsTheProgressUntilItsGamesAndFindsANameOutsideLatin1() throws Exception {
		AppRun.startBackend();
		Activity search = open("Volleyball");
		submit(search, "Perugia");
		// The second query replaces the first one while the first is still running.
		submit(search, "W\u0119giel");
		ListView list = (ListView) search.findViewById(android.R.id.list);
		// Steps the main looper one task at a time so visibility is checked between tasks; when it
		// is idle, a short sleep lets background work post its results.
		while (list.getCount() == 0) { // the first query's end must not hide the second's progress
			assertEquals(View.VISIBLE, search.findViewById(R.id.progress).getVisibility());
			if (shadowOf(Looper.getMainLooper()).isIdle())
				Thread.sleep(20);
			else
				shadowOf(Looper.getMainLooper()).runOneTask();
		}
		String shown = AppRun.listText(list);
		// The name contains a character outside Latin-1, so it has to pass through the query and
		// back intact.
		assertTrue(shown, shown.contains("Jastrz\u0119bski W\u0119giel"));
	}
}
