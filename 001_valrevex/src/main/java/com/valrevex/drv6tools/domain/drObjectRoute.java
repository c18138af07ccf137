/*
 * Represents a route relationship on top of drRelationshipObject, adding typed accessors for three
 * route attributes. Every constructor only forwards its arguments to the matching superclass
 * constructor. Every accessor passes a fixed attribute name to the inherited getValue or setValue,
 * so these literal names must match the stored attribute names exactly.
 */
package com.valrevex.drv6tools.domain;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipObject;

import matrix.db.Relationship;
import matrix.util.MatrixException;

public class drObjectRoute extends drRelationshipObject {

	public drObjectRoute(drContext drContext, Relationship relationship)
			throws MatrixException {
		super(drContext, relationship);
	}

	public drObjectRoute(drContext drContext, String relationShipID) throws matrix.util.MatrixException {
		super(drContext, relationShipID);
	}

	/**
	 * The direction is handed to the superclass unchanged; this class does not read it.
	 */
	public drObjectRoute(drContext drContext, drRelationshipIDsOnly relationshipIDsOnly,
			drRelationshipDirectionEnum direction) throws MatrixException, drApplicationException {
		super(drContext, relationshipIDsOnly, direction);
	}

	public drObjectRoute(drContext drContext, drRelationshipIDsOnly relationshipIDsOnly) throws MatrixException, drApplicationException {
		super(drContext, relationshipIDsOnly);
	}

	/**
	 * Builds the object from the context alone, with no relationship given here.
	 */
	public drObjectRoute(drContext drContext) {
		super(drContext);
	}
	
	/**
	 * Reads "Route Base Purpose" through the inherited getValue and returns it as is, with no
	 * default or trimming.
	 */
	public String getRouteBasePurpose() throws drApplicationException {
		return (this.getValue("Route Base Purpose"));
	}
	
	/**
	 * Writes the value under "Route Base Purpose" through the inherited setValue, the same name
	 * the getter reads.
	 */
	public void setRouteBasePurpose(String value) throws drApplicationException {
		this.setValue("Route Base Purpose", value);
	}
	
	public String getRouteBaseState() throws drApplicationException {
		return (this.getValue("Route Base State"));
	}
	
	public void setRouteBaseState(String value) throws drApplicationException {
		this.setValue("Route Base State", value);
	}
	
	public String getRouteBasePolicy() throws drApplicationException {
		return (this.getValue("Route Base Policy"));
	}
	
	public void setRouteBasePolicy(String value) throws drApplicationException {
		this.setValue("Route Base Policy", value);
	}
}
