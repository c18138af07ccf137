/* Stand-in for the ENOVIA API class matrix.util.StringList, written for this project from its callers. */
package matrix.util;

import java.util.ArrayList;
import java.util.Arrays;

public class StringList extends ArrayList<String> {
	private static final long serialVersionUID = 1L;

	public StringList() {
	}

	public StringList(int initialCapacity) {
		super(initialCapacity);
	}

	public StringList(String value) {
		add(value);
	}

	public StringList(String[] values) {
		super(Arrays.asList(values));
	}

	public void addElement(String value) {
		add(value);
	}
}
