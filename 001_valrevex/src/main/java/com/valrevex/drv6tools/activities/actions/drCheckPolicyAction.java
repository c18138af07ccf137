package com.valrevex.drv6tools.activities.actions;

/**
 * class drCheckPolicyAction : This class extends the drIfPolicyAction. This
 * Action Compares the Policy Value of an Business Object with the specified
 * value in Xml
 * 
 *
 */
public class drCheckPolicyAction extends drIfPolicyAction {

  /**
   * Constructor for Check Policy Class In Java.
   * 
   * @param owner
   *          :drActionActivity
   * @param checkPolicySetting
   *          : drCheckPolicySetting
   */
  public drCheckPolicyAction(drActionActivity owner, drCheckPolicySetting checkPolicySetting) {
    super(owner, checkPolicySetting);
    this.actionType = drActionTypeEnum.Check;
  }
}
