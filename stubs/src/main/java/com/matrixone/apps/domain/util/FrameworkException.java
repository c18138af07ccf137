/* Stand-in for the ENOVIA API class com.matrixone.apps.domain.util.FrameworkException, written for this project from its callers. */
package com.matrixone.apps.domain.util;

import matrix.util.MatrixException;

public class FrameworkException extends MatrixException {
	private static final long serialVersionUID = 1L;

	public FrameworkException() {
	}

	public FrameworkException(String message) {
		super(message);
	}
}
