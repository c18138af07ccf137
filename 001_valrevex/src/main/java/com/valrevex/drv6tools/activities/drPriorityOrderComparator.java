/*
 * Sorts queue objects by ascending priority order. When priorities tie, the earlier origination
 * date comes first.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drv6tools.common.drApplicationException;

import java.util.Comparator;

public class drPriorityOrderComparator implements Comparator {
    @Override
    public int compare(Object objIn, Object objOut) {
      try {

          drQueueObject objInQueueObject = (drQueueObject)objIn;
          drQueueObject objOutQueueObject = (drQueueObject)objOut;
          if (objInQueueObject.getPriorityOrder()  == objOutQueueObject.getPriorityOrder()) {
        	  if (objInQueueObject.getOriginated().before(objOutQueueObject.getOriginated())) {
        		  return -1;
        	  }

        	  // Equal dates compare as equal, so the order is symmetric for ties.
        	  return objInQueueObject.getOriginated().after(objOutQueueObject.getOriginated()) ? 1 : 0;
          }
          else {
        	  // Example: priorities 2 and 5 give -3, so the priority-2 object sorts first.
        	  return objInQueueObject.getPriorityOrder() - objOutQueueObject.getPriorityOrder();
          }
      }
      catch (drApplicationException ex) {
          // If either value cannot be read, the two objects count as equal.
          return 0;
      }
    }
}
