/*
 * Maps variable type names for report formatting elements to constants by case-insensitive match
 * on their text. fromString treats a null name as number and throws drApplicationException for any
 * other unknown name.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;

public  enum drReportFormattingElementVariableTypeEnum {
	
	date("date"),
	number("number"),
	string("string"),
	decimal("decimal");
	
	private String text;
	
	drReportFormattingElementVariableTypeEnum(String text){this.text=text;}
	public String getText(){return this.text;}
	
	public static drReportFormattingElementVariableTypeEnum fromString(String text) throws drApplicationException {
		if(text!=null) {
			for(drReportFormattingElementVariableTypeEnum b: drReportFormattingElementVariableTypeEnum.values()) {
				if(text.equalsIgnoreCase(b.text)) {
					return b;
				}
			}
		} else {
			return number;
		}
		throw new drApplicationException(text + " is not a recognised drPdfReportFormattingElementVariableTypeEnum");
	}

}
