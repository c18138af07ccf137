/*
 * Stand-in for a path of the ENOVIA server's database, written for this project from its callers: a typed, ordered
 * list of elements (business objects, by id) that an owner object holds, e.g. the "Realized Activity.Where" path of
 * a change action's realized activity, whose element 0 is the object the change action changes.
 *   made with   add path type TYPE owner bus OBJECT element bus OBJECT [element bus OBJECT ...]
 *   read with   the selects paths[TYPE].path.element[N].SELECT (on the owner) and owner.SELECT (on the path)
 *   found with  query path type TYPE containssequence ID[,ID...] select SELECT... [dump SEP]
 */
package stubs.enovia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Path implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String type;
	public String ownerId;
	/** The element object ids, in order. */
	public final List<String> elements = new ArrayList<>();

	/** True where the ids (object or physical ids) stand in this order, one after another, among the elements. */
	public boolean containsSequence(List<String> ids) {
		List<String> own = new ArrayList<>();
		for (String e : elements) {
			BusObject b = Store.get().object(e);
			own.add(b == null ? e : b.physicalId);
		}
		for (int start = 0; start + ids.size() <= elements.size(); start++) {
			boolean all = true;
			for (int i = 0; i < ids.size() && all; i++) {
				String id = ids.get(i).trim();
				all = elements.get(start + i).equals(id) || own.get(start + i).equalsIgnoreCase(id);
			}
			if (all && !ids.isEmpty()) {
				return true;
			}
		}
		return false;
	}
}
