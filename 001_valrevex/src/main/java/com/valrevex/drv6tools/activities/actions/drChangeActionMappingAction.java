/*
 * Copies values onto the content objects of a change action. runThisAction opens a transaction if
 * none is active and calls updateSourceObjectMappingValue. That method finds the change action,
 * either as the current object or from the current content object's physical id, and then its
 * change order and its realized and proposed content objects. For each copy-values setting, it
 * evaluates the mapping text against the change action or against an approver picked from the
 * change action's date-sorted inbox tasks. It writes the result to the target attribute of each
 * content object that has a listed type and passes the action's conditions. Lookups run as MQL
 * commands, whose "|"-separated dump output is read by field position, or as DomainObject
 * related-object queries.
 */
package com.valrevex.drv6tools.activities.actions;

import com.dassault_systemes.enovia.enterprisechangemgt.common.ChangeConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drBusinessObjects;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class drChangeActionMappingAction extends drIfConditionAction {
	
	/**
	 * Settings are applied in list order by updateSourceObjectMappingValue. The getter creates an
	 * empty list when none was set, so an action whose setting gave a null list does nothing per
	 * object instead of failing.
	 */
	private ArrayList<drCopyValuesSetting> copyValues;
	/**
	 * Chooses how the change action is found: "CA" when the current object is the change action,
	 * "ContentObject" when it is a content object. updateSourceObjectMappingValue compares it
	 * ignoring case, while isValidType compares it exactly against an object's type name.
	 */
	private String runningFrom;
	public String getRunningFrom() {
		return runningFrom;
	}
	public void setRunningFrom(String runningFrom) {
		this.runningFrom = runningFrom;
	}
	public ArrayList<drCopyValuesSetting> getCopyValues() {
		if (copyValues == null) {
			copyValues = new ArrayList<>();
		}
		return copyValues;
	}
	public void setCopyValues(ArrayList<drCopyValuesSetting> copyValues) {
		this.copyValues = copyValues;
	}
	public drChangeActionMappingAction(drActionActivity actionActivity,
			drChangeActionMappingActionSetting setting) {
		super(actionActivity, setting);
		this.setCopyValues(setting.getCopyValues());
		this.setRunningFrom(setting.getRunningFrom());
		actionType = drActionTypeEnum.Action;
	}




	@Override
	boolean runThisAction(drToolsRunOnObject runOnObject)
			throws drApplicationException {
		
		log.info("Checking matching type for " + runOnObject.getCurrentObject().getTNR() + " in " + this.getRunningFrom());

		String sRunningFrom = getRunningFrom();

		// Records whether the caller already holds a transaction. Only a transaction opened here
		// is committed or aborted; an outer one is left for its owner to finish.
		boolean transactionActive = false;
		Context context = getActionActivity().drContext().context;
		try {
			transactionActive = context.isTransactionActive();
			if (!transactionActive) {
				// The true argument asks for an update transaction, since content objects are
				// saved further down this call.
				context.start(true);
			}
			updateSourceObjectMappingValue(getActionActivity().drContext(), sRunningFrom, runOnObject);
			if (!transactionActive) {
				context.commit();
			}
		}catch (Exception ex) {
			try {
				// Aborts only when this method opened the transaction and it is still open. A
				// failure of the abort itself is printed, so the original exception is the one
				// wrapped and thrown.
				if (!transactionActive && context.isTransactionActive()) {
					context.abort();
				}
			} catch (MatrixException e) {
				e.printStackTrace();
			}
			throw new drApplicationException("Problem occurred . " + ex.getMessage(), ex);
		}

		// Reached only when no exception occurred, so a normal return is always true; every
		// failure leaves as a drApplicationException.
		return true;
	}
	
	/**
	 * Runs a print bus select of physicalId through drContext. Checked and unchecked failures
	 * alike become a drApplicationException carrying the same message.
	 */
	public String getPhysicalIdOfContextObject(drContext drcontext,String sContextObjId) throws drApplicationException {
		String physicalId= "";
		try {
		Context context = getActionActivity().drContext().context;
		physicalId =  drcontext.getResultFromMQLCommand("print bus "+ sContextObjId +" select physicalId dump",true);
		}
		catch (MatrixException ex) {
			throw new drApplicationException("Problem occurred while getting Physical Id. " + ex.getMessage(), ex);
		}
		catch (Exception ex) {
			throw new drApplicationException("Problem occurred while getting Physical Id. " + ex.getMessage(), ex);
		}
		return physicalId;
		
	}
	
	/**
	 * Any exception raised inside, including the one for an unknown runningFrom value, is
	 * rewrapped with the physical-id message text. That text therefore does not show which step
	 * failed; the cause does.
	 */
	public void updateSourceObjectMappingValue(drContext drcontext, String sRunningFrom, drToolsRunOnObject runOnObject) throws drApplicationException {
		
		String source  ="";
		String mapping = "";
		String parsedMappingValue = "";
		String target = "";
		ArrayList<String> targetTypes  = new ArrayList<String>();
		String targetAttribute = "";
		String sourceName = "";
		String sourceType = "";
		drBusinessObjects contentBusinessObjects = new drBusinessObjects();
		boolean retriveConnectedRoutes	= true;
		MapList mlRouteTasks 	= null;
		Map routeApprover		= null; 
		
		
		try {
			
			drBusinessObject 	changeActionBusinessObject =null;
			drBusinessObject 	changeOrderBusinessObject =null;
			
			if (sRunningFrom != null && sRunningFrom != "" && "CA".equalsIgnoreCase(sRunningFrom)) {
				// In CA mode the current object is the change action itself, and its change order
				// and content are read from it directly.
				changeActionBusinessObject = runOnObject.getCurrentObject();
				log.info("Change Action >>> " + changeActionBusinessObject.getTNR());
				
				changeOrderBusinessObject = this.getConnectedCOObject(drcontext,changeActionBusinessObject.getObjectID());
				log.info("Change Order >>> " + changeOrderBusinessObject.getTNR());
				
				contentBusinessObjects = getContentObjectConnectedToCA(drcontext,changeActionBusinessObject.getObjectID());
				
			}
			else if (sRunningFrom != null && sRunningFrom != "" && "ContentObject".equalsIgnoreCase(sRunningFrom)) {
			
				// In ContentObject mode the change action is found through the Realized
				// Activity.Where path that contains this object's physical id. From there the
				// steps match CA mode.
				String sContextObjId = runOnObject.getCurrentObject().getObjectID();
				log.info("sContextObjId of context object is >>> " + sContextObjId);
				
				/*get physicalID starts here*/
				String physicalId = getPhysicalIdOfContextObject(getActionActivity().drContext(),sContextObjId);
				log.info("physicalId of context object is >>> " + physicalId);
				/*get physicalID ends here*/
				
				/*Get Connected Change Action from Content Object starts here*/
		
				String CAObjId = getConnectedCA(drcontext,physicalId);
				changeActionBusinessObject = new drBusinessObject(drcontext, CAObjId);
				log.info("Change Action >>> " + changeActionBusinessObject.getTNR());
				/*Get Connected Change Action from Content Object ends here*/
				
				/*Get Connected Change Order from Change Action Object starts here*/
				
				changeOrderBusinessObject = this.getConnectedCOObject(drcontext,changeActionBusinessObject.getObjectID());
				log.info("Change Order >>> " + changeOrderBusinessObject.getTNR());
				
				/*Get Connected Change Order from Change Action Object ends here*/
				
				/*get Content object connected to Change Action starts here*/
				
				contentBusinessObjects = this.getContentObjectConnectedToCA(drcontext,changeActionBusinessObject.getObjectID());
				
				/*get Content object connected to Change Action ends here*/
					
			}
			else {
				throw new drApplicationException("Running from variable "+ sRunningFrom + " not recognised");
			}
			//Update mapping value using Work around/business rule starts here
			for (drCopyValuesSetting copyValuesSetting : getCopyValues()) {
				// Reset for each setting. A setting whose source and target match no branch, or
				// whose approver is not found, writes an empty string to the target attribute,
				// never a value left from an earlier setting.
				parsedMappingValue = "";
				
				if (copyValuesSetting!=null) {
					source  		= copyValuesSetting.getSource();
					mapping 		= copyValuesSetting.getMapping();
					log.info("Source >>" + source);
					log.info("Mapping >>" + mapping);

					target			= copyValuesSetting.getTarget();
					targetTypes		= copyValuesSetting.getTargetTypes();
					targetAttribute = copyValuesSetting.getTargetAttribute();
					sourceName		= copyValuesSetting.getSourceName();
					sourceType		= copyValuesSetting.getSourceType();
					
					log.info("Target >>" + target);
					log.info("TargetTypes >>" + targetTypes);
					log.info("TargetAttribute >>" + targetAttribute);
					log.info("sourceName >>" + sourceName);
					log.info("sourceType >>" + sourceType);
					log.info("END------------- >>" );
					if( "CA".equalsIgnoreCase(source) && "Content".equalsIgnoreCase(target)) {
						// Mapping text is evaluated with the change action as its object.
						parsedMappingValue	=	drcontext.parseText(mapping, changeActionBusinessObject);
						log.info("parsedMappingValue >>" + parsedMappingValue);
					}
					else if( "RouteTask".equalsIgnoreCase(source) && "Content".equalsIgnoreCase(target) && !"DesignChecker".equalsIgnoreCase(sourceName) &&
							!"ProdChecker".equalsIgnoreCase(sourceName) && !"StandardChecker".equalsIgnoreCase(sourceName)) {
						// For lastRouteNode, firstRouteNode and IT- task names, the inbox tasks
						// are fetched again for every such setting. getApprover gives null when
						// nothing matches, which leaves the value empty.
						mlRouteTasks  = this.getConnectedInboxTasks(drcontext,changeActionBusinessObject.getObjectID());
						drBusinessObject drApprover = this.getApprover(drcontext,sourceName,sourceType,mlRouteTasks);
						if(drApprover!=null) {
							parsedMappingValue	=	drcontext.parseText(mapping, drApprover);
							log.info("parsedMappingValue for Route >>" + parsedMappingValue);
						}
					}
					else if( "RouteTask".equalsIgnoreCase(source) && "Content".equalsIgnoreCase(target) && ("DesignChecker".equalsIgnoreCase(sourceName) ||
							"ProdChecker".equalsIgnoreCase(sourceName)||"StandardChecker".equalsIgnoreCase(sourceName))) {
						// The checker roles are computed once per call and shared by all later
						// checker settings. The map is built with the sourceType of the first
						// checker setting met, so a later checker setting with another sourceType
						// still reuses it.
						if(retriveConnectedRoutes) {
							mlRouteTasks  = this.getConnectedInboxTasks(drcontext,changeActionBusinessObject.getObjectID());
							routeApprover = this.getApproverForRoute(drcontext,sourceType,mlRouteTasks);
							retriveConnectedRoutes=false;
						}
						// A role absent from the map leaves the value empty; for example,
						// ProdChecker is absent when only one task exists.
						if(routeApprover!=null) {
							if("DesignChecker".equalsIgnoreCase(sourceName)) {
								if(routeApprover.containsKey("DesignChecker")) {
									String sApprover = (String) routeApprover.get("DesignChecker");
									drBusinessObject drApprover = new drBusinessObject(drcontext,sApprover);
									parsedMappingValue	=	drcontext.parseText(mapping, drApprover);
									log.info("parsedMappingValue for Route DesignChecker>>" + parsedMappingValue);
								}
							}
							else if("ProdChecker".equalsIgnoreCase(sourceName)) {
								if(routeApprover.containsKey("ProdChecker")) {
									String sApprover = (String) routeApprover.get("ProdChecker");
									drBusinessObject drApprover = new drBusinessObject(drcontext,sApprover);
									parsedMappingValue	=	drcontext.parseText(mapping, drApprover);
									log.info("parsedMappingValue for Route ProdChecker >>" + parsedMappingValue);
								}
							}
							else if("StandardChecker".equalsIgnoreCase(sourceName)) {
								if(routeApprover.containsKey("StandardChecker")) {
									String sApprover = (String) routeApprover.get("StandardChecker");
									drBusinessObject drApprover = new drBusinessObject(drcontext,sApprover);
									parsedMappingValue	=	drcontext.parseText(mapping, drApprover);
									log.info("parsedMappingValue for Route StandardChecker >>" + parsedMappingValue);
								}
							}
						}
					}
					
					// Called for every non-null setting, even when parsedMappingValue is still
					// empty.
					this.updateMappingOfContentObject(drcontext, changeActionBusinessObject, changeOrderBusinessObject, 
							contentBusinessObjects, parsedMappingValue, targetTypes, targetAttribute);
					
				}
			}
			//Update mapping value using Work around/business rule ends here
		}
		catch (MatrixException ex) {
			throw new drApplicationException("Problem occurred while getting Physical Id. " + ex.getMessage(), ex);
		}
		catch (Exception ex) {
			throw new drApplicationException("Problem occurred while getting Physical Id. " + ex.getMessage(), ex);
		}
	
	}
	
	/**
	 * Writes the value to each content object whose type is in targetTypes. A null or empty
	 * targetTypes means every type. Each object must also pass the action's conditions, checked
	 * with that object as current and target. Any exception stops the remaining updates and is
	 * rethrown to the caller.
	 */
	public boolean updateMappingOfContentObject(drContext drcontext,drBusinessObject changeActionBusinessObject,drBusinessObject changeOrderBusinessObject,
			drBusinessObjects contentBusinessObjects, String parsedMappingValue, ArrayList<String> targetTypes, 
			String targetAttribute) throws Exception {		
		try {
		
			if (contentBusinessObjects != null) {
				for (drBusinessObject contentBusinessObject : contentBusinessObjects) {
							
					log.info("Content Target Object: >>>" + contentBusinessObject.getTNR());
					if (targetTypes!= null && !targetTypes.isEmpty() && !targetTypes.contains(contentBusinessObject.getType())) {
						 continue;
					}
						 
					drToolsRunOnObject runOnObject = new drToolsRunOnObject(contentBusinessObject,changeOrderBusinessObject,contentBusinessObject,null,contentBusinessObject,null);
						 if (checkConditions(runOnObject)) {
							 log.debug("Updating "+targetAttribute+" to "+parsedMappingValue+" on "+contentBusinessObject.getTNR());
							 contentBusinessObject.setValue(targetAttribute, parsedMappingValue);
							 // Each object is saved on its own. When runThisAction opened the
							 // transaction, a later failure aborts these saves along with the
							 // rest.
							 contentBusinessObject.save();	
						 }
						 else {
							 log.debug("Conditions not met not updating "+targetAttribute+" to "+parsedMappingValue+" on "+contentBusinessObject.getTNR());
						 }
					}
			
			}
		}
		catch (Exception e) {
			// The stack trace goes to standard error before the same exception is rethrown to the
			// caller.
			e.printStackTrace();
			throw e;
		}
		return true;
	}
	
	
	/**
	 * Reads the id on the from side of the incoming Change Action relationship, taken as the
	 * change order, and builds a drBusinessObject from the raw MQL result. Only MatrixException
	 * from the query is rewrapped; other failures, including those of the constructor, propagate
	 * as they are.
	 */
	public drBusinessObject getConnectedCOObject(drContext drcontext,String sCAObjId) throws Exception {
	
		String sQuery = "print bus "+sCAObjId+" select to[Change Action].from.id dump |";
		log.info("sQuery>>>>>>>>>>> "+sQuery);
		String objectID = "";
		try {
		objectID = drcontext.getResultFromMQLCommand(sQuery,false);
		}catch (MatrixException e) {
			throw new drApplicationException("Problem occured running expand statement to retrieve objects to export. MQL = " + e.getMessage(), e);
		}
		return new drBusinessObject(drcontext, objectID);

	}
	
	/**
	 * Expands the change order over Change Action and Realized Activities, up to two levels,
	 * selecting the content type and physical id through the Realized Activity.Where path. An
	 * empty targetTypes keeps every line; otherwise only lines whose type is listed are kept.
	 */
	public StringList getContentObjectConnectedToCO(drContext drcontext,String sCOObjectId,ArrayList<String> targetTypes) throws Exception {
		StringList slContentObjectIds = new StringList();
		Context context = getActionActivity().drContext().context;
		
		String selectable = " rel 'Change Action,Realized Activities' recurse to 2 select bus paths[Realized Activity.Where].path.element[0].type paths[Realized Activity.Where].path.element[0].physicalid dump |";
		String mqlSelect = "expand bus " + sCOObjectId + selectable;
		ArrayList<String> mqlResults;
		String sContenObjectType ="";
		String objectID = "";
		try {
			mqlResults = drcontext.getResultFromMQLCommandAsList(mqlSelect);
		}catch (MatrixException e) {
			throw new drApplicationException("Problem occured running expand statement to retrieve objects to export. MQL = " + mqlSelect + ". " + e.getMessage(), e);
		}
		if (mqlResults != null && !mqlResults.isEmpty()) {
			for (String line : mqlResults) {
				if (line != null && !line.isEmpty()) {
					ArrayList<String> values = new ArrayList<>();
					String splitLine[] = line.split("\\|");
					values.addAll(Arrays.asList(splitLine));
					// Fields are taken from the end so the index does not depend on the expand
					// prefix: the type is second to last and the physical id is last. For example,
					// a line ending in "|Part|id1" with targetTypes [Part] adds id1.
					sContenObjectType 		= values.get(values.size() - 2);
					objectID 				= values.get(values.size() - 1);
					
					if (targetTypes!=null && targetTypes.isEmpty()) {
						slContentObjectIds.add(objectID);
						continue;
					}
					if (!targetTypes.isEmpty() && targetTypes.contains(sContenObjectType)) {
						
						slContentObjectIds.add(objectID);
					}
										
				}
			}
		}

		return slContentObjectIds;
	}
	
	/**
	 * Collects the change action's route tasks: related objects up to two levels out over Object
	 * Route and Route Task, in both directions, with types Route and Inbox Task. Only Inbox Tasks
	 * whose Task Comments Needed is "No" are kept, then sorted by completion date. The result is
	 * an empty list, not null, when nothing is found.
	 */
	@SuppressWarnings({ "rawtypes", "deprecation", "unchecked" })
	public MapList getConnectedInboxTasks(drContext drcontext,String sCAObjId) throws Exception {
		MapList mlRouteTasks 	= null;
		MapList mlInboxTaskList = new MapList(); 
		Context context 		= getActionActivity().drContext().context;
		DomainObject domCAObjId	= new DomainObject(sCAObjId);
		String relPattern 		= DomainObject.RELATIONSHIP_OBJECT_ROUTE + "," + DomainObject.RELATIONSHIP_ROUTE_TASK;
        StringList selectStmts 	= new StringList(2);
        selectStmts.addElement("id");
        selectStmts.addElement("name");
        selectStmts.addElement("type");
        selectStmts.addElement("current");
        selectStmts.addElement("owner");
        selectStmts.addElement("attribute[Actual Completion Date]");
        selectStmts.addElement("attribute[Task Comments Needed]");
        
        StringList selectRelStmts = new StringList(1);
        selectRelStmts.addElement("id[connection]");
        
        String typePattern 		= DomainObject.TYPE_ROUTE + "," + DomainObject.TYPE_INBOX_TASK;

        mlRouteTasks = new MapList();
        mlRouteTasks = domCAObjId.getRelatedObjects(context, relPattern, typePattern, selectStmts, selectRelStmts, true, true, (short) 2, null, null);
        if(mlRouteTasks!=null && mlRouteTasks.size()>0) {
        	Map objMap 			= null;

			Iterator objItr = mlRouteTasks.iterator();
			while (objItr.hasNext()) {
				objMap 			= (Map) objItr.next();
				// Route rows come back from the expansion alongside the tasks and are dropped
				// here, as are tasks that need comments.
				if(DomainObject.TYPE_INBOX_TASK.equals((String)objMap.get("type")) && "No".equalsIgnoreCase((String)objMap.get("attribute[Task Comments Needed]"))) {
					mlInboxTaskList.add(objMap);
				}
        	}
			
			//sort maplist
			mlInboxTaskList = sortMapList(drcontext,mlInboxTaskList);
        }
        
		return mlInboxTaskList;
	}
	
	/**
	 * Sorts the list in place by Actual Completion Date, oldest first, comparing the values as
	 * dates rather than text, and returns the same list. A null or empty list is returned as
	 * given.
	 */
	public MapList sortMapList(drContext drcontext,MapList mlRouteTasks) throws Exception {
		
		if(mlRouteTasks!=null && mlRouteTasks.size()>0) {
			mlRouteTasks.addSortKey("attribute[Actual Completion Date]", DomainConstants.SortDirection.ASCENDING.toString(), "date");
			mlRouteTasks.sort();
		}
		
		return mlRouteTasks;
	}
	
	
	/**
	 * Assigns checker roles by position in the date-sorted task list. One task gives
	 * DesignChecker; two give DesignChecker then ProdChecker; three or more use only the last
	 * three. For example, with five tasks, indexes 2, 3 and 4 become DesignChecker, ProdChecker
	 * and StandardChecker. Each value is the owner's Person id for sourceType "owner", the task id
	 * for "object", and an empty string for any other sourceType.
	 */
	public Map getApproverForRoute(drContext drcontext,String sourceType,MapList mlInboxTasks) throws Exception {
		
		Map objMap 			= null;
		String sApprover 	= "";
		Map routeApprover	= new HashMap();
		if(mlInboxTasks!=null && mlInboxTasks.size()>0) {
			int mlInboxTaskSize = mlInboxTasks.size();
			if(mlInboxTaskSize == 1) {
				objMap 			= (Map) mlInboxTasks.get(0);
				if("owner".equalsIgnoreCase(sourceType)) {
					sApprover 		= getPersonId(drcontext, (String) objMap.get("owner"));
				}
				else if("object".equalsIgnoreCase(sourceType)) {
					// With sourceType "object" the task id itself is used, not an owner's Person
					// id.
					sApprover		= (String) objMap.get("id");
				}
				routeApprover.put("DesignChecker", sApprover);
			}
			else if(mlInboxTaskSize == 2) {
				objMap 			= (Map) mlInboxTasks.get(0);
				if("owner".equalsIgnoreCase(sourceType)) {
					sApprover 		= getPersonId(drcontext, (String) objMap.get("owner"));
				}
				else if("object".equalsIgnoreCase(sourceType)) {
					sApprover		= (String) objMap.get("id");
				}
				routeApprover.put("DesignChecker", sApprover);
				// Cleared between roles, so an unrecognised sourceType yields an empty ProdChecker
				// rather than repeating the DesignChecker id.
				sApprover="";
				objMap = (Map) mlInboxTasks.get(1);
				if("owner".equalsIgnoreCase(sourceType)) {
					sApprover 		= getPersonId(drcontext, (String) objMap.get("owner"));
				}
				else if("object".equalsIgnoreCase(sourceType)) {
					sApprover		= (String) objMap.get("id");
				}
				routeApprover.put("ProdChecker", sApprover);
			}
			else if(mlInboxTaskSize > 2) {
				objMap 			= (Map) mlInboxTasks.get(mlInboxTasks.size() -3);
				if("owner".equalsIgnoreCase(sourceType)) {
					sApprover 		= getPersonId(drcontext, (String) objMap.get("owner"));
				}
				else if("object".equalsIgnoreCase(sourceType)) {
					sApprover		= (String) objMap.get("id");
				}
				routeApprover.put("DesignChecker", sApprover);
				sApprover="";
				objMap = (Map) mlInboxTasks.get(mlInboxTasks.size() -2);
				if("owner".equalsIgnoreCase(sourceType)) {
					sApprover 		= getPersonId(drcontext, (String) objMap.get("owner"));
				}
				else if("object".equalsIgnoreCase(sourceType)) {
					sApprover		= (String) objMap.get("id");
				}
				routeApprover.put("ProdChecker", sApprover);
				sApprover="";
				objMap = (Map) mlInboxTasks.get(mlInboxTasks.size() -1);
				if("owner".equalsIgnoreCase(sourceType)) {
					sApprover 		= getPersonId(drcontext, (String) objMap.get("owner"));
				}
				else if("object".equalsIgnoreCase(sourceType)) {
					sApprover		= (String) objMap.get("id");
				}
				routeApprover.put("StandardChecker", sApprover);
			}
		}
		return routeApprover;
	}
	
	/**
	 * Picks one approver from the date-sorted tasks by sourceName. lastRouteNode uses the last
	 * task's completion date, firstRouteNode uses the first's, and a name starting with IT- must
	 * equal a task name exactly. Returns null for an empty list, for any other sourceName, or when
	 * nothing matches.
	 */
	@SuppressWarnings("rawtypes")
	public drBusinessObject getApprover(drContext drcontext,String sourceName,String sourceType,MapList mlInboxTasks) throws Exception {
		drBusinessObject drApprover = null;
		String sMaxDate 	= "";
		String sMinDate		= "";
		if(mlInboxTasks!=null && mlInboxTasks.size()>0) {
			Map inboxMap 	= (Map) mlInboxTasks.get(0);
			sMinDate 		= (String)inboxMap.get("attribute[Actual Completion Date]");
			
			inboxMap 		= (Map) mlInboxTasks.get(mlInboxTasks.size()-1);
			sMaxDate 		= (String)inboxMap.get("attribute[Actual Completion Date]");
		
			if(sourceName!=null && "lastRouteNode".equalsIgnoreCase(sourceName)) {
				drApprover = getApproverObjectId(drcontext,sMaxDate,sourceType,mlInboxTasks);
			}
			else if(sourceName!=null && "firstRouteNode".equalsIgnoreCase(sourceName)) {
				drApprover = getApproverObjectId(drcontext,sMinDate,sourceType,mlInboxTasks);
			}
			else if(sourceName!=null && sourceName.startsWith("IT-")) {
				Map objMap 			= null;
				String sTaskName 	= "";
				String sApprover 	= "";
					
				Iterator objItr = mlInboxTasks.iterator();
				while (objItr.hasNext()) {
					objMap 			= (Map) objItr.next();
					sTaskName 		= (String)objMap.get("name");
					// The loop does not stop at a match, so with duplicate task names the last one
					// in date order wins.
					if(sTaskName.equals(sourceName)) {
						
							// The task owner is resolved to a Person here regardless of sourceType.
							sApprover 	= getPersonId(drcontext, (String)objMap.get("owner"));
							drApprover = new drBusinessObject(drcontext, sApprover);
						
					}
				}	
			}
		}
		return drApprover;
	}
	
	/**
	 * Finds tasks whose completion date equals sDate as text and whose Task Comments Needed is No.
	 * For "owner", the first such task's owner Person id is used and the loop stops. For "object",
	 * the loop continues, so the last matching task id wins. Returns null when no id is found; a
	 * MatrixException is printed and also gives null.
	 */
	@SuppressWarnings({ "rawtypes" })
	public drBusinessObject getApproverObjectId(drContext drcontext,String sDate,String sourceType,MapList mlInboxTasks) throws drApplicationException {
		
		String sApprover 	= "";
		String sOwner 		= "";
		drBusinessObject drApprover = null;
		try {
			if(mlInboxTasks!=null && mlInboxTasks.size()>0) {
			Map objMap 			= null;
			String sMapDate 	= "";
			Iterator objItr = mlInboxTasks.iterator();
			while (objItr.hasNext()) {
				objMap 			= (Map) objItr.next();
				sMapDate 		= (String)objMap.get("attribute[Actual Completion Date]");
				if(sMapDate.equals(sDate) && "No".equalsIgnoreCase((String)objMap.get("attribute[Task Comments Needed]"))) {
					if("owner".equalsIgnoreCase(sourceType)){
						sOwner = (String)objMap.get("owner");
						sApprover 		= getPersonId(drcontext, sOwner);
						break;
					}
					else if("object".equalsIgnoreCase(sourceType)) {
						sApprover 		= (String)objMap.get("id");
					}
				}
			}
		}
		if(sApprover != null && sApprover != "") {
			drApprover = new drBusinessObject(drcontext,sApprover);
		}
		}catch (MatrixException e) {
			e.printStackTrace();
		}
		return drApprover;
	}
	
	/**
	 * Finds the Person named by the owner through a temp query over any revision and returns the
	 * id, the fourth "|" field after type, name and revision. A null owner gives an empty string,
	 * as does a query that returns no lines.
	 */
	public String getPersonId(drContext drcontext,String sOwner) throws drApplicationException {
		
		String sObjectId	= "";
			try {
				
			if(sOwner!=null && sOwner!="") {
				String sQuery = "temp query bus Person "+sOwner+" * select id dump |";
				log.info("sQuery>>>>>>>>>>> "+sQuery);
				// values is shared across lines and only appended to, so index 3 always reads the
				// id from the first result line. When several Person revisions match, the first
				// one listed is returned.
				ArrayList<String> values = new ArrayList<>();
				ArrayList<String> mqlResults;
				mqlResults = drcontext.getResultFromMQLCommandAsList(sQuery);
				if (mqlResults != null && !mqlResults.isEmpty()) {
					for (String line : mqlResults) {
						if (line != null && !line.isEmpty()) {
							String splitLine[] = line.split("\\|");
							values.addAll(Arrays.asList(splitLine));
							sObjectId	= values.get(3);
							log.info("sObjectId>>>>>>>>>>> "+sObjectId);
						}
					}
				}
				
			}
			
		} catch (MatrixException e) {
			throw new drApplicationException("Problem occured running expand statement to retrieve objects to export. MQL = " + e.getMessage(), e);
		}
		
		return sObjectId;
	}
	
	
	/**
	 * Finds the change action through the Realized Activity.Where path that contains the given
	 * physical id. The second dump field, the from.id value, is the change action id. When several paths
	 * match, the last line wins. Returns an empty string when none match.
	 */
	public String getConnectedCA(drContext drcontext,String physicalId) throws Exception {
		
		String sCAObjectId = "";
		Context context = getActionActivity().drContext().context;
		String selectable = " select bus paths[Realized Activity.Where].path.element[0].type paths[Realized Activity.Where].path.element[0].physicalid dump |";
		String mqlSelect = "query path type \"Realized Activity.Where\" containssequence " + physicalId + " select owner.to[Realized Activities ].from.name owner.to[Realized Activities].from.id owner.to[Realized Activities].from.state[Prepare].actual owner.to[Realized Activities].from.to[Change Action].from.name dump |";
		ArrayList<String> mqlResults;
		String objectID = "";
		try {
			mqlResults = drcontext.getResultFromMQLCommandAsList(mqlSelect);
		}catch (MatrixException e) {
			throw new drApplicationException("Problem occured running expand statement to retrieve objects to export. MQL = " + mqlSelect + ". " + e.getMessage(), e);
		}
		if (mqlResults != null && !mqlResults.isEmpty()) {
			for (String line : mqlResults) {
				if (line != null && !line.isEmpty()) {
					ArrayList<String> values = new ArrayList<>();
					String splitLine[] = line.split("\\|");
					values.addAll(Arrays.asList(splitLine));
					sCAObjectId 	= values.get(1);
				}
			}
		}

		return sCAObjectId;
	}
	
	
	/**
	 * Gathers content from Realized Activities first, then adds each Proposed Activities object
	 * whose type and name match no object already gathered. The check runs against the growing
	 * list, so duplicates among proposed objects are dropped as well. Revision is not compared.
	 * Example: realized [Part A], proposed [Part A, Part B, Part B] gives [Part A, Part B].
	 */
	public drBusinessObjects getContentObjectConnectedToCA(drContext drcontext, String sCAObjectId) throws Exception {
		String selectable = " rel 'Realized Activities' select bus paths[Realized Activity.Where].path.element[0].physicalid dump |";
		log.debug("Retrieving Realized Activity objects");
		drBusinessObjects businessObjects = getContentObjectConnectedToCA(drcontext, sCAObjectId, selectable);
		selectable = " rel 'Proposed Activities' select bus paths[Proposed Activity.Where].path.element[0].physicalid dump |";
		log.debug("Retrieving Proposed Activity objects");
		drBusinessObjects proposedActivityBusinessObjects = getContentObjectConnectedToCA(drcontext, sCAObjectId, selectable);
		for (drBusinessObject proposedActivityBusinessObject : proposedActivityBusinessObjects) {
			  boolean notFound = true;
			  for (drBusinessObject businessObject : businessObjects) {		  
				  if ((proposedActivityBusinessObject.getType().equals(businessObject.getType())) && (proposedActivityBusinessObject.getName().equals(businessObject.getName()))) {
					  notFound =  false;
					  break;
				  }
			 }
			if (notFound)
				businessObjects.add(proposedActivityBusinessObject);
		}
		for (drBusinessObject businessObject : businessObjects) {
			log.debug("Content objects for update linked to CA "+businessObject.getTNR());
		}
		 
		return businessObjects;
	}

	/**
	 * Takes the last "|" field of each expand line as the object id; a line with no field after
	 * level, relationship, direction, type, name and revision gives no id and is skipped. One
	 * unresolvable id aborts the whole lookup.
	 */
	drBusinessObjects getContentObjectConnectedToCA(drContext drcontext, String sCAObjectId, String selectable) throws drApplicationException {
		drBusinessObjects businessObjects = new drBusinessObjects();
		String mqlSelect = "expand bus " + sCAObjectId + selectable;
		ArrayList<String> mqlResults;
		String objectID = "";
		try {
			mqlResults = drcontext.getResultFromMQLCommandAsList(mqlSelect);
		}catch (MatrixException e) {
			throw new drApplicationException("Problem occured running expand statement to retrieve objects to export. MQL = " + mqlSelect + ". " + e.getMessage(), e);
		}
		if (mqlResults != null && !mqlResults.isEmpty()) {
			for (String line : mqlResults) {
				log.debug(line);
				if (line != null && !line.isEmpty()) {
					ArrayList<String> values = new ArrayList<>();
					String splitLine[] = line.split("\\|");
					values.addAll(Arrays.asList(splitLine));
					if (values.size() < 7) {
						continue;
					}
					objectID 		= values.get(values.size() - 1);
					drBusinessObject businessObject;
					try {
						businessObject = new drBusinessObject(drcontext, objectID);
						businessObjects.add(businessObject);
					} catch (MatrixException ex) {
						throw new drApplicationException("Error retrieving object using id "+ objectID + ". Error:" + ex.getMessage(), ex);
					}
				}
			}
		}
		return businessObjects;
	}
	
	/**
	 * Returns true only when the object's type name equals runningFrom exactly, case included. An
	 * empty type gives false. A query failure becomes a drApplicationException.
	 */
	public boolean isValidType(String sContextObjectId) throws drApplicationException {
		String sContextObjectType = "";
			try {
				Context context = getActionActivity().drContext().context;
				// The id and the select are passed as $1 and $2 parameters instead of being joined
				// into the command text.
				sContextObjectType = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump", new String[] { sContextObjectId, "type" });
				String sRunningFrom = getRunningFrom();
				if(sContextObjectType == null || sContextObjectType =="" || !sContextObjectType.equals(sRunningFrom)) {
					return false;
				}
		} catch (MatrixException ex) {
			throw new drApplicationException("Problem occurred while validating RunningFrom " + ex.getMessage(), ex);
		}
		catch (Exception ex) {
			throw new drApplicationException("Problem occurred while validating RunningFrom " + ex.getMessage(), ex);
		}
		return true;
	}
	
	
	/**
	 * Lists the ids of objects reached from the change order over outgoing Change Action
	 * relationships. The query goes one level deep, accepts any type, uses empty where clauses and
	 * a limit of 0, and keeps ids in the order returned. An empty list means no change action was
	 * found.
	 */
	public StringList getChangeActions(Context context, String strChangeOrderId) throws Exception {
		StringList slCAObjectIdList = new StringList();
		String strObjectId = "";

		StringList slObjectSelect = new StringList(4);
		slObjectSelect.add("id");
		slObjectSelect.add("name");
		slObjectSelect.add("current");
		slObjectSelect.add("type");
		slObjectSelect.add("policy");

		StringList slRelSelect = new StringList("id[connection]");
		DomainObject domChangeOrderId = new DomainObject(strChangeOrderId);

		MapList mapList = domChangeOrderId.getRelatedObjects(context, ChangeConstants.RELATIONSHIP_CHANGE_ACTION, "*",
				slObjectSelect, slRelSelect, false, true, (short) 1, "", "", 0);

		// Getting the Change Actions
		if (!mapList.isEmpty()) {
			for (Iterator<Map> iterator = mapList.iterator(); iterator.hasNext();) {
				Map dataMap = iterator.next();
				strObjectId = (String) dataMap.get("id");
				slCAObjectIdList.add(strObjectId);
			}
		}

		return slCAObjectIdList;
	}
}
