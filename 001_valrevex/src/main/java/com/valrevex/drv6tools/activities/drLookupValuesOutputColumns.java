/*
 * List type that lets XML bind the Output elements of the settings.
 */
package com.valrevex.drv6tools.activities;

import java.util.ArrayList;

public class drLookupValuesOutputColumns extends ArrayList<drLookupValuesOutputColumn> {

	

	public drLookupValuesOutputColumns() {
		super();
	}
	

	
	
	
}
