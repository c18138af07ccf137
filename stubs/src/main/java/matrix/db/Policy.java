/* Stand-in for the ENOVIA API class matrix.db.Policy, written for this project from its callers. */
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import matrix.util.MatrixException;
import stubs.enovia.AdminObject;
import stubs.enovia.Store;

/** A policy of the schema (admin kind "policy"); its revision sequence is a comma list, e.g. "A,B,C,...". */
public class Policy {

	private final String name;
	private boolean open;

	public Policy(String name) {
		this.name = name;
	}

	public static PolicyList getPolicies(Context context, boolean showHidden) throws MatrixException {
		PolicyList list = new PolicyList();
		for (AdminObject a : Store.get().admins("policy")) {
			if (showHidden || !a.hidden) {
				list.add(new Policy(a.name));
			}
		}
		return list;
	}

	public void open(Context context) throws MatrixException {
		if (Store.get().admin("policy", name) == null) {
			throw new MatrixException("Policy '" + name + "' does not exist");
		}
		open = true;
	}

	public void close(Context context) throws MatrixException {
		open = false;
	}

	public boolean isOpen() {
		return open;
	}

	public String getName() {
		return name;
	}

	public String getSequence() {
		AdminObject a = Store.get().admin("policy", name);
		return a == null || a.get("sequence") == null ? "" : a.get("sequence");
	}

	public String getSequence(Context context) throws MatrixException {
		return getSequence();
	}

	public String getFirstInSequence(Context context) throws MatrixException {
		List<String> items = items(getSequence());
		return items.isEmpty() ? "" : items.get(0);
	}

	/** The revisions the sequence lists ("..." at the end, which continues the series, left out). */
	private static List<String> items(String sequence) {
		List<String> items = new ArrayList<>();
		if (sequence != null) {
			for (String item : sequence.split(",")) {
				if (!item.trim().isEmpty() && !item.trim().equals("...")) {
					items.add(item.trim());
				}
			}
		}
		return items;
	}
}
