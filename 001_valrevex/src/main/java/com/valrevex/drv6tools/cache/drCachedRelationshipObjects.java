/*
 * Holds the relationships of one source object for one pattern key in drCachedBusinessObject,
 * built in full from the ID list when the list is first created. Each call to
 * getRelationshipObjects turns them into new drRelationshipObject copies bound to the caller's
 * context.
 */
package com.valrevex.drv6tools.cache;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipIDsOnlys;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;

import java.util.ArrayList;

public class drCachedRelationshipObjects extends ArrayList<drCachedRelationshipObject> {

  public drCachedRelationshipObjects(
      drContext context,
      drBusinessObject sourceObject,
      drRelationshipIDsOnlys relationshipIDs)
      throws drApplicationException {
    for (drRelationshipIDsOnly relationshipIDsOnly : relationshipIDs) {
      add(new drCachedRelationshipObject(context, sourceObject, relationshipIDsOnly));
    }
  }

  public drRelationshipObjects getRelationshipObjects(drContext context, drBusinessObject sourceObject) 
      throws drApplicationException {
    drRelationshipObjects relationships = new drRelationshipObjects();
    for (drCachedRelationshipObject cachedRelationship : this) {
      // The target is fetched through drCache on every call instead of reusing the stored one, so
      // the cache's modified-date check can refresh a target that changed after this list was
      // built; the list of relationships itself stays as built.
      drBusinessObject targetBusinessObj = drCache.getInstance()
          .getBusinessObject(context, cachedRelationship.getTargetObjectID());
      drRelationshipObject relationship = new drRelationshipObject(context, cachedRelationship, sourceObject,
          targetBusinessObj);
      relationships.add(relationship);
    }
    return relationships;
  }
}
