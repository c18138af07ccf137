/* Stand-in for the ENOVIA API class matrix.db.Relationship, written for this project from its callers. */
package matrix.db;

import java.util.Date;
import java.util.Map;

import matrix.util.MatrixException;
import stubs.enovia.Connection;
import stubs.enovia.Store;

/** A handle on a connection of the store, by its id (which is also its name). */
public class Relationship {

	private final String id;

	public Relationship(String id) {
		this.id = id;
	}

	private Connection existing() throws MatrixException {
		Connection c = Store.get().connection(id);
		if (c == null) {
			throw new MatrixException("Relationship '" + id + "' does not exist");
		}
		return c;
	}

	public void open(Context context) throws MatrixException {
		existing();
	}

	public void close(Context context) throws MatrixException {
	}

	/** Removes the connection (disconnect). */
	public void remove(Context context) throws MatrixException {
		Store.get().data().connections.remove(existing().id);
	}

	public AttributeList getAttributeValues(Context context, boolean all) throws MatrixException {
		AttributeList list = new AttributeList();
		for (Map.Entry<String, String> e : existing().attributes.entrySet()) {
			list.add(new Attribute(new AttributeType(e.getKey()), e.getValue()));
		}
		return list;
	}

	public void setAttributes(Context context, AttributeList attributes) throws MatrixException {
		Connection c = existing();
		for (Attribute a : attributes) {
			if (!c.attributes.containsKey(a.getName())) {
				throw new MatrixException("Attribute '" + a.getName() + "' is not on relationship " + c.type);
			}
			c.attributes.put(a.getName(), a.getValue() == null ? "" : a.getValue());
		}
		c.modified = new Date();
	}

	public BusinessObject getFrom() {
		Connection c = Store.get().connection(id);
		return c == null ? null : BusinessObject.of(c.fromId);
	}

	public BusinessObject getTo() {
		Connection c = Store.get().connection(id);
		return c == null ? null : BusinessObject.of(c.toId);
	}

	/** The connection's id. */
	public String getName() {
		return id;
	}

	public String getTypeName() {
		Connection c = Store.get().connection(id);
		return c == null ? "" : c.type;
	}
}
