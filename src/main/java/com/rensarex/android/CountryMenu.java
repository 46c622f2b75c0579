/*
 * Lists countries for the sport that ApplicationMain currently reports, fetched from a remote
 * feed, and opens CountryLeagues for the tapped country. onActivityCreated starts a QueryTask and
 * attaches an adapter backed by the fragment's own array. The task downloads text in the
 * background, then on the main thread parses it with CountryParser, sorts the entries by name and
 * refills that array before notifying the adapter. A row click reads the CountryData at that
 * position and passes its id, parsed to an int, as the "id" extra.
 */
package com.rensarex.android;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.rensarex.android.adapters.CountryMenuAdapter;
import com.rensarex.android.data.CountryData;
import com.rensarex.android.helpers.CountryParser;
import com.rensarex.android.helpers.CustomComparator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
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

public class CountryMenu extends ListFragment{

	private static final boolean DEBUG = false;
	CountryMenuAdapter adapter;
	/**
	 * Same list object the adapter is built with; onPostExecute clears and refills it rather than
	 * replacing it.
	 */
	ArrayList<CountryData> array;
	Context context;
	
	View view;
	
	Context activityContext;
	

	/**------------------------------------------------------------------------------
	 * Life Cycle
	 -------------------------------------------------------------------------------*/
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	       // onPostExecute, which uses array and adapter, runs on the main thread, so it cannot
	       // run before this method has finished creating them.
	       fetch();
	       context=getActivity().getApplicationContext();
	       activityContext=getActivity();
	       array=new ArrayList<CountryData>();
	       adapter=new CountryMenuAdapter(context, array);
	       setListAdapter(adapter);
	}
	
	
	private void fetch() {
        // A new task starts only when none exists or the previous one has finished, so a pending
        // or running download is never duplicated.
        if (query == null || query.getStatus().equals(AsyncTask.Status.FINISHED)) {
            query = new QueryTask();
            query.execute();
        }	
	}
	
    QueryTask query;
	
	/**-----------------------------------------------
     * List Click 
     ------------------------------------------------*/
	
	 @Override
		public void onListItemClick(ListView l, View v, int position, long id) {
	    	try{
	    		CountryData data=(CountryData)getListAdapter().getItem(position);
	    		Intent i=new Intent(context,CountryLeagues.class);
	    		// A non-numeric id throws NumberFormatException, which is caught and printed, so
	    		// no activity starts.
	    		i.putExtra("id", Integer.parseInt(data.getID()));
				startActivity(i);
	    	}
	    	catch(Exception e){
	    		e.printStackTrace();
	    	}
	      
	 }

	 class QueryTask extends AsyncTask<Void, Void, String> {
			/**
			 * Kept as fields so onCancelled can shut down the client that this task created.
			 */
			DefaultHttpClient httpClient;
			HttpPost httpPost;
			String jsonText = "";

			@Override
			protected String doInBackground(Void... params) {
				StringBuilder builder = new StringBuilder();

				try {
					// Cancellation is checked before the request is built, before it is sent and
					// after reading, so an early cancel skips the network call.
					if (isCancelled()) {
						builder.append("null");
						return builder.toString();
					}
					httpPost = new HttpPost();
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// The sport name is lowercased into the path, so "Tennis" becomes the segment
					// "tennis" before "/all/".
					httpPost.setURI(new URI("http://www.scorefeed.example/mobile/countrylist/"
							+ ApplicationMain.getSportName().toLowerCase()
							+ "/all/"));
					nameValuePairs.add(new BasicNameValuePair("", ""));
					HttpParams httpParameters = new BasicHttpParams();
					// Both limits are in milliseconds, ten seconds each.
					int timeoutConnection = 10000;
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							timeoutConnection);
					int timeoutSocket = 10000;
					HttpConnectionParams.setSoTimeout(httpParameters,
							timeoutSocket);
					httpClient = new DefaultHttpClient();
					httpPost.setParams(httpParameters);

					httpPost.addHeader("Accept-Encoding", "gzip");
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					httpPost.addHeader("X-Requested-With", "XMLHttpRequest");

					try {
						if (isCancelled()) {
							builder.append("null");
							return builder.toString();
						}
						BasicHttpResponse response = (BasicHttpResponse) httpClient
								.execute(httpPost);
						int statusCode = response.getStatusLine()
								.getStatusCode();
						// Any status other than 200 leaves builder empty, so the task returns an
						// empty string.
						if (statusCode == HttpStatus.SC_OK) {

							InputStream content = response.getEntity()
									.getContent();

							// gzip enabled stream convert
							Header contentEncoding = response
									.getFirstHeader("Content-Encoding");
							// The request offers gzip, but the body is unwrapped only when the
							// response's Content-Encoding says gzip.
							if ((contentEncoding != null)
									&& (contentEncoding.getValue()
											.equalsIgnoreCase("gzip"))) {
								content = new GZIPInputStream(content);
							}

							// setup a buffered reader
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(content));

							String line;
							// readLine drops line breaks, so a multi-line body arrives joined into
							// one string.
							while ((line = reader.readLine()) != null) {
								builder.append(line);
							}
							reader.close();
						}
					} catch (SocketTimeoutException e) {
						// A read timeout adds the text "null" after whatever was already read.
						builder.append("null");
						httpClient.clearResponseInterceptors();
					} catch (ClientProtocolException e) {
					} catch (IOException e) {
					}
					// Reached after a success and after each inner catch, so protocol and I/O
					// errors still release connections; any partial text they leave is returned as
					// is.
					httpClient.getConnectionManager().shutdown();
				} catch (Exception e) {
					// Errors before the inner block, such as an invalid URI, skip the shutdown and
					// add "null" to the result.
					builder.append("null");
				}

				// A cancelled task goes to onCancelled instead of onPostExecute, so this value is
				// not parsed.
				if (isCancelled()) {
					builder.append("null");
					return builder.toString();
				}

				jsonText = builder.toString();
				return jsonText;
			}

			@Override
			protected void onPostExecute(String result) {
				// A null parse result leaves the list on screen untouched.
				ArrayList<CountryData> hellper = CountryParser
						.parseOnlyCountry(result);
				if(hellper==null)
					return;
				try {
					array.clear();
				} catch (Exception e) {
				}
				// Keys are names ordered by CustomComparator.myComparator; entries whose names the
				// comparator treats as equal collapse to the last one put, and iteration yields
				// the rest in comparator order.
				TreeMap<String, CountryData> mapa = new TreeMap<String, CountryData>(
						CustomComparator.myComparator);
				for (int i = 0; i < hellper.size(); i++) {
					mapa.put(hellper.get(i).getName(), hellper.get(i));
				}
				Set<String> s = mapa.keySet();
				Iterator<String> itr = s.iterator();
				while (itr.hasNext()) {
					try {
						array.add(mapa.get(itr.next()));
					} catch (Exception e) {
					}
				}

				if (adapter != null) {
					// funkcija receives the refilled list before notifyDataSetChanged redraws the
					// rows.
					adapter.funkcija(array);
					adapter.notifyDataSetChanged();
				}

			}

			@Override
			protected void onCancelled() {
				// httpClient is still null when the task is cancelled before the request is built.
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}

}
