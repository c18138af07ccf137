/*
 * Tests the two route activities run from a type action trigger: starting a route from a Route
 * Template, and copying values of a signed route node onto the object and onto the node. setUp
 * loads a route schema with generators, symbolic-name properties, the persons bob and ann and the
 * Active template Review, so each test only adds its trigger and activity settings. The initiate
 * tests fire Release triggers on P-1 and P-2 and read the route back through the Object Route
 * connection. The mapping test builds finished routes with approvedRoute and fires a Promote
 * trigger. An unknown or unset template must stop the trigger before any route is made.
 */
package com.valrevex.drv6tools.activities;

import static com.valrevex.drv6tools.drTriggerJobData.ACTION;
import static com.valrevex.drv6tools.drTriggerJobData.bus;
import static com.valrevex.drv6tools.drTriggerJobData.link;
import static com.valrevex.drv6tools.drTriggerJobData.trigger;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The route activities run by a trigger: initiate a route from a route template (its nodes and persons, started
 * when set) and map the signatures of a route's nodes onto the object.
 */
public class drRouteActivitiesJobTest extends drActivityJobData {

	/**
	 * Activity type that creates a route; its settings give the template, base purpose, base
	 * state, auto start and restricted scope.
	 */
	private static final String INITIATE = "DRLTools Initiate Route Activity";
	/**
	 * Activity type that maps signatures; it is linked to its From Route Node objects, which hold
	 * the node filters and the targets.
	 */
	private static final String MAPPING = "DRLTools Signature Mapping Activity";
	/**
	 * Holds the base state, node title and approval status a route node must match, and owns the
	 * targets written for each match.
	 */
	private static final String FROM_NODE = "DRLTools Signature Mapping From Route Node";
	/**
	 * Select prefix that steps from the object over Object Route to its route, to be followed by
	 * the route's own selectable.
	 */
	private static final String ROUTE = "from[Object Route].to.";

	/**
	 * The product's route schema: Route (its name generator R-nnn), Route Template, Person, Route Node, Object Route;
	 * persons bob and ann; the Active template Review with nodes Check (bob) and Approve (ann).
	 */
	private static final String ROUTE_SCHEMA = GENERATOR_SCHEMA
			+ "add bus \"eService Object Generator\" type_Route - vault \"eService Administration\" \"eService Name Prefix\" R-"
			+ " \"eService Retry Count\" 0 \"eService Retry Delay\" 0\n"
			+ "add bus \"eService Number Generator\" type_Route - vault \"eService Administration\" \"eService Next Number\" 001\n"
			+ "connect bus \"eService Object Generator\" type_Route - relationship \"eService Number Generator\" to \"eService Number Generator\" type_Route -\n"
			+ "add attribute \"Route Sequence\" type string default 1\nadd attribute \"Route Task User\" type string\n"
			+ "add attribute \"Route Node ID\" type string\nadd attribute \"Approval Status\" type string\nadd attribute Comments type string\n"
			+ "add attribute \"Route Base Purpose\" type string\nadd attribute \"Route Base State\" type string\n"
			+ "add attribute \"Route Base Policy\" type string\nadd attribute \"Route Status\" type string\n"
			+ "add attribute \"Restrict Members\" type string\nadd attribute \"Route Completion Action\" type string\n"
			+ "add attribute \"Auto Stop On Rejection\" type string\nadd attribute Originator type string\n"
			+ "add attribute \"Scheduled Completion Date\" type string\nadd attribute \"Due Date Offset\" type integer default 0\n"
			+ "add attribute \"Date Offset From\" type string\nadd attribute \"Assignee Set Due Date\" type string\n"
			+ "add type Person\nadd policy Person type Person state Active\nadd type \"Route Task User\"\n"
			+ "add type \"Route Template\" attribute Title\n"
			+ "add policy \"Route Template\" type \"Route Template\" state Inactive state Active sequence '1,2,3'\n"
			+ "add property state_Active on policy \"Route Template\" value Active\n"
			+ "add property policy_RouteTemplate on program eServiceSchemaVariableMapping.tcl to policy \"Route Template\"\n"
			+ "add property policy_Engineering on program eServiceSchemaVariableMapping.tcl to policy Engineering\n"
			+ "add property state_Preliminary on policy Engineering value Preliminary\n"
			+ "add property type_Route on program eServiceSchemaVariableMapping.tcl to type Route\n"
			+ "add property type_Person on program eServiceSchemaVariableMapping.tcl to type Person\n"
			+ "add property relationship_ObjectRoute on program eServiceSchemaVariableMapping.tcl to relationship \"Object Route\"\n"
			+ "add property relationship_RouteNode on program eServiceSchemaVariableMapping.tcl to relationship \"Route Node\"\n"
			+ "add property attribute_RouteBaseState on program eServiceSchemaVariableMapping.tcl to attribute \"Route Base State\"\n"
			+ "add property attribute_RouteStatus on program eServiceSchemaVariableMapping.tcl to attribute \"Route Status\"\n"
			+ "add property attribute_Title on program eServiceSchemaVariableMapping.tcl to attribute Title\n"
			+ "add property attribute_ApprovalStatus on program eServiceSchemaVariableMapping.tcl to attribute \"Approval Status\"\n"
			+ "add type Route attribute \"Route Base Purpose\" attribute \"Restrict Members\" attribute \"Route Completion Action\""
			+ " attribute \"Auto Stop On Rejection\" attribute Originator attribute \"Route Status\"\n"
			+ "add policy Route type Route state Define state \"In Process\" state Complete\n"
			+ "add relationship \"Route Node\" from type Route,\"Route Template\" to type Person,\"Route Task User\" attribute Title"
			+ " attribute \"Route Sequence\" attribute \"Route Task User\" attribute \"Route Node ID\" attribute \"Approval Status\""
			+ " attribute Comments attribute \"Scheduled Completion Date\" attribute \"Due Date Offset\" attribute \"Date Offset From\""
			+ " attribute \"Assignee Set Due Date\"\n"
			+ "add relationship \"Object Route\" from type all to type Route attribute \"Route Base Purpose\" attribute \"Route Base State\""
			+ " attribute \"Route Base Policy\"\n"
			+ "add relationship \"Initiating Route Template\" from type Route to type \"Route Template\"\n"
			+ "add relationship \"Project Route\" from type all to type Route\n"
			+ "add person bob fullname \"Bob Baker\"\nadd person ann fullname \"Ann Archer\"\n"
			+ "add bus Person bob - vault 3dxtools policy Person\nadd bus Person ann - vault 3dxtools policy Person\n"
			+ "add bus Person creator - vault 3dxtools policy Person\n"
			+ "add bus \"Route Template\" Review 1 vault 3dxtools policy \"Route Template\"\npromote bus \"Route Template\" Review 1\n"
			+ "connect bus \"Route Template\" Review 1 relationship \"Route Node\" to Person bob - Title Check \"Route Sequence\" 1\n"
			+ "connect bus \"Route Template\" Review 1 relationship \"Route Node\" to Person ann - Title Approve \"Route Sequence\" 2\n";

	@Before
	public void setUp() throws Exception {
		// The type_Route generator has prefix R- and next number 001, so the first route made in a
		// test is R-001 and the second R-002. The properties give the symbolic names that appear
		// as state_Preliminary and policy_Engineering on Object Route.
		mql(context, ROUTE_SCHEMA);
	}

	@Test
	public void triggerStartsARouteFromTheTemplateForEachObject() throws Exception {
		// drlRouteAutoStart TRUE starts the route, which is why it is In Process and not Define.
		// The base purpose and base state go onto the route and its Object Route connection.
		mql(context, trigger("Release_Part") + activity(ACTION, "Release_Part", 1, INITIATE, "Review", "drlRouteTemplateName", "Review",
				"drlRouteBasePurpose", "Approval", "drlRouteBaseState", "Preliminary", "drlRouteAutoStart", "TRUE"));

		assertEquals("0", runTrigger(context, "Release", "${P1}"));
		assertEquals("0", runTrigger(context, "Release", "${P2}"));

		// P-1, run first, got R-001 and P-2 got R-002. Owner and Originator both read creator, and
		// Initiating Route Template links the route back to Review.
		assertEquals("R-001|In Process|Approval|creator|Review", mql(context, "print bus ${P1} select " + ROUTE + "name " + ROUTE + "current "
				+ ROUTE + "attribute[Route Base Purpose] " + ROUTE + "owner " + ROUTE + "from[Initiating Route Template].to.name dump |"));
		assertEquals("R-002|In Process|creator", mql(context, "print bus ${P2} select " + ROUTE + "name " + ROUTE + "current "
				+ ROUTE + "attribute[Originator] dump |"));
		// Base state and policy are stored as symbolic names; the policy, which the activity does
		// not set, reads policy_Engineering.
		assertEquals("state_Preliminary|policy_Engineering|Approval", mql(context, "print bus ${P1} select from[Object Route].attribute[Route Base State]"
				+ " from[Object Route].attribute[Route Base Policy] from[Object Route].attribute[Route Base Purpose] dump |"));
		// the template's nodes, with their persons and titles
		assertEquals("bob,ann|Check,Approve", mql(context, "print bus ${P1} select " + ROUTE + "from[Route Node].to.name dump ,") + "|"
				+ mql(context, "print bus ${P1} select " + ROUTE + "from[Route Node].attribute[Title] dump ,"));
	}

	@Test
	public void routeStaysUnstartedWithoutAutoStartAndNoneIsMadeForABlankTemplateName() throws Exception {
		// P-2's Note holds Review while P-1's Note stays empty, so the template name ${Note}
		// resolves to Review on one part and to blank on the other.
		mql(context, "modify bus ${P2} Note Review\n" + trigger("Release_Part") + activity(ACTION, "Release_Part", 1, INITIATE, "Review",
				"drlRouteTemplateName", "${Note}"));

		runTrigger(context, "Release", "${P1}");
		runTrigger(context, "Release", "${P2}");

		// The blank template name on P-1 made no route.
		assertEquals("", mql(context, "print bus ${P1} select " + ROUTE + "name dump"));
		// Only P-2 got a route, so it is R-001. Without auto start it stays in Define. The four
		// attributes the settings leave out read Standard, All, Notify Route Owner and Immediate.
		assertEquals("R-001|Define|Standard|All|Notify Route Owner|Immediate", mql(context, "print bus ${P2} select " + ROUTE + "name "
				+ ROUTE + "current " + ROUTE + "attribute[Route Base Purpose] " + ROUTE + "attribute[Restrict Members] "
				+ ROUTE + "attribute[Route Completion Action] " + ROUTE + "attribute[Auto Stop On Rejection] dump |"));
	}

	@Test
	public void routeStartsWithNoDueDateForAFirstTaskWithoutDueDateOffset() throws Exception {
		// Clears the Due Date Offset on the template's Check node, the first task, before a route
		// is made from the template.
		mql(context, "modify connection $(print bus \"Route Template\" Review 1 select from[Route Node|attribute[Title]==Check].id dump)"
				+ " \"Due Date Offset\" \"\"\n" + trigger("Release_Part") + activity(ACTION, "Release_Part", 1, INITIATE, "Review",
						"drlRouteTemplateName", "Review", "drlRouteAutoStart", "TRUE"));

		assertEquals("0", runTrigger(context, "Release", "${P1}"));

		// The route still starts, and the Check node's Scheduled Completion Date stays empty.
		assertEquals("In Process|", mql(context, "print bus ${P1} select " + ROUTE + "current "
				+ ROUTE + "from[Route Node|attribute[Title]==Check].attribute[Scheduled Completion Date] dump |"));
	}

	@Test
	public void routeRestrictedToAScopeObjectIsPutInThatScope() throws Exception {
		// The restrict-members setting is written straight onto the activity object, holding P-2's
		// id, after the activity helper has made that object.
		mql(context, trigger("Release_Part") + activity(ACTION, "Release_Part", 1, INITIATE, "Review", "drlRouteTemplateName", "Review")
				+ "modify bus \"" + INITIATE + "\" Review 1 drlRouteRestrictMembers ${P2}\n");

		runTrigger(context, "Release", "${P1}");

		// Restrict Members holds P-2's id, and the route hangs off P-2 by Project Route, read here
		// from the route's side.
		assertEquals(mql(context, "get env P2") + "|P-2", mql(context, "print bus ${P1} select " + ROUTE + "attribute[Restrict Members] "
				+ ROUTE + "to[Project Route].from.name dump |"));
	}

	@Test
	public void unknownOrUnsetTemplateStopsTheTrigger() throws Exception {
		// Two triggers: Release names a template Nope that does not exist, and Unset gives no
		// template name at all.
		mql(context, trigger("Release_Part") + activity(ACTION, "Release_Part", 1, INITIATE, "Review", "drlRouteTemplateName", "Nope")
				+ trigger("Unset_Part") + activity(ACTION, "Unset_Part", 1, INITIATE, "Unset"));

		String unknown = triggerError(context, "Release", "${P1}");
		assertTrue(unknown, unknown.contains("Nope"));
		String unset = triggerError(context, "Unset", "${P1}");
		// The unset message names the activity by type, name and revision, separated by commas.
		assertTrue(unset, unset.contains("Route Template Name not defined in " + INITIATE + ", Unset, 1"));
		// Neither failing trigger left a route on P-1.
		assertEquals("", mql(context, "print bus ${P1} select " + ROUTE + "name dump"));
	}

	/** A route R-n for object part in base state Preliminary whose Approve node to person is Approve with comments. */
	private static String approvedRoute(String name, String part, String person, String status, String comments) {
		// The route is Started and its Object Route carries base state Preliminary. The Check node
		// always goes to bob with Approve; only the Approve node takes the given person, status
		// and comments, so the tests vary just that node.
		return "add bus Route " + name + " - vault 3dxtools policy Route \"Route Status\" Started\n"
				+ "connect bus ${" + part + "} relationship \"Object Route\" to Route " + name + " - \"Route Base State\" Preliminary\n"
				+ "connect bus Route " + name + " - relationship \"Route Node\" to Person bob - Title Check \"Approval Status\" Approve\n"
				+ "connect bus Route " + name + " - relationship \"Route Node\" to Person " + person + " - Title Approve \"Approval Status\" " + status
				+ " Comments \"" + comments + "\"\n";
	}

	@Test
	public void triggerCopiesTheSignerOfTheRouteNodeOntoEachObject() throws Exception {
		// The Signatures activity links to one From Route Node, Approver, which matches nodes
		// titled Approve with status Approve on routes in base state Preliminary. In its targets,
		// to is the node's person, relationship is the Route Node connection and object is the
		// part, which is how Note gets the person, ": " and the Comments.
		mql(context, trigger("Promote_Part") + activity(ACTION, "Promote_Part", 1, MAPPING, "Signatures")
				+ bus(FROM_NODE, "Approver", "drlRouteBaseState", "Preliminary", "drlRouteNodeTitle", "Approve", "drlRouteNodeApprovalStatus", "Approve")
				+ link(MAPPING, "Signatures", "DRLTools Signature Mapping Relationship", FROM_NODE, "Approver")
				+ target(FROM_NODE, "Approver", 1, "Signed By", "object", "Note")
				+ element("Signed By", 1, "MQL Selectable", "Signer", "drlSource", "to", "drlValue", "name")
				+ element("Signed By", 2, "String", "Colon", "drlSource", "object", "drlValue", ":{SPACE}")
				+ element("Signed By", 3, "Object Attribute", "Comment", "drlSource", "relationship", "drlValue", "Comments")
				+ target(FROM_NODE, "Approver", 2, "Signed For", "relationship", "Comments")
				+ element("Signed For", 1, "MQL Selectable", "Part", "drlSource", "object", "drlValue", "name")
				+ approvedRoute("R-1", "P1", "ann", "Approve", "fine")
				+ approvedRoute("R-2", "P2", "bob", "Approve", "ok by me")
				+ "add bus Part P-3 A vault 3dxtools policy Engineering\nset env P3 $(print bus Part P-3 A select id dump)\n"
				+ approvedRoute("R-3", "P3", "ann", "Reject", "no"));

		// For each part the targets run in order, so the first reads the node's Comments before
		// the second overwrites them with the part's name.
		runTrigger(context, "Promote", "${P1}");
		runTrigger(context, "Promote", "${P2}");
		// P-3, added in the settings, has a route whose Approve node is Reject, so its run finds
		// no matching node.
		runTrigger(context, "Promote", "${P3}");

		// Note joins the node's person, ": " from the {SPACE} token, and the node's Comments: ann
		// and fine on R-1.
		assertEquals("ann: fine", mql(context, "print bus ${P1} select attribute[Note] dump"));
		// On R-2 the Approve node went to bob with "ok by me".
		assertEquals("bob: ok by me", mql(context, "print bus ${P2} select attribute[Note] dump"));
		// the Approve node of P-3 was rejected: nothing to map
		assertEquals("", mql(context, "print bus ${P3} select attribute[Note] dump"));
		// the second target writes onto the Approve node of each signed route
		assertEquals("P-1|P-2|no", mql(context, "print bus Route R-1 - select from[Route Node|attribute[Title]==Approve].attribute[Comments] dump;"
				+ "print bus Route R-2 - select from[Route Node|attribute[Title]==Approve].attribute[Comments] dump;"
				+ "print bus Route R-3 - select from[Route Node|attribute[Title]==Approve].attribute[Comments] dump").replace("\n", "|"));
	}
}
