/*
 * Base for the app's screens. Each instance adds itself to ActivityUtils.activities on create and
 * removes itself on destroy. A subclass that sets mReciver inside initVariables gets that receiver
 * registered for every action in SocketConst.ACTIONS, and unregistered again on destroy. The
 * socket helpers all forward to the single SocketClient in NDApplication, so every screen drives
 * one shared connection.
 */
package com.minetix.client.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.minetix.client.socket.SocketConst;
import com.minetix.client.utils.ActivityUtils;

public abstract class NDActivity extends Activity implements View.OnClickListener {

	protected MessageBackReciver mReciver;

	public abstract static class MessageBackReciver extends BroadcastReceiver {
	}

	protected abstract void initVariables();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.activities.add(this);
		// initVariables must run before the null check, so a receiver assigned inside it is the
		// one that gets registered.
		initVariables();
		if (mReciver != null) {
			IntentFilter filter = new IntentFilter();
			for (String action : SocketConst.ACTIONS) {
				filter.addAction(action);
			}
			registerReceiver(mReciver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityUtils.activities.remove(this);
		if (mReciver != null) {
			unregisterReceiver(mReciver);
		}
	}

	protected void startSocket() {
		NDApplication.socket.start();
	}

	protected void cancelSocket() {
		NDApplication.socket.cancel();
	}

	protected void restartSocket() {
		// Cancel has to come first, because start returns at once while a socket is still held.
		cancelSocket();
		startSocket();
	}

	protected void setAddress(String site, int port) {
		NDApplication.socket.setAddress(site, port);
	}

	protected void setSpace(int beatSpace, int gpsSpace) {
		NDApplication.socket.setSpace(beatSpace, gpsSpace);
	}

	protected void sendMessage(String frame) {
		NDApplication.socket.send(frame);
	}
}
