/*
 * Binds league-table rows and highlights the two teams of the game held in the static
 * ActivityIncidents.game. getView takes the item by position and inflates a basketball row layout
 * when that game's sport name is "basketball", otherwise the standard one. populateView then sets
 * the background and fills whichever columns the layout has. Both methods read
 * ActivityIncidents.game, so it has to be set before the list is shown.
 */
package com.rensarex.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rensarex.android.ActivityIncidents;
import com.rensarex.android.R;
import com.rensarex.android.data.StandingsItem;

import java.util.ArrayList;

public class StandingsAdapter extends ArrayAdapter<StandingsItem> {
	
	private static final boolean DEBUG = false;

	private ArrayList<StandingsItem> list;
	private StandingsItem item=null;
	private Context context; 
 
	public StandingsAdapter(Context context, ArrayList<StandingsItem> list) {
		super(context, R.layout.standings_row, list);
		this.context = context;
		this.list = list;		
	}
	
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	  
	    try {
	    	// An out-of-range position is swallowed, and item keeps the value set by the previous
	    	// call.
	    	item=list.get(position);
	    } catch (IndexOutOfBoundsException e) {
	
	    }
	  	  
	    LayoutInflater inflater = LayoutInflater.from(context);
	    	    
	    if (convertView == null) {
	    	// The sport is checked only when a new row is inflated, so a recycled row keeps the
	    	// layout it was created with.
	    	if(ActivityIncidents.game.getSportName().equals("basketball")){
	    		convertView = inflater.inflate(R.layout.standings_row_basketball, null);
	    	}else{
	    		convertView = inflater.inflate(R.layout.standings_row, null);
	    	}
	    	
	    	convertView.setTag(1);
	    	populateView(item, convertView);
	    } else {
	    	populateView(item, convertView);
	    }
	            
	    return convertView;
	  }
	 	  
	  private void populateView(StandingsItem item, View view){
		  // Rows whose team name exactly equals the current game's home or away team get light
		  // blue, and all others get near-white. Both branches set a colour because recycled rows
		  // would otherwise keep an earlier highlight.
		  if(item.getTeamName().equals(ActivityIncidents.game.getHomeTeam())||item.getTeamName().equals(ActivityIncidents.game.getAwayTeam())){		  
			  view.setBackgroundColor(Color.parseColor("#c2e3ff"));
		  }else{
			  view.setBackgroundColor(Color.parseColor("#f9f9f9"));
		  }
		 TextView team = (TextView) view.findViewById(R.id.team);
		  TextView GP = (TextView) view.findViewById(R.id.GP);
		  TextView W = (TextView) view.findViewById(R.id.W);
		  TextView GOALS = (TextView) view.findViewById(R.id.GOALS);
		  TextView POINTS = (TextView) view.findViewById(R.id.POINTS);
		  TextView rank = (TextView) view.findViewById(R.id.rank);
		  
		  // Each column is null-checked because the two row layouts need not contain the same
		  // views, and a view that is absent is simply left out.
		  if(rank!=null){
			  rank.setText(item.getRank()+".");
		  }
		  if(team!=null){
			  team.setText(item.getTeamName());
		  }
		  if(GP!=null){
			  GP.setText(item.getPlayed());
		  }
		  if(W!=null){
			  W.setText(item.formatWDL());
		  }
		  if(GOALS!=null){
			  GOALS.setText(item.calculateGoalsString());
		  }
		  if(POINTS!=null){
			  POINTS.setText(item.getPoints());
		  }
		  
	  }


}
