/* Stand-in for the ENOVIA API class matrix.db.BusinessInterfaceList, written for this project from its callers. */
package matrix.db;

import java.util.ArrayList;

public class BusinessInterfaceList extends ArrayList<BusinessInterface> {
	private static final long serialVersionUID = 1L;
}
