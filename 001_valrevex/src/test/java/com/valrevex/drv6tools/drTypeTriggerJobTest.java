/*
 * Builds a fresh store for each test, creates trigger objects named after the event and type
 * together with their ordered dependant activities, sets EVENT and other environment values, and
 * executes a type trigger method of drToolsRunToolsJPO on an object id. The returned string is the
 * trigger code, where "0" is success and "1" is failure, and attribute reads show what the
 * activities did. The tests cover name lookup through parent types, the new object of revise and
 * copy, activity order, failure inside a transaction, state-specific names, create checks, thrown
 * errors and the override method.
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
 * Type triggers as the server starts them: set env, then execute program drToolsRunToolsJPO -method Run...Trigger.
 */
public class drTypeTriggerJobTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = drTriggerJobData.fresh();
	}

	@Test
	public void actionTriggerRunsItsCopyValuesActivityOnTheObject() throws Exception {
		// The empty extra gives the trigger no attributes beyond its name.
		mql(context, trigger(ACTION, "Modify_Part", "") + copyValues(ACTION, "Modify_Part", 1, "Set Checked", "object", "Checked", "by trigger"));

		assertEquals("0", mql(context, "set env EVENT Modify\nexecute program drToolsRunToolsJPO -method RunTypeActionTrigger ${P}"));
		assertEquals("by trigger", mql(context, "print bus ${P} select attribute[Checked] dump"));
	}

	@Test
	public void triggerIsFoundForTheTypeThenItsParentTypesThenTheEventAlone() throws Exception {
		// A-1 is an Assembly with no Modify_Assembly trigger, so it falls back to Modify_Part.
		// Document has no type trigger, so it gets the bare Modify trigger.
		mql(context, "add type \"Document\" attribute \"Checked\";\n"
				+ "add policy \"Doc\" type \"Document\" state \"Exists\";\n"
				+ "add bus \"Document\" \"D-1\" \"A\" vault \"3dxtools\" policy \"Doc\";\n"
				+ trigger(ACTION, "Modify", "") + copyValues(ACTION, "Modify", 1, "Event", "object", "Checked", "event")
				+ trigger(ACTION, "Modify_Part", "") + copyValues(ACTION, "Modify_Part", 1, "Part", "object", "Checked", "part")
				+ "set env EVENT Modify\n"
				+ "execute program drToolsRunToolsJPO -method RunTypeActionTrigger ${A}\n"
				+ "execute program drToolsRunToolsJPO -method RunTypeActionTrigger ${P}\n"
				+ "execute program drToolsRunToolsJPO -method RunTypeActionTrigger $(print bus Document D-1 A select id dump)");

		assertEquals("part", mql(context, "print bus ${A} select attribute[Checked] dump"));
		assertEquals("part", mql(context, "print bus ${P} select attribute[Checked] dump"));
		assertEquals("event", mql(context, "print bus Document D-1 A select attribute[Checked] dump"));
	}

	@Test
	public void revisionAndCopyEventsRunOnTheNewObject() throws Exception {
		// The revision and the copy exist before the triggers run. Both runs pass P-100 A's id,
		// yet NEWREV for Revision and NEWNAME with NEWREV for Copy send the writes to P-100 B and
		// P-300 A.
		mql(context, trigger(ACTION, "Revision_Part", "") + copyValues(ACTION, "Revision_Part", 1, "Revised", "object", "Checked", "new revision")
				+ trigger(ACTION, "Copy_Part", "") + copyValues(ACTION, "Copy_Part", 1, "Copied", "object", "Checked", "copy")
				+ "revise bus ${P} to B\n"
				+ "add bus Part P-300 A vault 3dxtools policy Engineering\n"
				+ "set env TYPE Part\nset env NAME P-100\nset env NEWREV B\nset env EVENT Revision\n"
				+ "execute program drToolsRunToolsJPO -method RunTypeActionTrigger ${P}\n"
				+ "set env NEWNAME P-300\nset env NEWREV A\nset env EVENT Copy\n"
				+ "execute program drToolsRunToolsJPO -method RunTypeActionTrigger ${P}");

		// The original revision keeps its empty Checked, so neither event wrote to the id it was
		// given.
		assertEquals("", mql(context, "print bus ${P} select attribute[Checked] dump"));
		assertEquals("new revision", mql(context, "print bus Part P-100 B select attribute[Checked] dump"));
		assertEquals("copy", mql(context, "print bus Part P-300 A select attribute[Checked] dump"));
	}

	@Test
	public void activitiesRunInOrderNumberOrderAndThenTheirOwnDependants() throws Exception {
		// Second (order 2) is created before First (order 1), and Under First is a dependant of
		// the activity First.
		mql(context, trigger(ACTION, "Modify_Part", "")
				+ copyValues(ACTION, "Modify_Part", 2, "Second", "object", "Checked", "second")
				+ copyValues(ACTION, "Modify_Part", 1, "First", "object", "Checked", "first")
				+ copyValues("DRLTools Copy Values Activity", "First", 1, "Under First", "object", "Title", "dependant of first"));

		mql(context, "set env EVENT Modify\nexecute program drToolsRunToolsJPO -method RunTypeActionTrigger ${P}");

		// Checked ends as "second", so order 2 ran after order 1 whatever the creation order;
		// Title shows that First's own dependant ran.
		assertEquals("second|dependant of first", mql(context, "print bus ${P} select attribute[Checked] attribute[Title] dump |"));
	}

	@Test
	public void failingActivityStopsTheTriggerWithCode1AndTheEventIsRolledBack() throws Exception {
		// Before writes Checked, Only Assemblies fails on the Part P-100 with FailAndStop, and
		// After never sets Title.
		mql(context, trigger(ACTION, "Modify_Part", "")
				+ copyValues(ACTION, "Modify_Part", 1, "Before", "object", "Checked", "changed")
				+ checkType(ACTION, "Modify_Part", 2, "Only Assemblies", "Assembly")
				+ copyValues(ACTION, "Modify_Part", 3, "After", "object", "Title", "not reached"));

		// the event and its action trigger run in one transaction, which the server aborts on a non-zero code
		mql(context, "start transaction\nmodify bus ${P} Title \"event change\"\nset env EVENT Modify");
		// Code 1 and Title still "event change" show that After did not run; Before's write stays
		// visible until the abort.
		assertEquals("1", mql(context, "execute program drToolsRunToolsJPO -method RunTypeActionTrigger ${P}"));
		assertEquals("changed|event change", mql(context, "print bus ${P} select attribute[Checked] attribute[Title] dump |"));
		mql(context, "abort transaction");

		// After the abort, Checked returns to empty and Title to "Bracket", its value from
		// PRODUCT_SCHEMA.
		assertEquals("|Bracket", mql(context, "print bus ${P} select attribute[Checked] attribute[Title] dump |"));
	}

	@Test
	public void checkTriggerReturns1WhenItsCheckFails() throws Exception {
		// The same trigger gives P-100 (a Part) "1" and A-1 (an Assembly) "0".
		mql(context, trigger(CHECK, "Modify_Part", "") + checkType(CHECK, "Modify_Part", 1, "Only Assemblies", "Assembly")
				+ "set env EVENT Modify");

		assertEquals("1", mql(context, "execute program drToolsRunToolsJPO -method RunTypeCheckTrigger ${P}"));
		assertEquals("0", mql(context, "execute program drToolsRunToolsJPO -method RunTypeCheckTrigger ${A}"));
	}

	@Test
	public void checkTriggerWithAStateUsesPolicyAndStateInTheName() throws Exception {
		// With a state, the name is <EVENT>_<type>_<POLICY>_<STATENAME>.
		mql(context, trigger(CHECK, "Promote_Part_Engineering_Preliminary", "")
				+ checkType(CHECK, "Promote_Part_Engineering_Preliminary", 1, "Only Assemblies", "Assembly")
				+ "set env EVENT Promote\nset env POLICY Engineering");

		// STATENAME Released matches no trigger, so the failing check never runs and the result is
		// "0".
		assertEquals("0", mql(context, "set env STATENAME Released\nexecute program drToolsRunToolsJPO -method RunTypeCheckTrigger ${P}"));
		assertEquals("1", mql(context, "set env STATENAME Preliminary\nexecute program drToolsRunToolsJPO -method RunTypeCheckTrigger ${P}"));
	}

	@Test
	public void createCheckTriggerChecksTheObjectToBeMadeFromTheEnvironment() throws Exception {
		// Create has no object yet, so the id is empty and TYPE, NAME, REVISION, POLICY and VAULT
		// describe the object to be made.
		mql(context, trigger(CHECK, "Create_Part", "") + checkType(CHECK, "Create_Part", 1, "Only Assemblies", "Assembly")
				+ "set env EVENT Create\nset env NAME N-1\nset env REVISION A\nset env POLICY Engineering\nset env VAULT 3dxtools");

		// TYPE alone decides the outcome: Part fails with "1", while Assembly passes with "0".
		assertEquals("1", mql(context, "set env TYPE Part\nexecute program drToolsRunToolsJPO -method RunTypeCheckTrigger \"\""));
		assertEquals("0", mql(context, "set env TYPE Assembly\nexecute program drToolsRunToolsJPO -method RunTypeCheckTrigger \"\""));
	}

	@Test
	public void checkTriggerReturns1WhenAnActivityThrows() throws Exception {
		// an unknown target object makes the copy-values activity throw
		mql(context, trigger(CHECK, "Modify_Part", "") + copyValues(CHECK, "Modify_Part", 1, "Bad", "nowhere", "Checked", "x")
				+ "set env EVENT Modify");

		// A thrown error gives "1", the same code as a failed check.
		assertEquals("1", mql(context, "execute program drToolsRunToolsJPO -method RunTypeCheckTrigger ${P}"));
	}

	@Test
	public void overrideTriggerReturns0() throws Exception {
		// The same failing check that returns "1" through RunTypeCheckTrigger.
		mql(context, trigger(CHECK, "Modify_Part", "") + checkType(CHECK, "Modify_Part", 1, "Only Assemblies", "Assembly")
				+ "set env EVENT Modify");

		// The override method returns "0" although the check would fail on P-100.
		assertEquals("0", mql(context, "execute program drToolsRunToolsJPO -method RunTypeOverrideTrigger ${P}"));
	}
}
