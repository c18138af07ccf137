/* Stand-in for the ENOVIA API class matrix.util.UUID, written for this project from its callers. */
package matrix.util;

public class UUID {

	/** A new random UUID as 32 upper-case hex digits. */
	public static String getNewUUIDHEXString() {
		return java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}
