/* Stand-in for the ENOVIA API class com.matrixone.search.index.config.parser.ConfigParserUtil, written for this project from its callers. */
package com.matrixone.search.index.config.parser;

import matrix.db.Context;
import matrix.util.MatrixException;
import stubs.enovia.AdminObject;
import stubs.enovia.Store;

public class ConfigParserUtil {

	/** The customizations of the search index configuration ("content" of page SearchIndexcustom.xml); "" if none. */
	public static String readConfigCustomInXML(Context context) throws MatrixException {
		AdminObject page = Store.get().admin("page", "SearchIndexcustom.xml");
		return page == null || page.get("content") == null ? "" : page.get("content");
	}
}
