/*
 * Holds the list relationships of one cascade selection as an ArrayList and keeps them ordered by
 * their order number attribute. Each filled constructor wraps every input relationship and then
 * sorts once, so iteration follows ascending order number.
 */
package com.valrevex.drv6tools.cascade;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipIDsOnlys;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import matrix.util.MatrixException;

public class drlCascadeSelectionListRelationshipObjects extends ArrayList<drlCascadeSelectionListRelationshipObject> {

	public void sort() {
		
		Collections.sort(this, new drlCascadeSelectionListRelationshipObjectsByOrder());
	}
	
	public class drlCascadeSelectionListRelationshipObjectsByOrder implements Comparator<drlCascadeSelectionListRelationshipObject> {
		
		public int compare(drlCascadeSelectionListRelationshipObject objIn, drlCascadeSelectionListRelationshipObject objOut) {
			
			try {
				// Sorts ascending by order number: for example, orders 3 and 1 give 2, so the
				// entry with order 1 comes first.
				return objIn.getOrderNumber() - objOut.getOrderNumber();
			} catch (drApplicationException e) {
			
				// If either order number can't be read, the pair counts as equal, and the stable
				// Collections.sort keeps those two entries in their input order.
				return 0;
			} catch (MatrixException e) {
				
				return 0;
			}
		}
	}
	
	/**
	 * Creates an empty list for callers that add entries themselves; sort is not run here.
	 */
	public drlCascadeSelectionListRelationshipObjects() {
		
	}
	
	public drlCascadeSelectionListRelationshipObjects(drlCascadeManager cascadeManager, drRelationshipIDsOnlys drRelationshipIDsOnlys) throws drApplicationException {
		
		for(drRelationshipIDsOnly drRelationshipIDsOnly : drRelationshipIDsOnlys) {
			
			// Entries built from IDs only defer loading; the sort that follows reads each order
			// number and so builds each relationship wrapper at that point.
			this.add(new drlCascadeSelectionListRelationshipObject(cascadeManager, drRelationshipIDsOnly));
		}
		
		this.sort();
	}

	
	public drlCascadeSelectionListRelationshipObjects(drlCascadeManager cascadeManager, drRelationshipObjects drRelationships) throws drApplicationException {
		
		for(drRelationshipObject drRelationshipObject : drRelationships) {
			
			this.add(new drlCascadeSelectionListRelationshipObject(cascadeManager, drRelationshipObject));
		}
		
		this.sort();
	}
	
}
