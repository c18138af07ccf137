/* Stand-in for the ENOVIA API class com.matrixone.apps.common.RouteTemplate, written for this project from its callers. */
package com.matrixone.apps.common;

import com.matrixone.apps.domain.DomainObject;

import matrix.util.MatrixException;

/** A route template object. */
public class RouteTemplate extends DomainObject {

	public RouteTemplate(String objectId) throws MatrixException {
		super(objectId);
	}
}
