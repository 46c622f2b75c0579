/*
 * Turns game-detail JSON text into display data for one game. lineupsParse builds one text line of
 * a side's player names with the coach appended, and falls back to the no_lineups string resource.
 * last10Parse flattens a section's nested data, tournament and event arrays into a list of Game
 * rows: a tournament header row (type -10) comes before that tournament's event rows (type -6).
 * Both methods pick the JSON section by the mod argument.
 */
package com.rensarex.android.helpers;

import android.content.Context;
import android.util.Log;

import com.rensarex.android.ApplicationMain;
import com.rensarex.android.InfoGame;
import com.rensarex.android.R;
import com.rensarex.android.data.Game;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameInfoParser {

	/**
	 * mod 1 reads array "l1" and mod 2 reads "l2". Any other mod leaves the array null, so the
	 * text stays empty and no_lineups is returned.
	 */
	public static String lineupsParse(Context context, String string, int mod) {
		String out_res = "";
		String player = "";
		String data = null;
		if (string != null) {
			try {
				JSONObject mainObject = new JSONObject(string);

				JSONArray sportsJSON = null;
				if (mod == 1) {
					sportsJSON = mainObject.getJSONArray("l1");
				} else if (mod == 2) {
					sportsJSON = mainObject.getJSONArray("l2");
				}

				if (sportsJSON != null) {
					// For football, a non-coach player is listed only if pos and shirt_number are
					// both nonzero, so a row with just one of them zero is dropped. Other sports
					// list every non-coach row.
					if (ApplicationMain.getSportName().toLowerCase()
							.equals("football")) {
						for (int i = 0; i < sportsJSON.length(); i++) {
							JSONObject sportJSON = sportsJSON.getJSONObject(i);

							// A coach row needs pos and shirt_number both parsed as 0 and a
							// position of exactly "Coach". A non-numeric pos or shirt_number
							// throws, and the whole result becomes no_lineups.
							if (Integer.parseInt(sportJSON.getString("pos")) == 0
									&& Integer.parseInt(sportJSON
											.getString("shirt_number")) == 0
									&& sportJSON.getString("player_position")
											.equals("Coach")) {
								player = sportJSON.getString("name");
								out_res = out_res + " COACH:" + player;
							} else if (Integer.parseInt(sportJSON
									.getString("pos")) != 0
									&& Integer.parseInt(sportJSON
											.getString("shirt_number")) != 0) {
								player = sportJSON.getString("name");
								// Names are joined in array order, each followed by ", ". Players
								// A and B followed by coach C give "A, B,  COACH:C".
								out_res = out_res + player + ", ";
							}
						}
					} else {
						for (int i = 0; i < sportsJSON.length(); i++) {
							JSONObject sportJSON = sportsJSON.getJSONObject(i);

							if (Integer.parseInt(sportJSON.getString("pos")) == 0
									&& Integer.parseInt(sportJSON
											.getString("shirt_number")) == 0
									&& sportJSON.getString("player_position")
											.equals("Coach")) {
								player = sportJSON.getString("name");
								out_res = out_res + " COACH:" + player;
							} else {
								player = sportJSON.getString("name");
								out_res = out_res + player + ", ";
							}
						}
					}
				}

				if (out_res.equals("")) {
					data = context.getString(R.string.no_lineups);
				} else {
					data = out_res;
				}
			} catch (JSONException e) {
				data = context.getString(R.string.no_lineups);
				e.printStackTrace();
			} catch (Exception e) {
				data = context.getString(R.string.no_lineups);
				e.printStackTrace();
			}
		}

		return data != null ? data : context.getString(R.string.no_lineups);
	}

	/**
	 * mod 1 to 5 select "lt1", "lt2", "h2h", "n1" and "n2". A missing section or key throws
	 * JSONException, which appends a "No info" header after any rows already built.
	 */
	public static ArrayList<Game> last10Parse(String string, int mod) {
		ArrayList<Game> finalResult = new ArrayList<Game>();
		Game event = null;
		if (string == null) {
			return finalResult;
		}
		try {
			JSONObject mainObject = new JSONObject(string);
			JSONObject sportsJSON = null;
			if (mod == 1) {
				sportsJSON = mainObject.getJSONObject("lt1");
				// Only mod 1 also stores lt1g and lt2g on InfoGame. If either is missing, the
				// exception is printed and parsing goes on.
				try {
					String lt1g = mainObject.getString("lt1g");
					String lt2g = mainObject.getString("lt2g");
					InfoGame.setLt1g(lt1g);
					InfoGame.setLt2g(lt2g);
					Log.w("STRING", "=" + lt1g + "," + lt2g);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (mod == 2) {
				sportsJSON = mainObject.getJSONObject("lt2");
			} else if (mod == 3) {
				sportsJSON = mainObject.getJSONObject("h2h");
			} else if (mod == 4) {
				sportsJSON = mainObject.getJSONObject("n1");
			} else if (mod == 5) {
				sportsJSON = mainObject.getJSONObject("n2");
			}
			JSONArray data_f = sportsJSON.getJSONArray("data");

			for (int i = 0; i < data_f.length(); i++) {
				JSONObject sportJSON = data_f.getJSONObject(i);

				JSONArray tournamentsJSON = sportJSON.getJSONArray("t");
				for (int j = 0; j < tournamentsJSON.length(); j++) {
					JSONObject tournamentJSON = tournamentsJSON.getJSONObject(j);

					JSONArray eventsJSON = tournamentJSON.getJSONArray("e");
					// If cn or sn is missing, the header is skipped but the tournament's events
					// are still added.
					try {
						Game tour = new Game(-10, "",
								tournamentJSON.getString("cn"),
								tournamentJSON.getString("sn"), true, 0, 0);
						finalResult.add(tour);
					} catch (Exception e) {

					}

					for (int k = 0; k < eventsJSON.length(); k++) {
						JSONObject eventJSON = eventsJSON.getJSONObject(k);
						int eventID;
						// Scores stay -1 when missing or non-numeric. "as" is parsed first, so if
						// it fails both scores stay -1, while a failing "hs" keeps the already
						// parsed away score.
						int homeS = -1;
						int awayS = -1;
						eventID = Integer.parseInt(eventJSON.getString("id"));

						try {
							awayS = Integer.parseInt(eventJSON
									.getString("as"));
							homeS = Integer.parseInt(eventJSON
									.getString("hs"));

						} catch (Exception e) {
						}

						event = new Game(-6, eventID,
								Long.parseLong(eventJSON.getString("sd")),
								eventJSON.getString("ht"),
								eventJSON.getString("at"), homeS, awayS, false);
						finalResult.add(event);

					}
				}

			}
		} catch (JSONException e) {
			Game tour = new Game(-10, "", "No info", "", true, 0, 0);
			finalResult.add(tour);
		}

		return finalResult;
	}
}
