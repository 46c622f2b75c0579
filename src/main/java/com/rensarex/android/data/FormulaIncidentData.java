/*
 * Holds one immutable result row. The constructor sets all five strings and only getters follow,
 * so each value stays exactly as passed, null included.
 */
package com.rensarex.android.data;

/**
 * One driver's line in a race session: name, team, rank, time and pit stops, all as shown.
 */
public class FormulaIncidentData {
	private String name;
	private String team;
	private String rank;
	private String time;
	/**
	 * Kept as text, like every field here. Nothing is parsed.
	 */
	private String pits;

	/**
	 * Arguments in FormulaParser's order: rn, tn, r, t, p.
	 */
	public FormulaIncidentData(String name, String team, String rank, String time, String pits) {
		super();
		this.name = name;
		this.team = team;
		this.rank = rank;
		this.time = time;
		this.pits = pits;
	}

	public String getName() {
		return name;
	}
	public String getTeam() {
		return team;
	}
	public String getRank() {
		return rank;
	}
	public String getTime() {
		return time;
	}
	public String getPits() {
		return pits;
	}
}
