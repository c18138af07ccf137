/* Stand-in for the ENOVIA API class com.matrixone.apps.framework.ui.UIUtil, written for this project from its callers. */
package com.matrixone.apps.framework.ui;

public class UIUtil {

	public static boolean isNotNullAndNotEmpty(String text) {
		return text != null && !text.trim().isEmpty();
	}
}
