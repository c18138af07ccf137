/*
 * Tests the PDF report activity. Each test uses mql to write a trigger, a report activity object
 * holding its layout, and a dependant link, through the drTriggerJobData helpers. It runs them by
 * serverCommand or by the trigger program and opens the PDF with PDFBox to check text, page size,
 * positions or images. setUp starts a fresh store, connects ${A} to ${P} by EBOM, and checks a
 * generated logo into Part LOGO A, which header and watermark images refer to. result holds the
 * server command outcome, and tearDown passes it to cleanUpTempFilesAndFolders.
 */
package com.valrevex.drv6tools.reporting;

import static com.valrevex.drv6tools.drTriggerJobData.ACTION;
import static com.valrevex.drv6tools.drTriggerJobData.bus;
import static com.valrevex.drv6tools.drTriggerJobData.dependant;
import static com.valrevex.drv6tools.drTriggerJobData.trigger;
import static com.valrevex.drv6tools.reporting.drReportJobData.png;
import static com.valrevex.drv6tools.reporting.drReportJobData.serverCommand;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.PDFTextStripperByArea;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.valrevex.drv6tools.Operations;
import com.valrevex.drv6tools.Result;
import com.valrevex.drv6tools.drTriggerJobData;

import matrix.db.Context;

/**
 * The PDF report activity: the layout in drlReportLayout is rendered for the object; run by a server command the PDF
 * comes back as the command's return file, run by a trigger a dependant check-in activity keeps it on the object.
 */
public class drPdfReportJobTest {

	/**
	 * Type name of the report activity objects.
	 */
	static final String REPORT = "DRLTools PDF Report Activity";

	/**
	 * An A5 page in millimetres. The header text names the object and the header image is the
	 * checked-in logo, scaled to fit. The flow text shows the Title value and the current state.
	 * The table has a header row and then one row per line of the EBOM expand query;
	 * objectidposition chooses which |-separated field holds each row's object id. A red 40-point
	 * DRAFT watermark is rotated 45 degrees.
	 */
	private static final String LAYOUT = "<pdfReport>"
			+ "<styles><style name=\"body\" font=\"Helvetica\" size=\"10\" default=\"true\"/>"
			+ "<style name=\"mark\" font=\"Helvetica\" size=\"40\" colour=\"red\"/></styles>"
			+ "<page><size>A5</size><unitOfMeasure>MM</unitOfMeasure>"
			+ "<margin><top>10</top><bottom>10</bottom><left>10</left><right>10</right><headerHeight>15</headerHeight><footerHeight>10</footerHeight></margin>"
			+ "<header><headertext horizontalPosition=\"LEFT\"><text>Parts list ${object:name}</text></headertext>"
			+ "<headerimage horizontalPosition=\"RIGHT\" scaleToFit=\"true\"><type>Part</type><name>LOGO</name><revision>A</revision><file-name>logo.png</file-name></headerimage></header>"
			+ "<footer><footertext horizontalPosition=\"MIDDLE\"><text>Confidential</text></footertext></footer>"
			+ "<flowtext><text>Title: </text><value>Title</value><newline/>"
			+ "<text>State: </text><mqlSelectable>current</mqlSelectable><newline/></flowtext>"
			+ "<tables><table x=\"10\" y=\"45\" columns=\"2\" columnwidths=\"40,60\" cellheight=\"8\" borderwidth=\"1\" bordercolour=\"black\">"
			+ "<cell><text>Part</text></cell><cell><text>Title</text></cell>"
			+ "<foreach query=\"expand bus ${object:id} from relationship EBOM select bus id dump |\" objectidposition=\"6\">"
			+ "<cell><mqlSelectable>name</mqlSelectable></cell><cell><value>Title</value></cell></foreach>"
			+ "</table></tables>"
			+ "<watermarks><watermark style=\"mark\" rotation=\"45\" horizontalPosition=\"CENTER\" verticalPosition=\"CENTER\"><text>DRAFT</text></watermark></watermarks>"
			+ "</page></pdfReport>";

	private Context context;
	/**
	 * Stays null in the test that uses the trigger instead of a server command.
	 */
	private Result result;

	@Before
	public void setUp() throws Exception {
		context = drTriggerJobData.fresh();
		// A 60 by 30 pixel blue PNG used as the logo file.
		File logo = png("logo.png", 60, 30, Color.BLUE);
		mql(context, "connect bus ${A} relationship EBOM to ${P}\n"
				+ "add bus Part LOGO A vault 3dxtools policy Engineering\n"
				+ "checkin bus Part LOGO A format generic \"" + logo.getPath() + "\"\n");
	}

	@After
	public void tearDown() {
		new Operations().cleanUpTempFilesAndFolders(result);
	}

	@Test
	public void serverCommandReturnsThePdfOfTheLayoutForTheSelectedObject() throws Exception {
		// The report is the first dependant of the PartsList action. drlFileName "${object:name}
		// parts" becomes "A-1 parts", and ".pdf" is added, as checked below.
		mql(context, trigger("PartsList_Assembly") + bus(REPORT, "Parts List", "drlFileName", "${object:name} parts", "drlReportLayout", LAYOUT)
				+ dependant(ACTION, "PartsList_Assembly", 1, REPORT, "Parts List"));

		result = serverCommand(context, "A", "PartsList");

		// When the code is not 0, the assertion shows the command's message.
		assertEquals(result.message, 0, result.code);
		assertEquals("A-1 parts.pdf", result.fileName);
		assertEquals("application/pdf", result.contentType);
		try (PDDocument pdf = PDDocument.load(new File(result.filePath))) {
			assertEquals(1, pdf.getNumberOfPages());
			PDPage page = pdf.getPage(0);
			// Page sizes are compared with a tolerance of one point.
			assertEquals(PDRectangle.A5.getWidth(), page.getMediaBox().getWidth(), 1);
			assertEquals(PDRectangle.A5.getHeight(), page.getMediaBox().getHeight(), 1);
			PDFTextStripper stripper = new PDFTextStripper();
			// Sorting by position makes the text come out top to bottom, giving the order in the
			// expected string.
			stripper.setSortByPosition(true);
			// header, flow text (value, MQL selectable), table with the foreach rows, watermark, footer
			assertEquals("Parts list A-1\nTitle: Frame\nState: Preliminary\nPart Title\nP-100 Bracket\nDRAFT\nConfidential\n",
					stripper.getText(pdf));
			// the header image
			assertTrue(page.getResources().getXObjectNames().iterator().hasNext());
		}
	}

	@Test
	public void triggerChecksTheReportIntoTheObjectByItsDependantCheckIn() throws Exception {
		// without drlFileName the file is named after the object; a trigger deletes its return files when it ends
		mql(context, trigger("Modify_Assembly")
				+ bus(REPORT, "Title Sheet", "drlReportLayout", "<pdfReport><page><flowtext><text>Title sheet of ${object:Title}</text></flowtext></page></pdfReport>")
				+ bus("DRLTools Check In Data To Object Activity", "Keep", "drlCheckInViewFileToCurrentObject", "True", "drlViewFileFormat", "generic")
				+ dependant(ACTION, "Modify_Assembly", 1, REPORT, "Title Sheet")
				+ dependant(REPORT, "Title Sheet", 1, "DRLTools Check In Data To Object Activity", "Keep"));

		// EVENT is set to Modify before the program runs, and "0" is the trigger's success result.
		assertEquals("0", mql(context, "set env EVENT Modify\nexecute program drToolsRunToolsJPO -method RunTypeActionTrigger ${A}"));

		// With no drlFileName the name is built from type, name and revision: Assembly, A-1 and A
		// give "Assembly A-1 A.pdf".
		assertEquals("Assembly A-1 A.pdf", mql(context, "print bus ${A} select format[generic].file.name dump"));
		File folder = Files.createTempDirectory("drReportJob").toFile();
		// The file is checked out into a new temporary folder so PDFBox can open it.
		mql(context, "checkout bus ${A} format generic file \"Assembly A-1 A.pdf\" \"" + folder.getPath() + "\"");
		try (PDDocument pdf = PDDocument.load(new File(folder, "Assembly A-1 A.pdf"))) {
			assertEquals("Title sheet of Frame\n", new PDFTextStripper().getText(pdf));
		}
	}

	@Test
	public void headerAndFooterRectanglesAreDrawnWhereTheirPositionSays() throws Exception {
		// Unit POINTS, with a 30-point header and footer.
		mql(context, trigger("PartsList_Assembly") + bus(REPORT, "Parts List", "drlReportLayout", "<pdfReport><page><size>A5</size><unitOfMeasure>POINTS</unitOfMeasure>"
				+ "<margin><headerHeight>30</headerHeight><footerHeight>30</footerHeight></margin>"
				// a width in percent is that part of the page: the right-placed texts end in its right half, the body text does not wrap
				+ "<header><rectangle horizontalPosition=\"RIGHT\" width=\"90%\"><text>Rev A</text></rectangle></header>"
				+ "<fixedtext><rectangle width=\"90%\"><text>Body text runs on one line</text></rectangle></fixedtext>"
				+ "<footer><rectangle horizontalPosition=\"RIGHT\" width=\"90%\"><text>Sheet 1</text></rectangle></footer></page></pdfReport>")
				+ dependant(ACTION, "PartsList_Assembly", 1, REPORT, "Parts List"));

		result = serverCommand(context, "A", "PartsList");

		assertEquals(result.message, 0, result.code);
		try (PDDocument pdf = PDDocument.load(new File(result.filePath))) {
			PDFTextStripperByArea stripper = new PDFTextStripperByArea();
			stripper.setSortByPosition(true);
			// The region is the right half of the A5 page: it starts at half of the 419.53-point
			// width and covers the full height.
			stripper.addRegion("right", new Rectangle2D.Float(PDRectangle.A5.getWidth() / 2, 0, PDRectangle.A5.getWidth() / 2, PDRectangle.A5.getHeight()));
			stripper.extractRegions(pdf.getPage(0));
			// Only the two right-placed texts fall in that half.
			assertEquals("Rev A\nSheet 1\n", stripper.getTextForRegion("right"));
			// The body text appears as one whole line between line breaks, so it did not wrap.
			assertTrue(new PDFTextStripper().getText(pdf).contains("\nBody text runs on one line\n"));
		}
	}

	@Test
	public void watermarkImageIsDrawnOnThePagesItsIfPageChooses() throws Exception {
		// The ifPage size A5 matches the page, so its image watermark is drawn.
		mql(context, trigger("PartsList_Assembly") + bus(REPORT, "Parts List", "drlReportLayout", "<pdfReport><page><size>A5</size><unitOfMeasure>POINTS</unitOfMeasure>"
				+ "<watermarks><ifPage size=\"A5\"><watermarkimage><type>Part</type><name>LOGO</name><revision>A</revision><file-name>logo.png</file-name></watermarkimage>"
				+ "</ifPage></watermarks></page></pdfReport>")
				+ dependant(ACTION, "PartsList_Assembly", 1, REPORT, "Parts List"));

		result = serverCommand(context, "A", "PartsList");

		assertEquals(result.message, 0, result.code);
		try (PDDocument pdf = PDDocument.load(new File(result.filePath))) {
			// The logo shows up as an XObject in the page resources.
			assertTrue(pdf.getPage(0).getResources().getXObjectNames().iterator().hasNext());
		}
	}

	@Test
	public void aTextThatIsNoDateIsLeftBlankAndAWatermarksOwnTextIsDrawn() throws Exception {
		// The Title value "Frame" does not parse with the date format. The watermark text is given
		// directly inside its element.
		mql(context, trigger("PartsList_Assembly") + bus(REPORT, "Parts List", "drlReportLayout", "<pdfReport><page>"
				+ "<flowtext><text>Due </text><format type=\"date\" formatString=\"yyyy-MM-dd\"><value>Title</value></format></flowtext>"
				+ "<watermarks><watermark verticalPosition=\"CENTER\">DRAFT</watermark></watermarks></page></pdfReport>")
				+ dependant(ACTION, "PartsList_Assembly", 1, REPORT, "Parts List"));

		result = serverCommand(context, "A", "PartsList");

		assertEquals(result.message, 0, result.code);
		try (PDDocument pdf = PDDocument.load(new File(result.filePath))) {
			// "Due " is followed by nothing, and the watermark's own text appears.
			assertEquals("DRAFT\nDue \n", new PDFTextStripper().getText(pdf));
		}
	}

	@Test
	public void aLayoutFaultFailsTheCommandWithItsMessage() throws Exception {
		// The style has a size but no font.
		mql(context, trigger("PartsList_Assembly")
				+ bus(REPORT, "Parts List", "drlReportLayout", "<pdfReport><styles><style name=\"body\" size=\"10\"/></styles></pdfReport>")
				+ dependant(ACTION, "PartsList_Assembly", 1, REPORT, "Parts List"));

		result = serverCommand(context, "A", "PartsList");

		// A layout fault fails the command with code 1, and the message carries the layout error.
		assertEquals(1, result.code);
		assertTrue(result.message, result.message.contains("font name value on style is blank"));
	}
}
