/*
 * Stand-in for the server side of one ENOVIA connection, written for this project from its callers: the user
 * (with the push/pop context stack), vault, role, per-context environment variables, the open transaction, and
 * the MQL session switches. matrix.db.Context wraps one; the MQL interpreter runs on one.
 */
package stubs.enovia;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

public class Session {

	public String host = "";
	public String user = "";
	public String password = "";
	public String vault = "";
	public String role = "";
	public String locale = "en";
	public boolean connected;
	/** Users pushed by push context, to put back on pop context. */
	public final Deque<String> userStack = new ArrayDeque<>();
	/** Per-context environment variables (set env without global). */
	public final Map<String, String> env = new LinkedHashMap<>();

	/** The state of the store when the open transaction started; null outside a transaction. */
	public byte[] transactionSnapshot;
	public boolean updateTransaction;
	public boolean triggersOff;
	public boolean historyOff;
	public boolean quote;

	/** The language of the session's locale (e.g. "en"). */
	public String getLanguage() {
		return java.util.Locale.forLanguageTag(locale).getLanguage();
	}

	public boolean isTransactionActive() {
		return transactionSnapshot != null;
	}

	public void startTransaction(boolean update) {
		transactionSnapshot = Store.get().snapshot();
		updateTransaction = update;
	}

	public void commitTransaction() {
		transactionSnapshot = null;
	}

	public void abortTransaction() {
		if (transactionSnapshot != null) {
			Store.get().restore(transactionSnapshot);
		}
		transactionSnapshot = null;
	}

	public void pushUser(String newUser) {
		userStack.push(user);
		user = newUser;
	}

	public void popUser() {
		if (!userStack.isEmpty()) {
			user = userStack.pop();
		}
	}

	/** A variable of this context, else a global one; null when set nowhere. */
	public String getEnv(String name) {
		String v = env.get(name);
		return v != null ? v : Store.get().data().globalEnv.get(name);
	}
}
