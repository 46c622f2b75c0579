/*
 * Shows match statistics for the current event, with each home value beside its away value.
 * onCreate fills in the team names, binds the statistic TextViews into static fields and calls
 * getStatistics. getStatistics starts a QueryTask only when none is running, and shows progress.
 * The task first checks connectivity, then posts to the statistics endpoint and returns either the
 * body or a marker string naming the failure. onPostExecute turns markers into error codes for
 * ActivityIncidents, or parses the body into mapa and calls populateView. populateView copies each
 * value that is present into its TextView. All of this state is static and shared between the
 * activity and the task.
 */
package com.rensarex.android;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.rensarex.android.helpers.InternetCheck;
import com.rensarex.android.helpers.StatisticsParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Statistics extends Activity {
	/**
	 * Maps each statistic key to its display text. It is null until the first successful parse.
	 */
	static HashMap<String,String> mapa;
	
	private static final boolean DEBUG = false;
	
	/**
	 * Application context, which InternetCheck uses from the background thread.
	 */
	static Context context;
	
	static QueryTask download;
	
	static TextView team1,team2;
	
	
	/**
	 * Each statistic has a home view ending in H and an away view ending in A. The map keys differ
	 * in places, for example sOnTh fills sOnTH and yellowH fills yellowCardH.
	 */
	static TextView sOnTH,sOnTA,sOffTH,sOffTA,cornersH,cornersA,offsideH,offsideA,yellowCardH,yellowCardA,
				redCardH,redCardA,possessionH,possessionA,positionH,positionA,pointsH,pointsA,spgH,spgA,
				spghH,spghA,spgaH,spgaA;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context=getApplicationContext();
		
		setContentView(R.layout.statistics);
		
		team1=(TextView)findViewById(R.id.home_team);
		team2=(TextView)findViewById(R.id.away_team);
		// If game is not set, the null access throws here and is logged, and the team names stay
		// as the layout defines them.
		try{
		if(team1!=null)team1.setText(ActivityIncidents.game.getHomeTeam());
		if(team2!=null)team2.setText(ActivityIncidents.game.getAwayTeam());
		}catch(Exception e){
			e.printStackTrace();
		}
		
		sOnTH=(TextView)findViewById(R.id.sOnTH);
		sOnTA=(TextView)findViewById(R.id.sOnTA);
		sOffTH=(TextView)findViewById(R.id.sOffTH);
		sOffTA=(TextView)findViewById(R.id.sOffTA);
		cornersH=(TextView)findViewById(R.id.cornersH);
		cornersA=(TextView)findViewById(R.id.cornersA);
		// The offside fields are bound to ids spelled offsides.
		offsideH=(TextView)findViewById(R.id.offsidesH);
		offsideA=(TextView)findViewById(R.id.offsidesA);
		yellowCardH=(TextView)findViewById(R.id.yellowCardH);
		yellowCardA=(TextView)findViewById(R.id.yellowCardA);
		redCardH=(TextView)findViewById(R.id.redCardH);
		redCardA=(TextView)findViewById(R.id.redCardA);
		possessionH=(TextView)findViewById(R.id.possessionH);
		possessionA=(TextView)findViewById(R.id.possessionA);
		positionH=(TextView)findViewById(R.id.table_positionH);
		positionA=(TextView)findViewById(R.id.table_positionA);
		pointsH=(TextView)findViewById(R.id.pointsH);
		pointsA=(TextView)findViewById(R.id.pointsA);
		spgH=(TextView)findViewById(R.id.spgH);
		spgA=(TextView)findViewById(R.id.spgA);
		// The spgh and spga fields are bound to ids with a doubled last letter, spghh and spgaa.
		spghH=(TextView)findViewById(R.id.spghhH);
		spghA=(TextView)findViewById(R.id.spghhA);
		spgaH=(TextView)findViewById(R.id.spgaaH);
		spgaA=(TextView)findViewById(R.id.spgaaA);
		
		
		getStatistics();
	}
	
	public static void getStatistics(){

		// Same guard as Standings.getList: a new task starts only if none exists or the previous
		// one has FINISHED.
		if (download == null
				|| download.getStatus().equals(AsyncTask.Status.FINISHED)) {
			download = new QueryTask();
			download.execute();
			
			
			
			// Progress is shown only when a task actually starts. onPostExecute hides it again.
			ActivityIncidents.progressVisible();
		}
	}
	
	/**
	 * Keys missing from mapa leave the view's previous text in place. If mapa is null, the first
	 * lookup throws and nothing is updated. Any exception stops the remaining assignments.
	 */
	public static void populateView(){

		try{
			// Prefixing "" makes setText receive a String.
			if(mapa.get("sOnTh")!=null)sOnTH.setText(""+mapa.get("sOnTh"));
			if(mapa.get("sOnTa")!=null)sOnTA.setText(""+mapa.get("sOnTa"));
			if(mapa.get("sOffTh")!=null)sOffTH.setText(""+mapa.get("sOffTh"));
			if(mapa.get("sOffTa")!=null)sOffTA.setText(""+mapa.get("sOffTa"));
			if(mapa.get("cornersH")!=null)cornersH.setText(""+mapa.get("cornersH"));
			if(mapa.get("cornersA")!=null)cornersA.setText(""+mapa.get("cornersA"));
			if(mapa.get("offsideH")!=null)offsideH.setText(""+mapa.get("offsideH"));
			if(mapa.get("offsideA")!=null)offsideA.setText(""+mapa.get("offsideA"));
			if(mapa.get("yellowH")!=null)yellowCardH.setText(""+mapa.get("yellowH"));
			if(mapa.get("yellowA")!=null)yellowCardA.setText(""+mapa.get("yellowA"));
			if(mapa.get("redH")!=null)redCardH.setText(""+mapa.get("redH"));
			if(mapa.get("redA")!=null)redCardA.setText(""+mapa.get("redA"));
			if(mapa.get("possessionH")!=null)possessionH.setText(""+mapa.get("possessionH"));
			if(mapa.get("possessionA")!=null)possessionA.setText(""+mapa.get("possessionA"));
			if(mapa.get("positionH")!=null)positionH.setText(""+mapa.get("positionH"));
			if(mapa.get("positionA")!=null)positionA.setText(""+mapa.get("positionA"));
			if(mapa.get("pointsH")!=null)pointsH.setText(""+mapa.get("pointsH"));
			if(mapa.get("pointsA")!=null)pointsA.setText(""+mapa.get("pointsA"));
			
			if(mapa.get("spgH")!=null)spgH.setText(""+mapa.get("spgH"));
			if(mapa.get("spgA")!=null)spgA.setText(""+mapa.get("spgA"));
			if(mapa.get("spghH")!=null)spghH.setText(""+mapa.get("spghH"));
			if(mapa.get("spghA")!=null)spghA.setText(""+mapa.get("spghA"));
			if(mapa.get("spgaH")!=null)spgaH.setText(""+mapa.get("spgaH"));
			if(mapa.get("spgaA")!=null)spgaA.setText(""+mapa.get("spgaA"));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
/**
 * Takes no input. The event id is read from ApplicationMain when the request is built.
 */
public static class QueryTask extends AsyncTask<Void, Void, String> {
	

	String jsonText=""; 
	
	DefaultHttpClient httpClient;
	HttpPost httpPost;
	
	// Returns the response body, or a marker string that onPostExecute maps to an error
	@Override
	protected String doInBackground(Void... params) {
		StringBuilder json = new StringBuilder();
		// Stays null unless there is no connection, in which case it becomes "no internet", which
		// onPostExecute maps to error -1.
		String res = null;
		
		// The connectivity check runs on the background thread, before any request is built.
		if (InternetCheck.check(context)) {
			try{
				
				if(this.isCancelled()){

					return json.append("isCancelled").toString();

				}
				
				httpPost = new HttpPost();
				List<NameValuePair> nameValuePairs;
				nameValuePairs = new ArrayList<NameValuePair>();
				httpPost.setURI(new URI("http://www.scoresfeed.example/mobile/statistics/"+ApplicationMain.getEvent()+"/"));
				nameValuePairs.add(new BasicNameValuePair(
						"", ""));
				
			
				HttpParams httpParameters = new BasicHttpParams();
				// Connect and socket-read timeouts are both 10000 ms. They surface as
				// ConnectTimeoutException and SocketTimeoutException, which are caught below.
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
				
				try{
					
					if(this.isCancelled()){
						return json.append("isCancelled").toString();

					}
					
					BasicHttpResponse response = (BasicHttpResponse) httpClient
							.execute(httpPost);

					int status = response.getStatusLine()
							.getStatusCode();
					
					// Logs every response status under the tag "status".
					Log.w("status", "--"+status);

					// For any other status nothing is appended, so the task returns an empty
					// string, and onPostExecute passes it to the parser.
					if (status == 200) {

						HttpEntity stringResponse = response.getEntity();
						InputStream in = stringResponse.getContent();
						Header contentEncoding = response.getFirstHeader("Content-Encoding");
					    // The stream is only unwrapped when the response declares gzip content
					    // encoding.
					    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					        in = new GZIPInputStream(in);
					    }

						
						BufferedReader r = new BufferedReader(
								new InputStreamReader(in));
						String line = "";

						// Line breaks are dropped, so the body reaches the parser as one joined
						// string.
						while ((line = r.readLine()) != null) {
							json.append(line);
						}
						r.close();


					} else {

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
					// Shuts down the client on every path, including the returns in the catch
					// blocks, after the body has been read.
					httpClient.getConnectionManager().shutdown();
				}
	} catch (Exception e) {
		return json.append("Exception").toString();
	}
			// Checked once more after the download, so a task cancelled mid-read reports
			// "isCancelled" instead of a partial body.
			if (this.isCancelled()) {
				return json.append("isCancelled").toString();
			} else {
				jsonText = json.toString();
				
				return jsonText;
			}
			
		}else{
			res="no internet";
		}
	return res;
		
	}


	@Override
	protected void onPostExecute(String result) {
		// A null result or a cancellation marker does nothing except hide the progress indicator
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
				// The error is hidden before parsing. A parse or display failure is swallowed and
				// leaves the error hidden.
				try{
					ActivityIncidents.hideError();
					
					mapa=StatisticsParser.parseStatistics(result);
					
					populateView();
					
				}catch(Exception e){
					
				}
			}else{
			}
		}
		// Reached for every result that gets here, so the progress shown by getStatistics is
		// cleared.
		ActivityIncidents.progressInvisible();
	}


	/**
	 * A cancelled task does not run onPostExecute, so cleanup on cancel happens here. The client
	 * is shut down only if the request got far enough to create it.
	 */
	@Override
	protected void onCancelled() {
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
	}

	}

}
