/*
 * Stand-in for a business object row of the ENOVIA server's database, written for this project from its callers.
 */
package stubs.enovia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BusObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String physicalId;
	public String type;
	public String name;
	public String revision;
	public String vault;
	public String policy;
	public String current = "";
	public String owner;
	public String description = "";
	public String project = "";
	public String organization = "";
	public Date originated;
	public Date modified;
	public final Map<String, String> attributes = new LinkedHashMap<>();
	/** Checked-in file names by format; the files themselves are at Store.file(this, format, name). */
	public final Map<String, List<String>> files = new LinkedHashMap<>();
	public final List<String> history = new ArrayList<>();
	/** Interfaces added to the object. */
	public final List<String> interfaces = new ArrayList<>();
	public boolean locked;
	public String locker = "";
	/** Access grants: grantor to the access names it grants, by grantee ("grantor|grantee"). */
	public final Map<String, List<String>> grants = new LinkedHashMap<>();
}
