package com.valrevex.drv6tools.activities.actions;

/**
 * class drCheckVariableAction : This class extends drIfVariableAction :This
 * class is to run the drCheckVariableAction action
 * 
 *
 */

public class drCheckVariableAction extends drIfVariableAction {

	/**
	 * Constructor for Check Variable Class In Java.
	 * 
	 * @param owner
	 *            :drActionActivity
	 * @param checkVariableSetting
	 *            : drCheckVariableSetting
	 */

	public drCheckVariableAction(drActionActivity owner, drCheckVariableSetting checkVariableSetting) {
		super(owner, checkVariableSetting);
		this.actionType = drActionTypeEnum.Check;
	}

}
