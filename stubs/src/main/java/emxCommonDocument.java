/* Stand-in for the ENOVIA program (JPO) emxCommonDocument, written for this project from its callers. */

import matrix.db.BusinessObject;
import matrix.db.Context;

/** The server's document program: checks a file into a document. */
public class emxCommonDocument {

	public emxCommonDocument(Context context, String[] args) {
	}

	/**
	 * Arguments: object id, directory (may end with a separator), file name, format, store, unlock ("true"/"false"),
	 * "server" or "client", comment, file name. Checks the file in to the object in that format, beside the files
	 * already there (a file of the same name is replaced). This stand-in makes no version objects.
	 */
	public int checkinBus(Context context, String[] args) throws Exception {
		BusinessObject document = new BusinessObject(args[0]);
		document.checkinFile(context, Boolean.parseBoolean(args[5]), true, "", args[3], args[4], args[2], args[1]);
		return 0;
	}
}
