/* Stand-in for the ENOVIA API class com.matrixone.apps.common.util.ComponentsUtil, written for this project from its callers. */
package com.matrixone.apps.common.util;

import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;

public class ComponentsUtil {

	/** Always refused: no product licence is ever reserved here. */
	public static void checkLicenseReserved(Context context, String[] products) throws FrameworkException {
		throw new FrameworkException("No license for " + String.join(", ", products) + " is reserved for user '"
				+ context.getUser() + "'");
	}
}
