/*
 * Maps email formats to the texts "html" and "text". fromString matches text case-insensitively,
 * returns textFormat for null or empty input and throws drApplicationException for anything else.
 */
package com.valrevex.drv6tools.email;

import com.valrevex.drv6tools.common.drApplicationException;

public enum drEmailFormatEnum {

	htmlFormat("html"),
	textFormat("text");

	private String text;

	drEmailFormatEnum(String text) {
	   this.text = text;
	}

	public String getText() {
	   return this.text;
	}

	public static drEmailFormatEnum fromString(String text) throws drApplicationException {
		if(text==null || text.isEmpty())
			return textFormat;
	    for (drEmailFormatEnum b : drEmailFormatEnum.values()) {
	      if (text.equalsIgnoreCase(b.text)) {
	        return b;
	      }
	    }
	    throw new drApplicationException( text + " is not a recognised drEmailFormatEnum");
	  }
}
