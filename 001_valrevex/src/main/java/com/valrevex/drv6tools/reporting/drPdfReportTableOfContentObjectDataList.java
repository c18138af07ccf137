/*
 * An ArrayList with a cursor index; getCurrentObject returns the entry at the cursor and throws
 * IndexOutOfBoundsException when the cursor is out of range, for example on an empty list.
 */
package com.valrevex.drv6tools.reporting;

import java.util.ArrayList;

public class drPdfReportTableOfContentObjectDataList extends ArrayList<drPdfReportTableOfContentObjectData> {
	
	private int currentIndex = 0;
	
	int getCurrentIndex() {
		return currentIndex;
	}

	void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	drPdfReportTableOfContentObjectData getCurrentObject() {
		return get(getCurrentIndex());
	}
}
