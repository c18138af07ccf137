/*
 * Calls the table and form column programs of drlToolsEnoviaObject through JPO.invoke with packed
 * program maps shaped as the UI builds them, and also calls its static viewer preprocessor. setUp
 * creates two documents (only D-1 released) and three CAD drawings: C-1 with a derived output
 * holding a PDF, C-2 with a Waiting queue object and C-3 with a failed one. It also creates the
 * derived output settings for CAD Drawing. Results are compared against the LINK and STATUS
 * templates, or against empty strings, empty vectors and null where nothing is offered.
 */
package com.valrevex.drv6tools;

import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import com.matrixone.apps.domain.util.MapList;
import com.valrevex.testsupport.EnoviaStore;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

/**
 * The table and form column programs of drlToolsEnoviaObject as the UI calls them (program with the packed
 * program map): the activity link of drDocumentActions and the queue status / viewer file of drViewerURLPreprocessor,
 * both decided by the column settings and the DRLTools settings objects.
 */
public class drColumnProgramsJobTest {

	private static final String PROGRAM = "com.valrevex.drv6tools.drlToolsEnoviaObject";
	/**
	 * %s takes the object id; the activity name, icon and tooltip are the ones activitySettings
	 * puts in the column.
	 */
	private static final String LINK = "<a target='listHidden' href=\"../drV6Tools/drV6Tools.jsp?drtoolsKey=MakePDF&amp;objectId=%s\">"
			+ "<img border=\"0\" src=\"images/pdf.png\" alt=\"Make PDF\" title=\"Make PDF\"></img></a>&#160;";
	/**
	 * The three %s take the message, the icon and the tooltip; the tooltip is the queue object's
	 * status comments when the column asks for them, and 'Viewer' otherwise.
	 */
	private static final String STATUS = "<a href=\"javascript:alert('%s');\"><img src=\"%s\" border='0' alt=\"Viewer\" title=\"%s\"></img></a>&#160;";

	private Context context;
	/**
	 * Object ids read back in setUp so expected HTML can embed them.
	 */
	private String d1, d2, c1, c2, c3, do1;

	@Before
	public void setUp() throws Exception {
		context = EnoviaStore.fresh();
		// A real file on disk for the checkin onto DO-1; its name c1.pdf is what the preprocessor
		// later reports.
		File pdf = new File(Files.createTempDirectory("drawing").toFile(), "c1.pdf");
		Files.write(pdf.toPath(), "%PDF-1.4".getBytes("UTF-8"));
		// The property on eServiceSchemaVariableMapping.tcl makes type_DerivedOutput resolve to
		// the Derived Output type named in the settings object.
		mql(context, "add program \"eServiceSchemaVariableMapping.tcl\";\n"
				+ "add type \"Document\" attribute \"Title\";\n"
				+ "add policy \"Document Release\" type \"Document\" state \"Preliminary\" state \"Released\" sequence 'A,B';\n"
				+ "add bus \"Document\" \"D-1\" \"A\" vault \"3dxtools\" policy \"Document Release\";\n"
				+ "promote bus \"Document\" \"D-1\" \"A\";\n"
				+ "add bus \"Document\" \"D-2\" \"A\" vault \"3dxtools\" policy \"Document Release\";\n"
				// the activity condition named by the column: released objects only
				+ drTriggerJobData.ifCondition("Is Released", "current", "Released")
				// CAD drawings with viewer files on derived output objects, and queue objects making them
				+ "add attribute \"CAD Type\" type string default '';\n"
				+ "add type \"CAD Drawing\";\n"
				+ "add type \"Derived Output\" attribute \"CAD Type\";\n"
				+ "add policy \"CAD\" type \"CAD Drawing\",\"Derived Output\" state \"In Work\" sequence '1,2';\n"
				+ "add relationship \"Derived Output\" from type \"CAD Drawing\" to type \"Derived Output\";\n"
				+ "add property type_DerivedOutput on program \"eServiceSchemaVariableMapping.tcl\" to type \"Derived Output\";\n"
				+ "add bus \"CAD Drawing\" \"C-1\" \"1\" vault \"3dxtools\" policy \"CAD\";\n"
				+ "add bus \"CAD Drawing\" \"C-2\" \"1\" vault \"3dxtools\" policy \"CAD\";\n"
				+ "add bus \"CAD Drawing\" \"C-3\" \"1\" vault \"3dxtools\" policy \"CAD\";\n"
				+ "add bus \"Derived Output\" \"DO-1\" \"1\" vault \"3dxtools\" policy \"CAD\" \"CAD Type\" \"drawing\";\n"
				+ "checkin bus \"Derived Output\" \"DO-1\" \"1\" format \"generic\" \"" + pdf.getPath().replace("\\", "/") + "\";\n"
				+ "connect bus \"CAD Drawing\" \"C-1\" \"1\" relationship \"Derived Output\" to \"Derived Output\" \"DO-1\" \"1\";\n"
				+ "add bus \"DRLTools Derived Output Settings\" \"CAD Drawing\" \"1\" vault \"3dxtools\" policy \"DRLTools\""
				+ " drlDerivedOutputTypeSymbolicName \"type_DerivedOutput\" drlDerivedOutputRelationshipName \"Derived Output\""
				+ " drlCADType \"drawing\" drlViewFileFormat \"generic\" drlCheckForWaitingQueueObject \"True\""
				+ " drlMessageIfWaitingQueueObjectFound \"Viewer file waiting\" drlIconIfWaitingQueueObjectFound \"images/waiting.png\""
				+ " drlMessageIfFailedQueueObjectFound \"Viewer file failed\" drlIconIfFailedQueueObjectFound \"images/failed.png\";\n"
				+ "add bus \"DRLTools Processor System Queue Object\" \"Q-2\" \"1\" vault \"3dxtools\" policy \"DRLTools\" drlStatus \"Waiting\" drlStatusComments \"in line\";\n"
				+ "add bus \"DRLTools Processor System Queue Object\" \"Q-3\" \"1\" vault \"3dxtools\" policy \"DRLTools\" drlStatus \"Processing Failed\" drlStatusComments \"no converter\";\n"
				+ "connect bus \"CAD Drawing\" \"C-2\" \"1\" relationship \"DRLTools Processor System Queue Object Relationship\" to \"DRLTools Processor System Queue Object\" \"Q-2\" \"1\";\n"
				+ "connect bus \"CAD Drawing\" \"C-3\" \"1\" relationship \"DRLTools Processor System Queue Object Relationship\" to \"DRLTools Processor System Queue Object\" \"Q-3\" \"1\";");
		// id() takes type, name and revision in MQL syntax, so names with spaces need quotes.
		d1 = id("Document D-1 A");
		d2 = id("Document D-2 A");
		c1 = id("\"CAD Drawing\" C-1 1");
		c2 = id("\"CAD Drawing\" C-2 1");
		c3 = id("\"CAD Drawing\" C-3 1");
		do1 = id("\"Derived Output\" DO-1 1");
	}

	@Test
	public void activityColumnLinksTheActivityForObjectsPassingTheColumnsConditions() throws Exception {
		// D-1 is Released and gets the link; D-2 is still Preliminary and gets an empty string,
		// one entry per row in row order.
		HashMap<String, Object> table = columnProgramMap("columnMap", activitySettings("Is Released"), d1, d2);
		assertEquals(Arrays.asList(String.format(LINK, d1), ""), call("getActivityHTMLForTable", table));

		// The form variant reads objectId from requestMap and returns one string instead of a
		// list.
		HashMap<String, Object> form = fieldProgramMap(activitySettings("Is Released"), d1);
		assertEquals(String.format(LINK, d1), call("getActivityHTML", form));
		assertEquals("", call("getActivityHTML", fieldProgramMap(activitySettings("Is Released"), d2)));
	}

	@Test
	public void activityColumnLinksTheActivityForAnObjectWithAViewerFileAsTheFieldDoes() throws Exception {
		// With no condition named, C-1, a drawing whose derived output holds a viewer file, gets
		// the link both as a field and as a table row.
		assertEquals(String.format(LINK, c1), call("getActivityHTML", fieldProgramMap(activitySettings(""), c1)));
		assertEquals(Arrays.asList(String.format(LINK, c1)), call("getActivityHTMLForTable", columnProgramMap("columnMap", activitySettings(""), c1)));
	}

	@Test
	public void statusColumnsShowTheNewestQueueObjectsStateFromTheDerivedOutputSettings() throws Exception {
		HashMap<String, String> tooltip = new HashMap<String, String>();
		// With this setting the status comments become the tooltip; the getStatusIcon call below
		// has no settings and shows 'Viewer'.
		tooltip.put("dr show queue object status comments as tooltip", "true");

		// C-1 has no queue object and shows nothing, C-2's Waiting object gives the waiting
		// message and icon, and C-3's Processing Failed object gives the failed ones.
		assertEquals(Arrays.asList("", String.format(STATUS, "Viewer file waiting", "images/waiting.png", "in line"),
				String.format(STATUS, "Viewer file failed", "images/failed.png", "no converter")),
				call("getIconOndrlStatusUpdate", columnProgramMap("columnMap", tooltip, c1, c2, c3)));
		assertEquals(String.format(STATUS, "Viewer file waiting", "images/waiting.png", "Viewer"),
				call("getStatusIcon", fieldProgramMap(new HashMap<String, String>(), c2)));
		// D-1 has no queue object, so the field is empty.
		assertEquals("", call("getStatusIcon", fieldProgramMap(new HashMap<String, String>(), d1)));
	}

	@Test
	public void viewerPreprocessorGivesTheDerivedOutputsViewFileOrNothing() throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("objectId", c1);
		// The map points at DO-1, not C-1: the file is found on the derived output over the
		// Derived Output relationship, in the settings' format generic.
		HashMap<String, String> viewer = drlToolsEnoviaObject.getViewerURLPreprocessor(context, map);
		assertEquals(do1 + "|c1.pdf|generic", viewer.get("objectId") + "|" + viewer.get("fileName") + "|" + viewer.get("format"));

		map.put("objectId", d1); // no Derived Output Settings for Document
		assertNull(drlToolsEnoviaObject.getViewerURLPreprocessor(context, map));
		// The lock comes after the first C-1 call, which needed the object unlocked to return a
		// file.
		mql(context, "lock bus " + c1); // locked by the user: the viewer is not offered
		map.put("objectId", c1);
		assertNull(drlToolsEnoviaObject.getViewerURLPreprocessor(context, map));
	}

	@Test
	public void activityConditionThatNamesNoConditionObjectFailsTheFieldAndEmptiesTheTableColumn() throws Exception {
		try {
			call("getActivityHTML", fieldProgramMap(activitySettings("No Such Condition"), d1));
			fail("a missing condition object was not reported");
		} catch (MatrixException e) {
			// The form call lets the platform's MatrixException through with the missing condition
			// name in its message; the table call below returns an empty Vector rather than one
			// empty string per row.
			assertTrue(e.getMessage(), e.getMessage().contains("No Such Condition"));
		}
		assertEquals(new Vector<Object>(), call("getActivityHTMLForTable", columnProgramMap("columnMap", activitySettings("No Such Condition"), d1, d2)));
	}

	private static HashMap<String, String> activitySettings(String conditions) {
		// These are the column settings the activity programs read; an empty conditions value
		// checks no condition, as the C-1 test shows.
		HashMap<String, String> settings = new HashMap<String, String>();
		settings.put("dr show activity", "true");
		settings.put("dr activity name", "MakePDF");
		settings.put("dr activity icon", "images/pdf.png");
		settings.put("dr activity tooltip", "Make PDF");
		settings.put("dr activity conditions", conditions);
		return settings;
	}

	/** A table column's program map: objectList rows with id, the column with its settings. */
	private static HashMap<String, Object> columnProgramMap(String key, HashMap<String, String> settings, String... ids) {
		MapList objectList = new MapList();
		for (String id : ids) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("id", id);
			objectList.add(row);
		}
		HashMap<String, Object> column = new HashMap<String, Object>();
		column.put("settings", settings);
		HashMap<String, Object> programMap = new HashMap<String, Object>();
		programMap.put("objectList", objectList);
		// The column map's key is a parameter, but every call here passes 'columnMap'.
		programMap.put(key, column);
		return programMap;
	}

	/** A form field's program map: requestMap with objectId, the field with its settings. */
	private static HashMap<String, Object> fieldProgramMap(HashMap<String, String> settings, String objectId) {
		HashMap<String, Object> field = new HashMap<String, Object>();
		field.put("settings", settings);
		HashMap<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("objectId", objectId);
		HashMap<String, Object> programMap = new HashMap<String, Object>();
		programMap.put("requestMap", requestMap);
		programMap.put("fieldMap", field);
		return programMap;
	}

	private Object call(String method, HashMap<String, Object> programMap) throws Exception {
		// The program is run by class name with the packed map as its single argument;
		// Object.class lets list and string results be compared directly.
		return JPO.invoke(context, PROGRAM, null, method, JPO.packArgs(programMap), Object.class);
	}

	private String id(String tnr) throws Exception {
		return mql(context, "print bus " + tnr + " select id dump");
	}
}
