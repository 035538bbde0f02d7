/*
 * Null-tolerant string checks, where blank text counts as empty, and a natural-order comparison.
 */
package com.dorbevel.tools.text;

public class StringHelper {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean equals(String a, String b) {
		return (a == null) ? (b == null) : a.equals(b);
	}

	/**
	 * Vergleicht zwei Texte so, dass Zahlen darin nach ihrem Wert sortiert werden ("Datei 2" vor "Datei 10").
	 */
	public static int compareNatural(String a, String b) {
		if (a == null || b == null) {
			// Null sorts before any string, and two nulls are equal.
			return (a == null) ? ((b == null) ? 0 : -1) : 1;
		}
		int i = 0;
		int j = 0;
		while (i < a.length() && j < b.length()) {
			char ca = a.charAt(i);
			char cb = b.charAt(j);
			if (Character.isDigit(ca) && Character.isDigit(cb)) {
				int startA = i;
				int startB = j;
				while (i < a.length() && Character.isDigit(a.charAt(i))) {
					i++;
				}
				while (j < b.length() && Character.isDigit(b.charAt(j))) {
					j++;
				}
				// BigInteger compares digit runs of any length; equal values such as 007 and 7 let
				// the scan continue, so "a01" and "a1" compare as equal.
				int result = new java.math.BigInteger(a.substring(startA, i)).compareTo(new java.math.BigInteger(b.substring(startB, j)));
				if (result != 0) {
					return result;
				}
			} else {
				if (ca != cb) {
					return Character.compare(ca, cb);
				}
				i++;
				j++;
			}
		}
		// When one text is used up, the one with more characters left sorts after; "Datei 2"
		// against "Datei 10" is already decided at 2 < 10.
		return (a.length() - i) - (b.length() - j);
	}
}
