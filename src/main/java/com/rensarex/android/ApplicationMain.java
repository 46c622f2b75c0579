/*
 * Holds static state shared by every screen in the process: the chosen country, sport type and
 * name, the live count, the current event and league, plus the backend host and integer codes.
 * Nothing is persisted, so every field starts at its Java default (0 or null) each time the
 * process starts. The Application subclass adds no setup beyond the superclass onCreate.
 */
package com.rensarex.android;

import android.app.Application;

public class ApplicationMain extends Application {
	
	private static int countryID;
    public static int typeSport=0;
    public static int lastType=0;
    protected static String lastSport;
    protected static String sportName;
	public static final String FORMULA="formula";
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
    /**
     * C2DMRegistration appends /mobile/register/ to this base address when it posts registration
     * data.
     */
    public static final String HOST = "http://www.scores-backend.example";
    
    public static int liveNow=0;

	public static int getCountryID() {
		return countryID;
	}

	public static void setCountryID(int countryID) {
		ApplicationMain.countryID = countryID;
	}

	public static int getLiveNow() {
		return liveNow;
	}

	public static void setLiveNow(int liveNow) {
		ApplicationMain.liveNow = liveNow;
	}
    
    
    /**
     * Codes 0 to 2 and the ones below (5 and 9 to 13) are all distinct, so a switch on any of them
     * can tell them apart.
     */
    public final static int LIVE = 0;
    public final static int SCHEDULED = 1;
    public final static int MY_GAMES = 2;
    
    
    public final static int INCIDENTS = 10;
    public final static int SEARCH = 9;
    public final static int SHOW_REFRESH = 5;
    public final static int MENU = 11;
    public final static int HIDE_REFRESH = 12;
    public final static int FORMULA1=13;
    
    
    /**
     * These are static and protected, so code in this package may also write them directly,
     * without the setters.
     */
    protected static int count;
    protected static int event;
    protected static int league;
    
	 public static int getCount() {
			return count;
		}

		public static void setCount(int count) {
			ApplicationMain.count = count;
		}
		
		public static int getEvent() {
			return event;
		}

		public static void setEvent(int event) {
			ApplicationMain.event = event;
		}
		
		public static int getLeague() {
			return league;
		}

		public static void setLeague(int league) {
			ApplicationMain.league = league;
		}
		
		public static int getTypeSport() {
			return typeSport;
		}

		public static void setTypeSport(int typeSport) {
			ApplicationMain.typeSport = typeSport;
		}
		
		public static int getLastType() {
			return lastType;
		}

		public static void setLastType(int lastType) {
			ApplicationMain.lastType = lastType;
		}
		
		public static void setLastSport(String name){
			lastSport=name;
		}
		
		public static String getLastSport(){
			return lastSport;
		}
		
		public static void setSportName(String name){
			sportName=name;
		}
		
		public static String getSportName(){
			return sportName;
		}
}
