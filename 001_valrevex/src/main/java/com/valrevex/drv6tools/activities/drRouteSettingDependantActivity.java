/*
 * Runs the activities linked to a route setting object and chooses, for each link, what to run
 * them on. getDependantActivities loads the linked activities once per instance and caches them.
 * The public runRouteSettingDependantActions walks such a collection and hands each link to the
 * private overload. That overload reads the link's run-on-objects attribute by MQL and builds
 * drToolsRunOnObjects for the route, its content or the inbox task. The route id and task title
 * given at construction are read by the run method only in its task branch.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.cache.drCache;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.domain.drRoute;
import com.valrevex.drv6tools.drToolsRunOnObjects;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.valrevex.drv6tools.drlToolsEnoviaObject;
import com.valrevex.drv6tools.route.drInboxTask;
import com.valrevex.drv6tools.route.drRouteSettingBusinessObject;
import com.valrevex.drv6tools.route.drRouteUtil;

import matrix.util.MatrixException;

public class drRouteSettingDependantActivity extends drToolsActivityObject {
	private String routeId;
	private String taskTitle;
	private drRouteSettingBusinessObject routeSettingBusinessObject;
	private drlToolsEnoviaObject drToolsEnoviaObject;
	/**
	 * Cache filled on the first getDependantActivities call; it is never cleared here, so links
	 * added later are not seen by this instance.
	 */
	private drActivityRelationshipObjects _depandardActivities;

	// Constants
	public static String RELATIONSHIP_DRLTOOLS_ROUTE_DEPENDANT_ACTIVITY_RELATIONSHIP = drConstants
			.getValue("drV6Tools.relationship.RouteDependantActivityRelationship");
	/**
	 * Name of the attribute on each dependant-activity connection whose value picks the target:
	 * content, route, task, or any other value, which is passed as given to
	 * route.getContentObjects.
	 */
	public static String ATTRIBUTE_DRL_ROUTE_RUN_ON_OBJECTS = drConstants
			.getValue("drV6Tools.attribute.drlRouteRunOnObjects");

	public drRouteSettingDependantActivity(drRouteUtil routeUtil,
			drRouteSettingBusinessObject routeSettingBusinessObject, String routeId, String taskTitle) {
		// The route setting object goes to the superclass and is also kept in its own field, which
		// the content branch passes into each drToolsRunOnObjects.
		super(routeUtil.getToolsEnoviaObject(), routeSettingBusinessObject);
		setRouteId(routeId);
		setTaskTitle(taskTitle);
		setDrToolsEnoviaObject(routeUtil.getToolsEnoviaObject());
		setRouteSettingBusinessObject(routeSettingBusinessObject);
	}

	public drlToolsEnoviaObject getDrToolsEnoviaObject() {
		return drToolsEnoviaObject;
	}

	public void setDrToolsEnoviaObject(drlToolsEnoviaObject drToolsEnoviaObject) {
		this.drToolsEnoviaObject = drToolsEnoviaObject;
	}

	public drRouteSettingBusinessObject getRouteSettingBusinessObject() {
		return routeSettingBusinessObject;
	}

	public void setRouteSettingBusinessObject(drRouteSettingBusinessObject routeSettingBusinessObject) {
		this.routeSettingBusinessObject = routeSettingBusinessObject;
	}

	public String getRouteId() {
		return routeId;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public String getTaskTitle() {
		return taskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

	@Override
	public drActivityRelationshipObjects getDependantActivities() throws MatrixException, drApplicationException {
		// Null means not yet fetched; an empty lookup still stores a non-null wrapper here, so the
		// lookup is not repeated.
		if (_depandardActivities == null) {
			// The configured relationship key is mapped to its external name first; the type
			// argument of the lookup is left empty, so only the relationship narrows it.
			String relationshipName = drToolsEnoviaObject()
					.getDRToolsExternalTypeName(RELATIONSHIP_DRLTOOLS_ROUTE_DEPENDANT_ACTIVITY_RELATIONSHIP);
			drRelationshipObjects relationshipObjs = drCache.getInstance().getRelatedBusinessObjects(drContext(),
					getObjectID(), "", relationshipName, "", "", false, true);
			// Each link is wrapped together with this activity's parent activity.
			_depandardActivities = new drActivityRelationshipObjects(drToolsEnoviaObject(), getParentActivity(),
					relationshipObjs);
			log.debug(getName() + ": Found " + _depandardActivities.size() + " dependant activity objects");
		}
		return _depandardActivities;
	}

	/**
	 * Every relationship is run; the first return code other than Ok comes back, otherwise Ok.
	 */
	public drlToolsActivityReturnTypesEnum runRouteSettingDependantActions(drRoute route, drInboxTask inboxTask,
			drActivityRelationshipObjects relationshipObjects) throws MatrixException, drApplicationException {
		drlToolsActivityReturnTypesEnum retCode = drlToolsActivityReturnTypesEnum.Ok;
		for (drActivityRelationshipObject activityRelObject : relationshipObjects) {
			drlToolsActivityReturnTypesEnum activityRetCode = runRouteSettingDependantActions(route, inboxTask,
					activityRelObject);
			// Once retCode leaves Ok it is frozen, so for link results Ok, A, B the method returns
			// A although B's link still ran.
			if (retCode == drlToolsActivityReturnTypesEnum.Ok) {
				retCode = activityRetCode;
			}
		}
		return retCode;
	}

	/**
	 * Returns Ok without running anything when the link or route is null or the connection id is
	 * empty; otherwise it returns the code of the last runActions call made.
	 */
	private drlToolsActivityReturnTypesEnum runRouteSettingDependantActions(drRoute route, drInboxTask inboxTask,
			drActivityRelationshipObject activityRelObject) throws MatrixException, drApplicationException {
		String relId = "";
		String runOnObjectValue = "";
		String taskId = "";
		drlToolsActivityReturnTypesEnum retCode = drlToolsActivityReturnTypesEnum.Ok;
		drToolsRunOnObjects runOnObjects = null;
		drRelationshipObject relObject = null;

		if (activityRelObject != null) {
			if (route != null) {
				relObject = activityRelObject.getRelationship();
				relId = relObject.getObjectID();
				if (relId != null && !relId.equals("")) {
					// The attribute is read straight from the connection with the MQL dump form,
					// which gives the bare value; it is compared case-insensitively below, so
					// 'Content' and 'CONTENT' both pick the content branch.
					runOnObjectValue = drContext()
							.getResultFromMQLCommand("print connection " + relObject.getObjectID()
									+ " select attribute[" + ATTRIBUTE_DRL_ROUTE_RUN_ON_OBJECTS + "].value dump");
					drToolsActivityObject activityObject = activityRelObject.getActivity();
					if (runOnObjectValue.equalsIgnoreCase("content")) {
						// Each content object is run in turn and retCode is overwritten each time,
						// so with three objects the third one's code is returned; an empty content
						// list leaves Ok.
						drRelationshipObjects contentRelObjectsrouteObject = route.getContentObjects();
						for (drRelationshipObject contentRelObject : contentRelObjectsrouteObject) {
							log.debug("Running Action '" + activityObject.getName() + "' on '"
									+ contentRelObject.getTargetBusinessObject().getName());
							// Only this branch passes the route setting object, the route, the
							// inbox task and its route node; without an inbox task both of the
							// last two are null.
							runOnObjects = new drToolsRunOnObjects(routeSettingBusinessObject, route,
									contentRelObject.getTargetBusinessObject(), inboxTask == null ? null : inboxTask.getRouteNode(), null, inboxTask);
							retCode = activityObject.runActions(runOnObjects);
						}
					} else if (runOnObjectValue.equalsIgnoreCase("route")) {
						log.debug("Running Action '" + activityObject.getTNR() + "' on '" + route.getName());
						// Here the route alone is the run-on object.
						runOnObjects = new drToolsRunOnObjects(route);
						retCode = activityObject.runActions(runOnObjects);
					} else if (runOnObjectValue.equalsIgnoreCase("task")) {
						// The check is on routeId; the task is the Inbox Task the caller holds.
						if (routeId != null && !routeId.equals("")) {
							taskId = inboxTask == null ? "" : inboxTask.getObjectID();
							// No task means nothing runs and Ok is returned.
							if (taskId != null && !taskId.equals("")) {
								log.debug("Running Action '" + activityObject.getName() + "' on task '" + taskTitle + "'");
								// The task is reloaded as a plain business object from its id; the
								// drInboxTask itself is not passed on.
								runOnObjects = new drToolsRunOnObjects(new drBusinessObject(drContext(), taskId));
								retCode = activityObject.runActions(runOnObjects);
							}
						}
					} else {
						// Any other attribute value is handed to getContentObjects as given, and
						// each result runs with only its target object; as in the content branch,
						// the code of the last run is returned.
						drRelationshipObjects contentRelObjectsrouteObject = route.getContentObjects(runOnObjectValue);
						for (drRelationshipObject contentRelObject : contentRelObjectsrouteObject) {
							log.debug("Running Action '" + activityObject.getTNR() + "' on '"
									+ contentRelObject.getTargetBusinessObject());
							runOnObjects = new drToolsRunOnObjects(contentRelObject.getTargetBusinessObject());
							retCode = activityObject.runActions(runOnObjects);
						}
					}
				}
			}
		}
		return retCode;
	}
}
