/*
 * Feeds a list of Game items to a ListView, choosing one of four row layouts per item and filling
 * it with scores, times and team names. getView picks the layout from the game's error code, its
 * row count and its sport name. It tags the view with an integer from 1 to 4 (row1, row2,
 * row2_tennis, notif), so a recycled view is reused only when its tag matches the layout needed;
 * otherwise a fresh one is inflated. Notification rows are styled inline or through setExtraInfo,
 * while match rows go through populateFrom, which also draws tournament headers, red cards and
 * tennis serve markers. A match row's checkbox adds or removes the game from the My Games table
 * through the content resolver, up to 25 rows, then stores the new row count in ApplicationMain
 * and calls C2DMRegistration.registerToServer.
 */
package com.rensarex.android.adapters;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rensarex.android.ApplicationMain;
import com.rensarex.android.C2DMRegistration;
import com.rensarex.android.MyGameDB;
import com.rensarex.android.R;
import com.rensarex.android.data.Game;
import com.rensarex.android.helpers.TimeCalculator;

import java.util.ArrayList;

/**
 * Adapter class
 * 
 *
 */
public class AdapterGame extends ArrayAdapter<Game> {
	/**
	 * With this false, exceptions caught in getView are swallowed with no trace, and the row is
	 * returned in whatever state it had reached.
	 */
	private static final boolean DEBUG = false;
	/**
	 * Used for inflating rows, reading colors, looking up flag drawables, querying the content
	 * resolver, and showing toasts and the limit dialog.
	 */
	Context context;
	/**
	 * public constructor to create an object from this class
	 * 
	 * @param context Context
	 * @param games ArrayList<Game>
	 */
	public AdapterGame(Context context, ArrayList<Game> games) {
		// The list passed in becomes the adapter's backing data that getItem reads; getView below
		// inflates its own layouts per row.
		super(context, R.layout.row2, games);
		this.context = context;
	}
	/**
	 * Overriden. See superclass definition
	 */
	public boolean areAllItemsEnabled() 
	{
		// Returning false makes the ListView ask isEnabled for each position instead of treating
		// every row as enabled.
		return false;
	}
	/**
	 * Overriden. See superclass definition
	 */
	@Override
	public boolean isEnabled(int position) 
	{
		// Starts disabled, so a position that getItem cannot resolve ends up disabled rather than
		// throwing. Tournament header rows are disabled, and other games are enabled.
		boolean isEnabled = false;
		try {
			if (!getItem(position).isTournament())
				isEnabled = true;
		} catch (Exception e) {
			
		}
		return isEnabled;
	}
	/**
	 * Overriden. See superclass definition
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is the recycled row offered by the ListView; its integer tag records which
		// layout it was inflated from.
		View v = convertView;
		Game game = null;
		try{
			// An out-of-range position leaves game null; a new view then falls back to a bare
			// notif row.
			game = getItem(position);
		}catch(IndexOutOfBoundsException e) {e.printStackTrace();}
		try{
			LayoutInflater inflater = LayoutInflater.from(context);
			TextView title;
			LinearLayout layout;
			ImageView img;
			
			// The branch order decides the layout. The error codes -3, -4 and -6 are checked
			// first, so such a game gets the notif row whatever its row count. Next, baseball or a
			// one-row game gets row1, then a two-row game gets row2 or row2_tennis. A game with
			// any other row count matches nothing and reaches the fallback below.
			if (v == null) { //inflate a new row
				if (game != null){
					if ((game.getError()==-3 || game.getError()==-4 || game.getError()==-6)) {
						v = inflater.inflate(R.layout.notif, null);
						title = (TextView) v.findViewById(R.id.notifTitle);
						title.setText(game.getSportName());
						layout = (LinearLayout) v.findViewById(R.id.layout);
						// Base notif styling is applied first, and later steps overwrite it. A
						// non-tournament game turns the background yellow, -4 replaces that with
						// item_list_background at 15f, and -6 hands over to setExtraInfo. Because
						// the -4 and -6 checks come after the yellow step, they take precedence.
						layout.setGravity(Gravity.CENTER_VERTICAL); 
						layout.setBackgroundColor(context.getResources().getColor(R.color.softBackground));
						title.setTextSize(20f);
						img = (ImageView) layout.findViewById(R.id.img);
						img.setImageResource(R.drawable.mygame);
						layout.setMinimumHeight(60);
						title.setGravity(Gravity.CENTER);	
						
						if(!game.isTournament()){
							layout.setBackgroundColor(context.getResources().getColor(R.color.yellow));
							title.setTextSize(20f);	
						}
						
						if (game.getError()==-4)
						{
							layout.setBackgroundColor(context.getResources().getColor(R.color.item_list_background));
							title.setTextSize(15f);
						}
						else if (game.getError()==-6){
							setExtraInfo(layout, title, game);
							 
						}
						v.setTag(4);
					}
					else if (game.getRows()==1 || (game.getSportName().equals("baseball"))){
						v = inflater.inflate(R.layout.row1, null);
						populateFrom(game, v);
						v.setTag(1);
					}
					else if (game.getRows()==2 && (!game.getSportName().equals("tennis"))){ 
						v = inflater.inflate(R.layout.row2, null);
						populateFrom(game, v);
						v.setTag(2);
					}
					else if (game.getRows()==2 && game.getSportName().equals("tennis")){ 
						v = inflater.inflate(R.layout.row2_tennis, null);
						populateFrom(game, v);
						v.setTag(3);
					}
					
				}
			}else{ //reuse convertView if its row type matches, otherwise inflate a new one
				if (game != null){
					if ((game.getError()==-3 || game.getError()==-4 || game.getError()==-6)) {
						if (v.getTag().equals(4)){ 
							TextView notifTitle;
							LinearLayout layoutUser;
	
							// Every style is set again, because a recycled notif view can still
							// carry the previous game's yellow or item_list_background color, 15f
							// size or left gravity.
							notifTitle = (TextView) v.findViewById(R.id.notifTitle);
							notifTitle.setText(game.getSportName());
	
							layoutUser = (LinearLayout) v.findViewById(R.id.layout);
							layoutUser.setBackgroundColor(context.getResources().getColor(R.color.softBackground));
							layoutUser.setGravity(Gravity.CENTER_VERTICAL); 
							layoutUser.setMinimumHeight(60);
							notifTitle.setTextSize(20f);
							notifTitle.setGravity(Gravity.CENTER);	
							img = (ImageView) layoutUser.findViewById(R.id.img);
							img.setImageResource(R.drawable.mygame);
							
							if(!game.isTournament()){
								layoutUser.setBackgroundColor(context.getResources().getColor(R.color.yellow));
								notifTitle.setTextSize(20f);
							}
							
							if (game.getError()==-4)
							{
								layoutUser.setBackgroundColor(context.getResources().getColor(R.color.item_list_background));
								notifTitle.setTextSize(15f);
							}
							else if (game.getError()==-6){
								setExtraInfo(layoutUser, notifTitle, game);
							}
							v.setTag(4);
						}else{
							// The recycled view belongs to a different row type, so it is dropped
							// and a notif row is inflated and styled exactly as in the new-view
							// branch.
							v = inflater.inflate(R.layout.notif, null);
							title = (TextView) v.findViewById(R.id.notifTitle);
							title.setText(game.getSportName());
							layout = (LinearLayout) v.findViewById(R.id.layout);
							layout.setGravity(Gravity.CENTER_VERTICAL); 
							img = (ImageView) layout.findViewById(R.id.img);
							img.setImageResource(R.drawable.mygame);
							layout.setBackgroundColor(context.getResources().getColor(R.color.softBackground));
							layout.setMinimumHeight(60);
							title.setTextSize(20f);
							title.setGravity(Gravity.CENTER);							
							
							if(!game.isTournament()){
								layout.setBackgroundColor(context.getResources().getColor(R.color.yellow));
								title.setTextSize(20f);	
							}
							
							if (game.getError()==-4)
							{
								layout.setBackgroundColor(context.getResources().getColor(R.color.item_list_background));
								title.setTextSize(15f);
							}
							else if (game.getError()==-6){
								setExtraInfo(layout, title, game);
							}
							v.setTag(4);
						}
					}
					else if (game.getRows()==1 || (game.getSportName().equals("baseball"))){
						// A matching tag means the recycled view has the same layout, so the
						// findViewById lookups in populateFrom find the views they expect.
						if (v.getTag().equals(1)){ 
							populateFrom(game, v);
							v.setTag(1);
						}else{ 
							v = inflater.inflate(R.layout.row1, null);
							populateFrom(game, v);
							v.setTag(1);
						}
					}
					else if (game.getRows()==2 && (!game.getSportName().equals("tennis"))){
						if (v.getTag().equals(2)){ 
							populateFrom(game, v);
							v.setTag(2);
						}else{
							v = inflater.inflate(R.layout.row2, null);
							populateFrom(game, v);
							v.setTag(2);
						}
					} 
					else if (game.getRows()==2 && game.getSportName().equals("tennis")){  
						if (v.getTag().equals(3)){  
							populateFrom(game, v);
							v.setTag(3);
						}else{
							v = inflater.inflate(R.layout.row2_tennis, null);
							populateFrom(game, v); 
							v.setTag(3);
						}
					}
				}
			}
			// Reached when game is null or no branch matched. An empty notif row is returned and
			// tagged 4 so it can be reused for notif rows later.
			if (v == null) { //fallback when no row could be built
				v = inflater.inflate(R.layout.notif, null);
				v.setTag(4);
			}
		}catch(Exception e){if(DEBUG){e.printStackTrace();}} 
		return v;
	}
	/**
	 * set extra info in case of Error -6
	 * 
	 * @param layout LinearLayout
	 * @param title TextView
	 * @param game Game
	 */
	private void setExtraInfo(LinearLayout layout, TextView title, Game game){
		// Turns a notif row into a country and stage header, with text like "country - stage" and
		// a flag drawable looked up by name.
		layout.setBackgroundColor(context.getResources().getColor(R.color.item_list_background));
		title.setGravity(Gravity.LEFT);
		layout.setMinimumHeight(60);
		title.setPadding(10, 0, 0, 0);
		title.setTextSize(20f);
		title.setText(game.getCountryName() + " - " + game.getStageName());
		String iconName = "";
		try{
			if(game.getCountryName()!=null) 
				iconName = game.getCountryName().toLowerCase();
		}catch(Exception e){e.printStackTrace();} 
		String[] str;
		// The drawable name is the lowercased country, split on a hyphen if one is present and
		// otherwise on spaces. The first part plus the first letter of the second part is kept,
		// and later parts are ignored. Examples: "Costa Rica" gives "costar", "Bosnia-Herzegovina"
		// gives "bosniah", "Trinidad and Tobago" gives "trinidada", and "Spain" gives "spain".
		if (iconName.contains("-"))
			 str = iconName.split("\\-");
		else 
			 str = iconName.split("\\ ");
		if (str.length > 1){
			 iconName = str[0] + str[1].substring(0,1);
		}else{ 
			 iconName = str[0]; 
		}
		// getIdentifier returns 0 when no drawable has that name, for example when the country is
		// null and iconName stays empty. The id is passed to the ImageView as is.
		int id = context.getResources().getIdentifier(iconName, "drawable", "com.rensarex.android");
		ImageView img = (ImageView) layout.findViewById(R.id.img);
		img.setImageResource(id); 
	}
	/**
	 * Populates Game data into appropriate fields
	 * 
	 * @param game Game
	 * @param rowLayout View
	 */
	private void populateFrom(final Game game, View rowLayout) {
		// Row layouts hold both a match area (my_layout) and a tournament header area
		// (tournament_layout). Each call sets the visibility of both areas, so a recycled row
		// never shows what the previous game displayed.
		final LinearLayout my_layout = (LinearLayout) rowLayout.findViewById(R.id.my_layout);
		final RelativeLayout tournament_layout = (RelativeLayout) rowLayout.findViewById(R.id.tournament_layout);
		final CheckBox  check_box = (CheckBox) rowLayout.findViewById(R.id.check);
		// A tournament game hides the match area and the checkbox and shows a header with
		// game.toString() and a flag. The flag name is derived as in setExtraInfo.
		if(game.isTournament()) {
			my_layout.setVisibility(View.GONE);
			check_box.setVisibility(View.GONE);
			tournament_layout.setVisibility(View.VISIBLE); 
			tournament_layout.setBackgroundColor(context.getResources().getColor(R.color.softBackground));
			String iconName = "";
			try{
				if(game.getCountryName()!=null) iconName = game.getCountryName().toLowerCase();
			}catch(Exception e){e.printStackTrace();} 
			String[] str;
			if (iconName.contains("-"))
				str = iconName.split("\\-");
			else str = iconName.split("\\ ");

			if (str.length > 1){
				iconName = str[0] + str[1].substring(0,1);
			}else iconName = str[0]; 

			final TextView sectionView = (TextView) rowLayout.findViewById(R.id.list_item_section_text);
			
			sectionView.setText(game.toString());
			
			
			sectionView.setTextColor(context.getResources().getColor(R.color.item_list_background));

			int id = context.getResources().getIdentifier(iconName, "drawable", "com.rensarex.android");
			ImageView img = (ImageView) rowLayout.findViewById(R.id.img);
			img.setImageResource(id); 
		}
		else{
			my_layout.setVisibility(View.VISIBLE);
			check_box.setVisibility(View.VISIBLE);
			tournament_layout.setVisibility(View.GONE);
			if (game.getError()==-3 || game.getError()==-4 ){ 

				
			}
			else{
				final TextView table_p11 = (TextView)rowLayout.findViewById(R.id.table_p11);
				final TextView table_p12 = (TextView)rowLayout.findViewById(R.id.table_p12);
				final TextView table_p13 = (TextView)rowLayout.findViewById(R.id.table_p13);
				final TextView table_p14 = (TextView)rowLayout.findViewById(R.id.table_p14);
				final TextView table_p15 = (TextView)rowLayout.findViewById(R.id.table_p15);
				
				final TextView table_p21 = (TextView)rowLayout.findViewById(R.id.table_p21);
				final TextView table_p22 = (TextView)rowLayout.findViewById(R.id.table_p22);
				final TextView table_p23 = (TextView)rowLayout.findViewById(R.id.table_p23);
				final TextView table_p24 = (TextView)rowLayout.findViewById(R.id.table_p24);
				final TextView table_p25 = (TextView)rowLayout.findViewById(R.id.table_p25);

				// On two-row non-baseball layouts, all ten period cells are reset to the finished
				// color before the active set is highlighted. This clears any inprogress color
				// left on a recycled row.
				if (game.getRows()==2 && !game.getSportName().equals("baseball")){

					table_p11.setTextColor(context.getResources().getColor(R.color.finished));
					table_p12.setTextColor(context.getResources().getColor(R.color.finished));
					table_p13.setTextColor(context.getResources().getColor(R.color.finished));
					table_p14.setTextColor(context.getResources().getColor(R.color.finished));
					table_p15.setTextColor(context.getResources().getColor(R.color.finished));
					table_p21.setTextColor(context.getResources().getColor(R.color.finished));
					table_p22.setTextColor(context.getResources().getColor(R.color.finished));
					table_p23.setTextColor(context.getResources().getColor(R.color.finished));
					table_p24.setTextColor(context.getResources().getColor(R.color.finished));
					table_p25.setTextColor(context.getResources().getColor(R.color.finished));

					//case of the game InProgress, visual effects for partial scores(change color of progress set)				
					if (game.getStatus().equals("inprogress")){
						try { 
							//get active set for this game
							int activeSet = Integer.parseInt(TimeCalculator.calculateTime(game).substring(0,1));
							if (activeSet == 1 ) {
								table_p11.setTextColor(context.getResources().getColor(R.color.inprogress));
								table_p21.setTextColor(context.getResources().getColor(R.color.inprogress));
							}
							else if (activeSet == 2){
								table_p12.setTextColor(context.getResources().getColor(R.color.inprogress));
								table_p22.setTextColor(context.getResources().getColor(R.color.inprogress));
							}
							else if (activeSet == 3){
								table_p13.setTextColor(context.getResources().getColor(R.color.inprogress));
								table_p23.setTextColor(context.getResources().getColor(R.color.inprogress));
							}
							else if (activeSet == 4){
								table_p14.setTextColor(context.getResources().getColor(R.color.inprogress));
								table_p24.setTextColor(context.getResources().getColor(R.color.inprogress));
							}
							else if (activeSet == 5){
								table_p15.setTextColor(context.getResources().getColor(R.color.inprogress));
								table_p25.setTextColor(context.getResources().getColor(R.color.inprogress));
							}

						} catch (Exception e) {} 						
					}
				}			
				final TextView table_timeStart = (TextView)rowLayout.findViewById(R.id.table_timeStart);//team start time

				final TextView table_home_score = (TextView)rowLayout.findViewById(R.id.table_home_score);//home team score
				final TextView table_away_score = (TextView)rowLayout.findViewById(R.id.table_away_score);//away team score

				final TextView table_home_name = (TextView)rowLayout.findViewById(R.id.table_home_name);//home team title
				final TextView table_away_name = (TextView)rowLayout.findViewById(R.id.table_away_name);//away team title

				final CheckBox check = (CheckBox)rowLayout.findViewById(R.id.check);//check box to add/remove from my games
				
				final TextView table_time = (TextView)rowLayout.findViewById(R.id.table_time);//game time (running)
				// calculateTime supplies the clock or status text. It is colored inprogress only
				// while the status is "inprogress".
				table_time.setText(TimeCalculator.calculateTime(game));

				if (game.getStatus().equals("inprogress")){ //game in progress					
					table_time.setTextColor(context.getResources().getColor(R.color.inprogress));
				}
				else{ //game not in progress
					table_time.setTextColor(context.getResources().getColor(R.color.black));
				}

				/* clear fields before populating them */
				table_timeStart.setText(""); 
				table_home_score.setText("");
				table_away_score.setText("");
				table_home_name.setText("");
				table_away_name.setText("");

				try{//finished games ("FT..." or "AOT") are shown in black
					// A time string shorter than two characters throws in subSequence. The catch
					// then keeps the color chosen above.
					if (TimeCalculator.calculateTime(game).subSequence(0,2).equals("FT") || TimeCalculator.calculateTime(game).equals("AOT"))
						table_time.setTextColor(context.getResources().getColor(R.color.black));
				}catch(Exception e){}
						

				// Each period cell shows getP11 unless that value is "-1", in which case it is
				// blank. The P1t1 value only decides whether the cell is forced visible. For
				// example, P1t1 "-1" with P11 "4" shows "4" without touching visibility, while
				// P1t1 "2" with P11 "4" also makes the cell VISIBLE. No cell is set hidden here.
				if (game.getP1t1().equals("-1") || game.getP11().equals("-1")){
					if (!game.getP11().equals("-1"))
						table_p11.setText("" + game.getP11());
					else table_p11.setText("");
				}
				else{
					table_p11.setVisibility(View.VISIBLE);
					table_p11.setText(""+game.getP11());
				}
				if (game.getP1t2().equals("-1") || game.getP12().equals("-1")){
					if (!game.getP12().equals("-1"))					
						table_p12.setText(""+game.getP12());
					else table_p12.setText("");
				}else{
					table_p12.setVisibility(View.VISIBLE);
					table_p12.setText(""+game.getP12());
				}
				if (game.getP1t3().equals("-1") || game.getP13().equals("-1")){
					if (!game.getP13().equals("-1"))
						table_p13.setText("" + game.getP13());
					else table_p13.setText("");
				}
				else{ 
					table_p13.setVisibility(View.VISIBLE);
					table_p13.setText(""+game.getP13());	
				}
				if (game.getP1t4().equals("-1") || game.getP14().equals("-1")){
					if (!game.getP14().equals("-1"))
						table_p14.setText("" + game.getP14());
					else table_p14.setText("");
				}
				else{
					table_p14.setVisibility(View.VISIBLE);
					table_p14.setText(""+game.getP14());
				}
				if (game.getP1t5().equals("-1") || game.getP15().equals("-1")){
					if (!game.getP15().equals("-1"))
						table_p15.setText("" + game.getP15());
					else table_p15.setText("");
				}
				else{
					table_p15.setVisibility(View.VISIBLE);
					table_p15.setText(""+game.getP15());
				}
				// The same rule as the home cells, applied to the away row p21 to p25.
				if (game.getP2t1().equals("-1") || game.getP21().equals("-1")){
					if (!game.getP21().equals("-1"))
						table_p21.setText("" + game.getP21());
					else table_p21.setText("");
				}
				else{
					table_p21.setVisibility(View.VISIBLE);
					table_p21.setText(""+game.getP21());
				}
				if (game.getP2t2().equals("-1") || game.getP22().equals("-1")){
					if (!game.getP22().equals("-1"))
						table_p22.setText("" + game.getP22());
					else table_p22.setText("");
				}
				else{
					table_p22.setVisibility(View.VISIBLE);
					table_p22.setText(""+game.getP22());	
				}
				if (game.getP2t3().equals("-1") || game.getP23().equals("-1")){
					if (!game.getP23().equals("-1"))
						table_p23.setText("" + game.getP23());
					else table_p23.setText("");
				}
				else{
					table_p23.setVisibility(View.VISIBLE);
					table_p23.setText(""+game.getP23());
				}
				if (game.getP2t4().equals("-1") || game.getP24().equals("-1")){
					if (!game.getP24().equals("-1"))
						table_p24.setText("" + game.getP24());
					else table_p24.setText("");
				}
				else{
					table_p24.setVisibility(View.VISIBLE);
					table_p24.setText(""+game.getP24());
				}
				if (game.getP2t5().equals("-1") || game.getP25().equals("-1")){
					if (!game.getP25().equals("-1"))
						table_p25.setText("" + game.getP25());
					else table_p25.setText("");
				}
				else{
					table_p25.setVisibility(View.VISIBLE);
					table_p25.setText(""+game.getP25());
				} 

				// Scores are written only for "inprogress" or "finished" games; other statuses
				// keep the blanks set above. The away cell is made visible first, because a
				// recycled row may have hidden it.
				if (game.getStatus().equals("inprogress") || game.getStatus().equals("finished")){ //game in progress or finished
					table_away_score.setVisibility(View.VISIBLE);
					if (game.getSportName().equals("baseball")){ 
						table_home_score.setText("" + game.getHomeScore());
						table_away_score.setText("" + game.getAwayScore());

						table_home_score.setTextAppearance(context, android.R.style.TextAppearance_Medium);
						table_away_score.setTextAppearance(context, android.R.style.TextAppearance_Medium);
						table_home_score.setTypeface(null, Typeface.BOLD);
						table_away_score.setTypeface(null, Typeface.BOLD);
					}else if (game.getRows()==1){//single-row layout: full score plus halftime score
						table_home_score.setText(game.getHomeScore() + ":" + game.getAwayScore());
						table_away_score.setText("(" + game.getHomeScoreHT() + ":" + game.getAwayScoreHT() + ")");

						table_home_score.setTextAppearance(context, android.R.style.TextAppearance_Medium);
						table_away_score.setTextAppearance(context, android.R.style.TextAppearance_Small);
						table_home_score.setTypeface(null, Typeface.BOLD);
					}else{ 
						table_home_score.setText("" + game.getHomeScore());
						table_away_score.setText("" + game.getAwayScore());
					}
					//color of scores if game is InProgress or Finished
					if (game.getStatus().equals("finished")){ 
						table_home_score.setTextColor(context.getResources().getColor(R.color.finished));
						table_away_score.setTextColor(context.getResources().getColor(R.color.finished));
					}else{ 
						table_home_score.setTextColor(context.getResources().getColor(R.color.inprogress));
						table_away_score.setTextColor(context.getResources().getColor(R.color.inprogress));
					}					

					if (game.getStatus_desc().equals("1st half") && (game.getRows()==1)) //remove halftime score if game in first half
						table_away_score.setVisibility(View.INVISIBLE);
					
					// "(0:0)" can only come from the one-row branch above, so this hides a 0-0
					// halftime score only for finished handball games laid out on one row.
					if ((game.getSportName().equals("handball"))
							&& (game.getStatus().equals("finished")) 
							&& (table_away_score.getText().equals("(0:0)")))
					{
						table_away_score.setVisibility(View.INVISIBLE);
					}
					
				}            				
				/* Football / Baseball (red card case)*/
				if (game.getRows()==1 ||  (game.getSportName().equals("baseball"))){
					final ImageView home1 = (ImageView)rowLayout.findViewById(R.id.img_home_1); 
					final ImageView away1 = (ImageView)rowLayout.findViewById(R.id.img_away_1);
					home1.setImageResource(R.drawable.mygame);//set scoreboard top picture to the contents of resource resId
					away1.setImageResource(R.drawable.mygame);//set scoreboard bottom picture to the contents of resource resId
					table_p11.setText(""); //home red card score
					table_p21.setText(""); //away red card score

					/* get red_card field from game, if length is 2, then there are
					 * red cards, else no images for red card will be shown
					 * the second integer in red_card string is away red cards number
					*/
					String red_cards = game.getRedCardNumber();					
					// Example: "12" gives home 1, shown as a red card image with no text, and away
					// 2, shown as a red card image with "x2". A string of any other length leaves
					// both default images. A non-digit character throws out of populateFrom and
					// ends in getView's catch.
					if (red_cards.length()==2){ //length of red_card = 2, 1st number is home, 2nd number is away
						int home_card = Integer.parseInt(red_cards.substring(0,1));
						int away_card = Integer.parseInt(red_cards.substring(1,2));
						if (home_card == 1) home1.setImageResource(R.drawable.redcard);
						if (home_card > 1){
							home1.setImageResource(R.drawable.redcard);
							table_p11.setText("x" + home_card);
						}
						if (away_card == 1) away1.setImageResource(R.drawable.redcard);
						if (away_card > 1){
							away1.setImageResource(R.drawable.redcard);
							table_p21.setText("x" + away_card);
						}						
					}
				}
				String home,away;
				home = game.getHomeTeam();
				away = game.getAwayTeam();
				table_home_name.setText(home);
				table_away_name.setText(away);

				// Both names are reset to normal first, so a recycled row does not keep an earlier
				// winner's bold. The winner is bolded only when status_desc is exactly "Finished"
				// with a capital F; a tie bolds neither name.
				table_home_name.setTypeface(null, Typeface.NORMAL);
				table_away_name.setTypeface(null, Typeface.NORMAL);
				if (game.getStatus_desc().equals("Finished")) //highlight the winner
				{
					if (game.getHomeScore() > game.getAwayScore())
					{ 
						table_home_name.setTypeface(null, Typeface.BOLD);
					}
					else if (game.getHomeScore() < game.getAwayScore()){
						table_away_name.setTypeface(null, Typeface.BOLD);
					}
				}

				if (table_timeStart != null){
					table_timeStart.setText(game.startTime());
				}
				
				/* OnClickListener (for adding/removing game from my games*/
				check.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
	      	        	v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	      	        	
						final String WHERE = "event_id = " + game.getEventID();
						ContentResolver cr = context.getContentResolver();						

						// eventCursor holds the rows for this event, and c holds every saved row.
						// An existing row means remove. Otherwise the game is added while the
						// total stays at 25 or under: with 24 saved, 24+1 = 25 is allowed, and
						// with 25 saved, 26 opens the limit dialog.
						Cursor eventCursor = cr.query(MyGameDB.CONTENT_URI1, null, WHERE, null, null);
						Cursor c = cr.query(MyGameDB.CONTENT_URI1, null, null, null, null);

						if (eventCursor.getCount()!=0){ //game has been added to my games
							game.setSelected(0);

							// The row is removed by event_id, using the same WHERE clause as the
							// lookup above.
							cr.delete(MyGameDB.CONTENT_URI1, WHERE, null);
							
							Toast toast = Toast.makeText(context, game.toToast() + " removed from \"My Games\"", Toast.LENGTH_SHORT);
							toast.show();
						}
						else if (c.getCount()+1 <= 25){ //another game can be added to my games
							game.setSelected(1);
							
							Toast toast = Toast.makeText(context, game.toToast() + " added to \"My Games\"", Toast.LENGTH_SHORT);
							toast.show();

							if (eventCursor.getCount() == 0){ //add game to table in db
								ContentValues values = new ContentValues();
								// Only these columns are copied into the My Games table; period
								// scores and other Game fields are not stored.
								values.put("event_id", 	game.getEventID());
								values.put("status", 	game.getStatus());
								values.put("status_desc", 	game.getStatus_desc());
								values.put("home_team", 	game.getHomeTeam());
								values.put("away_team", 	game.getAwayTeam());
								values.put("home_score", 	game.getHomeScore());
								values.put("away_score", 	game.getAwayScore());
								values.put("stageID", 	game.getStageID());
								values.put("red_card", game.getRedCardNumber());

								cr.insert(MyGameDB.CONTENT_URI1, values);
							}								
						}
						else if (c.getCount()+1 > 25){
							game.setSelected(0);
							// A CheckBox toggles its own state before its click listener runs, so
							// the limit branch unchecks it to match the refused add.
							check.setChecked(false);
							final Dialog dialog1 = new Dialog(context);						
							dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
							// The exit_dialog layout is reused as a one-button warning. The bottom
							// section and the positive button are hidden, and the negative button
							// becomes an OK that dismisses the dialog.
							dialog1.setContentView(R.layout.exit_dialog);
							dialog1.setTitle(R.string.exit_text);
							TextView text = (TextView) dialog1.findViewById(R.id.comment);
							text.setText(R.string.to_many_games );
							TextView title = (TextView) dialog1.findViewById(R.id.title);
							
							title.setText(R.string.warning);
							title.setBackgroundColor(context.getResources().getColor(R.color.softBackground));
							LinearLayout layout = (LinearLayout) dialog1.findViewById(R.id.bottom);
							layout.setVisibility(View.GONE);
							Button positive_button = (Button) dialog1.findViewById(R.id.positive_button);
							positive_button.setVisibility(View.GONE);
							Button negative_button = (Button) dialog1.findViewById(R.id.negative_button);
							negative_button.setText(R.string.ok_button_text);
							negative_button.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									dialog1.dismiss();
								}				
							});
							/* Now that the dialog is set up, it's time to show it */
							WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
							// The window attributes are copied, then widened to full width and
							// wrap height, and applied once the dialog is shown.
							lp.copyFrom(dialog1.getWindow().getAttributes());
							lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
							lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
							dialog1.show();
							dialog1.getWindow().setAttributes(lp);
						}
						// The count is read again, after this click's insert or delete.
						c.close();
						c = cr.query(MyGameDB.CONTENT_URI1, null, null, null, null);
						// ApplicationMain receives the total number of saved games after this
						// click's change.
						ApplicationMain.setCount(c.getCount());	
						eventCursor.close();
						c.close();

						// Called after every click, including the limit case where nothing changed
						// in the table.
						C2DMRegistration.registerToServer(context);
					}//end function onClick for checkbox(my games)
				});
				// setChecked does not fire the OnClickListener, so restoring the state from
				// isSelected writes nothing to the database.
				check.setChecked(game.isSelected() == 1);//game is selected(marked) or not
			}//end of else, game error is neither -3 nor -4
		}
		// Placed after both branches, so for sport type SEARCH the checkbox is hidden even where it was
		// made visible above.
		if (ApplicationMain.getTypeSport() == ApplicationMain.SEARCH){
			check_box.setVisibility(View.GONE);
		}
		// The serve markers and game points apply to tennis rows. The null checks let a layout
		// that lacks these views, such as row1 used for one-row tennis, skip them.
		if (game.getSportName().equals("tennis"))
		{
			 final TextView table_points_home = (TextView)rowLayout.findViewById(R.id.table_points_home);
			 final TextView table_points_away = (TextView)rowLayout.findViewById(R.id.table_points_away);
			 final ImageView serv1 = (ImageView)rowLayout.findViewById(R.id.serv1);  
			 final ImageView serv2 = (ImageView)rowLayout.findViewById(R.id.serv2);
			 
			/* who will serve ? */
			if (serv1 != null && serv2 != null){ 
				// A serve value of 1 marks home and 2 marks away; any other value hides both.
				// INVISIBLE keeps the marker's space so the names stay aligned.
				if (game.getServ() == 1 && serv1 != null){ 
					serv1.setVisibility(View.VISIBLE);
					serv2.setVisibility(View.INVISIBLE);
	
				}else if (game.getServ() == 2 && serv2 != null){ 
					serv2.setVisibility(View.VISIBLE);
					serv1.setVisibility(View.INVISIBLE);
	
				}else { 
					serv1.setVisibility(View.INVISIBLE);
					serv2.setVisibility(View.INVISIBLE);
				}
			}
			/* get home and away points */
			if (table_points_away != null && table_points_home != null)
			{
				// getP1gs and getP2gs hold the current game points for home and away, shown next
				// to the set scores.
				table_points_home.setText(game.getP1gs());
				table_points_away.setText(game.getP2gs());
			}
		}	
	} 
}
