/*
 * List of business objects that can sort itself in place by name alphabetically, ignoring case,
 * using an inner comparator.
 */
package com.valrevex.drv6tools.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class drBusinessObjects extends ArrayList<drBusinessObject> {

	public void sort() {
		Collections.sort(this,new drBusinessObjectsComparatorByName());
	}
	
	public class drBusinessObjectsComparatorByName implements Comparator<drBusinessObject>
	{
	    @Override
	    public int compare(drBusinessObject objIn, drBusinessObject objOut)
	    {
	        // Case is ignored, so "bolt" and "Bolt" compare as equal, and a null name throws.
	        return objIn.getName().compareToIgnoreCase(objOut.getName());
	    }
	}
	
}
