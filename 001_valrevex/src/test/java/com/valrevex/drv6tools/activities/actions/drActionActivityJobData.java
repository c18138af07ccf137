package com.valrevex.drv6tools.activities.actions;

import com.valrevex.drv6tools.cache.drCache;
import com.valrevex.testsupport.EnoviaStore;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import matrix.db.Context;

/**
 * Test data of the action activity jobs: a fresh store with the toolkit's schema and a small product schema (Part,
 * Assembly derived from it, policy Engineering with Preliminary, Review and Released, relationship EBOM; Assembly
 * A-1 and Part P-100), and the MQL that makes a trigger object named after an event with one action activity whose
 * drlSettings hold the actions. The event name alone names the trigger, so it is found for any type.
 */
final class drActionActivityJobData {

	static final String CHECK = "DRLTools Type Check Trigger";
	static final String ACTION = "DRLTools Type Action Trigger";
	static final String ACTIVITY = "DRLTools Action Activity";

	static final String PRODUCT_SCHEMA =
			"add person \"creator\";\n"
			+ "add attribute \"Checked\" type string default '';\n"
			+ "add type \"Part\" attribute \"Title\" attribute \"Checked\";\n"
			+ "add type \"Assembly\" derived \"Part\";\n"
			+ "add policy \"Engineering\" type \"Part\",\"Assembly\" state \"Preliminary\" state \"Review\" state \"Released\""
			+ " sequence 'A,B,C';\n"
			+ "add relationship \"EBOM\" from type \"Part\" to type \"Part\";\n"
			+ "add bus \"Assembly\" \"A-1\" \"A\" vault \"3dxtools\" policy \"Engineering\" \"Title\" \"Frame\";\n"
			+ "add bus \"Part\" \"P-100\" \"A\" vault \"3dxtools\" policy \"Engineering\" \"Title\" \"Bracket\";\n"
			+ "set env A $(print bus \"Assembly\" \"A-1\" \"A\" select id dump)\n"
			+ "set env P $(print bus \"Part\" \"P-100\" \"A\" select id dump)\n";

	private drActionActivityJobData() {
	}

	/** Fresh store with the toolkit's schema and the product schema; env A and P hold the two objects' ids. */
	static Context fresh() throws Exception {
		// the toolkit's cache is one per JVM and would keep objects of the store before
		drCache.getInstance().clearCache();
		Context context = EnoviaStore.fresh();
		EnoviaStore.mql(context, PRODUCT_SCHEMA);
		return context;
	}

	/** An action activity named name whose setting holds the actions (XML; attributes in double quotes). */
	static String activity(String name, String actions) {
		return "add bus \"" + ACTIVITY + "\" \"" + name + "\" \"1\" vault \"3dxtools\" policy \"DRLTools\" drlSettings '"
				+ "<setting><actions>" + actions + "</actions></setting>';\n";
	}

	/** A trigger of triggerType named event, with an action activity of the same name holding the actions. */
	static String trigger(String triggerType, String event, String actions) {
		return "add bus \"" + triggerType + "\" \"" + event + "\" \"1\" vault \"3dxtools\" policy \"DRLTools\";\n"
				+ activity(event, actions) + dependant(triggerType, event, 1, ACTIVITY, event);
	}

	/** Links activity type/name as dependant number order of parentType/parentName. */
	static String dependant(String parentType, String parentName, int order, String type, String name) {
		return "connect bus \"" + parentType + "\" \"" + parentName + "\" \"1\""
				+ " relationship \"DRLTools Dependant Activity Relationship\""
				+ " to \"" + type + "\" \"" + name + "\" \"1\" drlOrderNumber " + order + ";\n";
	}

	/** A check (or if) action element kind named name that fails with FailAndStop and the message; body its values. */
	static String check(String kind, String name, String message, String body) {
		return "<" + kind + "><name>" + name + "</name><failMessage>" + message + "</failMessage>"
				+ "<failAction>FailAndStop</failAction>" + body + "</" + kind + ">";
	}

	/** Runs the check trigger of the event on the object (an id or ${VAR}) as the server would: its return code. */
	static String checkTrigger(Context context, String event, String object) throws Exception {
		return EnoviaStore.mql(context, "set env EVENT " + event
				+ "\nexecute program drToolsRunToolsJPO -method RunTypeCheckTrigger " + object);
	}

	/** Like checkTrigger for the action trigger. */
	static String actionTrigger(Context context, String event, String object) throws Exception {
		return EnoviaStore.mql(context, "set env EVENT " + event
				+ "\nexecute program drToolsRunToolsJPO -method RunTypeActionTrigger " + object);
	}

	/**
	 * Runs the console lines; returns what they printed and, as the second item, what the console showed the user on
	 * standard error (the notices).
	 */
	static String[] run(Context context, String script) throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		System.setErr(new PrintStream(shown, true, "UTF-8"));
		try {
			String printed = EnoviaStore.mql(context, script);
			return new String[] { printed, shown.toString("UTF-8").trim() };
		} finally {
			System.setErr(err);
		}
	}
}
