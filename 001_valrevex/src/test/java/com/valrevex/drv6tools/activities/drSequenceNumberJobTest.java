/*
 * Tests the sequence number activity as run by a Create_Part trigger. Before each test, setUp
 * loads GENERATOR_SCHEMA together with that trigger. Each test then registers the activity and its
 * settings with activity(...) and fires the Create trigger on the objects written ${P1} and ${P2}.
 * It checks the names they get and the state left in the generator or counter. runTrigger is used
 * where the run must succeed, and triggerError where it must fail, with its returned text checked
 * for the message.
 */
package com.valrevex.drv6tools.activities;

import static com.valrevex.drv6tools.drTriggerJobData.ACTION;
import static com.valrevex.drv6tools.drTriggerJobData.trigger;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Sequence number (drSequenceNumberActivity) run by a trigger: the object is renamed to the next number of an
 * eService object/number generator pair or of a VPLM counter.
 */
public class drSequenceNumberJobTest extends drActivityJobData {

	private static final String SEQUENCE = "DRLTools Sequence Number Activity";

	@Before
	public void setUp() throws Exception {
		mql(context, GENERATOR_SCHEMA + trigger("Create_Part"));
	}

	@Test
	public void eachObjectGetsTheNextNumberOfItsGenerator() throws Exception {
		// The object generator carries the prefix PRT- and is connected to a number generator
		// whose next number is 00041. The activity names its object generator as type_${type}, so
		// the asserts below only pass if that resolves to this type_Part pair.
		mql(context, "add bus \"eService Object Generator\" type_Part - vault \"eService Administration\" \"eService Name Prefix\" PRT-"
				+ " \"eService Retry Count\" 0 \"eService Retry Delay\" 0\n"
				+ "add bus \"eService Number Generator\" type_Part - vault \"eService Administration\" \"eService Next Number\" 00041\n"
				+ "connect bus \"eService Object Generator\" type_Part - relationship \"eService Number Generator\""
				+ " to \"eService Number Generator\" type_Part -\n"
				+ activity(ACTION, "Create_Part", 1, SEQUENCE, "Part Number", "drlObjectGeneratorName", "type_${type}",
						"drlNumberGeneratorName", "type_Part"));

		runTrigger(context, "Create", "${P1}");
		runTrigger(context, "Create", "${P2}");

		// Worked numbers: the first run takes 00041 and prefixes PRT-, and the second takes 00042.
		// That leaves the stored next number at 00043, with its five digits kept.
		assertEquals("PRT-00041", mql(context, "print bus ${P1} select name dump"));
		assertEquals("PRT-00042", mql(context, "print bus ${P2} select name dump"));
		assertEquals("00043", mql(context, "print bus \"eService Number Generator\" type_Part - select attribute[eService Next Number] dump"));

		// while another user holds the generator's lock the run fails and leaves that lock in place
		mql(context, "add person other\npush context user other\nlock bus \"eService Number Generator\" type_Part -\npop context");
		triggerError(context, "Create", "${P1}");
		assertEquals("TRUE", mql(context, "print bus \"eService Number Generator\" type_Part - select locked dump"));
	}

	@Test
	public void missingGeneratorsAreMadeFromTheSettingsWhenCreateIfRequired() throws Exception {
		// Settings are one KEY=value per line. With CREATE_IF_REQUIRED=true the missing type_Part
		// generators are made from the ESERVICE_ values, instead of the run failing as in the test
		// further down.
		mql(context, activity(ACTION, "Create_Part", 1, SEQUENCE, "Part Number", "drlObjectGeneratorName", "type_Part",
				"drlNumberGeneratorName", "type_Part",
				"drlSettings", "CREATE_IF_REQUIRED=true\nESERVICE_NAME_PREFIX=N-\nESERVICE_NAME_SUFFIX=-${Code}\nESERVICE_NEXT_NUMBER=0001"));

		runTrigger(context, "Create", "${P1}");
		runTrigger(context, "Create", "${P2}");

		// The name is the prefix N-, then the number 0001, then the suffix -${Code}, which comes
		// out as -br-17 for this object.
		assertEquals("N-0001-br-17", mql(context, "print bus ${P1} select name dump"));
		// the generator made on the first run keeps the suffix parsed then
		assertEquals("N-0002-br-17", mql(context, "print bus ${P2} select name dump"));
		// The object generator made on the first run is connected to a number generator of the
		// same name, type_Part.
		assertEquals("type_Part", mql(context, "print bus \"eService Object Generator\" type_Part - select from[eService Number Generator].to.name dump"));
	}

	@Test
	public void vplmCounterIsMadeAtItsStartNumberAndPadded() throws Exception {
		// USE_VPLMCOUNTER switches from the eService pair to the VPLM counter named by
		// drlNumberGeneratorName. The counter is made at 7, and names are padded to five
		// characters with 0 and prefixed V-.
		mql(context, activity(ACTION, "Create_Part", 1, SEQUENCE, "Part Number", "drlNumberGeneratorName", "Part Counter",
				"drlSettings", "USE_VPLMCOUNTER=true\nCREATE_IF_REQUIRED=true\nVPLMCOUNTER_START_NUMBER=7\n"
						+ "VPLMCOUNTER_PADDING=5\nVPLMCOUNTER_PADDING_CHAR=0\nVPLMCOUNTER_PREFIX=V-"));

		runTrigger(context, "Create", "${P1}");
		runTrigger(context, "Create", "${P2}");

		// The first run takes 7 + 1 = 8, padded to 00008, so the start number is the value before
		// the first increment.
		assertEquals("V-00008", mql(context, "print bus ${P1} select name dump"));
		assertEquals("V-00009", mql(context, "print bus ${P2} select name dump"));
		// The counter itself stores the bare number 9; padding and prefix go only into the
		// object's name.
		assertEquals("9", mql(context, "print bus VPLMCounter \"Part Counter\" --- select attribute[VPLMsys/AutoNamingValue] dump"));

		// a zero-padded counter keeps its width
		mql(context, "mod bus VPLMCounter \"Part Counter\" --- VPLMsys/AutoNamingValue 0041");
		runTrigger(context, "Create", "${P1}");
		// 0041 + 1 is written back as 0042, keeping four digits rather than becoming 42.
		assertEquals("0042", mql(context, "print bus VPLMCounter \"Part Counter\" --- select attribute[VPLMsys/AutoNamingValue] dump"));
	}

	@Test
	public void missingGeneratorWithoutCreateIfRequiredGivesItsMessage() throws Exception {
		mql(context, activity(ACTION, "Create_Part", 1, SEQUENCE, "Part Number", "drlObjectGeneratorName", "type_Part",
				"drlNumberGeneratorName", "type_Part"));

		String error = triggerError(context, "Create", "${P1}");

		assertTrue(error, error.contains("Failed to find eService Object Generator with name type_Part"));
		// The failed run leaves the object with the name it had before the trigger.
		assertEquals("P-1", mql(context, "print bus ${P1} select name dump"));
	}

	@Test
	public void missingVplmCounterWithoutCreateIfRequiredNamesIt() throws Exception {
		mql(context, activity(ACTION, "Create_Part", 1, SEQUENCE, "Part Number", "drlNumberGeneratorName", "Part Counter",
				"drlSettings", "USE_VPLMCOUNTER=true"));

		String error = triggerError(context, "Create", "${P1}");

		// On the VPLM path too, without CREATE_IF_REQUIRED the missing counter is not made, the
		// error names it and the object keeps its name.
		assertTrue(error, error.contains("Failed to find VPLM Counter with name Part Counter"));
		assertEquals("P-1", mql(context, "print bus ${P1} select name dump"));
	}
}
