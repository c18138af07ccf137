package com.valrevex.drv6tools.activities;

import com.valrevex.drv6tools.common.drApplicationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A list of queue objects whose sort orders them by ascending priority number, then by earlier
 * originated date.
 */
public class drQueueObjects extends ArrayList<drQueueObject>{
	
	public void sort() {
		// This no-argument sort sits alongside ArrayList.sort(Comparator) and always applies the
		// priority-then-date comparator.
		Collections.sort(this, new drQueueObjectsComparatorByName());	
	}
	

	// Orders by priority, then by originated date
	public class drQueueObjectsComparatorByName implements Comparator<drQueueObject> {
		/**
		 * This comparator is an inner class, so each instance holds a reference to the enclosing
		 * list.
		 */
		@Override
		public int compare(drQueueObject objIn,drQueueObject objOut) {
			try {
				// Each comparison reads the priority attribute up to four times through
				// getPriorityOrder. Example: equal priorities of 2 fall through to the dates, and
				// the object originated earlier gets -1.
				if(objIn.getPriorityOrder() == objOut.getPriorityOrder())
				{	
					
					// Equal dates return 0, so the comparator stays symmetric for them.
					if(objIn.getOriginated().before(objOut.getOriginated()))
					{
						return -1;
					}
					return objIn.getOriginated().after(objOut.getOriginated()) ? 1 : 0;					
				}
				return (objIn.getPriorityOrder()- objOut.getPriorityOrder());
				
			} catch (drApplicationException e) {
				// A drApplicationException treats the pair as equal; NumberFormatException from a
				// non-numeric priority is not caught.
				return 0;
			} 
		}
	}
}
