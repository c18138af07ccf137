/*
 * Stand-in for the ENOVIA server's program (JPO) runner, written for this project from its callers.
 * PLACEHOLDER: being written (helper A). Signature fixed; body to come.
 */
package stubs.enovia;

public final class Programs {

	private Programs() {
	}

	/**
	 * Loads the program's Java class by its name (the class with that simple name in the default package, or the
	 * fully qualified name), makes an instance with the (Context, String[]) constructor where it has one, else the
	 * no-argument one, and calls method(Context, String[]) on it with a matrix.db.Context wrapping the session.
	 * Returns what the method returns.
	 */
	public static Object invoke(Session session, String program, String method, String[] args) throws Exception {
		throw new UnsupportedOperationException("program runner not written yet");
	}
}
