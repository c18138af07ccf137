/*
 * Fixed settings and sample data for tests: connection details for one server and vault, a tools
 * key, an object id, and string tables of test cases, named parameter values and table rows.
 */
package com.valrevex;

public class TestData {
	public static final String hostname="http://localhost:8080/enovia/";
	public static final String user="Test Everything";
	public static final String password="";
	public static final String adminuser="creator";
	public static final String adminpassword="";
	public static final String language="en";
	public static final String vault="eService Production";
	public static final String drtoolsKey="CascadeWebPlaceHolder";
	public static final String testObjectID="63664.15894.43952.17681";
	/**
	 * Each row is one test case; the final row holds a single element and marks the end of the
	 * list, so rows differ in length and code reading past column 0 must check the row length
	 * first.
	 */
	static final String[][] testCases = {
			{"Client Command","RunDRToolsCascadeClientCommand","DRLTools Folder","CascadeWebPlaceHolder",""},
			{"End of List"}
	};

	/**
	 * Each row is three strings: a key shared by several rows, a parameter name and its value; for
	 * example, five rows share the key NextDocumentNumber.
	 */
	static final String[][] rpe ={
			{"api_export_part","EVENT","api_export_part"},
			{"CheckBusinessSkillAuthorization","MX_LOGGED_IN_USER_NAME","testuser"},
			{"CheckBusinessSkillAuthorization","USER","testuser"},
			{"NextDocumentNumber","FROMNAME","Collar"},
			{"NextDocumentNumber","FROMOBJECTID","60174.65398.32872.40382"},
			{"NextDocumentNumber","TONAME","auto_121069797510941"},
			{"NextDocumentNumber","TOOBJECTID","60174.65398.7760.61739"},
			{"NextDocumentNumber","TOTYPE","CAD Drawing"},
			{"DistributeDocument","NEXTSTATE","Approved"},
	};

	static final String[][] tableRows = {
			{"MultiEditDistributionGroups","Drawing Print","Doc-0000002","A"},
	};
}
