/*
 * Writes the access report for the policy Doc to a file and checks it line by line. The header row
 * has fixed columns, with the requested access names placed after Filter. Then comes one row per
 * user access in each state, with each state group closed by the separator given as the last
 * argument.
 */
package com.valrevex.drv6tools.common.admin;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The policy access report (printPolicyAccessForExcel) on a policy made by MQL. */
public class drPolicyAccessReportJobTest extends drAdminObjectJobData {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void reportHasOneRowPerAccessWithTheRequestedAccessColumns() throws Exception {
		fresh("add role Designer\n"
				+ "add policy Doc state Draft public read owner all user Designer key edit read,modify filter 'current==Draft'"
				+ " state Released public read allstate login public show");

		// INPUTPOLICYNAME in the path is replaced by the policy name, so the report is read back
		// from reports/Doc.txt.
		String file = new File(folder.getRoot(), "reports/INPUTPOLICYNAME.txt").getPath();
		// The arguments are the policy name, the file path, two empty values, the access columns
		// read,modify,show and the separator ====. The call returns 1 here.
		int done = drPolicyAdminObject.retrieve(dr, "Doc").printPolicyAccessForExcel(dr,
				new String[] { "Doc", file, "", "", "read,modify,show", "====" });

		assertEquals(1, done);
		List<String> lines = Files.readAllLines(new File(folder.getRoot(), "reports/Doc.txt").toPath(), StandardCharsets.UTF_8);
		assertEquals("MQL '3DEXPERIENCE R2022x' found", lines.get(1));
		assertEquals("State\tUser\tKey\tFilter\tread\tmodify\tshow\tRevoke\tLogin\tOrganisation\tProject\tOwner\tReserve\tMaturity\tLocal Filter\tCategory",
				lines.get(4));
		assertEquals("====", lines.get(5));
		String any = "\tany\tany\tany\tany\tany\t\tany\t";
		// Within Draft the rows run Designer, public, owner. Designer's read,modify key gives TRUE
		// TRUE FALSE, and owner all gives TRUE in all three columns.
		assertEquals("Draft\tDesigner\tedit\tcurrent==Draft\tTRUE\tTRUE\tFALSE\tFALSE\tFALSE" + any, lines.get(6));
		assertEquals("Draft\tpublic\t\t\tTRUE\tFALSE\tFALSE\tFALSE\tFALSE" + any, lines.get(7));
		assertEquals("Draft\towner\t\t\tTRUE\tTRUE\tTRUE\tFALSE\tFALSE" + any, lines.get(8));
		assertEquals("====", lines.get(9));
		assertEquals("Released\tpublic\t\t\tTRUE\tFALSE\tFALSE\tFALSE\tFALSE" + any, lines.get(10));
		assertEquals("====", lines.get(11));
		// The allstate access has show and login but no read.
		assertEquals("allstate\tpublic\t\t\tFALSE\tFALSE\tTRUE\tFALSE\tTRUE" + any, lines.get(12));
		assertEquals("====", lines.get(13));
		assertEquals(14, lines.size());
	}
}
