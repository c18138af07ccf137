/*
 * Holds the policy names that an if-policy action checks, as plain strings in document order.
 */
package com.valrevex.drv6tools.activities.actions;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * Setting for drIfPolicyAction, bound from a policies wrapper of policy elements.
 */
public class drIfPolicySetting extends drBaseActionSetting {

	private ArrayList<String> policies;

	public drIfPolicySetting() {
		super();
	}

	/**
	 * Created on first call, so a missing policies element gives an empty list, never null.
	 */
	@XmlElementWrapper(name = "policies")
	@XmlElement(name = "policy")
	public ArrayList<String> getPolicies() {
		if (policies == null) {
			policies = new ArrayList<String>();
		}
		return policies;
	}

	public void setPolicies(ArrayList<String> policies) {
		this.policies = policies;
	}
}
