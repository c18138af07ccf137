/*
 * List type that lets XML bind the Input elements of the settings.
 */
package com.valrevex.drv6tools.activities;

import java.util.ArrayList;

public class drLookupValuesInputColumns extends ArrayList<drLookupValuesInputColumn> {
	

	public drLookupValuesInputColumns() {
		super();
	}
	
	


	
	
}
