/*
 * Drives drRouteUtil the way the route pages and triggers do, against data that
 * drRouteJobData.fresh() builds again before each test. Each test runs mql scripts that add
 * activities, settings and objects. It packs a request map, calls one drRouteUtil method and reads
 * the outcome back through mql prints. Object ids come from mql environment variables such as D1,
 * RT, R and TASK. Scripts use the same variables as ${R}, and $(...) substitutes the output of a
 * nested command.
 */
package com.valrevex.drv6tools.route;

import static com.valrevex.drv6tools.drTriggerJobData.checkType;
import static com.valrevex.drv6tools.route.drRouteJobData.ROUTE;
import static com.valrevex.drv6tools.route.drRouteJobData.checkTask;
import static com.valrevex.drv6tools.route.drRouteJobData.copyChecked;
import static com.valrevex.drv6tools.route.drRouteJobData.routeSetting;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.domain.drRoute;

import matrix.db.Context;
import matrix.db.JPO;

/**
 * The route pages' calls into drRouteUtil, each with the packed request map the page passes (the route and task
 * events with the id and timing the trigger passes).
 */
public class drRouteUtilJobTest {

	/**
	 * The settings are deliberately left without their closing tag, so each caller appends
	 * "</settings>" or further elements such as validationActivityName before closing. Only the
	 * task titled Approve is open to a choice of users, which excludes the current user and
	 * inactive users; the template test shows this leaving Approver and Cid Cole.
	 */
	private static final String CHOOSE_APPROVERS = "<settings><chooseUsers><showTaskSequence>true</showTaskSequence><chooseUsersForTasks>"
			+ "<task><title>Approve</title><canNotChooseSelf>true</canNotChooseSelf><onlyShowActiveUsers>true</onlyShowActiveUsers></task>"
			+ "</chooseUsersForTasks></chooseUsers>";
	/**
	 * The command ends in a space so callers can append attributes such as drlSettings, or ";\n"
	 * to chain more commands after creating the activity with no attributes.
	 */
	private static final String INITIATE = "add bus \"DRLTools Initiate Route Activity\" \"Start Review\" \"1\" vault \"3dxtools\" policy \"DRLTools\" ";

	private Context context;

	@Before
	public void setUp() throws Exception {
		// Replaced before every test, so data a test adds or modifies never reaches the next one.
		context = drRouteJobData.fresh();
	}

	/**
	 * Arguments alternate key and value, e.g. packed("templateId", id) gives the map
	 * {templateId=id}. An odd count throws on keysAndValues[i + 1], and a repeated key keeps its
	 * last value. JPO.packArgs turns the map into the String[] form the drRouteUtil methods take.
	 */
	private String[] packed(String... keysAndValues) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return JPO.packArgs(map);
	}

	/**
	 * The same variables that scripts expand as ${NAME}, here read as plain strings to build row
	 * ids and expected values.
	 */
	private String env(String name) throws Exception {
		return mql(context, "get env " + name);
	}

	/**
	 * The two selected documents go in emxTableRowId as one comma-separated string, which is how a
	 * table page passes its selected rows.
	 */
	@Test
	public void initiateRouteDialogGetsTheSettingsAndTheTemplatesOfTheSelectedObjects() throws Exception {
		mql(context, INITIATE + "drlSettings \"<settings><routeTemplateRelationship>Document Route Template</routeTemplateRelationship>"
				+ "<oneRoutePerObject>true</oneRoutePerObject><createFormHeaderText>Start a review</createFormHeaderText></settings>\"");

		// Header text and the one-route-per-object flag come straight from the activity's
		// drlSettings, and the templates come from the Document Route Template relationship of the
		// selected objects.
		drInitiateRouteResult result = new drRouteUtil(context).getInitiateRoute(
				packed("drToolsKey", "Start Review", "emxTableRowId", env("D1") + "," + env("D2")));

		assertEquals("Start a review", result.getCreateFormHeaderText());
		assertEquals(true, result.isOneRoutePerObject());
		assertEquals(false, result.isNoRouteFound());
		assertEquals("Review", result.getRouteTemplates().get(0).getName());
		assertEquals(1, result.getRouteTemplates().size());
	}

	@Test
	public void initiateRouteDialogOffersOnlyTemplatesOfEverySelectedObjectAndNamedActiveOnes() throws Exception {
		mql(context, INITIATE + "drlSettings \"<settings><routeTemplateRelationship>Document Route Template</routeTemplateRelationship>"
				+ "<noMatchingRouteFoundMessage>no common template</noMatchingRouteFoundMessage></settings>\";\n"
				+ "add bus \"Document\" \"D-3\" \"A\" vault \"3dxtools\" policy \"Document Release\";\n"
				+ "add bus \"Route Template\" \"Quick\" \"1\" vault \"3dxtools\" policy \"Route Template\";\n"
				+ "promote bus \"Route Template\" \"Quick\" \"1\";\nrevise bus \"Route Template\" \"Quick\" \"1\" to 2;\n"
				+ "promote bus \"Route Template\" \"Quick\" \"2\";\n"
				+ "add bus \"Route Template\" \"Quick Draft\" \"1\" vault \"3dxtools\" policy \"Route Template\"");
		// D-3 has no template connected, so no template is common to both selected rows.
		String rows = env("D1") + "," + mql(context, "print bus Document D-3 A select id dump");

		drInitiateRouteResult result = new drRouteUtil(context).getInitiateRoute(packed("drToolsKey", "Start Review", "emxTableRowId", rows));

		assertEquals(0, result.getRouteTemplates().size());
		assertEquals("no common template", result.getNoRouteFoundMessage());

		// The new drlSettings replace the old ones entirely, dropping the relationship rule and
		// the message, so templates are now found by the name pattern alone.
		mql(context, "modify bus \"DRLTools Initiate Route Activity\" \"Start Review\" \"1\" drlSettings \"<settings>"
				+ "<routeTemplateName>Quick*</routeTemplateName></settings>\"");
		result = new drRouteUtil(context).getInitiateRoute(packed("drToolsKey", "Start Review", "emxTableRowId", rows));

		// Of the Quick* objects only revision 2 is offered. Revision 1 was superseded by it and
		// Quick Draft was never promoted.
		assertEquals("Quick 2", result.getRouteTemplates().get(0).getName() + " "
				+ result.getRouteTemplates().get(0).getRevision());
		assertEquals(1, result.getRouteTemplates().size());

		// An activity name with no matching object fails with drApplicationException rather than
		// returning an empty result.
		try {
			new drRouteUtil(context).getInitiateRoute(packed("drToolsKey", "No Such Activity", "emxTableRowId", rows));
			fail("an unknown activity name");
		} catch (drApplicationException e) {
			assertEquals("Failed to find DRLTools Initiate Route Activity using name No Such Activity", e.getMessage());
		}
	}

	/**
	 * checkType adds a validation activity that accepts Route Template objects. The Before
	 * validation on the template therefore passes and isAbortProcess stays false.
	 */
	@Test
	public void templateTasksOfferTheRoleUsersForTheChosenTaskAfterTheBeforeStartValidation() throws Exception {
		mql(context, checkType("Only Templates", "Route Template")
				+ routeSetting("Review Start", null, "Start", "Before", CHOOSE_APPROVERS + "<validationActivityName>Only Templates</validationActivityName></settings>"));

		drRouteTemplateBusinessObject template = new drRouteUtil(context).getRouteTemplateBusinessObject(packed("templateId", env("RT")));

		assertEquals(false, template.isAbortProcess());
		assertEquals(true, template.isShowTaskSequence());
		// Check goes to a person (fixed); of role Approver, ann is inactive and creator is the user
		assertEquals("Check disabled [Bob Baker]; Approve  [Approver, Cid Cole]", tasks(template.getRouteTasks()));
	}

	/**
	 * Without canNotChooseSelf and onlyShowActiveUsers, the inactive ann and the creator are
	 * offered for Approve as well.
	 */
	@Test
	public void templateTasksFollowTheChooseUsersSettingsAndAFailedValidationAborts() throws Exception {
		mql(context, routeSetting("Review Start", null, "Start", "Before", "<settings><chooseUsers><showOnlyEditableTasks>true</showOnlyEditableTasks>"
				+ "<chooseUsersForTasks><task><title>Approve</title></task></chooseUsersForTasks></chooseUsers></settings>"));

		assertEquals("Approve  [Approver, Ann Archer, Cid Cole, creator]",
				tasks(new drRouteUtil(context).getRouteTemplateBusinessObject(packed("templateId", env("RT"))).getRouteTasks()));

		// The replaced settings name a validation that accepts only Documents, and the object
		// validated here is a template. The process aborts and no tasks are returned, even though
		// chooseUsersForAllTasks is set.
		mql(context, "modify bus \"DRLTools Route Setting\" \"Review Start\" \"1\" drlSettings \"<settings><chooseUsers>"
				+ "<chooseUsersForAllTasks>true</chooseUsersForAllTasks></chooseUsers><validationActivityName>Only Documents</validationActivityName></settings>\";\n"
				+ checkType("Only Documents", "Document"));

		drRouteTemplateBusinessObject template = new drRouteUtil(context).getRouteTemplateBusinessObject(packed("templateId", env("RT")));
		assertEquals(true, template.isAbortProcess());
		assertEquals(0, template.getRouteTasks().size());

		// without a Start/Before setting the template has no tasks to choose for
		mql(context, "modify bus \"DRLTools Route Setting\" \"Review Start\" \"1\" drlSettings \"\";\n"
				+ "modify connection $(print bus ${RT} select from[DRLTools Route Setting Relationship].id dump) drlRouteActionTiming After");
		assertEquals("", tasks(new drRouteUtil(context).getRouteTemplateBusinessObject(packed("templateId", env("RT"))).getRouteTasks()));
	}

	/**
	 * isOneRoutePerObject "true" gives each selected row its own route, and isAutoStart "true"
	 * leaves each route In Process. A key equal to a task title, here "Approve", carries the
	 * chosen assignee's name.
	 */
	@Test
	public void createsOneStartedRoutePerSelectedObjectWithTheChosenAssignee() throws Exception {
		mql(context, INITIATE + "drlRouteBasePurpose Approval;\n" + routeSetting("Review Start", null, "Start", "Before", CHOOSE_APPROVERS + "</settings>"));
		String activity = mql(context, "print bus \"DRLTools Initiate Route Activity\" \"Start Review\" \"1\" select id dump");

		ArrayList<drRoute> routes = new drRouteUtil(context).createNewRoute(packed("emxTableRowId", env("D1") + "," + env("D2"),
				"templateId", env("RT"), "isOneRoutePerObject", "true", "routeDescription", "please review", "isAutoStart", "true",
				"initialteRouteActivityID", activity, "Approve", "cid"));

		// Routes come back in row order, with names R-001 and R-002 in that order. Each route's
		// purpose is taken from the activity's drlRouteBasePurpose.
		assertEquals(2, routes.size());
		assertEquals("R-001|In Process|please review|Approval|D-1|Check>bob()|Approve>cid()", route(routes.get(0)));
		assertEquals("R-002|In Process|please review|Approval|D-2|Check>bob()|Approve>cid()", route(routes.get(1)));
	}

	/**
	 * isAutoStart is passed as the string "null", as the page sends it when unchecked. The route
	 * stays in Define, and the purpose falls back to Standard because the activity sets none.
	 */
	@Test
	public void createsOneRouteForAllSelectedObjectsAndLeavesItUnstarted() throws Exception {
		mql(context, INITIATE + ";\n" + routeSetting("Review Start", null, "Start", "Before", CHOOSE_APPROVERS + "</settings>"));
		String activity = mql(context, "print bus \"DRLTools Initiate Route Activity\" \"Start Review\" \"1\" select id dump");

		ArrayList<drRoute> routes = new drRouteUtil(context).createNewRoute(packed("emxTableRowId", env("D1") + "," + env("D2"),
				"templateId", env("RT"), "isOneRoutePerObject", "false", "routeDescription", "", "isAutoStart", "null",
				"initialteRouteActivityID", activity));

		assertEquals(1, routes.size());
		// no assignee chosen: the nodes stay as the template has them
		assertEquals("R-001|Define||Standard|D-1,D-2|Check>bob()|Approve>RTU-1(role_Approver)", route(routes.get(0)));
	}

	/**
	 * Both policies name their state Preliminary but register it under different symbolic
	 * properties. The Route Base State on each Object Route connection must follow the content's
	 * own policy rather than one shared value.
	 */
	@Test
	public void oneRouteForObjectsOfTwoPoliciesGetsEachContentThePolicysSymbolicBaseState() throws Exception {
		mql(context, INITIATE + "drlRouteBaseState Preliminary;\n"
				+ "add property state_Preliminary on policy \"Document Release\" value Preliminary;\n"
				+ "add policy \"Draft Release\" type \"Document\" state \"Preliminary\";\n"
				+ "add property state_Draft on policy \"Draft Release\" value Preliminary;\n"
				+ "add bus \"Document\" \"D-3\" \"A\" vault \"3dxtools\" policy \"Draft Release\"");
		String activity = mql(context, "print bus \"DRLTools Initiate Route Activity\" \"Start Review\" \"1\" select id dump");

		ArrayList<drRoute> routes = new drRouteUtil(context).createNewRoute(packed("emxTableRowId", env("D1") + ","
				+ mql(context, "print bus Document D-3 A select id dump"), "templateId", env("RT"), "isOneRoutePerObject", "false",
				"routeDescription", "", "isAutoStart", "null", "initialteRouteActivityID", activity));

		// each content's base state is the symbolic name its own policy gives the state
		assertEquals("state_Preliminary|state_Draft", mql(context, "print bus " + routes.get(0).getObjectID()
				+ " select to[Object Route|from.name==D-1].attribute[Route Base State] to[Object Route|from.name==D-3].attribute[Route Base State] dump |"));
	}

	@Test
	public void changesTheAssigneeChosenForATaskOfARunningRoute() throws Exception {
		// The setting is bound to the node with id CHECK and the Approve action, timed Before. Its
		// chooseUsers rule applies to the task titled Approve.
		mql(context, ROUTE + checkTask("") + routeSetting("Check Approve", "CHECK", "Approve", "Before", CHOOSE_APPROVERS + "</settings>"));

		new drRouteUtil(context).updateAssigneesOnRouteTasks(packed("routeId", env("R"), "taskId", env("TASK"), "action", "Approve",
				"Approve", "ann"));

		// the node now goes to ann, without the role, and keeps its id
		assertEquals("ann||" + env("R_APPROVE"), mql(context, "print connection ${R_APPROVE} select to.name attribute[Route Task User] attribute[Route Node ID] dump |"));
		// Only the task named in the request changes; the Check node still goes to bob.
		assertEquals("bob", mql(context, "print connection ${R_CHECK} select to.name dump"));
	}

	/**
	 * The Only Documents validation aborts here, so the update throws before any node is touched.
	 */
	@Test
	public void assigneeChangeStopsWhenTheBeforeValidationAborts() throws Exception {
		mql(context, ROUTE + checkTask("") + checkType("Only Documents", "Document") + routeSetting("Check Approve", "CHECK", "Approve", "Before",
				CHOOSE_APPROVERS + "<validationActivityName>Only Documents</validationActivityName></settings>"));

		try {
			new drRouteUtil(context).updateAssigneesOnRouteTasks(packed("routeId", env("R"), "taskId", env("TASK"), "action", "Approve",
					"Approve", "ann"));
			fail("the validation of the route aborts");
		} catch (drApplicationException e) {
			assertEquals("Route setting actions returned fail and abort, assignees of route " + env("R") + " are not updated", e.getMessage());
		}
		// The Approve node still points at RTU-1, the role placeholder the fixture gives it.
		assertEquals("RTU-1", mql(context, "print connection ${R_APPROVE} select to.name dump"));
	}

	@Test
	public void changesTheAssigneeOfEachTaskNamedInTheTasksView() throws Exception {
		mql(context, ROUTE);

		// keys are task#SPLIT#...#SPLIT#route; a role_ value is no person and is left out
		new drRouteUtil(context).updateAssigneesOnRouteTasksInTasksView(packed("Approve#SPLIT#0#SPLIT#" + env("R"), "cid",
				"Check#SPLIT#0#SPLIT#" + env("R"), "role_Approver", "Approve#SPLIT#0#SPLIT#" + env("RT"), "ann"));

		// The route's Approve node now goes to cid. Its Check node keeps bob because the
		// role_Approver value was skipped.
		assertEquals("bob,cid", mql(context, "print bus ${R} select from[Route Node].to.name dump ,"));
		// The last key of a request key picks the object, so the same Approve title changes the
		// template's node and not the route's.
		assertEquals("bob,ann", mql(context, "print bus ${RT} select from[Route Node].to.name dump ,"));
	}

	/**
	 * The After Start setting promotes only CAD Drawings of the Document Release policy to Review.
	 * The two copyChecked activities, ordered 1 and 2, run after it and write the Checked
	 * attribute.
	 */
	@Test
	public void routeEventPromotesTheMatchingContentAndRunsTheDependantActivities() throws Exception {
		mql(context, ROUTE + routeSetting("Review Started", null, "Start", "After", "<settings><promoteAttachedObjects>"
				+ "<promote><type>CAD Drawing</type><policy>Document Release</policy><toState>Review</toState></promote>"
				+ "</promoteAttachedObjects></settings>")
				+ copyChecked("Review Started", "Mark Content", 1, "content", "route started")
				+ copyChecked("Review Started", "Mark Drawings", 2, "CAD Drawing", "drawing in review"));

		// The trigger passes the object id and the timing, and 0 means the actions completed.
		assertEquals(0, new drRouteUtil(context).performConfiguredRouteActions(new String[] { env("R"), "After" }));

		// D1 gets the content marking but keeps its state, since the promote rule matched only the
		// drawing D2.
		assertEquals("Preliminary|route started", mql(context, "print bus ${D1} select current attribute[Checked] dump |"));
		assertEquals("Review|drawing in review", mql(context, "print bus ${D2} select current attribute[Checked] dump |"));
	}

	@Test
	public void routeFindsTheStartSettingOfEachTimingAskedFor() throws Exception {
		mql(context, ROUTE + routeSetting("Review Starting", null, "Start", "Before", "") + routeSetting("Review Started", null, "Start", "After", ""));
		drRoute route = new drRoute(new drRouteUtil(context).getContext(), env("R"));

		// Each timing resolves to its own setting, although both settings are for the Start action
		// of the same route.
		assertEquals(mql(context, "print bus \"DRLTools Route Setting\" \"Review Started\" \"1\" select id dump"), route.getRouteSettingObjectId("After"));
		assertEquals(mql(context, "print bus \"DRLTools Route Setting\" \"Review Starting\" \"1\" select id dump"), route.getRouteSettingObjectId("Before"));
	}

	@Test
	public void routeFindsTheTaskOfATitleWithBlanksAndQuotes() throws Exception {
		mql(context, ROUTE + "modify connection ${R_CHECK} Title \"Bob's first check\"");
		drRoute route = new drRoute(new drRouteUtil(context).getContext(), env("R"));

		// The returned id is that of the person bob on the other end of the Check node, found by a
		// title containing blanks and an apostrophe.
		assertEquals(mql(context, "print bus Person bob - select id dump"), route.getTaskId("Bob's first check"));
	}

	@Test
	public void taskEventUsesTheSettingOfItsNodeAndApprovalStatus() throws Exception {
		// Inbox Task needs the Checked attribute for the "task" target to be written. The two
		// promotions move both documents to Review, which the Approve setting's fromState expects.
		mql(context, ROUTE + "modify type \"Inbox Task\" add attribute \"Checked\";\n" + checkTask("Approve") + "promote bus ${D1};\npromote bus ${D2};\n"
				+ routeSetting("Check Rejected", "CHECK", "Reject", "After", "<settings><demoteAttachedObjects>"
						+ "<demote><policy>Document Release</policy><toState>Preliminary</toState></demote></demoteAttachedObjects></settings>")
				+ routeSetting("Check Approved", "CHECK", "Approve", "After", "<settings><promoteAttachedObjects>"
						+ "<promote><policy>Document Release</policy><fromState>Review</fromState></promote></promoteAttachedObjects></settings>")
				+ copyChecked("Check Approved", "Mark Content", 1, "content", "checked") + copyChecked("Check Approved", "Mark Task", 2, "task", "task checked"));

		// For a task id, the setting is chosen by the task's route node (CHECK) and its Approval
		// Status. This first run takes the Approve setting.
		assertEquals(0, new drRouteUtil(context).performConfiguredRouteActions(new String[] { env("TASK"), "After" }));

		// Promoting from Review yields Released, and the content activity then marks both
		// documents.
		assertEquals("Released|checked", mql(context, "print bus ${D1} select current attribute[Checked] dump |"));
		assertEquals("Released|checked", mql(context, "print bus ${D2} select current attribute[Checked] dump |"));
		assertEquals("task checked", mql(context, "print bus ${TASK} select attribute[Checked] dump"));

		// Switching the Approval Status makes the same call pick the Reject setting, which demotes
		// both documents back to Preliminary.
		mql(context, "modify bus ${TASK} \"Approval Status\" Reject");
		assertEquals(0, new drRouteUtil(context).performConfiguredRouteActions(new String[] { env("TASK"), "After" }));
		assertEquals("Preliminary|Preliminary", mql(context, "print bus ${D1} select current dump;print bus ${D2} select current dump").replace("\n", "|"));
	}

	@Test
	public void routeEventStopsWith1WhenTheValidationFailsAndDoesNothingWithoutATemplate() throws Exception {
		mql(context, ROUTE + checkType("Only Documents", "Document")
				+ routeSetting("Review Started", null, "Start", "After", "<settings><validationActivityName>Only Documents</validationActivityName>"
						+ "<promoteAttachedObjects><promote><policy>Document Release</policy></promote></promoteAttachedObjects></settings>"));

		// A failed validation returns 1 before the promote runs, so D1 stays Preliminary.
		assertEquals(1, new drRouteUtil(context).performConfiguredRouteActions(new String[] { env("R"), "After" }));
		assertEquals("Preliminary", mql(context, "print bus ${D1} select current dump"));

		// With the template disconnected, no setting is found, and the call returns 0 without
		// acting. An empty id also returns 0.
		mql(context, "disconnect bus ${R} relationship \"Initiating Route Template\" to ${RT}");
		assertEquals(0, new drRouteUtil(context).performConfiguredRouteActions(new String[] { env("R"), "After" }));
		assertEquals(0, new drRouteUtil(context).performConfiguredRouteActions(new String[] { "", "After" }));
	}

	/** name|current|description|purpose|content|per node: title>person(Route Task User) */
	private String route(drRoute route) throws Exception {
		// Each route is read back through mql rather than through drRoute getters, so the check
		// covers what was actually stored.
		String id = route.getObjectID();
		String s = mql(context, "print bus " + id + " select name current description attribute[Route Base Purpose] dump |") + "|"
				+ mql(context, "print bus " + id + " select to[Object Route].from.name dump ,");
		// The titles are those of the fixture template's two nodes. A node assigned to a person
		// prints an empty Route Task User, e.g. "Approve>cid()", while an unassigned one shows the
		// role, e.g. "Approve>RTU-1(role_Approver)".
		for (String title : new String[] { "Check", "Approve" }) {
			s += "|" + title + ">" + mql(context, "print bus " + id + " select from[Route Node|attribute[Title]==" + title + "].to.name dump") + "("
					+ mql(context, "print bus " + id + " select from[Route Node|attribute[Title]==" + title + "].attribute[Route Task User] dump") + ")";
		}
		return s;
	}

	/** Per task: title, disabled and the assignees' display names. */
	private static String tasks(drRouteTasks tasks) throws Exception {
		StringBuilder s = new StringBuilder();
		// A getDisabled value that prints as empty yields two spaces, as in "Approve  [Approver,
		// Cid Cole]".
		for (drRouteTask task : tasks) {
			ArrayList<String> names = new ArrayList<String>();
			for (drRouteTaskAssignee assignee : task.getRouteTaskAssignees()) {
				names.add(assignee.getDisplayName());
			}
			// The separator is written only before the second and later tasks. ArrayList.toString
			// supplies the bracketed, comma-separated names, and a template with no tasks gives
			// "".
			s.append(s.length() == 0 ? "" : "; ").append(task.getRouteNode().getTitle()).append(" ").append(task.getDisabled()).append(" ").append(names);
		}
		return s.toString();
	}
}
