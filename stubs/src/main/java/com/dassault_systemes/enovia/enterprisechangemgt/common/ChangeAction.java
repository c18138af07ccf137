/* Stand-in for the ENOVIA API class com.dassault_systemes.enovia.enterprisechangemgt.common.ChangeAction, written for this project from its callers. */
package com.dassault_systemes.enovia.enterprisechangemgt.common;

import java.util.HashMap;
import java.util.Map;

import com.dassault_systemes.enovia.changeaction.exceptions.ChangeActionException;
import com.dassault_systemes.enovia.changeaction.interfaces.IChangeAction;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;
import stubs.enovia.AdminObject;
import stubs.enovia.BusObject;
import stubs.enovia.Connection;
import stubs.enovia.Store;

/**
 * A change action: a business object of type "Change Action". In this stand-in its affected (proposed) items are
 * the objects it connects to with relationship "Proposed Activities", and its team is kept as grants on it, from
 * grantor "Contributor", "Follower" or "Reviewer" to the person.
 */
public class ChangeAction extends DomainObject {

	static final String TYPE = "Change Action";
	static final String RELATIONSHIP_PROPOSED = "Proposed Activities";

	public ChangeAction() throws MatrixException {
		super();
	}

	public ChangeAction(String objectId) throws MatrixException {
		super(objectId);
	}

	/** Makes a new change action (name "CA-" and a number, revision "-", the first policy of its type); its id. */
	public String create(Context context) throws Exception {
		Store store = Store.get();
		if (store.admin("type", TYPE) == null) {
			throw new ChangeActionException("Type '" + TYPE + "' does not exist");
		}
		String policy = "";
		for (AdminObject p : store.admins("policy")) {
			if (p.list("type").contains(TYPE)) {
				policy = p.name;
				break;
			}
		}
		int n = 1;
		for (BusObject b : store.data().objects.values()) {
			n += b.type.equals(TYPE) ? 1 : 0;
		}
		String name = String.format("CA-%07d", n);
		while (store.object(TYPE, name, "-") != null) {
			name = String.format("CA-%07d", ++n);
		}
		return store.addObject(TYPE, name, "-", policy, context.getVault().getName(), context.getUser()).id;
	}

	public static IChangeAction getChangeAction(Context context, String objectId) throws Exception {
		BusObject b = Store.get().object(objectId);
		if (b == null || !b.type.equals(TYPE)) {
			throw new ChangeActionException("'" + objectId + "' is not a change action");
		}
		return new IChangeAction() {
			public void AddPersonAsContributor(Context c, String person) throws Exception {
				addPerson(b, "Contributor", person, "read,modify");
			}

			public void AddPersonAsFollower(Context c, String person) throws Exception {
				addPerson(b, "Follower", person, "read");
			}

			public void AddPersonAsReviewer(Context c, String person) throws Exception {
				addPerson(b, "Reviewer", person, "read");
			}
		};
	}

	private static void addPerson(BusObject changeAction, String teamRole, String person, String access)
			throws ChangeActionException {
		if (Store.get().admin("person", person) == null) {
			throw new ChangeActionException("Person '" + person + "' does not exist");
		}
		changeAction.grants.put(teamRole + "|" + person, new StringList(access.split(",")));
	}

	/**
	 * Connects the objects as proposed items; the map returned holds under "strErrorMSG" the objects that could not
	 * be connected (they do not exist, or are already proposed in a change action), else "".
	 */
	public Map connectAffectedItems(Context context, StringList objectIds) throws Exception {
		BusObject ca = row();
		StringBuilder errors = new StringBuilder();
		for (String id : objectIds) {
			BusObject item = Store.get().object(id);
			if (item == null) {
				errors.append(errors.length() == 0 ? "" : ", ").append(id).append(" does not exist");
			} else if (!proposedIn(id).isEmpty()) {
				errors.append(errors.length() == 0 ? "" : ", ").append(item.type + " " + item.name + " " + item.revision)
						.append(" is already proposed in a change action");
			} else {
				Store.get().addConnection(RELATIONSHIP_PROPOSED, ca.id, id);
			}
		}
		Map<String, String> result = new HashMap<>();
		result.put("strErrorMSG", errors.toString());
		return result;
	}

	/** The proposed items: one row each with id, type, name, revision, policy and current. */
	public MapList getAffectedItems(Context context) throws Exception {
		String caId = row().id;
		MapList rows = new MapList();
		for (Connection c : Store.get().data().connections.values()) {
			BusObject item = Store.get().object(c.toId);
			if (c.fromId.equals(caId) && c.type.equals(RELATIONSHIP_PROPOSED) && item != null) {
				Map<String, String> row = new HashMap<>();
				row.put("id", item.id);
				row.put("type", item.type);
				row.put("name", item.name);
				row.put("revision", item.revision);
				row.put("policy", item.policy);
				row.put("current", item.current);
				rows.add(row);
			}
		}
		return rows;
	}

	public void setAttributeValues(Context context, Map attributes) throws Exception {
		for (Object key : attributes.keySet()) {
			Object value = attributes.get(key);
			setAttributeValue(context, key.toString(), value == null ? "" : value.toString());
		}
	}

	/** The ids of the change actions that propose the object. */
	static StringList proposedIn(String objectId) {
		StringList ids = new StringList();
		for (Connection c : Store.get().data().connections.values()) {
			if (c.toId.equals(objectId) && c.type.equals(RELATIONSHIP_PROPOSED)) {
				ids.add(c.fromId);
			}
		}
		return ids;
	}
}
