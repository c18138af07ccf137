/*
 * Repeats its child elements once for each entry in the activity's table-of-contents object list.
 * For every entry it moves the list cursor to that entry and builds a business object from the
 * entry's business ID. It replaces toObject with an object built from the version ID, then runs
 * the children with the caller's currentObject passed as their parentObject. The text variant
 * concatenates the children's text across all entries. The two render variants also flip an
 * odd-row flag on this element, starting at odd. A MatrixException from building the objects is
 * wrapped in drApplicationException, which ends the loop.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfTable;

import matrix.util.MatrixException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class drPdfReportTableOfContentsContentElement extends drPdfReportElement {

	public drPdfReportTableOfContentsContentElement(drPdfReportActivity pdfReportActivity,drPdfReportDocument pdfReportDocument) {
		super(pdfReportActivity,pdfReportDocument);
	}
	
	/**
	 * The list belongs to the activity, so the cursor moves made here can be seen by any other
	 * element that reads the same list.
	 */
	drPdfReportTableOfContentObjectDataList getObjectDataList() {
		return getPdfReportActivity().getObjectDataList();
	}
	
	public static drPdfReportElement loadReportElement(drPdfReportActivity pdfReportActivity,drPdfReportDocument pdfReportDocument,Node elementNode) throws drApplicationException {
		drPdfReportTableOfContentsContentElement pdfTableOfContentsContentElement = new drPdfReportTableOfContentsContentElement(pdfReportActivity,pdfReportDocument);
		
		pdfTableOfContentsContentElement = (drPdfReportTableOfContentsContentElement) loadReportElement(pdfReportActivity,pdfReportDocument,pdfTableOfContentsContentElement,elementNode);
		
		return(pdfTableOfContentsContentElement);
	}
	
	/**
	 * Only element children are loaded; text and whitespace nodes are ignored, and unlike a cell
	 * there is no text fallback.
	 */
	public static drPdfReportElement loadReportElement(drPdfReportActivity pdfReportActivity,drPdfReportDocument pdfReportDocument,drPdfReportTableOfContentsContentElement pdfReportElement,Node elementNode) throws drApplicationException {
		pdfReportElement = (drPdfReportTableOfContentsContentElement) drPdfReportElement.loadReportElement(pdfReportActivity,pdfReportDocument,pdfReportElement,elementNode);
		
		if (elementNode.hasChildNodes()){
			NodeList childNodes = elementNode.getChildNodes();
			for (int count = 0; count < childNodes.getLength(); count++) {
				Node childNode = childNodes.item(count);
				if (childNode.getNodeType() == Node.ELEMENT_NODE){
					drPdfReportElement childElement = drPdfReportPage.loadReportElement(pdfReportActivity,pdfReportDocument,childNode); 
					if (childElement != null){
						pdfReportElement.getChildElements().add(childElement);
					}
				}
			}
		}
		
		return(pdfReportElement);
	}

	@Override
	public String getText(drBusinessObject currentObject, drRelationshipObject relationship,drBusinessObject parentObject,drBusinessObject sourceObject,drBusinessObject toObject,drBusinessObject fromObject) throws drApplicationException {
		StringBuilder textBuilder = new StringBuilder();
		
		int i = 0;
		for (drPdfReportTableOfContentObjectData objectData : getObjectDataList()){
			try {
				// Sets the cursor before the children run, so anything reading getCurrentObject
				// sees this entry; after the loop the cursor is left on the last entry.
				getObjectDataList().setCurrentIndex(i);
				
				drBusinessObject newCurrentObj = new drBusinessObject(getDrContext(), objectData.getBusinessObjectID());		
				// The toObject parameter is overwritten for each entry, so the value the caller
				// passed is never used by the children.
				toObject = new drBusinessObject(getDrContext(), objectData.getVersionObjectID());		
		
				if (newCurrentObj != null){					
					for (drPdfReportElement pdfReportElement : getChildElements()){
						// Arguments shift by one: the per-entry object becomes currentObject and
						// the caller's currentObject becomes parentObject.
						String text = pdfReportElement.getText(newCurrentObj,relationship,currentObject,sourceObject,toObject,fromObject);
						textBuilder.append(text);
					}
				}
				
				i++;
			} catch (MatrixException ex) {
				throw new drApplicationException("Error creating business types. Error: "+ex.getMessage(), ex);
			} 
		}
		return(textBuilder.toString());
	}
	
	@Override
	public void render(PdfDocument pdfDocument, drPdfReportPage pdfReportPage,drBusinessObject currentObject, drRelationshipObject relationship,drBusinessObject parentObject,drBusinessObject sourceObject,drBusinessObject toObject,drBusinessObject fromObject) throws drApplicationException {
		// Starting at true makes the first, third and fifth entries odd.
		boolean oddRow = true;
		int i = 0;
		for (drPdfReportTableOfContentObjectData objectData : getObjectDataList()){
			try {
				getObjectDataList().setCurrentIndex(i);

				drBusinessObject newCurrentObj = new drBusinessObject(getDrContext(), objectData.getBusinessObjectID());		
				toObject = new drBusinessObject(getDrContext(), objectData.getVersionObjectID());		
				
				// The flag is set before this entry's children render.
				setOddRow(oddRow);
		
				if (newCurrentObj != null){					
					for (drPdfReportElement pdfReportElement : getChildElements()){
						pdfReportElement.render(pdfDocument, pdfReportPage, newCurrentObj, relationship, currentObject, sourceObject, toObject, fromObject);
					}
				}
				
				i++;
				// Flips after every entry that finishes without an exception.
				oddRow = !oddRow;
			} catch (MatrixException ex) {
				throw new drApplicationException("Error creating business types. Error: "+ex.getMessage(), ex);
			}
		}
	}

	@Override
	public void render(PdfDocument pdfDocument, PdfTable pdfTable, drPdfReportPage pdfReportPage,
			drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject,
			drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
	
		// Same odd-first sequence as the page variant. Each entry runs all children against
		// pdfTable, so three child cells give three cells per entry.
		boolean oddRow = true;
		int i = 0;
		for (drPdfReportTableOfContentObjectData objectData : getObjectDataList()){
			try {
				getObjectDataList().setCurrentIndex(i);
				
				drBusinessObject newCurrentObj = new drBusinessObject(getDrContext(), objectData.getBusinessObjectID());		
				toObject = new drBusinessObject(getDrContext(), objectData.getVersionObjectID());		
						
				setOddRow(oddRow);
				
				if (newCurrentObj != null){					
					for (drPdfReportElement pdfReportElement : getChildElements()){
						pdfReportElement.render(pdfDocument, pdfTable, pdfReportPage, newCurrentObj, relationship, currentObject, sourceObject, toObject, fromObject);
					}
				}
				
				i++;
				oddRow = !oddRow;
			} catch (MatrixException ex) {
				// The wrapped exception keeps the original as its cause and stops the remaining
				// entries, leaving the cells already added in the table.
				throw new drApplicationException("Error creating business types. Error: "+ex.getMessage(), ex);
			}
		}
	}
}
