/*
 * Describes one CheckRelationship entry, read from XML attributes, that controls how the
 * dependant-object search traverses from objects of one type. It gives the relationship and type
 * patterns, a direction, state filters and the types to leave out of the result.
 */
package com.valrevex.drv6tools.activities.actions;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * class drCheckRelationshipsSetting : The getter and setter functions defined in
 * this class hold the relationship check values read from the CheckRelationship
 * attributes.
 * 
 *
 */

public class drCheckRelationshipsSetting {
	/**
	 * Compared ignoring case with an object's type to select this entry.
	 */
	private String type;
	private String relationshipPattern;
	private String typePattern;
	/**
	 * Only the exact values "to" and "from" select a direction.
	 */
	private String direction;
	/**
	 * Comma-separated state names; when both are set, includeStates wins over excludeStates.
	 */
	private String includeStates;
	private String excludeStates;
	/**
	 * Comma-separated type names; objects of these types are not collected but are still
	 * traversed.
	 */
	private String excludeTypes;

	@XmlAttribute
	public String getExcludeTypes() {
		return excludeTypes;
	}

	public void setExcludeTypes(String excludeTypes) {
		this.excludeTypes = excludeTypes;
	}

	@XmlAttribute
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@XmlAttribute
	public String getRelationshipPattern() {
		return relationshipPattern;
	}

	public void setRelationshipPattern(String relationshipPattern) {
		this.relationshipPattern = relationshipPattern;
	}

	@XmlAttribute
	public String getTypePattern() {
		return typePattern;
	}

	public void setTypePattern(String typePattern) {
		this.typePattern = typePattern;
	}

	@XmlAttribute
	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	@XmlAttribute
	public String getIncludeStates() {
		return includeStates;
	}

	public void setIncludeStates(String includeStates) {
		this.includeStates = includeStates;
	}

	@XmlAttribute
	public String getExcludeStates() {
		return excludeStates;
	}

	public void setExcludeStates(String excludeStates) {
		this.excludeStates = excludeStates;
	}

}
