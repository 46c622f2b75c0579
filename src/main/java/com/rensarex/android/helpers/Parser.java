/*
 * Parses the main game-list JSON into a flat list of Game rows for display: warning and error
 * rows, sport headers, tournament headers (-5) and event rows. parseList works in two passes.
 * First it queues one or more JSON sections in listToParse, chosen by the type argument and the
 * app's sport mode. Then it walks each section's data, t and e arrays in order. Both lists are
 * static shared state, and the returned list is the same object that the next parseList call
 * clears. parseExtraGame separately turns each top-level key of a JSON object into a league row.
 */
package com.rensarex.android.helpers;

import android.content.Context;

import com.rensarex.android.ActivityRensarex;
import com.rensarex.android.ActivityIncidents;
import com.rensarex.android.ApplicationMain;
import com.rensarex.android.R;
import com.rensarex.android.data.Game;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Parser {

	private static final boolean DEBUG = false;
	/**
	 * The negative values also serve as Game row types. INCIDENTS (-3) marks warning and error
	 * rows and shares its value with the sport header rows built with a literal -3.
	 * CONTINUE_INCIDENT and BACKGROUND change what parseList does with parsed events.
	 */
	public static final int ON_SCREEN = -1;
	public static final int SEARCH = -2;
	public static final int INCIDENTS = -3;
	public static final int CONTINUE_INCIDENT = -4;
	public static final int BACKGROUND = 99;
	/**
	 * Result rows of the latest parseList call. The list is cleared at the start of each call and
	 * returned directly, so a caller still holding an earlier result sees it change.
	 */
	static ArrayList<Game> listGame = new ArrayList<Game>();
	/**
	 * Sections waiting for the second pass. They are kept when type is CONTINUE_INCIDENT, so that
	 * call parses the previous call's sections again, plus any live or scheduled sections it
	 * appends in MY_GAMES mode.
	 */
	static ArrayList<JSONObject> listToParse = new ArrayList<JSONObject>();

	public static ArrayList<Game> parseList(String msg, int type, Context cont) {
		if (type != CONTINUE_INCIDENT) {
			listToParse.clear();
		}

		String data = null;
		Game event = null;
		listGame.clear();
		Game tour;
		CheckMyGames checkMyGame = new CheckMyGames(cont);

		data = msg;
		if (data == null) {
			data = "null";
		}

		// A null, literal "null" or very short message such as "{}" (length 2) becomes "null".
		// Both passes are then skipped and an empty list is returned.
		if (data.length() <= 2) {
			data = "null";
		}
		try {
			JSONObject parseData = null;
			if (!data.equals("null")) {

				// Search results come from up to three sections, queued in the order fresh, next,
				// last, and that order carries into the output rows.
				if (type == SEARCH) {
					JSONObject mainObject = new JSONObject(data);
					if (mainObject.optJSONObject("fresh") != null) {
						parseData = mainObject.getJSONObject("fresh");
						listToParse.add(parseData);
					}
					if (mainObject.optJSONObject("next") != null) {
						parseData = mainObject.getJSONObject("next");
						listToParse.add(parseData);
					}
					if (mainObject.optJSONObject("last") != null) {
						parseData = mainObject.getJSONObject("last");
						listToParse.add(parseData);
					}
				} else if (ApplicationMain.getTypeSport() == ApplicationMain.MY_GAMES
						|| type == BACKGROUND) {
					JSONObject mainObject = new JSONObject(data);
					Game warning = null;

					if (mainObject.optJSONObject("live") != null) {
						parseData = mainObject.getJSONObject("live");
						listToParse.add(parseData);
						try {
							int w = parseData.getInt("w");
							if (w == 1) {
								warning = new Game(INCIDENTS,
										parseData.getString("wmsg"), null,
										null, false, 0, 0);

							}
						} catch (Exception ex) {

						}

					}

					if (mainObject.optJSONObject("scheduled") != null) {
						parseData = mainObject.getJSONObject("scheduled");
						listToParse.add(parseData);
						try {
							int w = parseData.getInt("w");
							if (w == 1) {
								warning = new Game(INCIDENTS,
										parseData.getString("wmsg"), null,
										null, false, 0, 0);

							}
						} catch (Exception ex) {

						}
					}
					// The warning is added before any section is walked, so it becomes the first
					// row. It is left out for CONTINUE_INCIDENT.
					if (type != CONTINUE_INCIDENT && warning != null) {
						try {
							addGame(warning);
						} catch (Exception e) {

						}
					}
				} else if (type != CONTINUE_INCIDENT) {
					try {
						// In other modes the whole message is one section. If nextValue yields
						// something other than a JSONObject, such as an array, the cast throws and
						// a data_error row is shown instead.
						JSONObject mainSports = (JSONObject) new JSONTokener(
								data).nextValue();

						// These keys are read one after another in one try block. A missing "wmsg"
						// skips the warning row and the umsg notice even when w is 1. A umsg
						// without "|" throws on index 1 and is silently ignored.
						try {
							int w = mainSports.getInt("w");
							String wMsg = mainSports.getString("wmsg");
							if (w == 1) {
								Game gw = new Game(INCIDENTS, wMsg, null, null,
										false, 0, 0);
								addGame(gw);
							}

							int u = mainSports.getInt("u");
							String uMsg = mainSports.getString("umsg");

							if (u == 1) {
								ActivityRensarex.showObavjest(
										uMsg.split("\\|")[0],
										uMsg.split("\\|")[1]);
							}
						} catch (Exception e) {
						}
						// The section is queued even when its w or u keys were absent.
						listToParse.add(mainSports);

					} catch (ClassCastException ex) {
						Game error = new Game(INCIDENTS,
								cont.getString(R.string.data_error), null,
								null, false, 0, 0);
						addGame(error);

					}
				}
			}
		} catch (JSONException e) {

		}
		try {
			if (!data.equals("null")) {
				String eventName = "";
				// Second pass: each section holds a "data" array of sports, each sport a "t" array
				// of tournaments, each tournament an "e" array of events. A JSONException anywhere
				// in here ends the whole pass at the outer catch, keeping the rows added so far.
				for (int h = 0; h < listToParse.size(); h++) {

					JSONArray sportsJSON = listToParse.get(h).getJSONArray(
							"data");

					for (int i = 0; i < sportsJSON.length(); i++) {
						JSONObject sportJSON = sportsJSON.getJSONObject(i);
						// Sport header rows (type -3) appear only for sport type MY_GAMES or SEARCH, and never
						// for BACKGROUND or CONTINUE_INCIDENT.
						if ((ApplicationMain.getTypeSport() == ApplicationMain.MY_GAMES || ApplicationMain
								.getTypeSport() == ApplicationMain.SEARCH)
								&& type != BACKGROUND
								&& type != CONTINUE_INCIDENT) {
							// The header shows the sport name "n" in upper case and carries the
							// sport's "r" value.
							eventName = sportJSON.getString("n");
							event = new Game(-3, eventName.toUpperCase(), null,
									null, true, 0, sportJSON.getInt("r"));

							if (type != CONTINUE_INCIDENT) {

								addGame(event);
							}

						}

						try {
							// Each sport with "lcnt" overwrites the app's live count, so the last
							// such sport wins. A sport with lcnt but no "t" gets a no_live row,
							// and the getJSONArray("t") below then throws and ends the pass.
							int lCount = Integer.parseInt(sportJSON
									.getString("lcnt"));
							ApplicationMain.setLiveNow(lCount);
							if (!sportJSON.has("t")) {
								event = new Game(-3,
										cont.getString(R.string.no_live), "",
										"", false, 0, 0);
								addGame(event);
							}
						} catch (Exception e) {
						}
						JSONArray tournamentsJSON = sportJSON.getJSONArray("t");
						for (int j = 0; j < tournamentsJSON.length(); j++) {

							JSONObject tournamentJSON = tournamentsJSON
									.getJSONObject(j);

							JSONArray eventsJSON = tournamentJSON
									.getJSONArray("e");
							// Tournament header rows (-5) carry sport name, cn, sn and r, and are
							// only built outside BACKGROUND and CONTINUE_INCIDENT. If any of these
							// fields is missing, tour stays null.
							if (type != BACKGROUND
									&& type != CONTINUE_INCIDENT) {
								tour = null;
								try {
									tour = new Game(-5,
											sportJSON.getString("n"),
											tournamentJSON.getString("cn"),
											tournamentJSON.getString("sn"),
											true, 0, sportJSON.getInt("r"));
								} catch (Exception e) {

								}
								try {
									addGame(tour);
								} catch (Exception e) {

								}
							}
							for (int k = 0; k < eventsJSON.length(); k++) {
								JSONObject eventJSON = eventsJSON
										.getJSONObject(k);
								int eventID;
								String status;

								// status description
								String status_desc;
								int status_descFk;
								int live;

								String p11 = "";
								String p12 = "";
								String p13 = "";
								String p14 = "";
								String p15 = "";
								String p16 = "";
								String p17 = "";
								String p18 = "";
								String p19 = "";
								String p110 = "";
								String p111 = "";
								String p112 = "";

								String p21 = "";
								String p22 = "";
								String p23 = "";
								String p24 = "";
								String p25 = "";
								String p26 = "";
								String p27 = "";
								String p28 = "";
								String p29 = "";
								String p210 = "";
								String p211 = "";
								String p212 = "";

								int tsrv = 0;

								String p1t1 = "";
								String p1t2 = "";
								String p1t3 = "";
								String p1t4 = "";
								String p1t5 = "";
								String p2t1 = "";
								String p2t2 = "";
								String p2t3 = "";
								String p2t4 = "";
								String p2t5 = "";

								String redCard;
								String hasStats;
								String hasComments;
								String homeT;
								String awayT;
								String win_comment;
								String comment;
								int homeS = 0;
								int awayS = 0;
								int homeSHT = 0;
								int awaySHT = 0;

								String hidStr = null;
								String aidStr = null;

								int cod = 0;
								// id, st, sds, sdsf, l, ht, at, hs and c are required. A missing
								// one throws JSONException and ends the second pass.
								eventID = Integer.parseInt(eventJSON
										.getString("id"));

								status = eventJSON.getString("st");

								status_desc = eventJSON.getString("sds");

								status_descFk = eventJSON.getInt("sdsf");

								live = eventJSON.getInt("l");

								homeT = eventJSON.getString("ht");
								awayT = eventJSON.getString("at");
								// The raw "hs" string is also passed as win_comment, separately
								// from the parsed home score.
								win_comment = eventJSON.getString("hs");
								comment = eventJSON.getString("c");

								try {
									hidStr = eventJSON.getString("hid");
									aidStr = eventJSON.getString("aid");
								} catch (Exception ex) {
								}

								try {

									// The text "null" is read as 0. The four scores are parsed in
									// sequence in one try block, so if "as" fails, homeS keeps its
									// value while awayS and both half-time scores stay 0.
									String hs_str = eventJSON.getString("hs");
									if (hs_str.equals("null")) {
										hs_str = "0";
									}
									homeS = Integer.parseInt(hs_str);

									String as_str = eventJSON.getString("as");
									if (as_str.equals("null")) {
										as_str = "0";
									}
									awayS = Integer.parseInt(as_str);

									String hht_str = eventJSON
											.getString("hht");
									if (hht_str.equals("null")) {
										hht_str = "0";
									}
									homeSHT = Integer.parseInt(hht_str);

									String aht_str = eventJSON
											.getString("aht");
									if (aht_str.equals("null")) {
										aht_str = "0";
									}
									awaySHT = Integer.parseInt(aht_str);

								} catch (Exception e) {

								}

								// stgid must be a numeric string. hst and hsc default to the text
								// "null", ca defaults to "00" and tsrv to 0 when absent.
								int stageID = Integer.parseInt(eventJSON
										.getString("stgid"));

								hasStats = "null";

								try {
									hasStats = "" + eventJSON.getString("hst");
								} catch (Exception e) {
								}

								if (eventJSON.has("ca")) {
									redCard = eventJSON.getString("ca");
								} else {
									redCard = "00";
								}

								hasComments = "null";
								try {
									hasComments = ""
											+ eventJSON.getString("hsc");
								} catch (Exception e) {
								}

								try {

									if (eventJSON.has("tsrv")) {
										tsrv = eventJSON.getInt("tsrv");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								// For r equal to 1, the 34 p-fields are passed as "-1" and p1gs
								// and p2gs as empty strings. gs and shs become 0 when absent or
								// "null". sd is parsed as an int here.
								if (sportJSON.getInt("r") == 1) {
									event = new Game(eventID, cod, status,
											status_desc, status_descFk, live,
											win_comment, comment, homeT, awayT,
											homeS, awayS, homeSHT, awaySHT,
											Integer.parseInt(eventJSON.has(
													"gs") ? (eventJSON
													.getString("gs").equals(
															"null") ? "0"
													: eventJSON
															.getString("gs"))
													: "0"),
											Integer.parseInt(eventJSON.has(
													"shs") ? (eventJSON
													.getString("shs").equals(
															"null") ? "0"
													: eventJSON
															.getString("shs"))
													: "0"),
											Integer.parseInt(eventJSON
													.getString("sd")),
											sportJSON.getString("n"),
											tournamentJSON.getString("cn"),
											tournamentJSON.getString("sn"),
											sportJSON.getInt("r"), 0, false,
											redCard, stageID, hasStats,
											hasComments, "", "", tsrv, hidStr,
											aidStr, "-1", "-1", "-1", "-1",
											"-1", "-1", "-1", "-1", "-1", "-1",
											"-1", "-1", "-1", "-1", "-1",
											"-1", "-1", "-1", "-1", "-1",
											"-1", "-1", "-1", "-1", "-1",
											"-1", "-1", "-1", "-1", "-1",
											"-1", "-1", "-1", "-1");
								} else {

									// For any other r, all 34 p-fields plus p1gs and p2gs must be
									// present. A missing one lands in the catch below. The text
									// "null" becomes "-1".
									try {
										p11 = eventJSON.getString("p11")
												.equals("null") ? "-1"
												: eventJSON.getString("p11");
										p12 = eventJSON.getString("p12")
												.equals("null") ? "-1"
												: eventJSON.getString("p12");
										p13 = eventJSON.getString("p13")
												.equals("null") ? "-1"
												: eventJSON.getString("p13");
										p14 = eventJSON.getString("p14")
												.equals("null") ? "-1"
												: eventJSON.getString("p14");
										p15 = eventJSON.getString("p15")
												.equals("null") ? "-1"
												: eventJSON.getString("p15");
										p16 = eventJSON.getString("p16")
												.equals("null") ? "-1"
												: eventJSON.getString("p16");
										p17 = eventJSON.getString("p17")
												.equals("null") ? "-1"
												: eventJSON.getString("p17");
										p18 = eventJSON.getString("p18")
												.equals("null") ? "-1"
												: eventJSON.getString("p18");
										p19 = eventJSON.getString("p19")
												.equals("null") ? "-1"
												: eventJSON.getString("p19");
										p110 = eventJSON.getString("p110")
												.equals("null") ? "-1"
												: eventJSON.getString("p110");
										p111 = eventJSON.getString("p111")
												.equals("null") ? "-1"
												: eventJSON.getString("p111");
										p112 = eventJSON.getString("p112")
												.equals("null") ? "-1"
												: eventJSON.getString("p112");

										p21 = eventJSON.getString("p21")
												.equals("null") ? "-1"
												: eventJSON.getString("p21");
										p22 = eventJSON.getString("p22")
												.equals("null") ? "-1"
												: eventJSON.getString("p22");
										p23 = eventJSON.getString("p23")
												.equals("null") ? "-1"
												: eventJSON.getString("p23");
										p24 = eventJSON.getString("p24")
												.equals("null") ? "-1"
												: eventJSON.getString("p24");
										p25 = eventJSON.getString("p25")
												.equals("null") ? "-1"
												: eventJSON.getString("p25");
										p26 = eventJSON.getString("p26")
												.equals("null") ? "-1"
												: eventJSON.getString("p26");
										p27 = eventJSON.getString("p27")
												.equals("null") ? "-1"
												: eventJSON.getString("p27");
										p28 = eventJSON.getString("p28")
												.equals("null") ? "-1"
												: eventJSON.getString("p28");
										p29 = eventJSON.getString("p29")
												.equals("null") ? "-1"
												: eventJSON.getString("p29");
										p210 = eventJSON.getString("p210")
												.equals("null") ? "-1"
												: eventJSON.getString("p210");
										p211 = eventJSON.getString("p211")
												.equals("null") ? "-1"
												: eventJSON.getString("p211");
										p212 = eventJSON.getString("p212")
												.equals("null") ? "-1"
												: eventJSON.getString("p212");

										p1t1 = eventJSON.getString("p1t1")
												.equals("null") ? "-1"
												: eventJSON.getString("p1t1");
										p1t2 = eventJSON.getString("p1t2")
												.equals("null") ? "-1"
												: eventJSON.getString("p1t2");
										p1t3 = eventJSON.getString("p1t3")
												.equals("null") ? "-1"
												: eventJSON.getString("p1t3");
										p1t4 = eventJSON.getString("p1t4")
												.equals("null") ? "-1"
												: eventJSON.getString("p1t4");
										p1t5 = eventJSON.getString("p1t5")
												.equals("null") ? "-1"
												: eventJSON.getString("p1t5");

										p2t1 = eventJSON.getString("p2t1")
												.equals("null") ? "-1"
												: eventJSON.getString("p2t1");
										p2t2 = eventJSON.getString("p2t2")
												.equals("null") ? "-1"
												: eventJSON.getString("p2t2");
										p2t3 = eventJSON.getString("p2t3")
												.equals("null") ? "-1"
												: eventJSON.getString("p2t3");
										p2t4 = eventJSON.getString("p2t4")
												.equals("null") ? "-1"
												: eventJSON.getString("p2t4");
										p2t5 = eventJSON.getString("p2t5")
												.equals("null") ? "-1"
												: eventJSON.getString("p2t5");

										String p1gs = eventJSON
												.getString("p1gs").equals(
														"null") ? "."
												: eventJSON.getString("p1gs");
										String p2gs = eventJSON
												.getString("p2gs").equals(
														"null") ? "."
												: eventJSON.getString("p2gs");

										// The empty-string check runs before "." is cleared. So
										// "null" ends as "", "" becomes "00", and a value such as
										// "15" is kept.
										if (p1gs.equals("")) {
											p1gs = "00";
										}
										if (p2gs.equals("")) {
											p2gs = "00";
										}

										if (p1gs.equals(".")) {
											p1gs = "";
										}
										if (p2gs.equals(".")) {
											p2gs = "";
										}
										event = new Game(eventID, cod, status,
												status_desc, status_descFk,
												live, win_comment, comment,
												homeT, awayT, homeS, awayS,
												homeSHT, awaySHT,
												Integer.parseInt(eventJSON
														.has("gs") ? (eventJSON
														.getString("gs")
														.equals("null") ? "0"
														: eventJSON
																.getString("gs"))
														: "0"),
												Integer.parseInt(eventJSON
														.has("shs") ? (eventJSON
														.getString("shs")
														.equals("null") ? "0"
														: eventJSON
																.getString("shs"))
														: "0"),
												Integer.parseInt(eventJSON
														.getString("sd")),
												sportJSON.getString("n"),
												tournamentJSON.getString("cn"),
												tournamentJSON.getString("sn"),
												sportJSON.getInt("r"), 0, false,
												redCard, stageID, hasStats,
												hasComments, p1gs, p2gs, tsrv,
												hidStr, aidStr, p11, p12, p13,
												p14, p15, p16, p17, p18, p19,
												p110, p111, p112, p21, p22,
												p23, p24, p25, p26, p27, p28,
												p29, p210, p211, p212, p1t1,
												p1t2, p1t3, p1t4, p1t5, p2t1,
												p2t2, p2t3, p2t4, p2t5);

									} catch (Exception e) {
										// Outside BACKGROUND, the failure shows a parser_error row
										// in place of the event. In BACKGROUND it is dropped
										// silently.
										if (type != BACKGROUND) {
											e.printStackTrace();

											event = new Game(
													INCIDENTS,
													cont.getString(R.string.parser_error),
													null, null, false, 0, 0);
											addGame(event);
										}
										// The failed event is not checked or added again.
										continue;
									}
								}

								// Every parsed event goes through checkGame, with the flag true only for
								// BACKGROUND.
								if (type == BACKGROUND) {
									checkMyGame.checkGame(event, true);
								} else {
									checkMyGame.checkGame(event, false);
								}
								if (type != BACKGROUND) {
									// With CONTINUE_INCIDENT, each event overwrites
									// ActivityIncidents.game, so the last parsed event stays there
									// and no event rows are added. BACKGROUND adds no event rows
									// either.
									if (type == CONTINUE_INCIDENT
											&& event != null) {
										ActivityIncidents.game = event;
									} else {
										if (event != null) {
											addGame(event);
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {

		}

		// This is the shared static list itself, not a copy.
		return listGame;
	}

	/**
	 * Appends to the shared list that parseList returns, so rows appear in the order they are
	 * added.
	 */
	public static void addGame(Game event) {
		try {
			listGame.add(event);
		} catch (Exception e) {
		}
	}

	/**
	 * Each top-level key must map to an object with country "c" and stage "s", which become a -6
	 * row. Unparseable msg gives an empty list. A league missing c or s stops the loop, and the
	 * rows built so far are kept.
	 */
	public static ArrayList<Game> parseExtraGame(String msg, int type,
			Context cont) {
		ArrayList<Game> data = new ArrayList<Game>();
		JSONObject mainObject = null;
		try {
			mainObject = new JSONObject(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (mainObject != null) {
			try {

				Iterator<String> iter = mainObject.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					JSONObject league = mainObject.getJSONObject(key);
					String country = league.getString("c");
					String stage = league.getString("s");
					Game game = new Game(-6, "", country, stage, false, 0, 1);
					data.add(game);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;

	}
}
