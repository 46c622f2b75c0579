package com.rensarex.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class IncidentOneRow extends FragmentActivity {
   @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Sets the sport type to INCIDENTS before the layout is inflated, as IncidentTwoRow also does.
		ApplicationMain.setTypeSport(ApplicationMain.INCIDENTS);
		setContentView(R.layout.incident_list);		
	}
	
}
