/*
 * Defines one table cell of a PDF report from an XML element and later adds it to a PdfTable.
 * Loading runs the shared element loader first. It then reads the cell's own attributes, matching
 * names case-insensitively. Next it either loads nested elements through the page loader or, when
 * the node has no element children, keeps the node's text content. At render time the background
 * colour is picked from the odd/even row flag. Height and margins are applied only when positive.
 * The cell text is the stored text followed by each child's text, and the font comes from the
 * style resolved against the table.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.gnostice.pdfone.PdfCell;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfTable;

import java.awt.Color;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class drPdfReportTableCellElement extends drPdfReportElement {

	/**
	 * Margins default to 0.0, and render only passes values greater than zero to the cell, so 0.0
	 * means the library's own margin is kept.
	 */
	private double marginTop = 0.0;
	private double marginLeft = 0.0;
	private double marginRight = 0.0;
	private double marginBottom = 0.0;
	/**
	 * Colour names default to empty; render treats a null or empty name as not set and falls
	 * through to the next colour choice.
	 */
	private String backgroundColourName = "";
	private String oddBackgroundColourName = "";
	private String evenBackgroundColourName = "";
	/**
	 * A height of 0.0 or less is never passed to the PdfCell.
	 */
	private double cellHeight = 0.0;
	
	/**
	 * Spans default to 1 and go straight into the PdfCell constructor.
	 */
	private int rowSpan = 1;
	private int colSpan = 1;
	
	/**
	 * Filled only when the XML node has no element children; otherwise it stays empty and the
	 * children supply the text.
	 */
	private String text = "";

	public drPdfReportTableCellElement(drPdfReportActivity pdfReportActivity,drPdfReportDocument pdfReportDocument) {
		super(pdfReportActivity,pdfReportDocument);
	}
	
	/**
	 * Creates a new instance and hands it to the four-argument overload, which subclasses call
	 * with their own instance type.
	 */
	public static drPdfReportTableCellElement loadReportElement(drPdfReportActivity pdfReportActivity,drPdfReportDocument pdfReportDocument,Node tableNodeCell) throws drApplicationException {
		drPdfReportTableCellElement pdfReportTableCell = new drPdfReportTableCellElement(pdfReportActivity,pdfReportDocument);
		
		pdfReportTableCell = drPdfReportTableCellElement.loadReportElement(pdfReportActivity,pdfReportDocument,pdfReportTableCell,tableNodeCell);
		
		return(pdfReportTableCell);
	}
	
	public static drPdfReportTableCellElement loadReportElement(drPdfReportActivity pdfReportActivity,drPdfReportDocument pdfReportDocument,drPdfReportTableCellElement pdfReportTableCell,Node tableNodeCell) throws drApplicationException {
			
		// The cast assumes the shared loader returns the same object it was given, so a subclass
		// instance passed in comes back as that subclass.
		pdfReportTableCell = (drPdfReportTableCellElement) drPdfReportElement.loadReportElement(pdfReportActivity,pdfReportDocument,pdfReportTableCell,tableNodeCell);
		
		if (tableNodeCell.hasAttributes()) {
            NamedNodeMap nodeMap = tableNodeCell.getAttributes();
            
            // Attributes with any other name are ignored, so a misspelt name leaves the field at
            // its default without an error.
            for (int i = 0; i < nodeMap.getLength(); i++) {
                Node node = nodeMap.item(i);

           		if (node.getNodeName().equalsIgnoreCase("rowspan")){
           			// Numeric attributes go through the String setters, so a non-numeric value
           			// such as rowspan="two" throws NumberFormatException out of the loader.
           			pdfReportTableCell.setRowSpan(node.getNodeValue());
               	} else if (node.getNodeName().equalsIgnoreCase("columnspan")){
           			pdfReportTableCell.setColSpan(node.getNodeValue());	           		
               	} else if (node.getNodeName().equalsIgnoreCase("cellheight")){	           			
           			pdfReportTableCell.setCellHeight(node.getNodeValue());
               	} else if (node.getNodeName().equalsIgnoreCase("margintop")){	           			
           			pdfReportTableCell.setMarginTop(node.getNodeValue());
               	} else if (node.getNodeName().equalsIgnoreCase("marginleft")){	           			
               		pdfReportTableCell.setMarginLeft(node.getNodeValue());
               	} else if (node.getNodeName().equalsIgnoreCase("marginright")){	           			
               		pdfReportTableCell.setMarginRight(node.getNodeValue());
               	} else if (node.getNodeName().equalsIgnoreCase("marginbottom")){	
               		pdfReportTableCell.setMarginBottom(node.getNodeValue());
               	} else if (node.getNodeName().equalsIgnoreCase("backgroundcolourname") ||
               			node.getNodeName().equalsIgnoreCase("backgroundcolour") ||
               			node.getNodeName().equalsIgnoreCase("backgroundcolorname") ||
               			node.getNodeName().equalsIgnoreCase("backgroundcolor")){	           			
               		// Any of four spellings lands here; backgroundColor="red" and
               		// BackgroundColourName="red" both set the same field.
               		pdfReportTableCell.setBackgroundColourName(node.getNodeValue());
               	} else if (node.getNodeName().equalsIgnoreCase("oddbackgroundcolourname") ||
               			node.getNodeName().equalsIgnoreCase("oddbackgroundcolour") ||
               			node.getNodeName().equalsIgnoreCase("oddbackgroundcolorname") ||
               			node.getNodeName().equalsIgnoreCase("oddbackgroundcolor")){	           			
               		pdfReportTableCell.setOddBackgroundColourName(node.getNodeValue());
               	} else if (node.getNodeName().equalsIgnoreCase("evenbackgroundcolourname") ||
               			node.getNodeName().equalsIgnoreCase("evenbackgroundcolour") ||
               			node.getNodeName().equalsIgnoreCase("evenbackgroundcolorname") ||
               			node.getNodeName().equalsIgnoreCase("evenbackgroundcolor")){	           			
               		pdfReportTableCell.setEvenBackgroundColourName(node.getNodeValue());
               	}
            }
		}
		
		// The flag turns true on the first element child, even if the page loader returns null for
		// it, so in that case no text is captured either.
		boolean hasValidChildNodes = false;
		if (tableNodeCell.hasChildNodes()){
			NodeList childNodes = tableNodeCell.getChildNodes();
			for (int count = 0; count < childNodes.getLength(); count++) {
				Node childNode = childNodes.item(count);
				if (childNode.getNodeType() == Node.ELEMENT_NODE){
					hasValidChildNodes = true;
					// Children go through the page-level loader, so a cell can nest any element
					// that loader produces; null results are skipped.
					drPdfReportElement childElement = drPdfReportPage.loadReportElement(pdfReportActivity,pdfReportDocument,childNode); 
					if (childElement != null){
						pdfReportTableCell.getChildElements().add(childElement);
					}
				}
			}
		}
		// For <cell>Total</cell> the text becomes "Total"; when element children are present,
		// loose text beside them is not kept.
		if (hasValidChildNodes == false){
			pdfReportTableCell.setText(tableNodeCell.getTextContent());
		}
		
		return(pdfReportTableCell);
	}
	
	public String getBackgroundColourName() {
		return backgroundColourName;
	}

	public void setBackgroundColourName(String backgroundColourName) {
		this.backgroundColourName = backgroundColourName;
	}

	public String getEvenBackgroundColourName() {
		return evenBackgroundColourName;
	}

	public void setEvenBackgroundColourName(String evenBackgroundColourName) {
		this.evenBackgroundColourName = evenBackgroundColourName;
	}

	public String getOddBackgroundColourName() {
		return oddBackgroundColourName;
	}

	public void setOddBackgroundColourName(String oddBackgroundColourName) {
		this.oddBackgroundColourName = oddBackgroundColourName;
	}

	public double getCellHeight() {
		return cellHeight;
	}

	/**
	 * Parses with Double.parseDouble, so "12.5" gives 12.5 and an invalid string throws
	 * NumberFormatException; the other margin setters below work the same way.
	 */
	public void setCellHeight(String cellHeight) {
		setCellHeight(Double.parseDouble(cellHeight));
	}

	public void setCellHeight(double cellHeight) {
		this.cellHeight = cellHeight;
	}

	public int getColSpan() {
		return colSpan;
	}

	/**
	 * Integer.parseInt accepts "2" but throws on "2.0" or an empty string; setRowSpan(String)
	 * behaves the same.
	 */
	public void setColSpan(String colSpan) {
		setColSpan(Integer.parseInt(colSpan));
	}

	public void setColSpan(int colSpan) {
		this.colSpan = colSpan;
	}

	public double getMarginBottom() {
		return marginBottom;
	}

	public void setMarginBottom(String marginBottom) {
		setMarginBottom(Double.parseDouble(marginBottom));
	}

	public void setMarginBottom(double marginBottom) {
		this.marginBottom = marginBottom;
	}

	public double getMarginLeft() {
		return marginLeft;
	}

	public void setMarginLeft(String marginLeft) {
		setMarginLeft(Double.parseDouble(marginLeft));
	}

	public void setMarginLeft(double marginLeft) {
		this.marginLeft = marginLeft;
	}

	public double getMarginRight() {
		return marginRight;
	}

	public void setMarginRight(String marginRight) {
		setMarginRight(Double.parseDouble(marginRight));
	}

	public void setMarginRight(double marginRight) {
		this.marginRight = marginRight;
	}

	public double getMarginTop() {
		return marginTop;
	}

	public void setMarginTop(String marginTop) {
		setMarginTop(Double.parseDouble(marginTop));
	}

	public void setMarginTop(double marginTop) {
		this.marginTop = marginTop;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public void setRowSpan(String rowSpan) {
		setRowSpan(Integer.parseInt(rowSpan));
	}

	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	/**
	 * Appends the stored text first, then each child's text in load order. As loaded, only one of
	 * these parts is non-empty, because text is set only when there are no element children.
	 */
	@Override
	public String getText(drBusinessObject currentObject, drRelationshipObject relationship,drBusinessObject parentObject,drBusinessObject sourceObject,drBusinessObject toObject,drBusinessObject fromObject) throws drApplicationException {		
		StringBuilder builder = new StringBuilder();
		
		builder.append(getText());
		
		for (drPdfReportElement pdfReportElement : getChildElements()){	
			builder.append(pdfReportElement.getText(currentObject,relationship,parentObject,sourceObject,toObject,fromObject));
		}
		
		return(builder.toString());
	}
	
	/**
	 * The page-level render draws nothing; a cell produces output only through the table overload
	 * below.
	 */
	@Override
	public void render(PdfDocument pdfDocument, drPdfReportPage pdfReportPage,drBusinessObject currentObject, drRelationshipObject relationship,drBusinessObject parentObject,drBusinessObject sourceObject,drBusinessObject toObject,drBusinessObject fromObject) throws drApplicationException {
		//do nothing
	}

	/**
	 * Each call resolves the name through drUsefulFunctions; render checks for a non-empty name
	 * before calling these.
	 */
	public Color getPdfBackgroundColour() throws drApplicationException {					
		return (drUsefulFunctions.getSystemColor(getBackgroundColourName()));
	}	
	
	public Color getPdfOddBackgroundColour() throws drApplicationException {					
		return (drUsefulFunctions.getSystemColor(getOddBackgroundColourName()));
	}
	
	public Color getPdfEvenBackgroundColour() throws drApplicationException {					
		return (drUsefulFunctions.getSystemColor(getEvenBackgroundColourName()));
	}

	@Override
	public void render(PdfDocument pdfDocument,PdfTable pdfTable, drPdfReportPage pdfReportPage,drBusinessObject currentObject, drRelationshipObject relationship,drBusinessObject parentObject,drBusinessObject sourceObject,drBusinessObject toObject,drBusinessObject fromObject) throws drApplicationException {
		    // Spans come from the rowspan and columnspan attributes, 1 by default.
		    PdfCell cell = new PdfCell(getRowSpan(),getColSpan());
		    cell.setAlignment(getPdfAlignment());
		    // Precedence: on an odd row the odd colour wins, on an even row the even colour wins,
		    // and otherwise the plain background applies. For example, on an odd row with an empty
		    // odd colour and background "grey", the cell gets grey.
		    if (isOddRow() && getOddBackgroundColourName() != null && getOddBackgroundColourName().isEmpty() == false){
				cell.setBackgroundColor (getPdfOddBackgroundColour());
		    } else if (isOddRow() == false && getEvenBackgroundColourName() != null && getEvenBackgroundColourName().isEmpty() == false) {
				cell.setBackgroundColor (getPdfEvenBackgroundColour());
			} else if (getBackgroundColourName() != null && getBackgroundColourName().isEmpty() == false) {
				cell.setBackgroundColor (getPdfBackgroundColour());
			}
			// Each value here is applied only when it is greater than zero, so a zero or negative
			// attribute leaves the PdfCell unchanged.
			if (getCellHeight() > 0.0){
				cell.setHeight(getCellHeight());
			}
			if (getMarginBottom() > 0.0){
				cell.setCellBottomMargin(getMarginBottom());
			}
			if (getMarginTop() > 0.0){
				cell.setCellTopMargin(getMarginTop());
			}
			if (getMarginLeft() > 0.0){
				cell.setCellLeftMargin(getMarginLeft());
			}
			if (getMarginRight() > 0.0){
				cell.setCellRightMargin(getMarginRight());
			}
			// Text is built with the same object context that render received, so child elements
			// resolve against the current business object.
			String text = this.getText(currentObject, relationship,parentObject,sourceObject,toObject,fromObject);
			cell.setText(text);
			cell.setFont(getPdfStyleFont(pdfTable));
			
			// Cells are appended in call order, so the order of render calls decides where each
			// cell sits in the table.
			pdfTable.addCell(cell);
			
	}	
}
