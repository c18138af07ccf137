/*
 * Reads a page layout from an XML DOM node and renders it into a PDF document through the Gnostice
 * PDFOne library. The static loadReportPageLayout walks the node's element children. It stores
 * page settings and sorts child elements into flow, fixed, header, footer, watermark and table
 * lists, while loadReportElement picks a loader for each child by its tag name. The PdfPage and
 * its text formatter are built lazily on first request from the stored size, margins, heights,
 * unit and line spacing, so the layout must be loaded before that first request. renderPage adds
 * the page, renders the lists in a fixed order and records which document pages the tables
 * covered, which getPageRange later turns into a comma-separated list. stampPage renders only the
 * watermark elements, passing a file object through.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.debug.drLogger;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfException;
import com.gnostice.pdfone.PdfPage;
import com.gnostice.pdfone.PdfTextFormatter;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class drPdfReportPage {

	/**
	 * Owning report document; isFixedDocumentMode delegates to it, which decides how getPageRange
	 * answers.
	 */
	private drPdfReportDocument pdfReportDocument;
	private drPdfReportActivity pdfReportActivity;

	/**
	 * Body elements that renderPage draws first, in the order they appeared under the flowtext
	 * element.
	 */
	private ArrayList<drPdfReportElement> flowElements;
	private ArrayList<drPdfReportElement> fixedElements;
	private ArrayList<drPdfReportElement> headerElements;
	private ArrayList<drPdfReportElement> footerElements;
	private ArrayList<drPdfReportElement> watermarkElements;
	/**
	 * Holds both tables and the table-of-contents object built from a tableOfContent element, so
	 * both render in the same table pass.
	 */
	private ArrayList<drPdfReportTable> tableElements;
	private String name;
	private double marginTop;
	private double marginLeft;
	private double marginRight;
	private double marginBottom;
	private double headerHeight;
	private double footerHeight;
	/**
	 * Default used when the layout has no lineSpacing element; it is pushed into the text
	 * formatter only when the PdfPage is first built.
	 */
	private double lineSpacing = 10.0;
	/**
	 * Size name from the layout, turned into a PDFOne constant by
	 * drPdfReportActivity.getPdfPageSize.
	 */
	private String pageSize;
	private String pageUnitOfMeasure;
	/**
	 * Built once by getPdfPage; later changes to size, margins, heights or unit do not reach an
	 * already-built page.
	 */
	private PdfPage pdfPage;
	/**
	 * Package-private and set together with pdfPage, so it always belongs to the current page once
	 * that page exists.
	 */
	PdfTextFormatter pdfTextFormatter;
	/**
	 * Raw pageRange text from the layout, returned unchanged by getPageRange only in fixed
	 * document mode.
	 */
	private String pageRange;
	/**
	 * Document page numbers covered while rendering tables, kept in first-seen order without
	 * duplicates; created lazily by its getter.
	 */
	private ArrayList<Integer> spansRenderedPages;
	
	/**
	 * Logger keyed on the runtime class, so subclasses log under their own name.
	 */
	protected final Logger log = drLogger.getLogger(this.getClass());


	/**
	 * Stores only the two context objects; the element lists are created lazily by their getters,
	 * and numeric settings start at 0.0 except lineSpacing.
	 */
	public drPdfReportPage(drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument) {
		this.pdfReportDocument = pdfReportDocument;
		this.pdfReportActivity = pdfReportActivity;
	}


	/**
	 * Returns null when the node has no children at all; a node holding only whitespace text still
	 * counts as having children and yields a page with default settings.
	 */
	public static drPdfReportPage loadReportPageLayout(drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument, Node reportPageNode) throws drApplicationException {
		
		drPdfReportPage pdfReportPage = null;
		
		if (reportPageNode.hasChildNodes()) {
			pdfReportPage = new drPdfReportPage(pdfReportActivity, pdfReportDocument);
			// The second overload fills this new instance and returns the same reference.
			pdfReportPage = loadReportPageLayout(pdfReportActivity, pdfReportDocument, pdfReportPage, reportPageNode);
		}
		
		return pdfReportPage;
	
	}
	

	/**
	 * Can also populate an existing page: repeated calls overwrite scalar settings and append to
	 * the lists. Tag names are compared case-insensitively, unknown tags are ignored, and
	 * non-element nodes such as whitespace text and comments are skipped.
	 */
	public static drPdfReportPage loadReportPageLayout(drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument, drPdfReportPage pdfReportPage, Node reportPageNode) throws drApplicationException {
	
		NodeList nodeList = reportPageNode.getChildNodes();
		
		Node node;
		for (int count = 0; count < nodeList.getLength(); count++ ) {

			node = nodeList.item(count);

			if (node.getNodeType() == Node.ELEMENT_NODE) {
				
				String elementName = node.getNodeName();
				
				if (elementName.equalsIgnoreCase("name")) {
					
					// Text content is stored raw, without trimming; the same holds for size,
					// unitOfMeasure and pageRange.
					pdfReportPage.setName(node.getTextContent());
					
				} else if (elementName.equalsIgnoreCase("size")) {

					pdfReportPage.setPageSize(node.getTextContent());

				} else if (elementName.equalsIgnoreCase("unitOfMeasure")) {

					pdfReportPage.setPageUnitOfMeasure(node.getTextContent());

				} else if (elementName.equalsIgnoreCase("lineSpacing")) {

					// Parsed with Double.parseDouble, so non-numeric text throws
					// NumberFormatException rather than drApplicationException; the margin values
					// behave the same way.
					pdfReportPage.setLineSpacing(node.getTextContent());
					
				} else if (elementName.equalsIgnoreCase("pageRange")) {

					pdfReportPage.setPageRange(node.getTextContent());

				} else if (elementName.equalsIgnoreCase("margin")) {
					
					// Header and footer heights are read only as children of margin, beside top,
					// bottom, left and right, not as top-level elements.
					if (node.hasChildNodes()) {
						
						NodeList subNodeList = node.getChildNodes();
						
						Node subNode;
						for (int subCount = 0; subCount < subNodeList.getLength(); subCount++ ) {
	
							subNode = subNodeList.item(subCount);
	
							if (subNode.getNodeType() == Node.ELEMENT_NODE) {
								
								String subElementName = subNode.getNodeName();
								
								if (subElementName.equalsIgnoreCase("top")) {
									
									pdfReportPage.setMarginTop(subNode.getTextContent());
			
								} else if (subElementName.equalsIgnoreCase("bottom")) {
		
									pdfReportPage.setMarginBottom(subNode.getTextContent());
			
								} else if (subElementName.equalsIgnoreCase("left")) {
		
									pdfReportPage.setMarginLeft(subNode.getTextContent());
			
								} else if (subElementName.equalsIgnoreCase("right")) {
		
									pdfReportPage.setMarginRight(subNode.getTextContent());
			
								} else if (subElementName.equalsIgnoreCase("headerHeight")) {
		
									pdfReportPage.setHeaderHeight(subNode.getTextContent());
			
								} else if (subElementName.equalsIgnoreCase("footerHeight")) {
		
									pdfReportPage.setFooterHeight(subNode.getTextContent());
			
								}
								
							}
							
						}
						
					}
				
				} else if (elementName.equalsIgnoreCase("flowtext")) {
					
					// Each child element goes through loadReportElement; a null result, which
					// means an unrecognised tag, is dropped without error.
					if (node.hasChildNodes()) {
						
						NodeList subNodeList = node.getChildNodes();
						
						Node subNode;
						for (int subCount = 0; subCount < subNodeList.getLength(); subCount++ ) {
	
							subNode = subNodeList.item(subCount);
	
							if (subNode.getNodeType() == Node.ELEMENT_NODE) {
								
								drPdfReportElement pdfReportElement = drPdfReportPage.loadReportElement(pdfReportActivity, pdfReportDocument, subNode);
								
								if (pdfReportElement != null)
									pdfReportPage.getFlowElements().add(pdfReportElement);
								
							}
							
						}
						
					}
				
				} else if (elementName.equalsIgnoreCase("fixedtext")) {
					
					// Same dispatch as flowtext, but results go to the fixed list, which
					// renderPage draws after the tables.
					if (node.hasChildNodes()) {
						
						NodeList subNodeList = node.getChildNodes();
						
						Node subNode;
						for (int subCount = 0; subCount < subNodeList.getLength(); subCount++ ) {
	
							subNode = subNodeList.item(subCount);
	
							if (subNode.getNodeType() == Node.ELEMENT_NODE) {
								
								drPdfReportElement pdfReportRectangle = drPdfReportPage.loadReportElement(pdfReportActivity, pdfReportDocument, subNode);
								
								if (pdfReportRectangle != null)
									pdfReportPage.getFixedElements().add(pdfReportRectangle);
								
							}
							
						}
						
					}
				
				} else if (elementName.equalsIgnoreCase("header")) {
		
					// Header children use the same dispatcher, but renderPage later calls
					// renderHeader on them instead of render.
					if (node.hasChildNodes()) {
						
						NodeList subNodeList = node.getChildNodes();
						
						Node subNode;
						for (int subCount = 0; subCount < subNodeList.getLength(); subCount++ ) {
	
							subNode = subNodeList.item(subCount);
	
							if (subNode.getNodeType() == Node.ELEMENT_NODE) {
								
								drPdfReportElement drReportHeaderFooter = drPdfReportPage.loadReportElement(pdfReportActivity, pdfReportDocument, subNode);
								
								if (drReportHeaderFooter != null)
									pdfReportPage.getHeaderElements().add(drReportHeaderFooter);
								
							}
							
						}
						
					}
				
				} else if (elementName.equalsIgnoreCase("footer")) {
					
					// Footer children are collected the same way and drawn through renderFooter.
					if (node.hasChildNodes()) {
						
						NodeList subNodeList = node.getChildNodes();
						
						Node subNode;
						for (int subCount = 0; subCount < subNodeList.getLength(); subCount++ ) {
	
							subNode = subNodeList.item(subCount);
	
							if (subNode.getNodeType() == Node.ELEMENT_NODE) {
								
								drPdfReportElement drReportHeaderFooter = drPdfReportPage.loadReportElement(pdfReportActivity, pdfReportDocument, subNode);
								
								if (drReportHeaderFooter != null)
									pdfReportPage.getFooterElements().add(drReportHeaderFooter);
								
							}
							
						}
						
					}
					
				} else if (elementName.equalsIgnoreCase("watermarks")) {
					
					// Watermark children are kept in one list that both renderPage and stampPage
					// use.
					if (node.hasChildNodes()) {
						
						NodeList subNodeList = node.getChildNodes();
						
						Node subNode;
						for (int subCount = 0; subCount < subNodeList.getLength(); subCount++ ) {
	
							subNode = subNodeList.item(subCount);
	
							if (subNode.getNodeType() == Node.ELEMENT_NODE) {
								
								drPdfReportElement pdfReportWatermark = drPdfReportPage.loadReportElement(pdfReportActivity, pdfReportDocument, subNode);
								
								if (pdfReportWatermark != null)
									pdfReportPage.getWatermarkElements().add(pdfReportWatermark);
								
							}
							
						}
						
					}
					
				} else if (elementName.equalsIgnoreCase("tables")) {
					
					// Table children bypass loadReportElement and go straight to
					// drPdfReportTable.loadReportTable, so their tag names are not checked here.
					if (node.hasChildNodes()) {
						
						NodeList subNodeList = node.getChildNodes();
						
						Node subNode;
						for (int subCount = 0; subCount < subNodeList.getLength(); subCount++ ) {
	
							subNode = subNodeList.item(subCount);
	
							if (subNode.getNodeType() == Node.ELEMENT_NODE) {
								
								drPdfReportTable pdfReportTable = drPdfReportTable.loadReportTable(pdfReportActivity, pdfReportDocument, subNode);
								
								if (pdfReportTable != null)
									pdfReportPage.getTableElements().add(pdfReportTable);
								
							}
							
						}
						
					}
				} else if (elementName.equalsIgnoreCase("tableOfContent")) {
					
					if (node.hasChildNodes()) {
						
						// The tableOfContent node itself, not each child, goes to its loader, and
						// the result joins the table list.
						drPdfReportTableOfContent pdfMergerTableOfContent = drPdfReportTableOfContent.loadReportTable(pdfReportActivity, pdfReportDocument, node);
						if (pdfMergerTableOfContent != null)
							pdfReportPage.getTableElements().add(pdfMergerTableOfContent);
						
					}

				}
				
			}
			
		}
		
		return pdfReportPage;

	}
	
	
	/**
	 * Chooses a loader by case-insensitive tag name and returns null for any tag not listed. Some
	 * tags share a loader: watermark and rectangle, headertext and footertext, headerimage and
	 * footerimage. newline, tab and char share one loader and differ only in the enum value
	 * passed.
	 */
	public static drPdfReportElement loadReportElement(drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument, Node elementNode) throws drApplicationException {
		
		drPdfReportElement pdfReportElement = null;
		String elementName = elementNode.getNodeName();
		
		
		// Runs for every element before dispatch, whether or not its tag is recognised.
		drPdfReportDocument.printNote(elementNode, true);
		
		if (elementName.equalsIgnoreCase("text")) {
			
			pdfReportElement = drPdfReportTextElement.loadReportElement(pdfReportActivity, pdfReportDocument, elementNode);
			
		} else if (elementName.equalsIgnoreCase("value")) {
			
			pdfReportElement = drPdfReportObjectValueElement.loadReportElement(pdfReportActivity, pdfReportDocument, elementNode);
			
		} else if (elementName.equalsIgnoreCase("mqlSelectable") || elementName.equalsIgnoreCase("mql-selectable")) {
			
			pdfReportElement = drPdfReportMqlSelectableElement.loadReportElement(pdfReportActivity, pdfReportDocument, elementNode);
			
		} else if (elementName.equalsIgnoreCase("newline")) {

			pdfReportElement = drPdfReportSpecialTextElement.loadReportElement(pdfReportActivity, pdfReportDocument, elementNode, drReportSpecialTextElementTypeEnum.newline);
			
		} else if (elementName.equalsIgnoreCase("tab")) {

			pdfReportElement = drPdfReportSpecialTextElement.loadReportElement(pdfReportActivity, pdfReportDocument, elementNode, drReportSpecialTextElementTypeEnum.tab);
			
		} else if (elementName.equalsIgnoreCase("char")) {

			pdfReportElement = drPdfReportSpecialTextElement.loadReportElement(pdfReportActivity, pdfReportDocument, elementNode, drReportSpecialTextElementTypeEnum.character);
			
		} else if (elementName.equalsIgnoreCase("cell")) {

			pdfReportElement = drPdfReportTableCellElement.loadReportElement(pdfReportActivity, pdfReportDocument, elementNode);
			
		} else if (elementName.equalsIgnoreCase("foreach")) {

			pdfReportElement = drPdfReportForLoopElement.loadReportElement(pdfReportActivity, pdfReportDocument, elementNode);
			
		} else if (elementName.equalsIgnoreCase("if")) {

			pdfReportElement = drPdfReportIfConditionElement.loadReportElement(pdfReportActivity, pdfReportDocument, elementNode);
			
		} else if (elementName.equalsIgnoreCase("format")) {

			pdfReportElement = drPdfReportFormattingElement.loadReportElement(pdfReportActivity, pdfReportDocument, elementNode);
			
		} else if (elementName.equalsIgnoreCase("rectangle")) {

			pdfReportElement = drPdfReportRectangle.loadReportElement(pdfReportActivity, pdfReportDocument, elementNode);
			
		} else if (elementName.equalsIgnoreCase("headertext") || elementName.equalsIgnoreCase("footertext")) {

			pdfReportElement = drPdfReportHeaderOrFooterText.loadReportElement(pdfReportActivity, pdfReportDocument, elementNode);
			
		} else if (elementName.equalsIgnoreCase("headerimage") || elementName.equalsIgnoreCase("footerimage")) {

			pdfReportElement = drPdfReportHeaderOrFooterImageElement.loadReportElement(pdfReportActivity, pdfReportDocument, elementNode);
			
		} else if (elementName.equalsIgnoreCase("watermark")) {

			// A watermark element is loaded by the rectangle loader, exactly like a rectangle
			// element.
			pdfReportElement = drPdfReportRectangle.loadReportElement(pdfReportActivity, pdfReportDocument, elementNode);
			
		} else if (elementName.equalsIgnoreCase("watermarkimage")) {

			pdfReportElement = drPdfReportWatermarkImageElement.loadReportElement(pdfReportActivity, pdfReportDocument, elementNode);
			
		} else if (elementName.equalsIgnoreCase("mqlCommand") || elementName.equalsIgnoreCase("mql-command")) {
			
			pdfReportElement = drPdfReportMqlCommandElement.loadReportElement(pdfReportActivity, pdfReportDocument, elementNode);

		} else if (elementName.equalsIgnoreCase("contents")) {
			
			pdfReportElement = drPdfReportTableOfContentsContentElement.loadReportElement(pdfReportActivity, pdfReportDocument, elementNode);

		} else if (elementName.equalsIgnoreCase("fileName") || elementName.equalsIgnoreCase("originalFileName") || elementName.equalsIgnoreCase("pageCount")) {
			
			// The tag name is passed on so that one loader can tell fileName, originalFileName and
			// pageCount apart.
			pdfReportElement = drPdfReportTableOfContentsValueElement.loadReportElement(elementName, pdfReportActivity, pdfReportDocument, elementNode);

		} else if (elementName.equalsIgnoreCase("tableOfContentCell")) {
			
			pdfReportElement = drPdfReportTableOfContentsContentCellElement.loadReportElement(pdfReportActivity, pdfReportDocument, elementNode);
			
		} else if (elementName.equalsIgnoreCase("ifPage")) {
			
			pdfReportElement = drPdfReportIfPageElement.loadReportElement(pdfReportActivity, pdfReportDocument, elementNode);
			
		}
		
		return pdfReportElement;
		
	}


	public drPdfReportDocument getPdfReportDocument() {
		return pdfReportDocument;
	}


	public drPdfReportActivity getPdfReportActivity() {
		return pdfReportActivity;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public boolean isFixedDocumentMode() {
		// Delegates to the owning document; a true result makes getPageRange return the stored
		// layout text.
		return getPdfReportDocument().isFixedDocumentMode();
	}


	public String getPageRange() {
		return pageRange;
	}


	public void setPageRange(String pageRange) {
		this.pageRange = pageRange;
	}


	public double getLineSpacing() {
		return lineSpacing;
	}


	public void setLineSpacing(String lineSpacing) {
		// String form used by the XML loader; parses and then delegates to the double setter.
		this.setLineSpacing(Double.parseDouble(lineSpacing));
	}


	public void setLineSpacing(double lineSpacing) {
		this.lineSpacing = lineSpacing;
	}


	/**
	 * Returns the live list, so additions made through it show up in later getPageRange calls.
	 */
	public ArrayList<Integer> getSpansRenderedPages() {
		if (this.spansRenderedPages == null) {
			this.spansRenderedPages = new ArrayList<Integer>();
		}
		return spansRenderedPages;
	}


	public void setSpansRenderedPages(ArrayList<Integer> spansRenderedPages) {
		this.spansRenderedPages = spansRenderedPages;
	}


	public double getFooterHeight() {
		return footerHeight;
	}


	public void setFooterHeight(String footerHeight) {
		// Parses the layout text and delegates; a value set after the page is built has no effect
		// on that page.
		this.setFooterHeight(Double.parseDouble(footerHeight));
	}


	public void setFooterHeight(double footerHeight) {
		this.footerHeight = footerHeight;
	}


	public double getHeaderHeight() {
		return headerHeight;
	}


	public void setHeaderHeight(String headerHeight) {
		this.setHeaderHeight(Double.parseDouble(headerHeight));
	}


	public void setHeaderHeight(double headerHeight) {
		this.headerHeight = headerHeight;
	}


	public String getPageUnitOfMeasure() {
		return pageUnitOfMeasure;
	}


	public void setPageUnitOfMeasure(String pageUnitOfMeasure) {
		this.pageUnitOfMeasure = pageUnitOfMeasure;
	}


	public ArrayList<drPdfReportTable> getTableElements() {
		// Lazy creation lets the loader append with getTableElements().add without first checking
		// for null.
		if (this.tableElements == null) {
			this.tableElements = new ArrayList<drPdfReportTable>();
		}
		return tableElements;
	}


	public void setTableElements(ArrayList<drPdfReportTable> tableElements) {
		this.tableElements = tableElements;
	}


	/**
	 * Same lazy-creation pattern as the other list getters; setFixedElements can replace the list,
	 * including with null, which the next get turns back into an empty list.
	 */
	public ArrayList<drPdfReportElement> getFixedElements() {
		if (this.fixedElements == null) {
			this.fixedElements = new ArrayList<drPdfReportElement>();
		}
		return fixedElements;
	}


	public void setFixedElements(ArrayList<drPdfReportElement> fixedElements) {
		this.fixedElements = fixedElements;
	}


	public ArrayList<drPdfReportElement> getFooterElements() {
		if (this.footerElements == null) {
			this.footerElements = new ArrayList<drPdfReportElement>();
		}
		return footerElements;
	}


	public void setFooterElements(ArrayList<drPdfReportElement> footerElements) {
		this.footerElements = footerElements;
	}


	public ArrayList<drPdfReportElement> getHeaderElements() {
		if (this.headerElements == null) {
			this.headerElements = new ArrayList<drPdfReportElement>();
		}
		return headerElements;
	}


	public void setHeaderElements(ArrayList<drPdfReportElement> headerElements) {
		this.headerElements = headerElements;
	}


	public ArrayList<drPdfReportElement> getWatermarkElements() {
		if (this.watermarkElements == null) {
			this.watermarkElements = new ArrayList<drPdfReportElement>();
		}
		return watermarkElements;
	}


	public void setWatermarkElements(ArrayList<drPdfReportElement> watermarkElements) {
		this.watermarkElements = watermarkElements;
	}


	public ArrayList<drPdfReportElement> getFlowElements() {
		if (this.flowElements == null) {
			this.flowElements = new ArrayList<drPdfReportElement>();
		}
		return flowElements;
	}


	public void setFlowElements(ArrayList<drPdfReportElement> flowElements) {
		this.flowElements = flowElements;
	}


	public double getMarginBottom() {
		return marginBottom;
	}


	public void setMarginBottom(String marginBottom) {
		this.setMarginBottom(Double.parseDouble(marginBottom));
	}


	public void setMarginBottom(double marginBottom) {
		this.marginBottom = marginBottom;
	}


	public double getMarginLeft() {
		return marginLeft;
	}


	/**
	 * Margin setters follow the same parse-and-delegate pattern; values are in the page's unit of
	 * measure, not necessarily points.
	 */
	public void setMarginLeft(String marginLeft) {
		this.setMarginLeft(Double.parseDouble(marginLeft));
	}


	public void setMarginLeft(double marginLeft) {
		this.marginLeft = marginLeft;
	}


	public double getMarginRight() {
		return marginRight;
	}


	public void setMarginRight(String marginRight) {
		this.setMarginRight(Double.parseDouble(marginRight));
	}


	public void setMarginRight(double marginRight) {
		this.marginRight = marginRight;
	}


	public double getMarginTop() {
		return marginTop;
	}


	public void setMarginTop(String marginTop) {
		this.setMarginTop(Double.parseDouble(marginTop));
	}


	public void setMarginTop(double marginTop) {
		this.marginTop = marginTop;
	}


	public String getPageSize() {
		return pageSize;
	}


	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}


	public PdfTextFormatter getPdfTextFormatter() throws drApplicationException {

		// Only asks getPdfPage when the field is still empty; a first call therefore also builds
		// the page and applies the line spacing.
		if (pdfTextFormatter == null) {
			pdfTextFormatter = getPdfPage().getTextFormatter();
		}
		return pdfTextFormatter;
		
	}
	
	
	public int getPdfUnitOfMeasure() {
		// Maps the layout's unit name through a static helper on drPdfReportActivity.
		return drPdfReportActivity.getPdfUnitOfMeasure(getPageUnitOfMeasure());
	}


	public int getPdfPageSize() {
		// Page-size counterpart of getPdfUnitOfMeasure.
		return drPdfReportActivity.getPdfPageSize(getPageSize());
	}


	public PdfPage getPdfPage() throws drApplicationException {

		if (pdfPage == null) {
			// Argument order is size, header height, footer height, left, top, right, bottom,
			// unit; all settings must be loaded before the first call, because the page is never
			// rebuilt.
			pdfPage = new PdfPage(getPdfPageSize(), getHeaderHeight(), getFooterHeight(), getMarginLeft(), getMarginTop(), 
					getMarginRight(), getMarginBottom(), getPdfUnitOfMeasure());
			pdfTextFormatter = pdfPage.getTextFormatter();
			// Line spacing is applied only here, once, when the page is created.
			pdfTextFormatter.setLineSpacing(getLineSpacing());

		}
		return pdfPage;
		
	}


	/**
	 * Outside fixed mode, builds the range from the pages recorded during table rendering. For
	 * example, with pages 2, 3 and 4 recorded, true gives "2,3,4" and false gives "2". In fixed
	 * mode the flag is ignored and the layout's pageRange text, possibly null, is returned.
	 */
	public String getPageRange(boolean everyPage) {

		if (isFixedDocumentMode()) {
			return this.pageRange;
		}

		String spansRenderedPageRange = "";
		if (everyPage) {
			for (int val : getSpansRenderedPages()) {
				
				// The comma goes before every entry except the first, so no trailing separator
				// appears.
				if (!spansRenderedPageRange.isEmpty()) {
					spansRenderedPageRange += ",";
				}
				spansRenderedPageRange += Integer.toString(val);
			}
		} else {
			// Expects at least one recorded page; on an empty list, get(0) throws
			// IndexOutOfBoundsException.
			int val = getSpansRenderedPages().get(0);
			spansRenderedPageRange += Integer.toString(val);
		}

		return spansRenderedPageRange;
		
	}
	
	
	/**
	 * Rendering order is page, flow elements, tables, fixed elements, headers, footers, then
	 * watermarks. Every element receives this page plus the same set of business objects.
	 */
	public void renderPage(PdfDocument pdfDocument, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
		
		try {
			// Adds the lazily built page before any element draws; a PdfException is wrapped with
			// its message into drApplicationException.
			pdfDocument.add(getPdfPage());
		} catch (PdfException e ) {
			throw new drApplicationException( "Problem occured adding rendered page to document " +  e.getMessage(), e );
		}

		for (drPdfReportElement pdfReportElement : getFlowElements()) {
			pdfReportElement.render(pdfDocument, this, currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
		}

		// The page count is taken after the flow elements and before the tables, so the recorded
		// span starts where the tables begin.
		int currentPageLength = pdfDocument.getPageCount();
		
		for (drPdfReportTable pdfReportTableElement : getTableElements()) {
			pdfReportTableElement.render(pdfDocument, this, currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
		}
		
		// Records pages from the pre-table count up to the post-table count; when the tables add
		// no pages, only the current page is recorded.
		handleRenderTablesNotIncrementingPageSpan(currentPageLength, pdfDocument.getPageCount());
		
		// Fixed elements are drawn only after the tables have finished adding pages.
		for (drPdfReportElement pdfReportFixedElement : getFixedElements()) {
			pdfReportFixedElement.render(pdfDocument, this, currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
		}

		for (drPdfReportElement pdfReportHeaderElement : getHeaderElements()) {
			pdfReportHeaderElement.renderHeader(pdfDocument, this, currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
		}

		for (drPdfReportElement pdfReportFooterElement : getFooterElements()) {
			pdfReportFooterElement.renderFooter(pdfDocument, this, currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
		}

		for (drPdfReportElement pdfReportWatermark : getWatermarkElements()) {
			// No file object is available during normal rendering, so null is passed; stampPage
			// passes a real one.
			pdfReportWatermark.renderWatermark(pdfDocument, this, currentObject, relationship, parentObject, sourceObject, toObject, fromObject, null);
		}

	}

	
	public void stampPage(PdfDocument pdfDocument, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject, drBusinessObject.drFile fileObj) throws drApplicationException {

		// Adds no page and renders no other element list; each watermark gets the given file
		// object.
		for (drPdfReportElement pdfReportWatermarkElement : getWatermarkElements()) {
			pdfReportWatermarkElement.renderWatermark(pdfDocument, this, currentObject, relationship, parentObject, sourceObject, toObject, fromObject, fileObj);
		}

	}

	
	// Records every page from the start page up to the current page count as spanned by this layout
	private void handleRenderTablesNotIncrementingPageSpan(int startPageLength, int currentPageLength) {

		// Both ends are inclusive. For example, start 3 and current 5 record 3, 4 and 5, while
		// pages already present are skipped so that repeated renders do not duplicate entries.
		for(int i = startPageLength; i <= currentPageLength; i++) {
			if (!getSpansRenderedPages().contains(i)) {
				getSpansRenderedPages().add(i);
			}
		}

	}

	
}
