/*
 * Declares no members of its own; everything comes from drBaseActionSetting.
 */
package com.valrevex.drv6tools.activities.actions;

public class drIfConditionActionSetting extends drBaseActionSetting {
	
}
