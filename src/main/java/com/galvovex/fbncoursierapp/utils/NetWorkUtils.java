/*
 * Reads the active network from ConnectivityManager and classes it: none or not connected gives
 * "NO", Wi-Fi gives "WIFI", and any other connected type gives "MOBILE".
 */
package com.galvovex.fbncoursierapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of the active network: "NO", "WIFI" or "MOBILE".
 */
public class NetWorkUtils {
	public static String getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "NO";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
	}
}
