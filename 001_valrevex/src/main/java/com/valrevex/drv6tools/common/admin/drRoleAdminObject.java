/*
 * Holds one role of the matrix database in memory and moves it between memory and the database
 * through MQL commands run on a drContext. The static retrieve methods read a role's basics, child
 * roles, assignments and symbolic name and build an object from them. The instance methods compare
 * an object with the database, or build and run modify commands for its basics, children and
 * assignments. Most write operations come in pairs: one overload only appends command text to a
 * caller's StringBuilder for batching or preview, and the other runs that text and then updates
 * the in-memory lists to match. The static includeProperty flag is shared by every instance and
 * decides whether retrieval also loads properties.
 */
package com.valrevex.drv6tools.common.admin;

import com.valrevex.drv6tools.common.drAdminTypesEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import matrix.db.Role;
import matrix.db.RoleList;
import matrix.util.MatrixException;

/**
 * Adds role-specific attributes to the name held by drUserAdminObject; getName() and escape(...)
 * come from the superclass chain.
 */
public class drRoleAdminObject extends drUserAdminObject
{
	private String description;
	/**
	 * Name of the parent role; an empty string is read by checkModifyBasics as "remove the
	 * parent".
	 */
	private String parentRole;
	private String site;
	/**
	 * One of "project", "organisation" or "role" when read from the database, or "" when none of
	 * the three flags is set.
	 */
	private String roleType;
	private boolean hidden;
	/**
	 * Ordered list of child role names; hasBeenModified compares it with the database position by
	 * position.
	 */
	private ArrayList<String> childRoles = new ArrayList<>();
	/**
	 * Assignment names with the role-name prefix already stripped, as produced by the static
	 * getAssignments.
	 */
	private ArrayList<String> assignments = new ArrayList<>();
	/**
	 * Maps each assignment name to its type, which is written unescaped as the keyword in assign
	 * and remove assign commands.
	 */
	private HashMap<String, String> assignmentTypeMap = new HashMap<>();
	
	/**
	 * Static, so setting it affects every later retrieve call in the JVM, not only one object.
	 */
	private static boolean includeProperty = false;
	
	/**
	 * The children, assignments and type map start empty; the static retrieve fills them after
	 * construction.
	 */
	public drRoleAdminObject(String description, String parentRole, String Site, String roleType, boolean hidden, String name)
	{
		super(name);
		
		this.description = description;
		this.parentRole = parentRole;
		this.site = Site;
		this.roleType = roleType;
		this.hidden = hidden;
	}

	/**
	 * Lazily replaces a null field with "", so this getter, and the other string getters below,
	 * never return null and later calls see the stored empty string.
	 */
	public String getDescription() 
	{
		if(description == null)
		{
			description = "";
		}
		
		return description;
	}

	public void setDescription(String description) 
	{
		this.description = description;
	}

	public String getParentRole() 
	{
		if(parentRole == null)
		{
			parentRole = "";
		}
		
		return parentRole;
	}

	public void setParentRole(String parentRole) 
	{
		this.parentRole = parentRole;
	}

	public String getSite() 
	{
		if(site == null)
		{
			site = "";
		}
		
		return site;
	}

	public void setSite(String Site) 
	{
		this.site = Site;
	}

	public String getRoleType() 
	{
		if(roleType == null)
		{
			roleType = "";
		}
		
		return roleType;
	}

	public void setRoleType(String roleType) 
	{
		this.roleType = roleType;
	}

	public boolean isHidden() 
	{
		return hidden;
	}

	public void setHidden(boolean hidden) 
	{
		this.hidden = hidden;
	}

	public static boolean isIncludeProperty() 
	{
		return includeProperty;
	}

	public static void setIncludeProperty(boolean includeProperty) 
	{
		drRoleAdminObject.includeProperty = includeProperty;
	}

	/**
	 * Returns the live list, so callers that add or remove entries change this object directly.
	 */
	public ArrayList<String> getChildRoles() 
	{
		if(childRoles == null)
		{
			childRoles = new ArrayList<>();
		}
		
		return childRoles;
	}

	public String getChildRole(int i)
	{
		return getChildRoles().get(i);
	}
	
	/**
	 * Linear scan with equals, so the check is case-sensitive and passing null returns false.
	 */
	public boolean doesChildRoleExist(String childName)
	{
		for(int i=0; i<getChildRoles().size(); i++)
		{
			if(getChildRoles().get(i).equals(childName))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public void setChildRoles(ArrayList<String> childRoles) 
	{
		this.childRoles = childRoles;
	}

	public ArrayList<String> getAssignments() 
	{
		if(assignments == null)
		{
			assignments = new ArrayList<>();
		}
		
		return assignments;
	}

	public void setAssignments(ArrayList<String> assignments)
	{
		this.assignments = assignments;
	}

	public HashMap<String, String> getAssignmentTypeMap() 
	{
		if(assignmentTypeMap == null)
		{
			assignmentTypeMap = new HashMap<>();
		}
		
		return assignmentTypeMap;
	}

	public void setAssignmentTypeMap(HashMap<String, String> assignmentTypeMap) 
	{
		this.assignmentTypeMap = assignmentTypeMap;
	}
	
	/**
	 * Returns "" for an assignment with no recorded type rather than null.
	 */
	public String getAssignmentType(String assignment)
	{
		if(getAssignmentTypeMap().get(assignment) != null)
		{
			return getAssignmentTypeMap().get(assignment);
		}
		
		return "";
	}
	
	/**
	 * Returns the raw pipe-split entries, without the role-name prefix stripping done by the
	 * static getAssignments.
	 */
	public ArrayList<String> fetchAssignmentsFromDb(drContext context) throws drApplicationException, MatrixException
	{
		ArrayList<String> items = new ArrayList<>();
		
		items = context.getResultFromMQLCommandAsList("print role \"" + getName() + "\" select assignment dump |", "\\|", false);
		
		return items;
	}

	/**
	 * Each dumped entry starts with the role name; only entries that do are kept, with that prefix
	 * removed and the rest trimmed. For role "Eng" the entry "Eng Project X" becomes "Project X",
	 * and entries not starting with "Eng" are dropped.
	 */
	public static ArrayList<String> getAssignments(drContext context, String name) throws drApplicationException
	{
		try 
		{
			// The separator is passed as a regular expression, so the pipe must be escaped as
			// "\\|".
			ArrayList<String> assignments = context.getResultFromMQLCommandAsList("print role \"" + name + "\" select assignment dump |", "\\|", false);
	
			ArrayList<String> toReturn = new ArrayList<>();
			
		    for(String assignment : assignments)
		    {
		    	if(assignment.startsWith(name))
		    	{
		    		assignment = assignment.substring(name.length());
		    		assignment = assignment.trim();
		    		toReturn.add(assignment);
		    	}
		    }
			
			return toReturn;
			
		} 
		catch (MatrixException ex) 
		{
			// Wraps the MatrixException so callers only need to handle drApplicationException.
			throw new drApplicationException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Opens the role by name only for the duration of the delegate call and closes it afterwards.
	 */
	public static drRoleAdminObject retrieve(drContext context, String name) throws matrix.util.MatrixException, drApplicationException
	{
		Role role = new Role(name);

		role.open(context.context);
		
		drRoleAdminObject adminRole = retrieve(context, role);

		role.close(context.context);
		
		return adminRole;
	}
	
	public static drRoleAdminObject retrieve(drContext context, Role dbRole) throws matrix.util.MatrixException, drApplicationException
	{
		// Stays "" if none of the three type flags is true.
		String roleType = "";
		ArrayList<String> children = new ArrayList<>();
		
		String[] selectables = new String[]{"description", "site", "isaproject", "isanorg", "isarole", "hidden", "parent"};
			
		String name = dbRole.getName();
		
		// Fetches every selectable in one MQL call; the results are keyed by selectable name.
		HashMap<String, String> results = drAdminObject.selectMqlCommandWithResults(context, "role", name, selectables, "#SPLIT#");
				
		String description = results.get("description");
		String site = results.get("site");
		String parentRole = results.get("parent");
		// Boolean.parseBoolean returns false for null or any text other than "true", so a missing
		// result counts as not hidden and not of that type.
		boolean hidden = Boolean.parseBoolean(results.get("hidden"));
		boolean isProject = Boolean.parseBoolean(results.get("isaproject"));
		boolean isOrg = Boolean.parseBoolean(results.get("isanorg"));
		boolean isRole = Boolean.parseBoolean(results.get("isarole"));
		
		// The order of checks sets precedence: a role flagged as both project and organisation is
		// typed "project".
		if(isProject == true)
		{
			roleType = "project";
		}
		else if(isOrg == true)
		{
			roleType = "organisation";
		}
		else if(isRole == true)
		{
			roleType = "role";
		}
		
		//get the child roles
		if(dbRole.hasChildren(context.context,true))
		{
			RoleList childrenRoles = dbRole.getChildren(context.context, true);
			
			for(Role childRole : childrenRoles)
			{
				children.add(childRole.getName());
			}
		}
	
		drRoleAdminObject drRole = new drRoleAdminObject(description, parentRole, site, roleType, hidden, name);
		drRole.setChildRoles(children);
		
		ArrayList<String> assignments = getAssignments(context, name);
		
		drRole.setAssignments(assignments);
		
		// Uses the already stripped assignment names, so the type map is keyed the same way as the
		// assignments list.
		HashMap<String, String> assignmentTypeMap = getAssignmentTypes(context, assignments, name);
		
		drRole.setAssignmentTypeMap(assignmentTypeMap);
		
		String symbolicName =  context.getSymbolicNameForName(name, drAdminTypesEnum.role);
		// Fallback when no symbolic name is registered: "role_" plus the name with all whitespace
		// removed, so "Design Engineer" becomes "role_DesignEngineer".
		if(symbolicName.equals(""))
		{
			symbolicName =  ("role_" + name);
			symbolicName = symbolicName.replaceAll("\\s", "");
		}
			
		drRole.setSymbolicName(symbolicName);
		
		// Properties cost an extra query per role, so they are loaded only when the shared flag is
		// on.
		if(drRoleAdminObject.isIncludeProperty() == true)
		{
			ArrayList<drPropertyAdminObject>  propertyValues = getPropertyValues(context, "role", name, "#SPLIT#");	
			//Set all properties
			drRole.setPropertyValues(propertyValues);
		}
		
		return drRole;
	}
	
	/**
	 * Runs the full per-role retrieval, with its several MQL calls, once for every role in the
	 * database.
	 */
	public static ArrayList<drRoleAdminObject> retrieve(drContext context) throws MatrixException, drApplicationException
	{
		ArrayList<drRoleAdminObject> returnRoles = new ArrayList<>();
		
		RoleList rList = Role.getRoles(context.context, true);
		
		for(Role dbRole : rList)
		{
			drRoleAdminObject drRole = retrieve(context, dbRole);
			returnRoles.add(drRole);
		}
		
		return returnRoles;
	}
	
	/**
	 * Creates the role with one MQL command; optional clauses are added only for non-null,
	 * non-empty values, while hidden or !hidden is always written.
	 */
	public static drRoleAdminObject addRole(drContext context, String description, String parent, String site, String roleType, boolean hidden, String name) throws drApplicationException
	{
		StringBuilder mqlCommand = new StringBuilder();
		
		mqlCommand.append("escape add role \"");
		mqlCommand.append(escape(name));
		mqlCommand.append("\" ");
		
		if(description != null && description.isEmpty() == false)
		{
			mqlCommand.append(" description \"");
			mqlCommand.append(escape(description));
			mqlCommand.append("\" ");
		}
		
		if(parent != null && parent.isEmpty() == false)
		{
			mqlCommand.append(" parent \"");
			mqlCommand.append(escape(parent));
			mqlCommand.append("\" ");
		}

		if(site != null && site.isEmpty() == false)
		{
			mqlCommand.append(" site \"");
			mqlCommand.append(escape(site));
			mqlCommand.append("\" ");
		}
				
		if(hidden == true)
		{
			mqlCommand.append(" hidden ");
		}
		else
		{
			mqlCommand.append(" !hidden ");
		}
		
		if(roleType != null && roleType.isEmpty() == false)
		{
			// Maps the in-memory type to its MQL keyword: "project" gives asaproject,
			// "organisation" gives asanorg, "role" gives asarole; any other value leaves the
			// keyword empty.
			String project = "";
			
			if(roleType.equals("project"))
			{
				project =  "asaproject";
			}
			else if(roleType.equals("organisation"))
			{
				project =  "asanorg";
			}
			else if(roleType.equals("role"))
			{
				project =  "asarole";
			}	
			
			mqlCommand.append(" ");
			mqlCommand.append(escape(project));
			mqlCommand.append(" ");
		}
		
		try 
		{
			context.getResultFromMQLCommand(mqlCommand.toString());
			
			// The returned object holds only the basics passed in; it has no children, assignments
			// or symbolic name.
			return new drRoleAdminObject(description, parent, site, roleType, hidden, name);
		}
		catch (drApplicationException ex)
		{
			throw new drApplicationException("Unable to add role: '" + name + "\nError: " + ex.getMessage(), ex);
		}
		catch (MatrixException ex) 
		{
			throw new drApplicationException("Unable to add role: '" + name + "\nError: " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns the raw pipe-split child names straight from the database, without touching
	 * childRoles.
	 */
	public ArrayList<String> getChildrenFromDb(drContext context) throws drApplicationException, MatrixException
	{
		ArrayList<String> children = new ArrayList<>();
		
		children = context.getResultFromMQLCommandAsList("print role \"" + getName() + "\" select child dump |", "\\|", false);
		
		return children;
	}
	
	/**
	 * Re-reads the role by name and compares description, parent, site, type, hidden flag and
	 * child roles; assignments and properties are not compared.
	 */
	@Override
	public boolean hasBeenModified(drContext context) throws drApplicationException
	{
		try
		{
			drRoleAdminObject drRole = retrieve(context, getName());
			
			String parentNameCheck;
			
			if(getParentRole() == null)
			{
				parentNameCheck = "";
			}
			else
			{
				parentNameCheck = getParentRole();
			}
			
			String dbParentNameCheck;
			
			if(drRole.getParentRole() == null)
			{
				dbParentNameCheck = "";
			}
			else
			{
				dbParentNameCheck = drRole.getParentRole();
			}
			
			if(drRole.getDescription() == null)
			{
				drRole.setDescription("");
			}
			
			if(getDescription() == null)
			{
				setDescription("");
			}
			
			// Both sides come from getters that substitute "" for null, so a null and an empty
			// description compare as equal.
			if(getDescription().equals(drRole.getDescription()) == false)
			{
				return true;
			}
			
			if(parentNameCheck.equals(dbParentNameCheck) == false)
			{
				return true;
			}
			
			if(getSite().equals(drRole.getSite()) == false)
			{
				return true;
			}
			
			if(getRoleType().equals(drRole.getRoleType()) == false)
			{
				return true;
			}
			
			if(isHidden() != drRole.isHidden())
			{
				return true;
			}
			
			// Checking the size first keeps the positional loop below from indexing past the end
			// of the database list.
			if(getChildRoles().size() != drRole.getChildRoles().size())
			{
				return true;
			}
			
			// Comparison is by position, so ["A","B"] against ["B","A"] reports the role as
			// modified.
			for(int i = 0; i < getChildRoles().size(); i++)
			{
				if(getChildRole(i).equals(drRole.getChildRole(i)) == false)
				{
					return true;
				}
			}

			return false;
		}
		catch (drApplicationException ex)
		{
			throw new drApplicationException("failed to check if role " + getName() + " has been modified: " + ex.getMessage(), ex);
		}
		catch (MatrixException ex) 
		{
			throw new drApplicationException("failed to check if role " + getName() + " has been modified: "  + ex.getMessage(), ex);
		}
	}

	@Override
	public String getAdminType()
	{
		return "role";
	}
	
	public boolean hasAssignment(String assignmentName)
	{
		return getAssignments().contains(assignmentName);
	}
	
	/**
	 * Runs one remove command, and the in-memory lists are updated only after it succeeds.
	 */
	public void removeAssignmentFromRole(drContext context, String assignmentName, String assignmentType) throws drApplicationException
	{
		StringBuilder mqlCommand = new StringBuilder();
		
		removeAssignmentFromRole(context, assignmentName, assignmentType, mqlCommand);
		
		try 
		{
			context.getResultFromMQLCommand(mqlCommand.toString());
			removeInMemoryRoleAssignment(assignmentName);
		}
		catch (MatrixException ex) 
		{
			throw new drApplicationException("Unable to remove objectAccess from role: " + getName() + "\nError: " + ex.getMessage(), ex);
		}
		catch (drApplicationException ex) 
		{
			throw new drApplicationException("Unable to remove objectAccess from role: " + getName() + "\nError: " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Only appends text and runs nothing; context is not used. The type is appended unescaped and
	 * no separator follows, so batch callers add their own.
	 */
	public void removeAssignmentFromRole(drContext context, String assignmentName, String assignmentType, StringBuilder mqlCommand) throws drApplicationException
	{
		mqlCommand.append("escape modify role \"");
		mqlCommand.append(escape(getName()));
		mqlCommand.append("\" remove assign ");
		mqlCommand.append(assignmentType);
		mqlCommand.append(" \"");
		mqlCommand.append(escape(assignmentName));
		mqlCommand.append("\"");
	}

	private void removeInMemoryRoleAssignment(String assignmentName)
	{
		getAssignments().remove(assignmentName);
		getAssignmentTypeMap().remove(assignmentName);
	}

	/**
	 * Runs nothing when every requested name is already assigned in memory; after a run, every
	 * entry of the map is merged into memory.
	 */
	public void saveAssignments(drContext context, HashMap<String, String> assignmentsToBeAdded) throws drApplicationException
	{
		StringBuilder mqlCommand = new StringBuilder();
		
		boolean modified = saveAssignments(context, assignmentsToBeAdded, mqlCommand);
		
		try 
		{
			if(modified == true)
			{
				context.getResultFromMQLCommand(mqlCommand.toString(), false);
				
				// updateInMemoryRoleAssignment skips names already present, so entries that were
				// not sent keep their existing type.
				for(Map.Entry<String, String> entrySet : assignmentsToBeAdded.entrySet())
				{
					String assignmentName = entrySet.getKey();
					String assignmentType = entrySet.getValue();
					updateInMemoryRoleAssignment(assignmentName, assignmentType);
				}
			}
		}
		catch (drApplicationException ex) 
		{
			throw new drApplicationException("failed to modify role " + getName() + ": " + ex.getMessage(), ex);
		}
		catch (MatrixException ex) 
		{
			throw new drApplicationException("failed to modify role " + getName() + ": " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Puts all new assignments into a single modify command. For the map {A=type1, B=type2} with A
	 * already assigned, only the clause assign type2 "B" is added; nothing is appended when no
	 * name is new.
	 */
	public boolean saveAssignments(drContext context, HashMap<String, String> assignmentsToBeAdded, StringBuilder mqlCommand) throws drApplicationException
	{
		boolean modified = false;
		
		StringBuilder tempQuery = new StringBuilder();
		
		tempQuery.append("escape modify role \"");
		tempQuery.append(escape(getName()));
		tempQuery.append("\" ");
		
		for(Map.Entry<String, String> entrySet : assignmentsToBeAdded.entrySet())
		{
			String name = entrySet.getKey();
			String type = entrySet.getValue();
			
			if(hasAssignment(name) == false)
			{
				tempQuery.append(" assign ");
				tempQuery.append(type);
				tempQuery.append(" \"");
				tempQuery.append(escape(name));
				tempQuery.append("\" ");
				modified = true;
			}
		}
		
		if(modified == true)
		{
			mqlCommand.append(tempQuery.toString());
		}
		
		return modified;
	}
	
	/**
	 * Sends one MQL command per entry; if one fails, the exception stops the loop and earlier
	 * removals stay applied in the database and in memory.
	 */
	public void removeAssignmentsFromRole (drContext context, HashMap<String, String> roleAssignmentRemoveListWithOverlay) throws drApplicationException
	{
		for(Map.Entry<String, String> entrySet : roleAssignmentRemoveListWithOverlay.entrySet())
		{
			String assignmentName = entrySet.getKey();
			String assignmentType = entrySet.getValue();
			
			removeAssignmentFromRole(context, assignmentName, assignmentType);
		}
	}
	
	/**
	 * Builds a semicolon-terminated remove command per entry for later execution and leaves the
	 * in-memory state unchanged.
	 */
	public void analyzeRemoveAssignmentsFromRole (drContext context, HashMap<String, String> roleAssignmentRemoveListWithOverlay, StringBuilder mqlCommand) throws drApplicationException
	{
		for(Map.Entry<String, String> entrySet : roleAssignmentRemoveListWithOverlay.entrySet())
		{
			String assignmentName = entrySet.getKey();
			String assignmentType = entrySet.getValue();
			
			removeAssignmentFromRole(context, assignmentName, assignmentType, mqlCommand);
			
			mqlCommand.append(";");
		}
	}
	
	/**
	 * Only adds names not already present, so a repeated name does not overwrite its stored type.
	 */
	private void updateInMemoryRoleAssignment(String assignmentName, String assignmentType)
	{
		if(hasAssignment(assignmentName) == false)
		{
			getAssignments().add(assignmentName);
			getAssignmentTypeMap().put(assignmentName, assignmentType);
		}
	}
	
	/**
	 * Does nothing for a null or empty list; otherwise it adds all children in one command, then
	 * merges them into memory.
	 */
	public void addRoleChildrens(drContext context, ArrayList<String> childrensToBeAdded) throws drApplicationException
	{
		StringBuilder mqlCommand = new StringBuilder();
		
		if(childrensToBeAdded != null && childrensToBeAdded.isEmpty() == false)
		{		
			addRoleChildrens(context, childrensToBeAdded, mqlCommand);

			try 
			{
				context.getResultFromMQLCommand(mqlCommand.toString());
				updateInMemoryChildren(childrensToBeAdded);
			} 
			catch (drApplicationException e) 
			{
				throw new drApplicationException("Unable to modify children on role '" + getName() + "'\nError:"  + e.getMessage(), e);
			}
			catch (MatrixException e)
			{
				throw new drApplicationException("Unable to modify children on role '" + getName() + "'\nError:"  + e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Produces escape modify role "R" child "A","B" with commas placed by comparing each name's
	 * indexOf position with the last index.
	 */
	public void addRoleChildrens(drContext context, ArrayList<String> childrensToBeAdded, StringBuilder mqlCommand) throws drApplicationException
	{		
		if(childrensToBeAdded != null && childrensToBeAdded.isEmpty() == false)
		{
			mqlCommand.append("escape modify role \"");
			mqlCommand.append(escape(getName()));
			mqlCommand.append("\" child ");
			
			for(String child : childrensToBeAdded)
			{
				mqlCommand.append("\"");
				mqlCommand.append(escape(child));
				mqlCommand.append("\"");
				
				if(childrensToBeAdded.indexOf(child) != childrensToBeAdded.size() -1)
				{	
					mqlCommand.append(",");
				}
			}
			
			mqlCommand.append(" ");
		}
	}
	
	/**
	 * Does nothing for a null or empty list; the in-memory children are removed only after the
	 * command succeeds.
	 */
	public void removeRoleChildren(drContext context, ArrayList<String> roleChildrenRemovalList) throws drApplicationException
	{
		StringBuilder mqlCommand = new StringBuilder();
		
		if(roleChildrenRemovalList != null && roleChildrenRemovalList.isEmpty() == false)
		{
			removeRoleChildren(context, roleChildrenRemovalList, mqlCommand);

			try 
			{
				context.getResultFromMQLCommand(mqlCommand.toString());
				removeFromMemoryChildren(roleChildrenRemovalList);
			} 
			catch (drApplicationException e) 
			{
				throw new drApplicationException("Unable to modify children on role '" + getName() + "'\nError:"  + e.getMessage(), e);
			}
			catch (MatrixException e)
			{
				throw new drApplicationException("Unable to modify children on role '" + getName() + "'\nError:"  + e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Same layout as the child-adding builder, but with remove child before the quoted,
	 * comma-separated names.
	 */
	public void removeRoleChildren(drContext context, ArrayList<String> roleChildrenRemovalList, StringBuilder mqlCommand) throws drApplicationException
	{
		if(roleChildrenRemovalList != null && roleChildrenRemovalList.isEmpty() == false)
		{
			mqlCommand.append("escape modify role \"");
			mqlCommand.append(escape(getName()));
			mqlCommand.append("\" remove child ");
			
			for(String child : roleChildrenRemovalList)
			{
				mqlCommand.append("\"");
				mqlCommand.append(escape(child));
				mqlCommand.append("\"");
				
				if(roleChildrenRemovalList.indexOf(child) != roleChildrenRemovalList.size() -1)
				{	
					mqlCommand.append(",");
				}
			}
			
			mqlCommand.append(" ");
		}
	}
	
	public void removeRoleChildren(drContext context, String childrenName) throws drApplicationException
	{
		ArrayList<String> childName = new ArrayList<>();
		
		childName.add(childrenName);
		
		removeRoleChildren(context, childName);
	}
	
	/**
	 * The list always holds the single given name, so the semicolon is always appended after the
	 * command.
	 */
	public void analyzeRemoveRoleChildren(drContext context, String childrenName, StringBuilder mqlCommand) throws drApplicationException
	{
		ArrayList<String> childName = new ArrayList<>();
		
		childName.add(childrenName);
		
		removeRoleChildren(context, childName, mqlCommand);
		
		if(childName.size()>0)
		{
			mqlCommand.append(";");
		}
	}
	
	public boolean hasChild(String childrenName)
	{
		return getChildRoles().contains(childrenName);
	}
	
	/**
	 * Skips names already present, so the child list gains no duplicates from this path.
	 */
	private void updateInMemoryChildren(ArrayList<String> childrensToBeAdded)
	{
		for(String child : childrensToBeAdded)
		{
			if(hasChild(child) == false)
			{
				getChildRoles().add(child);
			}
		}
	}
	
	/**
	 * List.remove(Object) removes only the first matching entry.
	 */
	private void removeFromMemoryChildren(ArrayList<String> roleChildrenRemovalList)
	{
		for(String child : roleChildrenRemovalList)
		{
			if(hasChild(child) == true)
			{
				getChildRoles().remove(child);
			}
		}
	}
	
	/**
	 * Compares this object with the wanted state, runs a modify command only if something differs,
	 * then copies the wanted basics into this object.
	 */
	public void modifyBasics(drContext context, drRoleAdminObject roleAdminObject) throws drApplicationException
	{
		boolean modified = false;
		
		StringBuilder mqlCommand = new StringBuilder();
		
		modified = checkModifyBasics(mqlCommand, roleAdminObject, modified);
		
		try 
		{
			if(modified == true)
			{
				context.getResultFromMQLCommand(mqlCommand.toString());
				updateInMemoryRoleBasics(roleAdminObject);
			}
		}
		catch (drApplicationException ex)
		{
			throw new drApplicationException("Unable to add role: '" + roleAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
		}
		catch (MatrixException ex) 
		{
			throw new drApplicationException("Unable to add role: '" + roleAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
		}		
	}
	
	/**
	 * The modified argument seeds the result, so passing true appends the command even when
	 * nothing differs. The command is named after roleAdminObject, not this object.
	 */
	public boolean checkModifyBasics(StringBuilder mqlCommand, drRoleAdminObject roleAdminObject, boolean modified)
	{
		StringBuilder tempQuery = new StringBuilder();
		
		tempQuery.append("escape modify role \"");
		tempQuery.append(escape(roleAdminObject.getName()));
		tempQuery.append("\" ");
		
		// Reads the raw field, so a null description on the target means "leave unchanged", while
		// an empty string is written as a cleared description.
		if(roleAdminObject.description != null && getDescription().equals(roleAdminObject.getDescription()) == false)
		{
			modified = true;
			
			tempQuery.append(" description \"");
			tempQuery.append(escape(roleAdminObject.getDescription()));
			tempQuery.append("\" ");
		}

		//parent role
		if(roleAdminObject.parentRole != null && getParentRole().equals(roleAdminObject.getParentRole()) == false)
		{
			// An empty target parent is written as remove parent instead of an empty parent name.
			if(roleAdminObject.getParentRole().isEmpty())
			{
				modified = true;
				tempQuery.append(" remove parent ");
			}
			else
			{
				modified = true;
				tempQuery.append(" parent \"");
				tempQuery.append(escape(roleAdminObject.getParentRole()));
				tempQuery.append("\" ");
			}
		}
		
		//site
		if(roleAdminObject.getSite() != null && getSite().equals(roleAdminObject.getSite()) == false)
		{
			modified = true;
			
			tempQuery.append(" site \"");
			tempQuery.append(escape(roleAdminObject.getSite()));
			tempQuery.append("\" ");
		}
		
		//hidden
		if(isHidden() != roleAdminObject.isHidden())
		{
			modified = true;
			
			//done because if they are the same no need to go into this if statement
			if(roleAdminObject.isHidden() == true)
			{
				tempQuery.append(" hidden ");
			}
			else
			{
				tempQuery.append(" !hidden ");
			}
		}
		
		//the type of role
		if(getRoleType().equals(roleAdminObject.getRoleType()) == false)
		{
			String project = "";
		
			if(roleAdminObject.getRoleType().equals("project"))
			{
				modified = true;
				project =  "asaproject";
			}
			else if(roleAdminObject.getRoleType().equals("organisation"))
			{
				modified = true;
				project =  "asanorg";
			}
			else if(roleAdminObject.getRoleType().equals("role"))
			{
				modified = true;
				project =  "asarole";
			}	
			
			tempQuery.append(" ");
			tempQuery.append(escape(project));
			tempQuery.append(" ");
		}
		
		if(modified == true)
		{
			mqlCommand.append(tempQuery.toString());
		}
		
		return modified;
	}

	/**
	 * Copies the raw fields, so nulls stay null; children, assignments, the type map, properties
	 * and the symbolic name are not copied and start empty.
	 */
	public drRoleAdminObject cloneRole()
	{
		return new drRoleAdminObject(this.description, this.parentRole, this.site, this.roleType, this.hidden, super.getName());
	}

	/**
	 * Copies through the target's getters, so any null value on the target is stored here as "".
	 */
	private void updateInMemoryRoleBasics(drRoleAdminObject roleAdminObject)
	{
		setDescription(roleAdminObject.getDescription());
		setParentRole(roleAdminObject.getParentRole());
		setSite(roleAdminObject.getSite());
		setRoleType(roleAdminObject.getRoleType());
		setHidden(roleAdminObject.isHidden());
	}
}
