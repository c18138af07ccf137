/* Stand-in for the ENOVIA API class matrix.db.FormatItr, written for this project from its callers. */
package matrix.db;

public class FormatItr {

	private final FormatList list;
	private int index = -1;

	public FormatItr(FormatList list) {
		this.list = list;
	}

	/** Moves to the next format; false when there is none. */
	public boolean next() {
		return ++index < list.size();
	}

	public Format obj() {
		return list.get(index);
	}
}
