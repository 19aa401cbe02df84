/*
 * Reads the device ID from TelephonyManager, which needs the phone-state permission and can return
 * null.
 */
package com.minetix.client.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.minetix.client.base.NDApplication;

public class PhoneUtils {

	public static String getIMEI() {
		return ((TelephonyManager) NDApplication.context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}
}
