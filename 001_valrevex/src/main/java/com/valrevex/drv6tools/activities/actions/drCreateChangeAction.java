/*
 * Creates a change action for the current run-on object and fills it out inside one database
 * transaction. runThisAction calls createChangeAction, connectChangeAction,
 * connectChangeActionTeamMembers and connectLifecycleApprovalTemplates in that order, and the id
 * returned by the first is the object the other three work on. The lists and the review template
 * come from the setting in the constructor, and their getters turn a null into an empty value so
 * each loop runs without a null check. getRouteTemplateId is shared by the review and lifecycle
 * steps to turn a template name into an object id.
 */
package com.valrevex.drv6tools.activities.actions;

import com.dassault_systemes.enovia.changeaction.exceptions.ChangeActionException;
import com.dassault_systemes.enovia.changeaction.interfaces.IChangeAction;
import com.dassault_systemes.enovia.enterprisechangemgt.common.ChangeAction;
import com.dassault_systemes.enovia.enterprisechangemgt.common.ChangeConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.matrixone.apps.common.Lifecycle;
import com.matrixone.apps.common.util.ComponentsUtil;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.ContextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class drCreateChangeAction extends drBaseAction {

	/**
	 * Each entry pairs a lifecycle state name (getName) with the name of a route template
	 * (getValue) whose approver task is added for that state.
	 */
	private ArrayList<drLifecycleStateSetting> states;
	/**
	 * Name and value pairs written onto the new change action; they go into the map after
	 * Originator, so a setting with that attribute's name replaces the current user.
	 */
	private ArrayList<drAttributeSetting> attributes;
	/**
	 * Person names added as contributors, followers and reviewers respectively; the reviewers list
	 * is read only when reviewTemplate is empty.
	 */
	private ArrayList<String> assignees;
	private ArrayList<String> followers;
	private ArrayList<String> reviewers;
	/**
	 * Name of a route template whose route-node persons become the reviewers; a non-empty value
	 * replaces the reviewers list entirely.
	 */
	private String reviewTemplate;

	public drCreateChangeAction(drActionActivity actionActivity, drCreateChangeActionSetting setting) {
		super(actionActivity, setting);

		setStates(setting.getStates());
		setAttributes(setting.getAttributes());
		setAssignees(setting.getAssignees());
		setFollowers(setting.getFollowers());
		setReviewers(setting.getReviewers());
		setReviewTemplate(setting.getReviewTemplate());

		actionType = drActionTypeEnum.Action;
	}

	@Override
	boolean runThisAction(drToolsRunOnObject runOnObject) throws drApplicationException {
		super.runThisAction(runOnObject);

		// All four steps share one transaction, so a MatrixException in any of them aborts the
		// change action and every connection made so far. A drApplicationException from the steps
		// also aborts the transaction before it is rethrown.
		try {
			ContextUtil.startTransaction(getActionActivity().drContext().context, true);

			// createChangeAction must run first, because the id it returns is the object the next
			// three steps connect to.
			String changeActionId = createChangeAction();
			connectChangeAction(runOnObject, changeActionId);
			connectChangeActionTeamMembers(changeActionId);
			connectLifecycleApprovalTemplates(changeActionId);

			ContextUtil.commitTransaction(getActionActivity().drContext().context);
			return true;
		} catch (drApplicationException ex) {
			ContextUtil.abortTransaction(getActionActivity().drContext().context);
			throw ex;
		} catch (MatrixException ex) {
			ContextUtil.abortTransaction(getActionActivity().drContext().context);
			throw new drApplicationException("Problem occurred in running actions. " + ex.getMessage(), ex);
		}
	}

	/**
	 * Creates the change action, writes Originator plus the configured attributes, and copies its
	 * Synopsis into the description, returning the new id. Any exception is wrapped in a
	 * drApplicationException; the transaction is opened by the caller, not here.
	 */
	public String createChangeAction() throws drApplicationException {
		String changeActionId = "";
		try {
			Context context = getActionActivity().drContext().context;
			context.getUser();
			Map attritubeMap = new HashMap();
			// Originator goes in first so that a configured attribute with the same name, put
			// later into the same HashMap, replaces it.
			attritubeMap.put(DomainConstants.ATTRIBUTE_ORIGINATOR, context.getUser());

			for (drAttributeSetting attribute : getAttributes()) {
				attritubeMap.put(attribute.getName(), attribute.getValue());
			}

			Map programMap = new HashMap();
			// Add ECM license to context.
			String[] app = { "ENO_ECM_TP" };
			ComponentsUtil.checkLicenseReserved(context, app);
			changeActionId = new ChangeAction().create(context);
			log.debug("Created new change action. Id = " + changeActionId);
			ChangeAction changeAction = new ChangeAction(changeActionId);
			changeAction.setAttributeValues(context, attritubeMap);

			// Synopsis is read after the attributes are set, so a configured value is what gets
			// copied: an attribute Synopsis = "Replace bracket" gives the description "Replace
			// bracket".
			String title = changeAction.getAttributeValue(context, ChangeConstants.ATTRIBUTE_SYNOPSIS);
			log.debug("New change action description is " + title);

			changeAction.setDescription(context, title);
			return changeActionId;
		} catch (MatrixException ex) {
			throw new drApplicationException("Problem occurred creating change action. " + ex.getMessage(), ex);
		} catch (Exception ex) {
			throw new drApplicationException("Problem occurred creating change action. " + ex.getMessage(), ex);
		}
	}

	/**
	 * Connects only the current run-on object as an affected item. connectAffectedItems reports a
	 * rejection through the strErrorMSG entry of its result map rather than by throwing, so a
	 * non-empty entry becomes an exception here, which makes runThisAction abort the whole
	 * transaction.
	 */
	private void connectChangeAction(drToolsRunOnObject runOnObject, String changeActionId)
			throws drApplicationException {
		try {
			log.debug("Connecting " + runOnObject.getCurrentObject().getObjectID() + " to change action : "
					+ changeActionId);
			ChangeAction changeAction = new ChangeAction(changeActionId);
			StringList objectIdList = new StringList(runOnObject.getCurrentObject().getObjectID());
			Map invalidObjects = changeAction.connectAffectedItems(getActionActivity().drContext().context,
					objectIdList);
			String invalidObject = (String) invalidObjects.get("strErrorMSG");
			if (invalidObject != null && !invalidObject.isEmpty()) {
				throw new drApplicationException("Problem occurred connecting change action. Error : " + invalidObject);
			}
			log.debug("Connected " + runOnObject.getCurrentObject().getObjectID() + " to change action : "
					+ changeActionId);
		} catch (MatrixException ex) {
			throw new drApplicationException("Problem occurred connecting change action. " + ex.getMessage(), ex);
		} catch (Exception ex) {
			throw new drApplicationException("Problem occurred connecting change action. " + ex.getMessage(), ex);
		}
	}

	/**
	 * Adds assignees as contributors and followers as followers, then fills reviewers from either
	 * the reviewers list or the named review template. When a template name is set but no matching
	 * template is found, no reviewers are added at all and only a debug line records it.
	 */
	private void connectChangeActionTeamMembers(String changeActionId) throws drApplicationException {
		try {
			Context context = getActionActivity().drContext().context;
			IChangeAction iChangeAction = ChangeAction.getChangeAction(context, changeActionId);
			for (String person : getAssignees()) {
				iChangeAction.AddPersonAsContributor(context, person);
			}

			for (String person : getFollowers()) {
				iChangeAction.AddPersonAsFollower(context, person);
			}

			if (getReviewTemplate().isEmpty()) {
				for (String person : getReviewers()) {
					iChangeAction.AddPersonAsReviewer(context, person);
				}
			} else {
				String reviewTemplateId = getRouteTemplateId(getReviewTemplate());
				if (reviewTemplateId != null && !reviewTemplateId.isEmpty()) {
					// The template is connected to the change action with the Object Route
					// relationship before its persons are read.
					DomainRelationship.connect(context, changeActionId, DomainConstants.RELATIONSHIP_OBJECT_ROUTE,
							reviewTemplateId, true);
					drBusinessObject routeTemplateObject = new drBusinessObject(getActionActivity().drContext(),
							reviewTemplateId);
					drRelationshipObjects relationshipObjects = routeTemplateObject.getRelatedBusinessObjects(
							DomainConstants.TYPE_PERSON, DomainConstants.RELATIONSHIP_ROUTE_NODE);
					for (drRelationshipObject relationshipObject : relationshipObjects) {
						// Reviewers are added by person name, taken from the far end of each
						// route-node relationship (getToObject of an expanded relationship gives the
						// template itself).
						iChangeAction.AddPersonAsReviewer(context, relationshipObject.getTargetBusinessObject().getName());
					}
				} else {
					log.debug("Route Template '" + getReviewTemplate()
							+ "' not available in database. Reviewers connection skipped.");
				}
			}
		} catch (MatrixException ex) {
			throw new drApplicationException("Problem occurred connecting change action team members. "
					+ ex.getMessage(), ex);
		} catch (ChangeActionException ex) {
			throw new drApplicationException("Problem occurred connecting change action team members. "
					+ ex.getMessage(), ex);
		} catch (Exception ex) {
			throw new drApplicationException("Problem occurred connecting change action team members. "
					+ ex.getMessage(), ex);
		}
	}

	/**
	 * For each state setting, resolves its template name and adds an approver task from that
	 * template on that state of the change action. States whose template is not found are skipped
	 * without an error; any exception from the lookups or from Lifecycle is wrapped.
	 */
	private void connectLifecycleApprovalTemplates(String changeActionId) throws drApplicationException {
		Context context = getActionActivity().drContext().context;
		try {
			String templateId = "";
			Lifecycle lifecycle = new Lifecycle();
			for (drLifecycleStateSetting state : getStates()) {
				templateId = getRouteTemplateId(state.getValue());
				if (templateId != null && !templateId.isEmpty()) {
					lifecycle.addApproverTaskFromTemplate(context, changeActionId, state.getName(), templateId);
				}
			}
		} catch (Exception ex) {
			throw new drApplicationException("Problem occurred connecting change action lifecycle approvals. "
					+ ex.getMessage(), ex);
		}
	}

	/**
	 * Looks up a Route Template by name and any revision, limited to objects in the active state
	 * that are also the last revision, and returns the first id found or an empty string, never
	 * null. Example: a template with revision A active and a newer revision B not yet active
	 * matches nothing, since A is not last and B is not active.
	 */
	private String getRouteTemplateId(String templateName) throws drApplicationException {
		String templateId = "";
		try {
			log.debug("Getting route template id for " + templateName);
			ArrayList<String> routeTemplateIDs = getActionActivity().drContext().getListOfBusinessObjectIDs(
					"Route Template", templateName, "*", "current==" + DomainConstants.STATE_ROUTE_TEMPLATE_ACTIVE
							+ " && " + "revision" + "==last", 0);
			log.debug("Route template id is " + routeTemplateIDs);

			if (!routeTemplateIDs.isEmpty()) {
				templateId = routeTemplateIDs.get(0);
			}
			return templateId;
		} catch (MatrixException ex) {
			throw new drApplicationException("Problem occurred getting route template id. Error : " + ex.getMessage(),
					ex);
		}
	}

	/**
	 * Lazily replaces a null list with an empty one so callers can always iterate; the other list
	 * getters below do the same.
	 */
	public ArrayList<drLifecycleStateSetting> getStates() {
		if (states == null) {
			states = new ArrayList<>();
		}
		return states;
	}

	public void setStates(ArrayList<drLifecycleStateSetting> states) {
		this.states = states;
	}

	public ArrayList<drAttributeSetting> getAttributes() {
		if (attributes == null) {
			attributes = new ArrayList<>();
		}
		return attributes;
	}

	public void setAttributes(ArrayList<drAttributeSetting> attributes) {
		this.attributes = attributes;
	}

	public ArrayList<String> getAssignees() {
		if (assignees == null) {
			assignees = new ArrayList<>();
		}
		return assignees;
	}

	public void setAssignees(ArrayList<String> assignees) {
		this.assignees = assignees;
	}

	public ArrayList<String> getFollowers() {
		if (followers == null) {
			followers = new ArrayList<>();
		}
		return followers;
	}

	public void setFollowers(ArrayList<String> followers) {
		this.followers = followers;
	}

	public ArrayList<String> getReviewers() {
		if (reviewers == null) {
			reviewers = new ArrayList<>();
		}
		return reviewers;
	}

	public void setReviewers(ArrayList<String> reviewers) {
		this.reviewers = reviewers;
	}

	/**
	 * An unset template becomes an empty string, which connectChangeActionTeamMembers treats as
	 * "use the reviewers list".
	 */
	public String getReviewTemplate() {
		if (reviewTemplate == null) {
			reviewTemplate = "";
		}
		return reviewTemplate;
	}

	public void setReviewTemplate(String reviewTemplate) {
		this.reviewTemplate = reviewTemplate;
	}

}
