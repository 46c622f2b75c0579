/*
 * Shows one day's games for the selected sport and country in a list, loading them from the server
 * on a background task. onActivityCreated reads the "num" argument, builds the backing list and
 * adapter if there are none, binds the adapter and calls refreshScore, which starts a DownloadTask
 * only when no earlier one is pending or running. The task returns either the response body or a
 * marker string. onPostExecute turns markers into ActivityRensarex.showError codes, or parses the
 * body into Game items that replace the contents of gameList. gameList is the same instance the
 * adapter holds, so it is always cleared and refilled in place rather than reassigned. Tapping a
 * row opens FilterLeague or ActivityIncidents, chosen by the game's error code.
 */
package com.rensarex.android;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.rensarex.android.adapters.AdapterGame;
import com.rensarex.android.data.Game;
import com.rensarex.android.helpers.CalculateDate;
import com.rensarex.android.helpers.InternetCheck;
import com.rensarex.android.helpers.Parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ListCountry extends ListFragment {
	/**
	 * Set from getActivity in onActivityCreated and cleared in onDestroy; refreshScore starts
	 * nothing while it is null, and the task hands it to InternetCheck.
	 */
	Context context;
	/**
	 * Taken from the "num" argument, defaulting to 1; the task uses it only in its log tags.
	 */
	int id;
	private static final boolean DEBUG = false;

	/**
	 * The adapter holds this same list, so updates must clear and add to it and then call
	 * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
	 */
	public ArrayList<Game> gameList;
	/**
	 * Kept so refreshScore can tell whether a download is still pending or running before it
	 * starts another.
	 */
	private DownloadTask downloadTask;
	AdapterGame myAdapter = null;
	
	static FragmentManager mManager;

	
	/**
	 * The null checks let this run before onActivityCreated or after onDestroy; any exception is
	 * swallowed.
	 */
	public void clearList(){
		try{   
			if(gameList!=null)
				gameList.clear();
		    if(myAdapter!=null)
			myAdapter.notifyDataSetChanged();
			} catch (Exception e) { }
	};
	
	/**
	 * Stores num under "num" in the argument bundle, which onActivityCreated reads back into id;
	 * arguments survive the framework recreating the fragment.
	 */
	static ListCountry newInstance(int num) {
		ListCountry f = new ListCountry();
		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();		
		// Nulling these makes a still-running task's onPostExecute skip the list update: the
		// gameList checks skip the refill, and notifyDataSetChanged on a null adapter throws
		// inside a catch.
		gameList=null;
		myAdapter=null;

		context=null; 
		mManager=null; 

		downloadTask=null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.w("izvrsavanje------","kontrola 5");
		super.onActivityCreated(savedInstanceState);
		id = getArguments() != null ? getArguments().getInt("num") : 1;
		
		
		context=getActivity();
		// When the fragment instance survives and only its activity is recreated, the existing
		// list and adapter are reused and rebound instead of rebuilt.
		if(myAdapter==null){
            gameList=new ArrayList<Game>();
            myAdapter = new AdapterGame(context, gameList);
            Log.w("izvrsavanje------","kontrola 6");
            
        }			
		
		setListAdapter(myAdapter);		
		
		// Runs after context is set, because refreshScore does nothing while context is null.
		refreshScore();
	}	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	
	
	/**
	 * Error code -6 marks the empty-favourites placeholder and opens FilterLeague. Codes -3, -4
	 * and -5 are placeholder rows (onPostExecute builds a -3 "no live" row) and do nothing. Any
	 * other row opens ActivityIncidents with the Game as "myGame" and records its event and stage
	 * ids in ApplicationMain. A stale position that throws IndexOutOfBoundsException is ignored.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent details;
		try{
		Game event = (Game) myAdapter.getItem(position);
		if(event.getError()==-6){
			//empty set for favourits
			startActivity(new Intent(getActivity(),FilterLeague.class));
			
		} else if(event.getError()==-3||event.getError()==-5||event.getError()==-4){
			
		} else {
		    details = new Intent(context,ActivityIncidents.class);	
		    // NO_HISTORY keeps the details activity out of the back stack once the user leaves it.
		    details.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		    details.putExtra("myGame",event);	    
		    ApplicationMain.setEvent(event.getEventID());
		    ApplicationMain.setLeague(event.getStageID());
		    startActivity(details);
		}
		} catch(IndexOutOfBoundsException e) { 
		}
	}
	
	public void enablePersistentSelection() {

	        // getListView throws if the fragment's view has not been created yet.
	        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);   
	}
	
	/**
	 * An AsyncTask can execute only once, so each refresh needs a new instance. A call made while
	 * the previous task is pending or running is dropped, not queued.
	 */
	public void refreshScore() {
		try{
           	if (context != null)
			if (downloadTask == null|| downloadTask.getStatus().equals(
					AsyncTask.Status.FINISHED)) {
			  downloadTask = new DownloadTask();	
		      downloadTask.execute();
		      Log.w("izvrsavanje------","kontrola 7");
			}
       
	}catch(Exception e){ }
}

	
	/**
	 * Inner (non-static) class, so it reads the fragment's context, id, gameList and myAdapter
	 * directly.
	 */
	public class DownloadTask extends AsyncTask<Void, Void, String> {
		
		HttpPost httpPost;
		HttpClient client;
		int statusCode;
		String jsonText="";
		ArrayList<Game> list=null;
		DefaultHttpClient httpClient;
		
		@Override
		protected void onPreExecute(){
			Log.w("izvrsavanje------","kontrola 8");
		}

		/**
		 * Results are: the trimmed body on status 200; "error_<status>" for other statuses; the
		 * exception's class name for the four caught I/O exceptions; "isCancelled" when cancelled;
		 * "no internet" when InternetCheck fails. Other exceptions reach the outer catch, and the
		 * final status check turns them into "error_" plus the last status code, e.g. "error_0"
		 * when no response arrived.
		 */
		@Override
		protected String doInBackground(Void... arg0) {
			Log.w("izvrsavanje------","kontrola 9");
			StringBuilder builder = new StringBuilder();

			String myfinal="";
			
		 if(InternetCheck.check(context)){
		 Log.w("izvrsavanje------","kontrola 10");
			try {
				 if (isCancelled()) return builder.append("isCancelled").toString();
				
			
			
				httpPost = new HttpPost();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				// The path is the lower-cased sport name, CountryLeagues.ID and the formatted date
				// of CountryLeagues.cal, each followed by a slash. These static values are read on
				// the background thread at the moment the request is built.
				httpPost.setURI(new URI("http://api.scores.example/mobile/" + ApplicationMain.getSportName().toLowerCase()+"/"+ CountryLeagues.ID +"/"+ CalculateDate.getDate(CountryLeagues.cal.getTime()) +"/"));
		
				nameValuePairs.add(new BasicNameValuePair("scheduled","1"));
				
				Log.w("country request " + id, "http://api.scores.example/mobile/" + ApplicationMain.getSportName().toLowerCase()+"/"+ CountryLeagues.ID +"/"+ CalculateDate.getDate(CountryLeagues.cal.getTime()) +"/");
				
				
				 if (isCancelled()) return builder.append("isCancelled").toString();
				
				 Log.w("izvrsavanje------","kontrola 10.1");
				 // Connecting beyond 15000 ms raises ConnectTimeoutException; waiting beyond 20000
				 // ms for data raises SocketTimeoutException. Both are caught below.
				 HttpParams httpParameters = new BasicHttpParams();
					 // Set the timeout in milliseconds until a connection is established.
					 int timeoutConnection = 15000;
					 HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					 // Set the default socket timeout (SO_TIMEOUT) 
					 // in milliseconds which is the timeout for waiting for data.
					 int timeoutSocket = 20000;
					 HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			         httpClient = new DefaultHttpClient();
			         Log.w("izvrsavanje------","kontrola 10.2");
					 // Prepare a request object
					httpPost.setParams(httpParameters);
					// The response is wrapped in GZIPInputStream only if its Content-Encoding
					// header actually says gzip.
					httpPost.addHeader("Accept-Encoding", "gzip");
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					httpPost.addHeader("X-Requested-With", "XMLHttpRequest");
				    // Execute the request
		            Log.w("izvrsavanje------","kontrola 10.3");
		            try{
		            	 if (isCancelled()) return builder.append("isCancelled").toString();
		            	 Log.w("izvrsavanje------","kontrola 10.4");
		            	 
						 BasicHttpResponse response = (BasicHttpResponse) httpClient.execute(httpPost);
						
						 statusCode = response.getStatusLine().getStatusCode();

					     // A non-200 status returns at once; the finally block still shuts the
					     // connection manager down.
					     if (statusCode == 200) {
					    	 Log.w("izvrsavanje------","kontrola 10.5");
					    	//get InputStream so we can transform into json string
								
					    	 InputStream instream = response.getEntity().getContent();
								Header contentEncoding = response.getFirstHeader("Content-Encoding");
								if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
								   instream = new GZIPInputStream(instream);
								}

								BufferedReader reader = new BufferedReader(new InputStreamReader(instream));

								int c;
								// Reads one char at a time through an InputStreamReader using the
								// platform default charset.
								while ((c = reader.read()) != -1) {

								builder.append((char) c);
								}

								instream.close();
								reader.close();
								Log.w("izvrsavanje------","kontrola 10.6");
					     } else {
					    	 myfinal="error_" + statusCode;
					    	 return myfinal;
					    	 }		
					 } catch (ConnectTimeoutException e){
						 myfinal = "ConnectTimeoutException"; 
						 return builder.append(myfinal).toString(); 
					 } catch (SocketTimeoutException e1){ 
							if (httpClient != null ) {
								   httpClient.clearResponseInterceptors();
								  
								}
							 myfinal = "SocketTimeoutException";
							 return builder.append(myfinal).toString(); 
					  } catch (ClientProtocolException e) { 
						 myfinal = "ClientProtocolException";
						  
						  return builder.append(myfinal).toString(); 
					  } catch (IOException e) { 
						  myfinal = "IOException";
						  
						  return builder.append(myfinal).toString(); 
					  } finally {
						  // Runs on every path out of the try, including the early returns above.
						  httpClient.getConnectionManager().shutdown();
					  }
		            httpClient=null;
		            httpPost = null;
			} catch (Exception e) {
				myfinal ="Exception";
				builder.append(myfinal);
			}
			 if (isCancelled()) return builder.append("isCancelled").toString();
		 	 jsonText=builder.toString();	
		 	 Log.w("json countries " + id, jsonText );
		 	 // statusCode is 200 here only when the body was read. Trimming lets the exact
		 	 // comparisons in onPostExecute, such as "null", match.
		 	 if(statusCode==200) myfinal = jsonText.trim();
		 	 else myfinal = "error_" + statusCode;
		 } else{
			 myfinal = "no internet";
		 }

		 return myfinal;
		}// end do in backgroung

		@Override
		protected void onPostExecute(String result) {
			Log.w("izvrsavanje","kontrola 11 " + result);
			super.onPostExecute(result);
			// Null and "isCancelled" skip all handling, but the adapter refresh at the end still
			// runs.
			if (result != null && !result.equals("isCancelled")) {
			try{
				if(result.equals("no internet")){		
					ActivityRensarex.showError(-1);
				} else
				if(result.equals("ConnectTimeoutException")){
					ActivityRensarex.showError(-2);
				} else
				if(result.equals("SocketTimeoutException")){
					ActivityRensarex.showError(-3);
				} else
				if(result.equals("ClientProtocolException")){
					ActivityRensarex.showError(-4);
				} else
				if(result.equals("IOException")){
					ActivityRensarex.showError(-5);
				} else
				if(!result.equals("[ - ]") && !result.split("_")[0].equals("error")) {
					Log.w("izvrsavanje","kontrola 12");
					//parser
					if(result.equals("null")||result.equals("{\"live\":null,\"scheduled\":null}")){
					    list = new ArrayList<Game>();
						  list.add(new Game(-3,getString(R.string.no_live),"","",false,0,0));
					}else {list = Parser.parseList(result,Parser.ON_SCREEN,getActivity());
					Log.w("izvrsavanje","kontrola 13 " + list.size() + list.toString());}
				
			    int i = 0;
				// Cleared in place because the adapter holds this instance.
				if( gameList!=null){ gameList.clear(); }
		        
				try{
		        for(;i<list.size();i++){
		        	if( gameList!=null){ gameList.add(list.get(i));
		        	Log.w("izvrsavanje","kontrola 14 multiple");}
		        }
				} catch(Exception e){ }
				try{
					myAdapter.notifyDataSetChanged();
					// Replaces the progress indicator with the list; it throws if the fragment has
					// no view, which the catch absorbs.
					setListShown(true); 					
				}catch(Exception e){ }
				}
		       
			} catch(Exception e){ return; }
			}
			try{
				myAdapter.notifyDataSetChanged();
			}catch(Exception e){ }
		}

		

		@Override
		protected void onCancelled(){
			// AsyncTask calls onCancelled instead of onPostExecute after cancellation, so this
			// only releases connections held by the HTTP clients.
			if(client!=null) client.getConnectionManager().shutdown();
			if(httpClient!=null) httpClient.getConnectionManager().shutdown();
		}		
	} //====end async download task=====
}
