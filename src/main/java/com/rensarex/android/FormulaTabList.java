/*
 * Lists races split by whether they are finished, copying matches from the shared
 * Formula1.seasonRaces into a local list that backs a FormulaAdapter. update() rebuilds that list
 * and needs onActivityCreated to have run first, since that creates the list and adapter; earlier
 * calls skip the rebuild. Tapping a real race opens FormulaIncident with its race ID.
 */
package com.rensarex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.rensarex.android.adapters.FormulaAdapter;
import com.rensarex.android.data.FormulaRaceData;

import java.util.ArrayList;

/**
 * Shows one filtered view of Formula1.seasonRaces. An mNum of 0 lists races that are not
 * finished, and 1 lists finished ones.
 */
public class FormulaTabList extends ListFragment {

	int mNum;
	Context context;
	private FormulaAdapter mAdapter;
	private ArrayList<FormulaRaceData> racesList;

	/**
	 * Create a new instance of FormulaTabList, providing "num" as an
	 * argument.
	 */
	static FormulaTabList newInstance(int num) {
		FormulaTabList f = new FormulaTabList();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments mNum is -1, which matches neither filter, so update() shows only the
		// "No races" row.
		mNum = getArguments() != null ? getArguments().getInt("num") : -1;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		context = getActivity().getApplicationContext();

		racesList = new ArrayList<FormulaRaceData>();

		mAdapter = new FormulaAdapter(context, R.layout.formula1_list_row,
				racesList);

		setListAdapter(mAdapter);

		// The season may have loaded before this list existed.
		if (!Formula1.seasonRaces.isEmpty())
			update();
	}

	public void update() {

		try {

			if (racesList != null) {
				// Cleared in place because the adapter holds this same list object, so a new list
				// would never be shown.
				racesList.clear();
				if (mNum == 0) {
					// Running/Upcoming Races
					for (int i = 0; i < Formula1.seasonRaces.size(); i++) {
						if (Formula1.seasonRaces.get(i).isFinished() == false)
							racesList.add(Formula1.seasonRaces.get(i));
					}
				} else if (mNum == 1) {
					// Finished Races
					racesList.clear();
					for (int i = 0; i < Formula1.seasonRaces.size(); i++) {
						if (Formula1.seasonRaces.get(i).isFinished() == true)
							racesList.add(Formula1.seasonRaces.get(i));
					}
				}

				// An empty result gets one placeholder row with race ID -1, which onListItemClick
				// ignores.
				if (racesList.isEmpty()) {
					racesList.add(new FormulaRaceData("No races", "", -1));
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The chosen race's ID goes to FormulaIncident as the "ID" extra; the placeholder row
		// opens nothing because its ID is -1.
		FormulaRaceData data = (FormulaRaceData) l.getItemAtPosition(position);

		if (data != null)
			try {
				if (data.getRaceID() != -1) {
					Intent incidentsIntent = new Intent(context,
							FormulaIncident.class);

					incidentsIntent.putExtra("ID", data.getRaceID());

					startActivity(incidentsIntent);
				}
			} catch (Exception e) {

			}
	}
}
