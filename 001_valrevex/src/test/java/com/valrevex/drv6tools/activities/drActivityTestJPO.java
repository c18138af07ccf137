package com.valrevex.drv6tools.activities;

import java.util.HashMap;

import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;
import matrix.db.JPO;

/**
 * A program the activity tests name in their settings (the runner loads a program by its class name): the "jpo"
 * source of conditions and macros, and the target of the invoke-JPO activity.
 */
public class drActivityTestJPO {

	/** Value source: the Title of the packed objectId. */
	public String title(Context context, String[] args) throws Exception {
		// unpackArgs returns the map the runner packed; objectId in it is the object whose Title
		// is read.
		HashMap<?, ?> params = (HashMap<?, ?>) JPO.unpackArgs(args);
		return MqlUtil.mqlCommand(context, "print bus $1 select $2 dump", (String) params.get("objectId"), "attribute[Title]");
	}

	/** Invoke-JPO target: writes its three arguments into attribute Result of the object args[0]. */
	public int stamp(Context context, String[] args) throws Exception {
		// Needs at least four arguments. Arguments "a", "b" and "c" after the object id are stored
		// as "a|b|c".
		MqlUtil.mqlCommand(context, "modify bus $1 Result $2", args[0], args[1] + "|" + args[2] + "|" + args[3]);
		return 0;
	}

	/** Invoke-JPO target that fails. */
	public int fail(Context context, String[] args) throws Exception {
		// Throws on every call, with the object id from args[0] in the message.
		throw new Exception("stamp refused for " + args[0]);
	}
}
