package com.valrevex.drv6tools.activities.actions;

/**
 * Setting for drGetAction. The object element names the object to get: version, latestVersion,
 * mainObject or previousMinor.
 */
public class drGetActionSetting extends drBaseActionSetting {

	private String object;

	public drGetActionSetting() {
		super();
	}

	/**
	 * Null when the object element is absent. The value is not checked here.
	 */
	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}
}
