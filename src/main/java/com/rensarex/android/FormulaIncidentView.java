/*
 * Lists the incidents of one session, taken from the static map that FormulaIncident replaces
 * after each download. newInstance stores the tab number in the arguments, onCreate reads it into
 * mNum, and onActivityCreated builds the adapter over a private list before calling update, which
 * clears that list, copies the entries under the tab's key and tells the adapter to redraw.
 */
package com.rensarex.android;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.rensarex.android.adapters.FormulaIncidentAdapter;
import com.rensarex.android.data.FormulaIncidentData;

import java.util.ArrayList;

public class FormulaIncidentView extends ListFragment {
	
	private FormulaIncidentAdapter mAdapter;
	private ArrayList<FormulaIncidentData> list;
	Context context;
	
	int mNum;
	static FormulaIncidentView newInstance(int num) {
		FormulaIncidentView f = new FormulaIncidentView();
		Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);
        return f;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// Without arguments mNum is -1, which matches no branch of update, so the list stays
		// empty.
		mNum = getArguments() != null ? getArguments().getInt("num") : -1;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState); 
			context = getActivity().getApplicationContext();
			list = new ArrayList<FormulaIncidentData>();
			mAdapter = new FormulaIncidentAdapter(context, R.layout.formula_incident_row, list);
			setListAdapter(mAdapter);
			// The race may have loaded before this list existed.
			update();
			setEmptyText("No information at this time");
	  }
	
	/**
	 * Before onActivityCreated both list and mAdapter are null and the call does nothing;
	 * afterwards the list is cleared even when the key is absent, so a session without data shows
	 * the empty text.
	 */
	public void update(){
		if(list != null){
			if(mNum == 0){
				list.clear();
				if(FormulaIncident.mapa.get("r") != null){
					for(int i=0; i < FormulaIncident.mapa.get("r").size(); i++){
						list.add(FormulaIncident.mapa.get("r").get(i));
					}
				}
			} else if(mNum == 1){
				list.clear();
				if(FormulaIncident.mapa.get("q") != null){
					for(int i=0; i < FormulaIncident.mapa.get("q").size(); i++){
						list.add(FormulaIncident.mapa.get("q").get(i));
					}
				}
			} else if(mNum == 2){
				list.clear();
				if(FormulaIncident.mapa.get("pl") != null){
					for(int i=0; i < FormulaIncident.mapa.get("pl").size(); i++){
						list.add(FormulaIncident.mapa.get("pl").get(i));
					}
				}
			} else if(mNum == 3){
				list.clear();
				if(FormulaIncident.mapa.get("ps") != null){
					for(int i=0; i < FormulaIncident.mapa.get("ps").size(); i++){
						list.add(FormulaIncident.mapa.get("ps").get(i));
					}
				}
			} else if(mNum == 4){
				list.clear();
				if(FormulaIncident.mapa.get("pf") != null){
					for(int i=0; i < FormulaIncident.mapa.get("pf").size(); i++){
						list.add(FormulaIncident.mapa.get("pf").get(i));
					}
				}
			}
		}
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
}
