/*
 * Reads and writes the private preferences file named settings. Each getInstance builds a new
 * wrapper over that same file, so all instances see the same values.
 */
package com.minetix.client.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.minetix.client.base.NDApplication;

public class SPUtils {

	/**
	 * This needs NDApplication.context, so no instance can be made before the application's
	 * onCreate.
	 */
	private final SharedPreferences sp = NDApplication.context.getSharedPreferences("settings", Context.MODE_PRIVATE);

	public static SPUtils getInstance() {
		return new SPUtils();
	}

	public String getString(String key) {
		return getString(key, "");
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	/**
	 * apply writes in the background, but a read right after it already sees the new value.
	 */
	public void put(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public void put(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}
}
