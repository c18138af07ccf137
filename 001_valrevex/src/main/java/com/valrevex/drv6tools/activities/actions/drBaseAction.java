/*
 * Base of the configured actions: it builds a tree of actions from a tree of settings and runs
 * that tree against an object, recording one result node per action. runAction creates the node
 * under the caller's node and points the logger at it. It then combines runThisAction, which
 * subclasses override and which here always passes, with the child actions according to the
 * timing. A test that does not pass is turned into a result by handleFailure according to the
 * action type, and FailAndStop from any child ends the run of its siblings and is passed straight
 * up.
 */
package com.valrevex.drv6tools.activities.actions;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.drToolsRunOnObject;

import java.util.ArrayList;

public class drBaseAction {
	private drActionActivity actionActivity;
	private String name;
	public drActionTypeEnum actionType;
	private String failMessage;
	private drActionResultEnum failAction;
	private drActionTiming timing;
	private ArrayList<drBaseAction> childActions;
	/**
	 * Per-action logger; runAction retargets it to this action's result node each time it runs.
	 */
	protected drActionLogger log = new drActionLogger(this.getClass());
	
	/**
	 * Child settings are turned into actions through the activity in their configured order;
	 * missing fail action or timing text falls back to Passed and After.
	 */
	drBaseAction(drActionActivity actionActivity, drBaseActionSetting setting) {
		setActionActivity(actionActivity);
		setName(setting.getName());
		setFailMessage(setting.getFailMessage());
		setFailAction(drActionResultEnum.fromString(setting.getFailAction()));
		setTiming(drActionTiming.fromString(setting.getTiming()));
		for (drBaseActionSetting childActionSetting : setting.getChildActions()) {
			drBaseAction childAction = actionActivity.createAction(childActionSetting);
			getChildActions().add(childAction);
		}
	}
	
	/**
	 * The returned code comes from the children when the test passes (the last child's code, or
	 * Passed with no children) and from handleFailure when it does not.
	 */
	drActionResultEnum runAction(drActionResultObject parentResultObject, drToolsRunOnObject runOnObject) throws drApplicationException {

		drActionResultObject resultObject = parentResultObject.createChild(getName(), runOnObject, getActionActivity(), this.getClass().getSimpleName());
		log.setActionResultObject(resultObject);
		log.debug("Running Action " + getName());
		drActionResultEnum retCode = drActionResultEnum.Passed;

		if (timing == drActionTiming.Before) {
			retCode = runChildActions(resultObject, runOnObject);
			if (retCode == drActionResultEnum.FailAndStop)
				return retCode;
		}
		
		if (runThisAction(runOnObject)) {
			if (timing == drActionTiming.After) {
				retCode = runChildActions(resultObject, runOnObject);
				if (retCode == drActionResultEnum.FailAndStop)
					return retCode;
			}
		} else {
			retCode = handleFailure(resultObject, runOnObject);
			if (retCode == drActionResultEnum.FailAndStop)
				return retCode;
		}
		return retCode;
	}
		
	boolean runThisAction(drToolsRunOnObject runOnObject) throws drApplicationException {
		return true;
	}

	drActionResultEnum runChildActions(drActionResultObject resultObject, drToolsRunOnObject runOnObject) throws drApplicationException {

		drActionResultEnum retCode = drActionResultEnum.Passed;

		// Stops at the first FailAndStop; otherwise the last child's code is returned, so a
		// NotPassed from an earlier child is not returned when a later one passes.
		for (drBaseAction childAction : getChildActions()) {
			retCode = childAction.runAction(resultObject, runOnObject);

			switch (retCode) {

			case FailAndStop:
				log.debug(childAction.getName() + " action returned Fail and Stop, stopping process");
				return retCode;
			default:
				break;
			}
		}
		return retCode;
	}

	drActionResultEnum handleFailure(drActionResultObject resultObject, drToolsRunOnObject runOnObject) throws drApplicationException {

		// An Action whose test fails is only marked NotPassed with no message, while a Check takes
		// its configured fail action and its fail message parsed against the run-on object.
		switch (actionType) {
		case Action:
			resultObject.result = drActionResultEnum.NotPassed;
			break;
		case Check:
		default:
			resultObject.result = failAction;
			resultObject.message = getActionActivity().drContext().parseText(getFailMessage(), runOnObject);
			break;
		}

		// This node's result is what runAction returns, so a Check configured with FailAndStop
		// halts the remaining siblings in the parent's loop.
		return resultObject.result;
	}
	
	public drActionActivity getActionActivity() {
		return actionActivity;
	}

	public void setActionActivity(drActionActivity actionActivity) {
		this.actionActivity = actionActivity;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public drActionTypeEnum getActionType() {
		return actionType;
	}

	public void setActionType(drActionTypeEnum actionType) {
		this.actionType = actionType;
	}

	public String getFailMessage() {
		return failMessage;
	}

	public void setFailMessage(String failMessage) {
		this.failMessage = failMessage;
	}

	public drActionResultEnum getFailAction() {
		return failAction;
	}

	public void setFailAction(drActionResultEnum failAction) {
		this.failAction = failAction;
	}

	public drActionTiming getTiming() {
		return timing;
	}

	public void setTiming(drActionTiming timing) {
		this.timing = timing;
	}

	public ArrayList<drBaseAction> getChildActions() {
		if (childActions == null)
		childActions = new ArrayList<>();
		return childActions;
	}

	public void setChildActions(ArrayList<drBaseAction> childActions) {
		this.childActions = childActions;
	}

}
