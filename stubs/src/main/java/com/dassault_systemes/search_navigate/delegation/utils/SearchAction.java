/* Stand-in for the ENOVIA API class com.dassault_systemes.search_navigate.delegation.utils.SearchAction, written for this project from its callers. */
package com.dassault_systemes.search_navigate.delegation.utils;

import com.dassault_systemes.search_navigate.delegation.InvalidActionException;

/** An action on an object found: id, font icon, label, the JavaScript it runs, and an optional icon image. */
public class SearchAction {

	private final String id;
	private final String fontIcon;
	private final String label;
	private final String sourceJs;
	private String iconImage;

	/** Refused where the id or the JavaScript source is missing. */
	public SearchAction(String id, String fontIcon, String label, String sourceJs) throws InvalidActionException {
		if (id == null || id.isEmpty() || sourceJs == null || sourceJs.isEmpty()) {
			throw new InvalidActionException("An action needs an id and a JavaScript source");
		}
		this.id = id;
		this.fontIcon = fontIcon;
		this.label = label;
		this.sourceJs = sourceJs;
	}

	public void setIconImage(String iconImage) {
		this.iconImage = iconImage;
	}

	String getId() {
		return id;
	}

	@Override
	public String toString() {
		return "{id: " + id + ", fonticon: " + fontIcon + ", label: " + label + ", sourcejs: " + sourceJs
				+ (iconImage == null ? "" : ", iconImage: " + iconImage) + "}";
	}
}
