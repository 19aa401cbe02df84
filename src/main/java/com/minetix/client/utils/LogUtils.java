/*
 * Logs at info level under the app's single tag.
 */
package com.minetix.client.utils;

import android.util.Log;

public class LogUtils {

	public static void i(String msg) {
		Log.i("minetix", msg);
	}
}
