/*
 * A list of copy-values relationship wrappers that fills itself from either ID triples or full
 * relationship objects, all sharing one parent activity. After filling, it sorts the elements
 * ascending by their order-number attribute.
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

@SuppressWarnings("serial")
public class drCopyValuesTargetAttributeRelationshipObjects
		extends
		ArrayList<drCopyValuesTargetAttributeRelationshipObject> {

	/**
	 * Each comparison reads both order numbers, so the first sort loads every element's
	 * relationship. Collections.sort is stable and sorts in place.
	 */
	public void sort() {
		Collections.sort(this,
				new drCopyValuesTargetAttributeRelationshipObjectsByOrder());

	}

	public class drCopyValuesTargetAttributeRelationshipObjectsByOrder
			implements Comparator<drCopyValuesTargetAttributeRelationshipObject> {
		public int compare(
				drCopyValuesTargetAttributeRelationshipObject objIn,
				drCopyValuesTargetAttributeRelationshipObject objOut) {
			try {
				// Subtraction orders ascending; for example, orders 3 and 10 give -7, so 3 comes
				// first. A failed read makes the pair compare as equal.
				return objIn.getOrderNumber() - objOut.getOrderNumber();
			} catch (drApplicationException e) {

				return 0;
			} catch (MatrixException e) {

				return 0;
			}

		}
	}

	/**
	 * Leaves the list empty and unsorted for callers to fill.
	 */
	public drCopyValuesTargetAttributeRelationshipObjects() {

	}

	public drCopyValuesTargetAttributeRelationshipObjects(
			drlToolsEnoviaObject drToolsEnoviaObject,
			drCopyValuesActivity drParentCopyValuesActivity,
			drRelationshipIDsOnlys relationshipIDsOnlys)
			throws drApplicationException {

		// Each ID triple becomes a wrapper that only stores IDs, so nothing is loaded until the
		// sort below.
		for (drRelationshipIDsOnly relationshipIDsOnly : relationshipIDsOnlys) {

			this.add(new drCopyValuesTargetAttributeRelationshipObject(
					drToolsEnoviaObject, relationshipIDsOnly,
					drParentCopyValuesActivity));

		}

		// Sorting after all adds means each relationship's order number is read during this step.
		this.sort();

	}
	
	public drCopyValuesTargetAttributeRelationshipObjects(
			drlToolsEnoviaObject drToolsEnoviaObject,
			drCopyValuesActivity drParentCopyValuesActivity,
			drRelationshipObjects drRelationships)
			throws drApplicationException {

		for (drRelationshipObject drRelationshipObject : drRelationships) {

			this.add(new drCopyValuesTargetAttributeRelationshipObject(
					drToolsEnoviaObject, drRelationshipObject,
					drParentCopyValuesActivity));

		}

		// Here the relationships are already preset, so sorting reads the attribute from the
		// objects passed in.
		this.sort();

	}

}
