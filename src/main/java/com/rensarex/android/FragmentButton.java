/*
 * A tab fragment whose buttons pick a sport. onCreateView sends the click of every known button to
 * onClick, which turns the view id into one of three actions. showSport and showFilter both go
 * through selectSport first, which stores the sport in ApplicationMain and empties the lists kept
 * in ActivityRensarex's static fields. showSport then switches to a list tab. showFilter and
 * startFormula raise ActivityRensarex.menu and start FilterLeague or Formula1.
 */
package com.rensarex.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The "Sport select" tab. A sport button makes that sport current and goes back to the list tab
 * the user came from; a filter button makes the sport current and opens its league filter. The
 * formula row opens Formula1. TabsAdapter builds a new instance on every getItem(3), so this
 * fragment keeps no state and does nothing before onCreateView.
 */
public class FragmentButton extends Fragment implements View.OnClickListener {

	public FragmentButton() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sport_select_view, container, false);

		// Only football, basketball and ice-hockey have a league filter, so the other filter
		// buttons get no listener.
		int[] ids = { R.id.button1, R.id.button2, R.id.button3, R.id.button4,
				R.id.button5, R.id.button6, R.id.button7, R.id.button8,
				R.id.button9, R.id.button10, R.id.filter_football,
				R.id.filter_basketball, R.id.filter_hockey, R.id.filter_formula };
		for (int id : ids) {
			// findViewById gives null for an id this layout lacks, so such a button is skipped and
			// inflating never fails over it.
			View button = v.findViewById(id);
			if (button != null)
				button.setOnClickListener(this);
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		// Ids not in the switch do nothing. button7 and filter_formula both open Formula1 without
		// calling selectSport, so the current sport is left as it was.
		switch (v.getId()) {
		case R.id.button1:
			showSport("Football");
			break;
		case R.id.button2:
			showSport("Basketball");
			break;
		case R.id.button3:
			showSport("Ice-Hockey");
			break;
		case R.id.button4:
			showSport("Tennis");
			break;
		case R.id.button5:
			showSport("Handball");
			break;
		case R.id.button6:
			showSport("Baseball");
			break;
		case R.id.button7:
		case R.id.filter_formula:
			startFormula();
			break;
		case R.id.button8:
			showSport("Rugby");
			break;
		case R.id.button9:
			showSport("Am-Football");
			break;
		case R.id.button10:
			showSport("Volleyball");
			break;
		case R.id.filter_football:
			showFilter("Football");
			break;
		case R.id.filter_basketball:
			showFilter("Basketball");
			break;
		case R.id.filter_hockey:
			showFilter("Ice-Hockey");
			break;
		}
	}

	/**
	 * Makes the sport current and empties the three lists, so the old sport's rows are gone
	 * before the new ones load. onPause and onResume of ActivityRensarex keep it through lastSport.
	 */
	private void selectSport(String sport) {
		ApplicationMain.setSportName(sport);
		ApplicationMain.setLastSport(sport);
		if (ActivityRensarex.live != null)
			ActivityRensarex.live.clearList();
		if (ActivityRensarex.scheduled != null)
			ActivityRensarex.scheduled.clearList();
		if (ActivityRensarex.myGames != null)
			ActivityRensarex.myGames.clearList();
	}

	/**
	 * Goes back to the list tab the user came from. This tab leaves typeSport unchanged, so it
	 * still names that tab. Changing the tab runs onTabChanged, which sets the header for the new
	 * sport and reloads the list.
	 */
	private void showSport(String sport) {
		selectSport(sport);
		// A stored typeSport outside 0 to 2, such as 3 or -1, opens tab 0 instead.
		int tab = ApplicationMain.getTypeSport();
		if (tab < 0 || tab > 2)
			tab = 0;
		FragmentActivity activity = getActivity();
		// The activity's tab host is tried first. With no ActivityRensarex or no host, the static
		// view pager is used; if that is null too, the sport is still selected but the tab stays.
		if (activity instanceof ActivityRensarex && ((ActivityRensarex) activity).mTabHost != null) {
			((ActivityRensarex) activity).mTabHost.setCurrentTab(tab);
		} else if (ActivityRensarex.mViewPager != null) {
			ActivityRensarex.mViewPager.setCurrentItem(tab);
		}
	}

	/**
	 * Makes the sport current and opens FilterLeague. The intent carries no extra, so the sport
	 * goes only through what selectSport has just stored.
	 */
	private void showFilter(String sport) {
		// A detached fragment returns here before selectSport, so neither the sport nor the lists
		// change.
		if (getActivity() == null)
			return;
		selectSport(sport);
		ActivityRensarex.menu = true;
		startActivity(new Intent(getActivity(), FilterLeague.class));
	}

	/**
	 * Formula1 has its own screens and feed. typeSport stays as it is: Formula1 restores lastType
	 * when it closes, and FormulaIncident sets its own type.
	 */
	private void startFormula() {
		if (getActivity() == null)
			return;
		ActivityRensarex.menu = true;
		startActivity(new Intent(getActivity(), Formula1.class));
	}
}
