package com.valrevex.drv6tools.route;

import static com.valrevex.drv6tools.drTriggerJobData.SERVER_USERS;
import static com.valrevex.drv6tools.drTriggerJobData.bus;
import static com.valrevex.drv6tools.drTriggerJobData.copyValues;
import static com.valrevex.drv6tools.drTriggerJobData.link;

import com.valrevex.testsupport.EnoviaStore;

import matrix.db.Context;

/**
 * Test data of the route jobs: a fresh store with the product's route schema (Route, Route Template, Route Node,
 * Person, Inbox Task ...), two documents D-1, D-2 (env D1, D2) related to an Active route template "Review"
 * (env RT) whose two nodes are "Check" (to person bob, a fixed assignee) and "Approve" (to a Route Task User, role
 * Approver: ann, cid and creator, ann inactive), and the MQL of the DRLTools route settings.
 */
final class drRouteJobData {

	/**
	 * The object generator and number generator below name each new route from the prefix R- and
	 * the next number 001, so the first route the tests create is R-001 and the next is R-002.
	 * Both generator objects use the revision type_Route.
	 */
	static final String ROUTE_SCHEMA = SERVER_USERS
			// the route name generator
			+ "add vault \"eService Administration\";\n"
			+ "add attribute \"eService Next Number\" type string;\nadd attribute \"eService Name Prefix\" type string;\n"
			+ "add attribute \"eService Name Suffix\" type string;\nadd attribute \"eService Retry Delay\" type string;\n"
			+ "add attribute \"eService Retry Count\" type string;\n"
			+ "add type \"eService Object Generator\" attribute \"eService Name Prefix\" attribute \"eService Name Suffix\""
			+ " attribute \"eService Retry Delay\" attribute \"eService Retry Count\";\n"
			+ "add type \"eService Number Generator\" attribute \"eService Next Number\";\n"
			+ "add policy \"eService Object Generator\" type \"eService Object Generator\",\"eService Number Generator\" state \"Exists\";\n"
			+ "add relationship \"eService Number Generator\" from type \"eService Object Generator\" to type \"eService Number Generator\";\n"
			+ "add bus \"eService Object Generator\" type_Route - vault \"eService Administration\" \"eService Name Prefix\" R-"
			+ " \"eService Retry Count\" 0 \"eService Retry Delay\" 0;\n"
			+ "add bus \"eService Number Generator\" type_Route - vault \"eService Administration\" \"eService Next Number\" 001;\n"
			+ "connect bus \"eService Object Generator\" type_Route - relationship \"eService Number Generator\""
			+ " to \"eService Number Generator\" type_Route -;\n"
			+ "add attribute \"Route Sequence\" type string default '1';\n"
			+ "add attribute \"Route Task User\" type string default '';\n"
			+ "add attribute \"Route Node ID\" type string default '';\n"
			+ "add attribute \"Approval Status\" type string default '';\n"
			+ "add attribute \"Route Base Purpose\" type string default '';\n"
			+ "add attribute \"Route Base State\" type string default '';\n"
			+ "add attribute \"Route Base Policy\" type string default '';\n"
			+ "add attribute \"Restrict Members\" type string default '';\n"
			+ "add attribute \"Route Completion Action\" type string default '';\n"
			+ "add attribute \"Auto Stop On Rejection\" type string default '';\n"
			+ "add attribute \"Originator\" type string default '';\n"
			+ "add attribute \"Scheduled Completion Date\" type string default '';\n"
			+ "add attribute \"Due Date Offset\" type integer default 0;\n"
			+ "add attribute \"Date Offset From\" type string default '';\n"
			+ "add attribute \"Assignee Set Due Date\" type string default '';\n"
			+ "add type \"Person\";\n"
			+ "add policy \"Person\" type \"Person\" state \"Active\" state \"Inactive\";\n"
			+ "add type \"Route Task User\";\n"
			+ "add policy \"Route Task User\" type \"Route Task User\" state \"Exists\";\n"
			+ "add type \"Route Template\" attribute \"Title\";\n"
			+ "add policy \"Route Template\" type \"Route Template\" state \"Inactive\" state \"Active\" sequence '1,2,3';\n"
			+ "add property policy_RouteTemplate on program \"eServiceSchemaVariableMapping.tcl\" to policy \"Route Template\";\n"
			+ "add property state_Active on policy \"Route Template\" value Active;\n"
			+ "add type \"Route\" attribute \"Route Base Purpose\" attribute \"Restrict Members\" attribute \"Route Completion Action\""
			+ " attribute \"Auto Stop On Rejection\" attribute \"Originator\";\n"
			+ "add policy \"Route\" type \"Route\" state \"Define\" state \"In Process\" state \"Complete\";\n"
			+ "add type \"Inbox Task\" attribute \"Title\" attribute \"Approval Status\" attribute \"Route Node ID\";\n"
			+ "add policy \"Inbox Task\" type \"Inbox Task\" state \"Assigned\" state \"Complete\";\n"
			+ "add relationship \"Route Node\" from type \"Route\",\"Route Template\" to type \"Person\",\"Route Task User\""
			+ " attribute \"Title\" attribute \"Route Sequence\" attribute \"Route Task User\" attribute \"Route Node ID\""
			+ " attribute \"Approval Status\" attribute \"Scheduled Completion Date\" attribute \"Due Date Offset\""
			+ " attribute \"Date Offset From\" attribute \"Assignee Set Due Date\";\n"
			+ "add relationship \"Object Route\" from type all to type \"Route\" attribute \"Route Base Purpose\""
			+ " attribute \"Route Base State\" attribute \"Route Base Policy\";\n"
			+ "add relationship \"Initiating Route Template\" from type \"Route\" to type \"Route Template\";\n"
			+ "add relationship \"Project Route\" from type all to type \"Route\";\n"
			+ "add relationship \"Route Task\" from type \"Inbox Task\" to type \"Route\";\n";

	/** The documents, the persons and role, the template with its two nodes. */
	static final String DATA =
			"add attribute \"Checked\" type string default '';\n"
			+ "add type \"Document\" attribute \"Title\" attribute \"Checked\";\n"
			+ "add type \"CAD Drawing\" derived \"Document\";\n"
			+ "add policy \"Document Release\" type \"Document\",\"CAD Drawing\" state \"Preliminary\" state \"Review\" state \"Released\";\n"
			+ "add relationship \"Document Route Template\" from type \"Document\" to type \"Route Template\";\n"
			+ "add bus \"Document\" \"D-1\" \"A\" vault \"3dxtools\" policy \"Document Release\";\n"
			+ "add bus \"CAD Drawing\" \"D-2\" \"A\" vault \"3dxtools\" policy \"Document Release\";\n"
			+ "set env D1 $(print bus \"Document\" \"D-1\" \"A\" select id dump)\n"
			+ "set env D2 $(print bus \"CAD Drawing\" \"D-2\" \"A\" select id dump)\n"
			+ "add person \"bob\" fullname \"Bob Baker\";\n"
			+ "add person \"ann\" fullname \"Ann Archer\";\n"
			+ "add person \"cid\" fullname \"Cid Cole\";\n"
			+ "add role \"Approver\" assign person \"ann\",\"cid\",\"creator\";\n"
			+ "add bus \"Person\" \"bob\" \"-\" vault \"3dxtools\" policy \"Person\";\n"
			+ "add bus \"Person\" \"ann\" \"-\" vault \"3dxtools\" policy \"Person\";\n"
			+ "add bus \"Person\" \"cid\" \"-\" vault \"3dxtools\" policy \"Person\";\n"
			+ "add bus \"Person\" \"creator\" \"-\" vault \"3dxtools\" policy \"Person\";\n"
			+ "promote bus \"Person\" \"ann\" \"-\";\n"
			+ "add bus \"Route Task User\" \"RTU-1\" \"-\" vault \"3dxtools\" policy \"Route Task User\";\n"
			+ "add bus \"Route Template\" \"Review\" \"1\" vault \"3dxtools\" policy \"Route Template\";\n"
			+ "promote bus \"Route Template\" \"Review\" \"1\";\n"
			+ "set env RT $(print bus \"Route Template\" \"Review\" \"1\" select id dump)\n"
			+ "connect bus ${RT} relationship \"Route Node\" to \"Person\" \"bob\" \"-\" Title \"Check\" \"Route Sequence\" 1;\n"
			+ "connect bus ${RT} relationship \"Route Node\" to \"Route Task User\" \"RTU-1\" \"-\" Title \"Approve\" \"Route Sequence\" 2"
			+ " \"Route Task User\" \"role_Approver\";\n"
			+ "set env CHECK $(print bus ${RT} select from[Route Node|attribute[Title]==Check].physicalid dump)\n"
			+ "set env APPROVE $(print bus ${RT} select from[Route Node|attribute[Title]==Approve].physicalid dump)\n"
			+ "modify connection ${CHECK} \"Route Node ID\" ${CHECK}\n"
			+ "modify connection ${APPROVE} \"Route Node ID\" ${APPROVE}\n"
			+ "connect bus ${D1} relationship \"Document Route Template\" to ${RT};\n"
			+ "connect bus ${D2} relationship \"Document Route Template\" to ${RT};\n";

	/**
	 * Route R-9 made from the template for D-1 and D-2, as the server leaves it: content by Object Route, the
	 * template by Initiating Route Template, and the template's two nodes copied (env R, R_CHECK, R_APPROVE).
	 */
	static final String ROUTE =
			"add bus \"Route\" \"R-9\" \"\" vault \"3dxtools\" policy \"Route\";\n"
			+ "set env R $(print bus \"Route\" \"R-9\" \"\" select id dump)\n"
			+ "connect bus ${D1} relationship \"Object Route\" to ${R};\n"
			+ "connect bus ${D2} relationship \"Object Route\" to ${R};\n"
			+ "connect bus ${R} relationship \"Initiating Route Template\" to ${RT};\n"
			+ "connect bus ${R} relationship \"Route Node\" to \"Person\" \"bob\" \"-\" Title \"Check\" \"Route Sequence\" 1;\n"
			+ "connect bus ${R} relationship \"Route Node\" to \"Route Task User\" \"RTU-1\" \"-\" Title \"Approve\" \"Route Sequence\" 2"
			+ " \"Route Task User\" \"role_Approver\";\n"
			+ "set env R_CHECK $(print bus ${R} select from[Route Node|attribute[Title]==Check].physicalid dump)\n"
			+ "set env R_APPROVE $(print bus ${R} select from[Route Node|attribute[Title]==Approve].physicalid dump)\n"
			+ "modify connection ${R_CHECK} \"Route Node ID\" ${R_CHECK}\n"
			+ "modify connection ${R_APPROVE} \"Route Node ID\" ${R_APPROVE}\n";

	/** The Inbox Task of the route's Check node, with that approval status (env TASK). */
	static String checkTask(String approvalStatus) {
		// The task's Route Node ID is the route's own Check node (R_CHECK), not the template's.
		// The approval status is put between quotes as given, so an empty string leaves the
		// attribute empty. The task name IT-1 is fixed, so this adds at most one task per store.
		return "add bus \"Inbox Task\" \"IT-1\" \"-\" vault \"3dxtools\" policy \"Inbox Task\" Title \"Check\" \"Route Node ID\" ${R_CHECK}"
				+ " \"Approval Status\" \"" + approvalStatus + "\";\n"
				+ "set env TASK $(print bus \"Inbox Task\" \"IT-1\" \"-\" select id dump)\n"
				+ "connect bus ${TASK} relationship \"Route Task\" to ${R};\n";
	}

	/**
	 * This class only holds scripts and helpers and is never instantiated.
	 */
	private drRouteJobData() {
	}

	/** Fresh store with the toolkit's schema, the route schema and the data above. */
	static Context fresh() throws Exception {
		Context context = EnoviaStore.fresh();
		// The route schema has to run before DATA, because DATA uses its types, policies and
		// relationships. The env names set here stay in the context, so later mql calls can use
		// them as ${...} and env() can read them.
		EnoviaStore.mql(context, ROUTE_SCHEMA + DATA);
		return context;
	}

	/**
	 * A route setting with the settings XML, connected from the template (response, timing) or, where node is set,
	 * from the template's route node connection of that env name.
	 */
	static String routeSetting(String name, String node, String response, String timing, String xml) {
		// The setting is connected from the template RT. Its connection carries the response (for
		// example Start, Approve or Reject) and the timing (Before or After).
		String connect = "connect bus ${RT} relationship \"DRLTools Route Setting Relationship\" to \"DRLTools Route Setting\" \""
				+ name + "\" \"1\" drlRouteResponse \"" + response + "\" drlRouteActionTiming \"" + timing + "\";\n";
		// node is the name of an env variable that holds a Route Node connection id, such as
		// CHECK. The setting's connection is then re-pointed so it starts at that node connection
		// instead of the template.
		if (node != null) {
			connect += "modify connection $(print bus \"DRLTools Route Setting\" \"" + name + "\" \"1\""
					+ " select to[DRLTools Route Setting Relationship].id dump) from ${" + node + "};\n";
		}
		// The setting object is added before the connect script, because the connect names the
		// setting and would fail if it did not exist yet.
		return bus("DRLTools Route Setting", name, "drlSettings", xml) + connect;
	}

	/**
	 * A copy-values activity, dependant of the route setting (in order), that writes value to attribute Checked of the object it
	 * runs on (runOn: content, route, task or a type pattern of the content).
	 */
	static String copyChecked(String setting, String name, int order, String runOn, String value) {
		// The activity is created before it is linked. drlOrderNumber sets the order among the
		// setting's dependant activities, so a higher number runs later and its write wins on the
		// same object.
		return copyValues(name, "object", "Checked", value) + link("DRLTools Route Setting", setting,
				"DRLTools Route Dependant Activity Relationship", "DRLTools Copy Values Activity", name,
				"drlOrderNumber", String.valueOf(order), "drlRouteRunOnObjects", runOn);
	}
}
