/*
 * Holds one field's admin data: name, description, named settings, an expression, user access
 * names and four link strings. It also compares the in-memory settings and user access against
 * values read from the database. Getters replace a null field with an empty string or list and
 * store that default, so they never return null. The package-private updateInMemory methods change
 * only the local lists and expression.
 */
package com.valrevex.drv6tools.common.admin;

import java.util.ArrayList;

public class drFieldAdminObject {

	private String name;
	private String description;
	/**
	 * Settings are matched by name with a linear scan in getSettingByName, so when two entries
	 * share a name only the first is ever found.
	 */
	private ArrayList<drSetting> settings = new ArrayList<>();
	private drExpressionAdminObject expression;
	private ArrayList<String> userAccess = new ArrayList<>();

	private String href;
	private String alt;
	private String rangeHref;
	private String updateURL;

	public drFieldAdminObject(String name, String description, drExpressionAdminObject expression, String href, String alt, String rangeHref, String updateURL) {
		this.name = name;
		this.description = description;
		this.expression = expression;
		this.href = href;
		this.alt = alt;
		this.rangeHref = rangeHref;
		this.updateURL = updateURL;
	}

	public String getHref() {
		if (href == null) {
			// The default is written back to the field, so later direct reads of href also see ""
			// rather than null.
			href = "";
		}
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getAlt() {
		if (alt == null) {
			alt = "";
		}
		return alt;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public String getRangeHref() {
		if (rangeHref == null) {
			rangeHref = "";
		}
		return rangeHref;
	}

	public void setRangeHref(String rangeHref) {
		this.rangeHref = rangeHref;
	}

	public String getUpdateURL() {
		if (updateURL == null) {
			updateURL = "";
		}
		return updateURL;
	}

	public void setUpdateURL(String updateURL) {
		this.updateURL = updateURL;
	}

	public ArrayList<String> getUserAccess() {
		if (userAccess == null) {
			userAccess = new ArrayList<>();
		}
		return userAccess;
	}

	public void setUserAccess(ArrayList<String> userAccess) {
		this.userAccess = userAccess;
	}

	public drFieldAdminObject() {
	}

	
	public String getName() {
		if (name == null) {
			name = "";
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		if (description == null) {
			description = "";
		}
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Returns the first setting whose name equals the argument, or null when none matches; the
	 * call is made on each stored setting's name.
	 */
	public drSetting getSettingByName(String name) {
		for (int i = 0; i < getSettings().size(); i++) {
			drSetting setting = getSettings().get(i);
			if (setting.getName().equals(name)) {
				return setting;
			}
		}
		return null;
	}

	/**
	 * An index outside 0..size-1 throws IndexOutOfBoundsException from the list.
	 */
	public drSetting getSetting(int index) {
		return getSettings().get(index); 
	}
	
	public ArrayList<drSetting> getSettings() {
		if (settings == null) {
			settings = new ArrayList<>();
		}
		return settings;
	}

	public void setSettings(ArrayList<drSetting> settings) {
		this.settings = settings;
	}

	public drExpressionAdminObject getExpression() {
		return expression;
	}

	public void setExpression(drExpressionAdminObject expression) {
		this.expression = expression;
	}

	/**
	 * Order does not matter: the sizes are compared first, then membership is checked both ways.
	 * Only membership is compared, not how often a name repeats, so ["a","a","b"] and
	 * ["a","b","b"] report no change.
	 */
	public boolean userAccesBeenModified(ArrayList<String> usersInDb) {
		if (getUserAccess().size() != usersInDb.size()) {
			return true;
		}
		for (String user : usersInDb) {
			if (!getUserAccess().contains(user)) {
				return true;
			}
		}
		for (String user : getUserAccess()) {
			if (!usersInDb.contains(user)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compares by setting name and then by value with equals. Example: this holds {a=1} and
	 * dbField holds {a=2}; the sizes match, a is found here with value 1, 1 does not equal 2, so
	 * the method returns true.
	 */
	public boolean settingsModified(drFieldAdminObject dbField) {
		ArrayList<drSetting> dbSettings = dbField.getSettings();
		if (getSettings().size() != dbSettings.size()) {
			return true;
		}
		for (drSetting setting : dbSettings) {
			drSetting tempSetting = this.getSettingByName(setting.getName());
			if (tempSetting == null) {
				return true;
			}
			if (!tempSetting.getValue().equals(setting.getValue())) {
				return true;
			}
		}
		// The reverse pass finds names held here that dbField lacks, or whose values differ when
		// looked up from the dbField side.
		for (drSetting setting : getSettings()) {
			drSetting tempSetting = dbField.getSettingByName(setting.getName());
			if (tempSetting == null) {
				return true;
			}
			if (!tempSetting.getValue().equals(setting.getValue())) {
				return true;
			}
		}
		return false;
	}

	public boolean hasSetting(String name) {
		drSetting setting = getSettingByName(name);
		if (setting != null) {
			return true;
		}
		return false;
	}

	/**
	 * The setting is matched by name, not by identity, and only the first match is removed.
	 */
	void removeInMemorySetting(drSetting settingAdminObject) {
		String settingName = settingAdminObject.getName();
		drSetting settingToRemove = getSettingByName(settingName);
		if (settingToRemove != null) {
			getSettings().remove(settingToRemove);
		}
	}

	/**
	 * Works as a replace by name: the old entry is removed and the new one is appended, so the
	 * updated setting moves to the end of the list.
	 */
	void updateInMemorySetting(drSetting settingAdminObject) {
		removeInMemorySetting(settingAdminObject);
		getSettings().add(settingAdminObject);
	}

	public boolean hasUserAccess(String fieldUserAccess) {
		if (getUserAccess().contains(fieldUserAccess)) {
			return true;
		}
		return false;
	}

	void removeInMemoryUserAccess(String fieldUserAccess) {
		if (hasUserAccess(fieldUserAccess)) {
			getUserAccess().remove(fieldUserAccess);
		}
	}

	/**
	 * The contains check runs after each add, so a name that appears twice in the argument is
	 * added only once.
	 */
	void updateInMemoryAddUserAccess(ArrayList<String> userAccessToBeAdded) {
		for (String userAccess : userAccessToBeAdded) {
			if (!getUserAccess().contains(userAccess)) {
				getUserAccess().add(userAccess);
			}
		}
	}

	void updateInMemoryExpression(drExpressionAdminObject expressionAdminObject) {
		// Stores a new object built from the argument's four values rather than the argument
		// reference itself.
		setExpression(new drExpressionAdminObject(expressionAdminObject.getExpression(), expressionAdminObject.getAppliesTo(), expressionAdminObject.isHasCustomLabel(), expressionAdminObject.getCustomLabel()));
	}

	/**
	 * The copy keeps the same expression reference and the raw fields, including nulls. Settings
	 * and userAccess are not passed, so the copy starts with empty lists from the field
	 * initializers.
	 */
	public drFieldAdminObject cloneObject() {
		return new drFieldAdminObject(name, description, expression, href, alt, rangeHref, updateURL);
	}
}
