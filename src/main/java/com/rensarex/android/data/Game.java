/*
 * Carries one list row through parsing, the adapters and the details screens. Three public
 * constructors fill different subsets of the fields: special rows, full matches from the lists
 * feed, and a team's matches in InfoGame. Fields a constructor leaves out keep Java's defaults of
 * 0, false or null. Game(Parcel) and writeToParcel mirror each other field by field, so a new
 * field must be added to both at the same place. Besides the getters, startTime and startDateDots
 * format the epoch start, and areEquals compares the live fields.
 */
package com.rensarex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One row of a match list: a real match (error 0) or a special row whose error code says what it
 * is (-3 message or sport header, -4 "add my games" footer, -5 tournament header, -6 extra league
 * or info row, -10 tournament header in InfoGame). It travels to the details screens as the
 * "myGame" Parcelable extra, so the parcel carries every field and keeps nulls.
 */
public class Game implements Parcelable {

	private int eventID;
	private int error;
	private String status;
	private String status_desc;
	private int status_descFK;
	private int live;
	private String win_comment;
	private String comment;
	private String homeTeam;
	private String awayTeam;
	private int homeScore;
	private int awayScore;
	private int homeScoreHT;
	private int awayScoreHT;
	// gameStarted, halfStarted and startDate are epoch seconds
	private long gameStarted;
	private long halfStarted;
	private long startDate;
	private String sportName;
	private String countryName;
	private String stageName;
	private int rows;
	/**
	 * The only field with a setter. Every other field changes only by building a new Game.
	 */
	private int selected;
	/**
	 * Sent through the parcel as 1 or 0.
	 */
	private boolean isTournament;
	private String redCardNumber;
	private int stageID;
	private String hasStandings;
	private String hasComments;
	private String p1gs;
	private String p2gs;
	private int serv;
	private String hid;
	private String aid;

	/**
	 * These strings are stored, parcelled and returned exactly as passed. Nothing here reads their
	 * content.
	 */
	private String p11, p12, p13, p14, p15, p16, p17, p18, p19, p110, p111, p112;
	private String p21, p22, p23, p24, p25, p26, p27, p28, p29, p210, p211, p212;
	private String p1t1, p1t2, p1t3, p1t4, p1t5;
	private String p2t1, p2t2, p2t3, p2t4, p2t5;

	/**
	 * A special row: a message, a sport header or a tournament header. The text is read back by
	 * getSportName().
	 */
	public Game(int error, String sportName, String countryName, String stageName,
			boolean isTournament, int selected, int rows) {
		super();
		// eventID and the scores stay 0 in such rows, so tell them apart by error, not by eventID.
		this.error = error;
		this.sportName = sportName;
		this.countryName = countryName;
		this.stageName = stageName;
		this.isTournament = isTournament;
		this.selected = selected;
		this.rows = rows;
	}

	/**
	 * A match from the lists feed. The event id comes before the error code here.
	 */
	public Game(int eventID, int error, String status, String status_desc,
			int status_descFK, int live, String win_comment, String comment,
			String homeTeam, String awayTeam, int homeScore, int awayScore,
			int homeScoreHT, int awayScoreHT, long gameStarted, long halfStarted,
			long startDate, String sportName, String countryName, String stageName,
			int rows, int selected, boolean isTournament, String redCardNumber,
			int stageID, String hasStandings, String hasComments, String p1gs,
			String p2gs, int serv, String hid, String aid,
			String p11, String p12, String p13, String p14, String p15, String p16,
			String p17, String p18, String p19, String p110, String p111, String p112,
			String p21, String p22, String p23, String p24, String p25, String p26,
			String p27, String p28, String p29, String p210, String p211, String p212,
			String p1t1, String p1t2, String p1t3, String p1t4, String p1t5,
			String p2t1, String p2t2, String p2t3, String p2t4, String p2t5) {
		super();
		// Every argument goes straight into its field with no checks. A null string stays null and
		// also travels as null through the parcel.
		this.eventID = eventID;
		this.error = error;
		this.status = status;
		this.status_desc = status_desc;
		this.status_descFK = status_descFK;
		this.live = live;
		this.win_comment = win_comment;
		this.comment = comment;
		this.homeTeam = homeTeam;
		this.awayTeam = awayTeam;
		this.homeScore = homeScore;
		this.awayScore = awayScore;
		this.homeScoreHT = homeScoreHT;
		this.awayScoreHT = awayScoreHT;
		this.gameStarted = gameStarted;
		this.halfStarted = halfStarted;
		this.startDate = startDate;
		this.sportName = sportName;
		this.countryName = countryName;
		this.stageName = stageName;
		this.rows = rows;
		this.selected = selected;
		this.isTournament = isTournament;
		this.redCardNumber = redCardNumber;
		this.stageID = stageID;
		this.hasStandings = hasStandings;
		this.hasComments = hasComments;
		this.p1gs = p1gs;
		this.p2gs = p2gs;
		this.serv = serv;
		this.hid = hid;
		this.aid = aid;
		this.p11 = p11;
		this.p12 = p12;
		this.p13 = p13;
		this.p14 = p14;
		this.p15 = p15;
		this.p16 = p16;
		this.p17 = p17;
		this.p18 = p18;
		this.p19 = p19;
		this.p110 = p110;
		this.p111 = p111;
		this.p112 = p112;
		this.p21 = p21;
		this.p22 = p22;
		this.p23 = p23;
		this.p24 = p24;
		this.p25 = p25;
		this.p26 = p26;
		this.p27 = p27;
		this.p28 = p28;
		this.p29 = p29;
		this.p210 = p210;
		this.p211 = p211;
		this.p212 = p212;
		this.p1t1 = p1t1;
		this.p1t2 = p1t2;
		this.p1t3 = p1t3;
		this.p1t4 = p1t4;
		this.p1t5 = p1t5;
		this.p2t1 = p2t1;
		this.p2t2 = p2t2;
		this.p2t3 = p2t3;
		this.p2t4 = p2t4;
		this.p2t5 = p2t5;
	}

	/**
	 * A past or next match of a team in InfoGame. The error code comes before the event id here.
	 * A score of -1 means there is no score.
	 */
	public Game(int error, int eventID, long startDate, String homeTeam,
			String awayTeam, int homeScore, int awayScore, boolean isTournament) {
		super();
		// Status, sport, country and the p fields stay null here, so code reading these rows must
		// allow null.
		this.error = error;
		this.eventID = eventID;
		this.startDate = startDate;
		this.homeTeam = homeTeam;
		this.awayTeam = awayTeam;
		this.homeScore = homeScore;
		this.awayScore = awayScore;
		this.isTournament = isTournament;
	}

	private Game(Parcel in) {
		// Reads in exactly the order writeToParcel writes. One read out of step shifts every later
		// field and mixes ints with strings.
		eventID = in.readInt();
		error = in.readInt();
		status = in.readString();
		status_desc = in.readString();
		status_descFK = in.readInt();
		live = in.readInt();
		win_comment = in.readString();
		comment = in.readString();
		homeTeam = in.readString();
		awayTeam = in.readString();
		homeScore = in.readInt();
		awayScore = in.readInt();
		homeScoreHT = in.readInt();
		awayScoreHT = in.readInt();
		gameStarted = in.readLong();
		halfStarted = in.readLong();
		startDate = in.readLong();
		sportName = in.readString();
		countryName = in.readString();
		stageName = in.readString();
		rows = in.readInt();
		selected = in.readInt();
		// Written as 1 or 0, so any other int would read as false.
		isTournament = in.readInt() == 1;
		redCardNumber = in.readString();
		stageID = in.readInt();
		hasStandings = in.readString();
		hasComments = in.readString();
		p1gs = in.readString();
		p2gs = in.readString();
		serv = in.readInt();
		hid = in.readString();
		aid = in.readString();
		p11 = in.readString();
		p12 = in.readString();
		p13 = in.readString();
		p14 = in.readString();
		p15 = in.readString();
		p16 = in.readString();
		p17 = in.readString();
		p18 = in.readString();
		p19 = in.readString();
		p110 = in.readString();
		p111 = in.readString();
		p112 = in.readString();
		p21 = in.readString();
		p22 = in.readString();
		p23 = in.readString();
		p24 = in.readString();
		p25 = in.readString();
		p26 = in.readString();
		p27 = in.readString();
		p28 = in.readString();
		p29 = in.readString();
		p210 = in.readString();
		p211 = in.readString();
		p212 = in.readString();
		p1t1 = in.readString();
		p1t2 = in.readString();
		p1t3 = in.readString();
		p1t4 = in.readString();
		p1t5 = in.readString();
		p2t1 = in.readString();
		p2t2 = in.readString();
		p2t3 = in.readString();
		p2t4 = in.readString();
		p2t5 = in.readString();
	}

	@Override
	public int describeContents() {
		// 0 because the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * Writes the fields in the order Game(Parcel) reads them. Strings go through writeString so a
	 * null stays null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(eventID);
		dest.writeInt(error);
		dest.writeString(status);
		dest.writeString(status_desc);
		dest.writeInt(status_descFK);
		dest.writeInt(live);
		dest.writeString(win_comment);
		dest.writeString(comment);
		dest.writeString(homeTeam);
		dest.writeString(awayTeam);
		dest.writeInt(homeScore);
		dest.writeInt(awayScore);
		dest.writeInt(homeScoreHT);
		dest.writeInt(awayScoreHT);
		dest.writeLong(gameStarted);
		dest.writeLong(halfStarted);
		dest.writeLong(startDate);
		dest.writeString(sportName);
		dest.writeString(countryName);
		dest.writeString(stageName);
		dest.writeInt(rows);
		dest.writeInt(selected);
		// The parcel gets this as an int, and Game(Parcel) turns 1 back into true.
		dest.writeInt(isTournament ? 1 : 0);
		dest.writeString(redCardNumber);
		dest.writeInt(stageID);
		dest.writeString(hasStandings);
		dest.writeString(hasComments);
		dest.writeString(p1gs);
		dest.writeString(p2gs);
		dest.writeInt(serv);
		dest.writeString(hid);
		dest.writeString(aid);
		dest.writeString(p11);
		dest.writeString(p12);
		dest.writeString(p13);
		dest.writeString(p14);
		dest.writeString(p15);
		dest.writeString(p16);
		dest.writeString(p17);
		dest.writeString(p18);
		dest.writeString(p19);
		dest.writeString(p110);
		dest.writeString(p111);
		dest.writeString(p112);
		dest.writeString(p21);
		dest.writeString(p22);
		dest.writeString(p23);
		dest.writeString(p24);
		dest.writeString(p25);
		dest.writeString(p26);
		dest.writeString(p27);
		dest.writeString(p28);
		dest.writeString(p29);
		dest.writeString(p210);
		dest.writeString(p211);
		dest.writeString(p212);
		dest.writeString(p1t1);
		dest.writeString(p1t2);
		dest.writeString(p1t3);
		dest.writeString(p1t4);
		dest.writeString(p1t5);
		dest.writeString(p2t1);
		dest.writeString(p2t2);
		dest.writeString(p2t3);
		dest.writeString(p2t4);
		dest.writeString(p2t5);
	}

	/**
	 * Android finds this by the exact name CREATOR. createFromParcel builds the object through the
	 * private Game(Parcel), and newArray gives typed arrays for batches.
	 */
	public static final Parcelable.Creator<Game> CREATOR = new Parcelable.Creator<Game>() {
		@Override
		public Game createFromParcel(Parcel in) {
			return new Game(in);
		}

		@Override
		public Game[] newArray(int size) {
			return new Game[size];
		}
	};

	/**
	 * Start time of day, e.g. "20:45", in the device's time zone.
	 */
	public String startTime() {
		// A new formatter on every call, so no SimpleDateFormat instance is shared between
		// threads.
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		// Seconds become milliseconds. A startDate of 0 is 1970-01-01 00:00 UTC, which shows as
		// "01:00" in a UTC+1 zone.
		return df.format(new Date(startDate * 1000L));
	}

	/**
	 * Start date with dots, e.g. "24.05.2012.", in the device's time zone.
	 */
	public String startDateDots() {
		// The pattern ends in a dot, so the text always ends with "." after the year.
		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy.");
		return df.format(new Date(startDate * 1000L));
	}

	/**
	 * Names the match in the My Games toasts.
	 */
	public String toToast() {
		return homeTeam + " - " + awayTeam;
	}

	/**
	 * True when the live fields that MyGameDB stores are the same in both games.
	 */
	public boolean areEquals(Game game) {
		if (game == null)
			return false;
		// Half-time scores, live, comments and the p fields are not compared, so a change only
		// there still counts as equal.
		return eventID == game.getEventID()
				&& same(status, game.getStatus())
				&& same(status_desc, game.getStatus_desc())
				&& homeScore == game.getHomeScore()
				&& awayScore == game.getAwayScore()
				&& same(redCardNumber, game.getRedCardNumber());
	}

	private static boolean same(String a, String b) {
		// Null equals only null, so two missing statuses count as the same.
		return (a == null) ? b == null : a.equals(b);
	}

	/**
	 * The tournament caption of a header row, "country - stage".
	 */
	@Override
	public String toString() {
		return countryName + " - " + stageName;
	}

	public int getEventID() {
		return eventID;
	}

	public int getError() {
		return error;
	}

	public String getStatus() {
		return status;
	}

	public String getStatus_desc() {
		return status_desc;
	}

	public int getStatus_descFK() {
		return status_descFK;
	}

	public int getLive() {
		return live;
	}

	public String getComment() {
		return comment;
	}

	public String getHomeTeam() {
		return homeTeam;
	}

	public String getAwayTeam() {
		return awayTeam;
	}

	public int getHomeScore() {
		return homeScore;
	}

	public int getAwayScore() {
		return awayScore;
	}

	public int getHomeScoreHT() {
		return homeScoreHT;
	}

	public int getAwayScoreHT() {
		return awayScoreHT;
	}

	public long getGameStarted() {
		return gameStarted;
	}

	public long getHalfStarted() {
		return halfStarted;
	}

	public long getStartDate() {
		return startDate;
	}

	public String getSportName() {
		return sportName;
	}

	public String getCountryName() {
		return countryName;
	}

	public String getStageName() {
		return stageName;
	}

	/**
	 * The feed sends no separate tournament name, so this is the stage name.
	 */
	public String getTournament() {
		return stageName;
	}

	public int getRows() {
		return rows;
	}

	public boolean isTournament() {
		return isTournament;
	}

	/**
	 * Returns the stored int as it is, not a boolean.
	 */
	public int isSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public String getRedCardNumber() {
		return redCardNumber;
	}

	public int getStageID() {
		return stageID;
	}

	public String getHasStandings() {
		return hasStandings;
	}

	public String getHasComments() {
		return hasComments;
	}

	public String getP1gs() {
		return p1gs;
	}

	public String getP2gs() {
		return p2gs;
	}

	public int getServ() {
		return serv;
	}

	public String getHid() {
		return hid;
	}

	public String getAid() {
		return aid;
	}

	public String getP11() {
		return p11;
	}

	public String getP12() {
		return p12;
	}

	public String getP13() {
		return p13;
	}

	public String getP14() {
		return p14;
	}

	public String getP15() {
		return p15;
	}

	public String getP16() {
		return p16;
	}

	public String getP17() {
		return p17;
	}

	public String getP18() {
		return p18;
	}

	public String getP19() {
		return p19;
	}

	public String getP110() {
		return p110;
	}

	public String getP111() {
		return p111;
	}

	public String getP112() {
		return p112;
	}

	public String getP21() {
		return p21;
	}

	public String getP22() {
		return p22;
	}

	public String getP23() {
		return p23;
	}

	public String getP24() {
		return p24;
	}

	public String getP25() {
		return p25;
	}

	public String getP26() {
		return p26;
	}

	public String getP27() {
		return p27;
	}

	public String getP28() {
		return p28;
	}

	public String getP29() {
		return p29;
	}

	public String getP210() {
		return p210;
	}

	public String getP211() {
		return p211;
	}

	public String getP212() {
		return p212;
	}

	public String getP1t1() {
		return p1t1;
	}

	public String getP1t2() {
		return p1t2;
	}

	public String getP1t3() {
		return p1t3;
	}

	public String getP1t4() {
		return p1t4;
	}

	public String getP1t5() {
		return p1t5;
	}

	public String getP2t1() {
		return p2t1;
	}

	public String getP2t2() {
		return p2t2;
	}

	public String getP2t3() {
		return p2t3;
	}

	public String getP2t4() {
		return p2t4;
	}

	public String getP2t5() {
		return p2t5;
	}
}
