/*
 * Stand-in for the ENOVIA server's select expressions, written for this project from its callers.
 * PLACEHOLDER: being written (helper B). Signatures are fixed; bodies to come.
 */
package stubs.enovia;

import java.util.ArrayList;
import java.util.List;

public final class Select {

	private Select() {
	}

	/** The values of a select expression on a business object (several for a multi-valued select, none if empty). */
	public static List<String> bus(Session session, BusObject object, String select) {
		return new ArrayList<>();
	}

	/** The values of a select expression on a connection. */
	public static List<String> rel(Session session, Connection connection, String select) {
		return new ArrayList<>();
	}

	/** True where the where-clause holds for the object. */
	public static boolean where(Session session, BusObject object, String where) {
		return true;
	}

	/** True where the where-clause holds for the connection. */
	public static boolean whereRel(Session session, Connection connection, String where) {
		return true;
	}
}
