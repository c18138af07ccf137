package com.valrevex.drv6tools.activities.actions;

/**
 * class drCheckPermissionSetting : This class extends
 * drIfPermissionSetting. This class holds the checkPermission action values.
 * 
 *
 */
public class drCheckPermissionSetting extends drIfPermissionSetting {

}
