/*
 * Stand-in for a connection (relationship instance) of the ENOVIA server's database, written for this project
 * from its callers.
 */
package stubs.enovia;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class Connection implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String physicalId;
	public String type;
	public String fromId;
	public String toId;
	public Date originated;
	public Date modified;
	public final Map<String, String> attributes = new LinkedHashMap<>();
}
