/* Stand-in for the ENOVIA API class matrix.db.Program, written for this project from its callers. */
package matrix.db;

import matrix.util.MatrixException;
import stubs.enovia.AdminObject;
import stubs.enovia.Store;

/** A program of the schema (admin kind "program"); its "code" field holds the code. */
public class Program {

	private final String name;

	public Program(String name, boolean isMQL, boolean isJava, boolean isExternal, boolean isDeferred) {
		this.name = name;
	}

	public static ProgramList getPrograms(Context context, boolean showHidden) throws MatrixException {
		ProgramList list = new ProgramList();
		for (AdminObject a : Store.get().admins("program")) {
			if (showHidden || !a.hidden) {
				list.add(new Program(a.name, false, false, false, false));
			}
		}
		return list;
	}

	public void open(Context context) throws MatrixException {
		if (Store.get().admin("program", name) == null) {
			throw new MatrixException("Program '" + name + "' does not exist");
		}
	}

	public void close(Context context) throws MatrixException {
	}

	public String getCode(Context context) throws MatrixException {
		AdminObject a = Store.get().admin("program", name);
		if (a == null) {
			throw new MatrixException("Program '" + name + "' does not exist");
		}
		return a.get("code") == null ? "" : a.get("code");
	}

	public String getName() {
		return name;
	}
}
