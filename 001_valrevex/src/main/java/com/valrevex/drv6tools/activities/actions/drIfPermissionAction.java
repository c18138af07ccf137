/*
 * Gates a run on the logged-in user's permissions. It first checks role, group and association
 * assignments with one MQL person query, then object accesses with one MQL business-object query.
 * runThisAction passes only when every configured check passes, and an action whose four lists are
 * all empty passes at once. The lists come from drIfPermissionSetting in the constructor and are
 * read through getters that turn a null list into an empty one. A MatrixException from either
 * query is wrapped in drApplicationException.
 */
package com.valrevex.drv6tools.activities.actions;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.drToolsRunOnObject;

import java.util.ArrayList;

import matrix.util.MatrixException;

public class drIfPermissionAction extends drBaseAction {
	
	private ArrayList<String> roles;
	private ArrayList<String> groups;
	private ArrayList<String> associations;
	private ArrayList<String> accesses;
	
	public drIfPermissionAction(drActionActivity actionActivity,
			drIfPermissionSetting actionSetting) {
		super(actionActivity, actionSetting);
		
		this.actionType = drActionTypeEnum.Action;
		
		// The setting's list references are stored as they are, so this action and its setting
		// share the same list objects.
		setRoles(actionSetting.getRoles());
		setGroups(actionSetting.getGroups());
		setAssociations(actionSetting.getAssociations());
		setAccesses(actionSetting.getAccesses());
	}
	
	@Override
	boolean runThisAction(drToolsRunOnObject runOnObject)
			throws drApplicationException {
		super.runThisAction(runOnObject);
		try {

			// With all four lists empty there is nothing to check, so the method returns before
			// any MQL is sent.
			if (getRoles().isEmpty() && getGroups().isEmpty()
					&& getAssociations().isEmpty() && getAccesses().isEmpty()) {
				log.info("No permissions defined. Return true");
				return true;
			}
			
			// Assignments are checked before accesses, so a failed assignment skips the object
			// query entirely.
			if(!checkAssignment()) {
				return false;
			}
						
			if(!checkUserAccess(runOnObject)) {
				return false;
			}

			log.info("Assignment or user access is true");
			return true;
			
		} catch (MatrixException ex) {
			throw new drApplicationException(
					"Problem occurred checking permissions. " + ex.getMessage(),
					ex);
		} catch (drApplicationException ex) {
			throw ex;
		}
	}

	/**
	 * Roles, groups and associations go into one list and each gets its own isassigned select, so
	 * the user must hold every one of them. A reply such as TRUE|TRUE|FALSE contains FALSE and
	 * yields false. An empty combined list or an empty reply yields true.
	 */
	private boolean checkAssignment() throws drApplicationException, MatrixException {
		log.info("Checking user assignments.");
		
		ArrayList<String> assignments = new ArrayList<String>();
		assignments.addAll(getRoles());
		assignments.addAll(getGroups());
		assignments.addAll(getAssociations());
		
		log.info("Defined assignments are " + assignments);
		
		if (!assignments.isEmpty()) {
			StringBuilder assignmentCommand = new StringBuilder();
			// For user u with role R and group G, the command becomes print Person u select
			// isassigned[R] isassigned[G] dump |, which gives one pipe-separated value per entry.
			assignmentCommand.append("print Person " + getActionActivity().drContext().getUser() +" select");
			for (String assignment : assignments) {
				assignmentCommand.append(" isassigned[" + assignment + "]");
			}
			assignmentCommand.append(" dump |");
			String mqlCommand = assignmentCommand.toString();
			log.info("Checking assignment using command : " + mqlCommand);

			String assignmentValues = getActionActivity().drContext()
					.getResultFromMQLCommand(mqlCommand);
			if (!assignmentValues.isEmpty()) {
				return !assignmentValues.contains("FALSE");
			} else {
				log.debug("Defined assignments are invalid. Return true");
			}
		}
		
		return true;
	}

	/**
	 * A null or empty object id yields true without a query. Access names are lowercased, so Read
	 * and Modify give print bus <id> select current.access[read] current.access[modify] dump |.
	 * Any FALSE in the reply fails the check, and an empty reply passes.
	 */
	private boolean checkUserAccess(drToolsRunOnObject runOnObject) throws drApplicationException, MatrixException {
		log.info("Checking user access on objbect.");
		
		String currentObjectId = runOnObject.getCurrentObject().getObjectID();
		if (currentObjectId == null || currentObjectId.isEmpty()) {
			log.info("Current object is null or empty."
					+ "Can not check access. Return true");
			return true;
		}
		log.info("Defined accesses are " + getAccesses());
		
		if (!getAccesses().isEmpty()) {
			StringBuilder accessCommand = new StringBuilder();
			accessCommand.append("print bus " + currentObjectId +" select");
			for (String access : getAccesses()) {
				accessCommand
						.append(" current.access[" + access.toLowerCase() + "]");
			}
			accessCommand.append(" dump |");			
			String mqlCommand = accessCommand.toString();
			log.info("Checking access using command : " + mqlCommand);			

			String accessValues = getActionActivity().drContext()
					.getResultFromMQLCommand(mqlCommand);
			if (!accessValues.isEmpty()) {
				return !accessValues.contains("FALSE");
			} else {
				log.debug("Defined accesses are invalid. Return true");
			}
		}
		return true;
	}

	/**
	 * A null list is replaced with an empty one, which is kept, so callers can add to the returned
	 * list and see the change later.
	 */
	public ArrayList<String> getRoles() {
		if(roles == null) {
			roles = new ArrayList<String>();
		}
		return roles;
	}

	public void setRoles(ArrayList<String> roles) {
		this.roles = roles;
	}

	public ArrayList<String> getGroups() {
		if(groups == null) {
			groups = new ArrayList<String>();
		}
		return groups;
	}

	public void setGroups(ArrayList<String> groups) {
		this.groups = groups;
	}

	public ArrayList<String> getAssociations() {
		if(associations == null) {
			associations = new ArrayList<String>();
		}
		return associations;
	}

	public void setAssociations(ArrayList<String> associations) {
		this.associations = associations;
	}

	public ArrayList<String> getAccesses() {
		if(accesses == null) {
			accesses = new ArrayList<String>();
		}
		return accesses;
	}

	public void setAccesses(ArrayList<String> accesses) {
		this.accesses = accesses;
	}
}
