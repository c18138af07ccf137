package com.valrevex.drv6tools;

import com.valrevex.drv6tools.cache.drCache;
import com.valrevex.testsupport.EnoviaStore;

import matrix.db.Context;

/**
 * Test data of the trigger jobs: a fresh store with a small product schema (Part, Assembly derived from it,
 * policy Engineering, relationship EBOM) and the MQL that makes trigger objects with their activities.
 */
final class drTriggerJobData {

	static final String PRODUCT_SCHEMA =
			"add attribute \"Checked\" type string default '';\n"
			+ "add type \"Part\" attribute \"Title\" attribute \"Checked\";\n"
			+ "add type \"Assembly\" derived \"Part\";\n"
			+ "add policy \"Engineering\" type \"Part\",\"Assembly\" state \"Preliminary\" state \"Released\" sequence 'A,B,C';\n"
			+ "add relationship \"EBOM\" from type \"Part\" to type \"Part\" attribute \"Checked\";\n"
			+ "add bus \"Assembly\" \"A-1\" \"A\" vault \"3dxtools\" policy \"Engineering\" \"Title\" \"Frame\";\n"
			+ "add bus \"Part\" \"P-100\" \"A\" vault \"3dxtools\" policy \"Engineering\" \"Title\" \"Bracket\";\n"
			+ "set env A $(print bus \"Assembly\" \"A-1\" \"A\" select id dump)\n"
			+ "set env P $(print bus \"Part\" \"P-100\" \"A\" select id dump)\n";

	private drTriggerJobData() {
	}

	/** Fresh store with the toolkit's schema and the product schema; env A and P hold the two objects' ids. */
	static Context fresh() throws Exception {
		// the toolkit's cache is one per JVM and would keep objects of the store before
		drCache.getInstance().clearCache();
		Context context = EnoviaStore.fresh();
		EnoviaStore.mql(context, PRODUCT_SCHEMA);
		return context;
	}

	/** A trigger object of the given DRLTools trigger type, in the settings vault. */
	static String trigger(String type, String name, String extra) {
		return "add bus \"" + type + "\" \"" + name + "\" \"1\" vault \"3dxtools\" policy \"DRLTools\" " + extra + ";\n";
	}

	/**
	 * A copy-values activity named name, dependant of parentType/parentName with drlOrderNumber order, writing
	 * value (a String element) to attribute of target (object, parent, from, to, relationship).
	 */
	static String copyValues(String parentType, String parentName, int order, String name, String target,
			String attribute, String value) {
		return "add bus \"DRLTools Copy Values Activity\" \"" + name + "\" \"1\" vault \"3dxtools\" policy \"DRLTools\";\n"
				+ "add bus \"DRLTools Copy Values Target Attribute\" \"" + name + "\" \"1\" vault \"3dxtools\" policy \"DRLTools\""
				+ " drlTargetObject \"" + target + "\" drlTargetAttribute \"" + attribute + "\";\n"
				+ "add bus \"DRLTools Copy Values Element String\" \"" + name + "\" \"1\" vault \"3dxtools\" policy \"DRLTools\""
				+ " drlSource \"object\" drlValue \"" + value + "\";\n"
				+ dependant(parentType, parentName, order, "DRLTools Copy Values Activity", name)
				+ "connect bus \"DRLTools Copy Values Activity\" \"" + name + "\" \"1\""
				+ " relationship \"DRLTools Copy Values Target Attribute Relationship\""
				+ " to \"DRLTools Copy Values Target Attribute\" \"" + name + "\" \"1\" drlOrderNumber 1;\n"
				+ "connect bus \"DRLTools Copy Values Target Attribute\" \"" + name + "\" \"1\""
				+ " relationship \"DRLTools Copy Values Element Relationship\""
				+ " to \"DRLTools Copy Values Element String\" \"" + name + "\" \"1\" drlOrderNumber 1;\n";
	}

	/**
	 * An action activity named name, dependant of parentType/parentName, whose checkType action fails (FailAndStop,
	 * with a message) unless the current object is a kind of type.
	 */
	static String checkType(String parentType, String parentName, int order, String name, String type) {
		return "add bus \"DRLTools Action Activity\" \"" + name + "\" \"1\" vault \"3dxtools\" policy \"DRLTools\" drlSettings "
				+ "\"<setting><actions><checkType><name>" + name + "</name><failMessage>not a " + type + "</failMessage>"
				+ "<failAction>FailAndStop</failAction><types><type>" + type + "</type></types></checkType></actions></setting>\";\n"
				+ dependant(parentType, parentName, order, "DRLTools Action Activity", name);
	}

	private static String dependant(String parentType, String parentName, int order, String type, String name) {
		return "connect bus \"" + parentType + "\" \"" + parentName + "\" \"1\""
				+ " relationship \"DRLTools Dependant Activity Relationship\""
				+ " to \"" + type + "\" \"" + name + "\" \"1\" drlOrderNumber " + order + ";\n";
	}
}
