package com.valrevex.drv6tools.activities.actions;

/**
 * class drCheckPolicySetting : This class extends drIfPolicySetting. This class
 * holds the checkPolicy action values.
 * 
 *
 */
public class drCheckPolicySetting extends drIfPolicySetting {

}
