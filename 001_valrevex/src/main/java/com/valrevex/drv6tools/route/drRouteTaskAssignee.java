package com.valrevex.drv6tools.route;

/**
 * One choice for a route task assignee: the person, role or group name, and the name shown for it.
 */
public class drRouteTaskAssignee {

	/**
	 * name is set only by the constructor and has no getter in this class.
	 */
	private String name;
	private String displayName;

	public drRouteTaskAssignee(String name, String displayName) {
		this.name = name;
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
