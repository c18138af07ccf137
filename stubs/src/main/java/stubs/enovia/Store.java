/*
 * Stand-in for the ENOVIA server's database, written for this project from its callers: one in-memory store per
 * JVM that the ENOVIA API stand-ins (matrix.db, com.matrixone ...) and the MQL interpreter (Mql) both work on.
 */
package stubs.enovia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {

	private static final Store INSTANCE = new Store();

	/** Everything a transaction abort puts back. */
	public static final class Data implements Serializable {
		private static final long serialVersionUID = 1L;
		/** Admin objects by kind ("type", "attribute", "policy", "relationship", "person", ...), then by name. */
		public final Map<String, Map<String, AdminObject>> admin = new LinkedHashMap<>();
		/** Business objects by id, in creation order. */
		public final Map<String, BusObject> objects = new LinkedHashMap<>();
		/** Connections by id, in creation order. */
		public final Map<String, Connection> connections = new LinkedHashMap<>();
		/** Paths by id (Path). */
		public final Map<String, Path> paths = new LinkedHashMap<>();
		/** Global environment variables (set env global). */
		public final Map<String, String> globalEnv = new LinkedHashMap<>();
		/** The server's own mail (send mail), in the order sent: sender, recipients (comma list), subject, text, object id. */
		public final List<String[]> mail = new ArrayList<>();
		public long nextId = 1;
	}

	private Data data = new Data();
	private File fileDir;
	private boolean seeded;

	private Store() {
	}

	public static Store get() {
		return INSTANCE;
	}

	public synchronized Data data() {
		return data;
	}

	/** Forgets everything (a new, empty database). */
	public synchronized void reset() {
		data = new Data();
	}

	/** A new id in the n.n.n.n form the code checks for. */
	public synchronized String newId() {
		long n = data.nextId++;
		return "44444." + (40000 + n / 1000) + "." + (n % 1000) + "." + (1000 + n % 9000);
	}

	/**
	 * Where system property enovia.seed names an MQL script and the store is still empty, runs it once, as the
	 * console would (user: system property enovia.user, default "creator"): the database a sign-in connects to.
	 */
	public synchronized void seedOnce() {
		String script = System.getProperty("enovia.seed");
		if (seeded || script == null || script.isEmpty()) {
			return;
		}
		seeded = true;
		if (!data.admin.isEmpty() || !data.objects.isEmpty()) {
			return;
		}
		Session session = new Session();
		session.user = System.getProperty("enovia.user", "creator");
		session.connected = true;
		try {
			for (String file : script.split(File.pathSeparator)) {
				MqlConsole.runFile(session, new File(file), new java.io.PrintStream(new ByteArrayOutputStream()));
			}
		} catch (Exception e) {
			throw new IllegalStateException("Seed script " + script + " failed: " + e.getMessage(), e);
		}
	}

	// ---------------------------------------------------------------- admin objects

	public synchronized AdminObject admin(String kind, String name) {
		Map<String, AdminObject> byName = data.admin.get(kind);
		return byName == null || name == null ? null : byName.get(name);
	}

	public synchronized List<AdminObject> admins(String kind) {
		Map<String, AdminObject> byName = data.admin.get(kind);
		return byName == null ? new ArrayList<>() : new ArrayList<>(byName.values());
	}

	public synchronized AdminObject addAdmin(String kind, String name) {
		AdminObject a = new AdminObject(kind, name);
		data.admin.computeIfAbsent(kind, k -> new LinkedHashMap<>()).put(name, a);
		return a;
	}

	public synchronized void removeAdmin(String kind, String name) {
		Map<String, AdminObject> byName = data.admin.get(kind);
		if (byName != null) {
			byName.remove(name);
		}
	}

	/** The attribute's default value; "" when it has none. */
	public synchronized String attributeDefault(String attr) {
		AdminObject a = admin("attribute", attr);
		return a == null || a.get("default") == null ? "" : a.get("default");
	}

	/** True where type equals kindOf or derives from it (walks "derived"). */
	public synchronized boolean isKindOf(String adminKind, String name, String kindOf) {
		for (String n = name; n != null && !n.isEmpty(); ) {
			if (n.equals(kindOf)) {
				return true;
			}
			AdminObject a = admin(adminKind, n);
			n = a == null ? null : a.get("derived");
		}
		return false;
	}

	// ---------------------------------------------------------------- business objects and connections

	/** The object of that id, or of that physical id. */
	public synchronized BusObject object(String id) {
		BusObject b = id == null ? null : data.objects.get(id.trim());
		if (b == null && id != null && id.trim().length() == 32) {
			for (BusObject o : data.objects.values()) {
				if (o.physicalId.equalsIgnoreCase(id.trim())) {
					return o;
				}
			}
		}
		return b;
	}

	public synchronized BusObject object(String type, String name, String revision) {
		for (BusObject b : data.objects.values()) {
			if (b.type.equals(type) && b.name.equals(name) && b.revision.equals(revision)) {
				return b;
			}
		}
		return null;
	}

	public synchronized BusObject addObject(String type, String name, String revision, String policy, String vault,
			String owner) {
		BusObject b = new BusObject();
		b.id = newId();
		b.physicalId = physicalId(b.id);
		b.type = type;
		b.name = name;
		b.revision = revision == null ? "" : revision;
		b.policy = policy == null ? "" : policy;
		b.vault = vault == null ? "" : vault;
		b.owner = owner == null ? "" : owner;
		b.originated = new Date();
		b.modified = b.originated;
		AdminObject p = admin("policy", b.policy);
		if (p != null && !p.states.isEmpty()) {
			b.current = p.states.get(0).name;
		}
		for (String attr : allAttributes("type", type)) {
			b.attributes.put(attr, attributeDefault(attr));
		}
		b.history.add("create - user: " + b.owner + " time: " + Select.formatDate(b.originated) + " state: " + b.current);
		data.objects.put(b.id, b);
		return b;
	}

	public synchronized Connection addConnection(String type, String fromId, String toId) {
		Connection c = new Connection();
		c.id = newId();
		c.physicalId = physicalId(c.id);
		c.type = type;
		c.fromId = fromId;
		c.toId = toId;
		c.originated = new Date();
		c.modified = c.originated;
		for (String attr : allAttributes("relationship", type)) {
			c.attributes.put(attr, attributeDefault(attr));
		}
		data.connections.put(c.id, c);
		return c;
	}

	/** The connection of that id, or of that physical id. */
	public synchronized Connection connection(String id) {
		Connection c = id == null ? null : data.connections.get(id.trim());
		if (c == null && id != null && id.trim().length() == 32) {
			for (Connection o : data.connections.values()) {
				if (o.physicalId.equalsIgnoreCase(id.trim())) {
					return o;
				}
			}
		}
		return c;
	}

	/** Deletes the object and its connections. */
	public synchronized void deleteObject(String id) {
		data.objects.remove(id);
		data.connections.values().removeIf(c -> c.fromId.equals(id) || c.toId.equals(id));
	}

	/** The attributes of a type or relationship, own and inherited ("attribute" list field, walking "derived"). */
	public synchronized List<String> allAttributes(String kind, String name) {
		List<String> out = new ArrayList<>();
		for (String n = name; n != null && !n.isEmpty(); ) {
			AdminObject a = admin(kind, n);
			if (a == null) {
				break;
			}
			for (String attr : a.list("attribute")) {
				if (!out.contains(attr)) {
					out.add(attr);
				}
			}
			n = a.get("derived");
		}
		return out;
	}

	private static String physicalId(String id) {
		return String.format("%032X", (long) id.hashCode() & 0xffffffffL);
	}

	// ---------------------------------------------------------------- files

	/**
	 * The folder that holds the checked-in files: the path of a store admin object where one is set (add/modify
	 * store NAME path DIR), else system property enovia.store.dir, else a temp folder.
	 */
	public synchronized File fileDir() {
		for (AdminObject s : admins("store")) {
			String path = s.get("path");
			if (path != null && !path.isEmpty()) {
				File dir = new File(path);
				dir.mkdirs();
				return dir;
			}
		}
		if (fileDir == null) {
			String dir = System.getProperty("enovia.store.dir");
			fileDir = dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "enovia-store");
			fileDir.mkdirs();
		}
		return fileDir;
	}

	/** Where a file of an object's format is kept on disk; its folder is made. */
	public File file(BusObject b, String format, String fileName) {
		File file = path(b, format, fileName);
		file.getParentFile().mkdirs();
		return file;
	}

	/** Where a file of an object's format is kept on disk, without making its folder (as a select reads it). */
	public File path(BusObject b, String format, String fileName) {
		return new File(new File(new File(fileDir(), b.id), format), fileName);
	}

	// ---------------------------------------------------------------- transactions

	public synchronized byte[] snapshot() {
		try (ByteArrayOutputStream bytes = new ByteArrayOutputStream(); ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(data);
			out.flush();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized void restore(byte[] snapshot) {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(snapshot))) {
			data = (Data) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
