/* Stand-in for the Gnostice PDFOne class com.gnostice.pdfone.graphics.PdfPen, written for this project from its callers. */
package com.gnostice.pdfone.graphics;

import java.awt.Color;

/**
 * Line colour and width (points) used for table borders; a width of 0 draws no line.
 */
public class PdfPen {

	public double width = 1;

	private final Color color;

	public PdfPen(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}
}
