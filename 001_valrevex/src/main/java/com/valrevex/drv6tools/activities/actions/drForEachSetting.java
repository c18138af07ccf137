/*
 * Holds the settings of a for-each action as JAXB-bound properties: the types sit under an ofTypes
 * element with one type element each, the query under query, and the route-content switch under
 * routeContent. The getters replace a null list or query with a new default.
 */
package com.valrevex.drv6tools.activities.actions;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

public class drForEachSetting extends drBaseActionSetting {

	private ArrayList<String> types;
	private drQuerySetting querySetting;
	private boolean routeContent;

	@XmlElementWrapper(name = "ofTypes")
	@XmlElement(name = "type")
	public ArrayList<String> getTypes() {
		if (types == null) {
			types = new ArrayList<>();
		}
		return types;
	}

	public void setTypes(ArrayList<String> types) {
		this.types = types;
	}

	@XmlElement(name = "query")
	public drQuerySetting getQuerySetting() {
		if (querySetting == null) {
			querySetting = new drQuerySetting();
		}
		return querySetting;
	}

	public void setQuerySetting(drQuerySetting querySetting) {
		this.querySetting = querySetting;
	}

	@XmlElement(name = "routeContent")
	public boolean isRouteContent() {
		return routeContent;
	}

	public void setRouteContent(boolean routeContent) {
		this.routeContent = routeContent;
	}

}
