/*
 * List of drToolsRunOnObject entries. Each constructor with arguments wraps them in a single new
 * entry and adds it, so the list starts with exactly one element; the no-argument constructor
 * starts empty. More entries can be added with the usual ArrayList methods.
 */
package com.valrevex.drv6tools;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;

import java.util.ArrayList;

import matrix.util.MatrixException;

public class drToolsRunOnObjects extends ArrayList<drToolsRunOnObject> {

	public drToolsRunOnObjects() {
	}

	public drToolsRunOnObjects(drBusinessObject sourceObject) {
		drToolsRunOnObject toolsObject = new drToolsRunOnObject(sourceObject);
		this.add(toolsObject);
	}

	/**
	 * Arguments pass straight through in the same order as the matching drToolsRunOnObject
	 * constructor: current, source, relationship.
	 */
	public drToolsRunOnObjects(drBusinessObject currentObject, drBusinessObject sourceObject, drRelationshipObject relationship)
			throws MatrixException, drApplicationException {
		drToolsRunOnObject toolsObject = new drToolsRunOnObject(currentObject, sourceObject, relationship);
		this.add(toolsObject);
	}

	/**
	 * Here source comes first, unlike the three-argument form, matching the six-argument
	 * drToolsRunOnObject constructor.
	 */
	public drToolsRunOnObjects(drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject)
			throws MatrixException, drApplicationException {
		drToolsRunOnObject toolsObject = new drToolsRunOnObject(sourceObject, parentObject, currentObject, relationship,
				toObject, fromObject);
		this.add(toolsObject);
	}

}
