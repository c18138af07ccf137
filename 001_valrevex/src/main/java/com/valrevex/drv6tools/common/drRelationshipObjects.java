/*
 * A plain list of drRelationshipObject items with no extra behavior.
 */
package com.valrevex.drv6tools.common;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class drRelationshipObjects extends ArrayList<drRelationshipObject> {

	
	
	public drRelationshipObjects() {
	}
}
