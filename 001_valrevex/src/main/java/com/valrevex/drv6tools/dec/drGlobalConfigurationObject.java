/*
 * Wraps a global configuration business object so callers can read the finalization state set for
 * a policy from its IEF-FinalizationState attribute. The constructors only pass through to the
 * base business object. The demote object builds one from the last ID its query returns, then
 * calls the lookup through getFinalisationState.
 */
package com.valrevex.drv6tools.dec;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;

import java.util.HashMap;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drGlobalConfigurationObject extends drBusinessObject {
	
	public static String DRL_ATTRIBUTE_IEF_FINALIZATION_STATE = "IEF-FinalizationState";
	
	public drGlobalConfigurationObject(drContext drContext,
			BusinessObjectWithSelect businessObjectWithSelect)
			throws MatrixException, drApplicationException {
		super(drContext, businessObjectWithSelect);
	}

	public drGlobalConfigurationObject(drContext drContext, String objectID)
			throws MatrixException {
		super(drContext, objectID);
	}

	public drGlobalConfigurationObject(drContext drContext,
			BusinessObject businessObject) throws MatrixException {
		super(drContext, businessObject);
	}

	public drGlobalConfigurationObject(drContext drContext, String type,
			String name, String revision, String vault) throws MatrixException {
		super(drContext, type, name, revision, vault);
	}

	public drGlobalConfigurationObject(drContext drContext,
			HashMap<String, String> values) throws drApplicationException {
		super(drContext, values);
	}

	public drGlobalConfigurationObject(drContext drContext,
			drBusinessObject drBusObj) {
		super(drContext, drBusObj);
	}

	public drGlobalConfigurationObject(drContext drContext) {
		super(drContext);
	}
	
	/**
	 * Builds a map from the attribute via getValueAsHashMap with a pipe separator pattern and
	 * looks up the exact policy name.
	 */
	String getIEFFinalizationState(String policyName) throws drApplicationException {
		
		HashMap values = getValueAsHashMap(DRL_ATTRIBUTE_IEF_FINALIZATION_STATE, "\\|");
		
		if (values.containsKey(policyName)) {
			return (String) values.get(policyName);
		}
		
		// An unknown policy yields an empty string, which getFinalisationState in the demote
		// object treats as unset, so it repeats the lookup on each later call.
		return "";
	}

}
