/* Stand-in for the ENOVIA API class com.dassault_systemes.enovia.changeaction.exceptions.ChangeActionException, written for this project from its callers. */
package com.dassault_systemes.enovia.changeaction.exceptions;

public class ChangeActionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ChangeActionException(String message) {
		super(message);
	}
}
