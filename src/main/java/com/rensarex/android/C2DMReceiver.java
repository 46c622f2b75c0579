/*
 * Handles the two cloud-to-device broadcasts. A registration result stores or clears the device id
 * under userID in the default shared preferences; on success, C2DMRegistration sends the id to the
 * backend. An incoming message is handled only when PREF_NOTIFICATION is on (true by default): it
 * opens AdminMessage with its msg and market extras and passes any events extra to
 * ShowNotification.
 */
package com.rensarex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.rensarex.android.helpers.ShowNotification;

public class C2DMReceiver extends BroadcastReceiver {
	 
	String registration;
	
    @Override
    public void onReceive(Context context, Intent intent) {   

        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
        	
        	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            
                registration = intent.getStringExtra("registration_id");
                
                // The checks run in order, so an error extra wins over the others. On error
                // nothing is written, and any userID stored earlier is kept.
                if (intent.getStringExtra("error") != null) {
                        // Registration failed, should try again later.
                } else if (intent.getStringExtra("unregistered") != null) {
                        // unregistration done, new messages from the authorized sender will be rejected
                	editor.putString("userID", "");
                	editor.commit();
                		
                } else if (registration != null) {
                	
                	// The id must be committed before registerToServer runs, because that method
                	// reads userID back from the same preferences.
                	editor.putString("userID", registration);
                	editor.commit();
                	
                	C2DMRegistration.registerToServer(context);
                }
        } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
					// admin sendMessage
					String msg=null;
					String market=null;
					
					Bundle extras=intent.getExtras();
					
		            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		            boolean show = settings.getBoolean("PREF_NOTIFICATION", true);
					
					if (show && extras !=null){
						if (extras.containsKey("msg")){
							msg=extras.getString("msg");
						}
						if (extras.containsKey("market")){
							market=extras.getString("market");
						}
						
						// Either extra alone is enough; the missing one is passed as a null extra.
						if (msg!=null || market!=null){
							Intent notificationIntent = new Intent(context, AdminMessage.class);
			                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			                notificationIntent.putExtra("msg", msg);
			                notificationIntent.putExtra("market", market);
			                context.startActivity(notificationIntent);
			            }
						
						//send notifications for events
						if (extras.containsKey("events")){
							String events=extras.getString("events");

							try{
								// Any exception from building the notifications is swallowed, so
								// the receiver still returns normally.
								ShowNotification.showNotifications(context, 0, events);
							}catch(Exception e){
							
							}
						}
					}
        }
    }
}
