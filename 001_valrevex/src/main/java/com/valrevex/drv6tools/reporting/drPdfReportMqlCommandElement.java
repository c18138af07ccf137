/*
 * Report element whose text comes from running a command held in the XML node's text content.
 * getText first lets the shared context substitute values from the current, parent, source, to,
 * from and relationship objects into the command, then runs it and returns the result. render
 * writes that text into the PDF with the element's font and alignment, and table rendering is not
 * supported.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfException;
import com.gnostice.pdfone.PdfTable;

import java.io.IOException;

import org.w3c.dom.Node;

public class drPdfReportMqlCommandElement extends drPdfReportElement {
	
	private String mqlCommand;
	
	public drPdfReportMqlCommandElement(drPdfReportActivity ownerActivity, drPdfReportDocument ownerDocument) {
		super(ownerActivity, ownerDocument);
	}
  
	public static drPdfReportElement loadReportElement(drPdfReportActivity activity, drPdfReportDocument document, Node elementNode) {
		drPdfReportMqlCommandElement reportElement = new drPdfReportMqlCommandElement(activity, document);
		reportElement = (drPdfReportMqlCommandElement)loadReportElement(activity, document, reportElement, elementNode);
		return reportElement;
	}

	public static drPdfReportElement loadReportElement(drPdfReportActivity activity, drPdfReportDocument document, drPdfReportMqlCommandElement reportElement, Node elementNode) {
		reportElement = (drPdfReportMqlCommandElement)drPdfReportElement.loadReportElement(activity, document, reportElement, elementNode);
		// Takes all text content of the node as the command, including descendant text and
		// surrounding whitespace.
		reportElement.setMqlCommand(elementNode.getTextContent());
	      return reportElement;
	}

	
	public String getMqlCommand() {
		return mqlCommand;
	}
	
	public void setMqlCommand(String mqlSelectable) {
		this.mqlCommand = mqlSelectable;
	}

	@Override
	public void render(PdfDocument pdfDocument, drPdfReportPage reportPage, drBusinessObject currentBusinessObject, drRelationshipObject relationshipObject, drBusinessObject parentBusinessObject, drBusinessObject sourceBusinessObject, drBusinessObject toBusinessObject, drBusinessObject fromBusinessObject) throws drApplicationException {

		try {
			String text = getText(currentBusinessObject, relationshipObject, parentBusinessObject, sourceBusinessObject, toBusinessObject, fromBusinessObject);
			// The text is fetched again on each render, so the command runs once per rendered
			// occurrence.
			pdfDocument.writeText(text, this.getPdfStyleFont(reportPage), this.getPdfAlignment());
		} catch (IOException ex) {
			throw new drApplicationException("Failed to render text element " + ex.getMessage(),ex);
		} catch (PdfException ex) {
			throw new drApplicationException("Failed to render text element " + ex.getMessage(),ex);
		}
	}	

	@Override
	public String getText(drBusinessObject currentBusinessObject, drRelationshipObject relationshipObject, drBusinessObject parentBusinessObject, drBusinessObject sourceBusinessObject, drBusinessObject toBusinessObject, drBusinessObject fromBusinessObject)
			throws drApplicationException {
		String value = "";
		String parseMqlCommand = this.getMqlCommand();
		
		// Without a context the command is neither parsed nor run, and the result is an empty
		// string.
		drContext context = super.getDrContext();
		if (context != null) {
			try {
				// Substitution must happen before execution. A failure in either step is rethrown
				// with the command in the message: the raw command if parsing failed, the
				// substituted one if execution failed.
				parseMqlCommand = context.parseText(parseMqlCommand, sourceBusinessObject, parentBusinessObject, currentBusinessObject, relationshipObject, toBusinessObject, fromBusinessObject);
				value=context.getResultFromMQLCommand(parseMqlCommand);
			} catch (Exception ex) {
				throw new drApplicationException("error getting result from command: " + parseMqlCommand, ex);
			}
		}
		return value;
	}
	
	@Override
	public void render(PdfDocument pdfDocument, PdfTable pdfTable, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
		throw new UnsupportedOperationException("Render command not supported for this element type");
	}
}
