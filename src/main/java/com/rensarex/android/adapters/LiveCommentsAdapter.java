/*
 * Binds live match comments to rows that show the comment text and the minute it was made. getView
 * takes the item for the position from the list kept here. It inflates live_commetns_row only when
 * no recycled row is given, then hands item and row to populateView, which hides the empty-state
 * text and fills both fields.
 */
package com.rensarex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rensarex.android.R;
import com.rensarex.android.data.LiveCommentsItem;

import java.util.ArrayList;

public class LiveCommentsAdapter extends ArrayAdapter<LiveCommentsItem> {
	
	private static final boolean DEBUG = false;

	/**
	 * The same list that is passed to the superclass; getView reads it directly by position.
	 */
	private ArrayList<LiveCommentsItem> list;
	/**
	 * Holds the item looked up by the latest getView call and is shared across calls rather than
	 * local to each one.
	 */
	private LiveCommentsItem item=null;
	private Context context; 
 
	public LiveCommentsAdapter(Context context, ArrayList<LiveCommentsItem> list) {
		super(context, R.layout.live_commetns_row, list);
		this.context = context;
		this.list = list;		
	}
	
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	  
	    try {
	    	// An out-of-range position is swallowed, and item keeps whatever value the previous
	    	// call set.
	    	item=list.get(position);
	    } catch (IndexOutOfBoundsException e) {
	
	    }
	  	  
	    LayoutInflater inflater = LayoutInflater.from(context);
	    	    
	    if (convertView == null) {
	    	convertView = inflater.inflate(R.layout.live_commetns_row, null);
	    	convertView.setTag(1);
	    	populateView(item, convertView);
	    } else {
	    	populateView(item, convertView);
	    }
	            
	    return convertView;
	  }
	 	  
	  private void populateView(LiveCommentsItem item, View view){
		  
		  try {
			// The try covers layouts without a textIfEmpty view, where findViewById returns null
			// and setVisibility would throw.
			TextView txtV = (TextView) view.findViewById(R.id.textIfEmpty);
			txtV.setVisibility(View.GONE);
		} catch (Exception e) {
			// textIfEmpty may not exist in this row layout
		}
		  
		  TextView commentText = (TextView) view.findViewById(R.id.commenet);
		  TextView timeText = (TextView) view.findViewById(R.id.time_comment);

		  commentText.setText(item.getComment());
		  // The minute gets an apostrophe appended, so a time of 45 shows as 45'.
		  timeText.setText(item.getTime()+"'");		  
	  }


}
