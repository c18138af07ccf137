package com.valrevex.drv6tools.activities.actions;

/**
 * class drCheckConditionSetting : This class extends the drIfConditionSetting
 * and holds the checkCondition action values.
 * 
 *
 */
public class drCheckConditionSetting extends drIfConditionSetting {

}
