/* Stand-in for the ENOVIA API class com.matrixone.apps.domain.util.MqlUtil, written for this project from its callers. */
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import stubs.enovia.Mql;
import stubs.enovia.MqlException;

/** Runs MQL on the context's session (stubs.enovia.Mql). */
public class MqlUtil {

	public static String mqlCommand(Context context, String command) throws FrameworkException {
		return mqlCommand(context, command, new String[0]);
	}

	/** Runs the command with $1..$n replaced by args; an MQL error throws FrameworkException. */
	public static String mqlCommand(Context context, String command, String... args) throws FrameworkException {
		try {
			return Mql.execute(context.getSession(), command, args);
		} catch (MqlException e) {
			throw new FrameworkException(e.getMessage());
		}
	}
}
