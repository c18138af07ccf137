/*
 * Tests the flow actions of an action activity, starting each test from the store that
 * drTriggerJobData.fresh() returns. Each test builds triggers and action activities as MQL text
 * with the drActionActivityJobData helpers, then runs the server's check or action trigger on one
 * object. Results are read from the trigger's return code, from the notices that run captures on
 * standard error, or from attributes that an activity's dependants write. The check in NAME_IT
 * fails with FailAndContinue, so a code of 1 or a notice naming an object shows that the children
 * holding it ran there; a code of 0 shows they did not.
 */
package com.valrevex.drv6tools.activities.actions;

import static com.valrevex.drv6tools.activities.actions.drActionActivityJobData.ACTIVITY;
import static com.valrevex.drv6tools.activities.actions.drActionActivityJobData.actionTrigger;
import static com.valrevex.drv6tools.activities.actions.drActionActivityJobData.activity;
import static com.valrevex.drv6tools.activities.actions.drActionActivityJobData.check;
import static com.valrevex.drv6tools.activities.actions.drActionActivityJobData.checkTrigger;
import static com.valrevex.drv6tools.activities.actions.drActionActivityJobData.run;
import static com.valrevex.drv6tools.activities.actions.drActionActivityJobData.trigger;
import static com.valrevex.drv6tools.drTriggerJobData.ACTION;
import static com.valrevex.drv6tools.drTriggerJobData.CHECK;
import static com.valrevex.drv6tools.drTriggerJobData.copyValues;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drTriggerJobData;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import org.junit.Before;
import org.junit.Test;

import matrix.db.Context;

/**
 * The flow actions of an action activity: if actions, list variables, forEach, get, calling other action
 * activities by name, the activity's own dependants, and the test view of a run.
 */
public class drActionActivityFlowJobTest {

	/** A check that always fails (no object here is in policy Production) with a message naming the object. */
	private static final String NAME_IT = check("checkPolicy", "n", "${NAME} ${revision}",
			"<policies><policy>Production</policy></policies>").replace("FailAndStop", "FailAndContinue");

	/**
	 * Set by setUp before each test. Every helper call takes this context, and the ${P} and ${A}
	 * env values the tests use come from its store.
	 */
	private Context context;

	@Before
	public void setUp() throws Exception {
		// Replaces the context before every test, so no test reads objects or env values through
		// the context of an earlier test.
		context = drTriggerJobData.fresh();
	}

	@Test
	public void ifActionRunsItsChildrenOnlyWhenItsTestPassesAndWithTimingBeforeAlways() throws Exception {
		// Each if gets the same single failing check as its only child, so the trigger's return
		// code tells whether the if let its children run.
		String children = "<actions>" + NAME_IT + "</actions>";
		// P-200 is created and promoted once, so it leaves Preliminary, while P-100 (${P}) is not
		// promoted. The three triggers differ only in the if's test: state Preliminary, the same
		// test with timing Before, and type Assembly.
		mql(context, "add bus Part P-200 A vault 3dxtools policy Engineering;\npromote bus Part P-200 A;\n"
				+ trigger(CHECK, "IfState", "<ifState><name>i</name><states><state>Preliminary</state></states>" + children + "</ifState>")
				+ trigger(CHECK, "Before", "<ifState><name>i</name><timing>Before</timing><states><state>Preliminary</state></states>"
						+ children + "</ifState>")
				+ trigger(CHECK, "IfType", "<ifType><name>i</name><types><type>Assembly</type></types>" + children + "</ifType>"));

		// P-100 is in Preliminary, so the test passes. The child check then fails with
		// FailAndContinue, which gives 1.
		assertEquals("1", checkTrigger(context, "IfState", "${P}"));
		// The promoted P-200 is no longer in Preliminary, so the if skips its children, nothing
		// fails, and the code is 0.
		assertEquals("0", checkTrigger(context, "IfState", "$(print bus Part P-200 A select id dump)"));
		// With timing Before, the same promoted P-200 still runs the children and gives 1.
		assertEquals("1", checkTrigger(context, "Before", "$(print bus Part P-200 A select id dump)"));
		// A-1 is an Assembly, so the type test passes; P-100, a Part, gives 0 on the next
		// assertion.
		assertEquals("1", checkTrigger(context, "IfType", "${A}"));
		assertEquals("0", checkTrigger(context, "IfType", "${P}"));
	}

	@Test
	public void variableActionsAddRemoveSetAndClearAListThatIfAndCheckVariableRead() throws Exception {
		// A trace of list v: Add x and Add y give [x, y]. Remove x leaves [y], so both checks that
		// follow pass. Set replaces the list with the object's name, so y is gone. The ifVariable
		// tests Contains y, which now fails, so its Add does not run. Clear empties the list, so
		// only the final Contains check fails.
		mql(context, trigger(CHECK, "Lists", variable("Add", "x") + variable("Add", "y") + variable("Remove", "x")
				+ checkVariable("Contains", "y", "y missing") + checkVariable("NotContains", "x", "x left")
				+ variable("Set", "${NAME}") + checkVariable("NotContains", "y", "y left after set")
				+ checkVariable("Contains", "${NAME}", "name missing after set")
				// an ifVariable runs its operation only when its test passes: y is not added again
				+ "<ifVariable><name>if</name><variable>v</variable><ifVariable>Contains</ifVariable><value>y</value>"
				+ "<operation>Add</operation></ifVariable>" + checkVariable("NotContains", "y", "y added by the if")
				+ variable("Clear", "") + checkVariable("Contains", "${NAME}", "cleared")));

		// Item 0 is the printed return code; item 1 is the trimmed text written to standard error
		// during the call.
		String[] shown = run(context, "set env EVENT Lists\nexecute program drToolsRunToolsJPO -method RunTypeCheckTrigger ${P}");
		assertEquals("1", shown[0]);
		// A single notice, from the last check only, proves every earlier check passed;
		// FailAndContinue let the run reach that last check.
		assertEquals("notice: cleared.(c action completed with FailAndContinue result)", shown[1]);
	}

	@Test
	public void forEachRunsItsChildrenOnEveryObjectTheQueryFindsOfTheGivenTypes() throws Exception {
		// A-1 gets two EBOM children, P-100 and P-200. The Children query expands from the
		// trigger's own object (${OBJECTID}). The Assemblies query lists objects with temp query
		// and keeps only those of type Assembly.
		mql(context, "add bus Part P-200 A vault 3dxtools policy Engineering;\n"
				+ "connect bus ${A} relationship EBOM to ${P};\nconnect bus ${A} relationship EBOM to Part P-200 A;\n"
				+ trigger(CHECK, "Children", "<forEach><name>f</name><query>expand bus ${OBJECTID} from rel EBOM</query>"
						+ "<actions>" + NAME_IT + "</actions></forEach>")
				+ trigger(CHECK, "Assemblies", "<forEach><name>f</name><ofTypes><type>Assembly</type></ofTypes>"
						+ "<query objectIdIndex=\"3\">temp query bus Part * *</query><actions>" + NAME_IT + "</actions></forEach>"));

		// Run on A-1, the expand finds both children, so each gets its own notice.
		String children = run(context, "set env EVENT Children\nexecute program drToolsRunToolsJPO -method RunTypeCheckTrigger ${A}")[1];
		assertTrue(children, children.contains("P-100 A.(n action") && children.contains("P-200 A.(n action"));
		// P-100 has no EBOM children, so the forEach runs nothing and the code is 0.
		assertEquals("0", checkTrigger(context, "Children", "${P}"));
		// The Assemblies query does not use the trigger's object, so running it on P-100 still
		// reaches A-1. A-1 is the only Assembly found, so it gives the single notice.
		String assemblies = run(context, "set env EVENT Assemblies\nexecute program drToolsRunToolsJPO -method RunTypeCheckTrigger ${P}")[1];
		assertEquals("notice: A-1 A.(n action completed with FailAndContinue result)", assemblies);
	}

	@Test
	public void forEachOverRouteContentRunsOnTheObjectsOfTheRoute() throws Exception {
		// Route R-1 is connected to P-100 and A-1 by Object Route. This forEach has no query, only
		// routeContent.
		mql(context, "add type Route;\nadd policy Route type Route state Define;\n"
				+ "add relationship \"Object Route\" from type all to type all;\n"
				+ "add bus Route R-1 - vault 3dxtools policy Route;\n"
				+ "connect bus ${P} relationship \"Object Route\" to Route R-1 -;\n"
				+ "connect bus ${A} relationship \"Object Route\" to Route R-1 -;\n"
				+ trigger(CHECK, "Content", "<forEach><name>f</name><routeContent>true</routeContent><actions>" + NAME_IT
						+ "</actions></forEach>"));

		// Run on the route itself, the forEach reaches both objects connected to it.
		String content = run(context, "set env EVENT Content\n"
				+ "execute program drToolsRunToolsJPO -method RunTypeCheckTrigger $(print bus Route R-1 - select id dump)")[1];
		assertTrue(content, content.contains("P-100 A.(n action") && content.contains("A-1 A.(n action"));
		// on another object the content comes from the selected table rows, of which a trigger has none
		assertEquals("0", checkTrigger(context, "Content", "${P}"));
	}

	@Test
	public void getRunsItsChildrenOnTheVersionTheMainObjectOrThePreviousMinorRevision() throws Exception {
		// D-1 A is the main object and D-1-v 1 its version, linked by Active Version, Latest
		// Version and Version Of. The revise then makes D-1 B, the next letter in sequence A,B,C.
		// Each trigger runs NAME_IT on the object its get reaches, so the notice names that
		// object.
		mql(context, "add type Document attribute Title attribute \"Is Version Object\";\n"
				+ "add policy Document type Document state \"In Work\" sequence 'A,B,C';\n"
				+ "add bus Document D-1 A vault 3dxtools policy Document Title main;\n"
				+ "add bus Document D-1-v 1 vault 3dxtools policy Document Title version \"Is Version Object\" True;\n"
				+ "connect bus Document D-1 A relationship \"Active Version\" to Document D-1-v 1;\n"
				+ "connect bus Document D-1 A relationship \"Latest Version\" to Document D-1-v 1;\n"
				+ "connect bus Document D-1-v 1 relationship \"Version Of\" to Document D-1 A;\n"
				+ "revise bus Document D-1 A;\n"
				+ trigger(CHECK, "Version", get("version")) + trigger(CHECK, "Latest", get("latestVersion"))
				+ trigger(CHECK, "Main", get("mainObject")) + trigger(CHECK, "Previous", get("previousMinor")));

		// From the main object, version and latestVersion both reach D-1-v 1 through the
		// connections above.
		assertEquals("notice: D-1-v 1.(n action completed with FailAndContinue result)", got("Version", "D-1 A"));
		assertEquals("notice: D-1-v 1.(n action completed with FailAndContinue result)", got("Latest", "D-1 A"));
		// mainObject goes back from the version to D-1 A.
		assertEquals("notice: D-1 A.(n action completed with FailAndContinue result)", got("Main", "D-1-v 1"));
		// previousMinor of D-1 B is D-1 A, the revision before it.
		assertEquals("notice: D-1 A.(n action completed with FailAndContinue result)", got("Previous", "D-1 B"));
		// a first revision has no previous minor: the get finds nothing, so its check does not run
		assertEquals("0", checkTrigger(context, "Previous", "$(print bus Document D-1 A select id dump)"));
	}

	@Test
	public void actionActivityRunsTheNamedActivitiesOnTheObjectWithTheSameVariablesThenTheirDependants() throws Exception {
		// Mark adds Mark to variable v and has a dependant that writes marked to Checked. Refuse
		// holds a check that fails on P-100, and its dependant writes refused to Title. Call runs
		// Mark and then checks v, so that check passes only if Mark's Add reached the caller's own
		// variable.
		mql(context, activity("Mark", "<variable><name>v</name><variable>v</variable><operation>Add</operation><value>Mark</value></variable>")
				+ copyValues(ACTIVITY, "Mark", 1, "Set Checked", "object", "Checked", "marked")
				+ activity("Refuse", check("checkType", "t", "no assembly", "<types><type>Assembly</type></types>"))
				+ copyValues(ACTIVITY, "Refuse", 1, "Set Title", "object", "Title", "refused")
				+ trigger(ACTION, "Call", "<actionActivity><name>Mark</name></actionActivity>"
						+ checkVariable("Contains", "Mark", "Mark did not run"))
				+ trigger(ACTION, "CallRefuse", "<actionActivity><name>Refuse</name></actionActivity>"));

		// 0 means the caller's check saw Mark's value, so the called activity and the caller share
		// v.
		assertEquals("0", actionTrigger(context, "Call", "${P}"));
		// Mark's own dependant ran after Mark finished.
		assertEquals("marked", mql(context, "print bus ${P} select attribute[Checked] dump"));
		// Refuse's check fails on P-100, so the code is 1 and its dependant does not run: Title
		// keeps Bracket.
		assertEquals("1", actionTrigger(context, "CallRefuse", "${P}"));
		assertEquals("Bracket", mql(context, "print bus ${P} select attribute[Title] dump"));
	}

	@Test
	public void activityRunsItsOwnDependantsOnlyWhenNoActionFailed() throws Exception {
		// trigger makes an activity named Modify, and copyValues hangs a dependant under that
		// activity that writes checked to Checked.
		mql(context, trigger(ACTION, "Modify", check("checkType", "t", "no assembly", "<types><type>Assembly</type></types>"))
				+ copyValues(ACTIVITY, "Modify", 1, "Set Checked", "object", "Checked", "checked"));

		// The check fails on P-100, so the dependant is skipped and Checked stays empty.
		assertEquals("1", actionTrigger(context, "Modify", "${P}"));
		assertEquals("", mql(context, "print bus ${P} select attribute[Checked] dump"));
		// On A-1 nothing fails, so the dependant writes checked.
		assertEquals("0", actionTrigger(context, "Modify", "${A}"));
		assertEquals("checked", mql(context, "print bus ${A} select attribute[Checked] dump"));
	}

	@Test
	public void testViewListsEveryActionRunWithItsLevelStatusLogAndFailMessage() throws Exception {
		// The check is nested inside the if, which later gives the two rows their levels 1 and 2.
		mql(context, activity("Rules", "<ifType><name>parts</name><types><type>Part</type></types><actions>"
				+ check("checkType", "assemblies", "${NAME} is no assembly", "<types><type>Assembly</type></types>")
				+ "</actions></ifType>"));
		drlToolsEnoviaObject enoviaObject = new drlToolsEnoviaObject(context);
		// The activity is built straight from the Rules object's id, with no trigger, so this run
		// is driven from Java.
		drActionActivity rules = new drActionActivity(enoviaObject, mql(context, "print bus \"" + ACTIVITY + "\" Rules 1 select id dump"));

		// Lines are name=value pairs. The spaces around NAME and P-100 are trimmed, as the env
		// check below shows. The empty value and the line without = are passed as well, but only
		// EVENT and NAME are asserted.
		rules.setTestEnvironmentVariables("EVENT=Modify\n NAME = P-100 \nEMPTY=\nno value line");
		drActionResultObject result = rules.runActionActivty(
				new drToolsRunOnObject(new drBusinessObject(enoviaObject, mql(context, "print bus Part P-100 A select id dump"))));
		// The view turns the run's result into one row per action, in the order the actions ran.
		drActionActivityTestResult view = new drActionActivityTestResult(enoviaObject, result);

		assertEquals("Modify|P-100", mql(context, "get env EVENT") + "|" + mql(context, "get env NAME"));
		// The failed FailAndStop check sets the overall status to its icon. Its message, with
		// ${NAME} filled in as P-100, becomes the fail message.
		assertEquals("iconTestFailAndStop.gif", view.getOverallStatus());
		assertEquals("P-100 is no assembly\n", view.getFailMessage());
		assertEquals(2, view.getTestResults().size());
		drActionActivityTestResult ifRow = view.getTestResults().get(0);
		drActionActivityTestResult checkRow = view.getTestResults().get(1);
		// The level text pairs the depth number with that many stars: the if is at depth 1 and the
		// check inside it at depth 2.
		assertEquals("parts|drIfTypeAction|1 - *|iconTestPassed.gif|Rules|P-100", ifRow.getActionName() + "|"
				+ ifRow.getActionType() + "|" + ifRow.getLevel() + "|" + ifRow.getStatus() + "|" + ifRow.getActionActivityName()
				+ "|" + ifRow.getCurrentObjectName());
		assertEquals("assemblies|drCheckTypeAction|2 - **|iconTestFailAndStop.gif", checkRow.getActionName() + "|"
				+ checkRow.getActionType() + "|" + checkRow.getLevel() + "|" + checkRow.getStatus());
		// Each row's log runs from a DEBUG line naming the action to that action's fail message.
		assertTrue(checkRow.getLogMessage(), checkRow.getLogMessage().startsWith("DEBUG : Running Action assemblies\n")
				&& checkRow.getLogMessage().endsWith("Fail Message :<mark></b>\nP-100 is no assembly"));
	}

	/**
	 * Every variable action works on the same variable v. Clear passes an empty value, which still
	 * writes an empty value element.
	 */
	private static String variable(String operation, String value) {
		return "<variable><name>v</name><variable>v</variable><operation>" + operation + "</operation><value>" + value
				+ "</value></variable>";
	}

	/**
	 * Builds a check of variable v named c. FailAndStop is swapped for FailAndContinue, so a
	 * failing check leaves a notice and the later actions still run.
	 */
	private static String checkVariable(String test, String value, String message) {
		return check("checkVariable", "c", message, "<variable>v</variable><ifVariable>" + test + "</ifVariable><value>"
				+ value + "</value>").replace("FailAndStop", "FailAndContinue");
	}

	/**
	 * With NAME_IT as the only child, each object the get reaches shows up in the notices by name
	 * and revision.
	 */
	private static String get(String object) {
		return "<get><name>g</name><object>" + object + "</object><actions>" + NAME_IT + "</actions></get>";
	}

	/** The notices of the check trigger of the event on the Document name revision. */
	private String got(String event, String document) throws Exception {
		// Returns item 1 of run, the notice text. The Document's id is looked up by name and
		// revision when the script runs.
		return run(context, "set env EVENT " + event + "\nexecute program drToolsRunToolsJPO -method RunTypeCheckTrigger"
				+ " $(print bus Document " + document + " select id dump)")[1];
	}
}
