/*
 * Loads an element whose whole text content is a copy-values expression, plus an optional "on"
 * attribute kept as selectOn with "object" as its default. At render time getText checks that the
 * activity has a context. It then hands the expression and the business objects to the activity's
 * copy-values object and returns the result as the element's text. A null context or any exception
 * from that call ends in drApplicationException.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipObject;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class drXLReportCopyValuesElement extends drXLReportElement {

	/**
	 * The node's full text content, passed as the first argument to CopyValues.
	 */
	private String copyValue;

	// defaults to "object" when not set
	private String selectOn;

	public drXLReportCopyValuesElement(
			drXLReportActivity xlReportActivity,
			drXLReportWorkbook xlReportWorkbook) {
		super(xlReportActivity, xlReportWorkbook);
	}

	/**
	 * Creates the element and fills it through the four-argument loader, which returns the same
	 * instance.
	 */
	public static drXLReportElement loadReportElement(
			drXLReportActivity xlReportActivity,
			drXLReportWorkbook xlReportWorkbook, Node elementNode) {
		drXLReportCopyValuesElement xlReportElement = new drXLReportCopyValuesElement(
				xlReportActivity, xlReportWorkbook);
		xlReportElement = (drXLReportCopyValuesElement) drXLReportCopyValuesElement
				.loadReportElement(xlReportActivity, xlReportWorkbook,
						xlReportElement, elementNode);
		return xlReportElement;
	}

	public static drXLReportElement loadReportElement(
			drXLReportActivity xlReportActivity,
			drXLReportWorkbook xlReportWorkbook,
			drXLReportCopyValuesElement xlReportElement, Node elementNode) {
		xlReportElement = (drXLReportCopyValuesElement) drXLReportElement
				.loadReportElement(xlReportActivity, xlReportWorkbook,
						xlReportElement, elementNode);

		if (elementNode.hasAttributes()) {
			NamedNodeMap nodeMap = elementNode.getAttributes();
			for (int i = 0; i < nodeMap.getLength(); i++) {
				Node node = nodeMap.item(i);
				if (node.getNodeName().equalsIgnoreCase("on")) {
					xlReportElement.setSelectOn(node.getNodeValue());
				}
			}
		}

		// getTextContent is not trimmed, so whitespace around the expression in the XML is kept in
		// copyValue.
		xlReportElement.setCopyValue(elementNode.getTextContent());

		return xlReportElement;
	}

	public String getCopyValue() {
		if (copyValue == null)
			copyValue = "";

		return copyValue;
	}

	public void setCopyValue(String copyValue) {
		this.copyValue = copyValue;
	}

	public String getSelectOn() {
		// A null or empty value is replaced by "object", and that default is stored back in the
		// field.
		if (selectOn == null || selectOn.isEmpty())
			selectOn = "object";

		return selectOn;
	}

	public void setSelectOn(String selectOn) {
		this.selectOn = selectOn;
	}

	public String getText(drBusinessObject currentObject,
			drRelationshipObject relationship, drBusinessObject parentObject,
			drBusinessObject sourceObject, drBusinessObject toObject,
			drBusinessObject fromObject) throws drApplicationException {
		String value = "";

		drContext context = super.getXlReportActivity().drContext();

		if (context != null) {
			try {

				// The arguments go in the order expression, source, parent, current, relationship,
				// to, from, which differs from the order in which getText receives them.
				value = this.getXlReportActivity()
						.getCopyValuesActivityObject().CopyValues(
								this.getCopyValue(), sourceObject,
								parentObject, currentObject, relationship,
								toObject, fromObject);

			} catch (Exception ex) {
				throw new drApplicationException(
						"error getting result from requestParameter, expected parameter: "
								+ getCopyValue(), ex);
			}
		} else {
			throw new drApplicationException("Error: Context is null!");
		}

		return value;
		
	}

}
