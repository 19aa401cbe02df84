/*
 * Reports whether the active network is connected; with no active network the info is null and the
 * answer is false.
 */
package com.minetix.client.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.minetix.client.base.NDApplication;

public class NetworkUtils {

	public static boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) NDApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
