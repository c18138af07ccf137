package com.valrevex.drv6tools;

import com.valrevex.testsupport.EnoviaStore;

import matrix.db.Context;

/**
 * Test data of the jobs that triggers and commands run: a fresh store with a small product schema (Part, Assembly
 * derived from it, policy Engineering with Preliminary, Review and Released, relationship EBOM), and the MQL that makes
 * settings objects (triggers, activities) in the settings vault and links them.
 */
public final class drTriggerJobData {

	/**
	 * These type trigger types are shared by the policy, server command and type tests.
	 */
	public static final String ACTION = "DRLTools Type Action Trigger";
	public static final String CHECK = "DRLTools Type Check Trigger";
	/**
	 * Activities hang under a trigger or activity through this relationship, ordered by
	 * drlOrderNumber.
	 */
	private static final String DEPENDANT = "DRLTools Dependant Activity Relationship";

	/** The server's users: the signed-in person and the super user that a pushed context runs as. */
	public static final String SERVER_USERS =
			"add person \"creator\";\nadd person \"User Agent\" type \"application,system,business\";\n"
			+ "add program \"emxcommonSessionInfo\" code \"\";\n"
			+ "add program \"eServiceSchemaVariableMapping.tcl\" property person_UserAgent to person \"User Agent\";\n";

	/**
	 * Assembly derives from Part and shares the Engineering policy. EBOM carries Checked so
	 * activities can write to the connection. The trailing env lines let tests use ${A} and ${P}.
	 */
	static final String PRODUCT_SCHEMA =
			"add person \"creator\";\n"
			+ "add attribute \"Checked\" type string default '';\n"
			+ "add type \"Part\" attribute \"Title\" attribute \"Checked\";\n"
			+ "add type \"Assembly\" derived \"Part\";\n"
			+ "add policy \"Engineering\" type \"Part\",\"Assembly\" state \"Preliminary\" state \"Review\" state \"Released\""
			+ " sequence 'A,B,C';\n"
			+ "add relationship \"EBOM\" from type \"Part\" to type \"Part\" attribute \"Checked\";\n"
			+ "add bus \"Assembly\" \"A-1\" \"A\" vault \"3dxtools\" policy \"Engineering\" \"Title\" \"Frame\";\n"
			+ "add bus \"Part\" \"P-100\" \"A\" vault \"3dxtools\" policy \"Engineering\" \"Title\" \"Bracket\";\n"
			+ "set env A $(print bus \"Assembly\" \"A-1\" \"A\" select id dump)\n"
			+ "set env P $(print bus \"Part\" \"P-100\" \"A\" select id dump)\n";

	/**
	 * Only static MQL builders, never instantiated.
	 */
	private drTriggerJobData() {
	}

	/** Fresh store with the toolkit's schema and the product schema; env A and P hold the two objects' ids. */
	public static Context fresh() throws Exception {
		Context context = EnoviaStore.fresh();
		EnoviaStore.mql(context, PRODUCT_SCHEMA);
		return context;
	}

	/** A settings object TYPE NAME 1 in the settings vault with the given attribute name/value pairs. */
	public static String bus(String type, String name, String... attributes) {
		// Settings objects always get revision "1" and policy DRLTools, which link and dependant
		// rely on to find them.
		return "add bus \"" + type + "\" \"" + name + "\" \"1\" vault \"3dxtools\" policy \"DRLTools\"" + pairs(attributes) + ";\n";
	}

	/** Connects two settings objects with relationship rel and the given attribute name/value pairs. */
	public static String link(String fromType, String fromName, String rel, String toType, String toName, String... attributes) {
		return "connect bus \"" + fromType + "\" \"" + fromName + "\" \"1\" relationship \"" + rel + "\" to \"" + toType
				+ "\" \"" + toName + "\" \"1\"" + pairs(attributes) + ";\n";
	}

	/** Links activity type/name as dependant number order of the trigger or activity parentType/parentName. */
	public static String dependant(String parentType, String parentName, int order, String type, String name) {
		return link(parentType, parentName, DEPENDANT, type, name, "drlOrderNumber", String.valueOf(order));
	}

	/** A trigger object of the given DRLTools trigger type, in the settings vault. */
	public static String trigger(String type, String name, String extra) {
		// extra is appended as is and may be empty.
		return "add bus \"" + type + "\" \"" + name + "\" \"1\" vault \"3dxtools\" policy \"DRLTools\" " + extra + ";\n";
	}

	/** A type action trigger NAME (the server command key or <EVENT>_<type>). */
	public static String trigger(String name) {
		return bus(ACTION, name);
	}

	/**
	 * A copy-values activity named name, dependant of parentType/parentName with drlOrderNumber order, writing
	 * value (a String element) to attribute of target (object, parent, from, to, relationship).
	 */
	public static String copyValues(String parentType, String parentName, int order, String name, String target,
			String attribute, String value) {
		// The activity is created before it is linked, because the link finds both objects by
		// type, name and revision "1".
		return copyValues(name, target, attribute, value) + dependant(parentType, parentName, order, "DRLTools Copy Values Activity", name);
	}

	/** The copy-values activity of copyValues above without its parent. */
	public static String copyValues(String name, String target, String attribute, String value) {
		// The target attribute and the string element share the activity's name. Element source
		// "object" with drlValue writes the fixed value. Each link has order 1.
		return bus("DRLTools Copy Values Activity", name)
				+ bus("DRLTools Copy Values Target Attribute", name, "drlTargetObject", target, "drlTargetAttribute", attribute)
				+ bus("DRLTools Copy Values Element String", name, "drlSource", "object", "drlValue", value)
				+ link("DRLTools Copy Values Activity", name, "DRLTools Copy Values Target Attribute Relationship",
						"DRLTools Copy Values Target Attribute", name, "drlOrderNumber", "1")
				+ link("DRLTools Copy Values Target Attribute", name, "DRLTools Copy Values Element Relationship",
						"DRLTools Copy Values Element String", name, "drlOrderNumber", "1");
	}

	/**
	 * An action activity named name, dependant of parentType/parentName, whose checkType action fails (FailAndStop,
	 * with a message) unless the current object is a kind of type.
	 */
	public static String checkType(String parentType, String parentName, int order, String name, String type) {
		return checkType(name, type) + dependant(parentType, parentName, order, "DRLTools Action Activity", name);
	}

	/** The action activity of checkType above without its parent. */
	public static String checkType(String name, String type) {
		// failAction FailAndStop makes the activity fail with failMessage when the current object
		// is not of the type.
		return bus("DRLTools Action Activity", name, "drlSettings", "<setting><actions><checkType><name>" + name + "</name>"
				+ "<failMessage>not a " + type + "</failMessage><failAction>FailAndStop</failAction><types><type>" + type
				+ "</type></types></checkType></actions></setting>");
	}

	/** An if-condition activity named name with one condition: the MQL selectable equals value. */
	public static String ifCondition(String name, String selectable, String value) {
		return bus("DRLTools If Condition Activity", name) + bus("DRLTools If Condition Object", name, "drlLeftHandSource",
				"mql selectable", "drlLeftHandValue", selectable, "drlCondition", "equals", "drlRightHandSource", "value",
				"drlRightHandValue", value) + link("DRLTools If Condition Activity", name,
				"DRLTools If Condition Activity Condition Relationship", "DRLTools If Condition Object", name);
	}

	private static String pairs(String... attributes) {
		StringBuilder mql = new StringBuilder();
		// Values are taken in name/value pairs, and an odd trailing item is ignored. ("a","1","b")
		// gives ` "a" "1"`.
		for (int i = 0; i + 1 < attributes.length; i += 2) {
			mql.append(" \"").append(attributes[i]).append("\" ").append(quote(attributes[i + 1]));
		}
		return mql.toString();
	}

	private static String quote(String value) {
		// A value holding a double quote is wrapped in single quotes instead, as the MQL expand
		// setting in drSelectedRowsJobTest needs.
		return value.contains("\"") ? "'" + value + "'" : "\"" + value + "\"";
	}
}
