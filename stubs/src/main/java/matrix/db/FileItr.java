/* Stand-in for the ENOVIA API class matrix.db.FileItr, written for this project from its callers. */
package matrix.db;

public class FileItr {

	private final FileList list;
	private int index = -1;

	public FileItr(FileList list) {
		this.list = list;
	}

	/** Moves to the next file; false when there is none. */
	public boolean next() {
		return ++index < list.size();
	}

	public File obj() {
		return list.get(index);
	}
}
