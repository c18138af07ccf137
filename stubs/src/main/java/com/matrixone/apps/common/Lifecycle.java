/* Stand-in for the ENOVIA API class com.matrixone.apps.common.Lifecycle, written for this project from its callers. */
package com.matrixone.apps.common;

import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;
import stubs.enovia.AdminObject;
import stubs.enovia.BusObject;
import stubs.enovia.Connection;
import stubs.enovia.Store;

/** Approvals of an object's lifecycle states. */
public class Lifecycle {

	public Lifecycle() {
	}

	/**
	 * Makes a Route from the route template for the approval of the object's state: a Route object (name "R-" and
	 * a new number, revision "-"), connected to the template by Initiating Route Template and to the
	 * object by Object Route, whose Route Base State is the state (where the relationship has that attribute).
	 */
	public void addApproverTaskFromTemplate(Context context, String objectId, String state, String routeTemplateId)
			throws Exception {
		Store store = Store.get();
		BusObject object = store.object(objectId);
		if (object == null || store.object(routeTemplateId) == null) {
			throw new FrameworkException("Business object '" + (object == null ? objectId : routeTemplateId)
					+ "' does not exist");
		}
		AdminObject p = store.admin("policy", object.policy);
		if (p == null || p.state(state) == null) {
			throw new FrameworkException("State '" + state + "' is not a state of policy '" + object.policy + "'");
		}
		String policy = "";
		for (AdminObject candidate : store.admins("policy")) {
			if (candidate.list("type").contains(DomainConstants.TYPE_ROUTE)) {
				policy = candidate.name;
				break;
			}
		}
		BusObject route = store.addObject(DomainConstants.TYPE_ROUTE, "R-" + store.newId().replace('.', '-'), "-", policy,
				object.vault, context.getUser());
		store.addConnection(DomainConstants.RELATIONSHIP_INITIATING_ROUTE_TEMPLATE, route.id, routeTemplateId);
		Connection c = store.addConnection(DomainConstants.RELATIONSHIP_OBJECT_ROUTE, objectId, route.id);
		if (c.attributes.containsKey("Route Base State")) {
			c.attributes.put("Route Base State", state);
		}
	}
}
