/*
 * Holds one immutable table row. The constructor fixes every column, and only getters and two
 * formatting methods follow. The formatting methods join the raw strings with separators and parse
 * nothing, so a column shows exactly as the feed sent it.
 */
package com.rensarex.android.data;

/**
 * One row of a league table. Every column is kept as the string the feed sends; updated is the
 * table's update time in epoch seconds.
 */
public class StandingsItem {
	private String teamName;
	private String played;
	private String win;
	private String draw;
	private String lost;
	private String goalsFor;
	private String points;
	private String goalsAgainst;
	private String rank;
	private long updated;

	/**
	 * points comes between goalsFor and goalsAgainst, in the order StandingsParser passes them.
	 */
	public StandingsItem(String teamName, String played, String win, String draw,
			String lost, String goalsFor, String points, String goalsAgainst,
			String rank, long updated) {
		super();
		// Fields are assigned in parameter order. A caller that swaps points and goalsAgainst gets
		// no error, only wrong columns.
		this.teamName = teamName;
		this.played = played;
		this.win = win;
		this.draw = draw;
		this.lost = lost;
		this.goalsFor = goalsFor;
		this.points = points;
		this.goalsAgainst = goalsAgainst;
		this.rank = rank;
		this.updated = updated;
	}

	public String getTeamName() {
		return teamName;
	}
	public String getPlayed() {
		return played;
	}
	public String getPoints() {
		return points;
	}
	public String getRank() {
		return rank;
	}

	/**
	 * Wins, draws and losses in one column, e.g. "10-5-3".
	 */
	public String formatWDL() {
		return win + "-" + draw + "-" + lost;
	}

	/**
	 * Goals for and against, e.g. "34:12".
	 */
	public String calculateGoalsString() {
		// Joined as text, so "07" stays "07" and nothing is added up or checked.
		return goalsFor + ":" + goalsAgainst;
	}
}
