/* Stand-in for the Gnostice PDFOne class com.gnostice.pdfone.PDFOne, written for this project from its callers. */
package com.gnostice.pdfone;

/**
 * Library entry point. The report activities call activate once from a static block; the stand-in
 * has no licensing of its own, so the call just returns.
 */
public class PDFOne {

	public static void activate(String key, String code) {
	}
}
