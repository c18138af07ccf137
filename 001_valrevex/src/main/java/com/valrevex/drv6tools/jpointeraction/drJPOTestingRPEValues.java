/*
 * Typed list container for drJPOTestingRPEValue entries, adding nothing beyond ArrayList.
 */
package com.valrevex.drv6tools.jpointeraction;

import java.util.ArrayList;

public class drJPOTestingRPEValues extends
		ArrayList<drJPOTestingRPEValue> {

	public drJPOTestingRPEValues() {
		super();
	}

}
