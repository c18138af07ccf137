/*
 * Passes a run only when the current object's policy is in the configured list, and an empty list
 * passes every object. The match uses ArrayList.contains, so it is exact and case-sensitive:
 * "Production" and "production" differ.
 */
package com.valrevex.drv6tools.activities.actions;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.drToolsRunOnObject;

import java.util.ArrayList;

public class drIfPolicyAction extends drBaseAction {
	
	private ArrayList<String> policies;
	
	public drIfPolicyAction(drActionActivity actionActivity,
			drIfPolicySetting actionSetting) {
		super(actionActivity, actionSetting);
		this.actionType = drActionTypeEnum.Action;
		setPolicies(actionSetting.getPolicies());
	}
	
	@Override
	boolean runThisAction(drToolsRunOnObject runOnObject)
			throws drApplicationException {
		super.runThisAction(runOnObject);
		
		log.info("Checking matching policy for " + runOnObject.getCurrentObject().getTNR() + " in " + getPolicies());
		if(getPolicies().isEmpty()) {
			return true;
		}
		
		// This compares the whole policy name with String equality; a null policy matches only a
		// null entry.
		return getPolicies().contains(runOnObject.getCurrentObject().getPolicy());
	}

	public ArrayList<String> getPolicies() {
		if(policies == null) {
			policies = new ArrayList<String>();
		}
		return policies;
	}

	public void setPolicies(ArrayList<String> policies) {
		this.policies = policies;
	}
}
