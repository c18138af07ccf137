package com.valrevex.drv6tools.activities.actions;

/**
 * class drCheckVariableSetting : This class extends drIfVariableSetting. This
 * class holds the checkVariable action values.
 * 
 *
 */
public class drCheckVariableSetting extends drIfVariableSetting {

}
