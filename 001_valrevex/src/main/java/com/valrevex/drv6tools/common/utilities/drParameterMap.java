package com.valrevex.drv6tools.common.utilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Request parameters: each name with its values, as a servlet request gives them.
 */
public class drParameterMap extends HashMap<String, String[]> {

	/**
	 * Copies the entries into a new map; the String[] values are shared with the source map, not
	 * copied.
	 */
	private static final long serialVersionUID = 1L;

	public drParameterMap() {
		super();
	}

	public drParameterMap(Map<String, String[]> parameterMap) {
		super(parameterMap);
	}
}
