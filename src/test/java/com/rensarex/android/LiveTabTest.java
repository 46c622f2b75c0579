package com.rensarex.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class LiveTabTest {
	@Test
	public void liveTabShowsTodaysLiveGamesFromTheBackend() throws Exception {
		AppRun.startBackend();
		AppRun.launch();
		final FragmentList live = ActivityRensarex.live;
		AppRun.waitUntil("the live games", 20000, () -> {
			return live.getView() != null && live.getListView().getCount() > 1;
		});
		String shown = AppRun.listText(live.getListView());
		// football games in progress now in stubs/data.json; the finished one stays off the Live tab
		assertTrue(shown, shown.contains("Arsenal") && shown.contains("Chelsea"));
		assertTrue(shown, shown.contains("Real Madrid"));
		assertFalse(shown, shown.contains("Bayern Munich"));
	}
}
