/*
 * Binds match incidents to list rows. getView picks one of three row layouts according to which
 * assist fields are set, reuses a recycled row only when its Integer tag matches, and passes the
 * row to populateFrom with the same type number. populateFrom fills in team names, score, elapsed
 * time and assists. It then chooses icons by which side has a team name, asking getImage for a
 * drawable that depends on the incident title and on the sport in the static
 * ActivityIncidents.game, so that field must be set before rows are drawn. A row with neither team
 * name becomes a period title row with a soft background.
 */
package com.rensarex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensarex.android.ActivityIncidents;
import com.rensarex.android.R;
import com.rensarex.android.data.Incidents;

import java.util.ArrayList;

public class AdapterIncidents extends ArrayAdapter<Incidents> {

	/**
	 * Kept from the constructor because inflation, color lookups and drawable lookups in getImage
	 * all go through it.
	 */
	private Context context;
	private static final boolean DEBUG = false;
	// flag = 1 -> regular row
	// flag = 2 -> one assist
	// flag = 3 -> two assist
	RelativeLayout layout;

	/**
	 * textViewResourceId goes only to ArrayAdapter; getView inflates its own three layouts, and
	 * the list passed here is what getItem reads.
	 */
	public AdapterIncidents(Context context, int textViewResourceId,
			ArrayList<Incidents> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}

	/**
	 * Picks the row layout by the number of assists and stores it as the
	 * view's tag: 1 -> regular row, 2 -> one assist, 3 -> two assists.
	 * A recycled view is reused only if its tag matches, otherwise a new
	 * row is inflated.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		// A null item skips all binding below, and convertView is returned as it came in.
		Incidents incident = getItem(position);
		LayoutInflater inflater = LayoutInflater.from(context);

		if (incident != null) {
			if (convertView == null) {
				// Second assists are tested before first assists, so an incident with assistHome1
				// and assistAway2 set still gets the type-3 row.
				if (incident.getAssistHome2() != null
						|| incident.getAssistAway2() != null) {
					convertView = inflater.inflate(R.layout.incidents_row3,
							null);
					populateFrom(incident, convertView, 3);
					convertView.setTag(3);

				} else if (incident.getAssistHome1() != null
						|| incident.getAssistAway1() != null) {
					convertView = inflater.inflate(R.layout.incidents_row2,
							null);
					populateFrom(incident, convertView, 2);
					convertView.setTag(2);

				} else {
					convertView = inflater.inflate(R.layout.incidents_row, null);
					populateFrom(incident, convertView, 1);
					convertView.setTag(1);
				}

			} else {
				// recycled view
				if (incident.getAssistHome2() != null
						|| incident.getAssistAway2() != null) {
					// Tags are boxed Integers, so equals(3) compares by value; a row tagged 1 or 2
					// is dropped here and a type-3 row is inflated in its place.
					if (convertView.getTag().equals(3)) {
						populateFrom(incident, convertView, 3);
						convertView.setTag(3);
					} else {
						// The mismatched recycled view is discarded after clearing its drawing
						// cache, and the newly inflated row becomes the returned view.
						convertView.destroyDrawingCache();
						convertView = inflater.inflate(
								R.layout.incidents_row3, null);
						populateFrom(incident, convertView, 3);
						convertView.setTag(3);
					}
				} else if (incident.getAssistHome1() != null
						|| incident.getAssistAway1() != null) {
					if (convertView.getTag().equals(2)) {
						populateFrom(incident, convertView, 2);
						convertView.setTag(2);
					} else {
						convertView.destroyDrawingCache();
						convertView = inflater.inflate(
								R.layout.incidents_row2, null);
						populateFrom(incident, convertView, 2);
						convertView.setTag(2);

					}
				} else {
					if (convertView.getTag().equals(1)) {
						populateFrom(incident, convertView, 1);
						convertView.setTag(1);
					} else {
						convertView.destroyDrawingCache();
						convertView = inflater.inflate(
								R.layout.incidents_row, null);
						populateFrom(incident, convertView, 1);
						convertView.setTag(1);
					}
				}

			}
		}
		// Every returned row is made clickable, whichever branch produced it.
		convertView.setClickable(true);
		return convertView;
	}

	/**
	 * Fills the row's UI elements from the incident.
	 * 
	 * @param incident
	 *            current item
	 * @param view
	 *            current view
	 * @param numb
	 *            row type: 1 regular, 2 one assist, 3 two assists
	 */
	private void populateFrom(Incidents incident, View view, int numb) {
		// Stored in the field, not a local, so it is overwritten on every call and only ever
		// refers to the row currently being filled; later steps use it only when the layout has
		// main_incident.
		layout = (RelativeLayout) view
				.findViewById(R.id.main_incident);

		TextView homeT = (TextView) view.findViewById(R.id.homeT2);
		TextView score = (TextView) view.findViewById(R.id.score);
		TextView awayT = (TextView) view.findViewById(R.id.awayT2);
		TextView timeI = (TextView) view.findViewById(R.id.timeI2);
		TextView incidentHome = (TextView) view
				.findViewById(R.id.incidentHome);
		TextView incidentAway = (TextView) view
				.findViewById(R.id.incidentAway);
		// halftime title, not present in every layout
		TextView ht = (TextView) view.findViewById(R.id.ht_title);

		// Cleared first because a recycled row keeps its old text. The score appears only when a
		// team name and the result are both longer than one character: result "2-1" with home name
		// "ABC" becomes "[2:1]".
		score.setText("");
		if ((incident.getHomeTeam().length() > 1 && incident.getResult()
				.length() > 1)
				|| (incident.getAwayTeam().length() > 1 && incident.getResult()
						.length() > 1)) {
			score.setText("["
					+ incident.getResult().replace("-", ":") + "]");
		}

		if (ht != null)
			ht.setText("");
		if ((incident.getHomeTeam().length() > 1 && incident.getResult()
				.length() > 1)) {
			homeT.setText(incident.getHomeTeam());
		} else {
			homeT.setText(incident.getHomeTeam());
		}
		if (incident.getAwayTeam().length() > 1
				&& incident.getResult().length() > 1) {
			awayT.setText(incident.getAwayTeam());
		} else {
			awayT.setText(incident.getAwayTeam());
		}
		// Reset to the normal background so that a recycled title row does not keep the soft
		// background set further down.
		if (layout != null)
			layout.setBackgroundColor(context.getResources().getColor(
					R.color.item_list_background));
		timeI.setText("" + incident.getElapsed());

		// Only the type-2 and type-3 layouts contain these assist views, so numb must match the
		// inflated layout; a type-1 row gets no assist text.
		if (numb == 3) {
			TextView assistH = (TextView) view.findViewById(R.id.homeA2);
			TextView assistA = (TextView) view.findViewById(R.id.awayA2);
			TextView assistH2 = (TextView) view.findViewById(R.id.homeA22);
			TextView assistA2 = (TextView) view.findViewById(R.id.awayA22);
			assistH.setText(incident.getAssistHome1());
			assistH2.setText(incident.getAssistHome2());
			assistA.setText(incident.getAssistAway1());
			assistA2.setText(incident.getAssistAway2());
		} else if (numb == 2) {
			TextView assistH = (TextView) view.findViewById(R.id.homeA2);
			TextView assistA = (TextView) view.findViewById(R.id.awayA2);
			assistH.setText(incident.getAssistHome1());
			assistA.setText(incident.getAssistAway1());
		}

		// Both letter slots are cleared so that only the side chosen below shows a letter.
		incidentHome.setText("");
		incidentAway.setText("");

		/**
		 * a - away h - home
		 * 
		 * Incident of the home team: icon on the home side, away icon hidden.
		 */
		if (!incident.getHomeTeam().equals("")
				&& incident.getAwayTeam().equals("")) {
			// A title with an icon puts that icon on the home side. A title without one (res 0)
			// shows the placeholder mygame on both sides and puts the first letter of the
			// upper-cased subtype in the home slot, so subtype "penalty kick" shows "P".
			int res = getImage(incident.getIname());
			if (res != 0) {
				// hide the away icon when only the home team has an incident
				ImageView img = (ImageView) view.findViewById(R.id.imgA);
				img.setImageResource(R.drawable.mygame);
				img = (ImageView) view.findViewById(R.id.imgH);
				img.setImageResource(res);
			} else {
				ImageView img = (ImageView) view.findViewById(R.id.imgH);
				img.setImageResource(R.drawable.mygame);
				img = (ImageView) view.findViewById(R.id.imgA);
				img.setImageResource(R.drawable.mygame);
				incidentHome.setText(incident.getSubtype().toUpperCase()
						.subSequence(0, 1));
			}
		}

		/**
		 * a - away h - home
		 * 
		 * Incident of the away team: icon on the away side, home icon hidden.
		 * The image views are null-checked before use.
		 */
		if (!incident.getAwayTeam().equals("")
				&& incident.getHomeTeam().equals("")) {
			// Mirror of the home branch, with the letter going to incidentAway: a title with no
			// icon and subtype "card" shows "C" on the away side.
			int res = getImage(incident.getIname());
			if (res != 0) {
				ImageView img = (ImageView) view.findViewById(R.id.imgH);
				if (img != null) {
					img.setImageResource(R.drawable.mygame);
				}
				img = (ImageView) view.findViewById(R.id.imgA);
				if (img != null) {
					img.setImageResource(res);
				}
			} else {
				ImageView img = (ImageView) view.findViewById(R.id.imgH);
				if (img != null) {
					img.setImageResource(R.drawable.mygame);
				}
				img = (ImageView) view.findViewById(R.id.imgA);
				if (img != null) {
					img.setImageResource(R.drawable.mygame);
				}
				incidentAway.setText(incident.getSubtype().toUpperCase()
						.subSequence(0, 1));
			}
		}

		// both teams missing: a period title row (e.g. halftime)

		if (incident.getAwayTeam().equals("")
				&& incident.getHomeTeam().equals("")) {
			incidentHome.setText("");
			incidentAway.setText("");
			score.setText("");
			ImageView img = (ImageView) view.findViewById(R.id.imgA);
			if (img != null) {
				img.setImageResource(R.drawable.mygame);
			}
			img = (ImageView) view.findViewById(R.id.imgH);
			if (img != null) {
				img.setImageResource(R.drawable.mygame);
			}
			if (ht != null) {
				ht.setBackgroundColor(context.getResources().getColor(
						R.color.softBackground));
				// The title shows the elapsed value padded by three spaces on each side, and timeI
				// is blanked so the value is not shown twice.
				ht.setText("   " + incident.getElapsed() + "   ");
			}
			if (layout != null) {
				layout.setBackgroundColor(context.getResources().getColor(
						R.color.softBackground));
			}
			if (timeI != null)
				timeI.setText("");
		}

		// For handball the time column is blanked on every row, after all the branches above have
		// run.
		if (ActivityIncidents.game.getSportName().equals("handball")) {
			if (timeI != null)
				timeI.setText("");
		}

	}

	/**
	 * Looks up the drawable for an incident title.
	 * 
	 * @param text
	 *            - the incident title
	 * @return the drawable id, or 0 if there is none
	 * 
	 */
	private int getImage(String text) {
		// Titles are matched exactly and case-sensitively, and the first match wins, so the
		// ice-hockey test must stay ahead of the plain "Regular goal" test. getIdentifier also
		// returns 0 when no drawable of that name exists, and populateFrom treats that the same as
		// an unknown title.
		int res = 0;

		if (ActivityIncidents.game.getSportName().equals("ice-hockey")
				&& text.equals("Regular goal")) {
			res = context.getResources().getIdentifier("hockey_goal",
					"drawable", "com.rensarex.android");
		} else if (text.equals("Regular goal")) {
			res = context.getResources().getIdentifier("goal", "drawable",
					"com.rensarex.android");
		} else if (text.equals("Substitution in")) {
			res = context.getResources().getIdentifier("substitutionout",
					"drawable", "com.rensarex.android");
		} else if (text.equals("Yellow card")) {
			res = context.getResources().getIdentifier("yellowcard",
					"drawable", "com.rensarex.android");
		} else if (text.equals("Red card")) {
			res = context.getResources().getIdentifier("redcard", "drawable",
					"com.rensarex.android");
		} else if (text.equals("Penalty")) {
			res = context.getResources().getIdentifier("penalty", "drawable",
					"com.rensarex.android");
		} else if (text.equals("2 min suspension")) {
			res = context.getResources().getIdentifier("minsuspension2",
					"drawable", "com.rensarex.android");
		} else if (text.equals("5 min suspension")) {
			res = context.getResources().getIdentifier("minsuspension5",
					"drawable", "com.rensarex.android");
		} else if (text.equals("10 min suspension")) {
			res = context.getResources().getIdentifier("minsuspension10",
					"drawable", "com.rensarex.android");
		} else if (text.equals("Yellow card 2")) {
			res = context.getResources().getIdentifier("yellowcard2",
					"drawable", "com.rensarex.android");
		} else if (text.equals("Own goal")) {
			res = context.getResources().getIdentifier("owngoal", "drawable",
					"com.rensarex.android");
		} else if (text.equals("Extratime Goal")) {
			res = context.getResources().getIdentifier("goal", "drawable",
					"com.rensarex.android");
		} else if (text.equals("Extratime own goal")) {
			res = context.getResources().getIdentifier("owngoal", "drawable",
					"com.rensarex.android");
		} else if (text.equals("Power Play goal")) {
			res = context.getResources().getIdentifier("ppgoal", "drawable",
					"com.rensarex.android");
		} else if (text.equals("Missed penalty")) {
			res = context.getResources().getIdentifier("missedpenalty",
					"drawable", "com.rensarex.android");
		} else if (text.equals("Penalty shootout scored")) {
			res = context.getResources().getIdentifier("hockey_pen",
					"drawable", "com.rensarex.android");
		} else if (text.equals("Penalty shootout missed")) {
			res = context.getResources().getIdentifier("hockey_pen_miss",
					"drawable", "com.rensarex.android");
		} else if (text.equals("Short Handed goal")) {
			res = context.getResources().getIdentifier("hockey_goal",
					"drawable", "com.rensarex.android");
		}
		return res;
	}
}
