/* Stand-in for the ENOVIA API class matrix.db.Form, written for this project from its callers. */
package matrix.db;

import matrix.util.MatrixException;
import stubs.enovia.AdminObject;
import stubs.enovia.Store;

/** A form of the schema (admin kind "form"). */
public class Form {

	private final String name;

	public Form(String name) {
		this.name = name;
	}

	/** The forms; web forms where web is true, the others where forms is true. */
	public static FormList getFormList(Context context, boolean web, boolean forms, boolean showHidden)
			throws MatrixException {
		FormList list = new FormList();
		for (AdminObject a : Store.get().admins("form")) {
			boolean isWeb = a.flag("web");
			if ((showHidden || !a.hidden) && (isWeb ? web : forms)) {
				list.add(new Form(a.name));
			}
		}
		return list;
	}

	public void open(Context context) throws MatrixException {
		if (Store.get().admin("form", name) == null) {
			throw new MatrixException("Form '" + name + "' does not exist");
		}
	}

	public void close(Context context) throws MatrixException {
	}

	public String getName() {
		return name;
	}
}
