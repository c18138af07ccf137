/*
 * Tests drDocumentActions, which sets per row whether the activity link, the viewer and the
 * download are shown, and builds the link's HTML. The store adds a Derived Output Settings object
 * for Document and two documents: D-1, whose active version v1 has the title "my sheet.PDF", and
 * D-2, whose version has the title "notes.txt". The actions() helper calls setupForObject for each
 * row before reading the flags, so one instance is reused across rows. Settings are passed under
 * columnMap, fieldMap or commandMap.
 */
package com.valrevex.drv6tools.jpointeraction;

import static com.valrevex.drv6tools.jpointeraction.drJPOInteractionJobData.map;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

import matrix.db.Context;

/**
 * The document actions of a column, field or command: its settings decide, per object, whether the activity link
 * is shown (here only for documents with a file of a listed extension) and whether the viewer and download are.
 */
public class drDocumentActionsJobTest {

	private Context context;
	/**
	 * d1 and d2 are the document objects and v1 is D-1's version object; the expected hrefs use
	 * these ids.
	 */
	private String d1, d2, v1;
	/**
	 * An instance field, so JUnit builds a new map for each test and the icon removed in one test
	 * does not affect the other.
	 */
	@SuppressWarnings("rawtypes")
	private HashMap settings = map("dr show activity", "true", "dr activity name", "MakePDF", "dr activity icon", "images/pdf.png",
			"dr activity tooltip", "Make PDF", "dr show activity for file extensions", ".pdf,step", "dr show viewer", "false",
			"dr show download", "false", "dr show download if activity false", "true");

	@Before
	public void setUp() throws Exception {
		context = drJPOInteractionJobData.fresh();
		// D1 comes from the shared product schema; the settings object is named Document, the type
		// of the rows that get the activity.
		mql(context, "add bus \"DRLTools Derived Output Settings\" \"Document\" \"1\" vault \"3dxtools\" policy \"DRLTools\";\n"
				+ "add bus \"Document\" \"D-1\" \"A.0\" vault \"3dxtools\" policy \"Engineering\" \"Is Version Object\" True Title \"my sheet.PDF\";\n"
				+ "connect bus ${D1} relationship \"Active Version\" to \"Document\" \"D-1\" \"A.0\";\n"
				+ "add bus \"Document\" \"D-2\" \"A\" vault \"3dxtools\" policy \"Engineering\";\n"
				+ "add bus \"Document\" \"D-2\" \"A.0\" vault \"3dxtools\" policy \"Engineering\" \"Is Version Object\" True Title \"notes.txt\";\n"
				+ "connect bus \"Document\" \"D-2\" \"A\" relationship \"Active Version\" to \"Document\" \"D-2\" \"A.0\"");
		d1 = mql(context, "get env D1");
		d2 = mql(context, "print bus Document D-2 A select id dump");
		v1 = mql(context, "print bus Document D-1 A.0 select id dump");
	}

	/** activity/viewer/download flags after setting up for the row, and the activity HTML for it. */
	private String actions(drDocumentActions actions, HashMap<?, ?> row) throws Exception {
		// Must run first for each row, since the flags read below depend on it.
		actions.setupForObject(row);
		StringBuffer html = new StringBuffer();
		if (actions.isShowActivity()) {
			actions.addActivityHTML(row, html);
		}
		return actions.isShowActivity() + "/" + actions.isShowViewer() + "/" + actions.isShowDownload() + " " + html;
	}

	@Test
	public void activityLinkIsShownForDocumentsWithAFileOfAListedExtension() throws Exception {
		drDocumentActions actions = new drDocumentActions(context, map("columnMap", map("settings", settings)));

		assertEquals("true/false/false <a target='listHidden' href=\"../drV6Tools/drV6Tools.jsp?drtoolsKey=MakePDF&amp;objectId=" + d1
				+ "\"><img border=\"0\" src=\"images/pdf.png\" alt=\"Make PDF\" title=\"Make PDF\"></img></a>&#160;", actions(actions, map("id", d1)));
		// a version object row links its file
		assertEquals("true/false/false <a target='listHidden' href=\"../drV6Tools/drV6Tools.jsp?drtoolsKey=MakePDF&amp;objectId=" + v1
				+ "&amp;fileName=my+sheet.PDF\"><img border=\"0\" src=\"images/pdf.png\" alt=\"Make PDF\" title=\"Make PDF\"></img></a>&#160;",
				actions(actions, map("id", v1, "attribute[Is Version Object]", "True", "attribute[Title]", "my sheet.PDF")));
		// no file of a listed extension: no activity, and the download is offered instead
		assertEquals("false/false/true ", actions(actions, map("id", d2)));
		// "a.pdfx" does not match ".pdf", so the whole extension is compared; "my sheet.PDF" above
		// shows that case does not matter.
		assertEquals("false/false/true ", actions(actions, map("id", v1, "attribute[Is Version Object]", "True", "attribute[Title]", "a.pdfx")));

		StringBuffer href = new StringBuffer();
		// fileId is used over id and the file name is URL-encoded, so "b c.step" becomes
		// "b+c.step".
		actions.addActivityHREF(map("fileId", v1, "id", d1, "filename", "b c.step"), href);
		assertEquals("../drV6Tools/drV6Tools.jsp?drtoolsKey=MakePDF&amp;objectId=" + v1 + "&amp;fileName=b+c.step", href.toString());
	}

	@Test
	public void withoutDerivedOutputSettingsOrAnIconNoActivityIsShown() throws Exception {
		drDocumentActions actions = new drDocumentActions(context, map("fieldMap", map("settings", settings)));
		// P-1 is a Part and no settings object exists for Part, so no activity is shown, and "dr
		// show download if activity false" turns the download on.
		assertEquals("false/false/true ", actions(actions, map("id", mql(context, "get env P1"))));

		settings.remove("dr activity icon");
		actions = new drDocumentActions(context, map("commandMap", map("settings", settings)));
		// Without an icon the activity flag stays true, but no HTML is added.
		assertEquals("true/false/false ", actions(actions, map("id", d1)));

		// with no settings every action is shown
		assertEquals("true/true/true ", actions(new drDocumentActions(context, map()), map("id", d2)));
	}
}
