/*
 * Mutable holder for one tournament stage: its id, display name, list of tournament strings, a
 * live flag and a selected flag. The list is stored and returned by reference, so changes made
 * through either side are shared.
 */
package com.rensarex.android.data;

import java.util.ArrayList;

public class StageData {
	private String stageName;
	private String stageID;
	private ArrayList<String> tournamentList;
	/**
	 * CountryParser sets this to true when the stage's "t" value is non-zero.
	 */
	private boolean isLive;
	private boolean selected;
	
	public String getStageName() {
		return stageName;
	}
	public void setStageName(String stageName) {
		this.stageName = stageName;
	}
	public String getStageID() {
		return stageID;
	}
	public void setStageID(String stageID) {
		this.stageID = stageID;
	}
	public ArrayList<String> getTournamentList() {
		return tournamentList;
	}
	public void setTournamentList(ArrayList<String> tournamentList) {
		this.tournamentList = tournamentList;
	}
	
	public boolean isLive() {
		return isLive;
	}
	public void setLive(boolean isLive) {
		this.isLive = isLive;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
