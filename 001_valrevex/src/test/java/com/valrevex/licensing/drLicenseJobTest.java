package com.valrevex.licensing;

import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

import com.valrevex.drv6tools.cache.drCache;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.drTriggerJobData;
import com.valrevex.testsupport.EnoviaStore;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

/**
 * The licence stays in force: the key cipher is not part of this code base, so the access functions of the menus
 * and commands (drlToolsEnoviaObject.has3dx*Access) answer "not licensed" with or without a licence object, and the
 * licence administration calls stop at the first use of the key with the cipher's refusal.
 */
public class drLicenseJobTest {

	private static final String PROGRAM = "com.valrevex.drv6tools.drlToolsEnoviaObject";
	private static final String REFUSAL = "The licence key cipher is not available in this installation";
	/**
	 * These must match the program's method names exactly, spelling included.
	 */
	private static final String[] ACCESS = { "has3dxcomponetsAccess", "has3dxprocessorAccess", "has3dxprocessorOr3dxcomponentsAccess" };

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = EnoviaStore.fresh();
		// two active people and the super user that a pushed context runs as (the schema has the toolkit's admin type
		// DRLTools that keeps the licence's installed version)
		mql(context, drTriggerJobData.SERVER_USERS + "add type \"Person\";\n"
				+ "add policy \"Person\" type \"Person\" state \"Active\" state \"Inactive\";\n"
				+ "add bus \"Person\" \"creator\" \"-\" vault \"3dxtools\" policy \"Person\";\n"
				+ "add bus \"Person\" \"reviewer\" \"-\" vault \"3dxtools\" policy \"Person\";");
	}

	@Test
	public void accessFunctionsAnswerNotLicensedWithoutALicenceObjectWithAnEmptyOneAndWithAKey() throws Exception {
		assertNotLicensed(false);

		mql(context, "add bus \"DRLTools General Configuration Object\" \"3dxtools_license\" \"1\" vault \"3dxtools\" policy \"DRLTools\";");
		// Every MQL change is followed by clearing the toolkit cache, so the next call reads the
		// licence object from the store again.
		drCache.getInstance().clearCache();
		assertNotLicensed(false);

		mql(context, "modify bus \"DRLTools General Configuration Object\" \"3dxtools_license\" \"1\" drlArg1 \"TUFERS1LRVk=\";");
		drCache.getInstance().clearCache();
		// Once a key is present, every access function has to fail with the refusal instead of
		// answering false.
		assertNotLicensed(true);
	}

	@Test
	public void administrationRunsUpToTheKeyAndThenReportsTheRefusal() throws Exception {
		drLicenseManager manager = new drLicenseManager(context);
		// The choices start with an empty entry before the four environments.
		assertEquals("[, Production, Validation, Test, Development]", manager.getEnvironmentTypes().get("field_choices").toString());

		HashMap<String, String> request = new HashMap<String, String>();
		request.put("CustomerName", "Valrevex");
		assertRefused(() -> manager.getRequestXML(request));
		assertEquals(1, request.size()); // counts and checksum are only put once the checksum is made

		// the first administration call makes the licence object, then needs a key for its temporary licence
		String update = "<licenseDetails><licenseKey>TUFERS1LRVk=</licenseKey></licenseDetails>";
		assertRefused(() -> manager.updateLicense(update));
		// The temp query dump gives type|name|revision|id, so index 3 is the id. The id's fourth
		// dot-separated part must equal the installed version property on type DRLTools.
		assertEquals("|" + mql(context, "temp query bus \"DRLTools General Configuration Object\" 3dxtools_license 1 select id dump |").split("\\|")[3].split("\\.")[3],
				"|" + mql(context, "print type DRLTools select property[installed version].value dump"));
		// The refusal comes before the key is written, so drlArg1 stays empty.
		assertEquals("", mql(context, "print bus \"DRLTools General Configuration Object\" 3dxtools_license 1 select attribute[drlArg1] dump"));

		// a licence object without a key reads as "not valid, no products"; with a key the cipher refuses
		drLicenseDetailsObject details = new drLicenseManager(context).getLicenseDetailsObject();
		assertFalse(details.isValid());
		assertEquals("", details.getLicensedProducts());
		mql(context, "modify bus \"DRLTools General Configuration Object\" 3dxtools_license 1 drlArg1 \"TUFERS1LRVk=\";");
		drCache.getInstance().clearCache();
		assertRefused(() -> new drLicenseManager(context).getLicenseDetailsObject());
		assertRefused(() -> new drLicenseManager(context).updateLicense(update));
	}

	private void assertNotLicensed(boolean refusedWithTheKey) throws Exception {
		for (String access : ACCESS) {
			try {
				// A failure inside the program reaches the test as a MatrixException.
				Object licensed = JPO.invoke(context, PROGRAM, null, access, new String[0], Boolean.class);
				// Getting here with a key present fails: the key must always make the call throw.
				assertFalse(refusedWithTheKey);
				assertEquals(access, Boolean.FALSE, licensed);
			} catch (MatrixException e) {
				assertTrue(access + ": " + e.getMessage(), refusedWithTheKey && e.getMessage().contains(REFUSAL));
			}
		}
	}

	/**
	 * This is a custom interface because the standard functional interfaces cannot throw the
	 * checked drApplicationException.
	 */
	private interface Call {
		Object run() throws drApplicationException;
	}

	private static void assertRefused(Call call) {
		try {
			call.run();
			// fail throws AssertionError, which the catch below does not take, so a call that
			// succeeds still fails the test.
			fail("the licence call did not need the key");
		} catch (drApplicationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(REFUSAL));
		}
	}
}
