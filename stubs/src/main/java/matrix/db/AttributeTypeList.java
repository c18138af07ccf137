/* Stand-in for the ENOVIA API class matrix.db.AttributeTypeList, written for this project from its callers. */
package matrix.db;

import java.util.ArrayList;

public class AttributeTypeList extends ArrayList<AttributeType> {
	private static final long serialVersionUID = 1L;
}
