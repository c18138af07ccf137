package com.valrevex.drv6tools.activities.actions;

/**
 * Setting for drActionActivityNameAction. It has no values of its own: the inherited name is the
 * name of the action activities to run.
 */
public class drActionActivityNameSetting extends drBaseActionSetting {

}
