/* Stand-in for the ENOVIA API class matrix.db.User, written for this project from its callers. */
package matrix.db;

/** A user (person, role or group) named by an object, e.g. its owner or locker. */
public class User {

	private final String name;

	User(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
