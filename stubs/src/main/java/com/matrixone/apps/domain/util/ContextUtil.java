/* Stand-in for the ENOVIA API class com.matrixone.apps.domain.util.ContextUtil, written for this project from its callers. */
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.util.MatrixException;
import stubs.enovia.AdminObject;
import stubs.enovia.Store;

/** Transactions and push/pop context on a context. */
public class ContextUtil {

	/** The user a plain push context switches to. */
	private static final String SUPER_USER = "User Agent";

	/** Starts a transaction where none is active; true where it started one. */
	public static boolean startTransaction(Context context, boolean update) throws FrameworkException {
		if (context.isTransactionActive()) {
			return false;
		}
		try {
			context.start(update);
			return true;
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage());
		}
	}

	public static void commitTransaction(Context context) throws FrameworkException {
		try {
			context.commit();
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage());
		}
	}

	/** Aborts the active transaction, if any. */
	public static void abortTransaction(Context context) {
		if (context.isTransactionActive()) {
			try {
				context.abort();
			} catch (MatrixException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static void pushContext(Context context) throws FrameworkException {
		context.getSession().pushUser(SUPER_USER);
	}

	/** Switches to the user (the super user where none is given); a wrong password is refused. */
	public static void pushContext(Context context, String user, String password, String vault) throws FrameworkException {
		String u = user == null || user.isEmpty() ? SUPER_USER : user;
		AdminObject person = Store.get().admin("person", u);
		String expected = person == null ? null : person.get("password");
		if (password != null && expected != null && !expected.isEmpty() && !expected.equals(password)) {
			throw new FrameworkException("Authentication failed for user '" + u + "'");
		}
		context.getSession().pushUser(u);
	}

	public static void popContext(Context context) throws FrameworkException {
		if (context.getSession().userStack.isEmpty()) {
			throw new FrameworkException("No context to pop");
		}
		context.getSession().popUser();
	}
}
