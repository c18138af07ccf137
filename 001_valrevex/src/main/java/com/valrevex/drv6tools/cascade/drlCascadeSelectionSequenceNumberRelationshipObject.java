/*
 * Links a parent cascade selection to a sequence number activity through one relationship, and
 * keeps the parent ID, the relationship ID and the activity ID as strings. Both constructors fill
 * those IDs. The one taking a full relationship object also caches that relationship, while the
 * IDs-only one leaves it to be built on first request. The activity and relationship objects are
 * created lazily from the stored IDs, using the cascade manager, which also serves as the database
 * context.
 */
package com.valrevex.drv6tools.cascade;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.activities.drSequenceNumberActivity;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipObject;

import matrix.util.MatrixException;

public class drlCascadeSelectionSequenceNumberRelationshipObject {

    /**
     * These empty-string defaults stand until a constructor or setter assigns the IDs, and the
     * lazy getters pass on whatever is stored here.
     */
    private String relationshipID = "";
    private String sequenceNumberActivityObjectID = "";
    private String parentCascadeSelectionID = "";
    private drlCascadeSelectionBaseObject parentCascadeSelectionObject;
    private drSequenceNumberActivity sequenceNumberActivityObject;
    private drlCascadeManager cascadeManager;
    /**
     * Stays null until the relationship-object constructor sets it or getRelationship builds it on
     * demand.
     */
    private drRelationshipObject drRelationship;
    
    
    
    public drlCascadeManager drlCascadeManagerObject()
    {
        return this.cascadeManager;
    }
    /**
     * Returns the cascade manager itself, so the manager type must be a drContext; this is the
     * context handed to drRelationshipObject.
     */
    public drContext drContext()
    {
        return this.drlCascadeManagerObject();
    }


    public drlCascadeSelectionBaseObject getParentCascadeSelectionObject()
    {
        return parentCascadeSelectionObject;
    }
    public void setParentCascadeSelectionObject(drlCascadeSelectionBaseObject parentCascadeSelectionObject)
    {
        this.parentCascadeSelectionObject = parentCascadeSelectionObject;
    }

    public String getRelationshipID()
    {
        return relationshipID;
    }
    public void setRelationshipID(String relationshipID)
    {
        this.relationshipID = relationshipID;
    }

    public String getSequenceNumberActivityObjectID() {
        return sequenceNumberActivityObjectID;
    }
    public void setSequenceNumberActivityObjectID(String sequenceNumberActivityID)
    {
        this.sequenceNumberActivityObjectID = sequenceNumberActivityID;
    }
    
    public String getParentCascadeSelectionID() {
        return parentCascadeSelectionID;
    }
    public void setParentCascadeSelectionID(String parentID)
    {
        this.parentCascadeSelectionID = parentID;
    }
    
    /**
     * Creates the activity from the stored activity ID on the first call and caches it, so later
     * calls, and any object supplied through the setter, skip construction. Any failure during
     * creation is rethrown as drApplicationException with the cause attached.
     */
    public drSequenceNumberActivity getSequenceNumberActivityObject() throws drApplicationException
    {
        if (this.sequenceNumberActivityObject == null)
        {
            try {
                this.setSequenceNumberActivityObject(new drSequenceNumberActivity(drlCascadeManagerObject(), this.getSequenceNumberActivityObjectID()));
            } catch (Exception ex) {
                throw new drApplicationException("Problem occured getting if condition: " + ex.getMessage(),ex);
            }
        }
        return this.sequenceNumberActivityObject;
    }
    public void setSequenceNumberActivityObject(drSequenceNumberActivity sequenceNumberActivityObject)
    {
        this.sequenceNumberActivityObject = sequenceNumberActivityObject;
    }

    /**
     * Looked up once from the constants table when the class loads; it is a public non-final
     * static, so other code can reassign it.
     */
    public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.CascadeSelectionSequenceNumberRelationship");
    
    /**
     * Copies only IDs: the relationship's target becomes the activity ID, and the relationship
     * object stays null until getRelationship builds it. A null parent or IDs object fails here
     * with a NullPointerException.
     */
    public drlCascadeSelectionSequenceNumberRelationshipObject(drlCascadeManager cascadeManager, drlCascadeSelectionBaseObject parentFeatureObject, drRelationshipIDsOnly relationshipIDsOnly) throws drApplicationException {
        
        this.cascadeManager = cascadeManager;
        this.setParentCascadeSelectionObject(parentFeatureObject);
        this.setParentCascadeSelectionID(parentFeatureObject.getObjectID());
        this.setSequenceNumberActivityObjectID(relationshipIDsOnly.getTargetID());
        this.setRelationshipID(relationshipIDsOnly.getRelationshipID());
    }    
    /**
     * Takes the activity ID from the relationship's target business object and keeps the
     * relationship itself, so getRelationship returns it without rebuilding.
     */
    public drlCascadeSelectionSequenceNumberRelationshipObject(drlCascadeManager cascadeManager, drlCascadeSelectionBaseObject parentCascadeSelectionObject, drRelationshipObject relationshipObject) throws drApplicationException {
        
        this.cascadeManager = cascadeManager;
        this.setParentCascadeSelectionObject(parentCascadeSelectionObject);
        this.setParentCascadeSelectionID(parentCascadeSelectionObject.getObjectID());
        this.setSequenceNumberActivityObjectID(relationshipObject.getTargetBusinessObject().getObjectID());
        this.setRelationshipID(relationshipObject.getObjectID());
        this.setRelationship(relationshipObject);
    }

    /**
     * Builds the relationship from the parent ID, relationship ID and activity ID with the
     * direction set to from, then caches it for later calls.
     */
    public drRelationshipObject getRelationship() throws MatrixException, drApplicationException
    {
        if (drRelationship == null)
        {
            this.drRelationship = new drRelationshipObject(drContext(), this.getParentCascadeSelectionID(), this.getRelationshipID(), this.getSequenceNumberActivityObjectID(), drRelationshipObject.drRelationshipDirectionEnum.from);
        }
        return this.drRelationship;
    }
    public void setRelationship(drRelationshipObject drRelationship)
    {
        this.drRelationship = drRelationship;
    }
}
