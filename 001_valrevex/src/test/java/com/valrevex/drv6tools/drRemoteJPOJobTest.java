/*
 * Drives drBusinessObject and drSequenceNumberActivity through a client drContext, made from a
 * host URL, user and password, that passes work to the server instead of acting on the store
 * itself. setUp builds a fresh server store with its users and a Part schema, and each test acts
 * through the client and then reads the outcome with mql on the server context. One test runs
 * deleteHistory on a server-side drContext for comparison. The last test calls drV6ToolsJPO
 * directly with JPO.invoke to check how it rejects packed maps that lack required values.
 */
package com.valrevex.drv6tools;

import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

import com.valrevex.drv6tools.activities.drSequenceNumberActivity;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.testsupport.EnoviaStore;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

/**
 * A drContext(host, user, password) is a client connection: drBusinessObject create/save/revise/delete history and
 * sequence numbers go to the server through program drV6ToolsJPO with packed-argument maps.
 */
public class drRemoteJPOJobTest {

	/**
	 * Passing this host to drContext makes it a client connection, as isClientConnection confirms
	 * below.
	 */
	private static final String HOST = "http://localhost:8080/enovia";

	private Context server;

	@Before
	public void setUp() throws Exception {
		server = EnoviaStore.fresh();
		// SERVER_USERS supplies the "creator" person that the client signs in as with an empty
		// password.
		mql(server, drTriggerJobData.SERVER_USERS
				+ "add type \"Part\" attribute \"Title\";\n"
				+ "add policy \"Part Policy\" type \"Part\" state \"Preliminary\" state \"Released\" sequence 'A,B,C';\n"
				+ "add relationship \"Part Composition\" from type \"Part\" to type \"Part\";");
	}

	@Test
	public void clientCreateSaveReviseAndDeleteHistoryLandInTheStoreThroughTheRemotePrograms() throws Exception {
		drContext client = new drContext(HOST, "creator", "");
		assertTrue(client.isClientConnection());

		// Neither part exists yet, so each save creates it; Title and description must arrive
		// together, as checked for P-1 below.
		for (String name : new String[] { "P-1", "P-2" }) {
			drBusinessObject part = new drBusinessObject(client, "Part", name, "A", "3dxtools");
			part.setValue("Title", "Title of " + name);
			part.setDescription("made by the client");
			part.save(); // createRemote, then saveRemote
		}
		drBusinessObject p2 = new drBusinessObject(client, "Part", "P-2", "A", "3dxtools");
		p2.setValue("Title", "changed");
		p2.save(); // saveRemote
		drBusinessObject composee = new drBusinessObject(client, "Part", "P-3", "A", "");
		composee.CreateAsComposee("Part Policy", p2, "Part Composition"); // createAsComposeeRemote
		// The revision's id as the client returns it must match the id the server reports for P-2
		// B.
		drBusinessObject p2B = p2.revise("B", "", true, false); // runMQLCommandRemote

		// "Preliminary" is the first state of Part Policy, so the new object starts there.
		assertEquals("Title of P-1|made by the client|Preliminary", mql(server, "print bus Part P-1 A select attribute[Title] description current dump |"));
		assertEquals("changed|made by the client", mql(server, "print bus Part P-2 A select attribute[Title] description dump |"));
		assertEquals("P-3", mql(server, "print bus Part P-2 A select from[Part Composition].to.name dump"));
		assertEquals(mql(server, "print bus Part P-2 B select id dump"), p2B.getObjectID());

		// A server-side modify after creation; deleteHistory("modify", true) from the client must
		// drop only that entry and keep the Title set at creation.
		mql(server, "modify bus Part P-1 A Title \"second\"");
		new drBusinessObject(client, "Part", "P-1", "A", "3dxtools").deleteHistory("modify", true); // deleteHistoryRemote
		String history = mql(server, "print bus Part P-1 A select history dump |");
		assertTrue(history, history.contains("Title: Title of P-1") && !history.contains("Title: second"));
	}

	@Test
	public void serverDeleteOfAllHistoryKeepsLaterChangesRecorded() throws Exception {
		mql(server, "add bus Part P-1 A vault 3dxtools policy \"Part Policy\" Title first");
		// Server-side deleteHistory with an empty filter clears all history; the modify below is
		// still recorded afterwards.
		new drBusinessObject(new drContext(server), "Part", "P-1", "A", "3dxtools").deleteHistory("", false);
		mql(server, "modify bus Part P-1 A Title second");
		String history = mql(server, "print bus Part P-1 A select history dump |");
		assertTrue(history, !history.contains("Title: first") && history.contains("Title: second"));
	}

	@Test
	public void clientSequenceNumberIsCalculatedByTheServerFromTheActivityCounter() throws Exception {
		// The counter starts at 41 and the settings ask for a width of 5, pad character 0 and
		// prefix PRT-. The next value is 41+1=42, padded to 00042, giving PRT-00042, and then 43,
		// giving PRT-00043. The counter attribute is left at 43.
		mql(server, "add attribute \"VPLMsys/AutoNamingValue\" type string default '';\n"
				+ "add type \"VPLMCounter\" attribute \"VPLMsys/AutoNamingValue\";\n"
				+ "add policy \"Counter\" type \"VPLMCounter\" state \"Exists\";\n"
				+ "add bus \"VPLMCounter\" \"PartCounter\" \"1\" vault \"3dxtools\" policy \"Counter\" \"VPLMsys/AutoNamingValue\" 41;\n"
				+ "add bus \"DRLTools Sequence Number Activity\" \"Part Number\" \"1\" vault \"3dxtools\" policy \"DRLTools\" drlNumberGeneratorName \"PartCounter\" "
				+ "drlSettings \"USE_VPLMCOUNTER=true\nVPLMCOUNTER_PADDING=5\nVPLMCOUNTER_PADDING_CHAR=0\nVPLMCOUNTER_PREFIX=PRT-\";");
		// Given a host, this object acts as a client, so the sequence number is worked out by the
		// server.
		drlToolsEnoviaObject client = new drlToolsEnoviaObject(HOST, "creator", "", "", "", false, false, false);
		String activityId = mql(server, "print bus \"DRLTools Sequence Number Activity\" \"Part Number\" 1 select id dump");

		assertEquals("PRT-00042", new drSequenceNumberActivity(client, activityId).CalculateSequenceNumber(false));
		assertEquals("PRT-00043", new drSequenceNumberActivity(client, activityId).CalculateSequenceNumber(false));
		// The server's counter holds the last number handed out, which shows that both calls
		// advanced the stored value.
		assertEquals("43", mql(server, "print bus VPLMCounter PartCounter 1 select attribute[VPLMsys/AutoNamingValue] dump"));
	}

	@Test
	public void remoteProgramsRefuseAPackedMapWithoutItsRequiredValues() throws Exception {
		// The map carries a name but no type, so createRemote must refuse it; the query at the end
		// confirms that no P-9 was created.
		HashMap<String, String> noType = new HashMap<String, String>();
		noType.put("name", "P-9");
		assertRefused("createRemote", noType, "CreateRemote Failed: Type Value not set");
		assertRefused("runMQLCommandRemote", new HashMap<String, String>(), "runMQLCommandRemote Failed: mqlCommand Value not set");
		assertEquals("", mql(server, "temp query bus Part P-9 * select id dump"));
	}

	/**
	 * Calls the method as a client would, with a packed argument map. fail throws an
	 * AssertionError, which this catch does not take, so an accepted call fails the test, while a
	 * MatrixException must carry exactly the expected message.
	 */
	private void assertRefused(String method, HashMap<String, String> args, String message) throws Exception {
		try {
			JPO.invoke(server, "drV6ToolsJPO", null, method, JPO.packArgs(args), String.class);
			fail(method + " accepted " + args);
		} catch (MatrixException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
