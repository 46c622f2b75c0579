/*
 * Shows a score table with two rows of cells for the game held in ActivityIncidents.game, each row
 * having five period columns and one more cell. onCreate inflates the layout, stores every cell in
 * static fields, and relabels the five column headers for tennis, basketball or ice hockey,
 * showing the serve and game point rows only for tennis. It then fills the table through
 * populateTable. Because the views and Resources are static, populateTable can be called later
 * without an instance to refresh the screen. It works on the views of the most recently created
 * screen and leaves the cells alone while onCreate has not yet stored them.
 */
package com.rensarex.android;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensarex.android.data.Game;
import com.rensarex.android.helpers.TimeCalculator;

public class IncidentTwoRow extends FragmentActivity {

	/**
	 * First-row cells, where the digit is the column, and column n is highlighted when the period
	 * parsed in populateTable is n; p21 to p25 are the second row in the same order.
	 */
	static TextView p11 = null;
	static TextView p12 = null;
	static TextView p13 = null;
	static TextView p14 = null;
	static TextView p15 = null;
	static TextView p21 = null;
	static TextView p22 = null;
	static TextView p23 = null;
	static TextView p24 = null;
	static TextView p25 = null;
	/**
	 * Last cell of each row, filled from getP1gs and getP2gs without the -1 check used for the
	 * other cells.
	 */
	static TextView p1gs = null;
	static TextView p2gs = null;
	/**
	 * Column header labels, set per sport in onCreate; any other sport keeps the layout's text.
	 */
	static TextView s1 = null;
	static TextView s2 = null;
	static TextView s3 = null;
	static TextView s4 = null;
	static TextView s5 = null;
	/**
	 * Kept so the static populateTable can resolve colors without an Activity.
	 */
	static Resources res = null;
	/**
	 * Looked up only for tennis, so after a non-tennis screen these may still hold an earlier
	 * tennis screen's views; populateTable touches them only for tennis.
	 */
	static ImageView serv1 = null;
	static ImageView serv2 = null;
	static LinearLayout serveLayout = null;
	static LinearLayout gamePointLayout = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		ApplicationMain.setTypeSport(ApplicationMain.INCIDENTS);
		setContentView(R.layout.incident_list_two_row);
		
		//save the resources
		res = getResources();
		
		//load table objects
		p11 = (TextView) findViewById(R.id.table_p11);
		p12 = (TextView) findViewById(R.id.table_p12);
		p13 = (TextView) findViewById(R.id.table_p13);
		p14 = (TextView) findViewById(R.id.table_p14);
		p15 = (TextView) findViewById(R.id.table_p15);
		p21 = (TextView) findViewById(R.id.table_p21);
		p22 = (TextView) findViewById(R.id.table_p22);
		p23 = (TextView) findViewById(R.id.table_p23);
		p24 = (TextView) findViewById(R.id.table_p24);
		p25 = (TextView) findViewById(R.id.table_p25);
		p1gs = (TextView) findViewById(R.id.table_p1gs);
		p2gs = (TextView) findViewById(R.id.table_p2gs);
		serveLayout = (LinearLayout) findViewById(R.id.serve_img_layout);
		gamePointLayout = (LinearLayout) findViewById(R.id.game_point_layout);
		
		//hide serv boll icon and game point by default and set visible only if game is tennis
		s1 = (TextView) findViewById(R.id.s1);
		s2 = (TextView) findViewById(R.id.s2);
		s3 = (TextView) findViewById(R.id.s3);
		s4 = (TextView) findViewById(R.id.s4);
		s5 = (TextView) findViewById(R.id.s5);
		serveLayout.setVisibility(View.GONE);
		gamePointLayout.setVisibility(View.GONE);
		// ActivityIncidents.game must be set before this Activity is created; these calls are not
		// inside any catch.
		if(ActivityIncidents.game.getSportName().equals("tennis")) {
			serv1 = (ImageView) findViewById(R.id.serv1);
			serv2 = (ImageView) findViewById(R.id.serv2);
			
			serveLayout.setVisibility(View.VISIBLE);
			gamePointLayout.setVisibility(View.VISIBLE);			
			s1.setText("S1");
			s2.setText("S2");
			s3.setText("S3");
			s4.setText("S4");
			s5.setText("S5");
			
		} else if(ActivityIncidents.game.getSportName().equals("basketball")) {
			// Repeats the default hiding above, so these branches differ only in header text.
			serveLayout.setVisibility(View.GONE);
			gamePointLayout.setVisibility(View.GONE);
			s1.setText("1Q");
			s2.setText("2Q");
			s3.setText("3Q");
			s4.setText("4Q");
			s5.setText("OT");
		} else if(ActivityIncidents.game.getSportName().equals("ice-hockey")) {
			serveLayout.setVisibility(View.GONE);
			gamePointLayout.setVisibility(View.GONE);
			s1.setText("1Q");
			s2.setText("2Q");
			s3.setText("3Q");
			s4.setText("OT");
			s5.setText("PEN");
		}
		
		//populate the table
		populateTable(ActivityIncidents.game);
	}
	
	// populate the results table
	public static void populateTable(Game game) {
		try {
			// The serve icons follow ActivityIncidents.game, while the cells below use the game
			// argument.
			if (ActivityIncidents.game.getSportName().equals("tennis")) {
				// A serve value of 1 shows the first icon and 2 shows the second, and any other
				// value hides both; INVISIBLE keeps each icon's space so the row does not shift.
				if (serv1 != null && serv2 != null) {
					// set the icon accordingly to serv
					if (ActivityIncidents.game.getServ() == 1 && serv1 != null) {
						serv1.setVisibility(View.VISIBLE);
						serv2.setVisibility(View.INVISIBLE);
					} else if (ActivityIncidents.game.getServ() == 2 && serv2 != null) {
						serv2.setVisibility(View.VISIBLE);
						serv1.setVisibility(View.INVISIBLE);
					} else {
						// hide both icon
						serv1.setVisibility(View.INVISIBLE);
						serv2.setVisibility(View.INVISIBLE);
					}
				}
			}			

			if (p11 != null && p12 != null && p13 != null && p14 != null && p15 != null && p21 != null
					&& p22 != null && p23 != null && p24 != null && p25 != null) {
				// Every cell is reset to the finished color first, so on a refresh only the
				// current period's column stays highlighted.
				p11.setTextColor(res.getColor(R.color.finished));
				p12.setTextColor(res.getColor(R.color.finished));
				p13.setTextColor(res.getColor(R.color.finished));
				p14.setTextColor(res.getColor(R.color.finished));
				p15.setTextColor(res.getColor(R.color.finished));
				p21.setTextColor(res.getColor(R.color.finished));
				p22.setTextColor(res.getColor(R.color.finished));
				p23.setTextColor(res.getColor(R.color.finished));
				p24.setTextColor(res.getColor(R.color.finished));
				p25.setTextColor(res.getColor(R.color.finished));
				
				if (game.getStatus().equals("inprogress")) {
					try {
						// Parses the first character of the calculated time as the period number,
						// so text starting with 3 colors p13 and p23. Empty text or a non-digit
						// first character throws and is swallowed, leaving no column highlighted,
						// and values outside 1 to 5 highlight nothing.
						int actSet = Integer.parseInt(TimeCalculator.calculateTime(game).substring(0, 1));
						if (actSet == 1) {
							p11.setTextColor(res.getColor(R.color.inprogress));
							p21.setTextColor(res.getColor(R.color.inprogress));
						} else if (actSet == 2) {
							p12.setTextColor(res.getColor(R.color.inprogress));
							p22.setTextColor(res.getColor(R.color.inprogress));
						} else if (actSet == 3) {
							p13.setTextColor(res.getColor(R.color.inprogress));
							p23.setTextColor(res.getColor(R.color.inprogress));
						} else if (actSet == 4) {
							p14.setTextColor(res.getColor(R.color.inprogress));
							p24.setTextColor(res.getColor(R.color.inprogress));
						} else if (actSet == 5) {
							p15.setTextColor(res.getColor(R.color.inprogress));
							p25.setTextColor(res.getColor(R.color.inprogress));
						}
					} catch (Exception e) {
					}
				}
				
				// sets the score for each set, with the bracketed value if available,
				// else sets nothing (empty)
				if (!game.getP1t1().equals("-1")  && !game.getP11().equals("-1")) {
					// Only this branch makes the cell visible; the other branches change the text
					// but leave visibility as it was.
					p11.setVisibility(View.VISIBLE);
					// The value -1 marks a missing score. For example, getP11 "6" with getP1t1 "4"
					// shows 6(4); with getP1t1 "-1" it shows 6; with getP11 "-1" the cell is
					// cleared whatever getP1t1 holds.
					p11.setText(game.getP11() + "(" + game.getP1t1() + ")");
				} else {
					if (!game.getP11().equals("-1")) {
						p11.setText("" + game.getP11());
					} else
						p11.setText("");
				}
				// The remaining nine cells follow the same rule with their own getters.
				if (!game.getP1t2().equals("-1") && !game.getP12().equals("-1")) {					
					p12.setVisibility(View.VISIBLE);
					p12.setText(game.getP12() + "(" + game.getP1t2() + ")");
				} else {
					if (!game.getP12().equals("-1")) {
						p12.setText("" + game.getP12());
					} else
						p12.setText("");
				}
				if (!game.getP1t3().equals("-1") && !game.getP13().equals("-1")) {
					p13.setVisibility(View.VISIBLE);
					p13.setText(game.getP13() + "(" + game.getP1t3() + ")");
				} else {
					if (!game.getP13().equals("-1")) {						
						p13.setText("" + game.getP13());
					} else
						p13.setText("");
				}
				if (!game.getP1t4().equals("-1")  && !game.getP14().equals("-1")) {
					p14.setVisibility(View.VISIBLE);
					p14.setText(game.getP14() + "(" + game.getP1t4() + ")");
				} else {
					if (!game.getP14().equals("-1")) {
						p14.setText("" + game.getP14());
					} else
						p14.setText("");
				}
				if (!game.getP1t5().equals("-1") && !game.getP15().equals("-1")) {
					p15.setVisibility(View.VISIBLE);
					p15.setText(game.getP15() + "(" + game.getP1t5() + ")");
				} else {
					if (!game.getP15().equals("-1")) {
						p15.setText("" + game.getP15());
					} else
						p15.setText("");
				}
				if (!game.getP2t1().equals("-1") && !game.getP21().equals("-1")) {
					p21.setVisibility(View.VISIBLE);
					p21.setText(game.getP21() + "(" + game.getP2t1() + ")");
				} else {
					if (!game.getP21().equals("-1")) {
						p21.setText("" + game.getP21());
					} else
						p21.setText("");
				}
				if (!game.getP2t2().equals("-1") && !game.getP22().equals("-1")) {	
					p22.setVisibility(View.VISIBLE);
					p22.setText(game.getP22() + "(" + game.getP2t2() + ")");
				} else {
					if (!game.getP22().equals("-1")) {
						p22.setText("" + game.getP22());
					} else
						p22.setText("");
				}
				if (!game.getP2t3().equals("-1") && !game.getP23().equals("-1")) {
					p23.setVisibility(View.VISIBLE);
					p23.setText(game.getP23() + "(" + game.getP2t3() + ")");
				} else {
					if (!game.getP23().equals("-1")) {
						p23.setText("" + game.getP23());
					} else
						p23.setText("");
				}
				if (!game.getP2t4().equals("-1") && !game.getP24().equals("-1")) {
					p24.setVisibility(View.VISIBLE);
					p24.setText(game.getP24() + "(" + game.getP2t4() + ")");
				} else {
					if (!game.getP24().equals("-1")) {
						p24.setText("" + game.getP24());
					} else
						p24.setText("");
				}
				if (!game.getP2t5().equals("-1") && !game.getP25().equals("-1")) {
					p25.setVisibility(View.VISIBLE);
					p25.setText(game.getP25() + "(" + game.getP2t5() + ")");
				} else {
					if (!game.getP25().equals("-1")) {
						p25.setText("" + game.getP25());
					} else
						p25.setText("");
				}
				
				p1gs.setText("" + game.getP1gs());
				p2gs.setText("" + game.getP2gs());
			}
		} catch (Exception e) {
			// Any exception, such as a getter returning null, stops the refresh at that point, and
			// later cells keep their previous text.
			e.printStackTrace();
		}
	}	
}
