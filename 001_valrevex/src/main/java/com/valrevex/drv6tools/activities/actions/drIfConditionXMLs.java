/*
 * Groups the condition entries of one conditions element with the operator attribute that joins
 * them.
 */
package com.valrevex.drv6tools.activities.actions;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class drIfConditionXMLs {
	
	ArrayList<drIfConditionXML> ifConditionXMLSettings;
	/**
	 * Defaults to and when the attribute is absent.
	 */
	String operator = "and";
	
	
	@XmlElement(name="condition")
	public ArrayList<drIfConditionXML> getIfConditionXMLSettings() {
		if(this.ifConditionXMLSettings == null) {
			this.ifConditionXMLSettings = new ArrayList<drIfConditionXML>();
		}
		return ifConditionXMLSettings;
	}

	public void setIfConditionXMLSettings( ArrayList<drIfConditionXML> ifConditionsSetting) {
		this.ifConditionXMLSettings = ifConditionsSetting;
	}
	
	@XmlAttribute(name="operator")
	public String getOperator() {
		return operator;
	}

	public void setOperator( String operator) {
		this.operator = operator;
	}
	
	
	/**
	 * Only and, in any letter case, gives AND logic; or, null or any other text yields false,
	 * which drIfConditionAction treats as OR.
	 */
	public boolean isAndOperator() {
		if("and".equalsIgnoreCase(this.operator)) {
			return true;
		}else {
			return false;
		}
	}	
}
