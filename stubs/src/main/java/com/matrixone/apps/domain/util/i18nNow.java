/* Stand-in for the ENOVIA API class com.matrixone.apps.domain.util.i18nNow, written for this project from its callers. */
package com.matrixone.apps.domain.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Translated strings from the string-resource bundles on the class path; the key where there is none. */
public class i18nNow {

	public static String getI18nString(String key, String bundle, String language) {
		try {
			return ResourceBundle.getBundle(bundle, Locale.forLanguageTag(language == null ? "en" : language)).getString(key);
		} catch (MissingResourceException | NullPointerException e) {
			return key;
		}
	}

	/** A label of the file viewers (bundle emxFrameworkStringResource, key emxFramework.Viewer.KEY). */
	public static String getViewerI18NString(String key, String language) {
		String text = getI18nString("emxFramework.Viewer." + key, "emxFrameworkStringResource", language);
		return text.equals("emxFramework.Viewer." + key) ? key : text;
	}
}
