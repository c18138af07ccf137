/* Part of the stand-in for Gnostice PDFOne (com.gnostice.pdfone), written for this project from its callers: text measuring, wrapping and drawing, and page ranges, shared by PdfDocument, PdfPage and tables. */
package com.gnostice.pdfone;

import com.gnostice.pdfone.fonts.PdfFont;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;

final class Layout {

	private Layout() {
	}

	/**
	 * Text as the font can show it: a tab becomes four spaces, other control characters except line
	 * breaks are dropped and characters the font has no glyph for become '?'.
	 */
	static String clean(String text, PDFont font) {
		if (text == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			int codePoint = text.codePointAt(i);
			i += Character.charCount(codePoint);
			if (codePoint == '\t') {
				builder.append("    ");
			} else if (codePoint == '\n') {
				builder.append('\n');
			} else if (Character.isISOControl(codePoint)) {
				continue;
			} else {
				String character = new String(Character.toChars(codePoint));
				try {
					font.encode(character);
					builder.append(character);
				} catch (IllegalArgumentException | IOException ex) {
					builder.append('?');
				}
			}
		}
		return builder.toString();
	}

	static double width(String text, PDFont font, double size) throws IOException {
		return font.getStringWidth(text) / 1000.0 * size;
	}

	static double ascent(PDFont font, double size) {
		PDFontDescriptor descriptor = font.getFontDescriptor();
		if (descriptor != null && descriptor.getAscent() > 0) {
			return descriptor.getAscent() / 1000.0 * size;
		}
		return size * 0.8;
	}

	static double lineHeight(double size) {
		return size * 1.2;
	}

	/**
	 * Breaks cleaned text into lines no wider than maxWidth at spaces; the first line is shorter by
	 * firstIndent. A word longer than a line is broken where breakWords is set, else it overruns.
	 */
	static List<String> wrap(String text, PDFont font, double size, double maxWidth, double firstIndent, boolean breakWords) throws IOException {
		List<String> lines = new ArrayList<String>();
		for (String paragraph : text.split("\n", -1)) {
			double available = (lines.isEmpty() ? maxWidth - firstIndent : maxWidth);
			StringBuilder line = new StringBuilder();
			for (String token : tokens(paragraph)) {
				String candidate = line + token;
				if (width(candidate, font, size) <= available || (line.length() == 0 && token.trim().isEmpty())) {
					line.append(token);
					continue;
				}
				if (token.trim().isEmpty()) {
					lines.add(line.toString());
					line.setLength(0);
					available = maxWidth;
					continue;
				}
				if (line.length() > 0) {
					lines.add(line.toString());
					line.setLength(0);
					available = maxWidth;
				}
				String rest = token;
				while (breakWords && width(rest, font, size) > available && rest.length() > 1) {
					int fit = fitting(rest, font, size, available);
					lines.add(rest.substring(0, fit));
					rest = rest.substring(fit);
					available = maxWidth;
				}
				line.append(rest);
			}
			lines.add(line.toString());
		}
		return lines;
	}

	/** How many leading characters of text fit into the width; at least one. */
	static int fitting(String text, PDFont font, double size, double available) throws IOException {
		int fit = 1;
		while (fit < text.length() && width(text.substring(0, fit + 1), font, size) <= available) {
			fit++;
		}
		return fit;
	}

	/** Runs of spaces and runs of other characters, in order. */
	static List<String> tokens(String text) {
		List<String> tokens = new ArrayList<String>();
		int start = 0;
		for (int i = 1; i <= text.length(); i++) {
			if (i == text.length() || (text.charAt(i) == ' ') != (text.charAt(start) == ' ')) {
				tokens.add(text.substring(start, i));
				start = i;
			}
		}
		return tokens;
	}

	/** Horizontal offset of a line inside a width for an alignment: 2 right, 4 centre, anything else left. */
	static double align(int alignment, double space, double lineWidth) {
		if (alignment == 2) {
			return space - lineWidth;
		} else if (alignment == 4) {
			return (space - lineWidth) / 2;
		}
		return 0;
	}

	/**
	 * Draws one line of text with its baseline at baselineTop (points from the top of the page), in
	 * the colour, outline mode and underline of the font.
	 */
	static void drawString(PDPageContentStream stream, PdfPage page, PdfFont font, PDFont pdFont, double x, double baselineTop, String text)
			throws IOException {
		if (text.isEmpty()) {
			return;
		}
		float size = (float) font.getSize();
		float y = (float) (page.heightPt() - baselineTop);
		int style = font.getStyle();
		boolean outline = (style & 0x30) != 0;
		if (outline) {
			stream.setStrokingColor(font.getStrokeColor());
			stream.setLineWidth(font.getStrokeWidth() > 0 ? font.getStrokeWidth() : 1);
		}
		stream.beginText();
		stream.setFont(pdFont, size);
		stream.setNonStrokingColor(font.getColor());
		if (outline) {
			stream.setRenderingMode((style & 0x20) != 0 ? RenderingMode.FILL_STROKE : RenderingMode.STROKE);
		} else {
			stream.setRenderingMode(RenderingMode.FILL);
		}
		stream.newLineAtOffset((float) x, y);
		stream.showText(text);
		stream.endText();
		if ((style & 8) == 8) {
			float underlineY = y - size * 0.12f;
			stream.setStrokingColor(font.getColor());
			stream.setLineWidth(Math.max(0.5f, size / 15));
			stream.moveTo((float) x, underlineY);
			stream.lineTo((float) (x + width(text, pdFont, size)), underlineY);
			stream.stroke();
		}
	}

	/**
	 * Text in a box (points, top-left coordinates): the lines are wrapped to the box width, the block
	 * of lines is placed in the box by the position flags and each line is aligned in the block. A
	 * rotation turns everything about the centre of the box.
	 */
	static void drawBox(PdfPage page, String text, PdfFont font, double x, double y, double w, double h, int alignment, int position,
			double firstIndent, double rotation, boolean underlay) throws IOException {
		PDFont pdFont = font.getPDFont(page.pdDocument());
		double size = font.getSize();
		List<String> lines = wrap(clean(text, pdFont), pdFont, size, w, firstIndent, false);
		double blockWidth = 0;
		for (int i = 0; i < lines.size(); i++) {
			blockWidth = Math.max(blockWidth, width(lines.get(i), pdFont, size) + (i == 0 ? firstIndent : 0));
		}
		double lineHeight = lineHeight(size);
		double blockHeight = lines.size() * lineHeight;
		double blockX = x + PdfPage.place(position, true, w, blockWidth);
		double blockY = y + PdfPage.place(position, false, h, blockHeight);
		PDPageContentStream stream = page.openStream(underlay);
		try {
			if (rotation != 0) {
				page.rotateAbout(stream, rotation, x + w / 2, y + h / 2);
			}
			for (int i = 0; i < lines.size(); i++) {
				String line = lines.get(i);
				double indent = i == 0 ? firstIndent : 0;
				double lineX = blockX + indent + align(alignment, blockWidth - indent, width(line, pdFont, size));
				drawString(stream, page, font, pdFont, lineX, blockY + i * lineHeight + ascent(pdFont, size), line);
			}
		} finally {
			page.closeStream(stream);
		}
	}

	/**
	 * Page numbers of a range such as "1,3-5", "2-last" or "last"; empty (or null) means every page.
	 * Pages outside the document are left out.
	 */
	static List<Integer> pageRange(String range, int pageCount) {
		List<Integer> pages = new ArrayList<Integer>();
		if (range == null || range.trim().isEmpty()) {
			for (int i = 1; i <= pageCount; i++) {
				pages.add(i);
			}
			return pages;
		}
		for (String part : range.split(",")) {
			part = part.trim();
			if (part.isEmpty()) {
				continue;
			}
			String[] ends = part.split("-", 2);
			int first = pageNumber(ends[0], pageCount, 1);
			int last = ends.length > 1 ? pageNumber(ends[1], pageCount, pageCount) : first;
			for (int i = first; i <= last; i++) {
				if (i >= 1 && i <= pageCount) {
					pages.add(i);
				}
			}
		}
		return pages;
	}

	private static int pageNumber(String text, int pageCount, int whenEmpty) {
		text = text.trim();
		if (text.isEmpty()) {
			return whenEmpty;
		}
		if (text.equalsIgnoreCase("last")) {
			return pageCount;
		}
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException ex) {
			return 0;
		}
	}
}
