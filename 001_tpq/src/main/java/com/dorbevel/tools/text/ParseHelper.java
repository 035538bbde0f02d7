/*
 * Parses a trimmed long, falling back to the default on null, malformed or overflowing input.
 */
package com.dorbevel.tools.text;

public class ParseHelper {

	public static long parseLong(String s, long defaultValue) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception ex) {
			return defaultValue;
		}
	}
}
