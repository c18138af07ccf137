/*
 * List type that lets XML bind the ColumnCondition elements of one column.
 */
package com.valrevex.drv6tools.activities;

import java.util.ArrayList;

public class drLookupValuesColumnConditions extends ArrayList<drLookupValuesColumnCondition> {
	

	public drLookupValuesColumnConditions() {
		super();
	}
	
	


	
	
}
