/*
 * Reports whether a mobile, Wi-Fi or Bluetooth connection is up; AdManager checks it before
 * re-requesting an interstitial.
 */
package com.ralrodor.dslr.camera.effect.blur.image.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
	/**
	 * Returns true as soon as one of the three types reports CONNECTED.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		return isConnected(connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE))
				|| isConnected(connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI))
				|| isConnected(connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH));
	}

	// getNetworkInfo returns null for network types the device does not support
	private static boolean isConnected(NetworkInfo info) {
		return info != null && info.getState() == NetworkInfo.State.CONNECTED;
	}
}
