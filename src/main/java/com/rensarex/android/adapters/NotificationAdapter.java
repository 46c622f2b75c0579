/*
 * Shows sport names as groups and their notification switches as children in an
 * ExpandableListView. The adapter keeps the caller's lists and NotificationData objects by
 * reference, so a switch changed in those objects shows at the next bind. A group row gets its
 * name, an on/total counter and an icon looked up by resource name. A child row gets its label and
 * a checkbox set from the data, and the shared layout's info button is hidden.
 */
package com.rensarex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensarex.android.R;
import com.rensarex.android.data.NotificationData;

import java.util.ArrayList;

/**
 * Expandable list with sports as groups and their notification switches as children. details.get(i)
 * holds the switches of groupNames.get(i); details may be shorter than groupNames when the saved
 * settings were incomplete, and such groups show no children.
 */
public class NotificationAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<String> groupNames;
	/**
	 * Indexed like groupNames. An entry may also be null, and getChildrenCount treats that as no
	 * children.
	 */
	private ArrayList<ArrayList<NotificationData>> details;

	public NotificationAdapter(Context context, ArrayList<String> groupNames,
			ArrayList<ArrayList<NotificationData>> details) {
		this.context = context;
		this.groupNames = groupNames;
		this.details = details;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Unlike getChildrenCount this has no bounds check, so callers pass positions below
		// getChildrenCount(groupPosition).
		return details.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Packs both positions into one id: group 2, child 3 gives 2 * 1024 + 3 = 2051. The ids
		// stay distinct while a group has fewer than 1024 children.
		return groupPosition * 1024 + childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v;

		if (convertView != null) {
			// A recycled row keeps whatever it showed last, so every field below is set again.
			v = convertView;
		} else
			v = inflater.inflate(R.layout.child_row, parent, false);

		NotificationData childData = (NotificationData) getChild(groupPosition, childPosition);
		TextView nameText = (TextView) v.findViewById(R.id.childname);
		if (nameText != null) {
			nameText.setText("" + childData.getName());
		}
		// Rows are recycled and onChildClick toggles whatever the box shows, so the box is set
		// from the data on every bind.
		CheckBox cb = (CheckBox) v.findViewById(R.id.check1);
		if (cb != null) {
			cb.setChecked(childData.isValue());
		}
		// The tournament info button of the shared row layout has no use here.
		View infoButton = v.findViewById(R.id.info_button);
		if (infoButton != null) {
			infoButton.setVisibility(View.GONE);
		}

		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (groupPosition < details.size() && details.get(groupPosition) != null)
			return details.get(groupPosition).size();
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupNames.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupNames.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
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

		String group = (String) getGroup(groupPosition);
		TextView groupName = (TextView) v.findViewById(R.id.parent_name);
		if (groupName != null) {
			groupName.setText(group);
		}

		// Shows switches on over total, e.g. "3/5".
		TextView counter = (TextView) v.findViewById(R.id.counter);
		if (counter != null) {
			int on = 0;
			// Uses the guarded count, so a group with no details shows "0/0".
			int count = getChildrenCount(groupPosition);
			for (int i = 0; i < count; i++) {
				if (((NotificationData) getChild(groupPosition, i)).isValue())
					on++;
			}
			counter.setText(on + "/" + count);
		}

		// The sport icon is the first word of the lowercased name, so "Ice Hockey" gives "ice".
		ImageView img = (ImageView) v.findViewById(R.id.img_filter);
		if (img != null) {
			int res = 0;
			if (group != null) {
				// The lookup returns 0 when no drawable has that name, so a group such as "Tennis"
				// with no "tennis" drawable falls back to R.drawable.def. A null group also falls
				// back to it.
				res = context.getResources().getIdentifier(group.toLowerCase().split("\\ ")[0],
						"drawable", "com.rensarex.android");
			}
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
		// The ids come only from the positions, so they hold as long as the lists are not
		// reordered.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child rows receive clicks.
		return true;
	}
}
