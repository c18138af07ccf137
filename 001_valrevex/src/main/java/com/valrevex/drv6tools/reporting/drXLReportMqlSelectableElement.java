/*
 * Holds an MQL selectable read from a report XML element and evaluates it on one of the report
 * objects to fill a cell. loadReportElement builds the instance in the same two steps as the other
 * element types, storing the optional 'on' attribute and the element text. At fill time getText
 * maps 'on' to a value source through getSource and asks the matching business or relationship
 * object for the selectable's value.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.activities.drCopyValuesElementValueSourceEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Contains an MQL (Matrix Query Language) selectable
 *
 */
public class drXLReportMqlSelectableElement extends drXLReportElement {

		/**
		 * Selectable expression taken verbatim from the element text; unlike the command element
		 * it has no empty-string default, so it stays null if never set.
		 */
		private String			mqlSelectable;
		private String			selectOn;

		public drXLReportMqlSelectableElement(drXLReportActivity xlReportActivity, drXLReportWorkbook xlReportWorkbook) {
			super(xlReportActivity, xlReportWorkbook);
		}

		
		public static drXLReportElement loadReportElement(drXLReportActivity xlReportActivity, drXLReportWorkbook xlReportWorkbook, Node elementNode) {
			drXLReportMqlSelectableElement xlReportElement = new drXLReportMqlSelectableElement(xlReportActivity, xlReportWorkbook);
			xlReportElement = (drXLReportMqlSelectableElement)loadReportElement(xlReportActivity, xlReportWorkbook, xlReportElement, elementNode);
			return xlReportElement;
		}
		
				
		public static drXLReportElement loadReportElement(drXLReportActivity xlReportActivity, drXLReportWorkbook xlReportWorkbook, drXLReportMqlSelectableElement xlReportElement, Node elementNode) {
		
			// Same base-load-then-cast step as the other elements; a returned object of another
			// class throws ClassCastException.
			xlReportElement = (drXLReportMqlSelectableElement)drXLReportElement.loadReportElement(xlReportActivity, xlReportWorkbook, xlReportElement, elementNode);
		       
	
			if (elementNode.hasAttributes()) {
				NamedNodeMap nodeMap = elementNode.getAttributes();
				for (int i = 0; i < nodeMap.getLength(); i++) {
			           Node node = nodeMap.item(i);
			           if (node.getNodeName().equalsIgnoreCase("on")) {
			           		xlReportElement.setSelectOn(node.getNodeValue());
			           }
				}
			}

			xlReportElement.setMqlSelectable(elementNode.getTextContent());
			return xlReportElement;
		}


		public String getMqlSelectable() {
			return mqlSelectable;
		}

		public void setMqlSelectable(String mqlSelectable) {
			this.mqlSelectable = mqlSelectable;
		}

		public String getSelectOn() {
			// The default 'object' targets currentObject; for example, on="to" makes getText read
			// from toObject instead.
			if (selectOn == null || selectOn.isEmpty()) selectOn = "object";
			return selectOn;
		}

		public void setSelectOn(String selectOn) {
			this.selectOn = selectOn;
		}

		public drCopyValuesElementValueSourceEnum getSource() throws drApplicationException {
			 // The enum does the conversion, and its declared exception for an unrecognised 'on'
			 // value propagates out of getText.
			 return drCopyValuesElementValueSourceEnum.fromString(getSelectOn());
		}


		@Override
		public String getText(drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject,
				drBusinessObject fromObject) throws drApplicationException {
			String value = "";

			// Each branch checks that its object was supplied before evaluating the selectable, so
			// a missing object becomes a configuration error rather than a NullPointerException.
			switch (getSource()) {
				case object:
					if (currentObject == null) {
						throw new drApplicationException("Current Object is null. Please check configuration");
					}
					value = currentObject.getValueUsingMQLSelectable(getMqlSelectable());
					break;
					
				case from:
					if (fromObject == null) {
						throw new drApplicationException("From Object is null. Please check configuratio");
					}
					value = fromObject.getValueUsingMQLSelectable(getMqlSelectable());
					break;
					
				case to:
					if (toObject == null) {
						throw new drApplicationException("To Object is null. Please check configuration");
					}
					value = toObject.getValueUsingMQLSelectable(getMqlSelectable());
					break;
					
				case parent:
					if (parentObject == null) {
						throw new drApplicationException("Parent Object is null. Please check configuration");
					}
					value = parentObject.getValueUsingMQLSelectable(getMqlSelectable());
					break;
					
				case relationship:
					if (relationship == null) {
						throw new drApplicationException("Relationshop object is null. Please check configuration");
					}
					value = relationship.getValueUsingMQLSelectable(getMqlSelectable());
					break;
					
				// Sources without a branch here, such as user and useradmin, which the value
				// element supports, end in this exception.
				default:
					throw new drApplicationException("Not implemented yet");
			}

			return value;
		}
	
}
