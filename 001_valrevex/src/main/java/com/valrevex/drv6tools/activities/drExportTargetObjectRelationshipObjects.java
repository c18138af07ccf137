/*
 * Holds the target links of an export activity as a list, with one
 * drExportTargetObjectRelationshipObject per input entry, in the input's iteration order. One
 * constructor builds the links from relationship ID sets and leaves lookups for later. The other
 * builds them from loaded relationships, which resolves each target at once.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipIDsOnlys;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.ArrayList;

//Collection of drExportTargetObjectRelationshipObject objects 
public class drExportTargetObjectRelationshipObjects extends ArrayList<drExportTargetObjectRelationshipObject>{
  /**
   * Empty collection; links are added by the caller.
   */
  public drExportTargetObjectRelationshipObjects(){    
  }
  
  //Created from the RelationshipIDsOnly
  public drExportTargetObjectRelationshipObjects(drlToolsEnoviaObject drToolsEnoviaObject, drExportActivity drParentExportActivity, drRelationshipIDsOnlys drRelationshipIDsOnlys) throws drApplicationException {
    // ID-only entries, so no business object is opened while building the list.
    for(drRelationshipIDsOnly drRelationshipIDsOnly : drRelationshipIDsOnlys){
      this.add(new drExportTargetObjectRelationshipObject(drToolsEnoviaObject, drRelationshipIDsOnly, drParentExportActivity));
    }
  }
  
  //Created from the Relationships
  public drExportTargetObjectRelationshipObjects(drlToolsEnoviaObject drToolsEnoviaObject, drExportActivity drParentExportActivity, drRelationshipObjects drRelationships) throws drApplicationException {
    // Each entry resolves its target through the parent activity, so a failed lookup aborts the
    // whole construction with drApplicationException.
    for(drRelationshipObject drRelationshipObject : drRelationships){
      this.add(new drExportTargetObjectRelationshipObject(drToolsEnoviaObject, drRelationshipObject, drParentExportActivity));
    }
  }  
}
