package com.valrevex.testsupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;

import com.valrevex.drv6tools.cache.drCache;

import matrix.db.Context;
import stubs.enovia.MqlConsole;
import stubs.enovia.Session;
import stubs.enovia.Store;

/**
 * Test support: a fresh stand-in store with the toolkit's schema (src/main/mql/schema.mql) and a connected
 * context on it, as the MQL console gives a job.
 */
public final class EnoviaStore {

	/**
	 * There are no instances; the class has only static helpers.
	 */
	private EnoviaStore() {
	}

	/**
	 * Empties the store (and the toolkit's object cache, whose ids a new store gives again), runs the schema script
	 * and returns a connected context for user "creator".
	 */
	public static Context fresh() throws Exception {
		Store.get().reset();
		drCache.getInstance().clearCache();
		Session session = new Session();
		session.user = "creator";
		session.connected = true;
		// The schema script's output is discarded; only its effect on the store matters.
		MqlConsole.runFile(session, new File("src/main/mql/schema.mql"), new PrintStream(new ByteArrayOutputStream()));
		return new Context(session);
	}

	/** Runs MQL lines as the console does (${NAME} and $(COMMAND) expand) and returns what they print. */
	public static String mql(Context context, String script) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// UTF-8 is used on both ends, so non-ASCII text round-trips. trim drops the trailing
		// newline so results compare as plain strings.
		MqlConsole.run(context.getSession(), new StringReader(script), "test", new PrintStream(out, true, "UTF-8"));
		return out.toString("UTF-8").trim();
	}
}
