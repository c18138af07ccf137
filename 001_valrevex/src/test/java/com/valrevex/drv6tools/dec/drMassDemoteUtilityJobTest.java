/*
 * Exercises drMassDemoteUtility on a CAD structure: product A-1 holds part P-1, and P-1 is linked
 * to drawing W-1. Each is a main object in Approved with its own version object. setUp loads the
 * schema, the structure and the configuration object, whose drlMultilineArg1 holds the XML
 * settings. Each test calls massDemote with a row string and a comments map, then checks the
 * SUCCESS flag, the REPORT text and the states left in the store. One test also calls
 * retrieveRelatedDocuments directly.
 */
package com.valrevex.drv6tools.dec;

import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.matrixone.apps.domain.util.MapList;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.testsupport.EnoviaStore;

import matrix.db.Context;
import matrix.db.JPO;

/**
 * Mass demote of a CAD structure as the demote page calls it: the selected table rows, the reviewers' comments
 * per object id; the settings in 3dxtools_MassDemote_Configuration and the CAD integration's registry and global
 * configuration (finalized state Release). Product A-1 holds part P-1 (CAD SubComponent), drawing W-1 shows P-1
 * (Associated Drawing); each is a CDM document with a version object (env A, P, W).
 */
public class drMassDemoteUtilityJobTest {

	/**
	 * Both relationships and the DOCUMENTS policies used by the utility; the registry maps
	 * MxCATIAV5 to the MxCATIAV5-GCO object, whose IEF-FinalizationState 'Design TEAM
	 * Definition|Release' marks Release as the finalized state of that policy.
	 */
	private static final String CAD_SCHEMA =
			"add attribute \"CAD Type\" type string default '';\n"
			+ "add attribute \"Reviewers Comments\" type string default '';\n"
			+ "add attribute \"IEF-RegistryData\" type string default '';\n"
			+ "add attribute \"IEF-FinalizationState\" type string default '';\n"
			+ "add type \"DOCUMENTS\" attribute \"Is Version Object\" attribute \"Title\" attribute \"CAD Type\" attribute \"Reviewers Comments\";\n"
			+ "add type \"CATProduct\" derived \"DOCUMENTS\";\nadd type \"CATPart\" derived \"DOCUMENTS\";\nadd type \"CATDrawing\" derived \"DOCUMENTS\";\n"
			+ "add type \"IEF-GlobalRegistry\" attribute \"IEF-RegistryData\";\n"
			+ "add type \"MxCATIAV5-GlobalConfig\" attribute \"IEF-FinalizationState\";\n"
			+ "add policy \"Design TEAM Definition\" type \"DOCUMENTS\" state \"Preliminary\" state \"Review\" state \"Approved\" state \"Release\";\n"
			+ "add policy \"Version\" type \"DOCUMENTS\" state \"Exists\";\n"
			+ "add policy \"IEF\" type \"IEF-GlobalRegistry\",\"MxCATIAV5-GlobalConfig\" state \"Exists\";\n"
			+ "add relationship \"CAD SubComponent\" from type \"DOCUMENTS\" to type \"DOCUMENTS\";\n"
			+ "add relationship \"Associated Drawing\" from type \"DOCUMENTS\" to type \"DOCUMENTS\";\n"
			+ "add bus \"IEF-GlobalRegistry\" \"IEF-GlobalRegistry\" \"-\" vault \"3dxtools\" policy \"IEF\" \"IEF-RegistryData\""
			+ " \"<integrationregistry><integration name='MxPro' defaultGCOName='MxPro-GCO'/>"
			+ "<integration name='MxCATIAV5' defaultGCOName='MxCATIAV5-GCO'/></integrationregistry>\";\n"
			+ "add bus \"MxCATIAV5-GlobalConfig\" \"MxCATIAV5-GCO\" \"TEAM\" vault \"3dxtools\" policy \"IEF\" \"IEF-FinalizationState\""
			+ " \"Design TEAM Definition|Release\";\n";

	/**
	 * The names list is comma-separated with uneven spacing ('CATProduct, CATPart,CATDrawing').
	 * The relationship, drawing type, revision and integration names point at the schema above.
	 * CATShape is not listed, which the skip test relies on.
	 */
	private static final String SETTINGS = "<settings><type names=\"CATProduct, CATPart,CATDrawing\">"
			+ "<subComponentRelationship>CAD SubComponent</subComponentRelationship>"
			+ "<associatedDrawingRelationshipName>Associated Drawing</associatedDrawingRelationshipName>"
			+ "<drawingTypeName>CATDrawing</drawingTypeName><versionDrawingTypeName>CATDrawing</versionDrawingTypeName>"
			+ "<globalConfigObjectRevision>TEAM</globalConfigObjectRevision><integrationEnvironmentName>MxCATIAV5</integrationEnvironmentName>"
			+ "<cadType>drawing</cadType></type></settings>";

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = EnoviaStore.fresh();
		// document() sets the variables A, P, W and AV, PV, WV that the connect lines after it
		// use, so its snippets must come first in the batch.
		mql(context, CAD_SCHEMA + document("CATProduct", "A-1", "A", "assembly") + document("CATPart", "P-1", "P", "component")
				+ document("CATDrawing", "W-1", "W", "drawing")
				+ "connect bus ${A} relationship \"CAD SubComponent\" to ${P};\n"
				+ "connect bus ${P} relationship \"Associated Drawing\" to ${W};\n"
				+ "add bus \"DRLTools General Configuration Object\" \"3dxtools_MassDemote_Configuration\" \"1\" vault \"3dxtools\""
				+ " policy \"DRLTools\" drlMultilineArg1 '" + SETTINGS + "'");
	}

	/** A CDM document (main object in state Approved, and its version object); env NAME holds the main id. */
	private static String document(String type, String name, String env, String cadType) {
		// Two promotes move the main object from Preliminary to Approved; the version object stays
		// in Exists under the Version policy and points back by Version Of, which lets a row
		// naming it resolve to its document.
		return "add bus \"" + type + "\" \"" + name + "\" \"A\" vault \"3dxtools\" policy \"Design TEAM Definition\" \"CAD Type\" " + cadType + ";\n"
				+ "add bus \"" + type + "\" \"" + name + "\" \"A.0\" vault \"3dxtools\" policy \"Version\" \"Is Version Object\" True \"CAD Type\" " + cadType + ";\n"
				+ "set env " + env + " $(print bus \"" + type + "\" \"" + name + "\" \"A\" select id dump)\n"
				+ "set env " + env + "V $(print bus \"" + type + "\" \"" + name + "\" \"A.0\" select id dump)\n"
				+ "promote bus ${" + env + "};\npromote bus ${" + env + "};\n"
				+ "connect bus ${" + env + "} relationship \"Active Version\" to ${" + env + "V};\n"
				+ "connect bus ${" + env + "} relationship \"Latest Version\" to ${" + env + "V};\n"
				+ "connect bus ${" + env + "V} relationship \"Version Of\" to ${" + env + "};\n";
	}

	/**
	 * Reads a variable back from the session; env("PV"), for example, gives the version object id
	 * of P-1.
	 */
	private String env(String name) throws Exception {
		return mql(context, "get env " + name);
	}

	private HashMap<String, String> massDemote(String rows, Map<String, String[]> comments) throws Exception {
		// The first argument is always A-1's id; only the rows and the comments change between
		// tests.
		return new drMassDemoteUtility(context).massDemote(env("A"), rows, comments);
	}

	@Test
	public void demotesTheSelectedStructureParentsFirstAndWritesTheReviewersComments() throws Exception {
		Map<String, String[]> comments = new HashMap<String, String[]>();
		// Comments are keyed by the main object id of P-1, not its version object, and hold one
		// value.
		comments.put(env("P"), new String[] { "hole too small" });

		// rows are rel|object (or an object id alone); the version object stands for its document
		HashMap<String, String> result = massDemote("0|" + env("PV") + "," + env("W") + ",|" + env("A"), comments);

		assertEquals("true", result.get("SUCCESS"));
		// the parents (level 1) in the order selected, then the part under them (level 2)
		assertEquals("CATDrawing, W-1, A has successfully been demoted to Review\n"
				+ "CATProduct, A-1, A has successfully been demoted to Review\n"
				+ "CATPart, P-1, A has successfully been demoted to Review\n", result.get("REPORT"));
		// Each demote goes back one state, Approved to Review; the three printed states are joined
		// with '|' so that one assertion compares them all.
		assertEquals("Review|Review|Review", mql(context, "print bus ${A} select current dump\nprint bus ${W} select current dump\n"
				+ "print bus ${P} select current dump").replace("\n", "|"));
		assertEquals("hole too small", mql(context, "print bus ${P} select attribute[Reviewers Comments] dump"));
		// A-1 has no entry in the comments map, so its attribute stays empty.
		assertEquals("", mql(context, "print bus ${A} select attribute[Reviewers Comments] dump"));
	}

	@Test
	public void refusesTheWholeBatchWhenAParentLeftOutIsLaterOrAnObjectIsFinalized() throws Exception {
		// P-1 is selected alone while its parent A-1 stays Approved, so the report names A-1's
		// state and P-1 is not moved.
		HashMap<String, String> result = massDemote(env("P"), new HashMap<String, String[]>());

		assertEquals("false", result.get("SUCCESS"));
		assertEquals("CATPart, P-1, A cannot be demoted to Review as CATProduct, A-1, A state is Approved\n", result.get("REPORT"));
		assertEquals("Approved", mql(context, "print bus ${P} select current dump"));

		// W-1 now sits in Release, the finalized state, so its demote is refused; A-1 in the same
		// call also stays Approved, so one refusal stops every row.
		mql(context, "promote bus ${W}");
		result = massDemote(env("W") + "," + env("A"), new HashMap<String, String[]>());

		assertEquals("false", result.get("SUCCESS"));
		assertEquals("CATDrawing, W-1, A cannot be demoted to Approved as CATDrawing, W-1, A is in a finalized state of Release\n",
				result.get("REPORT"));
		assertEquals("Approved", mql(context, "print bus ${A} select current dump"));
	}

	@Test
	public void skipsObjectsInTheFirstStateAndIgnoresTypesWithoutSettings() throws Exception {
		mql(context, "add type \"CATShape\" derived \"DOCUMENTS\";\n" + document("CATShape", "S-1", "S", "shape")
				+ "demote bus ${A};\ndemote bus ${A}");

		HashMap<String, String> result = massDemote(env("A") + "," + env("S"), new HashMap<String, String[]>());

		// Skipped and ignored rows leave SUCCESS true; S-1 keeps its Approved state.
		assertEquals("true", result.get("SUCCESS"));
		assertEquals("Skipping CATProduct, A-1, A as it is already in the initial state\n"
				+ "Ignoring CATShape, S-1, A cannot be demoted as setting for type is not defined in general configuration object\n",
				result.get("REPORT"));
		assertEquals("Approved", mql(context, "print bus ${S} select current dump"));
	}

	@Test
	public void failsWithoutTheConfigurationObject() throws Exception {
		// Without this object massDemote throws before touching any row; the message names the
		// type, name, revision and vault it looked for.
		mql(context, "delete bus \"DRLTools General Configuration Object\" \"3dxtools_MassDemote_Configuration\" \"1\"");

		try {
			massDemote(env("P"), new HashMap<String, String[]>());
			fail("no configuration");
		} catch (drApplicationException e) {
			assertEquals("Problem occured retrieving mass demote configuration object: \"DRLTools General Configuration Object\","
					+ "\"3dxtools_MassDemote_Configuration\",\"1\" business object not found in database in 3dxtools vault.", e.getMessage());
		}
	}

	@Test
	public void relatedDocumentsAreTheSelectedDocumentsAndTheirDrawings() throws Exception {
		HashMap<String, String> programMap = new HashMap<String, String>();
		// selectedRows splits on ';': P-1's version object, A-1 twice with different rel ids, and
		// an entry with no '|'. The result is P-1, its drawing W-1, then A-1 once, and 'no-id'
		// adds nothing.
		programMap.put("selectedRows", "0|" + env("PV") + ";0|" + env("A") + ";1|" + env("A") + ";no-id");

		MapList rows = new drMassDemoteUtility(context).retrieveRelatedDocuments(JPO.packArgs(programMap));

		assertEquals(env("P") + "," + env("W") + "," + env("A"), ids(rows));
	}

	/**
	 * Joins each row's id with commas in list order, so the assertion checks order as well as
	 * content.
	 */
	private static String ids(MapList rows) {
		StringBuilder s = new StringBuilder();
		for (Object row : rows) {
			s.append(s.length() == 0 ? "" : ",").append(((Map<?, ?>) row).get("id"));
		}
		return s.toString();
	}
}
