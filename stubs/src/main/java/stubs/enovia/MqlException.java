/*
 * Stand-in for an MQL error of the ENOVIA server, written for this project from its callers.
 */
package stubs.enovia;

public class MqlException extends Exception {
	private static final long serialVersionUID = 1L;

	public MqlException(String message) {
		super(message);
	}
}
