/*
 * Tests how drJPOTestingUtility captures and replays a JPO call. setUp gets a session from
 * drJPOInteractionJobData.fresh and points java.io.tmpdir at a new temporary folder, where the
 * utility writes its files. tearDown restores the old value. The first test saves the input and
 * output of a call and checks the written XML, reports and HTML. It then loads the input in a new
 * session and checks both the arguments and the restored EVENT value. The second test checks the
 * message given when the file to load is not there.
 */
package com.valrevex.drv6tools.jpointeraction;

import static com.valrevex.drv6tools.jpointeraction.drJPOInteractionJobData.map;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.testsupport.EnoviaStore;

import matrix.db.Context;
import matrix.db.JPO;

/**
 * Capture and replay of a JPO call: a program saves its packed arguments with the RPE values of the call, and its
 * result (with an HTML view); a test run loads the arguments back, the RPE values set again.
 */
public class drJPOTestingUtilityJobTest {

	private Context context;
	private File dir;
	/**
	 * The original value is kept so tearDown can restore it for later tests.
	 */
	private String tmp = System.getProperty("java.io.tmpdir");

	@Before
	public void setUp() throws Exception {
		context = drJPOInteractionJobData.fresh();
		dir = Files.createTempDirectory("capture").toFile();
		// Redirecting the property sends each test's capture files into its own folder, where read
		// finds them.
		System.setProperty("java.io.tmpdir", dir.getPath());
	}

	@After
	public void tearDown() {
		System.setProperty("java.io.tmpdir", tmp);
	}

	private String read(String name) throws Exception {
		// Reads a file written into the capture folder as UTF-8 text.
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void capturedArgumentsAndEnvironmentAreLoadedBackForARun() throws Exception {
		mql(context, "set env EVENT Modify");
		// A password is set so the check below can show that it is not written into the capture.
		context.setPassword("secret");
		// The arguments are packed as a JPO receives them, with objectId taken from the
		// environment value P1.
		String[] args = JPO.packArgs(map("objectId", mql(context, "get env P1"), "languageStr", "en"));

		drJPOTestingUtility.saveInputArguments(context, args, "drWebFormHelperJPO", "rangeFromQuery");
		// The output of two strings is saved. Its HTML view turns the relative link
		// ../common/x.jsp into an absolute link on the client URL, as checked below.
		drJPOTestingUtility.saveOutputArguments(context, new Vector<String>(Arrays.asList("<a href=\"../common/x.jsp\">x</a>", "y")),
				"drWebFormHelperJPO", "rangeFromQuery", true);

		assertTrue(read("drWebFormHelperJPO_rangeFromQuery_input.xml").contains("<className>drWebFormHelperJPO</className>"));
		assertFalse(read("drWebFormHelperJPO_rangeFromQuery_input.xml").contains("secret"));
		// Report lines show the index padded to three places and the value between > and <.
		assertTrue(read("drWebFormHelperJPO_rangeFromQuery_input_report.txt").contains("Inputs (  0) > languageStr: >en<"));
		assertTrue(read("drWebFormHelperJPO_rangeFromQuery_output_report.txt").contains("Outputs (  1): >y<"));
		assertTrue(read("drWebFormHelperJPO_rangeFromQuery_output.html").contains(
				"<table><tr><td><a href=\"http://localhost:8080/enovia/common/x.jsp\">x</a></td>\n</tr>\n<tr><td>y</td>\n</tr>\n</table>"));

		// a new session, as the test run has
		Context run = EnoviaStore.fresh();
		// Loading in a new session also sets the saved environment values in that session again.
		String[] loaded = drJPOTestingUtility.getLoadInputArguments(new drContext(run),
				new File(dir, "drWebFormHelperJPO_rangeFromQuery_input.xml").getPath());

		// The unpacked maps are compared, not the packed strings.
		assertEquals(JPO.unpackArgs(args), JPO.unpackArgs(loaded));
		assertEquals("Modify", mql(run, "get env EVENT"));
	}

	@Test
	public void loadingAFileThatIsNotThereFails() throws Exception {
		try {
			drJPOTestingUtility.getLoadInputArguments(new drContext(context), new File(dir, "none_input.xml").getPath());
			fail("no file");
		} catch (drApplicationException e) {
			// The message names the exact path that was given.
			assertEquals("Failed to find file " + new File(dir, "none_input.xml").getPath(), e.getMessage());
		}
	}
}
