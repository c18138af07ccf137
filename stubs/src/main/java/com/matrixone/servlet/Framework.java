/* Stand-in for the ENOVIA API class com.matrixone.servlet.Framework, written for this project from its callers. */
package com.matrixone.servlet;

import javax.servlet.http.HttpSession;

import matrix.db.Context;
import stubs.enovia.Session;
import stubs.enovia.Store;

/**
 * The sign-in of the web tier: on first use a session gets a connected Context for the user that system property
 * enovia.user names (default "creator"), on the store seeded by Store.seedOnce (system property enovia.seed).
 */
public class Framework {

	private static final String CONTEXT = Framework.class.getName() + ".context";

	public static Context getContext(HttpSession httpSession) {
		Context context = (Context) httpSession.getAttribute(CONTEXT);
		if (context == null) {
			Store.get().seedOnce();
			Session session = new Session();
			session.user = System.getProperty("enovia.user", "creator");
			session.connected = true;
			context = new Context(session);
			httpSession.setAttribute(CONTEXT, context);
		}
		return context;
	}
}
