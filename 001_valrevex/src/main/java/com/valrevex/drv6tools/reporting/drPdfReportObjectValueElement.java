/*
 * Renders one line of PDF text holding an attribute value read by name from the target chosen by
 * the "on" attribute. It follows the same loading, defaulting and rendering path as the MQL
 * selectable element. Besides the render-time objects and relationship, it can also read from the
 * current user, from the context's current user admin object values, or from lookup values, all
 * through getDrContext. The attribute name comes from the XML element's text content.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.activities.drCopyValuesElementValueSourceEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfException;
import com.gnostice.pdfone.PdfTable;

import java.io.IOException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class drPdfReportObjectValueElement extends drPdfReportElement {

	/**
	 * Attribute name passed to getValue or to the context lookups. It is the element's full text
	 * content as loaded, untrimmed.
	 */
	private String objectAttribute;
	/**
	 * Raw "on" attribute value. It is null until set, and getSelectOn replaces it with "object"
	 * when it is null or empty.
	 */
	private String selectOn;

	public drPdfReportObjectValueElement(drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument) {
		super(pdfReportActivity, pdfReportDocument);
	}

	/**
	 * Creates a fresh element and fills it through the overload below.
	 */
	public static drPdfReportElement loadReportElement(drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument, Node elementNode) {
		drPdfReportObjectValueElement pdfReportElement = new drPdfReportObjectValueElement(pdfReportActivity, pdfReportDocument);
		pdfReportElement = (drPdfReportObjectValueElement) drPdfReportObjectValueElement.loadReportElement(pdfReportActivity, pdfReportDocument, pdfReportElement, elementNode);
		return pdfReportElement;
	}
	
	/**
	 * Base loading runs first. The cast requires the base loader to return an instance of this
	 * class, otherwise a ClassCastException is thrown.
	 */
	public static drPdfReportElement loadReportElement(drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument, drPdfReportObjectValueElement pdfReportElement, Node elementNode) {
		pdfReportElement = (drPdfReportObjectValueElement) drPdfReportElement.loadReportElement(pdfReportActivity, pdfReportDocument, pdfReportElement, elementNode);
		if (elementNode.hasAttributes()) {
			NamedNodeMap nodeMap = elementNode.getAttributes();
			for (int i = 0; i < nodeMap.getLength(); i++) {
				Node node = nodeMap.item(i);
				// Case-insensitive match. If several attributes match, the last in the map wins.
				if (node.getNodeName().equalsIgnoreCase("on")) {
					pdfReportElement.setSelectOn(node.getNodeValue());
				}		
			}
		}
		// Set whether or not attributes exist. An element with no text gives an empty attribute
		// name.
		pdfReportElement.setObjectAttribute(elementNode.getTextContent());
		return pdfReportElement;
	}

	public String getObjectAttribute() {
		return objectAttribute;
	}

	public void setObjectAttribute(String objectAttribute) {
		this.objectAttribute = objectAttribute;
	}

	public String getSelectOn() {
		// Writing the default into the field means a missing or empty attribute resolves as
		// "object" on this and every later call.
		if (selectOn == null || selectOn.isEmpty()) {
			this.selectOn = "object";
		}
		return selectOn;
	}
	
	public void setSelectOn(String selectOn) {
		this.selectOn = selectOn;
	}

	/**
	 * Lookup errors from getText propagate as they are. Only IOException and PdfException from
	 * writing the text are wrapped.
	 */
	@Override
	public void render(PdfDocument pdfDocument, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
		String text = "";
		try {
			text = getText(currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
			pdfDocument.writeText(text, this.getPdfStyleFont(pdfReportPage), this.getPdfAlignment());
		} catch (IOException ex) {
			throw new drApplicationException("Failed to render text element " + ex.getMessage(), ex);
		} catch (PdfException ex) {
			throw new drApplicationException("Failed to render text element " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Delegates through getSelectOn, so the "object" default applies before conversion.
	 */
	public drCopyValuesElementValueSourceEnum getSource() throws drApplicationException {
		return drCopyValuesElementValueSourceEnum.fromString(this.getSelectOn());
	}
	
	@Override
	public String getText(drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
		String value = "";
		// For the five render-time targets, a null target raises a drApplicationException naming
		// it. The user, useradmin and lookup branches ignore every object argument, so they work
		// even when all of them are null.
		switch(this.getSource()) {
			case object: 
				if (currentObject == null) {
					throw new drApplicationException("Current Object is null. Please check configuration");
				}
				value = currentObject.getValue(this.getObjectAttribute());
				break;
			case from:
				if (fromObject == null) {
					throw new drApplicationException("From Object is null. Please check configuratio");
				}
				value = fromObject.getValue(this.getObjectAttribute());
				break;
			case to:
				if (toObject == null) {
					throw new drApplicationException("To Object is null. Please check configuration");
				}
				value = toObject.getValue(this.getObjectAttribute());
				break;
			case parent:
				if (parentObject == null) {
					throw new drApplicationException("Parent Object is null. Please check configuration");
				}
				value = parentObject.getValue(this.getObjectAttribute());
				break;
			case relationship:
				if (relationship == null) {
					throw new drApplicationException("Relationshop object is null. Please check configuration");
				}
				// Any exception from the relationship lookup, checked or not, is wrapped with the
				// attribute name and the cause message. That includes a drApplicationException
				// thrown inside it.
				try {
					value = relationship.getValue(this.getObjectAttribute());
				} catch (Exception ex) {
					throw new drApplicationException("Failed to get value " + this.getObjectAttribute() + " from relationship " + ex.getMessage(), ex);
				}
				break;
			case user:
				// No null check here, so a null current user object from the context ends in a
				// NullPointerException at getValue.
				drBusinessObject drCurrentUser = getDrContext().getCurrentUserBusinessObject();
				value = drCurrentUser.getValue(this.getObjectAttribute());
				break;
			case useradmin:
				// The attribute name goes straight to the context, which produces the value
				// without any business object argument.
				value = getDrContext().getCurrentUserAdminObjectValue(this.getObjectAttribute());
				break;
			case lookup:
				value = getDrContext().getLookupValue(this.getObjectAttribute());
				break;
			default: throw new drApplicationException("Not implemented yet");
		}
		
		return value;
	}

	/**
	 * Throws an unchecked exception rather than a drApplicationException, so this element cannot
	 * be used where table rendering is called.
	 */
	@Override
	public void render(PdfDocument pdfDocument, PdfTable pdfTable, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
		throw new UnsupportedOperationException("Render command not supported for this element type");
	}

}
