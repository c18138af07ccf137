package com.valrevex.drv6tools.common.admin;

/**
 * A setting of an admin object (or an argument of an inquiry): a name and its value.
 */
public class drSetting {

	private String name;
	private String value;

	/**
	 * Both values are kept as given, null included. Nothing changes them later.
	 */
	public drSetting(String name, String value) {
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
