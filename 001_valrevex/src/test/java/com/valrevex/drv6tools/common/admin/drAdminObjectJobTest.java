/*
 * Reads the Part type made by MQL into a drTypeAdminObject, checks its fields, then uses it as the
 * designer copy. hasBeenModified compares it against the database. modifyBasics and
 * addTypeAttributes bring a changed database back in line with it. addType, addTypeAttributes and
 * addTypeTrigger rebuild it as Part Copy, which reads back equal once the designer object is
 * renamed.
 */
package com.valrevex.drv6tools.common.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * The schema admin job as a caller of the API runs it: read an admin object made by MQL, tell whether the
 * database copy differs, and apply the designer object again (modify) or as a new object (add).
 */
public class drAdminObjectJobTest extends drAdminObjectJobData {

	@Before
	public void setUp() throws Exception {
		fresh("add program checkPart java\n"
				+ "add attribute Weight type integer\n"
				+ "add attribute Colour type string\n"
				+ "add type Item\n"
				+ "add type Part derived Item description 'a part' attribute Weight,Colour property note value one\n"
				+ "modify type Part add trigger modify check checkPart input 'strict'");
	}

	@Test
	public void typeIsReadComparedAndAppliedByModifyAndByAdd() throws Exception {
		// Set before retrieve; the property assertion below relies on it.
		drTypeAdminObject.setIncludeProperty(true);
		drTypeAdminObject part = drTypeAdminObject.retrieve(dr, "Part");
		assertEquals("a part", part.getDescription());
		assertEquals("Item", part.getParent());
		assertEquals(Arrays.asList("Weight", "Colour"), part.getAttributes());
		assertEquals("one", part.getProperty("note").getValue());
		drTriggerAdminObject trigger = part.getTriggers().get(0);
		assertEquals("Modify Check checkPart strict", trigger.getTriggerType() + " " + trigger.getProgramType() + " "
				+ trigger.getProgramName() + " " + trigger.getInput());
		assertFalse(part.hasBeenModified(dr));

		// The database now differs from the in-memory part in its description and its attributes.
		mql("modify type Part description 'changed' remove attribute Colour");
		assertTrue(part.hasBeenModified(dr));

		drTypeAdminObject database = drTypeAdminObject.retrieve(dr, "Part");
		database.modifyBasics(dr, part);
		// Attributes are only added here, so the ones to restore are part's list minus the
		// database's, which here is [Colour].
		ArrayList<String> missing = new ArrayList<>(part.getAttributes());
		missing.removeAll(database.getAttributes());
		database.addTypeAttributes(dr, missing);
		assertFalse(part.hasBeenModified(dr));

		drTypeAdminObject copy = drTypeAdminObject.addType(dr, "Part Copy", part.getDescription(), part.getParent(),
				part.isHidden(), part.isAbstract());
		copy.addTypeAttributes(dr, part.getAttributes());
		copy.addTypeTrigger(dr, trigger);
		// Renamed so that hasBeenModified compares the designer object with Part Copy.
		part.setName("Part Copy");
		assertFalse(part.hasBeenModified(dr));
	}
}
