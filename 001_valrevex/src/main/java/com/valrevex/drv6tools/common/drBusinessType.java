/*
 * Wraps one Matrix business type by name. The constructors eagerly load its first parent name and
 * its attribute list. The BusinessType handle, policy list, ancestor chain, attribute lookup map
 * and attribute name list are built on first request and then cached. Ancestor lookups ask the
 * shared drContext for the parent's wrapper and recurse, so each type in a chain fills its own
 * cache. Attribute checks accept a fixed set of basic object fields as well as the type's own
 * attributes.
 */
package com.valrevex.drv6tools.common;

import com.valrevex.drv6tools.debug.drLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import matrix.db.BusinessType;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.apache.log4j.Logger;

public class drBusinessType {
	private drContext drContext;
	private BusinessType businessType;
	private drAttributeTypes attributes;
	private ArrayList<String> attributeNameList;
	private HashMap<String, drAttributeType> attributesDictionary;
	private drPolicies policies;
	private String name = "";
	/**
	 * Name of the first parent Matrix reports, or empty when there is none or the type lists
	 * itself as its parent.
	 */
	private String parent = "";
	/**
	 * Ancestor names, nearest first; stays null until getParentTypes fills it.
	 */
	private ArrayList<String> parentTypes;
	final protected Logger log = drLogger.getLogger(this.getClass());

	public String getName() {
		return name;
	}

	public drContext drContext() {
		return this.drContext;
	}

	protected void setdrContext(drContext dContext) {
		this.drContext = dContext;
	}

	/**
	 * Leaves name and parent empty and the context, BusinessType and attribute list null;
	 * setdrContext and setBusinessType are the protected setters for filling them in.
	 */
	protected drBusinessType() {

	}

	protected drBusinessType(drContext drContext, String typeName) throws drApplicationException {
		this.drContext = drContext;
		this.name = typeName;
		// The BusinessType is created in the context's vault, the same vault getBusinessType uses
		// when it has to create one.
		businessType = new BusinessType(this.getName(), drContext.context.getVault());
		if (businessType != null) {
			try {
				// Only the first entry of the parents list is kept. A null entry, or one equal to
				// this type's own name, becomes empty, which getParentType reads as having no
				// parent.
				StringList parents = businessType.getParents(drContext.context);
				if (parents != null) {
					if (parents.size() > 0) {
						parent = parents.get(0);
						if (parent != null) {
							if (parent.equals(name)) {
								parent = "";
							}
						} else {
							parent = "";
						}
					}
				}
				// Any failure here, from Matrix or elsewhere, is wrapped in drApplicationException
				// with the cause kept.
				setAttributes(new drAttributeTypes(drContext, this.getName(), "type"));
			} catch (Exception e) {
				throw new drApplicationException("Problem occured setting attribute list in businessType: " + e.getMessage(), e);
			}
		} else {
			throw new drApplicationException("Failed to get businessType object from matrix using name " + this.getName());
		}
	}

	/**
	 * Takes the name from an existing BusinessType but does not store that object, so
	 * getBusinessType later creates its own from the name.
	 */
	public drBusinessType(drContext drContext, BusinessType businessType) throws drApplicationException {
		this.drContext = drContext;
		if (businessType != null) {
			this.name = businessType.getName();
			try {
				StringList parents = businessType.getParents(drContext.context);
				if (parents != null) {
					if (parents.size() > 0) {
						parent = parents.get(0);
						if (parent != null) {
							if (parent.equals(name)) {
								parent = "";
							}
						} else {
							parent = "";
						}
					}
				}
				setAttributes(new drAttributeTypes(drContext, this.getName(), "type"));
			} catch (Exception e) {
				throw new drApplicationException("Problem occured setting attribute list in businessType: " + e.getMessage(), e);
			}
		} else {
			throw new drApplicationException("Failed to get businessType object from matrix. businessType object passed into constructor is null");
		}
	}

	/**
	 * Shares, rather than copies, the other object's attribute list, name list, dictionary and
	 * ancestor list, so a change to one shows in both. The BusinessType and policies are left null
	 * and are rebuilt on demand under the new context.
	 */
	public drBusinessType(drContext drContext, drBusinessType typeObj) throws drApplicationException {
		this.drContext = drContext;
		this.attributes = typeObj.attributes;
		this.attributeNameList = typeObj.attributeNameList;
		this.attributesDictionary = typeObj.attributesDictionary;
		this.name = typeObj.name;
		this.parent = typeObj.parent;
		this.parentTypes = typeObj.parentTypes;
	}

	public BusinessType getBusinessType() {
		if (businessType == null) {
			businessType = new BusinessType(this.getName(), drContext().context.getVault());
		}
		return businessType;
	}

	protected void setBusinessType(BusinessType businessType) {
		this.businessType = businessType;
	}

	/**
	 * Built once and cached. For C whose parent is B, whose parent is A, C yields [B, A]: the
	 * parent first, then the list the parent computes for itself.
	 */
	public ArrayList<String> getParentTypes() throws drApplicationException {
		if (parentTypes == null) {
			parentTypes = new ArrayList<String>();
			// Skips the recursion when the parent resolves to this same name, which would
			// otherwise loop forever.
			if (getParentType() != null && !this.getName().equals(getParentType().getName())) {
				parentTypes.add(getParent());
				ArrayList<String> parentParentTypes = getParentType().getParentTypes();
				if (parentParentTypes != null && !parentParentTypes.isEmpty()) {
					parentTypes.addAll(parentParentTypes);
				}
			}
		}
		return parentTypes;
	}

	/**
	 * Matches names in the ancestor chain case-sensitively. The type's own name is not in that
	 * chain, so a type is not a parent of itself.
	 */
	public boolean isParentOfType(String parentType) throws drApplicationException {
		if (getParentTypes().contains(parentType))
			return true;
		else
			return false;
	}

	/**
	 * Fetched once, then cached; a MatrixException is wrapped in drApplicationException.
	 */
	public drPolicies getPolicies() throws drApplicationException {
		if (policies == null) {
			try {
				policies = new drPolicies(drContext(), getBusinessType().getPolicies(drContext().context));
			} catch (MatrixException ex) {
				throw new drApplicationException("Problem getting policies for type " + this.getName() + ": " + ex.getMessage(), ex);
			}
		}
		return policies;
	}

	public String getParent() {
		return parent;
	}

	/**
	 * An ancestor list that getParentTypes has already built is not cleared by this.
	 */
	public void setParent(String parent) {
		this.parent = parent;
	}

	/**
	 * Returns null for an empty parent name; otherwise the context resolves the name to a wrapper.
	 */
	public drBusinessType getParentType() throws drApplicationException {
		if (getParent() != null && !getParent().isEmpty()) {
			return drContext().getBusinessType(getParent());
		} else {
			return null;
		}
	}

	public drAttributeTypes getAttributes() {
		return attributes;
	}

	private void setAttributes(drAttributeTypes a) {
		attributes = a;
	}

	/**
	 * Keyed by attribute name. If two attributes share a name, the later one overwrites the
	 * earlier. The map is built once from getAttributes.
	 */
	public Map<String, drAttributeType> getAttributesDictionary() {
		if (attributesDictionary == null) {
			attributesDictionary = new HashMap<String, drAttributeType>();
			for (drAttributeType attr : this.getAttributes()) {
				attributesDictionary.put(attr.name, attr);
			}
		}
		return attributesDictionary;
	}

	public ArrayList<String> getAttributeNameList() {
		if (attributeNameList == null) {
			attributeNameList = new ArrayList<String>();
			for (drAttributeType attr : this.getAttributes()) {
				attributeNameList.add(attr.name);
			}
		}
		return attributeNameList;
	}

	/**
	 * The basic object fields are matched case-insensitively, so "name" and "NAME" both return
	 * true. attributeName must not be null, because it is the receiver of equalsIgnoreCase.
	 */
	public boolean HasAttribute(String attributeName) {
		if (attributeName.equalsIgnoreCase("objectID"))
			return true;
		if (attributeName.equalsIgnoreCase("Name"))
			return true;
		if (attributeName.equalsIgnoreCase("Revision"))
			return true;
		if (attributeName.equalsIgnoreCase("Majorrevision"))
			return true;
		if (attributeName.equalsIgnoreCase("Minorrevision"))
			return true;
		if (attributeName.equalsIgnoreCase("Description"))
			return true;
		if (attributeName.equalsIgnoreCase("Owner"))
			return true;
		if (attributeName.equalsIgnoreCase("Policy"))
			return true;
		if (attributeName.equalsIgnoreCase("Vault"))
			return true;
		if (attributeName.equalsIgnoreCase("Originated"))
			return true;
		if (attributeName.equalsIgnoreCase("Created"))
			return true;
		if (attributeName.equalsIgnoreCase("Modified"))
			return true;
		if (attributeName.equalsIgnoreCase("Current"))
			return true;
		if (attributeName.equalsIgnoreCase("Project"))
			return true;
		if (attributeName.equalsIgnoreCase("Organization"))
			return true;
		// Unlike the checks above, this dictionary lookup is case-sensitive.
		if (getAttributesDictionary().containsKey(attributeName))
			return true;

		return false;
	}

	public String getSymbolicName() throws drApplicationException {
		return drContext().getSymbolicNameForName(getName(), drAdminTypesEnum.type);
	}

	public String getBusinessTypeToString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(getName());
		strBuilder.append("\n");
		strBuilder.append("--------------------------------------");
		strBuilder.append("\n");

		for (drAttributeType attr : this.getAttributes()) {
			strBuilder.append(attr.toString());
			strBuilder.append("\n");
		}

		return strBuilder.toString();
	}
	
	public boolean isComposed() {
		boolean composed = false;
		// Asks Matrix directly through MQL. A failure is logged at debug level and reported as
		// false.
		String mqlCommand = "print type \"" + this.getName() + "\" select composed dump |";
		try {
			composed = drContext().getResultFromMQLCommandAsBoolean(mqlCommand);
		} catch (drApplicationException ex) {
			log.debug("Problem occured getting result from command " + mqlCommand + ". Error:" + ex.getMessage(), ex);
		}
		return composed;
	}
}
