/*
 * Holds the XML description of one comparison that a lookup column must pass: a left side and a
 * right side, each given as a source kind plus a value, joined by a condition name.
 * drLookupValuesIfConditionObject copies these strings into a condition that can be evaluated.
 */
package com.valrevex.drv6tools.activities;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LookupValuesColumnCondition", propOrder = {"leftSource","leftValue","condition","rightSource","rightValue"})
@XmlRootElement(name = "LookupValuesColumnCondition")
public class drLookupValuesColumnCondition {
	
	// Defaults apply when the XML omits an attribute: the left side reads an attribute, the
	// comparison is equals and the right side is a fixed value, while both values stay null until
	// set.
	private String leftSource = "Attribute";
	private String leftValue;
	private String condition = "equals";
	private String rightSource = "Fixed Value";
	private String rightValue;


	public drLookupValuesColumnCondition() {
		
	}
	

	@XmlAttribute(name="condition")
	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	@XmlAttribute(name="leftSource")
	public String getLeftSource() {
		return leftSource;
	}

	public void setLeftSource(String leftSource) {
		this.leftSource = leftSource;
	}

	@XmlAttribute(name="leftValue")
	public String getLeftValue() {
		return leftValue;
	}

	public void setLeftValue(String leftValue) {
		this.leftValue = leftValue;
	}

	@XmlAttribute(name="rightSource")
	public String getRightSource() {
		return rightSource;
	}

	public void setRightSource(String rightSource) {
		this.rightSource = rightSource;
	}

	@XmlAttribute(name="rightValue")
	public String getRightValue() {
		return rightValue;
	}

	public void setRightValue(String rightValue) {
		this.rightValue = rightValue;
	}


	
}
