/*
 * Returns the current time as year-month-day hour:minute:second, on the 24-hour clock, in the
 * default time zone.
 */
package com.minetix.client.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	public static String getNowString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}
}
