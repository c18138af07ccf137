/*
 * Renders one line of PDF text whose content comes from evaluating an MQL selectable expression on
 * one of the business objects, or on the relationship, passed in at render time. The loader takes
 * the selectable from the XML element's text content and the target from its "on" attribute. At
 * render time the target is resolved through getSelectOn and getSource, getText evaluates the
 * selectable on it, and the result is written with the element's font and alignment. Only the
 * page-level render works.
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

public class drPdfReportMqlSelectableElement extends drPdfReportElement {

	/**
	 * Expression evaluated on the chosen target. It holds the element's full text content as
	 * loaded, untrimmed.
	 */
	private String mqlSelectable;
	/**
	 * Raw "on" attribute value. It is null until set, and getSelectOn replaces it with "object"
	 * when it is null or empty.
	 */
	private String selectOn;

	public drPdfReportMqlSelectableElement(drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument) {
		super(pdfReportActivity, pdfReportDocument);
	}

	/**
	 * Creates a fresh element and fills it through the overload below, so callers only need the
	 * XML node.
	 */
	public static drPdfReportElement loadReportElement(drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument, Node elementNode) {
		drPdfReportMqlSelectableElement pdfReportElement = new drPdfReportMqlSelectableElement(pdfReportActivity, pdfReportDocument);
		pdfReportElement = (drPdfReportMqlSelectableElement) drPdfReportMqlSelectableElement.loadReportElement(pdfReportActivity, pdfReportDocument, pdfReportElement, elementNode);
		return pdfReportElement;
	}
	
	/**
	 * Runs the shared base loading first, then reads the attributes specific to this element. The
	 * cast requires the base loader to return an instance of this class, otherwise a
	 * ClassCastException is thrown.
	 */
	public static drPdfReportElement loadReportElement(drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument, drPdfReportMqlSelectableElement pdfReportElement, Node elementNode) {
		pdfReportElement = (drPdfReportMqlSelectableElement) drPdfReportElement.loadReportElement(pdfReportActivity, pdfReportDocument, pdfReportElement, elementNode);
		if (elementNode.hasAttributes()) {
			NamedNodeMap nodeMap = elementNode.getAttributes();
			for (int i = 0; i < nodeMap.getLength(); i++) {
				Node node = nodeMap.item(i);
				// Names match case-insensitively, so "on" and "ON" both count. If several match,
				// the last one in the attribute map wins.
				if (node.getNodeName().equalsIgnoreCase("on")) {
					pdfReportElement.setSelectOn(node.getNodeValue());
				}		
			}
		}
		// Set even when the node has no attributes. A node with no text gives an empty selectable.
		pdfReportElement.setMqlSelectable(elementNode.getTextContent());
		return pdfReportElement;
	}

	public String getMqlSelectable() {
		return mqlSelectable;
	}

	public void setMqlSelectable(String mqlSelectable) {
		this.mqlSelectable = mqlSelectable;
	}

	public String getSelectOn() {
		// The default is written into the field, so after the first call selectOn is never null or
		// empty, and a missing attribute behaves like on="object".
		if (selectOn == null || selectOn.isEmpty()) {
			this.selectOn = "object";
		}
		return selectOn;
	}
	
	public void setSelectOn(String selectOn) {
		this.selectOn = selectOn;
	}

	/**
	 * A drApplicationException from getText propagates unchanged. Only I/O and PDF library errors
	 * from writeText are wrapped, with the cause message appended.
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
	 * Goes through getSelectOn, so an absent or empty "on" attribute is converted as "object".
	 */
	public drCopyValuesElementValueSourceEnum getSource() throws drApplicationException {
		return drCopyValuesElementValueSourceEnum.fromString(this.getSelectOn());
	}
	
	@Override
	public String getText(drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
		String value = "";
		// Each branch checks its target for null before evaluating. A configured "on" value whose
		// object was not supplied therefore raises a drApplicationException naming that object,
		// not a NullPointerException.
		switch(this.getSource()) {
			case object: 
				if (currentObject == null) {
					throw new drApplicationException("Current Object is null. Please check configuration");
				}
				value = currentObject.getValueUsingMQLSelectable(this.getMqlSelectable());
				break;
			case from:
				if (fromObject == null) {
					throw new drApplicationException("From Object is null. Please check configuratio");
				}
				value = fromObject.getValueUsingMQLSelectable(this.getMqlSelectable());
				break;
			case to:
				if (toObject == null) {
					throw new drApplicationException("To Object is null. Please check configuration");
				}
				value = toObject.getValueUsingMQLSelectable(this.getMqlSelectable());
				break;
			case parent:
				if (parentObject == null) {
					throw new drApplicationException("Parent Object is null. Please check configuration");
				}
				value = parentObject.getValueUsingMQLSelectable(this.getMqlSelectable());
				break;
			case relationship:
				if (relationship == null) {
					throw new drApplicationException("Relationshop object is null. Please check configuration");
				}
				value = relationship.getValueUsingMQLSelectable(this.getMqlSelectable());
				break;
			default: throw new drApplicationException("Not implemented yet");
		}
		
		return value;
	}

	/**
	 * Rejected with an unchecked exception rather than a drApplicationException, so this element
	 * fails if placed where table rendering is used.
	 */
	@Override
	public void render(PdfDocument pdfDocument, PdfTable pdfTable, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
		throw new UnsupportedOperationException("Render command not supported for this element type");
	}

}
