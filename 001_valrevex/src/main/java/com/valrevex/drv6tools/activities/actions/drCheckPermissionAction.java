package com.valrevex.drv6tools.activities.actions;

/**
 * class drCheckPermissionAction : This class extends drIfPermissionAction. This
 * class is to run the drCheckPermissionAction action
 * 
 *
 */
public class drCheckPermissionAction extends drIfPermissionAction {

	/**
	 * Constructor for Check Permission Class In Java.
	 * 
	 * @param owner
	 *            :drActionActivity
	 * @param checkPermissionSetting
	 *            : drCheckPermissionSetting
	 */
	public drCheckPermissionAction(drActionActivity owner, drCheckPermissionSetting checkPermissionSetting) {
		super(owner, checkPermissionSetting);
		this.actionType = drActionTypeEnum.Check;
	}

}
