/*
 * Wraps a Matrix relationship type by name. Its loading constructors fetch the attribute list, and
 * an attribute lookup map and a name list are derived from it on first use. Unlike drBusinessType,
 * it has no parents, policies or built-in field names.
 */
package com.valrevex.drv6tools.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import matrix.db.RelationshipType;
import matrix.util.MatrixException;

public class drRelationshipType {
	private drAttributeTypes attributes;
	private HashMap<String, drAttributeType> attributesDictionary;
	private ArrayList<String> attributeNameList;
	private String name = "";

	public String getName() {
		return name;
	}

	/**
	 * Shares the other object's name, attribute list and dictionary by reference; the name list is
	 * built again on first use.
	 */
	public drRelationshipType(drContext drContext, drRelationshipType relType) {
		name = relType.name;
		attributes = relType.attributes;
		attributesDictionary = relType.attributesDictionary;
	}

	public drRelationshipType(drContext drContext, String typeName) throws drApplicationException, MatrixException
	{
		name = typeName;
		// Asks drAttributeTypes for kind "relationship", where drBusinessType passes "type".
		setAttributes(new drAttributeTypes(drContext, this.getName(), "relationship"));
	}

	public drRelationshipType(drContext drContext, RelationshipType relationshipType) throws drApplicationException, MatrixException
	{
		name = relationshipType.getName();
		setAttributes(new drAttributeTypes(drContext, this.getName(), "relationship"));
	}

	public drAttributeTypes getAttributes() {
		return attributes;
	}

	private void setAttributes(drAttributeTypes a) {
		attributes = a;
	}

	/**
	 * Built once from getAttributes. If two attributes share a name, the later one wins.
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

	/**
	 * An exact, case-sensitive key lookup in the dictionary; no basic object fields are accepted
	 * here.
	 */
	public boolean HasAttribute(String attributeName) {
		if (getAttributesDictionary().containsKey(attributeName))
			return true;
		return false;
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
	 * The name, the dashes and each attribute's text are appended with no separators between them.
	 */
	public String getRelationshipTypeToString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(getName());
		strBuilder.append("--------------------------------------");

		for (drAttributeType attr : this.getAttributes()) {
			strBuilder.append(attr.toString());
		}

		return strBuilder.toString();
	}

}
