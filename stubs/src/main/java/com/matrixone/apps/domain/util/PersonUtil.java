/* Stand-in for the ENOVIA API class com.matrixone.apps.domain.util.PersonUtil, written for this project from its callers. */
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import stubs.enovia.AdminObject;
import stubs.enovia.Store;

public class PersonUtil {

	/** The person's full name; the name where none is set, or where it names no person ("" for null). */
	public static String getFullName(Context context, String person) throws FrameworkException {
		AdminObject p = person == null ? null : Store.get().admin("person", person);
		if (p == null) {
			return person == null ? "" : person;
		}
		String fullName = p.get("fullname");
		return fullName == null || fullName.isEmpty() ? person : fullName;
	}
}
