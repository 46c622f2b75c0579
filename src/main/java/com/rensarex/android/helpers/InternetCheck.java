/*
 * Reports whether a wifi or mobile network is connected, using the ConnectivityManager from the
 * given Context. Any exception on the way, such as calling isConnected on a null NetworkInfo,
 * yields false.
 */
package com.rensarex.android.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetCheck {

	private static ConnectivityManager connMgr;
	private static NetworkInfo wifi;
	private static NetworkInfo mobile;

	public static boolean check(Context con) {

		boolean out = false;
		try {
			connMgr = (ConnectivityManager) con
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if ((wifi.isConnected()) || (mobile.isConnected())) {
				out = true;
			}

		} catch (Exception e) {
			out = false;
		}
		return out;
	}

}
