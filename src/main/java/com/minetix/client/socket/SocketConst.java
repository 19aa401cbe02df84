/*
 * Holds the broadcast action names that SocketClient sends and NDActivity listens for, and builds
 * one-line XML frames. The IMEI, id and time pass through htmlEncode, so markup characters cannot
 * break a frame. Coordinates and the state number are appended as Java prints them, so latitude 30
 * becomes 30.0.
 */
package com.minetix.client.socket;

import static android.text.TextUtils.htmlEncode;

public class SocketConst {

	public static final String OPEN = "com.minetix.client.socket.status.open";
	public static final String CLOSE = "com.minetix.client.socket.status.close";
	public static final String SUCCESS = "com.minetix.socket.client.connect_success";
	public static final String FAILED = "com.minetix.socket.client.connect_failed";
	public static final String MESSAGE = "com.minetix.socket.client";
	/**
	 * Every NDActivity receiver is registered for all five actions, so it sees status and message
	 * broadcasts alike.
	 */
	public static final String[] ACTIONS = {OPEN, CLOSE, SUCCESS, FAILED, MESSAGE};

	static String login(String imei) {
		return "<login><imei>" + htmlEncode(imei) + "</imei></login>";
	}

	static String beat(String imei) {
		return "<beat><imei>" + htmlEncode(imei) + "</imei></beat>";
	}

	static String gps(String imei, double lat, double lng) {
		return "<gps><imei>" + htmlEncode(imei) + "</imei><lat>" + lat + "</lat><lng>" + lng + "</lng></gps>";
	}

	public static String sendMsg(String id, String time, int state) {
		return "<msgstate><id>" + htmlEncode(id) + "</id><time>" + htmlEncode(time) + "</time><state>" + state + "</state></msgstate>";
	}
}
