/*
 * Records the outcome of one action run as a node in a result tree, together with its log lines,
 * the objects it ran on and its depth. drBaseAction creates one node per action through
 * createChild, which links the node under its parent and sets its level one deeper. After a run,
 * getReturnCode walks the whole tree and gathers the messages of failed nodes; if there are any,
 * it raises them as an MQL notice in the activity's context and returns FailAndAbort, otherwise
 * Ok. drActionActivityTestResult reads the same tree to build report rows.
 */
package com.valrevex.drv6tools.activities.actions;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.debug.drLogger;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class drActionResultObject {

	String actionName;
	String actionType;
	/**
	 * Defaults to Passed, so a node whose action never sets a result counts as passed;
	 * handleFailure in drBaseAction writes this field directly.
	 */
	drActionResultEnum result = drActionResultEnum.Passed;
	/**
	 * Empty by default so fail-message collection skips nodes that set no message; setMessage can
	 * still make it null, which the collectors also skip.
	 */
	String message = "";
	ArrayList<drActionResultObject> childResults;
	protected final Logger log = drLogger.getLogger(this.getClass());
	private ArrayList<String> logMessages;
	private drToolsRunOnObject runOnObject;
	private drActionActivity actionActivity;
	/**
	 * Depth in the tree: 0 for a node made by a constructor, and one more than the parent for each
	 * node made by createChild.
	 */
	private int level;

	public drActionResultObject() {

	}

	public drActionResultObject(String name) {
		this.actionName = name;
	}

	public String getActionName() {
		if (actionName == null)
			actionName = "";
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getActionType() {
		if (actionType == null)
			actionType = "";
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public drActionResultEnum getResult() {
		return result;
	}

	public void setResult(drActionResultEnum result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ArrayList<drActionResultObject> getChildResults() {
		if (childResults == null) {
			childResults = new ArrayList<>();
		}
		return childResults;
	}

	public void setChildResults(ArrayList<drActionResultObject> childResults) {
		this.childResults = childResults;
	}

	public ArrayList<String> getLogMessages() {
		if (logMessages == null) {
			logMessages = new ArrayList<>();
		}
		return logMessages;
	}

	public void setLogMessages(ArrayList<String> logMessages) {
		this.logMessages = logMessages;
	}

	public void addLogMessage(String logMessage) {
		getLogMessages().add(logMessage);
	}

	/**
	 * The child is appended to this node's list before its action runs, so children appear in the
	 * order the actions were started.
	 */
	drActionResultObject createChild(String actionName, drToolsRunOnObject runOnObject, drActionActivity actionActivty,
			String actionType) {
		drActionResultObject actionResultObject = new drActionResultObject(actionName);
		actionResultObject.setRunOnObject(runOnObject);
		actionResultObject.setActionActivity(actionActivty);
		actionResultObject.setActionType(actionType);
		actionResultObject.setLevel(level + 1);
		getChildResults().add(actionResultObject);
		return actionResultObject;
	}

	/**
	 * Any failed node with a message makes the whole activity fail, even a FailAndContinue deep in
	 * the tree; nodes that failed without a message do not change the return code.
	 */
	protected drlToolsActivityReturnTypesEnum getReturnCode(drActionActivity actionActivty) throws drApplicationException {

		drlToolsActivityReturnTypesEnum retCode = drlToolsActivityReturnTypesEnum.Ok;
		ArrayList<String> failMessages = new ArrayList<>();
		log.debug("Building fail messages for " + getActionName() + " action activty.");
		buildFailMessage(failMessages);
		log.debug("Fail messages for " + getActionName() + " action activty are :\n" + failMessages);
		if (!failMessages.isEmpty()) {

			retCode = drlToolsActivityReturnTypesEnum.FailAndAbort;
			try {
				StringBuilder buildFailMessage = new StringBuilder();
				for (String failMessage : failMessages) {
					buildFailMessage.append(failMessage).append("\n");
				}
				// All messages go into one notice as a single parameter, one per line, using the
				// context of the given activity.
				MqlUtil.mqlCommand(actionActivty.drContext().context, "notice $1", new String[] { buildFailMessage.toString() });
			} catch (FrameworkException ex) {
				// The framework exception is wrapped so callers deal only with
				// drApplicationException.
				throw new drApplicationException("Problem occurred throwing MQL notice." + ex.getMessage(), ex);
			}
		}
		log.debug("Return code for " + actionActivty.getTNR() + " is " + retCode);
		return retCode;
	}

	private ArrayList<String> buildFailMessage(final ArrayList<String> failMessages) {

		switch (getResult()) {

		case FailAndStop:
		case FailAndContinue:
			if (getMessage() != null && !getMessage().isEmpty()) {
				// A node with message "Owner missing", name checkOwner and result FailAndStop adds
				// "Owner missing.(checkOwner action completed with FailAndStop result)".
				failMessages.add(getMessage() + ".(" + getActionName() + " action completed with " + getResult() + " result)");
			}

			break;
		default:
			break;
		}

		ArrayList<drActionResultObject> resultObjects = getChildResults();
		for (drActionResultObject resultObject : resultObjects) {
			resultObject.buildFailMessage(failMessages);
		}

		return failMessages;
	}

	private drlToolsActivityReturnTypesEnum checkFailAction(drlToolsActivityReturnTypesEnum retCode) {

		switch (getResult()) {

		case FailAndStop:
		case FailAndContinue:
			return drlToolsActivityReturnTypesEnum.FailAndAbort;
		default:
			break;
		}

		ArrayList<drActionResultObject> resultObjects = getChildResults();
		for (drActionResultObject resultObject : resultObjects) {
			retCode = resultObject.checkFailAction(retCode);
		}

		return retCode;
	}

	public drToolsRunOnObject getRunOnObject() {
		return runOnObject;
	}

	public void setRunOnObject(drToolsRunOnObject runOnObject) {
		this.runOnObject = runOnObject;
	}

	public drActionActivity getActionActivity() {
		return actionActivity;
	}

	public void setActionActivity(drActionActivity actionActivity) {
		this.actionActivity = actionActivity;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

}
