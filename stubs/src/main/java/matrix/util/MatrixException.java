/* Stand-in for the ENOVIA API class matrix.util.MatrixException, written for this project from its callers. */
package matrix.util;

public class MatrixException extends Exception {
	private static final long serialVersionUID = 1L;

	public MatrixException() {
	}

	public MatrixException(String message) {
		super(message);
	}
}
