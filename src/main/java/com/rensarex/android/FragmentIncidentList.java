/*
 * Shows the incidents of the current event in a list that a background HTTP request fills.
 * onActivityCreated picks the empty-list text from the state of ActivityIncidents.game, binds the
 * adapter to the static incidents list and starts a DownloadTask; refresh() starts another only
 * when none is pending or running. The task posts a form for ApplicationMain.getEvent(), reads the
 * body, decompressing it when it is gzipped, and turns each failure into a marker string.
 * onPostExecute maps those markers to ActivityIncidents.showError codes, or parses the body with
 * ParserIncident into the shared list and asks ActivityIncidents to refresh.
 */
package com.rensarex.android;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.rensarex.android.adapters.AdapterIncidents;
import com.rensarex.android.data.Incidents;
import com.rensarex.android.helpers.InternetCheck;
import com.rensarex.android.helpers.ParserIncident;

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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FragmentIncidentList extends ListFragment {

	LayoutInflater inflater;
	/**
	 * Static so the static DownloadTask can use it for the connectivity check and parsing; it is
	 * set only in onActivityCreated.
	 */
	static Context context;
	/**
	 * Static so onPostExecute can reach it; it is built on the incidents object itself, so updates
	 * must change that list's contents rather than replace it.
	 */
	private static AdapterIncidents myAdapter;

	View v;

	private static final boolean DEBUG = false;
	private static final String STATE_INCIDENTS = "rensarex"
			+ ".com.STATE_INCEDENTS";

	private static ArrayList<Incidents> incidents;

	/**
	 * The task started last, kept so refresh() can tell whether one is still pending or running.
	 */
	static DownloadTask downloadTask;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		incidents = new ArrayList<Incidents>();
		myAdapter = new AdapterIncidents(getActivity(),
				R.layout.incidents_row, incidents);

		context = getActivity().getApplicationContext();

		try {
			if(!ActivityIncidents.game.getSportName().equals("tennis"))
			setEmptyText("No details for this match");
			
			// The checks run in order and each setEmptyText replaces the previous text, so this
			// else-if chain keeps only its first match and the Sudden Death and tennis Interrupted
			// texts below win over it.
			if (ActivityIncidents.game.getStatus_descFK() == 1
					&& ActivityIncidents.game.getLive() == 0) {
				setEmptyText("Final result only. Notifications are disabled for this match!");
			} else if (ActivityIncidents.game.getStatus()
					.equals("notstarted")) {
				setEmptyText("Match not started");
			} else if (ActivityIncidents.game.getStatus_desc().equals(
					"Postponed")) {
				setEmptyText("Match is postponed");
			}

			else if (ActivityIncidents.game.getStatus_descFK() == 190) {
				setEmptyText("Finished after awarded win");
			} else if (ActivityIncidents.game.getStatus_descFK() == 54) {
				setEmptyText("Finished after overtime");
			} else if (ActivityIncidents.game.getStatus().equals(
					"finished")) {
				setEmptyText("Match finished");
			}
			
			if (ActivityIncidents.game.getStatus_desc().equals("Sudden Death")) {
				setEmptyText("Sudden Death");
			}
			if (ActivityIncidents.game.getStatus_desc().equals("Interrupted")
					&& ActivityIncidents.game.getSportName().toLowerCase()
							.equals("tennis")) {
				setEmptyText("Interrupted - " + ActivityIncidents.game.getComment());
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		setListShown(false);

		setListAdapter(myAdapter);

		downloadTask = new DownloadTask();
		downloadTask.execute();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		incidents = null;
		myAdapter = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the checked row under STATE_INCIDENTS; the list reports ListView.INVALID_POSITION
		// when nothing is checked or single choice mode is off.
		outState.putInt(STATE_INCIDENTS, getListView()
				.getCheckedItemPosition());
	}

	public void enablePersistentSelection() {
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	public static void refresh() {
		try {

			// Only a missing or FINISHED task is replaced, so calls while one is pending or
			// running are ignored instead of sending a second request; an AsyncTask runs once,
			// hence the new instance.
			if (downloadTask == null
					|| downloadTask.getStatus().equals(
							AsyncTask.Status.FINISHED)) {
				downloadTask = new DownloadTask();
				downloadTask.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static class DownloadTask extends AsyncTask<Void, Void, String> {

		String jsonText = "";
		int statusCode = 0;
		DefaultHttpClient httpClient;
		HttpPost httpPost;

		@Override
		protected String doInBackground(Void... params) {
			StringBuilder os = new StringBuilder();

			// Without connectivity no request is made and the marker "no internet" is returned.
			if (InternetCheck.check(context)) {
				try {
					// Checked before building the request and again before executing it, so a
					// cancelled task makes no network call.
					if (isCancelled())
						return os.append("isCancelled").toString();

					httpPost = new HttpPost();
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					httpPost.setURI(new URI("http://www.scores-server.example/mobile/incidents/"
							+ ApplicationMain.getEvent() + "/"));

					nameValuePairs
							.add(new BasicNameValuePair("incidents", "5"));

					// http parameters for timeout settings
					HttpParams httpParameters = new BasicHttpParams();
					// 15 s to connect and 20 s between reads; going over either raises
					// ConnectTimeoutException or SocketTimeoutException, caught below.
					int timeoutConnection = 15000;
					// set timeout until connection is established
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							timeoutConnection);
					int timeoutSocket = 20000;
					// set socket timeout
					HttpConnectionParams.setSoTimeout(httpParameters,
							timeoutSocket);

					httpClient = new DefaultHttpClient();

					httpPost.setParams(httpParameters);

					// set post and put the key value pairs onto post
					httpPost.addHeader("Accept-Encoding", "gzip");

					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					httpPost.addHeader("X-Requested-With", "XMLHttpRequest");

					try {

						if (isCancelled())
							return os.append("isCancelled").toString();
						// execute httpclient
						BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient
								.execute(httpPost);
						statusCode = httpResponse.getStatusLine()
								.getStatusCode();
						// Any other status becomes "error_<code>", for example 404 gives
						// "error_404", which onPostExecute splits back into 404 for showError.
						if (statusCode == 200) {
							// check if string is with gzip compression
							InputStream in_s = httpResponse.getEntity()
									.getContent();

							final Header contentEncoding = httpResponse
									.getFirstHeader("Content-Encoding");

							if (contentEncoding != null
									&& contentEncoding.getValue()
											.equalsIgnoreCase("gzip")) {
								in_s = new GZIPInputStream(in_s);
							}

							BufferedReader in = new BufferedReader(
									new InputStreamReader(in_s));
							String line = null;

							// Lines are joined without separators, so the parser receives the body
							// with its line breaks removed.
							while ((line = in.readLine()) != null) {
								os.append(line);
							}
							in.close();
						} else {
							return "error_" + statusCode;
						}
					} catch (ConnectTimeoutException e) {
						return os.append("ConnectTimeoutException").toString();
					} catch (SocketTimeoutException e) {
						return os.append("SocketTimeoutException").toString();
					} catch (ClientProtocolException e) {
						return os.append("ClientProtocolException").toString();
					} catch (IOException e) {
						return os.append("IOException").toString();
					} finally {
						// Runs on every path, including the returns above, releasing the client's
						// connections.
						httpClient.getConnectionManager().shutdown();
					}

					if (isCancelled())
						return os.append("isCancelled").toString();
					else
						return jsonText = os.toString();

				} catch (Exception e) {
					// Failures outside the inner try, such as a bad URI or a form encoding error,
					// give the marker "Exception".
					return os.append("Exception").toString();
				}
			} else {
				return "no internet";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result != null) {

				// An "isCancelled" result skips both error display and list update, but the
				// progress indicator is still hidden below.
				if (!result.equals("isCancelled")) {

					if (result.equals("no internet")) {
						ActivityIncidents.showError(-1); // no internet
					} else if (result.equals("ConnectTimeoutException")) {
						ActivityIncidents.showError(-2); // can't connect
					} else if (result.equals("SocketTimeoutException")) {
						ActivityIncidents.showError(-3); // can't read data
					} else if (result.equals("ClientProtocolException")) {
						ActivityIncidents.showError(-4); // client protocol
					} else if (result.equals("IOException")) {
						ActivityIncidents.showError(-5); // input/output
					} else if (result.equals("Exception")) {
						ActivityIncidents.showError(0); // unknown
					} else if (result.split("_")[0].equals("error")) {
						ActivityIncidents.showError(Integer
								.parseInt(result.split("_")[1])); // error from
																	// server
					} else {
						ActivityIncidents.hideError();

						// A null parse result leaves the current rows untouched, yet
						// refreshIncident below still runs.
						ArrayList<Incidents> hellper = ParserIncident.parseList(result, context);
						if (hellper != null) {
							try {
								// Refilled in place because the adapter was built on this same
								// object; it is null after onDestroy.
								if (incidents != null) {
									incidents.clear();
								} else {
									incidents = new ArrayList<Incidents>();
								}

								for (int i = 0; i < hellper.size(); i++) {
									incidents.add(hellper.get(i));
								}

								// After onDestroy the adapter is null, so this throws and is
								// caught, leaving the refilled list without a redraw.
								myAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// refresh with new data
						ActivityIncidents.refreshIncident(ActivityIncidents.game);
					}
				}

				ActivityIncidents.progressInvisible();
			}
		}

		@Override
		protected void onCancelled() {
			// Releases connections on cancellation; httpClient is still null if the task was
			// cancelled before the client was created.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}
}
