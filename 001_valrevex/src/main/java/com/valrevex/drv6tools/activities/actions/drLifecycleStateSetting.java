package com.valrevex.drv6tools.activities.actions;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * A single lifecycle state entry of a change action: the name attribute is the lifecycle state
 * and the XML text is the name of the route template to add as approval for that state.
 */
public class drLifecycleStateSetting {

	/**
	 * Both stay null until set. The value is only a template name; nothing here looks it up.
	 */
	private String name;
	private String value;

	public drLifecycleStateSetting() {
	}

	@XmlAttribute(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlValue
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
