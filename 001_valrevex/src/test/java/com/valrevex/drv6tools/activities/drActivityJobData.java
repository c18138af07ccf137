package com.valrevex.drv6tools.activities;

import static com.valrevex.drv6tools.drTriggerJobData.SERVER_USERS;
import static com.valrevex.drv6tools.drTriggerJobData.bus;
import static com.valrevex.drv6tools.drTriggerJobData.dependant;
import static com.valrevex.drv6tools.drTriggerJobData.link;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import com.valrevex.testsupport.EnoviaStore;

import matrix.db.Context;
import stubs.enovia.MqlException;

/**
 * Test data of the activity jobs, the base of their test classes: before each test a fresh store with the toolkit's
 * schema, the server's users and a small product schema (Part with two objects P-1 and P-2, policies Engineering and
 * Production, relationship EBOM), and a temp folder; and the MQL that makes activity settings and links them under a
 * type action trigger (drTriggerJobData: bus, link, trigger).
 */
abstract class drActivityJobData {

	/**
	 * The server users come first. The last two lines keep the parts' ids in env P1 and P2 for
	 * ${P1} and ${P2} in later scripts.
	 */
	static final String PRODUCT_SCHEMA = SERVER_USERS
			+ "add attribute \"Code\" type string default '';\n"
			+ "add attribute \"Result\" type string default '';\n"
			+ "add attribute \"Note\" type string default '';\n"
			+ "add attribute \"Weight\" type real default 0;\n"
			+ "add attribute \"Quantity\" type integer default 0;\n"
			+ "add attribute \"Due Date\" type date;\n"
			+ "add type \"Part\" attribute \"Title\" attribute \"Code\" attribute \"Result\" attribute \"Note\""
			+ " attribute \"Weight\" attribute \"Quantity\" attribute \"Due Date\";\n"
			+ "add policy \"Engineering\" type \"Part\" state \"Preliminary\" state \"Released\" sequence 'A,B,C';\n"
			+ "add policy \"Production\" type \"Part\" state \"Design\" state \"Obsolete\" sequence 'A,B,C';\n"
			+ "add relationship \"EBOM\" from type \"Part\" to type \"Part\" attribute \"Quantity\" attribute \"Result\";\n"
			+ "add bus \"Part\" \"P-1\" \"A\" vault \"3dxtools\" policy \"Engineering\" \"Title\" \"Bracket\" \"Code\" \"br-17\""
			+ " \"Weight\" 2.5 \"Quantity\" 4 \"Due Date\" \"1/31/2024 10:00:00 AM\";\n"
			+ "add bus \"Part\" \"P-2\" \"A\" vault \"3dxtools\" policy \"Engineering\" \"Title\" \"Hinge\" \"Code\" \"hg-2\""
			+ " \"Weight\" 1.25 \"Quantity\" 3 \"Due Date\" \"2/15/2024 10:00:00 AM\";\n"
			+ "set env P1 $(print bus \"Part\" \"P-1\" \"A\" select id dump)\n"
			+ "set env P2 $(print bus \"Part\" \"P-2\" \"A\" select id dump)\n";

	/** The outside schema of the number generators: eService object and number generators, and VPLM counters. */
	static final String GENERATOR_SCHEMA =
			"add vault \"eService Administration\";\nadd vault \"vplm\";\n"
			+ "add attribute \"eService Next Number\" type string;\nadd attribute \"eService Name Prefix\" type string;\n"
			+ "add attribute \"eService Name Suffix\" type string;\nadd attribute \"eService Safety Vault\" type string;\n"
			+ "add attribute \"eService Safety Policy\" type string;\nadd attribute \"eService Retry Delay\" type string;\n"
			+ "add attribute \"eService Retry Count\" type string;\nadd attribute \"eService Processing Time Limit\" type string;\n"
			+ "add attribute \"VPLMsys/AutoNamingValue\" type string;\n"
			+ "add type \"eService Object Generator\" attribute \"eService Name Prefix\" attribute \"eService Name Suffix\""
			+ " attribute \"eService Safety Vault\" attribute \"eService Safety Policy\" attribute \"eService Retry Delay\""
			+ " attribute \"eService Retry Count\" attribute \"eService Processing Time Limit\";\n"
			+ "add type \"eService Number Generator\" attribute \"eService Next Number\";\n"
			+ "add type \"VPLMCounter\" attribute \"VPLMsys/AutoNamingValue\";\n"
			+ "add policy \"eService Object Generator\" type \"eService Object Generator\",\"eService Number Generator\" state \"Exists\";\n"
			+ "add policy \"VPLM_Counter\" type \"VPLMCounter\" state \"Exists\";\n"
			+ "add relationship \"eService Number Generator\" from type \"eService Object Generator\" to type \"eService Number Generator\";\n";

	/**
	 * Each test gets its own temporary folder, which JUnit deletes after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The context on the store; env P1 and P2 hold the two parts' ids. */
	Context context;

	@Before
	public void freshStore() throws Exception {
		// A fresh store per test keeps objects and env values from leaking between tests.
		context = EnoviaStore.fresh();
		EnoviaStore.mql(context, PRODUCT_SCHEMA);
	}

	/** Makes activity TYPE NAME (with attributes) a dependant of parentType/parentName with drlOrderNumber order. */
	static String activity(String parentType, String parentName, int order, String type, String name, String... attributes) {
		// This returns the MQL of the activity object followed by its dependant link. The
		// attributes are name, value pairs.
		return bus(type, name, attributes) + dependant(parentType, parentName, order, type, name);
	}

	/**
	 * A copy-values target attribute named name under the copy-values object ownerType/ownerName, writing
	 * attribute to target (object, from, to, relationship, parent, lookup).
	 */
	static String target(String ownerType, String ownerName, int order, String name, String target, String attribute) {
		// The order number is written on the link, not on the target attribute object.
		return bus("DRLTools Copy Values Target Attribute", name, "drlTargetObject", target, "drlTargetAttribute", attribute)
				+ link(ownerType, ownerName, "DRLTools Copy Values Target Attribute Relationship",
						"DRLTools Copy Values Target Attribute", name, "drlOrderNumber", String.valueOf(order));
	}

	/** A copy-values element of kind ("String", "Object Attribute", ...) named name under target attribute target. */
	static String element(String target, int order, String kind, String name, String... attributes) {
		// The kind is appended to the type name: "String" gives type "DRLTools Copy Values Element
		// String", with a link of the same element relationship.
		String type = "DRLTools Copy Values Element " + kind;
		return bus(type, name, attributes) + link("DRLTools Copy Values Target Attribute", target,
				"DRLTools Copy Values Element Relationship", type, name, "drlOrderNumber", String.valueOf(order));
	}

	/** What the server does on event EVENT of object id: set env EVENT, then run the type action trigger. */
	static String runTrigger(Context context, String event, String id) throws Exception {
		// EVENT must be set before the trigger program runs in the same script.
		return EnoviaStore.mql(context, "set env EVENT " + event + "\n"
				+ "execute program drToolsRunToolsJPO -method RunTypeActionTrigger " + id);
	}

	/** The message of the error that running the trigger gives. */
	static String triggerError(Context context, String event, String id) throws Exception {
		// Only an MqlException counts as the expected error. The AssertionError thrown on success
		// is not caught, so the test fails with the trigger's output.
		try {
			String out = runTrigger(context, event, id);
			throw new AssertionError("no error, the trigger gave " + out);
		} catch (MqlException e) {
			return e.getMessage();
		}
	}
}
