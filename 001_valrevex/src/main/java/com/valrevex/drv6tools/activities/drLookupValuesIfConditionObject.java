/*
 * Specialises the general if-condition for lookup tables, keeping named values in a local map and
 * computing the left-hand value only once per instance. One constructor builds the check for an
 * input column, whose right side is a fixed value filled in per row through setInputValue; the
 * other copies both sides from a column condition. Because the left side is cached, one instance
 * can be reused across rows while only the right side changes.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drMappingSourceEnum;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.HashMap;

public class drLookupValuesIfConditionObject extends drIfConditionObject {

	private HashMap<String,String> internalValues;
	/**
	 * Null means not yet computed; after the first calculation it holds a non-null string, empty
	 * when the parent calculation returned null.
	 */
	private String leftCalculatedValue;

	
	drLookupValuesIfConditionObject(drlToolsEnoviaObject drToolsEnoviaObject){
		super(drToolsEnoviaObject);
		leftCalculatedValue = null;
	}
	
	
	// For Input
	drLookupValuesIfConditionObject(drlToolsEnoviaObject drToolsEnoviaObject, drLookupValuesInputColumn inputColumn) throws drApplicationException{
		this(drToolsEnoviaObject);

		setLeftHandSource(inputColumn.getSource());
		setLeftHandValue(inputColumn.getValue());
		setCondition(inputColumn.getCondition());

		// Right Hand is always Fixed Value, actual value will be set later 
		setRightHandSource(drMappingSourceEnum.FixedValue);
		

	}

	
	
	
	// For Column Conditions
	drLookupValuesIfConditionObject(drlToolsEnoviaObject drToolsEnoviaObject, drLookupValuesColumnCondition columnCondition) throws drApplicationException{
		this(drToolsEnoviaObject);
		
		setLeftHandSource(columnCondition.getLeftSource());
		setLeftHandValue(columnCondition.getLeftValue());
		setCondition(columnCondition.getCondition());

		setRightHandSource(columnCondition.getRightSource());
		setRightHandValue(columnCondition.getRightValue());
		
	}

	
	
	
	
	
	private HashMap<String,String> getInternalValues(){
		
		if(internalValues == null) {
			internalValues = new HashMap<String,String>();
		}
		
		return internalValues;
	}
	
	
	
	
	@Override
	public String getValue(String valueName) {
		
		// Unknown names give an empty string rather than null.
		if(getInternalValues().containsKey(valueName)) {
			return getInternalValues().get(valueName);
		} else {
			return "";
		}
	}


	@Override
	public void setValue(String valueName, String value) {
		getInternalValues().put(valueName, value);
	}
	
	
	


	void setInputValue(String inputValue) throws drApplicationException {
		// Input value is set as right hand side of the condition
		// If condition says left hand side equals input, then right hand side takes input value
		setRightHandValue(inputValue);
	}
	
	
	
	@Override
	protected String calculateLeftHandValue(drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject, drBusinessObject.drFile fileObj) throws drApplicationException {

		// The cached value is returned on later calls whatever business objects are passed, so an
		// input check reused for rows 2 to n compares every row against the left value computed
		// for row 1.
		if(leftCalculatedValue == null) {
			leftCalculatedValue = super.calculateLeftHandValue(sourceObject, parentObject, currentObject, relationship, toObject, fromObject, fileObj);
			if(leftCalculatedValue == null) {
				leftCalculatedValue = "";
			}
		}
		return leftCalculatedValue;
	}
		
	
}
