/*
 * Runs the policy trigger entry points of drToolsRunToolsJPO with event, policy and state placed
 * in the session environment. The action test shows that, when NEXTSTATE is set, the trigger named
 * for the transition runs rather than the one named for the state alone. Without NEXTSTATE the
 * state trigger runs instead. The check test shows a failing check returns 1 and a passing one 0.
 */
package com.valrevex.drv6tools;

import static com.valrevex.drv6tools.drTriggerJobData.ACTION;
import static com.valrevex.drv6tools.drTriggerJobData.CHECK;
import static com.valrevex.drv6tools.drTriggerJobData.checkType;
import static com.valrevex.drv6tools.drTriggerJobData.copyValues;
import static com.valrevex.drv6tools.drTriggerJobData.trigger;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import matrix.db.Context;

/**
 * Policy/state triggers: named <EVENT>_<type>_<POLICY>_<STATENAME>_<NEXTSTATE>, falling back to
 * <EVENT>_<type>_<POLICY>_<STATENAME>.
 */
public class drPolicyTriggerJobTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = drTriggerJobData.fresh();
		// Both trigger names below begin Promote_Part_Engineering_Preliminary; NEXTSTATE decides
		// whether _Released is added.
		mql(context, "set env EVENT Promote\nset env POLICY Engineering\nset env STATENAME Preliminary");
	}

	@Test
	public void actionTriggerOfTheTransitionRunsBeforeTheOneOfTheState() throws Exception {
		// Each trigger copies a different word into Checked, so the value left behind shows which
		// one ran.
		mql(context, trigger(ACTION, "Promote_Part_Engineering_Preliminary_Released", "")
				+ copyValues(ACTION, "Promote_Part_Engineering_Preliminary_Released", 1, "Transition", "object", "Checked", "transition")
				+ trigger(ACTION, "Promote_Part_Engineering_Preliminary", "")
				+ copyValues(ACTION, "Promote_Part_Engineering_Preliminary", 1, "State", "object", "Checked", "state"));

		// With NEXTSTATE Released the name Promote_Part_Engineering_Preliminary_Released exists,
		// so Checked reads 'transition', not 'state'.
		assertEquals("0", mql(context, "set env NEXTSTATE Released\nexecute program drToolsRunToolsJPO -method RunPolicyActionTrigger ${P}"));
		assertEquals("transition", mql(context, "print bus ${P} select attribute[Checked] dump"));

		// The variable persists in the session from the previous command, so it must be unset;
		// only the state-level name is left, and A gets 'state'.
		mql(context, "unset env NEXTSTATE\nexecute program drToolsRunToolsJPO -method RunPolicyActionTrigger ${A}");
		assertEquals("state", mql(context, "print bus ${A} select attribute[Checked] dump"));
	}

	@Test
	public void checkTriggerOfTheStateReturns1WhenItsCheckFails() throws Exception {
		mql(context, trigger(CHECK, "Promote_Part_Engineering_Preliminary", "")
				+ checkType(CHECK, "Promote_Part_Engineering_Preliminary", 1, "Only Assemblies", "Assembly")
				+ "set env NEXTSTATE Released");

		// P is not an Assembly, so the check fails with 1; A passes with 0.
		assertEquals("1", mql(context, "execute program drToolsRunToolsJPO -method RunPolicyCheckTrigger ${P}"));
		assertEquals("0", mql(context, "execute program drToolsRunToolsJPO -method RunPolicyCheckTrigger ${A}"));
	}
}
