/* Stand-in for the Gnostice PDFOne class com.gnostice.pdfone.PdfTable, written for this project from its callers. */
package com.gnostice.pdfone;

import com.gnostice.pdfone.fonts.PdfFont;
import com.gnostice.pdfone.graphics.PdfPen;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A table model: column widths and row height in the table's measurement unit, a border pen and
 * cells that fill the rows from left to right. PdfDocument.addTable lays it out.
 */
public class PdfTable {

	private final int columns;
	private final double[] widths;
	private final int measurementUnit;
	private double rowHeight;
	private boolean autoAdjRowHeight = true;
	private PdfPen pen = new PdfPen(Color.BLACK);
	private final PdfFont font = PdfFont.getDefault();
	private final List<PdfCell> cells = new ArrayList<PdfCell>();

	public PdfTable(int columns, double[] widths, int measurementUnit) throws IOException, PdfException {
		if (columns <= 0 || widths == null || widths.length < columns) {
			throw new PdfException("Table needs a width for each of its " + columns + " columns");
		}
		this.columns = columns;
		this.widths = widths.clone();
		this.measurementUnit = measurementUnit;
	}

	public void setRowHeight(double rowHeight) {
		this.rowHeight = rowHeight;
	}

	public void setAutoAdjRowHeight(boolean autoAdjRowHeight) {
		this.autoAdjRowHeight = autoAdjRowHeight;
	}

	public void setPen(PdfPen pen) {
		this.pen = pen;
	}

	public PdfFont getFont() {
		return font;
	}

	public void addCell(PdfCell cell) {
		cells.add(cell);
	}

	int getColumns() {
		return columns;
	}

	double[] getWidths() {
		return widths;
	}

	int getMeasurementUnit() {
		return measurementUnit;
	}

	double getRowHeight() {
		return rowHeight;
	}

	boolean isAutoAdjRowHeight() {
		return autoAdjRowHeight;
	}

	PdfPen getPen() {
		return pen;
	}

	List<PdfCell> getCells() {
		return cells;
	}
}
