/*
 * Runs the Excel report activity as a server command on Assembly A-1 and reads the returned
 * workbook with Apache POI. setUp gives A-1 three EBOM parts, each with a Checked value on its
 * relationship. Each test writes an XML layout into a report activity, chains it to a trigger and
 * runs it. It then compares chosen rows as their shown text, joined by '|' through row. The
 * layouts cover a template workbook from a template object, a blank workbook saved as xls or csv,
 * MQL and temp or expand queries with sorting, row conditions, hidden rows and sub-repeaters. Each
 * run's Result is kept so tearDown can remove its temp files.
 */
package com.valrevex.drv6tools.reporting;

import static com.valrevex.drv6tools.drTriggerJobData.ACTION;
import static com.valrevex.drv6tools.drTriggerJobData.bus;
import static com.valrevex.drv6tools.drTriggerJobData.dependant;
import static com.valrevex.drv6tools.drTriggerJobData.link;
import static com.valrevex.drv6tools.drTriggerJobData.trigger;
import static com.valrevex.drv6tools.reporting.drReportJobData.serverCommand;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.valrevex.drv6tools.Operations;
import com.valrevex.drv6tools.Result;
import com.valrevex.drv6tools.drTriggerJobData;

import matrix.db.Context;

/**
 * The Excel report activity as a server command runs it: the template workbook checked into a template object (or a
 * blank workbook) is filled from the layout in drlReportLayout and comes back as the command's return file.
 */
public class drXLReportJobTest {

	private static final String XL = "DRLTools Excel Report Activity";

	private Context context;
	/**
	 * Set by each run so tearDown can clean that run's files.
	 */
	private Result result;

	@Before
	public void setUp() throws Exception {
		context = drTriggerJobData.fresh();
		// A-1's parts: P-100 (Bracket) and P-300 (Pin) with Checked yes, and P-200 (Hinge) with
		// Checked no.
		mql(context, "add bus Part P-200 A vault 3dxtools policy Engineering Title Hinge\n"
				+ "add bus Part P-300 A vault 3dxtools policy Engineering Title Pin\n"
				+ "connect bus ${A} relationship EBOM to Part P-300 A Checked yes\n"
				+ "connect bus ${A} relationship EBOM to Part P-200 A Checked no\n"
				+ "connect bus ${A} relationship EBOM to ${P} Checked yes\n");
	}

	@After
	public void tearDown() {
		// Removes the temp files and folders of the run stored in result.
		new Operations().cleanUpTempFilesAndFolders(result);
	}

	@Test
	public void serverCommandReturnsTheTemplateFilledFromTheLayout() throws Exception {
		// The template object holds bom.xlsx, made by template, in format generic.
		mql(context, "add type \"Report Template\";\nadd policy Template type \"Report Template\" state Exists;\n"
				+ "add bus \"Report Template\" BOM A vault 3dxtools policy Template;\n"
				+ "checkin bus \"Report Template\" BOM A format generic \"" + template() + "\"\n");
		// The template is found by type, name, revision and file name. The cell named ReportTitle
		// gets fixed text plus the object's name. B2 and C2 get the Title attribute and the
		// current state. On BOM, the MQL expand lines read
		// level|relationship|direction|type|name|revision|bus id|rel id, so bus id is field 6 and
		// rel id field 7. On Parts, each assembly row is followed by its parts sorted by name.
		String layout = "<xlReport forceCellCalculationUpdate=\"true\">"
				+ "<template><type>Report Template</type><name>BOM</name><revision>A</revision><file-name>bom.xlsx</file-name></template>"
				+ "<worksheet name=\"BOM\">"
				+ "<cell name=\"ReportTitle\"><text>Bill of materials of </text><value>name</value></cell>"
				+ "<cell column=\"B\" row=\"2\"><value>Title</value></cell>"
				+ "<cell column=\"C\" row=\"2\"><mqlSelectable>current</mqlSelectable></cell>"
				// MQL expand, sorted on the name (field 4), rows of unchecked parts left out
				+ "<rowRepeater><startRow>5</startRow>"
				+ "<query objectidposition=\"6\" relidposition=\"7\" orderby=\"4\">expand bus ${object:id} from relationship EBOM select bus id select rel id dump |</query>"
				+ "<rowIf><condition leftHandSource=\"relationship\" leftHandValue=\"Checked\" condition=\"=\" rightHandSource=\"fixed value\" rightHandValue=\"yes\"/></rowIf>"
				+ "<cells><cell column=\"A\"><value>name</value></cell><cell column=\"B\"><value>Title</value></cell>"
				+ "<cell column=\"C\"><value on=\"relationship\">Checked</value></cell></cells></rowRepeater>"
				+ "<hideRows><row>3</row></hideRows>"
				+ "</worksheet>"
				+ "<worksheet name=\"Parts\">"
				// temp query of the assemblies, each with the expand of its parts below it
				+ "<rowRepeater><startRow>2</startRow>"
				+ "<query queryType=\"temp\" typePattern=\"Assembly\" namePattern=\"*\" revisionPattern=\"*\" mqlSelectables=\"id,name\"/>"
				+ "<cells><cell column=\"A\"><value>name</value></cell></cells>"
				+ "<subRepeaters><rowRepeater><repeatParentRowValues>true</repeatParentRowValues>"
				+ "<query queryType=\"expand\" typePattern=\"Part\" relationshipPattern=\"EBOM\" from=\"true\" to=\"false\" mqlSelectables=\"name\" orderby=\"name\"/>"
				+ "<cells><cell column=\"B\"><value>name</value></cell><cell column=\"C\"><value>Title</value></cell></cells>"
				+ "</rowRepeater></subRepeaters></rowRepeater>"
				+ "</worksheet></xlReport>";
		// drlFileName has no extension here.
		mql(context, trigger("Bom_Assembly") + bus(XL, "BOM Report", "drlFileName", "${object:name} BOM", "drlReportLayout", layout)
				+ dependant(ACTION, "Bom_Assembly", 1, XL, "BOM Report"));

		run("Bom");

		// The object's name is filled in, and the file still comes back as .xlsx.
		assertEquals("A-1 BOM.xlsx", result.fileName);
		try (Workbook workbook = WorkbookFactory.create(new File(result.filePath))) {
			Sheet bom = workbook.getSheet("BOM");
			// A1 is reached through the template's name ReportTitle, which refers to BOM!$A$1.
			assertEquals("Bill of materials of A-1||", row(bom, 1, 3));
			assertEquals("|Frame|Preliminary", row(bom, 2, 3));
			// Zero-based row 2 is sheet row 3, the notes row, hidden by hideRows.
			assertTrue(bom.getRow(2).getZeroHeight());
			// Row 4 is the template's header, left as it was.
			assertEquals("Part|Title|Checked", row(bom, 4, 3));
			// From row 5, P-100 then P-300 by name. P-200 is left out by rowIf, since its Checked
			// is no, and leaves no gap. Row 7 stays empty.
			assertEquals("P-100|Bracket|yes", row(bom, 5, 3));
			assertEquals("P-300|Pin|yes", row(bom, 6, 3));
			assertEquals("||", row(bom, 7, 3));
			// the template's formula is calculated on save
			assertEquals(2, bom.getRow(1).getCell(3).getNumericCellValue(), 0);
			Sheet parts = workbook.getSheet("Parts");
			// The first part shares the assembly's row, and repeatParentRowValues copies A-1 into
			// column A of each further part row.
			assertEquals("A-1|P-100|Bracket", row(parts, 2, 3));
			assertEquals("A-1|P-200|Hinge", row(parts, 3, 3));
			assertEquals("A-1|P-300|Pin", row(parts, 4, 3));
			assertEquals("||", row(parts, 5, 3));
		}
	}

	@Test
	public void blankWorkbookIsSavedInTheFormatTheFileNameSays() throws Exception {
		// No template, and a worksheet with no name.
		String layout = "<xlReport><worksheet>"
				+ "<cell column=\"A\" row=\"1\"><text>Part</text></cell><cell column=\"B\" row=\"1\"><text>Title</text></cell>"
				+ "<rowRepeater><startRow>2</startRow>"
				+ "<query queryType=\"expand\" typePattern=\"Part\" relationshipPattern=\"EBOM\" from=\"true\" mqlSelectables=\"name\" orderby=\"name\"/>"
				+ "<cells><cell column=\"A\"><value>name</value></cell><cell column=\"B\"><value>Title</value></cell></cells>"
				+ "</rowRepeater></worksheet></xlReport>";
		// Two activities with the same layout and file names that differ only in extension, run in
		// that order.
		mql(context, trigger("Bom_Assembly")
				+ bus(XL, "BOM xls", "drlFileName", "${object:name}.xls", "drlReportLayout", layout)
				+ bus(XL, "BOM csv", "drlFileName", "${object:name}.csv", "drlReportLayout", layout)
				+ dependant(ACTION, "Bom_Assembly", 1, XL, "BOM xls") + dependant(ACTION, "Bom_Assembly", 2, XL, "BOM csv"));

		run("Bom");

		// two return files come back zipped
		assertEquals("A-1.zip", result.fileName);
		try (ZipFile zip = new ZipFile(result.filePath)) {
			ZipEntry xls = entry(zip, "A-1.xls");
			try (Workbook workbook = WorkbookFactory.create(zip.getInputStream(xls))) {
				// The .xls name gives a binary HSSF workbook.
				assertTrue(workbook instanceof HSSFWorkbook);
				Sheet sheet = workbook.getSheetAt(0);
				assertEquals("Part|Title", row(sheet, 1, 2));
				// Header in row 1, then the parts by name. There is no rowIf here, so P-200 is
				// included and P-300 lands in row 4.
				assertEquals("P-300|Pin", row(sheet, 4, 2));
			}
			ZipEntry csv = entry(zip, "A-1.csv");
			// The CSV has comma-separated cells and CRLF line ends, read back as UTF-8.
			assertEquals("Part,Title\r\nP-100,Bracket\r\nP-200,Hinge\r\nP-300,Pin\r\n",
					new String(IOUtils.toByteArray(zip.getInputStream(csv)), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void tempQueryRowsAreSortedByTheirLastMqlSelectable() throws Exception {
		// Descriptions alpha, charlie and delta go on P-300, P-100 and P-200, so description order
		// differs from name order.
		mql(context, "modify bus Part P-100 A description charlie\nmodify bus Part P-200 A description delta\n"
				+ "modify bus Part P-300 A description alpha\n");
		// orderby names description, the last of the two selectables.
		String layout = "<xlReport><worksheet><rowRepeater><startRow>1</startRow>"
				+ "<query queryType=\"temp\" typePattern=\"Part\" namePattern=\"P-*\" revisionPattern=\"*\" mqlSelectables=\"id,description\" orderby=\"description\"/>"
				+ "<cells><cell column=\"A\"><value>name</value></cell></cells></rowRepeater></worksheet></xlReport>";
		mql(context, trigger("Parts_Assembly") + bus(XL, "Parts", "drlFileName", "parts.xlsx", "drlReportLayout", layout)
				+ dependant(ACTION, "Parts_Assembly", 1, XL, "Parts"));

		run("Parts_Assembly");

		try (Workbook workbook = WorkbookFactory.create(new File(result.filePath))) {
			Sheet sheet = workbook.getSheetAt(0);
			// The rows follow description order, not name order.
			assertEquals("P-300 P-100 P-200", row(sheet, 1, 1) + " " + row(sheet, 2, 1) + " " + row(sheet, 3, 1));
		}
	}

	@Test
	public void expandRowsAreSortedByTheirMqlSelectableUpToTheLastRow() throws Exception {
		// A fourth part, P-400 (Wheel), connected with no Checked value.
		mql(context, "add bus Part P-400 A vault 3dxtools policy Engineering Title Wheel\nconnect bus ${A} relationship EBOM to Part P-400 A\n");
		// The Titles Bracket, Hinge, Pin and Wheel sort in the same order as the part names. The
		// check shows all four rows are written, the last one included.
		String layout = "<xlReport><worksheet><rowRepeater><startRow>1</startRow>"
				+ "<query queryType=\"expand\" typePattern=\"Part\" relationshipPattern=\"EBOM\" from=\"true\" mqlSelectables=\"attribute[Title]\" orderby=\"Title\"/>"
				+ "<cells><cell column=\"A\"><value>name</value></cell></cells></rowRepeater></worksheet></xlReport>";
		mql(context, trigger("Parts_Assembly") + bus(XL, "Parts", "drlFileName", "parts.xlsx", "drlReportLayout", layout)
				+ dependant(ACTION, "Parts_Assembly", 1, XL, "Parts"));

		run("Parts_Assembly");

		try (Workbook workbook = WorkbookFactory.create(new File(result.filePath))) {
			Sheet sheet = workbook.getSheetAt(0);
			assertEquals("P-100 P-200 P-300 P-400", row(sheet, 1, 1) + " " + row(sheet, 2, 1) + " " + row(sheet, 3, 1) + " " + row(sheet, 4, 1));
		}
	}

	@Test
	public void subRepeaterRunsItsCopyValueQueryForEachParentRow() throws Exception {
		// A second assembly, A-2, with the single part P-200.
		mql(context, "add bus Assembly A-2 A vault 3dxtools policy Engineering Title Hinge\nconnect bus Assembly A-2 A relationship EBOM to Part P-200 A\n");
		// A1 holds plain text with no text element. The sub-repeater's query PARTS is resolved as
		// a copy value. In its expand lines the bus id is field 6, hence objectidposition 6.
		String layout = "<xlReport><worksheet><cell column=\"A\" row=\"1\">Assembly</cell><rowRepeater><startRow>2</startRow>"
				+ "<query queryType=\"temp\" typePattern=\"Assembly\" namePattern=\"*\" revisionPattern=\"*\" mqlSelectables=\"id,name\" orderby=\"name\"/>"
				+ "<cells><cell column=\"A\"><value>name</value></cell></cells>"
				+ "<subRepeaters><rowRepeater><query objectidposition=\"6\">PARTS</query><cells><cell column=\"B\"><value>name</value></cell>"
				+ "<cell column=\"C\"><mqlCommand>print bus ${source:id} select name dump</mqlCommand></cell></cells>"
				+ "</rowRepeater></subRepeaters></rowRepeater></worksheet></xlReport>";
		// the raw query PARTS is the copy value of that name, an expand of the parent row's object
		mql(context, trigger("Parts_Assembly") + bus(XL, "Parts", "drlFileName", "parts.xlsx", "drlReportLayout", layout)
				+ bus("DRLTools Copy Values Target Attribute", "PARTS", "drlTargetObject", "object", "drlTargetAttribute", "PARTS")
				+ bus("DRLTools Copy Values Element String", "PARTS", "drlSource", "object", "drlValue",
						"expand bus ${object:id} from relationship EBOM select bus id dump |")
				+ link(XL, "Parts", "DRLTools Copy Values Target Attribute Relationship", "DRLTools Copy Values Target Attribute", "PARTS", "drlOrderNumber", "1")
				+ link("DRLTools Copy Values Target Attribute", "PARTS", "DRLTools Copy Values Element Relationship",
						"DRLTools Copy Values Element String", "PARTS", "drlOrderNumber", "1")
				+ dependant(ACTION, "Parts_Assembly", 1, XL, "Parts"));

		run("Parts_Assembly");

		try (Workbook workbook = WorkbookFactory.create(new File(result.filePath))) {
			Sheet sheet = workbook.getSheetAt(0);
			// A1's plain text is written as it stands.
			assertEquals("Assembly||", row(sheet, 1, 3));
			// A-1 has three parts, so its rows are 2 to 4, with P-300 first. Column C prints the
			// name of ${source:id}, which is A-1.
			assertEquals("A-1|P-300|A-1", row(sheet, 2, 3));
			// A-2 follows at row 5, after A-1's three part rows. Its column C still reads A-1, so
			// ${source:id} stays the object the command ran on, not the row's object.
			assertEquals("A-2|P-200|A-1", row(sheet, 5, 3));
		}
	}

	private void run(String command) throws Exception {
		// Every run here is on env A, Assembly A-1.
		result = serverCommand(context, "A", command);
		assertEquals(result.message, 0, result.code);
	}

	private static ZipEntry entry(ZipFile zip, String name) {
		for (ZipEntry entry : Collections.list(zip.entries())) {
			// Matches the entry's last path part, whatever folders the zip puts it under.
			if (new File(entry.getName()).getName().equals(name)) {
				return entry;
			}
		}
		// Fails the test with the missing name.
		throw new AssertionError("no " + name + " in the zip");
	}

	/** The cells of a row (1-based), columns A to the given one, as shown, joined by '|'. */
	private static String row(Sheet sheet, int row, int columns) {
		DataFormatter formatter = new DataFormatter();
		// getRow is zero-based, hence row - 1.
		Row sheetRow = sheet.getRow(row - 1);
		StringBuilder text = new StringBuilder();
		for (int c = 0; c < columns; c++) {
			// A missing row gives empty cells. DataFormatter gives each cell's text as Excel would
			// show it, and empty text for a missing cell.
			text.append(c > 0 ? "|" : "").append(sheetRow == null ? "" : formatter.formatCellValue(sheetRow.getCell(c)));
		}
		return text.toString();
	}

	/** A template: sheets BOM (title name, a count of the rows, a header row, a notes row to hide) and Parts. */
	private static String template() throws Exception {
		File file = new File(Files.createTempDirectory("drReportJob").toFile(), "bom.xlsx");
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			Sheet bom = workbook.createSheet("BOM");
			// Row index 1 and cell 3 are D2, which counts the filled cells from A5 to A20.
			bom.createRow(1).createCell(3).setCellFormula("COUNTA(A5:A20)");
			// Sheet row 3, which the first layout hides.
			bom.createRow(2).createCell(0).setCellValue("internal notes");
			Row header = bom.createRow(3);
			header.createCell(0).setCellValue("Part");
			header.createCell(1).setCellValue("Title");
			header.createCell(2).setCellValue("Checked");
			Name title = workbook.createName();
			title.setNameName("ReportTitle");
			// ReportTitle points at A1 of BOM, where the layout's named cell writes.
			title.setRefersToFormula("BOM!$A$1");
			// The Parts sheet starts with the header Assembly in A1, so its repeater starts at row
			// 2.
			workbook.createSheet("Parts").createRow(0).createCell(0).setCellValue("Assembly");
			try (FileOutputStream out = new FileOutputStream(file)) {
				workbook.write(out);
			}
		}
		return file.getPath();
	}
}
