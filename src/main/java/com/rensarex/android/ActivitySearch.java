/*
 * Search screen: the user types a query and picks a sport from a spinner whose position is mapped
 * to a code. Submit or refresh runs a QueryTask that POSTs the query and the code as UTF-8 form
 * fields and reads the body, decompressing it when the response is gzip. Back on the UI thread,
 * the body is parsed with Parser.SEARCH into the shared gameList that AdapterGame displays.
 * Tapping an event row opens ActivityIncidents with that Game as "myGame".
 */
package com.rensarex.android;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.rensarex.android.adapters.AdapterGame;
import com.rensarex.android.data.Game;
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
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ActivitySearch extends ListActivity implements android.view.View.OnClickListener {
	private static final boolean DEBUG = false;
	private AdapterGame mAdapter;
	
	EditText EditTextQuery;
	/**
	 * Text of the latest submit; tasks read it when they build the request.
	 */
	private String textQuery = "";
	/**
	 * Text of the most recently started task, used to skip repeat requests for the same query.
	 */
	private String oldToSend = "";
	/**
	 * The adapter holds this same list object, so onPostExecute changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	private static ArrayList<Game> gameList;
	private QueryTask query;
	/**
	 * Sport code sent with the query; "1" matches spinner position 0.
	 */
	String sport = "1";

	public static ProgressDialog dialog;
	private static ProgressBar progress;
	
	static Context context;
	
	/**
	 * Starts a task when there is none or the last one has finished. While one is running, a
	 * different text cancels it with interrupt and starts a new one. The same text does nothing,
	 * so tapping twice on "abc" sends one request.
	 */
	private void queryTask() {
		if(query == null || query.getStatus().equals(AsyncTask.Status.FINISHED)) {
			query = new QueryTask();
			query.execute();
			oldToSend = textQuery;
		} else {
			if (!oldToSend.equals(textQuery)) {
				query.cancel(true);
				query = new QueryTask();
				query.execute();
				oldToSend = textQuery;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		ApplicationMain.setTypeSport(ApplicationMain.SEARCH);
		// The application context is kept statically because onPostExecute passes it to Parser.
		context = getApplicationContext();
		
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		
		gameList = new ArrayList<Game>();
		
		mAdapter = new AdapterGame(this, gameList);
		setListAdapter(mAdapter);
		
		EditTextQuery = (EditText) findViewById(R.id.query);
		
		Button button = (Button)findViewById(R.id.submit_query);
		progress = (ProgressBar) findViewById(R.id.progress);
		
		// Hides the keyboard, captures the typed text, then runs or replaces the task through
		// queryTask.
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressVisible();
				//hide keyboard
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(EditTextQuery.getWindowToken(), 0);
				
				textQuery = EditTextQuery.getText().toString(); // search query string
				
				queryTask();
			}
		});
		
		
		Button refreshButton = (Button) findViewById(R.id.refresh_button); 
		refreshButton.setOnClickListener(this);
		
		Button backButton = (Button) findViewById(R.id.back); 
		backButton.setOnClickListener(this);
		
		
        
        
        final Spinner sportSpinner = (Spinner) findViewById(R.id.spinner1);
        
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.sport_select, android.R.layout.simple_spinner_item);
        
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sportSpinner.setAdapter(adapter);
        
        
        sportSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Each of positions 0 to 8 sets its own code; any other position keeps the previous
			// code.
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				int item = position;
				if(item==0)
				{
				 sport = "1";
				}
				else if (item==1)
				{
				sport = "23";
				}
				else if (item==2)
				{
				sport = "2";
				}
				else if (item==3)
				{
				sport = "5";
				}
				else if (item==4)
				{
				sport = "20";
				}
				else if (item==5)
				{
					sport = "26";
				}
				else if (item==6)
				{
					sport = "29";
				}
				else if (item==7)
				{
					sport = "24";
				}
				else if (item==8)
				{
					sport = "51";
				}
				
			}

			public void onNothingSelected(AdapterView<?> parent) {
				sport = sportSpinner.getSelectedItem().toString().toLowerCase();
			}
		});
        
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Errors from getItem are ignored and leave event null. Tournament rows and rows whose
		// error is -3 or -4 do not open details.
		Game event = null;
		try {
			event = mAdapter.getItem(position);
		}
		catch(Exception e) {
		}
			
		if(event!=null && !event.isTournament() && event.getError() != -3 && event.getError() != -4){
			// The event and stage IDs are stored before launch so the Incidents tabs can read
			// them.
			ApplicationMain.setEvent(event.getEventID());
			ApplicationMain.setLeague(event.getStageID());
			
		    Intent details = new Intent(this, ActivityIncidents.class);
		    details.putExtra("myGame", event);
		    
		    startActivity(details);	
		}
		}
	
	@Override
	  public boolean onKeyDown(int keyCode, KeyEvent event){ 
		    if (keyCode == KeyEvent.KEYCODE_BACK) {
		    	finish();
		    }
		    return true;
	  }
		

	
	/**
	 * Returns either the response body or a result containing "null".
	 */
	public class QueryTask extends AsyncTask<Void, Void, String> {
		DefaultHttpClient httpClient;
		HttpPost httpPost;
		String jsonText = "";
		
		@Override
		protected String doInBackground(Void... params) {
			StringBuilder builder = new StringBuilder();
			try {
				// A task cancelled before the request returns "null" without touching the network.
				if (this.isCancelled())
					return builder.append("null").toString();
				
				httpPost = new HttpPost();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				httpPost.setURI(new URI("http://www.livescore-server.example/mobile/search/"));
				
				
				nameValuePairs.add(new BasicNameValuePair("query", textQuery));
				nameValuePairs.add(new BasicNameValuePair("sport", sport));
				
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				int timeoutConnection = 10000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT) 
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 10000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				
				httpClient = new DefaultHttpClient();
				
				httpPost.setParams(httpParameters);
				
				// Asks for gzip; the body is wrapped in a GZIPInputStream only when
				// Content-Encoding says gzip.
				httpPost.addHeader("Accept-Encoding", "gzip");
				
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				httpPost.addHeader("X-Requested-With", "XMLHttpRequest");
				try {
					if (this.isCancelled())
						return builder.append("null").toString();
					
					BasicHttpResponse response = (BasicHttpResponse) httpClient
							.execute(httpPost);

					StatusLine statusLine = response.getStatusLine();
					int statusCode = statusLine.getStatusCode();
					// A non-200 status leaves the result empty. Timeouts, ClientProtocolException,
					// IOException and other exceptions make it "null".
					if(statusCode == 200) {
						
						InputStream content = response.getEntity().getContent();
						Header contentEncoding = response.getFirstHeader("Content-Encoding");
					    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					    	content = new GZIPInputStream(content);
					    }
						
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(content));
						String line;
						// readLine drops line breaks, so the lines are joined with nothing between
						// them.
						while ((line = reader.readLine()) != null) {
							builder.append(line);
						}
						reader.close();
					}
				} catch (SocketTimeoutException e) {
					builder.append("null");
					
					httpClient.clearResponseInterceptors();
				} catch (ClientProtocolException e) {
					builder.append("null");
				} catch (IOException e) {
					builder.append("null");
				}
				// Each task creates and shuts down its own client.
				httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				builder.append("null");
			}
			
			// A task cancelled after reading still appends "null" to whatever was read.
			if (this.isCancelled()) {
				return builder.append("null").toString();
			} else {
				jsonText = builder.toString();
				return jsonText;
			}
			
		}
		
		/**
		 * Runs only for tasks that were not cancelled. An empty parse yields a single "No events
		 * at this time" row, so the list is never left blank.
		 */
		protected void onPostExecute(String result) {
			gameList.clear();
			ArrayList<Game> hellper = Parser.parseList(result, Parser.SEARCH, context);
			if (hellper.isEmpty()) {
				hellper.add(new Game(-3, "No events at this time", "", "",true,
						0, 0));
			}
			for(int i = 0; i < hellper.size(); i++)
				gameList.add(hellper.get(i));
			
			mAdapter.notifyDataSetChanged();
			progressInvisible();
		}
		
		@Override
		 protected void onCancelled() {
			// A task cancelled by queryTask has already been replaced, so query != this and the
			// progress bar stays up for the new request.
			if (query == this)
				progressInvisible();
			if(httpClient != null)
				httpClient.getConnectionManager().shutdown();
		 }
	}

	private static void progressVisible() {
		if (progress != null)
			progress.setVisibility(View.VISIBLE);
	}
	
	private static void progressInvisible() {
		// GONE removes the bar from the layout, unlike the INVISIBLE used on the Incidents screen.
		if (progress != null)
			progress.setVisibility(View.GONE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Restores the sport type that was active before this screen.
			ApplicationMain.setTypeSport(ApplicationMain.getLastType());
			finish();
			break;
		case R.id.refresh_button:
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			// Refresh reuses the last submitted text without reading the field again, so a task
			// already running with that text is left as is.
			progressVisible();
			queryTask();
			
			break;
		}
	}
}
