/* Stand-in for the ENOVIA API class com.dassault_systemes.search_navigate.delegation.InvalidActionException, written for this project from its callers. */
package com.dassault_systemes.search_navigate.delegation;

public class InvalidActionException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidActionException(String message) {
		super(message);
	}
}
