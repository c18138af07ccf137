/*
 * List of row repeaters; getRowRepeater returns them typed as report elements.
 */
package com.valrevex.drv6tools.reporting;

import java.util.ArrayList;

public class drXLReportRowRepeaters extends ArrayList<drXLReportRowRepeater> {

		public drXLReportElement getRowRepeater(int i) {
			return get(i);
		}
	
}
