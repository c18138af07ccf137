/*
 * Passes a run based on where the current object stands in its policy's ordered state list, which
 * is fetched through the activity context.
 */
package com.valrevex.drv6tools.activities.actions;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.drToolsRunOnObject;

import java.util.ArrayList;

public class drIfStateAction extends drBaseAction {

	private ArrayList<drStateCheckSetting> states;
	
	public drIfStateAction(drActionActivity actionActivity,
			drIfStateSetting actionSetting) {
		super(actionActivity, actionSetting);
		this.actionType = drActionTypeEnum.Action;
		setStates(actionSetting.getStates());
	}

	@Override
	boolean runThisAction(drToolsRunOnObject runOnObject)
			throws drApplicationException {
		super.runThisAction(runOnObject);

		String current = runOnObject.getCurrentObject().getCurrent();
		String policy = runOnObject.getCurrentObject().getPolicy();
		log.info("Current object state is '" + current + "' in policy " + policy);
		ArrayList<String> objStates = getActionActivity().drContext()
				.getPolicy(policy).getStates();
		log.info("Current object states are " + objStates);
		
		// This is -1 when the current state is not in the list. -1 never satisfies either
		// comparison below, because a state that is found always has an index of 0 or more.
		int currentStateIndex = objStates.indexOf(current);
		// Settings are tried in order, but only a state missing from the policy lets the loop go
		// on. The first configured state that exists in the policy decides the result, true or
		// false.
		for (drStateCheckSetting state : getStates()) {
			log.info("Checking matching state with " + state.getName()
					+ " using onOrPast " + state.isOnOrPast());
			
			int stateIndex = objStates.indexOf(state.getName());		
			switch (stateIndex) {
			case -1: //If a state is not available, then continue for next state
				log.info("State " + state.getName()
						+ " is not available in " + policy
						+ " policy. Checking for next state.");
				break;

			default:
				// Take states Create, Review, Release with current Review (index 1). Create with
				// onOrPast gives 1 >= 0, which is true. Release with onOrPast gives 1 >= 2, which
				// is false. Review without onOrPast needs exactly index 1, which is true.
				if (state.isOnOrPast()) {
					if (currentStateIndex >= stateIndex) {
						log.info("Match found for '" + current + "' state");
						return true;
					}
				} else {
					if(currentStateIndex == stateIndex) {
						log.info("Match found for '" + current + "' state");
						return true;
					}
				}
				return false;
			}
		}
		
		// Reached when the state list is empty or none of its states exist in the policy.
		log.info("Configured state(s) are not applicable for " + policy
				+ " policy. Hence returning true for state check.");
		return true;
	}

	public ArrayList<drStateCheckSetting> getStates() {
		if(states == null) {
			states = new ArrayList<drStateCheckSetting>();
		}
		return states;
	}

	public void setStates(ArrayList<drStateCheckSetting> states) {
		this.states = states;
	}	
}
