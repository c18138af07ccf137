/*
 * Tests the change actions of an action activity on a fresh store to which setUp adds the change
 * management schema. Each test builds change actions whose realized and proposed activities lead
 * through paths to parts, assemblies or a person, then adds a trigger holding the action's XML. It
 * runs that trigger on the change action or on a content object and asserts the return code, the
 * error, or the Checked values that checked() joins for P-100, A-1 and P-200. The create and
 * add-dependants jobs are asserted to be refused and to leave the store as it was. The mapping
 * tests check which content gets a value, and that a failing write keeps P-100 in its state.
 */
package com.valrevex.drv6tools.activities.actions;

import static com.valrevex.drv6tools.activities.actions.drActionActivityJobData.actionTrigger;
import static com.valrevex.drv6tools.activities.actions.drActionActivityJobData.checkTrigger;
import static com.valrevex.drv6tools.activities.actions.drActionActivityJobData.trigger;
import static com.valrevex.drv6tools.drTriggerJobData.ACTION;
import static com.valrevex.drv6tools.drTriggerJobData.CHECK;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

import com.valrevex.drv6tools.drTriggerJobData;

import matrix.db.Context;

/**
 * The change actions of an action activity: create a change action for the object, copy change action and route
 * task values to its content (change action mapping), and add the objects its affected items depend on.
 */
public class drChangeActionJobTest {

	/**
	 * The change management schema outside the toolkit: Change Action (with its realized and proposed activities
	 * and their paths to the changed objects), routes, inbox tasks and persons. No change management licence is ever
	 * reserved, so the jobs that need one stop at the licence check.
	 */
	private static final String CHANGE_SCHEMA = "add attribute Originator type string;\nadd attribute Synopsis type string;\n"
			+ "add attribute \"Route Base State\" type string;\n"
			+ "add attribute \"Actual Completion Date\" type date;\nadd attribute \"Task Comments Needed\" type string default No;\n"
			+ "add type \"Change Action\" attribute Originator attribute Synopsis;\n"
			+ "add policy \"Change Action\" type \"Change Action\" state Prepare state \"In Work\" state \"In Approval\" state Complete;\n"
			+ "add type \"Realized Activity\";\nadd type \"Proposed Activity\";\n"
			+ "add policy Activity type \"Realized Activity\",\"Proposed Activity\" state Exists;\n"
			+ "add relationship \"Realized Activities\" from type \"Change Action\" to type \"Realized Activity\";\n"
			+ "add relationship \"Proposed Activities\" from type \"Change Action\" to type all;\n"
			+ "add type Route;\nadd policy Route type Route state Define state Complete;\n"
			+ "add type \"Inbox Task\" attribute \"Actual Completion Date\" attribute \"Task Comments Needed\";\n"
			+ "add policy \"Inbox Task\" type \"Inbox Task\" state Assigned state Complete;\n"
			+ "add type Person;\nadd policy Person type Person state Active;\n"
			+ "add relationship \"Object Route\" from type all to type all attribute \"Route Base State\";\n"
			+ "add relationship \"Route Task\" from type \"Inbox Task\" to type Route;\n"
			+ "add person alice;\nadd person bob;\nadd person carol;\n"
			+ "add bus Person alice - vault 3dxtools policy Person;\nadd bus Person bob - vault 3dxtools policy Person;\n"
			+ "add bus Person carol - vault 3dxtools policy Person;\n";

	/**
	 * Set by setUp. Every test and the checked helper use it.
	 */
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = drTriggerJobData.fresh();
		// The schema must follow fresh(), because the change action, route, task and person types
		// must exist before any test creates objects of them.
		mql(context, CHANGE_SCHEMA);
	}

	@Test
	public void createChangeActionIsBlockedAtTheLicenceCheckAndMakesNoChangeAction() throws Exception {
		// The XML asks for a change action whose Synopsis is Stronger bracket.
		mql(context, trigger(CHECK, "Modify", "<createChangeAction><name>ca</name>"
				+ "<attributes><attribute name=\"Synopsis\">Stronger bracket</attribute></attributes></createChangeAction>"));
		// the refusal naming ENO_ECM_TP goes to the log; the event is blocked and the action's transaction aborted
		assertEquals("1", checkTrigger(context, "Modify", "${P}"));
		// A failed event must not leave a transaction open on the context.
		assertFalse(context.isTransactionActive());

		// An empty query result means no Change Action object was made.
		assertEquals("", mql(context, "temp query bus \"Change Action\" * *"));
	}

	@Test
	public void mappingCopiesAChangeActionValueToItsContentStartingFromEitherEnd() throws Exception {
		// CA-1's content is P-100 through a realized activity, and A-1 and P-200 through proposed
		// ones. FromCA runs on the change action and writes ${name}: ${Synopsis}, which becomes
		// CA-1: Stronger, to Part content. FromContent runs on a content object, takes its values
		// from the CA, and writes only to Assembly content.
		mql(context, "add bus Part P-200 A vault 3dxtools policy Engineering;\n" + changeAction("CA-1", "Stronger")
				+ realized("CA-1", "RA-1", "${P}") + proposed("CA-1", "PA-1", "${A}") + proposed("CA-1", "PA-2", "Part P-200 A")
				+ trigger(ACTION, "FromCA", mapping("CA", "<source>CA</source><mapping>${name}: ${Synopsis}</mapping>", "Part", ""))
				+ trigger(ACTION, "FromContent", mapping("ContentObject", "<source>CA</source><mapping>by ${name}</mapping>",
						"Assembly", "")));

		// Run on CA-1 itself, since runningFrom is CA.
		assertEquals("0", actionTrigger(context, "FromCA", "$(print bus \"Change Action\" CA-1 - select id dump)"));
		// only the content of the target types, realized and proposed
		assertEquals("CA-1: Stronger||CA-1: Stronger", checked());

		// Run on P-100, ${name} is still CA-1, taken from its change action. Only A-1, the
		// Assembly, is written; P-100 and P-200 keep the earlier value.
		assertEquals("0", actionTrigger(context, "FromContent", "${P}"));
		assertEquals("CA-1: Stronger|by CA-1|CA-1: Stronger", checked());
	}

	@Test
	public void mappingThatCannotWriteOneContentObjectFailsTheEventAndWritesNone() throws Exception {
		// a person's policy has no state Review
		mql(context, changeAction("CA-1", "Review") + realized("CA-1", "RA-1", "${P}") + proposed("CA-1", "PA-1", "Person alice -")
				+ trigger(ACTION, "Promote", mapping("CA", "<source>CA</source><mapping>${Synopsis}</mapping>", "", "")
						.replace(">Checked<", ">current<")));

		// The replace makes the mapping write the Synopsis, Review, to current, so each content
		// object is asked to move to state Review.
		try {
			actionTrigger(context, "Promote", "$(print bus \"Change Action\" CA-1 - select id dump)");
			// Reached only if the trigger returns without an error.
			fail("alice cannot be in Review");
		} catch (Exception expected) {
		}
		// P-100's policy has a Review state, yet P-100 stays in Preliminary, so the failure on
		// alice kept the write to P-100 from lasting.
		assertEquals("Preliminary", mql(context, "print bus ${P} select current dump"));
	}

	@Test
	public void mappingCopiesTheApproverOfTheFirstOrLastCompletedTaskToContentThatMeetsTheConditions() throws Exception {
		// Route R-1 is attached to CA-1 by Object Route and gets three inbox tasks, owned by
		// alice, bob and carol and completed in that order; only carol's task needs comments.
		// P-100 has Title Bracket and P-200 has Title Hinge.
		mql(context, "add bus Part P-200 A vault 3dxtools policy Engineering Title Hinge;\n" + changeAction("CA-1", "")
				+ realized("CA-1", "RA-1", "${P}") + proposed("CA-1", "PA-1", "${A}") + proposed("CA-1", "PA-2", "Part P-200 A")
				+ "add bus Route R-1 - vault 3dxtools policy Route;\n"
				+ "connect bus \"Change Action\" CA-1 - relationship \"Object Route\" to Route R-1 -;\n"
				+ task("IT-1", "alice", "1/5/2026 10:00:00 AM", "No") + task("IT-2", "bob", "2/5/2026 10:00:00 AM", "No")
				+ task("IT-3", "carol", "3/5/2026 10:00:00 AM", "Yes")
				+ trigger(ACTION, "Last", mapping("CA", "<source>RouteTask</source><sourceName>lastRouteNode</sourceName>"
						+ "<sourceType>owner</sourceType><mapping>${name}</mapping>", "Part",
						"<conditions><condition leftHandSource=\"to\" leftHandValue=\"Title\" condition=\"=\" rightHandValue=\"Bracket\"/>"
						+ "</conditions>"))
				+ trigger(ACTION, "First", mapping("CA", "<source>RouteTask</source><sourceName>firstRouteNode</sourceName>"
						+ "<sourceType>owner</sourceType><mapping>${name}</mapping>", "Assembly", "")));

		// Last takes the owner of the last completed task that counts, which is bob, and writes it
		// to Part content whose Title is Bracket: only P-100.
		assertEquals("0", actionTrigger(context, "Last", "$(print bus \"Change Action\" CA-1 - select id dump)"));
		// First takes alice, owner of the first task, and writes her to the Assembly content, A-1.
		assertEquals("0", actionTrigger(context, "First", "$(print bus \"Change Action\" CA-1 - select id dump)"));
		// tasks that need comments do not count; P-200's Title is not Bracket
		assertEquals("bob|alice|", checked());
	}

	@Test
	public void mappingOfAChangeActionWithAChangeOrderReachesOnlyItsContentThatMeetsTheConditions() throws Exception {
		// The condition compares each content object's own Title with Hinge; only P-200 has Hinge.
		String notHinge = "<conditions><condition leftHandSource=\"attribute\" leftHandValue=\"Title\" condition=\"!=\" "
				+ "rightHandValue=\"Hinge\"/></conditions>";
		// CA-1 sits under Change Order CO-1. Its content is P-100 and P-200 through realized
		// activities and A-1 through a proposed one, and neither mapping sets a target type.
		mql(context, "add type \"Change Order\";\nadd policy \"Change Order\" type \"Change Order\" state Prepare;\n"
				+ "add relationship \"Change Action\" from type \"Change Order\" to type \"Change Action\";\n"
				+ "add bus Part P-200 A vault 3dxtools policy Engineering Title Hinge;\n" + changeAction("CA-1", "Stronger")
				+ "add bus \"Change Order\" CO-1 - vault 3dxtools policy \"Change Order\";\n"
				+ "connect bus \"Change Order\" CO-1 - relationship \"Change Action\" to \"Change Action\" CA-1 -;\n"
				+ realized("CA-1", "RA-1", "${P}") + realized("CA-1", "RA-2", "Part P-200 A") + proposed("CA-1", "PA-1", "${A}")
				// a realized activity whose path leads nowhere yet
				+ "add bus \"Realized Activity\" RA-3 - vault 3dxtools policy Activity;\n"
				+ "connect bus \"Change Action\" CA-1 - relationship \"Realized Activities\" to \"Realized Activity\" RA-3 -;\n"
				+ trigger(ACTION, "FromCA", mapping("CA", "<source>CA</source><mapping>${name}: ${Synopsis}</mapping>", "", notHinge))
				+ trigger(ACTION, "FromContent", mapping("ContentObject", "<source>CA</source><mapping>by ${name}</mapping>", "",
						notHinge)));

		// content of every type, realized and proposed, whose own Title is not Hinge: P-100 and A-1, not P-200
		assertEquals("0", actionTrigger(context, "FromCA", "$(print bus \"Change Action\" CA-1 - select id dump)"));
		// RA-3 has no path, so it adds no object and does not fail the event.
		assertEquals("CA-1: Stronger|CA-1: Stronger|", checked());
		// Running from P-100 still reaches all of CA-1's content that meets the condition, not
		// only P-100.
		assertEquals("0", actionTrigger(context, "FromContent", "${P}"));
		assertEquals("by CA-1|by CA-1|", checked());
	}

	@Test
	public void addDependantObjectsStopsAtTheLicenceCheckAndAddsNothing() throws Exception {
		// Here A-1 hangs directly on the Proposed Activities relationship, and it has P-100 as an
		// EBOM child, which the job's EBOM relationship check would look at for Assembly items.
		mql(context, "connect bus ${A} relationship EBOM to ${P};\n" + changeAction("CA-1", "")
				+ "connect bus \"Change Action\" CA-1 - relationship \"Proposed Activities\" to ${A};\n"
				+ trigger(ACTION, "AddDependants", "<ChangeActionAddDependantObjectsAction><name>d</name>"
						+ "<AddForTypes><AddForType>Assembly</AddForType></AddForTypes><CheckRelationships>"
						+ "<CheckRelationship type=\"Assembly\" relationshipPattern=\"EBOM\" typePattern=\"*\" direction=\"from\"/>"
						+ "</CheckRelationships></ChangeActionAddDependantObjectsAction>"));

		// the refusal fails the event; the change action stays as it was
		try {
			// The trigger runs on the change action, and this call must throw.
			actionTrigger(context, "AddDependants", "$(print bus \"Change Action\" CA-1 - select id dump)");
			fail("no change management licence");
		} catch (Exception expected) {
			// The error text names the licence ENO_ECM_TP.
			assertTrue(expected.getMessage().contains("ENO_ECM_TP"));
		}
		// The proposed activities still reach only A-1; a second object would appear after the |
		// separator.
		assertEquals("A-1", mql(context, "print bus \"Change Action\" CA-1 - select from[Proposed Activities].to.name dump |"));
	}

	private static String changeAction(String name, String synopsis) {
		// Synopsis is always written in quotes, so an empty synopsis gives an empty value.
		return "add bus \"Change Action\" " + name + " - vault 3dxtools policy \"Change Action\" Synopsis \"" + synopsis + "\";\n";
	}

	/** A realized activity of the change action whose Realized Activity.Where path leads to the object. */
	private static String realized(String changeAction, String name, String object) {
		// The object argument is any MQL object spec: an env value such as ${P}, or type, name and
		// revision.
		return "add bus \"Realized Activity\" " + name + " - vault 3dxtools policy Activity;\n"
				+ "connect bus \"Change Action\" " + changeAction + " - relationship \"Realized Activities\" to \"Realized Activity\" "
				+ name + " -;\n"
				+ "add path type \"Realized Activity.Where\" owner bus \"Realized Activity\" " + name + " - element bus " + object + ";\n";
	}

	private static String proposed(String changeAction, String name, String object) {
		// Replacing Realized with Proposed turns the type, relationship and path type into
		// Proposed Activity, Proposed Activities and Proposed Activity.Where. The policy name
		// Activity contains no Realized, so it stays the same.
		return realized(changeAction, name, object).replace("Realized", "Proposed");
	}

	private static String task(String name, String owner, String completed, String commentsNeeded) {
		// Every task connects to Route R-1, so R-1 must exist first. The tests rely on the
		// completion order and on the comments flag of each task.
		return "add bus \"Inbox Task\" " + name + " - vault 3dxtools policy \"Inbox Task\" owner " + owner
				+ " \"Actual Completion Date\" \"" + completed + "\" \"Task Comments Needed\" " + commentsNeeded + ";\n"
				+ "connect bus \"Inbox Task\" " + name + " - relationship \"Route Task\" to Route R-1 -;\n";
	}

	/** A change action mapping; an empty targetType sets none, so content of every type is a target. */
	private static String mapping(String runningFrom, String copyValue, String targetType, String conditions) {
		// The conditions go right after runningFrom, and an empty string adds none. The target
		// attribute is always Checked, which the Promote test changes to current by text replace.
		return "<changeActionMapping><name>m</name><runningFrom>" + runningFrom + "</runningFrom>" + conditions
				+ "<copyValues><copyValue>" + copyValue + "<target>Content</target>"
				+ (targetType.isEmpty() ? "" : "<targetTypes><targetType>" + targetType + "</targetType></targetTypes>")
				+ "<targetAttribute>Checked</targetAttribute></copyValue></copyValues>"
				+ "</changeActionMapping>";
	}

	/** Attribute Checked of P-100, A-1 and P-200. */
	private String checked() throws Exception {
		// The values are joined by |, so an empty attribute leaves an empty field: bob|alice|
		// means P-200 has no value.
		return mql(context, "print bus ${P} select attribute[Checked] dump") + "|"
				+ mql(context, "print bus ${A} select attribute[Checked] dump") + "|"
				+ mql(context, "print bus Part P-200 A select attribute[Checked] dump");
	}
}
