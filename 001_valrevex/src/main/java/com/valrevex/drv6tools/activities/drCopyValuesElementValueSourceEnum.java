/*
 * Names the places a copy-values element can read from or write to. Each constant maps to one
 * lowercase text, and fromString matches that text ignoring case.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drv6tools.common.drApplicationException;

public enum drCopyValuesElementValueSourceEnum 
{
	object("object"),
	user("user"),
	useradmin("useradmin"),
	relationship("relationship"),
	parent("parent"),
	from("from"),
	to("to"),
	source("source"),
	lookup("lookup"),
	file("file");
	
	private String text;
	
	drCopyValuesElementValueSourceEnum(String text)
	{
		this.text = text;
	}
	
	public String getText()
	{
	    return this.text;
	}

	/**
	 * Null or unmatched text raises an application error rather than returning null.
	 */
	public static drCopyValuesElementValueSourceEnum fromString(String text) throws drApplicationException {
	    if (text != null) {
	        for (drCopyValuesElementValueSourceEnum b : drCopyValuesElementValueSourceEnum.values()) {
	            if (text.equalsIgnoreCase(b.text)) {
	                return b;
	            }
	        }
	    }
	    throw new drApplicationException(text + " is not a recognised drIfConditionsEnum");
	}
}
