/*
 * Checks the Live tab against the backend's data. For football it checks which games appear, the
 * tournament header's flag, the away red card and the footer that opens the league filter. For
 * tennis it checks the set and game-point cells and which side's serve marker shows. image() turns
 * an ImageView's drawable back into its resource id through Robolectric's shadow, so rows compare
 * with R.drawable constants.
 */
package com.rensarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class LiveTabTest {
	static int image(View row, int id) {
		// getCreatedFromResId gives the resource id the drawable was loaded from.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void liveTabShowsTodaysLiveGamesFromTheBackend() throws Exception {
		AppRun.startBackend();
		Activity activity = AppRun.launch();
		final FragmentList live = ActivityRensarex.live;
		AppRun.waitUntil("the live games", 20000, () -> {
			// The fragment's view may not exist yet, hence the null check before reading the list.
			return live.getView() != null && live.getListView().getCount() > 1;
		});
		String shown = AppRun.listText(live.getListView());
		// football games in progress now in stubs/data.json; the finished one stays off the Live tab
		assertTrue(shown, shown.contains("Arsenal") && shown.contains("Chelsea"));
		assertTrue(shown, shown.contains("Real Madrid"));
		assertFalse(shown, shown.contains("Bayern Munich"));
		// grouped under the tournament with the country's flag; the away side's red card
		ListView list = live.getListView();
		assertEquals(R.drawable.england, image(MainRun.row(list, "england - Premier League"), R.id.img));
		assertEquals(R.drawable.redcard, image(MainRun.row(list, "Arsenal"), R.id.img_away_1));
		// the yellow footer with the count of the data opens the league filter
		TextView footer = (TextView) list.findViewById(R.id.update_time);
		// The footer text must be a number followed by " leagues are playing today.".
		assertTrue(footer.getText().toString(), footer.getText().toString().matches("\\d+ leagues are playing today\\."));
		((View) footer.getParent().getParent()).performClick();
		assertNotNull(MainRun.started(activity, FilterLeague.class));
	}

	@Test
	public void tennisRowsShowSetsGamePointsAndTheServer() throws Exception {
		AppRun.startBackend();
		// Tennis is saved as home sport before launch, so the first live load is tennis.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("PREF_HOME_SPORT", "Tennis").commit();
		AppRun.launch();
		MainRun.shows(ActivityRensarex.live, "A. Moreno");
		View row = MainRun.row(ActivityRensarex.live.getListView(), "A. Moreno");
		// sets 7(7)-6(5) and 3-4, game points 30-40, L. Berger (away) serving
		assertEquals("7 3 6 4 30 40", ((TextView) row.findViewById(R.id.table_p11)).getText() + " "
				+ ((TextView) row.findViewById(R.id.table_p12)).getText() + " "
				+ ((TextView) row.findViewById(R.id.table_p21)).getText() + " "
				+ ((TextView) row.findViewById(R.id.table_p22)).getText() + " "
				+ ((TextView) row.findViewById(R.id.table_points_home)).getText() + " "
				+ ((TextView) row.findViewById(R.id.table_points_away)).getText());
		// Only the away marker shows, since L. Berger serves.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.serv1).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.serv2).getVisibility());
	}
}
