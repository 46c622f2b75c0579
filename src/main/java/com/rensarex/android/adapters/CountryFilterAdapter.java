/*
 * Backs an expandable list of countries. Each group is a CountryData, and its children are the
 * StageData entries in childList at the same index. Group rows show a title-cased name, a
 * selected/total counter, an orange name while any stage is live, and a flag found through a
 * drawable name derived from the country. Child rows show the stage name and its selection, plus
 * an info button. The button stores the stage's tournament list in FilterLeague.msgList before
 * opening the league dialog through the hosting Activity.
 */
package com.rensarex.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensarex.android.FilterLeague;
import com.rensarex.android.R;
import com.rensarex.android.data.CountryData;
import com.rensarex.android.data.StageData;

import java.util.ArrayList;

public class CountryFilterAdapter extends BaseExpandableListAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<CountryData> groups;
	private ArrayList<ArrayList> childList;

	
	/**
	 * context must be an Activity because the info button casts it to show a dialog;
	 * childList.get(g) must hold the children of groups.get(g).
	 */
	public CountryFilterAdapter(Context context, ArrayList<CountryData> groups,
			ArrayList<ArrayList> childList) {
		this.context = context;
		this.groups = groups;
		this.childList = childList;
		inflater = LayoutInflater.from(context);
	}
	

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		    return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Packs both positions into one id, so group 2, child 5 gives 2*1024+5 = 2053; ids stay
		// distinct only while a group has fewer than 1024 children.
		return groupPosition * 1024 + childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		   View v;

	        if (convertView != null) {
	            v = convertView; 
	            
	        } else
	            v = inflater.inflate(R.layout.child_row, parent, false);

	        // childList is a raw ArrayList, so this cast is the only place the StageData type is
	        // enforced.
	        final StageData childData = (StageData) getChild(groupPosition, childPosition);
	        TextView stageNameText = (TextView) v.findViewById(R.id.childname);
	        if (stageNameText != null) {
	            // Live stages are orange and others black; both colors are set explicitly because
	            // a recycled row may carry the other color.
	            if(childData.isLive()) {
	            	stageNameText.setTextColor(Color.parseColor("#FA8006"));
	            } else stageNameText.setTextColor(Color.parseColor("#000000"));
	            stageNameText.setText(""+childData.getStageName());
	        }
	        CheckBox cb = (CheckBox)v.findViewById(R.id.check1);
			// The checkbox only mirrors isSelected(); this adapter does not write toggles back to
			// childData.
			cb.setChecked(childData.isSelected());
			Button infoButton = (Button)v.findViewById(R.id.info_button);
			// The button appears only when there are two or more tournaments; INVISIBLE keeps its
			// space so the row layout does not shift.
			if (childData.getTournamentList().size() <= 1) {
				infoButton.setVisibility(View.INVISIBLE);
			} else {
				infoButton.setVisibility(View.VISIBLE);
			}
			// A new listener is attached on every bind, so a recycled row always opens the dialog
			// for its current stage.
			infoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FilterLeague.msgList = childData.getTournamentList();
					((Activity)context).showDialog(FilterLeague.DIALOG_LEAGUE);
				}
			});
	        
	        return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Same scale as getChildId, so group 3 has id 3072.
		return groupPosition * 1024;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		    View v;
	        if (convertView != null) {
	            v = convertView;
	        } else {
	            v = inflater.inflate(R.layout.group_row, parent, false);
	        }

	        final CountryData group = (CountryData) getGroup(groupPosition);
	        TextView colorGroup = (TextView) v.findViewById(R.id.parent_name);
	        if (group != null && colorGroup!=null) {
	        	// Hyphens become spaces and each word is capitalized and followed by a space, so
	        	// "south-korea" becomes "South Korea ".
	        	String[] input = group.getName().replace("-", " ").split(" ");
	        	String output = "";
	        	for(String hellper : input) {
	        		output += hellper.substring(0, 1).toUpperCase() + hellper.substring(1) + " ";
	        	}
	        	colorGroup.setText(output);
	        }
	        TextView counter = (TextView) v.findViewById(R.id.counter);
	        if (counter != null) {
	        	// Shows the selected stages over all stages in getCountryMapa(), for example
	        	// "3/10".
	        	counter.setText(group.getSelectedLeague() +"/"+group.getCountryMapa().size());
	        }
	        boolean check = false;
	        // The loop does not stop early; a single live stage anywhere in the group is enough to
	        // make the name orange.
	        for(int i =0; i<group.getCountryMapa().size(); i++) {
	        	if(group.getCountryMapa().get(i).isLive()) {
	        		check = true;
	        	}
	        }
	        if(check) {
	        	colorGroup.setTextColor(Color.parseColor("#FA8006"));
	        } else {
	        	colorGroup.setTextColor(Color.parseColor("#000000"));
	        }
	        
	        // Builds the flag's drawable name. The country is lower-cased, dots become "q", and
	        // the name is split on hyphens if it has any, otherwise on spaces. With two or more
	        // parts, the first part plus the second part's first letter is used, so "Costa Rica"
	        // gives "costar" and "Bosnia-Herzegovina" gives "bosniah".
	        String country="";
			try {
				if(group.getName()!= null){
					country = group.getName().toLowerCase();	
				}
			} catch (Exception e) {
			}
				//replaces dots in some country names
				country = country.replace(".", "q");
						
				String countryName[]; 
				
				if(country.contains("-")) {
					countryName = country.split("\\-");
				} else {
					countryName = country.split("\\ ");
				}	
				if(countryName.length > 1) {
					country = countryName[0]+countryName[1].substring(0, 1);
				}
				else {
					country = countryName[0];
				}
				// getIdentifier returns 0 when no drawable has that name, and the default flag is
				// shown in that case.
				int res = context.getResources().getIdentifier(country,
						"drawable", "com.rensarex.android");
				
				ImageView img = (ImageView) v.findViewById(R.id.img_filter);
				
				if(img!=null) {
				if (res != 0) {
					img.setImageResource(res);
				} else {
					img.setImageResource(R.drawable.def);
				}
				}
				
	        return v;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are computed from positions, so they stay tied to the same items only while groups
		// and childList keep their order.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		
	}

	
}
