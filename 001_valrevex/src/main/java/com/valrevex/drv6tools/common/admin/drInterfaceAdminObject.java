package com.valrevex.drv6tools.common.admin;

import com.valrevex.drv6tools.common.drAdminTypesEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;

import java.util.ArrayList;
import java.util.HashMap;

import matrix.db.BusinessInterface;
import matrix.db.BusinessInterfaceList;
import matrix.util.MatrixException;

/**
 * This class is for managing MQL interfaces.
 */
public class drInterfaceAdminObject extends drAdminObject {
	// Interface Basics
	private String description;
	private String parent;
	private boolean hidden;
	private boolean _abstract;
	private ArrayList<String> attributes = new ArrayList<String>();
	private ArrayList<String> allowedTypes = new ArrayList<String>();
	private ArrayList<String> allowedRelationships = new ArrayList<String>();
	/**
	 * This flag is static and shared by all instances. It controls whether retrieve also loads
	 * property values.
	 */
	private static boolean includeProperty = false;

	/**
	 * Interface constructor.
	 * 
	 * @param description Interface description provided when creating an interface.
	 * @param parent      Parent interface.
	 * @param hidden      Whether the interface is hidden.
	 * @param _abstract   Whether the interface is abstract.
	 * @param name        Interface name.
	 */
	public drInterfaceAdminObject(String description, String parent, boolean hidden, boolean _abstract, String name) {
		super(name);
		this.description = description;
		this.parent = parent;
		this.hidden = hidden;
		this._abstract = _abstract;
	}

	/**
	 * Get the interface's description.
	 * 
	 * @return Interface description.
	 */
	public String getDescription() {
		// A null description is replaced with "" and stored, so callers never receive null.
		if (description == null) {
			description = "";
		}
		return description;
	}

	/**
	 * Set the interface's description to input description string.
	 * 
	 * @param description The interface's desired description.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Get the interface's parent interface.
	 * 
	 * @return The interface's parent.
	 */
	public String getParent() {
		// A null parent is replaced with "" and stored. An empty parent means the interface has no
		// parent.
		if (parent == null) {
			parent = "";
		}
		return parent;
	}

	/**
	 * Set the interface's parent interface to input parent.
	 * 
	 * @param parent Interface parent.
	 */
	public void setParent(String parent) {
		this.parent = parent;
	}

	/**
	 * Get the interface's hidden status
	 * 
	 * @return Whether the interface is hidden or not.
	 */
	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Set the interface's hidden status to the input hidden status.
	 * 
	 * @param hidden Whether interface is to be hidden.
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Gets whether detailed property information should be included.
	 * 
	 * @return Include property flag.
	 */
	public static boolean isIncludeProperty() {
		return includeProperty;
	}

	/**
	 * Sets whether detailed property information should be included.
	 * 
	 * @param includeProperty True to include full property list.
	 */
	public static void setIncludeProperty(boolean includeProperty) {
		drInterfaceAdminObject.includeProperty = includeProperty;
	}

	/**
	 * Get whether the interface is abstract or not.
	 * 
	 * @return Whether the interface is abstract or not.
	 */
	public boolean isAbstract() {
		return _abstract;
	}

	/**
	 * Set whether the interface is abstract or not to the input.
	 * 
	 * @param _abstract Set whether the interface is abstract or not.
	 */
	public void setAbstract(boolean _abstract) {
		this._abstract = _abstract;
	}

	/**
	 * Returns a string list of the interface's attributes.
	 * 
	 * @return Attributes list.
	 */
	public ArrayList<String> getAttributes() {
		// The list is re-created if a setter stored null, so this getter never returns null.
		if (attributes == null) {
			attributes = new ArrayList<String>();
		}
		return attributes;
	}

	/**
	 * Sets a general string list that will be used to set interface attributes.
	 * 
	 * @param attributes Attributes desired for the interface.
	 */
	public void setAttributes(ArrayList<String> attributes) {
		this.attributes = attributes;
	}

	/**
	 * Throws IndexOutOfBoundsException when i is outside 0 to size-1.
	 */
	public String getAttribute(int i) {
		return getAttributes().get(i);
	}

	/**
	 * Returns the list of allowed types.
	 * 
	 * @return Allowed types list.
	 */
	public ArrayList<String> getAllowedTypes() {
		if (allowedTypes == null) {
			allowedTypes = new ArrayList<String>();
		}
		return allowedTypes;
	}

	/**
	 * Sets the list of allowed types, used for establishing the types that have
	 * this interface.
	 * 
	 * @param allowedTypes Allowed types list.
	 */
	public void setAllowedTypes(ArrayList<String> allowedTypes) {
		this.allowedTypes = allowedTypes;
	}

	/**
	 * Returns the list of allowed relationships on the interface.
	 * 
	 * @return Allowed Relationship list.
	 */
	public ArrayList<String> getAllowedRelationships() {
		if (allowedRelationships == null) {
			allowedRelationships = new ArrayList<String>();
		}
		return allowedRelationships;
	}

	/**
	 * Sets the list of relationships allowed on this interface.
	 * 
	 * @param allowedRelationships Allowed relationships list.
	 */
	public void setAllowedRelationships(ArrayList<String> allowedRelationships) {
		this.allowedRelationships = allowedRelationships;
	}

	/**
	 * Creates an interface admin object from a database representation.
	 * 
	 * @param context       Data base context to get info.
	 * @param interfaceName Interface to create the in-memory representation of.
	 * @return In memory version of interface from database.
	 * @throws MatrixException
	 * @throws drApplicationException
	 */
	public static drInterfaceAdminObject retrieve(drContext context, String interfaceName)
			throws MatrixException, drApplicationException {
		// The four selectables come back together in one query. "derived" carries the parent
		// interface name.
		String selectables[] = { "hidden", "description", "abstract", "derived" };
		HashMap<String, String> results = drAdminObject.selectMqlCommandWithResults(context, "interface", interfaceName,
				selectables, "#split#");
		// Boolean.parseBoolean yields false for null or any text other than "true" in any case, so
		// a missing key reads as false.
		boolean hidden = Boolean.parseBoolean(results.get("hidden"));
		String description = results.get("description");
		boolean _abstract = Boolean.parseBoolean(results.get("abstract"));
		String parent = results.get("derived");
		drInterfaceAdminObject interfaceAdminObject = new drInterfaceAdminObject(description, parent, hidden, _abstract,
				interfaceName);
		// Allowed types and relationships are each read with a separate print command that uses
		// "|" as the dump separator. The split pattern escapes the pipe because it is a regex
		// metacharacter.
		ArrayList<String> types = context.getResultFromMQLCommandAsList(
				"print interface \"" + interfaceName + "\" select type dump |", "\\|", false);
		ArrayList<String> relationships = context.getResultFromMQLCommandAsList(
				"print interface \"" + interfaceName + "\" select relationship dump |", "\\|", false);
		ArrayList<String> newAttributes = drRelationshipAdminObject.retrieveAttributeNames(context, "interface",
				interfaceName);
		interfaceAdminObject.setAttributes(newAttributes);
		interfaceAdminObject.setAllowedTypes(types);
		interfaceAdminObject.setAllowedRelationships(relationships);
		String symbolicName = drAdminObject.fetchSymbolicNameFromDb(context, interfaceName,
				drAdminTypesEnum.interfaceType);
		// When the database has no stored symbolic name, one is derived from the interface name
		// with every whitespace character stripped. For example, "My Iface" becomes
		// "interface_MyIface".
		if (symbolicName.equals("")) {
			symbolicName = "interface_" + interfaceName;
			symbolicName = symbolicName.replaceAll("\\s", "");
		}
		interfaceAdminObject.setSymbolicName(symbolicName);
		// Property values are fetched only while the class-wide static flag is set, so the setting
		// applies to every retrieval in the process, not to a single object.
		if(includeProperty) {
			ArrayList<drPropertyAdminObject> properties = drAdminObject.getPropertyValues(context, "interface",
					interfaceName, "#SPLIT#");
			interfaceAdminObject.setPropertyValues(properties);
		}
		return interfaceAdminObject;
	}

	/**
	 * Returns an array list of interfaces from a database.
	 * 
	 * @param context Database context.
	 * @return All interfaces in the database.
	 * @throws MatrixException
	 * @throws drApplicationException
	 */
	public static ArrayList<drInterfaceAdminObject> retrieve(drContext context)
			throws MatrixException, drApplicationException {
		ArrayList<drInterfaceAdminObject> adminObjects = new ArrayList<drInterfaceAdminObject>();
		// Every interface name returned here triggers a full single-interface retrieve, so each
		// interface costs several database queries.
		BusinessInterfaceList iList = BusinessInterface.getBusinessInterfaces(context.context, true);
		for (BusinessInterface busInterface : iList) {
			String interfaceName = busInterface.getName();
			drInterfaceAdminObject adminObject = retrieve(context, interfaceName);
			adminObjects.add(adminObject);
		}
		return adminObjects;
	}

	/**
	 * Adds an interface and generates a simple in memory object.
	 * 
	 * @param context     Database context.
	 * @param name        Interface name.
	 * @param description Interface description.
	 * @param parent      Interface parent.
	 * @param hidden      Interface hidden status.
	 * @param _abstract   Interface abstract status.
	 * @return The new in memory interface object.
	 */
	public static drInterfaceAdminObject addInterface(drContext context, String name, String description, String parent,
			boolean hidden, boolean _abstract) throws drApplicationException {
		StringBuilder mqlCommand = new StringBuilder();
		mqlCommand.append("escape add interface \"");
		mqlCommand.append(escape(name));
		mqlCommand.append("\" ");
		// Description and parent are written into the command only when they are non-empty.
		// Abstract and hidden are always written explicitly.
		if (description != null && description.isEmpty() == false) {
			mqlCommand.append(" description \"");
			mqlCommand.append(escape(description));
			mqlCommand.append("\" ");
		}
		if (parent != null && parent.isEmpty() == false) {
			mqlCommand.append(" derived \"");
			mqlCommand.append(escape(parent));
			mqlCommand.append("\" ");
		}
		mqlCommand.append(" abstract ");
		mqlCommand.append(Boolean.toString(_abstract));
		if (hidden) {
			mqlCommand.append(" hidden ");
		} else {
			mqlCommand.append(" !hidden ");
		}
		try {
			context.getResultFromMQLCommand(mqlCommand.toString());
			// The returned object holds only the basics. Its attribute, type and relationship
			// lists start empty, and no symbolic name is set here.
			return new drInterfaceAdminObject(description, parent, hidden, _abstract, name);
		} catch (drApplicationException ex) {
			throw new drApplicationException("Unable to add interface '" + name + "'\nError: " + ex.getMessage(), ex);
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to add interface '" + name + "'\nError: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Returns true when both lists have the same size and every entry of dbObject occurs somewhere
	 * in myObject. Order is ignored, but duplicates are counted only by size: ["a","a","b"] and
	 * ["a","b","b"] compare as equal. Null lists are not accepted.
	 */
	public boolean compareLists(ArrayList<String> myObject, ArrayList<String> dbObject) {
		if (myObject.size() != dbObject.size()) {
			return false;
		}

		// for each item in the database version, verify
		// it is present in this object
		for (int i = 0; i < myObject.size(); i++) {
			if (myObject.contains(dbObject.get(i)) == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Lists are compared as unordered collections through compareLists. The explicit size checks
	 * before each list comparison let a mismatch in any list size return early, before any
	 * contents are scanned.
	 */
	public boolean isEqualTo(drInterfaceAdminObject adminObject) {
		// The getters replace a null description or parent with "", so a null value and an empty
		// one compare as equal.
		if (!this.getDescription().equals(adminObject.getDescription())) {
			return false;
		} else if (this.isAbstract() != adminObject.isAbstract()) {
			return false;
		} else if (this.isHidden() != adminObject.isHidden()) {
			return false;
		} else if (!this.getParent().equals(adminObject.getParent())) {
			return false;
		} else if (this.getAllowedRelationships().size() != adminObject.getAllowedRelationships().size()) {
			return false;
		} else if (this.getAllowedTypes().size() != adminObject.getAllowedTypes().size()) {
			return false;
		} else if (this.getAttributes().size() != adminObject.getAttributes().size()) {
			return false;
		} else if (compareLists(this.getAttributes(), adminObject.getAttributes()) == false) {
			return false;
		} else if (compareLists(this.getAllowedRelationships(), adminObject.getAllowedRelationships()) == false) {
			return false;
		} else if (compareLists(this.getAllowedTypes(), adminObject.getAllowedTypes()) == false) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Check to see if an interface has been modified in the database
	 * 
	 * @param context Database context.
	 * @return True if the interface has been modified.
	 * @throws drApplicationException
	 */
	@Override
	public boolean hasBeenModified(drContext context) throws drApplicationException {
		try {
			// This is a fresh read from the database, compared field by field with this in-memory
			// object. Properties and the symbolic name are not part of the comparison.
			drInterfaceAdminObject adminObject = drInterfaceAdminObject.retrieve(context, super.getName());
			if (isEqualTo(adminObject) == false) {
				return true;
			} else {
				return false;
			}
		} catch (MatrixException ex) {
			throw new drApplicationException(
					"failed to check if interface " + this.getName() + " has been modified: " + ex.getMessage(), ex);
		} catch (drApplicationException ex) {
			throw new drApplicationException(
					"failed to check if interface " + this.getName() + " has been modified: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Return the admin type.
	 */
	@Override
	public String getAdminType() {
		return "interface";
	}

	/**
	 * Adds a list of attributes to the interface with a single command.
	 * Alternatively, individual attributes can be added individually.
	 * 
	 * @param context             Database context.
	 * @param attributesToBeAdded Attributes to be added.
	 * @throws drApplicationException
	 */
	public void addInterfaceAttributes(drContext context, ArrayList<String> attributesToBeAdded)
			throws drApplicationException {
		if (attributesToBeAdded != null && attributesToBeAdded.size() > 0) {
			StringBuilder mqlCommand = new StringBuilder();
			mqlCommand.append("escape modify interface \"");
			mqlCommand.append(escape(this.getName()));
			mqlCommand.append("\" ");
			for (String attribute : attributesToBeAdded) {
				// indexOf returns the first position of an equal string, so a name that appears
				// twice in the list gets the "add attribute" prefix again at its second position
				// instead of a comma. Only the first distinct entry starts the clause; the rest
				// are joined with ", ".
				if (attributesToBeAdded.indexOf(attribute) == 0) {
					mqlCommand.append("add attribute \"");
				} else {
					mqlCommand.append(", \"");
				}
				mqlCommand.append(escape(attribute));
				mqlCommand.append("\"");
			}
			try {
				context.getResultFromMQLCommand(mqlCommand.toString());
				// The in-memory list is updated only after the command succeeds, so a failed
				// command leaves this object unchanged.
				updateInMemoryAddInterfaceAttributes(attributesToBeAdded);
			} catch (drApplicationException ex) {
				throw new drApplicationException(
						"Unable to add attribute to interface: " + this.getName() + "'\nError: " + ex.getMessage(), ex);
			} catch (MatrixException ex) {
				throw new drApplicationException(
						"Unable to add attribute to interface: " + this.getName() + "'\nError: " + ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Appends the command that adds a list of attributes to the interface,
	 * without running it.
	 * 
	 * @param context             Database context.
	 * @param attributesToBeAdded Attributes to be added.
	 * @param mqlCommand          The command to append to.
	 * @throws drApplicationException
	 */
	public void addInterfaceAttributes(drContext context, ArrayList<String> attributesToBeAdded,
			StringBuilder mqlCommand) throws drApplicationException {
		if (attributesToBeAdded != null && attributesToBeAdded.size() > 0) {
			mqlCommand.append("escape modify interface \"");
			mqlCommand.append(escape(this.getName()));
			mqlCommand.append("\" ");
			for (String attribute : attributesToBeAdded) {
				// Same prefix rule as the executing overload: the first matching position opens
				// "add attribute", and every other entry is comma-joined onto that clause.
				if (attributesToBeAdded.indexOf(attribute) == 0) {
					mqlCommand.append("add attribute \"");
				} else {
					mqlCommand.append(", \"");
				}
				mqlCommand.append(escape(attribute));
				mqlCommand.append("\"");
			}
		}
	}

	/**
	 * Given a list of interface attributes, remove the interface attributes from
	 * the interface.
	 * 
	 * @param context                       Database context.
	 * @param interfaceAttributeRemovalList Interface attribute list to be removed.
	 * @throws drApplicationException
	 */
	public void removeInterfaceAttribute(drContext context, ArrayList<String> interfaceAttributeRemovalList)
			throws drApplicationException {
		if (interfaceAttributeRemovalList != null && interfaceAttributeRemovalList.size() > 0) {
			StringBuilder mqlCommand = new StringBuilder();
			mqlCommand.append("escape modify interface \"");
			mqlCommand.append(escape(this.getName()));
			mqlCommand.append("\" ");
			for (String attribute : interfaceAttributeRemovalList) {
				mqlCommand.append(" remove attribute \"");
				mqlCommand.append(escape(attribute));
				mqlCommand.append("\" ");
			}
			try {
				context.getResultFromMQLCommand(mqlCommand.toString());
				// Each removed name is dropped from memory only after the single combined command
				// has succeeded.
				for (String command : interfaceAttributeRemovalList) {
					removeInMemoryInterfaceAttribute(command);
				}
			} catch (drApplicationException ex) {
				throw new drApplicationException(
						"Unable to remove attribute from interface: " + this.getName() + "'\nError: " + ex.getMessage(),
						ex);
			} catch (MatrixException ex) {
				throw new drApplicationException(
						"Unable to remove attribute from interface: " + this.getName() + "'\nError: " + ex.getMessage(),
						ex);
			}
		}
	}

	/**
	 * Appends the command that removes a list of attributes from the interface,
	 * without running it.
	 * 
	 * @param context                       Database context.
	 * @param interfaceAttributeRemovalList Interface attribute list to be removed.
	 * @param mqlCommand                    The command to append to.
	 * @throws drApplicationException
	 */
	public void removeInterfaceAttribute(drContext context, ArrayList<String> interfaceAttributeRemovalList,
			StringBuilder mqlCommand) throws drApplicationException {
		if (interfaceAttributeRemovalList != null && interfaceAttributeRemovalList.size() > 0) {
			mqlCommand.append("escape modify interface \"");
			mqlCommand.append(escape(this.getName()));
			mqlCommand.append("\" ");
			for (String attribute : interfaceAttributeRemovalList) {
				mqlCommand.append(" remove attribute \"");
				mqlCommand.append(escape(attribute));
				mqlCommand.append("\" ");
			}
		}
	}

	/**
	 * Removes an attribute from an interface.
	 * 
	 * @param context       Database context.
	 * @param attributeName The attribute name to remove.
	 * @throws drApplicationException
	 */
	public void removeInterfaceAttribute(drContext context, String attributeName) throws drApplicationException {
		StringBuilder mqlCommand = new StringBuilder();
		mqlCommand.append("escape modify interface \"");
		mqlCommand.append(escape(this.getName()));
		mqlCommand.append("\" remove attribute \"");
		mqlCommand.append(escape(attributeName));
		mqlCommand.append("\"");
		try {
			context.getResultFromMQLCommand(mqlCommand.toString());
			removeInMemoryInterfaceAttribute(attributeName);
		} catch (MatrixException ex) {
			throw new drApplicationException(
					"Unable to remove attribute from interface: " + this.getName() + "\nError: " + ex.getMessage(), ex);
		} catch (drApplicationException ex) {
			throw new drApplicationException(
					"Unable to remove attribute from interface: " + this.getName() + "\nError: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Appends the command that removes an attribute from an interface, without
	 * running it.
	 * 
	 * @param context       Database context.
	 * @param attributeName The attribute name to remove.
	 * @param mqlCommand    The command to append to.
	 * @throws drApplicationException
	 */
	public void removeInterfaceAttribute(drContext context, String attributeName, StringBuilder mqlCommand)
			throws drApplicationException {
		mqlCommand.append("escape modify interface \"");
		mqlCommand.append(escape(this.getName()));
		mqlCommand.append("\" remove attribute \"");
		mqlCommand.append(escape(attributeName));
		mqlCommand.append("\"");
	}

	/**
	 * Check to see if an attribute is already listed on the interface.
	 * 
	 * @param attributeName Name of the attribute to check.
	 * @return True if the attribute is already listed on the interface.
	 */
	public boolean hasAttribute(String attributeName) {
		return getAttributes().contains(attributeName);
	}

	private void updateInMemoryAddInterfaceAttributes(ArrayList<String> attributesToBeAdded) {
		for (String attributeName : attributesToBeAdded) {
			// Only names not already present are added, which keeps the in-memory list free of
			// duplicates that the database would not report.
			if (this.getAttributes().contains(attributeName) == false) {
				this.getAttributes().add(attributeName);
			}
		}
	}

	/**
	 * Internal in memory method for removing attribute names to match what was
	 * set in the database.
	 * 
	 * @param attribute Attribute name to remove.
	 */
	private void removeInMemoryInterfaceAttribute(String attribute) {
		// ArrayList.remove(Object) removes only the first matching entry.
		if (this.hasAttribute(attribute)) {
			this.getAttributes().remove(attribute);
		}
	}

	/**
	 * Adds a list of allowed types to the interface with a single command.
	 * Alternatively, individual allowed types can be added individually.
	 * 
	 * @param context        Database context.
	 * @param typesToBeAdded Allowed types to be added.
	 * @throws drApplicationException
	 */
	public void addInterfaceAllowedTypes(drContext context, ArrayList<String> typesToBeAdded)
			throws drApplicationException {
		if (typesToBeAdded != null && typesToBeAdded.size() > 0) {
			StringBuilder mqlCommand = new StringBuilder();
			mqlCommand.append("escape modify interface \"");
			mqlCommand.append(escape(this.getName()));
			mqlCommand.append("\" ");
			for (String type : typesToBeAdded) {
				// The first entry opens the "add type" clause and later entries are
				// comma-separated. A repeated name resolves to index 0 through indexOf and opens
				// the clause again.
				if (typesToBeAdded.indexOf(type) == 0) {
					mqlCommand.append("add type \"");
				} else {
					mqlCommand.append(", \"");
				}
				mqlCommand.append(escape(type));
				mqlCommand.append("\"");
			}
			try {
				context.getResultFromMQLCommand(mqlCommand.toString());
				updateInMemoryAddInterfaceAllowedTypes(typesToBeAdded);
			} catch (drApplicationException ex) {
				throw new drApplicationException(
						"Unable to add type to interface: " + this.getName() + "'\nError: " + ex.getMessage(), ex);
			} catch (MatrixException ex) {
				throw new drApplicationException(
						"Unable to add type to interface: " + this.getName() + "'\nError: " + ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Appends the command that adds a list of allowed types to the interface,
	 * without running it.
	 * 
	 * @param context        Database context.
	 * @param typesToBeAdded Allowed types to be added.
	 * @param mqlCommand     The command to append to.
	 * @throws drApplicationException
	 */
	public void addInterfaceAllowedTypes(drContext context, ArrayList<String> typesToBeAdded, StringBuilder mqlCommand)
			throws drApplicationException {
		if (typesToBeAdded != null && typesToBeAdded.size() > 0) {
			mqlCommand.append("escape modify interface \"");
			mqlCommand.append(escape(this.getName()));
			mqlCommand.append("\" ");
			for (String type : typesToBeAdded) {
				if (typesToBeAdded.indexOf(type) == 0) {
					mqlCommand.append("add type \"");
				} else {
					mqlCommand.append(", \"");
				}
				mqlCommand.append(escape(type));
				mqlCommand.append("\"");
			}
		}
	}

	/**
	 * Removes a list of allowed types from the interface with a single command.
	 * Alternatively, individual allowed types can be removed individually.
	 * 
	 * @param context                         Database context.
	 * @param interfaceAllowedTypeRemovalList Allowed types to be removed.
	 * @throws drApplicationException
	 */
	public void removeInterfaceAllowedType(drContext context, ArrayList<String> interfaceAllowedTypeRemovalList)
			throws drApplicationException {
		if (interfaceAllowedTypeRemovalList != null && interfaceAllowedTypeRemovalList.size() > 0) {
			StringBuilder mqlCommand = new StringBuilder();
			mqlCommand.append("escape modify interface \"");
			mqlCommand.append(escape(this.getName()));
			mqlCommand.append("\" ");
			for (String type : interfaceAllowedTypeRemovalList) {
				mqlCommand.append(" remove type \"");
				mqlCommand.append(escape(type));
				mqlCommand.append("\" ");
			}
			try {
				context.getResultFromMQLCommand(mqlCommand.toString());
				for (String command : interfaceAllowedTypeRemovalList) {
					removeInMemoryInterfaceAllowedType(command);
				}
			} catch (drApplicationException ex) {
				throw new drApplicationException(
						"Unable to remove type from interface: " + this.getName() + "'\nError: " + ex.getMessage(), ex);
			} catch (MatrixException ex) {
				throw new drApplicationException(
						"Unable to remove type from interface: " + this.getName() + "'\nError: " + ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Appends the command that removes a list of allowed types from the
	 * interface, without running it.
	 * 
	 * @param context                         Database context.
	 * @param interfaceAllowedTypeRemovalList Allowed types to be removed.
	 * @param mqlCommand                      The command to append to.
	 * @throws drApplicationException
	 */
	public void removeInterfaceAllowedType(drContext context, ArrayList<String> interfaceAllowedTypeRemovalList,
			StringBuilder mqlCommand) throws drApplicationException {
		if (interfaceAllowedTypeRemovalList != null && interfaceAllowedTypeRemovalList.size() > 0) {
			mqlCommand.append("escape modify interface \"");
			mqlCommand.append(escape(this.getName()));
			mqlCommand.append("\" ");
			for (String type : interfaceAllowedTypeRemovalList) {
				mqlCommand.append(" remove type \"");
				mqlCommand.append(escape(type));
				mqlCommand.append("\" ");
			}
		}
	}

	/**
	 * Removes an allowed type from an interface.
	 * 
	 * @param context  Database context.
	 * @param typeName The allowed type to remove.
	 * @throws drApplicationException
	 */
	public void removeInterfaceAllowedType(drContext context, String typeName) throws drApplicationException {
		StringBuilder mqlCommand = new StringBuilder();
		mqlCommand.append("escape modify interface \"");
		mqlCommand.append(escape(this.getName()));
		mqlCommand.append("\" remove type \"");
		mqlCommand.append(escape(typeName));
		mqlCommand.append("\"");
		try {
			context.getResultFromMQLCommand(mqlCommand.toString());
			removeInMemoryInterfaceAllowedType(typeName);
		} catch (MatrixException ex) {
			throw new drApplicationException(
					"Unable to remove type from interface: " + this.getName() + "\nError: " + ex.getMessage(), ex);
		} catch (drApplicationException ex) {
			throw new drApplicationException(
					"Unable to remove type from interface: " + this.getName() + "\nError: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Appends the command that removes an allowed type from an interface,
	 * without running it.
	 * 
	 * @param context    Database context.
	 * @param typeName   The allowed type to remove.
	 * @param mqlCommand The command to append to.
	 * @throws drApplicationException
	 */
	public void removeInterfaceAllowedType(drContext context, String typeName, StringBuilder mqlCommand)
			throws drApplicationException {
		mqlCommand.append("escape modify interface \"");
		mqlCommand.append(escape(this.getName()));
		mqlCommand.append("\" remove type \"");
		mqlCommand.append(escape(typeName));
		mqlCommand.append("\"");
	}

	/**
	 * Check to see if a type is listed as an allowed type on the interface.
	 * 
	 * @param typeName The allowed type to check.
	 * @return True if the type is listed as an allowed type.
	 */
	public boolean hasAllowedType(String typeName) {
		return getAllowedTypes().contains(typeName);
	}

	private void updateInMemoryAddInterfaceAllowedTypes(ArrayList<String> typesToBeAdded) {
		for (String typeName : typesToBeAdded) {
			if (this.getAllowedTypes().contains(typeName) == false) {
				this.getAllowedTypes().add(typeName);
			}
		}
	}

	/**
	 * Internal in memory method for removing allowed type names to match what was
	 * set in the database.
	 * 
	 * @param type Allowed type to remove.
	 */
	private void removeInMemoryInterfaceAllowedType(String type) {
		if (this.hasAllowedType(type)) {
			this.getAllowedTypes().remove(type);
		}
	}

	/**
	 * Adds a list of allowed relationships to the interface with a single
	 * command. Alternatively, individual allowed relationships can be added
	 * individually.
	 * 
	 * @param context                Database context.
	 * @param relationshipsToBeAdded Allowed relationships to be added.
	 * @throws drApplicationException
	 */
	public void addInterfaceAllowedRelationships(drContext context, ArrayList<String> relationshipsToBeAdded)
			throws drApplicationException {
		if (relationshipsToBeAdded != null && relationshipsToBeAdded.size() > 0) {
			StringBuilder mqlCommand = new StringBuilder();
			mqlCommand.append("escape modify interface \"");
			mqlCommand.append(escape(this.getName()));
			mqlCommand.append("\" ");
			for (String relationship : relationshipsToBeAdded) {
				// The first entry opens the "add relationship" clause and later entries are
				// comma-separated. A repeated name resolves to index 0 through indexOf and opens
				// the clause again.
				if (relationshipsToBeAdded.indexOf(relationship) == 0) {
					mqlCommand.append("add relationship \"");
				} else {
					mqlCommand.append(", \"");
				}
				mqlCommand.append(escape(relationship));
				mqlCommand.append("\"");
			}
			try {
				context.getResultFromMQLCommand(mqlCommand.toString());
				updateInMemoryAddInterfaceAllowedRelationships(relationshipsToBeAdded);
			} catch (drApplicationException ex) {
				throw new drApplicationException(
						"Unable to add relationship to interface: " + this.getName() + "'\nError: " + ex.getMessage(),
						ex);
			} catch (MatrixException ex) {
				throw new drApplicationException(
						"Unable to add relationship to interface: " + this.getName() + "'\nError: " + ex.getMessage(),
						ex);
			}
		}
	}

	/**
	 * Appends the command that adds a list of allowed relationships to the
	 * interface, without running it.
	 * 
	 * @param context                Database context.
	 * @param relationshipsToBeAdded Allowed relationships to be added.
	 * @param mqlCommand             The command to append to.
	 * @throws drApplicationException
	 */
	public void addInterfaceAllowedRelationships(drContext context, ArrayList<String> relationshipsToBeAdded,
			StringBuilder mqlCommand) throws drApplicationException {
		if (relationshipsToBeAdded != null && relationshipsToBeAdded.size() > 0) {
			mqlCommand.append("escape modify interface \"");
			mqlCommand.append(escape(this.getName()));
			mqlCommand.append("\" ");
			for (String relationship : relationshipsToBeAdded) {
				if (relationshipsToBeAdded.indexOf(relationship) == 0) {
					mqlCommand.append("add relationship \"");
				} else {
					mqlCommand.append(", \"");
				}
				mqlCommand.append(escape(relationship));
				mqlCommand.append("\"");
			}
		}
	}

	/**
	 * Removes a list of allowed relationships from the interface with a single
	 * command. Alternatively, individual allowed relationships can be removed
	 * individually.
	 * 
	 * @param context                                 Database context.
	 * @param interfaceAllowedRelationshipRemovalList Allowed relationships to be
	 *                                                removed.
	 * @throws drApplicationException
	 */
	public void removeInterfaceAllowedRelationship(drContext context,
			ArrayList<String> interfaceAllowedRelationshipRemovalList) throws drApplicationException {
		if (interfaceAllowedRelationshipRemovalList != null && interfaceAllowedRelationshipRemovalList.size() > 0) {
			StringBuilder mqlCommand = new StringBuilder();
			mqlCommand.append("escape modify interface \"");
			mqlCommand.append(escape(this.getName()));
			mqlCommand.append("\" ");
			for (String relationship : interfaceAllowedRelationshipRemovalList) {
				mqlCommand.append(" remove relationship \"");
				mqlCommand.append(escape(relationship));
				mqlCommand.append("\" ");
			}
			try {
				context.getResultFromMQLCommand(mqlCommand.toString());
				for (String command : interfaceAllowedRelationshipRemovalList) {
					removeInMemoryInterfaceAllowedRelationship(command);
				}
			} catch (drApplicationException ex) {
				throw new drApplicationException(
						"Unable to remove relationship from interface: " + this.getName() + "'\nError: "
								+ ex.getMessage(),
						ex);
			} catch (MatrixException ex) {
				throw new drApplicationException(
						"Unable to remove relationship from interface: " + this.getName() + "'\nError: "
								+ ex.getMessage(),
						ex);
			}
		}
	}

	/**
	 * Appends the command that removes a list of allowed relationships from the
	 * interface, without running it.
	 * 
	 * @param context                                 Database context.
	 * @param interfaceAllowedRelationshipRemovalList Allowed relationships to be
	 *                                                removed.
	 * @param mqlCommand                              The command to append to.
	 * @throws drApplicationException
	 */
	public void removeInterfaceAllowedRelationship(drContext context,
			ArrayList<String> interfaceAllowedRelationshipRemovalList, StringBuilder mqlCommand)
			throws drApplicationException {
		if (interfaceAllowedRelationshipRemovalList != null && interfaceAllowedRelationshipRemovalList.size() > 0) {
			mqlCommand.append("escape modify interface \"");
			mqlCommand.append(escape(this.getName()));
			mqlCommand.append("\" ");
			for (String relationship : interfaceAllowedRelationshipRemovalList) {
				mqlCommand.append(" remove relationship \"");
				mqlCommand.append(escape(relationship));
				mqlCommand.append("\" ");
			}
		}
	}

	/**
	 * Removes an allowed relationship from an interface.
	 * 
	 * @param context          Database context.
	 * @param relationshipName The allowed relationship to remove.
	 * @throws drApplicationException
	 */
	public void removeInterfaceAllowedRelationship(drContext context, String relationshipName)
			throws drApplicationException {
		StringBuilder mqlCommand = new StringBuilder();
		mqlCommand.append("escape modify interface \"");
		mqlCommand.append(escape(this.getName()));
		mqlCommand.append("\" remove relationship \"");
		mqlCommand.append(escape(relationshipName));
		mqlCommand.append("\"");
		try {
			context.getResultFromMQLCommand(mqlCommand.toString());
			removeInMemoryInterfaceAllowedRelationship(relationshipName);
		} catch (MatrixException ex) {
			throw new drApplicationException(
					"Unable to remove relationship from interface: " + this.getName() + "\nError: " + ex.getMessage(),
					ex);
		} catch (drApplicationException ex) {
			throw new drApplicationException(
					"Unable to remove relationship from interface: " + this.getName() + "\nError: " + ex.getMessage(),
					ex);
		}
	}

	/**
	 * Appends the command that removes an allowed relationship from an
	 * interface, without running it.
	 * 
	 * @param context          Database context.
	 * @param relationshipName The allowed relationship to remove.
	 * @param mqlCommand       The command to append to.
	 * @throws drApplicationException
	 */
	public void removeInterfaceAllowedRelationship(drContext context, String relationshipName, StringBuilder mqlCommand)
			throws drApplicationException {
		mqlCommand.append("escape modify interface \"");
		mqlCommand.append(escape(this.getName()));
		mqlCommand.append("\" remove relationship \"");
		mqlCommand.append(escape(relationshipName));
		mqlCommand.append("\"");
	}

	/**
	 * Check to see if an allowed relationship is listed on the interface.
	 * 
	 * @param relationshipName The relationship name to check.
	 * @return True if the relationship is already listed on the interface.
	 */
	public boolean hasAllowedRelationship(String relationshipName) {
		return getAllowedRelationships().contains(relationshipName);
	}

	private void updateInMemoryAddInterfaceAllowedRelationships(ArrayList<String> relationshipsToBeAdded) {
		for (String relationshipName : relationshipsToBeAdded) {
			if (this.getAllowedRelationships().contains(relationshipName) == false) {
				this.getAllowedRelationships().add(relationshipName);
			}
		}
	}

	/**
	 * Internal in memory method for removing allowed relationship names to match
	 * what was set in the database.
	 * 
	 * @param relationship Allowed relationship name to remove.
	 */
	private void removeInMemoryInterfaceAllowedRelationship(String relationship) {
		if (this.hasAllowedRelationship(relationship)) {
			this.getAllowedRelationships().remove(relationship);
		}
	}

	/**
	 * Produce a copy of this interface's basics (name, description, parent,
	 * hidden and abstract status).
	 * 
	 * @return The copied interface.
	 */
	public drInterfaceAdminObject cloneInterface() {
		// The copy shares no lists with this object. Attributes, allowed types and relationships
		// are not copied and start empty.
		return new drInterfaceAdminObject(this.description, this.parent, this.hidden, this._abstract, this.getName());
	}

	/**
	 * Modify an interface's basic properties: description, parent, abstract and
	 * hidden status.
	 **/

	public void modifyBasics(drContext context, drInterfaceAdminObject interfaceAdminObject)
			throws drApplicationException {
		StringBuilder mqlCommand = new StringBuilder();
		boolean changed = false;

		// The command text is built whether or not anything differs. It is executed only when at
		// least one basic field has changed.
		changed = checkModifyBasics(mqlCommand, interfaceAdminObject, changed);
		if (changed) {
			try {
				context.getResultFromMQLCommand(mqlCommand.toString());
				// In-memory basics are updated only after the command succeeds, so this object
				// mirrors what is in the database.
				updateInMemoryInterfaceBasics(interfaceAdminObject);
			} catch (drApplicationException ex) {
				throw new drApplicationException("Unable to add interface '" + getName() + "'\nError: " + ex.getMessage(), ex);
			} catch (MatrixException ex) {
				throw new drApplicationException("Unable to add interface '" + getName() + "'\nError: " + ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Internal method for interface basic modification
	 * 
	 * @param mqlCommand           The mql command.
	 * @param interfaceAdminObject The modified interface.
	 * @param changed              True if the interface basics have changed.
	 * @return Updated True if the interface basics have changed.
	 */
	public boolean checkModifyBasics(StringBuilder mqlCommand, drInterfaceAdminObject interfaceAdminObject,
			boolean changed) {
		mqlCommand.append("escape modify interface \"");
		// The name comes from the target object, not from this one. Callers are expected to pass
		// an object for the same interface.
		mqlCommand.append(escape(interfaceAdminObject.getName()));
		mqlCommand.append("\" ");
		// The getters map null to "", so a change between null and empty produces no description
		// clause.
		if (this.getDescription().equals(interfaceAdminObject.getDescription()) == false) {
			mqlCommand.append(" description \"");
			mqlCommand.append(escape(interfaceAdminObject.getDescription()));
			mqlCommand.append("\" ");
			changed = true;
		}
		if (this.getParent().equals(interfaceAdminObject.getParent()) == false) {
			// An empty target parent removes the derivation instead of setting the parent to an
			// empty name.
			if (interfaceAdminObject.getParent().isEmpty()) {
				mqlCommand.append(" remove derived ");
			} else {
				mqlCommand.append(" derived \"");
				mqlCommand.append(escape(interfaceAdminObject.getParent()));
				mqlCommand.append("\" ");
			}
			changed = true;
		}
		if (interfaceAdminObject.isAbstract() != this.isAbstract()) {
			mqlCommand.append(" abstract ");
			mqlCommand.append(Boolean.toString(interfaceAdminObject.isAbstract()));
			changed = true;
		}
		if (this.isHidden() != interfaceAdminObject.isHidden()) {
			if (interfaceAdminObject.isHidden()) {
				mqlCommand.append(" hidden ");
			} else {
				mqlCommand.append(" !hidden ");
			}
			changed = true;
		}
		// The incoming flag is returned unchanged when nothing differs, so a caller can carry a
		// true result from earlier checks through this call.
		return changed;
	}

	/**
	 * Internal method for updating the in memory interface basics.
	 * 
	 * @param interfaceAdminObject The modified interface.
	 */
	private void updateInMemoryInterfaceBasics(drInterfaceAdminObject interfaceAdminObject) {
		this.setDescription(interfaceAdminObject.getDescription());
		this.setParent(interfaceAdminObject.getParent());
		this.setAbstract(interfaceAdminObject.isAbstract());
		this.setHidden(interfaceAdminObject.isHidden());
	}
}
