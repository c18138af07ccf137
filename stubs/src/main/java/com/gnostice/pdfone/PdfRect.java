/* Stand-in for the Gnostice PDFOne class com.gnostice.pdfone.PdfRect, written for this project from its callers. */
package com.gnostice.pdfone;

/**
 * A rectangle given by its top-left corner, width and height, in the measurement unit of the page
 * it is used on.
 */
public class PdfRect {

	private final double x;
	private final double y;
	private final double width;
	private final double height;

	public PdfRect(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	double x() {
		return x;
	}

	double y() {
		return y;
	}

	double width() {
		return width;
	}

	double height() {
		return height;
	}
}
