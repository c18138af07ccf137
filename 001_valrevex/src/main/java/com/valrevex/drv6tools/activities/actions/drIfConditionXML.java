/*
 * Holds one condition as read from XML: a left source and value, a comparison name, and a right
 * source and value, all as strings. Each value is bound twice, once as a child element and once as
 * an attribute of the same name. Both accessor pairs read and write the same field, so a condition
 * can be written in either form.
 */
package com.valrevex.drv6tools.activities.actions;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name="condition", propOrder={"leftHandSource", "leftHandValue", "condition", "rightHandSource", "rightHandValue", 
		"leftHandSourceAttribute", "leftHandValueAttribute", "conditionAttribute", "rightHandSourceAttribute", "rightHandValueAttribute"})
@XmlRootElement(name="condition")
public class drIfConditionXML {

	private String leftHandSource;
	private String leftHandValue;
	private String condition;
	private String rightHandSource;
	private String rightHandValue;
	
	
	@XmlElement(name="condition")
	public String getCondition() {
		return condition;
	}
	protected void setCondition(String condition) {
		this.condition = condition;
	}
	
	// When the left source is unset or empty it defaults to mql, and the default is stored back in
	// the field so later reads see it too.
	@XmlElement(name="leftHandSource")
	public String getLeftHandSource() {
		if(this.leftHandSource == null || this.leftHandSource.isEmpty()) {
			this.leftHandSource = "mql";
		}
		return leftHandSource;
	}
	protected void setLeftHandSource(String leftHandSource) {
		this.leftHandSource = leftHandSource;
	}
	
	@XmlElement(name="leftHandValue")
	public String getLeftHandValue() {
		return leftHandValue;
	}
	protected void setLeftHandValue(String leftHandValue) {
		this.leftHandValue = leftHandValue;
	}
	
	// The right source defaults to value, in the same way that the left source defaults to mql.
	@XmlElement(name="rightHandSource")
	public String getRightHandSource() {
		if(this.rightHandSource == null || this.rightHandSource.isEmpty()) {
			this.rightHandSource = "value";
		}
		return rightHandSource;
	}
	protected void setRightHandSource(String rightHandSource) {
		this.rightHandSource = rightHandSource;
	}
	@XmlElement(name="rightHandValue")
	public String getRightHandValue() {
		return rightHandValue;
	}
	protected void setRightHandValue(String rightHandValue) {
		this.rightHandValue = rightHandValue;
	}
	
	// Attribute view of the same condition field as getCondition; setting either one replaces the
	// value the other returns.
	@XmlAttribute(name="condition")
	public String getConditionAttribute() {
		return condition;
	}
	protected void setConditionAttribute(String condition) {
		this.condition = condition;
	}
	
	// Shares the mql default and its write-back with getLeftHandSource.
	@XmlAttribute(name="leftHandSource")
	public String getLeftHandSourceAttribute() {
		if(this.leftHandSource == null || this.leftHandSource.isEmpty()) {
			this.leftHandSource = "mql";
		}
		return leftHandSource;
	}
	protected void setLeftHandSourceAttribute(String leftHandSource) {
		this.leftHandSource = leftHandSource;
	}
	
	@XmlAttribute(name="leftHandValue")
	public String getLeftHandValueAttribute() {
		return leftHandValue;
	}
	protected void setLeftHandValueAttribute(String leftHandValue) {
		this.leftHandValue = leftHandValue;
	}
	
	// Shares the value default with getRightHandSource.
	@XmlAttribute(name="rightHandSource")
	public String getRightHandSourceAttribute() {
		if(this.rightHandSource == null || this.rightHandSource.isEmpty()) {
			this.rightHandSource = "value";
		}
		return rightHandSource;
	}
	protected void setRightHandSourceAttribute(String rightHandSource) {
		this.rightHandSource = rightHandSource;
	}
	@XmlAttribute(name="rightHandValue")
	public String getRightHandValueAttribute() {
		return rightHandValue;
	}
	protected void setRightHandValueAttribute(String rightHandValue) {
		this.rightHandValue = rightHandValue;
	}
}
