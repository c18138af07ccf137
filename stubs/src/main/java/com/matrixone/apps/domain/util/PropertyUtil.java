/* Stand-in for the ENOVIA API class com.matrixone.apps.domain.util.PropertyUtil, written for this project from its callers. */
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import stubs.enovia.AdminObject;
import stubs.enovia.Store;

/**
 * Symbolic names (e.g. "type_Group"): the admin object that the property of that name on program
 * eServiceSchemaVariableMapping.tcl points to; else the admin object of the kind whose name without blanks is
 * the rest of the symbolic name; else "".
 */
public class PropertyUtil {

	public static String getSchemaProperty(String symbolicName) {
		if (symbolicName == null || symbolicName.indexOf('_') < 0) {
			return "";
		}
		AdminObject mapping = Store.get().admin("program", "eServiceSchemaVariableMapping.tcl");
		String to = mapping == null ? null : mapping.propertyTo.get(symbolicName);
		if (to != null && to.indexOf(' ') > 0) {
			return to.substring(to.indexOf(' ') + 1);
		}
		String kind = symbolicName.substring(0, symbolicName.indexOf('_'));
		String rest = symbolicName.substring(symbolicName.indexOf('_') + 1);
		for (AdminObject a : Store.get().admins(kind.equals("att") ? "attribute" : kind)) {
			if (a.name.replace(" ", "").equals(rest)) {
				return a.name;
			}
		}
		return "";
	}

	public static String getSchemaProperty(Context context, String symbolicName) {
		return getSchemaProperty(symbolicName);
	}
}
