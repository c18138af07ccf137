package com.valrevex.drv6tools.activities.actions;

/**
 * class drCheckTypeSetting : This class extends drIfTypeSetting. This class
 * holds the checkType action values.
 * 
 *
 */
public class drCheckTypeSetting extends drIfTypeSetting {

}
