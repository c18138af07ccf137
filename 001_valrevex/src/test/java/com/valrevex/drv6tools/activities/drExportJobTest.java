/*
 * Checks the export activity end to end: setUp builds P-1 -EBOM(2)-> P-2 -EBOM(8)-> P-3 with a
 * file on P-1 and P-2, export builds the activity under the Export_Part trigger, and target links
 * an export target to it. Tests fire the trigger or run the server command, then read what reached
 * each target: folders through list, XML through xml and xpath, zips through unzip and table rows
 * over JDBC. StampTarget is a custom target the custom-target test names by class.
 */
package com.valrevex.drv6tools.activities;

import static com.valrevex.drv6tools.drTriggerJobData.ACTION;
import static com.valrevex.drv6tools.drTriggerJobData.bus;
import static com.valrevex.drv6tools.drTriggerJobData.link;
import static com.valrevex.drv6tools.drTriggerJobData.trigger;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

import com.valrevex.drv6tools.Operations;
import com.valrevex.drv6tools.Result;
import com.valrevex.drv6tools.eFunctionType;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;
import com.valrevex.drv6tools.export.drlExportObjects;

/**
 * Export (drExportActivity) run by a trigger or a server command: the structure (P-1 -EBOM-> P-2 -EBOM-> P-3) and
 * the files of each object as XML, in the three structure modes, handed to each export target: a directory, a
 * download, a database table and a custom class.
 */
public class drExportJobTest extends drActivityJobData {

	private static final String EXPORT = "DRLTools Export Activity";
	private static final String TARGETS = "DRLTools Export Target Relationship";
	private static final String DIRECTORY = "DRLTools Export Target Directory";

	/** The database the export writes to: .ci/start-postgres.sh starts it. */
	static final String DATABASE = System.getProperty("drtools.test.database",
			System.getenv().getOrDefault("DRTOOLS_TEST_DATABASE", "jdbc:postgresql://localhost:5432/drtools?user=drtools&password=drtools"));

	/**
	 * The per-test output folder that directory targets write under.
	 */
	private File out;

	@Before
	public void setUp() throws Exception {
		File drawing = folder.newFile("bracket.pdf");
		Files.write(drawing.toPath(), "bracket drawing".getBytes(StandardCharsets.UTF_8));
		File notes = folder.newFile("hinge.txt");
		Files.write(notes.toPath(), "hinge notes".getBytes(StandardCharsets.UTF_8));
		out = folder.newFolder("out");
		// P-3 gets Title Pin and Code pn-3 but no file, so the files in any export come from P-1
		// (bracket.pdf) and P-2 (hinge.txt) only.
		mql(context, "add bus Part P-3 A vault 3dxtools policy Engineering Title Pin Code pn-3\n"
				+ "connect bus ${P1} relationship EBOM to ${P2} Quantity 2\n"
				+ "connect bus ${P2} relationship EBOM to Part P-3 A Quantity 8\n"
				+ "checkin bus ${P1} format generic " + drawing + "\n"
				+ "checkin bus ${P2} format generic " + notes + "\n"
				+ trigger("Export_Part"));
	}

	/** The export activity under the trigger, in the given mode, of the object and its EBOM structure. */
	private static String export(String mode, String... more) {
		// The defaults export the fired object and its whole EBOM structure with relationships,
		// Title on objects, Quantity on links and the files; mode picks Structured, Flat or Files
		// Only.
		List<String> attributes = new ArrayList<String>(Arrays.asList("drlExportCurrentObject", "TRUE", "drlExportExpandResults", "TRUE",
				"drlExpandStatementConditions", "from rel EBOM recurse to all", "drlIncludeRelationships", "TRUE",
				"drlExportAttributes", "Title", "drlExportRelationshipAttributes", "Quantity", "drlExportFiles", "TRUE",
				"drlExportStructureMode", mode));
		// A test's extra name-value pairs are appended after the defaults.
		attributes.addAll(Arrays.asList(more));
		return activity(ACTION, "Export_Part", 1, EXPORT, "Structure", attributes.toArray(new String[0]));
	}

	private static String target(String type, String name, String... attributes) {
		// Creates the target object and links it under activity Structure with no link attributes;
		// the call with an order number in the database test is a different overload, since this
		// one takes only strings.
		return bus(type, name, attributes) + link(EXPORT, "Structure", TARGETS, type, name);
	}

	@Test
	public void directoryTargetGetsEachObjectsStructureXmlAndFiles() throws Exception {
		// ${name} in drlDirectory gives each fired object its own folder, out/P-1 and out/P-2.
		mql(context, export("Structured") + target(DIRECTORY, "Folder", "drlDirectory", out.getPath() + "/${name}", "drlFileExtension", "xml"));

		assertEquals("0", runTrigger(context, "Export", "${P1}"));
		assertEquals("0", runTrigger(context, "Export", "${P2}"));

		assertEquals("[P-1, P-2]", list(out));
		// P-1's folder gets its XML plus the files of the whole structure below it; P-2's gets
		// only hinge.txt, and P-3 adds none.
		assertEquals("[P-1.xml, bracket.pdf, hinge.txt]", list(new File(out, "P-1")));
		assertEquals("[P-2.xml, hinge.txt]", list(new File(out, "P-2")));
		assertEquals("bracket drawing", read(new File(out, "P-1/bracket.pdf")));
		Document xml = xml(new File(out, "P-1/P-1.xml"));
		// A path inside concat takes its first matching node, so the parts name the top object,
		// its Title and its first file.
		assertEquals("P-1|Bracket|bracket.pdf", xpath(xml, "concat(/drlExportObjects/objects/object/name, '|',"
				+ " //object/attributes/attribute[@name='Title']/@value, '|', //object/files/file/fileName)"));
		// the structure nests: relationship with its attributes, then the object it leads to, and so on
		assertEquals("EBOM|2|P-2|Hinge|hinge.txt|8|P-3", xpath(xml, "concat(//object/relationships/relationship/relationshipType, '|',"
				+ " //object/relationships/relationship/attributes/attribute[@name='Quantity']/@value, '|', //object/relationships/relationship/toObject/name, '|',"
				+ " //relationship/toObject/attributes/attribute/@value, '|', //relationship/toObject/files/file/fileName, '|',"
				+ " //toObject/relationships/relationship/attributes/attribute/@value, '|', //toObject/relationships/relationship/toObject/name)"));
		// P-2's own export starts at P-2, not at P-1 from the earlier run.
		assertEquals("P-2", xpath(xml(new File(out, "P-2/P-2.xml")), "/drlExportObjects/objects/object/name"));
	}

	@Test
	public void directoryTargetKeepsAnEarlierExportUnlessSetToOverwrite() throws Exception {
		// Both targets get two runs of P-1 with Title changed between them: Keep adds P-1_1.xml
		// beside P-1.xml, while Overwrite names its XML by METADATA_FILE_NAME=${Code}, br-17 for
		// P-1, and replaces it, so Clamp shows the second run.
		mql(context, export("Structured") + target(DIRECTORY, "Keep", "drlDirectory", out.getPath() + "/keep", "drlFileExtension", "xml")
				+ target(DIRECTORY, "Overwrite", "drlDirectory", out.getPath() + "/overwrite", "drlFileExtension", "xml",
						"drlOverwriteExisting", "TRUE", "drlSettings", "METADATA_FILE_NAME=${Code}"));

		runTrigger(context, "Export", "${P1}");
		mql(context, "modify bus ${P1} Title Clamp");
		runTrigger(context, "Export", "${P1}");

		// The second run does not double the files: each file name appears once.
		assertEquals("[P-1.xml, P-1_1.xml, bracket.pdf, hinge.txt]", list(new File(out, "keep")));
		assertEquals("[br-17.xml, bracket.pdf, hinge.txt]", list(new File(out, "overwrite")));
		assertEquals("Clamp", xpath(xml(new File(out, "overwrite/br-17.xml")), "//object/attributes/attribute/@value"));
	}

	@Test
	public void renamedFilesGoToTheSubDirectoryAndTheNextTargetStartsFromTheOwnNames() throws Exception {
		// drlFileName ${name}_file renames each file after the object holding it and keeps the
		// extension: bracket.pdf on P-1 becomes P-1_file.pdf, hinge.txt on P-2 becomes
		// P-2_file.txt. FILE_SUB_DIRECTORY puts them into files, and the Plain target after it
		// still writes the files under their own names.
		mql(context, export("Structured") + target(DIRECTORY, "Renamed", "drlDirectory", out.getPath() + "/renamed/${name}", "drlFileExtension", "xml",
				"drlFileName", "${name}_file", "drlSettings", "FILE_SUB_DIRECTORY=files\nMETADATA_FILE_NAME=${name}")
				+ target(DIRECTORY, "Plain", "drlDirectory", out.getPath() + "/plain/${name}", "drlFileExtension", "xml"));

		assertEquals("0", runTrigger(context, "Export", "${P1}"));
		assertEquals("0", runTrigger(context, "Export", "${P2}"));

		assertEquals("[P-1.xml, files]", list(new File(out, "renamed/P-1")));
		assertEquals("[P-1_file.pdf, P-2_file.txt]", list(new File(out, "renamed/P-1/files")));
		assertEquals("[P-2_file.txt]", list(new File(out, "renamed/P-2/files")));
		// The XML records the full path of the renamed file.
		assertEquals(new File(out, "renamed/P-1/files/P-1_file.pdf").getPath(), xpath(xml(new File(out, "renamed/P-1/P-1.xml")), "//object/files/file/path"));
		assertEquals("[P-1.xml, bracket.pdf, hinge.txt]", list(new File(out, "plain/P-1")));
		assertEquals("[P-2.xml, hinge.txt]", list(new File(out, "plain/P-2")));
	}

	@Test
	public void flatModeListsObjectsAndRelationshipsSideBySideInOrder() throws Exception {
		// drlOrderBy Code orders the top-level objects; the target folder is out itself, so the
		// XML and the files lie side by side.
		mql(context, export("Flat", "drlOrderBy", "Code") + target(DIRECTORY, "Folder", "drlDirectory", out.getPath(), "drlFileExtension", "xml"));

		runTrigger(context, "Export", "${P1}");

		Document xml = xml(new File(out, "P-1.xml"));
		// ordered by Code: br-17 (P-1), hg-2 (P-2), pn-3 (P-3), none nested
		assertEquals("P-1,P-2,P-3,", xpath(xml, "concat(/drlExportObjects/objects/object[1]/name, ',', /drlExportObjects/objects/object[2]/name, ',',"
				+ " /drlExportObjects/objects/object[3]/name, ',', //object/objects/object/name, //toObject/name)"));
		// The two EBOM links, P-1 to P-2 and P-2 to P-3, are listed at the top level instead of
		// nested.
		assertEquals("2", xpath(xml, "count(/drlExportObjects/relationships/relationship)"));
		assertEquals("[P-1.xml, bracket.pdf, hinge.txt]", list(out));
	}

	@Test
	public void typeSettingsOfARelationshipAddTheirRelationshipAttributes() throws Exception {
		// A type-settings object for EBOM, linked under the activity, adds Result to the exported
		// relationship attributes besides Quantity; Result is set on P-1's EBOM connection, whose
		// id $(...) looks up in the same script.
		mql(context, export("Flat") + target(DIRECTORY, "Folder", "drlDirectory", out.getPath(), "drlFileExtension", "xml")
				+ bus("DRLTools Export Type Settings", "EBOM Result", "drlTypesToInclude", "EBOM", "drlExportRelationshipAttributes", "Result")
				+ link(EXPORT, "Structure", "DRLTools Export Type Settings Relationship", "DRLTools Export Type Settings", "EBOM Result")
				+ "modify connection $(print bus ${P1} select from[EBOM].id dump) Result checked\n");

		runTrigger(context, "Export", "${P1}");

		assertEquals("checked", xpath(xml(new File(out, "P-1.xml")), "//relationship/attributes/attribute[@name='Result']/@value"));
	}

	@Test
	public void filesOnlyModeWritesTheFilesWithoutXml() throws Exception {
		// Files Only writes no XML, and drlExportFilesWithExtensions pdf lets only bracket.pdf
		// through.
		mql(context, export("Files Only", "drlExportFilesWithExtensions", "pdf")
				+ target(DIRECTORY, "Folder", "drlDirectory", out.getPath() + "/${name}", "drlFileExtension", "xml"));

		runTrigger(context, "Export", "${P1}");
		runTrigger(context, "Export", "${P2}");

		assertEquals("[bracket.pdf]", list(new File(out, "P-1")));
		// P-2's folder is still made but stays empty, as hinge.txt is not a pdf and P-3 has no
		// file; list needs the folder, since File.list gives null for a missing one.
		assertEquals("[]", list(new File(out, "P-2")));
	}

	@Test
	public void downloadTargetReturnsTheExportOfTheSelectedObjectsZipped() throws Exception {
		// ZIP_FILE_NAME is parsed against the first selected object, giving P-1 package.zip.
		mql(context, export("Structured") + target("DRLTools Export Target Download", "Download", "drlFileExtension", "xml",
				"drlSettings", "ZIP_FILE_NAME=${name} package"));

		// P-1 and P-2 selected together: one P-1.xml holds both as top-level objects, and the
		// files are packed beside it.
		Result result = serverCommand("${P1}", "${P2}");

		assertEquals(Result.eResultType.file, result.type);
		assertEquals("P-1 package.zip", result.fileName);
		Map<String, String> zip = unzip(new File(result.filePath));
		assertEquals("[P-1.xml, bracket.pdf, hinge.txt]", new TreeSet<String>(zip.keySet()).toString());
		Document xml = xml(zip.get("P-1.xml"));
		assertEquals("P-1|P-2", xpath(xml, "concat(/drlExportObjects/objects/object[1]/name, '|', /drlExportObjects/objects/object[2]/name)"));
	}

	@Test
	public void downloadTargetWithOneObjectPerFileReturnsOneXmlPerObject() throws Exception {
		// ONE_OBJECT_PER_FILE writes one XML for each object in the structure, named
		// type_name_revision, with no nested toObject; drlExportFiles FALSE leaves only XML in the
		// zip.
		mql(context, export("Structured", "drlExportFiles", "FALSE") + target("DRLTools Export Target Download", "Download",
				"drlFileExtension", "xml", "drlSettings", "ONE_OBJECT_PER_FILE=true"));

		Result result = serverCommand("${P1}");

		Map<String, String> zip = unzip(new File(result.filePath));
		assertEquals("[Part_P-1_A.xml, Part_P-2_A.xml, Part_P-3_A.xml]", new TreeSet<String>(zip.keySet()).toString());
		assertEquals("0|Hinge", xpath(xml(zip.get("Part_P-2_A.xml")), "concat(count(//toObject), '|', //object/attributes/attribute/@value)"));
	}

	@Test
	public void databaseTargetInsertsARowWithTheXmlAndTheMappedValues() throws Exception {
		// A table name built from System.nanoTime in hex keeps runs that share the database apart;
		// finally drops the table even when an assertion fails.
		String table = "drl_export_" + Long.toHexString(System.nanoTime());
		try (Connection db = DriverManager.getConnection(DATABASE); Statement sql = db.createStatement()) {
			sql.execute("CREATE TABLE " + table + " (part_name varchar(100), exported text)");
			try {
				// The call with order number 1 maps element Part Name, the selectable name of the
				// object, into column part_name, while drlMainDataColumnName gets the XML.
				mql(context, export("Structured", "drlExportFiles", "FALSE")
						+ target("DRLTools Export Target Database", "Table", "drlDatabaseConnectionString", DATABASE,
								"drlDatabaseTableName", table, "drlMainDataColumnName", "exported")
						+ target("DRLTools Export Target Database", "Table", 1, "Part Name", "object", "part_name")
						+ element("Part Name", 1, "MQL Selectable", "Name", "drlSource", "object", "drlValue", "name"));

				assertEquals("0", runTrigger(context, "Export", "${P1}"));
				assertEquals("0", runTrigger(context, "Export", "${P2}"));

				// one row per run: the mapped name column and the structure XML (P-1 with P-2 and P-3, P-2 with P-3)
				List<String> read = new ArrayList<String>();
				try (ResultSet rows = sql.executeQuery("SELECT part_name, exported FROM " + table + " ORDER BY part_name")) {
					while (rows.next()) {
						// count(//name) counts name elements: three in P-1's export (P-1, P-2,
						// P-3), two in P-2's.
						read.add(rows.getString(1) + ":" + xpath(xml(rows.getString(2)), "count(//name)"));
					}
				}
				assertEquals("[P-1:3, P-2:2]", read.toString());
			} finally {
				sql.execute("DROP TABLE " + table);
			}
		}
	}

	@Test
	public void customTargetRunsTheNamedClassWithItsArguments() throws Exception {
		// getName gives the binary name of the nested class, with $ before StampTarget; drlArg1 is
		// what getArg1 returns.
		mql(context, export("Flat") + target("DRLTools Export Target Custom", "Custom", "drlJavaClassName", StampTarget.class.getName(),
				"drlArg1", "exported by"));

		runTrigger(context, "Export", "${P1}");
		runTrigger(context, "Export", "${P2}");

		assertEquals("exported by P-1,P-2,P-3", mql(context, "print bus ${P1} select attribute[Note] dump"));
		assertEquals("exported by P-2,P-3", mql(context, "print bus ${P2} select attribute[Note] dump"));
	}

	/** A custom export target: writes its first argument and the exported names into Note of the current object. */
	public static class StampTarget extends drExportTargetCustomObject {

		public StampTarget(drlToolsEnoviaObject tools, drExportActivity activity, drBusinessObject settings) {
			super(tools, activity, settings);
		}

		@Override
		protected void exportObjects(drlExportObjects exportObjs, drBusinessObject sourceObject, drBusinessObject parentObject,
				drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject)
				throws drApplicationException {
			// Joins the names with commas, adding a comma only once the builder is not empty.
			StringBuilder names = new StringBuilder();
			exportObjs.getObjects().forEach(o -> names.append(names.length() == 0 ? "" : ",").append(o.getName()));
			currentObject.setValue("Note", getArg1() + " " + names);
			try {
				// Any exception from Update is rethrown as drApplicationException with the same
				// message, the checked type this override may throw.
				currentObject.Update();
			} catch (Exception e) {
				throw new drApplicationException(e.getMessage(), e);
			}
		}
	}

	/** The server command Export on the given objects' table rows, as the toolbar button runs it. */
	private Result serverCommand(String... ids) throws Exception {
		List<String> rows = new ArrayList<String>();
		for (String id : ids) {
			// Each row is the object id after a leading |.
			rows.add("|" + mql(context, "print bus " + id + " select id dump"));
		}
		Map<String, String[]> parameters = new HashMap<String, String[]>();
		parameters.put("emxTableRowId", rows.toArray(new String[0]));
		// The first row without its | is the object id, all rows joined by commas form the second
		// argument, and the same rows go in emxTableRowId.
		Result result = new Operations().exec(context, rows.get(0).substring(1), String.join(",", rows), null, false, eFunctionType.server,
				"Export", parameters);
		// A non-zero code fails the test and shows the command's message.
		assertEquals(result.message, 0, result.code);
		return result;
	}

	private static String list(File dir) {
		// Sorted through a TreeSet so the comparison does not depend on the order File.list
		// returns.
		return new TreeSet<String>(Arrays.asList(dir.list())).toString();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static Map<String, String> unzip(File zip) throws Exception {
		Map<String, String> entries = new HashMap<String, String>();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				// Only the last path part is kept as key, so folders inside the zip are dropped
				// and an entry with the same base name replaces an earlier one.
				entries.put(new File(entry.getName()).getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return entries;
	}

	private static Document xml(File file) throws Exception {
		return xml(read(file));
	}

	private static Document xml(String text) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(text)));
	}

	private static String xpath(Document xml, String expression) throws Exception {
		// evaluate returns a string; for a node-set path that is the text of its first node in
		// document order.
		return XPathFactory.newInstance().newXPath().evaluate(expression, xml);
	}
}
