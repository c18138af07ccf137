/* Stand-in for the ENOVIA API class matrix.db.BusinessTypeList, written for this project from its callers. */
package matrix.db;

import java.util.ArrayList;

public class BusinessTypeList extends ArrayList<BusinessType> {
	private static final long serialVersionUID = 1L;
}
