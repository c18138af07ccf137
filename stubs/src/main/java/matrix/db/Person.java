/* Stand-in for the ENOVIA API class matrix.db.Person, written for this project from its callers. */
package matrix.db;

import matrix.util.MatrixException;
import stubs.enovia.AdminObject;
import stubs.enovia.Store;

/** A person of the schema (admin kind "person"); its "type" field lists business, system, ... */
public class Person {

	private final String name;
	private AdminObject admin;

	public Person(String name) {
		this.name = name;
	}

	public void open(Context context) throws MatrixException {
		admin = Store.get().admin("person", name);
		if (admin == null) {
			throw new MatrixException("Person '" + name + "' does not exist");
		}
	}

	public void close(Context context) throws MatrixException {
	}

	private boolean isType(String personType) {
		AdminObject a = admin != null ? admin : Store.get().admin("person", name);
		if (a != null) {
			for (String t : a.list("type")) {
				for (String one : t.split(",")) {
					if (one.trim().equalsIgnoreCase(personType)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean isBusinessAdmin() {
		return isType("business");
	}

	public boolean isSystemAdmin() {
		return isType("system");
	}
}
