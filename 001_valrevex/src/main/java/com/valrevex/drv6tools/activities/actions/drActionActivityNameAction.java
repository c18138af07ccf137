/*
 * Runs, as one action, every action activity whose name equals this action's name, and afterwards
 * the dependant activities of each activity that had no failing action. The activities are loaded
 * through the parent activity's context and given its stored-variables map, and all of their
 * actions write into a single child result. The code returned is the last failure code seen, or
 * Passed if no action failed.
 */
package com.valrevex.drv6tools.activities.actions;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drToolsRunOnObjects;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.ArrayList;

import matrix.util.MatrixException;

public class drActionActivityNameAction extends drBaseAction {

	public drActionActivityNameAction(drActionActivity actionActivity, drActionActivityNameSetting setting) {
		super(actionActivity, setting);
		// Marks this action as a Check.
		actionType = drActionTypeEnum.Check;
	}
	
	@Override
	boolean runThisAction(drToolsRunOnObject runOnObject) throws drApplicationException {
		super.runThisAction(runOnObject);
		return true;
	}

	@Override
	drActionResultEnum runChildActions(drActionResultObject resultObject, drToolsRunOnObject runOnObject) throws drApplicationException {
		drActionResultEnum retCode = drActionResultEnum.Passed;
		
    	ArrayList<drActionActivity> activityObjects = getActivityObjects();
    	// A single child result collects the outcomes of the actions of every loaded activity.
    	drActionResultObject childResultObject = resultObject.createChild(getName(), runOnObject, null,this.getClass().getSimpleName());
    	// Each activity's own result decides whether its dependants run; retCode keeps the
    	// overall result.
    	for(drActionActivity activityObject : activityObjects) {
			// Reset for each activity so that one activity's failure does not stop another
			// activity's dependants.
			drActionResultEnum activityCode = drActionResultEnum.Passed;
			drActionActivitySetting actionActivitySetting = activityObject.getActionActivitySetting();
			for(drBaseActionSetting action : actionActivitySetting.getActions()) {
				drBaseAction actionObject = activityObject.createAction(action);
				drActionResultEnum failAction = actionObject.runAction(childResultObject, runOnObject);
				switch(failAction) {
				case FailAndContinue:
					// Records the failure and moves on to the next action of the same activity.
					retCode = activityCode = failAction;
					continue;
				case FailAndStop:
					log.debug(actionObject.getName() + " action returned Fail and Stop, stopping process");
					// Records the failure; the break after the switch then skips the remaining
					// actions of this activity only, and the outer loop goes on to the next
					// activity.
					retCode = activityCode = failAction;
					break;
				default:
					continue;
				}
				break;
			}
			
				// Dependants run on a one-element collection holding only the current run-on
				// object; their return code is not used here.
				if(activityCode == drActionResultEnum.Passed){
					drToolsRunOnObjects runOnObjects = new drToolsRunOnObjects();
					runOnObjects.add(runOnObject);
					try {
						activityObject.runDependantActions(runOnObjects);
					} catch (MatrixException ex) {
						throw new drApplicationException("Problem occurred running dependant actions : " + ex.getMessage(), ex);
					}
				}
    	}
		return retCode;
	}

	/**
	 * Looks up activity IDs of the action-activity type whose name equals this action's name. A
	 * null or blank name leaves the ID list empty, so no activities run and runChildActions
	 * returns Passed.
	 */
	private ArrayList<drActionActivity> getActivityObjects() throws drApplicationException {
		ArrayList<drActionActivity> activityObjects = new ArrayList<drActionActivity>();
        try {
        	ArrayList<String> activityIDs = new ArrayList<String>();
            String actionActivityName = getName();
            if (actionActivityName != null && !actionActivityName.trim().isEmpty()) {
                log.debug("Getting validation action activity ids for " + actionActivityName);
                activityIDs = getActionActivity().drContext().getListOfBusinessObjectIDs(drActionActivity.DRLTOOLS_CODE_TYPE_NAME, actionActivityName, "*", "", 0);
                log.debug("Validation action activity ids are " + activityIDs);
            } else {
                log.debug("Validation activity name value is " + actionActivityName
                        + ". Hence validation action activity search using name is skipped.");
            }

            for(String activityID : activityIDs){
            	// Each ID is opened as a new drActionActivity on the parent activity's context.
            	drActionActivity actionActivity = new drActionActivity((drlToolsEnoviaObject)getActionActivity().drContext(),activityID);
            	// Passing the parent's map by reference lets variables stored by one loaded
            	// activity be seen by the others and by the parent.
            	actionActivity.setStoredVariables(getActionActivity().getStoredVariables());
            	activityObjects.add(actionActivity);
            }
            return activityObjects;
        } catch (MatrixException ex) {
        	throw new drApplicationException("Problem occurred getting activity objects : " + ex.getMessage(), ex);
        }
	}
}
