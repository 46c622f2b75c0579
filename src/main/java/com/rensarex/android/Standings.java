/*
 * Shows a league standings table in a list, choosing the layout by the current game's sport.
 * onCreate resets the shared static list, starts a DownloadTask for the selected league, wraps the
 * list in a StandingsAdapter and adds a non-selectable footer. The task posts to the standings
 * endpoint and returns either the response body or a marker string naming the failure.
 * onPostExecute turns each marker into an error code for ActivityIncidents, hands a real body to
 * StandingsParser, or shows the empty-text view. The static fields set in onCreate are what the
 * static helpers emptyView and addFooter read.
 */
package com.rensarex.android;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensarex.android.adapters.StandingsAdapter;
import com.rensarex.android.data.StandingsItem;
import com.rensarex.android.helpers.StandingsParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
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

public class Standings extends ListActivity {
	static LayoutInflater inflater;
	/**
	 * A new empty list is created on every onCreate, and the adapter wraps this same instance.
	 */
	public static ArrayList<StandingsItem> list = null;

	public static StandingsAdapter adapter;
	/**
	 * Keeps the last started task so getList can tell whether one is still pending or running.
	 */
	static DownloadTask download = null;
	static TextView view;
	
	static ViewGroup footer;
	

	private static final boolean DEBUG = false;
	
	int id;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// League id used to build the standings request.
		id=ApplicationMain.getLeague();
		
		// Basketball games get their own layout. Every other sport uses the default standings
		// layout.
		if(ActivityIncidents.game.getSportName().equals("basketball")){
			this.setContentView(R.layout.standings_basketball);
		}else{
			this.setContentView(R.layout.standings);
		}
		
		list = new ArrayList<StandingsItem>();
		inflater = getLayoutInflater();

		// The download starts before the adapter exists. onPostExecute runs on the UI thread only
		// after onCreate has returned, so the adapter and views are set by then.
		getList(id);
		adapter=new StandingsAdapter(Standings.this,list);
		
		footer = (ViewGroup) inflater.inflate(R.layout.footer_layout,
				getListView(), false);
		
		// The footer is added before setListAdapter, as older list views require. Passing false
		// makes it non-selectable.
		getListView().addFooterView(footer,null,false);
		view=(TextView)findViewById(R.id.textIfEmpty);
		
		setListAdapter(adapter);
		
	}

	/**
	 * Starts a new download only when none exists or the last one is FINISHED, so repeated calls
	 * while a task is pending or running are ignored.
	 */
	public static void getList(int id) {
		if (download == null || download.getStatus().equals(AsyncTask.Status.FINISHED)) {
			download = new DownloadTask();
			download.execute(id);

		}
	}

	/**
	 * Any exception is swallowed, for example when the layout has no textIfEmpty view and view is
	 * null.
	 */
	private static void emptyView(){
		try{
		    view.setVisibility(View.VISIBLE);
		}catch(Exception e){
		}
	}

	/**
	 * date is in seconds and is multiplied by 1000 for milliseconds, so 60 becomes 60000. A null
	 * Long throws on unboxing.
	 */
	public static void addFooter(Long date){

		TextView update=(TextView)footer.findViewById(R.id.update_time);
		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
		update.setText("UPDATED: "+df.format(date*1000));

	}

	
	public static class DownloadTask extends AsyncTask<Integer, Void, String> {


		String jsonText="";
		ArrayList<StandingsItem> list = null;

		DefaultHttpClient httpClient;
		HttpPost httpPost;
		HttpClient client;
		int statusCode;

		// Returns the response body, or a marker string that onPostExecute maps to an error
		@Override
		protected String doInBackground(Integer... leagueIds) {

			// Only the first league id is used.
			int number=leagueIds[0];
			StringBuilder json = new StringBuilder();
			
				// The outer catch handles failures outside the request itself, such as a malformed
				// URI, and reports them as "Exception".
				try {
					if(this.isCancelled()){

							return json.append("isCancelled").toString();

					}

					httpPost = new HttpPost();
					List<NameValuePair> nameValuePairs;
					nameValuePairs = new ArrayList<NameValuePair>();
					httpPost.setURI(new URI("http://www.scoresfeed.example/mobile/standings2/"+number+"/"));
					// The form body holds a single pair whose name and value are both empty.
					nameValuePairs.add(new BasicNameValuePair(
							"", ""));
					
					if(this.isCancelled()){

						return json.append("isCancelled").toString();

					}
					
					HttpParams httpParameters = new BasicHttpParams();
					// Connect and socket-read timeouts are both 10000 ms, so a stalled server
					// raises one of the timeout exceptions caught below.
					int timeoutConnection = 10000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					int timeoutSocket = 10000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
					httpClient = new DefaultHttpClient();

                    httpPost.setParams(httpParameters);
					
                    httpPost.addHeader("Accept-Encoding", "gzip");
                    
					httpPost.setEntity(new UrlEncodedFormEntity(
							nameValuePairs));

					httpPost.addHeader("X-Requested-With", "XMLHttpRequest");

					try {

						if(this.isCancelled()){
							return json.append("isCancelled").toString();

						}
						
						BasicHttpResponse response;


						response = (BasicHttpResponse) httpClient
								.execute(httpPost);

						statusCode = response.getStatusLine()
								.getStatusCode();
						
						if (statusCode == 200) {
							HttpEntity stringResponse = response.getEntity();
							InputStream in = stringResponse.getContent();
							Header contentEncoding = response.getFirstHeader("Content-Encoding");
						    // The stream is only unwrapped when the server declares gzip encoding.
						    // Otherwise it is read as is.
						    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
						        in = new GZIPInputStream(in);
						    }

							BufferedReader r = new BufferedReader(
									new InputStreamReader(in));
							String line = "";

							// readLine strips line breaks, so the lines are joined with nothing
							// between them.
							while ((line = r.readLine()) != null) {
								json.append(line);
							}
							r.close();

						} else {
							// A non-200 status becomes "error_" plus the code, for example
							// "error_500". onPostExecute ignores it without showing an error.
							return "error_" + statusCode;
						}

					} catch (ConnectTimeoutException e) {
						return json.append("ConnectTimeoutException").toString();
					} catch (SocketTimeoutException e) {
						httpClient.clearResponseInterceptors();
						return json.append("SocketTimeoutException").toString();
					} catch (ClientProtocolException e) {
						return json.append("ClientProtocolException").toString();
					} catch (IOException e) {
						return json.append("IOException").toString();
					} finally {
						// Runs on every path, including the early returns, and always after the
						// body has been fully read.
						httpClient.getConnectionManager().shutdown();
					}
				} catch (Exception e) {
					return json.append("Exception").toString();
				}
				if (this.isCancelled()) {
					return json.append("isCancelled").toString();
				} else {
					jsonText = json.toString();

					return jsonText;
				}
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Cancelled or null results show nothing, but the progress indicator is still hidden
			// below.
			if(result==null||result.equals("isCancelled")){
				
			}else{
				if(result.equals("no internet")){
					ActivityIncidents.showError(-1);
				}else if(result.equals("ConnectTimeoutException")){
					ActivityIncidents.showError(-2);
				}else if(result.equals("SocketTimeoutException")){
					ActivityIncidents.showError(-3);
				}else if(result.equals("ClientProtocolException")){
					ActivityIncidents.showError(-4);
				}else if(result.equals("IOException")){
					ActivityIncidents.showError(-5);
				}else if(result.equals("Exception")){
					ActivityIncidents.showError(0);
				}else if(!result.split("_")[0].equals("error")){
					// A body equal to the text "null" means there are no standings, so the
					// empty-text view is shown instead.
					if(!result.equals("null")){
						ActivityIncidents.hideError();
						try {
							StandingsParser.parser(result);
						} catch (Exception e) {
						}
					}else{
						Standings.emptyView();
					}
					
				}
			}
			// Reached on every result, so progress is hidden whether the download succeeded,
			// failed or was cancelled.
			ActivityIncidents.progressInvisible();
		}
	}
}
