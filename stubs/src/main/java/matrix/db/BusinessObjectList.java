/* Stand-in for the ENOVIA API class matrix.db.BusinessObjectList, written for this project from its callers. */
package matrix.db;

import java.util.ArrayList;

public class BusinessObjectList extends ArrayList<BusinessObject> {
	private static final long serialVersionUID = 1L;
}
