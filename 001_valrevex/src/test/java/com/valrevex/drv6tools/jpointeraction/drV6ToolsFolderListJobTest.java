/*
 * Tests the drV6ToolsFolderList program, which lists the objects related from the tree object as
 * menu items. It is called both through JPO.invoke, where menuItems() maps each returned objectId
 * to a name, and through the console's execute program line. A StructureTree_Part configuration
 * object narrows the relationships: drlArg2 names them and drlArg1 adds those whose name contains
 * its text.
 */
package com.valrevex.drv6tools.jpointeraction;

import static com.valrevex.drv6tools.jpointeraction.drJPOInteractionJobData.map;
import static com.valrevex.drv6tools.jpointeraction.drJPOInteractionJobData.packed;
import static com.valrevex.drv6tools.jpointeraction.drJPOInteractionJobData.run;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.matrixone.apps.domain.util.MapList;

import matrix.db.Context;

/**
 * The structure tree's menu program: the objects related from the tree's object, over the relationships that
 * StructureTree_TYPE names (drlArg2 list, drlArg1 part of the name), else over all from-relationships of its type.
 */
public class drV6ToolsFolderListJobTest {

	private static final String PROGRAM = "com.valrevex.drv6tools.jpointeraction.drV6ToolsFolderList";

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = drJPOInteractionJobData.fresh();
	}

	private String menuItems(String objectId) throws Exception {
		// Each item of the returned MapList carries an objectId; menuItems() prints each item's
		// name in list order.
		MapList items = (MapList) run(context, PROGRAM, "getdrV6ToolsMenuItems", map("paramMap", map("objectId", objectId), "requestMap", map()));
		StringBuilder s = new StringBuilder();
		for (Map<?, ?> item : items) {
			s.append(s.length() == 0 ? "" : ",").append(mql(context, "print bus " + item.get("objectId") + " select name dump"));
		}
		return s.toString();
	}

	@Test
	public void menuListsTheObjectsRelatedFromTheTreeObject() throws Exception {
		// The console path prints the returned list, so the test checks that the ids appear in the
		// text.
		String printed = mql(context, "execute program " + PROGRAM + " -method getdrV6ToolsMenuItems "
				+ packed(map("paramMap", map("objectId", mql(context, "get env P1")), "requestMap", map())));

		assertTrue(printed, printed.contains("objectId=" + mql(context, "get env P2")));
		assertTrue(printed, printed.contains("objectId=" + mql(context, "get env D1")));
		assertEquals("P-2,D-1", menuItems(mql(context, "get env P1")));
		// D-1 has no from-relationships, so no items are returned.
		assertEquals("", menuItems(mql(context, "get env D1")));
	}

	@Test
	public void structureTreeSettingsChooseTheRelationships() throws Exception {
		mql(context, "add bus \"DRLTools General Configuration Object\" \"StructureTree_Part\" \"1\" vault \"3dxtools\" policy \"DRLTools\""
				+ " drlArg2 \"Part Specification|No Such Relationship\"");
		// Only Part Specification is used; the unknown relationship name adds nothing.
		assertEquals("D-1", menuItems(mql(context, "get env P1")));

		// drlArg1 adds the relationships whose name holds it
		mql(context, "modify bus \"DRLTools General Configuration Object\" \"StructureTree_Part\" \"1\" drlArg1 EBOM");
		// The items from drlArg2's relationships come first, then EBOM's P-2, which drlArg1 adds.
		assertEquals("D-1,P-2", menuItems(mql(context, "get env P1")));

		mql(context, "modify bus \"DRLTools General Configuration Object\" \"StructureTree_Part\" \"1\" drlArg2 \"\"");
		// With drlArg2 empty, only the EBOM relationship chosen by drlArg1 remains.
		assertEquals("P-2", menuItems(mql(context, "get env P1")));
	}
}
