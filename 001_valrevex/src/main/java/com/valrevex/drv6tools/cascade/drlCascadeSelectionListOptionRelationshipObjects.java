/*
 * An ordered list of option relationships belonging to one selection list. Both filling
 * constructors add one wrapper per relationship and then sort by order number. The empty
 * constructor leaves adding and sorting to the caller.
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

public class drlCascadeSelectionListOptionRelationshipObjects extends ArrayList<drlCascadeSelectionListOptionRelationshipObject>
{
	public void sort()
	{
		// The sort is stable, so entries that compare as equal keep the order in which they were
		// added.
		Collections.sort(this, new drlCascadeSelectionListOptionRelationshipObjectsByOrder() );
	}
	
	/**
	 * Orders by ascending order number; for example numbers 3 and 1 give 3 - 1 = 2, so the 1 comes
	 * first. If either order number cannot be read, the pair is treated as equal.
	 */
	public class drlCascadeSelectionListOptionRelationshipObjectsByOrder implements Comparator<drlCascadeSelectionListOptionRelationshipObject>
	{
		@Override
		public int compare(drlCascadeSelectionListOptionRelationshipObject objIn, drlCascadeSelectionListOptionRelationshipObject objOut) 
		{
			try 
			{
				return objIn.getOrderNumber() - objOut.getOrderNumber();
			} catch (drApplicationException e) {
				return 0;
			} catch (MatrixException e) {
				return 0;
			} catch (Exception e) {
				return 0;
			}			
		}		
	}
	
	/**
	 * Used by RetrieveRelations, which adds entries and calls sort itself.
	 */
	public drlCascadeSelectionListOptionRelationshipObjects() {}
	
	public drlCascadeSelectionListOptionRelationshipObjects( 
			drlCascadeManager cascadeManager, 
			drlCascadeSelectionListObject parentCascadeSelectionListObject, 
			drRelationshipIDsOnlys relationshipIDsOnlys ) throws drApplicationException
	{
		// Built from IDs only, so each order number is read through a relationship looked up
		// during sorting.
		for( drRelationshipIDsOnly relationshipIDsOnly : relationshipIDsOnlys )
		{	
			add(new drlCascadeSelectionListOptionRelationshipObject(cascadeManager,parentCascadeSelectionListObject,relationshipIDsOnly));
		}
		sort();
	}
	
	public drlCascadeSelectionListOptionRelationshipObjects
	( 
		drlCascadeManager cascadeManager,
		drlCascadeSelectionListObject parentCascadeSelectionListObject, 
		drRelationshipObjects drRelationships  
	) throws drApplicationException
	{
		for( drRelationshipObject relationshipObject : drRelationships )
		{	
			add(new drlCascadeSelectionListOptionRelationshipObject(cascadeManager,parentCascadeSelectionListObject,relationshipObject));
		}
		sort();
	}	

}
