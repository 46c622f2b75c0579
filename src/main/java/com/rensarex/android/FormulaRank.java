/*
 * Shows one season ranking for Formula1.year, the fragment's number choosing which of two to
 * request. onActivityCreated attaches a list and adapter and calls refreshScore, which cancels any
 * unfinished DownloadTask and starts a new one. The task returns the response body or a marker
 * string for cancellation, an HTTP error, a timeout, another failure or no connection.
 * onPostExecute passes that text to FormulaRankParser and replaces the rows only when it returns a
 * list.
 */
package com.rensarex.android;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.rensarex.android.adapters.FormulaRankAdapter;
import com.rensarex.android.data.FormulaRankData;
import com.rensarex.android.helpers.FormulaRankParser;
import com.rensarex.android.helpers.InternetCheck;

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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FormulaRank extends ListFragment {
	private static final boolean DEBUG = false;
	
	ArrayList<FormulaRankData> rankData;
	FormulaRankAdapter myAdapter;
	Context context;
	int mNum;
	private DownloadTask downloadTask;
	
	static FormulaRank newInstance(int num) {
		FormulaRank f = new FormulaRank();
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
		// A task finishing after this meets null fields in onPostExecute, whose try catches any
		// resulting exception; refreshScore does nothing without a context.
		rankData = null;
		myAdapter = null;
		context = null;
		downloadTask = null;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without arguments the number defaults to 1.
		mNum = getArguments() != null ? getArguments().getInt("num") : 1;
		context = getActivity();
		// Created once per instance, so if onActivityCreated runs again for an instance not yet
		// destroyed, the old rows stay until the new download replaces them.
		if(myAdapter == null){
			rankData = new ArrayList<FormulaRankData>();
			myAdapter = new FormulaRankAdapter(context, R.layout.formula_rank_view, rankData);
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
		
	}
	public void refreshScore(){
		try{
			// Skips when context is null. A task still pending or running may have been started
			// for another season, so it is cancelled and a new one started.
			if(context != null){
				if(downloadTask != null && !downloadTask.getStatus().equals(AsyncTask.Status.FINISHED)){
					downloadTask.cancel(true);
				}
				downloadTask = new DownloadTask();
				downloadTask.execute(mNum);
			}
		} catch (Exception e){
			if(DEBUG) e.printStackTrace();
		}
	}
	
	/**
	 * An inner class, so it reads the fragment's context, rankData and myAdapter directly.
	 */
	public class DownloadTask extends AsyncTask<Integer, Void, String> {

		HttpClient client;
		String jsonText = "";
		ArrayList<FormulaRankData> list = null;
		DefaultHttpClient httpClient;
		HttpPost httpPost;
		int statusCode, number;
		String filter = "";
		
		@Override
		protected String doInBackground(Integer... params) {
			// Numbers 0 and 1 choose the two request paths; any other number sets no address.
			number = params[0];
			StringBuilder builder = new StringBuilder();
			String result;
			if (InternetCheck.check(context)) {
				try {
					// Each cancellation check returns isCancelled, but a cancelled task's result
					// goes to onCancelled, not onPostExecute.
					if (this.isCancelled()) return builder.append("isCancelled").toString();
					httpPost = new HttpPost();
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					if(number == 0){
						httpPost.setURI(new URI("http://www.livedata.example/mobile/formula/driver/"+Formula1.year+"/"));
					} else if(number == 1){
						httpPost.setURI(new URI("http://www.livedata.example/mobile//formula/team/"+Formula1.year+"/"));
					}
					if (this.isCancelled()) return builder.append("isCancelled").toString();
					HttpParams httpParameters = new BasicHttpParams();
					// Connecting may take 15000 ms and each wait for data 20000 ms.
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
						if (this.isCancelled()) return builder.append("isCancelled").toString();
						BasicHttpResponse httpResponse;
						httpResponse = (BasicHttpResponse)httpClient.execute(httpPost);
						statusCode = httpResponse.getStatusLine().getStatusCode();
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
						} else {
							// A non-200 status returns error_ plus the code, such as error_404,
							// without reading the body.
							return "error_"+statusCode;
						}
					} catch (ConnectTimeoutException e) {
						return builder.append("ConnectTimeoutException").toString();
					} catch (SocketTimeoutException e) {
						httpClient.clearResponseInterceptors();
						return builder.append("SocketTimeoutException").toString();
					} catch (ClientProtocolException e) {
						return builder.append("ClientProtocolException").toString();
					} catch (IOException e) {
						return builder.append("IOException").toString();
					}
				} catch (Exception e) {
					// A failure before any response leaves statusCode at 0, so the result below
					// becomes error_0 and this word is dropped.
					builder.append("Exception");
					if(DEBUG) e.printStackTrace();
				}
				if (this.isCancelled()) return builder.append("isCancelled").toString();
				jsonText = builder.toString();
				if(statusCode == 200){
					result = jsonText;
				} else {
					result = "error_"+statusCode;
				}
			} else {
				// Returned without any request when InternetCheck reports no connection.
				result = "no internet";
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			try{
					// The parser gets markers as well as JSON; whenever it returns null the
					// previous rows remain.
					ArrayList<FormulaRankData> hellper = FormulaRankParser.parse(result, context);
					if(hellper != null){
						// Rows are copied into rankData because the adapter was built over that
						// list object.
						rankData.clear();
						for(int i=0; i < hellper.size(); i++){
							rankData.add(hellper.get(i));
						}
						myAdapter.notifyDataSetChanged();
					}
			} catch (Exception e){
				if(DEBUG) e.printStackTrace();
			}
		}
		
		@Override
		protected void onCancelled() {
			if(client != null){
                client.getConnectionManager().shutdown();
			}
			// Releases the connections of the client used by this task when it is cancelled.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
    }
}
