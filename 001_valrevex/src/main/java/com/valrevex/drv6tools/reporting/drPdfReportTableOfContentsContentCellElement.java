/*
 * A table cell type that adds only loaders, so attribute and child parsing is the plain cell's,
 * but the loaded object is an instance of this type.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;

import org.w3c.dom.Node;

public class drPdfReportTableOfContentsContentCellElement extends drPdfReportTableCellElement {
	
	public drPdfReportTableOfContentsContentCellElement(drPdfReportActivity pdfReportActivity,drPdfReportDocument pdfReportDocument) {
		super(pdfReportActivity,pdfReportDocument);
	}
	
	/**
	 * Creates an instance of this type before parsing, so the result can be returned as this type.
	 */
	public static drPdfReportTableOfContentsContentCellElement loadReportElement(drPdfReportActivity pdfReportActivity,drPdfReportDocument pdfReportDocument,Node tableNodeCell) throws drApplicationException {
		drPdfReportTableOfContentsContentCellElement pdfReportTableCell = new drPdfReportTableOfContentsContentCellElement(pdfReportActivity,pdfReportDocument);
		
		pdfReportTableCell = drPdfReportTableOfContentsContentCellElement.loadReportElement(pdfReportActivity,pdfReportDocument,pdfReportTableCell,tableNodeCell);
		
		return(pdfReportTableCell);
	}
	
	/**
	 * Delegates all parsing to the cell loader; the cast at the next line relies on that loader
	 * returning the same instance it was given.
	 */
	public static drPdfReportTableOfContentsContentCellElement loadReportElement(drPdfReportActivity pdfReportActivity,drPdfReportDocument pdfReportDocument,drPdfReportTableOfContentsContentCellElement pdfReportTableCell,Node tableNodeCell) throws drApplicationException {
			
		pdfReportTableCell = (drPdfReportTableOfContentsContentCellElement) drPdfReportTableCellElement.loadReportElement(pdfReportActivity,pdfReportDocument,pdfReportTableCell,tableNodeCell);
		
		return(pdfReportTableCell);
	}


}
