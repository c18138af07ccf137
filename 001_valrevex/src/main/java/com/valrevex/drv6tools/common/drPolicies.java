/*
 * Builds a list of drPolicy wrappers from a Matrix PolicyList in the same order. The first policy
 * that fails to wrap aborts the whole build with drApplicationException.
 */
package com.valrevex.drv6tools.common;

import java.util.ArrayList;

import matrix.db.Policy;
import matrix.db.PolicyList;

public class drPolicies extends ArrayList<drPolicy> {

	public drPolicies() {

	}

	public drPolicies(drContext drContext, PolicyList policyList) throws drApplicationException {
		for (Policy policy : policyList)
		{
			drPolicy drPolicyObj;
			try {
				drPolicyObj = new drPolicy(drContext, policy);
				add(drPolicyObj);
			} catch (Exception ex) {
				throw new drApplicationException("Problem occured getting policy list: " + ex.getMessage(), ex);
			}
		}
	}
}
