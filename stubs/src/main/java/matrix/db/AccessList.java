/* Stand-in for the ENOVIA API class matrix.db.AccessList, written for this project from its callers. */
package matrix.db;

import java.util.ArrayList;

public class AccessList extends ArrayList<Access> {
	private static final long serialVersionUID = 1L;

	public void addAccess(Access access) {
		add(access);
	}
}
