/*
 * Keeps the list of open activities for AppUtils.exitApp, and starts activities from the
 * application context.
 */
package com.minetix.client.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.minetix.client.base.NDApplication;

import java.util.ArrayList;
import java.util.List;

public class ActivityUtils {

	/** The open activities, kept by NDActivity. */
	public static final List<Activity> activities = new ArrayList<>();

	public static void startActivity(Class<?> cls) {
		Context context = NDApplication.context;
		// FLAG_ACTIVITY_NEW_TASK is required because the application context is not an activity.
		context.startActivity(new Intent(context, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static void finishActivity(Activity activity) {
		activity.finish();
	}
}
