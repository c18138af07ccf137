/*
 * Runs the PDF stamper and merger activities as a server command on one object and reads the
 * result with PDFBox. The store holds Document DOC-1 with a two-page PDF and its Viewable derived
 * output with a one-page PDF. Each test chains activity settings to a trigger with the shared
 * trigger helpers, runs the command, and opens the return file: a zip when there are several
 * files, the PDF itself when there is one. The stamper tests compare each page's text with the
 * watermark's words. The merger tests count pages and check the contents page, the created object,
 * and the sort program's effect. The Result of each run is kept so tearDown can remove its temp
 * files.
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
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.valrevex.drv6tools.Operations;
import com.valrevex.drv6tools.Result;
import com.valrevex.drv6tools.drTriggerJobData;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.StringList;

/**
 * The PDF stamper and merger activities as a server command runs them: the stamper returns the PDFs of the
 * object and of its derived outputs with the layout's watermarks; the merger joins the PDFs the run made into one,
 * behind a contents page, stamped, and checks it into a new object.
 */
public class drPdfStamperMergerJobTest {

	private static final String STAMPER = "DRLTools PDF Stamper Activity";
	private static final String MERGER = "DRLTools PDF Merger Activity";
	/**
	 * The report activity type, shared with the PDF report tests.
	 */
	private static final String REPORT = drPdfReportJobTest.REPORT;

	/**
	 * One style, and a watermark turned 30 degrees in the middle of every page from 1 to last. Its
	 * text fills in the name and current state of the object whose PDF it stamps.
	 */
	private static final String STAMP = "<pdfReport><styles><style name=\"stamp\" font=\"Helvetica\" size=\"20\" colour=\"red\"/></styles>"
			+ "<page><pageRange>1-last</pageRange><watermarks>"
			+ "<watermark style=\"stamp\" rotation=\"30\" horizontalPosition=\"CENTER\" verticalPosition=\"CENTER\">"
			+ "<text>RELEASED ${object:name} ${object:current}</text></watermark></watermarks></page></pdfReport>";

	private Context context;
	/**
	 * Set by each run, whether it passed or not, so tearDown can clean that run's files.
	 */
	private Result result;

	@Before
	public void setUp() throws Exception {
		context = drTriggerJobData.fresh();
		// the server's symbolic-name map, empty: the settings name types by their names
		mql(context, "add program \"eServiceSchemaVariableMapping.tcl\" code \"\";\n"
				+ "add type Document attribute Title attribute \"Is Version Object\" attribute \"Move Files To Version\";\n"
				+ "add type Viewable;\nadd policy Doc type Document,Viewable state Preliminary state Released;\n"
				+ "add relationship \"Derived Output\" from type Document to type Viewable;\n"
				+ "add bus Document DOC-1 A vault 3dxtools policy Doc Title \"Bracket drawing\";\n"
				+ "add bus Viewable DOC-1-V A vault 3dxtools policy Doc;\n"
				+ "connect bus Document DOC-1 A relationship \"Derived Output\" to Viewable DOC-1-V A;\n"
				+ "set env D $(print bus Document DOC-1 A select id dump)\n"
				+ "checkin bus ${D} format generic \"" + pdf("drawing.pdf", "Drawing DOC-1", "Sheet 2") + "\"\n"
				+ "checkin bus Viewable DOC-1-V A format generic \"" + pdf("viewable.pdf", "Viewable of DOC-1") + "\"\n");
	}

	@After
	public void tearDown() {
		// Removes the temp files and folders of the run stored in result.
		new Operations().cleanUpTempFilesAndFolders(result);
	}

	@Test
	public void stamperReturnsThePdfsOfTheObjectAndOfItsDerivedOutputsStamped() throws Exception {
		// The stamper finds derived outputs by the type and relationship named in its settings,
		// here the Viewable behind Derived Output.
		mql(context, trigger("Stamp_Document") + bus(STAMPER, "Release Stamp", "drlReportLayout", STAMP,
				"drlDerivedOutputTypeSymbolicName", "Viewable", "drlDerivedOutputRelationshipName", "Derived Output")
				+ dependant(ACTION, "Stamp_Document", 1, STAMPER, "Release Stamp"));

		run("D", "Stamp");

		// one zip of the stamped copies (named by their temp files, the checked-out originals keep the plain names)
		Map<String, String> texts = new TreeMap<String, String>();
		// Two stamped files come back together in one zip.
		try (ZipFile zip = new ZipFile(result.filePath)) {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				try (InputStream in = zip.getInputStream(entry); PDDocument pdf = PDDocument.load(in)) {
					// Keyed by the entry's file name without folders. The text is page 1, plus
					// page 2 where there is one. The TreeMap keeps the keys sorted, so the key
					// list prints in a fixed order.
					texts.put(new File(entry.getName()).getName(), page(pdf, 1) + (pdf.getNumberOfPages() > 1 ? page(pdf, 2) : ""));
				}
			}
		}
		// Both the drawing and its viewable come back, and each of the drawing's two pages carries
		// its own watermark with DOC-1's state, Preliminary.
		assertEquals("[drawing_1.pdf, viewable_1.pdf]", texts.keySet().toString());
		// the watermark turns about the middle of the page: its words come out of the text in pieces
		assertEquals("DrawingDOC-1RELEASEDDOC-1PreliminarySheet2RELEASEDDOC-1Preliminary", texts.get("drawing_1.pdf").replaceAll("\\s", ""));
		assertEquals("ViewableofDOC-1RELEASEDDOC-1Preliminary", texts.get("viewable_1.pdf").replaceAll("\\s", ""));
	}

	@Test
	public void stamperWithDerivedOutputsStampsThePdfOfAnOrdinaryType() throws Exception {
		// Drawing has no Is Version Object: it is its own document and holds its own PDF
		mql(context, "add type Drawing;\nadd policy Sheets type Drawing state Preliminary;\nadd bus Drawing DRW-1 A vault 3dxtools policy Sheets;\n"
				+ "set env W $(print bus Drawing DRW-1 A select id dump)\ncheckin bus ${W} format generic \"" + pdf("sheet.pdf", "Sheet DRW-1") + "\"\n"
				+ trigger("Stamp_Drawing") + bus(STAMPER, "Drawing Stamp", "drlReportLayout", STAMP, "drlDerivedOutputTypeSymbolicName", "Viewable",
						"drlDerivedOutputRelationshipName", "Derived Output") + dependant(ACTION, "Stamp_Drawing", 1, STAMPER, "Drawing Stamp"));

		// DRW-1 has no Viewable, so only its own PDF is stamped.
		run("W", "Stamp");

		// A single return file comes back as the PDF itself, not as a zip.
		try (PDDocument pdf = PDDocument.load(new File(result.filePath))) {
			assertEquals("SheetDRW-1RELEASEDDRW-1Preliminary", page(pdf, 1).replaceAll("\\s", ""));
		}
	}

	@Test
	public void mergerJoinsTheRunsPdfsBehindAContentsPageStampedAndChecksThemIntoANewObject() throws Exception {
		// A heading, then a two-column table of contents: the file name and page count of each
		// merged PDF.
		String contents = "<pdfReport><page><flowtext><text>Contents of ${object:name}</text></flowtext>"
				+ "<tableOfContent x=\"20\" y=\"40\" columns=\"2\" columnwidths=\"100,30\">"
				+ "<contents><tableOfContentCell><fileName/></tableOfContentCell><tableOfContentCell><pageCount/></tableOfContentCell></contents>"
				+ "</tableOfContent></page></pdfReport>";
		// the report return files carry no object of their own: the stamp takes the merger's object, its parent
		String stamp = "<pdfReport><page><watermarks><watermark horizontalPosition=\"RIGHT\" verticalPosition=\"BOTTOM\">"
				+ "<text>PACK ${parent:name}</text></watermark></watermarks></page></pdfReport>";
		// Order numbers 1 to 3 run the two reports before the merger, which joins the PDFs they
		// produced. The merger's linked settings give its contents page, its stamp and the object
		// to create. The created object's name reads ${name}-PACK, the merger's file name
		// ${object:name} pack.
		mql(context, trigger("Pack_Assembly")
				+ bus(REPORT, "Parts List", "drlFileName", "parts", "drlReportLayout",
						"<pdfReport><page><flowtext><text>Parts of ${object:name}</text></flowtext></page></pdfReport>")
				+ bus(REPORT, "Title Sheet", "drlFileName", "title", "drlReportLayout",
						"<pdfReport><page><flowtext><text>Title sheet of ${object:Title}</text></flowtext></page></pdfReport>")
				+ bus(MERGER, "Pack", "drlFileName", "${object:name} pack", "drlViewFileFormat", "generic")
				+ bus(REPORT, "Pack Contents", "drlReportLayout", contents)
				+ bus(STAMPER, "Pack Stamp", "drlReportLayout", stamp)
				+ bus("DRLTools Create Object Setting", "Pack Document", "drlTypeName", "Document", "drlObjectName", "${name}-PACK",
						"drlObjectRevision", "A", "drlPolicy", "Doc")
				+ dependant(ACTION, "Pack_Assembly", 1, REPORT, "Parts List")
				+ dependant(ACTION, "Pack_Assembly", 2, REPORT, "Title Sheet")
				+ dependant(ACTION, "Pack_Assembly", 3, MERGER, "Pack")
				+ link(MERGER, "Pack", "DRLTools Dependant Settings Relationship", REPORT, "Pack Contents")
				+ link(MERGER, "Pack", "DRLTools Dependant Settings Relationship", STAMPER, "Pack Stamp")
				+ link(MERGER, "Pack", "DRLTools Create Object Setting Relationship", "DRLTools Create Object Setting", "Pack Document", "drlOrderNumber", "1"));

		run("A", "Pack");

		// drlFileName with A-1 filled in and .pdf added.
		assertEquals("A-1 pack.pdf", result.fileName);
		try (PDDocument pdf = PDDocument.load(new File(result.filePath))) {
			// The contents page plus one page from each report.
			assertEquals(3, pdf.getNumberOfPages());
			// The contents page lists each report file with its page count and carries no PACK
			// stamp. The report pages carry the stamp, with ${parent:name} read as A-1, and
			// ${object:Title} read as Frame.
			assertEquals("Contents of A-1\nparts.pdf 1\ntitle.pdf 1\n", page(pdf, 1));
			assertEquals("Parts of A-1\nPACK A-1\n", page(pdf, 2));
			assertEquals("Title sheet of Frame\nPACK A-1\n", page(pdf, 3));
		}
		// The merged file is checked into the new Document A-1-PACK A in format generic, under the
		// same name.
		assertEquals("A-1 pack.pdf", mql(context, "print bus Document A-1-PACK A select format[generic].file.name dump"));
	}

	@Test
	public void mergerFailsWhenItsSortProgramFails() throws Exception {
		mql(context, trigger("Sort_Pack")
				+ bus(REPORT, "Sorted Parts", "drlFileName", "parts", "drlReportLayout",
						"<pdfReport><page><flowtext><text>Parts of ${object:name}</text></flowtext></page></pdfReport>")
				+ bus(MERGER, "Sorted Pack", "drlSettings", "SORT_PDF_USING_JPO=true\nSORT_PDF_JPO_PROGRAM=NoSuchSorter\nSORT_PDF_JPO_METHOD=sort")
				+ dependant(ACTION, "Sort_Pack", 1, REPORT, "Sorted Parts")
				+ dependant(ACTION, "Sort_Pack", 2, MERGER, "Sorted Pack"));

		// Calls serverCommand directly, because run would fail the test on the nonzero code.
		result = serverCommand(context, "A", "Sort_Pack");

		// Code 1, with a message naming the sort failure.
		assertEquals(1, result.code);
		assertTrue(result.message, result.message.contains("Failed to sort"));
	}

	@Test
	public void mergerSortedByItsProgramKeepsBothPdfsOfTheSameName() throws Exception {
		// the stamped drawing and viewable both come back named stamped.pdf
		mql(context, trigger("Pack_Document") + bus(STAMPER, "Release Stamp", "drlFileName", "stamped", "drlReportLayout", STAMP,
				"drlDerivedOutputTypeSymbolicName", "Viewable", "drlDerivedOutputRelationshipName", "Derived Output")
				+ bus(MERGER, "Sorted Pack", "drlSettings", "SORT_PDF_USING_JPO=true\nSORT_PDF_JPO_PROGRAM=" + Sorter.class.getName() + "\nSORT_PDF_JPO_METHOD=sort")
				+ dependant(ACTION, "Pack_Document", 1, STAMPER, "Release Stamp")
				+ dependant(ACTION, "Pack_Document", 2, MERGER, "Sorted Pack"));

		run("D", "Pack");

		try (PDDocument pdf = PDDocument.load(new File(result.filePath))) {
			// Two drawing pages plus one viewable page: neither of the two same-named files was
			// dropped.
			assertEquals(3, pdf.getNumberOfPages());
			// Collections.sort is stable, so the two equal names keep the order they came in, and
			// the viewable's page ends up last.
			assertTrue(page(pdf, 3), page(pdf, 3).startsWith("Viewable of DOC-1"));
		}
	}

	/** The sort program of the merger: the file names in alphabetical order. */
	public static class Sorter {
		/**
		 * Gets the merger's file names packed into args and sorts that list in place in natural
		 * String order. It returns the same list.
		 */
		public StringList sort(Context context, String[] args) throws Exception {
			StringList names = (StringList) JPO.unpackArgs(args);
			Collections.sort(names);
			return names;
		}
	}

	private void run(String objectEnv, String command) throws Exception {
		// Kept for tearDown. The message becomes the failure text when the code is not 0.
		result = serverCommand(context, objectEnv, command);
		assertEquals(result.message, 0, result.code);
	}

	private static String page(PDDocument pdf, int page) throws Exception {
		PDFTextStripper stripper = new PDFTextStripper();
		// Orders the text by its place on the page rather than by drawing order, so the
		// watermark's words come out where they sit.
		stripper.setSortByPosition(true);
		// Pages are 1-based, and an equal start and end page give one page's text.
		stripper.setStartPage(page);
		stripper.setEndPage(page);
		return stripper.getText(pdf);
	}

	/** A PDF file of one A4 page per text. */
	private static String pdf(String name, String... pageTexts) throws Exception {
		// A new temp folder for each file, so the file keeps the name given, and so does the copy
		// checked in from it.
		File file = new File(Files.createTempDirectory("drReportJob").toFile(), name);
		try (PDDocument pdf = new PDDocument()) {
			for (String text : pageTexts) {
				// A4 is about 595 by 842 points. The text starts 72 points from the left and 750
				// from the bottom, near the top-left.
				PDPage page = new PDPage(PDRectangle.A4);
				pdf.addPage(page);
				try (PDPageContentStream stream = new PDPageContentStream(pdf, page)) {
					stream.beginText();
					stream.setFont(PDType1Font.HELVETICA, 12);
					stream.newLineAtOffset(72, 750);
					stream.showText(text);
					stream.endText();
				}
			}
			pdf.save(file);
		}
		return file.getPath();
	}
}
