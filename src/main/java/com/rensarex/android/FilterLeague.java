/*
 * Lets the user choose which leagues of the current sport go into their filter. The filter is
 * stored in the default shared preferences as a comma-separated list of stage IDs under a
 * per-sport key. onCreate starts a QueryTask that fetches the tournament list over HTTP, and then
 * onPostExecute parses the reply into hellper on the UI thread. createGroupList then sorts
 * countries and their stages into the paired countryList and childList that back the expandable
 * list adapter. Each stage click flips that stage and rewrites the stored list at once, while the
 * add, clear and reset buttons overwrite the preference and close the screen.
 */
package com.rensarex.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensarex.android.adapters.CountryFilterAdapter;
import com.rensarex.android.data.CountryData;
import com.rensarex.android.data.StageData;
import com.rensarex.android.helpers.CountryParser;
import com.rensarex.android.helpers.CustomComparator;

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
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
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

public class FilterLeague extends ExpandableListActivity implements View.OnClickListener {

	Context 			context;
	
	public static CountryFilterAdapter 		expListAdapter;
	/**
	 * Saved stage IDs used as a set, with each key equal to its value; loadFilter fills it and
	 * createGroupList reads it.
	 */
	HashMap<String,String>		filter;
	/**
	 * Countries parsed from the server reply; onPostExecute replaces it and queryTask empties it
	 * before a fresh task starts.
	 */
	ArrayList<CountryData> 		hellper = new ArrayList<CountryData>();
	/**
	 * Set only when the saved filter string is exactly "all", which makes createGroupList check
	 * every stage.
	 */
	boolean						ALL = false;

	private QueryTask 			query ; // background thread for query.
	private ArrayList<CountryData> countryList; // header titles
	// child data: one list of stages per country
	private ArrayList childList;
	public static ArrayList<String> liveLeague;
	public static ArrayList<String> msgList;
	
	private ProgressBar 		progress;
	
	// DEBUG FLAG:
    private static final boolean DEBUG = false;
    /**
     * The only dialog id onCreateDialog builds; any other id gives null.
     */
    public static final int DIALOG_LEAGUE = 2;

	
	@Override
	//starting method - we load the list, the header and the buttons and start loading the tournament list
	public void onCreate(Bundle icicle) {
		
		
	    super.onCreate(icicle);
	    setContentView(R.layout.filter);
	    setTitle(String.format("My Leagues filter - "+ApplicationMain.getSportName()));
	    progress = (ProgressBar) findViewById(R.id.progress_filter);
		progressVisible();
	    // Started before the lists and the filter exist, which works because onPostExecute is
	    // delivered through the main thread's queue and so runs only after onCreate has built the
	    // lists and called loadFilter.
	    queryTask();

		
		// preparing lists:
		countryList = new ArrayList<CountryData>();
		// Holds one ArrayList<StageData> per country, at the same index as countryList;
		// onChildClick and setFilter depend on this pairing.
		childList = new ArrayList();
		liveLeague = new ArrayList<String>();

		
		expListAdapter = new CountryFilterAdapter(this, this.countryList, this.childList);
		
		// Application context, used for the header view, for preference lookups here and in the
		// dialog listeners.
		context = this.getApplication();
        
		
		TextView headerView = new TextView(context); 
		headerView.setText(R.string.filter_header);

		headerView.setTextColor(context.getResources().getColor(R.color.inprogress));
		headerView.setTextSize(15);
		headerView.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
		// The header is added before setListAdapter because older Android versions reject
		// addHeaderView once an adapter is set.
		getExpandableListView().addHeaderView(headerView);
		
		setListAdapter( expListAdapter );
		loadFilter();
		
		Button back = (Button) findViewById(R.id.back);
		if (back != null){
			back.setOnClickListener(this);
		}
		Button reset = (Button) findViewById(R.id.reset_button);
		if (reset != null){
			reset.setOnClickListener(this);
		}
		findViewById(R.id.add_button).setOnClickListener(this);
		findViewById(R.id.clear_button).setOnClickListener(this);
	
	}

	/**
	 * Picks the preference key from the lower-cased sport name; any other sport leaves the text
	 * empty. For example, "12,45" gives the filter {12, 45}, while "all" sets ALL and puts the
	 * single entry "all" in the map.
	 */
	protected void loadFilter() {
		filter = new HashMap<String,String>();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
		
		String filterText = "";
		
		if (ApplicationMain.getSportName().toLowerCase().equals("football")){
			filterText = settings.getString("PREF_FILTER_FOOTBALL", "");
		}
		else if (ApplicationMain.getSportName().toLowerCase().equals("basketball")){
			
			filterText = settings.getString("PREF_FILTER_BASKETBALL", "");
		}
		else if (ApplicationMain.getSportName().toLowerCase().equals("ice-hockey")){
			filterText = settings.getString("PREF_FILTER_HOCKEY", "");
		}
		if(filterText.equals("all")){
			ALL = true;
		}
		String[] filterArrayHellper = filterText.split(",");
		
		for (String x:filterArrayHellper){
			filter.put(x, x);
		}
	}

	@Override
	public void onContentChanged() { 
		super.onContentChanged();
	}
	
	private void progressVisible(){
		progress.setVisibility(View.VISIBLE);
	}
	
	private void progressInvisible(){
		progress.setVisibility(View.INVISIBLE);
	}
	
	
	//click on the league - toggle whether the league is included in the filter
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
	                            int childPosition, long id) {
	      
		
			CheckBox cb = (CheckBox) v.findViewById(R.id.check1);
			if (cb!=null)
				cb.toggle();
			// childList is a raw list, so the country's stage list needs a cast before indexing by
			// childPosition.
			StageData childData = ((ArrayList<StageData>) childList.get(groupPosition)).get(childPosition);
			childData.setSelected(cb.isChecked());
			
			// Keeps the country's selected count in step with the checkbox: with 2 of 5 stages
			// checked, checking another makes it 3.
			if (cb.isChecked()){
				int x = countryList.get(groupPosition).getSelectedLeague();
				x++;
				countryList.get(groupPosition).setSelectedLeague(x);
			}
			else{
				int x = countryList.get(groupPosition).getSelectedLeague();
				x--;
				countryList.get(groupPosition).setSelectedLeague(x);
			}
			// Saved on every click, so leaving through the back button keeps the changes without a
			// separate save step.
			setFilter();
		
			
		
		expListAdapter.notifyDataSetChanged();
	    // Returning false reports the click as not consumed.
	    return false;
	}
	
	
	
	@Override
	public void onGroupExpand (int groupPosition){
		
	}

	 /**
	  * Rebuilds the stored filter for the current sport from the checked stages of every country
	  * and writes it back with commit.
	  */
	 protected void setFilter(){
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
		SharedPreferences.Editor editor = settings.edit();
		// mapa1 collects the selected stage IDs across all countries, so an ID that appears twice
		// is stored once.
		HashMap<String,String> mapa1 = new HashMap<String,String>();
		HashMap<String,String> mapa2 = new HashMap<String,String>();
		for (int i=0;i<childList.size();i++){
			 
			for (int j=0;j<((ArrayList<StageData>) childList.get(i)).size();j++){
				StageData stage = ((ArrayList<StageData>) childList.get(i)).get(j);
				
				if (stage.isSelected() && !mapa1.containsKey(stage.getStageID())){
					mapa1.put(stage.getStageID(), stage.getStageID());
				}
			}
		}
		String filterText = "";
		
		if (ApplicationMain.getSportName().toLowerCase().equals("football")){
			filterText = settings.getString("PREF_FILTER_FOOTBALL", "");
		}
		else if (ApplicationMain.getSportName().toLowerCase().equals("basketball")){
			
			filterText = settings.getString("PREF_FILTER_BASKETBALL", "");
		}
		else if (ApplicationMain.getSportName().toLowerCase().equals("ice-hockey")){
			filterText = settings.getString("PREF_FILTER_HOCKEY", "");
		}
		
		// Stored IDs that are still selected are copied first, and the rest of the selected IDs
		// are added next. A saved "all" is not a stage ID, so it is dropped and replaced by the
		// explicit list.
		String[] filter = filterText.split(",");
		for (String text:filter){
			if (mapa1.containsKey(text)){
				mapa2.put(text, text);
			}
		}
		String finalString = "";	
		Iterator iter = mapa1.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next().toString();
			if (!mapa2.containsKey(key)){
				mapa2.put(key, key);
			}
		}
		
		// Joined in HashMap iteration order, so the stored order need not match the list order.
		iter = mapa2.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next().toString();
			finalString+=key+",";
		}
		
		// Strips the trailing comma: the set {12, 45} becomes "12,45," and then "12,45".
		if (finalString.length() > 0){
			finalString = finalString.substring(0, finalString.length()-1);
		}
		
		// No selection is stored as "-1", the same value the clear button writes.
		if(finalString.equals("-1") || finalString.equals("")){
			finalString = "-1";
		}
		
		
		if (ApplicationMain.getSportName().toLowerCase().equals("football")){
			
			editor.putString("PREF_FILTER_FOOTBALL", finalString);
		}
		else if (ApplicationMain.getSportName().toLowerCase().equals("basketball")){
			
			editor.putString("PREF_FILTER_BASKETBALL", finalString);
		}
		else if (ApplicationMain.getSportName().toLowerCase().equals("ice-hockey")){
			editor.putString("PREF_FILTER_HOCKEY", finalString);
		}
		editor.commit();
	}


	

	private void createGroupList() {
		countryList.clear();
		childList.clear();
		// Countries are ordered by the shared comparator; two countries with the same name
		// collapse to the last one parsed.
		TreeMap<String, CountryData> mapa = new TreeMap<String,CountryData>(CustomComparator.myComparator);
		
		
		
		// hellper is filled in onPostExecute
		for (int i=0;i<hellper.size();i++){
			mapa.put(hellper.get(i).getName(), hellper.get(i));
		}
		Iterator<String> iterator = mapa.keySet().iterator(); 
		
		while(iterator.hasNext()) { 
			String countryName = iterator.next();
			ArrayList<StageData> secList = new ArrayList<StageData>();
			ArrayList<StageData> childMapHellper = mapa.get(countryName).getCountryMapa();
			
			// Stages are ordered by name in natural String order, and a repeated stage name keeps
			// only the last stage.
			TreeMap<String,StageData> mapa2 = new TreeMap<String,StageData>();
			for (int i=0;i<childMapHellper.size();i++){
				mapa2.put(childMapHellper.get(i).getStageName(), childMapHellper.get(i));
			}
			Iterator iter2 = mapa2.keySet().iterator();
			int counter = 0;
			while (iter2.hasNext()){
				
				StageData child = mapa2.get(iter2.next().toString());
				// A stage counts once: with filter {7}, ALL false and stages 7 and 8, only 7 is
				// checked and counter is 1. When ALL is set, the second test skips stages the
				// filter already checked.
				if(filter.containsKey(child.getStageID())){
					child.setSelected(true);
					counter++;
				}
				if(ALL && !child.isSelected()){
					child.setSelected(true);
					counter++;
				}
				secList.add(child);
			}
			// The count is stored on the country so that onChildClick can raise or lower it later.
			mapa.get(countryName).setSelectedLeague(counter);
			countryList.add(mapa.get(countryName));
			childList.add(secList);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
	    case R.id.add_button:
	    	{
	    		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

	    		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    		    @Override
	    		    public void onClick(DialogInterface dialog, int which) {
	    		        switch (which){
	    		        case DialogInterface.BUTTON_POSITIVE:
	    		        	
	    		        	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
	    					SharedPreferences.Editor editor = settings.edit();
	    				
	    					if (ApplicationMain.getSportName().toLowerCase().equals("football")){
	    						
	    						// Writing "all" makes the next loadFilter set ALL and check every
	    						// stage.
	    						editor.putString("PREF_FILTER_FOOTBALL", "all");
	    					}
	    					else if (ApplicationMain.getSportName().toLowerCase().equals("basketball")){
	    						
	    						editor.putString("PREF_FILTER_BASKETBALL", "all");
	    					}
	    					else if (ApplicationMain.getSportName().toLowerCase().equals("ice-hockey")){
	    						editor.putString("PREF_FILTER_HOCKEY", "all");
	    					}
	    					editor.commit();
	    					
	    		            // finish runs only after commit, so the screen that reads this
	    		            // preference next sees the new value.
	    		            finish();
	    		            break;

	    		        case DialogInterface.BUTTON_NEGATIVE:
	    		            
	    		            break;
	    		        }
	    		    }
	    		};

	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		builder.setMessage(R.string.add_dialog).setPositiveButton(R.string.yes, dialogClickListener)
	    		    .setNegativeButton(R.string.no, dialogClickListener).show();
	    	}
	    	
	        break;
	    case R.id.back:

	        finish();
	        break;
	    case R.id.clear_button:
	    	
	    	try {
	    		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

	    		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    		    @Override
	    		    public void onClick(DialogInterface dialog, int which) {
	    		        switch (which){
	    		        case DialogInterface.BUTTON_POSITIVE:
	    		        	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
							SharedPreferences.Editor editor = settings.edit();
						
							if (ApplicationMain.getSportName().toLowerCase().equals("football")){
								
								// "-1" is the same empty-selection marker that setFilter writes.
								editor.putString("PREF_FILTER_FOOTBALL", "-1");
							}
							else if (ApplicationMain.getSportName().toLowerCase().equals("basketball")){
								
								editor.putString("PREF_FILTER_BASKETBALL", "-1");
							}
							else if (ApplicationMain.getSportName().toLowerCase().equals("ice-hockey")){
								editor.putString("PREF_FILTER_HOCKEY", "-1");
							}
							editor.commit();
							
	    		            finish();
	    		            break;

	    		        case DialogInterface.BUTTON_NEGATIVE:
	    		            
	    		            break;
	    		        }
	    		    }
	    		};

	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		builder.setMessage(R.string.remove_dialog).setPositiveButton(R.string.yes, dialogClickListener)
	    		    .setNegativeButton(R.string.no, dialogClickListener).show();
	    		 }
	    	catch (Exception e){
	    		
	    	}
	        
	        break;
	    case R.id.reset_button:
	    	
	    	try {
	    		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	    		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    		    @Override
	    		    public void onClick(DialogInterface dialog, int which) {
	    		        switch (which){
	    		        case DialogInterface.BUTTON_POSITIVE:
	    		        	// Reset delegates to GetDefaultLeagues, then closes the screen.
	    		        	GetDefaultLeagues.setDefaultFilter(context);
	    		            finish();
	    		            break;

	    		        case DialogInterface.BUTTON_NEGATIVE:
	    		            //No button clicked
	    		            break;
	    		        }
	    		    }
	    		};

	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		builder.setMessage(R.string.reset_dialog).setPositiveButton(R.string.yes, dialogClickListener)
	    		    .setNegativeButton(R.string.no, dialogClickListener).show();
	    		 }
	    	catch (Exception e){
	    		
	    	}
	        break;
		}
	}

	// -------------------------------------------------------- //
	// ----------------------- THREAD TASKS 
	// ------------------------------------------------------- //


	private void queryTask() {
		// Starts a new task when none exists or the last one has finished; otherwise it cancels
		// the running one and starts a replacement.
		if (query == null || ((query != null && query.getStatus().equals(AsyncTask.Status.FINISHED)))) {
			query = new QueryTask();
			try {
				hellper.clear();
			} catch (Exception e) {

			}
			query.execute();

		} else {
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the new
			// task fills the list.
			query.cancel(true);
			query = new QueryTask(); // background thread for query.
			query.execute();
		}
	}

	

	public class QueryTask extends AsyncTask<Void, Void, String> {
		String jsonText = "";
		DefaultHttpClient httpClient;
		HttpPost httpPost;
		

		@Override
		protected String doInBackground(Void... params) {

			StringBuilder builder = new StringBuilder();

			try {
				
				// Cancellation is checked before the request and after it; in those cases the text
				// "null" is returned in place of a reply.
				if (isCancelled())
					return builder.append("null").toString();
		
				httpPost = new HttpPost();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				httpPost.setURI(new URI("http://www.livescore-server.example/mobile/tournamentlist/"+ApplicationMain.getSportName().toLowerCase()+"/"));

				// The POST body is a form with a single empty name/value pair.
				nameValuePairs.add(new BasicNameValuePair("", ""));
					
	

					// Both timeouts are 10000 ms: 10 seconds to connect and 10 seconds waiting for
					// data.
					int timeoutConnection = 10000;
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					int timeoutSocket = 10000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
					httpClient = new DefaultHttpClient();

					httpPost.setParams(httpParameters);

					httpPost.addHeader("Accept-Encoding", "gzip");
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					
						httpPost.addHeader("X-Requested-With", "XMLHttpRequest");	
					

					try { // SEND REQUEST TO SERVER

						if (isCancelled())
							return builder.append("null").toString();
						BasicHttpResponse response = (BasicHttpResponse) httpClient.execute(httpPost);

						int statusCode = response.getStatusLine().getStatusCode();
						
						
						// A reply other than 200 leaves the builder empty, so the result is an
						// empty string.
						if (statusCode == HttpStatus.SC_OK) {
							InputStream urlStream = response.getEntity().getContent();
							// look for gzipping
							Header contentEncoding = response.getFirstHeader("Content-Encoding");
							if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
								urlStream = new GZIPInputStream(urlStream);
							}

							
							BufferedReader reader = new BufferedReader(new InputStreamReader(urlStream));

							String line;
							while ((line = reader.readLine()) != null) {
								builder.append(line);
							}
							reader.close();

						}
					} catch (SocketTimeoutException e) {
						// Errors add the text "null" after any lines already read, so a partial
						// body can come before the marker.
						builder.append("null");
						httpClient.clearResponseInterceptors();

					} catch (ClientProtocolException e) {
						builder.append("null");
					} catch (IOException e) {
						builder.append("null");
					}
					// Each request creates its own client, so its connection manager is shut down
					// once the reply has been read.
					httpClient.getConnectionManager().shutdown();

				
			} catch (Exception e) {
				
				builder.append("null");
			}

			if (isCancelled())
				return builder.append("null").toString();

			jsonText = builder.toString();
			return jsonText;
		}


		@Override
		protected void onPostExecute(String result) {
			
			//parsing league data
			hellper = CountryParser.parse(result);
			createGroupList();
			expListAdapter.notifyDataSetChanged();

			progressInvisible();
		}


		@Override
		protected void onCancelled() {
			
			// The client can still be null if the task was cancelled before the request was built;
			// shutting it down aborts any open connection.
			if (httpClient != null) {
				
				httpClient.getConnectionManager().shutdown();
			}
			
		}


	}

	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	    //Set the message.
		String msg = "";
		// Runs each time the dialog is shown and replaces the message from onCreateDialog, putting
		// a blank line after each msgList entry.
		for (int i=0;i<msgList.size();i++){
			msg+=msgList.get(i)+"\n\n";
		}
		((AlertDialog) dialog).setMessage(msg);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    switch(id) {
	    case DIALOG_LEAGUE:
	    	String msg = "";
	    	// The first build puts a newline before each entry instead.
	    	for (int i=0;i<msgList.size();i++){
	    		msg+="\n"+msgList.get(i);
			}
	    	dialog = new AlertDialog.Builder(this)
	            .setTitle(R.string.leagues_info)
	            .setMessage(msg)
	            .setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
	                // OK only dismisses the dialog.
	                public void onClick(DialogInterface dlg, int whichButton) {}
	            })
	            .create();
	        break;

	    default:
	        dialog = null;
	    }
	    return dialog;
	}

}
