/* Stand-in for the ENOVIA API class com.matrixone.apps.domain.DomainObject, written for this project from its callers. */
package com.matrixone.apps.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.Pattern;
import matrix.util.StringList;
import stubs.enovia.AdminObject;
import stubs.enovia.BusObject;
import stubs.enovia.Connection;
import stubs.enovia.Select;
import stubs.enovia.Session;
import stubs.enovia.Store;

/** A business object with the select-based helpers of the application layer (getInfo, getRelatedObjects ...). */
public class DomainObject extends BusinessObject implements DomainConstants {

	public DomainObject() throws MatrixException {
		super((String) null);
	}

	public DomainObject(String objectId) throws MatrixException {
		super(objectId);
	}

	public static DomainObject newInstance(Context context, String objectId) throws FrameworkException {
		try {
			return new DomainObject(objectId);
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage());
		}
	}

	public static void deleteObjects(Context context, String[] objectIds) throws FrameworkException {
		for (String id : objectIds) {
			if (Store.get().object(id) == null) {
				throw new FrameworkException("Business object '" + id + "' does not exist");
			}
			Store.get().deleteObject(id.trim());
		}
	}

	protected BusObject row() throws FrameworkException {
		BusObject b = Store.get().object(getObjectId());
		if (b == null) {
			throw new FrameworkException("Business object '" + getObjectId() + "' does not exist");
		}
		return b;
	}

	/** A select's values as a row value: one value as a String, several as a StringList, none as "". */
	protected static Object value(List<String> values) {
		return values.isEmpty() ? "" : values.size() == 1 ? values.get(0) : new StringList(values.toArray(new String[0]));
	}

	/** The values of a connection select ("id[connection]" is the connection's id). */
	protected static List<String> relValues(Session session, Connection c, String select) {
		if (select.equals("id[connection]")) {
			List<String> id = new ArrayList<>();
			id.add(c.id);
			return id;
		}
		return Select.rel(session, c, select);
	}

	/** The select's value; several values are joined by commas. */
	public String getInfo(Context context, String select) throws FrameworkException {
		return String.join(",", Select.bus(context.getSession(), row(), select));
	}

	public Map getInfo(Context context, StringList selects) throws FrameworkException {
		BusObject b = row();
		Map<String, Object> info = new HashMap<>();
		for (String s : selects) {
			info.put(s, value(Select.bus(context.getSession(), b, s)));
		}
		return info;
	}

	public String getAttributeValue(Context context, String attribute) throws FrameworkException {
		String v = row().attributes.get(attribute);
		if (v == null) {
			throw new FrameworkException("Attribute '" + attribute + "' is not on " + getObjectId());
		}
		return v;
	}

	/** Moves the object to the named state of its policy. */
	public void setState(Context context, String state) throws Exception {
		BusObject b = row();
		AdminObject p = Store.get().admin("policy", b.policy);
		if (p == null || p.state(state) == null) {
			throw new FrameworkException("State '" + state + "' is not a state of policy '" + b.policy + "'");
		}
		b.current = state;
		b.modified = new Date();
		if (!context.getSession().historyOff) {
			b.history.add("change state - user: " + context.getUser() + " time: " + Select.formatDate(b.modified)
					+ " state: " + state);
		}
	}

	public MapList getRelatedObjects(Context context, String relPattern, String typePattern, StringList objectSelects,
			StringList relSelects, boolean getTo, boolean getFrom, short level, String objectWhere, String relWhere)
			throws FrameworkException {
		return getRelatedObjects(context, relPattern, typePattern, objectSelects, relSelects, getTo, getFrom, level,
				objectWhere, relWhere, 0);
	}

	public MapList getRelatedObjects(Context context, String relPattern, String typePattern, StringList objectSelects,
			StringList relSelects, boolean getTo, boolean getFrom, short level, String objectWhere, String relWhere,
			int limit) throws FrameworkException {
		return getRelatedObjects(context, relPattern, typePattern, objectSelects, relSelects, getTo, getFrom, level,
				objectWhere, relWhere, limit, null, null, null);
	}

	/**
	 * Expands the object as "expand bus ... to|from" does: with getFrom the objects its connections go to, with getTo
	 * those they come from (its callers read getFrom as the from side, e.g. a folder's contents), down to
	 * level (0: all levels). Each row holds "level", "relationship" and the object and connection selects. A
	 * non-null includeType / includeRelationship pattern narrows the rows returned (the expand goes on through the
	 * others); includeMap is not used.
	 */
	public MapList getRelatedObjects(Context context, String relPattern, String typePattern, StringList objectSelects,
			StringList relSelects, boolean getTo, boolean getFrom, short level, String objectWhere, String relWhere,
			int limit, Pattern includeType, Pattern includeRelationship, Map includeMap) throws FrameworkException {
		MapList rows = new MapList();
		Set<String> seen = new HashSet<>();
		seen.add(row().id);
		expand(context.getSession(), row().id, 1, rows, seen, relPattern, typePattern, objectSelects, relSelects, getTo,
				getFrom, level, objectWhere, relWhere, limit, includeType, includeRelationship);
		return rows;
	}

	private static void expand(Session session, String id, int depth, MapList rows, Set<String> seen,
			String relPattern, String typePattern, StringList objectSelects, StringList relSelects, boolean getTo,
			boolean getFrom, short level, String objectWhere, String relWhere, int limit, Pattern includeType,
			Pattern includeRelationship) {
		Store store = Store.get();
		for (Connection c : new ArrayList<>(store.data().connections.values())) {
			String other = getFrom && c.fromId.equals(id) ? c.toId : getTo && c.toId.equals(id) ? c.fromId : null;
			BusObject b = store.object(other);
			if (b == null || limit > 0 && rows.size() >= limit
					|| !matches("relationship", c.type, relPattern) || !matches("type", b.type, typePattern)
					|| relWhere != null && !relWhere.trim().isEmpty() && !Select.whereRel(session, c, relWhere)
					|| objectWhere != null && !objectWhere.trim().isEmpty() && !Select.where(session, b, objectWhere)) {
				continue;
			}
			if ((includeType == null || matches("type", b.type, includeType.getPattern()))
					&& (includeRelationship == null || matches("relationship", c.type, includeRelationship.getPattern()))) {
				// a Hashtable, as the callers cast the rows
				Map<String, Object> row = new Hashtable<>();
				row.put("level", String.valueOf(depth));
				row.put("relationship", c.type);
				if (objectSelects != null) {
					for (String s : objectSelects) {
						row.put(s, value(Select.bus(session, b, s)));
					}
				}
				if (relSelects != null) {
					for (String s : relSelects) {
						row.put(s, value(relValues(session, c, s)));
					}
				}
				rows.add(row);
			}
			if ((level == 0 || depth < level) && seen.add(b.id)) {
				expand(session, b.id, depth + 1, rows, seen, relPattern, typePattern, objectSelects, relSelects, getTo,
						getFrom, level, objectWhere, relWhere, limit, includeType, includeRelationship);
			}
		}
	}

	/** True where the type (or relationship) matches the pattern (names, "*" ...), itself or through a parent. */
	protected static boolean matches(String kind, String name, String pattern) {
		return Select.matchesKind(kind, name, pattern == null ? null : pattern.trim());
	}
}
