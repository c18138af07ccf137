package com.valrevex.drv6tools.activities.actions;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * A single attribute entry: the name attribute is the attribute name and the XML text is its
 * value.
 */
public class drAttributeSetting {

	/**
	 * Both stay null until set. The annotations sit on the getters, so JAXB binds through each
	 * getter and setter pair.
	 */
	private String name;
	private String value;

	public drAttributeSetting() {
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
