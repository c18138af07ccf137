/* Stand-in for the ENOVIA API class com.dassault_systemes.search_navigate.delegation.utils.ObjectInfo, written for this project from its callers. */
package com.dassault_systemes.search_navigate.delegation.utils;

/** An object a search found, with the actions added to it. */
public class ObjectInfo {

	private final String id;
	private final String type;
	private final ActionsPerObject actions = new ActionsPerObject();

	public ObjectInfo(String id, String type) {
		this.id = id;
		this.type = type;
	}

	public ActionsPerObject getActionObject() {
		return actions;
	}

	public String get_id() {
		return id;
	}

	public String get_type() {
		return type;
	}
}
