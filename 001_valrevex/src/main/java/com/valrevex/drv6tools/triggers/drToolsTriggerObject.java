/*
 * Abstract base for trigger business objects: it remembers the object that fired the trigger and
 * runs the activities linked to the trigger by an activity relationship. getDependantActivities
 * fetches those relationships once through drCache and caches them on the instance. runActions
 * walks them in order, running each activity on the same drToolsRunOnObjects. Subclasses decide
 * how that drToolsRunOnObjects is built before calling runActions.
 */
package com.valrevex.drv6tools.triggers;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.activities.drActivityRelationshipObject;
import com.valrevex.drv6tools.activities.drActivityRelationshipObjects;
import com.valrevex.drv6tools.activities.drToolsActivityObject;
import com.valrevex.drv6tools.cache.drCache;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.drToolsRunOnObjects;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public abstract class drToolsTriggerObject extends drBusinessObject {

    /**
     * Set only by the constructors that take a sourceObject; the two-argument and context-only
     * constructors leave it null.
     */
    private drBusinessObject _sourceObject;
    /**
     * Filled on the first getDependantActivities call and never refreshed, so activities linked
     * afterwards are not seen by this instance.
     */
    private drActivityRelationshipObjects _depandardActivities;

    public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.Triggers");

    private void setSourceObject(drBusinessObject _sourceObject){
        this._sourceObject = _sourceObject;
    }
    
    public drBusinessObject getSourceObject(){
        return this._sourceObject;
    }
    
    public drActivityRelationshipObjects getDependantActivities() throws MatrixException, drApplicationException{
        if (this._depandardActivities == null) { 
            // The relationship name is the external type name that the tools context maps from the
            // activity relationship's code type name.
            String relationshipName = drToolsEnoviaObject().getDRToolsExternalTypeName(drActivityRelationshipObject.DRLTOOLS_CODE_TYPE_NAME);
            drRelationshipObjects relationshipObjs = 
                    drCache.getInstance().getRelatedBusinessObjects(
                            drContext(), 
                            getObjectID(), 
                            "" , 
                            relationshipName, 
                            "", 
                            "", 
                            false, 
                            true);
            this._depandardActivities = new drActivityRelationshipObjects(drToolsEnoviaObject(), null, relationshipObjs);
            log.debug(getName() + ": Found " + _depandardActivities.size() + " dependant activity objects");
        }
        return _depandardActivities;
    }    

    /**
     * Casts the context back to drlToolsEnoviaObject, relying on it being the drlToolsEnoviaObject
     * these constructors pass to the superclass.
     */
    public drlToolsEnoviaObject drToolsEnoviaObject() {
        return ((drlToolsEnoviaObject)this.drContext());
    }

    public drToolsTriggerObject(
                drlToolsEnoviaObject drToolsEnoviaObject, 
                drBusinessObject drBusObj) {        
        
        super(drToolsEnoviaObject, drBusObj);
    }

    
    protected drToolsTriggerObject(drlToolsEnoviaObject drToolsEnoviaObject)
    {
        super(drToolsEnoviaObject);
    }

    public drToolsTriggerObject(
            drlToolsEnoviaObject drToolsEnoviaObject,
            drBusinessObject sourceObject,
            String type,
            String name,
            String revision,
            String vault) throws MatrixException {
        super(drToolsEnoviaObject, type, name, revision, vault);
        this.setSourceObject(sourceObject);
    }

    public drToolsTriggerObject(
            drlToolsEnoviaObject drToolsEnoviaObject,
            drBusinessObject sourceObject,
            String objectID) throws MatrixException {
        super(drToolsEnoviaObject, objectID);
        this.setSourceObject(sourceObject);
    }

    public drToolsTriggerObject(
            drlToolsEnoviaObject drToolsEnoviaObject,
            drBusinessObject sourceObject,
            BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException {
        super(drToolsEnoviaObject, businessObjectWithSelect);
        this.setSourceObject(sourceObject);
    }    

    /**
     * Returns Ok when there are no activities; otherwise it returns the code of the last activity
     * run, so an earlier non-aborting result is replaced by later ones. The first FailAndAbort
     * ends the loop and is returned at once.
     */
    public drlToolsActivityReturnTypesEnum runActions(drToolsRunOnObjects runOnObjects) throws MatrixException, drApplicationException {
        drlToolsActivityReturnTypesEnum retCode = drlToolsActivityReturnTypesEnum.Ok;

        try {
            log.info("Running Trigger " + this.getTNR());
            for (drActivityRelationshipObject drActivityRelationshipObject1: this.getDependantActivities()) {
                drToolsActivityObject drActivityObj = drActivityRelationshipObject1.getActivity();
                log.info("Running Action " + drActivityObj.getTNR());
                retCode = drActivityObj.runActions(runOnObjects);
                switch (retCode) {
                    case FailAndAbort:
                        //Stop processing the remaining activities
                        return retCode;
                    default:
                        break;
                }
            }
        }
        catch(Exception e) {
                // Every exception, including a drApplicationException from an activity, is logged
                // and rewrapped in a new drApplicationException that carries the original as its
                // cause.
                log.error("Error occured in DRLTools RunAction "+e.getMessage(),e) ;
                throw new drApplicationException ("Error occured in DRLTools RunAction "+e.getMessage(),e);
        }
        return retCode;
    }
}
