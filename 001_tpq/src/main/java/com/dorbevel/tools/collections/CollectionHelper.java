/*
 * Static list helpers: asList returns a growable copy of its arguments, and join concatenates
 * elements with a separator.
 */
package com.dorbevel.tools.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class CollectionHelper {

	/**
	 * @return eine veränderbare Liste der Elemente
	 */
	@SafeVarargs
	public static <T> List<T> asList(T... elements) {
		return new ArrayList<T>(Arrays.asList(elements));
	}

	public static String join(Collection<?> elements, String separator) {
		StringBuilder sb = new StringBuilder();
		if (elements != null) {
			// The flag puts the separator only between elements, so [a, b, c] with ", " gives "a,
			// b, c"; a null element appears as null, and a null or empty collection gives "".
			boolean erstes = true;
			for (Object element : elements) {
				if (!erstes) {
					sb.append(separator);
				}
				erstes = false;
				sb.append(element);
			}
		}
		return sb.toString();
	}
}
