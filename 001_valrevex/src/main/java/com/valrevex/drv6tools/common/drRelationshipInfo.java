/*
 * Carries one row of a relationship expansion: level, direction, relationship ID and type, the
 * related object's ID, an optional source object, and two maps of selected values for the object
 * and the relationship. The string getters replace null with an empty string and store it. The map
 * getters create their map on first access, so none of those getters returns null.
 */
package com.valrevex.drv6tools.common;

import java.util.HashMap;

public class drRelationshipInfo {
    private String level;
    private String toFrom;
    private String relId;
    private String relType;
    private String busId;
    /**
     * -1 marks the numeric level as not yet computed.
     */
    private int levelAsNumber = -1;
    private drBusinessObject sourceObject;
    
	private HashMap<String,String> busObjectSelectables;
	private HashMap<String,String> relObjectSelectables;
	
	public drRelationshipInfo() {
		
	}
	
	
	public drRelationshipInfo(String level, String toFrom, String relId,
			String relType, String busId) {
		this.level = level;
		this.toFrom = toFrom;
		this.relId = relId;
		this.relType = relType;
		this.busId = busId;
	}


	
	public drBusinessObject getSourceObject() {
		return sourceObject;
	}

	public void setSourceObject(drBusinessObject sourceObject) {
		this.sourceObject = sourceObject;
	}

	public String getBusId() {
		if (busId == null) {
			busId = "";
		}
		return busId;
	}

	public void setBusId(String busId) {
		this.busId = busId;
	}

	public HashMap<String,String> getBusObjectSelectables() {
		if (busObjectSelectables == null) {
			busObjectSelectables = new HashMap<String,String>();
		}
		return busObjectSelectables;
	}
	
	public void setBusObjectSelectables(HashMap<String,String> value) {
		busObjectSelectables = value;
	}

	
	/**
	 * Parsed from level on the first call and cached: "3" gives 3, null or empty gives 1, and
	 * non-numeric text throws NumberFormatException.
	 */
	public int getLevelAsNumber() {
	    if (levelAsNumber < 0) {
		    if (level != null && !level.isEmpty())
		    	levelAsNumber = Integer.parseInt(level);
		    else
		    	levelAsNumber = 1;
	    }
	    return levelAsNumber;
	}
	
	public String getLevel() {
		if (level == null) {
			level = "";
		}
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getRelId() {
		if (relId == null) {
			relId = "";
		}
		return relId;
	}

	public void setRelId(String relId) {
		this.relId = relId;
	}

	public String getRelType() {
		if (relType == null) {
			relType = "";
		}
		return relType;
	}

	public void setRelType(String relName) {
		this.relType = relName;
	}

	public HashMap<String,String> getRelObjectSelectables() {
		if (relObjectSelectables == null) {
			relObjectSelectables = new HashMap<String,String>();
		}
		return relObjectSelectables;
	}
	
	public void setRelObjectSelectables(HashMap<String,String> value) {
		relObjectSelectables = value;
	}

	
	public String getToFrom() {
		if (toFrom == null) {
			toFrom = "";
		}
		return toFrom;
	}

	public void setToFrom(String toFrom) {
		this.toFrom = toFrom;
	}
	
	/**
	 * Stores into the object map, creating the map if needed.
	 */
	public void putBusAttribute(String key, String value) {
		this.getBusObjectSelectables().put(key, value);
	}

	public void putRelAttribue(String key, String value) {
		this.getRelObjectSelectables().put(key, value);
	}
	
	/**
	 * Returns null for a key that was never stored.
	 */
	public String getRelAttributeValue(String key) {
		return this.getRelObjectSelectables().get(key);
	}
	
	public String getBusAttributeValue(String key) {
		return this.getBusObjectSelectables().get(key);
	}

}
