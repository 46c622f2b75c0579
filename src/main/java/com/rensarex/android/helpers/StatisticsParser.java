/*
 * Flattens a match-statistics JSON reply into a map of strings. The "h" and "a" objects inside "m"
 * feed 14 keys, and the "h" and "a" objects inside "t" feed 10 more. Each key ends in h or H for
 * the "h" object and in a or A for the "a" object. Each lookup that fails stores "0" for that key
 * alone, so any reply that has "m" yields all 24 keys.
 */
package com.rensarex.android.helpers;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsParser {

	public static HashMap<String, String> parseStatistics(String msg) {

		HashMap<String, String> map = new HashMap<String, String>();

		JSONObject obj = null;
		JSONObject jsonobjectOne, jsonobjectHome;

		try {
			// If the constructor throws JSONException, obj stays null and the map comes back
			// empty.
			obj = new JSONObject(msg);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (obj != null) {
			try {

				jsonobjectOne = obj.optJSONObject("m");
				// If "m" is missing, jsonobjectOne is null and this line throws into the outer
				// catch; the map then stays empty and the "t" values are never read.
				jsonobjectHome = jsonobjectOne.optJSONObject("h");
				JSONObject jsonobjectAway = jsonobjectOne.optJSONObject("a");

				String sOnTh = "";
				String sOnTa = "";
				String sOffTh = "";
				String sOffTa = "";
				String yellowH = "";
				String yellowA = "";
				String redH = "";
				String redA = "";
				String cornersH = "";
				String cornersA = "";
				String offsideH = "";
				String offsideA = "";
				String possessionH = "";
				String possessionA = "";

				// A missing "h" or "a" object, or a missing key, throws inside each small try and
				// stores "0" for that key alone; with no "a", for example, all seven away keys
				// read "0".
				try {
					// Values are kept as the text getString returns; nothing here converts them to
					// numbers.
					sOnTh = jsonobjectHome.getString("on");
					map.put("sOnTh", sOnTh);
				} catch (Exception ex) {
					map.put("sOnTh", "0");
				}

				try {
					sOnTa = jsonobjectAway.getString("on");
					map.put("sOnTa", sOnTa);
				} catch (Exception ex) {
					map.put("sOnTa", "0");
				}

				try {
					sOffTh = jsonobjectHome.getString("off");
					map.put("sOffTh", sOffTh);
				} catch (Exception ex) {
					map.put("sOffTh", "0");
				}

				try {
					sOffTa = jsonobjectAway.getString("off");
					map.put("sOffTa", sOffTa);
				} catch (Exception ex) {
					map.put("sOffTa", "0");
				}

				try {
					yellowH = jsonobjectHome.getString("y");
					map.put("yellowH", yellowH);
				} catch (Exception ex) {
					map.put("yellowH", "0");
				}

				try {
					yellowA = jsonobjectAway.getString("y");
					map.put("yellowA", yellowA);
				} catch (Exception ex) {
					map.put("yellowA", "0");
				}

				try {
					redH = jsonobjectHome.getString("r");
					map.put("redH", redH);
				} catch (Exception ex) {
					map.put("redH", "0");
				}

				try {
					redA = jsonobjectAway.getString("r");
					map.put("redA", redA);
				} catch (Exception ex) {
					map.put("redA", "0");
				}

				try {
					cornersH = jsonobjectHome.getString("c");
					map.put("cornersH", cornersH);
				} catch (Exception ex) {
					map.put("cornersH", "0");
				}

				try {
					cornersA = jsonobjectAway.getString("c");
					map.put("cornersA", cornersA);
				} catch (Exception ex) {
					map.put("cornersA", "0");
				}

				try {
					offsideH = jsonobjectHome.getString("o");
					map.put("offsideH", offsideH);
				} catch (Exception ex) {
					map.put("offsideH", "0");
				}

				try {
					offsideA = jsonobjectAway.getString("o");
					map.put("offsideA", offsideA);
				} catch (Exception ex) {
					map.put("offsideA", "0");
				}

				try {
					possessionH = jsonobjectHome.getString("p");
					map.put("possessionH", possessionH);
				} catch (Exception ex) {
					map.put("possessionH", "0");
				}

				try {
					possessionA = jsonobjectAway.getString("p");
					map.put("possessionA", possessionA);
				} catch (Exception ex) {
					map.put("possessionA", "0");
				}

				// If "t" is missing, or has no "h" or "a", the lookups below store "0".
				jsonobjectOne = obj.optJSONObject("t");

				try {
					jsonobjectHome = jsonobjectOne.optJSONObject("h");
					jsonobjectAway = jsonobjectOne.optJSONObject("a");
				} catch (Exception e) {
					e.printStackTrace();
					jsonobjectHome = null;
					jsonobjectAway = null;
				}

				try {
					String positionH = jsonobjectHome.getString("r");
					map.put("positionH", positionH);
				} catch (Exception ex) {
					map.put("positionH", "0");
				}

				try {
					String positionA = jsonobjectAway.getString("r");
					map.put("positionA", positionA);
				} catch (Exception ex) {
					map.put("positionA", "0");
				}

				try {
					String pointsH = jsonobjectHome.getString("p");
					map.put("pointsH", pointsH);
				} catch (Exception ex) {
					map.put("pointsH", "0");
				}

				try {
					String pointsA = jsonobjectAway.getString("p");
					map.put("pointsA", pointsA);
				} catch (Exception ex) {
					map.put("pointsA", "0");
				}

				try {
					String spgH = jsonobjectHome.getString("spg");
					map.put("spgH", spgH);
				} catch (Exception ex) {
					map.put("spgH", "0");
				}

				try {
					String spgA = jsonobjectAway.getString("spg");
					map.put("spgA", spgA);
				} catch (Exception ex) {
					map.put("spgA", "0");
				}

				try {
					String spghH = jsonobjectHome.getString("spgh");
					map.put("spghH", spghH);
				} catch (Exception ex) {
					map.put("spghH", "0");
				}

				try {
					String spghA = jsonobjectAway.getString("spgh");
					map.put("spghA", spghA);
				} catch (Exception ex) {
					map.put("spghA", "0");
				}

				try {
					String spgaH = jsonobjectHome.getString("spga");
					map.put("spgaH", spgaH);
				} catch (Exception ex) {
					map.put("spgaH", "0");
				}

				try {
					String spgaA = jsonobjectAway.getString("spga");
					map.put("spgaA", spgaA);
				} catch (Exception ex) {
					map.put("spgaA", "0");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A new map is built on each call, so callers may keep it.
		return map;
	}

}
