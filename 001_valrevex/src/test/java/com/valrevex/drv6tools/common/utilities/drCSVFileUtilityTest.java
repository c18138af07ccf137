/*
 * Writes a two-row table with drCSVFileUtility, reads it back as maps keyed by the header row, and
 * checks that a missing file raises drApplicationException.
 */
package com.valrevex.drv6tools.common.utilities;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.valrevex.drv6tools.common.drApplicationException;

public class drCSVFileUtilityTest {

	/**
	 * Gives each test its own directory, removed when the test ends.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writtenValuesReadBackByHeaderWithCommasAndNewLinesReplaced() throws Exception {
		String path = folder.newFile("lookup.csv").getPath();
		ArrayList<ArrayList<String>> rows = new ArrayList<>();
		rows.add(new ArrayList<>(Arrays.asList("Type", "Title")));
		// The value holds a comma and a newline; after the round trip the comma reads back as a
		// semicolon and the newline as a space, so 'a,b\nc' becomes 'a;b c'.
		rows.add(new ArrayList<>(Arrays.asList("Part", "a,b\nc")));
		new drCSVFileUtility(path).WriteToFile(rows);

		drCSVFileUtility reader = new drCSVFileUtility(path);
		reader.ReadFile();
		ArrayList<HashMap<String, String>> maps = reader.getFullValuesAsMap();
		// The first written row serves as the header, so two rows give one map.
		assertEquals(1, maps.size());
		assertEquals("Part", maps.get(0).get("Type"));
		assertEquals("a;b c", maps.get(0).get("Title"));
	}

	@Test(expected = drApplicationException.class)
	public void missingFileIsReported() throws Exception {
		new drCSVFileUtility(new File(folder.getRoot(), "none.csv").getPath()).ReadFile();
	}
}
