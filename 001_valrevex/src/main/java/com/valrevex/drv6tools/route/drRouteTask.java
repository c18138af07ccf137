/*
 * Holds one route task: its route node, owner, assignees and per-task settings. The id constructor
 * loads the node and takes the owner from the node's to-object, or from the route that the node
 * comes from. It then builds the assignees, which receive this task. The map constructor takes the
 * owner and assignee strings from selected values and loads the node from the route node id
 * attribute, leaving the assignees to be created on demand. The assignees, settings task and
 * disabled getters create defaults on first access, so they do not return null.
 */
package com.valrevex.drv6tools.route;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.domain.drRouteNode;
import com.matrixone.apps.domain.DomainConstants;

import java.util.Map;

import matrix.util.MatrixException;

public class drRouteTask {
	
	private drRouteTaskAssignees routeTaskAssignees;
	private drRouteSettingTask routeSettingTask;
	private drRouteNode routeNode;
	private String disabled;
	private String owner;
	private String taskAssingee;

    public drRouteTask() {
		super();
	}

    public drRouteTask(drContext drContext, String routeNodeId) throws MatrixException, drApplicationException {
		super();
		
		routeNode = new drRouteNode(drContext, routeNodeId);
		// The owner is the Person the node goes to, else the owner of the route.
		drBusinessObject toObject = routeNode.getToObject();
		owner = DomainConstants.TYPE_PERSON.equals(toObject.getType()) ? toObject.getName() : routeNode.getFromObject().getOwner();
		// The assignees are built with this task passed in, so the route node and owner must be set
		// first, in case the assignees read them.
		routeTaskAssignees = new drRouteTaskAssignees(drContext, this);
	}

    public drRouteTask(drContext drContext, Map routeNodeAttributes) throws MatrixException, drApplicationException {
		super();
		
		// The map keys are matched literally, so callers must use these exact strings.
		owner = (String)routeNodeAttributes.get("owner");
		
		taskAssingee = (String)routeNodeAttributes.get("TaskAssingee");
		
		// The key is built as "attribute[" plus the route node id attribute name plus "]"; if that
		// key is absent, null is passed to drRouteNode.
		routeNode = new drRouteNode(drContext, (String)routeNodeAttributes.get("attribute[" + DomainConstants.ATTRIBUTE_ROUTE_NODE_ID + "]"));
	}

    public drRouteTaskAssignees getRouteTaskAssignees() {
		// Tasks built by the map or no-argument constructors have no assignees yet, so an empty
		// drRouteTaskAssignees is created here and kept.
		if (routeTaskAssignees == null)
		{
			routeTaskAssignees = new drRouteTaskAssignees();
		}
		return routeTaskAssignees;
	}

	public void setRouteTaskAssignees(drRouteTaskAssignees routeTaskAssignees) {
		this.routeTaskAssignees = routeTaskAssignees;
	}

	public drRouteNode getRouteNode() {
		return routeNode;
	}

	public void setRouteNode(drRouteNode routeNode) {
		this.routeNode = routeNode;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getDisabled() {
		// Defaults to an empty string rather than null, so callers can compare the value without a
		// null check.
		if (disabled == null)
		{
			disabled = "";
		}
		return disabled;
	}

	public void setDisabled(String disabled) {
		this.disabled = disabled;
	}

	public String getTaskAssingee() {
		return taskAssingee;
	}

	public void setTaskAssingee(String taskAssingee) {
		this.taskAssingee = taskAssingee;
	}

	public drRouteSettingTask getRouteSettingTask() {
		
		if (routeSettingTask == null)
		{
			routeSettingTask = new drRouteSettingTask();
		}
		return routeSettingTask;
	}

	public void setRouteSettingTask(drRouteSettingTask routeSettingTask) {
		this.routeSettingTask = routeSettingTask;
	}

	/**
	 * When no settings task has been set, these read a newly created drRouteSettingTask, which is
	 * then kept, so the results are that class's defaults.
	 */
	public boolean isOptional() {
		return getRouteSettingTask().isOptional();
	}

	public boolean isCanNotChooseSelf() {
		return getRouteSettingTask().isCanNotChooseSelf();
	}

	public boolean isOnlyShowActiveUsers() {
		return getRouteSettingTask().isOnlyShowActiveUsers();
	}
}
