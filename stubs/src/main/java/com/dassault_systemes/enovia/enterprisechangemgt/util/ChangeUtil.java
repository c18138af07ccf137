/* Stand-in for the ENOVIA API class com.dassault_systemes.enovia.enterprisechangemgt.util.ChangeUtil, written for this project from its callers. */
package com.dassault_systemes.enovia.enterprisechangemgt.util;

import java.util.HashMap;
import java.util.Map;

import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;

import matrix.db.Context;
import matrix.util.StringList;
import stubs.enovia.Connection;
import stubs.enovia.Store;

public class ChangeUtil {

	/**
	 * For each object id, the change actions that propose it (connect to it with "Proposed Activities"): a MapList
	 * with one row per change action, holding the selects evaluated on it. level is not used (one level).
	 */
	public static Map getChangeObjectsInProposed(Context context, StringList selects, String[] objectIds, int level)
			throws Exception {
		Map<String, MapList> result = new HashMap<>();
		for (String id : objectIds) {
			MapList rows = new MapList();
			for (Connection c : Store.get().data().connections.values()) {
				if (c.toId.equals(id) && c.type.equals("Proposed Activities")) {
					rows.add(DomainObject.newInstance(context, c.fromId).getInfo(context, selects));
				}
			}
			result.put(id, rows);
		}
		return result;
	}
}
