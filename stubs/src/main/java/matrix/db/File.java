/* Stand-in for the ENOVIA API class matrix.db.File, written for this project from its callers. */
package matrix.db;

/** A file checked in to a business object, in a format. */
public class File {

	private final String name;
	private final String format;

	File(String name, String format) {
		this.name = name;
		this.format = format;
	}

	public String getFormat() {
		return format;
	}

	public String getName() {
		return name;
	}
}
