/*
 * Tabbed detail screen for one game passed in as the parcelable "myGame" extra. onCreate picks a
 * one-row or two-row layout, adds tabs according to the sport and the game's flags, fills the
 * header views and stores the game, the tab host, the score and clock views, the progress bar and
 * the error view in static fields. Other screens then call the static methods to redraw scores,
 * reload the current tab, and show or hide progress and errors. Those methods depend on onCreate
 * having reached the matching assignment; until then, the progress methods and refreshIncidents do
 * nothing.
 */
package com.rensarex.android;

import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.rensarex.android.data.Game;
import com.rensarex.android.helpers.ShowNotification;
import com.rensarex.android.helpers.TimeCalculator;

import org.apache.http.HttpStatus;

public class ActivityIncidents extends TabActivity implements View.OnClickListener {
	private static final boolean DEBUG = false;
	
	/**
	 * Static so other classes can toggle it; it stays null until the end of onCreate.
	 */
	public static ProgressBar progressIncident;
	
	NotificationManager notificationManager;
	Bundle intentExtras;
	private static final int MENU_PREFERENCES = Menu.FIRST;
	
	ImageView img;
	TextView tournament, countryName, sportName, date, timeStart, home_team, away_team;
	static TextView score_home, score_away,time,t1;
	public static TextView errorCode;
	/**
	 * Shared game; refreshIncidents reads its sport name to choose which loader to call.
	 */
	public static Game game;
	static View rowLayout;
	
	static TabHost tabHost;
	
	FragmentIncidentList list;
	
	/**
	 * Set in onCreate; refreshIncidents does nothing while it is null, and showError uses it to
	 * query the content provider.
	 */
	static Context context1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		ApplicationMain.setTypeSport(ApplicationMain.INCIDENTS);
		
		intentExtras = getIntent().getExtras();
				
		// Without extras or a "myGame" key, no layout is set and nothing else in onCreate runs.
		if (intentExtras != null) {  
			if(intentExtras.containsKey("myGame")){
			game = intentExtras.getParcelable("myGame");
			
			// A rows value of 1 selects the one-row layout; any other value selects the two-row
			// layout.
			if (game.getRows()==1)
				setContentView(R.layout.incidents_main_1row);
			else
				setContentView(R.layout.incidents_main_2row);
				
	        /*wrap in if else statement, depend on sport like basketball,tennis,baseball, football....*/
	        Intent intent;
	        TabHost.TabSpec spec;
			tabHost = (TabHost)findViewById(android.R.id.tabhost);
			tabHost.setup();

			// Baseball always gets the BaseballIncident detail tab, whatever its rows value.
			if (game.getSportName().equals("baseball")){
				intent = new Intent().setClass(this, BaseballIncident.class);
				spec = tabHost.newTabSpec("Details").setIndicator("Details").setContent(intent);
				tabHost.addTab(spec); 
		    }
			else if (game.getRows()==1) {
				Intent intent1 = new Intent().setClass(this, IncidentOneRow.class);
			    TabHost.TabSpec spec1 = tabHost.newTabSpec("Details").setIndicator("Details")
			    .setContent(intent1);
			    tabHost.addTab(spec1);
			}
			else{
				Intent intent1 = new Intent().setClass(this, IncidentTwoRow.class);
				TabHost.TabSpec spec1 = tabHost.newTabSpec("Details").setIndicator("Details")
				.setContent(intent1);
				tabHost.addTab(spec1);
			}
			// Concatenating with "" turns a null flag into the text "null", so the tab appears
			// only when the flag is non-null; tennis never gets Standings.
			if(!(game.getHasStandings()+"").equals("null") && !(game.getSportName().equals("tennis")) ){
	    	intent = new Intent().setClass(this, Standings.class);
		    spec = tabHost.newTabSpec("Standings").setIndicator("Standings").setContent(intent);
		    tabHost.addTab(spec); 
			}
			// The Comments and Statistics tabs exist only for football, with a non-null comments
			// flag, once the status is anything other than "notstarted" (a null status included).
			if((game.getSportName().toLowerCase()).equals("football") && !(game.getHasComments()+"").equals("null") && !"notstarted".equals(game.getStatus())){
				intent = new Intent().setClass(this, LiveComments.class);
			    spec = tabHost.newTabSpec("Live_commentary").setIndicator("Comments").setContent(intent);
			    tabHost.addTab(spec);
			    
			    intent = new Intent().setClass(this, Statistics.class);
			    spec = tabHost.newTabSpec("Statistics").setIndicator("Statistics").setContent(intent);
			    tabHost.addTab(spec);
			}
		    
	    	// The Info tab is always added, and always last.
	    	intent = new Intent().setClass(this, InfoGame.class);
		    spec = tabHost.newTabSpec("Info").setIndicator("Info").setContent(intent);
		    tabHost.addTab(spec); 
		    
		    //minimize size of tabs
	    	int iCnt = tabHost.getTabWidget().getChildCount();
	    	// Each tab's layout width and height are halved by integer division, so a height of 65
	    	// becomes 32.
	    	for(int i=0; i<iCnt; i++)
	    	{
                tabHost.getTabWidget().getChildAt(i).getLayoutParams().height /= 2;
                tabHost.getTabWidget().getChildAt(i).getLayoutParams().width /= 2;
	    	}
		    

		    tabHost.setCurrentTab(0);
			// Every tab switch shows the progress bar and reloads data through refreshIncidents.
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
		            public void onTabChanged(String tabId) {
		            	progressVisible();
		            	refreshIncidents();
		            }
		    });
		    
		   rowLayout = getWindow().getDecorView().findViewById(android.R.id.content);
		    
		   notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		   // Opening the screen clears the notification posted under
		   // ShowNotification.NOTIFICATION_ID.
		   notificationManager.cancel(ShowNotification.NOTIFICATION_ID);
		    
		   context1=this;
		   
		   tournament = (TextView) this.findViewById(R.id.countr_league);
		   tournament.setText(game.getCountryName() + " - " +game.getTournament());
		  
		   sportName = (TextView) this.findViewById(R.id.sportName);
		   // Capitalises only the first letter, so "FOOTBALL" becomes "Football".
		   sportName.setText((game.getSportName().substring(0, 1).toUpperCase() + game.getSportName().substring(1).toLowerCase()));
		   
		   date = (TextView) this.findViewById(R.id.date);
		   date.setText(game.startDateDots() + "");

		   timeStart = (TextView) this.findViewById(R.id.time_start);
		   timeStart.setText(game.startTime() + "");
		   
		   home_team= (TextView) this.findViewById(R.id.home_team);
		   away_team= (TextView) this.findViewById(R.id.away_team);
		   
		   home_team.setText(game.getHomeTeam());
		   away_team.setText(game.getAwayTeam());
		   
           // The winner is bolded only for a "Finished" status description; a draw bolds neither
           // team.
           if ((game.getStatus_desc()!= null) && game.getStatus_desc().equals("Finished")) {
        	   if (game.getHomeScore() > game.getAwayScore()) {
				   home_team.setTypeface(null, Typeface.BOLD);
			   } else if (game.getHomeScore() < game.getAwayScore()) {
				  away_team.setTypeface(null, Typeface.BOLD);
			   }
		   }
		   
		   time= (TextView) this.findViewById(R.id.time);
		   score_away = (TextView) this.findViewById(R.id.score_away);
		   score_home= (TextView) this.findViewById(R.id.score_home);
		   
		   // "inprogress" gets the in-progress colour, any other non-null status gets
		   // item_list_background, and a null status keeps the layout's colours.
		   if (game.getStatus() != null) {
			   if (game.getStatus().equals("inprogress")) {
				   score_away.setTextColor(getResources().getColor(R.color.inprogress));
				   score_home.setTextColor(getResources().getColor(R.color.inprogress));
				   time.setTextColor(getResources().getColor(R.color.inprogress));
			   } else {
				   score_away.setTextColor(getResources().getColor(R.color.item_list_background));
				   score_home.setTextColor(getResources().getColor(R.color.item_list_background));
				   time.setTextColor(getResources().getColor(R.color.item_list_background));
			   }
		   }
		   
		   // Runs after the score and clock views are found, because refreshIncident writes into
		   // them.
		   refreshIncident(game);
		   
			String country = "";
			if(game.getCountryName()!=null)
				country = (game.getCountryName().toLowerCase());
			
			String[] countryName;
			
			// The flag name is built from the lowercased country: "bosnia-herzegovina" splits on
			// the hyphen into "bosniah", "united states" splits on the space into "uniteds", and a
			// single word is used as is.
			if (country.contains("-")) //extract only words separate with spaces
			countryName = country.split("\\-");
			else
			countryName = country.split("\\ "); 
			
			if (countryName.length > 1) //get the other word without first letter and connect them
			country = countryName[0] + countryName[1].substring(0, 1);
			else 
			country = countryName[0]; //if has only one word
			
			// getIdentifier returns 0 when no drawable has that name.
			int res = getResources().getIdentifier(country, "drawable", "com.rensarex.android");
			
			ImageView img = (ImageView) this.findViewById(R.id.img);
			img.setImageResource(res);
		   
		   ApplicationMain.setTypeSport(ApplicationMain.INCIDENTS);
		   
		   Button refreshButton = (Button) findViewById(R.id.refresh_button); 
		   refreshButton.setOnClickListener(this);
		   
		   Button backButton = (Button) findViewById(R.id.back); 
		   backButton.setOnClickListener(this);
		   
		   // Assigned last, so progressVisible and progressInvisible are no-ops for calls made
		   // earlier in onCreate.
		   progressIncident = (ProgressBar) findViewById(R.id.progress_incident);
		   errorCode = (TextView) findViewById(R.id.errorcode);
		   
		   progressVisible();
			}
		}
	}
		
	public static void progressVisible() {
		if (progressIncident != null)
			progressIncident.setVisibility(View.VISIBLE);
	}
	
	public static void progressInvisible() {
		if (progressIncident != null)
			progressIncident.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_PREFERENCES, 0, R.string.menu_preferences);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case MENU_PREFERENCES: {
			Intent i = new Intent(this, Preferences.class);
			startActivityForResult(i, MENU_PREFERENCES);
			return true;
		}
		}
		return false;
	}
	
	 @Override 
	 public boolean onKeyDown(int keyCode, KeyEvent event){
		 boolean superDown = false;
		 // Back closes the screen and consumes the event; other keys
		 // go to the default handling.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			superDown = true;
		 } else {
			superDown = super.onKeyDown(keyCode, event);
		 }
		 return superDown;
	 }
	
	/**
	 * Writes the scores only when the views and the game are non-null. A "notstarted" status shows
	 * dashes instead. The clock is hidden when TimeCalculator returns "-", otherwise it shows that
	 * text. Any exception in this block is ignored, as is any failure when a two-row game
	 * repopulates the IncidentTwoRow table.
	 */
	public static void refreshIncident(Game game){
		if(score_home!=null && game!=null)
		score_home.setText(game.getHomeScore()+"");
		if(score_away!=null && game!=null)
		score_away.setText(game.getAwayScore()+"");
		
		try{
			if ((game.getStatus() != null))
	        if (( game.getStatus().equals("notstarted"))) {
	        	score_away.setText("-");
	        	score_home.setText("-");
	        }
			
			if(TimeCalculator.calculateTime(game).equals("-"))
			time.setVisibility(View.INVISIBLE);
			else
			{
				time.setVisibility(View.VISIBLE);
				time.setText(TimeCalculator.calculateTime(game));
			}
		}
		catch(Exception e)
		{
			
		} 
		
      if(game.getRows()==2)
      try{
    	  IncidentTwoRow.populateTable(game);
      }
      catch(Exception e)
	  {
		
	  }
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.refresh_button:
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY); 
			//show progress bar
				progressVisible();
			// refresh fragment
				refreshIncidents();
			break;
	      
		}
    }
	
	
	/**
	 * Baseball reloads BaseballIncident and every other sport refreshes FragmentIncidentList. The
	 * current tab tag then picks one extra loader: comments use ApplicationMain.getEvent and
	 * standings use getLeague. Details and Info get only the first refresh, and exceptions from
	 * the loaders are ignored.
	 */
	public static void refreshIncidents(){
		
		if(context1!=null){
		
		if(!game.getSportName().toLowerCase().equals("baseball"))
				FragmentIncidentList.refresh();
			else
				BaseballIncident.loadIMG();
	
		if(tabHost.getCurrentTabTag().equals("Live_commentary"))
		{
			try{
			LiveComments.getList(ApplicationMain.getEvent());
			}
			catch(Exception e){};
		}
		else if(tabHost.getCurrentTabTag().equals("Statistics"))
		{
			try{
			Statistics.getStatistics();
			}
			catch(Exception e){};
		}
		else if(tabHost.getCurrentTabTag().equals("Standings")){
		try{
		Standings.getList(ApplicationMain.getLeague());
		}
		catch(Exception e){};
		}
		}
	}
	
	/**
	 * Ranges are tested from the highest down. 503 is a server error, 404 maps to server_error and
	 * 302 to server_moved. -1 to -5 each map to their own message, and anything else, such as 200
	 * or 0, shows unknown_error.
	 */
	public static void showError(int error) {
		errorCode.setVisibility(View.VISIBLE);
		
		if (error >= HttpStatus.SC_INTERNAL_SERVER_ERROR) {
			
			errorCode.setText(R.string.we_have_error);
			
			if (context1 != null) {
				ContentResolver cr = context1.getContentResolver();
							
				// Counts every row at MyGameDB.CONTENT_URI1; 21 or more rows switch the text to
				// we_have_error2.
				Cursor c = cr.query(MyGameDB.CONTENT_URI1, 
									    null, null, null, null);
						
				int counter = 0;
				if (c.moveToFirst()) {
					do {
						counter++;
					} while (c.moveToNext());
				}
				
				c.close();
				
				if (counter > 20) {
					 errorCode.setText(R.string.we_have_error2);
				}
			}
		} 
		else if (error >= HttpStatus.SC_BAD_REQUEST) {
			errorCode.setText(R.string.server_error);
		} else if (error >= HttpStatus.SC_MULTIPLE_CHOICES) {
			errorCode.setText(R.string.server_moved);
		} else if (error == -1) {
			errorCode.setText(R.string.no_internet);
		} else if (error == -2) {
			errorCode.setText(R.string.connection_timeout);
		} else if (error == -3) {
			errorCode.setText(R.string.socket_timeout);
		} else if (error == -4) {
			errorCode.setText(R.string.client_exception);
		} else if (error == -5) {
			errorCode.setText(R.string.io_exception);
		} else {
			errorCode.setText(R.string.unknown_error);
		}
	}
	
	public static void hideError() {
		// GONE also frees the view's space, whereas showError makes it VISIBLE.
		errorCode.setVisibility(View.GONE);
	}
}
