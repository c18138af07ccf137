/*
 * A list of element relationship wrappers built from either relationship IDs or full relationship
 * objects. Each constructor wraps every entry against the same parent activity and target
 * attribute, then sorts the list by the relationship order attribute. Sorting calls getOrderNumber
 * on the wrappers, which may open each relationship for the first time.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipIDsOnlys;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import matrix.util.MatrixException;

public class drCopyValuesElementRelationshipObjects extends
		ArrayList<drCopyValuesElementRelationshipObject> {
	
	public void sort()
	{
		
		// Orders by ascending order number, and the sort keeps the existing order for equal
		// numbers.
		Collections.sort( this,new drCopyValuesElementRelationshipObjectsByOrder() );
		
	}
	
	/**
	 * Example: order numbers 10 and 20 give -10, so the 10 entry comes first. If reading either
	 * number fails, 0 is returned and the pair counts as equal, leaving them in their current
	 * relative order.
	 */
	public class drCopyValuesElementRelationshipObjectsByOrder implements Comparator<drCopyValuesElementRelationshipObject> {
		
		@Override		
		public int compare(drCopyValuesElementRelationshipObject objIn, drCopyValuesElementRelationshipObject objOut) {
			
			try {
				return objIn.getOrderNumber() - objOut.getOrderNumber();
			}
			catch(drApplicationException e) {
				return 0;
			}
			catch(MatrixException e) {
				return 0;
			}
		}		
	
	}
		
	
	/**
	 * Creates an empty list without sorting, for callers that add entries themselves.
	 */
	public drCopyValuesElementRelationshipObjects() {
		
	}

	
	public drCopyValuesElementRelationshipObjects(
			drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity drParentCopyValuesActivity,
			drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute,
			drRelationshipIDsOnlys relationshipIDsOnlys) throws drApplicationException {
		for (drRelationshipIDsOnly relationshipIDsOnly: relationshipIDsOnlys)
			this.add(new drCopyValuesElementRelationshipObject(
					drToolsEnoviaObject,
					drParentCopyValuesActivity,
					drParentCopyValuesTargetAttribute,
					relationshipIDsOnly));
		// Sorting happens once, after all entries are added; entries appended later are not
		// re-sorted automatically.
		sort();
	}


	public drCopyValuesElementRelationshipObjects(
			drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity drParentCopyValuesActivity,
			drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute,
			drRelationshipObjects drRelationships) throws drApplicationException {
		for (drRelationshipObject relationshipObject: drRelationships)
			this.add(new drCopyValuesElementRelationshipObject(
					drToolsEnoviaObject,
					drParentCopyValuesActivity,
					drParentCopyValuesTargetAttribute,
					relationshipObject));
		sort();
	}	
}
