/*
 * Tests the invoke-JPO activity, run through an object trigger and through Op_Server's server
 * command entry, with methods of drActivityTestJPO. Each test defines the activity in MQL, runs
 * it, and then checks either attribute Result, which is expected to hold the three arguments
 * joined by |, or the error message.
 */
package com.valrevex.drv6tools.activities;

import static com.valrevex.drv6tools.drTriggerJobData.ACTION;
import static com.valrevex.drv6tools.drTriggerJobData.trigger;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

import com.valrevex.drv6tools.Op_Server;
import com.valrevex.drv6tools.Result;

/**
 * Invoke JPO (drInvokeJPOActivity) run by a trigger: the program's method gets the object id and the three
 * macro-parsed arguments.
 */
public class drInvokeJPOJobTest extends drActivityJobData {

	private static final String INVOKE = "DRLTools Invoke JPO Activity";
	private static final String PROGRAM = drActivityTestJPO.class.getName();

	@Before
	public void setUp() throws Exception {
		mql(context, trigger("Modify_Part"));
	}

	@Test
	public void triggerCallsTheMethodWithTheObjectAndParsedArguments() throws Exception {
		// Arguments are macro-parsed for each object: ${Title} gives Bracket, ${Code~upper} turns
		// br-17 into BR-17, and fixed passes through unchanged.
		mql(context, activity(ACTION, "Modify_Part", 1, INVOKE, "Stamp", "drlProgramName", PROGRAM, "drlFunctionName", "stamp",
				"drlArg1", "${Title}", "drlArg2", "${Code~upper}", "drlArg3", "fixed", "drlUseShadowAgent", "TRUE"));

		runTrigger(context, "Modify", "${P1}");
		runTrigger(context, "Modify", "${P2}");

		assertEquals("Bracket|BR-17|fixed", mql(context, "print bus ${P1} select attribute[Result] dump"));
		assertEquals("Hinge|HG-2|fixed", mql(context, "print bus ${P2} select attribute[Result] dump"));
	}

	@Test
	public void failingOrMissingProgramGivesItsMessage() throws Exception {
		// Fail calls method fail of the test program, and Missing names a program that is not in
		// the store.
		mql(context, activity(ACTION, "Modify_Part", 1, INVOKE, "Fail", "drlProgramName", PROGRAM, "drlFunctionName", "fail")
				+ trigger("Missing_Part") + activity(ACTION, "Missing_Part", 1, INVOKE, "Missing", "drlProgramName", "noSuchJPO",
						"drlFunctionName", "run"));

		String fail = triggerError(context, "Modify", "${P1}");
		// The failing method's message is wrapped in the activity's own prefix.
		assertTrue(fail, fail.contains("Problem occured running Invoke JPO: stamp refused for"));
		String missing = triggerError(context, "Missing", "${P1}");
		assertTrue(missing, missing.contains("Program 'noSuchJPO' does not exist"));
	}

	@Test
	public void serverCommandParsesTheArgumentsForEachSelectedRow() throws Exception {
		mql(context, trigger("Stamp_Part") + activity(ACTION, "Stamp_Part", 1, INVOKE, "Stamp", "drlProgramName", PROGRAM,
				"drlFunctionName", "stamp", "drlArg1", "${Title}", "drlArg2", "${Code}", "drlArg3", "${s:Title}"));
		String p1 = mql(context, "print bus ${P1} select id dump");

		// Runs trigger object Stamp as a server command with P1 as the object and P1,P2 as the
		// selected rows; the arguments are parsed separately for each row.
		Result result = new Op_Server("Stamp", new HashMap<String, String[]>(), null).RunDRToolsServerCommandActionTrigger(context,
				p1, p1 + "," + mql(context, "print bus ${P2} select id dump"));

		// A code of 0 means success; otherwise the result's message is shown.
		assertEquals(result.message, 0, result.code);
		assertEquals("Bracket|br-17|Bracket", mql(context, "print bus ${P1} select attribute[Result] dump"));
		// ${s:Title} gives Bracket on P2's row as well, which is the Title of P1, the object
		// passed as the second argument.
		assertEquals("Hinge|hg-2|Bracket", mql(context, "print bus ${P2} select attribute[Result] dump"));
	}
}
