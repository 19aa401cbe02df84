package com.minetix.client.utils;

public class RegexUtils {

	/** A positive whole number of up to nine digits. */
	public static boolean isDiget(String s) {
		return s.matches("[1-9][0-9]{0,8}");
	}

	public static int toInt(String s, int otherwise) {
		return isDiget(s) ? Integer.parseInt(s) : otherwise;
	}
}
