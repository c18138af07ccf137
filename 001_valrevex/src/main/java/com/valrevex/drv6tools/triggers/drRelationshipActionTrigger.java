/*
 * A trigger that runs its dependent activities against a relationship, choosing which end of the
 * relationship acts as the current object. A stored attribute holds "from" or "to". runActions
 * reads that attribute, assigns the source and parent ends to match, packs them with the
 * relationship and both ends into a drToolsRunOnObjects, and hands that to the inherited
 * runActions, which runs each linked activity in turn. The constructors only forward to
 * drToolsTriggerObject.
 */
package com.valrevex.drv6tools.triggers;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drToolsRunOnObjects;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drRelationshipActionTrigger extends drToolsTriggerObject{
    /**
     * Hides the superclass field of the same name: reading DRLTOOLS_CODE_TYPE_NAME through this
     * class gives this value, while drToolsTriggerObject.DRLTOOLS_CODE_TYPE_NAME keeps its own.
     */
    public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.RelationshipActionTrigger");
    /**
     * Name of the attribute recording which relationship end is the current object; it is read and
     * written only through the two accessors below.
     */
    public static String ATTRIBUTE_NAME_DRL_RELATIONSHIP_CURRENT_OBJECT_SOURCE = drConstants.getValue("drV6Tools.attribute.drlRelationshipCurrentObjectSource");

    public drRelationshipActionTrigger(
            drlToolsEnoviaObject drToolsEnoviaObject,
            drBusinessObject drBusObj) {        
        
        super(drToolsEnoviaObject, drBusObj);
    }

    public drRelationshipActionTrigger(
            drlToolsEnoviaObject drToolsEnoviaObject,
            drBusinessObject sourceObject,
            BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException  {    
        
        super(drToolsEnoviaObject, sourceObject, businessObjectWithSelect);
    }

    public drRelationshipActionTrigger(
            drlToolsEnoviaObject drToolsEnoviaObject,
            drBusinessObject sourceObject,
            String type,
            String name,
            String revision,
            String vault) throws MatrixException {    
        
        super(drToolsEnoviaObject, sourceObject, type, name, revision, vault);
    }


    public drRelationshipActionTrigger(
            drlToolsEnoviaObject drToolsEnoviaObject,
            drBusinessObject sourceObject,
            String objectID) throws MatrixException  {    
        
        super(drToolsEnoviaObject, sourceObject, objectID);
    }       


    public drRelationshipActionTrigger(
                drlToolsEnoviaObject drToolsEnoviaObject)
    {
        super(drToolsEnoviaObject);
    }

    /**
     * Stores the enum's text, so the attribute holds "from" or "to".
     */
    public void setRelationshipCurrentObjectSource(drRelationshipCurrentObjectSourceEnum source) throws drApplicationException
    {
        setValue(ATTRIBUTE_NAME_DRL_RELATIONSHIP_CURRENT_OBJECT_SOURCE,source.getText());
    }

    /**
     * Throws drApplicationException when the attribute holds anything other than from or to (case
     * ignored), because fromString accepts nothing else.
     */
    public drRelationshipCurrentObjectSourceEnum getRelationshipCurrentObjectSource() throws drApplicationException
    {
        return drRelationshipCurrentObjectSourceEnum.fromString(getValue(ATTRIBUTE_NAME_DRL_RELATIONSHIP_CURRENT_OBJECT_SOURCE));
    }
    
    /**
     * Example: with the attribute set to "to", the to-end becomes both the source and the current
     * object and the from-end becomes the parent; the last two arguments always pass the to and
     * from ends in that fixed order, whatever the setting.
     */
    public drlToolsActivityReturnTypesEnum runActions(drRelationshipObject relationship) throws MatrixException, drApplicationException {
        
        drBusinessObject sourceObject = null;
        drBusinessObject parentObject = null;
        
        // The default branch cannot be reached with a value from the getter, since fromString
        // throws for anything other than the two constants.
        switch (getRelationshipCurrentObjectSource()) {
            case from:
                sourceObject = relationship.getFromObject();
                parentObject = relationship.getToObject();
                break;
            case to:
                sourceObject = relationship.getToObject();
                parentObject = relationship.getFromObject();
                break;
            default:
                break;
        }

        drToolsRunOnObjects runOnObjects = new drToolsRunOnObjects(
                sourceObject,
                parentObject,
                sourceObject,
                relationship,
                relationship.getToObject(),
                relationship.getFromObject());

        // Delegates to drToolsTriggerObject.runActions, which stops at the first FailAndAbort and
        // otherwise returns the code of the last activity run.
        return runActions(runOnObjects);
        
    }
}
