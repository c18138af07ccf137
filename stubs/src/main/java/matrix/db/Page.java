/* Stand-in for the ENOVIA API class matrix.db.Page, written for this project from its callers. */
package matrix.db;

import matrix.util.MatrixException;
import stubs.enovia.AdminObject;
import stubs.enovia.Store;

/** A page of the schema (admin kind "page"). */
public class Page {

	private final String name;

	Page(String name) {
		this.name = name;
	}

	public static PageList getPages(Context context) throws MatrixException {
		PageList list = new PageList();
		for (AdminObject a : Store.get().admins("page")) {
			list.add(new Page(a.name));
		}
		return list;
	}

	public String getName() {
		return name;
	}
}
