/*
 * Holds one immutable standings line. Rank is an int, while points stay the string the feed sends.
 */
package com.rensarex.android.data;

/**
 * One line of the championship standings: rank, name, the "c" value of the feed and points.
 */
public class FormulaRankData {
	private int rank;
	private String name;
	private String country;
	private String points;

	public FormulaRankData(int rank, String name, String country, String points) {
		super();
		this.rank = rank;
		this.name = name;
		this.country = country;
		this.points = points;
	}

	public int getRank() {
		return rank;
	}
	public String getName() {
		return name;
	}
	public String getPoints() {
		return points;
	}
}
