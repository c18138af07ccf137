package com.valrevex.drv6tools.activities.actions;

/**
 * class drCheckConnectionsAction : This class extends the drIfConnectionsAction
 * and runs it as a Check action.
 * 
 *
 */
public class drCheckConnectionsAction extends drIfConnectionsAction {

  /**
   * Constructor for Check Connections Class In Java.
   * 
   * @param owner
   *          :drActionActivity
   * @param drCheckConnectionsSetting
   *          : drCheckConnectionsSetting
   */
  public drCheckConnectionsAction(drActionActivity owner, drCheckConnectionsSetting drCheckConnectionsSetting) {
    super(owner, drCheckConnectionsSetting);
    this.actionType = drActionTypeEnum.Check;
  }
}
