package com.valrevex.drv6tools.reporting;

import static com.valrevex.drv6tools.reporting.drReportJobData.TRIGGER;
import static com.valrevex.drv6tools.reporting.drReportJobData.activity;
import static com.valrevex.drv6tools.reporting.drReportJobData.dependant;
import static com.valrevex.drv6tools.reporting.drReportJobData.png;
import static com.valrevex.drv6tools.reporting.drReportJobData.trigger;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;

import com.valrevex.drv6tools.Operations;
import com.valrevex.drv6tools.Result;
import com.valrevex.drv6tools.eFunctionType;

import matrix.db.Context;

/**
 * The PDF report activity as a server command runs it: the layout in drlReportLayout is rendered for the selected
 * object and the PDF comes back as the command's return file.
 */
public class drPdfReportJobTest {

	static final String REPORT = "DRLTools PDF Report Activity";

	static final String LAYOUT = "<pdfReport>"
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

	@Before
	public void setUp() throws Exception {
		context = drReportJobData.fresh();
		File logo = png("logo.png", 60, 30, Color.BLUE);
		mql(context, "connect bus ${A} relationship EBOM to ${P}\n"
				+ "add bus Part LOGO A vault 3dxtools policy Engineering\n"
				+ "checkin bus Part LOGO A format generic \"" + logo.getPath() + "\"\n");
	}

	@Test
	public void serverCommandReturnsThePdfOfTheLayoutForTheSelectedObject() throws Exception {
		mql(context, trigger("PartsList_Assembly") + activity(REPORT, "Parts List", "drlFileName", "${object:name} parts", "drlReportLayout", LAYOUT)
				+ dependant(TRIGGER, "PartsList_Assembly", 1, REPORT, "Parts List"));

		String a = mql(context, "get env A");
		Result result = new Operations().exec(context, a, "|" + a, null, false, eFunctionType.server, "PartsList", new HashMap<String, String[]>());

		assertEquals(result.message, 0, result.code);
		assertEquals("A-1 parts.pdf", result.fileName);
		assertEquals("application/pdf", result.contentType);
		try (PDDocument pdf = PDDocument.load(new File(result.filePath))) {
			PDPage page = pdf.getPage(0);
			assertEquals(PDRectangle.A5.getWidth(), page.getMediaBox().getWidth(), 1);
			assertEquals(PDRectangle.A5.getHeight(), page.getMediaBox().getHeight(), 1);
			String text = new PDFTextStripper().getText(pdf);
			System.out.println(text);
			assertTrue(text, text.contains("Parts list A-1"));
			assertTrue(text, text.contains("Title: Frame"));
			assertTrue(text, text.contains("State: Preliminary"));
			assertTrue(text, text.contains("P-100"));
			assertTrue(text, text.contains("Bracket"));
			assertTrue(text, text.contains("Confidential"));
			assertTrue(text, text.contains("DRAFT"));
			assertTrue(page.getResources().getXObjectNames().iterator().hasNext());
		}
	}
}
