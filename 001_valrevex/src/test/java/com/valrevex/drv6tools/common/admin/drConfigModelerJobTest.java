/*
 * Saves search index settings for the Part type and the Weight and Density attributes into a
 * drConfigModeler, then commits them. A new modeler reads them back. cleanAllCustom then removes
 * the custom entries, and a further modeler checks they are gone.
 */
package com.valrevex.drv6tools.common.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The search index configuration: index values of a type and an attribute saved, committed and cleaned. */
public class drConfigModelerJobTest extends drAdminObjectJobData {

	@Test
	public void indexValuesAreCommittedAndCustomisationsCleaned() throws Exception {
		fresh("add attribute Weight type integer\nadd attribute Density type real\nadd type Part\nadd relationship Uses");

		drConfigModeler modeler = new drConfigModeler(context);
		drTypeAdminObject part = drTypeAdminObject.retrieve(dr, "Part");
		part.getIndexFieldGroups().add("dimensions");
		part.saveIndexValues(dr, modeler);
		drAttributeAdminObject weight = drAttributeAdminObject.retrieve(dr, "Weight");
		weight.setIndexTypeFieldGroup("dimensions");
		weight.setIndexSixW("ds6w:what");
		weight.saveIndexValues(dr, modeler);
		drAttributeAdminObject density = drAttributeAdminObject.retrieve(dr, "Density");
		density.setIndexTypeFieldGroup("dimensions");
		density.saveIndexValues(dr, modeler);
		// Density got a field group but no 6W tag, unlike Weight. The modeler flags a warning, and
		// after the commit Density has no field in the group.
		assertTrue(modeler.isWarning());
		// addRelationship returns true when it adds Uses and false for the duplicate.
		assertTrue(modeler.addRelationship("Uses", "basic"));
		assertFalse(modeler.addRelationship("Uses", "basic"));
		modeler.commit();

		drConfigModeler read = new drConfigModeler(context);
		// Part's includes are basic and the group added to it, comma-joined.
		assertEquals("basic,dimensions", read.getTypeIncludes("Part"));
		assertTrue(read.isFieldExist("dimensions", "Weight"));
		assertFalse(read.isFieldExist("dimensions", "Density"));
		assertEquals("ds6w:what", read.getFieldSIXWTag("dimensions", "Weight"));
		assertEquals("attribute[Weight]", read.getFieldSelect("dimensions", "Weight"));
		assertNotNull(read.getTypeFieldGroupExist("dimensions"));
		assertTrue(read.isRelationshipExist("Uses"));

		// cleanAllCustom takes effect without a commit call, as the new modeler below shows.
		read.cleanAllCustom();
		drConfigModeler cleaned = new drConfigModeler(context);
		assertFalse(cleaned.isTypeExist("Part"));
		assertNull(cleaned.getFieldExist("Weight"));
	}
}
