/*
 * Keeps the application context and the one SocketClient in static fields, set at process start,
 * for code that has no Context of its own.
 */
package com.minetix.client.base;

import android.app.Application;
import android.content.Context;

import com.minetix.client.socket.SocketClient;

public class NDApplication extends Application {

	public static String IMEI;
	public static Context context;
	public static SocketClient socket;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		socket = new SocketClient();
	}
}
