package com.valrevex.drv6tools.activities.actions;

/**
 * class drCheckConnectionsSetting : This class extends the drIfConnectionsSetting
 * and holds the checkConnections action values.
 * 
 *
 */
public class drCheckConnectionsSetting extends drIfConnectionsSetting {

}
