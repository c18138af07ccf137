package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.debug.drLogger;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfException;
import com.gnostice.pdfone.PdfPage;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A PDF built from a report layout: either a new document rendered page layout by page layout, or
 * an existing PDF (fixed document mode) whose pages are stamped with the watermarks of the layout.
 *
 * Layout: a root element holding style elements (directly or in a styles element) and page
 * elements (directly or in a pages element), e.g.
 * <pre>
 * &lt;pdfReport&gt;
 *   &lt;styles&gt;&lt;style name="body" font="Arial" size="10" default="true"/&gt;&lt;/styles&gt;
 *   &lt;page&gt;&lt;size&gt;A4&lt;/size&gt; ... &lt;flowtext&gt;...&lt;/flowtext&gt;&lt;/page&gt;
 * &lt;/pdfReport&gt;
 * </pre>
 */
public class drPdfReportDocument {

	private drPdfReportActivity pdfReportActivity;
	private PdfDocument pdfDocument;
	private String sourceFilePath;
	private boolean fixedDocumentMode = false;
	private ArrayList<drPdfReportStyle> styles;
	private ArrayList<drPdfReportPage> pages;
	/**
	 * The page layout being rendered; every page added to the document meanwhile (its own first
	 * page and the pages its text runs onto) is recorded in its span.
	 */
	private drPdfReportPage renderingPage;

	protected static final Logger log = drLogger.getLogger(drPdfReportDocument.class);

	public drPdfReportDocument(drPdfReportActivity pdfReportActivity) {
		this.pdfReportActivity = pdfReportActivity;
		// Every page appended through add is recorded against the layout being rendered. After
		// super.add, getPageCount is the new page's number, so the third page appended records 3.
		this.pdfDocument = new PdfDocument() {
			@Override
			public void add(PdfPage pdfPage) throws PdfException {
				super.add(pdfPage);
				recordRenderedPage(getPageCount());
			}
		};
	}

	/**
	 * Opens an existing PDF to stamp.
	 */
	public drPdfReportDocument(drPdfReportActivity pdfReportActivity, String sourceFilePath) throws drApplicationException {
		// The loaded PDF goes into the same recording document. Stamping never sets renderingPage,
		// so nothing is recorded in this mode.
		this(pdfReportActivity);
		this.sourceFilePath = sourceFilePath;
		this.fixedDocumentMode = true;

		try {
			pdfDocument.load(sourceFilePath);
		} catch (IOException ex) {
			throw new drApplicationException("Problem occured loading PDF " + sourceFilePath + ": " + ex.getMessage(), ex);
		} catch (PdfException ex) {
			throw new drApplicationException("Problem occured loading PDF " + sourceFilePath + ": " + ex.getMessage(), ex);
		}
	}

	/**
	 * Stamps a PDF the caller has already loaded; the caller also closes it.
	 */
	public drPdfReportDocument(drPdfReportActivity pdfReportActivity, String sourceFilePath, PdfDocument pdfDocument) {
		this.pdfReportActivity = pdfReportActivity;
		this.sourceFilePath = sourceFilePath;
		// The caller's document has no add override, so pages added to it are never recorded in a
		// span.
		this.pdfDocument = pdfDocument;
		this.fixedDocumentMode = true;
	}

	public boolean isFixedDocumentMode() {
		return fixedDocumentMode;
	}

	private ArrayList<drPdfReportStyle> getStyles() {
		if (styles == null) {
			styles = new ArrayList<drPdfReportStyle>();
		}
		return styles;
	}

	private ArrayList<drPdfReportPage> getPages() {
		if (pages == null) {
			pages = new ArrayList<drPdfReportPage>();
		}
		return pages;
	}

	/**
	 * The style of that name (ignoring case); for an empty or unknown name the style marked
	 * default, or null when there is none.
	 */
	public drPdfReportStyle getStyle(String styleName) {
		drPdfReportStyle defaultStyle = null;

		// A name match returns at once, even before a default later in the list. With duplicate
		// names the first style in layout order wins.
		for (drPdfReportStyle style : getStyles()) {
			if (styleName != null && !styleName.isEmpty() && styleName.equalsIgnoreCase(style.getName())) {
				return style;
			}
			// Only the first style marked default is used.
			if (defaultStyle == null && style.isDefaultStyle()) {
				defaultStyle = style;
			}
		}

		return defaultStyle;
	}

	/**
	 * Reads the styles and page layouts of the layout XML. Element names match without regard to
	 * case; other elements under the root are skipped.
	 */
	public void loadDocumentLayout(String layoutXml) throws drApplicationException {
		if (layoutXml == null || layoutXml.trim().isEmpty()) {
			throw new drApplicationException("Report layout is empty on " + getActivityName());
		}

		Document document;
		try {
			// The parser is not namespace-aware, so element names are matched as written, prefix
			// included.
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(layoutXml)));
		} catch (Exception ex) {
			throw new drApplicationException("Failed to read report layout XML on " + getActivityName() + ": " + ex.getMessage(), ex);
		}

		NodeList nodeList = document.getDocumentElement().getChildNodes();
		for (int count = 0; count < nodeList.getLength(); count++) {
			Node node = nodeList.item(count);

			if (node.getNodeType() == Node.ELEMENT_NODE) {
				String elementName = node.getNodeName();

				// Only one level of grouping is unwrapped. The children of styles or pages go
				// through the same dispatch, so a page inside styles still loads as a page.
				if (elementName.equalsIgnoreCase("styles") || elementName.equalsIgnoreCase("pages")) {
					NodeList subNodeList = node.getChildNodes();
					for (int subCount = 0; subCount < subNodeList.getLength(); subCount++) {
						Node subNode = subNodeList.item(subCount);
						if (subNode.getNodeType() == Node.ELEMENT_NODE) {
							loadLayoutElement(subNode);
						}
					}
				} else {
					loadLayoutElement(node);
				}
			}
		}
	}

	private void loadLayoutElement(Node node) throws drApplicationException {
		printNote(node, false);

		if (node.getNodeName().equalsIgnoreCase("style")) {
			drPdfReportStyle style = drPdfReportStyle.loadStyleLayout(pdfReportActivity, this, node);
			// A null from the loader leaves the element out of the layout.
			if (style != null) {
				getStyles().add(style);
			}
		} else if (node.getNodeName().equalsIgnoreCase("page")) {
			drPdfReportPage page = drPdfReportPage.loadReportPageLayout(pdfReportActivity, this, node);
			if (page != null) {
				getPages().add(page);
			}
		}
	}

	/**
	 * Renders every page layout in order into the new document.
	 */
	public void render(drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
		try {
			for (drPdfReportPage page : getPages()) {
				// Set before renderPage so that every page this layout adds, including overflow
				// pages, lands in its span.
				renderingPage = page;
				page.renderPage(pdfDocument, currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
			}
		} finally {
			// Cleared even on failure, so pages added later are not credited to the last layout.
			renderingPage = null;
		}
	}

	/**
	 * Applies the watermarks of every page layout to the loaded PDF.
	 */
	public void stamp(drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject, drBusinessObject.drFile fileObj) throws drApplicationException {
		// Stamping leaves renderingPage null, so pages it adds are not recorded.
		for (drPdfReportPage page : getPages()) {
			page.stampPage(pdfDocument, currentObject, relationship, parentObject, sourceObject, toObject, fromObject, fileObj);
		}
	}

	public void saveCompletedPDF(String filePath) throws drApplicationException {
		try {
			pdfDocument.save(filePath);
		} catch (IOException ex) {
			throw new drApplicationException("Problem occured saving PDF " + filePath + ": " + ex.getMessage(), ex);
		} catch (PdfException ex) {
			throw new drApplicationException("Problem occured saving PDF " + filePath + ": " + ex.getMessage(), ex);
		}
	}

	public void closePDF() throws drApplicationException {
		try {
			pdfDocument.close();
		} catch (IOException ex) {
			// sourceFilePath is null for a newly built document, so the message omits the path.
			throw new drApplicationException("Problem occured closing PDF " + (sourceFilePath != null ? sourceFilePath : "") + ": " + ex.getMessage(), ex);
		} catch (PdfException ex) {
			throw new drApplicationException("Problem occured closing PDF " + (sourceFilePath != null ? sourceFilePath : "") + ": " + ex.getMessage(), ex);
		}
	}

	private void recordRenderedPage(int pageNumber) {
		// The contains check keeps each page number once in a span.
		if (renderingPage != null && !renderingPage.getSpansRenderedPages().contains(pageNumber)) {
			renderingPage.getSpansRenderedPages().add(pageNumber);
		}
	}

	private String getActivityName() {
		return pdfReportActivity.getTNR();
	}

	/**
	 * Debug log of a layout node: its name, and its attributes when withAttributes is set.
	 */
	public static void printNote(Node node, boolean withAttributes) {
		// Returns before the message is built when debug logging is off.
		if (!log.isDebugEnabled()) {
			return;
		}

		StringBuilder builder = new StringBuilder("Layout element <" + node.getNodeName());
		if (withAttributes && node.hasAttributes()) {
			NamedNodeMap nodeMap = node.getAttributes();
			for (int i = 0; i < nodeMap.getLength(); i++) {
				builder.append(" " + nodeMap.item(i).getNodeName() + "=\"" + nodeMap.item(i).getNodeValue() + "\"");
			}
		}
		builder.append(">");
		log.debug(builder.toString());
	}
}
