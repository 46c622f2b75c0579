/*
 * Shows one event's details and its per-session incident lists, fetched as JSON for the id passed
 * in the intent. onCreate starts a QueryTask, then builds five tabs whose fragments are kept in
 * static fields. The task downloads on a background thread; its onPostExecute fills the static
 * detail strings, replaces the shared incident map, writes the TextViews and refreshes the
 * fragment of the visible tab. TabsAdapter keeps the TabHost and ViewPager on the same index and
 * refreshes a fragment whenever its tab is shown. All state is static, so the task, the adapter
 * and the fragments work on whatever the latest onCreate assigned.
 */
package com.rensarex.android;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.rensarex.android.data.FormulaIncidentData;
import com.rensarex.android.helpers.FormulaParser;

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
import org.json.JSONException;
import org.json.JSONObject;

public class FormulaIncident extends FragmentActivity implements OnClickListener{
	private static final boolean DEBUG = false;
	
	/**
	 * Static so the static QueryTask can reach it; progressVisible and progressInvisible skip it
	 * while it is unset.
	 */
	private static ProgressBar progress;
	static TextView trackText, lengthText, lapText, weatherText, carText, lapTimeText, lapDriverText;
	/**
	 * Written by QueryTask.onPostExecute and shown by populateView; starting as empty strings
	 * means populateView never upper-cases a null car.
	 */
	static String track = "", length = "", lap  = "", weather = "", car = "", lap_time = "", lap_driver = "";
	/**
	 * True only when the parsed status string equals inprogress.
	 */
	public static boolean live = false;
	/**
	 * Replaced after each download; FormulaIncidentView.update fills tab 0 from key r, 1 from q, 2
	 * from pl, 3 from ps and 4 from pf.
	 */
	static HashMap<String, ArrayList<FormulaIncidentData>> mapa;
	private static QueryTask query;
	public static TabHost mTabHost;
	static TabsAdapter mTabsAdapter;
	static ViewPager mViewPager;
	/**
	 * Fragments for tabs 0 to 4; getItem, onPostExecute and onTabChanged all pick them by that
	 * same index.
	 */
	static FormulaIncidentView race, qualification, lastPractice, secondPractice, firstPractice;
	static int id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ApplicationMain.setTypeSport(ApplicationMain.FORMULA1);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		id = getIntent().getIntExtra("ID", 0);
		// Starts empty, so fragments shown before the first download finishes find no lists and
		// show their empty text.
		mapa = new HashMap<String, ArrayList<FormulaIncidentData>>();
		setContentView(R.layout.formula_incident);
		
		progress = (ProgressBar)findViewById(R.id.progress_small);
		
		// Watch for button clicks.
        Button button = (Button)findViewById(R.id.refresh_button);
        button.setOnClickListener(this);
        Button backButton = (Button)findViewById(R.id.back);
        backButton.setOnClickListener(this);
		
		// Started before the tabs and TextViews exist; onPostExecute is posted to this main thread
		// and cannot run until onCreate returns, by which time every field it touches is assigned.
		queryTask();
		
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        mTabHost.setup();

        mViewPager = (ViewPager)findViewById(R.id.pager);

        // The constructor registers this adapter with both the TabHost and the ViewPager, so it
        // must exist before any tab is added.
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
        
        // The newInstance number chooses the fragment's map key and must equal its tab position,
        // since getItem and the update calls go by position.
        race = FormulaIncidentView.newInstance(0);
        TabSpec raceSpec = mTabHost.newTabSpec("Race").setIndicator("Race");
        mTabsAdapter.addTab(raceSpec, race.getClass(), null);
        
        qualification = FormulaIncidentView.newInstance(1);
        TabSpec qualificationSpec = mTabHost.newTabSpec("Qualification").setIndicator("Qualification");
        mTabsAdapter.addTab(qualificationSpec, qualification.getClass(), null);
        
        lastPractice = FormulaIncidentView.newInstance(2);
        TabSpec lastPracticeSpec = mTabHost.newTabSpec("Last Practice").setIndicator("Last Practice");
        mTabsAdapter.addTab(lastPracticeSpec, lastPractice.getClass(), null);
        
        secondPractice = FormulaIncidentView.newInstance(3);
        TabSpec secondPracticeSpec = mTabHost.newTabSpec("2nd Practice").setIndicator("2nd Practice");
        mTabsAdapter.addTab(secondPracticeSpec, secondPractice.getClass(), null);
        
        firstPractice = FormulaIncidentView.newInstance(4);
        TabSpec firstPracticeSpec = mTabHost.newTabSpec("1st Practice").setIndicator("1st Practice");
        mTabsAdapter.addTab(firstPracticeSpec, firstPractice.getClass(), null);
        
		trackText = (TextView)findViewById(R.id.track);
		lengthText = (TextView)findViewById(R.id.length);
		lapText = (TextView)findViewById(R.id.lap);
		weatherText = (TextView)findViewById(R.id.weather);
		carText = (TextView)findViewById(R.id.car);
		lapTimeText = (TextView)findViewById(R.id.lap_time);
		lapDriverText = (TextView)findViewById(R.id.lap_driver);
		// Halve the size of each tab indicator
		int iCnt = mTabHost.getTabWidget().getChildCount();
    	// Integer division truncates, so a 75-pixel height becomes 37.
    	for(int i=0; i < iCnt; i++){
    		mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height /= 2;
    		mTabHost.getTabWidget().getChildAt(i).getLayoutParams().width /= 2;
    	}
	}
	
	public static void queryTask(){
		// A new task starts only when none exists or the last one finished, since an AsyncTask
		// runs once; a refresh tap during a download is ignored.
		if(query == null || query.getStatus().equals(AsyncTask.Status.FINISHED)){
			query = new QueryTask();
			query.execute();
		}
	}
	
	private static void progressVisible(){
		if(progress != null){
			progress.setVisibility(View.VISIBLE);
		}
	}
	
	private static void progressInvisible(){
		if(progress != null){
			progress.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Any exception, such as a TextView not yet found, is printed and skips the remaining setText
	 * calls.
	 */
	private static void populateView(){
		try{
			trackText.setText("" + track);
			lengthText.setText("" + length);
			lapText.setText("" + lap);
			weatherText.setText("" + weather);
			carText.setText("" + car.toUpperCase());
			lapTimeText.setText("" + lap_time);
			lapDriverText.setText("" + lap_driver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.refresh_button:
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			queryTask();
			break;
		case R.id.back:
			ApplicationMain.setTypeSport(ApplicationMain.getLastType());
			finish();
			break;
		}
	}

	/**
	 * Static, so it holds no activity reference and reaches the UI only through the static fields;
	 * it posts to a path built from id and returns the whole body as one string.
	 */
	private static class QueryTask extends AsyncTask<Void, Void, String> {
		String jsonText = "";
		DefaultHttpClient httpClient;
		HttpPost httpPost;

		@Override
		protected void onPreExecute(){
			progressVisible();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			StringBuilder builder = new StringBuilder();
			try {
				// A cancelled task returns here, but AsyncTask then calls onCancelled instead of
				// onPostExecute.
				if (this.isCancelled()) return builder.append("null").toString();
				httpPost = new HttpPost();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				httpPost.setURI(new URI("http://www.livedata.example/mobile/formula/race/"+id+"/"));
				// One pair with empty name and value, so the encoded body is a lone equals sign.
				nameValuePairs.add(new BasicNameValuePair("",""));
				HttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = 10000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				
				int timeoutSocket = 10000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                
				httpClient = new DefaultHttpClient();
				httpPost.setParams(httpParameters);
				// The body is unwrapped below only if the response declares gzip Content-Encoding,
				// so a plain reply is read as is.
				httpPost.addHeader("Accept-Encoding", "gzip");
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				httpPost.addHeader("X-Requested-With", "XMLHttpRequest");
                
				try {
					if (this.isCancelled()) return builder.append("null").toString();
					BasicHttpResponse httpResponse = (BasicHttpResponse)httpClient.execute(httpPost);
					int statusCode = httpResponse.getStatusLine().getStatusCode();
					// Any other status leaves the builder empty, so the task returns an empty
					// string.
					if(statusCode == 200){
						InputStream content = httpResponse.getEntity().getContent();
						Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
						if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
							content = new GZIPInputStream(content);
						}
				        BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				        String line;
				        while ((line = reader.readLine()) != null) {
				        	builder.append(line);
				        }
				        reader.close();
				        httpClient.getConnectionManager().shutdown();
					}
				} catch (SocketTimeoutException e) {
					// Appends null to whatever was read, so the JSON parse fails; protocol and I/O
					// errors return the text read so far.
					builder.append("null");
					httpClient.clearResponseInterceptors();
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				}
			} catch (Exception e) {
				builder.append("null");
			}
			if (this.isCancelled()) return builder.append("null").toString();
			jsonText = builder.toString();
			return jsonText;
		}
		
		@Override
		protected void onPostExecute(String result){
			// If parsing fails, jObject is null or still the outer object, the reads in the next
			// block throw, and every field not yet assigned keeps its previous value.
			JSONObject jObject = null;
			try {
				jObject = new JSONObject(result);
				jObject = jObject.getJSONObject("info");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				track = jObject.getString("gpn");
				// A value equal to the string null, which getString yields for a JSON null,
				// becomes empty; km also gains a km suffix.
				lap_driver = jObject.getString("fln").equals("null") ? "" : jObject.getString("fln");
				lap_time = jObject.getString("flt").equals("null") ? "" : jObject.getString("flt");
				length = jObject.getString("km").equals("null") ? "" : jObject.getString("km")+"km";
				weather = jObject.getString("w").equals("null") ? "" :jObject.getString("w");
				car = jObject.getString("sc").equals("null") ? "" :jObject.getString("sc");
				// Current and total laps joined by a slash, so 12 and 57 give 12/57; a null total
				// gives 12/0, and a null current lap gives just 0.
				lap = jObject.getString("cl").equals("null") ? "0" : jObject.getString("cl")+"/"
						+ (jObject.getString("tl").equals("null") ? "0" : jObject.getString("tl"));
				live = jObject.getString("s").equals("inprogress");
			} catch (Exception e){
				e.printStackTrace();
			}
			
			// Parses the full response text, not just info, and replaces the map with whatever the
			// parser returns.
			mapa = FormulaParser.parseIncidentString(result);
			
			// populate view
			populateView();
			
			// Only the visible tab's fragment refreshes now; the others refresh through
			// onTabChanged when their tab is selected.
			if(mTabHost.getCurrentTab() == 0){
				race.update();
			} else if(mTabHost.getCurrentTab() == 1){
				qualification.update();
			} else if(mTabHost.getCurrentTab() == 2){
				lastPractice.update();
			} else if(mTabHost.getCurrentTab() == 3){
				secondPractice.update();
			} else if(mTabHost.getCurrentTab() == 4){
				firstPractice.update();
			}
			
			progressInvisible();
			
		}

		@Override
		protected void onCancelled() {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
	
	/**
	 * A tab click moves the pager and a swipe selects the tab, and either way onTabChanged
	 * refreshes the fragment at that position.
	 */
	public static class TabsAdapter extends FragmentStatePagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
        private Context mContext;
        private TabHost mTabHost;
        private ViewPager mViewPager;
        private ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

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

        /**
         * TabHost needs content for every tab; this gives an empty zero-size view, leaving the
         * visible content to the ViewPager.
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

        public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
            super(activity.getSupportFragmentManager());
            mContext = activity;
            mTabHost = tabHost;
            mViewPager = pager;
            mTabHost.setOnTabChangedListener(this);
            mViewPager.setAdapter(this);
            mViewPager.setOnPageChangeListener(this);
        }

        /**
         * Tabs take positions in call order; notifyDataSetChanged tells the pager its count grew.
         */
        public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
            tabSpec.setContent(new DummyTabFactory(mContext));
            String tag = tabSpec.getTag();

        	TabInfo info = new TabInfo(tag, clss, args);
            mTabs.add(info);
            mTabHost.addTab(tabSpec);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
        	if(position == 0){
        		return race;
        	} else if(position == 1){
        		return qualification;
        	} else if(position == 2){
        		return lastPractice;
        	} else if(position == 3){
        		return secondPractice;
        	} else if(position == 4){
        		return firstPractice;
        	}
        	return null;
        }

        /**
         * Runs on a tab click and also after onPageSelected calls setCurrentTab, because TabHost
         * reports tab changes to this listener.
         */
        public void onTabChanged(String tabId) {
            int position = mTabHost.getCurrentTab();
            mViewPager.setCurrentItem(position);
            if(position == 0){
				race.update();
			} else if(position == 1){
				qualification.update();
			} else if(position == 2){
				lastPractice.update();
			} else if(position == 3){
				secondPractice.update();
			} else if(position == 4){
				firstPractice.update();
			}
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
            // Unfortunately when TabHost changes the current tab, it kindly
            // also takes care of putting focus on it when not in touch mode.
            // This hack tries to prevent this from pulling focus out of our
            // ViewPager.
            TabWidget widget = mTabHost.getTabWidget();
            // The old focus rule is restored right after the switch, so blocking covers only
            // setCurrentTab.
            int oldFocusability = widget.getDescendantFocusability();
            widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            
            if(mTabHost != null){
            	mTabHost.setCurrentTab(position);
            }
            
            widget.setDescendantFocusability(oldFocusability);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
        
        @Override
        public void destroyItem(View container, int position, Object object) {
        	super.destroyItem(container, position, object);
        }
    }
}
