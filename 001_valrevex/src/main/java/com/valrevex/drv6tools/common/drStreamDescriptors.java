package com.valrevex.drv6tools.common;

import java.util.HashMap;

/**
 * The stream descriptors of a power-by (CAD integration) object: for each stream, keyed by its
 * format key ("1" for the main stream), the name of the file stored for it. The attribute value
 * holds one descriptor per line, its fields separated by "|": the format key first, then the file
 * name.
 */
public class drStreamDescriptors {

	private HashMap<String, String> fileNames = new HashMap<String, String>();

	public drStreamDescriptors(String streamDescriptorsAttrValue) {
		if (streamDescriptorsAttrValue == null) {
			return;
		}
		// Accepts both \n and \r\n line ends.
		for (String descriptor : streamDescriptorsAttrValue.split("\r?\n")) {
			String[] fields = descriptor.split("\\|");
			// Lines without a "|" are skipped, and a later line with the same key wins. "1 |
			// bracket.dat" maps "1" to "bracket.dat".
			if (fields.length > 1) {
				fileNames.put(fields[0].trim(), fields[1].trim());
			}
		}
	}

	/**
	 * The file name stored for the format key, or "" when there is none.
	 */
	public String getFileNameForFormat(String formatKey) {
		String fileName = fileNames.get(formatKey);
		return fileName == null ? "" : fileName;
	}
}
