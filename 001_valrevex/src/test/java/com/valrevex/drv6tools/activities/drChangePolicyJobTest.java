/*
 * Checks the change-policy activity through its trigger: each test builds a trigger and an
 * activity in MQL, fires the trigger on the sample parts, then reads back policy and state or the
 * error text. The drlPolicy setting is parsed as a macro against the fired object, so ${Note}
 * yields each part's own Note and each part can get a different policy.
 */
package com.valrevex.drv6tools.activities;

import static com.valrevex.drv6tools.drTriggerJobData.ACTION;
import static com.valrevex.drv6tools.drTriggerJobData.trigger;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Change policy (drChangePolicyActivity) run by a trigger: drlPolicy, macros parsed against the object, names the
 * object's new policy.
 */
public class drChangePolicyJobTest extends drActivityJobData {

	private static final String CHANGE = "DRLTools Change Policy Activity";

	@Test
	public void triggerGivesEachObjectThePolicyItsSettingNames() throws Exception {
		// Only P-1 gets Note Production here, so ${Note} resolves to Production for P-1; P-2's
		// Note is never set.
		mql(context, "modify bus ${P1} Note Production\n" + trigger("Modify_Part")
				+ activity(ACTION, "Modify_Part", 1, CHANGE, "To Note", "drlPolicy", "${Note}"));

		runTrigger(context, "Modify", "${P1}");
		runTrigger(context, "Modify", "${P2}");

		assertEquals("Production|Design", mql(context, "print bus ${P1} select policy current dump |"));
		// a setting that parses to blank leaves the policy as it is
		assertEquals("Engineering|Preliminary", mql(context, "print bus ${P2} select policy current dump |"));
	}

	@Test
	public void blankOrUnknownPolicyGivesItsMessage() throws Exception {
		mql(context, trigger("Blank_Part") + activity(ACTION, "Blank_Part", 1, CHANGE, "Blank")
				+ trigger("Unknown_Part") + activity(ACTION, "Unknown_Part", 1, CHANGE, "Unknown", "drlPolicy", "Nope"));

		String blank = triggerError(context, "Blank", "${P1}");
		assertTrue(blank, blank.contains("drlPolicy value is blank in activity DRLTools Change Policy Activity, Blank, 1"));
		String unknown = triggerError(context, "Unknown", "${P1}");
		assertTrue(unknown, unknown.contains("Nope"));
		// Neither failing activity changed P-1, which keeps Engineering.
		assertEquals("Engineering", mql(context, "print bus ${P1} select policy dump"));
	}
}
