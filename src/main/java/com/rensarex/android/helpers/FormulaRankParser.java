/*
 * Converts the "data" array of a JSON object into FormulaRankData. For each entry it parses rank
 * "r" from a string and passes the "n", "c" and "p" strings through.
 */
package com.rensarex.android.helpers;

import android.content.Context;

import com.rensarex.android.data.FormulaRankData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormulaRankParser {

	public static ArrayList<FormulaRankData> parse(String json,Context context){
		ArrayList<FormulaRankData> hellper=new ArrayList<FormulaRankData>();
		
		try {
			JSONObject mainData=new JSONObject(json);
			
			// getJSONArray throws instead of returning null when "data" is missing, so that case
			// lands in the catch and an empty list is returned.
			JSONArray data=mainData.getJSONArray("data");
			
			if(data!=null){
				for(int i=0;i<data.length();i++){
					JSONObject rankJson=data.getJSONObject(i);
				
					// A non-numeric "r" throws NumberFormatException, which is not caught here and
					// reaches the caller.
					FormulaRankData formula=new FormulaRankData(Integer.parseInt(rankJson.getString("r")),rankJson.getString("n"),rankJson.getString("c"),rankJson.getString("p"));
					
					hellper.add(formula);					
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		
		return hellper;
	}
}
