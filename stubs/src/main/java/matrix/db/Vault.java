/* Stand-in for the ENOVIA API class matrix.db.Vault, written for this project from its callers. */
package matrix.db;

public class Vault {

	private final String name;

	public Vault(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
