package com.valrevex.drv6tools.route;

import com.valrevex.drv6tools.common.drApplicationException;

import javax.xml.bind.annotation.XmlElement;

/**
 * One promote or demote entry of a route setting: the attached objects of this type (any type
 * when empty) and policy are moved from fromState (any state when empty) to toState. The getters
 * are declared to throw drApplicationException, which drRouteUtil catches around them.
 */
public class drRouteSettingPromoteDemoteObject {

	/**
	 * Each of the four stays null when its element is missing from the setting.
	 */
	private String type;
	private String policy;
	private String fromState;
	private String toState;

	/**
	 * The annotations sit on the getters, so JAXB reads and writes through each getter/setter
	 * pair. The element names are fixed here, not by the field names.
	 */
	@XmlElement(name = "type")
	public String getType() throws drApplicationException {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@XmlElement(name = "policy")
	public String getPolicy() throws drApplicationException {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	@XmlElement(name = "fromState")
	public String getFromState() throws drApplicationException {
		return fromState;
	}

	public void setFromState(String fromState) {
		this.fromState = fromState;
	}

	@XmlElement(name = "toState")
	public String getToState() throws drApplicationException {
		return toState;
	}

	public void setToState(String toState) {
		this.toState = toState;
	}
}
