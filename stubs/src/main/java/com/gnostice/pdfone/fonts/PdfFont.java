/* Stand-in for the Gnostice PDFOne class com.gnostice.pdfone.fonts.PdfFont, written for this project from its callers. */
package com.gnostice.pdfone.fonts;

import com.gnostice.pdfone.PdfException;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * A font of a given size, style and colour. The font file is a TrueType file; the name of one of
 * the 14 standard PDF fonts (e.g. "Helvetica-Bold") is also accepted in place of a path. A PDF
 * font belongs to one document, so the file is loaded (and embedded as a subset) once per document
 * it is drawn on. Style bits: 1 plain, 2 bold, 4 italic (both taken from the font file chosen), 8
 * underline, 0x10 outline only, 0x20 outline and fill.
 */
public class PdfFont {

	private final String fontPath;
	private final int style;
	private final double size;
	private Color color = Color.BLACK;
	private Color strokeColor = Color.BLACK;
	private int strokeWidth;
	private final Map<PDDocument, PDFont> loaded = new WeakHashMap<PDDocument, PDFont>();

	private PdfFont(String fontPath, int style, double size) {
		this.fontPath = fontPath;
		this.style = style;
		this.size = size;
	}

	public static PdfFont create(String fontPath, int style, int size, int embed) throws IOException, PdfException {
		if (standardFont(fontPath) == null && !new File(fontPath).isFile()) {
			throw new FileNotFoundException("Font file not found: " + fontPath);
		}
		if (size <= 0) {
			throw new PdfException("Invalid font size " + size);
		}
		return new PdfFont(fontPath, style, size);
	}

	public static PdfFont create(String fontPath, int size, int embed) throws IOException, PdfException {
		return create(fontPath, 1, size, embed);
	}

	/** The font used where no style names one: Helvetica, 10 points. */
	public static PdfFont getDefault() {
		return new PdfFont("Helvetica", 1, 10);
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setStrokeColor(Color strokeColor) {
		this.strokeColor = strokeColor;
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public Color getColor() {
		return color;
	}

	public Color getStrokeColor() {
		return strokeColor;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	public double getSize() {
		return size;
	}

	public int getStyle() {
		return style;
	}

	/** The PDFBox font of this font for the given document, loaded on first use. */
	public PDFont getPDFont(PDDocument document) throws IOException {
		PDFont font = standardFont(fontPath);
		if (font != null) {
			return font;
		}
		font = loaded.get(document);
		if (font == null) {
			font = PDType0Font.load(document, new File(fontPath));
			loaded.put(document, font);
		}
		return font;
	}

	private static PDType1Font standardFont(String name) {
		if (name == null) {
			return null;
		}
		switch (name) {
			case "Helvetica": return PDType1Font.HELVETICA;
			case "Helvetica-Bold": return PDType1Font.HELVETICA_BOLD;
			case "Helvetica-Oblique": return PDType1Font.HELVETICA_OBLIQUE;
			case "Helvetica-BoldOblique": return PDType1Font.HELVETICA_BOLD_OBLIQUE;
			case "Times-Roman": return PDType1Font.TIMES_ROMAN;
			case "Times-Bold": return PDType1Font.TIMES_BOLD;
			case "Times-Italic": return PDType1Font.TIMES_ITALIC;
			case "Times-BoldItalic": return PDType1Font.TIMES_BOLD_ITALIC;
			case "Courier": return PDType1Font.COURIER;
			case "Courier-Bold": return PDType1Font.COURIER_BOLD;
			case "Courier-Oblique": return PDType1Font.COURIER_OBLIQUE;
			case "Courier-BoldOblique": return PDType1Font.COURIER_BOLD_OBLIQUE;
			case "Symbol": return PDType1Font.SYMBOL;
			case "ZapfDingbats": return PDType1Font.ZAPF_DINGBATS;
			default: return null;
		}
	}
}
