/* Stand-in for the ENOVIA API class matrix.db.RelationshipTypeList, written for this project from its callers. */
package matrix.db;

import java.util.ArrayList;

public class RelationshipTypeList extends ArrayList<RelationshipType> {
	private static final long serialVersionUID = 1L;
}
