/* Stand-in for the ENOVIA API class matrix.db.AttributeType, written for this project from its callers. */
package matrix.db;

import matrix.util.MatrixException;
import stubs.enovia.AdminObject;
import stubs.enovia.Store;

/** An attribute of the schema (admin kind "attribute"). */
public class AttributeType {

	private final String name;
	private AdminObject admin;

	public AttributeType(String name) {
		this.name = name;
	}

	public static AttributeTypeList getAttributeTypes(Context context, boolean showHidden) throws MatrixException {
		AttributeTypeList list = new AttributeTypeList();
		for (AdminObject a : Store.get().admins("attribute")) {
			if (showHidden || !a.hidden) {
				list.add(new AttributeType(a.name));
			}
		}
		return list;
	}

	public void open(Context context) throws MatrixException {
		admin = Store.get().admin("attribute", name);
		if (admin == null) {
			throw new MatrixException("Attribute '" + name + "' does not exist");
		}
	}

	public void close(Context context) throws MatrixException {
		admin = null;
	}

	private AdminObject admin() {
		return admin != null ? admin : Store.get().admin("attribute", name);
	}

	public String getName() {
		return name;
	}

	public String getDataType(Context context) throws MatrixException {
		AdminObject a = admin();
		return a == null || a.get("type") == null ? "string" : a.get("type");
	}

	public String getDefaultValue() {
		AdminObject a = admin();
		return a == null || a.get("default") == null ? "" : a.get("default");
	}

	public String getDescription() {
		AdminObject a = admin();
		return a == null ? "" : a.description;
	}

	public Dimension getDimension(Context context) throws MatrixException {
		AdminObject a = admin();
		return new Dimension(a == null || a.get("dimension") == null ? "" : a.get("dimension"), context.getVault());
	}

	public int getMaxLength() {
		AdminObject a = admin();
		String v = a == null ? null : a.get("maxlength");
		return v == null || v.isEmpty() ? 0 : Integer.parseInt(v.trim());
	}

	public boolean hasResetOnClone() {
		AdminObject a = admin();
		return a != null && a.flag("resetonclone");
	}

	public boolean hasResetOnRevision() {
		AdminObject a = admin();
		return a != null && a.flag("resetonrevision");
	}

	public boolean isHidden() {
		AdminObject a = admin();
		return a != null && a.hidden;
	}
}
