package com.valrevex.drv6tools.common.admin;

/**
 * A property of an admin object: a name and its value.
 */
public class drPropertyAdminObject {

	private String name;
	private String value;

	/**
	 * Both values are kept as given, null included. Nothing changes them later.
	 */
	public drPropertyAdminObject(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return this.name;
	}

	public String getValue() {
		return this.value;
	}
}
