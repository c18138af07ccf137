/*
 * Puts a condition in front of drVariableAction. ifVariable chooses Contains or NotContains,
 * case-insensitively, to test whether the stored variable holds the parsed value. The inherited
 * variable operation runs only when the test passes; otherwise the action returns false. A null,
 * empty or unrecognised ifVariable leaves the test at true.
 */
package com.valrevex.drv6tools.activities.actions;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.drToolsRunOnObject;

public class drIfVariableAction extends drVariableAction {

	private String ifVariable;
	
	public drIfVariableAction(drActionActivity actionActivity,
			drIfVariableSetting actionSetting) {
		super(actionActivity, actionSetting);
		
		this.actionType = drActionTypeEnum.Action;
		
		setIfVariable(actionSetting.getIfVariable());
	}
	
	@Override
	boolean runThisAction(drToolsRunOnObject runOnObject)
			throws drApplicationException {
		boolean result = true;
		if (getIfVariable() != null && !getIfVariable().isEmpty()) {
			if ("Contains".equalsIgnoreCase(getIfVariable())) {
				result = checkContains(runOnObject);
			} else if ("NotContains".equalsIgnoreCase(getIfVariable())) {
				result = checkNotContains(runOnObject);
			} else {
				log.debug("Invalid ifVariable value. '" + getIfVariable()
						+ "' is not yet implemented");
			}
		}
		
		if(result) {
			return super.runThisAction(runOnObject);
		}
		
		return result;		
	}

	/**
	 * Parses the configured value against the current object, then checks it by exact equality
	 * against the variable's stored list. A null or empty value yields true, which NotContains
	 * turns into false. Reading through getStoredVariableValues also registers an empty list for
	 * an unknown variable.
	 */
	private boolean checkContains(drToolsRunOnObject runOnObject)
			throws drApplicationException {
		log.debug("Defined value '" + getValue() + "' to be check as contains in "
				+ getVariable());

		String valueToCheck = getValue();
		if (valueToCheck != null && !valueToCheck.isEmpty()) {
			valueToCheck = getActionActivity().drContext().parseText(
					valueToCheck, runOnObject);
			log.debug("Parsed value is : " + valueToCheck);
			
			boolean result = getStoredVariableValues(getVariable()).contains(valueToCheck);
			log.debug("Result for '" + valueToCheck + "' in "
					+ getVariable() + " is " + result);
			return result;
		}
		return true;
	}
	
	private boolean checkNotContains(drToolsRunOnObject runOnObject)
			throws drApplicationException {
		return !checkContains(runOnObject);
	}

	public String getIfVariable() {
		return ifVariable;
	}

	public void setIfVariable(String ifVariable) {
		this.ifVariable = ifVariable;
	}
}
