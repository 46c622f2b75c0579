/*
 * Fetches a sport's default tournament filter from a web service on a background thread and saves
 * it in the default shared preferences under a key chosen by sport. Both setDefaultFilter
 * overloads store the Context and sport in static fields and start a GetDefault task. That task
 * sends a gzip-capable POST in doInBackground, joins the response body into one string, and writes
 * it in onPostExecute on the main thread. Timeouts and most other failures end as the text null
 * appended to whatever was read, while a non-200 status leaves an empty string.
 */
package com.rensarex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class GetDefaultLeagues {

	private static final boolean DEBUG = false;
	private static Context context;
	static String input;
	static GetDefault querytask;

	public static void setDefaultFilter(final Context cont) {
		context = cont;
		input = ApplicationMain.getSportName().toLowerCase();
		// Starts a task only when none has run yet or the last one has finished, so calls made
		// while a fetch is pending are dropped. The pending task keeps its own sport, but
		// onPostExecute reads the static context, which now points at the newest caller's Context.
		if (querytask == null || querytask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			querytask = new GetDefault();
			querytask.execute(input);
		}
	}

	public static void setDefaultFilter(final String sport, final Context cont) {
		context = cont;
		input = sport;
		// Unlike the other overload, this always starts a new task and replaces the reference, so
		// an earlier task still running is no longer tracked and still writes its result when it
		// ends.
		querytask = new GetDefault();
		querytask.execute(sport);
	}

	private static class GetDefault extends AsyncTask<String, Void, String> {

		DefaultHttpClient httpClient;
		HttpPost httpPost;
		String jsonText = "";
		String sport;

		@Override
		protected String doInBackground(String... params) {
			final StringBuilder builder = new StringBuilder();
			final String input = params[0];
			sport = input;

			try {
				if (isCancelled()) {
					return builder.append("null").toString();
				}
				
				httpPost = new HttpPost();
				final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The sport text goes into the path unescaped; a character not allowed in a URI
				// makes the constructor throw, and the outer catch turns that into the result
				// null.
				httpPost.setURI(new URI("http://www.sportsfeed.example/mobile/tournamentlist/"+input+"/default/"));

				final HttpParams httpParameters = new BasicHttpParams();
				final int timeoutConnection = 10000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
				final int timeoutSocket = 10000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				httpClient = new DefaultHttpClient();
				httpPost.setParams(httpParameters);
				httpPost.addHeader("Accept-Encoding", "gzip");
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				httpPost.addHeader("X-Requested-With", "XMLHttpRequest");
				try {
					if (isCancelled()) {
						return builder.append("null").toString();
					}
					
					final BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient.execute(httpPost);
					final int statusCode = httpResponse.getStatusLine().getStatusCode();
					// Any other status leaves the builder empty, so an empty string is what gets
					// saved.
					if (statusCode == 200) {
						String line = "";
						InputStream in = httpResponse.getEntity().getContent();
						final Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
						if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
							in = new GZIPInputStream(in);
						}

						final BufferedReader reader = new BufferedReader(new InputStreamReader(in));
						while ((line = reader.readLine()) != null) {
							builder.append(line);
						}
						reader.close();
					}
				} catch (final SocketTimeoutException e) {
					builder.append("null");
					httpClient.clearResponseInterceptors();
				} catch (final ClientProtocolException e) {
				} catch (final IOException e) {
				}			
				httpClient.getConnectionManager().shutdown();
				
			} catch (final Exception e) {
				builder.append("null");
			}

			// When the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so
			// this return value is never saved.
			if (isCancelled()) {
				return builder.append("null").toString();
			}
			
			jsonText = builder.toString();
			return jsonText;
		}

		@Override
		protected void onPostExecute(final String result) {
			
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			final SharedPreferences.Editor editor = prefs.edit();			
			
			// The key comes from the sport this task fetched for. Sports other than these three
			// write nothing.
			if(sport.equals("football")) {				
				editor.putString("PREF_FILTER_FOOTBALL", result);				
			} else if(sport.equals("basketball")) {
				editor.putString("PREF_FILTER_BASKETBALL", result);
			} else if(sport.equals("ice-hockey")) {
				// Ice hockey stores this fixed list and ignores the fetched result.
				editor.putString("PREF_FILTER_HOCKEY", "826741,824799,826641,826774,826772,826678,826644,826707,826714,826639,824390,824598,825033,824851,824245,824391,,824396,824399,824400,824401,824402,824403,825236,825237,824647,824650,826448,826450,824591,824592,824593,824594,825084,826429,824464,825868,824253,824372,824286,826600,824567,826334,826336,826590,824819,826602,824251,824719");
			}
			editor.commit();
			
			Log.w("rezultat", sport + "=" + result);
		}

		@Override
		protected void onCancelled() {
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}
}
