/*
 * Holds one country's league-filter data as a mutable bean. The getters and setters pass the
 * stored references, so the stage list is shared with whoever set it.
 */
package com.rensarex.android.data;

import java.util.ArrayList;

/**
 * One country of a sport with its id (the JSON key, as a string), name, stages and the number of
 * stages the user has selected in the league filter.
 */
public class CountryData {
	private String ID;
	private String name;
	private ArrayList<StageData> countryMapa;
	/**
	 * Stays 0 until setSelectedLeague is called.
	 */
	private int selectedLeague;

	public String getID() {
		return ID;
	}
	public void setID(String ID) {
		this.ID = ID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ArrayList<StageData> getCountryMapa() {
		return countryMapa;
	}
	public void setCountryMapa(ArrayList<StageData> countryMapa) {
		this.countryMapa = countryMapa;
	}
	public int getSelectedLeague() {
		return selectedLeague;
	}
	public void setSelectedLeague(int selectedLeague) {
		this.selectedLeague = selectedLeague;
	}
}
