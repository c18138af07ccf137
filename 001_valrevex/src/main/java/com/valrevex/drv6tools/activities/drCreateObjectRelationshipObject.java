/*
 * Represents one link from a create-object activity to a setting object, holding the relationship
 * id, the setting id, and lazily resolved objects for both. The order number and the include lists
 * are attributes read from the relationship. The id-only constructor stores only the ids and
 * defers both lookups to the getters. The other constructor receives the relationship and builds
 * the setting at once through the parent activity.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.ArrayList;

import matrix.util.MatrixException;

public class drCreateObjectRelationshipObject {
    
    /**
     * Both ids stay empty strings unless a constructor or setter fills them; getRelationship uses
     * relationshipID as given.
     */
    private String relationshipID = "";
    private String createObjectSettingID = "";
    /**
     * For id-only links this stays null until the first getCreateObjectSetting call resolves it
     * through the parent activity.
     */
    private drCreateObjectSetting createObjectSetting;
    private drCreateObjectActivity parentCreateObjectsActivity;
    private drRelationshipObject relationship;
    private drlToolsEnoviaObject enoviaObject;
    
    public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.CreateObjectSettingRelationship");
    public static String ATTRIBUTE_NAME_DRL_ORDER_NUMBER = drConstants.getValue("drV6Tools.attribute.drlOrderNumber");
    public static String ATTRIBUTE_NAME_DRL_RELATIONSHIPS_TO_INCLUDE = drConstants.getValue("drV6Tools.attribute.drlRelationshipsToInclude");
    public static String ATTRIBUTE_NAME_DRL_TYPES_TO_INCLUDE = drConstants.getValue("drV6Tools.attribute.drlTypesToInclude");
    
    drlToolsEnoviaObject drToolsEnoviaObject() { return enoviaObject; }
    /**
     * The enovia object itself is returned as the context, so both accessors hand back the same
     * instance.
     */
    drContext drContext() { return drToolsEnoviaObject(); }
    
    /**
     * The list's sort comparator calls this. For an id-only link it is the first use of the
     * relationship, so it loads the relationship from the database.
     */
    int getOrderNumber() throws drApplicationException {
        return getRelationship().getValueAsInteger(ATTRIBUTE_NAME_DRL_ORDER_NUMBER);
    }
    ArrayList<String> getRelationshipsToInclude() throws drApplicationException {
        return getRelationship().getValueAsListOfString(ATTRIBUTE_NAME_DRL_RELATIONSHIPS_TO_INCLUDE);
    }
    ArrayList<String> getTypesToInclude() throws drApplicationException {
        return getRelationship().getValueAsListOfString(ATTRIBUTE_NAME_DRL_TYPES_TO_INCLUDE);
    }

    String getRelationshipID() {
        return relationshipID;
    }
    void setRelationshipID(String _relationshipID) {
        relationshipID = _relationshipID;
    }
    String getCreateObjectSettingID() {
        return createObjectSettingID;
    }
    void setCreateObjectSettingID(String _activityID) {
        createObjectSettingID = _activityID;
    }
    /**
     * The first call has the parent activity look the setting up by its id through drCache, so it
     * needs a parent activity. Later calls reuse the stored setting.
     */
    drCreateObjectSetting getCreateObjectSetting() throws drApplicationException {
        if (createObjectSetting == null) {
            setCreateObjectSetting(getParentCreateObjectsActivity().getCreateObjectSetting(getCreateObjectSettingID()));
        }
        return createObjectSetting;
    }    
    void setCreateObjectSetting(drCreateObjectSetting drCreateObjectSetting) {
        createObjectSetting = drCreateObjectSetting;
    }
    
    drCreateObjectActivity getParentCreateObjectsActivity() throws drApplicationException {
        return parentCreateObjectsActivity;
    }
    void setParentCreateObjectsActivity(drCreateObjectActivity _drParentCreateObjectsActivity) {
        parentCreateObjectsActivity = _drParentCreateObjectsActivity;
    }
    
    /**
     * The relationship is loaded from relationshipID on first use and kept afterwards. A
     * MatrixException is rethrown with the id and the original message.
     */
    drRelationshipObject getRelationship() throws drApplicationException {
        if (relationship == null) {
            try {
                relationship = new drRelationshipObject(drToolsEnoviaObject(), relationshipID);
            } catch (MatrixException ex) {
                throw new drApplicationException("Failed to get relationship using id " + relationshipID + ". Error: " + ex.getMessage(), ex);
            }
        }
        return relationship;
    }
    void setRelationship(drRelationshipObject _drRelationship) {
        relationship = _drRelationship;
    }

    
    /**
     * Only copies the relationship id and the target id, and loads nothing. The relationship and
     * the setting are fetched later on demand.
     */
    drCreateObjectRelationshipObject(drlToolsEnoviaObject drToolsEnoviaObject, drCreateObjectActivity drParentCreateObjectsActivity, drRelationshipIDsOnly relationshipIDsOnly) throws drApplicationException {
        this.enoviaObject = drToolsEnoviaObject;
        this.parentCreateObjectsActivity = drParentCreateObjectsActivity;
        this.relationshipID = relationshipIDsOnly.getRelationshipID();
        this.createObjectSettingID = relationshipIDsOnly.getTargetID();
    }

    /**
     * The parent activity is dereferenced here, so it must not be null. Because the setting is
     * built now, getCreateObjectSetting never needs the id lookup for links made this way.
     */
    drCreateObjectRelationshipObject(drlToolsEnoviaObject drToolsEnoviaObject,drCreateObjectActivity drParentCreateObjectsActivity, drRelationshipObject drRelationship) throws drApplicationException {
        this.enoviaObject = drToolsEnoviaObject;
        this.parentCreateObjectsActivity = drParentCreateObjectsActivity;
        this.relationshipID = drRelationship.getObjectID();
        this.relationship = drRelationship;
        this.createObjectSettingID = drRelationship.getTargetBusinessObject().getObjectID();
        this.createObjectSetting = drParentCreateObjectsActivity.getCreateObjectSetting(drRelationship.getTargetBusinessObject());
        
    }
    
}
