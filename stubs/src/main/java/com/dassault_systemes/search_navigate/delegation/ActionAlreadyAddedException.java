/* Stand-in for the ENOVIA API class com.dassault_systemes.search_navigate.delegation.ActionAlreadyAddedException, written for this project from its callers. */
package com.dassault_systemes.search_navigate.delegation;

public class ActionAlreadyAddedException extends Exception {
	private static final long serialVersionUID = 1L;

	public ActionAlreadyAddedException(String message) {
		super(message);
	}
}
