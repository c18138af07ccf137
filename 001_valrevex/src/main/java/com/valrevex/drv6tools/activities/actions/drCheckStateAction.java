package com.valrevex.drv6tools.activities.actions;

/**
 * class drCheckStateAction : This class extends the drIfStateAction. This
 * Action Compares the State Value of an Business Object with the specified value
 * in Xml
 * 
 *
 */

public class drCheckStateAction extends drIfStateAction {
  /**
   * Constructor for Check State Class In Java.
   * 
   * @param owner
   *          :drActionActivity
   * @param checkStateSetting
   *          : drCheckStateSetting
   */
  public drCheckStateAction(drActionActivity owner, drCheckStateSetting checkStateSetting) {
    super(owner, checkStateSetting);
    this.actionType = drActionTypeEnum.Check;
  }
}
