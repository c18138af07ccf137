/* Stand-in for the ENOVIA API class matrix.db.RoleList, written for this project from its callers. */
package matrix.db;

import java.util.ArrayList;

public class RoleList extends ArrayList<Role> {
	private static final long serialVersionUID = 1L;
}
