/* Stand-in for the ENOVIA API class matrix.db.MenuObject, written for this project from its callers. */
package matrix.db;

import matrix.dbutil.SelectSetting;
import matrix.util.MatrixException;
import stubs.enovia.AdminObject;
import stubs.enovia.Store;

/** A menu of the schema (admin kind "menu"; a command of that name will do as well). */
public class MenuObject {

	private final AdminObject admin;

	public MenuObject(Context context, String name) throws MatrixException {
		AdminObject a = Store.get().admin("menu", name);
		admin = a != null ? a : Store.get().admin("command", name);
		if (admin == null) {
			throw new MatrixException("Menu '" + name + "' does not exist");
		}
	}

	public SelectSetting getSettings() throws MatrixException {
		return new SelectSetting(admin.settings);
	}
}
