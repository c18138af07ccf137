/*
 * Describes an input column of a lookup table: the column name picks a value out of each CSV row,
 * and source, value and condition describe what in the current objects is compared with it.
 * checkInput reads the row's value, places it on the right side of a cached condition object and
 * evaluates that condition, so the left side is computed once and reused for every row.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LookupValuesInputColumn", propOrder = {"source","value","condition"})
@XmlRootElement(name = "LookupValuesInputColumn")
public class drLookupValuesInputColumn extends drLookupValuesColumn {

	private String source = "Attribute";
	private String value;
	private String condition = "equals";

	// Created on first use from source, value and condition as they are at that time; later setter
	// calls do not change it, and a copy made through the copy constructor starts without one.
	private drLookupValuesIfConditionObject inputIfCondition;


	public drLookupValuesInputColumn() {
		
	}
	
	
	drLookupValuesInputColumn(drlToolsEnoviaObject enoviaObject, drLookupValuesInputColumn column) {
		
		super(enoviaObject, column);
		
		this.source = column.source;
		this.value = column.value;
		this.condition = column.condition;
		
	}

	// Value defaults to the column name, so a column named Color compares the row's Color cell
	// with the source item named Color.
	drLookupValuesInputColumn(drlToolsEnoviaObject enoviaObject, String name) {
		
		super(enoviaObject, name);
		this.value = name;
		
	}

	
	
	@XmlAttribute(name="condition")
	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}

	
	
	
	@XmlAttribute(name="source")
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}



	
	
	@XmlAttribute(name="value")
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}


	
	private drLookupValuesIfConditionObject getInputIfCondition() throws drApplicationException {
		if(inputIfCondition == null) {
			inputIfCondition = new drLookupValuesIfConditionObject(getEnoviaObject(), this);
		}
		return inputIfCondition;
	}
	
	
	// A row without this column, or with the cell unset, yields an empty string, which is then
	// compared like any other input.
	boolean checkInput(drLookupValuesRow row, drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
		
		// Get value of input for current row
		String rowInputValue = row.getValue(this.getName());
		
		// Call the version of checkInput with the value to be checked as parameter 
		return checkInput(rowInputValue, sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
		
	}

	
	
	
	
	boolean checkInput(String rowInputValue, drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
		
		// Set the input value as right hand side of the condition
		getInputIfCondition().setInputValue(rowInputValue);

		// Now evaluate if the source meets the condition
		if(getInputIfCondition().checkCondition(sourceObject, parentObject, currentObject, relationship, toObject, fromObject, null)) {
			return true;
		} else {
			return false;
		}
		
	}

	
	
}
