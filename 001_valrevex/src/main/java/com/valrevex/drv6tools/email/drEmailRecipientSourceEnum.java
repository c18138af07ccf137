/*
 * Lists where a recipient comes from, each with a text name. fromString matches
 * case-insensitively, returns value for null or empty input and throws drApplicationException for
 * unknown text.
 */
package com.valrevex.drv6tools.email;

import com.valrevex.drv6tools.common.drApplicationException;

public enum drEmailRecipientSourceEnum {
	value("value"),
	person("person"),
	group("group"),
	role("role");

	private String text;

	drEmailRecipientSourceEnum(String text) {
	   this.text = text;
	}

	public String getText() {
		// Returns null for value so the XML source attribute is left out for plain addresses.
		// fromString compares the field directly, so the text "value" still parses.
		if(this.text.equals("value"))
			return null;
	   return this.text;
	}

	public static drEmailRecipientSourceEnum fromString(String text) throws drApplicationException {
		if(text==null || text.isEmpty())
			return value;
	    for (drEmailRecipientSourceEnum b : drEmailRecipientSourceEnum.values()) {
	      if (text.equalsIgnoreCase(b.text)) {
	        return b;
	      }
	    }
	    throw new drApplicationException( text + " is not a recognised drEmailRecipientSourceEnum");
	  }
}
