package com.valrevex.drv6tools.export;

import com.valrevex.drv6tools.common.drApplicationException;

import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Base object for all of the export objects
 * 
 */
public class drlExportBaseObject {

	/**
	 * List of attributes for the object
	 */
	private drlExportAttributeList attributes;

	/**
	 * The full pathname to this objects source file
	 */
	private String sourceFile;

	/**
	 * Get the fully qualified pathname of the source file for the object
	 * 
	 * @return String containing the fully qualified filename of the object
	 */
	@XmlTransient
	public String getSourceFile() {
		// The value is never null for callers; a missing path becomes "" and is stored so it stays
		// that way.
		if (sourceFile == null) {
			sourceFile = "";
		}
		return sourceFile;
	}

	/**
	 * Set the fully qualified pathname of the source file
	 * 
	 * @param sourceFile
	 *            String containing the fully qualified filename of the object
	 */
	public void setSourceFile(String sourceFile) {
		this.sourceFile = sourceFile;
	}


	/**
	 * Return the list of attributes for the object.
	 * 
	 * @return drlExportAttributeList of the attributes of the object
	 */
	@XmlTransient
	public drlExportAttributeList getAttributes() {
		return attributes;
	}

	/**
	 * Set the list of attributes to the specified list
	 * 
	 * @param attributes
	 *            drlExportAttributeList containing all of the attributes of the
	 *            object
	 */
	public void setAttributes(drlExportAttributeList attributes) {
		this.attributes = attributes;
	}
 
	/**
	 * Get the attribute value associated with the passed attribute name. If the
	 * attribute does not exist, an empty string will be returned.
	 * 
	 * @param attributeName
	 *            String containing the name of the attribute to return
	 * @return String of the attributes value
	 */
	public String getValue(String attributeName) {
		drlExportAttributeType attribute = getValueAttribute(attributeName);
		if (attribute != null) {
			return attribute.getValue();
		}
		// A missing attribute and an attribute whose value is empty both give "", so callers
		// cannot tell them apart with this method. An attribute whose value is null returns null.
		return "";
	}

	/**
	 * Search the attribute list and return the attribute object for the
	 * attribute
	 * 
	 * @param attributeName
	 *            String of the attribute to find
	 * @return drlExportAttributeType or null if the attribute cannot be found
	 */

	protected drlExportAttributeType getValueAttribute(String attributeName) {
		if (getAttributes() != null ) {
				if (getAttributes().hasAttribute(attributeName)) {
					drlExportAttributeType attribute = getAttributes().getAttribute(attributeName);
					if (attribute != null) {
						return attribute;
					}
			}
		}
		return null;
	}

	/**
	 * Return the boolean value for the attribute
	 * 
	 * @param name
	 *            String of the attribute name
	 * @return boolean equivalent to the attributes String value from a parse
	 *         boolean statement
	 */
	public boolean getAttributeValueAsBoolean(String name) {

		String value = this.getValue(name);
		Boolean returnValue = false;
		if (value != null && !value.isEmpty()) {
			// parseBoolean gives true only for a case-insensitive "true"; anything else, such as
			// "yes" or "1", gives false.
			returnValue = Boolean.parseBoolean(value);
		}

		return returnValue;
	}

	/**
	 * Return the value of the attribute as an ArrayList of String using the
	 * value of the attribute split by \n.
	 * 
	 * @param attributeName
	 *            String name of the requested attribute
	 * @return ArrayList of String broken out by \n
	 * @throws drApplicationException
	 */
	public ArrayList<String> getValueAsListOfString(String attributeName) throws drApplicationException {
		return getValueAsListOfString(attributeName, "\n");
	}

	/**
	 * Return the value of the attribute as an ArrayList of strings broken out
	 * using the supplied delimiter
	 * 
	 * @param attributeName
	 *            String name of the requested attribute
	 * @param seperator
	 *            String containing delimiter to break out the attribute value.
	 * @return ArrayList of String broken out by delimiter
	 * @throws drApplicationException
	 */
	public ArrayList<String> getValueAsListOfString(String attributeName, String seperator)
			throws drApplicationException {
		ArrayList<String> values = new ArrayList<String>();
		String value = getValue(attributeName);
		if (value != null && !value.isEmpty()) {
			// The separator is a regular expression, so a value such as "|" or "." needs escaping.
			// Trailing empty pieces are dropped, so "a\n\n" gives [a].
			values.addAll(Arrays.asList(value.split(seperator)));
		}
		return values;
	}
	
	/**
	 * Set the value of the specified attribute.  If it does not exist, it will be created
	 * @param attributeName String of the attribute to set
	 * @param value String value for the attribute
	 */
	public void setValue(String attributeName, String value)
	{
		if (getAttributes() != null && getAttributes().hasAttribute(attributeName))
		{
			drlExportAttributeType attribute = getAttributes().getAttribute(attributeName);
			attribute.setValue(value);
		}
		else {
			// This path also covers a null list, which AddAttributeValue creates on first use.
			AddAttributeValue(attributeName,value);
		}
	}

	/**
	 * Check to see whether the object has a particular attribute
	 * 
	 * @param attributeName
	 *            String name of the attribute
	 * @return boolean true if the attribute is present
	 */
	public boolean hasAttribute(String attributeName) {
		if (getAttributes() != null) {
			if (getAttributes().hasAttribute(attributeName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Add an attribute to the attribute list.
	 * 
	 * @param name
	 *            String of the attribute to add
	 * @param value
	 *            String of the attribute value
	 * @return drlExportAttributeType object of the attribute added
	 */
	public drlExportAttributeType AddAttributeValue(String name, String value) {
		// No duplicate check is made, so calling this for an existing name adds a second entry.
		// setValue is the update-or-add path.
		if (getAttributes() == null) {
			setAttributes(new drlExportAttributeList());
		}
		drlExportAttributeType attribute = new drlExportAttributeType();
		attribute.setName(name);
		attribute.setValue(value);
		getAttributes().add(attribute);

		return attribute;
	}

	/**
	 * Remove the attribute from the list
	 * 
	 * @param attribtueName
	 *            String name of the attribute to be removed
	 */
	public void removeAttribute(String attribtueName) {
		if (getAttributes() != null) {
			// The loop runs backwards so removing index i does not shift the entries still to be
			// checked. It removes every entry with that name, and an entry whose name is null will
			// throw.
			for (int i = getAttributes().size() - 1; i >= 0; i--) {
				drlExportAttributeType attribute = getAttributes().get(i);
				if (attribute.getName().equals(attribtueName)) {
					getAttributes().remove(i);
				}
			}
		}
	}
	
	/**
	 * Sort the attributes by name
	 * 
	 */
	void sortAttributes() {
		if (getAttributes() != null) {
			getAttributes().sort();
		}
	}
}
