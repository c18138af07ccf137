/*
 * Builds a snapshot of one relationship from bare relationship, source and target IDs, to be
 * stored in drCachedRelationshipObjects and kept between calls. The constructor gets the target
 * (and, in the shorter form, also the source) through the drCache singleton. It then opens the
 * relationship briefly to read its type, name and attributes, and finally clears the relationship
 * handle and context so that the stored copy holds only values.
 */
package com.valrevex.drv6tools.cache;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipObject;

import matrix.util.MatrixException;

public class drCachedRelationshipObject extends drRelationshipObject {

  public drCachedRelationshipObject(
      drContext context,
      drBusinessObject sourceObject,
      drRelationshipIDsOnly relationshipIDs)
      throws drApplicationException {
    super(context);
    this.setDirection(drRelationshipObject.drRelationshipDirectionEnum.unknown);
    this.setObjectID(relationshipIDs.getRelationshipID());

    this.setSourceObjectID(relationshipIDs.getSourceID());
    this.setSourceBusinessObject(sourceObject);

    this.setTargetObjectID(relationshipIDs.getTargetID());
    drBusinessObject targetBusinessObj = drCache.getInstance().getBusinessObject(context,
        relationshipIDs.getTargetID());
    this.setTargetBusinessObject(targetBusinessObj);

    // The type, name and direction are read between open and close, and the attribute values are
    // read after the close.
    try {
      getRelationship().open(drContext().context);

      this.setType(getRelationship().getTypeName());
      setName(getRelationship().getName());

      getDirection();
      getRelationship().close(drContext().context);

      // Retrieve and store any values read from the system
      this.getAttributeValues(true);
    } catch (MatrixException e) {
      throw new drApplicationException(
          "Problem occured retrieving relationship. Error: " + e.getMessage(), e);
    }

    // With these references dropped, later use goes through new drRelationshipObject copies built
    // with a live context, as drCachedRelationshipObjects.getRelationshipObjects does.
    setRelationship(null);
    setDrContext(null);
  }

  public drCachedRelationshipObject(
      drContext drContext, 
      drRelationshipIDsOnly relationshipIDs)
      throws MatrixException, drApplicationException {
    this(
        drContext, 
        drCache.getInstance().getBusinessObject(drContext, relationshipIDs.getSourceID()),
        relationshipIDs);
  }
}
