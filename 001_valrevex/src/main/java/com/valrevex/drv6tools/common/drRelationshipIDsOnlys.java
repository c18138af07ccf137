/*
 * A list of ID triples that can be searched by target object ID.
 */
package com.valrevex.drv6tools.common;

import java.util.ArrayList;
import java.util.Objects;

@SuppressWarnings("serial")
public class drRelationshipIDsOnlys extends ArrayList<drRelationshipIDsOnly> {
	/**
	 * Matches on target ID only, with null equal to null. As an overload it runs only for
	 * String-typed arguments.
	 */
	public boolean contains(String objectID) {
		for (drRelationshipIDsOnly obj : this) {
			if( Objects.equals(obj.getTargetID(), objectID) ) {
				return true;
			}
		}
		return false;
	}
}
