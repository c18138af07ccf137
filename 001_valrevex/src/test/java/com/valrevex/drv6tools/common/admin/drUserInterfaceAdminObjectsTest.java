/*
 * Reads commands, menus, channels, portals and inquiries made by MQL and checks their settings,
 * users, item order, code and arguments. The first test rebuilds each as a named copy from the
 * fields read, using add, order and place calls. It then confirms through assertCopyEqual that
 * each copy reads back equal. The second test changes an inquiry and a command, by MQL or by
 * rewriting the code file, and checks which changes hasBeenModified finds. codeFile is the
 * temporary file made in setUp, used both as the MQL file input and for setCode.
 */
package com.valrevex.drv6tools.common.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Commands, menus, channels, portals and inquiries: settings, users, ordered items, code files, arguments. */
public class drUserInterfaceAdminObjectsTest extends drAdminObjectJobData {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String codeFile;

	@Before
	public void setUp() throws Exception {
		// The code file holds one query line with a trailing newline; read back from the command,
		// the code is that line without the newline.
		File code = folder.newFile("code.txt");
		Files.write(code.toPath(), "temp query bus Part * *\n".getBytes(StandardCharsets.UTF_8));
		codeFile = code.getPath();
		// Actions lists Open, Tools, Close, then moves Close to position 1. Summary holds
		// Open,Close. Home places Summary on a new row, Details after it on the same row, and
		// Notes on a new row. Parts takes its code from the file and has the arguments Type and
		// Limit.
		fresh("add role Designer\n"
				+ "add person designer1\n"
				+ "add command Open description 'open it' label 'Open' href 'open.jsp' alt 'o' file '" + codeFile + "'"
				+ " setting Target popup setting Mode view user Designer user designer1\n"
				+ "add command Close\n"
				+ "add menu Tools\n"
				+ "add menu Actions label 'Actions' setting Icon gear command Open menu Tools command Close\n"
				+ "modify menu Actions order command Close 1\n"
				+ "add channel Summary label 'Summary' height 200 command Open,Close\n"
				+ "add channel Details\n"
				+ "add channel Notes\n"
				+ "add portal Home label 'Home' setting Layout wide\n"
				+ "modify portal Home place Summary newrow after '' place Details after '' place Notes newrow after ''\n"
				+ "add inquiry Parts description 'parts' pattern '*|*|*|${OID}' format '${OID}' file '" + codeFile + "'"
				+ " argument Type Part argument Limit 10");
	}

	@Test
	public void itemsAreReadInOrderAndCopiesBuiltFromThemReadBackEqual() throws Exception {
		drCommandAdminObject open = drCommandAdminObject.retrieve(dr, "Open");
		assertEquals("temp query bus Part * *", open.getCode());
		assertEquals("Target=popup Mode=view [Designer, designer1]", open.getSettings().get(0).getName() + "="
				+ open.getSettings().get(0).getValue() + " " + open.getSetting("Mode").getName() + "="
				+ open.getSetting("Mode").getValue() + " " + open.getUserAccess());
		// The copy's code is taken from the file path set here, since addCommand below receives
		// getCode.
		open.setCode(codeFile);
		drCommandAdminObject openCopy = drCommandAdminObject.addCommand(dr, open.getDescription(), open.getLabel(),
				open.isHidden(), open.getHref(), open.getAlt(), open.getCode(), "Open Copy");
		for (drSetting setting : open.getSettings()) {
			openCopy.addSetting(dr, setting);
		}
		openCopy.addUserAccess(dr, open.getUserAccess());
		assertCopyEqual(open, "Open Copy");

		drMenuAdminObject actions = drMenuAdminObject.retrieve(dr, "Actions");
		// After the order command the items run Close, Open, Tools.
		assertEquals(Arrays.asList("Close", "Open", "Tools"), actions.getAllItems());
		drMenuAdminObject actionsCopy = drMenuAdminObject.addMenu(dr, actions.getDescription(), actions.getLabel(),
				actions.isHidden(), actions.getHref(), actions.getAlt(), "Actions Copy");
		actionsCopy.addMenuCommands(dr, actions.getCommands());
		actionsCopy.addMenuMenu(dr, actions.getMenus());
		// Ordering after adding the commands and menus puts Close first in the copy too.
		actionsCopy.orderMenuItems(dr, actions.getAllItems());
		actionsCopy.addSetting(dr, actions.getSetting("Icon"));
		assertEquals(actions.getAllItems(), drMenuAdminObject.getChildren("Actions Copy", dr));
		assertCopyEqual(actions, "Actions Copy");

		drChannelAdminObject summary = drChannelAdminObject.retrieve(dr, "Summary");
		drChannelAdminObject summaryCopy = drChannelAdminObject.addChannel(dr, summary.getDescription(), summary.getLabel(),
				summary.isHidden(), summary.getHref(), summary.getAlt(), summary.getHeight(), "Summary Copy");
		summaryCopy.addChannelCommands(dr, summary.getItems());
		// Placing Close before Open gives Close, Open. Placing it back after Open restores
		// Summary's Open, Close before the comparison.
		summaryCopy.placeItemBefore(dr, "Close", "Open");
		assertEquals(Arrays.asList("Close", "Open"), drChannelAdminObject.getItems("Summary Copy", dr));
		summaryCopy.placeItemAfter(dr, "Close", "Open");
		assertCopyEqual(summary, "Summary Copy");

		drPortalAdminObject home = drPortalAdminObject.retrieve(dr, "Home");
		// There is one string per row, with the channels on a row joined by a comma. Summary and
		// Details share the first row, and Notes is on the second.
		assertEquals(Arrays.asList("Summary,Details", "Notes"), home.getItems());
		drPortalAdminObject homeCopy = drPortalAdminObject.addPortal(dr, home.getDescription(), home.getLabel(),
				home.isHidden(), home.getHref(), home.getAlt(), "Home Copy");
		homeCopy.addPortalChannels(dr, home.getItems());
		homeCopy.addSetting(dr, home.getSetting("Layout"));
		assertEquals(home.getItems(), drPortalAdminObject.getItems("Home Copy", dr));
		assertCopyEqual(home, "Home Copy");
		mql("add portal Empty");
		// A portal with no channels gives an empty list.
		assertTrue(drPortalAdminObject.retrieve(dr, "Empty").getItems().isEmpty());

		drInquiryAdminObject parts = drInquiryAdminObject.retrieve(dr, "Parts");
		assertEquals("Type=Part Limit=10", parts.getArguments().get(0).getName() + "=" + parts.getArguments().get(0).getValue()
				+ " " + parts.getArgument("Limit").getName() + "=" + parts.getArgument("Limit").getValue());
		// As with the command, the inquiry copy takes its code from the file.
		parts.setCode(codeFile);
		drInquiryAdminObject partsCopy = drInquiryAdminObject.addInquiry(dr, parts.getDescription(), parts.isHidden(),
				parts.getPattern(), parts.getFormat(), parts.getCode(), "Parts Copy");
		for (drSetting argument : parts.getArguments()) {
			partsCopy.addInquiryArgument(dr, argument);
		}
		assertCopyEqual(parts, "Parts Copy");
	}

	@Test
	public void changesToCodePatternArgumentsAndUsersAreFound() throws Exception {
		drInquiryAdminObject parts = drInquiryAdminObject.retrieve(dr, "Parts");
		// as read, the code is the inquiry's text; set to a file, the file's text
		assertFalse(parts.hasBeenModified(dr));
		parts.setCode(codeFile);
		assertFalse(parts.hasBeenModified(dr));
		mql("modify inquiry Parts pattern '*|*'");
		assertTrue(parts.hasBeenModified(dr));
		// The pattern is back, but the added argument Extra is still a difference.
		mql("modify inquiry Parts pattern '*|*|*|${OID}' add argument Extra yes");
		assertTrue(parts.hasBeenModified(dr));

		drCommandAdminObject open = drCommandAdminObject.retrieve(dr, "Open");
		open.setCode(codeFile);
		assertFalse(open.hasBeenModified(dr));
		Files.write(new File(codeFile).toPath(), "temp query bus Document * *".getBytes(StandardCharsets.UTF_8));
		// Rewriting the file changes the code the command is compared with, so it no longer
		// matches the stored code.
		assertTrue(open.hasBeenModified(dr));
		mql("modify command Open file '" + codeFile + "'");
		// Reloading the command from the same file makes the two match again.
		assertFalse(open.hasBeenModified(dr));
		mql("modify command Open remove user designer1");
		assertTrue(open.hasBeenModified(dr));
		// addSetting with the existing name Mode writes the new value over view.
		open.addSetting(dr, new drSetting("Mode", "edit"));
		assertEquals("edit", drCommandAdminObject.retrieve(dr, "Open").getSetting("Mode").getValue());
	}
}
