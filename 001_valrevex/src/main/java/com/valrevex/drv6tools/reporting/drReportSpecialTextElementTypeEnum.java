/*
 * Maps special text element names to constants by case-insensitive match on their text. There is
 * no default here, so a null or unknown name throws drApplicationException.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;

public enum drReportSpecialTextElementTypeEnum {
	
		tab("tab"),
		newline("newline"),
		character("character");

		private String text;
		
		drReportSpecialTextElementTypeEnum(String text){this.text=text;}
		public String getText(){return this.text;}
		
		public static drReportSpecialTextElementTypeEnum fromString(String text) throws drApplicationException {
			if(text!=null) {
				for(drReportSpecialTextElementTypeEnum b: drReportSpecialTextElementTypeEnum.values()) {
					if(text.equalsIgnoreCase(b.text)) {
						return b;
					}
				}
			}
			throw new drApplicationException(text + " is not a recognised drPdfReportSpecialTextElementTypeEnum");
		}

}
