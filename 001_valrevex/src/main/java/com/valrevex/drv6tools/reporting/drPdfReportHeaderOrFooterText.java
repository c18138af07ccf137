/*
 * Builds a header or footer element that writes text into a fixed rectangle on rendered pages.
 * Loading runs the shared header/footer loader, reads numeric x, y, width and height attributes,
 * and then either collects child elements through drPdfReportPage.loadReportElement or, if there
 * are none, keeps the node's own text. At render time getText joins the element's own text with
 * each child's text for the current object context. renderHeader and renderFooter pass that
 * string, the style font, the rectangle, the alignment and a page range string to the PDF
 * document, while the general render methods throw.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfException;
import com.gnostice.pdfone.PdfRect;
import com.gnostice.pdfone.PdfTable;
import com.gnostice.pdfone.fonts.PdfFont;

import java.io.IOException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class drPdfReportHeaderOrFooterText extends drPdfReportHeaderOrFooterElement{

    /**
     * Literal text of the element; it stays "" when the node has element children, because setText
     * is then never called.
     */
    private String text = "";
    /**
     * Width and height, like x and y, stay 0.0 unless the matching XML attribute is present.
     */
    private double height;
    private double width;
    private double x = 0.0;
    private double y = 0.0;
    /**
     * Truncated to int when passed to the PDF document; this loader reads no attribute for it, so
     * it stays 0.0 unless setFirstLinePosition is called.
     */
    private double firstLinePosition = 0.0;

    public drPdfReportHeaderOrFooterText(drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument) {
        super(pdfReportActivity, pdfReportDocument);
    }    

    public static drPdfReportHeaderOrFooterText loadReportElement(drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument, Node headerOrFooterNode) throws drApplicationException{
        drPdfReportHeaderOrFooterText pdfReportHeaderOrFooter = new drPdfReportHeaderOrFooterText(pdfReportActivity, pdfReportDocument);

        pdfReportHeaderOrFooter = (drPdfReportHeaderOrFooterText)loadReportHeaderOrFooterText(pdfReportActivity, pdfReportDocument, pdfReportHeaderOrFooter, headerOrFooterNode);

        return pdfReportHeaderOrFooter;
    }

    /**
     * Numeric attributes go through Double.parseDouble, so a non-numeric value such as "10mm"
     * throws NumberFormatException out of loading. Attribute names match case-insensitively, and
     * unknown attributes are ignored.
     */
    public static drPdfReportElement loadReportHeaderOrFooterText (drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument, drPdfReportHeaderOrFooterText pdfReportHeaderOrFooter, Node headerOrFooterNode) throws drApplicationException{
        pdfReportHeaderOrFooter = (drPdfReportHeaderOrFooterText)drPdfReportHeaderOrFooterElement.loadReportHeaderOrFooterElement(pdfReportActivity, pdfReportDocument, pdfReportHeaderOrFooter, headerOrFooterNode);

        if (headerOrFooterNode.hasAttributes() == true){
            NamedNodeMap nodeMap = headerOrFooterNode.getAttributes();
            for (int i=0; i < nodeMap.getLength(); i++){
                Node node = nodeMap.item(i);
                if (node.getNodeName().equalsIgnoreCase("height")){
                    pdfReportHeaderOrFooter.setHeight(node.getNodeValue());
                }else if (node.getNodeName().equalsIgnoreCase("width")){
                    pdfReportHeaderOrFooter.setWidth(node.getNodeValue());
                }else if (node.getNodeName().equalsIgnoreCase("x")){
                    pdfReportHeaderOrFooter.setX(node.getNodeValue());
                }else if (node.getNodeName().equalsIgnoreCase("y")){
                    pdfReportHeaderOrFooter.setY(node.getNodeValue());
                }
            }
        }

        if (headerOrFooterNode.hasChildNodes() == true){
            //load sub elements
            NodeList childNodes = headerOrFooterNode.getChildNodes();
            boolean hasChildElements = false;

            for (int count = 0; count < childNodes.getLength(); count++){
                Node childNode = childNodes.item(count);

                // Any element child switches the node into child-element mode. A null result from
                // loadReportElement is dropped but still counts, so the node's own text is not
                // taken in that case.
                if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                    hasChildElements = true;
                    drPdfReportElement childElement = drPdfReportPage.loadReportElement(pdfReportActivity, pdfReportDocument, childNode);

                    if (childElement != null){
                        pdfReportHeaderOrFooter.getChildElements().add(childElement);
                    }
                }
            }

            // plain text content without sub elements
            if (!hasChildElements){
                // Text-only content, including surrounding whitespace, becomes the literal text
                // when no element children were found.
                pdfReportHeaderOrFooter.setText(headerOrFooterNode.getTextContent());
            }
        }else{
            // Reached only when the node has no children at all, where DOM getTextContent yields
            // an empty string.
            pdfReportHeaderOrFooter.setText(headerOrFooterNode.getTextContent());
        }

        return pdfReportHeaderOrFooter;
    }

    private String getText() {
        return text;
    }

      public void setText(String text) {
        this.text = text;
    }

    public double getX() {
        return x;
    }

    /**
     * Each string setter parses with Double.parseDouble and then delegates to its double overload.
     */
    public void setX(String x) {
        this.setX(Double.parseDouble(x));
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(String y) {
        this.setY(Double.parseDouble(y));
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.setHeight(Double.parseDouble(height));
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.setWidth(Double.parseDouble(width));
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getFirstLinePosition() {
        return firstLinePosition;
    }

    public void setFirstLinePosition(String firstLinePosition) {
        this.setFirstLinePosition(Double.parseDouble(firstLinePosition));
    }

    public void setFirstLinePosition(double firstLinePosition) {
        this.firstLinePosition = firstLinePosition;
    }

    /**
     * The rectangle is rebuilt on every call from the current x, y, width and height fields.
     */
    public PdfRect getPdfHeaderOrFooterRectangle(){
        //rectangle top left + height + width
        return new PdfRect(this.getX(), this.getY(), this.getWidth(), this.getHeight());
    }

    /**
     * Puts the element's own text first, then each child's text in load order. For example, own
     * text "Page " followed by a child yielding "3" gives "Page 3". Because literal text is empty
     * whenever children exist, normally only one of the two sources contributes.
     */
    @Override
    public String getText(drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
        StringBuilder builder = new StringBuilder();

        builder.append(this.getText());

        for (drPdfReportElement pdfReportElement : this.getChildElements()){
            builder.append(pdfReportElement.getText(currentObject, relationship, parentObject, sourceObject, toObject, fromObject));
        }

        return builder.toString();
    }

    /**
     * Header/footer elements are drawn only through renderHeader or renderFooter; reaching this
     * path means the XML element sits in the wrong place.
     */
    @Override
    public void render(PdfDocument pdfDocument, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
        throw new drApplicationException("Header/Footer should not be called here. Please ensure XML element is in the correct place");
    }

    @Override
    public void render(PdfDocument pdfDocument, PdfTable pdfTable, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
        throw new UnsupportedOperationException("Render command not supported for this element type"); 
    }

    /**
     * Assembles the text first, then resolves the style font and the page range string for the
     * report page, where isOnEveryPage selects all spanned pages or only the first. The first line
     * position is truncated toward zero, so 12.7 becomes 12. IO and PDF failures are wrapped, and
     * drApplicationException passes through unchanged.
     */
    @Override
    public void renderHeader(PdfDocument pdfDocument, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
        String renderText = "";

        renderText = this.getText(currentObject, relationship, parentObject, sourceObject, toObject, fromObject);

        try{
            PdfFont pdfStyleFont = this.getPdfStyleFont(pdfReportPage);
            String pageRange = pdfReportPage.getPageRange(this.isOnEveryPage());
            pdfDocument.addHeaderText(renderText, pdfStyleFont, this.getPdfHeaderOrFooterRectangle(), this.getPdfAlignment(), (int)this.getFirstLinePosition(), this.getPdfPosition(), this.isUnderlay(), pageRange);
        }catch(IOException ex){
            throw new drApplicationException("Problem occured writing HeaderOrFooter element: " + ex.getMessage(), ex);
        }catch(PdfException ex){
            throw new drApplicationException("Problem occured writing HeaderOrFooter element: " + ex.getMessage(), ex);
        }catch (drApplicationException ex){
            throw ex;
        }
    }

    /**
     * Same steps as renderHeader, but the text is written with addFooterText.
     */
    @Override
    public void renderFooter(PdfDocument pdfDocument, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
        String renderText = "";

        renderText = this.getText(currentObject, relationship, parentObject, sourceObject, toObject, fromObject);

        try{
            PdfFont pdfStyleFont = this.getPdfStyleFont(pdfReportPage);
            String pageRange = pdfReportPage.getPageRange(this.isOnEveryPage());
            pdfDocument.addFooterText(renderText, pdfStyleFont, this.getPdfHeaderOrFooterRectangle(), this.getPdfAlignment(), (int)this.getFirstLinePosition(), this.getPdfPosition(), this.isUnderlay(), pageRange);
        }catch(IOException ex){
            throw new drApplicationException("Problem occured writing HeaderOrFooter element: " + ex.getMessage(), ex);
        }catch(PdfException ex){
            throw new drApplicationException("Problem occured writing HeaderOrFooter element: " + ex.getMessage(), ex);
        }catch (drApplicationException ex){
            throw ex;
        }
    }
    
}
