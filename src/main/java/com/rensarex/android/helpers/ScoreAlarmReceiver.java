package com.rensarex.android.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rensarex.android.ActivityRensarex;
import com.rensarex.android.ActivityIncidents;
import com.rensarex.android.ApplicationMain;
import com.rensarex.android.FormulaIncident;

public class ScoreAlarmReceiver extends BroadcastReceiver{
		
	public static final String ACTION_REFRESH_ALARM="com.rensarex.android.ACTION_REFRESH_ALARM";
	
	/**
	 * Type 10 refreshes incidents and type 13 runs the formula task. Any other type updates scores
	 * only while ActivityRensarex.menu is false.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
			
		if(ApplicationMain.getTypeSport()==ApplicationMain.INCIDENTS){
			ActivityIncidents.refreshIncidents();
			ActivityIncidents.progressVisible();
		}else if(ApplicationMain.getTypeSport()==ApplicationMain.FORMULA1){
			FormulaIncident.queryTask();
		}else if(!ActivityRensarex.menu){
			ActivityRensarex.onScoreUpdate();
		}
	}
}
