/*
 * Lists countries with their name and a flag, and supports fast scrolling by first letter through
 * SectionIndexer. funkcija builds the letter-to-position map and the sorted section array. Those
 * positions are indexes into the list given to funkcija, so it must be the same list, in the same
 * order, as the adapter's data. getView looks up each flag by a drawable name derived from the
 * country name, falling back to a default image.
 */
package com.rensarex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.rensarex.android.R;
import com.rensarex.android.data.CountryData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class CountryMenuAdapter extends ArrayAdapter<CountryData> implements
		SectionIndexer {

	private Context context;
	private HashMap<String, Integer> alphaIndexer;
	private String[] sections;

	public CountryMenuAdapter(Context context, ArrayList<CountryData> list) {
		super(context, R.layout.country_menu, list);
		this.context = context;
	}

	/**
	 * Must be called before the SectionIndexer methods run, otherwise alphaIndexer and sections
	 * are null. Each letter maps to its first position: with A at 0, 1 and 2, "A" maps to 0. An
	 * empty name throws.
	 */
	public void funkcija(ArrayList<CountryData> list) {
		alphaIndexer = new HashMap<String, Integer>();
		for (int i = 0; i < list.size(); i++) {
			String s = list.get(i).getName().substring(0, 1).toUpperCase();
			if (!alphaIndexer.containsKey(s))
				alphaIndexer.put(s, i);
		}

		Set<String> sectionLetters = alphaIndexer.keySet();
		// create a list from the set to sort
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		// Sorted so the fast-scroll letters appear alphabetically; getPositionForSection maps an
		// index in this array back through alphaIndexer.
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		CountryData s = getItem(position);
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.country_menu, null);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.line = (TextView) rowView.findViewById(R.id.text);
			viewHolder.img = (ImageView) rowView.findViewById(R.id.img_filter);
			rowView.setTag(viewHolder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();

		holder.line.setText(s.getName());

		String country = "";
		try {
			if (s.getName() != null) {
				country = s.getName().toLowerCase();
			}
		} catch (Exception e) {
		}

		// Split on hyphens if present, otherwise on spaces. With two or more parts the first part
		// plus the second part's first letter names the drawable, so "Costa Rica" gives "costar".
		String countryName[];
		if (country.contains("-")) {
			countryName = country.split("\\-");
		} else {
			countryName = country.split("\\ ");
		}
		if (countryName.length > 1) {
			country = countryName[0] + countryName[1].substring(0, 1);
		} else {
			country = countryName[0];
		}

		int res = context.getResources().getIdentifier(country, "drawable",
				"com.rensarex.android");

		if (res != 0) {
			holder.img.setImageResource(res);
		} else {
			holder.img.setImageResource(R.drawable.def);
		}
		return rowView;
	}

	@Override
	public int getPositionForSection(int section) {
		// Auto-unboxes the stored Integer; section must be a valid index into sections.
		return alphaIndexer.get(sections[section]);
	}

	@Override
	public int getSectionForPosition(int position) {
		return 1;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	static class ViewHolder {
		public TextView line;
		public ImageView img;
	}
}
