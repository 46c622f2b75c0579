/*
 * Shows a motor racing season in four swipeable tabs (upcoming races, finished races, driver
 * ranking and team ranking) and lets the user step between season years. onCreate builds the tabs,
 * sets year to the current year and calls queryTask. That starts a QueryTask, which fetches the
 * season on a worker thread and then, on the UI thread, refills the shared seasonRaces list
 * through FormulaParser and updates the visible race tab. The activity, the nested task and the
 * adapter share state through static fields rather than references. TabsAdapter keeps the TabHost
 * and the ViewPager on the same position in both directions.
 */
package com.rensarex.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.rensarex.android.data.FormulaRaceData;
import com.rensarex.android.helpers.FormulaParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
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

public class Formula1 extends FragmentActivity implements View.OnClickListener  {

	
	private final static boolean DEBUG = false;
	
	static TabHost mTabHost;
	static ViewPager  mViewPager;
	TabsAdapter mTabsAdapter;
	String sport = "1";
	static TextView title;
	/**
	 * Holds the newest task; queryTask replaces it, and onCancelled compares against it to see
	 * whether it has been superseded.
	 */
	private static QueryTask query;
	/**
	 * May still be null during the first fetch, since onPreExecute runs inside execute() before
	 * onCreate assigns this field; progressVisible and progressInvisible check for that.
	 */
	private static ProgressBar progress;
	static Context context;
	static FormulaTabList upcoming;
	static FormulaTabList finished;
	static FormulaRank driverRank;
	static FormulaRank teamRank;
	/**
	 * Cleared and refilled in place by onPostExecute rather than replaced, so anything holding
	 * this reference sees the new season.
	 */
	public static ArrayList<FormulaRaceData> seasonRaces;
	Button next;
	Button previous;
	/**
	 * Season being shown; onClick changes it, and QueryTask reads it on the worker thread when
	 * building its address.
	 */
	static int year;
	public static ProgressDialog dialog;

	public static void queryTask(){

		// Only the newest fetch is shown: a task still running may have been started for another
		// year, so it is cancelled and a new one started. The rank tabs (2 and 3) are refreshed
		// here directly.
		if(query != null && !query.getStatus().equals(AsyncTask.Status.FINISHED)){
			query.cancel(true);
		}
		query = new QueryTask();
		query.execute();

		// Race tabs 0 and 1 wait for onPostExecute, while the rank tabs refresh as soon as the
		// year changes.
		if(mTabHost.getCurrentTab() == 2){
			driverRank.refreshScore();
		}else if(mTabHost.getCurrentTab() == 3){
			teamRank.refreshScore();
		} 
	} 



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.formula1_layout);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);	
		title = (TextView) findViewById(R.id.date);
		
		ImageView sportLabel = (ImageView) findViewById(R.id.sport_lable);
		sportLabel.setImageResource(R.drawable.formula);
		sportLabel.setOnClickListener(this);

		ImageView sportIcon = (ImageView) findViewById(R.id.sport_icon);
		sportIcon.setImageResource(R.drawable.formula_header);
		sportIcon.setOnClickListener(this);
	
		// setup() must run before any tab is added, because this TabHost comes from findViewById
		// rather than a TabActivity.
		mTabHost.setup();
		
		// Created before queryTask so that onPostExecute has a list to clear. onPostExecute is
		// posted to the UI thread, so it runs only after onCreate returns, by which time the tab
		// fragments exist.
		seasonRaces = new ArrayList<FormulaRaceData>();
		
		year = Calendar.getInstance().get(Calendar.YEAR); 
		queryTask();

		progress = (ProgressBar) findViewById(R.id.progress_small);

		Button refresh = (Button) findViewById(R.id.refresh_button);
		refresh.setOnClickListener(this);
		
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		Button calendar = (Button) findViewById(R.id.calendar);
		
		calendar.setVisibility(View.GONE);
		
		
		next = (Button) findViewById(R.id.next_button);
		
		next.setVisibility(View.INVISIBLE);
		
		previous = (Button) findViewById(R.id.previous_button);
		
		next.setOnClickListener(this);
		previous.setOnClickListener(this);

		mViewPager = (ViewPager)findViewById(R.id.pager);
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
		// getItem returns these stored instances by position, so the class passed to addTab is
		// only recorded in TabInfo.
		upcoming =  FormulaTabList.newInstance(0);
		TabHost.TabSpec spec = mTabHost.newTabSpec("Upcoming").setIndicator("Upcoming");
		mTabsAdapter.addTab(spec, upcoming.getClass(), null);
		
		finished =  FormulaTabList.newInstance(1);
		spec = mTabHost.newTabSpec("Finished").setIndicator("Finished");
		mTabsAdapter.addTab(spec, finished.getClass(), null);
		
		driverRank = FormulaRank.newInstance(0);
		spec = mTabHost.newTabSpec("Driver").setIndicator("Driver Rank");
		mTabsAdapter.addTab(spec, finished.getClass(), null);
		
		teamRank = FormulaRank.newInstance(1);
		spec = mTabHost.newTabSpec("Team").setIndicator("Team Rank");
		mTabsAdapter.addTab(spec, finished.getClass(), null);
		
		if (savedInstanceState != null) {
			// Restores the tab by the tag that onSaveInstanceState stored, such as "Upcoming".
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
        int iCnt = mTabHost.getTabWidget().getChildCount();
        
        for (int i =0; i < iCnt ; i++)
        {
        	ViewGroup.LayoutParams layoutParams = mTabHost.getTabWidget().getChildAt(i).getLayoutParams();
        	// Shrinks each tab indicator to 80 percent, truncating, so a height of 99 becomes 79.
        	layoutParams.height = (int) (layoutParams.height * 0.8);
        	
        	layoutParams = mTabHost.getTabWidget().getChildAt(i).getLayoutParams();
        	layoutParams.width = (int) (layoutParams.width * 0.8);
        }
	
		setTitle();
	}


	private void setTitle(){
		title.setText("Season " + year);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back closes the activity; any other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		else 
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Static, so it reaches the activity only through the outer static fields.
	 */
	public static class QueryTask extends AsyncTask<Void, Void, String>{

		HttpPost httpPost;
		String jsonText = "";
        /**
         * Kept as a field so onCancelled can shut down its connections. It stays null if the task
         * is cancelled before the client is built.
         */
        DefaultHttpClient httpClient;
        
		@Override
		protected void onPreExecute() {
			progressVisible();
		}

		/**
		 * Returns the response lines joined together, or text containing "null" after
		 * cancellation, a timeout or any other exception. It returns an empty string for a non-200
		 * status. FormulaParser.parseString receives whatever this returns.
		 */
		@Override
		protected String doInBackground(Void... params) {
			StringBuilder str = new StringBuilder();

			try{

				// This check and the one before execute let an early-cancelled task skip the
				// request.
				if (isCancelled()){
					return str.append("null").toString();
				}

				httpPost = new HttpPost();
				List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();

				httpPost.setURI(new URI("http://www.sportsfeed.example/mobile/formula/season/" + year + "/"));

				// One pair with an empty name and value, so the form body is just "=".
				nameValuePairs.add(new BasicNameValuePair("","" ));

				final HttpParams httpParameters = new BasicHttpParams();

				int timeoutConnection = 10000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				
				int timeoutSocket = 10000;
				// A read that stalls for 10000 ms raises SocketTimeoutException, which is handled
				// below.
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				
				httpClient = new DefaultHttpClient();
				
				httpPost.setParams(httpParameters);

				httpPost.addHeader("Accept-Encoding", "gzip");

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				httpPost.addHeader("X-Requested-With","XMLHttpRequest");

		        try {
		        	
		        	if (isCancelled()){
						return str.append("null").toString();
					}
		        	
			        BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient.execute(httpPost);

		            StatusLine statusLine = httpResponse.getStatusLine();
		            int statusCode = statusLine.getStatusCode(); 
		            if (statusCode == HttpStatus.SC_OK){
		              HttpEntity entity = httpResponse.getEntity();

		              InputStream is = entity.getContent();

		              Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
		              // Decompresses only when the server labels the body gzip; otherwise the
		              // stream is read as is.
		              if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
		            	  is = new GZIPInputStream(is);
		              }

		              BufferedReader reader = new BufferedReader(  new InputStreamReader(is));
		              String line = null;
		              // readLine drops line breaks, so "{\"a\":" followed by "1}" is joined as
		              // "{\"a\":1}".
		              while((line = reader.readLine()) != null)
		              {
		            	  str.append(line);
		              }
		              reader.close();
		              httpClient.getConnectionManager().shutdown();
		            }
		        
		        } catch (SocketTimeoutException e) {
		        	str.append("null");
		        	httpClient.clearResponseInterceptors();
		        }  
		        catch (ClientProtocolException e) {
		           
		        } 
		        catch (IOException e) {
		           
		        }

			}catch (Exception e) {
				str.append("null");
			}
			// Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so this value
			// is never parsed.
			if (isCancelled()){
				return str.append("null").toString();
			}
			jsonText = str.toString();
			return jsonText;
		}

		@Override
		protected void onPostExecute(String result) {
			seasonRaces.clear();
			// An empty parse, such as from a failed fetch, becomes a single "No races" entry with
			// -1, so the tabs always have one row.
			ArrayList<FormulaRaceData> hellper = FormulaParser.parseString(result);
			
			if (hellper.isEmpty()){
				hellper.add( new FormulaRaceData("No races", "--", -1));
			}
			for (int i =0; i < hellper.size(); i++){
				seasonRaces.add(hellper.get(i));
			}
			
			// Only the race tab on screen is updated here; the other one is updated by
			// onTabChanged when the user selects it.
			if(mTabHost.getCurrentTab() == 0){
				upcoming.update();
			}else if(mTabHost.getCurrentTab() == 1){
				finished.update();
			}
			
			progressInvisible();
		}

		@Override
		protected void onCancelled() {
			// A cancelled task has been replaced by a new one, which hides the bar when it ends.
			if (query == this){
				progressInvisible();
			}
			// Closes the client's connections so a cancelled request does not keep them open.
			if (httpClient != null){
				httpClient.getConnectionManager().shutdown();
			}	
		}
	}

	private static void progressVisible(){
		if (progress != null){
			progress.setVisibility(View.VISIBLE);
		}
	}

	private static void progressInvisible(){
		if (progress != null){
			progress.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// In both year buttons, year must change before queryTask and setTitle, since the task and
		// the title read the static year.
		switch (v.getId()) {
		case R.id.next_button:
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			year++;
			
			previous.setVisibility(View.VISIBLE);
			// Next is hidden once the current year is reached, so the user cannot step past it.
			// The title is white for the current season and uses the inprogress colour for past
			// seasons.
			if(year == Calendar.getInstance().get(Calendar.YEAR)){
				next.setVisibility(View.INVISIBLE);
				title.setTextColor(getResources().getColor(R.color.white));
			}else{
				title.setTextColor(getResources().getColor(R.color.inprogress));
			}
			
			queryTask();
			setTitle();
			break;

		case R.id.previous_button:
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			year--;
			next.setVisibility(View.VISIBLE);
			
			// 2011 is the earliest season offered, so previous disappears there.
			if(year == 2011){
				previous.setVisibility(View.INVISIBLE);
			}
			
			if(year == Calendar.getInstance().get(Calendar.YEAR)){
				next.setVisibility(View.INVISIBLE);
				title.setTextColor(getResources().getColor(R.color.white));
			}else{
				title.setTextColor(getResources().getColor(R.color.inprogress));
			}
			
			queryTask();
			setTitle();
			break;
		case R.id.sport_icon:
			// The icon, the label and back all restore the last sport type before closing.
			ApplicationMain.setTypeSport(ApplicationMain.getLastType());
			finish();
			break;
		case R.id.sport_lable:
			ApplicationMain.setTypeSport(ApplicationMain.getLastType());
			finish();
			break;

		case R.id.back:
			ApplicationMain.setTypeSport(ApplicationMain.getLastType());
			finish();
			break;
		case R.id.refresh_button:
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			// If a fetch is already running, queryTask cancels it and starts a new one, which
			// hides the bar when it finishes.
			progressVisible();
			queryTask();
			break;

			default:break;
		}
	}



	/**
	 * Listens to both the TabHost and the ViewPager so that selecting either one moves the other.
	 */
	public static class TabsAdapter extends FragmentStatePagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
		private ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
		private Context mContext;
		private TabHost mTabHost;
		private ViewPager  mViewPager;

		public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
			super(activity.getSupportFragmentManager());
			mContext = activity;
			mTabHost = tabHost;
			mViewPager = pager;
			mTabHost.setOnTabChangedListener(this);
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
		}

		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
			// The pager shows the real content, so each tab only gets an empty placeholder view.
			tabSpec.setContent(new DummyTabFactory(mContext));
			String tag = tabSpec.getTag();

			TabInfo info = new TabInfo(tag, clss, args);
			mTabs.add(info);
			mTabHost.addTab(tabSpec);
			// Makes the pager pick up the new count from getCount.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
			public Fragment getItem(int position) {
				Fragment fragment = null;
				if(position == 0){
					fragment = upcoming;
				}else if(position == 1){
					fragment = finished;
				}else if(position == 2){
					fragment = driverRank;
				}else if(position == 3){
						fragment = teamRank;
				}

				return fragment;
			}

		/**
		 * Called for tab taps and for onPageSelected's setCurrentTab. Switching to the position
		 * already shown does nothing on either side, so the two listeners do not loop.
		 */
		public void onTabChanged(String tabId) {
			int position = mTabHost.getCurrentTab();
			mViewPager.setCurrentItem(position);
			if(position == 0){
				upcoming.update();
			}else if(position == 1){
				finished.update();
			}else if(position == 2){
				driverRank.refreshScore();
			}else if(position == 3){
				teamRank.refreshScore();
			}
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			TabWidget widget = mTabHost.getTabWidget();
			int oldFocusability = widget.getDescendantFocusability();
			// Keep the tab widget from grabbing focus while the tab follows the pager
			widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			if(mTabHost != null)
				mTabHost.setCurrentTab(position);
			widget.setDescendantFocusability(oldFocusability);
		}

		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			super.destroyItem(container, position, object);

		}

		/**
		 * Gives each tab a zero-size empty view, because TabHost needs content for every tab.
		 */
		static class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			public DummyTabFactory(Context context) {
				mContext = context;
			}

			@Override
			public View createTabContent(String tag) {
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		/**
		 * Records the tag, class and arguments of each tab; getItem does not read them.
		 */
		static final class TabInfo {
			private final String tag;
			private final Class<?> clss;
			private final Bundle args;

			TabInfo(String _tag, Class<?> _class, Bundle _args) {
				tag = _tag;
				clss = _class;
				args = _args;
			}
		}

	}
}
