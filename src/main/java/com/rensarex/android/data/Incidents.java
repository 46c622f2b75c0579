/*
 * Holds one match incident as plain strings: name, subtype, home and away team, two assist values
 * per side, elapsed time and result. The constructor sets every field, and each field has a plain
 * getter and setter with no validation or parsing. Any value, null included, is stored as given.
 */
package com.rensarex.android.data;

public class Incidents {

	private String iname;
	private String subtype;
	private String homeTeam;
	private String awayTeam;
	private String assistHome1;
	private String assistHome2;
	private String assistAway1;
	private String assistAway2;
	private String result;
	private String elapsed;

	/**
	 * The parameter order differs from the field order: elapsed comes before result as the last
	 * two arguments. Callers that swap them would store the result as the elapsed time and the
	 * elapsed time as the result.
	 */
	public Incidents(String iname, String subtype, String homeTeam,
			String awayTeam, String assistHome1,String assistHome2,String assistAway1,String assistAway2, String elapsed, String result) {
		super();
		this.iname = iname;
		this.subtype = subtype;
		this.homeTeam = homeTeam;
		this.awayTeam = awayTeam;
		this.elapsed = elapsed;
		this.assistHome1=assistHome1;
		this.assistHome2=assistHome2;
		this.assistAway1=assistAway1;
		this.assistAway2=assistAway2;
		this.result=result;
	}
	
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getAssistHome1() {
		return assistHome1;
	}

	public void setAssistHome1(String assistHome1) {
		this.assistHome1 = assistHome1;
	}

	public String getAssistHome2() {
		return assistHome2;
	}

	public void setAssistHome2(String assistHome2) {
		this.assistHome2 = assistHome2;
	}

	public String getAssistAway1() {
		return assistAway1;
	}

	public void setAssistAway1(String assistAway1) {
		this.assistAway1 = assistAway1;
	}

	public String getAssistAway2() {
		return assistAway2;
	}

	public void setAssistAway2(String assistAway2) {
		this.assistAway2 = assistAway2;
	}

	public String getIname() {
		return iname;
	}

	public void setIname(String iname) {
		this.iname = iname;
	}

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public String getHomeTeam() {
		return homeTeam;
	}

	public void setHomeTeam(String homeTeam) {
		this.homeTeam = homeTeam;
	}

	public String getAwayTeam() {
		return awayTeam;
	}

	public void setAwayTeam(String awayTeam) {
		this.awayTeam = awayTeam;
	}

	public String getElapsed() {
		return elapsed;
	}

	public void setElapsed(String elapsed) {
		this.elapsed = elapsed;
	}
}
