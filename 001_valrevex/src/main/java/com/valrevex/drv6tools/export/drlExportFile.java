package com.valrevex.drv6tools.export;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

/**
 * A file of an exported object: written as a &lt;file&gt; element under &lt;files&gt;.
 * Extra details (for example IsDerivedOutput, id, sourceFileName) are kept as attributes.
 */
@XmlType(name = "drlExportFile", propOrder = { "fileName", "format", "path", "attributes" })
public class drlExportFile extends drlExportBaseObject {
	private String fileName;
	private String format;
	private String path;	// where the file was checked out to, relative or full

	// JAXB needs the no-argument constructor.
	public drlExportFile() {
	}

	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}

	// Overridden only to carry the annotations. The attributes of each file are written as
	// &lt;attributes&gt;&lt;attribute&gt;... inside its &lt;file&gt;, and they come after path as
	// propOrder sets.
	@Override
	@XmlElementWrapper(name = "attributes")
	@XmlElement(name = "attribute")
	public drlExportAttributeList getAttributes() {
		return super.getAttributes();
	}
	@Override
	public void setAttributes(drlExportAttributeList attributes) {
		super.setAttributes(attributes);
	}
}
