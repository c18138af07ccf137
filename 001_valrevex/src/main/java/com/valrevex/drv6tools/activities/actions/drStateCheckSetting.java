/*
 * One state condition for drIfStateAction, bound from XML with the state name as element text and
 * onOrPast as an attribute. onOrPast true accepts that state or any later one.
 */
package com.valrevex.drv6tools.activities.actions;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

public class drStateCheckSetting {

	private boolean onOrPast; // default is false
	private String name;

	public drStateCheckSetting() {
	}

	@XmlAttribute(name = "onOrPast")
	public boolean isOnOrPast() {
		return onOrPast;
	}

	public void setOnOrPast(boolean onOrPast) {
		this.onOrPast = onOrPast;
	}

	@XmlValue
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
