/* Stand-in for the Gnostice PDFOne class com.gnostice.pdfone.PdfException, written for this project from its callers. */
package com.gnostice.pdfone;

/**
 * Checked error of the PDF library. Callers catch it beside IOException, so it is not an
 * IOException.
 */
public class PdfException extends Exception {

	private static final long serialVersionUID = 1L;

	public PdfException(String message) {
		super(message);
	}

	public PdfException(String message, Throwable cause) {
		super(message, cause);
	}
}
