package com.minetix.client.utils;

public class RegexUtils {

	/** A positive whole number. */
	public static boolean isDiget(String s) {
		return s.matches("[1-9][0-9]*");
	}
}
