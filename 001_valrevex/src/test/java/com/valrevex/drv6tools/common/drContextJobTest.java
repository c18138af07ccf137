/*
 * Builds a fresh store with one trigger object linked to two activities. It then checks that the
 * MQL helpers, the business object wrapper, the cache and the ${...} text parsing all read that
 * data back through one drContext. A failing MQL command must surface as drApplicationException.
 */
package com.valrevex.drv6tools.common;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.cache.drCache;
import com.valrevex.testsupport.EnoviaStore;

import matrix.db.Context;

/**
 * The toolkit's MQL helpers, object wrapper, cache and text parsing read back what the console made in the store,
 * under the names of the constants bundle.
 */
public class drContextJobTest {

	/**
	 * setUp replaces this Context before every test, so objects made by one test do not reach the
	 * next.
	 */
	private Context context;
	/**
	 * Wraps the same Context as the field above, so what MQL writes here the wrapper reads back at
	 * once.
	 */
	private drContext drContext;
	/**
	 * The trigger's object id, read back with select id dump, so later calls address it by id
	 * rather than by type, name and revision.
	 */
	private String triggerId;

	@Before
	public void setUp() throws Exception {
		context = EnoviaStore.fresh();
		// Type names come from the constants bundle, so the data carries the same names the
		// toolkit looks up.
		String trigger = drConstants.getValue("drV6Tools.type.TypeActionTrigger");
		String activity = drConstants.getValue("drV6Tools.type.CopyValuesActivity");
		String dependant = drConstants.getValue("drV6Tools.type.DependantActivityRelationship");
		// In one MQL batch the trigger gets drlSuccessMessage 'Checked', and both activities hang
		// off it by the dependant relationship, First with drlOrderNumber 2 and Second with 1.
		EnoviaStore.mql(context, "add bus '" + trigger + "' Modify_Part 1 vault 3dxtools policy DRLTools drlSuccessMessage 'Checked'\n"
				+ "add bus '" + activity + "' First 1 vault 3dxtools policy DRLTools\n"
				+ "add bus '" + activity + "' Second 1 vault 3dxtools policy DRLTools\n"
				+ "connect bus '" + trigger + "' Modify_Part 1 relationship '" + dependant + "' to '" + activity + "' First 1 drlOrderNumber 2\n"
				+ "connect bus '" + trigger + "' Modify_Part 1 relationship '" + dependant + "' to '" + activity + "' Second 1 drlOrderNumber 1");
		triggerId = EnoviaStore.mql(context, "print bus '" + trigger + "' Modify_Part 1 select id dump");
		drContext = new drContext(context);
	}

	@Test
	public void mqlHelpersObjectWrapperCacheAndParseTextReadTheStoreBack() throws Exception {
		assertEquals("Checked", drContext.getResultFromMQLCommand("print bus " + triggerId + " select attribute[drlSuccessMessage] dump"));
		assertEquals(2, drContext.getListOfBusinessObjects(drConstants.getValue("drV6Tools.type.CopyValuesActivity"), "*", "*").size());

		drBusinessObject trigger = new drBusinessObject(drContext, triggerId);
		assertEquals("DRLTools Type Action Trigger", trigger.getType());
		assertEquals("Exists", trigger.getCurrent());
		assertEquals("Checked", trigger.getValue("drlSuccessMessage"));
		// Both dependant connections come back; the from side of each is the trigger, and its
		// target object is the to side.
		drRelationshipObjects dependants = trigger.getRelatedBusinessObjects("*", drConstants.getValue("drV6Tools.type.DependantActivityRelationship"));
		assertEquals(2, dependants.size());
		assertEquals("Modify_Part", dependants.get(0).getFromObject().getName());
		assertEquals(dependants.get(0).getTargetBusinessObject().getName(), dependants.get(0).getToObject().getName());

		assertEquals("Modify_Part", drCache.getInstance().getBusinessObject(drContext, triggerId).getName());
		// Each ${...} is filled from the object: ${drlSuccessMessage} gives Checked and ${name}
		// gives Modify_Part.
		assertEquals("Checked on Modify_Part", drContext.parseText("${drlSuccessMessage} on ${name}", trigger));
	}

	@Test(expected = drApplicationException.class)
	public void anMqlErrorIsReportedAsTheToolkitsException() throws Exception {
		// No object has this id, so the print fails; the expected exception is the toolkit's own,
		// not the platform's.
		drContext.getResultFromMQLCommand("print bus 1.2.3.4 select name dump");
	}
}
