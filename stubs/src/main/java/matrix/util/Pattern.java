/* Stand-in for the ENOVIA API class matrix.util.Pattern, written for this project from its callers. */
package matrix.util;

/** A name pattern: names joined by commas, as the expand and query calls take them. */
public class Pattern {

	private String pattern;

	public Pattern(String pattern) {
		this.pattern = pattern;
	}

	public void addPattern(String name) {
		pattern = pattern == null || pattern.isEmpty() ? name : pattern + "," + name;
	}

	public String getPattern() {
		return pattern;
	}
}
