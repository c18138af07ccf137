/*
 * Turns a tree of drActionResultObject results into display rows for a test report. The
 * two-argument constructor builds the summary row for the root: it flattens every descendant
 * result, depth first, into testResults, joins the fail messages of the whole tree into
 * failMessage, and sets overallStatus to the root's icon. Each flattened row comes from the
 * one-argument constructor, which copies the status icon, a level label, the action and activity
 * identity, the collected log text and the source, current and parent object ids and names.
 * Getters return an empty string or list in place of null, except getLevel and getOverallStatus.
 */
package com.valrevex.drv6tools.activities.actions;

import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.drToolsRunOnObject;

import java.util.ArrayList;

public class drActionActivityTestResult {
	
	public drActionActivityTestResult() {
		
	}

	/**
	 * The three steps write different fields, so their order does not matter; rows are added only
	 * for descendants, so the root result itself is not among them.
	 */
	public drActionActivityTestResult(drContext context, drActionResultObject actionResultObject) {

		buildTestResult(actionResultObject);
		buildFailMessage(actionResultObject);
		setOverallStatus(getStatusIcon(actionResultObject));

	}

	/**
	 * Builds one flat row; its own testResults stay empty because nesting is shown only through
	 * the level label.
	 */
	public drActionActivityTestResult(drActionResultObject actionResultObject) {
		
		String statusIcon = getStatusIcon(actionResultObject);
		setStatus(statusIcon);
		// The root has level 0 and createChild adds one per depth, so a level of 3 is written as
		// "3 - ***".
		int levelValue = actionResultObject.getLevel();
		StringBuilder levelBuilder = new StringBuilder();
		for (int count = 1; count <= levelValue; count++) {
			levelBuilder.append("*");
		}
		setLevel(levelValue + " - " + levelBuilder.toString());
		
		drActionActivity actionActivity = actionResultObject.getActionActivity();
		if (actionActivity != null) {
			setActionActivityId(actionActivity.getObjectID());
			setActionActivityName(actionActivity.getName());
		}
		
		setActionName(actionResultObject.getActionName());
		setActionType(actionResultObject.getActionType());

		StringBuilder logMsgBuilder = new StringBuilder();
		// Each log line ends with a newline; a non-empty fail message is appended after an HTML
		// break and a bold marker so the report shows it apart from the log.
		for(String log : actionResultObject.getLogMessages()) {
			logMsgBuilder.append(log).append("\n");
		}
		
		if (actionResultObject.getMessage() != null && !actionResultObject.getMessage().isEmpty()) {
			logMsgBuilder.append("<br/>");
			logMsgBuilder.append("<b><mark>Fail Message :<mark></b>\n");
			logMsgBuilder.append(actionResultObject.getMessage());
		}
		setLogMessage(logMsgBuilder.toString());
		
		// The run-on object and any of its three business objects may be null; the matching fields
		// are then left unset and read back as empty strings.
		drToolsRunOnObject runOnObject = actionResultObject.getRunOnObject();
		if (runOnObject != null) {
			drBusinessObject sourceObject = runOnObject.getSourceObject();
			if (sourceObject != null) {
				setSourceObjectId(sourceObject.getObjectID());
				setSourceObjectName(sourceObject.getName());
			}
			
			drBusinessObject currentObject = runOnObject.getCurrentObject();
			if (currentObject != null) {
				setCurrentObjectId(currentObject.getObjectID());
				setCurrentObjectName(currentObject.getName());
			}
			
			drBusinessObject parentObject = runOnObject.getParentObject();
			if (parentObject != null) {
				setParentObjectId(parentObject.getObjectID());
				setParentObjectName(parentObject.getName());
			}
		}

	}

	private String actionName;
	private String actionType;
	private String status;
	private String actionActivityName;
	private String actionActivityId;
	private String sourceObjectName;
	private String sourceObjectId;
	private String parentObjectName;
	private String parentObjectId;
	private String currentObjectName;
	private String currentObjectId;
	private String logMessage;
	private String failMessage;
	/**
	 * Flattened rows for all descendants of the root, filled only by the two-argument constructor.
	 */
	private ArrayList<drActionActivityTestResult> testResults;
	/**
	 * Numeric depth followed by the same number of asterisks; unlike most fields it may be null.
	 */
	private String level;
	/**
	 * Icon file name of the root result, set only by the two-argument constructor.
	 */
	private String overallStatus;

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

	public String getStatus() {
		if (status == null)
			status = "";
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getActionActivityName() {
		if (actionActivityName == null)
			actionActivityName = "";
		return actionActivityName;
	}

	public void setActionActivityName(String actionActivityName) {
		this.actionActivityName = actionActivityName;
	}

	public String getActionActivityId() {
		if (actionActivityId == null)
			actionActivityId = "";
		return actionActivityId;
	}

	public void setActionActivityId(String actionActivityId) {
		this.actionActivityId = actionActivityId;
	}

	public String getSourceObjectName() {
		if (sourceObjectName == null)
			sourceObjectName = "";
		return sourceObjectName;
	}

	public void setSourceObjectName(String sourceObjectName) {
		this.sourceObjectName = sourceObjectName;
	}

	public String getSourceObjectId() {
		if (sourceObjectId == null)
			sourceObjectId = "";
		return sourceObjectId;
	}

	public void setSourceObjectId(String sourceObjectId) {
		this.sourceObjectId = sourceObjectId;
	}

	public String getParentObjectName() {
		if (parentObjectName == null)
			parentObjectName = "";
		return parentObjectName;
	}

	public void setParentObjectName(String parentObjectName) {
		this.parentObjectName = parentObjectName;
	}

	public String getParentObjectId() {
		if (parentObjectId == null)
			parentObjectId = "";
		return parentObjectId;
	}

	public void setParentObjectId(String parentObjectId) {
		this.parentObjectId = parentObjectId;
	}

	public String getCurrentObjectName() {
		if (currentObjectName == null)
			currentObjectName = "";
		return currentObjectName;
	}

	public void setCurrentObjectName(String currentObjectName) {
		this.currentObjectName = currentObjectName;
	}

	public String getCurrentObjectId() {
		if (currentObjectId == null)
			currentObjectId = "";
		return currentObjectId;
	}

	public void setCurrentObjectId(String currentObjectId) {
		this.currentObjectId = currentObjectId;
	}

	public String getLogMessage() {
		if (logMessage == null)
			logMessage = "";
		return logMessage;
	}

	public void setLogMessage(String logMessage) {
		this.logMessage = logMessage;
	}

	public String getFailMessage() {
		if (failMessage == null)
			failMessage = "";
		return failMessage;
	}

	public void setFailMessage(String failMessage) {
		this.failMessage = failMessage;
	}

	public ArrayList<drActionActivityTestResult> getTestResults() {
		if (testResults == null)
			testResults = new ArrayList<>();
		return testResults;
	}

	public void setTestResults(ArrayList<drActionActivityTestResult> testResults) {
		this.testResults = testResults;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getOverallStatus() {
		return overallStatus;
	}

	public void setOverallStatus(String overallStatus) {
		this.overallStatus = overallStatus;
	}

	/**
	 * Collects the tree's fail messages in depth-first order and ends each with a newline, giving
	 * an empty string when no result failed with a message.
	 */
	private void buildFailMessage(drActionResultObject actionResultObject) {
		ArrayList<String> failMessages = new ArrayList<>();
		buildFailMessage(actionResultObject, failMessages);

		StringBuilder failMsgBuilder = new StringBuilder();
		for (String failMessage : failMessages) {
			failMsgBuilder.append(failMessage).append("\n");
		}

		setFailMessage(failMsgBuilder.toString());
	}

	/**
	 * A node contributes only when its result is FailAndStop or FailAndContinue and its message is
	 * non-empty; every child is visited whatever the parent's result, so a failure under a passed
	 * node is still reported.
	 */
	private void buildFailMessage(drActionResultObject actionResultObject, ArrayList<String> failMessages) {
		
		switch (actionResultObject.getResult()) {

		case FailAndStop:
		case FailAndContinue:
			if (actionResultObject.getMessage() != null && !actionResultObject.getMessage().isEmpty()) {
				failMessages.add(actionResultObject.getMessage());
			}

			break;
		default:
			break;
		}
		
		ArrayList<drActionResultObject> resultObjects = actionResultObject.getChildResults();
		for (drActionResultObject resultObject : resultObjects) {
			buildFailMessage(resultObject, failMessages);
		}
	}
	
	/**
	 * Pre-order walk: each child row is added before the rows of its own children, so for a root
	 * with children A (having child A1) and B the list reads A, A1, B.
	 */
	private void buildTestResult(drActionResultObject actionResultObject) {
		
		ArrayList<drActionResultObject> resultObjects = actionResultObject.getChildResults();
		for (drActionResultObject resultObject : resultObjects) {
			getTestResults().add(new drActionActivityTestResult(resultObject));
			buildTestResult(resultObject);
		}
		
	}
	
	/**
	 * Maps the result to an icon file name; Warn and any other value keep the default icon.
	 */
	private String getStatusIcon(drActionResultObject actionResultObject) {
		String statusIcon = "iconSmallDefault.gif";

		switch (actionResultObject.getResult()) {

		case FailAndStop:
			statusIcon = "iconTestFailAndStop.gif";
			break;
		case FailAndContinue:
			statusIcon = "iconTestFailAndContinue.gif";
			break;
			
		case Passed:
			statusIcon = "iconTestPassed.gif";
			break;
		case NotPassed:
			statusIcon = "iconTestNotPassed.gif";
			break;

		default:
			break;
		}
		return statusIcon;
	}

}
