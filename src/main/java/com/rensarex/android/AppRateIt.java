/*
 * Prompts the user to rate the app once enough starts have been counted, keeping its state in the
 * default shared preferences. Callers use appStartCount to bump the counter and test it. The
 * activity's two buttons then either open the store page and mark rating done, or reset the
 * counter so the prompt waits another round.
 */
package com.rensarex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

public class AppRateIt extends Activity implements OnClickListener{

	Context cont;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rate_app);
		
		Button rate=(Button) findViewById(R.id.rate_it);
		rate.setOnClickListener(this);
		Button not_now=(Button) findViewById(R.id.not_now);
		not_now.setOnClickListener(this);
		
		cont=this;
	}

	/**
	 * While rating is not done, each call adds one to PREF_APP_COUNT and commits it. True comes
	 * back from the 41st call on: a stored 40 becomes 41, and 41 > 40. Once PREF_APP_RATE_COMPLETE
	 * is set, the count is left alone and treated as 0, so the result is always false.
	 */
	public static boolean appStartCount(Context context) {
		boolean bRet = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);   

		int nActionCount =  prefs.getInt("PREF_APP_COUNT", 0);
		
		boolean rate = prefs.getBoolean("PREF_APP_RATE_COMPLETE", false);
		
        if (!rate) {
    		nActionCount++;
    		final Editor edit = prefs.edit();
    		edit.putInt("PREF_APP_COUNT", nActionCount);
    		edit.commit();
        }else
        	nActionCount=0;
        
		if (nActionCount > 40) {
			bRet = true;
		}
		return bRet;
	}
	
	@Override
	public void onClick(View v) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cont);   
		final Editor edit = prefs.edit();
		switch (v.getId()){
		case R.id.rate_it:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.rensarex.android"));
			startActivity(intent);
			
			edit.putBoolean("PREF_APP_RATE_COMPLETE", true);
			edit.commit();
			
			this.finish();
			
			break;
		case R.id.not_now:
			// After this reset, appStartCount returns true again only after another 41 calls.
			edit.putInt("PREF_APP_COUNT", 0);
			edit.commit();
			this.finish();
			break;
		}
	}
}
