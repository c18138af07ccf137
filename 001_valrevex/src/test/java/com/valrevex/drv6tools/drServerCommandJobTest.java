/*
 * Runs Operations.exec in the server-command form with the drToolsKey CheckRows and two selected
 * rows. The first row is P-100, reached through the EBOM connection, so the trigger name resolves
 * to CheckRows_Part. The second row is A-1 with an empty relationship id. Tests compare the Result
 * code and the per-row messages, which follow row order.
 */
package com.valrevex.drv6tools;

import static com.valrevex.drv6tools.drTriggerJobData.ACTION;
import static com.valrevex.drv6tools.drTriggerJobData.CHECK;
import static com.valrevex.drv6tools.drTriggerJobData.checkType;
import static com.valrevex.drv6tools.drTriggerJobData.copyValues;
import static com.valrevex.drv6tools.drTriggerJobData.trigger;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import matrix.db.Context;

/**
 * The toolbar/menu server command: Operations.exec as the server command page calls it, with the selected table
 * rows (<relationshipID>|<objectID>, comma separated); the trigger is named <drToolsKey>_<type of the first row>.
 */
public class drServerCommandJobTest {

	private Context context;
	/**
	 * Holds "relId|P-100 id,|A-1 id"; it is passed to exec as it stands, and split on commas for
	 * emxTableRowId.
	 */
	private String rows;
	private Map<String, String[]> parameters = new HashMap<String, String[]>();

	@Before
	public void setUp() throws Exception {
		context = drTriggerJobData.fresh();
		mql(context, "connect bus ${A} relationship EBOM to ${P}");
		rows = mql(context, "print bus ${A} select from[EBOM].id dump") + "|" + mql(context, "get env P") + ",|" + mql(context, "get env A");
		parameters.put("emxTableRowId", rows.split(","));
	}

	@Test
	public void actionCommandRunsOnEverySelectedRowAndReturnsTheSuccessMessages() throws Exception {
		mql(context, trigger(ACTION, "CheckRows_Part", "drlSuccessMessage \"${NAME} checked\"")
				+ copyValues(ACTION, "CheckRows_Part", 1, "Set Checked", "object", "Checked", "by command"));

		// A null operation runs the action trigger; the check test below names
		// RunDRToolsServerCommandCheckTrigger in this position instead.
		Result result = new Operations().exec(context, mql(context, "get env A"), rows, null, false, eFunctionType.server, "CheckRows", parameters);

		assertEquals(0, result.code);
		// ${NAME} is filled in per row, so the output has one line per row in selection order.
		assertEquals("P-100 checked\nA-1 checked\n", result.output);
		assertEquals("by command", mql(context, "print bus ${P} select attribute[Checked] dump"));
		assertEquals("by command", mql(context, "print bus ${A} select attribute[Checked] dump"));
	}

	@Test
	public void failingActionCommandReturnsItsCodeAndTheFailureMessages() throws Exception {
		mql(context, trigger(ACTION, "CheckRows_Part", "drlFailureMessage \"${NAME} failed\"")
				+ checkType(ACTION, "CheckRows_Part", 1, "Only Assemblies", "Assembly"));

		Result result = new Operations().exec(context, mql(context, "get env A"), rows, null, false, eFunctionType.server, "CheckRows", parameters);

		// A failing action reports code 1, with one failure line per row.
		assertEquals(1, result.code);
		assertEquals("P-100 failed\nA-1 failed\n", result.output);
	}

	@Test
	public void checkCommandReturnsTheCheckCodeInTheResult() throws Exception {
		mql(context, trigger(CHECK, "CheckRows_Part", "drlFailureMessage \"${NAME} failed\"")
				+ checkType(CHECK, "CheckRows_Part", 1, "Only Assemblies", "Assembly"));

		// The check method returns the check's code in Result.code rather than as a trigger return
		// string.
		Result result = new Operations().exec(context, mql(context, "get env A"), rows, "RunDRToolsServerCommandCheckTrigger", false, eFunctionType.server, "CheckRows", parameters);

		assertEquals(1, result.code);
		assertEquals("P-100 failed\nA-1 failed\n", result.output);
	}
}
