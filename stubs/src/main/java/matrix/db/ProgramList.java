/* Stand-in for the ENOVIA API class matrix.db.ProgramList, written for this project from its callers. */
package matrix.db;

import java.util.ArrayList;

public class ProgramList extends ArrayList<Program> {
	private static final long serialVersionUID = 1L;
}
