/*
 * Tests the new-from-template activity. setUp makes two Template objects, each holding one text
 * file, and links them to activity Spec File with filters br and hg. The activity's filter
 * ${Code~left:2} picks the template whose link filter matches, and that file is checked into the
 * object as ${name}-spec with the template's extension. Tests run it by trigger, by server
 * command, and on a version object.
 */
package com.valrevex.drv6tools.activities;

import static com.valrevex.drv6tools.drTriggerJobData.ACTION;
import static com.valrevex.drv6tools.drTriggerJobData.dependant;
import static com.valrevex.drv6tools.drTriggerJobData.link;
import static com.valrevex.drv6tools.drTriggerJobData.trigger;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

import com.valrevex.drv6tools.Op_Server;
import com.valrevex.drv6tools.Result;

/**
 * New from template (drNewFromTemplateActivty) run by a trigger: the files of the templates whose filter matches
 * the activity's parsed filter are checked into the object under a name from its settings.
 */
public class drNewFromTemplateJobTest extends drActivityJobData {

	private static final String TEMPLATE = "DRLTools New From Template Activity";

	/**
	 * drlCheckForFiles with extension txt makes the activity skip objects that already hold a txt
	 * file.
	 */
	@Before
	public void setUp() throws Exception {
		// two templates with a file each, linked with filters br and hg
		mql(context, "add type Template\nadd policy Template type Template state Exists\n"
				+ "add bus Template T-BR 1 vault 3dxtools policy Template\nadd bus Template T-HG 1 vault 3dxtools policy Template\n"
				+ "checkin bus Template T-BR 1 format generic " + file("bracket.txt", "bracket template") + "\n"
				+ "checkin bus Template T-HG 1 format generic " + file("hinge.txt", "hinge template") + "\n"
				+ trigger("Modify_Part")
				+ activity(ACTION, "Modify_Part", 1, TEMPLATE, "Spec File", "drlFilter", "${Code~left:2}", "drlFileName", "${name}-spec",
						"drlCheckForFiles", "TRUE", "drlCheckForFilesWithExtensions", "txt")
				+ link(TEMPLATE, "Spec File", "DRLTools New From Template Activity Template Relationship", "Template", "T-BR", "drlFilter", "br")
				+ link(TEMPLATE, "Spec File", "DRLTools New From Template Activity Template Relationship", "Template", "T-HG", "drlFilter", "hg"));
	}

	@Test
	public void eachObjectGetsTheFileOfItsTemplateOnce() throws Exception {
		// P1's Code br-17 gives filter br and template T-BR; P2's hg-2 gives hg and template T-HG.
		runTrigger(context, "Modify", "${P1}");
		runTrigger(context, "Modify", "${P2}");
		// a txt file is there now, so a second run adds none
		runTrigger(context, "Modify", "${P1}");

		// A single file per object shows that the repeat run on P1 added nothing.
		assertEquals("P-1-spec.txt", mql(context, "print bus ${P1} select format[generic].file.name dump |"));
		assertEquals("P-2-spec.txt", mql(context, "print bus ${P2} select format[generic].file.name dump |"));
		File out = folder.newFolder("out");
		mql(context, "checkout bus ${P2} format generic file P-2-spec.txt " + out.getPath());
		// The content shows that P2 received the hinge template rather than the bracket one.
		assertEquals("hinge template", new String(Files.readAllBytes(new File(out, "P-2-spec.txt").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void serverCommandFiltersTheTemplatesForEachSelectedRow() throws Exception {
		// Reuses the Spec File activity from setUp under a new trigger Spec_Part, so the server
		// command Spec runs it.
		mql(context, trigger("Spec_Part") + dependant(ACTION, "Spec_Part", 1, TEMPLATE, "Spec File"));
		String p1 = mql(context, "print bus ${P1} select id dump");

		// The selected rows P1 and P2 are filtered separately, so each gets its own template.
		Result result = new Op_Server("Spec", new HashMap<String, String[]>(), null).RunDRToolsServerCommandActionTrigger(context,
				p1, p1 + "," + mql(context, "print bus ${P2} select id dump"));

		assertEquals(result.message, 0, result.code);
		File out = folder.newFolder("out");
		// Checking out the whole generic format of both objects into one folder works because
		// their file names differ.
		mql(context, "checkout bus ${P1} format generic " + out.getPath() + "\ncheckout bus ${P2} format generic " + out.getPath());
		assertEquals("bracket template", new String(Files.readAllBytes(new File(out, "P-1-spec.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals("hinge template", new String(Files.readAllBytes(new File(out, "P-2-spec.txt").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void versionObjectsGetNoTemplateFiles() throws Exception {
		// Adds the Is Version Object attribute to Part and sets it to True on P1.
		mql(context, "modify type Part add attribute \"Is Version Object\"\n"
				+ "modify bus ${P1} \"Is Version Object\" True");

		runTrigger(context, "Modify", "${P1}");

		// No file was checked in, because the activity skips version objects.
		assertEquals("", mql(context, "print bus ${P1} select format[generic].file.name dump |"));
	}

	/**
	 * Writes the given text and returns the path string, ready to splice into an MQL checkin
	 * command.
	 */
	private String file(String name, String text) throws Exception {
		File file = folder.newFile(name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}
}
