/*
 * Holds the shared state and helpers for report elements that are read from XML and drawn into a
 * PDF. A static loader copies the common attributes (style, alignment, format, format settings)
 * from a DOM node onto an element that a subclass loader has already created. Subclasses supply
 * text output and rendering onto a page or into a table; the header, footer and watermark hooks do
 * nothing unless overridden. The helpers map alignment words to numeric codes, pick a style font
 * with a fallback, reformat text values, and expand page-range strings into lists of page numbers.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.activities.drCopyValuesElementDateValue;
import com.valrevex.drv6tools.activities.drCopyValuesElementTextManipulation;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.debug.drLogger;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfPage;
import com.gnostice.pdfone.PdfTable;
import com.gnostice.pdfone.fonts.PdfFont;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public abstract class drPdfReportElement {
	/**
	 * Empty until a style attribute is loaded; getStyle resolves this name through the owning
	 * report document.
	 */
	private String styleName = "";
	private drPdfReportDocument pdfReportDocument;
	private drPdfReportActivity pdfReportActivity;
	/**
	 * Created lazily by getChildElements, so callers always get a list, never null.
	 */
	private ArrayList<drPdfReportElement> childElements;
	private String alignment = "";
	private String format = "";
	private String formatSettings = "";
	/**
	 * setOddRow copies this flag down to every descendant, so a child can shade itself by row
	 * without knowing its parent.
	 */
	private boolean oddRow; //if it is an odd row or not
	protected final Logger log = drLogger.getLogger(getClass());

	public drPdfReportElement(drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument) {
		this.pdfReportDocument = pdfReportDocument;
		this.pdfReportActivity = pdfReportActivity;
	}

	/**
	 * Attribute names match case-insensitively and unknown attributes are left for the subclass
	 * loader. The same instance that was passed in is returned, so a caller can cast it back to
	 * its own subclass.
	 */
	public static drPdfReportElement loadReportElement(drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument, drPdfReportElement pdfReportElement, Node elementNode) {
		//this method handles any generic element tags defined for a base element.
		//an element loader (for example the for loop element) creates its element and calls this
		//first to read the data relevant to the base element, then handles anything specific to that element.

		if (elementNode.hasAttributes()) {
			NamedNodeMap nodeMap = elementNode.getAttributes();
			for (int i = 0; i < nodeMap.getLength(); i++) {
				Node node = nodeMap.item(i);
				if (node.getNodeName().equalsIgnoreCase("style")) {
					pdfReportElement.setStyleName(node.getNodeValue());
				} else if (node.getNodeName().equalsIgnoreCase("alignment")) {
					pdfReportElement.setAlignment(node.getNodeValue());
				} else if (node.getNodeName().equalsIgnoreCase("format")) {
					pdfReportElement.setFormat(node.getNodeValue());
				} else if (node.getNodeName().equalsIgnoreCase("formatSettings")) {
					pdfReportElement.setFormatSettings(node.getNodeValue());
				}
			}
		}
		return pdfReportElement;
	}

	public drContext getDrContext() {
		return this.getPdfReportActivity().drContext();
	}

	public drPdfReportActivity getPdfReportActivity() {
		return pdfReportActivity;
	}

	public void setPdfReportActivity(drPdfReportActivity pdfReportActivity) {
		this.pdfReportActivity = pdfReportActivity;
	}

	public drPdfReportDocument getPdfReportDocument() {
		return pdfReportDocument;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getFormatSettings() {
		return formatSettings;
	}

	public void setFormatSettings(String formatSettings) {
		this.formatSettings = formatSettings;
	}

	public String getStyleName() {
		return styleName;
	}

	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}

	public String getAlignment() {
		return alignment;
	}

	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}

	public boolean isOddRow() {
		return oddRow;
	}
	/**
	 * Recurses through getChildElements, so the whole subtree ends up with the same flag; an
	 * element with no children just creates an empty list.
	 */
	public void setOddRow(boolean oddRow) {
		this.oddRow = oddRow;
		//also set the odd row on any child elements
		for (drPdfReportElement pdfReportElement : getChildElements()) {
			pdfReportElement.setOddRow(oddRow);
		}
	}

	public ArrayList<drPdfReportElement> getChildElements() {
		if (childElements == null) {
			childElements = new ArrayList<drPdfReportElement>();
		}

		return childElements;
	}

	public drPdfReportStyle getStyle() {
		return getPdfReportDocument().getStyle(getStyleName());
	}

	/**
	 * Unknown, null or empty alignment falls through to 1, the same code as LEFT. HORIZONTAL and
	 * LEFT_TO_RIGHT share 1, and VERTICAL and RIGHT_TO_LEFT share 2.
	 */
	public int getPdfAlignment() {
		if (getAlignment() != null && !getAlignment().isEmpty()) {
			if (getAlignment().equalsIgnoreCase("LEFT")) {
				return 1;
			} else if (getAlignment().equalsIgnoreCase("RIGHT")) {
				return 2;
			} else if (getAlignment().equalsIgnoreCase("CENTER") || getAlignment().equalsIgnoreCase("CENTRE")|| getAlignment().equalsIgnoreCase("MIDDLE")) {
				return 4;
			} else if (getAlignment().equalsIgnoreCase("JUSTIFIED")) {
				return 8;
			} else if (getAlignment().equalsIgnoreCase("HORIZONTAL")) {
				return 1;
			} else if (getAlignment().equalsIgnoreCase("VERTICAL")) {
				return 2;
			} else if (getAlignment().equalsIgnoreCase("LEFT_TO_RIGHT")) {
				return 1;
			} else if (getAlignment().equalsIgnoreCase("RIGHT_TO_LEFT")) {
				return 2;
			}
		}
		return 1;
	}

	/**
	 * The page, report-page and table overloads only pick the default font; the PdfFont overload
	 * makes the choice.
	 */
	public PdfFont getPdfStyleFont(PdfPage pdfPage) throws drApplicationException {
		return getPdfStyleFont(pdfPage.getFont());
	}

	public PdfFont getPdfStyleFont(drPdfReportPage pdfReportPage) throws drApplicationException {
		return getPdfStyleFont(pdfReportPage.getPdfPage());
	}
	public PdfFont getPdfStyleFont(PdfTable pdfTable) throws drApplicationException {
		return getPdfStyleFont(pdfTable.getFont());
	}
	/**
	 * The style's font wins whenever getStyle finds a style; the passed-in default is used only
	 * when it returns null.
	 */
	public PdfFont getPdfStyleFont(PdfFont pdfDefaultFont) throws drApplicationException {
		drPdfReportStyle pdfStyle = getStyle();
		if (pdfStyle != null) {
			return pdfStyle.getPdfFont();
		}

		return pdfDefaultFont;
	}

	/**
	 * Returns the element's content as plain text for the given object context, without drawing
	 * anything.
	 */
	public abstract String getText(drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException;
	public abstract void render(PdfDocument pdfDocument, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject,drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException;
	public abstract void render(PdfDocument pdfDocument, PdfTable pdfTable, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException;

	/**
	 * Header, footer and watermark hooks are empty here, so only subclasses that override them
	 * produce output.
	 */
	public void renderHeader(PdfDocument pdfDocument, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject,drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
	}
	public void renderFooter(PdfDocument pdfDocument, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject,drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
	}
	public void renderWatermark(PdfDocument pdfDocument, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject,drBusinessObject toObject, drBusinessObject fromObject, drBusinessObject.drFile fileObj) throws drApplicationException {
	}

	public void renderWatermark(PdfDocument pdfDocument, PdfPage pdfPage, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject,drBusinessObject toObject, drBusinessObject fromObject, drBusinessObject.drFile fileObj) throws drApplicationException {
	}

	/**
	 * A null or empty value, or no format set, returns the value unchanged. The format "date"
	 * passes the whole settings string to the date calculation; any other format is treated as a
	 * text manipulation.
	 */
	protected String formatValue(String value) throws drApplicationException {
		if (value != null && !value.isEmpty() && this.getFormat() != null && !this.getFormat().isEmpty()) {
			if (this.getFormat().equalsIgnoreCase("date")) {
				value = drCopyValuesElementDateValue.calculateValue(this.getDrContext(), value, this.getFormatSettings(), log);
			} else {
				String arg1 = "";
				String arg2 = "";
				String arg3 = "";
				if (this.getFormatSettings() != null && ! this.getFormatSettings().isEmpty()) {
					//break the format settings into arg1 to arg3 separated by colons.
					ArrayList<String> formatStringValues = new ArrayList<String>();
					// The first colon-separated piece is skipped and pieces 1 to 3 become arg1 to
					// arg3. For example, "x:a:b" gives arg1 "a", arg2 "b" and arg3 "", and pieces
					// after the fourth are ignored.
					formatStringValues.addAll(Arrays.asList(this.getFormatSettings().split(":")));
					if (formatStringValues.size() > 1) {
						arg1 = formatStringValues.get(1);
						if (formatStringValues.size() > 2) {
							arg2 = formatStringValues.get(2);
							if (formatStringValues.size() > 3) {
								arg3 = formatStringValues.get(3);
							}
						}
					}
				}
				value = drCopyValuesElementTextManipulation.calculateValue(value, this.getFormat(), arg1, arg2, arg3);
			}
		}
		return value;
	}

	/**
	 * A null, empty or lone "-" range returns every page from 1 to totalPageCount, which is an
	 * empty list when the count is 0. Duplicates are kept, so "2,2" gives [2, 2].
	 */
	public ArrayList<Integer> calculatePageRange(String pageRange, int totalPageCount) {
		ArrayList<Integer> pageRangeList = new ArrayList<Integer>();
		if (pageRange == null || pageRange.isEmpty() || pageRange.trim().equals("-")) {
			for (int i = 1; i <= totalPageCount; i++) {
				pageRangeList.add(i);
			}
			return pageRangeList;
		}
		// "last" becomes the total page count. Spacing around "-" and turning commas into spaces
		// makes every number and dash its own token for the split below.
		pageRange = pageRange.replaceAll("last", " " + Integer.toString(totalPageCount));
		pageRange = pageRange.replaceAll("-", " - ");
		pageRange = pageRange.replaceAll(",", " ");
		ArrayList<String> values = new ArrayList<String>();
		values.addAll(Arrays.asList(pageRange.split(" "))); //seperate the values by space.
		// startNum holds one past the last single page accepted, and a range begins there. For
		// "2-4" with 10 pages: 2 is added and startNum becomes 3, "-" sets inRange, then 4 adds 3
		// and 4, giving [2, 3, 4].
		int startNum = -1;
		int nextNum;
		boolean inRange = false;
		for (String value : values) {
			if (value != null && !value.isEmpty()) {
				value = value.trim();
				if (value.equals("-")) {
					inRange = true;
					continue;
				}
				// Tokens that are not integers fail to parse and are skipped silently.
				try {
					nextNum = Integer.parseInt(value);
					if (inRange) {
						// A range with no accepted left number, such as "-5" or one following an
						// out-of-range page, adds nothing. Pages past totalPageCount are dropped
						// from the right end of a range.
						if (startNum > 0) {
							for (int i = startNum; i <= nextNum; i++) {
								if (i <= totalPageCount) {
									pageRangeList.add(i);
								}
							}
						}
						inRange = false;
					} else {
						// A page beyond the total is not added, and it resets startNum so that a
						// range following it is dropped too.
						if (nextNum <= totalPageCount) {
							pageRangeList.add(nextNum);
							startNum = nextNum + 1;
						} else {
							startNum = -1;
						}
					}
				} catch (Exception ignore) {
				}
			}
		}
		return pageRangeList;
	}

}
