/* Stand-in for the ENOVIA API class com.matrixone.apps.domain.util.AccessUtil, written for this project from its callers. */
package com.matrixone.apps.domain.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import matrix.db.Access;
import matrix.db.AccessList;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectList;
import matrix.db.Context;
import stubs.enovia.BusObject;
import stubs.enovia.Store;

/**
 * Grants on business objects, and the access levels of route members. An access level is a comma list of MQL
 * access names: Read = read,show; Read Write adds modify,checkin,checkout,lock,unlock; Add adds fromconnect,
 * toconnect to Read Write; Remove adds fromdisconnect,todisconnect to Read Write; Add Remove adds all four.
 */
public class AccessUtil {

	private static final String READ = "read,show";
	private static final String READ_WRITE = READ + ",modify,checkin,checkout,lock,unlock";
	private static final String ADD = READ_WRITE + ",fromconnect,toconnect";
	private static final String REMOVE = READ_WRITE + ",fromdisconnect,todisconnect";
	private static final String ADD_REMOVE = ADD + ",fromdisconnect,todisconnect";

	private final AccessList accessList = new AccessList();

	public AccessUtil() {
	}

	/** Gives each object the grants of the list (grantee = the Access's user), from the grantor. */
	public static void grantAccess(Context context, BusinessObjectList objects, AccessList accesses, String grantor)
			throws FrameworkException {
		for (BusinessObject o : objects) {
			BusObject b = Store.get().object(o.getObjectId());
			if (b == null) {
				throw new FrameworkException("Business object '" + o.getObjectId() + "' does not exist");
			}
			for (Access a : accesses) {
				b.grants.put(grantor + "|" + a.getUser(), names(a));
			}
		}
	}

	public static boolean hasAddAccess(Access access) {
		return has(access, ADD);
	}

	public static boolean hasAddRemoveAccess(Access access) {
		return has(access, ADD_REMOVE);
	}

	public static boolean hasReadWriteAccess(Access access) {
		return has(access, READ_WRITE);
	}

	public static boolean hasRemoveAccess(Access access) {
		return has(access, REMOVE);
	}

	public AccessList getAccessList() {
		return accessList;
	}

	public String getAddAccess() {
		return ADD;
	}

	public String getAddRemoveAccess() {
		return ADD_REMOVE;
	}

	public String getReadAccess() {
		return READ;
	}

	public String getReadWriteAccess() {
		return READ_WRITE;
	}

	public String getRemoveAccess() {
		return REMOVE;
	}

	/** Adds a grant of the access level to the user, from the grantor, to the list of this instance. */
	public void setAccess(String user, String grantor, String access) {
		Access a = new Access();
		a.setUser(user);
		a.setGrantor(grantor);
		for (String name : access.split(",")) {
			method("set", name.trim(), boolean.class).ifPresent(m -> call(m, a, true));
		}
		accessList.addAccess(a);
	}

	private static boolean has(Access access, String level) {
		return names(access).containsAll(Arrays.asList(level.split(","))) || access.hasAllAccess();
	}

	/** The MQL access names of the bits the Access has (its hasXAccess() methods that answer true). */
	private static List<String> names(Access access) {
		List<String> names = new ArrayList<>();
		for (Method m : Access.class.getMethods()) {
			String n = m.getName();
			if (n.startsWith("has") && n.endsWith("Access") && m.getParameterCount() == 0 && (Boolean) call(m, access)) {
				String name = n.substring(3, n.length() - 6).toLowerCase();
				names.add(name.equals("no") ? "none" : name);
			}
		}
		return names;
	}

	private static java.util.Optional<Method> method(String prefix, String name, Class<?>... parameters) {
		String wanted = prefix + (name.equals("none") ? "no" : name) + "access";
		return Arrays.stream(Access.class.getMethods())
				.filter(m -> m.getName().equalsIgnoreCase(wanted) && m.getParameterCount() == parameters.length).findFirst();
	}

	private static Object call(Method m, Access a, Object... args) {
		try {
			return m.invoke(a, args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
