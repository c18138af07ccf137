/*
 * An ArrayList of report elements, used as the default child list, with positional getElement.
 */
package com.valrevex.drv6tools.reporting;

import java.util.ArrayList;

public class drXLReportElements extends ArrayList<drXLReportElement> {

	public drXLReportElements() {
	}

	public drXLReportElement getElement(int i) {
		return this.get(i);
	}
}
