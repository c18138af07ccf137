/* Stand-in for the ENOVIA API class matrix.db.Dimension, written for this project from its callers. */
package matrix.db;

import matrix.util.MatrixException;
import stubs.enovia.AdminObject;
import stubs.enovia.Store;

/** A dimension of the schema (admin kind "dimension"). */
public class Dimension {

	private final String name;
	private AdminObject admin;

	public Dimension(String name, Vault vault) {
		this.name = name;
	}

	public static DimensionList getDimensions(Context context, boolean showHidden) throws MatrixException {
		DimensionList list = new DimensionList();
		for (AdminObject a : Store.get().admins("dimension")) {
			if (showHidden || !a.hidden) {
				list.add(new Dimension(a.name, null));
			}
		}
		return list;
	}

	public void open(Context context) throws MatrixException {
		admin = Store.get().admin("dimension", name);
		if (admin == null) {
			throw new MatrixException("Dimension '" + name + "' does not exist");
		}
	}

	public void close(Context context) throws MatrixException {
		admin = null;
	}

	private AdminObject admin() throws MatrixException {
		if (admin == null) {
			open(null);
		}
		return admin;
	}

	public String getDescription(Context context) throws MatrixException {
		return admin().description;
	}

	public boolean getHidden(Context context) throws MatrixException {
		return admin().hidden;
	}

	public String getName() {
		return name;
	}
}
