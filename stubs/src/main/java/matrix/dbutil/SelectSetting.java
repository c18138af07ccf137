/* Stand-in for the ENOVIA API class matrix.dbutil.SelectSetting, written for this project from its callers. */
package matrix.dbutil;

import java.util.Map;

/** The settings (name to value) of a menu or command. */
public class SelectSetting {

	private final Map<String, String> settings;

	public SelectSetting(Map<String, String> settings) {
		this.settings = settings;
	}

	/** The value of the setting; null where it is not set. */
	public String getValue(String name) {
		return settings.get(name);
	}
}
