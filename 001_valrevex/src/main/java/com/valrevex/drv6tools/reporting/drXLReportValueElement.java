/*
 * Reads a named attribute value for a cell from whichever report object the 'on' attribute
 * selects, or from the current user. Loading follows the same two-step pattern as the other
 * elements: the base loader runs first, then the 'on' attribute and the element text, which is the
 * attribute name, are stored. getText converts 'on' to a value source and calls getValue on the
 * matching object, and the context supplies the user-based sources.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.activities.drCopyValuesElementValueSourceEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Contains an object attribute whose value is read from the selected object
 *
 */
public class drXLReportValueElement extends drXLReportElement {

		/**
		 * Attribute name taken untrimmed from the element text and passed unchanged to every
		 * getValue call.
		 */
		private String			objectAttribute;
		private String			selectOn;

		public drXLReportValueElement(drXLReportActivity xlReportActivity, drXLReportWorkbook xlReportWorkbook) {
			super(xlReportActivity, xlReportWorkbook);
		}

		
		public static drXLReportElement loadReportElement(drXLReportActivity xlReportActivity, drXLReportWorkbook xlReportWorkbook, Node elementNode) {
			drXLReportValueElement xlReportElement = new drXLReportValueElement(xlReportActivity, xlReportWorkbook);
			xlReportElement = (drXLReportValueElement)loadReportElement(xlReportActivity, xlReportWorkbook, xlReportElement, elementNode);
			return xlReportElement;
		}
		
				
		public static drXLReportElement loadReportElement(drXLReportActivity xlReportActivity, drXLReportWorkbook xlReportWorkbook, drXLReportValueElement xlReportElement, Node elementNode) {
		
			xlReportElement = (drXLReportValueElement)drXLReportElement.loadReportElement(xlReportActivity, xlReportWorkbook, xlReportElement, elementNode);
		       
	
			if (elementNode.hasAttributes()) {
				NamedNodeMap nodeMap = elementNode.getAttributes();
				for (int i = 0; i < nodeMap.getLength(); i++) {
			           Node node = nodeMap.item(i);
			           if (node.getNodeName().equalsIgnoreCase("on")) {
			           		// As in the other elements, the case-insensitive match lets 'ON'
			           		// count, and a later match overwrites an earlier one.
			           		xlReportElement.setSelectOn(node.getNodeValue());
			           }
				}
			}

			xlReportElement.setObjectAttribute(elementNode.getTextContent());
			return xlReportElement;
		}


		public String getObjectAttribute() {
			return objectAttribute;
		}

		
		public void setObjectAttribute(String objectAttribute) {
			this.objectAttribute = objectAttribute;
		}
		
		
		public String getSelectOn() {
			// A missing or empty 'on' becomes 'object' and is written back, so getSource reads
			// currentObject by default.
			if (selectOn == null || selectOn.isEmpty()) selectOn = "object";
			return selectOn;
		}

		public void setSelectOn(String selectOn) {
			this.selectOn = selectOn;
		}

		public drCopyValuesElementValueSourceEnum getSource() throws drApplicationException {
			 return drCopyValuesElementValueSourceEnum.fromString(getSelectOn());
		}


		@Override
		public String getText(drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject,
				drBusinessObject fromObject) throws drApplicationException {
			String value = "";

			// For object, from, to, parent and relationship, a missing object is reported as a
			// configuration error before getValue is called.
			switch (getSource()) {
				case object:
					if (currentObject == null) {
						throw new drApplicationException("Current Object is null. Please check configuration");
					}
					value = currentObject.getValue(getObjectAttribute());
					break;
					
				case from:
					if (fromObject == null) {
						throw new drApplicationException("From Object is null. Please check configuration");
					}
					value = fromObject.getValue(getObjectAttribute());
					break;
					
				case to:
					if (toObject == null) {
						throw new drApplicationException("To Object is null. Please check configuration");
					}
					value = toObject.getValue(getObjectAttribute());
					break;
					
				case parent:
					if (parentObject == null) {
						throw new drApplicationException("Parent Object is null. Please check configuration");
					}
					value = parentObject.getValue(getObjectAttribute());
					break;
					
				case relationship:
					if (relationship == null) {
						throw new drApplicationException("Relationshop object is null. Please check configuration");
					}
					// Only the relationship lookup is wrapped, adding the attribute name and the
					// cause message; errors from the other sources propagate as thrown.
					try {
						value = relationship.getValue(getObjectAttribute());
					} catch (Exception ex) {
						throw new drApplicationException("Failed to get value " + getObjectAttribute() + " from relationship " + ex.getMessage(), ex);
					}	
					break;
					
				case user:
					// The user source needs no passed-in object: the context returns the current
					// user's business object, which is then read like any other.
					drBusinessObject drCurrentUser = getDrContext().getCurrentUserBusinessObject();
					value = drCurrentUser.getValue(getObjectAttribute());
					break;
					
				case useradmin:
					// useradmin asks the context for the value directly by attribute name, without
					// a business object.
					value = getDrContext().getCurrentUserAdminObjectValue(getObjectAttribute());
					break;
					
				default:
					// Any other value of the enum ends here.
					throw new drApplicationException("Not implemented yet");
			}

			return value;
		}
		
}
