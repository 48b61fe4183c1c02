/*
 * Reports whether the active network is connected; having no active network counts as not
 * connected.
 */
package com.solrodex.sgp.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 通信状態.
 */
public class NetworkUtil {
	/** ネットワークに接続していれば true */
	public static boolean isConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
