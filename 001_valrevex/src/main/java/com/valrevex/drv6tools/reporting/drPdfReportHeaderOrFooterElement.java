/*
 * Holds placement settings for a page header or footer, read from XML attributes: whether it
 * repeats on every page, whether it is an underlay, and vertical and horizontal position words.
 * The position words map to integer flags, which getPdfPosition combines with a bitwise OR. Both
 * render methods throw and getText returns an empty string, so the element carries settings only
 * and draws nothing itself.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfTable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Header or Footer Element class for a report
 *
 */
public class drPdfReportHeaderOrFooterElement extends drPdfReportElement {

    /**
     * Defaults to true, so a header or footer repeats unless the XML sets onEveryPage to something
     * other than "true".
     */
    private boolean onEveryPage = true;
    private boolean underlay = false;
    /**
     * Both positions start empty, which the flag getters treat as top and left.
     */
    private String verticalPosition = "";
    private String horizontalPosition = "";

    public drPdfReportHeaderOrFooterElement(drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument) {
        super(pdfReportActivity, pdfReportDocument);
    }

    /**
     * The base loader applies the shared element settings to the supplied instance first; the
     * result is returned typed as the base element.
     */
    public static drPdfReportElement loadReportHeaderOrFooterElement(drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument, drPdfReportHeaderOrFooterElement pdfReportHeaderOrFooter, Node HeaderOrFooterNode) throws drApplicationException {

        pdfReportHeaderOrFooter = (drPdfReportHeaderOrFooterElement) drPdfReportElement.loadReportElement(pdfReportActivity, pdfReportDocument, pdfReportHeaderOrFooter, HeaderOrFooterNode);



        if (HeaderOrFooterNode.hasAttributes()) {
            NamedNodeMap nodeMap = HeaderOrFooterNode.getAttributes();

            for (int i = 0; i < nodeMap.getLength(); i++) {
                Node node = nodeMap.item(i);

                // Attribute names match case-insensitively, and other attributes are not handled
                // in this loop.
                if (node.getNodeName().equalsIgnoreCase("onEveryPage")) {

                    pdfReportHeaderOrFooter.setOnEveryPage(node.getNodeValue());
                } else if (node.getNodeName().equalsIgnoreCase("underlay")) {

                    pdfReportHeaderOrFooter.setUnderlay(node.getNodeValue());
                } else if (node.getNodeName().equalsIgnoreCase("verticalPosition")) {

                    pdfReportHeaderOrFooter.setVerticalPosition(node.getNodeValue());
                } else if (node.getNodeName().equalsIgnoreCase("horizontalPosition")) {

                    pdfReportHeaderOrFooter.setHorizontalPosition(node.getNodeValue());
                }

            }
        }

        return pdfReportHeaderOrFooter;
    }

    public boolean isOnEveryPage() {
        return onEveryPage;
    }

    public void setOnEveryPage(String onEveryPage) {

        // Boolean.parseBoolean gives true only for "true" in any case; any other text, including
        // "yes" or null, gives false.
        setOnEveryPage(Boolean.parseBoolean(onEveryPage));
    }

    public void setOnEveryPage(boolean onEveryPage) {
        this.onEveryPage = onEveryPage;
    }

    public boolean isUnderlay() {
        return underlay;
    }

    public void setUnderlay(String underlay) {

        // Same parsing rule as onEveryPage: only "true", ignoring case, sets underlay.
        setUnderlay(Boolean.parseBoolean(underlay));
    }

    public void setUnderlay(boolean underlay) {
        this.underlay = underlay;
    }

    public String getHorizontalPosition() {
        return horizontalPosition;
    }

    public void setHorizontalPosition(String horizontalPosition) {
        this.horizontalPosition = horizontalPosition;
    }

    public String getVerticalPosition() {

        return verticalPosition;
    }

    public void setVerticalPosition(String verticalPosition) {
        this.verticalPosition = verticalPosition;
    }

    // vertical alignment flags: top = 16, center = 32, bottom = 64
    public int getPdfVerticalPosition() {
        // Null, empty and unrecognised words all fall back to the top flag, so this method always
        // returns 16, 32 or 64.
        if ((getVerticalPosition() == null) || (getVerticalPosition().isEmpty())) {
            return 16;
        } else if (getVerticalPosition().equalsIgnoreCase("TOP")) {
            return 16;
        } else if (getVerticalPosition().equalsIgnoreCase("BOTTOM")) {
            return 64;
        } else if (getVerticalPosition().equalsIgnoreCase("CENTER")) {
            return 32;
        }
        return 16;

    }

    // horizontal alignment flags: left = 1, middle = 2, right = 4
    public int getPdfHorizontalPosition() {

        // Null, empty and unrecognised words all fall back to the left flag, so this method always
        // returns 1, 2 or 4.
        if ((getHorizontalPosition() == null) || (getHorizontalPosition().isEmpty())) {
            return 1;
        } else if (getHorizontalPosition().equalsIgnoreCase("LEFT")) {
            return 1;
        } else if (getHorizontalPosition().equalsIgnoreCase("MIDDLE")) {
            return 2;
        } else if (getHorizontalPosition().equalsIgnoreCase("RIGHT")) {
            return 4;
        }
        return 1;
    }

    public int getPdfPosition() {
        // The horizontal and vertical flags use separate bits, so OR keeps both: RIGHT with BOTTOM
        // gives 4 | 64 = 68, and the defaults give 1 | 16 = 17.
        return getPdfHorizontalPosition() | getPdfVerticalPosition();
    }

    @Override
    public void render(PdfDocument pdfDocument, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
        // A header or footer reached through normal body rendering raises a checked
        // drApplicationException, so a misplaced XML element stops the report with a message
        // instead of being silently skipped.
        throw new drApplicationException("Header/Footer should not be called here. Please ensure XML element is in the correct place");

    }

    @Override
    public void render(PdfDocument pdfDocument, PdfTable pdfTable, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
        // Table rendering throws the unchecked UnsupportedOperationException, which callers do not
        // have to declare.
        throw new UnsupportedOperationException("Render command not supported for this element type");
    }

    @Override
    public String getText(drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
        // Contributes no text when a parent element concatenates child text.
        return "";
    }

}
