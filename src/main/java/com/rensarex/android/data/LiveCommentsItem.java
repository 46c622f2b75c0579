/*
 * Holds one immutable commentary line. The minute is kept as the feed's string, not as a number.
 */
package com.rensarex.android.data;

/**
 * One live commentary line with the elapsed minute it belongs to.
 */
public class LiveCommentsItem {
	private String comment;
	private String time;

	public LiveCommentsItem(String comment, String time) {
		super();
		this.comment = comment;
		this.time = time;
	}

	public String getComment() {
		return comment;
	}
	public String getTime() {
		return time;
	}
}
