/*
 * Describes one named column of a lookup-values table, bound to XML as a name attribute plus a
 * wrapped list of column conditions. The condition descriptions are turned once into condition
 * objects that can be evaluated and that share the column's enovia object. checkColumnConditions
 * passes only when all of them hold or there are none. Input and output columns extend it.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LookupValuesColumn", propOrder = {"name","columnConditions"})
@XmlRootElement(name = "LookupValuesColumn")
public class drLookupValuesColumn {
	
	private String name; 
	private drLookupValuesColumnConditions columnConditions;

	// Not bound to XML, so it is null for a column made through the no-arg constructor; the
	// condition objects are built with whatever is held here.
	private drlToolsEnoviaObject enoviaObject;
	// Built from columnConditions on first use and then kept, so conditions added later are not
	// evaluated.
	private ArrayList<drLookupValuesIfConditionObject> columnIfConditionObjects;

	private boolean columnActive;


	public drLookupValuesColumn() {
		
	}
	

	drLookupValuesColumn(drlToolsEnoviaObject enoviaObject, String name) {
		
		this.enoviaObject = enoviaObject;
		this.name = name;
		this.columnActive = true;
	}
	
	
	// Takes the other column's name and its conditions list itself, not a copy, while the
	// condition objects are rebuilt for the new enovia object.
	drLookupValuesColumn(drlToolsEnoviaObject enoviaObject, drLookupValuesColumn column) {
		
		this.enoviaObject = enoviaObject;
		
		this.name = column.name;
		this.columnConditions = column.columnConditions;
		
	}
	
	
    @XmlElementWrapper(name="ColumnConditions")
	@XmlElement(name="ColumnCondition")
	public drLookupValuesColumnConditions getColumnConditions() {
		// An empty list is created here so callers never get null.
		if(columnConditions == null) {
			columnConditions = new drLookupValuesColumnConditions();
		}
		return columnConditions;
	}
	public void setColumnConditions(drLookupValuesColumnConditions columnConditions) {
		this.columnConditions = columnConditions;
	}


	
	
	@XmlAttribute(name="name")
	public String getName() {
		return name;
	}

	
	public void setName(String name) {
		this.name = name;
	}



	@XmlTransient
	public boolean isColumnActive() {
		return columnActive;
	}

	

	public void setColumnActive(boolean columnActive) {
		this.columnActive = columnActive;
	}

	
	
	@XmlTransient
	public drlToolsEnoviaObject getEnoviaObject() {
		return enoviaObject;
	}
	




	@XmlTransient
	public ArrayList<drLookupValuesIfConditionObject> getColumnIfConditionObjects() throws drApplicationException {
		if(columnIfConditionObjects == null) {
			
			columnIfConditionObjects = new ArrayList<drLookupValuesIfConditionObject>();
			
			for(drLookupValuesColumnCondition columnCondition : getColumnConditions()) {
				drLookupValuesIfConditionObject columnIfCondition = new drLookupValuesIfConditionObject(this.enoviaObject, columnCondition);
				columnIfConditionObjects.add(columnIfCondition);
			}
		}
		return columnIfConditionObjects;
	}

	
	
	boolean checkColumnConditions(drBusinessObject sourceObject,	drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
			
		// With three conditions where the second fails, the loop returns false before evaluating
		// the third. The file object is passed as null.
		if((getColumnIfConditionObjects()).isEmpty()) {
			return true;
		}
		
		for(drLookupValuesIfConditionObject columnIfCondition : getColumnIfConditionObjects()) {
			if(!columnIfCondition.checkCondition(sourceObject, parentObject, currentObject, relationship, toObject, fromObject, null)) {
				return false;
			}
		}
		return true;
	} 

	
	
}
