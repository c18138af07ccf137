/* Stand-in for the ENOVIA API class matrix.db.BusinessInterface, written for this project from its callers. */
package matrix.db;

import matrix.util.MatrixException;
import stubs.enovia.AdminObject;
import stubs.enovia.Store;

/** An interface of the schema (admin kind "interface"). */
public class BusinessInterface {

	private final String name;

	private BusinessInterface(String name) {
		this.name = name;
	}

	public static BusinessInterfaceList getBusinessInterfaces(Context context, boolean showHidden) throws MatrixException {
		BusinessInterfaceList list = new BusinessInterfaceList();
		for (AdminObject a : Store.get().admins("interface")) {
			if (showHidden || !a.hidden) {
				list.add(new BusinessInterface(a.name));
			}
		}
		return list;
	}

	public String getName() {
		return name;
	}
}
