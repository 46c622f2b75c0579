/*
 * Turns a JSON object keyed by country id into CountryData entries. parse reads each country's
 * name "n" and, when a "tr" object is present, builds one StageData per stage with its name, its
 * "s" array as the tournament list and a live flag from "t". parseOnlyCountry reads only ids and
 * names. Unparseable input yields an empty list, and a JSONException partway through stops parsing
 * but keeps the countries already added.
 */
package com.rensarex.android.helpers;

import com.rensarex.android.data.CountryData;
import com.rensarex.android.data.StageData;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryParser {
	
	private static final boolean DEBUG = false;

	public static ArrayList<CountryData> parse(String json){
		
		ArrayList<CountryData> data=new ArrayList<CountryData>();
		
		JSONObject mainData=null;
		
		try {
			mainData=new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(mainData!=null){
			try {
				
				// Keys arrive in the JSONObject's iteration order, so the list is unsorted; the id
				// is stored so callers can sort it.
				Iterator<String> iter=mainData.keys();
				while(iter.hasNext()){
					CountryData countryData=new CountryData();
					
					ArrayList<StageData> stageMapa=new ArrayList<StageData>();
					
					//Getting ID to sort data
					String key=iter.next();
					countryData.setID(key);
					
					JSONObject leaf=mainData.getJSONObject(key);
					String name=leaf.getString("n");
					countryData.setName(name);
					String tournament="tr";
					// optJSONObject returns null when "tr" is missing or is not an object, so such
					// a country gets an empty stage list instead of an exception.
					if(leaf.optJSONObject(tournament)!=null){
						JSONObject stages=leaf.getJSONObject(tournament);
						String subKey=null;
						Iterator<String> secondIter=stages.keys();
						
						while(secondIter.hasNext()){
							StageData stage=null;
							subKey=secondIter.next();
							JSONObject valueData=stages.getJSONObject(subKey);
							String sName=valueData.getString("n");
							
							stage=new StageData();
							stage.setSelected(false);
							stage.setStageID(subKey);
							stage.setStageName(sName);
							
							ArrayList<String> leagueInfo=new ArrayList<String>();
							JSONArray league=valueData.getJSONArray("s");
							for(int i=0;i<league.length();i++){
								String leagueString=league.getString(i);
								leagueInfo.add(leagueString);
							}
							stage.setTournamentList(leagueInfo);
							
							// "t" is read as a string and parsed, so "2" marks the stage live and
							// "0" does not. A non-numeric value throws NumberFormatException,
							// which the JSONException catch does not handle, so it reaches the
							// caller.
							int activity=Integer.parseInt(valueData.getString("t"));
							if(activity!=0){
								stage.setLive(true);
							}else{
								stage.setLive(false);
							}
							
							stageMapa.add(stage);
							
						}
					}
					// A country is added even when its stage list is empty.
					countryData.setCountryMapa(stageMapa);
					data.add(countryData);
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
		
	}
	
	public static ArrayList<CountryData> parseOnlyCountry(String json){
		
		ArrayList<CountryData> data=new ArrayList<CountryData>();
		
		JSONObject mainData=null;
		
		try {
			mainData=new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(mainData!=null){
			try {
				
				Iterator<String> iter=mainData.keys();
				while(iter.hasNext()){
					CountryData countryData=new CountryData();
					//Getting ID to sort data
					String key=iter.next();
					countryData.setID(key);
					
					// getJSONObject throws when a value is not an object, which ends the loop with
					// the countries parsed so far.
					JSONObject leaf=mainData.getJSONObject(key);
					String name=leaf.getString("n");
					countryData.setName(name);					
					
					data.add(countryData);
					
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
		
	}

}
