/*
 * Holds the type names that an if-type action checks, one per type element, in document order.
 */
package com.valrevex.drv6tools.activities.actions;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * Setting for drIfTypeAction, bound from a types wrapper of type elements.
 */
public class drIfTypeSetting extends drBaseActionSetting {

	private ArrayList<String> types;

	public drIfTypeSetting() {
		super();
	}

	/**
	 * Created on first use, so an absent types element or setTypes(null) still gives an empty
	 * list.
	 */
	@XmlElementWrapper(name = "types")
	@XmlElement(name = "type")
	public ArrayList<String> getTypes() {
		if (types == null) {
			types = new ArrayList<String>();
		}
		return types;
	}

	public void setTypes(ArrayList<String> types) {
		this.types = types;
	}
}
