/* Stand-in for the Gnostice PDFOne class com.gnostice.pdfone.PdfCell, written for this project from its callers. */
package com.gnostice.pdfone;

import com.gnostice.pdfone.fonts.PdfFont;

import java.awt.Color;

/**
 * One cell of a table: text, font, alignment (1 left, 2 right, 4 centre, 8 justified), background,
 * a least height and inner margins, all lengths in the unit of its table. Margins default to 1
 * point.
 */
public class PdfCell {

	private final int rowSpan;
	private final int colSpan;
	private int alignment = 1;
	private Color backgroundColor;
	private double height = -1;
	private double topMargin = -1;
	private double bottomMargin = -1;
	private double leftMargin = -1;
	private double rightMargin = -1;
	private String text = "";
	private PdfFont font;

	public PdfCell(int rowSpan, int colSpan) {
		this.rowSpan = rowSpan;
		this.colSpan = colSpan;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public void setCellTopMargin(double topMargin) {
		this.topMargin = topMargin;
	}

	public void setCellBottomMargin(double bottomMargin) {
		this.bottomMargin = bottomMargin;
	}

	public void setCellLeftMargin(double leftMargin) {
		this.leftMargin = leftMargin;
	}

	public void setCellRightMargin(double rightMargin) {
		this.rightMargin = rightMargin;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setFont(PdfFont font) {
		this.font = font;
	}

	int getRowSpan() {
		return Math.max(1, rowSpan);
	}

	int getColSpan() {
		return Math.max(1, colSpan);
	}

	int getAlignment() {
		return alignment;
	}

	Color getBackgroundColor() {
		return backgroundColor;
	}

	double getHeight() {
		return height;
	}

	double getTopMargin() {
		return topMargin;
	}

	double getBottomMargin() {
		return bottomMargin;
	}

	double getLeftMargin() {
		return leftMargin;
	}

	double getRightMargin() {
		return rightMargin;
	}

	String getText() {
		return text == null ? "" : text;
	}

	PdfFont getFont() {
		return font;
	}
}
