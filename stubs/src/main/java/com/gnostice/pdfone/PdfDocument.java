/* Stand-in for the Gnostice PDFOne class com.gnostice.pdfone.PdfDocument, written for this project from its callers. */
package com.gnostice.pdfone;

import com.gnostice.pdfone.fonts.PdfFont;

import java.io.File;
import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;

/**
 * A PDF document over a PDFBox document: a new empty one, or one loaded from a file.
 *
 * Flowing text (writeText without a rectangle) runs from the top of the text area of the last page
 * added, wraps at the right margin, and when a page is full continues on a new page with the same
 * layout. Pages that flowing text or a table need are added through add(PdfPage), so a subclass
 * that overrides add sees every page that is added.
 *
 * Page numbers start at 1. A page range is a text such as "1,3-5" or "2-last"; empty means every
 * page.
 */
public class PdfDocument {

	private PDDocument document;
	private final Map<COSDictionary, PdfPage> pages = new IdentityHashMap<COSDictionary, PdfPage>();

	// flowing text: the page it runs on and the cursor, in points from the top-left corner
	private PdfPage flowPage;
	private double cursorX;
	private double cursorY;
	private double lineHeight;
	private double lastLineHeight;

	public PdfDocument() {
	}

	public void load(File file) throws IOException, PdfException {
		closeDocument();
		document = PDDocument.load(file);
	}

	public void load(String path) throws IOException, PdfException {
		load(new File(path));
	}

	public int getPageCount() {
		return pdDocument().getNumberOfPages();
	}

	public PdfPage getPage(int pageNo) throws IOException, PdfException {
		if (pageNo < 1 || pageNo > getPageCount()) {
			throw new PdfException("Page " + pageNo + " does not exist; the document has " + getPageCount() + " pages");
		}
		PDPage pdPage = pdDocument().getPage(pageNo - 1);
		PdfPage page = pages.get(pdPage.getCOSObject());
		if (page == null) {
			page = new PdfPage(this, pdPage);
			pages.put(pdPage.getCOSObject(), page);
		}
		return page;
	}

	/** Appends a page with the layout of the given page; flowing text continues at its top. */
	public void add(PdfPage page) throws PdfException {
		if (page.isBound()) {
			throw new PdfException("Page is already part of a document");
		}
		PDPage pdPage = new PDPage(page.paperRectangle());
		pdDocument().addPage(pdPage);
		page.bind(this, pdPage);
		pages.put(pdPage.getCOSObject(), page);
		flowPage = page;
		cursorX = page.contentLeft();
		cursorY = page.contentTop();
		lineHeight = 0;
	}

	/** Writes text where the previous flowing text ended; alignment 1 left, 2 right, 4 centre, 8 justified (as left). */
	public void writeText(String text, PdfFont font, int alignment) throws IOException, PdfException {
		if (flowPage == null) {
			if (getPageCount() > 0) {
				flowPage = getPage(getPageCount());
				cursorX = flowPage.contentLeft();
				cursorY = flowPage.contentTop();
			} else {
				add(new PdfPage(2, 0, 0, 20, 20, 20, 20, 4));
			}
		}
		PDFont pdFont = font.getPDFont(pdDocument());
		double size = font.getSize();
		double height = Math.max(Layout.lineHeight(size), flowPage.getTextFormatter().getLineSpacing());
		lastLineHeight = height;
		String[] paragraphs = Layout.clean(text, pdFont).split("\n", -1);
		for (int p = 0; p < paragraphs.length; p++) {
			if (p > 0) {
				newLine();
			}
			StringBuilder segment = new StringBuilder();
			boolean lineStart = cursorX <= flowPage.contentLeft();
			for (String token : Layout.tokens(paragraphs[p])) {
				double available = flowPage.contentRight() - cursorX;
				if (Layout.width(segment + token, pdFont, size) <= available) {
					segment.append(token);
					continue;
				}
				if (token.trim().isEmpty()) {
					drawSegment(segment.toString(), font, pdFont, height, alignment, lineStart, true);
					segment.setLength(0);
					newLine();
					lineStart = true;
					continue;
				}
				if (segment.length() > 0 || !lineStart) {
					drawSegment(segment.toString(), font, pdFont, height, alignment, lineStart, true);
					segment.setLength(0);
					newLine();
					lineStart = true;
				}
				String rest = token;
				double full = flowPage.contentRight() - flowPage.contentLeft();
				while (Layout.width(rest, pdFont, size) > full && rest.length() > 1) {
					int fit = Layout.fitting(rest, pdFont, size, full);
					drawSegment(rest.substring(0, fit), font, pdFont, height, alignment, true, true);
					rest = rest.substring(fit);
					newLine();
				}
				segment.append(rest);
			}
			drawSegment(segment.toString(), font, pdFont, height, alignment, lineStart, false);
		}
	}

	private void drawSegment(String segment, PdfFont font, PDFont pdFont, double height, int alignment, boolean lineStart, boolean endsLine)
			throws IOException, PdfException {
		if (segment.isEmpty()) {
			return;
		}
		if (cursorY + Math.max(lineHeight, height) > flowPage.contentBottom() && cursorY > flowPage.contentTop()) {
			add(flowPage.copyLayout());
		}
		double size = font.getSize();
		double segmentWidth = Layout.width(segment, pdFont, size);
		double x = cursorX;
		if (lineStart) {
			String shown = endsLine ? segment.replaceAll(" +$", "") : segment;
			x += Layout.align(alignment, flowPage.contentRight() - flowPage.contentLeft(), Layout.width(shown, pdFont, size));
		}
		PDPageContentStream stream = flowPage.openStream(false);
		try {
			Layout.drawString(stream, flowPage, font, pdFont, x, cursorY + Layout.ascent(pdFont, size), segment);
		} finally {
			flowPage.closeStream(stream);
		}
		cursorX = x + segmentWidth;
		lineHeight = Math.max(lineHeight, height);
	}

	private void newLine() {
		cursorY += lineHeight > 0 ? lineHeight : lastLineHeight;
		cursorX = flowPage.contentLeft();
		lineHeight = 0;
	}

	/**
	 * Writes text in a rectangle placed from the top-left corner of the text area of each page in the
	 * range; a width or height of 0 reaches to the edge of the text area. The text turns by the
	 * rotation (degrees) about the centre of the rectangle; the first line is indented by
	 * firstLinePosition.
	 */
	public void writeText(String text, PdfFont font, PdfRect rect, int alignment, double rotation, double firstLinePosition, String pageRange)
			throws IOException, PdfException {
		for (int pageNo : Layout.pageRange(pageRange, getPageCount())) {
			PdfPage page = getPage(pageNo);
			double x = page.contentLeft() + page.toPt(rect.x());
			double y = page.contentTop() + page.toPt(rect.y());
			double w = rect.width() > 0 ? page.toPt(rect.width()) : page.contentRight() - x;
			double h = rect.height() > 0 ? page.toPt(rect.height()) : page.contentBottom() - y;
			Layout.drawBox(page, text, font, x, y, w, h, alignment, 0, page.toPt(firstLinePosition), rotation, false);
		}
	}

	/**
	 * Writes text in the header band of each page in the range. The rectangle is placed from the
	 * top-left corner of the band (a width or height of 0 reaches to its edge), the position flags
	 * (1 left, 2 middle, 4 right, 16 top, 32 centre, 64 bottom) place the text in the rectangle and
	 * the alignment lines it up. An underlay goes behind the page content.
	 */
	public void addHeaderText(String text, PdfFont font, PdfRect rect, int alignment, int firstLinePosition, int position, boolean underlay,
			String pageRange) throws IOException, PdfException {
		for (int pageNo : Layout.pageRange(pageRange, getPageCount())) {
			PdfPage page = getPage(pageNo);
			drawBandText(page, text, font, rect, alignment, firstLinePosition, position, underlay, page.headerTop(), page.headerHeightPt());
		}
	}

	/** Writes text in the footer band of each page in the range, as addHeaderText does for the header. */
	public void addFooterText(String text, PdfFont font, PdfRect rect, int alignment, int firstLinePosition, int position, boolean underlay,
			String pageRange) throws IOException, PdfException {
		for (int pageNo : Layout.pageRange(pageRange, getPageCount())) {
			PdfPage page = getPage(pageNo);
			drawBandText(page, text, font, rect, alignment, firstLinePosition, position, underlay, page.footerTop(), page.footerHeightPt());
		}
	}

	private void drawBandText(PdfPage page, String text, PdfFont font, PdfRect rect, int alignment, int firstLinePosition, int position,
			boolean underlay, double bandTop, double bandHeight) throws IOException {
		double x = page.contentLeft() + page.toPt(rect.x());
		double y = bandTop + page.toPt(rect.y());
		double w = rect.width() > 0 ? page.toPt(rect.width()) : page.contentRight() - x;
		double h = rect.height() > 0 ? page.toPt(rect.height()) : bandTop + bandHeight - y;
		Layout.drawBox(page, text, font, x, y, w, h, alignment, position, page.toPt(firstLinePosition), 0, underlay);
	}

	/**
	 * Draws a table with its top-left corner at x, y (in the table's unit, from the top-left corner
	 * of the page). Rows that do not fit above the footer go on to the next page, which is added
	 * with the same layout when there is none.
	 */
	public void addTable(PdfTable table, double x, double y, int pageNo) throws IOException, PdfException {
		TableLayout.draw(this, table, x, y, pageNo);
	}

	/**
	 * Draws an image on each page in the range, placed by the position flags on the whole page (or
	 * inside the margins), shrunk to fit when larger, turned by the rotation (degrees) about its
	 * centre.
	 */
	public void addWatermarkImage(PdfImage image, int position, boolean applyPageMargins, double rotation, boolean underlay, String pageRange)
			throws IOException, PdfException {
		for (int pageNo : Layout.pageRange(pageRange, getPageCount())) {
			getPage(pageNo).addWatermarkImage(image, position, applyPageMargins, rotation, underlay);
		}
	}

	/** Appends every page of the given documents, which must stay open until this one is saved. */
	public void merge(List<PdfDocument> documents) throws IOException, PdfException {
		PDFMergerUtility merger = new PDFMergerUtility();
		for (PdfDocument source : documents) {
			merger.appendDocument(pdDocument(), source.pdDocument());
		}
	}

	public void save(String path) throws IOException, PdfException {
		pdDocument().save(path);
	}

	public void close() throws IOException, PdfException {
		closeDocument();
	}

	private void closeDocument() throws IOException {
		pages.clear();
		flowPage = null;
		if (document != null) {
			PDDocument closing = document;
			document = null;
			closing.close();
		}
	}

	PDDocument pdDocument() {
		if (document == null) {
			document = new PDDocument();
		}
		return document;
	}
}
