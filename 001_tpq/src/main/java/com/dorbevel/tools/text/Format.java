/*
 * Converts a byte count to a size string formatted for the German locale.
 */
package com.dorbevel.tools.text;

import java.text.NumberFormat;
import java.util.Locale;

public class Format {

	private static final String[] UNITS = { "Bytes", "KB", "MB", "GB", "TB" };

	/**
	 * Formatiert eine Anzahl Bytes in der passenden Einheit, z.B. "1,5 MB".
	 */
	public static String formatXBytes(long bytes) {
		double value = bytes;
		int unit = 0;
		// Divides by 1024 until the value is below 1024 or the unit is TB, so 1572864 gives "1,5
		// MB", 1023 gives "1023 Bytes", and larger values stay in TB.
		while (Math.abs(value) >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		NumberFormat nf = NumberFormat.getInstance(Locale.GERMANY);
		nf.setMaximumFractionDigits(unit == 0 ? 0 : 1);
		return nf.format(value) + " " + UNITS[unit];
	}
}
