/*
 * A report table whose only addition is a loader that creates an instance of this type and fills
 * it through the table loader.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;

import org.w3c.dom.Node;

public class drPdfReportTableOfContent extends drPdfReportTable {
	
	public drPdfReportTableOfContent(drPdfReportActivity pdfReportActivity,drPdfReportDocument pdfReportDocument) {
		super(pdfReportActivity,pdfReportDocument);
	}

	public static drPdfReportTableOfContent loadReportTable(drPdfReportActivity pdfReportActivity,drPdfReportDocument pdfReportDocument,Node tableNode)  throws drApplicationException {
		drPdfReportTableOfContent pdfReportTable = new drPdfReportTableOfContent(pdfReportActivity,pdfReportDocument);
		
		// The cast relies on the table loader returning the instance passed to it.
		pdfReportTable = (drPdfReportTableOfContent) drPdfReportTable.loadReportTable(pdfReportActivity,pdfReportDocument,pdfReportTable,tableNode);
		
		return(pdfReportTable);
	}

}
