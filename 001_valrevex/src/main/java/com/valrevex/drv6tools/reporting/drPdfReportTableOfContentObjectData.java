/*
 * A return-file record that also carries a page count; entries of this type make up the
 * table-of-contents object list.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.drReturnFile;

public class drPdfReportTableOfContentObjectData extends drReturnFile {
	
	/**
	 * Stays 0 until setPageCount is called.
	 */
	private int pageCount;
	
	drPdfReportTableOfContentObjectData(String fileName, String filePath, String contentType) {
		super(fileName, filePath, contentType);
	}

	drPdfReportTableOfContentObjectData(String fileName, String filePath, String contentType, boolean inline) {
		super(fileName, filePath, contentType, inline);
	}
	
	/**
	 * Copies the four constructor fields plus five more properties, so the copy keeps the source's
	 * object IDs, derived flag and original file name.
	 */
	drPdfReportTableOfContentObjectData(drReturnFile returnFile) {
		super(returnFile.getFileName(), returnFile.getFilePath(), returnFile.getContentType(), returnFile.isInline());
		
		setBusinessObjectID(returnFile.getBusinessObjectID());
		setVersionObjectID(returnFile.getVersionObjectID());
		setFileSourceObjectID(returnFile.getFileSourceObjectID());
		setDerivedOutput(returnFile.isDerivedOutput());
		setOriginalFileName(returnFile.getOriginalFileName());		
	}
	
	int getPageCount() {
		return pageCount;
	}

	void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

}
