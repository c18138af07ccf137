package com.valrevex.drv6tools.activities.actions;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * Setting for drIfStateAction, bound from a states wrapper of state elements, for example
 * <states><state onOrPast="true">Review</state></states>.
 */
public class drIfStateSetting extends drBaseActionSetting {

	private ArrayList<drStateCheckSetting> states;

	public drIfStateSetting() {
		super();
	}

	@XmlElementWrapper(name = "states")
	@XmlElement(name = "state")
	public ArrayList<drStateCheckSetting> getStates() {
		// The list is created on first read. Without a states element, or after setStates(null),
		// the list is empty, never null.
		if (states == null) {
			states = new ArrayList<drStateCheckSetting>();
		}
		return states;
	}

	public void setStates(ArrayList<drStateCheckSetting> states) {
		this.states = states;
	}
}
