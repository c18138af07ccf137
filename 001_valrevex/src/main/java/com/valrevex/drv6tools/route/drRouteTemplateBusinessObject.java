/*
 * Wraps a route setting business object. It adds settings that only exist in memory: its task list
 * and two flags. The public static fields read their schema type and attribute names from
 * drConstants once, when the class loads, and other code uses them to read and write the object.
 * Each constructor just passes its arguments on to drBusinessObject. The two that take a
 * drRouteUtil hand over that utility's tools object. None of the in-memory state is read from or
 * saved to the database here.
 */
package com.valrevex.drv6tools.route;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drRouteTemplateBusinessObject extends drBusinessObject {	
	/**
	 * The business type name for route settings, as set in the constants configuration under
	 * drV6Tools.type.RouteSetting.
	 */
	public static String DRLTOOLS_CODE_TYPE_NAME				  		= drConstants.getValue("drV6Tools.type.RouteSetting");	
	public static String ATTRIBUTE_NAME_DRL_ROUTE_TEMPLATE_NAME 		= drConstants.getValue("drV6Tools.attribute.drlRouteTemplateName");
	public static String ATTRIBUTE_NAME_DRL_ROUTE_BASE_PURPOSE 			= drConstants.getValue("drV6Tools.attribute.drlRouteBasePurpose");
	public static String ATTRIBUTE_NAME_DRL_ROUTE_BASE_STATE			= drConstants.getValue("drV6Tools.attribute.drlRouteBaseState");
	public static String ATTRIBUTE_NAME_DRL_ROUTE_COMPLETION_ACTION 	= drConstants.getValue("drV6Tools.attribute.drlRouteCompletionAction");
	public static String ATTRIBUTE_NAME_DRL_ROUTE_AUTO_STOP_ON_REJECTION= drConstants.getValue("drV6Tools.attribute.drlRouteAutoStopOnRejection");
	public static String ATTRIBUTE_NAME_DRL_ROUTE_RESTRICT_MEMBERS 		= drConstants.getValue("drV6Tools.attribute.drlRouteRestrictMembers");
	public static String ATTRIBUTE_NAME_DRL_ROUTE_AUTO_START 			= drConstants.getValue("drV6Tools.attribute.drlRouteAutoStart");	
	
	/**
	 * These four names are kept apart from the route base attributes above, but they are loaded
	 * the same way.
	 */
	public static String ATTRIBUTE_NAME_DRL_ONE_ROUTE_PER_OBJECT 		= drConstants.getValue("drV6Tools.attribute.drlOneRoutePerObject");
	public static String ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT 			= drConstants.getValue("drV6Tools.attribute.drlUseShadowAgent");
	public static String ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT_USER 		= drConstants.getValue("drV6Tools.attribute.drlUseShadowAgentUser");
	public static String ATTRIBUTE_NAME_SETTINGS 				  		= drConstants.getValue("drV6Tools.attribute.drlSettings");

	/**
	 * Created empty on first access through getRouteTasks, so callers never see it as null unless
	 * setRouteTasks passes null.
	 */
	private drRouteTasks routeTasks;
	private boolean showTaskSequence;
	/**
	 * Starts as false. Callers set it to signal that processing should stop.
	 */
	private boolean abortProcess = false;
	
	public drRouteTemplateBusinessObject(drlToolsEnoviaObject drToolsEnoviaObject,
			BusinessObjectWithSelect businessObjectWithSelect)
			throws MatrixException, drApplicationException {
		super(drToolsEnoviaObject, businessObjectWithSelect);
	}

	public drRouteTemplateBusinessObject(drlToolsEnoviaObject drToolsEnoviaObject, drBusinessObject drBusObj) {
		super(drToolsEnoviaObject, drBusObj);
	}

	public drRouteTemplateBusinessObject(drlToolsEnoviaObject drToolsEnoviaObject, String type, String name,
			String revision, String vault) throws MatrixException {
		super(drToolsEnoviaObject, type, name, revision, vault);
	}
	
	public drRouteTemplateBusinessObject(drlToolsEnoviaObject drToolsEnoviaObject, String objectID)	throws MatrixException {
		super(drToolsEnoviaObject, objectID);
	}

	public drRouteTemplateBusinessObject(drlToolsEnoviaObject drToolsEnoviaObject) {
		super(drToolsEnoviaObject);
	}

	/**
	 * Opens the object by ID through the tools object held by the given drRouteUtil.
	 */
	public drRouteTemplateBusinessObject(drRouteUtil routeUtil, String objectID) throws MatrixException {
		super(routeUtil.getToolsEnoviaObject(), objectID);
	}

	public drRouteTemplateBusinessObject(drRouteUtil routeUtil) {
		super(routeUtil.getToolsEnoviaObject());
	}
	
	/**
	 * Creates the list on demand. Later calls return the same instance, so changes made through it
	 * persist on this object.
	 */
	public drRouteTasks getRouteTasks() {
		if (routeTasks == null) {
			routeTasks = new drRouteTasks();
		}
		
		return routeTasks;
	}

	/**
	 * Replaces the list outright. Passing null makes the next getRouteTasks call start with a new
	 * empty list.
	 */
	public void setRouteTasks(drRouteTasks drRouteTasks) {
		this.routeTasks = drRouteTasks;
	}

	public boolean isShowTaskSequence() {
		return showTaskSequence;
	}

	public void setShowTaskSequence(boolean showTaskSequence) {
		this.showTaskSequence = showTaskSequence;
	}
	
	public boolean isAbortProcess() {
		return abortProcess;
	}

	public void setAbortProcess(boolean abortProcess) {
		this.abortProcess = abortProcess;
	}	
}
