/*
 * Describes an output column of a lookup table, adding a target value that falls back to the
 * column name.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drv6tools.drlToolsEnoviaObject;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LookupValuesOutputColumn", propOrder = "targetValue")
@XmlRootElement(name = "LookupValuesOutputColumn")
public class drLookupValuesOutputColumn extends drLookupValuesColumn {


	private String targetValue;

	
	
	public drLookupValuesOutputColumn() {
		
	}
	

	drLookupValuesOutputColumn(drlToolsEnoviaObject enoviaObject, drLookupValuesOutputColumn column) {
		
		super(enoviaObject, column);
		
		this.targetValue = column.targetValue;
		
	}

	
	
	drLookupValuesOutputColumn(drlToolsEnoviaObject enoviaObject, String name) {
		super(enoviaObject, name);
		this.targetValue = name;
		
	}

	
	
	@XmlAttribute(name="targetValue")
	public String getTargetValue() {
		// The default is stored, not just returned: with name Status and no target, the first call
		// sets and returns Status, and a later rename still leaves the target as Status.
		if(targetValue == null || targetValue.isEmpty()) {
			// Target value defaults to the column name unless explicitly set
			targetValue = getName();
		}
		return targetValue;
	}

	public void setTargetValue(String targetValue) {
		this.targetValue = targetValue;
	}
	

	
}
