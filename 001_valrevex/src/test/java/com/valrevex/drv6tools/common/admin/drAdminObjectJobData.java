package com.valrevex.drv6tools.common.admin;

import static org.junit.Assert.assertFalse;

import com.valrevex.drv6tools.common.drContext;
import com.valrevex.testsupport.EnoviaStore;

import matrix.db.Context;

/**
 * Test data of the admin object jobs, the base of their test classes: a fresh store with the admin objects that a
 * test's MQL makes, its context and the drContext on it.
 */
abstract class drAdminObjectJobData {

	Context context;
	drContext dr;

	/** A fresh store (toolkit's schema, connected context) on which the MQL lines have run. */
	void fresh(String script) throws Exception {
		context = EnoviaStore.fresh();
		dr = new drContext(context);
		mql(script);
	}

	/** Runs MQL lines on the store as the console does. */
	String mql(String script) throws Exception {
		return EnoviaStore.mql(context, script);
	}

	/** A designer object read back under a new name: it does not differ from the copy made from it. */
	void assertCopyEqual(drAdminObject designer, String copyName) throws Exception {
		// The name is changed on the object passed in, so hasBeenModified reads the admin object
		// stored as copyName.
		designer.setName(copyName);
		// The analyze results are the failure message, listing what differs.
		assertFalse(designer.getAnalyzeResults(), designer.hasBeenModified(dr));
	}
}
