/*
 * Names the comparison operators an if-condition can use and turns configured text into one of
 * them. Each constant's first string is its canonical text, and all of its strings, including the
 * first, are accepted spellings.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drv6tools.common.drApplicationException;

public enum drIfConditionsEnum {
	
	Equals("=","==","equals"), NotEquals("!=","not equals"), GreaterThan(">","greater than"), GreaterThanOrEqualTo(">=","greater than and equals to","greater than or equals to"), LessThan("<","less than"),
	LessThanOrEqualTo("<=", "less than and equal to", "less than or equal to"),  Contains("contains"), DoesNotContain("does not contain"), RegexMatch("regex match"), RegexNotMatch("regex not match");
	
	private String text;
	private String[] variants;

	drIfConditionsEnum(String ... lines) {
		this.text=lines[0];
		this.variants = lines;
	}

	public String getText() {
		return this.text;
	}

	/**
	 * Case-insensitive lookup in two passes: first the canonical texts of all constants, then
	 * every variant. For example ">=" is found in the first pass as GreaterThanOrEqualTo, and
	 * "Greater Than Or Equals To" is found in the second. Null or unmatched text throws, and for
	 * null the message starts with "null".
	 */
	public static drIfConditionsEnum fromString(String text) throws drApplicationException {
		if (text != null) {
			
			//Search for exact one first 
			for (drIfConditionsEnum b : drIfConditionsEnum.values()) {
				if (text.equalsIgnoreCase(b.text)) {
					return b;
				}
			}
			
			//Check allowed variants 
			for (drIfConditionsEnum b : drIfConditionsEnum.values()) {
				
				for (int counter = 0; counter < b.variants.length; counter++) {
					String variant = b.variants[counter];
					if (text.equalsIgnoreCase(variant)) {
						return b;
					}
				}
			}
		}		
		throw new drApplicationException(text + " is not a recognised drIfConditionsEnum");
	}

}
