/*
 * Produces a fixed special string for a cell, chosen by the type set when the element is loaded: a
 * character given by its numeric code, a line break or a tab. Unlike the other loaders, the caller
 * passes the type in. The loader stores it alongside the element text, which getText uses only in
 * the character case.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;

import org.w3c.dom.Node;

/**
 * 
 *         Contains special text to be put into cell such as char, tab, newline
 *
 */
public class drXLReportSpecialTextElement extends drXLReportElement {

		private String	text;
	
		/**
		 * Selects the branch in getText and must be set before getText runs, since a switch on a
		 * null enum throws NullPointerException.
		 */
		private drReportSpecialTextElementTypeEnum specialTextType;


		public drXLReportSpecialTextElement(drXLReportActivity xlReportActivity, drXLReportWorkbook xlReportWorkbook) {
			super(xlReportActivity, xlReportWorkbook);
		}

		
		public static drXLReportElement loadReportElement(drXLReportActivity xlReportActivity, drXLReportWorkbook xlReportWorkbook, Node elementNode, drReportSpecialTextElementTypeEnum specialTextType) {
			
			drXLReportSpecialTextElement xlReportElement = new drXLReportSpecialTextElement(xlReportActivity, xlReportWorkbook);
			xlReportElement = (drXLReportSpecialTextElement)loadReportElement(xlReportActivity, xlReportWorkbook, xlReportElement, elementNode, specialTextType);
			return xlReportElement;
		}
		
				
		public static drXLReportElement loadReportElement(drXLReportActivity xlReportActivity, drXLReportWorkbook xlReportWorkbook, drXLReportSpecialTextElement xlReportElement, Node elementNode, drReportSpecialTextElementTypeEnum specialTextType) {
		
		   
			xlReportElement = (drXLReportSpecialTextElement)drXLReportElement.loadReportElement(xlReportActivity, xlReportWorkbook, xlReportElement, elementNode);
	       
			xlReportElement.setSpecialTextType(specialTextType);
			xlReportElement.setText(elementNode.getTextContent());
			return xlReportElement;
		}


		public drReportSpecialTextElementTypeEnum getSpecialTextType() {
			return specialTextType;
		}


		/**
		 * The String form delegates to the enum's fromString, whose drApplicationException
		 * propagates to the caller.
		 */
		public void setSpecialTextType(String specialTextType) throws drApplicationException {
			setSpecialTextType(drReportSpecialTextElementTypeEnum.fromString(specialTextType));
		}

		public void setSpecialTextType(drReportSpecialTextElementTypeEnum specialTextType) {
			this.specialTextType = specialTextType;
		}


		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}


		@Override
		public String getText(drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject,
				drBusinessObject fromObject) throws drApplicationException {

			switch(getSpecialTextType()) {
				case character: {
					// the element text holds the character code
					String specialChar = getText();
					// Integer.parseInt does not trim, so whitespace or line breaks around the
					// number in the XML text, or a null text, throw NumberFormatException.
					int asciiValue = Integer.parseInt(specialChar);
					// The cast keeps only the low 16 bits of the parsed int.
					char ch=(char)asciiValue;
					return Character.toString(ch);
				}
				case newline:
					// Returns two line-feed characters, not one.
					return "\n" + "\n";

				case tab:
					return "\t";

			}
			// Any other type yields an empty string.
			return "";
	
		}
	
}
