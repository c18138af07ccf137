/* Stand-in for the ENOVIA API class matrix.db.AttributeList, written for this project from its callers. */
package matrix.db;

import java.util.ArrayList;

public class AttributeList extends ArrayList<Attribute> {
	private static final long serialVersionUID = 1L;
}
