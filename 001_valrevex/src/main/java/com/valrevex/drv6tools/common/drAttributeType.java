package com.valrevex.drv6tools.common;

/**
 * An attribute of a type or relationship type: its name, data type and default value.
 */
public class drAttributeType {

	String name;
	String dataType;
	String defaultValue;

	public drAttributeType(String name, String dataType, String defaultValue) {
		this.name = name;
		this.dataType = dataType;
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return this.name;
	}

	@Override
	public String toString() {
		// Null fields print as "null".
		return this.name + " (" + this.dataType + ") default: " + this.defaultValue;
	}
}
