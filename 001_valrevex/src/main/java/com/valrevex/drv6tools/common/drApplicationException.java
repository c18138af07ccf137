/*
 * Checked exception that these tools use to report failures, optionally carrying the underlying
 * exception as its cause.
 */
package com.valrevex.drv6tools.common;

public class drApplicationException extends Exception {

	private static final long serialVersionUID = -4775251074333044642L;

	public drApplicationException(String error, Exception innerException) {
		super(error, innerException);
	}

	public drApplicationException(String error) {
		super(error);
	}
}
