/* Part of the stand-in for Gnostice PDFOne (com.gnostice.pdfone), written for this project from its callers: lays out and draws a PdfTable for PdfDocument.addTable. */
package com.gnostice.pdfone;

import com.gnostice.pdfone.fonts.PdfFont;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;

final class TableLayout {

	/** Inner cell margin, in points, where the cell sets none. */
	private static final double DEFAULT_MARGIN = 1.5;

	private TableLayout() {
	}

	private static final class Placed {
		final PdfCell cell;
		final int row;
		final int col;
		final int rowSpan;
		final int colSpan;
		PdfFont font;
		PDFont pdFont;
		List<String> lines;

		Placed(PdfCell cell, int row, int col, int rowSpan, int colSpan) {
			this.cell = cell;
			this.row = row;
			this.col = col;
			this.rowSpan = rowSpan;
			this.colSpan = colSpan;
		}
	}

	static void draw(PdfDocument document, PdfTable table, double x, double y, int pageNo) throws IOException, PdfException {
		PdfPage page = document.getPage(pageNo);
		int unit = table.getMeasurementUnit();
		int columns = table.getColumns();
		double[] columnWidths = new double[columns];
		for (int i = 0; i < columns; i++) {
			columnWidths[i] = PdfPage.toPoints(table.getWidths()[i], unit);
		}

		// cells fill the rows from left to right, skipping places taken by row spans above
		List<Placed> placedCells = new ArrayList<Placed>();
		List<boolean[]> taken = new ArrayList<boolean[]>();
		int row = 0;
		int col = 0;
		for (PdfCell cell : table.getCells()) {
			int colSpan = Math.min(cell.getColSpan(), columns);
			int rowSpan = cell.getRowSpan();
			while (col + colSpan > columns || isTaken(taken, row, col, colSpan)) {
				col++;
				if (col + colSpan > columns) {
					row++;
					col = 0;
				}
			}
			for (int r = row; r < row + rowSpan; r++) {
				while (taken.size() <= r) {
					taken.add(new boolean[columns]);
				}
				for (int c = col; c < col + colSpan; c++) {
					taken.get(r)[c] = true;
				}
			}
			placedCells.add(new Placed(cell, row, col, rowSpan, colSpan));
			col += colSpan;
		}

		// row heights: the table row height, grown to fit the text when allowed
		int rowCount = taken.size();
		double fixedHeight = PdfPage.toPoints(table.getRowHeight(), unit);
		boolean grow = fixedHeight <= 0 || table.isAutoAdjRowHeight();
		double[] rowHeights = new double[rowCount];
		for (int r = 0; r < rowCount; r++) {
			rowHeights[r] = Math.max(0, fixedHeight);
		}
		for (int pass = 0; pass < 2; pass++) {
			for (Placed placed : placedCells) {
				if ((pass == 0) != (placed.rowSpan == 1)) {
					continue;
				}
				double needed = neededHeight(document, table, placed, cellWidth(columnWidths, placed), unit);
				double height = 0;
				for (int r = placed.row; r < placed.row + placed.rowSpan; r++) {
					height += rowHeights[r];
				}
				if (needed > height && grow) {
					rowHeights[placed.row + placed.rowSpan - 1] += needed - height;
				}
			}
		}

		// rows go down the page and on to the next page when they reach the footer
		double left = PdfPage.toPoints(x, unit);
		double top = PdfPage.toPoints(y, unit);
		PdfPage[] rowPages = new PdfPage[rowCount];
		double[] rowTops = new double[rowCount];
		int rowsOnPage = 0;
		int currentPageNo = pageNo;
		for (int r = 0; r < rowCount; r++) {
			if (rowsOnPage > 0 && top + rowHeights[r] > page.contentBottom()) {
				currentPageNo++;
				if (currentPageNo > document.getPageCount()) {
					document.add(page.copyLayout());
				}
				page = document.getPage(currentPageNo);
				top = page.contentTop();
				rowsOnPage = 0;
			}
			rowPages[r] = page;
			rowTops[r] = top;
			top += rowHeights[r];
			rowsOnPage++;
		}

		Map<PdfPage, List<Placed>> byPage = new LinkedHashMap<PdfPage, List<Placed>>();
		for (Placed placed : placedCells) {
			PdfPage cellPage = rowPages[placed.row];
			if (!byPage.containsKey(cellPage)) {
				byPage.put(cellPage, new ArrayList<Placed>());
			}
			byPage.get(cellPage).add(placed);
		}
		for (Map.Entry<PdfPage, List<Placed>> entry : byPage.entrySet()) {
			drawCells(entry.getKey(), table, entry.getValue(), columnWidths, rowHeights, rowTops, left, unit);
		}
	}

	private static boolean isTaken(List<boolean[]> taken, int row, int col, int colSpan) {
		if (row >= taken.size()) {
			return false;
		}
		for (int c = col; c < col + colSpan; c++) {
			if (taken.get(row)[c]) {
				return true;
			}
		}
		return false;
	}

	private static double cellWidth(double[] columnWidths, Placed placed) {
		double width = 0;
		for (int c = placed.col; c < placed.col + placed.colSpan; c++) {
			width += columnWidths[c];
		}
		return width;
	}

	private static double margin(double value, int unit) {
		return value < 0 ? DEFAULT_MARGIN : PdfPage.toPoints(value, unit);
	}

	private static double neededHeight(PdfDocument document, PdfTable table, Placed placed, double width, int unit) throws IOException {
		PdfCell cell = placed.cell;
		placed.font = cell.getFont() != null ? cell.getFont() : table.getFont();
		placed.pdFont = placed.font.getPDFont(document.pdDocument());
		double inner = width - margin(cell.getLeftMargin(), unit) - margin(cell.getRightMargin(), unit);
		placed.lines = Layout.wrap(Layout.clean(cell.getText(), placed.pdFont), placed.pdFont, placed.font.getSize(), inner, 0, true);
		if (placed.lines.size() == 1 && placed.lines.get(0).isEmpty()) {
			placed.lines.clear();
		}
		double needed = placed.lines.size() * Layout.lineHeight(placed.font.getSize())
				+ margin(cell.getTopMargin(), unit) + margin(cell.getBottomMargin(), unit);
		if (cell.getHeight() > 0) {
			needed = Math.max(needed, PdfPage.toPoints(cell.getHeight(), unit));
		}
		return needed;
	}

	private static void drawCells(PdfPage page, PdfTable table, List<Placed> cells, double[] columnWidths, double[] rowHeights,
			double[] rowTops, double left, int unit) throws IOException {
		PDPageContentStream stream = page.openStream(false);
		try {
			for (int pass = 0; pass < 3; pass++) {
				for (Placed placed : cells) {
					double x = left;
					for (int c = 0; c < placed.col; c++) {
						x += columnWidths[c];
					}
					double y = rowTops[placed.row];
					double w = cellWidth(columnWidths, placed);
					double h = 0;
					for (int r = placed.row; r < placed.row + placed.rowSpan; r++) {
						h += rowHeights[r];
					}
					float bottom = (float) (page.heightPt() - y - h);
					if (pass == 0 && placed.cell.getBackgroundColor() != null) {
						stream.setNonStrokingColor(placed.cell.getBackgroundColor());
						stream.addRect((float) x, bottom, (float) w, (float) h);
						stream.fill();
					} else if (pass == 1) {
						PdfCell cell = placed.cell;
						double leftMargin = margin(cell.getLeftMargin(), unit);
						double inner = w - leftMargin - margin(cell.getRightMargin(), unit);
						double size = placed.font.getSize();
						double lineTop = y + margin(cell.getTopMargin(), unit);
						for (String line : placed.lines) {
							double lineX = x + leftMargin + Layout.align(cell.getAlignment(), inner, Layout.width(line, placed.pdFont, size));
							Layout.drawString(stream, page, placed.font, placed.pdFont, lineX, lineTop + Layout.ascent(placed.pdFont, size), line);
							lineTop += Layout.lineHeight(size);
						}
					} else if (pass == 2 && table.getPen() != null && table.getPen().width > 0) {
						stream.setStrokingColor(table.getPen().getColor());
						stream.setLineWidth((float) table.getPen().width);
						stream.addRect((float) x, bottom, (float) w, (float) h);
						stream.stroke();
					}
				}
			}
		} finally {
			page.closeStream(stream);
		}
	}
}
