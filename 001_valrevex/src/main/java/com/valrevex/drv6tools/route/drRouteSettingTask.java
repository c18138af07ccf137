package com.valrevex.drv6tools.route;

import javax.xml.bind.annotation.XmlElement;

/**
 * One task entry of chooseUsersForTasks: the title of the route node whose users can be chosen,
 * and how the choice is offered.
 */
public class drRouteSettingTask {

	private String title;
	/**
	 * An absent element leaves its flag false, so each option is off unless the setting turns it
	 * on.
	 */
	private boolean optional;
	private boolean canNotChooseSelf;
	private boolean onlyShowActiveUsers;

	/**
	 * JAXB needs this no-argument constructor to create instances when unmarshalling.
	 */
	public drRouteSettingTask() {
	}

	@XmlElement(name = "title")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@XmlElement(name = "optional")
	public boolean isOptional() {
		return optional;
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	@XmlElement(name = "canNotChooseSelf")
	public boolean isCanNotChooseSelf() {
		return canNotChooseSelf;
	}

	public void setCanNotChooseSelf(boolean canNotChooseSelf) {
		this.canNotChooseSelf = canNotChooseSelf;
	}

	@XmlElement(name = "onlyShowActiveUsers")
	public boolean isOnlyShowActiveUsers() {
		return onlyShowActiveUsers;
	}

	public void setOnlyShowActiveUsers(boolean onlyShowActiveUsers) {
		this.onlyShowActiveUsers = onlyShowActiveUsers;
	}
}
