/*
 * Builds the list of people a route task can be assigned to, filled in entirely by the constructor
 * from the task's route node, its settings and database queries. If the task already names a
 * person, that person is the only entry and the task is disabled. A role, or a target object of
 * type Group, gives one entry for the role or group itself, followed by its members sorted by
 * display name. Otherwise the task owner is the sole entry. Any failure is rethrown as
 * drApplicationException carrying the route node title.
 */
package com.valrevex.drv6tools.route;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.PersonUtil;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import matrix.util.StringList;

@SuppressWarnings("serial")
public class drRouteTaskAssignees extends ArrayList<drRouteTaskAssignee> {
	public drRouteTaskAssignees() {	}
	
	/**
	 * The route node supplies the task user and the target object, and the task supplies the
	 * stored assignee. The target object's type decides the Group branch.
	 */
	public drRouteTaskAssignees(drContext drlContext, drRouteTask routeTask) throws drApplicationException {
		String routeTaskUser 	= routeTask.getRouteNode().getRouteTaskUser();
		String taskAssingee 	= routeTask.getTaskAssingee();
		drBusinessObject toObjectId = routeTask.getRouteNode().getToObject();
		String sType = toObjectId.getType();
		toObjectId.getObjectID();
		String roleName = "";
		String fullName = "";
		
		try {
			fullName = PersonUtil.getFullName(drlContext.context, taskAssingee).trim();
			// This branch is taken only when the full name found differs from the stored assignee
			// string. The list then holds just that one entry.
			if (taskAssingee != null && !taskAssingee.equals(fullName)) {
				add(new drRouteTaskAssignee(taskAssingee, fullName));
				routeTask.setDisabled("disabled");			
			} else if (routeTaskUser.startsWith("role_")) {
				roleName = PropertyUtil.getSchemaProperty(drlContext.context, routeTaskUser);	
				add(new drRouteTaskAssignee(routeTaskUser, roleName));
				// Members are collected in a separate list so that only they get sorted, which
				// keeps the role entry at index 0.
				drRouteTaskAssignees routeTaskAssignees = new drRouteTaskAssignees();
				routeTaskUser = drlContext.getResultFromMQLCommand("print role \"" + roleName + "\" select assignment dump |");
				// Removes the role name from the MQL dump so that only user names remain between
				// the pipe separators.
				routeTaskUser = routeTaskUser.replaceAll(roleName, "");
				// The regex also absorbs the spaces around each pipe, so "u1 | u2" yields "u1" and
				// "u2".
				String[] users = routeTaskUser.split("\\s*\\|\\s*");
				String contextUser = drlContext.getUser();

				String sActiveUser = "";
				
				for (String user : users) {
					// When the setting forbids choosing oneself, the logged-in user is left out of
					// the list.
					if (routeTask.getRouteSettingTask().isCanNotChooseSelf() && contextUser.equals(user.trim())) {
						continue;
					}
					if (routeTask.getRouteSettingTask().isOnlyShowActiveUsers()) {
						// The dump of a Person query gives type|name|revision|current, so index 3
						// is the lifecycle state. For example "Person|u1|-|Active" passes the
						// check.
						sActiveUser = drlContext.getResultFromMQLCommand("temp query bus Person \"" + user.trim() + "\" * select current dump |");
						StringList sActiveUsers=FrameworkUtil.split(sActiveUser,"|");
						if (sActiveUsers.get(3).contains("Active")) {
							routeTaskAssignees.add(new drRouteTaskAssignee(user.trim(), PersonUtil.getFullName(drlContext.context, user.trim()).trim()));
						} 
					} else {
						routeTaskAssignees.add(new drRouteTaskAssignee(user.trim(), PersonUtil.getFullName(drlContext.context, user.trim()).trim()));
					}
				}
				routeTaskAssignees.sort();
				addAll(routeTaskAssignees);
			} else {
				// A Group target is handled like a role: its name is used in the same role
				// assignment query. Its entry key is "Group_" plus the name, and its Title
				// attribute is the display text.
				if ("Group".equals(sType)) {
					String sToObjectName = toObjectId.getName();
					roleName = sToObjectName;
					routeTaskUser = "Group_" + roleName;
					String sGrpTitleValue = toObjectId.getValue(DomainObject.ATTRIBUTE_TITLE);
					
					add(new drRouteTaskAssignee(routeTaskUser, sGrpTitleValue));
					drRouteTaskAssignees routeTaskAssignees = new drRouteTaskAssignees();
					routeTaskUser = drlContext.getResultFromMQLCommand("print role \"" + roleName + "\" select assignment dump |");
					routeTaskUser = routeTaskUser.replaceAll(roleName, "");
					String[] users = routeTaskUser.split("\\s*\\|\\s*");
					String contextUser = drlContext.getUser();
					String sActiveUser = "";
					for (String user : users) {
						if (routeTask.getRouteSettingTask().isCanNotChooseSelf() && contextUser.equals(user.trim())) {
							continue;
						}
						if (routeTask.getRouteSettingTask().isOnlyShowActiveUsers()) {
							sActiveUser = drlContext.getResultFromMQLCommand("temp query bus Person \"" + user.trim() + "\" * select current dump |");
							StringList sActiveUsers=FrameworkUtil.split(sActiveUser,"|");
							if (sActiveUsers.get(3).contains("Active")) {
								routeTaskAssignees.add(new drRouteTaskAssignee(user.trim(), PersonUtil.getFullName(drlContext.context, user.trim()).trim()));
							} 
						} else {
							routeTaskAssignees.add(new drRouteTaskAssignee(user.trim(), PersonUtil.getFullName(drlContext.context, user.trim()).trim()));
						}
					}
					routeTaskAssignees.sort();
					addAll(routeTaskAssignees);
				} else {
					// The fallback offers only the task owner, shown with the full name PersonUtil
					// returns.
					roleName = routeTask.getOwner();
					fullName = PersonUtil.getFullName(drlContext.context, roleName).trim();
					add(new drRouteTaskAssignee(roleName, fullName));
				}
			}			
		} catch (Exception ex) {
			// Every exception from the branches above is wrapped, so callers see the node title
			// together with the underlying message.
			throw new drApplicationException("Problem occured getting assignees for " + routeTask.getRouteNode().getTitle() + "\n" + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Sorts in place by display name, ignoring case.
	 */
	public void sort() {
		Collections.sort(this, new drRouteTaskAssigneesByName());
	}
		
	public class drRouteTaskAssigneesByName implements Comparator<drRouteTaskAssignee> {
		public int compare(drRouteTaskAssignee objIn, drRouteTaskAssignee objOut) {
			
			// Display names are compared with compareToIgnoreCase, so "alice" and "Alice" compare
			// as equal and their order follows the list's existing order.
			return objIn.getDisplayName().compareToIgnoreCase(objOut.getDisplayName());
		}
	}	
}
