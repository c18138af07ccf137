package com.valrevex.drv6tools.dec;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * One integration entry of the integration registry: its name and the name of its default global
 * configuration object.
 */
public class integration {

	private String name;
	private String defaultGCOName;

	/**
	 * JAXB needs the no-argument constructor.
	 */
	public integration() {
	}

	/**
	 * The annotations on the getters make JAXB read and write both values as XML attributes of the
	 * entry element.
	 */
	@XmlAttribute(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlAttribute(name = "defaultGCOName")
	public String getDefaultGCOName() {
		return defaultGCOName;
	}

	public void setDefaultGCOName(String defaultGCOName) {
		this.defaultGCOName = defaultGCOName;
	}
}
