/*
 * Builds a list of attribute definitions for a named type or relationship by sending MQL print
 * commands through drContext. One command lists the attribute names, then one command per
 * attribute fetches its data type and default value. typeOrRelationship is placed straight into
 * the command, so it must be an MQL admin keyword such as type or relationship.
 */
package com.valrevex.drv6tools.common;

import java.util.ArrayList;

import matrix.util.MatrixException;

public class drAttributeTypes extends ArrayList<drAttributeType> {

	public drAttributeTypes() {

	}

	public drAttributeTypes(drContext drContext, String typeName, String typeOrRelationship)
			throws drApplicationException {
		ArrayList<String> attributeNames;
		try {
			// The names come back in one dump separated by "|", which is escaped as a regex for
			// the split.
			attributeNames = drContext.getResultFromMQLCommandAsList("print " + typeOrRelationship + " \"" + typeName
					+ "\" select attribute[].name dump |;", "\\|", false);
		} catch (MatrixException e) {
			throw new drApplicationException("Failed to get attributes from " + typeOrRelationship + " " + typeName, e);
		}
		for (String attribute : attributeNames) {
			// Empty entries, such as when the type has no attributes, are skipped rather than
			// queried.
			if (attribute != null && !attribute.isEmpty()) {
				try {
					ArrayList<String> dataTypeAndDefault = drContext
							.getResultFromMQLCommandAsList("print " + typeOrRelationship + " \"" + typeName
									+ "\" select attribute[" + attribute + "].type attribute[" + attribute
									+ "].default dump |;", "\\|", true);
					String dataType = dataTypeAndDefault.get(0);

					String defaultValue = "";
					// When no default comes back, an empty string is stored instead.
					if (dataTypeAndDefault.size() > 1) {
						defaultValue = dataTypeAndDefault.get(1);
					}

					drAttributeType drlAttributeType = new drAttributeType(attribute, dataType, defaultValue);
					this.add(drlAttributeType);
				} catch (MatrixException ex) {
					// A failure on any single attribute aborts the whole list.
					throw new drApplicationException("Failed to get attribute information for type " + typeOrRelationship
							+ " attribtue " + attribute + ". Error: " + ex.getMessage(), ex);
				}
			}
		}

	}
}
