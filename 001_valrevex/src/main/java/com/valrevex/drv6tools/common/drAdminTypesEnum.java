/*
 * Maps each admin type constant to its display text and turns free-form text back into a constant.
 * Matching strips all whitespace and ignores case. isAdminType answers yes or no, while fromString
 * throws for unknown or null text.
 */
package com.valrevex.drv6tools.common;

public enum drAdminTypesEnum {
	type("Type"),
	attribute("Attribute"),
	relationship("Relationship"),
	format("Format"),
	policy("Policy"),
	role("Role"),
	person("Person"),
	group("Group"),
	user("User"),
	command("Command"),
	menu("Menu"),
	channel("Channel"),
	portal("Portal"),
	association("Association"),
	rule("Rule"),
	program("Program"),
	webform("WebForm"),
	inquiry("Inquiry"),
	dimension("Dimension"),
	interfaceType("Interface"),
	table("Table"),
	site("Site"), 
	form("Form"),
	page("Page"),
	installfiles("InstallFiles");


	private String text;
	drAdminTypesEnum(String text) {
		this.text = text;
	}

	public String getText() {
		return this.text;
	}
	public static boolean isAdminType(String text) throws drApplicationException {
		if(text != null){
			// Removing whitespace lets spaced input match, so "Web Form" becomes "WebForm" and
			// matches webform, and "install files" matches installfiles.
			text = text.replaceAll("\\s", "");
			for(drAdminTypesEnum f: drAdminTypesEnum.values()){
				if(text.equalsIgnoreCase(f.text)){
					return true;
				}
			}
		}
		return false;
	}
	public static drAdminTypesEnum fromString(String text) throws drApplicationException {
		if(text != null){
			text = text.replaceAll("\\s", "");
			for(drAdminTypesEnum f: drAdminTypesEnum.values()){
				if(text.equalsIgnoreCase(f.text)){
					return f;
				}
			}
		}
		// Null input also ends here, with the message starting "null".
		throw new drApplicationException(text + " is not a recognised drAdminTypesEnum");
	}
	
	
}
