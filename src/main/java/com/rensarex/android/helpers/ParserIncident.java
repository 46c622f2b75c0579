/*
 * Turns a JSON reply into a list of Incidents and passes its "game" object on to Parser. The root
 * object's "incidents" object holds a "data" array, and each entry in it becomes one Incidents. An
 * entry that lacks a required field is skipped. The list lives in a static field that each call
 * replaces. Parser.listToParse is cleared and refilled before Parser.parseList runs with
 * CONTINUE_INCIDENT.
 */
package com.rensarex.android.helpers;

import android.content.Context;

import com.rensarex.android.data.Incidents;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ParserIncident {

	private final static boolean DEBUG = false;

	public final static int BACKGROUND = 99,
			ON_SCREEN = -1,
			SEARCH = -2,
			INCIDENTS = -3,
			CONTINUE_INCIDENT = -4;

	static ArrayList<Incidents> listIncidents;

	public static ArrayList<Incidents> parseList(String msg, Context context) {
		listIncidents = new ArrayList<Incidents>();

		if (msg == null) msg = "null";
		// A null reply, an empty reply and any two-character reply such as "{}" all count as
		// "null", so the list comes back empty.
		if(msg.length()<=2) msg="null";
		if (!msg.equals("null")) {

			JSONObject data = null;
			JSONArray list = null;

			JSONObject parseData = null;

			try {
				// If the top value is not an object, the cast throws ClassCastException and the
				// catch below swallows it, so parseData stays null and no incidents are read.
				data = (JSONObject) new JSONTokener(msg).nextValue();
				parseData = data.optJSONObject("incidents");
			} catch (JSONException e) {
			} catch (Exception e) {
			}

			if (parseData != null) {

				try {
					list = parseData.getJSONArray("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (list != null)
				for (int i = 0; i < list.length(); i++) {

					try {
						parseData = list.getJSONObject(i);

						String iname = "", subtype = "";

						if (parseData.has("iname"))
							iname = parseData.getString("iname");

						if (parseData.has("subtype"))
							subtype = parseData.getString("subtype");

						String home = parseData.getString("home_team");
						String away = parseData.getString("away_team");

						// "player|assist1|assist2"
						String[] home_team = home.split("\\|");
						String[] away_team = away.split("\\|");

						String
								home_playerName = home_team[0],
								away_playerName = away_team[0],

								home_assistName1 = null,
								home_assistName2 = null,
								away_assistName1 = null,
								away_assistName2 = null;

						// For example, "Smith|Jones" gives assist1 "Jones" and leaves assist2
						// null; a second assist is taken only when there are exactly three parts.
						if(home_team.length>1) home_assistName1 = home_team[1];
						if(home_team.length==3) home_assistName2 = home_team[2];

						if(away_team.length>1) away_assistName1 = away_team[1];
						if(away_team.length==3) away_assistName2 = away_team[2];

						String elapsed = parseData.getString("elapsed");
						String result = parseData.getString("result");

						Incidents incident = new Incidents(iname, subtype,
								home_playerName, away_playerName,
								home_assistName1, home_assistName2,
								away_assistName1, away_assistName2,
								elapsed, result);

						try {
							listIncidents.add(incident);
						} catch (NullPointerException e) {}

					} catch (JSONException e) {
					} catch (Exception e) {
					}
				}
			}

			try{
				// parseData is reused here and still holds the last array entry; if data is null
				// the call throws, and the catch resets parseData to null.
				parseData=data.optJSONObject("game");
			}catch(Exception e){
				parseData=null;
			}

			if(parseData!=null){
				try {
					Parser.listToParse.clear();
					Parser.listToParse.add(parseData);
					Parser.parseList(parseData.toString(), CONTINUE_INCIDENT, context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		return listIncidents;
	}
}
