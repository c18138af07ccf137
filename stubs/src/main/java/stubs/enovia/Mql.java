/*
 * Stand-in for the ENOVIA server's MQL interpreter, written for this project from its callers.
 * PLACEHOLDER: being written (helper B). Signatures are fixed; bodies to come.
 */
package stubs.enovia;

public final class Mql {

	private Mql() {
	}

	/**
	 * Runs one or more MQL commands (';'-separated, or one per line) on the session and returns what the server
	 * would print (no trailing new line). $1..$n in the command are replaced by args (MqlUtil.mqlCommand).
	 * An MQL error throws MqlException with the server's message.
	 */
	public static String execute(Session session, String command, String... args) throws MqlException {
		throw new MqlException("MQL interpreter not written yet: " + command);
	}
}
