/*
 * Holds the setting links of one create-object activity, built from either id-only or full
 * relationship results. Each constructor adds every link and then sorts the list once by ascending
 * order number. createObject in the activity relies on that order when it creates objects.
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

public class drCreateObjectRelationshipObjects extends ArrayList<drCreateObjectRelationshipObject> {
    
    /**
     * Sorts the list in place with Collections.sort, which is stable, so links the comparator
     * treats as equal keep the order in which they were added.
     */
    public final void sort() {
        Collections.sort(this,new drCreateObjectElementRelationshipObjectsByOrder());
    }       
    
    public class drCreateObjectElementRelationshipObjectsByOrder implements Comparator<drCreateObjectRelationshipObject>  
    {  
        @Override
        public int compare(drCreateObjectRelationshipObject objIn, drCreateObjectRelationshipObject objOut)  
        {
            try {
                // Subtracting gives ascending order; for example, order 3 against order 5 yields
                // -2, so 3 comes first. If either order number cannot be read, the pair counts as
                // equal.
                return objIn.getOrderNumber() - objOut.getOrderNumber();
            } catch (drApplicationException ex) {
                return 0;
            }
        }  
    }  
        
   
    /**
     * Starts an empty list, which is not sorted until sort is called.
     */
    public drCreateObjectRelationshipObjects() {
    }

    public drCreateObjectRelationshipObjects(drlToolsEnoviaObject drToolsEnoviaObject, drCreateObjectActivity drParentCreateObjectActivity, drRelationshipIDsOnlys relationshipIDsOnlys) throws drApplicationException  {
        for (drRelationshipIDsOnly relationshipIDsOnly : relationshipIDsOnlys) {
            add(new drCreateObjectRelationshipObject(drToolsEnoviaObject,drParentCreateObjectActivity, relationshipIDsOnly));
        }
        // The sort runs after all adds. For id-only links each comparison reads the order
        // attribute, which loads that link's relationship on its first use.
        this.sort();
    }
    
    public drCreateObjectRelationshipObjects(drlToolsEnoviaObject drToolsEnoviaObject, drCreateObjectActivity drParentCreateObjectActivity, drRelationshipObjects relationshipObjects) throws drApplicationException {
        for (drRelationshipObject relationshipObject : relationshipObjects) {
            add(new drCreateObjectRelationshipObject(drToolsEnoviaObject,drParentCreateObjectActivity, relationshipObject));
        }        
        this.sort();
    }
    
}
