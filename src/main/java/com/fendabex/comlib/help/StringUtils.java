/*
 * Null-tolerant string helpers: an emptiness check, length, number parsing with defaults, and
 * reading a query parameter from a URL.
 */
package com.fendabex.comlib.help;

import android.net.Uri;

/** 字符串工具 */
public class StringUtils {

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	public static int length(CharSequence s) {
		return s == null ? 0 : s.length();
	}

	public static int toInt(String s) {
		return toInt(s, 0);
	}

	/**
	 * Trims first. Null, blank or non-numeric input returns def, so " 42 " gives 42 and "4x" gives
	 * def.
	 */
	public static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static long toLong(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** 取链接中参数 key 的值，没有时为 null */
	public static String getValueForUrl(String url, String key) {
		// With no '?', indexOf gives -1, so the whole string is parsed. Splitting on '#' as well
		// keeps the fragment out of the last value: "a?x=1&y=2#z" with key "y" gives "2". url must
		// not be null.
		for (String kv : url.substring(url.indexOf('?') + 1).split("[&#]")) {
			int i = kv.indexOf('=');
			// Parts without '=', or with an empty name, never match.
			if (i > 0 && kv.substring(0, i).equals(key))
				return Uri.decode(kv.substring(i + 1));
		}
		return null;
	}
}
