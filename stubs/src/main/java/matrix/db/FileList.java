/* Stand-in for the ENOVIA API class matrix.db.FileList, written for this project from its callers. */
package matrix.db;

import java.util.ArrayList;

public class FileList extends ArrayList<File> {
	private static final long serialVersionUID = 1L;
}
