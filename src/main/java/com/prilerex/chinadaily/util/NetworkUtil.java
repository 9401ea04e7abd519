/*
 * Answers whether the device has a connected network and whether the active network is Wi-Fi, both
 * from the ConnectivityManager's active network info.
 */
package com.prilerex.chinadaily.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	private static NetworkInfo getActiveNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when there is no connectivity service or no active network, and both checks
		// then return false.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context ctx) {
		NetworkInfo info = getActiveNetwork(ctx);
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context ctx) {
		NetworkInfo info = getActiveNetwork(ctx);
		// Checks only the type, so a Wi-Fi network that is still connecting counts as Wi-Fi.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
