package com.valrevex.drv6tools.search;

import javax.xml.bind.annotation.XmlType;

/**
 * One search action of the search actions settings: a &lt;searchAction&gt; element under &lt;settings&gt;.
 * type is a comma separated list of types the action is added to (empty = every type);
 * drltoolskey names the DRLTools activity that the action runs.
 */
@XmlType(name="searchAction", propOrder={"id", "type", "label", "fonticon", "iconImage", "sourcejs", "drltoolskey"})
public class drSearchActionSetting {

	// No field or getter is annotated, so JAXB binds each getter/setter pair under its property
	// name, e.g. <drltoolskey>. propOrder lists these names and fixes the element order. Renaming
	// a pair means changing propOrder too, or JAXB rejects the class.
	private String id;
	private String type;
	private String label;
	private String fonticon;
	private String iconImage;
	private String sourcejs;
	private String drltoolskey;

	// JAXB needs this no-argument constructor to create instances.
	public drSearchActionSetting() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getFonticon() {
		return fonticon;
	}

	public void setFonticon(String fonticon) {
		this.fonticon = fonticon;
	}

	public String getIconImage() {
		return iconImage;
	}

	public void setIconImage(String iconImage) {
		this.iconImage = iconImage;
	}

	public String getSourcejs() {
		return sourcejs;
	}

	public void setSourcejs(String sourcejs) {
		this.sourcejs = sourcejs;
	}

	public String getDrltoolskey() {
		return drltoolskey;
	}

	public void setDrltoolskey(String drltoolskey) {
		this.drltoolskey = drltoolskey;
	}
}
