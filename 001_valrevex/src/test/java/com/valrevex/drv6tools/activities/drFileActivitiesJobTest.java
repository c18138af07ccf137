/*
 * Tests the file activities that a trigger runs against an MQL store. One activity checks the
 * return file of an earlier export into the object and into a derived-output object, a direct call
 * checks data into the object, and a sync activity renames files after the object. Each test
 * builds its trigger, activities and links as one MQL script, runs the trigger with runTrigger,
 * and reads file names back through print bus selects. setUp installs a derived-output schema
 * whose number generator program calls the nested NumberGenerator JPO, which names outputs DO-1,
 * DO-2 and so on from a static counter.
 */
package com.valrevex.drv6tools.activities;

import static com.valrevex.drv6tools.drTriggerJobData.ACTION;
import static com.valrevex.drv6tools.drTriggerJobData.bus;
import static com.valrevex.drv6tools.drTriggerJobData.link;
import static com.valrevex.drv6tools.drTriggerJobData.trigger;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;

import matrix.db.Context;

/**
 * The file activities run by a trigger: check in data (the return file of an earlier activity checked into the
 * object and into a derived-output object) and sync file names with the object's name.
 */
public class drFileActivitiesJobTest extends drActivityJobData {

	/**
	 * Type names of the two activities under test, passed to the activity and bus builders.
	 */
	private static final String CHECK_IN = "DRLTools Check In Data To Object Activity";
	private static final String SYNC = "DRLTools Sync File Name With ID Activity";
	/**
	 * Select prefix that goes from an object over the Derived Output relationship to its derived
	 * outputs; appending type, name, description or format.file.name selects that field of the
	 * connected object.
	 */
	private static final String DERIVED = "from[Derived Output].to.";

	/** The product's derived-output schema and its number generator program (the server's own, here a JPO below). */
	private static final String DERIVED_OUTPUT_SCHEMA = "add type \"Derived Output\" attribute Title\n"
			+ "add policy \"Derived Output\" type \"Derived Output\" state Exists\n"
			+ "add relationship \"Derived Output\" from type Part to type \"Derived Output\"\n"
			+ "add property type_DerivedOutput on program eServiceSchemaVariableMapping.tcl to type \"Derived Output\"\n"
			+ "add property policy_DerivedOutput on program eServiceSchemaVariableMapping.tcl to policy \"Derived Output\"\n"
			+ "add program eServicecommonNumberGenerator.tcl mql code 'execute program "
			+ NumberGenerator.class.getName() + " -method create $1 $2 $3 $4 $5 $6 $7'\n";

	/**
	 * Runs before each test, so the Derived Output type, policy, relationship, symbolic-name
	 * properties and generator program exist before any activity resolves them.
	 */
	@Before
	public void setUp() throws Exception {
		mql(context, DERIVED_OUTPUT_SCHEMA);
	}

	/**
	 * Creates a file in the temporary folder whose content is its own name, so a checked-out file
	 * shows which original it came from; for example file("hinge.pdf") holds the text hinge.pdf.
	 * Its string form is spliced into checkin commands.
	 */
	private File file(String name) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Lists the file names of every format on the object as one comma-separated string; this is
	 * empty when the object has no files.
	 */
	private String files(String object) throws Exception {
		return mql(context, "print bus " + object + " select format.file.name dump ,");
	}

	@Test
	public void returnFileOfTheExportIsCheckedIntoTheObjectAndADerivedOutput() throws Exception {
		// Trigger Publish_Part runs two activities in order. Order 1 exports the object's Title to
		// an xml download target. Order 2 checks that export's return file into the object in
		// format generic, and into a derived output created through the type_DerivedOutput
		// generator and connected by Derived Output.
		mql(context, trigger("Publish_Part")
				+ activity(ACTION, "Publish_Part", 1, "DRLTools Export Activity", "Metadata", "drlExportCurrentObject", "TRUE",
						"drlExportAttributes", "Title")
				+ bus("DRLTools Export Target Download", "Download", "drlFileExtension", "xml")
				+ link("DRLTools Export Activity", "Metadata", "DRLTools Export Target Relationship", "DRLTools Export Target Download", "Download")
				+ activity(ACTION, "Publish_Part", 2, CHECK_IN, "Check In", "drlCheckInViewFileToCurrentObject", "TRUE",
						"drlViewFileFormat", "generic", "drlCheckInViewFileToDerivedOutputObject", "TRUE",
						"drlDerivedOutputTypeSymbolicName", "type_DerivedOutput", "drlDerivedOutputPolicySymbolicName", "policy_DerivedOutput",
						"drlDerivedOutputRelationshipName", "Derived Output", "drlDerivedOutputObjectGeneratorName", "type_DerivedOutput"));

		// Runs P1, then P2, then P1 again after its Title changes, so the third run must reuse
		// P1's derived output instead of making a third; each run returns 0 on success.
		assertEquals("0", runTrigger(context, "Publish", "${P1}"));
		assertEquals("0", runTrigger(context, "Publish", "${P2}"));
		mql(context, "modify bus ${P1} Title Clamp");
		assertEquals("0", runTrigger(context, "Publish", "${P1}"));

		// Each object keeps a single file named after itself with the download target's xml
		// extension, even after P1's second run.
		assertEquals("P-1.xml", files("${P1}"));
		assertEquals("P-2.xml", files("${P2}"));
		// the second run of P-1 checks into the same derived output, which holds the newer file
		assertEquals("Derived Output|DO-1|P-1.xml|P-1.xml", mql(context, "print bus ${P1} select " + DERIVED + "type " + DERIVED + "name "
				+ DERIVED + "description " + DERIVED + "format.file.name dump |"));
		// P2's derived output is the second one generated, so it is named DO-2.
		assertEquals("DO-2|P-2.xml", mql(context, "print bus ${P2} select " + DERIVED + "name " + DERIVED + "format.file.name dump |"));
		File checkedOut = folder.newFolder("checkout");
		// The derived output's id is selected inline, and its P-1.xml is checked out into the new
		// folder.
		mql(context, "checkout bus $(print bus ${P1} select " + DERIVED + "id dump) format generic file P-1.xml " + checkedOut);
		String xml = new String(Files.readAllBytes(new File(checkedOut, "P-1.xml").toPath()), StandardCharsets.UTF_8);
		// The checked-out export must hold the Title set before the second run, so the newer file
		// replaced the first.
		assertEquals(true, xml.contains("<attribute name=\"Title\" value=\"Clamp\"/>"));
	}

	@Test
	public void dataIsWrittenToATempFileAndCheckedInUnderTheObjectsName() throws Exception {
		// Only a standalone check-in activity named Note is created, with no trigger, because
		// checkInData is called directly.
		mql(context, bus(CHECK_IN, "Note", "drlCheckInViewFileToCurrentObject", "TRUE", "drlViewFileFormat", "generic",
				"drlFileExtension", "txt"));

		// Passes the activity name, P1's id read from the environment, and the text note; the data
		// reaches the object as a file named after it with the txt extension.
		drCheckInDataToObjectActivity.checkInData(context, "Note", mql(context, "get env P1"), "note");

		assertEquals("P-1.txt", files("${P1}"));
	}

	@Test
	public void filesAreRenamedAfterTheObjectKeepingTheirExtension() throws Exception {
		// The sync activity names files ${name}_${Code} and only touches pdf files; P1 gets two
		// pdfs and one txt appended, and P2 gets one pdf.
		mql(context, trigger("Checkin_Part") + activity(ACTION, "Checkin_Part", 1, SYNC, "Sync", "drlFileName", "${name}_${Code}",
				"drlRunForFileExtensions", "pdf")
				+ "checkin bus ${P1} format generic append " + file("sketch.pdf") + "\n"
				+ "checkin bus ${P1} format generic append " + file("scan.pdf") + "\n"
				+ "checkin bus ${P1} format generic append " + file("notes.txt") + "\n"
				+ "checkin bus ${P2} format generic " + file("hinge.pdf") + "\n");

		runTrigger(context, "Checkin", "${P1}");
		runTrigger(context, "Checkin", "${P2}");

		// Both pdfs on P1 would map to P-1_br-17.pdf, so the second gets -1 before its extension;
		// notes.txt is not a pdf and keeps its name.
		assertEquals("P-1_br-17.pdf,P-1_br-17-1.pdf,notes.txt", files("${P1}"));
		assertEquals("P-2_hg-2.pdf", files("${P2}"));
		File checkedOut = folder.newFolder("checkout");
		mql(context, "checkout bus ${P2} format generic file P-2_hg-2.pdf " + checkedOut);
		// The renamed file still holds the text hinge.pdf, so the rename keeps the original
		// content.
		assertEquals("hinge.pdf", new String(Files.readAllBytes(new File(checkedOut, "P-2_hg-2.pdf").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void checkedInFileIsRenamedWithItsDerivedOutputAndWaitingQueueObject() throws Exception {
		// The sync activity gets the Derived Output relationship and type, followed by a queue
		// activity for processor PDF. The script also builds derived output DO-9 with description
		// draft.doc, a queue object Q-1 for draft.doc, and FILENAME_ORIGINAL set to draft.doc, as
		// if draft.doc had just been checked in.
		mql(context, trigger("Checkin_Part") + activity(ACTION, "Checkin_Part", 1, SYNC, "Sync",
				"drlDerivedOutputRelationshipName", "Derived Output", "drlDerivedOutputTypeSymbolicName", "type_DerivedOutput")
				+ activity(ACTION, "Checkin_Part", 2, "DRLTools Create Queue Object Activity", "Queue", "drlProcessor", "PDF")
				+ "checkin bus ${P1} format generic append " + file("draft.doc") + "\n"
				+ "checkin bus ${P1} format generic append " + file("other.doc") + "\n"
				+ "add bus \"Derived Output\" DO-9 - vault 3dxtools policy \"Derived Output\" description draft.doc\n"
				+ "checkin bus \"Derived Output\" DO-9 - format generic " + file("draft.pdf") + "\n"
				+ "connect bus ${P1} relationship \"Derived Output\" to \"Derived Output\" DO-9 -\n"
				+ "add bus \"DRLTools Processor System Queue Object\" Q-1 - vault 3dxtools policy DRLTools drlProcessor PDF drlFileName draft.doc\n"
				+ "connect bus ${P1} relationship \"DRLTools Processor System Queue Object Relationship\" to"
				+ " \"DRLTools Processor System Queue Object\" Q-1 -\n"
				+ "set env FILENAME_ORIGINAL draft.doc\n");

		runTrigger(context, "Checkin", "${P1}");

		// only the checked-in file is renamed; the queue activity after it sees the new name
		assertEquals("P-1.doc,other.doc", files("${P1}"));
		// The derived output's description and Title take the new name, and its own file is
		// renamed to the object's name with its pdf extension kept.
		assertEquals("P-1.doc|P-1.doc|P-1.pdf", mql(context, "print bus \"Derived Output\" DO-9 - select description attribute[Title] format.file.name dump |"));
		// The queue object's file name follows the rename.
		assertEquals("P-1.doc", mql(context, "print bus \"DRLTools Processor System Queue Object\" Q-1 - select attribute[drlFileName] dump"));
		// The environment variable is updated as well, so activities later in the same run read
		// P-1.doc.
		assertEquals("P-1.doc", mql(context, "get env FILENAME_ORIGINAL"));
	}

	/**
	 * The server's number generator program as a JPO: args generator, "", policy, "Null", vault, "", type (symbolic
	 * names); makes DO-n of the type and answers "0|id".
	 */
	public static class NumberGenerator {
		/**
		 * Number of derived outputs made, shared by every call; it is incremented before use, so
		 * the first name is DO-1.
		 */
		private static int next;

		/**
		 * args[6] and args[2] are symbolic names that PropertyUtil turns into the type and policy,
		 * and args[4] is the vault. The object is added with revision - and then looked up by type
		 * and name to build the answer 0|id.
		 */
		public String create(Context context, String[] args) throws Exception {
			String type = PropertyUtil.getSchemaProperty(args[6]);
			String name = "DO-" + (++next);
			MqlUtil.mqlCommand(context, "add bus $1 $2 - vault $3 policy $4", type, name, args[4], PropertyUtil.getSchemaProperty(args[2]));
			return "0|" + MqlUtil.mqlCommand(context, "print bus $1 $2 - select id dump", type, name);
		}
	}
}
