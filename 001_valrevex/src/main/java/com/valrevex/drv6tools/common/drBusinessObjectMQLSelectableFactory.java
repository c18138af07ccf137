/*
 * Builds MQL print, temp query and expand statements from lists of selectable names and runs them
 * through drContext. It then splits the dumped text back into maps keyed by those names and builds
 * drBusinessObject and drRelationshipObject instances from the maps. Parsing is purely by
 * position: the n-th delimited field is given the n-th name, and records are split on the record
 * separator. The select lists are built lazily on first use, and they and the patterns come from
 * public instance getters that the overloads without those arguments fall back to.
 */
package com.valrevex.drv6tools.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import matrix.util.MatrixException;

public class drBusinessObjectMQLSelectableFactory {

	/**
	 * Lower-case list of built-in selectables. Any name not in it is wrapped as attribute[...]
	 * when a select clause is built.
	 */
	protected ArrayList<String> mqlBasicAttributes;
	/**
	 * Starts as a copy of the basic list. The getter returns this live list, so anything added to
	 * it changes every later default select and parse.
	 */
	protected ArrayList<String> mqlAttributes;
	protected ArrayList<String> mqlRelationshipAttributes;
	/**
	 * Separates records in temp query and expand output. It is also passed to split as a regex,
	 * and a value containing this text would be cut into two records.
	 */
	protected String recordSeparator = "<DRL_REC_SEP>";

	public String getRecordSeparator() {
		return recordSeparator;
	}

	public void setRecordSeparator(String recordSeparator) {
		this.recordSeparator = recordSeparator;
	}

	/**
	 * Default type pattern used by the shortest getRelatedBusinessObjects overload, matching every
	 * type.
	 */
	public String getTypePattern() {
		return "*";
	}

	public String getRelationshipPattern() {
		return "*";
	}

	/**
	 * Built once and cached, so later calls return the same list.
	 */
	public ArrayList<String> getMQLBasicAttributes() {
		if (this.mqlBasicAttributes == null) {
			this.mqlBasicAttributes = new ArrayList<String>();
			this.mqlBasicAttributes.add("id");
			this.mqlBasicAttributes.add("type");
			this.mqlBasicAttributes.add("name");
			this.mqlBasicAttributes.add("revision");
			this.mqlBasicAttributes.add("policy");
			this.mqlBasicAttributes.add("vault");
			this.mqlBasicAttributes.add("description");
			this.mqlBasicAttributes.add("owner");

		}
		return this.mqlBasicAttributes;
	}

	public ArrayList<String> getMQLAttributes() {
		if (this.mqlAttributes == null) {
			this.mqlAttributes = new ArrayList<String>();
			this.mqlAttributes.addAll(this.getMQLBasicAttributes());
		}
		return this.mqlAttributes;
	}

	public ArrayList<String> getMQLRelationshipAttributes() {
		if (this.mqlRelationshipAttributes == null) {
			this.mqlRelationshipAttributes = new ArrayList<String>();
			this.mqlRelationshipAttributes.add("id");
			this.mqlRelationshipAttributes.add("name");
		}
		return this.mqlRelationshipAttributes;
	}

	/**
	 * Field delimiter for dump output. It is also used as a split regex, so any other delimiter
	 * passed in must mean the same text as a regex; "|" would need escaping.
	 */
	public String getMQLAttributeDelimiter() {
		return "~~";
	}

	public String getMQLSelectAttributes() {
		return getMQLSelectAttributes(this.getMQLAttributes());
	}

	/**
	 * The basic check lower-cases the name, so "Name" stays bare while "Weight" becomes
	 * attribute[Weight]. For ["name","Weight"] the result is "name attribute[Weight] ", with a
	 * trailing space.
	 */
	public String getMQLSelectAttributes(ArrayList<String> attributeNames) {

		StringBuilder sb = new StringBuilder();
		for (String name : attributeNames) {
			String mqlAttributeName = name;
			// non-basic selectables are wrapped as attribute[...]
			if (!this.getMQLBasicAttributes().contains(mqlAttributeName.toLowerCase())) {
				mqlAttributeName = "attribute[" + mqlAttributeName + "]";
			}
			sb.append(mqlAttributeName).append(" ");
		}
		return sb.toString();
	}

	public String getPrintBusStatement(String objectIDorTNR) {
		return getPrintBusStatement(objectIDorTNR, this.getMQLAttributes(), this.getMQLAttributeDelimiter());
	}

	/**
	 * With the defaults the statement reads "print bus <id> select id type name revision policy
	 * vault description owner  dump ~~".
	 */
	public String getPrintBusStatement(String objectIDorTNR, ArrayList<String> attributeNames, String delimiter) {

		return "print bus " + objectIDorTNR + " select " + this.getMQLSelectAttributes(attributeNames) + " dump "
				+ delimiter;
	}

	public HashMap<String, String> getResultAsHashMap(String mqlResults) {
		return getResultAsHashMap(mqlResults, this.getMQLAttributes(), this.getMQLAttributeDelimiter());
	}

	/**
	 * Fields are matched to names by index. Missing trailing fields become "" and extra fields are
	 * dropped. For example, "a~~b" with names [id, type, name] gives id=a, type=b and name="".
	 * Because split discards trailing empty fields, an empty last value also ends up as "".
	 */
	public HashMap<String, String> getResultAsHashMap(String mqlResults, ArrayList<String> attributeNames,
			String delimiter) {
		HashMap<String, String> results = new HashMap<String, String>();
		ArrayList<String> values = new ArrayList<String>();
		values.addAll(Arrays.asList(mqlResults.split(delimiter)));

		for (int i = 0; i < attributeNames.size(); i++) {
			String attributeName = attributeNames.get(i);
			String value = "";
			if (values.size() > i) {
				value = values.get(i);
			}
			results.put(attributeName, value);
		}

		return results;
	}

	public ArrayList<HashMap<String, String>> getListOfResultAsHashMap(String mqlResults) {
		return getListOfResultAsHashMap(mqlResults, this.getMQLAttributes(), this.getMQLAttributeDelimiter());
	}

	/**
	 * Empty records, such as the text after a final separator, are skipped, so an empty result
	 * gives an empty list.
	 */
	public ArrayList<HashMap<String, String>> getListOfResultAsHashMap(String mqlResults,
			ArrayList<String> attributeNames, String delimiter) {
		ArrayList<HashMap<String, String>> fullResultList = new ArrayList<HashMap<String, String>>();

		ArrayList<String> values = new ArrayList<String>();
		values.addAll(Arrays.asList(mqlResults.split(this.getRecordSeparator())));
		for (String line : values) {
			if (line != null && !line.isEmpty()) {
				HashMap<String, String> resultList = getResultAsHashMap(line, attributeNames, delimiter);
				fullResultList.add(resultList);
			}
		}
		return fullResultList;
	}

	/**
	 * Uses the default selectables and delimiter, with no limit clause.
	 */
	public drBusinessObjects getListOfBusinessObjects(drContext drContext, String type, String name, String revision,
			String where) throws drApplicationException {
		return getListOfBusinessObjects(drContext, type, name, revision, where, this.getMQLAttributes(),
				this.getMQLAttributeDelimiter());
	}

	public drBusinessObjects getListOfBusinessObjects(drContext drContext, String type, String name, String revision,
			String where, int limit) throws drApplicationException {
		return getListOfBusinessObjects(drContext, type, name, revision, where, this.getMQLAttributes(),
				this.getMQLAttributeDelimiter(), limit);
	}

	/**
	 * Blank type, name or revision becomes the wildcard "*", and a null where becomes "". A where
	 * clause is wrapped in single quotes. For type "Part", where "current==Release" and limit 10,
	 * the statement is temp query bus "Part" "*" "*" where 'current==Release' limit 10 select …
	 * dump ~~ recordseparator "<DRL_REC_SEP>".
	 */
	public drBusinessObjects getListOfBusinessObjects(drContext drContext, String type, String name, String revision,
			String where, ArrayList<String> attributeNames, String delimiter, int limit)
			throws drApplicationException {
		drBusinessObjects busObjs = new drBusinessObjects();
		if (type == null || type.isEmpty()) {
			type = "*";
		}
		if (name == null || name.isEmpty()) {
			name = "*";
		}
		if (revision == null || revision.isEmpty()) {
			revision = "*";
		}
		if (where == null) {
			where = "";
		}
		String mqlSelect = this.getMQLSelectAttributes(attributeNames);
		if (!where.isEmpty()) {
			where = "where '" + where + "'";
		}

		String mqlStmt = "temp query bus \"" + type + "\" \"" + name + "\" \"" + revision + "\" " + where + " limit "
				+ limit + " select " + mqlSelect + " dump " + delimiter + " recordseparator \""
				+ this.getRecordSeparator() + "\"";
		String mqlResult;
		try {
			mqlResult = drContext.getResultFromMQLCommand(mqlStmt, false);

		} catch (MatrixException ex) {
			throw new drApplicationException(ex.getMessage(), ex);
		}

		// temp query output starts with type, name and revision before the selectables
		ArrayList<String> resultAttributeNames = new ArrayList<String>();
		resultAttributeNames.add("type");
		resultAttributeNames.add("name");
		resultAttributeNames.add("revision");
		resultAttributeNames.addAll(attributeNames);
		ArrayList<HashMap<String, String>> fullResultList = getListOfResultAsHashMap(mqlResult, resultAttributeNames,
				delimiter);

		for (HashMap<String, String> resultList : fullResultList) {
			// Each map holds type, name and revision plus the requested selectables, keyed exactly
			// as named.
			drBusinessObject busObj = new drBusinessObject(drContext, resultList);
			busObjs.add(busObj);

		}

		return busObjs;
	}

	/**
	 * Same as the limited overload but with no limit clause, so all matches are returned. Keep the
	 * parsing steps of the two in step.
	 */
	public drBusinessObjects getListOfBusinessObjects(drContext drContext, String type, String name, String revision,
			String where, ArrayList<String> attributeNames, String delimiter) throws drApplicationException {
		drBusinessObjects busObjs = new drBusinessObjects();
		if (type == null || type.isEmpty()) {
			type = "*";
		}
		if (name == null || name.isEmpty()) {
			name = "*";
		}
		if (revision == null || revision.isEmpty()) {
			revision = "*";
		}
		if (where == null) {
			where = "";
		}
		String mqlSelect = this.getMQLSelectAttributes(attributeNames);
		if (!where.isEmpty()) {
			where = "where '" + where + "'";
		}

		String mqlStmt = "temp query bus \"" + type + "\" \"" + name + "\" \"" + revision + "\" " + where + " select "
				+ mqlSelect + " dump " + delimiter + " recordseparator \"" + this.getRecordSeparator() + "\"";
		String mqlResult;
		try {
			mqlResult = drContext.getResultFromMQLCommand(mqlStmt, false);

		} catch (MatrixException ex) {
			throw new drApplicationException(ex.getMessage(), ex);
		}

		ArrayList<String> resultAttributeNames = new ArrayList<String>();
		resultAttributeNames.add("type");
		resultAttributeNames.add("name");
		resultAttributeNames.add("revision");
		resultAttributeNames.addAll(attributeNames);
		ArrayList<HashMap<String, String>> fullResultList = getListOfResultAsHashMap(mqlResult, resultAttributeNames,
				delimiter);

		for (HashMap<String, String> resultList : fullResultList) {
			drBusinessObject busObj = new drBusinessObject(drContext, resultList);
			busObjs.add(busObj);

		}

		return busObjs;
	}

	public drRelationshipObjects getRelatedBusinessObjects(drContext drContext, drBusinessObject sourceBusObj,
			String objectWhere, String relationshipWhere, boolean getToCurrentObject, boolean getFromCurrentObject)
			throws drApplicationException {
		return getRelatedBusinessObjects(drContext, sourceBusObj, this.getTypePattern(), this.getRelationshipPattern(),
				objectWhere, relationshipWhere, getToCurrentObject, getFromCurrentObject);
	}

	public drRelationshipObjects getRelatedBusinessObjects(drContext drContext, drBusinessObject sourceBusObj,
			String typePattern, String relationshipPattern, String objectWhere, String relationshipWhere,
			boolean getToCurrentObject, boolean getFromCurrentObject) throws drApplicationException {
		return getRelatedBusinessObjects(drContext, sourceBusObj, typePattern, relationshipPattern, objectWhere,
				relationshipWhere, getToCurrentObject, getFromCurrentObject, this.getMQLAttributes(),
				this.getMQLRelationshipAttributes(), this.getMQLAttributeDelimiter());
	}

	/**
	 * Expands one object and turns each row into a drRelationshipObject holding the source object,
	 * target id, direction, level and separate object and relationship maps. typePattern,
	 * relationshipPattern and both where strings must not be null, since isEmpty is called on each
	 * of them.
	 */
	public drRelationshipObjects getRelatedBusinessObjects(drContext drContext, drBusinessObject sourceBusObj,
			String typePattern, String relationshipPattern, String objectWhere, String relationshipWhere,
			boolean getToCurrentObject, boolean getFromCurrentObject, ArrayList<String> objectSelectAttributes,
			ArrayList<String> releationshipSelectAttributes, String mqlDelimiter) throws drApplicationException {
		String mqlToFrom = "";
		String mqlResult = "";
		if (typePattern.isEmpty()) {
			typePattern = "*";
		}
		if (relationshipPattern.isEmpty()) {
			relationshipPattern = "*";
		}

		String mqlObjectSelect = this.getMQLSelectAttributes(objectSelectAttributes);
		String mqlRelationshipSelect = this.getMQLSelectAttributes(releationshipSelectAttributes);
		// When both flags are the same, true or false, no direction keyword is written.
		if (getFromCurrentObject && !getToCurrentObject) {
			mqlToFrom = "from";
		} else if (getToCurrentObject && !getFromCurrentObject) {
			mqlToFrom = "to";
		}
		// Each where clause is placed straight after its own select list, so it filters objects or
		// relationships on its own.
		if (!objectWhere.isEmpty()) {
			objectWhere = " where '" + objectWhere + "' ";
		}
		if (!relationshipWhere.isEmpty()) {
			relationshipWhere = " where '" + relationshipWhere + "' ";
		}
		String mqlStmt = "expand bus " + sourceBusObj.getObjectID() + " terse " + mqlToFrom + " type \"" + typePattern
				+ "\" relationship \"" + relationshipPattern + "\" select bus " + mqlObjectSelect + objectWhere
				+ " select rel " + mqlRelationshipSelect + relationshipWhere + " recordseparator \""
				+ this.getRecordSeparator() + "\" dump " + mqlDelimiter;
		try {
			mqlResult = drContext.getResultFromMQLCommand(mqlStmt, false);

		} catch (MatrixException ex) {
			throw new drApplicationException(ex.getMessage(), ex);
		}

		// terse expand output: level, relationship type, direction, target id, then object and relationship selects
		ArrayList<String> attributeNames = new ArrayList<String>();
		attributeNames.add("expand_level");
		attributeNames.add("expand_relationship_type");
		// This key is matched by the same spelling below; both must stay equal or the direction is
		// lost.
		attributeNames.add("expamd_direction");
		attributeNames.add("expand_target_id");
		for (String attributeName : objectSelectAttributes) {
			// The o. and r. prefixes keep object and relationship selectables apart when both use
			// the same name, such as id, which would otherwise overwrite each other in one map.
			attributeNames.add("o." + attributeName);
		}
		for (String attributeName : releationshipSelectAttributes) {
			attributeNames.add("r." + attributeName);
		}

		drRelationshipObjects drRelationshipObjs = new drRelationshipObjects();

		ArrayList<HashMap<String, String>> fullResultList = getListOfResultAsHashMap(mqlResult, attributeNames,
				mqlDelimiter);

		for (HashMap<String, String> resultList : fullResultList) {

			HashMap<String, String> objectHashMap = new HashMap<String, String>();
			HashMap<String, String> relationshipHashMap = new HashMap<String, String>();
			String expandLevel = "";
			String expandDirection = "";
			String expandTargetID = "";
			String expandRelationshipType = "";
			String attributeName = "";

			// Routes each field by key and strips the two-character prefix, so the object map
			// receives plain names such as "id" and "type".
			for (String key : resultList.keySet()) {
				if (key.equals("expand_level")) {
					expandLevel = resultList.get(key);
				} else if (key.equals("expamd_direction")) {
					expandDirection = resultList.get(key);
				} else if (key.equals("expand_target_id")) {
					expandTargetID = resultList.get(key);
				} else if (key.equals("expand_relationship_type")) {
					expandRelationshipType = resultList.get(key);
				} else if (key.startsWith("o.")) {
					attributeName = key.substring(2);
					objectHashMap.put(attributeName, resultList.get(key));
				} else if (key.startsWith("r.")) {
					attributeName = key.substring(2);
					relationshipHashMap.put(attributeName, resultList.get(key));
				}
			}
			drRelationshipObject relationshipObj = new drRelationshipObject(drContext, sourceBusObj,
					expandRelationshipType, expandTargetID, expandDirection, expandLevel, objectHashMap,
					relationshipHashMap);
			drRelationshipObjs.add(relationshipObj);
		}

		return drRelationshipObjs;
	}

	/**
	 * Joins the parts as "type, name, revision" and passes that string to print bus as the object
	 * identifier.
	 */
	public drBusinessObject getBusinessObject(drContext drContext, String type, String name, String revision)
			throws drApplicationException {
		return getBusinessObject(drContext, type + ", " + name + ", " + revision);
	}

	public drBusinessObject getBusinessObject(drContext drContext, String objectID) throws drApplicationException {
		String mqlStmt = getPrintBusStatement(objectID);
		String mqlResult;
		try {
			mqlResult = drContext.getResultFromMQLCommand(mqlStmt);

		} catch (MatrixException ex) {
			throw new drApplicationException(ex.getMessage(), ex);
		}

		// print bus output has no leading type, name and revision fields, so it is parsed against
		// the default selectables directly.
		HashMap<String, String> resultsAsHashMap = this.getResultAsHashMap(mqlResult);
		return new drBusinessObject(drContext, resultsAsHashMap);
	}

}
