/* Stand-in for the ENOVIA API class com.dassault_systemes.enovia.enterprisechangemgt.common.ChangeConstants, written for this project from its callers. */
package com.dassault_systemes.enovia.enterprisechangemgt.common;

/** Names of the change management schema. */
public class ChangeConstants {

	public static final String ATTRIBUTE_SYNOPSIS = "Synopsis";
	public static final String RELATIONSHIP_CHANGE_ACTION = "Change Action";
}
