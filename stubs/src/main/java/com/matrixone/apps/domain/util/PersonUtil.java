/* Stand-in for the ENOVIA API class com.matrixone.apps.domain.util.PersonUtil, written for this project from its callers. */
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import stubs.enovia.AdminObject;
import stubs.enovia.Store;

public class PersonUtil {

	/** The person's full name; the name where none is set. */
	public static String getFullName(Context context, String person) throws FrameworkException {
		AdminObject p = Store.get().admin("person", person);
		if (p == null) {
			throw new FrameworkException("Person '" + person + "' does not exist");
		}
		String fullName = p.get("fullname");
		return fullName == null || fullName.isEmpty() ? person : fullName;
	}
}
