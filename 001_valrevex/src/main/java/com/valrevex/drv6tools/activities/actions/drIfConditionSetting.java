/*
 * Setting for drIfConditionAction whose conditions element is read into a drIfConditionXMLs
 * holder; the list and and/or accessors delegate to that holder.
 */
package com.valrevex.drv6tools.activities.actions;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;

public class drIfConditionSetting extends drBaseActionSetting {
	
	private drIfConditionXMLs ifConditionXMLs;
	
	
	@XmlElement(name="conditions")
	public drIfConditionXMLs getIfConditionXMLs() {
		// Creating an empty holder on first access means a setting without a conditions element
		// gives an empty list and the default and operator.
		if(this.ifConditionXMLs == null)
		{
			this.ifConditionXMLs = new drIfConditionXMLs();
		}
		return ifConditionXMLs;
	}


	public void setIfConditionXMLs(drIfConditionXMLs ifConditionXMLs) {
		this.ifConditionXMLs = ifConditionXMLs;
	}
	
	
	
	
	public ArrayList<drIfConditionXML> getIfConditionXMLSettings() {
		return getIfConditionXMLs().getIfConditionXMLSettings();
	}

	
	public boolean isAndOperator() {
		return getIfConditionXMLs().isAndOperator();
	}

}
