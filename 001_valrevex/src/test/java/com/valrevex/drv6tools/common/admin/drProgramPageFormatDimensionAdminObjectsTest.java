/*
 * Checks four admin kinds the same way: read an object, assert its fields, create a copy under
 * another name through the add method, then rename the read object and expect hasBeenModified to
 * find no difference from the copy. The second test changes each kind with MQL and expects the
 * change to be found. For pages and formats it then puts the read values back, with modifyBasics
 * or with the MQL from checkModifyBasics.
 */
package com.valrevex.drv6tools.common.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Programs and pages (code and flags), formats (suffix, commands) and dimensions (units). */
public class drProgramPageFormatDimensionAdminObjectsTest extends drAdminObjectJobData {

	/**
	 * JUnit gives each test a fresh folder, removed afterwards, which holds the program's source
	 * file.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Path of that file; setUp uses it to create prog, and the first test uses it again to create
	 * the copy.
	 */
	private String codeFile;

	@Before
	public void setUp() throws Exception {
		File code = folder.newFile("prog.java");
		Files.write(code.toPath(), "public class prog {}\n".getBytes(StandardCharsets.UTF_8));
		codeFile = code.getPath();
		// execute deferred makes isImmediate false, and the assertions read mm, the first unit, as
		// the dimension's default.
		fresh("add program prog java description 'a program' execute deferred needsbusinessobject"
				+ " downloadable hidden file '" + codeFile + "'\n"
				+ "add page Help description 'help page' mime 'text/html' content '<p>help</p>' hidden\n"
				+ "add format Drawing description 'drawings' version 2 suffix '.drw' view 'viewer %s' edit 'editor %s'"
				+ " print 'printer %s'\n"
				+ "add dimension Length description 'length' unit mm label 'millimetre' unitdescription 'small'"
				+ " multiplier 0.001 offset 0 default unit m label 'metre' multiplier 1 offset 0");
	}

	@Test
	public void kindsAreReadAndCopiesBuiltFromThemReadBackEqual() throws Exception {
		drProgramAdminObject prog = drProgramAdminObject.retrieve(dr, "prog");
		// trim drops the newline written at the end of the file. The flags read java true,
		// immediate false, needs business object true and downloadable true.
		assertEquals("public class prog {} true false true true", prog.getProgramCode().trim() + " " + prog.isJavaProgram()
				+ " " + prog.isImmediate() + " " + prog.isNeedsBus() + " " + prog.isDownloadable());
		assertFalse(prog.hasBeenModified(dr));
		drProgramAdminObject.addProgram(dr, prog.getDescription(), prog.getUser(), prog.isImmediate(), prog.isNeedsBus(),
				prog.isDownloadable(), prog.isPiped(), prog.isPooled(), prog.isHidden(), prog.isMqlProgram(),
				prog.isJavaProgram(), prog.isExternalProgram(), codeFile, "prog copy");
		// Once renamed, prog is compared with prog copy in the database.
		prog.setName("prog copy");
		assertFalse(prog.hasBeenModified(dr));

		drPageAdminObject help = drPageAdminObject.retrieve(dr, "Help");
		assertEquals("<p>help</p> text/html true", help.getPageCode() + " " + help.getMime() + " " + help.isHidden());
		assertFalse(help.hasBeenModified(dr));
		drPageAdminObject.addPage(dr, help.getDescription(), help.getMime(), help.isHidden(), help.getPageCode(), "Help Copy");
		// The page map is cleared before Help Copy is read. modifyBasics then gives the copy
		// Help's basics before the comparison.
		drPageAdminObject.clearPageMap();
		drPageAdminObject helpCopy = drPageAdminObject.retrieve(dr, "Help Copy");
		assertEquals("<p>help</p> text/html", helpCopy.getPageCode() + " " + helpCopy.getMime());
		helpCopy.modifyBasics(dr, help);
		help.setName("Help Copy");
		assertFalse(help.hasBeenModified(dr));

		drFormatAdminObject drawing = drFormatAdminObject.retrieve(dr, "Drawing");
		assertEquals("2 .drw viewer %s editor %s printer %s", drawing.getVersion() + " " + drawing.getFileSuffix() + " "
				+ drawing.getViewCommand() + " " + drawing.getEditCommand() + " " + drawing.getPrintCommand());
		drFormatAdminObject.addFormat(dr, drawing.getVersion(), drawing.getDescription(), drawing.getFileSuffix(),
				drawing.getFileCreator(), drawing.getFileType(), drawing.getViewCommand(), drawing.getEditCommand(),
				drawing.getPrintCommand(), drawing.isHidden(), "Drawing Copy");
		drawing.setName("Drawing Copy");
		assertFalse(drawing.hasBeenModified(dr));

		drDimensionAdminObject length = drDimensionAdminObject.retrieve(dr, "Length");
		// Index 0 is mm, the first unit in the dimension's definition.
		drUnitAdminObject mm = length.getUnit(0);
		assertEquals("mm millimetre small 0.001 0 true", mm.getName() + " " + mm.getLabel() + " " + mm.getDescription() + " "
				+ mm.getMultiplier() + " " + mm.getOffset() + " " + mm.isDefault());
		drDimensionAdminObject lengthCopy = drDimensionAdminObject.addDimension(dr, length.getDescription(),
				length.isHidden(), "Length Copy");
		// Each unit of Length, mm and m, is added to the copy with its label, multiplier and
		// offset.
		for (drUnitAdminObject unit : length.getUnits()) {
			lengthCopy.addDimensionUnit(dr, unit);
		}
		length.setName("Length Copy");
		assertFalse(length.hasBeenModified(dr));
	}

	@Test
	public void changedCodeSuffixAndUnitAreFound() throws Exception {
		drProgramAdminObject prog = drProgramAdminObject.retrieve(dr, "prog");
		// A change to the code alone is enough for hasBeenModified.
		mql("modify program prog code 'public class prog { int x; }'");
		assertTrue(prog.hasBeenModified(dr));

		drPageAdminObject help = drPageAdminObject.retrieve(dr, "Help");
		mql("modify page Help content '<p>other</p>'");
		assertTrue(help.hasBeenModified(dr));
		// modifyBasics on a fresh read of Help writes help's content back, so the object matches
		// the database again.
		drPageAdminObject.retrieve(dr, "Help").modifyBasics(dr, help);
		assertFalse(help.hasBeenModified(dr));
		mql("modify page Help description 'other help' mime 'text/plain'");
		StringBuilder mqlCommand = new StringBuilder();
		// checkModifyBasics compares the database's Help with help and appends one escape modify
		// page command per differing field, description before mime, each ending in ";", and
		// returns true here.
		assertTrue(drPageAdminObject.retrieve(dr, "Help").checkModifyBasics(dr, help, mqlCommand));
		assertEquals("escape modify page \"Help\" description \"help page\";escape modify page \"Help\" mime \"text/html\";",
				mqlCommand.toString());
		// Running those commands restores the description and mime.
		dr.getResultFromMQLCommand(mqlCommand.toString());
		assertFalse(help.hasBeenModified(dr));

		drFormatAdminObject drawing = drFormatAdminObject.retrieve(dr, "Drawing");
		mql("modify format Drawing suffix '.dwg'");
		assertTrue(drawing.hasBeenModified(dr));
		drFormatAdminObject.retrieve(dr, "Drawing").modifyBasics(dr, drawing);
		assertFalse(drawing.hasBeenModified(dr));

		drDimensionAdminObject length = drDimensionAdminObject.retrieve(dr, "Length");
		// Re-adding mm with multiplier 0.01 instead of 0.001 is found as a change.
		mql("modify dimension Length remove unit mm add unit mm label 'millimetre' multiplier 0.01 offset 0");
		assertTrue(length.hasBeenModified(dr));
	}
}
