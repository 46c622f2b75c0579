/*
 * Shows one row per race with its name, date and a country flag, coloring the name with the
 * in-progress color when the status is "inprogress". A race id of -1 marks a placeholder row,
 * which gets no date and the mygame icon instead of a flag. All binding runs inside one try block,
 * so a failure part-way leaves the row with whatever was set before the exception.
 */
package com.rensarex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensarex.android.R;
import com.rensarex.android.data.FormulaRaceData;

import java.util.ArrayList;

public class FormulaAdapter extends ArrayAdapter<FormulaRaceData> {
	
	private Context context;

	public FormulaAdapter(Context context, int textViewResourceId, ArrayList<FormulaRaceData> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FormulaRaceData data = getItem(position);

		LayoutInflater inflater = LayoutInflater.from(context);

		if (convertView == null) {
			
			// Only a missing view is inflated; both branches then bind it the same way.
			convertView = inflater.inflate(R.layout.formula1_list_row, null);
			
			populateView(convertView, data);

		} else {
			
			populateView(convertView, data);
		}

		return convertView;
	}
	
	private void populateView(View v, FormulaRaceData data) {
		try {
			TextView raceName = (TextView) v.findViewById(R.id.race_name);
			raceName.setText(data.getRaceName());
			
			// A null status (the "No races" row) is shown in black, like a race not in progress.
			if(data.getStatus() != null && data.getStatus().equals("inprogress")) {
				raceName.setTextColor(context.getResources().getColor(R.color.inprogress));
			} else {
				raceName.setTextColor(context.getResources().getColor(R.color.black));
			}
			
			TextView raceDate = (TextView) v.findViewById(R.id.race_date);
			// Blanking the date for the -1 placeholder also clears a date left over on a recycled
			// row.
			if(data.getRaceID() != -1) {
				raceDate.setText(data.getRaceDate());
			} else {
				raceDate.setText("");
			}
			
			ImageView img = (ImageView) v.findViewById(R.id.img);
			
			String country="";
			try {
				if(data.getCountryName()!= null){
					country = data.getCountryName().toLowerCase();	
				}
			} catch (Exception e) {
				e.printStackTrace();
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
			
			int res = context.getResources().getIdentifier(country,
					"drawable", "com.rensarex.android");
			
			// A country without a flag of its own gets the default flag.
			if(data.getRaceID() != -1) {
				img.setImageResource(res != 0 ? res : R.drawable.def);
			} else {
				img.setImageResource(R.drawable.mygame);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}	

}
