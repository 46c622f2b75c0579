/*
 * Shows the live text comments for the event id stored in ApplicationMain. onCreate fills the
 * static context, list and empty-text view, starts a download through getList, and then binds a
 * LiveCommentsAdapter to that same list. The download task posts to a comments endpoint for the id
 * and returns the body or a marker string. onPostExecute then reports errors through
 * ActivityIncidents.showError, shows the empty view for "null", or parses the body and refills the
 * list in place. The list, adapter, context, view and task are static, so every instance and every
 * caller of getList shares them. After each non-cancelled run, the task calls
 * ActivityIncidents.progressInvisible.
 */
package com.rensarex.android;

import android.app.ListActivity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rensarex.android.adapters.LiveCommentsAdapter;
import com.rensarex.android.data.LiveCommentsItem;
import com.rensarex.android.helpers.InternetCheck;
import com.rensarex.android.helpers.LiveCommentsParser;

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

public class LiveComments extends ListActivity {
	
	/**
	 * Shared with the adapter, so onPostExecute clears and refills it rather than replacing it.
	 */
	static ArrayList<LiveCommentsItem> list=null;
	static LiveCommentsAdapter adapter;
	/**
	 * The application context, which the background task passes to InternetCheck.
	 */
	static Context context;
	int id;
	/**
	 * One static task reference, so at most one download runs at a time across all callers of
	 * getList.
	 */
	static DownloadTask download=null;
	
	/**
	 * Static so the static task can reach it when the server answers "null".
	 */
	static TextView view;
	private static final boolean DEBUG = false;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		id = ApplicationMain.getEvent();
		setContentView(R.layout.live_comments);
		list = new ArrayList<LiveCommentsItem>();
		view=(TextView)findViewById(R.id.textIfEmpty);
	

		// Safe to start before the adapter exists below, because onPostExecute runs on the main
		// thread only after onCreate has returned.
		getList(id);
		
		
		adapter = new LiveCommentsAdapter(this, list);
		setListAdapter(adapter);
	}
	
	/**
	 * Each call creates a new task, since an AsyncTask executes once. A call made while the
	 * previous task is pending or running is ignored.
	 */
	public static void getList(int id) {
			
			if (download == null	|| download.getStatus().equals(AsyncTask.Status.FINISHED)) {
				download = new DownloadTask();
				download.execute(id);
			}
		
	}
	
	private static void emptyView() {
		try{
   		// If view is null, the exception is printed and nothing else happens.
   		view.setVisibility(View.VISIBLE);
    	} catch(Exception e){ e.printStackTrace(); }
   	}
	
	/**
	 * Static nested class, so it holds no reference to an activity and reaches its state only
	 * through the static fields.
	 */
	public static class DownloadTask extends AsyncTask<Integer, Void, String> {

		HttpPost httpPost;
		HttpClient client;
		int statusCode;
		String jsonText="";
		DefaultHttpClient httpClient;

		@Override
		protected String doInBackground(Integer... arg0) {

			// The event id that getList passes to execute.
			int number = arg0[0];
			StringBuilder builder = new StringBuilder();

			String myfinal="";

			 if(InternetCheck.check(context)){
			
				try {
					 if (isCancelled()) return builder.append("isCancelled").toString();
					
				
				
					httpPost = new HttpPost();
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					
					httpPost.setURI(new URI("http://api.scores.example/mobile/comments/"+number+"/"));
					nameValuePairs.add(new BasicNameValuePair("","")); //anything
					
					
					 if (isCancelled()) return builder.append("isCancelled").toString();
					
					 // Same limits as the list download: 15000 ms to connect and 20000 ms to wait
					 // for data, surfacing as the timeout exceptions caught below.
					 HttpParams httpParameters = new BasicHttpParams();
						 // Set the timeout in milliseconds until a connection is established.
						 int timeoutConnection = 15000;
						 HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
						 // Set the default socket timeout (SO_TIMEOUT) 
						 // in milliseconds which is the timeout for waiting for data.
						 int timeoutSocket = 20000;
						 HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				         httpClient = new DefaultHttpClient();

						 // Prepare a request object
						httpPost.setParams(httpParameters);
						httpPost.addHeader("Accept-Encoding", "gzip");
						httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						httpPost.addHeader("X-Requested-With", "XMLHttpRequest");
					    // Execute the request
			            try{
			            	 if (isCancelled()) return builder.append("isCancelled").toString();
			            	 
							 BasicHttpResponse response = (BasicHttpResponse) httpClient.execute(httpPost);
							
							 statusCode = response.getStatusLine().getStatusCode();
							
						     // Any other status returns "error_<status>", which onPostExecute
						     // splits back into an int; for example, "error_404" leads to
						     // showError(404).
						     if (statusCode == 200) {
						    	//get InputStream so we can transform into json string
						        
						    	 InputStream instream = response.getEntity().getContent();
									Header contentEncoding = response.getFirstHeader("Content-Encoding");
									if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
									   instream = new GZIPInputStream(instream);
									}

									BufferedReader reader = new BufferedReader(new InputStreamReader(instream));

									 String line;

								// readLine drops line terminators, so a multi-line body is joined
								// into one string.
								while ((line = reader.readLine()) != null) {

								builder.append(line);
								}
								reader.close();

								    	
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
							  // Shuts the connection manager down on every exit from the try,
							  // including the early returns.
							  httpClient.getConnectionManager().shutdown();
						  }
				} catch (Exception e) {
					myfinal ="Exception";
					// onPostExecute shows "Exception" as an unknown error.
					return builder.append(myfinal).toString(); 
				}
				 if (isCancelled()) return builder.append("isCancelled").toString();
			 	 jsonText=builder.toString();
			 	 // Unlike the list download, the body is returned untrimmed.
			 	 myfinal = jsonText;
			 	 
			 } else{
				 myfinal = "no internet";
			 }

			 return myfinal;
			
		}// end do in backgroung

		@Override
		protected void onPostExecute(String result) {
			// Null and "isCancelled" skip the handling, but the progress indicator is still hidden
			// below.
			if (result != null && !result.equals("isCancelled")) {
				if(result.equals("no internet")){	
					ActivityIncidents.showError(-1);	
				} else if(result.equals("ConnectTimeoutException")){
					ActivityIncidents.showError(-2);	
				} else if(result.equals("SocketTimeoutException")){
					ActivityIncidents.showError(-3);	
				} else if(result.equals("ClientProtocolException")){
					ActivityIncidents.showError(-4);
				} else if(result.equals("IOException")){
					ActivityIncidents.showError(-5);
				} else if(result.equals("Exception")){
					ActivityIncidents.showError(0);
				} else if (!result.split("_")[0].equals("error")){
				
				//parser
				if(result.equals("null")) {
					emptyView();
					}
				else {
					// The error is hidden before parsing. If parsing or the refill throws, the
					// exception is swallowed and the previous list stays on screen.
					try {
					ActivityIncidents.hideError();
					ArrayList<LiveCommentsItem> hellper = LiveCommentsParser.parseLiveComments(result);
					// Cleared and refilled in place because the adapter holds this list.
					list.clear();
					
					for(int i=0;i<hellper.size();i++){
						list.add(hellper.get(i));
					}
					adapter.notifyDataSetChanged();
					
					} catch (Exception e) { }
					
				}
				} else {
					ActivityIncidents.showError(Integer.parseInt(result.split("_")[1]));
				}
			}
			// Runs for every result that reaches onPostExecute, whatever branch was taken.
			ActivityIncidents.progressInvisible();
		}
	}
}
