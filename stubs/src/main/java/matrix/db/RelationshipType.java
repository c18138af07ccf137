/* Stand-in for the ENOVIA API class matrix.db.RelationshipType, written for this project from its callers. */
package matrix.db;

import matrix.util.MatrixException;
import stubs.enovia.AdminObject;
import stubs.enovia.Store;

/** A relationship of the schema (admin kind "relationship"). */
public class RelationshipType {

	private final String name;

	public RelationshipType(String name) {
		this.name = name;
	}

	public static RelationshipTypeList getRelationshipTypes(Context context, boolean showHidden) throws MatrixException {
		RelationshipTypeList list = new RelationshipTypeList();
		for (AdminObject a : Store.get().admins("relationship")) {
			if (showHidden || !a.hidden) {
				list.add(new RelationshipType(a.name));
			}
		}
		return list;
	}

	public void open(Context context) throws MatrixException {
		admin();
	}

	public void close(Context context) throws MatrixException {
	}

	private AdminObject admin() throws MatrixException {
		AdminObject a = Store.get().admin("relationship", name);
		if (a == null) {
			throw new MatrixException("Relationship '" + name + "' does not exist");
		}
		return a;
	}

	public String getDescription(Context context) throws MatrixException {
		return admin().description;
	}

	public String getName() {
		return name;
	}

	/** The relationship it derives from; "" where none. */
	public String getParent(Context context) throws MatrixException {
		String parent = admin().get("derived");
		return parent == null ? "" : parent;
	}

	public boolean isAbstract(Context context) throws MatrixException {
		return admin().flag("abstract");
	}
}
