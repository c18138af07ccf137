/* Stand-in for the ENOVIA API class com.matrixone.apps.common.util.ComponentsUtil, written for this project from its callers. */
package com.matrixone.apps.common.util;

import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;
import stubs.enovia.AdminObject;
import stubs.enovia.Store;

public class ComponentsUtil {

	/** Refused unless the context's person is assigned every one of the products (its "product" field). */
	public static void checkLicenseReserved(Context context, String[] products) throws FrameworkException {
		AdminObject person = Store.get().admin("person", context.getUser());
		for (String product : products) {
			if (person == null || !person.list("product").contains(product)) {
				throw new FrameworkException("No license for " + product + " is assigned to user '" + context.getUser() + "'");
			}
		}
	}
}
