/*
 * Looks up string values by key in the drV6ToolsConstants resource bundle, which is loaded on
 * first use and cached in a static field. getValue wraps the throwing lookup and turns a missing
 * key into a logged error and a null result.
 */
package com.valrevex;

import com.valrevex.drv6tools.debug.drLogger;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class drConstants {

	private static ResourceBundle resBundle;

	protected static final Logger log = drLogger.getLogger(drConstants.class);

	public static ResourceBundle  getResBundle() {

		if (resBundle == null)
			resBundle = ResourceBundle.getBundle("drV6ToolsConstants");

		return resBundle;
	}

	/**
	 * A null name fails with NullPointerException at isEmpty, not with MissingResourceException,
	 * so getValue does not catch it.
	 */
	public static String getStringResourceValue(String sName) throws MissingResourceException {
		String sMessage = "";

		// an empty resource name gives an empty value
		if (!sName.isEmpty())
			if (getResBundle().containsKey(sName))
				sMessage = getResBundle().getString(sName);
			else
				throw new MissingResourceException("Resource string for found" + sName,"","");

		return sMessage;
	}

	public static String getValue(String sName) {

		try {
			return getStringResourceValue(sName);
		} catch (MissingResourceException ex) {
			log.error("Resource string not found for key :" + sName);
			// Callers must handle null here, which differs from the empty string that an empty key
			// returns.
			return null;
		}
	}
}
