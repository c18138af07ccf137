package com.valrevex.drv6tools.jpointeraction;

import javax.xml.bind.annotation.XmlType;

/**
 * One RPE (environment) variable of a captured JPO call: written as an &lt;rpeValue&gt; element.
 */
@XmlType(name = "drJPOTestingRPEValue", propOrder = { "name", "value" })
public class drJPOTestingRPEValue {

	private String name;
	private String value;

	// JAXB needs the no-argument constructor. The elements are written in propOrder order: name,
	// then value.
	public drJPOTestingRPEValue() {
	}

	public drJPOTestingRPEValue(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
