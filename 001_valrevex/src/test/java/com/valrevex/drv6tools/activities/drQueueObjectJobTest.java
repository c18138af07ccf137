/*
 * Tests the create-queue-object and create-export-queue-object activities, which make a processor
 * queue object connected from the object. Tests run through object triggers and, for request
 * parameters, through Operations.exec as a server function. They then read the queue object's
 * fields with queued(), which selects each field across the queue relationship and joins the
 * values with |. If two queue objects are connected, one field therefore reads a|b.
 */
package com.valrevex.drv6tools.activities;

import static com.valrevex.drv6tools.drTriggerJobData.ACTION;
import static com.valrevex.drv6tools.drTriggerJobData.trigger;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.google.gson.Gson;
import com.valrevex.drv6tools.Operations;
import com.valrevex.drv6tools.Result;
import com.valrevex.drv6tools.eFunctionType;

/**
 * Create queue object and create export queue object run by a trigger: the queue object the external processor
 * reads (processor, status Waiting, attributes, request parameters as JSON), connected from the object.
 */
public class drQueueObjectJobTest extends drActivityJobData {

	private static final String QUEUE = "DRLTools Create Queue Object Activity";
	private static final String EXPORT_QUEUE = "DRLTools Create Export Queue Object Activity";
	/**
	 * Select prefix that goes from an object to its connected queue objects.
	 */
	private static final String QUEUED = "from[DRLTools Processor System Queue Object Relationship].to.";

	/**
	 * Builds print bus ${P1} (or another part variable) select prefix.f1 prefix.f2 and so on,
	 * dumped with |; the order of the selects sets the order of the values in the result.
	 */
	private String queued(String part, String... selects) throws Exception {
		StringBuilder mql = new StringBuilder("print bus ${" + part + "} select");
		for (String select : selects) {
			mql.append(' ').append(QUEUED).append(select);
		}
		return mql(context, mql + " dump |");
	}

	@Test
	public void triggerQueuesEachObjectForTheProcessor() throws Exception {
		// Activity attributes carry over to the queue object: processor PDF, drlAttributes, system
		// render-1, priority 5, and mail flag TRUE, which the queue object stores as true.
		mql(context, trigger("Modify_Part") + activity(ACTION, "Modify_Part", 1, QUEUE, "To PDF", "drlProcessor", "PDF",
				"drlAttributes", "format=pdf", "drlAssignedToSystem", "render-1", "drlPriorityOrder", "5", "drlMailUser", "TRUE"));

		assertEquals("0", runTrigger(context, "Modify", "${P1}"));
		assertEquals("0", runTrigger(context, "Modify", "${P2}"));

		for (String part : new String[] { "P1", "P2" }) {
			// P1 maps to the type, name and revision text Part, P-1, A.
			String tnr = "Part, P-" + part.substring(1) + ", A";
			// The queue object's revision is that text, its status starts as Waiting, refUser is
			// the running user creator and refObject is the object's id. The description names the
			// object, then the creating activity's type, name and order.
			assertEquals("DRLTools Processor System Queue Object|" + tnr + "|PDF|Waiting|format=pdf|render-1|5|true|creator|"
					+ mql(context, "get env " + part) + "|Queue Object for: " + tnr + "\nCreated by " + QUEUE + ", To PDF, 1",
					queued(part, "type", "revision", "attribute[drlProcessor]", "attribute[drlStatus]", "attribute[drlAttributes]",
							"attribute[drlAssignedToSystem]", "attribute[drlPriorityOrder]", "attribute[drlMailUser]", "attribute[drlRefUser]",
							"attribute[drlRefObject]", "description"));
		}
		// the name is a fresh id per queue object
		assertEquals(36, queued("P1", "name").length());
	}

	@Test
	public void checkinQueuesMatchingFilesOnceWhileWaiting() throws Exception {
		File pdf = folder.newFile("drawing.pdf");
		File txt = folder.newFile("notes.txt");
		// Only pdf files are queued; the setting PDF still matches drawing.pdf.
		mql(context, trigger("Checkin_Part") + activity(ACTION, "Checkin_Part", 1, QUEUE, "To PDF", "drlProcessor", "PDF",
				"drlRunForFileExtensions", "PDF")
				+ "checkin bus ${P1} format generic append " + pdf + "\ncheckin bus ${P1} format generic append " + txt + "\n"
				+ "checkin bus ${P2} format generic " + pdf + "\n");

		// FILENAME_ORIGINAL names the file just checked in; notes.txt is not a pdf, so nothing is
		// queued.
		mql(context, "set env FILENAME_ORIGINAL notes.txt");
		runTrigger(context, "Checkin", "${P1}");
		assertEquals("", queued("P1", "id"));

		mql(context, "set env FILENAME_ORIGINAL drawing.pdf");
		// Two checkins of drawing.pdf on P1 still leave one queue object, because one is already
		// Waiting for that file.
		runTrigger(context, "Checkin", "${P1}");
		runTrigger(context, "Checkin", "${P1}");
		runTrigger(context, "Checkin", "${P2}");
		// A single value shows that only one queue object exists on P1.
		assertEquals("drawing.pdf", queued("P1", "attribute[drlFileName]"));
		assertEquals("drawing.pdf", queued("P2", "attribute[drlFileName]"));

		// once processed, the next checkin queues again
		mql(context, "modify bus $(print bus ${P1} select " + QUEUED + "id dump) drlStatus Processed");
		// With the first queue object now Processed, this checkin makes a second one in status
		// Waiting.
		runTrigger(context, "Checkin", "${P1}");
		assertEquals("Processed|Waiting", queued("P1", "attribute[drlStatus]"));
	}

	@Test
	public void serverCommandQueuesTheRequestParametersAsJson() throws Exception {
		// The drlIncludeRequestParamters setting makes the queue object store the request
		// parameters.
		mql(context, trigger("Queue_Part") + activity(ACTION, "Queue_Part", 1, QUEUE, "With Request", "drlProcessor", "Print",
				"drlIncludeRequestParamters", "TRUE"));
		String p1 = mql(context, "get env P1");
		// Request parameters map each name to an array of values; emxTableRowId holds the selected
		// row as |id.
		Map<String, String[]> parameters = new HashMap<String, String[]>();
		parameters.put("emxTableRowId", new String[] { "|" + p1 });
		parameters.put("copies", new String[] { "2" });

		// Runs command Queue as a server function on P1 with the row |P1 and the parameter map.
		Result result = new Operations().exec(context, p1, "|" + p1, null, false, eFunctionType.server, "Queue", parameters);

		assertEquals(result.message, 0, result.code);
		// The attribute holds JSON; Gson reads the arrays as lists, whose string form is, for
		// example, [2].
		Map<?, ?> json = new Gson().fromJson(queued("P1", "attribute[drlRequestParameters]"), Map.class);
		assertEquals("[2]", String.valueOf(json.get("copies")));
		assertEquals("[|" + p1 + "]", String.valueOf(json.get("emxTableRowId")));
	}

	@Test
	public void exportQueueListsTheObjectItsStructureAndThePackage() throws Exception {
		// Builds D-1 connected from P1 by Part Specification, and P2 connected from P1 by EBOM.
		// The export queue activity includes the current object, expands from-side connections,
		// keeps only Part types and lists only Part Specification relationships.
		mql(context, "add type Document\nadd policy Doc type Document state Exists\nadd bus Document D-1 A vault 3dxtools policy Doc\n"
				+ "add relationship \"Part Specification\" from type Part to type Document\n"
				+ "connect bus ${P1} relationship EBOM to ${P2}\nconnect bus ${P1} relationship \"Part Specification\" to Document D-1 A\n"
				+ trigger("Release_Part") + activity(ACTION, "Release_Part", 1, EXPORT_QUEUE, "Package", "drlProcessor", "Exporter",
						"drlExportCurrentObject", "TRUE", "drlExportExpandResults", "TRUE", "drlExpandStatementConditions", "from",
						"drlTypesToInclude", "Part", "drlIncludeRelationships", "TRUE", "drlRelationshipsToInclude", "Part Specification"));

		// Each run lists object|id rows, then relationship|id rows, then packageName| followed by
		// the object's name, one entry per line.
		runTrigger(context, "Release", "${P1}");
		runTrigger(context, "Release", "${P2}");

		// Id of the Part Specification connection, which appears in the export list as a
		// relationship row.
		String specTo = mql(context, "print bus ${P1} select from[Part Specification].id dump");
		// D-1 is not a Part and the EBOM link is not listed: only P-2 and the specification link go with P-1
		assertEquals("object|" + mql(context, "get env P1") + "\nobject|" + mql(context, "get env P2") + "\nrelationship|" + specTo
				+ "\npackageName|P-1", queued("P1", "attribute[drlAttributes]"));
		// The export queue object has processor Exporter and starts as Waiting.
		assertEquals("Exporter|Waiting", queued("P1", "attribute[drlProcessor]", "attribute[drlStatus]"));
		// P-2 has nothing below it, so only itself is listed
		assertEquals("object|" + mql(context, "get env P2") + "\npackageName|P-2", queued("P2", "attribute[drlAttributes]"));
	}
}
