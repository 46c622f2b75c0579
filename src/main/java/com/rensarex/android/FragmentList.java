/*
 * Fetches game lists for the current sport from a remote score feed and shows them in a list, with
 * one instance per tab chosen by the "num" argument. The tab number picks the request: 0 posts to
 * the sport's main feed, 1 to the feed for the selected date, 2 sends the event ids saved in
 * MyGameDB, and 3 asks for one country's leagues on that country screen's own date.
 * onActivityCreated builds the adapter over gameList, may add a footer, and calls refreshScore,
 * which starts a DownloadTask. That task's onPostExecute either reports an error through
 * ActivityRensarex.showError or refills gameList and notifies the adapter. When a parsed item
 * carries error -4 outside tab 2, a RightNow task then appends the "now" feed's -6 items.
 */
package com.rensarex.android;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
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

public class FragmentList extends ListFragment {
	private static final boolean DEBUG = false;
	/**
	 * Built once in onActivityCreated over gameList; code that changes gameList calls
	 * notifyDataSetChanged on it afterwards.
	 */
	AdapterGame myAdapter;
	public ArrayList<Game> gameList;
	Context context;
	static FragmentManager mManager;
	/**
	 * Static, so the last clicked event and its stage id are shared by every instance of this
	 * fragment.
	 */
	public static int selectedEvent;
	private DownloadTask downloadTask;
	private RightNow rightnow;
	public static int league;
	/**
	 * Tab number read from the "num" argument; it picks the request URL, whether the footer is
	 * added and which placeholder rows appear.
	 */
	int id;
	/**
	 * Day string of the last started download. refreshScore compares it to decide whether a
	 * still-running task must be replaced.
	 */
	private String date = "";
	// The footer's count line, set again after each parse with the count it brings.
	TextView footerText;

	/**
	 * Empties the list and the adapter, then redraws; any exception, such as one from a
	 * half-torn-down adapter, is swallowed.
	 */
	public void clearList() {
		try {
			if (gameList != null)
				gameList.clear();
			if (myAdapter != null) {
				myAdapter.clear();
				myAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The tab number travels in the arguments Bundle, so it survives re-creation of the fragment;
	 * onActivityCreated reads it back as id.
	 */
	static FragmentList newInstance(int num) {
		FragmentList f = new FragmentList();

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
		// Tasks that finish after this point find these fields null; their null checks and catch
		// blocks make them skip the update. mManager is static, so this clears it for every
		// instance.
		gameList = null;
		myAdapter = null;
		context = null;
		mManager = null;
		downloadTask = null;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without arguments the fragment behaves as tab 1.
		id = getArguments() != null ? getArguments().getInt("num") : 1;
		context = getActivity();
		// Reuses the existing list and adapter when onActivityCreated runs again on the same
		// instance, so rows already loaded are kept.
		if (myAdapter == null) {
			gameList = new ArrayList<Game>();
			myAdapter = new AdapterGame(context, gameList);
		}

		// The footer appears only for football, basketball and ice-hockey, and only on tabs other
		// than 2, 3 and 4, so in practice on tabs 0 and 1. It is added before setListAdapter
		// below, which older ListView versions require for footers.
		if ((ApplicationMain.getSportName().toLowerCase().equals("football") || ApplicationMain.getSportName().toLowerCase().equals("basketball") || ApplicationMain.getSportName().toLowerCase().equals("ice-hockey")) && id != 2 && id != 3
				&& id != 4)
			try {
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View footerView = vi.inflate(R.layout.footer_layout, null, false);
				TextView text = (TextView) footerView.findViewById(R.id.update_time);
				footerText = text;
				// -1 means no count is known yet; the footer then keeps the layout's default text
				// until a later parse supplies one.
				if (ApplicationMain.getLiveNow() != -1)
					text.setText(new StringBuilder("" + ApplicationMain.getLiveNow()).append(" leagues are playing today.").toString());
				footerView.setBackgroundColor(context.getResources().getColor(R.color.yellow));
				text.setTextColor(context.getResources().getColor(R.color.black));
				TextView text2 = (TextView) footerView.findViewById(R.id.update_time2);
				ImageView rightArrow = (ImageView) footerView.findViewById(R.id.linkimg);
				rightArrow.setVisibility(View.VISIBLE);
				text2.setVisibility(View.VISIBLE);
				text2.setText(R.string.leagues_playing2);
				text2.setTextColor(context.getResources().getColor(R.color.black));
				getListView().addFooterView(footerView);
				footerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(context, FilterLeague.class));
					}
				});
			} catch (Exception e) {

			}
		setListAdapter(myAdapter);
		refreshScore();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		try {
			Game event = myAdapter.getItem(position);

			if (event.getError() == -6)
				startActivity(new Intent(getActivity(), FilterLeague.class));
			else if (event.getError() != -3 && event.getError() != -5 && event.getError() != -4) {
				Intent details = new Intent(context, ActivityIncidents.class);
				// With NO_HISTORY the incidents screen leaves the back stack as soon as the user
				// navigates away from it.
				details.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				details.putExtra("myGame", event);
				// Stored both in the static fields here and in ApplicationMain before the details
				// screen starts.
				selectedEvent = event.getEventID();
				league = event.getStageID();
				ApplicationMain.setEvent(event.getEventID());
				ApplicationMain.setLeague(event.getStageID());
				startActivity(details);
			}
		} catch (IndexOutOfBoundsException e) {

		}

	}

	public void enablePersistentSelection() {
		// Lets the list keep the checked state of several rows at once.
		getListView().setChoiceMode(android.widget.ListView.CHOICE_MODE_MULTIPLE);
	}

	/**
	 * Starts or replaces the download for this tab. It does nothing before onActivityCreated has
	 * set context, and any exception is swallowed.
	 */
	public void refreshScore() {
		try {
			if (context != null) {
				// The country screen (tab 3) moves its own day, CountryLeagues.cal.
				String day = CalculateDate.getDate((id == 3 ? CountryLeagues.cal : ActivityRensarex.cal).getTime());
				if (downloadTask != null && !downloadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
					// a running download is only replaced when the selected date changed
					if (!date.equals(day)) {
						// cancel(true) may interrupt the worker thread, and AsyncTask then calls
						// onCancelled instead of onPostExecute, so the old result never reaches
						// the list. Example: a task for day A is running and the user picks day B,
						// so A is dropped and B starts; picking A again while A is still running
						// starts nothing.
						downloadTask.cancel(true);
						downloadTask = new DownloadTask();
						downloadTask.execute(id);
						date = day;
					}
				} else {
					// A finished task, or none at all, always leads to a fresh download, even for
					// the same day.
					downloadTask = new DownloadTask();
					downloadTask.execute(id);

					date = day;
				}
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Posts to the sport's "now" feed with 10-second connect and read timeouts. It adds only the
	 * parsed items whose error is -6 to gameList, after whatever DownloadTask already put there.
	 */
	public class RightNow extends AsyncTask<Void, Void, String> {
		DefaultHttpClient httpClient;
		HttpClient client;
		HttpPost httpPost;

		String jsonText = "";
		int statusCode;

		ArrayList<Game> list = null;
		String filter = "";

		@Override
		protected String doInBackground(Void... arg0) {
			StringBuilder builder = new StringBuilder();

			// Checked before anything else, so no request is built when offline.
			if (!InternetCheck.check(context)) {
				return "no internet";
			}

			try {
				if (isCancelled()) {
					builder.append("null");
					return builder.toString();
				}

				httpPost = new HttpPost();

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				httpPost.setURI(new URI(new StringBuilder("http://www.scorefeed.example/mobile/now/").append(ApplicationMain.getSportName().toLowerCase()).append("/").toString()));

				// The POST body is a single form pair with an empty name and value.
				nameValuePairs.add(new BasicNameValuePair("", ""));
				if (isCancelled()) {
					builder.append("null");
				} else {
					HttpParams httpParameters = new BasicHttpParams();
					int timeoutConnection = 10000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					int timeoutSocket = 10000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
					httpClient = new DefaultHttpClient();
					httpPost.setParams(httpParameters);
					httpPost.addHeader("Accept-Encoding", "gzip");
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					httpPost.addHeader("X-Requested-With", "XMLHttpRequest");
				}

				try {
					if (isCancelled()) {
						builder.append("null");
						return builder.toString();
					}

					// The execute call and the body read run on the background thread; the cast
					// expects the client to return a BasicHttpResponse.
					BasicHttpResponse response = (BasicHttpResponse) httpClient.execute(httpPost);
					StatusLine statusLine = response.getStatusLine();
					statusCode = statusLine.getStatusCode();
					if (statusCode == 200) {
						HttpEntity entity = response.getEntity();
						InputStream content = entity.getContent();

						Header contentEncoding = response.getFirstHeader("Content-Encoding");
						// The body is unwrapped only when the server says it used gzip; otherwise
						// the stream is read as is.
						if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
							content = new GZIPInputStream(content);
						}

						BufferedReader reader = new BufferedReader(new InputStreamReader(content));
						String line;
						while ((line = reader.readLine()) != null) {
							builder.append(line);
						}
						reader.close();
					} else {
						return "error_" + statusCode;
					}
				} catch (SocketTimeoutException e) {
					builder.append("null");
					httpClient.clearResponseInterceptors();
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
					return "IOException";
				} finally {
					if (httpClient != null)
						httpClient.getConnectionManager().shutdown();
				}
			} catch (Exception e) {
			}
			// A cancelled task returns null, and onPostExecute then skips parsing.
			if (!isCancelled()) {
				jsonText = builder.toString();
				return (statusCode == 200) ? jsonText : "error_" + statusCode;
			} else
				return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// This parses jsonText, not result. On the early returns ("no internet",
				// "error_N", "IOException") jsonText is still empty.
				list = Parser.parseExtraGame(jsonText, -1, getActivity());
				try {
					// Items with any other error code are dropped. A null list or a cleared
					// gameList ends in the swallowed exception.
					for (int i = 0; i < list.size(); i++)
						if (list.get(i).getError() == -6 && gameList != null)
							gameList.add(list.get(i));
				} catch (Exception e) {

				}

			}
			try {
				myAdapter.notifyDataSetChanged();
			} catch (Exception e) {

			}
		}

		@Override
		protected void onCancelled() {
			if (client != null)
				client.getConnectionManager().shutdown();
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Runs the tab's request, handing preference reads to onPreExecute on the UI thread and
	 * network work to the background. It turns every outcome into one string, and onPostExecute
	 * sorts that string into an error code or a parsed list.
	 */
	public class DownloadTask extends AsyncTask<Integer, Void, String> {
		DefaultHttpClient httpClient;
		HttpClient client;
		HttpPost httpPost;

		String jsonText = "";
		int statusCode;

		ArrayList<Game> list = null;
		int number;
		String filter = "";

		@Override
		protected void onPreExecute() {

			// The filter comes from a per-sport preference and defaults to "-1"; sports other than
			// the three known ones send an empty filter.
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			if (ApplicationMain.getSportName().toLowerCase().equals("football"))
				filter = settings.getString("PREF_FILTER_FOOTBALL", "-1");
			else if (ApplicationMain.getSportName().toLowerCase().equals("basketball"))
				filter = settings.getString("PREF_FILTER_BASKETBALL", "-1");
			else if (ApplicationMain.getSportName().toLowerCase().equals("ice-hockey"))
				filter = settings.getString("PREF_FILTER_HOCKEY", "-1");
			else
				filter = "";
			Log.w(ApplicationMain.getSportName() + "", "=" + filter);

		}

		@Override
		protected String doInBackground(Integer... params) {
			// The tab number passed to execute by refreshScore.
			number = params[0];
			StringBuilder builder = new StringBuilder();

			// Offline is reported as "no internet", which onPostExecute turns into showError(-1).
			if (!InternetCheck.check(context)) {
				return "no internet";
			}

			try {
				if (isCancelled()) {
					builder.append("isCancelled");
					return builder.toString();
				}

				httpPost = new HttpPost();

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Example: tab 1 for "Football" posts to the feed's football path followed by the
				// formatted date, sending scheduled=1, tf=<filter> and sf=tf. Tab 0 uses the same
				// path without the date or scheduled.
				if (number == 0) {
					httpPost.setURI(new URI(new StringBuilder("http://www.scorefeed.example/mobile/").append(ApplicationMain.getSportName().toLowerCase()).append("/").toString()));
					nameValuePairs.add(new BasicNameValuePair("tf", "" + filter));
					nameValuePairs.add(new BasicNameValuePair("sf", "tf"));
				} else if (number == 1) {
					httpPost.setURI(new URI(new StringBuilder("http://www.scorefeed.example/mobile/").append(ApplicationMain.getSportName().toLowerCase()).append("/").append(CalculateDate.getDate(ActivityRensarex.cal.getTime())).append("/")
							.toString()));
					nameValuePairs.add(new BasicNameValuePair("scheduled", "1"));
					nameValuePairs.add(new BasicNameValuePair("tf", "" + filter));
					nameValuePairs.add(new BasicNameValuePair("sf", "tf"));
				} else if (number == 2) {

					httpPost.setURI(new URI(new StringBuilder("http://www.scorefeed.example/mobile/my-games/").toString()));

					// event ids of the saved games, joined with "|"
					String data = "";
					try {
						ContentResolver cr = context.getContentResolver();
						Cursor cursor = cr.query(MyGameDB.CONTENT_URI1, null, null, null, null);
						int eventID;
						// An empty cursor leaves data as "". Rows whose first column is 0 are
						// skipped, so ids 12 and 40 give "12|40|". A failed query ends in the
						// swallowed exception, and an empty list is sent.
						if (cursor.moveToFirst()) {
							do {
								eventID = cursor.getInt(0);
								if (eventID != 0)
									data += eventID + "|";
							} while (cursor.moveToNext());
						}
						cursor.close();
					} catch (Exception e) {

					}
					nameValuePairs.add(new BasicNameValuePair("data", data));
					// For saved games the filter goes in "sf" rather than "tf".
					nameValuePairs.add(new BasicNameValuePair("sf", "" + filter));
				} else if (number == 3) {

					httpPost.setURI(new URI(new StringBuilder("http://www.scorefeed.example/mobile/").append(ApplicationMain.getSportName().toLowerCase()).append("/").append(CountryLeagues.ID).append("/")
							.append(CalculateDate.getDate(CountryLeagues.cal.getTime())).append("/").toString()));
					// Tab 3 sends only scheduled=1, with no filter, and takes its country id and
					// date from CountryLeagues.
					nameValuePairs.add(new BasicNameValuePair("scheduled", "1"));

				}

				if (isCancelled()) {
					builder.append("isCancelled");
					return builder.toString();
				}

				HttpParams httpParameters = new BasicHttpParams();
				// Longer limits than RightNow: 15 seconds to connect and 20 seconds to read.
				int timeoutConnection = 15000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 20000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				httpClient = new DefaultHttpClient();
				httpPost.setParams(httpParameters);
				httpPost.addHeader("Accept-Encoding", "gzip");
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				httpPost.addHeader("X-Requested-With", "XMLHttpRequest");

				try {
					if (isCancelled()) {
						builder.append("isCancelled");
						return builder.toString();
					}

					BasicHttpResponse response = (BasicHttpResponse) httpClient.execute(httpPost);
					StatusLine statusLine = response.getStatusLine();
					statusCode = statusLine.getStatusCode();
					if (statusCode == 200) {
						HttpEntity entity = response.getEntity();
						InputStream content = entity.getContent();

						Header contentEncoding = response.getFirstHeader("Content-Encoding");
						if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
							content = new GZIPInputStream(content);
						}

						BufferedReader reader = new BufferedReader(new InputStreamReader(content));
						String line;
						while ((line = reader.readLine()) != null) {
							builder.append(line);
						}
						reader.close();
					} else {
						return "error_" + statusCode;
					}
				} catch (ConnectTimeoutException e) {
					builder.append("ConnectTimeoutException");
					return builder.toString();
				} catch (SocketTimeoutException e) {
					httpClient.clearResponseInterceptors();
					builder.append("SocketTimeoutException");
					return builder.toString();
				} catch (ClientProtocolException e) {
					builder.append("ClientProtocolException");
					return builder.toString();
				} catch (IOException e) {
					builder.append("IOException");
					return builder.toString();
				} finally {
					// The connection manager is shut down on every path out of the try, including
					// the early returns.
					httpClient.getConnectionManager().shutdown();
				}
				httpClient = null;
				httpPost = null;
			} catch (Exception e) {
				// Any other failure, such as a bad URI, appends "Exception" and falls through.
				// With no response, statusCode is 0 and the result becomes "error_0".
				builder.append("Exception");
			}
			if (isCancelled()) {
				builder.append("isCancelled");
				return builder.toString();
			}

			jsonText = builder.toString();
			// Logs the full response text, tagged with the tab number.
			Log.w("json " + id, jsonText);
			return (statusCode == 200) ? jsonText : "error_" + statusCode;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (!result.equals("isCancelled")) {
						if (result.equals("no internet")) {
							ActivityRensarex.showError(-1);
						} else if (result.equals("ConnectTimeoutException")) {
							ActivityRensarex.showError(-2);
						} else if (result.equals("SocketTimeoutException")) {
							ActivityRensarex.showError(-3);
						} else if (result.equals("ClientProtocolException")) {
							ActivityRensarex.showError(-4);
						} else if (result.equals("IOException")) {
							ActivityRensarex.showError(-5);
						} else if (result.equals("[ - ]") || result.split("_")[0].equals("error")) {
							int num = 0;
							try {
								num = Integer.parseInt(result.split("_")[1]);
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								ActivityRensarex.showError(num);
							} catch (Exception e) {
							}
						} else {
							ActivityRensarex.hideError();
							boolean hasAddItem = false;

							// An empty reply gets placeholder rows instead of parsed items: tab 2
							// gets a -3 "no games" row and a -4 "add games" row, tab 1 a -3 "no
							// scheduled" row, and every other tab a -3 "no live" row.
							if (!result.equals("null") && !result.equals("{\"live\":null,\"scheduled\":null}")) {
								list = Parser.parseList(jsonText, Parser.ON_SCREEN, getActivity());
								if (footerText != null && ApplicationMain.getLiveNow() != -1)
									footerText.setText(new StringBuilder("" + ApplicationMain.getLiveNow()).append(" leagues are playing today.").toString());
							} else {
								list = new ArrayList<Game>();
								if (number == 2) {
									list.add(new Game(-3, getString(R.string.no_my_games), "", "", false, 0, 0));
									list.add(new Game(-4, getString(R.string.add_my_games), "", "", false, 0, 0));
								} else if (number == 1)
									list.add(new Game(-3, getString(R.string.no_scheduled), "", "", false, 0, 0));
								else
									list.add(new Game(-3, getString(R.string.no_live), "", "", false, 0, 0));
							}

							if (ActivityRensarex.progress != null)
								ActivityRensarex.progress.setVisibility(View.INVISIBLE);
							// The old rows are removed before the new ones are copied in, so the
							// list never mixes two downloads.
							if (gameList != null)
								gameList.clear();
							try {
								for (int i = 0; i < list.size(); i++) {
									if (list.get(i).getError() == -4)
										hasAddItem = true;
									if (gameList != null)
										gameList.add(list.get(i));
								}
								// Tab 2 always ends with an extra -4 footer row, even after the
								// placeholder rows.
								if (number == 2)
									gameList.add(new Game(-4, getString(R.string.my_game_footer), "", "", false, 0, 0));
								// A -4 item anywhere else triggers the RightNow fetch, whose -6
								// rows are appended to the list just filled.
								if (hasAddItem && number != 2) {
									rightnow = new RightNow();
									rightnow.execute();
								}
							} catch (Exception e) {

							}

							try {
								myAdapter.notifyDataSetChanged();
								setListShown(true);
							} catch (Exception e) {
							}
						}

					}
				} catch (Exception e) {
					return;
				}
			}
			// Runs for every result except an exception in the branches above, which returns
			// early, so the list is shown after errors too.
			try {
				myAdapter.notifyDataSetChanged();
				setListShown(true);
			} catch (Exception e) {
			}

		}

		@Override
		protected void onCancelled() {
			if (client != null)
				client.getConnectionManager().shutdown();
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}

}
