/*
 * Holds one MQL command read from a report XML element and runs it through the context when a cell
 * is filled. The three-argument loader creates a fresh instance and passes it to the four-argument
 * loader, which runs the base loading, stores the optional 'on' attribute and takes the element
 * text as the command. getText fills the command's placeholders from the current report objects
 * and returns the command's result.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipObject;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Contains an MQL (Matrix Query Language) command
 *
 */
public class drXLReportMqlCommandElement extends drXLReportElement {

		/**
		 * Raw command text, which may hold placeholders that parseText resolves per row;
		 * getMqlCommand replaces null with an empty string.
		 */
		private String			mqlCommand;
		private String			selectOn;

		public drXLReportMqlCommandElement(drXLReportActivity xlReportActivity, drXLReportWorkbook xlReportWorkbook) {
			super(xlReportActivity, xlReportWorkbook);
		}

		
		public static drXLReportElement loadReportElement(drXLReportActivity xlReportActivity, drXLReportWorkbook xlReportWorkbook, Node elementNode) {
		    drXLReportMqlCommandElement xlReportElement = new drXLReportMqlCommandElement(xlReportActivity, xlReportWorkbook);
			xlReportElement = (drXLReportMqlCommandElement)loadReportElement(xlReportActivity, xlReportWorkbook, xlReportElement, elementNode);
			return xlReportElement;
		}
		
				
		public static drXLReportElement loadReportElement(drXLReportActivity xlReportActivity, drXLReportWorkbook xlReportWorkbook, drXLReportMqlCommandElement xlReportElement, Node elementNode) {
		
			// Base loading runs first on the same instance; the cast throws ClassCastException if
			// the base loader returns an object of another class.
			xlReportElement = (drXLReportMqlCommandElement)drXLReportElement.loadReportElement(xlReportActivity, xlReportWorkbook, xlReportElement, elementNode);
		       
	
			if (elementNode.hasAttributes()) {
				NamedNodeMap nodeMap = elementNode.getAttributes();
				for (int i = 0; i < nodeMap.getLength(); i++) {
			           Node node = nodeMap.item(i);
			           // The attribute name match ignores case, so 'on' and 'ON' both count; if
			           // several match, the last one visited wins.
			           if (node.getNodeName().equalsIgnoreCase("on")) {
			           		xlReportElement.setSelectOn(node.getNodeValue());
			           }
				}
			}

			// getTextContent returns all descendant text with its whitespace untrimmed, so the
			// stored command is exactly what the element contains.
			xlReportElement.setMqlCommand(elementNode.getTextContent());
			return xlReportElement;
		}


		public String getMqlCommand() {
			if (mqlCommand == null) mqlCommand = "";
			return mqlCommand;
		}

		public void setMqlCommand(String mqlCommand) {
			this.mqlCommand = mqlCommand;
		}
		
		
		public String getSelectOn() {
			// Null or empty falls back to 'object' and is stored, so later calls return the same
			// value.
			if (selectOn == null || selectOn.isEmpty()) selectOn = "object";
			return selectOn;
		}

		public void setSelectOn(String selectOn) {
			this.selectOn = selectOn;
		}


		@Override
		public String getText(drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject,
				drBusinessObject fromObject) throws drApplicationException {
			String value = "";
			String parseMqlCommand = getMqlCommand();
			drContext context = getDrContext();
			
			// Without a context the command is not run and the cell gets an empty string.
			if (context != null) {
				try {
					parseMqlCommand = context.parseText(parseMqlCommand, sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
					value = context.getResultFromMQLCommand(parseMqlCommand);
				} catch (Exception ex) {
					// Failures in both placeholder parsing and execution are wrapped; if parsing
					// failed, the message shows the unparsed command.
					throw new drApplicationException("error getting result from command: " + parseMqlCommand, ex);
				}
			}
			return value;
		}
		
}
