package com.valrevex.drv6tools.export;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class drlExportObjectList extends ArrayList<drlExportObject>  {

	void sortAttributes(){
		//SORT sub OBJECT's ATTRIBUTES
		for (drlExportObject exportObject : this) {
			exportObject.sortAttributes();
		}
	}
	
    /**
     * This level is sorted before each child sorts its own subtree.
     */
    public void sort(){
    	Collections.sort(this, new drlExportObjectSortListByOrder());

		//NOW DRILL DOWN AGAIN TO THE NEXT LEVELS
		for (drlExportObject exportObject : this) {
			exportObject.sort();
		}
    }
	
	void sortRelationships(){
		//SORT sub OBJECT's Relationships
		for (drlExportObject exportObject : this) {
			exportObject.sortRelationships();
		}
	}
	
	// sets the source file on every object in the list
	public void setSourceFile(String sourceFile) {
		for (drlExportObject exportObject : this) {
			exportObject.setSourceFile(sourceFile);
		}
	}
	
	/**
	 * When both orderBy values parse as numbers they compare numerically, so "2" comes before
	 * "10". Otherwise they compare as text ignoring case, where "10" comes before "2".
	 */
	private class drlExportObjectSortListByOrder implements Comparator<drlExportObject>
	{
		@Override
		public int compare(drlExportObject objIn, drlExportObject objOut)
		{
			try {
				double inNum  = Double.parseDouble(objIn.getOrderBy());
				double outNum  = Double.parseDouble(objOut.getOrderBy());
				
				if(inNum == outNum) return 0;
				else if(inNum > outNum) return 1;
				else return -1;
				
			} catch (java.lang.Exception e) { // meaning the orderBy IS NOT A NUMBER WE NEED TO SORT AS STRING			
				return objIn.getOrderBy().compareToIgnoreCase(objOut.getOrderBy()); 
			}
		}
	}
}
