/*
 * Registers the device for push messages and reports its id, followed game ids and per-sport
 * notification choices to the backend. checkUserIDexist asks the platform for a registration id
 * and calls registerToServer straight away; C2DMReceiver calls registerToServer again when the id
 * arrives. registerToServer copies the stored userID and the context into static fields and starts
 * a RegistrationTask. That task waits five seconds, collects game ids with getIDs, builds each
 * sport's list with getNotificationSettings and posts everything as a form. Because these fields
 * are shared, a later registerToServer call overwrites userID and savedContext for any task still
 * running.
 */
package com.rensarex.android;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class C2DMRegistration{
	
    private final static boolean DEBUG = false;
    
	/**
	 * registerToServer writes these; the background task and getNotificationSettings read them,
	 * the latter using savedContext to reach preferences. getNotificationSettings therefore needs
	 * registerToServer to have run first.
	 */
	static String userID;
	static Context savedContext;
	static RegistrationTask registration;
	
	static String events="";
	
    private static void getIDs(Context context){
    	events="";
    	
    	ContentResolver resolver = context.getContentResolver();
		
    	Cursor cursor = resolver.query(MyGameDB.CONTENT_URI1, null, null, null, null);
    	if (cursor!=null) cursor.close();
    	cursor = resolver.query(MyGameDB.CONTENT_URI1, null, null, null, null);
		
        // Appends column 0 of each row followed by a comma, so ids 12 and 34 give "12,34,". An
        // empty or null result leaves events empty, and a row whose column 0 cannot be read as an
        // int is skipped.
        if (cursor!=null && cursor.moveToFirst()) {
        	events="";
        	do {
            	try{
            		events=events+cursor.getInt(0)+",";
            	}catch(Exception e){
            		
            	}
        	}while (cursor.moveToNext());
        }
        // If the query returned null, this close throws and the catch swallows the exception.
        try{
        	cursor.close();
        }catch(Exception e){
        	
        }
    }
	
	/**
	 * When PREF_NOTIFICATION is false (default true), no task starts, although userID and
	 * savedContext are still updated. Otherwise an unfinished task is cancelled with interrupt
	 * before a fresh one starts. If the old task is still in its five-second sleep, the interrupt
	 * ends the sleep and isCancelled then skips its post.
	 */
	public static void registerToServer(Context context){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        
		userID=settings.getString("userID", "");
		
        boolean showNotification = settings.getBoolean("PREF_NOTIFICATION", true);

        savedContext=context;

        if (showNotification){
        
	        if (registration!=null && !registration.getStatus().equals(AsyncTask.Status.FINISHED)) {
	        	registration.cancel(true);
	        	
	        	registration=new RegistrationTask();
	        	registration.execute();
	        	
	        }else{
	        	registration=new RegistrationTask();
	        	registration.execute();
	        }
        
        }
	}
	
	public static void checkUserIDexist(Context context){
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(), 0);
		registrationIntent.putExtra("app", pendingIntent);
		registrationIntent.putExtra("sender", "push-sender@mail.example");
		// startService returns at once, so the registerToServer call that follows uses whatever
		// userID is stored now, possibly an empty one. When the id arrives, the receiver's call
		// cancels that task if it is still waiting.
		context.startService(registrationIntent);

    	//register to server with user ID
    	registerToServer(context);
	}
	
	/**
	 * Builds the comma-separated names of the enabled notification kinds for one sport.
	 * PREF_NOTIFICATION_DETAILD is split on commas and any token other than true or false is
	 * dropped, which shifts every later flag one place. The remaining flags are read by fixed
	 * index: football 0–4, basketball 5–9, ice-hockey 10–15, tennis 16–19, handball 20–23,
	 * baseball 24–26.
	 */
	public static String getNotificationSettings(String sport) {
		
		String toParse = PreferenceManager.getDefaultSharedPreferences(savedContext).getString("PREF_NOTIFICATION_DETAILD", "");
		
		//generate default 
		if (toParse==null || toParse.equals("")){
			// The default holds 33 flags, and split ignores the trailing comma. For football,
			// indices 0 to 4 are false,true,true,false,true, so halftime, score and finish are
			// enabled.
			toParse="false,true,true,false,true,false,false,true,false,true,false,false,true,true,false,true,true,false,true,true,false,true,false,true,false,true,true,false,true,true,false,true,true,";
		}
		
		String[] settingsString=toParse.split(",");
		ArrayList<Boolean> hellper=new ArrayList<Boolean>();
		
		for (String i : settingsString){
            if (i.equals("false")) hellper.add(false);
            else if (i.equals("true")) hellper.add(true);
        }
		
		String rez="";
		
		try{
			HashMap<String, Boolean> mapa = new HashMap<String, Boolean>();
		
			//football
			if (sport.toLowerCase().equals("football")){
				mapa.put("start", hellper.get(0));//start
				mapa.put("halftime", hellper.get(1));//halftime
				mapa.put("score", hellper.get(2));//score
				mapa.put("redcard", hellper.get(3));//redcard
				mapa.put("finish", hellper.get(4));//finish
			}
			
			//basketball
			if (sport.toLowerCase().equals("basketball")){
				mapa.put("start", hellper.get(5));//start
				
				mapa.put("quarter_start", hellper.get(6));//quarter
				
				mapa.put("halftime", hellper.get(7));//halftime
				mapa.put("score", hellper.get(8));//score
				mapa.put("finish", hellper.get(9));//finish
			}
			
			//hockey
			if (sport.toLowerCase().equals("ice-hockey")){
				mapa.put("start", hellper.get(10));//start
				
				mapa.put("period_start", hellper.get(11));//period
				mapa.put("score", hellper.get(12));//score
				mapa.put("ot_start", hellper.get(13));//overtime
				mapa.put("pen_start", hellper.get(14));//shots
				mapa.put("finish", hellper.get(15));//finish
			}
			
			//tennis
			if (sport.toLowerCase().equals("tennis")){
				mapa.put("start", hellper.get(16));//start
				
				mapa.put("set_start", hellper.get(17));//set
				mapa.put("set_score", hellper.get(18));//set score
				mapa.put("finish", hellper.get(19));//finish
			}
			
			//handball
			if (sport.toLowerCase().equals("handball")){
				mapa.put("start", hellper.get(20));//start
				mapa.put("halftime", hellper.get(21));//halftime
				mapa.put("score", hellper.get(22));//score
				mapa.put("finish", hellper.get(23));//finish
			}
			
			//baseball
			if (sport.toLowerCase().equals("baseball")){
				mapa.put("start", hellper.get(24));//start
				mapa.put("score", hellper.get(25));//score
				mapa.put("finish", hellper.get(26));//finish
			}
			
			//generate string of selected notification
			Iterator<String> iter = mapa.keySet().iterator();
			do {
				 String key = iter.next().toString();
				 if (mapa.get(key)) rez = rez + key + ",";
			} while(iter.hasNext());
		}catch(Exception e){
			
		}
		return rez;
	}
	
	public static class RegistrationTask extends AsyncTask<Void, Void, Void>{
	    HttpPost httpPost;
	    DefaultHttpClient httpClient;


	    @Override
	    protected Void doInBackground(Void... params) {
	    	
	    	//wait 5s before registering
	    	try{
	    		// A cancel during this sleep interrupts it. The exception is ignored, and the
	    		// isCancelled check below then skips the post.
	    		Thread.sleep(5 *1000);
	    	}catch (InterruptedException e) {}
	    	
    		getIDs(savedContext);
	    	
    		try{
    			
	    		if (isCancelled()){
	    			
	    		}else{
	    			String versionCode ="";
	    			
	    			versionCode = savedContext.getPackageManager()
	    					.getPackageInfo(savedContext.getPackageName(), 0).versionCode+"";

	    			httpPost = new HttpPost();
	    			
	    			List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
	    	        // The form fields are registrantID, events, version, and one field per sport
	    	        // named as getNotificationSettings expects.
	    	        httpPost.setURI(new URI(ApplicationMain.HOST+"/mobile/register/"));
	    	        nameValuePairs.add(new BasicNameValuePair("registrantID",userID));//userID
	    	        nameValuePairs.add(new BasicNameValuePair("events","" + events));
	    	        nameValuePairs.add(new BasicNameValuePair("version",versionCode));//version
	    	        
	    	        //get all settings
	    	        nameValuePairs.add(new BasicNameValuePair("football",getNotificationSettings("football")));
	    	        nameValuePairs.add(new BasicNameValuePair("basketball",getNotificationSettings("basketball")));
	    	        nameValuePairs.add(new BasicNameValuePair("handball",getNotificationSettings("handball")));
	    	        nameValuePairs.add(new BasicNameValuePair("baseball",getNotificationSettings("baseball")));
	    	        nameValuePairs.add(new BasicNameValuePair("tennis",getNotificationSettings("tennis")));
	    	        nameValuePairs.add(new BasicNameValuePair("ice-hockey",getNotificationSettings("ice-hockey")));
	    	        
	    			
	    			// Set the timeout in milliseconds until a connection is established.
	    	        HttpParams httpParameters = new BasicHttpParams();
	    	        
	    	        // Connect and read timeouts are both 10 s; a read timeout lands in the
	    	        // SocketTimeoutException catch.
	    	        int timeoutConnection = 10000;
	    	        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	    	        
	    	        int timeoutSocket = 10000;
	    	        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	    	        
	    			httpClient = new DefaultHttpClient();
	    			
	    			httpPost.setParams(httpParameters);
	    			httpPost.addHeader("Accept-Encoding", "gzip");
	    			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    			httpPost.addHeader("X-Requested-With", "XMLHttpRequest");
	    		
		    		try{

		    			BasicHttpResponse response = (BasicHttpResponse) httpClient.execute(httpPost);
		    			
		    			StringBuilder builder = new StringBuilder();

		    			InputStream content=response.getEntity().getContent();

		                Header contentEncoding=response.getFirstHeader("Content-Encoding");
		                if (contentEncoding!=null && contentEncoding.getValue().equalsIgnoreCase("gzip")){
		                    content=new GZIPInputStream(content);
		                }

		                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
		                
		                String line = null;
		                while ((line = reader.readLine()) != null) {
		                    builder.append(line);
		                }
		                reader.close();
		            }catch(SocketTimeoutException e){
		            	httpClient.clearResponseInterceptors();
		                
		            }catch (ClientProtocolException e) {

		            } catch (IOException e) {
		            }
		    		// Runs after the request succeeds or fails with a timeout, protocol or I/O
		    		// error, and releases the client's connections.
		    		httpClient.getConnectionManager().shutdown();
	    		}

    		}catch(Exception e){
    		}

	        return null;
	    }



	    @Override
	    protected void onCancelled() { 
	        // httpClient stays null when the task is cancelled before the request is built, which
	        // is why it is checked here.
	        if (httpClient!=null) httpClient.getConnectionManager().shutdown();
	    }
	    
	}
}
