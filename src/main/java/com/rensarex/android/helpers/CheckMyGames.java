/*
 * Marks a game as one of the user's saved games by scanning the MyGameDB content provider for its
 * event id. In background mode it also writes the game's current fields back through the same
 * provider. checkGame needs the context given to the constructor and does nothing when that
 * context is null. checkForChange is independent and reports whether two Game objects differ.
 */
package com.rensarex.android.helpers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.rensarex.android.MyGameDB;
import com.rensarex.android.data.Game;

public class CheckMyGames {
	
	private static final boolean DEBUG = false;

	/**
	 * Set only to 1 in this class. It stays 0 until a match is found and then remains 1 for later
	 * calls on the same instance.
	 */
	private int selected;
	private Context context;
	private ContentResolver contentResolver;
	private Cursor cursor=null;
	
	public CheckMyGames(Context context){
		if(context!=null){
			this.context=context;
		}
	}
	
	/*
	 * Checking only eventID from games. 
	 * If it is we set as selected and if backgroundMode is true it updates database.
	 */
	
	public void checkGame(Game game,boolean backgroundMode){
		if(context!=null){
			contentResolver=context.getContentResolver();
			cursor=contentResolver.query(MyGameDB.CONTENT_URI1, null, null, null, null);
			
			if(cursor!=null){
				if(cursor.moveToFirst()){
					do{
						// Column 0 of each row is read as the event id.
						int ev_id=cursor.getInt(0);
						
						// The loop does not stop at the first match, so each matching row repeats
						// the marking and, in background mode, the insert.
						if(ev_id==game.getEventID()){
							
							selected=1;
							game.setSelected(selected);
							
							if(backgroundMode){
								// Every value except event_id is turned into a string with +"", so
								// a null value is stored as the text "null".
								ContentValues cv=new ContentValues();
								cv.put("event_id", game.getEventID());
								cv.put("status", game.getStatus()+"");
								cv.put("status_desc", game.getStatus_desc()+"");
								cv.put("home_team", game.getHomeTeam()+"");
								cv.put("away_team", game.getAwayTeam()+"");
								cv.put("home_score", game.getHomeScore()+"");
								cv.put("away_score", game.getAwayScore()+"");
								cv.put("stageID", game.getStageID()+"");
								cv.put("red_card", game.getRedCardNumber()+"");							
								
								contentResolver.insert(MyGameDB.CONTENT_URI1, cv);
							}
						}
					}while(cursor.moveToNext());
				}
				
				//Closing cursor after accessing data
				cursor.close();
			}
		}
	}

	/*
	 * Returns true if the two games differ
	 */
	public boolean checkForChange(Game original,Game compared){
		boolean check=false;
		
		// check becomes true only when areEquals reports the games as not equal.
		if(!original.areEquals(compared)){
			check=true;
		}
			
		return check;
	}
}
