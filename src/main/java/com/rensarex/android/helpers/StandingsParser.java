/*
 * Fills the shared Standings list from a JSON reply that holds a "data" array of team rows and a
 * "du" timestamp, then adds a footer built from that timestamp. The list is cleared first, so a
 * null reply leaves it empty. The adapter is told of each row as it is added.
 */
package com.rensarex.android.helpers;

import com.rensarex.android.Standings;
import com.rensarex.android.data.StandingsItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandingsParser {

	public static void parser(String msg) {

		try {
			Standings.list.clear();
		} catch (Exception e) {
		}

		try {
			if (msg != null) {

				JSONObject jObjOrig = new JSONObject(msg);
				JSONArray jArray = jObjOrig.getJSONArray("data");
				String date = jObjOrig.getString("du");
				long tdu = Long.parseLong(date);

				for (int i = 0; i < jArray.length(); i++) {

					JSONObject obj = jArray.getJSONObject(i);

					String name = obj.getString("n");
					String position = obj.getString("r");
					// Any field whose text is "null" becomes "0", so rows carrying JSON nulls
					// still build.
					if (position.equals("null"))
						position = "0";

					String point = obj.getString("p");
					if (point.equals("null"))
						point = "0";

					String games = obj.getString("py");
					if (games.equals("null"))
						games = "0";

					String win = obj.getString("w");
					if (win.equals("null"))
						win = "0";

					String draw = obj.getString("d");
					if (draw.equals("null"))
						draw = "0";

					String lost = obj.getString("l");
					if (lost.equals("null"))
						lost = "0";

					String goalAgainst = obj.getString("ga");
					if (goalAgainst.equals("null"))
						goalAgainst = "0";

					String goalFor = obj.getString("gf");
					if (goalFor.equals("null"))
						goalFor = "0";

					try {
						// The constructor order differs from the read order: goalFor comes before
						// point and goalAgainst.
						StandingsItem item = new StandingsItem(name, games, win,
								draw, lost, goalFor, point, goalAgainst,
								position, tdu);

						Standings.list.add(item);
						Standings.adapter.notifyDataSetChanged();
					} catch (Exception e) {
					}
				}
				
				// A JSON error part way through ends the loop and skips the footer, and the rows
				// already added stay in the list.
				Standings.addFooter(tdu);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}

	}
}
