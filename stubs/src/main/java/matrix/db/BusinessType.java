/* Stand-in for the ENOVIA API class matrix.db.BusinessType, written for this project from its callers. */
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;
import stubs.enovia.AdminObject;
import stubs.enovia.Store;

/** A type of the schema (admin kind "type"). */
public class BusinessType {

	private final String name;

	public BusinessType(String name, Vault vault) {
		this.name = name;
	}

	public static BusinessTypeList getBusinessTypes(Context context) throws MatrixException {
		BusinessTypeList list = new BusinessTypeList();
		for (AdminObject a : Store.get().admins("type")) {
			list.add(new BusinessType(a.name, null));
		}
		return list;
	}

	public void open(Context context) throws MatrixException {
		admin();
	}

	public void close(Context context) throws MatrixException {
	}

	private AdminObject admin() throws MatrixException {
		AdminObject a = Store.get().admin("type", name);
		if (a == null) {
			throw new MatrixException("Type '" + name + "' does not exist");
		}
		return a;
	}

	public String getName() {
		return name;
	}

	/** The types it derives from, nearest first. */
	public StringList getParents(Context context) throws MatrixException {
		StringList parents = new StringList();
		for (String p = admin().get("derived"); p != null && !p.isEmpty() && !parents.contains(p); ) {
			parents.add(p);
			AdminObject a = Store.get().admin("type", p);
			p = a == null ? null : a.get("derived");
		}
		return parents;
	}

	/** The policies that govern the type or a type it derives from (or all types). */
	public PolicyList getPolicies(Context context) throws MatrixException {
		admin();
		PolicyList list = new PolicyList();
		for (AdminObject p : Store.get().admins("policy")) {
			for (String t : p.list("type")) {
				if (t.equals("all") || Store.get().isKindOf("type", name, t)) {
					list.add(new Policy(p.name));
					break;
				}
			}
		}
		return list;
	}

	public boolean isAbstract(Context context) throws MatrixException {
		return admin().flag("abstract");
	}
}
