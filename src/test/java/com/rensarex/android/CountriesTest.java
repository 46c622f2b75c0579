package com.rensarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.rensarex.android.adapters.CountryMenuAdapter;

@RunWith(RobolectricTestRunner.class)
public class CountriesTest {
	private static ListView countryList(View v) {
		if (v instanceof ListView && ((ListView) v).getAdapter() instanceof CountryMenuAdapter)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = countryList(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	private static String day(int offset) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, offset);
		return new SimpleDateFormat("dd.MM.yyyy.").format(cal.getTime());
	}

	@Test
	public void countriesTabListsTheSportsCountriesAndACountryShowsItsGamesDayByDay() throws Exception {
		AppRun.startBackend();
		final Activity main = AppRun.launch();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildTabViewAt(4).performClick();
		AppRun.waitUntil("the countries", 15000, () -> {
			ListView l = countryList(main.getWindow().getDecorView());
			return l != null && l.getCount() > 0;
		});
		ListView countries = countryList(main.getWindow().getDecorView());
		// football's countries, the app's favourites first
		assertEquals("international\nspain\nengland\ngermany\n", AppRun.listText(countries));

		countries.performItemClick(null, 2, 2);
		Intent intent = SearchTest.started(main, CountryLeagues.class);
		assertEquals(45, intent.getIntExtra("id", 0));
		Activity screen = Robolectric.buildActivity(CountryLeagues.class, intent).setup().get();
		final ListView games = (ListView) screen.findViewById(R.id.live_view).findViewById(android.R.id.list);
		final TextView date = (TextView) screen.findViewById(R.id.date);
		AppRun.waitUntil("today's games", 15000, () -> AppRun.listText(games).contains("Arsenal"));
		assertTrue(AppRun.listText(games).contains("england - Premier League"));

		screen.findViewById(R.id.previous_button).performClick();
		AppRun.waitUntil("yesterday's games", 15000, () -> AppRun.listText(games).contains("Tottenham"));
		assertEquals(day(-1), date.getText().toString());

		// two quick taps: the list follows the day shown
		screen.findViewById(R.id.next_button).performClick();
		screen.findViewById(R.id.next_button).performClick();
		assertEquals(day(1), date.getText().toString());
		AppRun.waitUntil("tomorrow's empty day", 15000, () -> AppRun.listText(games).contains("No live games"));
		assertFalse(AppRun.listText(games).contains("Arsenal"));
	}
}
