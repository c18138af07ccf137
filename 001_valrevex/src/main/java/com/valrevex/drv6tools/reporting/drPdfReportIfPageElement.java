/*
 * Defines a report element that applies its child elements to a page only when that page's
 * dimensions match one of the listed paper size names. It is built from an XML node: the base
 * loader runs first, then the size, onEveryPage and landscape attributes are read, and each child
 * element node is loaded as a nested element. At watermark time it resolves the page range,
 * fetches each page, names the page's size by comparing width and height against a lazily built
 * table within a tolerance, and forwards the watermark call to every child only on a match. Text
 * output concatenates the children's text, and the other render entry points throw
 * UnsupportedOperationException.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfPage;
import com.gnostice.pdfone.PdfTable;

import java.util.ArrayList;
import java.util.Arrays;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class drPdfReportIfPageElement extends drPdfReportElement {
	/**
	 * Raw comma-separated value of the size attribute, such as "A4,Letter"; it is parsed into
	 * pageSizes on first use.
	 */
	private String pageSize;
	/**
	 * Cached split of pageSize, built once in getPageSizes and not rebuilt if setPageSize is
	 * called afterwards.
	 */
	private ArrayList<String> pageSizes;
	/**
	 * Passed to the owning page's getPageRange to choose which pages are watermarked; it stays
	 * true unless the attribute is present.
	 */
	private boolean onEveryPage = true;
	/**
	 * When true, getPdfPageSize swaps the page's width and height before the lookup, so the page
	 * is compared with the table entries in swapped orientation.
	 */
	private boolean landscape = false;
	/**
	 * Lazily filled table of named sizes used by getPdfPageSize; list order decides which entry
	 * wins.
	 */
	private ArrayList<drPageSize> standardPageSizes;
	
	public drPdfReportIfPageElement(drPdfReportActivity ownerActivity, drPdfReportDocument ownerDocument) {
		super(ownerActivity, ownerDocument);
	}

	/**
	 * Entry point for the XML loader: it creates the element and fills it through
	 * loadReportIfPage.
	 */
	public static drPdfReportIfPageElement loadReportElement(drPdfReportActivity activity, drPdfReportDocument document, Node elementNode)
			throws drApplicationException {
		drPdfReportIfPageElement reportIfPageElement = new drPdfReportIfPageElement(activity, document);
		reportIfPageElement = (drPdfReportIfPageElement)loadReportIfPage(activity, document, reportIfPageElement, elementNode);
		return reportIfPageElement;
	}
	

	/**
	 * The base loader runs first so the common attributes are set before the size-specific ones.
	 * Attribute names are compared ignoring case, and other attributes are ignored here.
	 */
	public static drPdfReportElement loadReportIfPage(drPdfReportActivity activity, drPdfReportDocument document, drPdfReportIfPageElement elementPage, Node elementNode)
			throws drApplicationException {
		elementPage = (drPdfReportIfPageElement)drPdfReportElement.loadReportElement(activity, document, elementPage, elementNode);

		// Populate layout specific values
		if (elementNode.hasAttributes()) {
			NamedNodeMap nodeMap = elementNode.getAttributes();
			for (int index = 0; index < nodeMap.getLength(); index++) {
				Node attributeNode = nodeMap.item(index);

				if (attributeNode.getNodeName().equalsIgnoreCase("size")) {
					elementPage.setPageSize(attributeNode.getNodeValue());
				} else if (attributeNode.getNodeName().equalsIgnoreCase("onEveryPage")) {
					// Boolean.parseBoolean yields true only for "true" in any letter case, so any
					// other value such as "yes" sets false.
					elementPage.setOnEveryPage(attributeNode.getNodeValue());	
				} else if (attributeNode.getNodeName().equalsIgnoreCase("landscape")) {
					elementPage.setLandscape(attributeNode.getNodeValue());		
				}
			}
		}
		
		// Populate child elements
		if (elementNode.hasChildNodes()) {
			NodeList nodeList = elementNode.getChildNodes();
			for (int count = 0; count < nodeList.getLength(); count++) {
				Node node = nodeList.item(count);
				// Only element nodes are loaded, so text and comment nodes between children are
				// skipped.
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					drPdfReportElement childElement = drPdfReportPage.loadReportElement(activity, document, node);
					// A child loader that returns null adds nothing to the child list.
					if (childElement != null) {
						elementPage.getChildElements().add(childElement);
					}
				}
			}			
		}
		return elementPage;
	}	

	public String getPageSize() {
		return pageSize;
	}

	/**
	 * Splits with limit -1 so empty entries are kept: "A4,,Letter" gives ["A4", "", "Letter"].
	 * Entries are not trimmed, so "A4, Letter" yields " Letter", which never equals a table name.
	 * getPageSize must be non-null by the first call.
	 */
	public ArrayList<String> getPageSizes() {
		if (pageSizes == null) {
			pageSizes = new ArrayList<String>();
			pageSizes.addAll(Arrays.asList(getPageSize().split(",",-1)));
		}
		return pageSizes;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public boolean isOnEveryPage() {
		return onEveryPage;
	}

	public void setOnEveryPage(String onEveryPage) {
		this.setOnEveryPage(Boolean.parseBoolean(onEveryPage));
	}
	
	public void setOnEveryPage(boolean onEveryPage) {
		this.onEveryPage = onEveryPage;
	}

	
	public boolean isLandscape() {
		return landscape;
	}

	public void setLandscape(String landscape) {
		this.setLandscape(Boolean.parseBoolean(landscape));
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	@Override
	public String getText(drBusinessObject currentBusinessObject, drRelationshipObject relationshipObject, drBusinessObject parentBusinessObject, drBusinessObject sourceBusinessObject, drBusinessObject toBusinessObject, drBusinessObject fromBusinessObject)
			throws drApplicationException {
		// Concatenates the children's text in list order with no separator; with no children the
		// result is empty.
		StringBuilder builder = new StringBuilder();
		for (drPdfReportElement childElement : this.getChildElements()) {
			builder.append(childElement.getText(currentBusinessObject, relationshipObject, parentBusinessObject, sourceBusinessObject, toBusinessObject, fromBusinessObject));
		}
		return builder.toString();
	}
	
	@Override
	public void render(PdfDocument pdfDocument, drPdfReportPage reportPage, drBusinessObject currentBusinessObject, drRelationshipObject relationshipObject, drBusinessObject parentBusinessObject, drBusinessObject sourceBusinessObject, drBusinessObject toBusinessObject, drBusinessObject fromBusinessObject) throws drApplicationException {
		// Only the watermark path and getText are supported, so placing this element in normal
		// page flow fails at render time.
		throw new UnsupportedOperationException("Render command not supported for this element type");
	}

	@Override
	public void renderHeader(PdfDocument pdfDocument, drPdfReportPage pdfReportPage, drBusinessObject currentObject,
			drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject,
			drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
		throw new UnsupportedOperationException("Render command not supported for this element type");
	}
	
	@Override
	public void renderFooter(PdfDocument pdfDocument, drPdfReportPage pdfReportPage, drBusinessObject currentObject,
			drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject,
			drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
		throw new UnsupportedOperationException("Render command not supported for this element type");
	}

	@Override
	public void renderWatermark(PdfDocument pdfDocument, drPdfReportPage pdfReportPage,
			drBusinessObject currentObject, drRelationshipObject relationship,
			drBusinessObject parentObject, drBusinessObject sourceObject,
			drBusinessObject toObject, drBusinessObject fromObject, drBusinessObject.drFile fileObj)
			throws drApplicationException {
		try {
			//Get the page Range
			String pageRange = pdfReportPage.getPageRange(this.isOnEveryPage());
			ArrayList<Integer> pages = this.calculatePageRange(pageRange, pdfDocument.getPageCount());
			for (Integer pageNumber : pages) {
				PdfPage pdfPage = null;
				try {
					// A failure to fetch one page stops the whole loop; pages already processed
					// keep their watermark.
					pdfPage = pdfDocument.getPage(pageNumber);
				} catch (Exception ex) {
					throw new drApplicationException("Failed to get page " + Integer.toString(pageNumber) + " in PDF document. Error: " + ex.getMessage(), ex);
				}
				// Delegates to the per-page overload, which applies the size condition page by
				// page, so in a mixed-size document only the matching pages are watermarked.
				this.renderWatermark(pdfDocument, pdfPage, pdfReportPage, currentObject, relationship, parentObject, sourceObject, toObject, fromObject, fileObj);
			}
		} catch (drApplicationException ex) {
			throw ex;
		}
	}

	@Override
	public void renderWatermark(PdfDocument pdfDocument, PdfPage pdfPage, drPdfReportPage pdfReportPage,
			drBusinessObject currentObject, drRelationshipObject relationship,
			drBusinessObject parentObject, drBusinessObject sourceObject,
			drBusinessObject toObject, drBusinessObject fromObject, drBusinessObject.drFile fileObj) throws drApplicationException {
		// An unrecognised size yields an empty string, which hasPageSizeMatch treats as no match,
		// so the children are skipped.
		String pageSize = this.getPdfPageSize(pdfPage);
		if (hasPageSizeMatch(pageSize)) {
			log.debug("Page Size " + pageSize + " matches condition " + this.getPageSize());
			for (drPdfReportElement childElement :  this.getChildElements()) {
				childElement.renderWatermark(pdfDocument, pdfPage, pdfReportPage, currentObject, relationship, parentObject, sourceObject, toObject, fromObject, fileObj);
			}
		} else {
			log.debug("Page Size " + pageSize + " does NOT matches condition " + this.getPageSize());
		}
	}

	/**
	 * Case-insensitive comparison against each configured name: page size "a4" matches condition
	 * "A4,Letter". A null or empty size never matches, even if the list holds an empty entry.
	 */
	private boolean hasPageSizeMatch(String pageSize) {
		if (pageSize == null || pageSize.isEmpty()) {
			return false;
		}
		for (String matchPageSize : this.getPageSizes()) {
			if (pageSize.equalsIgnoreCase(matchPageSize)) {
				return true;
			}
		}
		return false;
	}

	
	@Override
	public void render(PdfDocument pdfDocument, PdfTable pdfTable, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
		throw new UnsupportedOperationException("Render command not supported for this element type");
	}
	

	/**
	 * Named page dimensions with a fixed tolerance on each side; the constructor takes height then
	 * width, while equals takes width then height.
	 */
	public class drPageSize {
		private String pageSizeName;
		private Double height;
		private Double width;
		/**
		 * Tolerance applied to both dimensions. The bounds are exclusive, so a dimension exactly 2
		 * away does not match.
		 */
		private Double buffer = 2.0;
		
		public drPageSize(String pageSizeName, Double height, Double width) {
			this.pageSizeName = pageSizeName;
			this.height = height;
			this.width = width;
		}
		
		public String getPageSizeName() {
			return pageSizeName;
		}

		public void setPageSizeName(String pageSizeName) {
			this.pageSizeName = pageSizeName;
		}

		public Double getHeight() {
			return height;
		}

		private Double getHeightUpper() {
			return getHeight() + buffer;
		}

		private Double getHeightLower() {
			return getHeight() - buffer;
		}
		
		public void setHeight(Double height) {
			this.height = height;
		}

		public Double getWidth() {
			return width;
		}

		private Double getWidthUpper() {
			return getWidth() + buffer;
		}
		
		private Double getWidthLower() {
			return getWidth() - buffer;
		}
		
		public void setWidth(Double width) {
			this.width = width;
		}
		
		/**
		 * Overload, not Object.equals: true when both dimensions lie strictly inside their bands.
		 * For A4 (height 842, width 595), width 595.5 and height 841.8 match, since 593 < 595.5 <
		 * 597 and 840 < 841.8 < 844; width 597 does not.
		 */
		public boolean equals(Double width, Double height) {
			if ((width > getWidthLower() && width < getWidthUpper()) && 
				(height > getHeightLower() && height < getHeightUpper())) {
				return true;
			}
			return false;
		}

	}
	
	/**
	 * Logs the raw dimensions, then picks the first table entry within tolerance. It returns that
	 * entry's name, or an empty string when none matches, never null.
	 */
	public String getPdfPageSize(PdfPage pdfPage) {
		String pageSizeName = "";
		log.debug("Page Height " + Double.toString(pdfPage.getHeight()) + " Page Width " +  Double.toString(pdfPage.getWidth()));
		
		String orientation;
		Double width;
		Double height;
		// With landscape set, a page 842 wide and 595 high is looked up as width 595 and height
		// 842, which matches A4; without the flag, the same page is looked up as width 842 and
		// height 595.
		if (this.isLandscape()) {
			orientation = "Landscape";
			width =  pdfPage.getHeight();
			height =  pdfPage.getWidth();	
		} else {
			orientation = "Portrait";
			width =  pdfPage.getWidth();
			height =  pdfPage.getHeight();
		}
		
		for (drPageSize pageSize : this.getStandardPageSizes()) {
			 if (pageSize.equals(width,height)) {
			 	 pageSizeName = pageSize.getPageSizeName();
			 	 log.debug("Standard Page Size Found: " + pageSizeName + " " + orientation);
			 	 break;
			 }
		}
		
		if (pageSizeName == null || pageSizeName.isEmpty()) {
			 log.debug("Standard Page Size NOT Found");
		}
		return pageSizeName;
	}
	
	public ArrayList<drPageSize> getStandardPageSizes() {
		// Page sizes are checked in list order; the first one within the tolerance wins
		if (standardPageSizes == null) {
			// Built once per element and reused for every page checked. Each entry takes name,
			// height and width, and its trailing comment repeats height x width. A page matches an
			// entry only in the orientation stored, after the optional landscape swap.
			standardPageSizes = new ArrayList<drPageSize>();
			
			// International ISO page sizes
			standardPageSizes.add(new drPageSize("A0", 3370.0, 2384.0));//3370x2384
			standardPageSizes.add(new drPageSize("A1", 2384.0, 1684.0));//2384x1684
			standardPageSizes.add(new drPageSize("A2", 1684.0, 1190.0));//1684x1190
			standardPageSizes.add(new drPageSize("A3", 1190.0, 842.0));//1190x842
			standardPageSizes.add(new drPageSize("A4",  842.0, 595.0));// 842x595
			standardPageSizes.add(new drPageSize("A5",  595.0, 420.0));// 595x420
			standardPageSizes.add(new drPageSize("A6",  420.0, 298.0));// 420x298
			standardPageSizes.add(new drPageSize("A7",  298.0, 210.0));// 298x210
			standardPageSizes.add(new drPageSize("A8",  210.0, 148.0));// 210x148

			standardPageSizes.add(new drPageSize("B0", 4008.0, 2835.0));//4008x2835
			standardPageSizes.add(new drPageSize("B1", 2835.0, 2004.0));//2835x2004
			standardPageSizes.add(new drPageSize("B2", 2004.0, 1417.0));//2004x1417
			standardPageSizes.add(new drPageSize("B3", 1417.0, 1001.0));//1417x1001
			standardPageSizes.add(new drPageSize("B4", 1001.0,  709.0));//1001x709
			standardPageSizes.add(new drPageSize("B5",  709.0,  499.0));// 709x499
			standardPageSizes.add(new drPageSize("B6",  499.0,  354.0));// 499x354
			standardPageSizes.add(new drPageSize("B7",  354.0,  249.0));// 354x249
			standardPageSizes.add(new drPageSize("B8",  249.0,  176.0));// 249x176
			standardPageSizes.add(new drPageSize("B9",  176.0,  125.0));// 176x125
			standardPageSizes.add(new drPageSize("B10",  125.0,   88.0));// 125x88

			standardPageSizes.add(new drPageSize("C2",  578.0, 1837.0));// 578x1837
			standardPageSizes.add(new drPageSize("C3",  578.0,  919.0));// 578x919
			standardPageSizes.add(new drPageSize("C4",  649.0,  919.0));// 649x919
			standardPageSizes.add(new drPageSize("C5",  459.0,  649.0));// 459x649
			standardPageSizes.add(new drPageSize("C6",  323.0,  459.0));// 323x459

			standardPageSizes.add(new drPageSize("D0", 2186.0, 3090.0));//2186x3090

			// International ISO page sizes
			standardPageSizes.add(new drPageSize("SRA0", 2551.0, 3628.0)); //2551x3628
			standardPageSizes.add(new drPageSize("SRA1", 1814.0, 2551.0)); //1814x2551
			standardPageSizes.add(new drPageSize("SRA2", 1276.0, 1814.0)); //1276x1814
			standardPageSizes.add(new drPageSize("SRA3",  907.0, 1276.0)); // 907x1276
			standardPageSizes.add(new drPageSize("SRA4",  638.0,  907.0)); // 638x907
			
			standardPageSizes.add(new drPageSize("RA0", 2438.0, 3458.0)); //2438x3458
			standardPageSizes.add(new drPageSize("RA1", 1729.0, 2438.0)); //1729x2438
			standardPageSizes.add(new drPageSize("RA2", 1219.0, 1729.0)); //1219x1729

			// US page sizes
			standardPageSizes.add(new drPageSize("Letter",  612.0,  792.0)); // 612x792
			standardPageSizes.add(new drPageSize("Legal",   612.0, 1008.0)); // 612x1008
			standardPageSizes.add(new drPageSize("Ledger", 792.0, 1224.0)); //792x1224
			standardPageSizes.add(new drPageSize("Tabloid", 1224.0,792.0 )); //1224x792
			standardPageSizes.add(new drPageSize("Executive",  522.0, 756.0)); // 522x756
			standardPageSizes.add(new drPageSize("ANSI C", 1224.0,1584.0 )); //1224x1584
			standardPageSizes.add(new drPageSize("ANSI D",1584.0,2448.0)); //1584x2448
			standardPageSizes.add(new drPageSize("ANSI E", 2448.0,3168.0)); //2448x3168
		}
		
		return standardPageSizes;
	}
}
