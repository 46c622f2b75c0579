/*
 * Parses Formula feeds. parseString reads the "data" object and turns its "s" array and then its
 * "f" array into FormulaRaceData, passing false as the last constructor argument for "s" entries
 * and true for "f" entries. parseIncidentString reads the arrays "r", "q", "pl", "ps" and "pf"
 * from "data" into a map keyed by those names and skips keys that are absent. Both methods return
 * whatever they collected before an exception stopped them.
 */
package com.rensarex.android.helpers;

import com.rensarex.android.data.FormulaIncidentData;
import com.rensarex.android.data.FormulaRaceData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormulaParser {
	public static ArrayList<FormulaRaceData> parseString(String json){
		ArrayList<FormulaRaceData> hellper=new ArrayList<FormulaRaceData>();
		
		try {
			JSONObject mainData=new JSONObject(json);
			mainData=mainData.getJSONObject("data");
			
			// optJSONArray gives null when "s" is missing, so an absent section adds nothing
			// instead of throwing.
			JSONArray data=mainData.optJSONArray("s");
			
			if(data!=null){
				for(int i=0;i<data.length();i++){
					JSONObject raceJson=data.getJSONObject(i);
					
					// "id" is read as a string and parsed to int; a non-numeric id throws
					// NumberFormatException, which is not caught here.
					FormulaRaceData formula=new FormulaRaceData(raceJson.getString("n"),raceJson.getString("d"),Integer.parseInt(raceJson.getString("id")),raceJson.getString("c"),raceJson.getString("s"),false);
					
					hellper.add(formula);
				}
			}
			
			data=mainData.optJSONArray("f");
			
			if(data!=null){
				for(int i=0;i<data.length();i++){
					JSONObject raceJson=data.getJSONObject(i);
								
					FormulaRaceData formula=new FormulaRaceData(raceJson.getString("n"),raceJson.getString("d"),Integer.parseInt(raceJson.getString("id")),raceJson.getString("c"),raceJson.getString("s"),true);
					
					hellper.add(formula);
				}
			}		
			
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		
		return hellper;
	}
	
	public static HashMap<String,ArrayList<FormulaIncidentData>> parseIncidentString(String json){
		
		HashMap<String,ArrayList<FormulaIncidentData>> mapa=new HashMap<String,ArrayList<FormulaIncidentData>>();
		
		try {
			JSONObject mainData=new JSONObject(json);
			mainData=mainData.getJSONObject("data");
			
			// This order only sets the iteration order, because the result is a HashMap that
			// callers read by key.
			String[] slovo=new String[]{"r","q","pl","ps","pf"};
			
			for(String s: slovo){
				JSONArray data=null;
				// getJSONArray throws when the key is missing or is not an array, and the inner
				// catch turns that into a skipped key.
				try{			
					data=mainData.getJSONArray(s);			
				}catch(Exception e){
					//When Exception, just skip it and try next one
				}
				
				if(data!=null){
					ArrayList<FormulaIncidentData> incidents=new ArrayList<FormulaIncidentData>();
					for(int i=0;i<data.length();i++){
						JSONObject incidentJson=data.getJSONObject(i);
						
						String rn="";
						// Both a JSON null and the literal text "null" come back from getString as
						// "null", and both become an empty string. Each of "rn", "tn", "r", "t"
						// and "p" must be present, or the JSONException ends the whole parse.
						// Entries of the current key are then lost, because put runs only after
						// its loop, so a bad entry in "q" leaves a map with "r" alone.
						if(incidentJson.getString("rn").equals("null")){
							rn="";
						}else{
							rn=incidentJson.getString("rn");
						}
						
						String tn="";
						if(incidentJson.getString("tn").equals("null")){
							tn="";
						}else{
							tn=incidentJson.getString("tn");
						}
						
						String r="";
						if(incidentJson.getString("r").equals("null")){
							r="";
						}else{
							r=incidentJson.getString("r");
						}
						
						String t="";
						if(incidentJson.getString("t").equals("null")){
							t="";
						}else{
							t=incidentJson.getString("t");
						}
						
						String p="";
						if(incidentJson.getString("p").equals("null")){
							p="";
						}else{
							p=incidentJson.getString("p");
						}
						
						
						FormulaIncidentData incident=new FormulaIncidentData(rn, tn, r, t, p);						
						
						incidents.add(incident);
					}
					mapa.put(s, incidents);
				}			
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e){}
		
		
		return mapa;
	}
}
