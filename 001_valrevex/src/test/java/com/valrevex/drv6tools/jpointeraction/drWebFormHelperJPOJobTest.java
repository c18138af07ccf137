/*
 * Checks the range method of a web form helper program. The method runs the MQL query from a
 * field's settings and splits each result line at the given delimiter. It takes the choice value
 * from one field index and the display text from another. The tests call it through MQL and
 * directly, against parts P-1 (Bracket) and P-2 (Screw) of the fresh store.
 */
package com.valrevex.drv6tools.jpointeraction;

import static com.valrevex.drv6tools.jpointeraction.drJPOInteractionJobData.map;
import static com.valrevex.drv6tools.jpointeraction.drJPOInteractionJobData.packed;
import static com.valrevex.drv6tools.jpointeraction.drJPOInteractionJobData.run;
import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import matrix.db.Context;

/**
 * A web form field's range program: the choices from the MQL query of the field's settings, the value and the
 * display text taken from the fields of each result line.
 */
public class drWebFormHelperJPOJobTest {

	private static final String PROGRAM = "com.valrevex.drv6tools.jpointeraction.drWebFormHelperJPO";

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = drJPOInteractionJobData.fresh();
	}

	/**
	 * Builds the method's argument map: an empty objectId and language en in paramMap, and the
	 * four drRange settings in fieldMap. The indices are zero-based positions in the split line.
	 */
	private Object fieldMap(String query, String delimiter, String valueIndex, String displayIndex) {
		return map("paramMap", map("objectId", "", "languageStr", "en"), "fieldMap", map("settings", map("drRangeQuery", query,
				"drRangeDelimiter", delimiter, "drRangeReturnValueIndex", valueIndex, "drRangeDisplayValueIndex", displayIndex)));
	}

	@Test
	public void rangeHoldsTheValueAndDisplayFieldsOfEachQueryLine() throws Exception {
		// With dump |, each line reads type|name|revision|Title, so index 1 gives the name and
		// index 3 the Title.
		String printed = mql(context, "execute program " + PROGRAM + " -method rangeFromQuery "
				+ packed(fieldMap("temp query bus Part * * select attribute[Title] dump |", "|", "1", "3")));

		assertEquals("{field_display_choices=[Bracket, Screw], field_choices=[P-1, P-2]}", printed);
	}

	@Test
	public void otherDelimitersAreUsedAsTheyStandAndAMissingFieldFails() throws Exception {
		Map<?, ?> range = (Map<?, ?>) run(context, PROGRAM, "rangeFromQuery",
				fieldMap("temp query bus Part * * select attribute[Title] dump ,", ",", "3", "1"));
		assertEquals("[Bracket, Screw]", range.get("field_choices").toString());
		// an empty last field is a value too
		mql(context, "mod bus Part P-2 A Title ''");
		// P-2's line now ends with the delimiter, and its choice is still kept, as an empty
		// string.
		range = (Map<?, ?>) run(context, PROGRAM, "rangeFromQuery", fieldMap("temp query bus Part * * select attribute[Title] dump ,", ",", "3", "1"));
		assertEquals("[Bracket, ]", range.get("field_choices").toString());

		try {
			// Four fields give indices 0 to 3, so a display index of 4 is past the end.
			run(context, PROGRAM, "rangeFromQuery", fieldMap("temp query bus Part * * select attribute[Title] dump ,", ",", "0", "4"));
			// fail throws an AssertionError, which is an Error, so the catch of Exception below
			// does not swallow it.
			fail("only four fields");
		} catch (Exception e) {
			assertEquals("Index 4 out of bounds for length 4", e.getMessage());
		}
	}
}
