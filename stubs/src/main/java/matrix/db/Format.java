/* Stand-in for the ENOVIA API class matrix.db.Format, written for this project from its callers. */
package matrix.db;

import matrix.util.MatrixException;
import stubs.enovia.AdminObject;
import stubs.enovia.Store;

/** A file format of the schema (admin kind "format"). */
public class Format {

	private final String name;

	Format(String name) {
		this.name = name;
	}

	public static FormatList getFormats(Context context) throws MatrixException {
		FormatList list = new FormatList();
		for (AdminObject a : Store.get().admins("format")) {
			list.add(new Format(a.name));
		}
		return list;
	}

	public String getName() {
		return name;
	}
}
