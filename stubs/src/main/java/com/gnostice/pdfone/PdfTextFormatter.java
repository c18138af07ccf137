/* Stand-in for the Gnostice PDFOne class com.gnostice.pdfone.PdfTextFormatter, written for this project from its callers. */
package com.gnostice.pdfone;

/**
 * Text settings of a page. The line spacing, in points, is the smallest distance between two
 * baselines of flowing text; a larger font moves the lines further apart.
 */
public class PdfTextFormatter {

	private double lineSpacing;

	public void setLineSpacing(double lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	double getLineSpacing() {
		return lineSpacing;
	}
}
