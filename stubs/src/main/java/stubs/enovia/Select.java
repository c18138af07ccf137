/*
 * Stand-in for the ENOVIA server's select expressions, written for this project from its callers.
 * A select is a chain of items split on '.' outside brackets: basics (id, type, name, revision, current, owner ...),
 * attribute[A](.value), navigation from[REL|where].to.SEL / to[REL].from.SEL / frommid[..] / tomid[..], revisions
 * (last, previousminor, majorids ...), format[F].file[N].size|modified|checksum, type.kindof[T], policy.store,
 * current.access[a], and the admin object selects (description, hidden, property[P].value, setting[S], state[S].*
 * ...). Where clauses: ==, !=, ~~, !~~, ~=, <, >, <=, >=, match, smatch, &&, ||, AND, OR, !, NOT, parentheses.
 */
package stubs.enovia;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class Select {

	/** How the server prints dates (originated, modified, file dates), as DateFormatUtil reads them. */
	public static final String DATE_FORMAT = "M/d/yyyy h:mm:ss a";

	private Select() {
	}

	/** The values of a select expression on a business object (several for a multi-valued select, none if empty). */
	public static List<String> bus(Session session, BusObject object, String select) {
		return values(session, object, select);
	}

	/** The values of a select expression on a connection. */
	public static List<String> rel(Session session, Connection connection, String select) {
		return values(session, connection, select);
	}

	/** The values of a select expression on an admin object (print type/policy/person ... select). */
	public static List<String> admin(Session session, AdminObject admin, String select) {
		if ("store".equals(admin.kind) && "path".equals(select.trim())) {
			return new ArrayList<>(java.util.Collections.singletonList(Store.get().fileDir().getAbsolutePath()));
		}
		return values(session, admin, select);
	}

	/** The values of a select expression on a path (query path ... select). */
	public static List<String> path(Session session, Path path, String select) {
		return values(session, path, select);
	}

	/** True where the where-clause holds for the object. */
	public static boolean where(Session session, BusObject object, String where) {
		return where == null || where.trim().isEmpty() || new Where(where).parse().test(session, object);
	}

	/** True where the where-clause holds for the connection. */
	public static boolean whereRel(Session session, Connection connection, String where) {
		return where == null || where.trim().isEmpty() || new Where(where).parse().test(session, connection);
	}

	// ---------------------------------------------------------------- helpers also used by Mql

	public static String formatDate(Date date) {
		return date == null ? "" : new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
	}

	/** Reads a date in the server's format (also Date.toString and yyyy-MM-dd forms); null when it is none. */
	public static Date parseDate(String text) {
		if (text == null) {
			return null;
		}
		String t = text.trim();
		for (String f : new String[] { DATE_FORMAT, "M/d/yyyy", "EEE MMM d HH:mm:ss z yyyy", "yyyy-MM-dd HH:mm:ss",
				"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" }) {
			try {
				SimpleDateFormat df = new SimpleDateFormat(f, Locale.US);
				df.setLenient(false);
				java.text.ParsePosition pos = new java.text.ParsePosition(0);
				Date d = df.parse(t, pos);
				if (d != null && pos.getIndex() == t.length()) {
					return d;
				}
			} catch (IllegalArgumentException e) {
				// next form
			}
		}
		return null;
	}

	/**
	 * MQL name pattern: alternatives separated by ',', '*' for any text, '?' for one character; "" and "*" match
	 * everything.
	 */
	public static boolean matches(String pattern, String value, boolean ignoreCase) {
		if (pattern == null || pattern.isEmpty() || pattern.equals("*")) {
			return true;
		}
		for (String p : pattern.split(",")) {
			if (wildcard(p.trim(), value == null ? "" : value, ignoreCase)) {
				return true;
			}
		}
		return false;
	}

	/** True where name (a type or relationship) matches one of the patterns, itself or through a parent. */
	public static boolean matchesKind(String kind, String name, String pattern) {
		if (pattern == null || pattern.isEmpty() || pattern.equals("*")) {
			return true;
		}
		Store store = Store.get();
		for (String p : pattern.split(",")) {
			p = p.trim();
			if (wildcard(p, name, false)) {
				return true;
			}
			if (p.indexOf('*') < 0 && p.indexOf('?') < 0 && store.isKindOf(kind, name, p)) {
				return true;
			}
			for (String n = name; n != null && !n.isEmpty();) {
				AdminObject a = store.admin(kind, n);
				n = a == null ? null : a.get("derived");
				if (n != null && wildcard(p, n, false)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean wildcard(String pattern, String value, boolean ignoreCase) {
		if (ignoreCase) {
			pattern = pattern.toLowerCase(Locale.ROOT);
			value = value.toLowerCase(Locale.ROOT);
		}
		return wildcard(pattern, 0, value, 0);
	}

	private static boolean wildcard(String p, int pi, String v, int vi) {
		while (pi < p.length()) {
			char c = p.charAt(pi);
			if (c == '*') {
				for (int k = vi; k <= v.length(); k++) {
					if (wildcard(p, pi + 1, v, k)) {
						return true;
					}
				}
				return false;
			}
			if (vi >= v.length() || (c != '?' && c != v.charAt(vi))) {
				return false;
			}
			pi++;
			vi++;
		}
		return vi == v.length();
	}

	/** The revisions of an object (same type and name), in the order they were made. */
	public static List<BusObject> revisions(BusObject b) {
		List<BusObject> out = new ArrayList<>();
		synchronized (Store.get()) {
			for (BusObject o : Store.get().data().objects.values()) {
				if (o.type.equals(b.type) && o.name.equals(b.name)) {
					out.add(o);
				}
			}
		}
		return out;
	}

	/** True where the session's user has the access (read, modify, promote ...) on the object in its state. */
	public static boolean hasAccess(Session session, BusObject b, String access) {
		return accesses(session, b).contains("all") || accesses(session, b).contains(access.toLowerCase(Locale.ROOT));
	}

	private static Set<String> accesses(Session session, BusObject b) {
		Set<String> out = new LinkedHashSet<>();
		String user = session == null ? "" : session.user;
		AdminObject policy = Store.get().admin("policy", b.policy);
		AdminObject state = policy == null ? null : policy.state(b.current);
		boolean defined = false;
		if (state != null) {
			for (String f : state.fields.keySet()) {
				defined |= f.equals("public") || f.equals("owner") || f.startsWith("user[");
			}
		}
		if ("creator".equals(user) || !defined) {
			out.add("all");
			return out;
		}
		addAccess(out, state.list("public"));
		if (user.equals(b.owner)) {
			addAccess(out, state.list("owner"));
		}
		for (Map.Entry<String, List<String>> e : state.fields.entrySet()) {
			if (e.getKey().startsWith("user[")) {
				String u = e.getKey().substring(5, e.getKey().length() - 1);
				if (u.equals(user) || isAssigned(user, u)) {
					addAccess(out, e.getValue());
				}
			}
		}
		for (Map.Entry<String, List<String>> e : b.grants.entrySet()) {
			if (e.getKey().endsWith("|" + user)) {
				addAccess(out, e.getValue());
			}
		}
		return out;
	}

	private static void addAccess(Set<String> out, List<String> list) {
		for (String a : list) {
			for (String s : a.split(",")) {
				if (!s.trim().isEmpty() && !s.trim().equalsIgnoreCase("none")) {
					out.add(s.trim().toLowerCase(Locale.ROOT));
				}
			}
		}
	}

	/** True where the person is assigned to the role or group (directly or on either side of the assignment). */
	public static boolean isAssigned(String person, String roleOrGroup) {
		Store store = Store.get();
		AdminObject p = store.admin("person", person);
		if (p != null && p.list("assignment").contains(roleOrGroup)) {
			return true;
		}
		for (String kind : new String[] { "role", "group" }) {
			AdminObject r = store.admin(kind, roleOrGroup);
			if (r != null && r.list("assignment").contains(person)) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- select evaluation

	/** A value reached on the way that is not an object: an attribute, a format, a file, a state, a property ... */
	private static final class V {
		final String kind;
		final Object ref;
		final String name;
		final String value;

		V(String kind, Object ref, String name, String value) {
			this.kind = kind;
			this.ref = ref;
			this.name = name;
			this.value = value;
		}
	}

	private static final class Seg {
		final String name;
		final String arg;

		Seg(String name, String arg) {
			this.name = name;
			this.arg = arg;
		}
	}

	/** Splits a select on '.' outside brackets and quotes into items name[arg]. */
	static List<Seg> segments(String select) {
		List<Seg> out = new ArrayList<>();
		String s = select.trim();
		int i = 0;
		while (i < s.length()) {
			int start = i;
			while (i < s.length() && s.charAt(i) != '.' && s.charAt(i) != '[') {
				i++;
			}
			String name = s.substring(start, i).trim().toLowerCase(Locale.ROOT);
			String arg = null;
			if (i < s.length() && s.charAt(i) == '[') {
				int end = closing(s, i);
				arg = s.substring(i + 1, end);
				i = end + 1;
				while (i < s.length() && s.charAt(i) != '.') {
					i++;
				}
			}
			out.add(new Seg(name, arg));
			i++;
		}
		return out;
	}

	/** The index of the ']' or ')' closing the '[' or '(' at open (quotes and nested brackets skipped); the end if none. */
	static int closing(String s, int open) {
		char opening = s.charAt(open);
		char close = opening == '(' ? ')' : ']';
		int depth = 0;
		char quote = 0;
		for (int i = open; i < s.length(); i++) {
			char c = s.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (c == opening) {
				depth++;
			} else if (c == close && --depth == 0) {
				return i;
			}
		}
		return s.length();
	}

	private static List<String> values(Session session, Object start, String select) {
		List<Seg> segs = segments(select);
		List<Object> nodes = new ArrayList<>();
		nodes.add(start);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < segs.size() && !nodes.isEmpty(); i++) {
			boolean last = i == segs.size() - 1;
			List<Object> next = new ArrayList<>();
			for (Object node : nodes) {
				next.addAll(step(session, node, segs.get(i), last));
			}
			nodes = next;
		}
		for (Object n : nodes) {
			out.add(text(n));
		}
		return out;
	}

	/** The printed form of what a select ends on. */
	private static String text(Object n) {
		if (n instanceof String) {
			return (String) n;
		}
		if (n instanceof BusObject) {
			BusObject b = (BusObject) n;
			return b.type + " " + b.name + " " + b.revision;
		}
		if (n instanceof Connection) {
			return ((Connection) n).id;
		}
		if (n instanceof AdminObject) {
			return ((AdminObject) n).name;
		}
		if (n instanceof Path) {
			return ((Path) n).id;
		}
		V v = (V) n;
		switch (v.kind) {
		case "attr":
		case "setting":
			return v.value;
		case "major":
			return ((BusObject) v.ref).physicalId;
		case "prop":
			AdminObject a = (AdminObject) v.ref;
			String to = a.propertyTo.get(v.name);
			String value = a.properties.get(v.name);
			return v.name + (to != null ? " to " + to : "")
					+ (value != null && (to == null || !value.isEmpty()) ? " value " + value : "");
		default:
			return v.name;
		}
	}

	private static String bool(boolean b) {
		return b ? "TRUE" : "FALSE";
	}

	private static List<Object> one(Object o) {
		List<Object> out = new ArrayList<>();
		if (o != null) {
			out.add(o);
		}
		return out;
	}

	private static List<Object> step(Session session, Object node, Seg s, boolean last) {
		if (node instanceof BusObject) {
			return busStep(session, (BusObject) node, s, last);
		}
		if (node instanceof Connection) {
			return relStep(session, (Connection) node, s, last);
		}
		if (node instanceof AdminObject) {
			return adminStep(session, (AdminObject) node, s, last);
		}
		if (node instanceof V) {
			return valueStep(session, (V) node, s, last);
		}
		if (node instanceof Path) {
			return pathStep((Path) node, s);
		}
		return new ArrayList<>();
	}

	/** On a path: path (itself), element[N] (all without N), owner, type, id. */
	private static List<Object> pathStep(Path p, Seg s) {
		Store store = Store.get();
		switch (s.name) {
		case "path":
			return one(p);
		case "element": {
			List<Object> out = new ArrayList<>();
			for (int i = 0; i < p.elements.size(); i++) {
				if (s.arg == null || s.arg.trim().isEmpty() || s.arg.trim().equals(Integer.toString(i))) {
					out.add(store.object(p.elements.get(i)));
				}
			}
			out.remove(null);
			return out;
		}
		case "owner":
			return one(store.object(p.ownerId));
		case "type":
			return one(p.type);
		case "id":
			return one(p.id);
		default:
			return new ArrayList<>();
		}
	}

	private static List<Object> busStep(Session session, BusObject b, Seg s, boolean last) {
		Store store = Store.get();
		switch (s.name) {
		case "id":
			return one(b.id);
		case "physicalid":
			return one(b.physicalId);
		case "type":
			return last ? one(b.type) : one(adminOrName("type", b.type));
		case "name":
			return one(b.name);
		case "revision":
		case "majorrevision":
		case "minorrevision":
			return one(b.revision);
		case "vault":
			return last ? one(b.vault) : one(adminOrName("vault", b.vault));
		case "policy":
			return last ? one(b.policy) : one(adminOrName("policy", b.policy));
		case "owner":
			return last ? one(b.owner) : one(adminOrName("person", b.owner));
		case "description":
			return one(b.description);
		case "originated":
			return one(formatDate(b.originated));
		case "modified":
			return one(formatDate(b.modified));
		case "locked":
		case "islocked":
			return one(bool(b.locked));
		case "locker":
			return one(b.locker);
		case "reserved":
			// Always FALSE in this stub, unlike ENOVIA, which reports whether the object is
			// reserved.
			return one(bool(false));
		case "exists":
			return one(bool(store.object(b.id) != null));
		case "project":
			return one(b.project);
		case "organization":
			return one(b.organization);
		case "current":
			return last ? one(b.current) : one(new V("state", b, b.current, null));
		case "state": {
			AdminObject p = store.admin("policy", b.policy);
			List<Object> out = new ArrayList<>();
			if (s.arg != null) {
				out.add(new V("state", b, s.arg.trim(), null));
			} else if (p != null) {
				for (AdminObject st : p.states) {
					out.add(new V("state", b, st.name, null));
				}
			}
			return out;
		}
		case "attribute":
			return attributes(b.attributes, b, s, last);
		case "interface": {
			List<Object> out = new ArrayList<>();
			if (s.arg != null) {
				out.add(bool(b.interfaces.contains(s.arg.trim())));
			} else {
				out.addAll(b.interfaces);
			}
			return out;
		}
		case "kindof":
			return one(bool(s.arg != null && store.isKindOf("type", b.type, s.arg.trim())));
		case "paths": {
			List<Object> out = new ArrayList<>();
			synchronized (store) {
				for (Path p : store.data().paths.values()) {
					if (p.ownerId.equals(b.id) && (s.arg == null || matches(s.arg.trim(), p.type, false))) {
						out.add(p);
					}
				}
			}
			return out;
		}
		case "from":
		case "to":
		case "relationship": {
			List<Object> out = new ArrayList<>();
			List<Connection> conns = connections(session, b.id, s.name, s.arg);
			if (last) {
				out.add(bool(!conns.isEmpty()));
			} else {
				out.addAll(conns);
			}
			return out;
		}
		case "revisions": {
			List<Object> out = new ArrayList<>();
			for (BusObject r : revisions(b)) {
				if (s.arg == null || s.arg.trim().equals(r.revision)) {
					out.add(last ? r.revision : r);
				}
			}
			return out;
		}
		case "first":
		case "last":
		case "previous":
		case "next":
		case "previousminor": {
			List<BusObject> revs = revisions(b);
			int i = revs.indexOf(b);
			BusObject r = null;
			if (s.name.equals("first")) {
				r = revs.get(0);
			} else if (s.name.equals("last")) {
				r = revs.get(revs.size() - 1);
			} else if (s.name.equals("next")) {
				r = i + 1 < revs.size() ? revs.get(i + 1) : null;
			} else {
				r = i > 0 ? revs.get(i - 1) : null;
			}
			return r == null ? new ArrayList<>() : one(last ? r.revision : r);
		}
		case "majorid":
			return one(new V("major", b, b.physicalId, null));
		case "majorids": {
			List<Object> out = new ArrayList<>();
			for (BusObject r : revisions(b)) {
				out.add(new V("major", r, r.physicalId, null));
			}
			return out;
		}
		case "format": {
			List<Object> out = new ArrayList<>();
			if (s.arg != null && !s.arg.trim().isEmpty()) {
				out.add(new V("format", b, s.arg.trim(), null));
				return out;
			}
			Set<String> formats = new LinkedHashSet<>();
			AdminObject p = store.admin("policy", b.policy);
			if (p != null) {
				formats.addAll(p.list("format"));
			}
			formats.addAll(b.files.keySet());
			for (String f : formats) {
				out.add(new V("format", b, f, null));
			}
			return out;
		}
		case "history":
			return new ArrayList<>(b.history);
		case "grantee":
		case "grantor": {
			List<Object> out = new ArrayList<>();
			for (String key : b.grants.keySet()) {
				String[] parts = key.split("\\|", 2);
				String v = s.name.equals("grantor") ? parts[0] : (parts.length > 1 ? parts[1] : "");
				if (!out.contains(v)) {
					out.add(v);
				}
			}
			if (out.isEmpty()) {
				// one (empty) field, so that the basics after it keep their place in a dump
				out.add("");
			}
			return out;
		}
		default:
			return new ArrayList<>();
		}
	}

	private static List<Object> relStep(Session session, Connection c, Seg s, boolean last) {
		Store store = Store.get();
		switch (s.name) {
		case "id":
			return one(c.id);
		case "physicalid":
			return one(c.physicalId);
		case "type":
			return last ? one(c.type) : one(adminOrName("relationship", c.type));
		case "name":
			return one(c.type);
		case "originated":
			return one(formatDate(c.originated));
		case "modified":
			return one(formatDate(c.modified));
		case "exists":
			return one(bool(store.connection(c.id) != null));
		case "from":
		case "to": {
			String end = s.name.equals("from") ? c.fromId : c.toId;
			Object o = store.object(end);
			if (o == null) {
				o = store.connection(end);
			} else if (s.arg != null && !matchesKind("type", ((BusObject) o).type, s.arg.trim())) {
				// from[TYPE] / to[TYPE] on a connection: the end object when it is of that type
				o = null;
			}
			return one(o);
		}
		case "attribute":
			return attributes(c.attributes, c, s, last);
		case "frommid":
		case "tomid": {
			List<Object> out = new ArrayList<>();
			List<Connection> conns = connections(session, c.id, s.name.equals("frommid") ? "from" : "to", s.arg);
			if (last) {
				out.add(bool(!conns.isEmpty()));
			} else {
				out.addAll(conns);
			}
			return out;
		}
		default:
			return new ArrayList<>();
		}
	}

	private static List<Object> attributes(Map<String, String> attributes, Object owner, Seg s, boolean last) {
		List<Object> out = new ArrayList<>();
		if (s.arg == null) {
			if (last) {
				out.addAll(attributes.keySet());
			} else {
				for (Map.Entry<String, String> e : attributes.entrySet()) {
					out.add(new V("attr", owner, e.getKey(), e.getValue()));
				}
			}
		} else if (s.arg.trim().isEmpty()) {
			for (Map.Entry<String, String> e : attributes.entrySet()) {
				out.add(new V("attr", owner, e.getKey(), e.getValue()));
			}
		} else {
			String name = s.arg.trim();
			String value = attributes.get(name);
			out.add(new V("attr", owner, name, value == null ? "" : value));
		}
		return out;
	}

	/** The connections from (or to, or both ways) an object or connection, by relationship pattern and where. */
	private static List<Connection> connections(Session session, String id, String direction, String arg) {
		String pattern = "*";
		String where = null;
		if (arg != null) {
			int bar = arg.indexOf('|');
			pattern = (bar < 0 ? arg : arg.substring(0, bar)).trim();
			where = bar < 0 ? null : arg.substring(bar + 1);
		}
		List<Connection> out = new ArrayList<>();
		List<Connection> all;
		synchronized (Store.get()) {
			all = new ArrayList<>(Store.get().data().connections.values());
		}
		for (Connection c : all) {
			boolean end = (direction.equals("from") || direction.equals("relationship")) && c.fromId.equals(id)
					|| (direction.equals("to") || direction.equals("relationship")) && c.toId.equals(id);
			if (end && matchesKind("relationship", c.type, pattern) && whereRel(session, c, where)) {
				out.add(c);
			}
		}
		return out;
	}

	private static Object adminOrName(String kind, String name) {
		AdminObject a = Store.get().admin(kind, name);
		return a != null ? a : new V("name", null, name, null);
	}

	private static List<Object> valueStep(Session session, V v, Seg s, boolean last) {
		switch (v.kind) {
		case "attr":
			if (s.name.equals("value")) {
				return one(v.value);
			}
			if (s.name.equals("name")) {
				return one(v.name);
			}
			if (s.name.equals("type")) {
				AdminObject a = Store.get().admin("attribute", v.name);
				return one(a == null || a.get("type") == null ? "string" : a.get("type"));
			}
			return new ArrayList<>();
		case "state": {
			BusObject b = (BusObject) v.ref;
			if (s.name.equals("name")) {
				return one(v.name);
			}
			if (s.name.equals("access")) {
				Session forState = session;
				if (s.arg != null) {
					return one(bool(v.name.equals(b.current) ? hasAccess(forState, b, s.arg.trim())
							: stateAccess(forState, b, v.name).contains(s.arg.trim().toLowerCase(Locale.ROOT))
									|| stateAccess(forState, b, v.name).contains("all")));
				}
				return new ArrayList<>(stateAccess(forState, b, v.name));
			}
			AdminObject p = Store.get().admin("policy", b.policy);
			AdminObject st = p == null ? null : p.state(v.name);
			if (s.name.equals("actual") && st != null) {
				// when the object reached the state: its last promote to it, else (the first state) its creation
				if (p.states.indexOf(st) > p.states.indexOf(p.state(b.current))) {
					return one("");
				}
				for (int i = b.history.size() - 1; i >= 0; i--) {
					String h = b.history.get(i);
					int t = h.indexOf(" time: ");
					if (h.startsWith("promote") && h.endsWith(" to " + v.name) && t >= 0) {
						return one(h.substring(t + 7, h.indexOf(" state: ", t)));
					}
				}
				return one(p.states.indexOf(st) == 0 ? formatDate(b.originated) : "");
			}
			return st == null ? new ArrayList<>() : adminStep(session, st, s, last);
		}
		case "format": {
			BusObject b = (BusObject) v.ref;
			List<String> files = b.files.get(v.name);
			if (s.name.equals("name")) {
				return one(v.name);
			}
			if (s.name.equals("hasfile")) {
				return one(bool(files != null && !files.isEmpty()));
			}
			List<Object> out = new ArrayList<>();
			if (s.name.equals("file") && files != null) {
				for (String f : files) {
					if (s.arg == null || s.arg.trim().isEmpty() || s.arg.trim().equals(f)) {
						out.add(new V("file", b, f, v.name));
					}
				}
			}
			return out;
		}
		case "file": {
			BusObject b = (BusObject) v.ref;
			File f = Store.get().path(b, v.value, v.name);
			switch (s.name) {
			case "name":
				return one(v.name);
			case "format":
				return one(v.value);
			case "size":
				return one(Long.toString(f.length()));
			case "modified":
				return one(formatDate(new Date(f.lastModified())));
			case "checksum":
				return one("{MD5}" + md5(f));
			case "locationfile":
				return one(Store.get().fileDir().toPath().relativize(f.toPath()).toString());
			case "path":
				return one(f.getAbsolutePath());
			default:
				return new ArrayList<>();
			}
		}
		case "major":
			if (s.name.equals("id") || s.name.equals("physicalid")) {
				return one(((BusObject) v.ref).physicalId);
			}
			return busStep(session, (BusObject) v.ref, s, last);
		case "prop": {
			AdminObject a = (AdminObject) v.ref;
			if (s.name.equals("value")) {
				String value = a.properties.get(v.name);
				return one(value == null ? "" : value);
			}
			if (s.name.equals("name")) {
				return one(v.name);
			}
			if (s.name.equals("to")) {
				String to = a.propertyTo.get(v.name);
				return one(to == null ? "" : to);
			}
			return new ArrayList<>();
		}
		case "setting":
			if (s.name.equals("value")) {
				return one(v.value);
			}
			if (s.name.equals("name")) {
				return one(v.name);
			}
			return new ArrayList<>();
		case "acc": {
			AdminObject st = (AdminObject) v.ref;
			switch (s.name) {
			case "key":
				return one(accessKey(v.name));
			case "access":
				return one(accessText(st.list(v.name)));
			case "revoke":
				return one(bool(v.name.endsWith(" revoke")));
			case "login":
				return one(bool(v.name.contains(" login")));
			case "filter":
			case "organization":
			case "project":
			case "owner":
			case "reserve":
			case "maturity":
			case "category": {
				String o = st.settings.get(v.name + "|" + s.name);
				return one(o != null ? o : s.name.equals("filter") ? "" : "any");
			}
			default:
				return new ArrayList<>();
			}
		}
		case "sub": {
			List<String> f = ((AdminObject) v.ref).fields.get(s.name.equals("value") ? v.name : v.name + "." + s.name);
			return one(f == null ? s.name.equals("default") ? "FALSE" : "" : String.join(",", f));
		}
		case "immattr":
			if (s.name.equals("name")) {
				return one(v.name);
			}
			if (s.name.equals("owner")) {
				// the type owning a local attribute ("add attribute A owner type T"); empty for a global one
				AdminObject attr = Store.get().admin("attribute", v.name);
				return one(attr == null || attr.get("owner") == null ? "" : attr.get("owner"));
			}
			return new ArrayList<>();
		default:
			return s.name.equals("name") ? one(v.name) : new ArrayList<>();
		}
	}

	/** The key of a state access entry "WHO[ key K][ login][ revoke]". */
	private static String accessKey(String entry) {
		int k = entry.indexOf(" key ");
		return k < 0 ? "" : entry.substring(k + 5).replaceAll("( login)?( revoke)?$", "");
	}

	/** An access list as print shows it: "read,modify", "all", or "none" when empty. */
	private static String accessText(List<String> access) {
		List<String> out = new ArrayList<>(access);
		out.remove("none");
		return out.isEmpty() ? "none" : String.join(",", out);
	}

	/** The accesses of the session's user on the object as if it were in the state. */
	private static Set<String> stateAccess(Session session, BusObject b, String state) {
		String current = b.current;
		try {
			b.current = state;
			return accesses(session, b);
		} finally {
			b.current = current;
		}
	}

	private static String md5(File f) {
		try (InputStream in = Files.newInputStream(f.toPath())) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				md.update(buffer, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			for (byte x : md.digest()) {
				hex.append(String.format("%02x", x));
			}
			return hex.toString();
		} catch (IOException | NoSuchAlgorithmException e) {
			return "";
		}
	}

	// ---------------------------------------------------------------- admin objects

	/** Flag fields of admin objects: FALSE when never set. */
	private static final Set<String> BOOLEAN_FIELDS = new java.util.HashSet<>(java.util.Arrays.asList("multiline",
			"multivalue", "rangevalue", "resetonclone", "resetonrevision", "preventduplicates", "abstract",
			"downloadable", "pipe", "pooled", "needsbusinessobject", "allstate", "composed", "version", "promote",
			"checkouthistory", "minorrevision", "majorrevision", "revision", "published", "enforce"));

	/** State selects and the add/modify policy words they are kept under. */
	private static final Map<String, String> STATE_FIELDS = new java.util.HashMap<>();
	static {
		STATE_FIELDS.put("versionable", "version");
		STATE_FIELDS.put("autopromote", "promote");
		STATE_FIELDS.put("minorrevisionable", "minorrevision");
		STATE_FIELDS.put("majorrevisionable", "majorrevision");
		STATE_FIELDS.put("revisionable", "revision");
	}

	/** The admin kind a field's values name (for navigation such as policy.store or site location.fcsurl). */
	private static String fieldKind(AdminObject a, String field) {
		switch (field) {
		case "derived":
		case "parent":
		case "child":
			return a.kind;
		case "assignment":
			return a.kind.equals("person") ? "role" : "person";
		case "type":
		case "fromtype":
		case "totype":
			return a.kind.equals("attribute") ? null : "type";
		case "fromrel":
		case "torel":
			return "relationship";
		case "owner":
			return a.kind.equals("attribute") ? null : "person";
		default:
			return field;
		}
	}

	private static List<Object> adminStep(Session session, AdminObject a, Seg s, boolean last) {
		Store store = Store.get();
		if (a.kind.equals("state") && (s.name.equals("user") || s.name.equals("public") || s.name.equals("owner"))) {
			// the access entries of a state (see Mql accessEntry): state[S].user = names, user[U].access,
			// public[*].key, owner.filter ...
			List<Object> out = new ArrayList<>();
			for (String e : a.fields.keySet()) {
				String who = e.startsWith("user[") ? "user" : e.split(" ")[0];
				String arg = s.arg == null ? null : s.arg.trim();
				if (who.equals(s.name) && (arg == null ? who.equals("user") || !e.contains(" key ")
						: who.equals("user") ? e.substring(5, e.indexOf(']')).equals(arg) : arg.equals("*") || accessKey(e).equals(arg))) {
					out.add(!last ? new V("acc", a, e, null) : who.equals("user") ? e.substring(5, e.indexOf(']')) : accessText(a.list(e)));
				}
			}
			return out;
		}
		switch (s.name) {
		case "allstate":
			if (!last) {
				return a.allState == null ? new ArrayList<>() : one(a.allState);
			}
			break;
		case "name":
			return one(a.name);
		case "description":
			return one(a.description);
		case "hidden":
			return one(bool(a.hidden));
		case "originated":
			return one(formatDate(a.originated));
		case "modified":
			return one(formatDate(a.modified));
		case "exists":
			return one(bool(true));
		case "property": {
			List<Object> out = new ArrayList<>();
			if (s.arg != null && !s.arg.trim().isEmpty()) {
				String p = s.arg.trim();
				if (a.properties.containsKey(p) || a.propertyTo.containsKey(p)) {
					out.add(new V("prop", a, p, null));
				} else if (!last) {
					out.add(new V("prop", a, p, null));
				}
				return out;
			}
			Set<String> names = new LinkedHashSet<>(a.properties.keySet());
			names.addAll(a.propertyTo.keySet());
			for (String p : names) {
				out.add(new V("prop", a, p, null));
			}
			return out;
		}
		case "setting": {
			List<Object> out = new ArrayList<>();
			if (s.arg != null && !s.arg.trim().isEmpty()) {
				String v = a.settings.get(s.arg.trim());
				out.add(new V("setting", a, s.arg.trim(), v == null ? "" : v));
				return out;
			}
			for (Map.Entry<String, String> e : a.settings.entrySet()) {
				out.add(last && s.arg == null ? e.getKey() : new V("setting", a, e.getKey(), e.getValue()));
			}
			return out;
		}
		case "state": {
			List<Object> out = new ArrayList<>();
			if (s.arg != null && !s.arg.trim().isEmpty()) {
				AdminObject st = a.state(s.arg.trim());
				if (st != null) {
					out.add(st);
				}
				return out;
			}
			out.addAll(a.states);
			return out;
		}
		case "kindof":
			return one(bool(s.arg != null && store.isKindOf(a.kind, a.name, s.arg.trim())));
		case "derivative": {
			List<Object> out = new ArrayList<>();
			for (AdminObject o : store.admins(a.kind)) {
				if (a.name.equals(o.get("derived"))) {
					out.add(last ? o.name : o);
				}
			}
			return out;
		}
		case "attribute": {
			List<Object> out = new ArrayList<>();
			List<String> names = a.kind.equals("type") || a.kind.equals("relationship") || a.kind.equals("interface")
					? store.allAttributes(a.kind, a.name)
					: a.list("attribute");
			for (String n : names) {
				if (s.arg == null || s.arg.trim().isEmpty() || s.arg.trim().equals(n)) {
					out.add(last ? n : adminOrName("attribute", n));
				}
			}
			return out;
		}
		case "immediateattribute": {
			List<Object> out = new ArrayList<>();
			for (String n : a.list("attribute")) {
				out.add(last ? n : new V("immattr", a, n, null));
			}
			return out;
		}
		case "assignment":
		case "person": {
			List<Object> out = new ArrayList<>();
			Set<String> names = new LinkedHashSet<>();
			if (a.kind.equals("person")) {
				names.addAll(a.list("assignment"));
			} else {
				for (AdminObject p : store.admins("person")) {
					if (p.list("assignment").contains(a.name)) {
						names.add(p.name);
					}
				}
				names.addAll(a.list("assignment"));
			}
			for (String n : names) {
				String kind = a.kind.equals("person") ? (store.admin("role", n) != null ? "role" : "group") : "person";
				// a role's or group's assignment prints as "ROLE USER"
				out.add(last ? (s.name.equals("assignment") && !a.kind.equals("person") ? a.name + " " + n : n)
						: adminOrName(kind, n));
			}
			return out;
		}
		case "isaperson":
			return one(bool(a.kind.equals("person")));
		case "isarole":
			return one(bool(a.kind.equals("role") && !"true".equals(a.get("asaproject"))
					&& !"true".equals(a.get("asanorg"))));
		case "isagroup":
			return one(bool(a.kind.equals("group")));
		case "isaproject":
			return one(bool("true".equals(a.get("asaproject"))));
		case "isanorg":
			return one(bool("true".equals(a.get("asanorg"))));
		case "isassigned":
			return one(bool(s.arg != null && (a.name.equals(s.arg.trim()) || isAssigned(a.name, s.arg.trim()))));
		case "fromrel":
		case "torel":
			if (a.kind.equals("type")) {
				List<Object> out = new ArrayList<>();
				String side = s.name.equals("fromrel") ? "fromtype" : "totype";
				for (AdminObject r : store.admins("relationship")) {
					for (String t : r.list(side)) {
						if (t.equalsIgnoreCase("all") || store.isKindOf("type", a.name, t)) {
							out.add(last ? r.name : r);
							break;
						}
					}
				}
				return out;
			}
			break;
		case "unit":
		case "argument":
		case "signature":
			// unit[U].label / argument[A].value / argument[].value / signature[G].approve: the fields kept as
			// "unit[U].label", "argument[A]", "signature[G].approve"
			if (s.arg != null && !last) {
				List<Object> out = new ArrayList<>();
				for (String n : a.list(s.name)) {
					if (s.arg.trim().isEmpty() || s.arg.trim().equals(n)) {
						out.add(new V("sub", a, s.name + "[" + n + "]", null));
					}
				}
				return out;
			}
			break;
		case "column":
		case "field":
			if (a.kind.equals("table") || a.kind.equals("form")) {
				// the columns / fields, kept as sub-objects (see Mql columnClauses)
				List<Object> out = new ArrayList<>();
				for (AdminObject col : a.states) {
					if (s.arg == null || s.arg.trim().equals(col.name)) {
						out.add(last ? col.name : col);
					}
				}
				return out;
			}
			break;
		case "child":
			if (a.kind.equals("menu")) {
				// a menu's commands and menus, in the order "order" gave them (others after, as added)
				List<Object> out = new ArrayList<>();
				List<String> items = new ArrayList<>(a.list("command"));
				items.addAll(a.list("menu"));
				for (String n : a.list("child")) {
					if (items.remove(n)) {
						out.add(n);
					}
				}
				out.addAll(items);
				return out;
			}
			break;
		case "place":
			if (a.kind.equals("portal")) {
				// each channel's "row,column" (channels given with "channel A,B" are on row 1)
				List<Object> out = new ArrayList<>();
				List<String> channels = a.list("channel");
				for (int i = 0; i < channels.size(); i++) {
					String p = a.get("place[" + channels.get(i) + "]");
					out.add(p != null ? p : "1," + (i + 1));
				}
				// no channel: one empty value, as an empty field gives
				if (out.isEmpty()) {
					out.add("");
				}
				return out;
			}
			break;
		case "isjavaprogram":
			return one(bool("true".equals(a.get("java"))));
		case "ismqlprogram":
			return one(bool("true".equals(a.get("mql"))));
		case "doesneedcontext":
			return one(bool("true".equals(a.get("needsbusinessobject"))));
		case "ispipedprogram":
			return one(bool("true".equals(a.get("pipe"))));
		case "valuetype":
			return one("true".equals(a.get("multivalue")) ? "multival"
					: "true".equals(a.get("rangevalue")) ? "rangeval" : "singleval");
		case "user":
			if (a.kind.equals("program")) {
				return one(a.get("executeuser") == null ? "" : a.get("executeuser"));
			}
			break;
		default:
			break;
		}
		String field = STATE_FIELDS.containsKey(s.name) && a.kind.equals("state") ? STATE_FIELDS.get(s.name)
				: s.name.equals("immediatetrigger") ? "trigger" : s.name.equals("filesuffix") ? "suffix" : s.name;
		List<String> values = a.fields.get(field);
		if (values == null && BOOLEAN_FIELDS.contains(field)) {
			return one(bool(false));
		}
		List<Object> out = new ArrayList<>();
		if (values == null) {
			out.add("");
			return out;
		}
		String kind = fieldKind(a, s.name);
		for (String v : values) {
			if (last) {
				out.add(v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false") ? v.toUpperCase(Locale.ROOT) : v);
			} else {
				AdminObject target = kind == null ? null : store.admin(kind, v);
				out.add(target != null ? target : new V("name", null, v, null));
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- where clauses

	/** A parsed where clause. */
	interface Test {
		boolean test(Session session, Object item);
	}

	/** Where-clause parser: tokens are '(' ')' operators and operands (bracket-aware words or quoted strings). */
	static final class Where {
		private final List<String[]> toks = new ArrayList<>();
		private int pos;

		Where(String text) {
			lex(text);
		}

		private static boolean opChar(char c) {
			return c == '=' || c == '!' || c == '<' || c == '>' || c == '~' || c == '&' || c == '|';
		}

		/** Token kinds: "(" ")" "op" "and" "or" "not" "q" (quoted) "w" (word). */
		private void lex(String s) {
			int i = 0;
			while (i < s.length()) {
				char c = s.charAt(i);
				if (Character.isWhitespace(c)) {
					i++;
				} else if (c == '(' || c == ')') {
					toks.add(new String[] { String.valueOf(c), String.valueOf(c) });
					i++;
				} else if (c == '"' || c == '\'') {
					int end = s.indexOf(c, i + 1);
					if (end < 0) {
						end = s.length();
					}
					toks.add(new String[] { "q", s.substring(i + 1, end) });
					i = end + 1;
				} else if (s.startsWith("&&", i)) {
					toks.add(new String[] { "and", "&&" });
					i += 2;
				} else if (s.startsWith("||", i)) {
					toks.add(new String[] { "or", "||" });
					i += 2;
				} else if (opChar(c)) {
					String op = null;
					for (String o : new String[] { "!~~", "!~=", "==", "!=", "~~", "~=", "<=", ">=", "=", "<", ">" }) {
						if (s.startsWith(o, i)) {
							op = o;
							break;
						}
					}
					if (op == null) {
						toks.add(new String[] { c == '!' ? "not" : "w", String.valueOf(c) });
						i++;
					} else {
						toks.add(new String[] { "op", op.equals("=") ? "==" : op });
						i += op.length();
					}
				} else {
					int start = i;
					while (i < s.length()) {
						char d = s.charAt(i);
						if (d == '[') {
							i = closing(s, i) + 1;
							continue;
						}
						if (Character.isWhitespace(d) || d == '(' || d == ')' || opChar(d) || d == '"' || d == '\'') {
							break;
						}
						i++;
					}
					String w = s.substring(start, i);
					String lw = w.toLowerCase(Locale.ROOT);
					if (lw.equals("and")) {
						toks.add(new String[] { "and", w });
					} else if (lw.equals("or")) {
						toks.add(new String[] { "or", w });
					} else if (lw.equals("not")) {
						toks.add(new String[] { "not", w });
					} else if (lw.equals("match") || lw.equals("smatch")) {
						toks.add(new String[] { "op", lw });
					} else {
						toks.add(new String[] { "w", w });
					}
				}
			}
		}

		private String kind() {
			return pos < toks.size() ? toks.get(pos)[0] : "";
		}

		Test parse() {
			Test t = or();
			if (pos < toks.size()) {
				throw new IllegalArgumentException("Error: #1500046: syntax error in where clause near '" + toks.get(pos)[1] + "'");
			}
			return t;
		}

		private Test or() {
			Test left = and();
			while (kind().equals("or")) {
				pos++;
				Test l = left;
				Test r = and();
				left = (s, o) -> l.test(s, o) || r.test(s, o);
			}
			return left;
		}

		private Test and() {
			Test left = not();
			while (kind().equals("and")) {
				pos++;
				Test l = left;
				Test r = not();
				left = (s, o) -> l.test(s, o) && r.test(s, o);
			}
			return left;
		}

		private Test not() {
			if (kind().equals("not")) {
				pos++;
				Test t = not();
				return (s, o) -> !t.test(s, o);
			}
			if (kind().equals("(")) {
				pos++;
				Test t = or();
				if (kind().equals(")")) {
					pos++;
				}
				return t;
			}
			return comparison();
		}

		private Test comparison() {
			if (pos >= toks.size()) {
				throw new IllegalArgumentException("Error: #1500046: incomplete where clause");
			}
			String[] left = toks.get(pos++);
			if (!kind().equals("op")) {
				return (s, o) -> {
					for (String v : operand(s, o, left, true)) {
						if (v.equalsIgnoreCase("true")) {
							return true;
						}
					}
					return false;
				};
			}
			String op = toks.get(pos++)[1];
			// the right side: a quoted string, or the words up to the next && || ) (values are written unquoted too)
			String[] right;
			if (kind().equals("q")) {
				right = toks.get(pos++);
			} else {
				StringBuilder words = new StringBuilder();
				while (kind().equals("w")) {
					if (words.length() > 0) {
						words.append(' ');
					}
					words.append(toks.get(pos++)[1]);
				}
				right = new String[] { "w", words.toString() };
			}
			return (s, o) -> {
				List<String> lefts = operand(s, o, left, true);
				String r = operand(s, o, right, false).get(0);
				boolean negative = op.startsWith("!");
				String positive = op.equals("!=") ? "==" : negative ? op.substring(1) : op;
				boolean any = false;
				for (String l : lefts) {
					if (compare(l, positive, r)) {
						any = true;
						break;
					}
				}
				return negative ? !any : any;
			};
		}

		/** A quoted operand is a literal; a word is a select on the left, and on the right when it looks like one. */
		private static List<String> operand(Session session, Object item, String[] tok, boolean left) {
			List<String> out = new ArrayList<>();
			String w = tok[1];
			boolean select = tok[0].equals("w") && (left || w.equalsIgnoreCase("last") || w.equalsIgnoreCase("first")
					|| w.contains("["));
			if (select) {
				out.addAll(values(session, item, w));
			} else {
				out.add(w);
			}
			if (out.isEmpty()) {
				out.add("");
			}
			return out;
		}
	}

	static boolean compare(String l, String op, String r) {
		switch (op) {
		case "==":
			return equal(l, r);
		case "~~":
		case "match":
			return wildcard(r, l, true);
		case "~=":
		case "smatch":
			return wildcard(r, l, false);
		default:
			int c = order(l, r);
			switch (op) {
			case "<":
				return c < 0;
			case ">":
				return c > 0;
			case "<=":
				return c <= 0;
			case ">=":
				return c >= 0;
			default:
				throw new IllegalArgumentException("Error: #1500046: unknown operator " + op);
			}
		}
	}

	private static boolean equal(String l, String r) {
		if (l.equals(r)) {
			return true;
		}
		if ((l.equalsIgnoreCase("true") || l.equalsIgnoreCase("false")) && l.equalsIgnoreCase(r)) {
			return true;
		}
		Double a = number(l);
		Double b = number(r);
		return a != null && b != null && a.doubleValue() == b.doubleValue();
	}

	/** Compares as numbers, else as dates, else as text. */
	static int order(String l, String r) {
		Double a = number(l);
		Double b = number(r);
		if (a != null && b != null) {
			return Double.compare(a, b);
		}
		Date da = parseDate(l);
		Date db = parseDate(r);
		if (da != null && db != null) {
			return da.compareTo(db);
		}
		return l.compareTo(r);
	}

	private static Double number(String s) {
		try {
			return s.trim().isEmpty() ? null : Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
