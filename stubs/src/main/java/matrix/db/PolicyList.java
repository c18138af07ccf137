/* Stand-in for the ENOVIA API class matrix.db.PolicyList, written for this project from its callers. */
package matrix.db;

import java.util.ArrayList;

public class PolicyList extends ArrayList<Policy> {
	private static final long serialVersionUID = 1L;
}
