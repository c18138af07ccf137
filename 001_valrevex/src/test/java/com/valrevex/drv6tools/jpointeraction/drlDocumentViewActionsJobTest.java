/*
 * Checks the method that builds the file actions cell of each row of a document table. A row's
 * object, or the document that a version object is the active version of, gives one viewer link
 * per checked-in file. A Title in the row map narrows the links to that file. The store holds
 * document D1 with two files and a version object D-1 A.0 linked to it. Each expected cell is
 * built with link from the LINK format.
 */
package com.valrevex.drv6tools.jpointeraction;

import static com.valrevex.drv6tools.jpointeraction.drJPOInteractionJobData.map;
import static com.valrevex.drv6tools.jpointeraction.drJPOInteractionJobData.run;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import com.matrixone.apps.domain.util.MapList;

import matrix.db.Context;

/**
 * The document table's file actions column: per row, a table with one viewer link per file of the document (the
 * document of a version object; only the file named by the row's Title where it has one).
 */
public class drlDocumentViewActionsJobTest {

	private static final String PROGRAM = "com.valrevex.drv6tools.jpointeraction.drlDocumentViewActionsForJPO";
	/**
	 * One viewer link row. The first %s is the document id, the second the file name and the third
	 * the icon image. Quotes and ampersands are HTML-escaped as the method writes them.
	 */
	private static final String LINK = "<tr><td nowrap=\"nowrap\"><a onclick=\"var w=top;while(w&amp;&amp;!w.tvcOI){if(w.opener){w=w.opener.top;}"
			+ "else{w=null;}}if(w)w.tvcOIView(event,&#039;%s&#039;,&#039;generic&#039;,&#039;%s&#039;);\"><img border=\"0\""
			+ " src=\"images/%s\" style=\"cursor:pointer;\" alt=\"Viewer\" title=\"Viewer\"></img></a>&#160;</td></tr>";

	private Context context;
	private String d1;

	@Before
	public void setUp() throws Exception {
		context = drJPOInteractionJobData.fresh();
		File dir = Files.createTempDirectory("files").toFile();
		for (String name : new String[] { "sheet.pdf", "notes.txt" }) {
			// Each file holds its own name as content, in one temp folder.
			Files.write(new File(dir, name).toPath(), name.getBytes("UTF-8"));
			// Appended into format generic of the object in env D1. Backslashes become slashes, so
			// a Windows path reads the same inside the MQL string.
			mql(context, "checkin bus ${D1} format generic append \"" + new File(dir, name).getPath().replace("\\", "/") + "\"");
		}
		// D-1 A.0 is a version object whose own Title is notes.txt; it reaches D1 through Active
		// Version.
		mql(context, "add bus \"Document\" \"D-1\" \"A.0\" vault \"3dxtools\" policy \"Engineering\" \"Is Version Object\" True Title notes.txt;\n"
				+ "connect bus ${D1} relationship \"Active Version\" to \"Document\" \"D-1\" \"A.0\"");
		d1 = mql(context, "get env D1");
	}

	/**
	 * Keeps the given row maps in order, one MapList entry each.
	 */
	private static MapList rows(Object... rows) {
		MapList list = new MapList();
		for (Object row : rows) {
			list.add((java.util.Map<?, ?>) row);
		}
		return list;
	}

	private String link(String file, String icon) {
		return String.format(LINK, d1, file, icon);
	}

	@Test
	public void eachRowGetsAViewerLinkPerFileOfItsDocument() throws Exception {
		String version = mql(context, "print bus Document D-1 A.0 select id dump");

		// Three rows: D1 itself, the version object, and the version object with a row Title in
		// other case. The second row gets every file even though D-1 A.0's own Title is notes.txt,
		// so only a Title in the row map narrows the list. That Title matches without regard to
		// case.
		Object actions = run(context, PROGRAM, "drlDocumentViewActions", map("objectList",
				rows(map("id", d1), map("id", version), map("id", version, "attribute[Title]", "NOTES.TXT")), "paramList", map("languageStr", "en")));

		// notes.txt comes before sheet.pdf. A .pdf file gets the PDF icon, and the text file gets
		// the download icon.
		String all = "<table cellspacing=\"0\" cellpadding=\"1\">" + link("notes.txt", "iconActionDownload.gif") + link("sheet.pdf", "iconActionPDF.gif") + "</table>";
		assertEquals(Arrays.asList(all, all,
				"<table cellspacing=\"0\" cellpadding=\"1\">" + link("notes.txt", "iconActionDownload.gif") + "</table>"), actions);
	}

	@Test
	public void rowsWithoutAnObjectGetAnEmptyEntry() throws Exception {
		String deleted = mql(context, "print bus Document D-1 A.0 select id dump");
		// From here on, the second row names an object that no longer exists.
		mql(context, "delete bus " + deleted);

		// Each row still gets its own entry, an empty string, even with no language in paramList.
		assertEquals(Arrays.asList("", ""), run(context, PROGRAM, "drlDocumentViewActions",
				map("objectList", rows(map("name", "no id"), map("id", deleted)), "paramList", map())));
	}
}
