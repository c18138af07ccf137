package com.valrevex.drv6tools.export;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ExportAttributeType complex type.
 * 
 */
@XmlType(name = "ExportAttributeType", propOrder = { "name", "value", "overwriteXML", "mergeXML" })
public class drlExportAttributeType {

	/**
	 * The attribute name
	 */
	protected String name;

	/**
	 * The attribute value
	 */
	protected String value;

	// Overwrite defaults to true, so it only appears in XML when it is false. See getOverwriteXML.
	protected boolean overwrite = true;

	protected boolean merge = false;

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	@XmlAttribute(name = "name")
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the value property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	@XmlAttribute(name = "value")
	public String getValue() {
		return value;
	}

	/**
	 * Sets the value of the value property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	
	// Returning null leaves the attribute out of the output, so only overwrite="false" is written
	// and the default of true stays implicit.
	@XmlAttribute(name = "overwrite")
	protected String getOverwriteXML() {
		if (!isOverwrite())
			return ("false");
		else
			return (null);
	}
	protected void setOverwriteXML(String overwriteXML) {
		// Only a case-insensitive "false" turns overwrite off; any other text, including null,
		// sets it back to true.
		if (overwriteXML != null && overwriteXML.equalsIgnoreCase("false"))
			setOverwrite(false);
		else
			setOverwrite(true);
	}
	/**
	 * The override flag for the object(overwrite)
	 */
	@XmlTransient
	public boolean isOverwrite() {
		return overwrite;
	}
	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}
	
	
	@XmlAttribute(name = "merge")
	protected String getMergeXML() {
		if (!isMerge())
			return (null);
		else
			return ("true");
	}
	protected void setMergeXML(String mergeXML) {
		// Any text other than "false", for example "yes", turns merge on. This is not the same
		// rule as the overwrite parser.
		if (mergeXML != null && mergeXML.equalsIgnoreCase("false"))
			setMerge(false);
		else
			setMerge(true);
	}
	/**
	 * The merge flag for the object(merge)
	 */
	@XmlTransient
	public boolean isMerge() {
		return merge;
	}
	public void setMerge(boolean merge) {
		this.merge = merge;
	}

}
