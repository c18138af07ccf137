/*
 * Serves the route screens and route triggers of a Matrix/MQL database: it unpacks JPO-packed
 * request maps, finds initiate-route activities and route templates, and builds task lists for the
 * start and approve/reject screens from route settings. It also creates routes for selected
 * objects, writes the chosen assignees onto Route Node connections, and after route events applies
 * promote/demote state changes and dependent activities. Both instance fields point to one
 * drlToolsEnoviaObject, whose Matrix context carries every runMQLCommand call. Route-setting
 * actions run before any task list is built or state changed; a FailAndAbort result stops the
 * rest. Context pushes are paired with pops in finally blocks.
 */
package com.valrevex.drv6tools.route;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.activities.drActivityRelationshipObjects;
import com.valrevex.drv6tools.activities.drInitiateRouteActivity;
import com.valrevex.drv6tools.activities.drRouteSettingDependantActivity;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drBusinessObjects;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipIDsOnlys;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.debug.drLogger;
import com.valrevex.drv6tools.domain.drRoute;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.valrevex.drv6tools.drlToolsEnoviaObject;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.apache.log4j.Logger;

public class drRouteUtil {
	/**
	 * The logger is taken for the runtime class, so a subclass logs under its own name.
	 */
	final Logger log = drLogger.getLogger(this.getClass());
	
	/**
	 * These schema names and setting values are read from drConstants by key once, when the class
	 * loads. The query and select strings below build on them.
	 */
	public static String TYPE_DRLTOOLS_INITIATE_ROUTE_ACTIVITY = drConstants.getValue("drV6Tools.type.InitiateRouteActivity");
	public static String TYPE_DRLTOOLS_ACTIVITY = drConstants.getValue("drV6Tools.type.Activity");
	public static String RELATIONSHIP_DRLTOOLS_ROUTE_SETTING_RELATIONSHIP = drConstants.getValue("drV6Tools.relationship.RouteSettingRelationship");
	public static String RELATIONSHIP_DRLTOOLS_ROUTE_DEPENDANT_ACTIVITY_RELATIONSHIP = drConstants.getValue("drV6Tools.relationship.RouteDependantActivityRelationship");
	public static String ATTRIBUTE_DRL_ROUTE_ACTION_TIMING = drConstants.getValue("drV6Tools.attribute.drlRouteActionTiming");
	public static String ATTRIBUTE_DRL_ROUTE_RESPONSE = drConstants.getValue("drV6Tools.attribute.drlRouteResponse");
	public static String ATTRIBUTE_DRL_ROUTE_RUN_ON_OBJECTS = drConstants.getValue("drV6Tools.attribute.drlRouteRunOnObjects");
	/**
	 * The Start response and the Before/After timings are matched against Route Setting attributes
	 * to pick which setting applies.
	 */
	public static String ROUTE_SETTING_RESPONSE_START = drConstants.getValue("drV6Tools.attribute.drlRouteSetting.Response.Start");
	public static String ROUTE_SETTING_ACTION_TIMING_BEFORE = drConstants.getValue("drV6Tools.attribute.drlRouteSetting.ActionTiming.Before");	
	public static String ROUTE_SETTING_ACTION_TIMING_AFTER = drConstants.getValue("drV6Tools.attribute.drlRouteSetting.ActionTiming.After");
		
	/**
	 * Holds the same drlToolsEnoviaObject as toolsEnoviaObject, typed as drContext. Every MQL call
	 * and business-object load goes through it.
	 */
	private drContext context;
	private drlToolsEnoviaObject toolsEnoviaObject;
	
	/**
	 * Leaves both fields null, so any method that reaches getContext() needs one of the other
	 * constructors.
	 */
	public drRouteUtil(){
	}
	
	/**
	 * Wraps the raw Matrix context once and stores that one wrapper in both fields.
	 */
	public drRouteUtil(Context context){
		drlToolsEnoviaObject toolsEnoviaObject = new drlToolsEnoviaObject(context);
		this.toolsEnoviaObject = toolsEnoviaObject;
		this.context = toolsEnoviaObject;
	}
	
	/**
	 * Also stores the request parameter map on the shared context, where the helper objects built
	 * from this class can read it.
	 */
	public drRouteUtil(Context context, Map<String, String[]> parameterMap){
		drlToolsEnoviaObject toolsEnoviaObject = new drlToolsEnoviaObject(context);
		this.toolsEnoviaObject = toolsEnoviaObject;
		this.context = toolsEnoviaObject;
		this.getContext().setParameterMap(parameterMap);		
	}

	/**
	 * @return the context
	 */
	public drContext getContext() {
		return context;
	}

	/**
	 * @return the toolsEnoviaObject
	 */
	public drlToolsEnoviaObject getToolsEnoviaObject() {
		return toolsEnoviaObject;
	}
	
	//Method to get Route Template details
	public drInitiateRouteResult getInitiateRoute(String[] args) throws drApplicationException {
		drInitiateRouteResult initiateRouteResult = new drInitiateRouteResult();
		String selectedIds = null;
		
		try { 
			HashMap programMap = (HashMap) JPO.unpackArgs(args);	
			String initiateRouteActivityName = (String) programMap.get("drToolsKey");
			selectedIds = (String) programMap.get("emxTableRowId");
			String initialteRouteActivityID = (String) programMap.get("initialteRouteActivityID");
			
			// When the screen passes no activity id, the id is looked up by the activity name,
			// which takes one MQL query.
			if(initialteRouteActivityID == null || "".equals(initialteRouteActivityID)) {
				initialteRouteActivityID = this.getInitialteRouteActivityID(initiateRouteActivityName);
			}
			
			//Get initiate route settings and the route templates for the selected objects
			drInitiateRouteActivity initiateRouteActivity = new drInitiateRouteActivity(this, initialteRouteActivityID);
			drInitiateRouteSettings initiateRouteSettings = initiateRouteActivity.getInitiateRouteSettings();
			// The settings go onto the result before the template lookup, because
			// getRouteTemplateObjects reads its template name and relationship from this same
			// result object.
			initiateRouteResult.setInitiateRouteSettings(initiateRouteSettings);
			initiateRouteResult.setRouteTemplates(getRouteTemplateObjects(selectedIds, initiateRouteResult));
			
		} catch (MatrixException e) {
			throw new drApplicationException("Problem occurred getting initiate route details : " + e.getMessage(), e);
		} catch (drApplicationException e) {
			throw e;
		} catch (Exception e){
			throw new drApplicationException("Problem occurred getting initiate route details : " + e.getMessage(), e);
		}
		return initiateRouteResult;
	}

	/**
	 * Finds every object of the initiate-route-activity type with the given name in any revision,
	 * newest first, and returns the id from the first row. It throws drApplicationException when
	 * there is no row, the first row is empty, or the row has fewer than four fields.
	 */
	public String getInitialteRouteActivityID(String initiateRouteActivityName) throws drApplicationException {
		ArrayList<String> results = null;
		String mqlCommand = null;
		String mqlResult = null;
		log.debug("Getting Initiate Route Activity id for " + initiateRouteActivityName);
				
		try{
			// This text form of the query appears only in error messages. The query that runs
			// below passes type, name and separator as $-parameters.
			mqlCommand = "temp query bus '" + TYPE_DRLTOOLS_INITIATE_ROUTE_ACTIVITY + "' '" + initiateRouteActivityName + "' * orderby -originated select id dump |;";
			
			String mqlOutput = runMQLCommand("temp query bus $1 $2 * orderby -originated select id dump $3", TYPE_DRLTOOLS_INITIATE_ROUTE_ACTIVITY, initiateRouteActivityName, "|");
			ArrayList<String> mqlResults = new ArrayList<String>();
			if(mqlOutput != null && !mqlOutput.isEmpty()){
				// Output is split into one entry per line, accepting both \n and \r\n endings.
				mqlResults.addAll(Arrays.asList(mqlOutput.split("\\r?\\n")));
			}
			if(mqlResults == null || mqlResults.size() <= 0){
				throw new drApplicationException("Failed to find " + TYPE_DRLTOOLS_INITIATE_ROUTE_ACTIVITY + " using name " + initiateRouteActivityName);
			}
			
			// Because of "orderby -originated", the first line is the most recently created
			// matching object.
			mqlResult = mqlResults.get(0);				
			
			if(mqlResult == null || mqlResult.isEmpty()){
				throw new drApplicationException("MQL Result returned invalid result searching for initiate route activity " + initiateRouteActivityName + " using mql command " + mqlCommand );
			}
			
			results = new ArrayList<String>();
			results.addAll(Arrays.asList(mqlResult.split("\\|")));
			
			if(results.size() < 4){
				throw new drApplicationException("MQL result should contain 4 elements '" + mqlResult + "'. Failed searching for initiate route activity " + initiateRouteActivityName + " using mql command " + mqlCommand );				
			}
			
			// Field 3 is the object id of the activity, despite the variable's name.
			String routeTemplateID = results.get(3);
			log.debug("Initiate Route Activity id is " + routeTemplateID);
			
			return routeTemplateID;
		}
		catch(MatrixException e){
			throw new drApplicationException("Problem occurred getting " + TYPE_DRLTOOLS_INITIATE_ROUTE_ACTIVITY + ": " + e.getMessage(), e);
		}				
	}
	
	/**
	 * Builds the set of offered templates from two sources: templates found by name and templates
	 * related to every selected object. It merges them without duplicates, wraps each id as a
	 * drBusinessObject, and sorts the result. When neither source applies, an empty collection is
	 * returned.
	 */
	public drBusinessObjects getRouteTemplateObjects(String selectedIds, drInitiateRouteResult initiateRouteResult) throws drApplicationException {
		ArrayList<String> routeTemplateIDs = null;
		drBusinessObjects routeTemplates = new drBusinessObjects();
		String[] documentIDs = null;		
		try{						
			routeTemplateIDs = new ArrayList<String>();
						
			//Get Route Templates using Route Template Name
			String routeTemplateName = initiateRouteResult.getRouteTemplateName();
			if(routeTemplateName != null && !routeTemplateName.isEmpty()) {
				log.debug("Getting route template ids for " + routeTemplateName);
				// Only Route Templates named routeTemplateName, in any revision, that are in the
				// active state and are the last revision are taken.
				routeTemplateIDs = this.getContext().getListOfBusinessObjectIDs("Route Template", routeTemplateName, "*", "current==" + DomainConstants.STATE_ROUTE_TEMPLATE_ACTIVE + " && " + DomainConstants.SELECT_REVISION + "==last" , 0);
				log.debug("Route template ids are " + routeTemplateIDs);
			}
			else {
				log.debug("Route Template Name value is " + routeTemplateName + ". Hence Route Template search using name is skipped.");
			}
			
			//Get Route Templates using relationship
			String routeTemplateRelationship = initiateRouteResult.getRouteTemplateRelationship();			
			if(routeTemplateRelationship != null && !routeTemplateRelationship.isEmpty()) {				
				// selectedIds must be non-null here; its comma-separated ids are the objects whose
				// related templates are intersected.
				documentIDs = selectedIds.split(",");

				ArrayList<String> relatedRouteTemplateIDs = getRelatedRouteTemplateIDsFromRelationship(documentIDs, routeTemplateRelationship);
				// An empty intersection sets the warning only when more than one object is
				// selected. With a single object and no related template, no message is set.
				if(relatedRouteTemplateIDs.isEmpty()) {
					//Set warning only if multiple objects are selected and no
					//matching route template is found on all selected objects
					if(documentIDs.length > 1) {
						//Set warning message
						initiateRouteResult.setNoRouteFoundMessage(initiateRouteResult.getNoMatchingRouteFoundMessage());
					}
				}
				else {
					log.debug("Found related route template ids..");
					// The merged list comes out of a HashSet, so its order is arbitrary; the sort
					// below gives the result a fixed order.
					routeTemplateIDs = getUniqueValues(routeTemplateIDs, relatedRouteTemplateIDs);
				}
			}
			
			// Fill Initiate Route Result
			for(String routeTemplateID : routeTemplateIDs){
				routeTemplates.add(new drBusinessObject(this.getContext(), routeTemplateID));				
			}
			
			// Sorting after all ids are added keeps the list order independent of how the two
			// sources were merged.
			routeTemplates.sort();
			return routeTemplates;			
		}
		catch(MatrixException ex){
			throw new drApplicationException("Problem occurred getting route templates : " + ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the templates reachable through routeTemplateRelationship from every document, i.e.
	 * the intersection across documents. For example, A has {T1,T2} and B has {T2,T3}. After A the
	 * match is {T1,T2}; after B, retainAll leaves {T2}. The loop stops as soon as the intersection
	 * is empty.
	 */
	private ArrayList<String> getRelatedRouteTemplateIDsFromRelationship(String[] documentIDs, String routeTemplateRelationship) throws drApplicationException {
		ArrayList<String> relatedRouteTemplateIDs;
		drRelationshipIDsOnlys relatedIDsOnlys;
		drBusinessObject document;
		ArrayList<String> matchingTemplateIDs = null;
		matchingTemplateIDs = new ArrayList<String>();
		
		log.debug("Getting matching route template ids using " + routeTemplateRelationship);
		try{
			relatedRouteTemplateIDs = new ArrayList<String>();
			for (int count=0; count < documentIDs.length; count++) {
				log.debug("Getting route template ids for " + documentIDs[count] + " using " + routeTemplateRelationship);
				// Each id is loaded as a business object so its related Route Template ids can be
				// read through the named relationship.
				document = new drBusinessObject(this.getContext(), documentIDs[count]); 
				relatedIDsOnlys = document.getRelatedBusinessObjectIDs(DomainConstants.TYPE_ROUTE_TEMPLATE, routeTemplateRelationship);
				// One list is reused for every document, so it is cleared before this document's
				// targets are added.
				relatedRouteTemplateIDs.clear();
				
				// This only fills anything for the first document. If a later document leaves the
				// intersection empty, the loop breaks before this could refill it.
				if(matchingTemplateIDs.isEmpty()) {
					for (drRelationshipIDsOnly relatedIDsOnly : relatedIDsOnlys) {
						matchingTemplateIDs.add(relatedIDsOnly.getTargetID());
					}
				}
				
				for (drRelationshipIDsOnly relatedIDsOnly : relatedIDsOnlys) {
					relatedRouteTemplateIDs.add(relatedIDsOnly.getTargetID());
				}				
				log.debug("Route template ids are " + relatedRouteTemplateIDs);
				
				// retainAll keeps only ids also related to the current document. Duplicates from
				// the first document stay if they are still present.
				matchingTemplateIDs.retainAll(relatedRouteTemplateIDs);
				// Once nothing is common, no later document can add any back, so the rest are
				// skipped.
				if(matchingTemplateIDs.isEmpty()) {
					break;
				}
			}
			
		}
		catch(MatrixException ex){
			throw new drApplicationException("Problem occurred getting related route template IDs : " + ex.getMessage(), ex);
		}		

		log.debug("Matching route template ids are " + matchingTemplateIDs);
		return matchingTemplateIDs;
	}
	
	/**
	 * Returns the union of both lists with duplicates removed. A null list counts as empty, and
	 * the order of the result is that of a HashSet, not of the inputs.
	 */
	private ArrayList<String> getUniqueValues(ArrayList<String> inputValues1, ArrayList<String> inputValues2){
		ArrayList<String> uniqueValues;
		
		log.debug("Filtering duplicate values in " + inputValues1 + " and " + inputValues2);
		
		uniqueValues = new ArrayList<String>();
		Set<String> tempValues = new HashSet<String>();
		if (inputValues1 != null) tempValues.addAll(inputValues1);
		if (inputValues2 != null) tempValues.addAll(inputValues2);
		uniqueValues.addAll(tempValues);
		
		log.debug("Filtered values are " + uniqueValues);
		
		return uniqueValues;
		
	}
	
	//Prints the demote, promote and task settings
	//of a Route Setting object
	public void getRouteSetting(String[] args) throws drApplicationException{
		
		try {
					
			HashMap programMap = (HashMap) JPO.unpackArgs(args);
			
			String routeSettingID = (String) programMap.get("objectId");
			
			if(routeSettingID != null && !routeSettingID.isEmpty()){
			
				// The Route Setting wrapper loads the promote, demote and task rows that the loops
				// below print.
				drRouteSettingBusinessObject routeSettingBusinessObject = new drRouteSettingBusinessObject(this, routeSettingID);							
				
				for(drRouteSettingPromoteDemoteObject promoteDemoteObject : routeSettingBusinessObject.getDemoteAttachedObjects()){
					System.out.println("getRouteSetting > Demote type = " +promoteDemoteObject.getType()+ " & toState = "+promoteDemoteObject.getToState());
				}
				
				for(drRouteSettingPromoteDemoteObject promoteDemoteObject : routeSettingBusinessObject.getPromoteAttachedObjects()){
					System.out.println("getRouteSetting > Promote type = " +promoteDemoteObject.getType()+ " & toState = "+promoteDemoteObject.getToState());
				}
				
				for(drRouteSettingTask routeSettingTask : routeSettingBusinessObject.getChooseUsersForTasks()){
					System.out.println("getRouteSetting > Tasks drRouteSettingUser = " +routeSettingTask.getTitle());
				}
			}
		} catch (MatrixException e) {
			throw new drApplicationException("Problem occurred getting initiate route details : " + e.getMessage(), e);
		} catch (drApplicationException e) {
			throw e;
		} catch (Exception e){
			throw new drApplicationException("Problem occurred getting initiate route details : " + e.getMessage(), e);
		}				
	}

	//This Method is used for executing
	//Route Setting on Route template object
	//for Start Action
	public drRouteTemplateBusinessObject getRouteTemplateBusinessObject(String[] args) throws drApplicationException{
		
		MapList tasks = null;
		boolean isMatchingRouteNodeFound = false;
		drRouteTasks routeTasks = new drRouteTasks();
		
		drRouteTemplateBusinessObject routeTemplateBusinessObject = new drRouteTemplateBusinessObject(this);
		
		try {
					
			HashMap programMap = (HashMap) JPO.unpackArgs(args);			
			String templateId = (String) programMap.get("templateId");
			
			//MQL select for getting Route Setting
			String routeSettingSelect = "from[" + 
					RELATIONSHIP_DRLTOOLS_ROUTE_SETTING_RELATIONSHIP + "|(" +
					"attribute[" + ATTRIBUTE_DRL_ROUTE_RESPONSE + "]=='" + ROUTE_SETTING_RESPONSE_START + "'" +
					" && " + "attribute[" + ATTRIBUTE_DRL_ROUTE_ACTION_TIMING + "]=='" + ROUTE_SETTING_ACTION_TIMING_BEFORE + "'" + ")]" + 
					".to.id";
			log.debug("Getting route setting id using " + templateId + " route template for response 'Start' and action timing 'Before'");
			
			String routeSettingID = runMQLCommand("print bus $1 select $2 dump", templateId, routeSettingSelect);
			log.debug("Found route setting id. " + routeSettingID);
			
			if(routeSettingID != null && !routeSettingID.isEmpty()){
			
				drRouteSettingBusinessObject routeSettingBusinessObject = new drRouteSettingBusinessObject(this, routeSettingID);				
				
				drBusinessObject currentObject = new drBusinessObject(this.getContext(), templateId);
				//Run "Before Start" Actions
				drlToolsActivityReturnTypesEnum retCode = routeSettingBusinessObject.runActions(routeSettingBusinessObject, null,  currentObject, null, null, null);				
				
				//If Fail and Abort is returned then stop further processing and return back
				//to user
				if(retCode == drlToolsActivityReturnTypesEnum.FailAndAbort){
					routeTemplateBusinessObject.setAbortProcess(true);
					return routeTemplateBusinessObject;
				}
				
				boolean chooseUsersForAllTasks = routeSettingBusinessObject.isChooseUsersForAllTasks();
				log.debug("Choose users for all tasks is " + chooseUsersForAllTasks);
				boolean showOnlyEditableTasks = routeSettingBusinessObject.isShowOnlyEditableTasks();
				log.debug("Show only editable tasks is " + showOnlyEditableTasks);
				boolean showTaskSequence = routeSettingBusinessObject.isShowTaskSequence();
				log.debug("Show task sequence is " + showTaskSequence);
				routeTemplateBusinessObject.setShowTaskSequence(showTaskSequence);
								
				ArrayList<drRouteSettingTask> routeSettingTasks = routeSettingBusinessObject.getChooseUsersForTasks();
				
				log.debug("Gettinng route node details using " + templateId + " route template.");
				// The template id is put under "objectId" because that is the key the
				// getAllRouteTasks JPO reads; the map is then repacked for it.
				programMap.put("objectId", templateId);
				tasks = (MapList)JPO.invoke(this.getContext().context,"emxInboxTask",null,"getAllRouteTasks",JPO.packArgs(programMap), MapList.class);
				// Sorting as integers keeps sequence 10 after sequence 9, which a text sort would
				// not.
				tasks.sort("attribute[" + DomainConstants.ATTRIBUTE_ROUTE_SEQUENCE + "]", "ascending", "integer");
				log.debug("Route node details are " + tasks);								
				
				// Fill route task details
				for (Object routeNodeAttributes : tasks) {
					drRouteTask routeTask = new drRouteTask(this.getContext(), (Map)routeNodeAttributes);
																						
					// With choose-users-for-all-tasks set, every node stays editable and needs no
					// matching task row.
					if(chooseUsersForAllTasks){//Allow to choose users for tasks
						//Do nothing
						//Allow to choose the users
					}
					else { //Find matching settings										
						// A node is editable only if a task row in the setting has the same title.
						// The match is also attached to the task by checkForEditable.
						isMatchingRouteNodeFound = checkForEditable(routeSettingTasks, routeTask);
						if(!isMatchingRouteNodeFound){//If no matching node found for current route node then
							// An unmatched node is either left out entirely or shown greyed out,
							// depending on the show-only-editable flag.
							if(showOnlyEditableTasks){
								continue;
							}
							else{
								routeTask.setDisabled("disabled");
							}	
						}
						
					}
					
					//Check and set the available users for this task
					routeTask.setRouteTaskAssignees(new drRouteTaskAssignees(this.getContext(), routeTask));
							
					routeTasks.add(routeTask);
				}								
				
			}
			
			routeTemplateBusinessObject.setRouteTasks(routeTasks);
	
		} catch (MatrixException e) {
			throw new drApplicationException("Problem occurred getting route template object : " + e.getMessage(), e);
		} catch (drApplicationException e) {
			throw e;
		} catch (Exception e){
			throw new drApplicationException("Problem occurred getting route template object : " + e.getMessage(), e);
		}
		return routeTemplateBusinessObject;
	}	
	
	/**
	 * Looks for the first setting task whose title exactly equals the route node's title. When it
	 * finds one, it attaches that row to routeTask and returns true; otherwise it returns false
	 * and routeTask is unchanged.
	 */
	private boolean checkForEditable(
			ArrayList<drRouteSettingTask> routeSettingTasks, drRouteTask routeTask) throws drApplicationException {
		try {
			String title = routeTask.getRouteNode().getTitle();
			log.debug("Checking " + title + " title value in ChooseUsersForTasks");											
			for (drRouteSettingTask routeSettingTask : routeSettingTasks) {
				if(title.equals(routeSettingTask.getTitle())){
					log.debug("Found " + title + " title value in ChooseUsersForTasks");							
					routeTask.setRouteSettingTask(routeSettingTask);							
						
					return true;
				}
			}		
		}
		catch (drApplicationException e) {
			throw e;
		}
		return false;
	}

	/**
	 * Builds the approve/reject screen's task list from "routeId", "taskId" and "action". It finds
	 * the Route Setting for the current task's route node with a matching response and Before
	 * timing, runs its actions, then lists the route's tasks. Tasks at or before the current
	 * sequence are disabled, as are tasks the setting does not make editable. Without a matching
	 * setting, the task list is empty.
	 */
	public drRouteBusinessObject getRouteBusinessObject(String[] args) throws drApplicationException{
		
		MapList tasks = null;
		String title = null;
		boolean isMatchingRouteNodeFound = false;
		int currentSeqNumber = 0;
		int routeSequence = 1;
		boolean disabled = false;
		drRouteTasks routeTasks = new drRouteTasks();
		
		try {
					
			HashMap programMap = (HashMap) JPO.unpackArgs(args);			
			String routeId = (String) programMap.get("routeId");
			String taskId = (String) programMap.get("taskId");
			String action = (String) programMap.get("action");
			// An action containing a single quote is refused, because the value is placed inside
			// single quotes in the select expression below.
			if(action != null && action.indexOf('\'') >= 0){
				throw new drApplicationException("Invalid action " + action);
			}
			
			drRouteBusinessObject routeBusinessObject = new drRouteBusinessObject(this, routeId);
			
			//Get Current Task Title
			title = runMQLCommand("print bus $1 select $2 dump", taskId, "attribute[" + 
					DomainConstants.ATTRIBUTE_TITLE + "].value");
			
			//MQL select for getting Route Setting
			String routeSettingSelect = "from[" + 
					DomainConstants.RELATIONSHIP_INITIATING_ROUTE_TEMPLATE + "]" + 
					".to[" + DomainConstants.TYPE_ROUTE_TEMPLATE + "]" + 
					".from[" + DomainConstants.RELATIONSHIP_ROUTE_NODE + 
							"|attribute[" + DomainConstants.ATTRIBUTE_TITLE + "]==\"" + title + "\"" +
					"].frommid[" + RELATIONSHIP_DRLTOOLS_ROUTE_SETTING_RELATIONSHIP + "|(" +
					"attribute[" + ATTRIBUTE_DRL_ROUTE_RESPONSE + "]=='" + action + "'" +
					" && " + "attribute[" + ATTRIBUTE_DRL_ROUTE_ACTION_TIMING + "]=='" + ROUTE_SETTING_ACTION_TIMING_BEFORE + "'" + ")]" + 
					".to.id";

			log.debug("Getting route setting id using " + routeId + " route for response " + action + " and action timing 'Before'");
			
			String routeSettingID = runMQLCommand("print bus $1 select $2 dump", routeId, routeSettingSelect);
			log.debug("Found route setting id. " + routeSettingID);
			
			if(routeSettingID != null && !routeSettingID.isEmpty()){
			
				drRouteSettingBusinessObject routeSettingBusinessObject = new drRouteSettingBusinessObject(this, routeSettingID);				
				
				drBusinessObject currentObject = new drBusinessObject(this.getContext(), routeId);
				// Here the task is the parent object and the route is the current object, so the
				// actions can see both.
				drBusinessObject parentObject = new drBusinessObject(this.getContext(), taskId);
				
				//Run "Before Approve" or "Before Reject" Actions
				drlToolsActivityReturnTypesEnum retCode = routeSettingBusinessObject.runActions(routeSettingBusinessObject, parentObject,  currentObject, null, null, null);				

				//If Fail and Abort is returned then stop further processing and return back
				//to user
				if(retCode == drlToolsActivityReturnTypesEnum.FailAndAbort){
					routeBusinessObject.setAbortProcess(true);
					return routeBusinessObject;
				}
				
				boolean chooseUsersForAllTasks = routeSettingBusinessObject.isChooseUsersForAllTasks();
				log.debug("Choose users for all tasks is " + chooseUsersForAllTasks);
				boolean showOnlyEditableTasks = routeSettingBusinessObject.isShowOnlyEditableTasks();
				log.debug("Show only editable tasks is " + showOnlyEditableTasks);
				boolean showTaskSequence = routeSettingBusinessObject.isShowTaskSequence();
				log.debug("Show task sequence is " + showTaskSequence);
				
				routeBusinessObject.setShowTaskSequence(showTaskSequence);
				
				ArrayList<drRouteSettingTask> routeSettingTasks = routeSettingBusinessObject.getChooseUsersForTasks();
								
				log.debug("Gettinng route task details using " + routeId + " route template.");
				programMap.put("objectId", routeId);
				tasks = (MapList)JPO.invoke(this.getContext().context,"emxInboxTask",null,"getAllRouteTasks",JPO.packArgs(programMap), MapList.class);
				tasks.sort("attribute[" + DomainConstants.ATTRIBUTE_ROUTE_SEQUENCE + "]", "ascending", "integer");
				log.debug("Route task details are " + tasks);				
				
				// The current sequence is read from the sorted list, so it is the sequence of the
				// first task that is not complete.
				currentSeqNumber = getCurrentSequenceNumber(tasks);
				
				// Fill route task details
				for (Object routeNodeAttributes : tasks) {
					drRouteTask routeTask = new drRouteTask(this.getContext(), (Map)routeNodeAttributes);
																						
					// A non-numeric Route Sequence raises NumberFormatException, which the generic
					// catch wraps.
					routeSequence = Integer.parseInt(routeTask.getRouteNode().getRouteSequence());
					disabled = false;
					// Example: sequences 1 (Complete), 2 (active) and 3. The current sequence is
					// 2, so tasks 1 and 2 are disabled, and only task 3 is checked against the
					// setting.
					if(routeSequence <= currentSeqNumber){ //If sequence or completion status has been done
						disabled = true;
					}				
					else if(chooseUsersForAllTasks){//Allow to choose users for tasks
						//Do nothing
						//Allow to choose the users
					}
					else { //Find matching settings										
						isMatchingRouteNodeFound = checkForEditable(routeSettingTasks, routeTask);
						if(!isMatchingRouteNodeFound){//If no matching node found for current route node then
							disabled = true;								
						}					
					}

					// Disabled tasks are dropped when only editable tasks are shown; otherwise
					// they are kept and marked "disabled".
					if(disabled){
						if(showOnlyEditableTasks){
							continue;
						}
						else{
							routeTask.setDisabled("disabled");
						}						
					}
					
					//Check and set the available users for this task
					routeTask.setRouteTaskAssignees(new drRouteTaskAssignees(this.getContext(), routeTask));
					
					routeTasks.add(routeTask);
				}								
				
			}
			
			routeBusinessObject.setRouteTasks(routeTasks);
			return routeBusinessObject;

		} catch (MatrixException e) {
			throw new drApplicationException("Problem occurred getting route objects : " + e.getMessage(), e);
		} catch (drApplicationException e) {
			throw e;
		} catch (Exception e){
			throw new drApplicationException("Problem occurred getting route objects : " + e.getMessage(), e);
		}
		
	}

	/**
	 * Walks the tasks in the given order and returns the Route Sequence of the first one whose
	 * state is not the inbox task Complete state. For a null list, an empty list, or a list where
	 * every task is complete, it returns 1.
	 */
	private int getCurrentSequenceNumber(MapList tasks) throws drApplicationException {

		Map taskDetails;
		int currentSequence = 1;
		
		log.debug("Getting current Route Sequence in " + tasks);
		if (tasks != null) {
			for (Object taskInfo : tasks) {
				taskDetails = (Map) taskInfo;
				
				//If task is completed then move to next Route Node
				if(DomainConstants.STATE_INBOX_TASK_COMPLETE.equals((String)taskDetails.get(DomainConstants.SELECT_CURRENT))) {
					continue;
				}
				
				// Only the first non-complete task matters, which relies on the caller having
				// sorted the list by sequence.
				currentSequence = Integer.parseInt((String) taskDetails.get("attribute[" + DomainConstants.ATTRIBUTE_ROUTE_SEQUENCE + "]"));
				break;
			}
		}
		
		log.debug("Found current Route Sequence. Route Sequence is " + currentSequence);
		
		return currentSequence;
	}
	
	/**
	 * Method is used to update assignees on the tasks of a
	 * route as per the assignees selected by user
	 * 
	 * @param args Java packed arguments
	 * @throws drApplicationException Exception generated if there is any issue
	 *                       during updating assignees on route tasks.
	 */
	public void updateAssigneesOnRouteTasks(String[] args) throws drApplicationException {
		drRouteBusinessObject routeBusinessObject = null;
		drRouteTasks routeTasks = null;
		
		String routeId = "";
		String taskName = "";
		
		log.debug("Starting update assignees on route tasks");
		try {			
			HashMap programMap = (HashMap) JPO.unpackArgs(args);
			routeId = (String)programMap.get("routeId");			
			log.debug("Creating Route Business object");
			routeBusinessObject = this.getRouteBusinessObject(args);
			if(routeBusinessObject.isAbortProcess()){
				throw new drApplicationException("Route setting actions returned fail and abort, assignees of route " + routeId + " are not updated");
			}
			
			log.debug("Getting list of tasks connected with Route");
			// Only tasks that getRouteBusinessObject kept are updated. Hidden tasks are skipped,
			// but disabled tasks that are still shown are processed too.
			routeTasks = routeBusinessObject.getRouteTasks();
			
			// Assignees are written only when a routeId came in the request.
			if(routeId != null && !routeId.isEmpty()){
				for(drRouteTask task : routeTasks){
					taskName = task.getRouteNode().getTitle();
																		
					log.debug("Updating assignee of task '" + taskName +"' of route '" + routeId + "'");
					updateAssigneesOnRouteTasks(programMap, routeId, taskName, null);
				}
			}
				
			log.debug("Route task assignees updated successfully.");
		}
		catch (MatrixException e) {
			throw new drApplicationException("Problem occurred updating assignees on route tasks : " + e.getMessage(), e);
		} catch (drApplicationException e) {
			throw e;
		} catch (Exception e){
			throw new drApplicationException("Problem occurred updating assignees on route tasks : " + e.getMessage(), e);
		}
		
	}

	/**
	 * Creates routes from "templateId" for the comma-separated ids in "emxTableRowId", either one
	 * route per object or one shared route. It then writes the chosen assignees on each new route
	 * and starts them when "isAutoStart" is true. It returns the created routes in creation order.
	 */
	public ArrayList<drRoute> createNewRoute(String[] args) throws drApplicationException{
		drRoute route = null;
		String tableRowId, templateId, routeDescription;
		ArrayList<String> objectIds;
		ArrayList<drRoute> returnList = new ArrayList<drRoute>();
		try {
			log.debug("Starting create route from Start Approval Route");
			HashMap programMap = (HashMap) JPO.unpackArgs(args);
			
			tableRowId = (String) programMap.get("emxTableRowId");			
			templateId = (String) programMap.get("templateId");
			String isOneRoutePerObject = (String) programMap.get("isOneRoutePerObject");
			routeDescription = (String) programMap.get("routeDescription");
			String autoStart = (String)programMap.get("isAutoStart");
			String initialteRouteActivityID = (String)programMap.get("initialteRouteActivityID");
			
			boolean isAutoStart= false;
			// An absent, empty or literal "null" value leaves auto start off. Boolean.valueOf is
			// true only for "true" in any letter case.
			if(autoStart != null && !autoStart.equals("") && !"null".equals(autoStart))
				isAutoStart = Boolean.valueOf(autoStart);
			
			StringList objectIdList;
			log.debug("Preparing Documents list using the selected documents " + tableRowId);
			objectIdList = FrameworkUtil.split(tableRowId,",");
			log.debug("Documents list prepared " + objectIdList);
			
			//Create routes for the selected documents
			if(isOneRoutePerObject != null && !isOneRoutePerObject.equals("") && isOneRoutePerObject.equalsIgnoreCase("true")){
				log.debug("Setting oneRoutePerObject is " + isOneRoutePerObject + ". Creating one route per documents selected. " );
				for (int i = 0; i < objectIdList.size(); i++) {
					objectIds = new ArrayList<String>();
					objectIds.add((String)objectIdList.get(i));
					log.debug("Creating route for document " + (String)objectIdList.get(i));
					route = createRoute(templateId, routeDescription, objectIds, initialteRouteActivityID);
					log.debug("Route " + route.getName() + " created for document " + (String)objectIdList.get(i));
					
					returnList.add(route);					
				}
			}
			else{
				log.debug("Setting oneRoutePerObject is " + isOneRoutePerObject + ". Creating one route for documents selected.");									
				objectIds = new ArrayList<String>();
				objectIds.addAll(objectIdList);
				log.debug("Creating route for all document selected :" + objectIds);
				route = createRoute(templateId, routeDescription, objectIds, initialteRouteActivityID);
				log.debug("Route " + route.getName() + " created.");
				returnList.add(route);
			}
			
			log.debug("Starting update assignees on newly created routes");
			// The map is repacked because getRouteTemplateBusinessObject unpacks its own copy.
			// That call reads templateId from it and runs the template's Before Start actions
			// again, after the routes exist.
			updateAssigneesOnRouteTasks(JPO.packArgs(programMap), returnList, isAutoStart);
			log.debug("Assignees updated successfully.");
		}
		catch (MatrixException e) {
			throw new drApplicationException("Problem occurred during create routes : " + e.getMessage(), e);
		} catch (drApplicationException e) {
			throw e;
		} catch (Exception e){
			throw new drApplicationException("Problem occurred during create routes : " + e.getMessage(), e);
		}

		return returnList;
	}

	/**
	 * Loads the initiate-route activity on each call and creates the route from the template with
	 * the activity's purpose, member restriction, completion action, auto-stop-on-rejection and
	 * base state. The objects in objectIds become its content. The description is set afterwards,
	 * and save() then writes it to the new route.
	 */
	private drRoute createRoute(String routeTemplateId, String routeDescription, ArrayList<String> objectIds, String initialteRouteActivityID) throws drApplicationException {
		
		drRoute route = new drRoute(this.getContext());
		try {
			
			drInitiateRouteActivity initiateRouteActivity = new drInitiateRouteActivity(this, initialteRouteActivityID);
			
			route.createNewRoute(routeTemplateId, initiateRouteActivity.getRouteBasePurpose(), initiateRouteActivity.getRouteRestrictMembers(), initiateRouteActivity.getRouteCompletionAction(), initiateRouteActivity.getRouteAutoStopOnRejection(), initiateRouteActivity.getRouteBaseState(), objectIds);
			log.debug("Setting description " + routeDescription + " on route " + route.getName());
			route.setDescription(routeDescription);
			route.save();

			return route;
		}
		catch (drApplicationException e) {
			throw e;
		}
		catch (MatrixException e) {
			throw new drApplicationException("Problem occurred creating initiate route activity object : " + e.getMessage(), e);
		}

	}	
	
	/**
	 * Takes the template's task list once and applies it to every new route: for each task title
	 * it writes the assignee chosen under that title. When isAutoStart is set, each route is
	 * started only after its own assignees are written.
	 */
	private void updateAssigneesOnRouteTasks(String[] args, ArrayList<drRoute> routeList, boolean isAutoStart) throws drApplicationException {
		drRouteTemplateBusinessObject rtBusinessObject = null;
		drRouteTasks routeTasks = null;
		
		String routeObjectId = "";		
		String taskName = "";
		
		try {			
			HashMap programMap = (HashMap) JPO.unpackArgs(args);
			log.debug("Creating Route Template object");
			rtBusinessObject = this.getRouteTemplateBusinessObject(args);
			
			log.debug("Getting list of tasks connected with Route template");
			routeTasks = rtBusinessObject.getRouteTasks();
			for (drRoute newRoute : routeList) {
				routeObjectId = newRoute.getObjectID();
				if(routeObjectId != null && !routeObjectId.equals("")){
					for(drRouteTask task : routeTasks){
						taskName = task.getRouteNode().getTitle();
																			
						log.debug("Updating assignee of task '" + taskName +"' of route '" + newRoute.getName() + "'");
						updateAssigneesOnRouteTasks(programMap, routeObjectId, taskName, null);
					}
				}
				if(isAutoStart)
					newRoute.startRoute();
			}
		}
		catch (MatrixException e) {
			throw new drApplicationException("Problem occurred updating assignees on route tasks : " + e.getMessage(), e);
		} catch (drApplicationException e) {
			throw e;
		} catch (Exception e){
			throw new drApplicationException("Problem occurred updating assignees on route tasks : " + e.getMessage(), e);
		}
		
	}
	
	/**
	 * Points the Route Node connection titled taskName on the route at the chosen person, when the
	 * request gives a person for that task. The assignee comes from programMap under key when one
	 * is given, otherwise under taskName. Values that are empty or start with "role_" are left
	 * alone here, as are names that are not a person.
	 */
	private void updateAssigneesOnRouteTasks(HashMap programMap, String routeObjectId, String taskName, String key) throws drApplicationException {
		
		String routeNodeId = "";
		String taskAssignee = "";
		String mqlCommand = "";
		String mqlcmd, cmd;
		boolean isPerson, isContextPushed = false;
		try {			
			
			//MQL select for getting Route Node ID
			mqlCommand = "from[Route Node|attribute[Title]==\"" + taskName + "\"]" + 
					".physicalid";
					
			routeNodeId = runMQLCommand("print bus $1 select $2 dump", routeObjectId, mqlCommand);
			
			if(taskName != null && !taskName.equals("")){
				if(key != null && !key.isEmpty()){
					taskAssignee = (String)programMap.get(key);
				}
				else{
					taskAssignee = (String)programMap.get(taskName);						
				}
				log.debug("Assignee for task '" + taskName + "' is '" + taskAssignee + "'");
				if(taskAssignee != null && !taskAssignee.equals("") && !taskAssignee.startsWith("role_")){
					mqlcmd = "print user $1 select isaperson dump $2";
					cmd = runMQLCommand(mqlcmd, taskAssignee, "|");
					// The isaperson select yields TRUE for person users, so groups and roles
					// entered as names are not assigned.
					isPerson = "TRUE".equalsIgnoreCase(cmd) ? true : false;
					
					if(isPerson){
						log.debug("Selected '"+taskAssignee+"' is person and assigning to task '" + taskName + "'");									
						//Update Assignee on Route Node
						mqlcmd = "temp query bus $1 $2 * select id dump $3";
						// Dumped rows are type|name|revision|id. Exactly four fields means one
						// Person row, and field 3 is its id; any other count leaves the connection
						// unchanged.
						String personId = runMQLCommand(mqlcmd, "Person", taskAssignee, "|");
						StringList personIds = FrameworkUtil.split(personId, "|");
						
						if(personIds.size() == 4){
							personId = (String)personIds.get(3);
							//Route node connection modification requires change in context
							this.getContext().PushContext();
							isContextPushed = true;
							
							// The connection's end moves to the person, the Route Task User
							// attribute is cleared, and Route Node ID is set to the connection's
							// own physical id.
							runMQLCommand("modify connection $1 to $2", routeNodeId, personId);
							runMQLCommand("modify connection $1 $2 $3", routeNodeId, DomainConstants.ATTRIBUTE_ROUTE_TASK_USER, "");
							runMQLCommand("modify connection $1 $2 $3", routeNodeId, DomainConstants.ATTRIBUTE_ROUTE_NODE_ID, routeNodeId);
							log.debug("'" + taskAssignee + "' is assigned to task '" + taskName + "'");
						}				
					}
				}			
			}			
		} 
		catch (MatrixException e) {
			throw new drApplicationException("Problem occurred updating assignees on route tasks : " + e.getMessage(), e);
		} catch (drApplicationException e) {
			throw e;
		} catch (Exception e){
			throw new drApplicationException("Problem occurred updating assignees on route tasks : " + e.getMessage(), e);
		} finally {
			//Restore the context changed for the route node connection modification
			if(isContextPushed){
				this.getContext().PopContext();
			}
		}
	}
	
	/**
	 * Runs an MQL command on the wrapped Matrix context, substituting commandArgs for $1, $2 and
	 * so on in order.
	 */
	private String runMQLCommand(String command, String... commandArgs) throws MatrixException {
		return MqlUtil.mqlCommand(this.getContext().context, command, commandArgs);
	}
	
	
	/**
	 * Runs the actions of the route setting configured for the route and timing,
	 * changes the state of the objects connected with the route as per the
	 * promote demote settings in the Route Setting and runs the Route Setting
	 * Dependent Activities.
	* 
	* @param args id of route or inbox task, followed by the action timing
	* @return int 1 if the route setting actions return Fail and Abort, 0 otherwise
	* @throws drApplicationException Exception generated if there is any issue
	*          during changing state of objects.
	*/
	public int performConfiguredRouteActions(String[] args) throws drApplicationException {
		ArrayList<drRelationshipObject> documents;
		drRoute route = null;
		String routeId = null;
		String templateId;
		String routeSettingID;
		drInboxTask inboxTask = null;
		String type, timing;
		drBusinessObject parentObject = null;
		
		try {
			routeId = args[0];
			timing = args[1];
			routeSettingID = "";
			
			log.debug("Performing configured route actions based on route settings");			
			if (routeId == null || routeId.equals("") || routeId.equals("null")){
				return 0;
			}
			
			documents = new ArrayList<drRelationshipObject>();						
			type = runMQLCommand("print bus $1 select type dump", routeId);
			log.debug("Type of the object is '" + type + "'");
									
			// Only an Inbox Task is resolved to its route; any other id is treated as the route
			// itself.
			if ((type != null && !type.equals("") && !type.equals("null")) &&  type.equals(DomainConstants.TYPE_INBOX_TASK)){
				inboxTask = new drInboxTask(this.toolsEnoviaObject, routeId);
				parentObject = new drBusinessObject(this.getContext(), routeId);
				routeId = inboxTask.getRouteId();
				log.debug("Fetching title, status and route id from '" + type + "' \n Title: " + inboxTask.getTitle() + "\n Status: " + inboxTask.getApprovalStatus() + "\n Route ID: " + routeId);				
			}
			// The id is checked again because a task with no route yields no id here.
			if(routeId == null || routeId.equals("") || routeId.equals("null")) {
				return 0;
			}
								
			route = new drRoute(this.getContext(), routeId);
			// The route's content objects are the documents that promote/demote rows may change
			// later.
			documents = route.getContentObjects();
			log.debug("Document connected to route " + route.getName() + " are :");
			for (drRelationshipObject document : documents)
				log.debug(document.toString());			
			
			//Fetch Route Template Id
			templateId = route.getRouteTemplateId();
			log.debug("Route Template connected to route " + routeId + " :" + templateId);
			if(templateId == null || templateId.equals("") || templateId.equals("null")) {
				return 0;
			}
			//Fetch Route Setting Id
			if ((inboxTask==null || inboxTask.getApprovalStatus() == null || inboxTask.getApprovalStatus().equals("") || inboxTask.getApprovalStatus().equals("null")) || !type.equals(DomainConstants.TYPE_INBOX_TASK)){
				routeSettingID = route.getRouteSettingObjectId(timing);								
			}
			else{
				routeSettingID = inboxTask.getRouteSettingObjectId(route, timing);
			}
			log.debug("Route setting id: " + routeSettingID);
			if(routeSettingID == null || routeSettingID.equals("")) {
				return 0;
			}
			
			drRouteSettingBusinessObject routeSettingBusinessObject = new drRouteSettingBusinessObject(this, routeSettingID);
			
			drBusinessObject currentObject = new drBusinessObject(this.getContext(), routeId);
			//Run the route setting actions
			drlToolsActivityReturnTypesEnum retCode = routeSettingBusinessObject.runActions(routeSettingBusinessObject, parentObject,  currentObject, null, null, null);				
			
			//If Fail and Abort is returned then stop further processing and return back
			//to user
			if(retCode == drlToolsActivityReturnTypesEnum.FailAndAbort){
				return 1;
			}
						
			log.debug("Starting configured actions on documents: " + documents);			
			// State changes run before dependent activities, so those activities see the documents
			// in their new states.
			performConfiguredRouteActions(routeSettingBusinessObject, documents);
			
			runDependentActivitiesOnRouteSettings(routeSettingBusinessObject, route, inboxTask);
			
		} 
		catch (MatrixException e) {
			throw new drApplicationException("Problem occurred during changing state of documens : " + e.getMessage(), e);
		}
		catch (drApplicationException e) {
			throw e;
		} catch (Exception e){
			throw new drApplicationException("Problem occurred during changing state of documens : " + e.getMessage(), e);
		}
		return 0;
	} 

	/**
	 * Applies the setting's promote rows, then its demote rows, to the route's documents. A
	 * document matched by both is handled twice in that order. With the shadow-agent flag set,
	 * both passes run under a pushed context.
	 */
	private void performConfiguredRouteActions(drRouteSettingBusinessObject routeSettingBusinessObject, ArrayList<drRelationshipObject> documents) throws drApplicationException {
		try {
				if(routeSettingBusinessObject.getUseShadowAgent()) {
					this.getContext().PushContext();
				}
				
				if(!routeSettingBusinessObject.getPromoteAttachedObjects().isEmpty()){
					log.debug("Performing promote actions");
					configuredRoutePromoteDemoteActions(routeSettingBusinessObject.getPromoteAttachedObjects(), documents, "Promote");
				}				
				if(!routeSettingBusinessObject.getDemoteAttachedObjects().isEmpty()){
					log.debug("Performing demote actions");
					configuredRoutePromoteDemoteActions(routeSettingBusinessObject.getDemoteAttachedObjects(), documents, "Demote");	
				}
				
			}
		catch (drApplicationException e) {
			throw e;
		} catch (Exception e){
			throw new drApplicationException("Problem occurred during changing state of documens: " + e.getMessage(), e);
		} finally {
			// The flag is read again here, so it must return the same value as before the push for
			// each push to be matched by one pop.
			if(routeSettingBusinessObject.getUseShadowAgent()) {
				this.getContext().PopContext();
			}
		}
	}
	
	/**
	 * This method runs the activities in Route Setting Dependent Activities.
	* 
	* @param routeSettingBusinessObject object of routesetting from where dependent activities need to be run
	* @param route object of route
	* @param inboxTask object of inboxTask
	* @throws drApplicationException Exception generated if there is any issue
	*          during running dependent activities.
	*/
	public void runDependentActivitiesOnRouteSettings(drRouteSettingBusinessObject routeSettingBusinessObject, drRoute route, drInboxTask inboxTask) throws drApplicationException {
		try {

			String title;
			log.debug("Execute Dependant Activities-Start");

			if(routeSettingBusinessObject != null){
				title = "";
				if (inboxTask != null){
					title = inboxTask.getTitle();
				}
				// The dependant-activity helper is built from the setting, the route id and the
				// task title, and supplies the activity list used below.
				drRouteSettingDependantActivity dependantActivities = new drRouteSettingDependantActivity(this,routeSettingBusinessObject,route.getObjectID(),title);
				log.debug("Dependent activities connected to '" + routeSettingBusinessObject.getName() + "' :"+dependantActivities);
				
				drActivityRelationshipObjects relationshipObjects = dependantActivities.getDependantActivities();
				
				dependantActivities.runRouteSettingDependantActions(route,inboxTask,relationshipObjects);
			}
		}
		catch (drApplicationException e) {
			throw e;
		} catch (Exception e){
			throw new drApplicationException("Problem occurred during changing state of documens: " + e.getMessage(), e);
		} 
	}
	
	/**
	 * Method works for Promote and Demote Actions in Route Setting
	 * on route.
	 * 
	 * @param ArrayList<drRouteSettingPromoteDemoteObject> promoteDemoteObjects
	 * @param ArrayList<drRelationshipObject> documents
	 * @param String operation
	 * @throws drApplicationException Exception generated if there is any issue
	 *                       during change of state.
	 */
	public void configuredRoutePromoteDemoteActions(
			ArrayList<drRouteSettingPromoteDemoteObject> promoteDemoteObjects,
			ArrayList<drRelationshipObject> documents, String operation) throws drApplicationException {
		try {
			
			drBusinessObject documentObject = null;

			//Change the state of documents that are connected to route
			//as per the matching promote demote setting
			for (drRelationshipObject relationship : documents) {
				// The target of the route's content relationship is the document whose state may
				// change.
				documentObject = relationship.getTargetBusinessObject();

				if(documentObject!=null && promoteDemoteObjects!=null){					
					log.debug("Fetching route setting object related to document '" + documentObject.getName() + "'");
					drRouteSettingPromoteDemoteObject promoteDemoteObject = getPromoteDemoteSettingForObject(documentObject, promoteDemoteObjects);
					
					if(promoteDemoteObject == null){
						continue; //Check for next object in route's attached object list
					}
					
					//Change the state based on promote action or demote action on attached object										
					changeState(documentObject, promoteDemoteObject);
				}						
			}
		}
		catch (drApplicationException e) {
			throw e;
		} catch (Exception e){
			throw new drApplicationException("Problem occurred during changing state of documens: " + e.getMessage(), e);
		}
		
	}

	/**
	 * Finds the promote demote setting whose policy and type
	 * match the given document.
	 * 
	 * @param drBusinessObject documentObject
	 * @param ArrayList<drRouteSettingPromoteDemoteObject> promoteDemoteObjects
	 * @return matching promote demote setting, null if none matches
	 * @throws drApplicationException Exception generated if there is any issue
	 *                       during matching the settings.
	 */
	public drRouteSettingPromoteDemoteObject getPromoteDemoteSettingForObject(drBusinessObject documentObject,
			ArrayList<drRouteSettingPromoteDemoteObject> promoteDemoteObjects) throws drApplicationException {
		
		drRouteSettingPromoteDemoteObject returnPromoteDemoteObject = null;
		String policy = "";
		String type = "";
		try {			
			for(drRouteSettingPromoteDemoteObject promoteDemoteObject : promoteDemoteObjects){
				type = promoteDemoteObject.getType();
				policy = promoteDemoteObject.getPolicy();
				
				// A literal "null" is treated like an empty value, here and in the checks below.
				if(policy != null && !policy.equals("") && !policy.equals("null")){
					
					//Skip processing next lines for current action row if this is
					//not the same policy on document configured in action row
					if(!policy.equals(documentObject.getPolicy())){
						continue;
					}
				}
				else{
					//Skip action rows without a configured policy
					continue;
				}
				//When policy is matched
				
				//If no type is configured for action row
				//then assume this action row can do state change
				//on documents if policy is matched
				type = promoteDemoteObject.getType();
				if(type == null || type.equals("") || type.equals("null")){
					returnPromoteDemoteObject = promoteDemoteObject;
					break; //Abort the loop and return back to method
				}
				
				//If type is configured for action row
				//then state change can be done on documents if
				//policy is matched and type is matched
				String matchType = runMQLCommand("print bus $1 select $2 dump", documentObject.getObjectID(), "type.kindof[" + type + "]");
				if("TRUE".equalsIgnoreCase(matchType)){
					log.debug("Match found for document '" + documentObject.getName() + "'  with type '" + type + "' defined in route setting");
					returnPromoteDemoteObject = promoteDemoteObject;
					break; //Abort the loop and return back to method
				}											
			}
		}
		catch (MatrixException e) {
			throw new drApplicationException("Problem occurred during changing state of documens: " + e.getMessage(), e);
		}
		catch (drApplicationException e) {
			throw e;
		} catch (Exception e){
			throw new drApplicationException("Problem occurred during changing state of documens: " + e.getMessage(), e);
		}
		
		return returnPromoteDemoteObject;
	}

	/**
	 * Applies one matched row to one document. With a target state that belongs to the policy, the
	 * document is set to it when fromState is empty or equals the current state; a target outside
	 * the policy changes nothing. Without a target state, the document is promoted one step when
	 * fromState is empty or equals the current state.
	 */
	private boolean changeState(drBusinessObject documentObject, drRouteSettingPromoteDemoteObject promoteDemoteObject) throws drApplicationException {
		boolean changeRequired;
		changeRequired = false;
		try {
			ArrayList<String> policyStates = documentObject.getPolicyObject().getStates();
			String currentState = documentObject.getCurrent();
			
			log.debug("States of policy '" + documentObject.getPolicy() + "' are: " + policyStates);

			String toState = promoteDemoteObject.getToState();
			String fromState = promoteDemoteObject.getFromState();
			
			if(toState != null && !toState.equals("") && !toState.equals("null")){

				//Skip processing next lines for current action row if this is
				//not the target state on document configured in action row
				if(policyStates.contains(toState)) {
				
					if(fromState != null && !fromState.equals("") && !fromState.equals("null")){
		
						//Only change the state when the document is in the from state
						if(currentState.equals(fromState)){
							//When 'fromState' and 'toState' is matched, and 'fromState' is not empty then
							//change the state to 'toState' on attached object
							log.debug("Changing state of document '" + documentObject.getName() + "' from '" + fromState + "' to " + toState);
																								
							//Change the state
							documentObject.setState(toState);
						}
					}
					else if(fromState == null || fromState.equals("") || fromState.equals("null")){
						
						//When 'toState' is matched but 'fromState' is empty then
						//change the state to 'toState' on attached object
						log.debug("Changing state of document '" + documentObject.getName() + "' to " + promoteDemoteObject.getToState());
																					
						//Change the state
						documentObject.setState(toState);
					
					}
				}
			}
			else if(toState == null || toState.equals("") || toState.equals("null")){
				
				//If toState is not configured
				if(fromState != null && !fromState.equals("") && !fromState.equals("null")){
	
					//Skip processing next lines for current action row if this is
					//not the from state on document configured in action row
					if(currentState.equals(fromState)){
						//When only 'fromState' and 'policy' is matched, and 'fromState' is not empty then
						//promote the state to 'next' state on attached object
						int stateIndex = policyStates.indexOf(currentState);
						// No promotion from the policy's last state. For states [A, B, C], a
						// document in C (index 2 = size-1) stays put, while one in B is promoted.
						if(stateIndex != (policyStates.size()-1)){
							//If current state is not the last state of the policy
							log.debug("Promoting document '" + documentObject.getName());
																								
							//Promote the state
							documentObject.promote();
						}
					}
				}
				else if(fromState == null || fromState.equals("") || fromState.equals("null")){
					
					//When neither 'fromState' nor 'toState' is configured then
					//promote the state to 'next' state on attached object
					int stateIndex = policyStates.indexOf(currentState);
					if(stateIndex != (policyStates.size()-1)){
						//If current state is not the last state of the policy
						log.debug("Promoting document '" + documentObject.getName());
																							
						//Promote the state
						documentObject.promote();
					}
				}					
			}
									
		} 
		catch (drApplicationException e) {
			throw e;
		} catch (Exception e){
			throw new drApplicationException("Problem occurred during changing state of documens: " + e.getMessage(), e);
		}
		
		return changeRequired;
	}
	
	/**
	 * Method is used to update assignees on route tasks in Tasks view
	 * as per the assignees selected by user
	 * 
	 * @param args Java packed arguments
	 * @throws drApplicationException Exception generated if there is any issue
	 *                       during updating assignees on route tasks.
	 */
	public boolean updateAssigneesOnRouteTasksInTasksView(String[] args) throws drApplicationException {
		HashMap programMap;
		String routeId = "";
		String taskName = "";
		String key = "";
		String value = "";
		
		log.debug("Starting update assignees on route tasks in Tasks view.");
		try {			
			programMap = (HashMap) JPO.unpackArgs(args);										
			
			for (Iterator entryItr = programMap.entrySet().iterator(); entryItr.hasNext();) {
		         Map.Entry pair = (Map.Entry) entryItr.next();
		         key = pair.getKey().toString();
		         // Each value is turned into text with toString, so every entry in the form map
		         // must have a non-null value.
		         value = pair.getValue().toString();
		         
		         if(!key.isEmpty()){
		        	 if (key.contains("#SPLIT#")){
		        		 //Split the assignee combo Box name for task name
		    			//and route id
		    			ArrayList<String> taskList = new ArrayList<String>();
		    			
		    			// Example: "Review#SPLIT#x#SPLIT#1.2.3" gives task "Review" and route
		    			// "1.2.3". A key with fewer than three parts throws, and the catch below
		    			// wraps it.
		    			taskList.addAll(Arrays.asList(key.split("#SPLIT#")));
		    			taskName = taskList.get(0); 
		    			// Quotes and brackets are refused because the task name is placed inside a
		    			// quoted bracket filter when the Route Node is selected.
		    			if(taskName.indexOf('"') >= 0 || taskName.indexOf('[') >= 0 || taskName.indexOf(']') >= 0){
		    				throw new drApplicationException("Invalid task name " + taskName);
		    			}
		    			routeId = taskList.get(2);
		    			
		    			if(routeId != null && !routeId.isEmpty()){
	    					log.debug("Updating assignee of task '" + taskName +"' of route '" + routeId + "'");
	    					// The key is passed so the assignee is read from this same entry. That
	    					// is why the entry is removed only after this call.
	    					updateAssigneesOnRouteTasks(programMap, routeId, taskName, key);
	    				}
		    		}
		         }
		         
		         //Processed entries are removed from the map
		         entryItr.remove();		        
		     }	
			
				
			log.debug("Route task assignees in Tasks view updated successfully.");
		}
		catch (MatrixException e) {
			throw new drApplicationException("Problem occurred updating assignees on route tasks in Tasks view: " + e.getMessage(), e);
		} catch (drApplicationException e) {
			throw e;
		} catch (Exception e){
			throw new drApplicationException("Problem occurred updating assignees on route tasks in Tasks view: " + e.getMessage(), e);
		}
		
		return true;
	}
	
}
