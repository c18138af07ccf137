/*
 * Map from column name to the parent value recorded for that column.
 */
package com.valrevex.drv6tools.reporting;

import java.util.HashMap;

public class drXLReportRowRepeaterParentValues extends HashMap<String, drXLReportParentValue> {


	public drXLReportRowRepeaterParentValues(drXLReportRowRepeaterParentValues m) {
		super(m);
	}
	
	
	public drXLReportRowRepeaterParentValues() {
		super();
	}


	@Override
	public drXLReportRowRepeaterParentValues clone() {
	    // Shallow copy: a new map that holds the same drXLReportParentValue objects.
	    return new drXLReportRowRepeaterParentValues(this);
	}
	
	
	public void addParentValue(String column, String value, drReportFormattingElementVariableTypeEnum variableType) {
		// An existing entry for the same column is replaced.
		this.put(column, new drXLReportParentValue(column, value, variableType));
	}
	
}
