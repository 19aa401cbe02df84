/*
 * Reads the app's version code, and closes every tracked activity together with the shared socket.
 */
package com.minetix.client.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.minetix.client.base.NDApplication;

public class AppUtils {

	public static int getAppVersionCode() {
		try {
			return NDApplication.context.getPackageManager().getPackageInfo(NDApplication.context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns -1 when the package info cannot be found.
			return -1;
		}
	}

	public static void exitApp() {
		for (Activity activity : ActivityUtils.activities) {
			activity.finish();
		}
		NDApplication.socket.cancel();
	}
}
