/* Stand-in for the ENOVIA API class matrix.db.Role, written for this project from its callers. */
package matrix.db;

import matrix.util.MatrixException;
import stubs.enovia.AdminObject;
import stubs.enovia.Store;

/** A role of the schema (admin kind "role"); its "child" field lists the child roles. */
public class Role {

	private final String name;

	public Role(String name) {
		this.name = name;
	}

	public static RoleList getRoles(Context context, boolean showHidden) throws MatrixException {
		RoleList list = new RoleList();
		for (AdminObject a : Store.get().admins("role")) {
			if (showHidden || !a.hidden) {
				list.add(new Role(a.name));
			}
		}
		return list;
	}

	public void open(Context context) throws MatrixException {
		if (Store.get().admin("role", name) == null) {
			throw new MatrixException("Role '" + name + "' does not exist");
		}
	}

	public void close(Context context) throws MatrixException {
	}

	/** The child roles; with all, their children too. */
	public RoleList getChildren(Context context, boolean all) throws MatrixException {
		RoleList list = new RoleList();
		AdminObject a = Store.get().admin("role", name);
		if (a != null) {
			for (String child : a.list("child")) {
				Role r = new Role(child);
				list.add(r);
				if (all) {
					list.addAll(r.getChildren(context, true));
				}
			}
		}
		return list;
	}

	public boolean hasChildren(Context context, boolean all) throws MatrixException {
		return !getChildren(context, false).isEmpty();
	}

	public String getName() {
		return name;
	}
}
