/* Stand-in for the ENOVIA API class com.matrixone.servlet.Framework, written for this project from its callers. */
package com.matrixone.servlet;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.servlet.http.HttpSession;

import matrix.db.Context;
import stubs.enovia.Mql;
import stubs.enovia.Session;
import stubs.enovia.Store;

/**
 * The sign-in of the web tier: on first use a session gets a connected Context for the user that system property
 * enovia.user names (default "creator"). Where system property enovia.seed names an MQL script and the store is
 * still empty, the script is run once first (one command per line; a command may end with ';').
 */
public class Framework {

	private static final String CONTEXT = Framework.class.getName() + ".context";
	private static boolean seeded;

	public static Context getContext(HttpSession httpSession) {
		Context context = (Context) httpSession.getAttribute(CONTEXT);
		if (context == null) {
			seed();
			Session session = new Session();
			session.user = System.getProperty("enovia.user", "creator");
			session.connected = true;
			context = new Context(session);
			httpSession.setAttribute(CONTEXT, context);
		}
		return context;
	}

	private static synchronized void seed() {
		String script = System.getProperty("enovia.seed");
		if (seeded || script == null || script.isEmpty()) {
			return;
		}
		seeded = true;
		Store.Data data = Store.get().data();
		if (!data.admin.isEmpty() || !data.objects.isEmpty()) {
			return;
		}
		Session session = new Session();
		session.user = System.getProperty("enovia.user", "creator");
		session.connected = true;
		try {
			for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
				if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
					Mql.execute(session, line.trim());
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Seed script " + script + " failed: " + e.getMessage(), e);
		}
	}
}
