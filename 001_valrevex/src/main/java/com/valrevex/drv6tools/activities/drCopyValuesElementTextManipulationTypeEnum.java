/*
 * Names the supported text manipulations and maps configured text to them. Each constant carries
 * one or more accepted spellings; the first spelling is the canonical text that is written to the
 * attribute. Matching ignores case, tries canonical texts first and then every variant, and throws
 * when the text is null or matches nothing.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drv6tools.common.drApplicationException;

public enum drCopyValuesElementTextManipulationTypeEnum
{
	left("left"), 
	right("right"),
	mid("mid"),
	split("split"),
	trimLeft("trim left", "trimleft"), 
	trimRight("trim right", "trimright"), 
	toUpper("to upper", "toupper", "upper"), 
	toLower("to lower", "tolower", "lower"),
	removeDuplicates("removeduplicates", "remove duplicates");

	private String text;
	private String[] variants;
	
	/**
	 * Each constant must pass at least one spelling, because the first one becomes the canonical
	 * text.
	 */
	drCopyValuesElementTextManipulationTypeEnum(String ... variants)
	{
		this.text = variants[0];
		this.variants = variants;
	}
	
	public String getText()
	{
		return this.text;
	}

	public static drCopyValuesElementTextManipulationTypeEnum fromString(String text) throws drApplicationException {
	    if (text != null) {
	    	
	    	for (drCopyValuesElementTextManipulationTypeEnum b : drCopyValuesElementTextManipulationTypeEnum.values()) {
	    		if (text.equalsIgnoreCase(b.text)) {
	    			return b;
	    		}
	        }
	    	
	    	// Second pass: for example, "Upper" matches no canonical text but is a variant of
	    	// toUpper.
	    	for (drCopyValuesElementTextManipulationTypeEnum b : drCopyValuesElementTextManipulationTypeEnum.values()) {
	    		for (int i=0; i<b.variants.length; i++) {
	    			String variant = b.variants[i];
		    		if (text.equalsIgnoreCase(variant)) {
		    			return b;
		    		}
	    		}
	        }
	    }
	    
	    throw new drApplicationException(text + " is not a recognised drCopyValuesElementTextManipulationTypeEnum");
	}
}
