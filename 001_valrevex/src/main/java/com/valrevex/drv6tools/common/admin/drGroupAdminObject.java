/*
 * Models one group definition in the admin database and keeps a Java copy of it in step with what
 * MQL commands read and write. The static retrieve methods build objects by running one print
 * query per field. The instance methods change the group in two steps. Methods that take a
 * StringBuilder only append command text, so a caller can collect several changes into one script.
 * The other methods run the command at once and, only if it succeeds, apply the same change to the
 * in-memory fields. Those fields are then what later checks such as hasAssignment and hasChild
 * compare against.
 */
package com.valrevex.drv6tools.common.admin;

import com.valrevex.drv6tools.common.drAdminTypesEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import matrix.util.MatrixException;

public class drGroupAdminObject extends drUserAdminObject {
	private String description;
	private String parent;
	private String site;
	private boolean hidden;

	private ArrayList<String> assignments = new ArrayList<String>();
	private ArrayList<String> childNames = new ArrayList<String>();
	private HashMap<String, String> assignmentTypeMap = new HashMap<String, String>();

	/**
	 * Static, so one value is shared by every instance and every thread rather than held per
	 * group.
	 */
	private static boolean includeProperty;

	/**
	 * The basic fields are stored as given, so null is kept; the getters below turn it into "" on
	 * first read.
	 */
	public drGroupAdminObject(String description, String parent, String site, boolean hidden, String name) {
		super(name);
		this.description = description;
		this.parent = parent;
		this.site = site;
		this.hidden = hidden;
	}

	/**
	 * The first call replaces a null description with "" for good, so later code cannot tell an
	 * unset value from an empty one.
	 */
	public String getDescription() {
		if (description == null)
			description = "";
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getParent() {
		if (parent == null)
			parent = "";
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getSite() {
		if (site == null)
			site = "";
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public static boolean isIncludeProperty() {
		return includeProperty;
	}

	public static void setIncludeProperty(boolean includeProperty) {
		drGroupAdminObject.includeProperty = includeProperty;
	}

	/**
	 * Never returns null: a null list set through setAssignments is replaced with a new empty list
	 * on first read.
	 */
	public ArrayList<String> getAssignments() {
		if (assignments == null) {
			assignments = new ArrayList<String>();
		}
		return assignments;
	}

	public void setAssignments(ArrayList<String> assignments) {
		this.assignments = assignments;
	}

	public ArrayList<String> getChildNames() {
		if (childNames == null) {
			childNames = new ArrayList<String>();
		}
		return childNames;
	}

	public void setChildNames(ArrayList<String> childNames) {
		this.childNames = childNames;
	}

	public HashMap<String, String> getAssignmentTypeMap() {
		if (assignmentTypeMap == null)
			assignmentTypeMap = new HashMap<String, String>();
		return assignmentTypeMap;
	}

	public void setAssignmentTypeMap(HashMap<String, String> assignmentTypeMap) {
		this.assignmentTypeMap = assignmentTypeMap;
	}

	/**
	 * An assignment with no recorded type gives "", not null.
	 */
	public String getAssignmentType(String assignment) {
		if (getAssignmentTypeMap().get(assignment) != null) {
			return getAssignmentTypeMap().get(assignment);
		}
		return "";
	}

	/**
	 * Runs one print query and splits its output on "|". Only entries that begin with the group
	 * name are kept, with that prefix and surrounding spaces removed. For group "Eng", the entry
	 * "Eng Designer" becomes "Designer" and an entry "Sales X" is skipped. A MatrixException is
	 * rethrown as drApplicationException.
	 */
	public static ArrayList<String> getAssignments(drContext context, String name) throws drApplicationException {
		try {
			ArrayList<String> assignments = context.getResultFromMQLCommandAsList("escape print group \"" + escape(name) + "\" select assignment dump |", "\\|", false);
			ArrayList<String> toReturn = new ArrayList<String>();
			for (String assignment : assignments) {
				if (!assignment.startsWith(name))
					continue;
				assignment = assignment.substring(name.length());
				assignment = assignment.trim();
				toReturn.add(assignment);
			}
			return toReturn;
		} catch (MatrixException ex) {
			throw new drApplicationException(ex.getMessage(), ex);
		}
	}

	/**
	 * Each field costs a separate round trip to the database, followed by queries for assignments,
	 * children, assignment types, symbolic name and properties. The result is a complete snapshot
	 * of the stored group.
	 */
	public static drGroupAdminObject retrieve(drContext context, String name) throws drApplicationException, MatrixException {
		String description = context.getResultFromMQLCommand("escape print group \"" + escape(name) + "\" select description dump", false);
		String parent = context.getResultFromMQLCommand("escape print group \"" + escape(name) + "\" select parent dump", false);
		String site = context.getResultFromMQLCommand("escape print group \"" + escape(name) + "\" select site dump", false);
		// Boolean.parseBoolean gives true only for the text "true" in any letter case; any other
		// output, including empty, reads as not hidden.
		boolean hidden = Boolean.parseBoolean(context.getResultFromMQLCommand("escape print group \"" + escape(name) + "\" select hidden dump", false));

		ArrayList<String> assignments = drGroupAdminObject.getAssignments(context, name);
		ArrayList<String> childNames = context.getResultFromMQLCommandAsList("escape print group \"" + escape(name) + "\" select child dump |", "\\|", false);
		if (name.equals("Workspace")) {
			System.out.println("...");
		}
		HashMap<String, String> assignmentTypeMap = getAssignmentTypes(context, assignments, name);

		drGroupAdminObject groupObject = new drGroupAdminObject(description, parent, site, hidden, name);
		groupObject.setAssignmentTypeMap(assignmentTypeMap);
		groupObject.setAssignments(assignments);
		groupObject.setChildNames(childNames);
		String symbolicName = drAdminObject.fetchSymbolicNameFromDb(context, name, drAdminTypesEnum.group);
		// When no symbolic name is stored, one is built from the group name with all whitespace
		// removed, so "Design Team" becomes "group_DesignTeam".
		if (symbolicName.equals("")) {
			symbolicName = "group_" + name;
			symbolicName = symbolicName.replaceAll("\\s", "");
		}
		groupObject.setSymbolicName(symbolicName);
		// Property values are read with "#SPLIT#" as the separator between fields.
		ArrayList<drPropertyAdminObject> propertyValues = drAdminObject.getPropertyValues(context, "group", name, "#SPLIT#");
		groupObject.setPropertyValues(propertyValues);
		return groupObject;
	}

	/**
	 * Retrieves every group named by "list group", one full retrieve per name. Any failure stops
	 * the loop and discards groups already read.
	 */
	public static ArrayList<drGroupAdminObject> retrieve(drContext context) throws drApplicationException, MatrixException {
		ArrayList<drGroupAdminObject> groupAdminObjects = new ArrayList<drGroupAdminObject>();
		ArrayList<String> names = context.getResultFromMQLCommandAsList("list group");
		for (int i = 0; i < names.size(); i++) {
			String name = names.get(i);
			groupAdminObjects.add(drGroupAdminObject.retrieve(context, name));
		}
		return groupAdminObjects;
	}

	/**
	 * Skips the description, parent and site clauses when the value is null or empty. The returned
	 * object holds only the values passed in: it has no symbolic name, assignments or children.
	 */
	public static drGroupAdminObject addGroup(drContext context, String description, String parent, String site, boolean hidden, String name) throws drApplicationException {
		StringBuilder mqlCommand = new StringBuilder();

		mqlCommand.append("escape add group \"").append(escape(name)).append("\" ");
		if (description != null && !description.isEmpty()) {
			mqlCommand.append(" description \"").append(escape(description)).append("\" ");
		}
		if (parent != null && !parent.isEmpty()) {
			mqlCommand.append(" parent \"").append(escape(parent)).append("\" ");
		}
		if (site != null && !site.isEmpty()) {
			mqlCommand.append(" site \"").append(escape(site)).append("\" ");
		}
		// Hidden is always written out explicitly, so the new group never depends on the database
		// default.
		if (hidden) {
			mqlCommand.append(" hidden ");
		} else {
			mqlCommand.append(" !hidden ");
		}

		try {
			context.getResultFromMQLCommand(mqlCommand.toString());
			return new drGroupAdminObject(description, parent, site, hidden, name);
		} catch (drApplicationException ex) {
			throw new drApplicationException("Unable to add group: '" + name + "\nError: " + ex.getMessage(), ex);
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to add group: '" + name + "\nError: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Compares description, parent, site, assignments and children. The getters make null and ""
	 * count as equal here.
	 */
	public boolean isEqualTo(drGroupAdminObject adminObject) {
		if (!getDescription().equals(adminObject.getDescription())) {
			return false;
		}
		if (!getParent().equals(adminObject.getParent())) {
			return false;
		}
		if (!getSite().equals(adminObject.getSite())) {
			return false;
		}
		if (!compareLists(getAssignments(), adminObject.getAssignments())) {
			return false;
		}
		if (!compareLists(getChildNames(), adminObject.getChildNames())) {
			return false;
		}
		return true;
	}

	/**
	 * @param myObject first arraylist for comparison
	 * @param dbObject second arraylist for comparison
	 * @return true if both arraylist have same elements
	 */
	public boolean compareLists(ArrayList<String> myObject, ArrayList<String> dbObject) {
		// Order is ignored. Lists of different sizes are unequal at once; otherwise each element
		// of dbObject must appear somewhere in myObject.
		if (myObject.size() != dbObject.size())
			return false;
		for (int i = 0; i < myObject.size(); i++) {
			if (!myObject.contains(dbObject.get(i)))
				return false;
		}
		return true;
	}

	@Override
	public boolean hasBeenModified(drContext context) throws drApplicationException {
		try {
			drGroupAdminObject dbObject = drGroupAdminObject.retrieve(context, this.getName());

			if (this.isEqualTo(dbObject)) {
				return false;
			} else {
				return true;
			}
		} catch (drApplicationException ex) {
			throw new drApplicationException("failed to check if group " + this.getName() + " has been modified: " + ex.getMessage(), ex);
		} catch (MatrixException ex) {
			throw new drApplicationException("failed to check if group " + this.getName() + " has been modified: " + ex.getMessage(), ex);
		}
	}

	@Override
	public String getAdminType() {
		return "group";
	}

	public boolean hasAssignment(String assignmentName) {
		return getAssignments().contains(assignmentName);
	}

	/**
	 * Builds the remove command through the overload below and runs it as its own command.
	 */
	public void removeAssignmentFromGroup(drContext context, String assignmentName, String assignmentType) throws drApplicationException {
		StringBuilder mqlCommand = new StringBuilder();
		removeAssignmentFromGroup(context, assignmentName, assignmentType, mqlCommand);

		try {
			context.getResultFromMQLCommand(mqlCommand.toString());
			// The in-memory assignment and its type are dropped only after the command succeeds,
			// so a failed call leaves this object unchanged.
			removeInMemoryGroupAssignment(assignmentName);
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to remove objectAccess from group: " + this.getName() + "\nError: " + ex.getMessage(), ex);
		} catch (drApplicationException ex) {
			throw new drApplicationException("Unable to remove objectAccess from group: " + this.getName() + "\nError: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Only appends text to mqlCommand and neither runs it nor touches in-memory state. The group
	 * name and assignment name are escaped and quoted.
	 */
	public void removeAssignmentFromGroup(drContext context, String assignmentName, String assignmentType, StringBuilder mqlCommand) throws drApplicationException {
		mqlCommand.append("escape modify group \"");
		mqlCommand.append(escape(this.getName()));
		mqlCommand.append("\" remove assign ");
		mqlCommand.append(assignmentType);
		mqlCommand.append(" \"");
		mqlCommand.append(escape(assignmentName));
		mqlCommand.append("\"");
	}

	private void removeInMemoryGroupAssignment(String assignmentName) {
		getAssignments().remove(assignmentName);
		getAssignmentTypeMap().remove(assignmentName);
	}

	/**
	 * Collects every missing assignment into a single modify command and runs it only when at
	 * least one clause was added.
	 */
	public void saveAssignments(drContext context, HashMap<String, String> assignmentsToBeAdded) throws drApplicationException {
		boolean modified = false;
		StringBuilder mqlCommand = new StringBuilder();
		modified = checkSaveAssignments(mqlCommand, assignmentsToBeAdded, modified);

		try {
			if (modified) {
				context.getResultFromMQLCommand(mqlCommand.toString(), false);

				// Every entry is passed on, but updateInMemoryGroupAssignment skips names already
				// present, so entries already held are not added twice.
				for (Map.Entry<String, String> entrySet : assignmentsToBeAdded.entrySet()) {
					String assignmentName = entrySet.getKey();
					String assignmentType = entrySet.getValue();
					updateInMemoryGroupAssignment(assignmentName, assignmentType);
				}
			}
		} catch (drApplicationException ex) {
			throw new drApplicationException("failed to modify group " + this.getName() + ": " + ex.getMessage(), ex);
		} catch (MatrixException ex) {
			throw new drApplicationException("failed to modify group " + this.getName() + ": " + ex.getMessage(), ex);
		}
	}

	/**
	 * Appends an assign clause for each assignment the group does not have yet.
	 * @return true if at least one assignment was added to the command
	 */
	public boolean checkSaveAssignments(StringBuilder mqlCommand, HashMap<String, String> assignmentsToBeAdded, boolean modified) {
		// Built in a separate buffer so that mqlCommand is untouched when nothing is missing. A
		// caller passing modified as true still gets the bare header appended.
		StringBuilder tempQuery = new StringBuilder();
		tempQuery.append("escape modify group \"");
		tempQuery.append(escape(this.getName()));
		tempQuery.append("\" ");

		for (Map.Entry<String, String> entrySet : assignmentsToBeAdded.entrySet()) {
			String name = entrySet.getKey();
			String type = entrySet.getValue();
			// Checked against the in-memory list, so the result is only right if this object
			// reflects the stored group.
			if (!this.hasAssignment(name)) {
				tempQuery.append(" assign ");
				tempQuery.append(type);
				tempQuery.append(" \"");
				tempQuery.append(escape(name));
				tempQuery.append("\" ");
				modified = true;
			}
		}
		if (modified) {
			mqlCommand.append(tempQuery.toString());
		}
		return modified;
	}

	/**
	 * Runs one command per entry. If one fails, the removals before it stay applied both in the
	 * database and in memory.
	 */
	public void removeAssignmentsFromGroup(drContext context, HashMap<String, String> groupAssignmentRemoveListWithOverlay) throws drApplicationException {
		for (Map.Entry<String, String> entrySet : groupAssignmentRemoveListWithOverlay.entrySet()) {
			String assignmentName = entrySet.getKey();
			String assignmentType = entrySet.getValue();
			removeAssignmentFromGroup(context, assignmentName, assignmentType);
		}
	}

	/**
	 * Only adds commands to the script: each removal is followed by ";" so that several can run in
	 * one batch.
	 */
	public void analyzeRemoveAssignmentsFromGroup(drContext context, HashMap<String, String> groupAssignmentRemoveListWithOverlay, StringBuilder mqlCommand) throws drApplicationException {
		for (Map.Entry<String, String> entrySet : groupAssignmentRemoveListWithOverlay.entrySet()) {
			String assignmentName = entrySet.getKey();
			String assignmentType = entrySet.getValue();
			removeAssignmentFromGroup(context, assignmentName, assignmentType, mqlCommand);
			mqlCommand.append(";");
		}
	}

	/**
	 * Keeps the list and the type map in step; an assignment that is already present keeps its
	 * recorded type.
	 */
	private void updateInMemoryGroupAssignment(String assignmentName, String assignmentType) {
		if (!this.hasAssignment(assignmentName)) {
			getAssignments().add(assignmentName);
			getAssignmentTypeMap().put(assignmentName, assignmentType);
		}
	}

	/**
	 * Does nothing for a null or empty list. Otherwise all children are added in one command, and
	 * memory is updated only after it succeeds.
	 */
	public void addGroupChildrens(drContext context, ArrayList<String> childrensToBeAdded) throws drApplicationException {
		StringBuilder mqlCommand = new StringBuilder();
		if (childrensToBeAdded != null && !childrensToBeAdded.isEmpty()) {
			this.addGroupChildrens(context, childrensToBeAdded, mqlCommand);
			try {
				context.getResultFromMQLCommand(mqlCommand.toString());
				this.updateInMemoryChildren(childrensToBeAdded);
			} catch (drApplicationException e) {
				throw new drApplicationException("Unable to modify children on group '" + this.getName() + "'\nError:" + e.getMessage(), e);
			} catch (MatrixException e) {
				throw new drApplicationException("Unable to modify children on group '" + this.getName() + "'\nError:" + e.getMessage(), e);
			}
		}
	}

	/**
	 * Create query for add group Children.
	 */
	public void addGroupChildrens(drContext context, ArrayList<String> childrensToBeAdded, StringBuilder mqlCommand) throws drApplicationException {
		// Children are comma-separated with no comma after the last, so ["A", "B"] appends "child
		// A, B ". Child names are escaped but not quoted.
		if (childrensToBeAdded != null && !childrensToBeAdded.isEmpty()) {
			mqlCommand.append("escape modify group \"").append(escape(this.getName())).append("\" child ");
			for (String child : childrensToBeAdded) {
				mqlCommand.append(escape(child));
				if (childrensToBeAdded.indexOf(child) != childrensToBeAdded.size() - 1)
					mqlCommand.append(",");
				mqlCommand.append(" ");
			}
		}
	}

	/**
	 * Same pattern as addGroupChildrens: it skips a null or empty list, runs one command and then
	 * removes the children from memory.
	 */
	public void removeGroupChildren(drContext context, ArrayList<String> groupChildrenRemovalList) throws drApplicationException {
		StringBuilder mqlCommand = new StringBuilder();
		if (groupChildrenRemovalList != null && !groupChildrenRemovalList.isEmpty()) {
			this.removeGroupChildren(context, groupChildrenRemovalList, mqlCommand);
			try {
				context.getResultFromMQLCommand(mqlCommand.toString());
				removeFromMemoryChildren(groupChildrenRemovalList);
			} catch (drApplicationException e) {
				throw new drApplicationException("Unable to modify children on group '" + this.getName() + "'\nError:" + e.getMessage(), e);
			} catch (MatrixException e) {
				throw new drApplicationException("Unable to modify children on group '" + this.getName() + "'\nError:" + e.getMessage(), e);
			}

		}
	}

	/**
	 * Appends "remove child" with the same comma layout as the add form; nothing runs here.
	 */
	public void removeGroupChildren(drContext context, ArrayList<String> groupChildrenRemovalList, StringBuilder mqlCommand) throws drApplicationException {
		if (groupChildrenRemovalList != null && !groupChildrenRemovalList.isEmpty()) {
			mqlCommand.append("escape modify group \"").append(escape(this.getName())).append("\" remove child ");
			for (String child : groupChildrenRemovalList) {
				mqlCommand.append(escape(child));
				if (groupChildrenRemovalList.indexOf(child) != groupChildrenRemovalList.size() - 1)
					mqlCommand.append(",");
				mqlCommand.append(" ");
			}
		}
	}

	/**
	 * Wraps a single child name in a one-element list and reuses the list form.
	 */
	public void removeGroupChildren(drContext context, String childrenName) throws drApplicationException {
		ArrayList<String> childName = new ArrayList<String>();
		childName.add(childrenName);
		removeGroupChildren(context, childName);
	}

	public void analyzeRemoveGroupChildren(drContext context, String childrenName, StringBuilder mqlCommand) throws drApplicationException {
		ArrayList<String> childName = new ArrayList<String>();
		childName.add(childrenName);
		removeGroupChildren(context, childName, mqlCommand);
		// The one-element list always makes removeGroupChildren append text, so the separator
		// follows each removal and commands can be chained.
		if(mqlCommand.length()>0) {
			mqlCommand.append(";");
		}
	}

	public boolean hasChild(String childrenName) {
		return getChildNames().contains(childrenName);
	}

	/**
	 * Skips names that are already children, so the in-memory list holds no duplicates from this
	 * path.
	 */
	private void updateInMemoryChildren(ArrayList<String> childrensToBeAdded) {
		for (String child : childrensToBeAdded) {
			if (!this.hasChild(child)) {
				getChildNames().add(child);
			}
		}
	}

	/**
	 * Removes the first match of each name; names that are not children are ignored.
	 */
	private void removeFromMemoryChildren(ArrayList<String> groupChildrenRemovalList) {
		for (String child : groupChildrenRemovalList) {
			if (this.hasChild(child)) {
				getChildNames().remove(child);
			}
		}
	}

	/**
	 * Add mql and modify querry for modify basics on group.
	 */
	public void modifyBasics(drContext context, drGroupAdminObject groupAdminObject) throws drApplicationException {
		boolean modified = false;
		StringBuilder mqlCommand = new StringBuilder();
		// The builder gets the header even when nothing differs; it is only run when modified is
		// true.
		modified = checkModifyBasics(mqlCommand, groupAdminObject, modified);

		try {
			if (modified) {
				context.getResultFromMQLCommand(mqlCommand.toString());
				// Memory takes the other object's values only after the database change succeeds.
				updateInMemoryGroupBasics(groupAdminObject);
			}
		} catch (drApplicationException ex) {
			throw new drApplicationException("Unable to add group: '" + groupAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to add group: '" + groupAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Starts the command unconditionally; the caller must run it only when true is returned. A
	 * null description or parent on the other object leaves that field unchanged.
	 */
	public boolean checkModifyBasics(StringBuilder mqlCommand, drGroupAdminObject groupAdminObject, boolean modified) {
		mqlCommand.append("escape modify group \"");
		mqlCommand.append(escape(groupAdminObject.getName()));
		mqlCommand.append("\" ");
		// The raw field is read before the getter, because the getter would turn null into "". A
		// null on the other object therefore means "leave unchanged", while "" means "set empty".
		if (groupAdminObject.description != null && !this.getDescription().equals(groupAdminObject.getDescription())) {
			modified = true;
			mqlCommand.append(" description \"");
			mqlCommand.append(escape(groupAdminObject.getDescription()));
			mqlCommand.append("\" ");
		}
		if (groupAdminObject.parent != null && !this.getParent().equals(groupAdminObject.getParent())) {
			// An explicit empty parent clears the parent with "remove parent" instead of setting
			// an empty name.
			if (groupAdminObject.getParent().isEmpty()) {
				modified = true;
				mqlCommand.append(" remove parent ");
			} else {
				modified = true;
				mqlCommand.append(" parent \"");
				mqlCommand.append(escape(groupAdminObject.getParent()));
				mqlCommand.append("\" ");
			}
		}
		if (groupAdminObject.getSite() != null && !this.getSite().equals(groupAdminObject.getSite())) {
			modified = true;
			mqlCommand.append(" site \"");
			mqlCommand.append(escape(groupAdminObject.getSite()));
			mqlCommand.append("\" ");
		}
		// Hidden has no null state, so any difference always produces a clause.
		if (this.isHidden() != groupAdminObject.isHidden()) {
			modified = true;
			if (groupAdminObject.isHidden()) {
				mqlCommand.append(" hidden ");
			} else {
				mqlCommand.append(" !hidden ");
			}

		}
		return modified;
	}

	/**
	 * Copies only the basic fields, with nulls kept as they are. The copy starts with empty
	 * assignments, children and type map, and no symbolic name or properties.
	 */
	public drGroupAdminObject cloneGroup() {
		return new drGroupAdminObject(this.description, this.parent, this.site, this.hidden, super.getName());
	}

	/**
	 * Update In Memory Group Basics.
	 */
	private void updateInMemoryGroupBasics(drGroupAdminObject groupAdminObject) {
		// Copies through the other object's getters, so a null field there becomes "" here.
		this.setDescription(groupAdminObject.getDescription());
		this.setParent(groupAdminObject.getParent());
		this.setSite(groupAdminObject.getSite());
		this.setHidden(groupAdminObject.isHidden());
	}

}
