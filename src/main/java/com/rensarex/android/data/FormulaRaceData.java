/*
 * Holds one race row for the season list. Only the constructors set fields and only getters
 * follow, so an instance never changes after it is built.
 */
package com.rensarex.android.data;

/**
 * One Formula 1 race of the season. A placeholder row ("No races") has race id -1 and no country
 * or status.
 */
public class FormulaRaceData {
	private String raceName;
	private String raceDate;
	/**
	 * A value of -1 marks the placeholder row. Test it before reading country or status, which are
	 * null in that case.
	 */
	private int raceID;
	private String countryName;
	private String status;
	private boolean finished;

	/**
	 * Placeholder row: status and country stay null and the race counts as not finished.
	 */
	public FormulaRaceData(String raceName, String raceDate, int raceID) {
		super();
		this.raceName = raceName;
		this.raceDate = raceDate;
		this.raceID = raceID;
	}

	/**
	 * A full row from the feed. finished is passed apart from status, and the two are not checked
	 * against each other.
	 */
	public FormulaRaceData(String raceName, String raceDate, int raceID,
			String countryName, String status, boolean finished) {
		super();
		this.raceName = raceName;
		this.raceDate = raceDate;
		this.raceID = raceID;
		this.countryName = countryName;
		this.status = status;
		this.finished = finished;
	}

	public String getRaceName() {
		return raceName;
	}
	public String getRaceDate() {
		return raceDate;
	}
	public int getRaceID() {
		return raceID;
	}
	public String getCountryName() {
		return countryName;
	}
	public String getStatus() {
		return status;
	}
	public boolean isFinished() {
		return finished;
	}
}
