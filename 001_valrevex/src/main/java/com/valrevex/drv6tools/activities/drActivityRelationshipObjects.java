/*
 * Holds a list of activity relationship links ordered by each link's order-number attribute. The
 * two building constructors wrap each ID-only or full relationship in a link for the given parent
 * activity, then sort once at the end. The empty constructor leaves ordering to later sort calls.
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

public class drActivityRelationshipObjects extends ArrayList<drActivityRelationshipObject>{

	/**
	 * Collections.sort is stable, so links with equal order numbers keep the order in which they
	 * were added.
	 */
	public void sort(){
		Collections.sort(this,new drActivityRelationshipObjectsByOrder());
	}
	
	public class drActivityRelationshipObjectsByOrder implements Comparator<drActivityRelationshipObject>{
		@Override
		public int compare(drActivityRelationshipObject objIn, drActivityRelationshipObject objOut) {
			try{
				// Ascending order: numbers 3 and 7 give -4, which places the link numbered 3
				// first.
				return objIn.getOrderNumber()-objOut.getOrderNumber();
			}catch (drApplicationException e) {
				return 0;
			}catch(MatrixException e){
				return 0;
			}
		}
	}
	
	public drActivityRelationshipObjects(){
		
	}
	
	public drActivityRelationshipObjects(drlToolsEnoviaObject drToolsEnoviaObject, 
										 drToolsActivityObject parentActivity, 
										 drRelationshipIDsOnlys relOnlys) throws drApplicationException{
		for(drRelationshipIDsOnly relOnly:relOnlys){
			this.add(new drActivityRelationshipObject(drToolsEnoviaObject, relOnly,parentActivity));
		}
		sort();
	}
	
	public drActivityRelationshipObjects(drlToolsEnoviaObject drToolsEnoviaObject, 
										 drToolsActivityObject parentActivity, 
										 drRelationshipObjects relationships) throws drApplicationException{
		for(drRelationshipObject rel : relationships){
			this.add(new drActivityRelationshipObject(drToolsEnoviaObject, rel, parentActivity));
		}
		sort();
	}
	
	
}
