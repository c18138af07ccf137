/*
 * Stand-in for an admin object of the ENOVIA server's schema, written for this project from its callers.
 * One class for every admin kind: the kind-specific fields are in a field map, by these names (the MQL keyword):
 *   type:         derived (parent type), attribute (list), abstract
 *   attribute:    type (string, integer, real, date, boolean), default, range (list, e.g. "= value"), multiline
 *   policy:       type (list), format (list), defaultformat, store, sequence, minorsequence, state (see states)
 *   relationship: derived, attribute (list), fromtype (list), totype (list), fromcardinality, tocardinality
 *   person:       fullname, email, assignment (list of roles/groups), vault, site
 *   role/group:   parent, child (list), assignment (list of persons)
 *   program:      code, java (true/false), execute (immediate/deferred)
 *   vault/store:  (name only)
 *   other kinds:  whatever the MQL add/modify command names
 */
package stubs.enovia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdminObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public final String kind;
	public String name;
	public String description = "";
	public boolean hidden;
	public final Map<String, String> properties = new LinkedHashMap<>();
	public final Map<String, String> settings = new LinkedHashMap<>();
	/** Single and multi-valued fields; a single value is a list of one. */
	public final Map<String, List<String>> fields = new LinkedHashMap<>();
	/**
	 * The states of a policy, in order; each a kind "state" object (its fields: access, signature, ...). The columns
	 * of a table and the fields of a form, in order (kind "column" / "field").
	 */
	public final List<AdminObject> states = new ArrayList<>();
	/** The allstate access of a policy (kind "state", name "allstate"), or null. */
	public AdminObject allState;
	/**
	 * Properties that point at another admin object ("add property P to KIND NAME"): name to "KIND NAME" (KIND is
	 * "att" for an attribute).
	 */
	public final Map<String, String> propertyTo = new LinkedHashMap<>();
	public java.util.Date originated = new java.util.Date();
	public java.util.Date modified = originated;

	public AdminObject(String kind, String name) {
		this.kind = kind;
		this.name = name;
	}

	public String get(String field) {
		List<String> v = fields.get(field);
		return v == null || v.isEmpty() ? null : v.get(0);
	}

	public void set(String field, String value) {
		List<String> v = new ArrayList<>();
		v.add(value);
		fields.put(field, v);
	}

	public List<String> list(String field) {
		return fields.computeIfAbsent(field, k -> new ArrayList<>());
	}

	/** True where a flag field (e.g. resetonclone, abstract) is set to anything but "false". */
	public boolean flag(String field) {
		String v = get(field);
		return v != null && !"false".equalsIgnoreCase(v);
	}

	public AdminObject state(String stateName) {
		for (AdminObject s : states) {
			if (s.name.equals(stateName)) {
				return s;
			}
		}
		return null;
	}
}
