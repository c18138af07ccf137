/*
 * Checks the status icon method against a store of one CAD drawing, its Derived Output Settings,
 * and two queue objects connected to it: a processed PDF one and a failed STEP one. Each test
 * builds the method's argument map with field and calls the program in one of two ways: through an
 * MQL execute with packed arguments, or directly through run. It then compares the HTML that comes
 * back. The field's settings pick the processor whose queue object counts, whether a processed
 * icon shows, and whether a failure links to its queue object for members of the admin role.
 */
package com.valrevex.drv6tools.jpointeraction;

import static com.valrevex.drv6tools.jpointeraction.drJPOInteractionJobData.map;
import static com.valrevex.drv6tools.jpointeraction.drJPOInteractionJobData.packed;
import static com.valrevex.drv6tools.jpointeraction.drJPOInteractionJobData.run;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

import matrix.db.Context;

/**
 * The viewer URL preprocessor behind the status icon field program: for an object whose type has Derived Output
 * Settings that check the queue, the icon of its newest queue object of the processors the field names.
 */
public class drViewerURLPreprocessorJobTest {

	/**
	 * The program both ways of calling use, named by its class.
	 */
	private static final String PROGRAM = "com.valrevex.drv6tools.drlToolsEnoviaObject";

	private Context context;
	private String c1;

	@Before
	public void setUp() throws Exception {
		// Each test starts from a fresh store, so the objects below exist once per test.
		context = drJPOInteractionJobData.fresh();
		// The settings object is named after the type it serves. Its failure message holds
		// ${NAME}, which the second test shows read as C-1. The two queue objects differ only in
		// processor and status, so the processor named in the field picks one of them. The admin
		// role starts with no members.
		mql(context, "add type \"CAD Drawing\";\nadd policy \"CAD\" type \"CAD Drawing\" state \"In Work\";\n"
				+ "add bus \"CAD Drawing\" \"C-1\" \"1\" vault \"3dxtools\" policy \"CAD\";\n"
				+ "add bus \"DRLTools Derived Output Settings\" \"CAD Drawing\" \"1\" vault \"3dxtools\" policy \"DRLTools\""
				+ " drlCheckForWaitingQueueObject True drlMessageIfFailedQueueObjectFound \"Viewer file of ${NAME} failed\""
				+ " drlIconIfFailedQueueObjectFound \"images/failed.png\""
				+ " drlSettings \"PROCESSED_ICON_PATH=images/done.png\nMESSAGE_IF_PROCESSED_QUEUE_OBJECT=Viewer file ready\";\n"
				+ "add bus \"DRLTools Processor System Queue Object\" \"Q-1\" \"1\" vault \"3dxtools\" policy \"DRLTools\""
				+ " drlProcessor PDF drlStatus \"Processed\";\n"
				+ "add bus \"DRLTools Processor System Queue Object\" \"Q-2\" \"1\" vault \"3dxtools\" policy \"DRLTools\""
				+ " drlProcessor STEP drlStatus \"Processing Failed\";\n"
				+ "connect bus \"CAD Drawing\" \"C-1\" \"1\" relationship \"DRLTools Processor System Queue Object Relationship\""
				+ " to \"DRLTools Processor System Queue Object\" \"Q-1\" \"1\";\n"
				+ "connect bus \"CAD Drawing\" \"C-1\" \"1\" relationship \"DRLTools Processor System Queue Object Relationship\""
				+ " to \"DRLTools Processor System Queue Object\" \"Q-2\" \"1\";\n"
				+ "add role \"DRLTools Admin\"");
		// The id of C-1, passed as the request's objectId.
		c1 = mql(context, "print bus \"CAD Drawing\" C-1 1 select id dump");
	}

	private HashMap<?, ?> field(Object... settings) {
		// The argument shape the method reads: requestMap holds the object id, and fieldMap holds
		// the field's settings built from the alternating key and value arguments.
		return map("requestMap", map("objectId", c1), "fieldMap", map("settings", map(settings)));
	}

	@Test
	public void statusIconShowsTheProcessedQueueObjectOfTheNamedProcessor() throws Exception {
		// Run through MQL, the method's return value comes back as printed text.
		String icon = mql(context, "execute program " + PROGRAM + " -method getStatusIcon "
				+ packed(field("dr show status for processors", "PDF", "dr show processed icon", "true")));

		assertEquals("<a href=\"javascript:alert('Viewer file ready');\"><img src=\"images/done.png\" border='0' alt=\"Viewer\""
				+ " title=\"Viewer\"></img></a>&#160;", icon);
		// without the processed icon a processed queue object shows nothing
		assertEquals("", run(context, PROGRAM, "getStatusIcon", field("dr show status for processors", "PDF")));
	}

	@Test
	public void failedQueueObjectLinksToItselfOnlyForAdministrators() throws Exception {
		// STEP picks Q-2, the failed queue object, with both link settings on.
		HashMap<?, ?> field = field("dr show status for processors", "STEP", "dr icon link to queue object on failure", "true",
				"dr icon link to queue object for admin", "true");
		String failed = "<a href=\"javascript:alert('Viewer file of C-1 failed');\"><img src=\"images/failed.png\" border='0'"
				+ " alt=\"Viewer\" title=\"Viewer\"></img></a>&#160;";

		// The role still has no members, so the icon only alerts the failure message, with ${NAME}
		// filled in as C-1.
		assertEquals(failed, run(context, PROGRAM, "getStatusIcon", field));

		// After creator joins the role, the same field gives a 575 by 575 dialog link to Q-2's
		// tree page, and the trailing &#160; is gone.
		mql(context, "modify role \"DRLTools Admin\" assign person creator");
		assertEquals("<a href='javascript:showNonModalDialog(\"../common/emxTree.jsp?objectId="
				+ mql(context, "print bus \"DRLTools Processor System Queue Object\" Q-2 1 select id dump")
				+ "\",575,575)'><img src=\"images/failed.png\" border='0' alt=\"Viewer\" title=\"Viewer\"></img></a>",
				run(context, PROGRAM, "getStatusIcon", field));
	}
}
