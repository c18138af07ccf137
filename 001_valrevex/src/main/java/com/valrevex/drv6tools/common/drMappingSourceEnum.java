/*
 * Names the kinds of source a mapping value can come from, each with one or more accepted
 * spellings, and turns free text into the matching constant.
 */
package com.valrevex.drv6tools.common;

import java.util.ArrayList;
import java.util.Arrays;

public enum drMappingSourceEnum {
	Attribute("attribute"),
	FixedValue("fixed value,value"),
	Expression("expression"),
	MQLSelectable("mql selectable"),
	MQLCommand("mql statement,mql command,mql"),	
	UserBusinessObject("user business object"),
	UserBusinessObjectMQLSelectable("user business object mql selectable"),
	UserAdminObject("user admin object"),
	Lookup("lookup"),
	Relationship("relationship"),
	Parent("parent"),
	From("from"),
	To("to"),
	Source("source"),
	File("file"),
	JPO("jpo");

    private String text;

    private ArrayList<String> alternativeText = new ArrayList<String>();
    
    /**
     * Splits the text on commas. The first piece becomes the primary text, and every piece,
     * including the first, goes into the alternatives.
     */
    drMappingSourceEnum(String text) {
    	alternativeText.addAll(Arrays.asList(text.split(",")));
    	this.text = alternativeText.get(0);
    }

    public String getText() {
        return this.text;
    }
    
    public ArrayList<String> getAlternativeText() {
        return this.alternativeText;
    }

    /**
     * First tries an exact, case-insensitive match on the primary text. It then compares letters
     * only against every alternative, so "MQL_Statement" reduces to "MQLStatement" and matches
     * MQLCommand's "mql statement". Null or unmatched text throws.
     */
    public static drMappingSourceEnum fromString(String text) throws drApplicationException {
        if (text != null) {
            for (drMappingSourceEnum b : drMappingSourceEnum.values()) {
                if (text.equalsIgnoreCase(b.text)) {
                    return b;
                }
            }
        	String textAlphaOnly = text.replaceAll("[^a-zA-Z]", "");
            for (drMappingSourceEnum b : drMappingSourceEnum.values()) {
            	for (String val : b.getAlternativeText()) {
                    String valueAlphaOnly = val.replaceAll("[^a-zA-Z]", "");
                    if (textAlphaOnly.equalsIgnoreCase(valueAlphaOnly)) {
                        return b;
                    }
            	}
            }
        }
        throw new drApplicationException(text + " is not a recognised drMappingSourceEnum");
    }
}
