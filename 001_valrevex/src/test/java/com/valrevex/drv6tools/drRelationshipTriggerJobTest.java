/*
 * Runs relationship action and check triggers against the EBOM connection from A-1 to P-100, which
 * setUp creates along with the environment values a server sets for a relationship event. Each
 * test builds a trigger object and its ordered dependant activities with the drTriggerJobData
 * helpers, then sets EVENT and executes a drToolsRunToolsJPO method on the connection id. It
 * checks the returned code string and the attribute values the activities wrote on the objects and
 * on the connection. Tests depend on setUp having set the ${A}, ${P} and ${RELID} environment
 * values.
 */
package com.valrevex.drv6tools;

import static com.valrevex.drv6tools.drTriggerJobData.checkType;
import static com.valrevex.drv6tools.drTriggerJobData.copyValues;
import static com.valrevex.drv6tools.drTriggerJobData.trigger;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import matrix.db.Context;

/**
 * Relationship triggers: named <EVENT>_<RELTYPE>; drlRelationshipCurrentObjectSource picks the end that is the
 * current object, the other end is the parent.
 */
public class drRelationshipTriggerJobTest {

	/**
	 * Relationship trigger types; the type-trigger names ACTION and CHECK in drTriggerJobData are
	 * different types and are not used here.
	 */
	private static final String ACTION = "DRLTools Relationship Action Trigger";
	private static final String CHECK = "DRLTools Relationship Check Trigger";

	private Context context;

	@Before
	public void setUp() throws Exception {
		// fresh() also sets env A and P to the ids of A-1 and P-100, which the connect command
		// below uses.
		context = drTriggerJobData.fresh();
		// the connection A-1 -EBOM-> P-100 and what the server sets for an event on it
		mql(context, "connect bus ${A} relationship EBOM to ${P}\n"
				+ "set env RELID $(print bus ${A} select from[EBOM].id dump)\n"
				+ "set env RELTYPE EBOM\nset env FROMOBJECTID ${A}\nset env TOOBJECTID ${P}");
	}

	@Test
	public void actionTriggerRunsWithTheChosenEndAsCurrentAndTheOtherAsParent() throws Exception {
		// Source "to" picks P-100 as the current object and A-1 as the parent; activities 1 to 3
		// write to the object, the parent and the connection itself.
		mql(context, trigger(ACTION, "Create_EBOM", "drlRelationshipCurrentObjectSource to")
				+ copyValues(ACTION, "Create_EBOM", 1, "Current", "object", "Checked", "current")
				+ copyValues(ACTION, "Create_EBOM", 2, "Parent", "parent", "Checked", "parent")
				+ copyValues(ACTION, "Create_EBOM", 3, "Connection", "relationship", "Checked", "connection"));

		// EVENT must be set in the same call, because the trigger name Create_EBOM is built from
		// it and RELTYPE; "0" is the success code.
		assertEquals("0", mql(context, "set env EVENT Create\nexecute program drToolsRunToolsJPO -method RunRelationshipActionTrigger ${RELID}"));

		// P-100 received "current" and A-1 received "parent", which proves the "to" end was taken
		// as current.
		assertEquals("current", mql(context, "print bus ${P} select attribute[Checked] dump"));
		assertEquals("parent", mql(context, "print bus ${A} select attribute[Checked] dump"));
		assertEquals("connection", mql(context, "print connection ${RELID} select attribute[Checked] dump"));
	}

	@Test
	public void deleteEventRunsOnTheEndsOfTheConnectionThatIsGone() throws Exception {
		// Source "from" makes A-1 current, so the Parent target below is P-100.
		mql(context, trigger(ACTION, "Delete_EBOM", "drlRelationshipCurrentObjectSource from")
				+ copyValues(ACTION, "Delete_EBOM", 1, "Parent", "parent", "Checked", "child removed"));

		// The connection is removed before the trigger runs, but RELID still holds its id; the
		// parent end is found anyway, as the next assertion shows.
		assertEquals("0", mql(context, "disconnect connection ${RELID}\nset env EVENT Delete\n"
				+ "execute program drToolsRunToolsJPO -method RunRelationshipActionTrigger ${RELID}"));

		assertEquals("child removed", mql(context, "print bus ${P} select attribute[Checked] dump"));
	}

	@Test
	public void checkTriggerReturns1WhenItsCheckFailsOnTheChosenEnd() throws Exception {
		// Modify_EBOM checks the from end, A-1, an Assembly, so it passes; Create_EBOM checks the
		// to end, P-100, a plain Part, so it fails. ATTRNAME and NEWATTRVALUE stand in for a
		// modify event's attribute change.
		mql(context, trigger(CHECK, "Modify_EBOM", "drlRelationshipCurrentObjectSource from")
				+ checkType(CHECK, "Modify_EBOM", 1, "From Assembly", "Assembly")
				+ trigger(CHECK, "Create_EBOM", "drlRelationshipCurrentObjectSource to")
				+ checkType(CHECK, "Create_EBOM", 1, "To Assembly", "Assembly")
				+ "set env ATTRNAME Checked\nset env NEWATTRVALUE x");

		// Modify picks the from end (an Assembly), so the check passes with "0".
		assertEquals("0", mql(context, "set env EVENT Modify\nexecute program drToolsRunToolsJPO -method RunRelationshipCheckTrigger ${RELID}"));
		// Create picks the to end (a Part), so the check fails with "1".
		assertEquals("1", mql(context, "set env EVENT Create\nexecute program drToolsRunToolsJPO -method RunRelationshipCheckTrigger ${RELID}"));
	}
}
