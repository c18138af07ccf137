/* Stand-in for the ENOVIA API class matrix.db.Attribute, written for this project from its callers. */
package matrix.db;

/** An attribute value of an object or a connection. */
public class Attribute {

	private final AttributeType attributeType;
	private final String value;

	public Attribute(AttributeType attributeType, String value) {
		this.attributeType = attributeType;
		this.value = value;
	}

	public String getName() {
		return attributeType.getName();
	}

	public String getValue() {
		return value;
	}
}
