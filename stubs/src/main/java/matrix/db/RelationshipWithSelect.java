/* Stand-in for the ENOVIA API class matrix.db.RelationshipWithSelect, written for this project from its callers. */
package matrix.db;

import java.util.List;

import matrix.util.StringList;
import stubs.enovia.Connection;
import stubs.enovia.Session;
import stubs.enovia.Select;
import stubs.enovia.Store;

/** A connection with select values: each select is evaluated on the store when first asked for. */
public class RelationshipWithSelect extends Relationship {

	private final StringList keys = new StringList();

	public RelationshipWithSelect(String id) {
		super(id);
	}

	/** The (first) value of the select; "" where it has none. */
	public String getSelectData(String select) {
		Connection c = Store.get().connection(getName());
		List<String> values = c == null ? null : Select.rel(new Session(), c, select);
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
