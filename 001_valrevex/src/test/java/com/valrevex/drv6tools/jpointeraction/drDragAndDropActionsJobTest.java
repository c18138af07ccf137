/*
 * Tests drDragAndDropActions, which reads cascade settings from the menu that documentCommand
 * names when that name has the type_ prefix. Each constructor call reads the menu and checks the
 * object against the condition sets. The conditions are If Condition activities that ifCondition
 * adds. The getters report the flag, activity name, file extensions and target location.
 */
package com.valrevex.drv6tools.jpointeraction;

import static com.valrevex.drv6tools.drTriggerJobData.ifCondition;
import static com.valrevex.drv6tools.jpointeraction.drJPOInteractionJobData.map;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

import com.valrevex.drv6tools.common.drApplicationException;

import matrix.db.Context;

/**
 * The drag-and-drop page's cascade settings: read from the type_ menu named by documentCommand, the cascade is
 * enabled for the dropped-on object only where it passes one of the condition sets.
 */
public class drDragAndDropActionsJobTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = drJPOInteractionJobData.fresh();
		// Sets are separated by a comma and each set needs every condition joined by |: released
		// P-1 (Bracket) fails "Is Released|Is Screw" but passes "Is Released".
		mql(context, "add menu \"type_Part\" setting \"dr cascade activity\" true setting \"dr cascade activity name\" \"New Part\""
				+ " setting \"dr run cascade for file extensions\" \".step\" setting \"dr cascade activity conditions\" \"Is Released|Is Screw,Is Released\";\n"
				+ ifCondition("Is Released", "current", "Released") + ifCondition("Is Screw", "attribute[Title]", "Screw"));
	}

	private String cascade(String command, String objectEnv) throws Exception {
		// The objectId is read from the env value of the named object.
		drDragAndDropActions actions = new drDragAndDropActions(context, map("documentCommand", command, "objectId", mql(context, "get env " + objectEnv)));
		return actions.isEnableCascadeActivity() + " " + actions.getCascadeActivityName() + " " + actions.getRunCascadeForFileExtensions()
				+ " " + actions.getCascadeTargetLocation();
	}

	@Test
	public void cascadeIsEnabledFromTheMenuSettingsForObjectsPassingTheConditions() throws Exception {
		// Moves P-1 from Preliminary to Released so that the Is Released condition holds.
		mql(context, "promote bus ${P1}");

		// No target location is set on the menu, so slidein is the default.
		assertEquals("true New Part .step slidein", cascade("type_Part", "P1"));
		// P-2 is not released and neither condition set passes
		assertEquals("false New Part .step slidein", cascade("type_Part", "P2"));

		// With dr cascade activity false the cascade stays off even for P-1, which passes the
		// conditions.
		mql(context, "modify menu \"type_Part\" setting \"dr cascade target location\" popup setting \"dr cascade activity\" false");
		assertEquals("false New Part .step popup", cascade("type_Part", "P1"));
	}

	@Test
	public void onlyATypeMenuIsReadAndEveryConditionMustExist() throws Exception {
		// Without the type_ prefix, or with an empty name, no menu is read, so the name and
		// extensions are null.
		assertEquals("false null null slidein", cascade("Part", "P1"));
		assertEquals("false null null slidein", cascade("", "P1"));

		// The error is raised from the constructor as soon as one named condition has no matching
		// activity.
		mql(context, "modify menu \"type_Part\" setting \"dr cascade activity conditions\" \"Is Released,No Such Condition\"");
		try {
			cascade("type_Part", "P1");
			fail("a condition that does not exist");
		} catch (drApplicationException e) {
			assertEquals("Failed to find DRLTools If Condition Activity with name matching No Such Condition", e.getMessage());
		}
	}
}
