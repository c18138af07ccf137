/* Stand-in for the ENOVIA API class matrix.db.BusinessObjectWithSelect, written for this project from its callers. */
package matrix.db;

import java.util.List;

import matrix.util.MatrixException;
import matrix.util.StringList;
import stubs.enovia.BusObject;
import stubs.enovia.Select;
import stubs.enovia.Session;
import stubs.enovia.Store;

/** A business object with select values: each select is evaluated on the store when first asked for. */
public class BusinessObjectWithSelect extends BusinessObject {

	private final StringList keys = new StringList();

	public BusinessObjectWithSelect(String objectId) throws MatrixException {
		super(objectId);
	}

	/** The (first) value of the select; "" where it has none. */
	public String getSelectData(String select) {
		BusObject b = Store.get().object(getObjectId());
		List<String> values = b == null ? null : Select.bus(new Session(), b, select);
		if (!keys.contains(select)) {
			keys.add(select);
		}
		return values == null || values.isEmpty() ? "" : values.get(0);
	}

	/** The selects asked for so far. */
	public StringList getSelectKeys() {
		return keys;
	}
}
