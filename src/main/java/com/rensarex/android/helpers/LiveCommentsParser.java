/*
 * Converts a comments JSON message into a list of LiveCommentsItem, one per entry of the
 * "comments" array, built from its text "ct" and elapsed value "el". Null input gives an empty
 * list.
 */
package com.rensarex.android.helpers;

import com.rensarex.android.data.LiveCommentsItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveCommentsParser {

	public static ArrayList<LiveCommentsItem> parseLiveComments(String string) {
		LiveCommentsItem item = null;
		ArrayList<LiveCommentsItem> finalResult = new ArrayList<LiveCommentsItem>();
		try {
			if (string != null) {

				JSONObject mainObject = new JSONObject(string);
				JSONArray commentsJSON = mainObject.getJSONArray("comments");

				for (int i = 0; i < commentsJSON.length(); i++) {
					JSONObject commentJSON = commentsJSON.getJSONObject(i);

					// An entry missing ct or el throws JSONException, which ends the loop. The
					// items already built are returned and later entries are dropped.
					String txt = commentJSON.getString("ct");

					String time = commentJSON.getString("el");
					try {
						item = new LiveCommentsItem(txt, time);
						finalResult.add(item);
					} catch (Exception e) {
					}
				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		} catch (Exception e) {

		}
		return finalResult;
	}

}
