package com.valrevex.drv6tools.activities.actions;

/**
 * class drCheckTypeAction : This class extends the drIfTypeAction. This Action
 * Compares the Type Value of an Business Object with the specified value in Xml
 * 
 *
 */

public class drCheckTypeAction extends drIfTypeAction {

	/**
	 * Constructor for Check Type Class In Java.
	 * 
	 * @param owner
	 *            :drActionActivity
	 * @param checkTypeSetting
	 *            : drCheckTypeSetting
	 */
	public drCheckTypeAction(drActionActivity owner, drCheckTypeSetting checkTypeSetting) {
		super(owner, checkTypeSetting);
		this.actionType = drActionTypeEnum.Check;
	}

}
