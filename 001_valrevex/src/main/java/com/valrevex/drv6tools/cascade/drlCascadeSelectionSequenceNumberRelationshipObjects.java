/*
 * Holds the sequence number relationships of one parent cascade selection as an ArrayList. Either
 * constructor builds it by wrapping each entry of an IDs-only list or a full relationship list as
 * one element, in the input's iteration order.
 */
package com.valrevex.drv6tools.cascade;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipIDsOnlys;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;

import java.util.ArrayList;

public class drlCascadeSelectionSequenceNumberRelationshipObjects extends ArrayList<drlCascadeSelectionSequenceNumberRelationshipObject>{

    /**
     * Creates an empty list for callers that add the elements themselves.
     */
    public drlCascadeSelectionSequenceNumberRelationshipObjects() { }    
    
    /**
     * An empty input gives an empty list. A failure in any element's constructor propagates, and
     * the partly built list is never returned.
     */
    public drlCascadeSelectionSequenceNumberRelationshipObjects(drlCascadeManager cascadeManager, drlCascadeSelectionBaseObject parentCascadeSelectionObject, drRelationshipIDsOnlys relationshipIDsOnlys) throws drApplicationException {
        for (drRelationshipIDsOnly relationshipIDsOnly : relationshipIDsOnlys)
        {
            this.add(new drlCascadeSelectionSequenceNumberRelationshipObject(cascadeManager, parentCascadeSelectionObject, relationshipIDsOnly));
        }
    }
  
    public drlCascadeSelectionSequenceNumberRelationshipObjects(drlCascadeManager cascadeManager, drlCascadeSelectionBaseObject parentCascadeSelectionObject, drRelationshipObjects relationships) throws drApplicationException {
        for (drRelationshipObject relationship : relationships)
        {
            this.add(new drlCascadeSelectionSequenceNumberRelationshipObject(cascadeManager, parentCascadeSelectionObject, relationship));
        }
    }   
}
