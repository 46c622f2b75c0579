/*
 * Chooses the short status label shown for a match, such as "FT", "HT", "2Q" or a running minute.
 * calculateTime branches on the match status, then on the sport, reading the status text and its
 * numeric code. A football match in progress with one row and no penalty goes to calculator, which
 * works out the minute from the stored start times and the clock. A match with no status gets an
 * empty label.
 */
package com.rensarex.android.helpers;

import android.util.Log;

import com.rensarex.android.data.Game;

import java.sql.Timestamp;
import java.util.Calendar;

public class TimeCalculator {

	public static String calculateTime(Game match) {

		String timeToShow = "";

		// Any status other than the five checked below leaves the label empty; cricket can still
		// get its comment appended afterwards.
		if (match.getStatus() != null) {
			if (match.getStatus().equals("cancelled")) {
				timeToShow = "canc.";

			} else if (match.getStatus().equals("finished")) {

				// Code 54 is tested before any text, so it wins over the description; code 190
				// counts only when the text matched none of the four texts before it.
				if (match.getStatus_descFK() == 54)
					timeToShow = "AOT";
				else if (match.getStatus_desc().equals("Finished"))
					timeToShow = "FT";
				else if (match.getStatus_desc().equals("Finished OT"))
					timeToShow = "FT OT";
				else if (match.getStatus_desc().equals("Finished AP"))
					timeToShow = "FT AP";
				else if (match.getStatus_desc().equals("Finished AET"))
					timeToShow = "AET";
				else if (match.getStatus_descFK() == 190)
					timeToShow = "FT";
				else if (match.getStatus_desc().equals("Finished AEI"))
					timeToShow = "FT AEI";
				else
					timeToShow = match.getStatus_desc();

			} else if (match.getStatus().equals("notstarted")) {
				// Code 5 takes priority; after it, a live value of 0 gives "FT RO" and any other
				// value gives "-".
				if (match.getStatus_descFK() == 5) {
					timeToShow = "Postp.";
				} else if (match.getLive() == 0)
					timeToShow = "FT RO";
				else
					timeToShow = "-";

			} else if (match.getStatus().equals("inprogress")) {

				if (match.getRows() == 1
						&& !match.getStatus_desc().equals("Penalty")
						&& match.getSportName().equals("football")) {

					timeToShow = calculator(match);

				} else if (match.getSportName().equals("tennis")) {

					// The first of P12 to P15 that equals "-1" names the set in play. For P12 "6"
					// and P13 "-1" the label is "2 Set"; with none of them at "-1" it is "5 Set".
					if (match.getP12().equals("-1"))
						timeToShow = "1 Set";
					else if (match.getP13().equals("-1"))
						timeToShow = "2 Set";
					else if (match.getP14().equals("-1"))
						timeToShow = "3 Set";
					else if (match.getP15().equals("-1"))
						timeToShow = "4 Set";
					else if (!match.getP15().equals("-1"))
						timeToShow = "5 Set";

				} else if (match.getSportName().equals("basketball")
						|| match.getSportName().equals("ice-hockey")) {

					// The text matches are tried first, and code 41 only when none of them match;
					// the fallback " - " has spaces, unlike the "-" used elsewhere.
					if (match.getStatus_desc().equals("1st Quarter"))
						timeToShow = "1Q";
					else if (match.getStatus_desc().equals("1st period"))
						timeToShow = "1P";
					else if (match.getStatus_desc().equals("2nd Quarter"))
						timeToShow = "2Q";
					else if (match.getStatus_desc().equals("2nd period"))
						timeToShow = "2P";
					else if (match.getStatus_desc().equals("3rd Quarter"))
						timeToShow = "3Q";
					else if (match.getStatus_desc().equals("3rd period"))
						timeToShow = "3P";
					else if (match.getStatus_desc().equals("4th Quarter"))
						timeToShow = "4Q";
					else if (match.getStatus_desc().equals("4th period"))
						timeToShow = "4P";
					else if (match.getStatus_desc().equals("Halftime"))
						timeToShow = "HT";
					else if (match.getStatus_desc().equals("Sudden Death"))
						timeToShow = "sudth";
					else if (match.getStatus_desc().equals("Penalty"))
						timeToShow = "pen";
					else if (match.getStatus_descFK() == 41)
						timeToShow = "Pause";
					else
						timeToShow = " - ";

				} else if (match.getSportName().equals("handball")) {
					if (match.getStatus_desc().equals("Halftime"))
						timeToShow = "HT";
					else if (match.getStatus_desc().equals("2nd half"))
						timeToShow = "2 half";
					else if (match.getStatus_desc().equals("1st half"))
						timeToShow = "1 half";
					else
						timeToShow = match.getStatus_desc();

				} else if (match.getSportName().equals("baseball")) {
					Log.w("test", match.getStatus_desc());
					// For example, "Bottom 5th" becomes "Bot 5th".
					timeToShow = match.getStatus_desc().replace("Bottom", "Bot");
				} else if (match.getSportName().equals("rugby")) {

					// Rugby has no fallback here, so any other description leaves the label empty.
					if (match.getStatus_desc().equals("Halftime"))
						timeToShow = "HT";
					else if (match.getStatus_desc().equals("2nd half"))
						timeToShow = "2 half";
					else if (match.getStatus_desc().equals("1st half"))
						timeToShow = "1 half";
				} else
					timeToShow = "-";
			} else if (match.getStatus().equals("interrupted")) {
				timeToShow = "Susp.";
			}

			try {
				// If getComment or getSportName throws, the whole label is cleared to an empty
				// string, not just the suffix.
				if (!match.getComment().equals("null")
						&& match.getSportName().equals("cricket"))
					timeToShow += " " + match.getComment();
			} catch (Exception e) {
				timeToShow = "";
			}
		}

		return timeToShow;
	}

	private static String calculator(Game match) {

		long timeFromStart = 0;

		String timeToShow = null;

		if (match.getStatus_desc().equals("Halftime")) {
			timeToShow = "HT";

		} else if (match.getStatus_desc().equals("finished")) {
			timeToShow = "FT";
		} else if (match.getSportName().equals("rugby")
				|| match.getSportName().equals("handball")) {
			timeToShow = match.getStatus_desc();
		} else {
			// minutes elapsed since the start of the current half
			if (match.getHalfStarted() != 0) {

				// Start times are in seconds, since the clock's milliseconds are divided by 1000.
				// If halfStarted was 600 s ago, this gives 10 minutes, and adding 45 makes 55.
				Calendar cal = Calendar.getInstance();
				Timestamp current = new Timestamp(cal.getTime().getTime());

				timeFromStart = (current.getTime() / 1000 - match
						.getHalfStarted()) / 60;

				timeFromStart += 45;
			} else if (match.getHalfStarted() == 0
					&& match.getGameStarted() != 0) {

				Calendar cal = Calendar.getInstance();
				Timestamp current = new Timestamp(cal.getTime().getTime());
				timeFromStart = (current.getTime() / 1000 - match
						.getGameStarted()) / 60;
			}

			// Codes 8, 9 and 14 replace the minute. Otherwise the first three letters of the
			// description set the cap: "1st" shows at most 45, "2nd" at most 90, and anything else
			// at most 120, with "+" beyond it.
			if (match.getStatus_descFK() == 8)
				timeToShow = "ET 1";
			else if (match.getStatus_descFK() == 9)
				timeToShow = "ET 2";
			else if (match.getStatus_descFK() == 14)
				timeToShow = "W ET";
			else {

				if (match.getStatus_desc().substring(0, 3).equals("1st")) {

					// With neither start time set, the minute stays 0 and shows as "0'".
					if (timeFromStart > 45)
						timeToShow = "45+";
					else
						timeToShow = timeFromStart + "'";

				} else if (match.getStatus_desc().substring(0, 3).equals("2nd")) {
					if (timeFromStart > 90)
						timeToShow = "90+";
					else
						timeToShow = timeFromStart + "'";

				} else {
					if (timeFromStart > 120)
						timeToShow = "120+";
					else
						timeToShow = timeFromStart + "'";

				}
			}
		}

		return timeToShow;
	}
}
