/*
 * Drives a cascade of dependent selection lists that gather attribute values and then create
 * objects, update a source object, forward to a URL or return a value string. A cascade activity
 * definition is found by key or name, and it builds the selection bean that the user works
 * through. The update methods walk the tree of list beans recursively and accumulate each list's
 * contributions into the bean's calculated-value maps. CompleteSelection then acts on those
 * accumulated maps, so it relies on the update and calculation passes having run first. Selection
 * objects, option objects and MQL selectable factories are held in lazily created maps on the
 * manager, and are reused across every call made on the same instance.
 */
package com.valrevex.drv6tools.cascade;

import com.valrevex.drv6tools.Result;
import com.valrevex.drv6tools.activities.drIfConditionActivity;
import com.valrevex.drv6tools.cache.drCache;
import com.valrevex.drv6tools.cascade.beans.drlCascadeBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeSelectionListBean;
import com.valrevex.drv6tools.cascade.dialog.drlCascadeSelectionForm;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drBusinessObjectMQLSelectableFactory;
import com.valrevex.drv6tools.common.drBusinessObjects;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.drlToolsEnoviaObject;
import com.valrevex.drv6tools.eFunctionType;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import matrix.db.Context;
import matrix.util.MatrixException;

public class drlCascadeManager extends drlToolsEnoviaObject {
    private eFunctionType functionType;
    private String sourceObjectID;
    private drBusinessObject sourceObject;
    /**
     * Keyed by business object ID and filled by both getSelectionObject overloads, so each
     * selection definition is loaded only once per manager.
     */
    private HashMap<String, drlCascadeSelectionBaseObject> selectionObjectCache;
    /**
     * Option objects keyed by the ID they were requested with. Only options that exist are stored
     * here.
     */
    private HashMap<String, drlCascadeSelectionListOptionObject> optionObjectCache;
    /**
     * Built on the first getMQLSelectableFactory call from the superclass map, plus a catch-all
     * "*cascade*" entry. The typed overload adds further entries to this same map.
     */
    private HashMap<String, drBusinessObjectMQLSelectableFactory> mqlSelectableFactory; 
    /**
     * Only RunDRToolsCascadeClientCommand turns this on. CheckFinalSelectionOK reads it to decide
     * whether to search for clashing names.
     */
    private boolean checkTNRIsUnique = false;
    /**
     * Numbering source for selection lists. The bean-based constructor restores it from the bean,
     * and every retrieve or update copies it back into the bean, so numbering carries on across
     * round trips instead of restarting at 0.
     */
    private int listCounter = 0;
    
    public boolean isCheckTNRIsUnique() {
        return checkTNRIsUnique;
    }
    
    public void setCheckTNRIsUnique(boolean checkTNRIsUnique) {
        this.checkTNRIsUnique = checkTNRIsUnique;
    }    


    /**
     * The first call takes the superclass map and registers the shared cascade factory under
     * "*cascade*". Later calls return that same map, so entries added elsewhere persist for the
     * life of the manager.
     */
    @Override
    public HashMap<String, drBusinessObjectMQLSelectableFactory> getMQLSelectableFactory() {
        if (mqlSelectableFactory == null) {
            mqlSelectableFactory = super.getMQLSelectableFactory();
            drBusinessObjectMQLSelectableFactory defaultFactory = new drlCascadeSelectionMQLSelectableFactory();
            mqlSelectableFactory.put("*cascade*" , defaultFactory);					
        }
        return mqlSelectableFactory;
    }
    
    @Override
    public drBusinessObjectMQLSelectableFactory getMQLSelectableFactory(String typeName) {
        
        // The list type gets its own factory, created on first request and then reused. Any other
        // type whose name begins with "DRLTools Cascade" shares the "*cascade*" factory, and every
        // remaining type is answered by the superclass.
        if (typeName.equals(drlCascadeSelectionListObject.DRLTOOLS_CODE_TYPE_NAME)) {
            
            // Calling getMQLSelectableFactory() here also initialises the field, which the next
            // line then writes to directly. Without this call the put could find a null map.
            if (!getMQLSelectableFactory().containsKey(typeName)) {
                drBusinessObjectMQLSelectableFactory listObjectFactory = new drlCascadeSelectionListObjectMQLSelectableFactory();
                mqlSelectableFactory.put(typeName, listObjectFactory);
            }
            return getMQLSelectableFactory().get(typeName);
            
        } else if (typeName.startsWith("DRLTools Cascade")){
            
            return getMQLSelectableFactory().get("*cascade*");
            
        } else {
            return super.getMQLSelectableFactory(typeName);
        }
        
    }

    public int getListCounter() {
        return listCounter;
    }
    
    /**
     * Created on first use, so callers never receive null.
     */
    public HashMap<String, drlCascadeSelectionListOptionObject> getOptionObjectCache() {
    	
    	if (optionObjectCache == null ) {
    		optionObjectCache = new HashMap<String, drlCascadeSelectionListOptionObject>();
    	}
    	
		return optionObjectCache;
	}

	/**
	 * Created on first use, so callers never receive null.
	 */
	public HashMap<String, drlCascadeSelectionBaseObject> getSelectionObjectCache() {
		
		if (selectionObjectCache == null) {
			selectionObjectCache = new HashMap<String, drlCascadeSelectionBaseObject>();	
		}
		
		return selectionObjectCache;
	}

    /**
     * Loads the source object once from sourceObjectID and keeps it. It returns null while the ID
     * is null or empty, because getSourceObjectID turns null into "". A later setSourceObjectID
     * does not clear an object already loaded; only setSourceObject replaces it.
     */
    public drBusinessObject getSourceObject() throws drApplicationException {
    	if (sourceObject == null) { 
    		if (!getSourceObjectID().isEmpty()) {
                try {
	    			sourceObject = new drBusinessObject(this, sourceObjectID);
                } catch (matrix.util.MatrixException ex) {
                    // Platform lookup failures are rethrown with the ID attached, so callers only
                    // ever handle drApplicationException.
                    throw new drApplicationException("Problem occued getting cascade source object using ID " + getSourceObjectID(), ex);
                }
    		}
    	}
		return sourceObject;
	}

	public void setSourceObject(drBusinessObject sourceObject) {
		this.sourceObject = sourceObject;
	}

	/**
	 * Normalises a null ID to "" and stores it, so every caller can use isEmpty() without a null
	 * check.
	 */
	public String getSourceObjectID() {
		
		if (sourceObjectID == null) {
			sourceObjectID = "";
		}
		
		return sourceObjectID;
	}

	public void setSourceObjectID(String sourceObjectID) {
		this.sourceObjectID = sourceObjectID;
	}

	public eFunctionType getFunctionType() {
		return functionType;
	}

	public void setFunctionType(eFunctionType functionType) {
		this.functionType = functionType;
	}

	/**
	 * Used for interactive runs. The caller supplies the function type and a client connection is
	 * requested, unlike the bean-based constructor.
	 */
	public drlCascadeManager (matrix.db.Context context, String sourceObjectID, String drtoolsKey, eFunctionType functionType) {
    	
    	super(context);
    	
    	this.functionType = functionType;
    	this.sourceObjectID = sourceObjectID;
    	this.drtoolsKey = drtoolsKey;
    	
    	setClientConnection(true);
    	
    }

    /**
     * Rebuilds a manager from a bean that came back from a form or request. It restores the source
     * ID, key and list counter, and always runs as server without a client connection.
     */
    public drlCascadeManager (matrix.db.Context context, drlCascadeBean cascadeBeanObj) {

        super(context);

        this.sourceObjectID = cascadeBeanObj.getSourceObjectId();
         
        this.drtoolsKey = cascadeBeanObj.getDRToolsKey();
        this.listCounter = cascadeBeanObj.getListCounter();
       
        this.functionType = eFunctionType.server;
        
        setClientConnection(false);

    }

    /**
     * Pre-increments, so a fresh manager hands out 1 first. A manager rebuilt from a bean whose
     * counter is 3 hands out 4 next, which keeps list IDs unique across requests.
     */
    public int retrieveNextListNumber() {
         return ++listCounter;
     }

    /**
     * On a cache miss it loads the business object and lets the other overload choose and cache
     * the concrete selection class. It then stores the result again under the caller's ID string,
     * so later lookups by that exact string hit the cache.
     */
    public drlCascadeSelectionBaseObject getSelectionObject(String objectID) throws drApplicationException {
        
        if (!getSelectionObjectCache().containsKey(objectID)) {
          
        	drBusinessObject drBusObj;
            try {
                drBusObj = new drBusinessObject(this, objectID );
            } catch (MatrixException e) {
                throw new drApplicationException("Problem occured retrieving Cascade Selection Object: " + e.getMessage(), e);
            }

            drlCascadeSelectionBaseObject selectionObj =  getSelectionObject(drBusObj); 

            getSelectionObjectCache().put(objectID, selectionObj);
            
            return selectionObj;
            
        } else {
            return getSelectionObjectCache().get(objectID);
        }
        

    }
    
    /**
     * Chooses the concrete selection class from the internal type name of the object's type; six
     * list kinds are recognised. Any other type throws before anything is cached, so a bad
     * definition fails again on every lookup rather than being remembered.
     */
    public drlCascadeSelectionBaseObject getSelectionObject(drBusinessObject drBusObj) throws drApplicationException {
        
        if (!getSelectionObjectCache().containsKey(drBusObj.getObjectID())) {
          
            String selectionListTypeName = getDRToolsInternalTypeName(drBusObj.getType());

            drlCascadeSelectionBaseObject selectionObj;
            
            if (selectionListTypeName.equals(drlCascadeSelectionListObject.DRLTOOLS_CODE_TYPE_NAME)) {
                selectionObj = new drlCascadeSelectionListObject(this, drBusObj);
            } else if (selectionListTypeName.equals(drlCascadeSelectionGroupObject.DRLTOOLS_CODE_TYPE_NAME)) {
                selectionObj = new drlCascadeSelectionGroupObject(this, drBusObj);
            } else if (selectionListTypeName.equals(drlCascadeSelectionSearchListObject.DRLTOOLS_CODE_TYPE_NAME)) {
                selectionObj = new drlCascadeSelectionSearchListObject(this, drBusObj);
            } else if (selectionListTypeName.equals(drlCascadeSelectionFreeTextObject.DRLTOOLS_CODE_TYPE_NAME)) {
                selectionObj = new drlCascadeSelectionFreeTextObject(this, drBusObj);
            } else if (selectionListTypeName.equals(drlCascadeSelectionSimpleListObject.DRLTOOLS_CODE_TYPE_NAME)) {
                selectionObj = new drlCascadeSelectionSimpleListObject(this, drBusObj);
            } else if (selectionListTypeName.equals(drlCascadeSelectionDateObject.DRLTOOLS_CODE_TYPE_NAME)) {
                selectionObj = new drlCascadeSelectionDateObject(this, drBusObj);            	
            } else {
                throw new drApplicationException("Failed to find drtools Cascade Selection object for type " + selectionListTypeName);
            }

            getSelectionObjectCache().put(drBusObj.getObjectID(), selectionObj);
            
            return selectionObj;
            
        } else {
            return getSelectionObjectCache().get(drBusObj.getObjectID());
        }
        

    }

    /**
     * Fetches the option through the shared drCache and wraps it. An option whose object does not
     * exist throws and is not cached.
     */
    public drlCascadeSelectionListOptionObject getOptionObject(String objectID) throws drApplicationException {
    	drBusinessObject busObj;
        try {
       	
        	if (!getOptionObjectCache().containsKey(objectID)) {
               	
               	busObj = drCache.getInstance().getBusinessObject(this, objectID);

               	drlCascadeSelectionListOptionObject optionObj = new drlCascadeSelectionListOptionObject(this, busObj);
               	if (!optionObj.getExists()) {
                    throw new drApplicationException("Failed to find Option Object using id = " + objectID);
               	} else {
               		getOptionObjectCache().put(objectID, optionObj);
               		return optionObj;
               	}
        	} else {
            	return getOptionObjectCache().get(objectID);
        	}
        
       } catch (drApplicationException ex) {
           throw new drApplicationException("Failed to get Option Object using ID " + objectID , ex);
       }
        
    }


    /**
     * Tries candidate names in a fixed order and stops at the first that exists: the drtools key
     * (only when one is set), then sourceType + "_" + cascadeName, then cascadeName alone. For
     * example, sourceType "Part" and name "NewPart" try "Part_NewPart" and then "NewPart". It
     * returns null when no candidate matches.
     */
    public drlCascadeActivity getCascadeActivityObject (String sourceType, String cascadeName) throws drApplicationException {

        drlCascadeActivity cascadeActivity;

        if (getDRToolsKey() != null && !getDRToolsKey().isEmpty()) {
            cascadeActivity = getCascadeActivityObject( getDRToolsKey());
            if (cascadeActivity==null) {
                cascadeActivity = getCascadeActivityObject (sourceType + "_" + cascadeName);
                if (cascadeActivity == null) {
                    cascadeActivity = getCascadeActivityObject(cascadeName);
                }
            }
        } else {

            cascadeActivity = getCascadeActivityObject(sourceType + "_" + cascadeName);
            if (cascadeActivity == null) {
                cascadeActivity = getCascadeActivityObject(cascadeName);
            }
        }

        return cascadeActivity;

    }


    /**
     * Searches through drCache for the cascade activity type with this exact name, any revision,
     * in the settings vault pattern, and wraps the first hit. It returns null rather than throwing
     * when nothing matches.
     */
    public drlCascadeActivity getCascadeActivityObject (String cascadeName) throws drApplicationException {

        String type = getDRToolsExternalTypeName(drlCascadeActivity.DRLTOOLS_CODE_TYPE_NAME);
        String name = cascadeName;
        String revision = "*";

        drBusinessObjects listOfBusinessObjects;

        try {
            listOfBusinessObjects = drCache.getInstance().getListOfBusinessObjects(this, type, name, revision, "", getSettingsVaultPattern());
        } catch (drApplicationException e) {
            throw e;
        } catch (Exception e) {
            throw new drApplicationException("Problem occured running search for Cascade Activity: " + e.getMessage(), e);
        }

        if (!listOfBusinessObjects.isEmpty()){
            log.debug("Found "+ type + " using name \'" + name + "\'");
            drBusinessObject drBusObj = listOfBusinessObjects.get(0);
            return new drlCascadeActivity(this, drBusObj);
        } else {
            log.debug("No " + type + " found using name \'" + name + "\'");
            return null;
        }

    }

    /**
     * Picks the mode from the source ID: no source means "Add" and an existing source means
     * "Update". The source type passed on is always "", so the middle lookup candidate becomes "_"
     * + cascadeName.
     */
    public drlCascadeBean RetrieveSelectionList(String sourceObjectID, String cascadeName) throws drApplicationException {
        try {
            String sourceType = "";
            drlCascadeActivity cascadeActivity;
            drlCascadeBean cascadeBean;
            String mode;

            if (sourceObjectID == null) {
                sourceObjectID = "";
            }

            if (cascadeName == null || cascadeName.isEmpty()) {
                throw new drApplicationException( "Cascade Selection List Identifier not set");
            }

            if (sourceObjectID.isEmpty()) {
                mode = "Add"; //default to add when there is no source object
            } else {
                mode = "Update"; //default to update
            }

            cascadeActivity = getCascadeActivityObject(sourceType, cascadeName);
            cascadeBean = cascadeActivity.RetrieveSelectionList(sourceObjectID, mode);

            // Stamps the manager's current counter into the bean so a manager later rebuilt from
            // this bean continues the numbering.
            cascadeBean.setListCounter(getListCounter());

            return cascadeBean;

        } catch (Exception e) {
            throw new drApplicationException(e.getMessage(), e);
        }

    }

    /**
     * Same as the two-argument version, but the caller chooses the mode. A null or empty mode
     * falls back to the mode configured on the activity. Unlike that version it does not normalise
     * a null source ID or check the cascade name.
     */
    public drlCascadeBean RetrieveSelectionList(String sourceObjectID, String cascadeName, String mode) throws drApplicationException {
        try {
            String sourceType = "";
            drlCascadeActivity cascadeActivity;
            drlCascadeBean cascadeBean;

            cascadeActivity = getCascadeActivityObject(sourceType, cascadeName);

            if (mode == null || mode.isEmpty()) {
                mode = cascadeActivity.getMode();
            }
            cascadeBean = cascadeActivity.RetrieveSelectionList(sourceObjectID, mode);

            cascadeBean.setListCounter(getListCounter());

            return cascadeBean;

        } catch (Exception e) {
            throw new drApplicationException(e.getMessage(), e);
        }

    }

    /**
     * Recomputes the whole bean after a user change. Both accumulated maps are emptied first so
     * values from earlier passes cannot be appended to twice. Each top-level list is then
     * processed, and each of those recurses into its dependants. Copy values run only after all
     * lists are done, so they read the final calculated values.
     */
    public drlCascadeBean UpdateSelectionList(drlCascadeBean cascadeBean)  throws drApplicationException {
        try {
        	
        	cascadeBean.getFullCalculatedDisplayValues().clear();
        	cascadeBean.getFullCalculatedValues().clear();
        	
        	// Process every list in turn to ensure calculated values are correctly calculated.
            for (drlCascadeSelectionListBean listBean : cascadeBean.getSelectionLists()){
                UpdateSelectionList(cascadeBean, listBean);
            }
            
            updateCopyValues(cascadeBean, cascadeBean.getSelectionLists());
		
            cascadeBean.setListCounter(getListCounter());

            return cascadeBean;

        } catch (Exception e) {
            throw new drApplicationException(e.getMessage(), e);
        }

    }    
    
    /**
     * Visits each list in the given collection; the per-list overload handles the recursion.
     */
    private void updateCopyValues(drlCascadeBean cascadeBean, ArrayList<drlCascadeSelectionListBean> dependantSelectionLists) throws drApplicationException {
    	for (drlCascadeSelectionListBean dependantListBean : dependantSelectionLists) {
			updateCopyValues (cascadeBean, dependantListBean);
		} 
    }
    
    
    /**
     * Post-order: dependants copy their values before their parent does, so a parent's copy step
     * sees what its children already produced.
     */
    private  void updateCopyValues(drlCascadeBean cascadeBean, drlCascadeSelectionListBean listBean) throws drApplicationException {
    	updateCopyValues(cascadeBean, listBean.getDependantSelectionLists());
    	
        drlCascadeSelectionBaseObject cascadeSelectionObj = getSelectionObject(listBean.getObjectId());
        
        cascadeSelectionObj.updateCopyValues(cascadeBean, listBean);		
		
	}

    
	/**
	 * For a list flagged as changed, its selection object recalculates values and rebuilds the
	 * list, and the flag is then cleared so repeated calls do not redo that work. For an unchanged
	 * list, the calculated values of the whole bean are rebuilt. Dependants are always visited
	 * afterwards, changed or not.
	 */
	public drlCascadeBean UpdateSelectionList(drlCascadeBean cascadeBean, drlCascadeSelectionListBean listBean) throws drApplicationException {
        try {

            if (listBean.isSelectionChanged()) {

                drlCascadeSelectionBaseObject cascadeSelectionObj = getSelectionObject(listBean.getObjectId());

                cascadeSelectionObj.UpdateCalculatedValuesAndSelectionList(cascadeBean, listBean);

                listBean.setSelectionChanged(false);

            } else {

                cascadeBean = UpdateCalculatedValues(cascadeBean);

            }

            for (drlCascadeSelectionListBean dependantListBean : listBean.getDependantSelectionLists()) {
                UpdateSelectionList(cascadeBean, dependantListBean);
            }

            return cascadeBean;

        } catch (Exception e) {
            throw new drApplicationException(e.getMessage(), e);
        }
    }









    /**
     * Resets every known key in both maps to "" while keeping the keys themselves, then
     * re-accumulates contributions from every list in tree order. The bean counts as complete only
     * when every top-level list is complete. Each list's own flag already folds in its dependants.
     */
    public drlCascadeBean UpdateCalculatedValues(drlCascadeBean cascadeBean) throws drApplicationException {

        try {

        	for (String attributeName : cascadeBean.getFullCalculatedValues().keySet()) {
        		cascadeBean.getFullCalculatedValues().put(attributeName, "");
        	}
        	
        	for (String attributeName: cascadeBean.getFullCalculatedDisplayValues().keySet()) {
        		cascadeBean.getFullCalculatedDisplayValues().put(attributeName, "");
        	}
        	
            for (drlCascadeSelectionListBean cascadeSelectionListBean : cascadeBean.getSelectionLists()) {
                cascadeBean = UpdateCalculatedValues(cascadeBean, cascadeSelectionListBean);
            }

            cascadeBean.setSelectionComplete(true);
            for (drlCascadeSelectionListBean cascadeSelectionListBean : cascadeBean.getSelectionLists()) {
                if (!cascadeSelectionListBean.isSelectionComplete()) {
                    cascadeBean.setSelectionComplete(false);
                    break;
                }

            }

            return cascadeBean;

        } catch (Exception e) {
            throw new drApplicationException(e.getMessage(), e);
        }

    }
    
    
    
    /**
     * Processes one list and then its subtree. Attributes this list owns are first blanked, and
     * then its contributions are appended to whatever is already accumulated. For example, if
     * "name" holds "AB-" and this list contributes "001", the result is "AB-001". A parent's
     * contribution is therefore appended before its dependants' contributions.
     */
    protected drlCascadeBean UpdateCalculatedValues(drlCascadeBean cascadeBean, drlCascadeSelectionListBean listBean) throws drApplicationException {

        try {
            //clear values for list before filling

        	for (String attributeName : listBean.getClearAttributeValues()) {
        		cascadeBean.getFullCalculatedValues().put(attributeName, "");
        		cascadeBean.getFullCalculatedDisplayValues().put(attributeName, "");
        	}

            //Add CalculatedValues
            for (String attributeName : listBean.getCalculatedValues().keySet()) {
                String value = "";
                if (cascadeBean.getFullCalculatedValues().containsKey(attributeName)) {
                    value = cascadeBean.getFullCalculatedValues().get(attributeName);
                } 
                	
                value += listBean.getCalculatedValues().get(attributeName);
                log.trace("Cascade: setting " + attributeName + " to " + value);
                cascadeBean.getFullCalculatedValues().put(attributeName, value);
            }
            
        	// Display values are accumulated by the same append rule but in their own map, so the
        	// shown text can differ from the stored value.
        	for (String attributeName : listBean.getCalculatedDisplayValues().keySet()) {
                String value = "";
                if (cascadeBean.getFullCalculatedDisplayValues().containsKey(attributeName)) {
                    value = cascadeBean.getFullCalculatedDisplayValues().get(attributeName);
                } 
                	
                value += listBean.getCalculatedDisplayValues().get(attributeName);
                log.trace("Cascade: setting display value for " + attributeName + " to " + value);
                cascadeBean.getFullCalculatedDisplayValues().put(attributeName, value);
        	}
        	
          //Parse Sub nodes 
            for (drlCascadeSelectionListBean cascadeSelectionListBean : listBean.getDependantSelectionLists()) {
                cascadeBean = UpdateCalculatedValues(cascadeBean, cascadeSelectionListBean);
            }

            // Not a selectable list, or a value has been selected
            if (!listBean.isSelectableList() || listBean.getSelectedOption() != null) {
                if (listBean.getDependantSelectionLists().isEmpty()) {
                    listBean.setSelectionComplete(true);
                } else {
                    listBean.setSelectionComplete(true);
                    for (drlCascadeSelectionListBean dependantListBean : listBean.getDependantSelectionLists()) {
                        if (!dependantListBean.isSelectionComplete()) {
                            listBean.setSelectionComplete(false);
                            break;
                        }
                    }
                }
            }

            return cascadeBean;

        } catch (Exception e) {
            throw new drApplicationException(e.getMessage(), e);
        }

    }
    
    /**
     * Finishes a cascade. Values marked for calculation on completion are computed first, together
     * with copy values. The function type then decides the action: client and server run the
     * mode's action on the platform, range returns a value string, and any other type returns a
     * plain refresh.
     */
    public Result CompleteSelection(drlCascadeBean cascadeBean) throws drApplicationException {
        try {
           
            Result result = null;
            
            calculateOnCompletion( cascadeBean);

            switch (getFunctionType()) {
                case client:
                case server:

                    // The activity definition is reloaded from the bean's cascade object ID, so
                    // completion does not depend on this manager having done the original lookup.
                    drlCascadeActivity cascadeActivity = new drlCascadeActivity(this, cascadeBean.getCascadeObjectId());
                    // When the activity asks for the shadow agent, the context is pushed here and
                    // popped in the finally block below, so the pop also happens when an action
                    // throws.
                    if (cascadeActivity.getUseShadowAgent())
                        PushContext();

                    try {

                        String mode = cascadeBean.getMode();
                        drlCascadeModeEnum modeEnum;
                        // A missing mode is treated as "Add".
                        if (mode != null && !mode.isEmpty()) {
                            modeEnum = drlCascadeModeEnum.fromString(mode);
                        } else {
                            modeEnum = drlCascadeModeEnum.fromString("Add");
                        }

                     	switch (modeEnum) {
                         case Add:

                        		for (String key : cascadeBean.getFullCalculatedValues().keySet()) {
                        			log.debug("Key: " + key + " Value: " + cascadeBean.getFullCalculatedValues().get(key));
                        		}
                        		
                            	// Type, name and policy are required before anything is created;
                            	// revision and vault may be blank. The keys are looked up
                            	// case-insensitively, so "Name" or "NAME" also match.
                            	String type = cascadeBean.getCaseInsensitiveFullCalculatedValues("type"); 
                            	if (type == null || type.isEmpty()) {
                            		throw new drApplicationException("Unable to create new object as type is blank");
                            	}

                        		String namesValue = cascadeBean.getCaseInsensitiveFullCalculatedValues("name");
                            	if (namesValue == null || namesValue.isEmpty()) {
                            		throw new drApplicationException("Unable to create new object as name for " + type + " is blank");
                            	}
                                ArrayList<String> names = new ArrayList<>();
                                // Several names may be joined with the literal "~|~" to create one
                                // object per name. For example, "A~|~B" yields "A" and "B". The
                                // limit of -1 keeps trailing empty pieces, so "A~|~" yields "A"
                                // and "".
                                names.addAll(Arrays.asList(namesValue.split("\\~\\|\\~", -1)));     
                                
                            	String revision = cascadeBean.getCaseInsensitiveFullCalculatedValues("revision");
                            	String policy = cascadeBean.getCaseInsensitiveFullCalculatedValues("policy");
                            	if (policy == null || policy.isEmpty()) {
                            		throw new drApplicationException("Unable to create new object as policy for " + type + " is blank");
                            	}
                            	String vault = cascadeBean.getCaseInsensitiveFullCalculatedValues("vault");
                                
                            	// This method commits or aborts only when startTransaction
                            	// returned true. Otherwise the transaction is left to the
                            	// surrounding caller.
                            	boolean commitTransaction = startTransaction(true);
                                try {
                                	// The file list is built once before the loop. The index
                                	// advances with each created object, so in one-file-per-object
                                	// mode the n-th name receives the n-th file.
                                	ArrayList<String> filesList = null;
                                	int index = 0;
                                   	if (cascadeBean.getFilesToCheckin() != null && !cascadeBean.getFilesToCheckin().isEmpty())  {
                                   		filesList = calculateFileList(cascadeBean.getFilesToCheckin());
                                	}
                                	        
                					for (String name: names) {
                						boolean hasValuesToUpdate = false;
	                            		
                						drBusinessObject busObj = new drBusinessObject(this, type, name, revision, vault);
	                            		log.debug("Creating new busisiness object " + type + ", " + name + ", " + revision + ". policy " + policy);
	                            		// An existing object with the same type, name and revision
	                            		// stops the whole batch. The exception reaches the catch
	                            		// below, which aborts the transaction when this method
	                            		// started it.
	                            		if (busObj.getExists()) {
	                            			throw new drApplicationException("Object already exists with " + type + ", " + name + ", " + revision + ".");
	                            		}
	                            		
	                            		// The object is created before check-in and attribute
	                            		// updates, because both of those act on the new object.
	                            		busObj.Create(policy);
                                                                                     		
	                            		// do checkin
	                            		if (cascadeBean.getFilesToCheckin() != null && !cascadeBean.getFilesToCheckin().isEmpty())  {
	                            		  cascadeCheckin (cascadeActivity, busObj, filesList, index);
	                            		  index++;
	                            		}
	                            		

                        				// Type, name, revision and policy keys are skipped because
                        				// they define the object rather than its attributes. Other
                        				// keys are written only when the object has an attribute
                        				// of that name, and Update is called once, only if at
                        				// least one value was set.
                        				for (String attributeName : cascadeBean.getFullCalculatedValues().keySet()) {
                        					if (attributeName.equalsIgnoreCase("name") || 
                        						    attributeName.equalsIgnoreCase("type") ||
                        						    attributeName.equalsIgnoreCase("revision") ||
                        						    attributeName.equalsIgnoreCase("policy") ) {
                        						;
                        					} else if (busObj.HasAttribute(attributeName)) {
                        						String value = cascadeBean.getFullCalculatedValues().get(attributeName);
                        						log.debug("setting " + attributeName + " = " + value);
                        						busObj.setValue(attributeName, value);
                        						hasValuesToUpdate = true;
                        					}
                        				}

                        				if (hasValuesToUpdate) {
                        					log.debug("Updating values in db");
                        					busObj.Update();
                        				}

                        				// When a source object exists, the activity chooses the
                        				// relationship for the source's type, and
                        				// getRelationshipIsFromSourceObject sets the direction. No
                        				// relationship name means no connection is made.
                        				if (getSourceObjectID() != null && !getSourceObjectID().isEmpty() && getSourceObject() != null) {
                        					drBusinessObject sourceObj = getSourceObject();
                        					String relationshipName = cascadeActivity.getRelationshipForSourceObject(sourceObj);

                        					if (relationshipName != null && !relationshipName.isEmpty()) {
                        						log.debug("Connecting " + sourceObj.getTNR() + " to new object " + busObj.getTNR() + " using " + relationshipName);
                        						sourceObj.Connect(busObj, relationshipName, cascadeActivity.getRelationshipIsFromSourceObject());
                        					} else {
                        						log.debug("No relationship defined for source type " + sourceObj.getType() + " not creating connection to new object");
                        					}
                        				} else {
                        					log.debug("Source object is null, not creating link to newly created object");
                        				}
                                        // These are overwritten on every iteration, so with
                                        // several names the bean and the result report the last
                                        // object created.
                                        cascadeBean.setCreatedObjectId(busObj.getObjectID());
                                        cascadeBean.setCreatedObjectsTNR(busObj.getTNR());
	                            		
	                            		result = new Result("Created " + busObj.getTNR(), Result.eResultType.refresh);
                					}
                                    
                                    if (commitTransaction) {
                                        commitTransaction();
                                    }
                                    
                                } catch (Exception ex) {
                                    if (commitTransaction) {
                                        abortTransaction();
                                    }
                                    throw ex;                             	
                                }
                           
                            break;
                        case Update:
                        	
                            // Update mode writes calculated attribute values onto the source
                            // object, skipping the same four identity keys and any key the object
                            // has no attribute for. It uses its own transaction with the same
                            // ownership rule as Add.
                            drBusinessObject sourceObj = null;
                            if (getSourceObjectID() != null && !getSourceObjectID().isEmpty() && getSourceObject() != null) {
                            	
                            	commitTransaction = startTransaction(true);
                                try {
                                	sourceObj =  getSourceObject() ;
                                	boolean hasValuesToUpdate = false;
                                	
                    				for (String attributeName : cascadeBean.getFullCalculatedValues().keySet()) {
                    					if (attributeName.equalsIgnoreCase("name") || 
                    						    attributeName.equalsIgnoreCase("type") ||
                    						    attributeName.equalsIgnoreCase("revision") ||
                    						    attributeName.equalsIgnoreCase("policy") ) {
                    						;
                    					} else if (sourceObj.HasAttribute(attributeName)) {
                    						String value = cascadeBean.getFullCalculatedValues().get(attributeName);
                    						log.debug("setting " + attributeName + " = " + value);
                    						sourceObj.setValue(attributeName, value);
                    						hasValuesToUpdate = true;
                    					}
                    				}

                    				if (hasValuesToUpdate) {
                    					log.debug("Updating values in db");
                    					sourceObj.Update();
                    				}

                                    if (commitTransaction) {
                                        commitTransaction();
                                    }
                                    
                                } catch (Exception ex) {
                                    if (commitTransaction) {
                                    	abortTransaction();
                                    }
                                    throw ex;                             	
                                }
                            	

                            	
                            } else {
                            	log.error("Unable to update current object as source object is null");
                            }
                            
                    		result = new Result("Updated " + sourceObj.getTNR(), Result.eResultType.refresh);
                            
                            break;
                            
                        // Forward mode builds no objects. It appends the calculated parameters
                        // directly to the activity's target URL, without adding a '?' here, and
                        // returns a refresh result that carries that URL.
                        case Forward:
                            ArrayList<String> valuesToAppendToURL = cascadeActivity.getValuesToAppendToTargetURL();
                            String Target = cascadeActivity.getTargetURL();

                            String urlparams = constructTargetURL(valuesToAppendToURL, cascadeBean);

                            String targetUrl = Target + urlparams;
                            result = new Result(Result.eResultType.refresh);
                            result.postProcessURL = targetUrl;

                        	break;
                           
                        // Joins each calculated value as name=value. With more than one key, every
                        // pair is prefixed with "^", so {a=1, b=2} gives "^a=1^b=2", in HashMap
                        // order. A single key gives "a=1", and no keys give "".
                        case range:
                    		String retValue = "";
                    		String separator ="^";
                			
                			//Add Calculated Values top level
                            for (String attributeName : cascadeBean.getFullCalculatedValues().keySet()) {
                            	String value =  cascadeBean.getFullCalculatedValues().get(attributeName);
                            	if (cascadeBean.getFullCalculatedValues().keySet().size() > 1) {
                                	retValue = retValue + separator +  attributeName + "=" + value;
                                } else {
                                	retValue = attributeName + "=" + value;
                                }
                            
                            }
                            
                            result = new Result(retValue, Result.eResultType.value);
                        
                        
                            break;

                        default:
                            break;
                            
                    	}
                        	
                    } catch (drApplicationException e){
                        // Application exceptions pass through unchanged. Anything else is wrapped
                        // with the completion context before the finally block pops the context.
                        throw e;

                    } catch (Exception e) {
                        throw new drApplicationException("Problem occured running Cascade complete action " + e.getMessage(), e);
                    } finally {
                        if (cascadeActivity.getUseShadowAgent()) {
                            PopContext();
                    	}
                     }
                    break;
                // Range function type: every key yields "key=value" and "keyDisplay=value", both
                // taken from the calculated values rather than the display map. For example, {a=1}
                // gives "a=1^aDisplay=1". The separator becomes "^" after the first pair, so no
                // leading separator appears.
                case range:
                	String returnValue = "";
                	String seperator = "";
                	for (String attributeName : cascadeBean.getFullCalculatedValues().keySet()) {
                    	String value =  cascadeBean.getFullCalculatedValues().get(attributeName);
                    	returnValue = returnValue + seperator + attributeName + "="  + value;
                    	if (seperator.isEmpty()) {
                    		seperator = "^";
                    	}
                    	returnValue = returnValue + seperator + attributeName + "Display=" + value;                    	
                    }
                	
                    result = new Result(returnValue, Result.eResultType.value);
                    break;
                // Function types not named above get a bare refresh result with no action.
                default:
                    result = new Result(Result.eResultType.refresh);
                    break;

            }
            return result;

        } catch (Exception e) {
            throw new drApplicationException(e.getMessage(), e);
        }
        
    }

    /**
     * Parses "fileName|folder" entries separated by "$" into full paths through combineFilePaths.
     * For example, "a.txt|/tmp$b.txt|/tmp$" yields two paths. Input without any "$" yields an
     * empty list, so even a single entry needs one, and entries without "|" are skipped.
     */
    public ArrayList<String> calculateFileList(String files) {
		
        String fileName = "";
        String folder = "";
        String filePath = "";
        ArrayList<String> fileList = new ArrayList<String>();
        
   	    if (files != null && !files.isEmpty() && files.contains("$")) {
	       	String[] filesArray = files.split("\\$");
	       	if (files != null  && filesArray.length > 0) {
	       		for (String file : filesArray) {
	       			if (file.contains("|") ) {
	       				String[] fileTmp = file.split("\\|");
	       				if (fileTmp != null && fileTmp.length > 0) {
	       					fileName = fileTmp[0];
	       					folder = fileTmp[1];
	       					filePath = drUsefulFunctions.combineFilePaths(folder, fileName);
	       					fileList.add(filePath);
	       				}
	       			}
	       		}
	       	}
   	    }
	   	 return fileList;
	}
 
    /**
     * In one-file-per-object mode, the object being created receives only the file at index. In
     * the other mode, every file in the list is checked into this object.
     */
    void cascadeCheckin (drlCascadeActivity cascadeActivity, drBusinessObject newBusObject,  ArrayList<String> filesList, int index) throws drApplicationException {
        
    	try {
           	String filePath ;
	    	
           	if (cascadeActivity.isDragAndDropOneObjectPerFile()) {

           
           		filePath = filesList.get(index);
           		cascadeCheckin(newBusObject, filePath);
           	
           	} else {
           		for (String file : filesList) {
           			cascadeCheckin(newBusObject, file);
           		} 
           	}
           	   
        } catch (Exception ex) {
        	   log.debug("Fail to perform cascade checkin on object  - " + newBusObject.getTNR(","));
        	   throw new drApplicationException (ex.getMessage(), ex);
        }    
	}
	 

   /**
    * Checks one local file into the object, using the file's name and parent folder, the "generic"
    * format and the object's policy store. It deletes the local file in the finally block whether
    * or not the check-in succeeded.
    */
   void cascadeCheckin (drBusinessObject newBusObject,  String filePath) throws drApplicationException { 
	   try {
           	
           	log.debug("Checking in File " + filePath + " to " + newBusObject.getTNR());
            try {
         	
     		    File file = new File(filePath);
     		
     		    newBusObject.CheckIn(file.getName(), file.getParent(), "generic", 
     				true, true, 
     				newBusObject.getPolicyStore(), 
     				true, "Added from Cascaded list  on " + newBusObject.getTNR()); 
            } catch (MatrixException ex) {
                log.debug("Fail to checkin object  - " + newBusObject.getTNR(","));
                throw new drApplicationException (ex.getMessage(), ex);
            } finally {  
	        	if (filePath != null && !filePath.isEmpty()) {
		    		File outputFile = new File(filePath);
		    		if(outputFile.exists()){
		    			outputFile.delete();
		    		}
	        	}

                           
           } 
        } catch (Exception ex) {
     	   log.debug("Fail to perform cascade checkin on object  - " + newBusObject.getTNR(","));
     	   throw new drApplicationException (ex.getMessage(), ex);
        }    
   }
   


    /**
     * Applies three gates in turn, and each runs only if the previous one passed. First, mode:
     * when the bean has a mode and the selection lists enabled modes, one of them must equal the
     * current mode or be All. For example, ["Update"] rejects "Add" but ["All"] accepts it.
     * Second, state: a listed set of states must contain the bean's current state. Third,
     * conditions: these are evaluated only when the selection object requests them.
     */
    public boolean SelectionEnabledForCurrentMode(drlCascadeBean cascadeBean, drlCascadeSelectionBaseObject cascadeSelectionBaseObj) throws drApplicationException {
        boolean selectionEnabled = true;
        try {
        	if (!cascadeBean.getMode().isEmpty()) {
	            ArrayList<String> enabledInModes = cascadeSelectionBaseObj.getEnableInModes();
	            if (!enabledInModes.isEmpty()) {
	
	                drlCascadeModeEnum currentMode = drlCascadeModeEnum.fromString(cascadeBean.getMode());
	
	                selectionEnabled = false; // disabled unless one of the enabled modes matches
	
	                for (String mode : enabledInModes) {
	                    drlCascadeModeEnum testMode = drlCascadeModeEnum.fromString(mode);
	                    if (testMode.equals(currentMode) || testMode.equals(drlCascadeModeEnum.All)) {
	                        selectionEnabled = true;
	                        break;
	                    }
	                }
	            }
        	} else {
        		selectionEnabled = true; // mode is not used or set.
        	}

            if (selectionEnabled) {
                ArrayList<String> enabledInStates = cascadeSelectionBaseObj.getEnableInStates();
                if (!enabledInStates.isEmpty()) {
                    selectionEnabled = enabledInStates.contains(cascadeBean.getCurrentState());
                }
            }
            
            if (selectionEnabled && cascadeSelectionBaseObj.getCheckConditions()) {
            	drIfConditionActivity ifCondtionObj = new drIfConditionActivity(this, cascadeSelectionBaseObj);
                // The condition check reads lookup values from this manager, so the bean's
                // calculated values are loaded onto it first. They stay set on the manager after
                // this call returns.
                this.setLookupValues(cascadeBean.getFullCalculatedValues());
                selectionEnabled = ifCondtionObj.checkConditions(cascadeSelectionBaseObj, null, getSourceObject(), null, null, null, null);
            }
            
        } catch (matrix.util.MatrixException ex) {
            throw new drApplicationException(ex.getMessage(), ex);
        }
        return selectionEnabled;
    }

   /**
    * Shows the selection form for the given mode and reads its result once setVisible returns. The
    * string "**cancel**" produces a cancel result; any other result completes the selection with
    * the form's bean.
    */
   public Result RunDRToolsCascadeRangeHelper(String sourceObjectID, String listName, String mode ) throws matrix.util.MatrixException, drApplicationException {
	
   	drlCascadeSelectionForm form = new drlCascadeSelectionForm(this, sourceObjectID, listName, mode);
       form.setVisible(true);
       String result = form.getResult();
       form.dispose();

       if (!result.equals("**cancel**")) {
           drlCascadeBean cascadeBean= form.getCascadeBean();
           return CompleteSelection(cascadeBean);
       } else {
           return new Result(Result.eResultType.cancel);
       }
   }

    /**
     * Always opens the form in "Add" mode and turns on the uniqueness check before showing it, so
     * CheckFinalSelectionOK tests name and revision for clashes. After completion the result is
     * pointed at the tree page for the created object ID.
     */
    public Result RunDRToolsCascadeClientCommand(String sourceObjectID, String listName) throws matrix.util.MatrixException, drApplicationException {
    	
    	drlCascadeSelectionForm form = new drlCascadeSelectionForm(this, sourceObjectID, listName, "Add");
        setCheckTNRIsUnique(true);
        form.setVisible(true);
        String result = form.getResult();
        form.dispose();

        if (!result.equals("**cancel**")) {
            drlCascadeBean cascadeBean= form.getCascadeBean();
            Result returnResult =  CompleteSelection(cascadeBean);
            try {
                String url = "../common/emxTree.jsp?objectId=" + cascadeBean.getCreatedObjectId();
                returnResult.postProcessURL = url;
                return returnResult;
            } catch (Exception e) {
                throw new drApplicationException(e.getMessage(), e);
        }
            
        } else {
            return new Result(Result.eResultType.cancel);
        }
       
   }    
    
    /**
     * Only while checkTNRIsUnique is on, it searches every type ("*") for the calculated name and
     * revision. The first match marks the bean as not OK with a message naming that object. In
     * every other case the bean is marked OK with the message "ok". The lookups use the exact keys
     * "name" and "revision", unlike the case-insensitive reads in CompleteSelection.
     */
    public drlCascadeBean CheckFinalSelectionOK(drlCascadeBean cascadeBean) throws drApplicationException {

    	if (checkTNRIsUnique) {
	        String name = cascadeBean.getFullCalculatedValues().get("name");
	        String revision = cascadeBean.getFullCalculatedValues().get("revision");
	
	        drBusinessObjects listOfBusinessObjects = getListOfBusinessObjects ("*", name, revision);
	
	        if (listOfBusinessObjects != null && listOfBusinessObjects.size() > 0) {
	            cascadeBean.setFinalSelectionOK(false);
	            drBusinessObject busObj = listOfBusinessObjects.get(0);
	
	            String message = "Name:" + name + " Revision:" + revision + " are already in use by object\n" + busObj.getTNR()
	                    + " " + busObj.getDescription();
	
	            cascadeBean.setFinalSelectionMessage(message);
	
	            return cascadeBean;
	        }
    	}

        cascadeBean.setFinalSelectionOK(true);
        cascadeBean.setFinalSelectionMessage("ok");
	
        return cascadeBean;

    }
  
    /**
     * Finds a list anywhere in the bean's tree by ID and throws when it is absent, so callers
     * never receive null.
     */
    public drlCascadeSelectionListBean getSelectionListBean(int listID, drlCascadeBean cascadeBeanObj) throws drApplicationException {

        drlCascadeSelectionListBean selectionListBean = getSelectionListBean(listID, cascadeBeanObj.getSelectionLists());
        if (selectionListBean == null){
            throw new drApplicationException("Failed to find list with ListID == " + listID);
        }
        return selectionListBean;
    }
   


    /**
     * Depth-first and pre-order: a list is tested before its dependants, and the first match wins.
     * Null means the ID is not in this subtree.
     */
    private drlCascadeSelectionListBean getSelectionListBean(int listID, ArrayList<drlCascadeSelectionListBean> list) {

        for (drlCascadeSelectionListBean cascadeSelectionListBean : list) {
            if (cascadeSelectionListBean.getListID() == listID) {
                return cascadeSelectionListBean;
            } else {
                if (cascadeSelectionListBean.getDependantSelectionLists() != null && cascadeSelectionListBean.getDependantSelectionLists().size() > 0) {
                    drlCascadeSelectionListBean selectionListBean = getSelectionListBean(listID, cascadeSelectionListBean.getDependantSelectionLists());
                    if (selectionListBean != null) {
                        return selectionListBean;
                    }

                }
            }
        }
        return null;
    }
    
    /**
     * Builds "key=value&..." from the requested calculated values, URL-encoded as UTF-8; a missing
     * value becomes "". If objectId was not requested, the source object ID is appended unencoded.
     * For example, ["name"] with name "A B" and source "1.2" gives "name=A+B&objectId=1.2". The
     * trailing '&' is trimmed, and nothing appended gives "".
     */
    private String constructTargetURL(ArrayList<String> valuesToAppendToURL, drlCascadeBean cascadeBeanObj) {
        StringBuilder urlParams = new StringBuilder();
        String urlArgs = "";
        boolean includeObjectId = true;

        if (valuesToAppendToURL != null && !valuesToAppendToURL.isEmpty()) {
            if (valuesToAppendToURL.size() > 0) {
                for (String param : valuesToAppendToURL) {
                    String paramValue = cascadeBeanObj.getFullCalculatedValues().get(param);
                    if (paramValue == null) {
                        paramValue = "";
                    }
                    urlParams.append(param).append("=");
                    try {
                        paramValue = URLEncoder.encode(paramValue, "UTF-8");
                    } catch (UnsupportedEncodingException ex) {
                        // If encoding fails, the error is logged and the raw value is appended
                        // instead.
                        log.error("URL Encoding issue for value " + paramValue, ex);
                    }
                    urlParams.append(paramValue).append("&");
                    if (param.equals("objectId")) {
                        includeObjectId = false;
                    }
                }
            }
        }

        if (includeObjectId && getSourceObjectID() != null && !getSourceObjectID().isEmpty()) {
            urlParams.append("objectId=").append(getSourceObjectID()).append("&");
        }

        String paramsAsString = urlParams.toString();

        if (paramsAsString.endsWith("&")) {
            urlArgs = paramsAsString.substring(0, paramsAsString.length() - 1);

        }
        return urlArgs;
    }



    /**
     * Values are parsed for completion before copy values run, so the copy step reads values that
     * were only calculated on completion.
     */
    private void calculateOnCompletion (drlCascadeBean cascadeBean) throws drApplicationException {


        calculateOnCompletion (cascadeBean, cascadeBean.getSelectionLists());

        calculateOnCompletionTopLevelCopyValues (cascadeBean) ;
    }

     /**
      * Per-list copy values run first, in post-order over the tree. Then the cascade-level copy
      * list, built from the cascade object ID, applies its own copies, but only when it has
      * updates to perform.
      */
     private void calculateOnCompletionTopLevelCopyValues (drlCascadeBean cascadeBean) throws drApplicationException {
    	try {
    		
    		calculateOnCompletionCopyValues(cascadeBean, cascadeBean.getSelectionLists());
    		
           	drlCascadeSelectionTopLevelCopyValuesListObject topLevelCopyValuesList = new drlCascadeSelectionTopLevelCopyValuesListObject(this, cascadeBean.getCascadeObjectId());
           	
	        if (topLevelCopyValuesList.hasCopyValueUpdatesToPerform()) {
     	       	//Update Values once cascade is complete 
     	       	drlCascadeSelectionListBean  listBean = topLevelCopyValuesList.RetrieveSelectionList(cascadeBean);
     	       	topLevelCopyValuesList.copyValuesOnCompletion(cascadeBean, listBean);
	        }
	        
        } catch (matrix.util.MatrixException e) {
            throw new drApplicationException(e.getMessage(), e);
        }
    }
     
    private void calculateOnCompletionCopyValues (drlCascadeBean cascadeBean, ArrayList<drlCascadeSelectionListBean> dependantSelectionLists) throws drApplicationException {
		for (drlCascadeSelectionListBean dependantListBean : dependantSelectionLists) {
			calculateOnCompletionCopyValues(cascadeBean, dependantListBean);
		}
    }

	/**
	 * Post-order, matching updateCopyValues: dependants copy before their parent.
	 */
	private  void calculateOnCompletionCopyValues(drlCascadeBean cascadeBean, drlCascadeSelectionListBean listBean) throws drApplicationException {
    	calculateOnCompletionCopyValues(cascadeBean, listBean.getDependantSelectionLists());
    	
        drlCascadeSelectionBaseObject cascadeSelectionObj = getSelectionObject(listBean.getObjectId());
        
        cascadeSelectionObj.copyValuesOnCompletion(cascadeBean, listBean);
		
	}
     
     
    private void calculateOnCompletion (drlCascadeBean cascadeBean, ArrayList<drlCascadeSelectionListBean> dependantSelectionLists) throws drApplicationException {
        
        for (drlCascadeSelectionListBean dependantListBean : dependantSelectionLists) {
            calculateOnCompletion(cascadeBean, dependantListBean);
        }
    }



    /**
     * Pre-order: a flagged list is parsed before its dependants. The recursion continues into
     * dependants even when this list is not flagged.
     */
    private void calculateOnCompletion(drlCascadeBean cascadeBean, drlCascadeSelectionListBean listBean) throws drApplicationException {
        if (listBean.isCalculateOnCompletion()) {   // calculate value not already calculated only if calculateOnCompletion is set.
           drlCascadeSelectionBaseObject cascadeSelectionObj = getSelectionObject(listBean.getObjectId());
           cascadeSelectionObj.ParseValueOnCompletion(cascadeBean, listBean);
        }
        calculateOnCompletion(cascadeBean, listBean.getDependantSelectionLists());
    }



}
