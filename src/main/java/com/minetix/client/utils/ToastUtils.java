/*
 * Each toast is posted to the main looper, so it shows after the current main-thread work even
 * when called from the main thread. It always uses the application context.
 */
package com.minetix.client.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.minetix.client.base.NDApplication;

/** Shows toasts on the main thread, whichever thread asks. */
public class ToastUtils {

	public static void showShort(String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	public static void showLong(String text) {
		show(text, Toast.LENGTH_LONG);
	}

	private static void show(final String text, final int duration) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(NDApplication.context, text, duration).show();
			}
		});
	}
}
