/* Stand-in for the ENOVIA API class matrix.db.BusinessObject, written for this project from its callers. */
package matrix.db;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;
import stubs.enovia.AdminObject;
import stubs.enovia.BusObject;
import stubs.enovia.Mql;
import stubs.enovia.Select;
import stubs.enovia.Store;

/**
 * A handle on a business object of the store, by id or by type, name, revision (and vault). Changes are written to
 * the store at once; update() only marks the object modified.
 */
public class BusinessObject {

	private String id;
	private String type;
	private String name;
	private String revision;
	private String vault;
	private boolean open;

	public BusinessObject(String objectId) throws MatrixException {
		this.id = objectId;
	}

	public BusinessObject(BusinessObject other) {
		this.id = other.id;
		this.type = other.type;
		this.name = other.name;
		this.revision = other.revision;
		this.vault = other.vault;
	}

	public BusinessObject(String type, String name, String revision, String vault) {
		this.type = type;
		this.name = name;
		this.revision = revision;
		this.vault = vault;
	}

	/** A handle on the object with the id (for the classes of this package, which may not throw). */
	static BusinessObject of(String objectId) {
		BusinessObject b = new BusinessObject(null, null, null, null);
		b.id = objectId;
		return b;
	}

	/** The store's row, or null where the object does not exist. */
	private BusObject row() {
		BusObject b = id != null && !id.isEmpty() ? Store.get().object(id)
				: type != null ? Store.get().object(type, name, revision == null ? "" : revision) : null;
		if (b != null) {
			id = b.id;
		}
		return b;
	}

	private BusObject existing() throws MatrixException {
		BusObject b = row();
		if (b == null) {
			throw new MatrixException("Business object '" + (id != null ? id : type + " " + name + " " + revision)
					+ "' does not exist");
		}
		return b;
	}

	/** Marks the object modified and writes a history entry (unless history is off), as MQL does. */
	private static void touch(Context context, BusObject b, String event, String text) {
		b.modified = new Date();
		if (!context.getSession().historyOff) {
			b.history.add(event + " - user: " + context.getUser() + " time: " + Select.formatDate(b.modified)
					+ " state: " + b.current + (text.isEmpty() ? "" : "  " + text));
		}
	}

	public void open(Context context) throws MatrixException {
		existing();
		open = true;
	}

	public void close(Context context) throws MatrixException {
		open = false;
	}

	public boolean isOpen() {
		return open;
	}

	public boolean exists(Context context) throws MatrixException {
		return row() != null;
	}

	public void create(Context context, String policy) throws MatrixException {
		if (Store.get().admin("type", type) == null) {
			throw new MatrixException("Type '" + type + "' does not exist");
		}
		if (row() != null) {
			throw new MatrixException("Business object '" + type + " " + name + " " + revision + "' already exists");
		}
		String v = vault != null && !vault.isEmpty() ? vault : context.getVault().getName();
		id = Store.get().addObject(type, name, revision, policy, v, context.getUser()).id;
	}

	public BusinessObject clone(Context context, String newName, String newRevision, String newVault)
			throws MatrixException {
		BusObject b = existing();
		if (Store.get().object(b.type, newName, newRevision) != null) {
			throw new MatrixException("Business object '" + b.type + " " + newName + " " + newRevision + "' already exists");
		}
		BusObject c = Store.get().addObject(b.type, newName, newRevision, b.policy,
				newVault == null || newVault.isEmpty() ? b.vault : newVault, context.getUser());
		c.description = b.description;
		c.project = b.project;
		c.organization = b.organization;
		// Every attribute value is copied, including those whose attribute is flagged resetonclone
		// (see AttributeType.hasResetOnClone). ENOVIA's clone sets such attributes back to their
		// default value instead.
		c.attributes.putAll(b.attributes);
		for (Map.Entry<String, List<String>> e : b.files.entrySet()) {
			for (String fileName : e.getValue()) {
				copy(Store.get().file(b, e.getKey(), fileName), Store.get().file(c, e.getKey(), fileName));
				c.files.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(fileName);
			}
		}
		return of(c.id);
	}

	/** Changes type, name, revision, vault and policy; the object keeps its id. */
	public BusinessObject change(Context context, String newType, String newName, String newRevision, String newVault,
			String newPolicy) throws MatrixException {
		BusObject b = existing();
		BusObject other = Store.get().object(newType, newName, newRevision);
		if (other != null && other != b) {
			throw new MatrixException("Business object '" + newType + " " + newName + " " + newRevision + "' already exists");
		}
		b.type = newType;
		b.name = newName;
		b.revision = newRevision;
		b.vault = newVault;
		setPolicy(context, new Policy(newPolicy));
		touch(context, b, "change", tnr(b));
		return of(b.id);
	}

	public void remove(Context context) throws MatrixException {
		Store.get().deleteObject(existing().id);
	}

	public void update(Context context) throws MatrixException {
		touch(context, existing(), "modify", "");
	}

	// ---------------------------------------------------------------- identity and basics

	public String getObjectId() {
		BusObject b = row();
		return b != null ? b.id : id == null ? "" : id;
	}

	public String getObjectId(Context context) throws MatrixException {
		return existing().id;
	}

	public String getTypeName() {
		BusObject b = row();
		return b != null ? b.type : type;
	}

	public String getName() {
		BusObject b = row();
		return b != null ? b.name : name;
	}

	public String getRevision() {
		BusObject b = row();
		return b != null ? b.revision : revision;
	}

	public String getVault() {
		BusObject b = row();
		return b != null ? b.vault : vault;
	}

	public Policy getPolicy(Context context) throws MatrixException {
		return new Policy(existing().policy);
	}

	/** Sets the policy; where the current state is not one of its states, the object goes to its first state. */
	public void setPolicy(Context context, Policy policy) throws MatrixException {
		BusObject b = existing();
		AdminObject p = Store.get().admin("policy", policy.getName());
		if (p == null) {
			throw new MatrixException("Policy '" + policy.getName() + "' does not exist");
		}
		b.policy = p.name;
		if (p.state(b.current) == null) {
			b.current = p.states.isEmpty() ? "" : p.states.get(0).name;
		}
	}

	public void setVault(Context context, Vault v) throws MatrixException {
		existing().vault = v.getName();
	}

	public String getDescription(Context context) throws MatrixException {
		return existing().description;
	}

	public void setDescription(Context context, String description) throws MatrixException {
		existing().description = description;
	}

	public User getOwner(Context context) throws MatrixException {
		return new User(existing().owner);
	}

	public void setOwner(Context context, String owner) throws MatrixException {
		existing().owner = owner;
	}

	public void setProjectOwner(Context context, String project) throws MatrixException {
		existing().project = project;
	}

	public void setOrganizationOwner(Context context, String organization) throws MatrixException {
		existing().organization = organization;
	}

	public String getCreated(Context context) throws MatrixException {
		return Select.formatDate(existing().originated);
	}

	public String getModified(Context context) throws MatrixException {
		return Select.formatDate(existing().modified);
	}

	/** The stamp marks a change for other sessions; here it marks the object modified. */
	public void setUpdateStamp(Context context, String stamp) throws MatrixException {
		existing().modified = new Date();
	}

	// ---------------------------------------------------------------- attributes

	public AttributeList getAttributeValues(Context context, boolean all) throws MatrixException {
		AttributeList list = new AttributeList();
		for (Map.Entry<String, String> e : existing().attributes.entrySet()) {
			list.add(new Attribute(new AttributeType(e.getKey()), e.getValue()));
		}
		return list;
	}

	public void setAttributeValue(Context context, String attribute, String value) throws MatrixException {
		BusObject b = existing();
		if (!b.attributes.containsKey(attribute)) {
			throw new MatrixException("Attribute '" + attribute + "' is not on " + b.type + " " + b.name + " " + b.revision);
		}
		b.attributes.put(attribute, value == null ? "" : value);
		touch(context, b, "modify", attribute + ": " + value);
	}

	public void setAttributes(Context context, AttributeList attributes) throws MatrixException {
		for (Attribute a : attributes) {
			setAttributeValue(context, a.getName(), a.getValue());
		}
	}

	// ---------------------------------------------------------------- lifecycle and revisions

	public void promote(Context context) throws MatrixException {
		move(context, 1, "promote");
	}

	public void demote(Context context) throws MatrixException {
		move(context, -1, "demote");
	}

	private void move(Context context, int step, String event) throws MatrixException {
		BusObject b = existing();
		AdminObject p = Store.get().admin("policy", b.policy);
		int i = -1;
		if (p != null) {
			for (int k = 0; k < p.states.size(); k++) {
				if (p.states.get(k).name.equals(b.current)) {
					i = k;
				}
			}
		}
		if (i < 0 || i + step < 0 || p == null || i + step >= p.states.size()) {
			throw new MatrixException("Cannot " + event + " " + b.type + " " + b.name + " " + b.revision + " from state '"
					+ b.current + "'");
		}
		// In this stub the state changes with no further test. ENOVIA also runs the policy's
		// checks, signature requirements and lifecycle triggers for the state, and refuses the
		// promote or demote when one of them fails.
		b.current = p.states.get(i + step).name;
		touch(context, b, event, "");
	}

	/** The revision after this one in the policy's sequence (as MQL revise makes it). */
	public String getNextSequence(Context context) throws MatrixException {
		BusObject b = existing();
		return Mql.nextRevision(b.policy, b.revision);
	}

	/** The policy has one sequence here: the same as getNextSequence. */
	public String getNextMajorSequence(Context context) throws MatrixException {
		return getNextSequence(context);
	}

	// ---------------------------------------------------------------- locks

	public void lock(Context context) throws MatrixException {
		BusObject b = existing();
		if (b.locked && !b.locker.equals(context.getUser())) {
			throw new MatrixException("Business object is locked by " + b.locker);
		}
		b.locked = true;
		b.locker = context.getUser();
		touch(context, b, "lock", "");
	}

	public void unlock(Context context) throws MatrixException {
		BusObject b = existing();
		b.locked = false;
		b.locker = "";
		touch(context, b, "unlock", "");
	}

	public boolean isLocked(Context context) throws MatrixException {
		return existing().locked;
	}

	public User getLocker(Context context) throws MatrixException {
		return new User(existing().locker);
	}

	// ---------------------------------------------------------------- access

	public AccessList getAccessAll(Context context) throws MatrixException {
		return access(existing(), null);
	}

	public AccessList getAccessForGrantor(Context context, String grantor) throws MatrixException {
		return access(existing(), grantor);
	}

	private static AccessList access(BusObject b, String grantor) {
		AccessList list = new AccessList();
		for (Map.Entry<String, List<String>> e : b.grants.entrySet()) {
			int bar = e.getKey().indexOf('|');
			String from = e.getKey().substring(0, bar);
			if (grantor == null || grantor.equals(from)) {
				list.add(new Access(e.getKey().substring(bar + 1), from, e.getValue()));
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- files

	/** The formats of the policy and those that hold files. */
	public FormatList getFormats(Context context) throws MatrixException {
		BusObject b = existing();
		List<String> names = new ArrayList<>();
		AdminObject p = Store.get().admin("policy", b.policy);
		if (p != null) {
			names.addAll(p.list("format"));
		}
		for (String f : b.files.keySet()) {
			if (!names.contains(f)) {
				names.add(f);
			}
		}
		FormatList list = new FormatList();
		for (String f : names) {
			list.add(new Format(f));
		}
		return list;
	}

	public FileList getFiles(Context context, String format) throws MatrixException {
		FileList list = new FileList();
		List<String> names = existing().files.get(format);
		if (names != null) {
			for (String n : names) {
				list.add(new File(n, format));
			}
		}
		return list;
	}

	/** Checks in path/fileName in the format; without append the format's other files go. */
	public void checkinFile(Context context, boolean unlock, boolean append, String host, String format, String store,
			String fileName, String path) throws MatrixException {
		BusObject b = existing();
		java.io.File source = path == null || path.isEmpty() ? new java.io.File(fileName)
				: new java.io.File(path.replaceAll("[\\\\/]+$", ""), fileName);
		if (!source.isFile()) {
			throw new MatrixException("File '" + source + "' does not exist");
		}
		List<String> names = b.files.computeIfAbsent(format, k -> new ArrayList<>());
		if (!append) {
			for (String n : names) {
				Store.get().file(b, format, n).delete();
			}
			names.clear();
		}
		copy(source, Store.get().file(b, format, fileName));
		if (!names.contains(fileName)) {
			names.add(fileName);
		}
		if (unlock) {
			b.locked = false;
			b.locker = "";
		}
		touch(context, b, "checkin", "format: " + format + " file: " + fileName);
	}

	/** Copies the file (all the format's files where fileName is empty) to the folder. */
	public void checkoutFile(Context context, boolean lock, String format, String fileName, String targetDir)
			throws MatrixException {
		BusObject b = existing();
		List<String> names = b.files.get(format);
		List<String> wanted = new ArrayList<>();
		if (fileName == null || fileName.isEmpty()) {
			if (names != null) {
				wanted.addAll(names);
			}
		} else if (names != null && names.contains(fileName)) {
			wanted.add(fileName);
		} else {
			throw new MatrixException("File '" + fileName + "' is not checked in to format '" + format + "'");
		}
		for (String n : wanted) {
			copy(Store.get().file(b, format, n), new java.io.File(targetDir, n));
		}
		if (lock) {
			lock(context);
		}
		touch(context, b, "checkout", "format: " + format + " file: " + fileName);
	}

	private static String tnr(BusObject b) {
		return b.type + " " + b.name + " " + b.revision;
	}

	private static void copy(java.io.File from, java.io.File to) throws MatrixException {
		try {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new MatrixException("Cannot copy " + from + " to " + to + ": " + e.getMessage());
		}
	}
}
