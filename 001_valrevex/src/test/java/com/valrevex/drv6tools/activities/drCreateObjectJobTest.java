/*
 * Checks the create-object activity through the trigger set up before each test: Modify_Part fires
 * activity Make, and each test links its own create-object settings under Make before firing it on
 * P-1 or P-2. Results are read back with print and temp query: names, revisions, copied attribute
 * values, policy, owner and the EBOM links to the source object.
 */
package com.valrevex.drv6tools.activities;

import static com.valrevex.drv6tools.drTriggerJobData.ACTION;
import static com.valrevex.drv6tools.drTriggerJobData.bus;
import static com.valrevex.drv6tools.drTriggerJobData.link;
import static com.valrevex.drv6tools.drTriggerJobData.trigger;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Create object (drCreateObjectActivity) run by a trigger: each linked create-object setting makes (or clones) an
 * object, copies values onto it, connects it to the object and can copy the object's structure through nested
 * settings.
 */
public class drCreateObjectJobTest extends drActivityJobData {

	private static final String CREATE = "DRLTools Create Object Activity";
	private static final String SETTING = "DRLTools Create Object Setting";
	private static final String SETTING_REL = "DRLTools Create Object Setting Relationship";

	/**
	 * Shared by every test, so each test only has to add the settings linked under Make.
	 */
	@Before
	public void setUp() throws Exception {
		mql(context, trigger("Modify_Part") + activity(ACTION, "Modify_Part", 1, CREATE, "Make"));
	}

	@Test
	public void eachRunMakesANumberedObjectWithCopiedValuesConnectedToTheObject() throws Exception {
		// ${counter:3} numbers with three digits, kept separately per source name: two runs on P-1
		// give P-1-SPEC-001 and P-1-SPEC-002, and the run on P-2 starts again at P-2-SPEC-001. The
		// target and element put Spec of ${Title}, parsed against the source, into Title of the
		// new part.
		mql(context, setting(CREATE, "Make", "Spec", "drlTypeName", "Part", "drlObjectName", "${name}-SPEC-${counter:3}",
				"drlObjectRevision", "A", "drlPolicy", "Engineering", "drlRelationshipToSourceObject", "EBOM",
				"drlRelationshipIsFromSourceObject", "TRUE")
				+ target(SETTING, "Spec", 1, "Spec Title", "object", "Title")
				+ element("Spec Title", 1, "String", "Spec Title", "drlSource", "object", "drlValue", "Spec of ${Title}"));

		runTrigger(context, "Modify", "${P1}");
		runTrigger(context, "Modify", "${P1}");
		runTrigger(context, "Modify", "${P2}");

		// drlRelationshipIsFromSourceObject TRUE puts the source at the from end, so the new parts
		// show under from[EBOM] of their source.
		assertEquals("P-1-SPEC-001|P-1-SPEC-002", mql(context, "print bus ${P1} select from[EBOM].to.name dump |"));
		assertEquals("P-2-SPEC-001", mql(context, "print bus ${P2} select from[EBOM].to.name dump |"));
		assertEquals("Part|P-1-SPEC-001|A|Spec of Bracket\nPart|P-1-SPEC-002|A|Spec of Bracket\nPart|P-2-SPEC-001|A|Spec of Hinge",
				mql(context, "temp query bus Part *-SPEC-* * select attribute[Title] dump |"));
	}

	@Test
	public void cloneTakesTheObjectsValuesATimestampNameAndTheSettingsPolicy() throws Exception {
		// Title comes from the cloned object, while the policy is the setting's Production, not
		// the source's Engineering.
		mql(context, setting(CREATE, "Make", "Clone", "drlClone", "TRUE", "drlTypeName", "Part", "drlObjectName", "${name}-${timestamp}", "drlObjectRevision", "B",
				"drlPolicy", "Production"));

		runTrigger(context, "Modify", "${P1}");
		runTrigger(context, "Modify", "${P2}");

		String clones = mql(context, "temp query bus Part * B select attribute[Title] policy dump |");
		// ${timestamp} expands to thirteen digits, which the pattern checks without fixing the
		// value.
		assertTrue(clones, clones.matches("Part\\|P-1-\\d{13}\\|B\\|Bracket\\|Production\nPart\\|P-2-\\d{13}\\|B\\|Hinge\\|Production"));
	}

	@Test
	public void nestedSettingsCopyTheExpandedStructure() throws Exception {
		// Builds P-1 -EBOM(7)-> P-2 -EBOM(2)-> P-3; Top copies P-1 and expands its structure, and
		// the nested Child setting, reached through EBOM and Part, copies each part found with the
		// same ${name}-COPY pattern.
		mql(context, "add bus Part P-3 A vault 3dxtools policy Engineering Title Pin\n"
				+ "connect bus ${P1} relationship EBOM to ${P2} Quantity 7\n"
				+ "connect bus ${P2} relationship EBOM to Part P-3 A Quantity 2\n"
				+ setting(CREATE, "Make", "Top", "drlTypeName", "Part", "drlObjectName", "${name}-COPY", "drlObjectRevision", "A",
						"drlPolicy", "Engineering", "drlExportExpandResults", "TRUE", "drlExpandStatementConditions",
						"from relationship EBOM recurse to all", "drlExportAllAttributes", "TRUE")
				+ bus(SETTING, "Child", "drlTypeName", "Part", "drlObjectName", "${name}-COPY", "drlObjectRevision", "A",
						"drlPolicy", "Engineering")
				+ link(SETTING, "Top", SETTING_REL, SETTING, "Child", "drlOrderNumber", "1", "drlRelationshipsToInclude", "EBOM",
						"drlTypesToInclude", "Part"));

		runTrigger(context, "Modify", "${P1}");

		// The copies are linked like the originals, and Quantity travels with each link: 7 between
		// the first two copies, 2 between the next.
		assertEquals("Bracket|P-2-COPY|7", mql(context, "print bus Part P-1-COPY A select attribute[Title] from[EBOM].to.name"
				+ " from[EBOM].attribute[Quantity] dump |"));
		assertEquals("P-3-COPY|2", mql(context, "print bus Part P-2-COPY A select from[EBOM].to.name from[EBOM].attribute[Quantity] dump |"));
	}

	@Test
	public void siteUserAgentOfASiteWithoutOneIsTheUserAgent() throws Exception {
		// The person creator gets a site with no user agent of its own; with drlUseShadowAgent
		// TRUE and the ${SiteUserAgent} macro the owner becomes User Agent.
		mql(context, "add site \"Main Site\";\nmodify person creator site \"Main Site\";\n"
				+ "modify bus \"" + CREATE + "\" Make 1 drlUseShadowAgent TRUE drlUseShadowAgentUser \"${SiteUserAgent}\";\n"
				+ setting(CREATE, "Make", "Spec", "drlTypeName", "Part", "drlObjectName", "${name}-SPEC", "drlObjectRevision", "A",
						"drlPolicy", "Engineering"));

		runTrigger(context, "Modify", "${P1}");

		assertEquals("User Agent", mql(context, "print bus Part P-1-SPEC A select owner dump"));
	}

	@Test
	public void settingWithoutTypeGivesItsMessage() throws Exception {
		mql(context, setting(CREATE, "Make", "No Type", "drlObjectName", "X-1", "drlObjectRevision", "A"));

		String error = triggerError(context, "Modify", "${P1}");

		assertTrue(error, error.contains("Problem occured in create object: no type defined"));
		// An empty temp query result shows the failing setting left no X-1 behind.
		assertEquals("", mql(context, "temp query bus * X-1 * dump"));
	}

	/** A create-object setting named name, linked (drlOrderNumber 1) under the create-object activity. */
	private static String setting(String activityType, String activity, String name, String... attributes) {
		return bus(SETTING, name, attributes) + link(activityType, activity, SETTING_REL, SETTING, name, "drlOrderNumber", "1");
	}
}
