/*
 * Binds one driver entry per row, copying name, team, time, pit stops and rank straight into text
 * views. Time and pits are recolored only while the static FormulaIncident.mTabHost is on its
 * first tab. They use the in-progress color when the static FormulaIncident.live is set and black
 * otherwise. On other tabs their colors are left as they were, so both statics must be set before
 * the list is drawn.
 */
package com.rensarex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rensarex.android.FormulaIncident;
import com.rensarex.android.R;
import com.rensarex.android.data.FormulaIncidentData;

import java.util.ArrayList;

public class FormulaIncidentAdapter extends ArrayAdapter<FormulaIncidentData> {
	
	private Context context;
	
	public FormulaIncidentAdapter(Context context, int textViewResourceId, ArrayList<FormulaIncidentData> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		FormulaIncidentData data = getItem(position);

		LayoutInflater inflater = LayoutInflater.from(context);

		// Only a missing view is inflated; a recycled row is rebound in place with the same
		// populateView call.
		if (convertView == null) {
			
			convertView = inflater.inflate(R.layout.formula_incident_row, null);
			
			populateView(convertView, data);

		} else {
			
			populateView(convertView, data);
		}

		return convertView;
	}
	
	private void populateView(View v, FormulaIncidentData data) {
		
		TextView name = (TextView) v.findViewById(R.id.name);
		name.setText(data.getName());
		
		TextView team = (TextView) v.findViewById(R.id.team);
		team.setText(data.getTeam());
		
		TextView time = (TextView) v.findViewById(R.id.time);
		time.setText(data.getTime());
		
		TextView pits = (TextView) v.findViewById(R.id.pits);
		pits.setText(data.getPits());
		
		TextView rank = (TextView) v.findViewById(R.id.rank);
		rank.setText(data.getRank());
		
		if(FormulaIncident.mTabHost.getCurrentTab() == 0) {
			if(FormulaIncident.live) {
				time.setTextColor(context.getResources().getColor(R.color.inprogress));
				pits.setTextColor(context.getResources().getColor(R.color.inprogress));
			} else {
				time.setTextColor(context.getResources().getColor(R.color.black));
				pits.setTextColor(context.getResources().getColor(R.color.black));
			}
		}
	}

}
