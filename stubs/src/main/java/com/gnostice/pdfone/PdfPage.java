/* Stand-in for the Gnostice PDFOne class com.gnostice.pdfone.PdfPage, written for this project from its callers. */
package com.gnostice.pdfone;

import com.gnostice.pdfone.fonts.PdfFont;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.util.Matrix;

/**
 * A page: paper size, margins and header/footer heights in a measurement unit (0 pixels, 1 points,
 * 2 twips, 3 inches, 4 millimetres). A page made with the constructor is a layout until it is added
 * to a document; a page taken from a document with getPage draws on that document. Pages of a
 * loaded PDF measure in points and have no margins.
 *
 * Coordinates run from the top-left corner. The header band lies below the top margin and is
 * headerHeight high, the footer band lies above the bottom margin; flowing text and tables use the
 * area between them.
 */
public class PdfPage {

	// Paper sizes by page size code, {width, height, 0 = millimetres / 1 = inches}.
	private static final double[][] PAPER = {
		{8.5, 11, 1}, {297, 420, 0}, {210, 297, 0}, {148, 210, 0}, {4.125, 9.5, 1},
		{110, 220, 0}, {162, 229, 0}, {8.5, 14, 1}, {210, 297, 0}, {420, 594, 0},
		{322, 445, 0}, {322, 445, 0}, {420, 297, 0}, {297, 420, 0}, {236, 322, 0},
		{210, 330, 0}, {297, 210, 0}, {210, 297, 0}, {210, 297, 0}, {174, 235, 0},
		{210, 148, 0}, {148, 210, 0}, {105, 148, 0}, {148, 105, 0}, {227, 356, 0},
		{257, 364, 0}, {250, 353, 0}, {364, 257, 0}, {182, 257, 0}, {176, 250, 0},
		{201, 276, 0}, {257, 182, 0}, {182, 257, 0}, {176, 125, 0}, {128, 182, 0},
		{182, 128, 0}, {305, 487, 0}, {324, 458, 0}, {229, 324, 0}, {210, 297, 0},
		{114, 229, 0}, {114, 162, 0}, {17, 22, 1}, {22, 34, 1}, {34, 44, 1},
		{7.25, 10.5, 1}, {8.5, 13, 1}, {8.5, 13, 1}, {8.5, 12, 1}, {220, 220, 0},
		{250, 353, 0}, {110, 230, 0}, {17, 11, 1}, {9.5, 15, 1}, {9.5, 12, 1},
		{9.5, 12, 1}, {8.5, 12.69, 1}, {11, 8.5, 1}, {8.5, 11, 1}, {8.275, 11, 1},
		{3.875, 7.5, 1}, {8.5, 11, 1}, {4.125, 9.5, 1}, {4.5, 10.375, 1}, {4.75, 11, 1},
		{5, 11.5, 1}, {3.875, 8.875, 1}, {3.625, 6.5, 1}, {215, 275, 0}, {5.5, 8.5, 1},
		{11, 17, 1}, {11.69, 18, 1}, {14.875, 11, 1}
	};

	private final int pageSize;
	private final double headerHeight;
	private final double footerHeight;
	private final double marginLeft;
	private final double marginTop;
	private final double marginRight;
	private final double marginBottom;
	private final int measurementUnit;
	private final PdfTextFormatter textFormatter = new PdfTextFormatter();
	private final PdfFont font = PdfFont.getDefault();

	private PdfDocument document;
	private PDPage pdPage;
	private boolean ownPage;

	public PdfPage(int pageSize, double headerHeight, double footerHeight, double marginLeft, double marginTop,
			double marginRight, double marginBottom, int measurementUnit) {
		this.pageSize = pageSize;
		this.headerHeight = headerHeight;
		this.footerHeight = footerHeight;
		this.marginLeft = marginLeft;
		this.marginTop = marginTop;
		this.marginRight = marginRight;
		this.marginBottom = marginBottom;
		this.measurementUnit = measurementUnit;
	}

	/** A page of a loaded document. */
	PdfPage(PdfDocument document, PDPage pdPage) {
		this(-1, 0, 0, 0, 0, 0, 0, 1);
		this.document = document;
		this.pdPage = pdPage;
	}

	/** A new page with the same layout, for text or tables that run over the end of this one. */
	PdfPage copyLayout() {
		PdfPage page = new PdfPage(pageSize, headerHeight, footerHeight, marginLeft, marginTop, marginRight, marginBottom, measurementUnit);
		page.textFormatter.setLineSpacing(textFormatter.getLineSpacing());
		return page;
	}

	public PdfTextFormatter getTextFormatter() {
		return textFormatter;
	}

	public PdfFont getFont() {
		return font;
	}

	public double getWidth() {
		return fromPoints(widthPt(), measurementUnit);
	}

	public double getHeight() {
		return fromPoints(heightPt(), measurementUnit);
	}

	public void addWatermarkText(String text, PdfFont font, PdfRect rect, int alignment, int firstLinePosition, int position,
			double rotation, boolean underlay) throws IOException, PdfException {
		checkBound();
		double w = rect.width() > 0 ? toPt(rect.width()) : widthPt();
		double h = rect.height() > 0 ? toPt(rect.height()) : heightPt();
		double x = toPt(rect.x()) + place(position, true, widthPt(), w);
		double y = toPt(rect.y()) + place(position, false, heightPt(), h);
		Layout.drawBox(this, text, font, x, y, w, h, alignment, position, toPt(firstLinePosition), rotation, underlay);
	}

	/** Draws an image on this page as PdfDocument.addWatermarkImage does on each page of its range. */
	public void addWatermarkImage(PdfImage image, int position, boolean applyPageMargins, double rotation, boolean underlay)
			throws IOException, PdfException {
		checkBound();
		double left = applyPageMargins ? contentLeft() : 0;
		double top = applyPageMargins ? contentTop() : 0;
		double width = (applyPageMargins ? contentRight() : widthPt()) - left;
		double height = (applyPageMargins ? contentBottom() : heightPt()) - top;
		double scale = Math.min(1, Math.min(width / image.getWidth(), height / image.getHeight()));
		double w = image.getWidth() * scale;
		double h = image.getHeight() * scale;
		drawImage(image, left + place(position, true, width, w), top + place(position, false, height, h), w, h, rotation, underlay);
	}

	public void addHeaderImage(PdfImage image, int position, boolean underlay, boolean scaleToFit, boolean stretch) throws IOException, PdfException {
		checkBound();
		drawBandImage(image, position, underlay, scaleToFit, stretch, toPt(marginTop), toPt(headerHeight));
	}

	public void addFooterImage(PdfImage image, int position, boolean underlay, boolean scaleToFit, boolean stretch) throws IOException, PdfException {
		checkBound();
		double bandHeight = toPt(footerHeight);
		drawBandImage(image, position, underlay, scaleToFit, stretch, heightPt() - toPt(marginBottom) - bandHeight, bandHeight);
	}

	private void drawBandImage(PdfImage image, int position, boolean underlay, boolean scaleToFit, boolean stretch,
			double bandTop, double bandHeight) throws IOException {
		double bandLeft = contentLeft();
		double bandWidth = contentRight() - bandLeft;
		double w = image.getWidth();
		double h = image.getHeight();
		if (stretch && bandHeight > 0) {
			w = bandWidth;
			h = bandHeight;
		} else if (scaleToFit && bandHeight > 0) {
			double scale = Math.min(bandWidth / w, bandHeight / h);
			w = w * scale;
			h = h * scale;
		}
		double x = bandLeft + place(position, true, bandWidth, w);
		double y = bandTop + place(position, false, bandHeight, h);
		drawImage(image, x, y, w, h, 0, underlay);
	}

	void drawImage(PdfImage image, double x, double y, double w, double h, double rotation, boolean underlay) throws IOException {
		PDPageContentStream stream = openStream(underlay);
		try {
			if (rotation != 0) {
				rotateAbout(stream, rotation, x + w / 2, y + h / 2);
			}
			stream.drawImage(image.getXObject(pdDocument()), (float) x, (float) (heightPt() - y - h), (float) w, (float) h);
		} finally {
			closeStream(stream);
		}
	}

	/**
	 * Offset of a box of the given size inside a space, from the position flags: horizontal 1 left,
	 * 2 middle, 4 right; vertical 16 top, 32 centre, 64 bottom. Middle wins over the other flags.
	 */
	static double place(int position, boolean horizontal, double space, double size) {
		if (horizontal) {
			if ((position & 2) == 2) {
				return (space - size) / 2;
			} else if ((position & 4) == 4) {
				return space - size;
			}
		} else {
			if ((position & 32) == 32) {
				return (space - size) / 2;
			} else if ((position & 64) == 64) {
				return space - size;
			}
		}
		return 0;
	}

	// ---- measures in points, from the top-left corner of the page as it is shown

	double widthPt() {
		if (pdPage != null) {
			PDRectangle box = pdPage.getMediaBox();
			return quarterTurned() ? box.getHeight() : box.getWidth();
		}
		return paper()[0];
	}

	double heightPt() {
		if (pdPage != null) {
			PDRectangle box = pdPage.getMediaBox();
			return quarterTurned() ? box.getWidth() : box.getHeight();
		}
		return paper()[1];
	}

	double contentLeft() {
		return toPt(marginLeft);
	}

	double contentRight() {
		return widthPt() - toPt(marginRight);
	}

	double contentTop() {
		return toPt(marginTop) + toPt(headerHeight);
	}

	double contentBottom() {
		return heightPt() - toPt(marginBottom) - toPt(footerHeight);
	}

	double headerTop() {
		return toPt(marginTop);
	}

	double headerHeightPt() {
		return toPt(headerHeight);
	}

	double footerTop() {
		return heightPt() - toPt(marginBottom) - toPt(footerHeight);
	}

	double footerHeightPt() {
		return toPt(footerHeight);
	}

	double toPt(double value) {
		return toPoints(value, measurementUnit);
	}

	static double toPoints(double value, int unit) {
		switch (unit) {
			case 0: return value * 72.0 / 96.0;
			case 2: return value / 20.0;
			case 3: return value * 72.0;
			case 4: return value * 72.0 / 25.4;
			default: return value;
		}
	}

	static double fromPoints(double value, int unit) {
		return value / toPoints(1, unit);
	}

	private double[] paper() {
		double[] size = PAPER[pageSize >= 0 && pageSize < PAPER.length ? pageSize : 2];
		double factor = size[2] == 1 ? 72.0 : 72.0 / 25.4;
		return new double[] {size[0] * factor, size[1] * factor};
	}

	private boolean quarterTurned() {
		int rotation = ((pdPage.getRotation() % 360) + 360) % 360;
		return rotation == 90 || rotation == 270;
	}

	// ---- binding to a document

	boolean isBound() {
		return pdPage != null;
	}

	void bind(PdfDocument document, PDPage pdPage) {
		this.document = document;
		this.pdPage = pdPage;
		this.ownPage = true;
	}

	PDPage pdPage() {
		return pdPage;
	}

	PDDocument pdDocument() {
		return document.pdDocument();
	}

	PDRectangle paperRectangle() {
		double[] size = paper();
		return new PDRectangle((float) size[0], (float) size[1]);
	}

	private void checkBound() throws PdfException {
		if (pdPage == null) {
			throw new PdfException("Page is not part of a document");
		}
	}

	/**
	 * Opens a content stream on the page: in front of the page content, or behind it for an underlay.
	 * The stream is set up so that drawing uses the page as it is shown (rotation taken into
	 * account), with the origin at the bottom left.
	 */
	PDPageContentStream openStream(boolean underlay) throws IOException {
		PDPageContentStream stream = new PDPageContentStream(pdDocument(), pdPage,
				underlay ? PDPageContentStream.AppendMode.PREPEND : PDPageContentStream.AppendMode.APPEND, true, !ownPage && !underlay);
		stream.saveGraphicsState();
		PDRectangle box = pdPage.getMediaBox();
		float w = box.getWidth();
		float h = box.getHeight();
		float llx = box.getLowerLeftX();
		float lly = box.getLowerLeftY();
		int rotation = ((pdPage.getRotation() % 360) + 360) % 360;
		if (rotation == 90) {
			stream.transform(new Matrix(0, 1, -1, 0, w + llx, lly));
		} else if (rotation == 180) {
			stream.transform(new Matrix(-1, 0, 0, -1, w + llx, h + lly));
		} else if (rotation == 270) {
			stream.transform(new Matrix(0, -1, 1, 0, llx, h + lly));
		} else if (llx != 0 || lly != 0) {
			stream.transform(Matrix.getTranslateInstance(llx, lly));
		}
		return stream;
	}

	void closeStream(PDPageContentStream stream) throws IOException {
		stream.restoreGraphicsState();
		stream.close();
	}

	/** Turns what is drawn next by the given degrees (anticlockwise) about a point (top-left coordinates). */
	void rotateAbout(PDPageContentStream stream, double degrees, double x, double y) throws IOException {
		float cx = (float) x;
		float cy = (float) (heightPt() - y);
		stream.transform(Matrix.getRotateInstance(Math.toRadians(degrees), cx, cy));
		stream.transform(Matrix.getTranslateInstance(-cx, -cy));
	}
}
