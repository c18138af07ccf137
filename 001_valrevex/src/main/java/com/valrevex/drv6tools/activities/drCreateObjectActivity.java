/*
 * Runs a create-object activity on a target: it finds the setting objects linked to its own
 * business object, has each setting create an object from the run context, and gathers the
 * results. The links are looked up once through drCache and held in createObjectRelationships,
 * which sorts them by order number when it is built. When the shadow-agent flag is set, creation
 * runs inside a context pushed for the configured user, and the finally block pops it again. After
 * creation the post-processor is aimed at the last created object, and then the parent runActions
 * runs.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.cache.drCache;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drBusinessObjects;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drCreateObjectActivity extends drToolsActivityObject {

    /**
     * Stays null until getCreateObjectRelationships first loads it; nothing in this class clears
     * it later, so links added after that call are not seen by this instance.
     */
    private drCreateObjectRelationshipObjects createObjectRelationships;
    
    /**
     * These keys are resolved through drConstants when the class loads: the code type of this
     * activity, and the two attributes that decide whether creation runs under a pushed context
     * and for which user.
     */
    public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.CreateObjectActivity");
    public static String ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT = drConstants.getValue("drV6Tools.attribute.drlUseShadowAgent");    
    public static String ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT_USER = drConstants.getValue("drV6Tools.attribute.drlUseShadowAgentUser");

    public drCreateObjectActivity(drlToolsEnoviaObject drToolsEnoviaObject, BusinessObjectWithSelect busObjWithSelect) throws MatrixException, drApplicationException {
        super(drToolsEnoviaObject, busObjWithSelect);
    }

    public drCreateObjectActivity(drlToolsEnoviaObject drToolsEnoviaObject, drBusinessObject drBusObj) {
        super(drToolsEnoviaObject, drBusObj);
    }

    public drCreateObjectActivity(drlToolsEnoviaObject drToolsEnoviaObject, String type, String name, String revision, String vault) throws MatrixException {
        super(drToolsEnoviaObject, type, name, revision, vault);
    }

    public drCreateObjectActivity(drlToolsEnoviaObject drToolsEnoviaObject, String objectID) throws MatrixException {
        super(drToolsEnoviaObject, objectID);
    }

    public drCreateObjectActivity(drlToolsEnoviaObject drToolsEnoviaObject) {
        super(drToolsEnoviaObject);
    }

    /**
     * createObject reads this flag twice, once before pushing the context and once in finally to
     * decide whether to pop it.
     */
    boolean getUseShadowAgent() throws drApplicationException, MatrixException {
        return getValueAsBoolean(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT);
    }
    void setUseShadowAgent(boolean value) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT, value);
    }
    String getUseShadowAgentUser() throws drApplicationException {
        return getValue(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT_USER);
    }
    void setUseShadowAgentUser(String value) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT_USER, value);
    }

    /**
     * On the first call this asks drCache for the setting objects related to this activity's id,
     * using the external type name of the setting and the relationship name. It wraps them in a
     * list, which sorts itself by order number. Every later call returns that same cached list.
     */
    drCreateObjectRelationshipObjects getCreateObjectRelationships() throws drApplicationException {
        if (createObjectRelationships == null) {
            String typeName = drToolsEnoviaObject().getDRToolsExternalTypeName(drCreateObjectSetting.DRLTOOLS_CODE_TYPE_NAME);
            String relationshipName = drToolsEnoviaObject().getDRToolsExternalTypeName(drCreateObjectRelationshipObject.DRLTOOLS_CODE_TYPE_NAME);
            drRelationshipObjects relationshipObjs = drCache.getInstance().getRelatedBusinessObjects(drContext(), getObjectID(), typeName, relationshipName, "", "", false, true);        
            createObjectRelationships = new drCreateObjectRelationshipObjects(drToolsEnoviaObject(), this, relationshipObjs);        
            log.debug(getName() + ": Found " + createObjectRelationships.size() + " copy values element objects");
        }
        return createObjectRelationships;
    }
    /**
     * Calling this also triggers the lazy load if it has not run. It is true only when at least
     * one setting link was found.
     */
    public boolean hasCreateObjectRelationships() throws drApplicationException {
        if (getCreateObjectRelationships() == null || getCreateObjectRelationships().isEmpty()) {
            return false;
        }
        return true;        
    }

    @Override
    public drlToolsActivityReturnTypesEnum runActions(drToolsRunOnObject runOnObject) throws MatrixException, drApplicationException {
        
        // Creation runs before the parent's actions, and all six run-context objects are passed
        // through unchanged. This method returns the parent's result, not the created list.
        createObject(runOnObject.getSourceObject(), runOnObject.getParentObject(), runOnObject.getCurrentObject(), 
            runOnObject.getRelationship(), runOnObject.getToObject(), runOnObject.getFromObject());
  
        return super.runActions(runOnObject);
    }    
    
    
    /**
     * A drApplicationException is rethrown as it is, and any other failure inside the inner try is
     * wrapped. A MatrixException thrown while reading the flag, pushing the context or popping it
     * in finally is caught by the outer block.
     */
    public drBusinessObjects createObject(drBusinessObject sourceObject, drBusinessObject parentObject, 
        drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
    
        try {
            drBusinessObjects createdObjects = new drBusinessObjects();
            drBusinessObject createdObject = null;
            // The push happens before the inner try, so if it throws, the finally block that pops
            // never runs.
            if (getUseShadowAgent()) {
                drContext().PushContext(getUseShadowAgentUser());
            }
            
            try {
                // Relationship Objects
                if (getCreateObjectRelationships() == null || getCreateObjectRelationships().isEmpty()) {
                    log.debug("Failed to find any Create Object Setting objects linked to " + getTNR());
                } else {
                    // The iteration follows ascending order number, and each setting contributes
                    // the one object its createObject returns.
                    for (drCreateObjectRelationshipObject createObjectRelationshipObject : getCreateObjectRelationships()) {
                        drCreateObjectSetting createObjectSetting = createObjectRelationshipObject.getCreateObjectSetting();
                        createdObject = createObjectSetting.createObject(sourceObject, parentObject, currentObject, 
                            relationship, toObject, fromObject);
                        createdObjects.add(createdObject);
                    }
                } 
                
                // createdObject holds only the result of the last iteration. For example, with
                // settings ordered 1, 2 and 3, the tree inserts the object from order 3, and if
                // that result is null no URL is set.
                if (createdObject != null) {
                    drToolsEnoviaObject().setPostProcessorURL("../common/emxTree.jsp?mode=insert&objectId=" + createdObject.getObjectID());
                    drToolsEnoviaObject().setPostProcessTargetFrame("content");
                }
                
                return createdObjects;
                
            } catch (drApplicationException e) {
                throw e;
            } catch (Exception e) {
                throw new drApplicationException("Problem occured running Change Policy: " + e.getMessage(),e);
            } finally {
                // The flag is read again here, so the pop matches the earlier push only while the
                // attribute value has not changed in between.
                if (getUseShadowAgent()) drContext().PopContext();
            }
            
        } catch (MatrixException e) {
            throw new drApplicationException("Problem occured running Change Policy: " + e.getMessage(),e);
        }                
    }  
    
    /**
     * Wraps an already loaded business object as a setting owned by this activity, with no lookup.
     */
    drCreateObjectSetting getCreateObjectSetting(drBusinessObject targetBusinessObject) {
        return new drCreateObjectSetting(drToolsEnoviaObject(), this, targetBusinessObject);
    }
    /**
     * Fetches the business object by id through drCache and then wraps it. A lookup failure is
     * rethrown with the id in the message.
     */
    drCreateObjectSetting getCreateObjectSetting(String createObjectSettingID) throws drApplicationException {
        try {
            drBusinessObject busObj = drCache.getInstance().getBusinessObject(drToolsEnoviaObject(), createObjectSettingID);
            return getCreateObjectSetting(busObj);            
        } catch (drApplicationException ex) {
            throw new drApplicationException("Failed to create CreateObjectSetting using " + createObjectSettingID, ex);
        }
    }    
}
