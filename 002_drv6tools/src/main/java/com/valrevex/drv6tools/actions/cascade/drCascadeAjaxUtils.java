package com.valrevex.drv6tools.actions.cascade;

import com.valrevex.drv6tools.Result;
import com.valrevex.drv6tools.actions.drCascadeAction;
import com.valrevex.drv6tools.cascade.beans.drlCascadeBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeOptionBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeReturnUpdateListBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeSelectionListBean;
import com.valrevex.drv6tools.cascade.drlCascadeManager;
import com.valrevex.drv6tools.cascade.drlCascadeModeEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.eFunctionType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import matrix.db.Context;

import org.apache.log4j.Logger;

public class drCascadeAjaxUtils
{	
    private static final Logger logger = Logger.getLogger(drCascadeAjaxUtils.class);
    
	
	/**
	 * Builds the full cascade for the object and returns it as pretty-printed JSON. Application
	 * errors are rethrown unchanged; any other exception also propagates, because only
	 * drApplicationException is caught here.
	 */
	public String retrieveTopLevelList(matrix.db.Context context, String objectID, String drtoolsKey, String mode) throws Exception
    {        
        try
        {
        	logger.debug("Cascade retrieveTopLevelList start");
	        Gson gson = new GsonBuilder().setPrettyPrinting().create();
			String json = "";
			
			drlCascadeManager cascadeManager = new drlCascadeManager(context,objectID,drtoolsKey,eFunctionType.server);	
	    	drlCascadeBean cascadeBeanObj = cascadeManager.RetrieveSelectionList(objectID,drtoolsKey,mode);
				
			
			// Convert java object to JSON format,
			// and returned as JSON formatted string
			json = gson.toJson(cascadeBeanObj);
			 logger.debug("Cascade retrieveTopLevelList complete");
			return json;
        }
        catch(drApplicationException ex)
        {
        	throw ex;
        }
    }
	
	
	public String updateList(Context context, String listIDString, String displayValue, String internalValue, String jsonCascadeBeanString) throws Exception{
		
		int listID = 0;
		// A missing or non-numeric list id leaves listID at 0, so list 0 is looked up instead of
		// failing here.
		try{listID = Integer.parseInt(listIDString);}catch(NumberFormatException e){};
		logger.debug("Cascade updateList start.");		
		
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
		String json = "";
		
		// ------------------------
		//Step1: Create the return object
		// ------------------------
		drlCascadeReturnUpdateListBean returnBean = new drlCascadeReturnUpdateListBean();
		
		// Any failure from here on is reported inside the returned JSON with error flags, message
		// and stack trace, never thrown to the caller.
		try{
			
			
			// ------------------------
			//Step2: Get Selected Option on Selection List
			// ------------------------
			drlCascadeBean cascadeBeanObj =  gson.fromJson(jsonCascadeBeanString, drlCascadeBean.class);

			// The manager is built from the bean sent back by the client, not reloaded by object
			// id, so the client's JSON is the state being updated.
			drlCascadeManager cascadeManager = new drlCascadeManager(context,cascadeBeanObj);
			cascadeManager.setClientConnection(true);


			//Set the selected value on the corresponding list
			drlCascadeSelectionListBean updatedList = cascadeManager.getSelectionListBean(listID, cascadeBeanObj);
			drlCascadeOptionBean option = new drlCascadeOptionBean(displayValue,internalValue);
			updatedList.setSelectedOption(option);
			updatedList.setSelectionChanged(true);
			
			// Calculated values on the changed list are cleared before the full update, so that
			// values from the previous selection do not survive the recalculation.
			updatedList.getCalculatedValues().clear();
			updatedList.getCalculatedDisplayValues().clear();
			
			
			//Run a full update of the cascade bean
			cascadeBeanObj = cascadeManager.UpdateSelectionList(cascadeBeanObj);
			//go get the correct updated list after calculations
			updatedList = cascadeManager.getSelectionListBean(listID, cascadeBeanObj);

			// ------------------------
			//Step3: Set the new values onto the return bean
			// ------------------------
			returnBean.setUpdateList(updatedList);
			// Cascade-wide state such as the counter, completion flags and full calculated values
			// is copied after the update, because the update can change lists other than the one
			// selected.
			returnBean.setListCounter(cascadeBeanObj.getListCounter());
			returnBean.setSelectionComplete(cascadeBeanObj.isSelectionComplete());
			returnBean.setFinalSelectionOK(cascadeBeanObj.isFinalSelectionOK());
			returnBean.setFinalSelectionMessage(cascadeBeanObj.getFinalSelectionMessage());
			returnBean.setFullCalculatedValues(cascadeBeanObj.getFullCalculatedValues());
			returnBean.setFullCalculatedDisplayValues(cascadeBeanObj.getFullCalculatedDisplayValues());
				
		}catch (Exception e){
			returnBean.setErrorOccured(true);
			returnBean.setErrorMessage(e.getMessage());
			returnBean.setErrorFullDetails(drUsefulFunctions.joinStackTrace(e));
		}
		
		
		// Convert java object to JSON format,
		// and returned as JSON formatted string
		
		json = gson.toJson(returnBean);
		logger.debug("Cascade updateList complete");
		return json;
	}	
	
	/**
	 * Allow the cascade to generate an object or related object from the final selections recorded within the cascade Bean
	 * It will set an action in the drCascade Action to say what to do after this server side call 
	 * 
	 * @param context
	 * @param cascadeAction
	 * @throws Exception
	 */
	public void completeSelection(Context context, drCascadeAction cascadeAction) throws Exception{
		String targetUrl = "";
		logger.debug("Cascade completeSelection start");
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        
        String json = cascadeAction.getJson();		
        
        //Build the cascadeBean from the JSON held on the action
		drlCascadeBean cascadeBeanObj = gson.fromJson(json, drlCascadeBean.class);
		// UpdateCalculatedValues must run before CompleteSelection, otherwise the created object
		// gets stale calculated values.
		drlCascadeManager cascadeManager = new drlCascadeManager(context,cascadeBeanObj);
		
		//Update the calcualted values and display values on the cascadeBeanObj
		//so that the correct values are written to the newly created object
		cascadeManager.UpdateCalculatedValues( cascadeBeanObj);
		
		//Create an Object based on the given criteria
	    Result result = cascadeManager.CompleteSelection(cascadeBeanObj);
	    
	    
	    //if post processUrl has a value we need to forward to it
	    if (result != null)
	    {
	      targetUrl = result.postProcessURL;
	    }	    

		//Record on the action which operation was performed for the cascade mode
	    String mode =  cascadeBeanObj.getMode();
	             
	    // The mode string is converted to the enum so the switch can pick the operation. A mode
	    // matching no case falls through the switch and records no operation on the action.
	    drlCascadeModeEnum modeEnum = drlCascadeModeEnum.fromString(mode);
	    
	    switch(modeEnum){
	    	
	    	case Add:
	    		cascadeAction.setOperationPerformed("Add");
	    		cascadeAction.setObjectID(cascadeBeanObj.getCreatedObjectId());
	    		// For Add, the action gets the new object's id and its type, name and revision
	    		// joined by commas, for use on the client side after completion.
	    		drContext drcontext = new drContext(context);
	    		drBusinessObject newlyCreatedOBject = new drBusinessObject(drcontext,cascadeBeanObj.getCreatedObjectId());
	    		cascadeAction.setObjectTNR(newlyCreatedOBject.getTNR(","));
	    		
				
				//Set the newly created Object onto the action
	    		//so we can use it to work out what to do on the client side after completion
				break;
		
			case Update: 
				cascadeAction.setOperationPerformed("Update");
				break;
			
			case  Forward:
				cascadeAction.setOperationPerformed("Forward");
				// targetUrl stays empty unless CompleteSelection returned a result with a
				// post-process URL.
				cascadeAction.setUrl(targetUrl);
				break;
			case range :
	    		cascadeAction.setOperationPerformed("range");
	    		// In range mode the result output replaces the JSON held on the action, so the
	    		// caller reads the range output from getJson.
	    		cascadeAction.setJson(result.output);
				break;
	     
	    }	    
	    
	    logger.debug("Cascade completeSelection complete");
	    	    
	}
	
}
