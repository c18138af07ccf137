/* Stand-in for the ENOVIA API class com.matrixone.apps.common.Route, written for this project from its callers. */
package com.matrixone.apps.common;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;
import stubs.enovia.BusObject;
import stubs.enovia.Connection;
import stubs.enovia.Select;
import stubs.enovia.Store;

/** A route object, with the route helpers the project calls. */
public class Route extends DomainObject {

	public static final String SELECT_TITLE = "attribute[Title]";
	public static final String SELECT_SCHEDULED_COMPLETION_DATE = "attribute[Scheduled Completion Date]";

	private Route() throws MatrixException {
		super();
	}

	/**
	 * The route's Route Node connections that meet the where clause (evaluated on the connection), one row each
	 * with the selects evaluated on the connection ("id[connection]": its id).
	 */
	public static MapList getFirstOrderOffsetTasks(Context context, DomainObject route, StringList selects, String where)
			throws FrameworkException {
		String routeId = route.getObjectId();
		if (Store.get().object(routeId) == null) {
			throw new FrameworkException("Business object '" + routeId + "' does not exist");
		}
		MapList rows = new MapList();
		for (Connection c : Store.get().data().connections.values()) {
			if (c.fromId.equals(routeId) && c.type.equals(RELATIONSHIP_ROUTE_NODE)
					&& (where == null || where.trim().isEmpty() || Select.whereRel(context.getSession(), c, where))) {
				Map<String, Object> row = new HashMap<>();
				for (String s : selects) {
					row.put(s, value(relValues(context.getSession(), c, s)));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * Puts the route in the scope object: connects the scope to it with Project Route, and sets its Route Base
	 * Purpose from details ("routeBasePurpose") where given.
	 */
	public static void routeWithScope(Context context, String scopeId, String routeId, Hashtable details)
			throws Exception {
		DomainRelationship.connect(context, scopeId, RELATIONSHIP_PROJECT_ROUTE, routeId, true);
		Object purpose = details == null ? null : details.get("routeBasePurpose");
		BusObject route = Store.get().object(routeId);
		if (purpose != null && route.attributes.containsKey("Route Base Purpose")) {
			route.attributes.put("Route Base Purpose", purpose.toString());
		}
	}
}
