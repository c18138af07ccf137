/*
 * Tests that a copy-values activity run by a trigger builds each target attribute by joining its
 * numbered elements in order, then writes the result onto the object the target names. Each test
 * stores its settings as MQL through the target and element helpers. It then fires the trigger or
 * the server command on the parts P-1 and P-2 and reads the attributes back with print bus. The
 * Modify trigger from setUp serves the tests that call runTrigger with Modify; the other tests add
 * their own triggers. The last test checks the messages for bad settings and that nothing was
 * written.
 */
package com.valrevex.drv6tools.activities;

import static com.valrevex.drv6tools.drTriggerJobData.ACTION;
import static com.valrevex.drv6tools.drTriggerJobData.trigger;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

import com.valrevex.drv6tools.Op_Server;
import com.valrevex.drv6tools.Result;

/**
 * Copy values (drCopyValuesActivity) run by a type action trigger: each target attribute gets the concatenated
 * values of its elements.
 */
public class drCopyValuesJobTest extends drActivityJobData {

	/**
	 * Type of the activity objects; it is also the owner type passed to target for each top-level
	 * copy-values target below.
	 */
	private static final String COPY = "DRLTools Copy Values Activity";

	@Before
	public void setUp() throws Exception {
		// Registers the Modify_Part trigger with one copy-values activity named Copy at sequence
		// 1; the targets and elements each test adds hang under that activity name.
		mql(context, trigger("Modify_Part") + activity(ACTION, "Modify_Part", 1, COPY, "Copy"));
	}

	@Test
	public void triggerWritesTheConcatenatedElementsOnEachObject() throws Exception {
		// Elements join in sequence order: "Part{SPACE}" gives "Part ", the name selectable gives
		// "P-1", the string gives ": " and the Title attribute gives "Bracket", so P-1 ends with
		// "Part P-1: Bracket".
		mql(context, target(COPY, "Copy", 1, "Result", "object", "Result")
				+ element("Result", 1, "String", "Label", "drlSource", "object", "drlValue", "Part{SPACE}")
				+ element("Result", 2, "MQL Selectable", "Name", "drlSource", "object", "drlValue", "name")
				+ element("Result", 3, "String", "Dash", "drlSource", "object", "drlValue", ": ")
				+ element("Result", 4, "Object Attribute", "Title", "drlSource", "object", "drlValue", "Title"));

		// runTrigger returns "0" when the trigger passed, and each call works only on the one
		// object it names.
		assertEquals("0", runTrigger(context, "Modify", "${P1}"));
		assertEquals("0", runTrigger(context, "Modify", "${P2}"));

		assertEquals("Part P-1: Bracket", mql(context, "print bus ${P1} select attribute[Result] dump"));
		assertEquals("Part P-2: Hinge", mql(context, "print bus ${P2} select attribute[Result] dump"));
	}

	@Test
	public void textManipulationDateAndReferencedElements() throws Exception {
		// Each part's Code names the other part, which the referenced elements follow; Result
		// holds a list with duplicates for the remove duplicates element.
		mql(context, "modify bus ${P1} Code P-2 Result a,b,a,c,b\nmodify bus ${P2} Code P-1 Result c,c,d\n"
				+ target(COPY, "Copy", 1, "Text", "object", "Note")
				+ element("Text", 1, "Text Manipulation", "Upper", "drlSource", "object", "drlValue", "Title",
						"drlTextManipulationType", "to upper")
				+ element("Text", 2, "Text Manipulation", "Left", "drlSource", "object", "drlValue", "Title",
						"drlTextManipulationType", "left", "drlArg1", "3")
				+ element("Text", 3, "String", "Macro", "drlSource", "object", "drlValue", " ${mqlselectable:revision}/${Code~split:-:1}")
				+ element("Text", 4, "Text Manipulation", "Unique", "drlSource", "object", "drlValue", "Result",
						"drlTextManipulationType", "remove duplicates", "drlArg1", ",")
				+ target(COPY, "Copy", 2, "Date", "object", "Result")
				+ element("Date", 1, "Date Value", "Due", "drlSource", "object", "drlValue", "Due Date", "drlCalculateOffset", "TRUE",
						"drlAddHours", "14", "drlAddMonths", "1", "drlDateFormat", "yyyy-MM-dd HH:mm")
				+ element("Date", 2, "Date Value", "Fifth", "drlSource", "object", "drlValue", "dayofmonth,5", "drlDateFormat", " dd")
				+ target(COPY, "Copy", 3, "Referenced", "object", "Code")
				+ element("Referenced", 1, "Referenced Object Attribute", "Title Of", "drlSource", "object", "drlValue", "Code",
						"drlReferencedObjectType", "Part", "drlReferencedObjectRevision", "A", "drlReferencedObjectAttribute", "Title")
				+ element("Referenced", 2, "Referenced Object", "Weight Of", "drlSource", "object", "drlValue", "Code",
						"drlMQLQuery", "print bus Part '${Value}' A select attribute[Weight] dump"));

		runTrigger(context, "Modify", "${P1}");
		runTrigger(context, "Modify", "${P2}");

		// For P-1, Bracket upper-cased gives BRACKET and left 3 gives Bra. The macro gives " A/2"
		// from the revision and from Code P-2 split on "-" at index 1. "a,b,a,c,b" without
		// duplicates gives "a,b,c". Targets run in order, so target 1 still reads the old Result
		// and Code. Target 2 then overwrites Result with the two date elements; the second ends in
		// " 05" from day 5 and the format " dd". Target 3 overwrites Code with the Title and
		// Weight of the part the old Code names.
		assertEquals("BRACKETBra A/2a,b,c|2024-03-01 00:00 05|Hinge1.25",
				mql(context, "print bus ${P1} select attribute[Note] attribute[Result] attribute[Code] dump |"));
		assertEquals("HINGEHin A/1c,d|2024-03-16 00:00 05|Bracket2.5",
				mql(context, "print bus ${P2} select attribute[Note] attribute[Result] attribute[Code] dump |"));

		// a referenced name with a quote in it stays one literal of the element's query
		mql(context, "add bus Part \"P-3's\" A vault 3dxtools policy Engineering Title Clip Weight 0.5\nmodify bus ${P1} Code \"P-3's\"");
		runTrigger(context, "Modify", "${P1}");
		// Clip and 0.5 are the Title and Weight of P-3's, so both referenced elements found the
		// part by a name holding a quote.
		assertEquals("Clip0.5", mql(context, "print bus ${P1} select attribute[Code] dump"));
	}

	@Test
	public void calculationEvaluatesItsNestedTargetsAsVariables() throws Exception {
		// Type of the nested targets whose values feed the calculation's variables.
		String calculation = "DRLTools Copy Values Element Calculation";
		// The nested targets are owned by the Calculation element's own name, "Weight x Quantity",
		// and each target's name, Weight or Quantity, is the variable used in drlValue.
		mql(context, target(COPY, "Copy", 1, "Total", "object", "Result")
				+ element("Total", 1, "Calculation", "Weight x Quantity", "drlValue", "Weight * Quantity + 1", "drlDecimalFormat", "0.00")
				+ target(calculation, "Weight x Quantity", 1, "Weight", "object", "Weight")
				+ element("Weight", 1, "Object Attribute", "Weight", "drlSource", "object", "drlValue", "Weight")
				+ target(calculation, "Weight x Quantity", 2, "Quantity", "object", "Quantity")
				+ element("Quantity", 1, "Object Attribute", "Quantity", "drlSource", "object", "drlValue", "Quantity"));

		runTrigger(context, "Modify", "${P1}");
		runTrigger(context, "Modify", "${P2}");

		// "0.00" gives two decimals. 11.00 means Weight times Quantity is 10 on P-1, and 4.75
		// means it is 3.75 on P-2.
		assertEquals("11.00", mql(context, "print bus ${P1} select attribute[Result] dump"));
		assertEquals("4.75", mql(context, "print bus ${P2} select attribute[Result] dump"));
	}

	@Test
	public void relationshipTriggerWritesToFromToRelationshipParentAndLookupTargets() throws Exception {
		String relTrigger = "DRLTools Relationship Action Trigger";
		// The connection from P-1 to P-2 carries Quantity 7, and its id goes into RELID for the
		// trigger call and for the check of the connection's attribute.
		// drlRelationshipCurrentObjectSource to makes the to end, P-2, the current object, as the
		// checks below show.
		mql(context, "connect bus ${P1} relationship EBOM to ${P2} Quantity 7\n"
				+ "set env RELID $(print bus ${P1} select from[EBOM].id dump)\n"
				+ "add bus \"" + relTrigger + "\" Create_EBOM 1 vault 3dxtools policy DRLTools drlRelationshipCurrentObjectSource to\n"
				+ activity(relTrigger, "Create_EBOM", 1, COPY, "Ends")
				+ target(COPY, "Ends", 1, "Pair", "lookup", "Pair")
				+ element("Pair", 1, "Object Attribute", "From Title", "drlSource", "from", "drlValue", "Title")
				+ element("Pair", 2, "String", "Arrow", "drlSource", "object", "drlValue", ">")
				+ element("Pair", 3, "Object Attribute", "To Title", "drlSource", "to", "drlValue", "Title")
				+ target(COPY, "Ends", 2, "From Code", "from", "Code")
				+ element("From Code", 1, "Object Attribute", "Lookup Pair", "drlSource", "lookup", "drlValue", "Pair")
				+ target(COPY, "Ends", 3, "To Code", "to", "Code")
				+ element("To Code", 1, "MQL Selectable", "Parent Name", "drlSource", "parent", "drlValue", "name")
				+ target(COPY, "Ends", 4, "Connection", "relationship", "Result")
				+ element("Connection", 1, "Object Attribute", "Connection Quantity", "drlSource", "relationship", "drlValue", "Quantity")
				+ target(COPY, "Ends", 5, "Parent", "parent", "Result")
				+ element("Parent", 1, "String", "Parent Text", "drlSource", "object", "drlValue", "parent of ${name}")
				+ target(COPY, "Ends", 6, "Current", "object", "Result")
				+ element("Current", 1, "String", "Current Text", "drlSource", "object", "drlValue", "child of ${p:name}"));

		// Sets the EVENT and RELTYPE env values and runs the JPO on the connection id; "0" means
		// it passed.
		assertEquals("0", mql(context, "set env EVENT Create\nset env RELTYPE EBOM\n"
				+ "execute program drToolsRunToolsJPO -method RunRelationshipActionTrigger ${RELID}"));

		// P-1 is the from end and the parent. Its Code takes the Pair that the lookup target
		// wrote, "Bracket>Hinge". Its Result gets "parent of P-2", so ${name} resolves on the
		// current object P-2.
		assertEquals("Bracket>Hinge|parent of P-2", mql(context, "print bus ${P1} select attribute[Code] attribute[Result] dump |"));
		// P-2 is the to end and the current object: its Code takes the parent's name, and
		// ${p:name} in its Result resolves to the parent P-1.
		assertEquals("P-1|child of P-1", mql(context, "print bus ${P2} select attribute[Code] attribute[Result] dump |"));
		// The relationship target copied the connection's own Quantity onto the connection's
		// Result.
		assertEquals("7", mql(context, "print connection ${RELID} select attribute[Result] dump"));
	}

	@Test
	public void serverCommandCopiesRequestParametersToEachSelectedRow() throws Exception {
		mql(context, trigger("Stamp_Part") + activity(ACTION, "Stamp_Part", 1, COPY, "Stamp")
				+ target(COPY, "Stamp", 1, "Stamp", "object", "Result")
				+ element("Stamp", 1, "Request Parameter", "Comment", "drlSource", "object", "drlValue", "Comment")
				+ element("Stamp", 2, "String", "On", "drlSource", "object", "drlValue", "{SPACE}from{SPACE}")
				+ element("Stamp", 3, "Object Attribute", "Page Title", "drlSource", "source", "drlValue", "Title"));
		// Request parameters map each name to an array of values; the Comment element reads
		// "checked".
		HashMap<String, String[]> request = new HashMap<String, String[]>();
		request.put("Comment", new String[] { "checked" });

		// The second argument is the id of the source object P-1 and the third is a
		// comma-separated list of row ids. Each row gets a Result, and the source element reads
		// the source's Title, so both rows end with "from Bracket".
		Result result = new Op_Server("Stamp", request, null).RunDRToolsServerCommandActionTrigger(context,
				mql(context, "print bus ${P1} select id dump"), mql(context, "print bus ${P1} select id dump") + ","
						+ mql(context, "print bus ${P2} select id dump"));

		// result.message is the text shown when code is not 0.
		assertEquals(result.message, 0, result.code);
		assertEquals("checked from Bracket", mql(context, "print bus ${P1} select attribute[Result] dump"));
		assertEquals("checked from Bracket", mql(context, "print bus ${P2} select attribute[Result] dump"));
	}

	@Test
	public void serverCommandWritesTheConnectionOfARowThatHasOneAndSkipsARowThatHasNone() throws Exception {
		mql(context, "connect bus ${P1} relationship EBOM to ${P2}\n" + trigger("Stamp_Part") + activity(ACTION, "Stamp_Part", 1, COPY, "Stamp")
				+ target(COPY, "Stamp", 1, "Stamp", "relationship", "Result")
				+ element("Stamp", 1, "String", "On", "drlSource", "object", "drlValue", "stamped"));

		// In the row list "connection id|P-2 id,P-1 id", the first row carries a connection before
		// the "|" and the second row only an object id. The relationship target writes on the
		// first row's connection, the EBOM from P-1, and the second row has no connection to
		// write.
		Result result = new Op_Server("Stamp", new HashMap<String, String[]>(), null).RunDRToolsServerCommandActionTrigger(context,
				mql(context, "get env P1"), mql(context, "print bus ${P1} select from[EBOM].id dump") + "|" + mql(context, "get env P2")
						+ "," + mql(context, "get env P1"));

		assertEquals(result.message, 0, result.code);
		assertEquals("stamped", mql(context, "print bus ${P1} select from[EBOM].attribute[Result] dump"));
	}

	@Test
	public void wrongSettingsGiveTheirMessages() throws Exception {
		// Each case gets its own event, Bad1 to Bad5, so its trigger runs alone and the message
		// comes from that one setting. The five settings are an unknown target source, a from
		// source on a type trigger, an unknown manipulation, a day of month without a day, and a
		// calculation over Code.
		assertError("Bad1", "nowhere is not a recognised", target(COPY, "Bad1", 1, "Bad1", "nowhere", "Result")
				+ element("Bad1", 1, "String", "Bad1", "drlSource", "object", "drlValue", "x"));
		assertError("Bad2", "From Object is null. Please check configuration of DRLTools Copy Values Element Object Attribute",
				target(COPY, "Bad2", 1, "Bad2", "object", "Result")
						+ element("Bad2", 1, "Object Attribute", "Bad2", "drlSource", "from", "drlValue", "Title"));
		assertError("Bad3", "reverse is not a recognised", target(COPY, "Bad3", 1, "Bad3", "object", "Result")
				+ element("Bad3", 1, "Text Manipulation", "Bad3", "drlSource", "object", "drlValue", "Title",
						"drlTextManipulationType", "reverse"));
		assertError("Bad4", "for day of month value must use the format 'dayofmonth,{day as number}'",
				target(COPY, "Bad4", 1, "Bad4", "object", "Result")
						+ element("Bad4", 1, "Date Value", "Bad4", "drlSource", "object", "drlValue", "dayofmonth"));
		assertError("Bad5", "Error getting value from drCopyValuesElementCalculation", target(COPY, "Bad5", 1, "Bad5", "object", "Result")
				+ element("Bad5", 1, "Calculation", "Bad5", "drlValue", "Code + 1")
				+ target("DRLTools Copy Values Element Calculation", "Bad5", 1, "Code", "object", "Code")
				+ element("Code", 1, "Object Attribute", "Code", "drlSource", "object", "drlValue", "Code"));
		// None of the failing triggers wrote Result on P-1.
		assertEquals("", mql(context, "print bus ${P1} select attribute[Result] dump"));
	}

	/** A trigger for event with one copy-values activity named event and settings; running it on P-1 gives message. */
	private void assertError(String event, String message, String settings) throws Exception {
		// The trigger is named event plus "_Part" and the activity is named event, so the targets
		// in settings, owned by that name, belong to this trigger alone.
		mql(context, trigger(event + "_Part") + activity(ACTION, event + "_Part", 1, COPY, event) + settings);
		// triggerError returns the error text of the failed run; that text is the assertion's
		// message, so a mismatch shows it.
		String error = triggerError(context, event, "${P1}");
		assertTrue(error, error.contains(message));
	}
}
