/*
 * JAXB root element named "settings" that holds repeated "searchAction" elements, each one a
 * configured search action.
 */
package com.valrevex.drv6tools.search;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name="settings")
@XmlType(name="settings", propOrder={"searchActions"})
public class drSearchActionSettings {
	
	// Loaded through JAXB when the XML is read, or set directly by setSearchActions.
	private ArrayList<drSearchActionSetting> searchActions;

	@XmlElement(name="searchAction")
	public ArrayList<drSearchActionSetting> getSearchActions() {
		// Created on demand so that callers iterating the list never get null, even when the XML
		// has no searchAction element.
		if (searchActions == null) {
			searchActions = new ArrayList<>();
		}
		return searchActions;
	}

	public void setSearchActions(ArrayList<drSearchActionSetting> searchActions) {
		this.searchActions = searchActions;
	}	
	
}
