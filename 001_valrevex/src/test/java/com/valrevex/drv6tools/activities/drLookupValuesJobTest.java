/*
 * Tests the lookup-values activity under trigger Modify_Part. An order-1 lookup activity picks
 * values from CSV data held in drlValue, and the order-2 copy activity from setUp writes lookup
 * Class, a slash and lookup Supplier into Result. Result therefore reads Class/Supplier, with one
 * side empty when that lookup gives nothing. Errors in the settings XML surface as a trigger
 * error.
 */
package com.valrevex.drv6tools.activities;

import static com.valrevex.drv6tools.drTriggerJobData.ACTION;
import static com.valrevex.drv6tools.drTriggerJobData.trigger;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Lookup values (drLookupValuesActivity) run by a trigger: the first CSV row whose input columns match the object
 * gives lookup values, which a later copy-values activity writes to the object.
 */
public class drLookupValuesJobTest extends drActivityJobData {

	private static final String LOOKUP = "DRLTools Lookup Values Activity";
	private static final String COPY = "DRLTools Copy Values Activity";

	@Before
	public void setUp() throws Exception {
		// after the lookup, a copy-values activity writes lookups Class and Supplier to Result
		mql(context, trigger("Modify_Part") + activity(ACTION, "Modify_Part", 2, COPY, "Write")
				+ target(COPY, "Write", 1, "Write", "object", "Result")
				+ element("Write", 1, "Object Attribute", "Class", "drlSource", "lookup", "drlValue", "Class")
				+ element("Write", 2, "String", "Slash", "drlSource", "object", "drlValue", "/")
				+ element("Write", 3, "Object Attribute", "Supplier", "drlSource", "lookup", "drlValue", "Supplier"));
	}

	@Test
	public void eachObjectGetsTheOutputsOfItsRow() throws Exception {
		// Inputs Title and Code select the row. For P2 (Code hg-2) the first Hinge row, with hg-1,
		// is skipped. Output ACME for ${Code} is macro-parsed against the object, giving ACME for
		// br-17.
		mql(context, activity(ACTION, "Modify_Part", 1, LOOKUP, "Suppliers", "drlInputs", "Title,Code", "drlOutputs", "Class,Supplier",
				"drlValue", "Title,Code,Class,Supplier\nHinge,hg-1,small,Wrong\nBracket,br-17,steel,ACME for ${Code}\nHinge,hg-2,small,Hinges Inc\n"));

		runTrigger(context, "Modify", "${P1}");
		runTrigger(context, "Modify", "${P2}");

		assertEquals("steel/ACME for br-17", mql(context, "print bus ${P1} select attribute[Result] dump"));
		assertEquals("small/Hinges Inc", mql(context, "print bus ${P2} select attribute[Result] dump"));
	}

	@Test
	public void settingsGiveInputConditionsOutputNamesAndColumnConditions() throws Exception {
		// The settings replace drlInputs and drlOutputs. Column Min Weight is compared with the
		// object's attribute Weight using >=, and rows are tried top to bottom. Output Weight
		// Class is stored as lookup Class. Supplier is output only when the object's Title equals
		// Bracket.
		mql(context, activity(ACTION, "Modify_Part", 1, LOOKUP, "Classes", "drlValue", "Min Weight,Weight Class,Supplier\n2,heavy,ACME\n1,light,Hinges Inc\n",
				"drlSettings", "<LookupValueSettings><Inputs><Input name=\"Min Weight\" source=\"attribute\" value=\"Weight\" condition=\"&gt;=\"/>"
						+ "</Inputs><Outputs><Output name=\"Weight Class\" targetValue=\"Class\"/><Output name=\"Supplier\"><ColumnConditions>"
						+ "<ColumnCondition leftValue=\"Title\" condition=\"=\" rightValue=\"Bracket\"/></ColumnConditions></Output></Outputs>"
						+ "</LookupValueSettings>"));

		runTrigger(context, "Modify", "${P1}");
		runTrigger(context, "Modify", "${P2}");

		// P1 passes the first row's weight check and is a Bracket, so both outputs are set.
		assertEquals("heavy/ACME", mql(context, "print bus ${P1} select attribute[Result] dump"));
		// Supplier is not an output for the Hinge
		assertEquals("light/", mql(context, "print bus ${P2} select attribute[Result] dump"));
	}

	@Test
	public void unreadableSettingsGiveTheirMessage() throws Exception {
		// The settings XML is cut off after <Inputs>, so it cannot be parsed; the CSV holds only a
		// header.
		mql(context, activity(ACTION, "Modify_Part", 1, LOOKUP, "Broken", "drlValue", "Title\n", "drlSettings", "<LookupValueSettings><Inputs>"));

		String error = triggerError(context, "Modify", "${P1}");

		// The message points at drlSettings and names the Broken activity.
		assertTrue(error, error.contains("Failed to convert XML into object. Please check configuration of drlSettings in DRLTools Lookup Values Activity, Broken, 1"));
	}
}
