package com.cm.iot.shareframe.commons.util.language;

import com.cm.iot.shareframe.commons.util.security.MD5;

public final class StringUtils {
	private StringUtils() {
	}

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Like isEmpty, and also true for the text "null" (what JSONObject.optString gives for a JSON
	 * null).
	 */
	public static boolean isEmptyNull(String s) {
		return isEmpty(s) || "null".equals(s);
	}

	/**
	 * Lower-case hex MD5 of the bytes.
	 */
	public static String getMD5(byte[] data) {
		return MD5.getMD5(data);
	}

	/**
	 * def when s is null or not a number.
	 */
	public static int parseStringToInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * 0 when s is null, empty or not a number.
	 */
	public static long toLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
