/* Stand-in for the ENOVIA API class matrix.db.FormatList, written for this project from its callers. */
package matrix.db;

import java.util.ArrayList;

public class FormatList extends ArrayList<Format> {
	private static final long serialVersionUID = 1L;
}
