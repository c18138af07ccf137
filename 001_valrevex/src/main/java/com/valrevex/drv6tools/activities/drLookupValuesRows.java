package com.valrevex.drv6tools.activities;

import java.util.ArrayList;

/**
 * Named list type for the parsed lookup rows.
 */
public class drLookupValuesRows extends ArrayList<drLookupValuesRow> {

	// List of rows, each backed by a csv record
	

	public drLookupValuesRows() {
		super();
	}
	

	
}
