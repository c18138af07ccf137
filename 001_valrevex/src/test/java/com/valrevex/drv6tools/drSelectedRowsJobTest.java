/*
 * Calls Operations.exec with eFunctionType.server for the connect, disconnect and deleteCADObject
 * operations, passing request parameters in the form the command page sends. setUp builds three
 * Parts, a C-1 CAD Model with subcomponents C-2 and C-3, and the DeleteCADSettings object, and
 * keeps every object id in a field. Each test checks the Result's code, type and output, then
 * reads the store back with mql. exec fixes the arguments shared by all calls, and params builds
 * the parameter map from a relationship name and selected rows.
 */
package com.valrevex.drv6tools;

import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.valrevex.testsupport.EnoviaStore;

import matrix.db.Context;

/**
 * Server commands on the selected rows of a table, as the command page starts them: Operations.exec with operation
 * connect, disconnect or deleteCADObject on Op_Server, request parameters emxTableRowId (relId|targetId|sourceId|page,row)
 * and relationship; deleteCADObject follows its DeleteCADSettings configuration object.
 */
public class drSelectedRowsJobTest {

	private Context context;
	/**
	 * Ids of the objects made in setUp, refreshed for each test because JUnit runs every test on a
	 * new instance.
	 */
	private String a1, p1, p2, c1, c2, c3;

	@Before
	public void setUp() throws Exception {
		context = EnoviaStore.fresh();
		// DeleteCADSettings allows deletion only in "In Work", and its CAD Model_EXPAND command
		// lists what is deleted along with a CAD Model. For C-1 that is C-2 and C-3 through CAD
		// SubComponent.
		mql(context, "add type \"Part\" attribute \"Title\";\n"
				+ "add policy \"Engineering\" type \"Part\" state \"Preliminary\" state \"Released\" sequence 'A,B,C';\n"
				+ "add relationship \"EBOM\" from type \"Part\" to type \"Part\";\n"
				+ "add type \"CAD Model\";\n"
				+ "add type \"Change Action\";\n"
				+ "add policy \"CAD\" type \"CAD Model\",\"Change Action\" state \"In Work\" state \"Released\" sequence '1,2,3';\n"
				+ "add relationship \"CAD SubComponent\" from type \"CAD Model\" to type \"CAD Model\";\n"
				+ "add relationship \"Proposed Activities\" from type \"Change Action\" to type all;\n"
				+ "add bus \"Part\" \"A-1\" \"A\" vault \"3dxtools\" policy \"Engineering\";\n"
				+ "add bus \"Part\" \"P-1\" \"A\" vault \"3dxtools\" policy \"Engineering\";\n"
				+ "add bus \"Part\" \"P-2\" \"A\" vault \"3dxtools\" policy \"Engineering\";\n"
				+ "add bus \"CAD Model\" \"C-1\" \"1\" vault \"3dxtools\" policy \"CAD\";\n"
				+ "add bus \"CAD Model\" \"C-2\" \"1\" vault \"3dxtools\" policy \"CAD\";\n"
				+ "add bus \"CAD Model\" \"C-3\" \"1\" vault \"3dxtools\" policy \"CAD\";\n"
				+ "connect bus \"CAD Model\" \"C-1\" \"1\" relationship \"CAD SubComponent\" to \"CAD Model\" \"C-2\" \"1\";\n"
				+ "connect bus \"CAD Model\" \"C-1\" \"1\" relationship \"CAD SubComponent\" to \"CAD Model\" \"C-3\" \"1\";\n"
				// allowed states in drlArg1, per type an expand giving the related objects to delete with it
				+ "add bus \"DRLTools General Configuration Object\" \"DeleteCADSettings\" \"1\" vault \"3dxtools\" policy \"DRLTools\""
				+ " drlArg1 \"In Work\" drlMultilineArg1 \"CAD Model_EXPAND=expand bus ${ID} from relationship 'CAD SubComponent' select bus id dump |\";");
		a1 = id("Part A-1 A");
		p1 = id("Part P-1 A");
		p2 = id("Part P-2 A");
		c1 = id("\"CAD Model\" C-1 1");
		c2 = id("\"CAD Model\" C-2 1");
		c3 = id("\"CAD Model\" C-3 1");
	}

	@Test
	public void connectJoinsEachRowsSourceToItsTargetThenDisconnectRemovesTheSelectedConnections() throws Exception {
		// Each row is relId|target|source|page,row with an empty relId, because nothing is
		// connected yet; each row connects its source a1 to its target.
		Result connected = exec("connect", a1, params("EBOM", "|" + p1 + "|" + a1 + "|0,0", "|" + p2 + "|" + a1 + "|0,1"));

		assertEquals(0, connected.code);
		assertEquals(Result.eResultType.refresh, connected.type);
		assertEquals("Connected Part, A-1, A to Part, P-1, A using EBOM\nConnected Part, A-1, A to Part, P-2, A using EBOM\n", connected.output);
		// sorted makes the check independent of the order in which the store lists the two
		// connections.
		assertEquals("P-1,P-2", sorted(mql(context, "print bus " + a1 + " select from[EBOM].to.name dump ,")));

		// Disconnect needs the existing connection id as the row's first field and no relationship
		// parameter.
		String rel = mql(context, "print bus " + p1 + " select to[EBOM].id dump");
		Result disconnected = exec("disconnect", a1, params(null, rel + "|" + p1 + "|" + a1 + "|0,0"));

		assertEquals(Result.eResultType.refresh, disconnected.type);
		assertEquals("Disconnected EBOM from Part, A-1, A to Part, P-1, A\n", disconnected.output);
		assertEquals("P-2", mql(context, "print bus " + a1 + " select from[EBOM].to.name dump ,"));
	}

	@Test
	public void connectWithARelationshipTheSchemaLacksConnectsNothingAndReportsCode1() throws Exception {
		// With an unknown relationship, neither row is connected; code 1 comes with an empty from
		// list on a1.
		Result r = exec("connect", a1, params("No Such Relationship", "|" + p1 + "|" + a1 + "|0,0", "|" + p2 + "|" + a1 + "|0,1"));

		assertEquals(1, r.code);
		assertEquals("", mql(context, "print bus " + a1 + " select from.id dump"));
	}

	@Test
	public void deleteCADObjectDeletesTheObjectAndWhatItsTypesExpandFindsThenGoesHome() throws Exception {
		// No rows are selected, so the page object c1 is the one deleted, together with C-2 and
		// C-3 found by its expand, leaving no CAD Model at all.
		Result r = exec("deleteCADObject", c1, params(null));

		assertEquals(Result.eResultType.homePage, r.type);
		assertEquals("", mql(context, "temp query bus \"CAD Model\" * * dump"));
	}

	@Test
	public void deleteCADObjectKeepsObjectsOutsideTheAllowedStatesWithSeveralRevisionsOrProposedInAChange() throws Exception {
		// Three obstacles: C-2 is promoted out of "In Work", C-3 gains a second revision, and C-1
		// is proposed in change CA-1. Each delete below is expected to be refused with noaction.
		mql(context, "promote bus " + c2 + ";\n"
				+ "revise bus " + c3 + " to 2;\n"
				+ "add bus \"Change Action\" \"CA-1\" \"1\" vault \"3dxtools\" policy \"CAD\";\n"
				+ "connect bus \"Change Action\" \"CA-1\" \"1\" relationship \"Proposed Activities\" to \"CAD Model\" \"C-1\" \"1\";");

		for (String id : new String[] { c1, c2, c3 }) {
			Result r = exec("deleteCADObject", id, params(null));
			assertEquals(Result.eResultType.noaction, r.type);
			assertEquals("All the requirements are not satisfied to delete an object\n", r.output);
		}
		// With a row selected, the row's target C-2 is the object tried; the result is refresh,
		// and the message names the object.
		Result rows = exec("deleteCADObject", a1, params(null, "|" + c2 + "|" + a1 + "|0,0"));
		assertEquals(Result.eResultType.refresh, rows.type);
		assertEquals("All the requirements are not satisfied to delete an object for C-2\n", rows.output);
		// Query lines of the form "CAD Model,C-1,1" become "C-1 1", joined by commas and sorted,
		// so all four objects, including C-3 revision 2, must still exist.
		assertEquals("C-1 1,C-2 1,C-3 1,C-3 2", sorted(mql(context, "temp query bus \"CAD Model\" * * dump ,").replace("CAD Model,", "").replace(",", " ").replace("\n", ",")));
	}

	/**
	 * Every test passes the server function type, an empty key and false; objectId plays the
	 * page's current object.
	 */
	private Result exec(String operation, String objectId, Map<String, String[]> parameters) {
		return new Operations().exec(context, objectId, null, operation, false, eFunctionType.server, "", parameters);
	}

	/**
	 * The rows become the emxTableRowId array, which is empty when no row is given; the
	 * relationship entry is left out when relationship is null, as disconnect and deleteCADObject
	 * use it.
	 */
	private static Map<String, String[]> params(String relationship, String... rows) {
		Map<String, String[]> map = new HashMap<String, String[]>();
		map.put("emxTableRowId", rows);
		if (relationship != null) {
			map.put("relationship", new String[] { relationship });
		}
		return map;
	}

	/**
	 * tnr is a type, name and revision as MQL expects them, quoted where a part contains spaces.
	 */
	private String id(String tnr) throws Exception {
		return mql(context, "print bus " + tnr + " select id dump");
	}

	/**
	 * Splits on commas, sorts and rejoins, so "P-2,P-1" becomes "P-1,P-2".
	 */
	private static String sorted(String list) {
		String[] values = list.split(",");
		java.util.Arrays.sort(values);
		return String.join(",", values);
	}
}
