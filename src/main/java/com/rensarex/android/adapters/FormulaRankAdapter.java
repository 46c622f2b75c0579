/*
 * Renders each FormulaRankData entry as a row of rank, name and points. getView reuses the
 * recycled row when the list passes one; otherwise it inflates formula_rank_view and caches its
 * three text views in a ViewHolder stored as the row's tag. Later binds of that row then skip the
 * findViewById lookups.
 */
package com.rensarex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rensarex.android.R;
import com.rensarex.android.data.FormulaRankData;

import java.util.ArrayList;

public class FormulaRankAdapter extends ArrayAdapter<FormulaRankData>  {
	

	/**
	 * Kept so getView can build a LayoutInflater for new rows.
	 */
	private Context context; 
 
	public FormulaRankAdapter(Context context, int textViewResourceId,
		ArrayList<FormulaRankData>  objects) {
		super(context, textViewResourceId, objects);		
		this.context=context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View rowView=convertView;
		FormulaRankData data=getItem(position);
		if(rowView==null){
			LayoutInflater inflater=LayoutInflater.from(context);
			rowView=inflater.inflate(R.layout.formula_rank_view, null);
			ViewHolder viewHolder=new ViewHolder();
			viewHolder.rank=(TextView)rowView.findViewById(R.id.rank);
			viewHolder.name=(TextView)rowView.findViewById(R.id.name);
			viewHolder.points=(TextView)rowView.findViewById(R.id.points);
			
			rowView.setTag(viewHolder);
		}		
		// The cast expects every convertView handed back by the list to carry a ViewHolder tag,
		// which holds for rows that were inflated here.
		ViewHolder holder=(ViewHolder)rowView.getTag();
		// The rank gets a trailing period, so a rank of 3 displays as "3.".
		holder.rank.setText(data.getRank()+".");
		holder.points.setText(data.getPoints());
		holder.name.setText(data.getName());
		
		return rowView;
	}
	
	static class ViewHolder{
		public TextView rank;
		public TextView points;
		public TextView name;
	}

}
