/* Stand-in for the Gnostice PDFOne class com.gnostice.pdfone.PdfImage, written for this project from its callers. */
package com.gnostice.pdfone;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * An image read from a file stream. The whole stream is read from its start, so one stream can be
 * used for several images. The PDF image object is made once per document it is drawn on.
 */
public class PdfImage {

	private final byte[] data;
	private final BufferedImage image;
	private final Map<PDDocument, PDImageXObject> loaded = new WeakHashMap<PDDocument, PDImageXObject>();

	private PdfImage(byte[] data, BufferedImage image) {
		this.data = data;
		this.image = image;
	}

	public static PdfImage create(FileImageInputStream stream) throws IOException, PdfException {
		stream.seek(0);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = stream.read(buffer)) > 0) {
			bytes.write(buffer, 0, read);
		}
		byte[] data = bytes.toByteArray();
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
		if (image == null) {
			throw new PdfException("Unsupported image format");
		}
		return new PdfImage(data, image);
	}

	/** Width of the image in points, taking one pixel as 1/96 inch. */
	double getWidth() {
		return image.getWidth() * 72.0 / 96.0;
	}

	/** Height of the image in points, taking one pixel as 1/96 inch. */
	double getHeight() {
		return image.getHeight() * 72.0 / 96.0;
	}

	PDImageXObject getXObject(PDDocument document) throws IOException {
		PDImageXObject xObject = loaded.get(document);
		if (xObject == null) {
			boolean jpeg = data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
			if (jpeg) {
				xObject = JPEGFactory.createFromByteArray(document, data);
			} else {
				xObject = LosslessFactory.createFromImage(document, image);
			}
			loaded.put(document, xObject);
		}
		return xObject;
	}
}
