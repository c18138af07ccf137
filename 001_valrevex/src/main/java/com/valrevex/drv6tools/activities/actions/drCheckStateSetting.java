/*
 * Check-flavoured state setting that adds nothing to drIfStateSetting.
 */
package com.valrevex.drv6tools.activities.actions;

public class drCheckStateSetting extends drIfStateSetting {

}
