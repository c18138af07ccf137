/*
 * Turns off the Modify and Promote toolkit triggers for P-100 through drlToolsEnoviaObject, runs
 * the Modify action trigger on P-100 and A-1, then turns Modify back on and runs it again. Checked
 * staying empty on P-100 shows that its trigger was skipped.
 */
package com.valrevex.drv6tools;

import static com.valrevex.drv6tools.drTriggerJobData.ACTION;
import static com.valrevex.drv6tools.drTriggerJobData.copyValues;
import static com.valrevex.drv6tools.drTriggerJobData.trigger;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import matrix.db.Context;

/**
 * Switching the toolkit's triggers of one event off and on again for one object.
 */
public class drTriggerSwitchJobTest {

	@Test
	public void inactivatedEventRunsNoTriggerForThatObjectUntilActivated() throws Exception {
		Context context = drTriggerJobData.fresh();
		mql(context, trigger(ACTION, "Modify_Part", "")
				+ copyValues(ACTION, "Modify_Part", 1, "Set Checked", "object", "Checked", "by trigger")
				+ "set env EVENT Modify");
		String part = mql(context, "get env P");
		drlToolsEnoviaObject tools = new drlToolsEnoviaObject(context);

		// Two events are switched off so that reactivating Modify later can be shown to leave
		// Promote off.
		tools.inactivateDRToolsTrigger(part, "Promote");
		tools.inactivateDRToolsTrigger(part, "Modify");
		mql(context, "execute program drToolsRunToolsJPO -method RunTypeActionTrigger ${P}\n"
				+ "execute program drToolsRunToolsJPO -method RunTypeActionTrigger ${A}");
		assertEquals("", mql(context, "print bus ${P} select attribute[Checked] dump"));
		// A-1 was not switched off, so the Modify_Part trigger still runs on it.
		assertEquals("by trigger", mql(context, "print bus ${A} select attribute[Checked] dump"));

		tools.activateDRToolsTrigger(part, "Modify");
		mql(context, "execute program drToolsRunToolsJPO -method RunTypeActionTrigger ${P}");
		assertEquals("by trigger", mql(context, "print bus ${P} select attribute[Checked] dump"));
		// The switched-off events are kept in the env variable InactivateDRToolsTriggers_<object
		// id>; after Modify is reactivated, only Promote remains.
		assertEquals("Promote", mql(context, "get env InactivateDRToolsTriggers_" + part));
	}
}
