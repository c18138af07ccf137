/* Stand-in for the ENOVIA API class matrix.db.Context, written for this project from its callers. */
package matrix.db;

import java.net.InetAddress;
import java.util.Locale;

import matrix.util.MatrixException;
import stubs.enovia.AdminObject;
import stubs.enovia.Select;
import stubs.enovia.Session;
import stubs.enovia.Store;

/**
 * A connection to the server: a handle on a stubs.enovia.Session, which holds the user, vault, role, locale and
 * transaction. There is no network: every host is this JVM's in-memory store.
 */
public class Context {

	private final Session session;
	private boolean historyOffBefore;
	private boolean triggersOffBefore;

	public Context(Session session) {
		this.session = session;
	}

	/** A context for the server at host (a URL, with a sign-in ticket appended where there is one). */
	public Context(String host) throws MatrixException {
		this(new Session());
		session.host = host == null ? "" : host;
	}

	public Session getSession() {
		return session;
	}

	/** Connects as the user set: refused where the user is a person with another password. */
	public void connect() throws MatrixException {
		Store.get().seedOnce();
		AdminObject person = Store.get().admin("person", session.user);
		if (person != null) {
			String password = person.get("password");
			if (password != null && !password.isEmpty() && !password.equals(session.password)) {
				throw new MatrixException("Authentication failed for user '" + session.user + "'");
			}
			if (session.vault.isEmpty() && person.get("vault") != null) {
				session.vault = person.get("vault");
			}
		}
		session.connected = true;
	}

	public void shutdown() throws MatrixException {
		if (session.isTransactionActive()) {
			session.abortTransaction();
		}
		session.connected = false;
	}

	public boolean isConnected() {
		return session.connected;
	}

	public String getClientHost() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return "localhost";
		}
	}

	public String getUser() {
		return session.user;
	}

	public void setUser(String user) {
		session.user = user == null ? "" : user;
	}

	public String getPassword() {
		return session.password;
	}

	public void setPassword(String password) {
		session.password = password == null ? "" : password;
	}

	/** The vault set, else the first vault of the store. */
	public Vault getVault() {
		String vault = session.vault;
		if (vault.isEmpty() && !Store.get().admins("vault").isEmpty()) {
			vault = Store.get().admins("vault").get(0).name;
		}
		return new Vault(vault);
	}

	public void setVault(String vault) {
		session.vault = vault == null ? "" : vault;
	}

	public void setRole(String role) {
		session.role = role == null ? "" : role;
	}

	public Locale getLocale() {
		return Locale.forLanguageTag(session.locale);
	}

	/** True where the user is assigned the role or group. */
	public boolean isAssigned(String roleOrGroup) throws MatrixException {
		return Select.isAssigned(session.user, roleOrGroup);
	}

	public boolean isTransactionActive() {
		return session.isTransactionActive();
	}

	public void start(boolean update) throws MatrixException {
		start(update, session.historyOff, session.triggersOff);
	}

	/** Starts a transaction; history and triggers are off for it where asked. */
	public void start(boolean update, boolean historyOff, boolean triggerOff) throws MatrixException {
		if (session.isTransactionActive()) {
			throw new MatrixException("Transaction already active");
		}
		historyOffBefore = session.historyOff;
		triggersOffBefore = session.triggersOff;
		session.historyOff = historyOff;
		session.triggersOff = triggerOff;
		session.startTransaction(update);
	}

	public void commit() throws MatrixException {
		if (!session.isTransactionActive()) {
			throw new MatrixException("No transaction active");
		}
		session.commitTransaction();
		session.historyOff = historyOffBefore;
		session.triggersOff = triggersOffBefore;
	}

	/** Puts back the state of the store at the start of the transaction. */
	public void abort() throws MatrixException {
		if (!session.isTransactionActive()) {
			throw new MatrixException("No transaction active");
		}
		session.abortTransaction();
		session.historyOff = historyOffBefore;
		session.triggersOff = triggersOffBefore;
	}
}
