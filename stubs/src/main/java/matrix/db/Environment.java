/* Stand-in for the ENOVIA API class matrix.db.Environment, written for this project from its callers. */
package matrix.db;

import matrix.util.MatrixException;

public class Environment {

	/** The class path the programs run with: in this stand-in, the class path of this JVM. */
	public static String getComputedClassPath(Context context) throws MatrixException {
		return System.getProperty("java.class.path");
	}
}
