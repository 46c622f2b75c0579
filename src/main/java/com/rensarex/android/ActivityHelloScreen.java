/*
 * Splash screen that shows its layout and closes itself after about two seconds of visible time. A
 * background thread adds 100 ms per tick, but only while onPause has not set paused.
 */
package com.rensarex.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class ActivityHelloScreen extends Activity {
	private static final boolean DEBUG = false;
	Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.hello_screen_view);
		
		context = this;
		
		    Thread helloScreenTimer = new Thread() {
		        @Override
		        public void run() {
		          try {
		            long ms = 0;
		            // With helloScreenTime at 2000, the loop needs 20 unpaused ticks of 100 ms, so
		            // time spent in the background does not count.
		            while (helloScreenActive && ms < helloScreenTime) {
		              sleep(100);
		              if (!paused)
		                ms = ms + 100;
		            }
		          } catch (Exception e) {
		          } finally {
		        	  // finish runs whether the loop ends normally or sleep throws.
		        	  finish();
		          }
		        }
		      };
		      helloScreenTimer.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}
	
	long helloScreenTime = 2000;
	boolean paused = false;
	boolean helloScreenActive = true;

}
