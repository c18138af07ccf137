/*
 * An ArrayList of report cells whose getCell returns an entry as a report element.
 */
package com.valrevex.drv6tools.reporting;

import java.util.ArrayList;

public class drXLReportCells extends ArrayList<drXLReportCell> {

	public drXLReportCells() {
	}

	public drXLReportElement getCell(int i) {
		return this.get(i);
	}
}
