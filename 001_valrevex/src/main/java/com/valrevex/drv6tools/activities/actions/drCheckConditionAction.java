package com.valrevex.drv6tools.activities.actions;

/**
 * class drCheckConditionAction : This class extends the drIfConditionAction
 * and runs it as a Check action.
 * 
 *
 */
public class drCheckConditionAction extends drIfConditionAction {

  /**
   * Constructor for Check Condition Class In Java.
   * 
   * @param owner
   *          :drActionActivity
   * @param CheckConditionSetting
   *          : drCheckConditionSetting
   */
  public drCheckConditionAction(drActionActivity owner, drCheckConditionSetting CheckConditionSetting) {
    super(owner, CheckConditionSetting);
    this.actionType = drActionTypeEnum.Check;
  }
}
