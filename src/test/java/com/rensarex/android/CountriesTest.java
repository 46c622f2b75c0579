/*
 * Runs the countries tab end to end against the test backend. It opens tab 4 and finds the list
 * backed by CountryMenuAdapter, then checks the country order. It opens one country's leagues
 * screen from the started intent and moves its date with the arrows and with the date picker.
 * Every list check sits behind a wait, because loads finish after the clicks return. Date labels
 * are compared with day(offset), which uses the screen's own "dd.MM.yyyy." pattern.
 */
package com.rensarex.android;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.rensarex.android.adapters.CountryMenuAdapter;

@RunWith(RobolectricTestRunner.class)
public class CountriesTest {
	/**
	 * Depth-first search of the view tree for the first ListView whose adapter is a
	 * CountryMenuAdapter. It returns null while no such list is attached, so the wait below keeps
	 * polling instead of failing on a cast or a null.
	 */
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

	/**
	 * Today moved by offset days in the label's pattern, trailing dot included. Calendar.add rolls
	 * over month and year ends, so day(-1) on the first of a month gives the last day of the
	 * previous month.
	 */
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

		// Position 2 is the third row, "england"; its intent must carry id 45.
		countries.performItemClick(null, 2, 2);
		Intent intent = MainRun.started(main, CountryLeagues.class);
		assertEquals(45, intent.getIntExtra("id", 0));
		// The started intent is only recorded, not run, so the test builds the CountryLeagues
		// activity from it.
		Activity screen = Robolectric.buildActivity(CountryLeagues.class, intent).setup().get();
		final ListView games = (ListView) screen.findViewById(R.id.live_view).findViewById(android.R.id.list);
		final TextView date = (TextView) screen.findViewById(R.id.date);
		AppRun.waitUntil("today's list", 15000, () -> games.getCount() > 0);

		screen.findViewById(R.id.previous_button).performClick();
		AppRun.waitUntil("yesterday's games", 15000, () -> AppRun.listText(games).contains("Tottenham"));
		assertEquals(day(-1), date.getText().toString());

		screen.findViewById(R.id.calendar).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker shown = picker.getDatePicker(); // opens on the day shown
		// DatePicker months are zero-based, hence the +1 to match day(-1).
		assertEquals(day(-1), String.format("%02d.%02d.%d.", shown.getDayOfMonth(), shown.getMonth() + 1, shown.getYear()));
		Calendar in3 = Calendar.getInstance();
		in3.add(Calendar.DATE, 3);
		// Calendar.MONTH is zero-based like the picker's month, so the fields pass straight
		// through.
		picker.updateDate(in3.get(Calendar.YEAR), in3.get(Calendar.MONTH), in3.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitUntil("the picked day's games", 15000, () -> AppRun.listText(games).contains("Chelsea"));
		assertEquals(day(3), date.getText().toString());

		// two quick taps: the list follows the day shown, not the first tap's day (Liverpool - Arsenal)
		screen.findViewById(R.id.next_button).performClick();
		screen.findViewById(R.id.next_button).performClick();
		// The label is checked straight after the two taps, before either day's load has finished.
		assertEquals(day(5), date.getText().toString());
		AppRun.waitUntil("the empty day", 15000, () -> AppRun.listText(games).equals("No live games at this time.\n"));
	}
}
