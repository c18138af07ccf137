/*
 * Holds one user's access entry on a policy state: the user name and key, a filter, flag and
 * qualifier strings, and a permission list. An entry can be built from a map of attribute strings,
 * where "FALSE" or "any" leaves the matching field unset. String getters return "" in place of
 * null and store it, and the permission getter likewise stores an empty list, so callers need no
 * null checks. cloneStateUserAccess gives a copy whose permission list can be edited apart from
 * the source.
 */
package com.valrevex.drv6tools.common.admin;

import com.valrevex.drv6tools.common.drAdminTypesEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class drStateUserAccess {

	// Fields
	private String name;
	private String key;
	private String filter;
	private String revoke;
	private String login;
	private String organisation;
	private String project;
	private String owner;
	private String reserve;
	private String maturity;
	private String localFilter;
	private String category;
	private boolean association;
	private ArrayList<String> permissions;
	
	public drStateUserAccess() {
		
	}

	// Constructor with parameters
	public drStateUserAccess(String name) {
		this.name = name;
	}
	
	public drStateUserAccess(String name, ArrayList<String> permissions) {
		this.name = name;
		this.permissions = permissions;
	}
	
	/**
	 * The map must hold "permissions", because buildFromHashMap splits that value without a null
	 * check.
	 */
	public drStateUserAccess(HashMap<String, String> userMap){
			buildFromHashMap(userMap);
	}
	
	/**
	 * Case-insensitive; getName never returns null, so an unnamed entry gives false here and in
	 * isPublic.
	 */
	public boolean isOwner() {
		return this.getName().equalsIgnoreCase("owner");
	}
	
	public boolean isPublic() {
		return this.getName().equalsIgnoreCase("public");
	}

	// Getters and setters
	public String getName() {
		if (name == null) {
			name = "";
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKey() {
		if (key == null) {
			key = "";
		}
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getFilter() {
		if (filter == null) {
			filter = "";
		}
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getRevoke() {
		if (revoke == null) {
			revoke = "";
		}
		return revoke;
	}

	public void setRevoke(String revoke) {
		this.revoke = revoke;
	}

	public String getLogin() {
		if (login == null) {
			login = "";
		}
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getOrganisation() {
		if (organisation == null) {
			organisation = "";
		}
		return organisation;
	}

	public void setOrganisation(String organisation) {
		this.organisation = organisation;
	}

	public String getProject() {
		if (project == null) {
			project = "";
		}
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getOwner() {
		if (owner == null) {
			owner = "";
		}
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getReserve() {
		if (reserve == null) {
			reserve = "";
		}
		return reserve;
	}

	public void setReserve(String reserve) {
		this.reserve = reserve;
	}

	public String getMaturity() {
		if (maturity == null) {
			maturity = "";
		}
		return maturity;
	}

	public void setMaturity(String maturity) {
		this.maturity = maturity;
	}

	public String getLocalFilter() {
		if (localFilter == null) {
			localFilter = "";
		}
		return localFilter;
	}

	public void setLocalFilter(String localFilter) {
		this.localFilter = localFilter;
	}

	public String getCategory() {
		if (category == null) {
			category = "";
		}
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
	
	/**
	 * Answered by a database lookup for an association with this name on every call; the
	 * association field set below plays no part in it.
	 */
	public boolean isAssociation(drContext context) throws drApplicationException {
		return drAdminObject.doesAdminObjectExist(context, this.getName(), drAdminTypesEnum.association.name());
	}

	public void setAssociation(boolean association) {
		this.association = association;
	}

	public ArrayList<String> getPermissions() {
		if (permissions == null) {
			permissions = new ArrayList<String>();
		}
		return permissions;
	}

	public void setPermissions(ArrayList<String> permissions) {
		this.permissions = permissions;
	}
	
	/**
	 * Uses the same "," separator that buildFromHashMap splits on.
	 */
	public String getPermissionsString() {
		return  drUsefulFunctions.joinArrayList(this.getPermissions(), ",");
	}



	/**
	 * Only the text "true", in any case, counts; an unset revoke reads as "" and gives false, and
	 * isLogin works the same way.
	 */
	boolean isRevoke() {
		return this.getRevoke().equalsIgnoreCase("true");
	}
	
	
	boolean isLogin() {
		return this.getLogin().equalsIgnoreCase("true");
	}

	private void buildFromHashMap(HashMap<String, String> userInfo){
		String userName = userInfo.get("userName");
		String key = userInfo.get("userKey");
		String filter = userInfo.get("filter");
		String permissions = userInfo.get("permissions");
		// split keeps inner empty entries and drops trailing ones: "read,,modify" gives [read, "",
		// modify], and "" gives a single empty entry.
		ArrayList<String> permissionList = new ArrayList<>(Arrays.asList(permissions.split(",")));
		ArrayList<String> userPermissions = new ArrayList<String>();
		for (String permission : permissionList) {
			userPermissions.add(permission);
		}
		this.setName(userName);
		this.setKey(key);
		this.setFilter(filter);
		this.setPermissions(permissionList);
		
		// Revoke and login are stored only when present and not "FALSE" in any case; otherwise the
		// field keeps its value, null on a new object, which its getter reports as "".
		if(userInfo.get("revoke") != null && !userInfo.get("revoke").equalsIgnoreCase("FALSE")) {
			this.setRevoke(userInfo.get("revoke"));
		}
		if(userInfo.get("login") != null && !userInfo.get("login").equalsIgnoreCase("FALSE")) {
			this.setLogin(userInfo.get("login"));
		}
		// "any" in any case means no restriction, so the qualifier is left unset; the map key is
		// spelled "organization" while the field is organisation.
		if(userInfo.get("organization") != null && !userInfo.get("organization").equalsIgnoreCase("any")) {
			this.setOrganisation(userInfo.get("organization"));
		}
		if(userInfo.get("project") != null && !userInfo.get("project").equalsIgnoreCase("any")) {
			this.setProject(userInfo.get("project"));
		}
		if(userInfo.get("owner") != null && !userInfo.get("owner").equalsIgnoreCase("any")) {
			this.setOwner(userInfo.get("owner"));
		}
		if(userInfo.get("reserve") != null && !userInfo.get("reserve").equalsIgnoreCase("any")) {
			this.setReserve(userInfo.get("reserve"));
		}
		if(userInfo.get("maturity") != null && !userInfo.get("maturity").equalsIgnoreCase("any")) {
			this.setMaturity(userInfo.get("maturity"));
		}
		if(userInfo.get("category") != null && !userInfo.get("category").equalsIgnoreCase("any")) {
			this.setCategory(userInfo.get("category"));
		}
		
	}
	
	/**
	 * Copies fields directly, so nulls stay null, and builds a new permission list so changes to
	 * the clone's list do not reach this object.
	 */
	public drStateUserAccess cloneStateUserAccess() {
		drStateUserAccess cloneObj = new drStateUserAccess();
		cloneObj.category = category;
		cloneObj.name = name;
		cloneObj.key = key;
		cloneObj.filter = filter;
		cloneObj.revoke = revoke;
		cloneObj.login = login;
		cloneObj.organisation = organisation;
		cloneObj.project = project;
		cloneObj.owner = owner;
		cloneObj.reserve = reserve;
		cloneObj.maturity = maturity;
		cloneObj.localFilter = localFilter;
		if (permissions != null) {
			cloneObj.permissions = new ArrayList<String>();
			for (String permission : permissions) {
				cloneObj.permissions.add(permission);
			}
		}
		return cloneObj;
	}
}
