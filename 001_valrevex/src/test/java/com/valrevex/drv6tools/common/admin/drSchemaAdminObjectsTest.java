/*
 * Reads attributes, relationships and interfaces made by MQL into their admin objects and checks
 * the fields of each kind. The first test rebuilds each as a copy from those fields, range by
 * range and side by side, and confirms through hasBeenModified that the copy reads back equal. The
 * second test changes ranges and a relationship side by MQL and checks the change is found. It
 * then applies the designer values back so the objects match again.
 */
package com.valrevex.drv6tools.common.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** Attributes (ranges, triggers, value kinds), relationships (from/to sides) and interfaces. */
public class drSchemaAdminObjectsTest extends drAdminObjectJobData {

	@Before
	public void setUp() throws Exception {
		// Finish has three ranges in order: = Raw, = Painted, and a program range on rangeValues
		// with input 'finish list'; it is also multivalue. Length has one between range, from 0
		// inclusive to 10 exclusive. Reference sets each connection field on its from side and has
		// a two-type to side. Coated derives from Base and allows Finish, Part and Reference.
		fresh("add program rangeValues java\n"
				+ "add type Part\n"
				+ "add type Document\n"
				+ "add attribute Finish type string description 'surface' default Raw range = Raw range = Painted"
				+ " range program rangeValues input 'finish list' maxlength 20 multivalue resetonclone\n"
				+ "add attribute Length type real range between 0 inclusive 10 exclusive\n"
				+ "modify attribute Finish add trigger modify action rangeValues input 'log'\n"
				+ "add relationship Reference description 'refers' attribute Finish"
				+ " from type Part meaning 'refers to' cardinality one revision replicate clone float propagatemodify"
				+ " to type Document,Part meaning 'referenced by' cardinality many revision none clone none preventduplicates\n"
				+ "add interface Base\n"
				+ "add interface Coated description 'coated' derived Base attribute Finish type Part relationship Reference hidden");
	}

	@Test
	public void kindFieldsAreReadAndCopiesMadeFromThemReadBackEqual() throws Exception {
		drAttributeAdminObject finish = drAttributeAdminObject.retrieve(dr, "Finish");
		// multivalue is read back as the value type multival, which is the form passed to
		// addAttribute below.
		assertEquals("multival", finish.getValueType());
		assertEquals(20, finish.getMaxLength());
		assertEquals(3, finish.getRanges().size());
		// Index 2 is the program range; its value holds the program and its second value the
		// input.
		drRangeAdminObject program = finish.getRanges().get(2);
		assertEquals(drRangeTypeAdminObjectEnum.PROGRAM_RANGE, program.getRange());
		assertEquals("rangeValues finish list", program.getValue() + " " + program.getSecondValue());
		drAttributeAdminObject copy = drAttributeAdminObject.addAttribute(dr, "Finish Copy", finish.getDescription(),
				finish.getType(), finish.getDefaultValue(), finish.getDimensionName(), finish.getMaxLength(), finish.isHidden(),
				finish.getScope(), finish.getOwner(), finish.getValueType(), finish.isResetOnClone(), finish.isResetOnRevision(),
				finish.isMultiline());
		// Each range, the program range included, is added to the copy one at a time in the order
		// read.
		for (drRangeAdminObject range : finish.getRanges()) {
			copy.addAttributeRange(dr, range);
		}
		copy.addAttributeTrigger(dr, finish.getTriggers().get(0));
		// an attribute keeps its name once read (getName), so the copy is checked through the object addAttribute gave
		assertEquals(3, copy.getRanges().size());
		assertFalse(copy.getAnalyzeResults(), copy.hasBeenModified(dr));

		drAttributeAdminObject length = drAttributeAdminObject.retrieve(dr, "Length");
		drRangeAdminObject between = length.getRanges().get(0);
		// The inclusive flags follow the MQL: 0 inclusive gives true and 10 exclusive gives false.
		assertEquals("0 true 10 false", between.getValue() + " " + between.isInclusiveValOne() + " "
				+ between.getSecondValue() + " " + between.isInclusiveValTwo());

		drRelationshipAdminObject reference = drRelationshipAdminObject.retrieve(dr, "Reference");
		assertEquals("refers to one replicate float true", reference.getFromConnection().getMeaning() + " "
				+ reference.getFromConnection().getCardinality() + " " + reference.getFromConnection().getRevision() + " "
				+ reference.getFromConnection().getClone() + " " + reference.getFromConnection().isPropagateModify());
		// The to side's types come back in the order Document, Part, as listed in the MQL.
		assertEquals(Arrays.asList("Document", "Part"), reference.getToConnection().getTypes());
		drRelationshipAdminObject relCopy = drRelationshipAdminObject.addRelationship(dr, "Reference Copy",
				reference.getDescription(), reference.getDerived(), reference.isHidden(), reference.isIsAbstract(),
				reference.isPreventDuplicates());
		// For each side, the side's basics go on before its types.
		for (String side : new String[] { "from", "to" }) {
			drConnectionAdminObject connection = side.equals("from") ? reference.getFromConnection() : reference.getToConnection();
			relCopy.modifyConnectionBasics(dr, connection, side);
			relCopy.addRelationshipConnectionTypes(dr, side, connection.getTypes());
		}
		relCopy.addRelationshipAttributes(dr, reference.getAttributes());
		// Renaming reference to Reference Copy makes hasBeenModified compare it with the copy.
		assertCopyEqual(reference, "Reference Copy");

		drInterfaceAdminObject coated = drInterfaceAdminObject.retrieve(dr, "Coated");
		assertEquals("Base [Finish] [Part] [Reference] true", coated.getParent() + " " + coated.getAttributes() + " "
				+ coated.getAllowedTypes() + " " + coated.getAllowedRelationships() + " " + coated.isHidden());
		drInterfaceAdminObject ifCopy = drInterfaceAdminObject.addInterface(dr, "Coated Copy", coated.getDescription(),
				coated.getParent(), coated.isHidden(), coated.isAbstract());
		ifCopy.addInterfaceAttributes(dr, coated.getAttributes());
		ifCopy.addInterfaceAllowedTypes(dr, coated.getAllowedTypes());
		ifCopy.addInterfaceAllowedRelationships(dr, coated.getAllowedRelationships());
		assertCopyEqual(coated, "Coated Copy");
	}

	@Test
	public void rangeAndSideChangesMadeByMqlAreFoundAndAppliedBack() throws Exception {
		drAttributeAdminObject finish = drAttributeAdminObject.retrieve(dr, "Finish");
		// Only = Raw is left, while finish still holds all three ranges, so it now differs from
		// the database.
		mql("modify attribute Finish remove range = Painted remove range program rangeValues input 'finish list'");
		assertTrue(finish.hasBeenModified(dr));
		drAttributeAdminObject database = drAttributeAdminObject.retrieve(dr, "Finish");
		for (drRangeAdminObject range : finish.getRanges()) {
			// Only ranges the database lacks are added, keyed by the range kind text and value, so
			// = Raw is not added twice.
			if (!database.hasRange(range.getRangeToString(), range.getValue())) {
				database.addAttributeRange(dr, range);
			}
		}
		assertFalse(finish.hasBeenModified(dr));

		drAttributeAdminObject length = drAttributeAdminObject.retrieve(dr, "Length");
		// The range becomes 0 inclusive to 20. It is written through length's own
		// modifyAttributeRange, after which length and the database agree.
		drRangeAdminObject wider = new drRangeAdminObject("0", drRangeTypeAdminObjectEnum.BETWEEN);
		wider.setInclusiveValOne(true);
		wider.setSecondValue("20");
		length.modifyAttributeRange(dr, wider);
		assertFalse(length.hasBeenModified(dr));

		drRelationshipAdminObject reference = drRelationshipAdminObject.retrieve(dr, "Reference");
		// The to side loses Part and its cardinality becomes one; both are found as changes.
		mql("modify relationship Reference to remove type Part to cardinality one");
		assertTrue(reference.hasBeenModified(dr));
		drRelationshipAdminObject relDatabase = drRelationshipAdminObject.retrieve(dr, "Reference");
		// modifyConnectionBasics restores the to side's cardinality from the designer side, and
		// Part is added back as the only missing type.
		relDatabase.modifyConnectionBasics(dr, reference.getToConnection(), "to");
		relDatabase.addRelationshipConnectionTypes(dr, "to", new ArrayList<>(Arrays.asList("Part")));
		assertFalse(reference.hasBeenModified(dr));
	}
}
