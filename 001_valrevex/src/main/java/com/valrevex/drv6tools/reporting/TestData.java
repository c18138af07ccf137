/*
 * Constant connection settings, credentials, a vault, a lookup key, an object id and local file
 * paths, with package-level access for test code in this package.
 */
package com.valrevex.drv6tools.reporting;

public class TestData {

	final static String hostname = "localhost:8080/enovia/";
	final static String user = "Test Everything";
	final static String password = "";
	final static String adminuser = "creator";
	final static String adminpassword = "";
	final static String language = "en";
	final static String vault = "eService Production";
	
	final static String drtoolsKey = "cmac_PARTS_name";
	final static String currentObjectID = "63136.36725.2152.55394";

	final static String testXMLFileName = "C:\\Users\\Administrator\\Desktop\\drV6Tools Excel Report Generator.xml";
	final static String testPDFFileName = "C:\\Users\\Administrator\\Desktop\\reportSheet.xls";

}
