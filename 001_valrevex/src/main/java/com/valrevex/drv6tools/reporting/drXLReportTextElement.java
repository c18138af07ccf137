/*
 * Holds literal text from a report XML element and, for each cell, resolves its placeholders
 * against the current report objects through the context. The loader pair stores the element's
 * full text content, and getText does the substitution each time it is called.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;

import org.w3c.dom.Node;

/**
 * 
 * Contains Text, parsed against the report objects
 *
 */
public class drXLReportTextElement extends drXLReportElement {

		/**
		 * Unparsed template text, kept as loaded and resolved anew on every getText call.
		 */
		private String	text;


		public drXLReportTextElement(drXLReportActivity xlReportActivity, drXLReportWorkbook xlReportWorkbook) {
			super(xlReportActivity, xlReportWorkbook);
		}

		
		public static drXLReportElement loadReportElement(drXLReportActivity xlReportActivity, drXLReportWorkbook xlReportWorkbook, Node elementNode) {
			drXLReportTextElement xlReportElement = new drXLReportTextElement(xlReportActivity, xlReportWorkbook);
			xlReportElement = (drXLReportTextElement)loadReportElement(xlReportActivity, xlReportWorkbook, xlReportElement, elementNode);
			return xlReportElement;
		}
		
				
		public static drXLReportElement loadReportElement(drXLReportActivity xlReportActivity, drXLReportWorkbook xlReportWorkbook, drXLReportTextElement xlReportElement, Node elementNode) {
	       
			xlReportElement = (drXLReportTextElement)drXLReportElement.loadReportElement(xlReportActivity, xlReportWorkbook, xlReportElement, elementNode);
			xlReportElement.setText(elementNode.getTextContent());
			return xlReportElement;
		}
		

		@Override
		public String getText(drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject,
				drBusinessObject fromObject) throws drApplicationException {
		
		
			String parsedText = "";
			// parseText takes the objects in the order source, parent, current, relationship, to,
			// from, which differs from this method's parameter order; a null context throws
			// NullPointerException here.
			parsedText = getDrContext().parseText(this.text, sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
			
			return parsedText;
		}


		public void setText(String text) {
			this.text = text;
		}
	
}
