/* Stand-in for the ENOVIA API class com.matrixone.apps.domain.DomainRelationship, written for this project from its callers. */
package com.matrixone.apps.domain;

import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;
import stubs.enovia.AdminObject;
import stubs.enovia.Store;

/** A connection of the store. */
public class DomainRelationship {

	private final String id;

	private DomainRelationship(String id) {
		this.id = id;
	}

	/** Connects fromId to toId with the relationship (reversed where isFrom is false). */
	public static DomainRelationship connect(Context context, String fromId, String relationship, String toId,
			boolean isFrom) throws FrameworkException {
		Store store = Store.get();
		AdminObject rel = store.admin("relationship", relationship);
		if (rel == null) {
			throw new FrameworkException("Relationship '" + relationship + "' does not exist");
		}
		if (store.object(fromId) == null || store.object(toId) == null) {
			throw new FrameworkException("Business object '" + (store.object(fromId) == null ? fromId : toId)
					+ "' does not exist");
		}
		return new DomainRelationship(isFrom ? store.addConnection(relationship, fromId, toId).id
				: store.addConnection(relationship, toId, fromId).id);
	}
}
