/* Stand-in for the ENOVIA API class matrix.db.DimensionList, written for this project from its callers. */
package matrix.db;

import java.util.ArrayList;

public class DimensionList extends ArrayList<Dimension> {
	private static final long serialVersionUID = 1L;
}
