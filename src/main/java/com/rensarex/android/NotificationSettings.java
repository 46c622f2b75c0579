/*
 * Shows the per-sport notification switches as an expandable list and stores them as one
 * comma-separated string of booleans. At creation, loadSettings parses that string into the
 * details lists, one list per sport group, which are shared with the adapter. Each child click
 * flips one entry, updates the adapter and writes the whole string back. The reset button can
 * restore the default string from Preferences and then close the screen. The group name order in
 * onCreate must match the order in which loadSettings adds the sport lists, because the adapter
 * pairs them by index.
 */
package com.rensarex.android;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.rensarex.android.adapters.NotificationAdapter;
import com.rensarex.android.data.NotificationData;

import java.util.ArrayList;

public class NotificationSettings extends ExpandableListActivity implements
		View.OnClickListener {

	private static final boolean DEBUG = false;
	Context context;
	NotificationAdapter expListAdapter;
	ArrayList<ArrayList<NotificationData>> details;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(String.format("Detailed Notification settings"));
		setContentView(R.layout.filter);
		context = this;

		ArrayList<String> groupNames = new ArrayList<String>();
		details = new ArrayList<ArrayList<NotificationData>>();
		groupNames.add("Football");
		groupNames.add("Basketball");
		groupNames.add("Ice Hockey");
		groupNames.add("Tennis");
		groupNames.add("Handball");
		groupNames.add("Baseball");

		// Must run before the adapter is built, since the adapter receives the same details list
		// that loadSettings fills.
		loadSettings();

		expListAdapter = new NotificationAdapter(context, groupNames, details);
		setListAdapter(expListAdapter);

		ProgressBar bar = (ProgressBar) findViewById(R.id.progress_filter);
		bar.setVisibility(View.INVISIBLE);

		Button back_button = (Button) findViewById(R.id.back);
		back_button.setOnClickListener(this);

		Button reset_button = (Button) findViewById(R.id.reset_button);
		reset_button.setOnClickListener(this);
	}

	/**
	 * Maps flat positions in the saved string to fixed slots: 0–4 football, 5–9 basketball, 10–15
	 * hockey, 16–19 tennis, 20–23 handball, 24–26 baseball, so 27 values are read. If the list
	 * runs short, an exception stops the build midway and details keeps only the groups added so
	 * far. For example, 12 values give football and basketball, then get(12) throws while hockey
	 * is being built, so hockey and later groups are missing.
	 */
	private void loadSettings() {
		try {
			SharedPreferences savedData = PreferenceManager
					.getDefaultSharedPreferences(context);

			String toParse = savedData.getString(
					Preferences.PREF_NOTIFICATION_DETAILD, "");

			// An empty stored value, including the first run when nothing has been saved, falls
			// back to the default string.
			if (toParse == null || toParse.equals(""))
				toParse = Preferences.PREF_NOTIFICATION_DETAILD_DEFAULT;
			// split drops the trailing empty token left by the final comma, so "true,false,"
			// yields two tokens.
			String[] settingsString = toParse.split(",");
			ArrayList<Boolean> hellper = new ArrayList<Boolean>();

			// Tokens other than exactly "true" or "false", such as an empty token between two
			// commas, are skipped and shift later values one slot earlier.
			for (String i : settingsString) {
				if (i.equals("false"))
					hellper.add(false);
				else if (i.equals("true"))
					hellper.add(true);
			}

			// FOOTBALL 0-4
			details.clear();
			ArrayList<NotificationData> football = new ArrayList<NotificationData>();
			football.add(new NotificationData("1st & 2nd half start", hellper
					.get(0)));
			football.add(new NotificationData("Halftime", hellper.get(1)));
			football.add(new NotificationData("Goal", hellper.get(2)));
			football.add(new NotificationData("Red card", hellper.get(3)));
			football.add(new NotificationData("Finish", hellper.get(4)));
			details.add(football);

			// BASKETBALL 5 - 9
			ArrayList<NotificationData> basketball = new ArrayList<NotificationData>();
			basketball.add(new NotificationData("Match start", hellper.get(5)));
			basketball.add(new NotificationData("Quarter start", hellper.get(6)));
			basketball.add(new NotificationData("Halftime", hellper.get(7)));
			basketball.add(new NotificationData("Score", hellper.get(8)));
			basketball.add(new NotificationData("Finish", hellper.get(9)));
			details.add(basketball);

			// ICE HOCKEY 10 - 15
			ArrayList<NotificationData> hockey = new ArrayList<NotificationData>();
			hockey.add(new NotificationData("Match start", hellper.get(10)));
			hockey.add(new NotificationData("Period start", hellper.get(11)));
			hockey.add(new NotificationData("Score", hellper.get(12)));
			hockey.add(new NotificationData("Overtime", hellper.get(13)));
			hockey.add(new NotificationData("Penalty", hellper.get(14)));
			hockey.add(new NotificationData("Finish", hellper.get(15)));
			details.add(hockey);

			// TENNIS 16 - 19
			ArrayList<NotificationData> tennis = new ArrayList<NotificationData>();
			tennis.add(new NotificationData("Match start", hellper.get(16)));
			tennis.add(new NotificationData("Set start", hellper.get(17)));
			tennis.add(new NotificationData("Set score", hellper.get(18)));
			tennis.add(new NotificationData("Finish", hellper.get(19)));
			details.add(tennis);

			// HANDBALL 20 - 23
			ArrayList<NotificationData> handball = new ArrayList<NotificationData>();
			handball.add(new NotificationData("Match start", hellper.get(20)));
			handball.add(new NotificationData("Halftime", hellper.get(21)));
			handball.add(new NotificationData("Goal", hellper.get(22)));
			handball.add(new NotificationData("Finish", hellper.get(23)));
			details.add(handball);

			// BSBALL 24 - 26
			ArrayList<NotificationData> baseball = new ArrayList<NotificationData>();
			baseball.add(new NotificationData("Match start", hellper.get(24)));
			baseball.add(new NotificationData("Score", hellper.get(25)));
			baseball.add(new NotificationData("Finish", hellper.get(26)));
			details.add(baseball);
		} catch (Exception ex) {
			// saved settings may hold fewer entries than expected
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		final CheckBox cb = (CheckBox) v.findViewById(R.id.check1);
		if (cb != null) {
			cb.toggle();
		}
		// The new state is read from the checkbox after the toggle, so the stored value follows
		// what the user sees.
		details.get(groupPosition).get(childPosition).setValue(cb.isChecked());
		expListAdapter.notifyDataSetChanged();
		String toSaveString = "";
		// Walking groups, then children, in list order writes the values back in the same
		// positions loadSettings reads them from. Each value gets a trailing comma, for example
		// "false,true,…,true,".
		for (int i = 0; i < details.size(); i++) {
			for (int j = 0; j < details.get(i).size(); j++) {
				toSaveString += details.get(i).get(j).isValue() + ",";
			}
		}

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(Preferences.PREF_NOTIFICATION_DETAILD, toSaveString);
		editor.commit();
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.reset_button:
			try {
				// Confirmation runs through a yes/no dialog. Only the positive button writes the
				// default string and closes the activity, so the new values appear the next time
				// the screen is opened and reloaded.
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:

							SharedPreferences settings = PreferenceManager
									.getDefaultSharedPreferences(context);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString(
									Preferences.PREF_NOTIFICATION_DETAILD,
									Preferences.PREF_NOTIFICATION_DETAILD_DEFAULT);
							editor.commit();
							finish();
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							break;
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.reset_dialog)
						.setPositiveButton(R.string.yes, dialogClickListener)
						.setNegativeButton(R.string.no, dialogClickListener)
						.show();
			} catch (Exception ex) {
			}
			break;
		}
	}
}
