/*
 * Runs the attribute trigger entry points of drToolsRunToolsJPO through MQL. The event, attribute
 * name and values are set in the session environment before the program is executed. Each test
 * builds one trigger object named for the event, type and attribute, plus one activity. It then
 * checks the returned code and what the activity wrote.
 */
package com.valrevex.drv6tools;

import static com.valrevex.drv6tools.drTriggerJobData.ACTION;
import static com.valrevex.drv6tools.drTriggerJobData.CHECK;
import static com.valrevex.drv6tools.drTriggerJobData.checkType;
import static com.valrevex.drv6tools.drTriggerJobData.copyValues;
import static com.valrevex.drv6tools.drTriggerJobData.trigger;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import matrix.db.Context;

/**
 * Attribute triggers: the trigger is named <EVENT>_<type>_<ATTRNAME> (or for a parent type, or the event alone).
 */
public class drAttributeTriggerJobTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = drTriggerJobData.fresh();
		// With EVENT Modify and ATTRNAME Title, a Part object looks for the trigger
		// Modify_Part_Title.
		mql(context, "set env EVENT Modify\nset env ATTRNAME Title\nset env ATTRVALUE old\nset env NEWATTRVALUE new");
	}

	@Test
	public void actionTriggerOfTheModifiedAttributeRuns() throws Exception {
		mql(context, trigger(ACTION, "Modify_Part_Title", "")
				+ copyValues(ACTION, "Modify_Part_Title", 1, "Set Checked", "object", "Checked", "title changed"));

		// 0 means the trigger let the change through; the copy activity then wrote 'title changed'
		// into Checked.
		assertEquals("0", mql(context, "execute program drToolsRunToolsJPO -method RunAttributeActionTrigger ${A}"));
		assertEquals("title changed", mql(context, "print bus ${A} select attribute[Checked] dump"));

		// With ATTRNAME now Checked the name no longer matches Modify_Part_Title, so the activity
		// does not run and P's Checked stays empty.
		mql(context, "set env ATTRNAME Checked\nexecute program drToolsRunToolsJPO -method RunAttributeActionTrigger ${P}");
		assertEquals("", mql(context, "print bus ${P} select attribute[Checked] dump"));
	}

	@Test
	public void checkTriggerOfTheModifiedAttributeReturns1WhenItsCheckFails() throws Exception {
		mql(context, trigger(CHECK, "Modify_Part_Title", "")
				+ checkType(CHECK, "Modify_Part_Title", 1, "Only Assemblies", "Assembly"));

		// P is not an Assembly, so the type check fails and the method returns 1; A passes and
		// returns 0.
		assertEquals("1", mql(context, "execute program drToolsRunToolsJPO -method RunAttributeCheckTrigger ${P}"));
		assertEquals("0", mql(context, "execute program drToolsRunToolsJPO -method RunAttributeCheckTrigger ${A}"));
	}
}
