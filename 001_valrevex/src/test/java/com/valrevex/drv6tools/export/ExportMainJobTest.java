/*
 * Tests the export demo program and drlExportManager. The first test copies a sample settings file
 * to the path main opens, captures System.out while main runs, and checks the printed XML. It also
 * unmarshals the sample itself. The second exports two store objects with the extended escape list
 * and forced escaping, then checks both the XML text and a round trip through unmarshal. The third
 * grants read access on an object and checks that the exported grant writes its key in its own
 * element, apart from the access.
 */
package com.valrevex.drv6tools.export;

import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

import com.matrixone.apps.domain.util.AccessUtil;
import com.valrevex.drv6tools.common.drAccessList;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.testsupport.EnoviaStore;

import matrix.db.Access;
import matrix.db.AccessList;
import matrix.db.BusinessObjectList;
import matrix.db.Context;

/**
 * The export demo program and the job behind it: drlExportManager builds export objects from store objects and
 * marshals them with its escape handler; unmarshal reads the XML back.
 */
public class ExportMainJobTest {

	/** The settings file the file demo opens: that name, taken relative to the working directory. */
	private static final String SETTINGS = "E:\\temp\\drV6Tools Demo - ImportDRV6ToolsSettings.xml";
	/**
	 * The sample settings file kept with the tools. The first test copies it to SETTINGS and also
	 * unmarshals it directly.
	 */
	private static final File SAMPLE = new File("tools/export/drV6Tools Demo - ImportDRV6ToolsSettings.xml");

	@Test
	public void mainReadsTheSettingsFileReportsTheMissingObjectAndPrintsTheHandBuiltExports() throws Exception {
		// Each test starts from a fresh store.
		EnoviaStore.fresh();
		File settings = new File(SETTINGS);
		// REPLACE_EXISTING lets a copy left behind by an earlier run be overwritten.
		Files.copy(SAMPLE.toPath(), settings.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The real console is saved so the finally block can restore it. The copied settings file
		// is deleted there too, even when main throws.
		PrintStream console = System.out;
		try {
			// Output is captured as UTF-8 with autoflush, and read back with the same charset
			// below.
			System.setOut(new PrintStream(out, true, "UTF-8"));
			ExportMain.main(new String[0]);
		} finally {
			System.setOut(console);
			settings.delete();
		}
		String printed = out.toString("UTF-8");

		// The output starts with the heading line and then the XML declaration, separated by "\n".
		assertTrue(printed, printed.startsWith("TEST OBJECT DETAILS\n<?xml"));
		assertTrue(printed, printed.contains("<name>Set Title Checked</name>"));
		// An object that does not exist is reported in the output, and main keeps going.
		assertTrue(printed, printed.contains("business object '63664.15894.43952.17681' does not exist"));
		// Double quotes and angle brackets in a name are written as entity references.
		assertTrue(printed, printed.contains("<name>44&quot; 18 &quot;3-526-0 &lt; &gt; 000</name>"));
		// the hand-built relationships name their ends: type and name each in its own element
		assertTrue(printed, printed.contains("<fromType>SEMI Part</fromType>") && printed.contains("<fromName>6900609</fromName>")
				&& printed.contains("<toType>Compoennt</toType>") && printed.contains("<toName>2412142332</toName>"));
		// The second section has its own heading, followed by a separate XML document.
		assertTrue(printed, printed.contains("EBOM Strucuture as nested relationships inside the parent object\n<?xml"));

		drlExportObjects read = new drlExportManager().unmarshal(SAMPLE);
		// unmarshal turns the entities back into plain quotes and angle brackets. The first
		// relationship runs from Modify_Part to Set Title Checked.
		assertEquals("Sets Title Checked to \"Checked: <Title>\"", read.getObjects().get(1).getDescription());
		assertEquals("Modify_Part>Set Title Checked", read.getRelationships().get(0).getFromName() + ">" + read.getRelationships().get(0).getToName());
	}

	@Test
	public void exportOfStoreObjectsRoundTripsThroughTheEscapeHandler() throws Exception {
		Context server = EnoviaStore.fresh();
		// P-1's description holds quotes, angle brackets and an ampersand. Its Title holds a
		// non-ASCII letter and a newline, so both values need escaping. P-2 is plain.
		mql(server, "add type \"Part\" attribute \"Title\";\n"
				+ "add policy \"Part Policy\" type \"Part\" state \"Preliminary\";\n"
				+ "add bus \"Part\" \"P-1\" \"A\" vault \"3dxtools\" policy \"Part Policy\" description 'Bracket \"left\" <steel> & more' \"Title\" \"T\u00eate\nsecond line\";\n"
				+ "add bus \"Part\" \"P-2\" \"A\" vault \"3dxtools\" policy \"Part Policy\" \"Title\" \"Plain\";");
		drContext client = new drContext("http://localhost:8080/enovia/", "creator", "");
		drlExportManager manager = new drlExportManager();
		drlExportObjects export = new drlExportObjects();
		// The first argument is the level, which unmarshal returns through getLevel, as checked
		// below for P-2 (level 1).
		export.AddObject(manager.createExportObject(0, new drBusinessObject(client, "Part", "P-1", "A", "3dxtools")));
		export.AddObject(manager.createExportObject(1, new drBusinessObject(client, "Part", "P-2", "A", "3dxtools")));
		// Both are set before marshal. With them the letter ê and the newline become numeric
		// references, &#xea; and &#xA;, as the assertion below shows.
		manager.populateExtendedEscapeCharacterList();
		manager.setForceEscapeCharacters(true);

		String xml = manager.marshal(export);

		// The XML special characters in the description are written as named entities.
		assertTrue(xml, xml.contains("<description>Bracket &quot;left&quot; &lt;steel&gt; &amp; more</description>"));
		assertTrue(xml, xml.contains("<attribute name=\"Title\" value=\"T&#xea;te&#xA;second line\"/>"));
		drlExportObjects read = manager.unmarshal(xml);
		assertEquals("Bracket \"left\" <steel> & more", read.getObjects().get(0).getDescription());
		assertEquals("T\u00eate\nsecond line", read.getObjects().get(0).getValue("Title"));
		// The plain object reads back unchanged: name P-2, level 1, Title "Plain".
		assertEquals("P-2|1|Plain", read.getObjects().get(1).getName() + "|" + read.getObjects().get(1).getLevel() + "|" + read.getObjects().get(1).getValue("Title"));
		// a character outside the basic plane is one reference, which reads back
		export.getObjects().get(1).setName("P-2 \uD83D\uDE00");
		// The export object's name is changed after the first marshal, so this second marshal
		// carries the new name.
		assertEquals("P-2 \uD83D\uDE00", manager.unmarshal(manager.marshal(export)).getObjects().get(1).getName());
	}

	@Test
	public void exportedGrantKeepsItsKeyApartFromItsAccess() throws Exception {
		Context server = EnoviaStore.fresh();
		// P-1 is created without attributes. Only its grants matter here.
		mql(server, "add type \"Part\";\nadd policy \"Part Policy\" type \"Part\" state \"Preliminary\";\n"
				+ "add bus \"Part\" \"P-1\" \"A\" vault \"3dxtools\" policy \"Part Policy\";");
		drContext client = new drContext("http://localhost:8080/enovia/", "creator", "");
		// The grant gives Designer read access only.
		Access read = new Access();
		read.setUser("Designer");
		read.setReadAccess(true);
		AccessList grants = new AccessList();
		grants.add(read);
		// the stand-in keeps no grant keys, so the object adds one to the grant it reads
		drBusinessObject part = new drBusinessObject(client, "Part", "P-1", "A", "3dxtools") {
			@Override
			public drAccessList getAccessAll() throws drApplicationException {
				drAccessList accessAll = super.getAccessAll();
				// The override gives the first grant read from the object the key "Review" before
				// the export sees it.
				accessAll.get(0).setGrantkey("Review");
				return accessAll;
			}
		};
		BusinessObjectList objects = new BusinessObjectList();
		objects.add(part.getBusinessObject());
		// creator makes the grant, so the exported grantor is "creator".
		AccessUtil.grantAccess(server, objects, grants, "creator");

		drlExportManager manager = new drlExportManager();
		drlExportObjects export = new drlExportObjects();
		export.AddObject(manager.createExportObject(0, part, false, "", null, true));

		String xml = manager.marshal(export);

		// Grantee, grantor and access are attributes of the grant element, and the key is a child
		// element.
		assertTrue(xml, xml.contains("<grant grantee=\"Designer\" grantor=\"creator\" access=\"read\"><grantKey>Review</grantKey></grant>"));
	}
}
