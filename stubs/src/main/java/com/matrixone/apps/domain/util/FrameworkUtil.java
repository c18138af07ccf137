/* Stand-in for the ENOVIA API class com.matrixone.apps.domain.util.FrameworkUtil, written for this project from its callers. */
package com.matrixone.apps.domain.util;

import matrix.util.StringList;

public class FrameworkUtil {

	/** The store of this stand-in keeps no encrypted values: the text is returned as it is. */
	public static String decrypt(String text) throws Exception {
		return text;
	}

	/** Splits the text at each occurrence of the delimiter (taken literally). */
	public static StringList split(String text, String delimiter) {
		StringList parts = new StringList();
		if (text == null || text.isEmpty()) {
			return parts;
		}
		int start = 0;
		for (int i = text.indexOf(delimiter); i >= 0 && !delimiter.isEmpty(); i = text.indexOf(delimiter, start)) {
			parts.add(text.substring(start, i));
			start = i + delimiter.length();
		}
		parts.add(text.substring(start));
		return parts;
	}
}
