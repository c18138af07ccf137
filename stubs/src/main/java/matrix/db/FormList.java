/* Stand-in for the ENOVIA API class matrix.db.FormList, written for this project from its callers. */
package matrix.db;

import java.util.ArrayList;

public class FormList extends ArrayList<Form> {
	private static final long serialVersionUID = 1L;
}
