/*
 * Tests the if-condition activity under a trigger. Each gate built by gate() holds one or more
 * condition objects and a copy-values dependant that appends the gate's name and a semicolon to
 * attribute Result, so Result lists, in activity order, the gates that passed on that object. A
 * condition is written as five pipe-separated fields: left source, left value, operator, right
 * source, right value. Tests build gates, run the trigger on P1 and P2, and compare Result.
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
 * If condition (drIfConditionActivity) run by a trigger: its dependants run only on the objects for which every
 * condition holds. Each gate here has one dependant that appends the gate's name to attribute Result.
 */
public class drIfConditionJobTest extends drActivityJobData {

	private static final String IF = "DRLTools If Condition Activity";
	private static final String COPY = "DRLTools Copy Values Activity";

	@Before
	public void setUp() throws Exception {
		// Every test uses trigger Modify_Part; the relationship and error tests add their own
		// triggers as well.
		mql(context, trigger("Modify_Part"));
	}

	@Test
	public void dependantsRunOnlyOnTheObjectsThatMeetTheCondition() throws Exception {
		// The condition is that attribute Title equals the fixed text Bracket.
		mql(context, gate(ACTION, "Modify_Part", 1, "Bracket", "attribute|Title|=|fixed value|Bracket"));

		runTrigger(context, "Modify", "${P1}");
		runTrigger(context, "Modify", "${P2}");

		// P1's Title is Bracket, so its gate ran once; P2's Result stays empty.
		assertEquals("Bracket;", mql(context, "print bus ${P1} select attribute[Result] dump"));
		assertEquals("", mql(context, "print bus ${P2} select attribute[Result] dump"));
	}

	@Test
	public void leftAndRightValuesComeFromTheirSources() throws Exception {
		// Adds a Person named creator with Title Buyer for the user business object source, and a
		// copy activity at order 1 that stores the object's Code in lookup Kind for gate 6. Gates
		// 2 to 8 each read from a different source.
		mql(context, "add type Person attribute Title\nadd vault \"eService Production\"\n"
				+ "add bus Person creator - vault \"eService Production\" policy Engineering Title Buyer\n"
				+ activity(ACTION, "Modify_Part", 1, COPY, "Kind") + target(COPY, "Kind", 1, "Kind", "lookup", "Kind")
				+ element("Kind", 1, "Object Attribute", "Kind", "drlSource", "object", "drlValue", "Code")
				+ gate(ACTION, "Modify_Part", 2, "Wildcard", "attribute|Title|=|fixed value|brack*")
				+ gate(ACTION, "Modify_Part", 3, "Heavy", "mql selectable|attribute[Weight]|>|expression|2")
				+ gate(ACTION, "Modify_Part", 4, "Command", "mql command|print bus Part ${name} A select revision dump|=|value|A")
				+ gate(ACTION, "Modify_Part", 5, "User", "user admin object|name|=|fixed value|creator",
						"user business object|Title|=|value|Buyer")
				+ gate(ACTION, "Modify_Part", 6, "Lookup", "lookup|Kind|contains|fixed value|BR")
				+ gate(ACTION, "Modify_Part", 7, "JPO", "jpo|" + drActivityTestJPO.class.getName() + ".title|=|attribute|Title")
				+ gate(ACTION, "Modify_Part", 8, "Both", "attribute|Title|=|value|Bracket", "attribute|Code|=|value|hg-2"));

		runTrigger(context, "Modify", "${P1}");
		runTrigger(context, "Modify", "${P2}");

		// For P1 (Title Bracket, Code br-17) every gate except Both passes. Wildcard brack*
		// matches without case, and Kind br-17 contains BR. Both needs Title Bracket together with
		// Code hg-2, which neither object has.
		assertEquals("Wildcard;Heavy;Command;User;Lookup;JPO;", mql(context, "print bus ${P1} select attribute[Result] dump"));
		// P2 (Hinge, hg-2) fails Wildcard, Heavy and Lookup but passes the gates that do not
		// depend on its Title or Code values.
		assertEquals("Command;User;JPO;", mql(context, "print bus ${P2} select attribute[Result] dump"));
	}

	@Test
	public void conditionsCompareNumbersAsNumbersTextWithoutCaseAndRegexWithCase() throws Exception {
		// Each entry is left|operator|right, and both sides are taken as expressions; entry i
		// becomes gate G(i+1) at order i+1.
		String[] conditions = { "10|>|9", "10a|>|9", "2|>=|2.0", "1|<|1", "1|<=|1", "Bracket|!=|BRACKET", "Bracket|contains|ACK",
				"Bracket|does not contain|x", "P-1|regex match|P-\\d", "p-1|regex match|P-\\d", "P-1|regex not match|Q.*" };
		StringBuilder gates = new StringBuilder();
		for (int i = 0; i < conditions.length; i++) {
			String[] c = conditions[i].split("\\|");
			gates.append(gate(ACTION, "Modify_Part", i + 1, "G" + (i + 1), "expression|" + c[0] + "|" + c[1] + "|expression|" + c[2]));
		}
		mql(context, gates.toString());

		runTrigger(context, "Modify", "${P1}");

		// 10>9 passes as numbers while 10a>9 fails, and 2>=2.0 passes. 1<1 fails and 1<=1 passes.
		// Bracket!=BRACKET fails because text compares without case, while contains ACK and does
		// not contain x pass. P-1 matches P-\d but p-1 does not, since regex keeps case. P-1 does
		// not match Q.*, so G11 passes.
		assertEquals("G1;G3;G5;G7;G8;G9;G11;", mql(context, "print bus ${P1} select attribute[Result] dump"));
	}

	@Test
	public void relationshipTriggerConditionsReadTheConnectionAndItsEnds() throws Exception {
		String relTrigger = "DRLTools Relationship Action Trigger";
		// Connects P1 to P2 by EBOM with Quantity 7, stores the connection id in RELID, and adds a
		// relationship trigger with drlRelationshipCurrentObjectSource set to to.
		mql(context, "connect bus ${P1} relationship EBOM to ${P2} Quantity 7\n"
				+ "set env RELID $(print bus ${P1} select from[EBOM].id dump)\n"
				+ "add bus \"" + relTrigger + "\" Create_EBOM 1 vault 3dxtools policy DRLTools drlRelationshipCurrentObjectSource to\n"
				+ gate(relTrigger, "Create_EBOM", 1, "Seven", "relationship|Quantity|=|value|7")
				+ gate(relTrigger, "Create_EBOM", 2, "Ends", "from|Title|=|parent|Title", "to|Title|=|attribute|Title",
						"parent|Code|!=|to|Code"));

		// Runs the relationship trigger program on the connection with EVENT and RELTYPE set in
		// the environment; it must return 0.
		assertEquals("0", mql(context, "set env EVENT Create\nset env RELTYPE EBOM\n"
				+ "execute program drToolsRunToolsJPO -method RunRelationshipActionTrigger ${RELID}"));

		// Result lands on P2, the to end of the connection. Ends passes: P1's Title equals the
		// parent's, P2's Title equals the current object's, and br-17 differs from hg-2.
		assertEquals("Seven;Ends;", mql(context, "print bus ${P2} select attribute[Result] dump"));
	}

	@Test
	public void wrongSettingsGiveTheirMessages() throws Exception {
		// Three triggers, each with one faulty condition: an unknown operator, an unknown source,
		// and a from source on an object trigger, where there is no connection.
		mql(context, trigger("Bad1_Part") + gate(ACTION, "Bad1_Part", 1, "Bad1", "attribute|Title|about|value|x")
				+ trigger("Bad2_Part") + gate(ACTION, "Bad2_Part", 1, "Bad2", "sideways|Title|=|value|x")
				+ trigger("Bad3_Part") + gate(ACTION, "Bad3_Part", 1, "Bad3", "from|Title|=|value|x"));

		assertTrue(triggerError(context, "Bad1", "${P1}").contains("about is not a recognised"));
		assertTrue(triggerError(context, "Bad2", "${P1}").contains("sideways is not a recognised drMappingSourceEnum"));
		assertTrue(triggerError(context, "Bad3", "${P1}").contains("Left hand source attribute value uses from, current from object is currently null"));
	}

	/**
	 * An if-condition activity named name under parentType/parentName with the given conditions
	 * (leftSource|leftValue|condition|rightSource|rightValue) and one dependant that appends "name;" to Result.
	 */
	private static String gate(String parentType, String parentName, int order, String name, String... conditions) {
		// The activity comes first, then one condition object per condition, named the gate name
		// plus its 1-based position and linked to the activity, and last the dependant copy-values
		// activity.
		StringBuilder mql = new StringBuilder(activity(parentType, parentName, order, IF, name));
		for (int i = 0; i < conditions.length; i++) {
			// Limit -1 keeps trailing empty fields, so a condition with an empty right value still
			// gives five parts instead of failing at c[4].
			String[] c = conditions[i].split("\\|", -1);
			String condition = name + " " + (i + 1);
			mql.append(bus("DRLTools If Condition Object", condition, "drlLeftHandSource", c[0], "drlLeftHandValue", c[1],
					"drlCondition", c[2], "drlRightHandSource", c[3], "drlRightHandValue", c[4]))
					.append(link(IF, name, "DRLTools If Condition Activity Condition Relationship", "DRLTools If Condition Object", condition));
		}
		// The dependant writes ${Result} followed by name;, so each passing gate appends to what
		// earlier gates left; for example, Wildcard; and then Heavy; gives Wildcard;Heavy;.
		return mql.append(activity(IF, name, 1, COPY, name)).append(target(COPY, name, 1, name, "object", "Result"))
				.append(element(name, 1, "String", name, "drlSource", "object", "drlValue", "${Result}" + name + ";")).toString();
	}
}
