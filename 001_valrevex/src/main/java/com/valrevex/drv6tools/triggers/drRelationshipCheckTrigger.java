/*
 * A check trigger with the same end-selection logic as the relationship action trigger: its stored
 * "from" or "to" attribute decides which relationship end is the current object and which is the
 * parent. runActions builds a drToolsRunOnObjects from those ends, the relationship and both ends
 * in fixed order, then hands it to the inherited runActions, which runs each linked activity. The
 * constructors only forward to drToolsTriggerObject.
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

public class drRelationshipCheckTrigger extends drToolsTriggerObject{
    /**
     * Hides the superclass field of the same name, so code reading it through this class gets the
     * check trigger's type value.
     */
    public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.RelationshipCheckTrigger");
    /**
     * Name of the attribute recording which relationship end is the current object; only the two
     * accessors below use it.
     */
    public static String ATTRIBUTE_NAME_DRL_RELATIONSHIP_CURRENT_OBJECT_SOURCE = drConstants.getValue("drV6Tools.attribute.drlRelationshipCurrentObjectSource");

    public drRelationshipCheckTrigger(
            drlToolsEnoviaObject drToolsEnoviaObject,
            drBusinessObject drBusObj) {        
        
        super(drToolsEnoviaObject, drBusObj);
    }

    public drRelationshipCheckTrigger(
            drlToolsEnoviaObject drToolsEnoviaObject,
            drBusinessObject sourceObject,
            BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException  {    
        
        super(drToolsEnoviaObject, sourceObject, businessObjectWithSelect);
    }

    public drRelationshipCheckTrigger(
            drlToolsEnoviaObject drToolsEnoviaObject,
            drBusinessObject sourceObject,
            String type,
            String name,
            String revision,
            String vault) throws MatrixException {    
        
        super(drToolsEnoviaObject, sourceObject, type, name, revision, vault);
    }


    public drRelationshipCheckTrigger(
            drlToolsEnoviaObject drToolsEnoviaObject,
            drBusinessObject sourceObject,
            String objectID) throws MatrixException  {    
        
        super(drToolsEnoviaObject, sourceObject, objectID);
    }       


    public drRelationshipCheckTrigger(drlToolsEnoviaObject drToolsEnoviaObject)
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
     * Throws drApplicationException for any attribute value other than from or to (case ignored),
     * because fromString accepts nothing else.
     */
    public drRelationshipCurrentObjectSourceEnum getRelationshipCurrentObjectSource() throws drApplicationException
    {
        return drRelationshipCurrentObjectSourceEnum.fromString(getValue(ATTRIBUTE_NAME_DRL_RELATIONSHIP_CURRENT_OBJECT_SOURCE));
    }
    
    /**
     * Example: with the attribute set to "from", the from-end is both source and current object
     * and the to-end is the parent; the last two arguments always pass the to and from ends in
     * that order.
     */
    public drlToolsActivityReturnTypesEnum runActions(drRelationshipObject relationship) throws MatrixException, drApplicationException {
        
        drBusinessObject sourceObject = null;
        drBusinessObject parentObject = null;
        
        // The default branch cannot be reached with a value from the getter, because fromString
        // throws for unknown text.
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

        // Delegates to drToolsTriggerObject.runActions, which returns early on FailAndAbort and
        // otherwise returns the last activity's code.
        return runActions(runOnObjects);
        
    }
}
