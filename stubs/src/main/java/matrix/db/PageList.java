/* Stand-in for the ENOVIA API class matrix.db.PageList, written for this project from its callers. */
package matrix.db;

import java.util.ArrayList;

public class PageList extends ArrayList<Page> {
	private static final long serialVersionUID = 1L;
}
