package com.valrevex.drv6tools.jpointeraction;

import static com.valrevex.drv6tools.drTriggerJobData.SERVER_USERS;

import java.util.HashMap;

import com.valrevex.testsupport.EnoviaStore;

import matrix.db.Context;
import matrix.db.JPO;

/**
 * Test data of the UI program jobs: a fresh store with a small product schema (Part P-1 with child P-2 by EBOM,
 * Document D-1 by Part Specification, both CDM documents with version objects), and the packed argument maps that
 * the server's tables, forms and commands pass a program.
 */
final class drJPOInteractionJobData {

	/**
	 * Tests look up P1, P2 and D1 with "get env". EBOM and Part Specification start at P-1, so D-1
	 * and P-2 have no relationships going out.
	 */
	static final String PRODUCT_SCHEMA = SERVER_USERS
			+ "add attribute \"Password\" type string default '';\n"
			+ "add attribute \"isSourceControlPasswordEncrypted\" type string default 'False';\n"
			+ "add type \"Part\" attribute \"Title\";\n"
			+ "add type \"Document\" attribute \"Title\" attribute \"Is Version Object\" attribute \"Move Files To Version\";\n"
			+ "add type \"Source Control\" attribute \"Password\" attribute \"isSourceControlPasswordEncrypted\";\n"
			+ "add policy \"Engineering\" type \"Part\",\"Document\",\"Source Control\" state \"Preliminary\" state \"Released\";\n"
			+ "add relationship \"EBOM\" from type \"Part\" to type \"Part\";\n"
			+ "add relationship \"Part Specification\" from type \"Part\" to type \"Document\";\n"
			+ "add relationship \"Reference Document\" from type \"Part\" to type \"Document\";\n"
			+ "add bus \"Part\" \"P-1\" \"A\" vault \"3dxtools\" policy \"Engineering\" Title Bracket;\n"
			+ "add bus \"Part\" \"P-2\" \"A\" vault \"3dxtools\" policy \"Engineering\" Title Screw;\n"
			+ "add bus \"Document\" \"D-1\" \"A\" vault \"3dxtools\" policy \"Engineering\" Title Drawing;\n"
			+ "set env P1 $(print bus \"Part\" \"P-1\" \"A\" select id dump)\n"
			+ "set env P2 $(print bus \"Part\" \"P-2\" \"A\" select id dump)\n"
			+ "set env D1 $(print bus \"Document\" \"D-1\" \"A\" select id dump)\n"
			+ "connect bus ${P1} relationship \"EBOM\" to ${P2};\n"
			+ "connect bus ${P1} relationship \"Part Specification\" to ${D1};\n";

	private drJPOInteractionJobData() {
	}

	/**
	 * A fresh store for each call, so no test sees another test's objects or settings.
	 */
	static Context fresh() throws Exception {
		Context context = EnoviaStore.fresh();
		EnoviaStore.mql(context, PRODUCT_SCHEMA);
		return context;
	}

	/** A map of the keys and values given in turn. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static HashMap map(Object... keysAndValues) {
		// Arguments alternate key, value. An odd count fails on the missing last value, and a
		// repeated key keeps its later value. The map is raw so values can be nested maps or
		// String arrays, as the server passes them.
		HashMap map = new HashMap();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/** The packed argument, as one word of an "execute program" line. */
	static String packed(Object programMap) throws Exception {
		// packArgs gives an array, and its first element is the whole map packed as a single
		// string.
		return JPO.packArgs(programMap)[0];
	}

	/** Calls the program's method with the packed map as the console's execute program does; its result. */
	static Object run(Context context, String program, String method, Object programMap) throws Exception {
		// The program is built with null init arguments, and its result comes back as a plain
		// Object for the caller to cast.
		return JPO.invoke(context, program, null, method, JPO.packArgs(programMap), Object.class);
	}
}
