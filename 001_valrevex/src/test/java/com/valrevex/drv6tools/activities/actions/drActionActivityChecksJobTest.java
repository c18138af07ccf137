/*
 * Tests the check actions of an action activity run through RunTypeCheckTrigger against a store
 * context prepared before each test. Each test first defines CHECK triggers with the trigger and
 * check helpers and sends them through mql. It then runs a trigger by event name on P-100 (${P})
 * or A-1 (${A}). The return code "0" means the event may go ahead and "1" means it is blocked; run
 * also returns the console text, which the tests compare.
 */
package com.valrevex.drv6tools.activities.actions;

import static com.valrevex.drv6tools.activities.actions.drActionActivityJobData.check;
import static com.valrevex.drv6tools.activities.actions.drActionActivityJobData.checkTrigger;
import static com.valrevex.drv6tools.activities.actions.drActionActivityJobData.run;
import static com.valrevex.drv6tools.activities.actions.drActionActivityJobData.trigger;
import static com.valrevex.drv6tools.drTriggerJobData.CHECK;
import static com.valrevex.drv6tools.drTriggerJobData.dependant;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.valrevex.drv6tools.drTriggerJobData;

import matrix.db.Context;

/**
 * Check actions of an action activity under a type check trigger: a failing check with a fail action and a fail
 * message makes the trigger return 1 (the server then blocks the event) and the console shows the message.
 */
public class drActionActivityChecksJobTest {

	/**
	 * Set in setUp before each test from drTriggerJobData.fresh(); every mql call in a test goes
	 * through it.
	 */
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = drTriggerJobData.fresh();
	}

	@Test
	public void failingCheckBlocksTheEventAndTheConsoleShowsItsMessage() throws Exception {
		// A single checkState action named "In Review" requires state Review; its fail message
		// uses ${NAME}, which appears as P-100 in the output asserted below.
		mql(context, trigger(CHECK, "Release",
				check("checkState", "In Review", "${NAME} must be reviewed first", "<states><state>Review</state></states>")));

		// The first entry is the return code and the second the console text: the message, a
		// period, then the action name and its fail action in parentheses.
		String[] blocked = run(context, "set env EVENT Release\nexecute program drToolsRunToolsJPO -method RunTypeCheckTrigger ${P}");
		assertEquals("1", blocked[0]);
		assertEquals("notice: P-100 must be reviewed first.(In Review action completed with FailAndStop result)", blocked[1]);

		// One promote takes P-100 from Preliminary to Review, so the same trigger now returns 0.
		mql(context, "promote bus ${P}");
		assertEquals("0", checkTrigger(context, "Release", "${P}"));
	}

	@Test
	public void stateCheckMatchesTheStateOrWithOnOrPastALaterOneAndSkipsStatesNotInThePolicy() throws Exception {
		// The two promotes at the end take A-1 from Preliminary through Review to Released.
		mql(context, trigger(CHECK, "Exact", check("checkState", "s", "m", "<states><state>Review</state></states>"))
				+ trigger(CHECK, "OnOrPast", check("checkState", "s", "m", "<states><state onOrPast=\"true\">Review</state></states>"))
				+ trigger(CHECK, "FirstKnown", check("checkState", "s", "m",
						"<states><state>Obsolete</state><state>Released</state><state>Preliminary</state></states>"))
				+ trigger(CHECK, "Unknown", check("checkState", "s", "m", "<states><state>Obsolete</state></states>"))
				+ "promote bus ${A}\npromote bus ${A}");

		// P-100 is in Preliminary, A-1 in Released
		assertEquals("1", checkTrigger(context, "Exact", "${P}"));
		// An exact state check fails for A-1, which is already past Review.
		assertEquals("1", checkTrigger(context, "Exact", "${A}"));
		// OnOrPast still fails for P-100, because Preliminary comes before Review.
		assertEquals("1", checkTrigger(context, "OnOrPast", "${P}"));
		assertEquals("0", checkTrigger(context, "OnOrPast", "${A}"));
		// the first state of the list that the policy has decides alone
		assertEquals("1", checkTrigger(context, "FirstKnown", "${P}"));
		// Obsolete is not a policy state, so a list with no known state passes; in FirstKnown,
		// Obsolete is skipped and Released decides, although Preliminary appears later in the
		// list.
		assertEquals("0", checkTrigger(context, "Unknown", "${P}"));
	}

	@Test
	public void typeCheckAcceptsDerivedTypesAndPolicyCheckOnlyTheNamedPolicies() throws Exception {
		mql(context, trigger(CHECK, "Parts", check("checkType", "t", "m", "<types><type>Part</type></types>"))
				+ trigger(CHECK, "Assemblies", check("checkType", "t", "m", "<types><type>Assembly</type></types>"))
				+ trigger(CHECK, "Engineering", check("checkPolicy", "p", "m", "<policies><policy>Engineering</policy></policies>"))
				+ trigger(CHECK, "Production", check("checkPolicy", "p", "m", "<policies><policy>Production</policy></policies>")));

		// A-1 passes a Part check because Assembly is accepted as a type derived from Part, while
		// P-100, a Part, fails the Assembly check.
		assertEquals("0", checkTrigger(context, "Parts", "${A}"));
		assertEquals("1", checkTrigger(context, "Assemblies", "${P}"));
		assertEquals("0", checkTrigger(context, "Assemblies", "${A}"));
		assertEquals("0", checkTrigger(context, "Engineering", "${P}"));
		assertEquals("1", checkTrigger(context, "Production", "${P}"));
	}

	@Test
	public void permissionCheckNeedsEveryRoleOfTheUserAndEveryAccessOnTheObject() throws Exception {
		// Only alice holds Engineer; the policy gives Engineer read, modify and promote in
		// Preliminary, but not delete.
		mql(context, "add role Engineer;\nadd person alice assign role Engineer;\nadd person bob;\n"
				+ "modify policy Engineering state Preliminary public read owner all user Engineer read,modify,promote;\n"
				+ trigger(CHECK, "Promote", check("checkPermission", "p", "m",
						"<roles><role>Engineer</role></roles><accesses><access>Promote</access></accesses>"))
				+ trigger(CHECK, "Delete", check("checkPermission", "p", "m",
						"<roles><role>Engineer</role></roles><accesses><access>delete</access></accesses>")));

		// the creator has every access but is no Engineer
		assertEquals("1", checkTrigger(context, "Promote", "${P}"));
		// alice has both the role and promote access, so the check passes; for Delete she lacks
		// the access, and bob lacks the role.
		assertEquals("0", mql(context, "push context user alice\n" + "set env EVENT Promote\n"
				+ "execute program drToolsRunToolsJPO -method RunTypeCheckTrigger ${P}\npop context"));
		assertEquals("1", mql(context, "push context user alice\n" + "set env EVENT Delete\n"
				+ "execute program drToolsRunToolsJPO -method RunTypeCheckTrigger ${P}\npop context"));
		assertEquals("1", mql(context, "push context user bob\n" + "set env EVENT Promote\n"
				+ "execute program drToolsRunToolsJPO -method RunTypeCheckTrigger ${P}\npop context"));
	}

	@Test
	public void connectionsCheckCountsRelatedObjectsWithinItsMinimumAndMaximum() throws Exception {
		// A-1 gets two EBOM connections, one to P-100 and one to P-200, so P-100 has exactly one
		// connection, on its to side.
		mql(context, "add bus Part P-200 A vault 3dxtools policy Engineering;\n"
				+ "connect bus ${A} relationship EBOM to ${P};\nconnect bus ${A} relationship EBOM to Part P-200 A;\n"
				+ trigger(CHECK, "AtLeastTwo", check("checkConnections", "c", "m",
						"<relationshipPattern>EBOM</relationshipPattern><typePattern>Part</typePattern><minimum>2</minimum>"))
				+ trigger(CHECK, "AtMostOne", check("checkConnections", "c", "m",
						"<relationshipPattern>EBOM</relationshipPattern><maximum>1</maximum>"))
				+ trigger(CHECK, "OneToThree", check("checkConnections", "c", "m",
						"<relationshipPattern>EBOM</relationshipPattern><minimum>1</minimum><maximum>3</maximum>"))
				+ trigger(CHECK, "HasChildren", check("checkConnections", "c", "m",
						"<query>expand bus ${OBJECTID} from rel EBOM</query><minimum>1</minimum>")));

		assertEquals("0", checkTrigger(context, "AtLeastTwo", "${A}"));
		// P-100 has only one connection, which is below the minimum of two; it also passes
		// AtMostOne, so connections on the to side count here.
		assertEquals("1", checkTrigger(context, "AtLeastTwo", "${P}"));
		// A-1 has two EBOM connections, which is above the maximum of one.
		assertEquals("1", checkTrigger(context, "AtMostOne", "${A}"));
		assertEquals("0", checkTrigger(context, "AtMostOne", "${P}"));
		assertEquals("0", checkTrigger(context, "OneToThree", "${P}"));
		// the query counts only what it finds: P-100 is used in A-1 but has no children
		assertEquals("0", checkTrigger(context, "HasChildren", "${A}"));
		// With no query match for P-100 the count is 0, below the minimum of 1.
		assertEquals("1", checkTrigger(context, "HasChildren", "${P}"));
	}

	@Test
	public void conditionCheckJoinsItsConditionsWithAndOrOr() throws Exception {
		String bracket = "<condition leftHandSource=\"attribute\" leftHandValue=\"Title\" condition=\"=\" rightHandValue=\"Bracket\"/>";
		String frame = "<condition leftHandSource=\"attribute\" leftHandValue=\"Title\" condition=\"=\" rightHandValue=\"Frame\"/>";
		String preliminary = "<condition leftHandSource=\"mql selectable\" leftHandValue=\"current\" condition=\"=\""
				+ " rightHandValue=\"Preliminary\"/>";
		// Without an operator attribute the conditions must all hold, as in Both; operator="or"
		// needs only one.
		mql(context, trigger(CHECK, "Both", check("checkCondition", "c", "m", "<conditions>" + bracket + preliminary + "</conditions>"))
				+ trigger(CHECK, "Either", check("checkCondition", "c", "m",
						"<conditions operator=\"or\">" + bracket + frame + "</conditions>")));

		assertEquals("0", checkTrigger(context, "Both", "${P}"));
		assertEquals("1", checkTrigger(context, "Both", "${A}"));
		// A-1 fails Both but passes Either, so it meets just one of the title conditions; renaming
		// it to Beam leaves Either with none.
		assertEquals("0", checkTrigger(context, "Either", "${A}"));
		mql(context, "modify bus ${A} Title Beam");
		assertEquals("1", checkTrigger(context, "Either", "${A}"));
	}

	@Test
	public void variableCheckReadsTheValuesThatAnEarlierActionAdded() throws Exception {
		// The variable action is placed before the check in the same trigger, so the check sees
		// ${NAME} already added to the variable checked.
		String add = "<variable><name>v</name><variable>checked</variable><operation>Add</operation><value>${NAME}</value></variable>";
		mql(context, trigger(CHECK, "Contains", add + check("checkVariable", "c", "m",
				"<variable>checked</variable><ifVariable>Contains</ifVariable><value>${NAME}</value>"))
				+ trigger(CHECK, "NotContains", add + check("checkVariable", "c", "m",
						"<variable>checked</variable><ifVariable>NotContains</ifVariable><value>${NAME}</value>")));

		assertEquals("0", checkTrigger(context, "Contains", "${P}"));
		assertEquals("1", checkTrigger(context, "NotContains", "${P}"));
	}

	@Test
	public void onlyAFailActionWithAFailMessageBlocksAndFailAndContinueGoesOnToTheNextAction() throws Exception {
		// P-100 fails both checks, since it is a Part under the Engineering policy.
		String notAssembly = "<types><type>Assembly</type></types>";
		String notProduction = "<policies><policy>Production</policy></policies>";
		mql(context, trigger(CHECK, "NoFailAction", "<checkType><name>t</name><failMessage>m</failMessage>" + notAssembly + "</checkType>")
				+ trigger(CHECK, "NoMessage", "<checkType><name>t</name><failAction>FailAndStop</failAction>" + notAssembly + "</checkType>")
				+ trigger(CHECK, "Continue", check("checkType", "t", "not an assembly", notAssembly).replace("FailAndStop", "FailAndContinue")
						+ check("checkPolicy", "p", "not in production", notProduction))
				+ trigger(CHECK, "Stop", check("checkType", "t", "not an assembly", notAssembly)
						+ check("checkPolicy", "p", "not in production", notProduction)));

		// A failing check with no fail action, or with no fail message, does not block.
		assertEquals("0", checkTrigger(context, "NoFailAction", "${P}"));
		assertEquals("0", checkTrigger(context, "NoMessage", "${P}"));
		// FailAndContinue lets the policy check run as well, so both messages appear, each tagged
		// with its own fail action.
		String[] both = run(context, "set env EVENT Continue\nexecute program drToolsRunToolsJPO -method RunTypeCheckTrigger ${P}");
		assertEquals("1", both[0]);
		assertTrue(both[1], both[1].contains("not an assembly.(t action completed with FailAndContinue result)\n"
				+ "not in production.(p action completed with FailAndStop result)"));
		// FailAndStop on the first check ends the run, so the policy message never appears.
		String[] first = run(context, "set env EVENT Stop\nexecute program drToolsRunToolsJPO -method RunTypeCheckTrigger ${P}");
		assertEquals("1", first[0]);
		assertFalse(first[1], first[1].contains("not in production"));
	}

	@Test
	public void settingThatIsNoValidXmlBlocksTheCheckTriggerAndAnEmptyOneLetsItPass() throws Exception {
		// Broken's drlSettings is cut off after the opening tags; Empty's activity has no
		// drlSettings at all.
		mql(context, "add bus \"" + CHECK + "\" Broken 1 vault 3dxtools policy DRLTools;\n"
				+ "add bus \"DRLTools Action Activity\" Broken 1 vault 3dxtools policy DRLTools drlSettings '<setting><actions><checkType>';\n"
				+ dependant(CHECK, "Broken", 1, "DRLTools Action Activity", "Broken")
				+ "add bus \"" + CHECK + "\" Empty 1 vault 3dxtools policy DRLTools;\n"
				+ "add bus \"DRLTools Action Activity\" Empty 1 vault 3dxtools policy DRLTools;\n"
				+ dependant(CHECK, "Empty", 1, "DRLTools Action Activity", "Empty"));

		// The setting that is not valid XML blocks the event, while the missing one lets it
		// through.
		assertEquals("1", checkTrigger(context, "Broken", "${P}"));
		assertEquals("0", checkTrigger(context, "Empty", "${P}"));
	}
}
