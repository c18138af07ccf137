/*
 * Describes a positioned text box in a PDF report and draws it with the PDFOne library. The static
 * loaders read its size, position, rotation, alignment and paging flags from a DOM element's
 * attributes. They gather its text from the element's own text nodes and from child elements
 * loaded as further report elements. At render time getText joins the rectangle's own text with
 * each child's text, and the result is written as body text, header, footer or watermark. The box
 * size is resolved against the page, either as percentages or as the space left after an x/y
 * offset, and the alignment flags are built from the vertical and horizontal position words.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfException;
import com.gnostice.pdfone.PdfPage;
import com.gnostice.pdfone.PdfRect;
import com.gnostice.pdfone.PdfTable;
import com.gnostice.pdfone.fonts.PdfFont;

import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class drPdfReportRectangle extends drPdfReportElement {
    
    /**
     * x and y both default to -1, meaning unset; only when both are zero or more does
     * isPositionByXandY switch sizing and watermark alignment to the x/y path.
     */
    private double x      = -1;
    private double y      = -1;
    /**
     * Holds either points or, when heightPercentage is true, a percentage of the page height that
     * getPdfRectangle(PdfPage) scales; width and widthPercentage pair up the same way.
     */
    private double height;
    private boolean heightPercentage;
    private double width;
    private boolean widthPercentage;
    private double rotation = 0;
    /**
     * No attribute in the loader sets this, so it stays 0 unless setFirstLinePosition is called;
     * the header, footer and watermark paths pass it truncated to int.
     */
    private double firstLinePosition = 0;
    private String text   = "";
    /**
     * Passed to the report page's getPageRange to choose which pages receive the text.
     */
    private boolean onEveryPage = true;
    private boolean underlay = true;
    /**
     * Free words resolved by getPdfVerticalPosition and getPdfHorizontalPosition; empty means top
     * and left.
     */
    private String verticalPosition = "";
    private String horizontalPosition = "";
 
    
    public drPdfReportRectangle(drPdfReportActivity pdfReportActivity,
            drPdfReportDocument pdfReportDocument) {
        super(pdfReportActivity,pdfReportDocument);
    }

    /**
     * Creates an empty rectangle and fills it through loadReportRectangle; the cast holds because
     * loadReportRectangle returns the same object it was given.
     */
    public static drPdfReportRectangle loadReportElement(
            drPdfReportActivity pdfReportActivity,
            drPdfReportDocument pdfReportDocument,
            Node rectangleNode) throws drApplicationException {
        drPdfReportRectangle pdfReportRectangle = 
                new drPdfReportRectangle(pdfReportActivity,pdfReportDocument);
        pdfReportRectangle = (drPdfReportRectangle)loadReportRectangle(pdfReportActivity, pdfReportDocument, pdfReportRectangle, rectangleNode);
        
        return pdfReportRectangle;
    }
            
    /**
     * Runs the shared element loader first, then applies the rectangle attributes and content on
     * top of it, so anything set here is applied after the shared loader has run. Takes an already
     * built rectangle so a caller can fill an instance it created.
     */
    public static drPdfReportElement loadReportRectangle(
            drPdfReportActivity pdfReportActivity,
            drPdfReportDocument pdfReportDocument,
            drPdfReportRectangle pdfReportRectangle,
            Node rectangleNode) throws drApplicationException {
        
        pdfReportRectangle = (drPdfReportRectangle) loadReportElement(pdfReportActivity, pdfReportDocument, pdfReportRectangle, rectangleNode);
        
        // Attribute names match case-insensitively, and names not listed are ignored by this loop.
        // Numeric attributes go through Double.parseDouble, so a value like "abc" throws
        // NumberFormatException out of the loader.
        if (rectangleNode.hasAttributes() == true) {
            NamedNodeMap nodeMap = rectangleNode.getAttributes();
            for (int i=0; i<nodeMap.getLength(); i++) {
                Node node = nodeMap.item(i);
                if (node.getNodeName().equalsIgnoreCase("x")) {
                    pdfReportRectangle.setX(node.getNodeValue());
                } else if (node.getNodeName().equalsIgnoreCase("y")) {
                    pdfReportRectangle.setY(node.getNodeValue());
                } else if (node.getNodeName().equalsIgnoreCase("height")) {
                    pdfReportRectangle.setHeight(node.getNodeValue());
                } else if (node.getNodeName().equalsIgnoreCase("width")) {
                    pdfReportRectangle.setWidth(node.getNodeValue());
                } else if (node.getNodeName().equalsIgnoreCase("rotation")) {
                    pdfReportRectangle.setRotation(node.getNodeValue());
                } else if (node.getNodeName().equalsIgnoreCase("onEveryPage")) {
                    // Boolean.parseBoolean gives true only for "true" in any case, so
                    // onEveryPage="yes" or underlay="1" become false.
                    pdfReportRectangle.setOnEveryPage(node.getNodeValue());
                } else if (node.getNodeName().equalsIgnoreCase("underlay")) {
                    pdfReportRectangle.setUnderlay(node.getNodeValue());
                } else if (node.getNodeName().equalsIgnoreCase("verticalPosition")) {
                    pdfReportRectangle.setVerticalPosition(node.getNodeValue());
                } else if (node.getNodeName().equalsIgnoreCase("horizontalPosition")) {
                    pdfReportRectangle.setHorizontalPosition(node.getNodeValue());
                }
            }
        }
        
        // Any child node, even whitespace text, sends loading down this branch. Own text is taken
        // from text and CDATA children that are not whitespace only. Child elements whose loader
        // returns null are dropped.
        if (rectangleNode.hasChildNodes() == true) {
            NodeList childNodes = rectangleNode.getChildNodes();
            for (int count = 0; count < childNodes.getLength(); count++) {
                Node childNode = childNodes.item(count);
                if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                    // Each child element goes through the page-level element loader, and non-null
                    // results are kept in document order, which getText later follows.
                    drPdfReportElement childElement = drPdfReportPage.loadReportElement(pdfReportActivity, pdfReportDocument, childNode);
                    if (childElement != null) {
                        pdfReportRectangle.getChildElements().add(childElement);
                    }
                } else if ((childNode.getNodeType() == Node.TEXT_NODE
                        || childNode.getNodeType() == Node.CDATA_SECTION_NODE)
                        && childNode.getNodeValue().trim().isEmpty() == false) {
                    // Appends the untrimmed node value, so leading and trailing whitespace inside
                    // a non-blank text run is kept; trim is used only for the blank test. Text
                    // runs split by child elements are joined, e.g. "A", a child, then "B" gives
                    // own text "AB".
                    pdfReportRectangle.setText(pdfReportRectangle.getText() + childNode.getNodeValue());
                }
            }
        } else {
            // Reached only when the element has no children at all, where DOM getTextContent of an
            // element gives an empty string.
            pdfReportRectangle.setText(rectangleNode.getTextContent());
        }
        
        return pdfReportRectangle;
    }

    public boolean isOnEveryPage() {
        return onEveryPage;
    }

    public void setOnEveryPage(String onEveryPage) {
        setOnEveryPage(Boolean.parseBoolean(onEveryPage));
    }

    public void setOnEveryPage(boolean onEveryPage) {
        this.onEveryPage = onEveryPage;
    }
    
    /**
     * Returns only the rectangle's own text; the public six-argument getText adds the children's
     * text after it.
     */
    private String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public double getHeight() {
        return height;
    }
    
    public boolean isUnderlay() {
        return underlay;
    }
    
    public void setUnderlay(String underlay) {
        setUnderlay(Boolean.parseBoolean(underlay));
    }

     public void setUnderlay(boolean underlay) {
        this.underlay = underlay;
    }

    /**
     * Null or empty leaves the current height unchanged. A trailing % sets the percentage flag and
     * strips the sign, e.g. " 50% " trims to "50%", sets the flag and stores 50. A whitespace-only
     * value trims to "" and parseDouble throws NumberFormatException. The flag is only ever set to
     * true here.
     */
    public void setHeight(String height) {
        if (height == null) {
            return;
        } else if (height.isEmpty() == true) {
            return;
        } else {
            height = height.trim();
            if (height.endsWith("%") == true) {
                setHeightPercentage(true);
                height = height.replace("%","");                 
                }
            setHeight(Double.parseDouble(height));
        }
    }

    public void setHeight(double height) {
        this.height = height;
    }
    
    public boolean isHeightPercentage() {
        return heightPercentage;
    }

    public void setHeightPercentage(boolean heightPercentage) {
        this.heightPercentage = heightPercentage;
    }
    
    public boolean isWidthPercentage() {
        return widthPercentage;
    }

    public void setWidthPercentage(boolean widthPercentage) {
        this.widthPercentage = widthPercentage;
    }

    public double getRotation() {
        return rotation;
    }

    /**
     * Throws NumberFormatException for non-numeric text and NullPointerException for null, whereas
     * setHeight and setWidth return early on null.
     */
    public void setRotation(String rotation) {
        setRotation(Double.parseDouble(rotation));
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

    public double getWidth() {
        return width;
    }

    /**
     * Same rules as setHeight: null or empty is ignored, a trailing % sets widthPercentage, and
     * blank text throws NumberFormatException.
     */
    public void setWidth(String width) {
        if (width == null) {
            return;
        } else if (width.isEmpty() == true) {
            return;
        } else {
            width = width.trim();
            if (width.endsWith("%") == true) {
                setWidthPercentage(true);
                width = width.replace("%","");              
            }
            setWidth(Double.parseDouble(width));
        }
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getX() {
        return x;
    }

    /**
     * Same parsing as setRotation; a negative value keeps the rectangle out of x/y mode.
     */
    public void setX(String x) {
        setX(Double.parseDouble(x));
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(String y) {
        setY(Double.parseDouble(y));
    }

    public void setY(double y) {
        this.y = y;
    }
    
    public double getFirstLinePosition() {
        return firstLinePosition;
    }
    
    public void setFirstLinePosition(String firstLinePosition) {
        setFirstLinePosition(Double.parseDouble(firstLinePosition));
    }
    
    public void setFirstLinePosition(double firstLinePosition) {
        this.firstLinePosition = firstLinePosition;
    }

    public String getVerticalPosition() {
        return verticalPosition;
    }
    
    public void setVerticalPosition(String verticalPosition) {
        this.verticalPosition = verticalPosition;
    }

    /**
     * Both coordinates must be set, so x = 10 with y left at -1 still returns false and sizing
     * falls back to width and height.
     */
    public boolean isPositionByXandY() {
        if (getX() >= 0 && getY() >= 0) {
            return true;
        } else {
            return false;
        }
    }
    
    // PDFOne vertical alignment flags: 16 = top, 32 = centre, 64 = bottom
    public int getPdfVerticalPosition() {
        // Null or empty defaults to top. Matching is case-insensitive and accepts CENTER, CENTRE
        // and MIDDLE alike; any other word returns -1.
        if (getVerticalPosition() == null || getVerticalPosition().isEmpty() == true) {
            return 16;
        } else if (getVerticalPosition().equalsIgnoreCase("TOP") == true) {
            return 16;
        } else if (getVerticalPosition().equalsIgnoreCase("BOTTOM") == true) {
            return 64;
        } else if (getVerticalPosition().equalsIgnoreCase("CENTER") == true 
                || getVerticalPosition().equalsIgnoreCase("CENTRE") == true
                || getVerticalPosition().equalsIgnoreCase("MIDDLE") == true 
                ) {
            return 32;
        }
        return -1;
    }
    
    public String getHorizontalPosition() {
        return horizontalPosition;
    }
    
    public void setHorizontalPosition(String horizontalPosition) {
        this.horizontalPosition = horizontalPosition;
    }
    
    // PDFOne horizontal alignment flags: 1 = left, 2 = centre, 4 = right
    public int getPdfHorizontalPosition() {
        // Null or empty defaults to left. Matching is case-insensitive with the same three centre
        // spellings; any other word returns -1.
        if (getHorizontalPosition() == null || getHorizontalPosition().isEmpty() == true) {
            return 1;
        } else if (getHorizontalPosition().equalsIgnoreCase("LEFT") == true) {
            return 1;
        } else if (getHorizontalPosition().equalsIgnoreCase("MIDDLE") == true 
            || getHorizontalPosition().equalsIgnoreCase("CENTER") == true 
            || getHorizontalPosition().equalsIgnoreCase("CENTRE") == true) {
            return 2;
        } else if (getHorizontalPosition().equalsIgnoreCase("RIGHT") == true) {
            return 4;
        } else {
            return -1;
        }
    }
    
    /**
     * ORs the two flags into one value, e.g. RIGHT with BOTTOM gives 4 | 64 = 68 and blank
     * positions give 1 | 16 = 17. If either word is unrecognised, its -1 has every bit set, so the
     * result is -1 whatever the other flag is.
     */
    public int getPdfAlignmentPosition() {
        int alignmentPosistion; 
        alignmentPosistion =getPdfHorizontalPosition() | getPdfVerticalPosition();
        
        return alignmentPosistion;
    }

    /**
     * Uses width and height as stored, so a percentage value is taken as points here; only
     * getPdfRectangle(PdfPage) resolves percentages.
     */
    public PdfRect getPdfRectangle() {
        return new PdfRect(0, 0, getWidth(), getHeight());
    }
    
    /**
     * Sizes the box from the origin. In x/y mode the size is the page minus the offset, e.g. a 600
     * by 800 page with x = 100 and y = 50 gives 500 by 750, and width and height are not used.
     */
    public PdfRect getPdfRectangle (PdfPage pdfPage) {
        
        double widthValue;
        double heightValue;
        
        if (isPositionByXandY() == true) {
            widthValue = pdfPage.getWidth() - getX();
            heightValue = pdfPage.getHeight() - getY();
            return new PdfRect(0, 0, widthValue, heightValue); 
        
        }

        // A percentage is scaled against the page, e.g. width 50 with the flag set on a page 600
        // wide gives 300; otherwise the stored value is used as points.
        if (isWidthPercentage() == true) {
            widthValue = (pdfPage.getWidth()/100) * getWidth();
           
        } else {
            widthValue = getWidth();
        }

        if (isHeightPercentage() == true) {
            heightValue = (pdfPage.getHeight()/100) * getHeight() ;
        
        } else {
            heightValue = getHeight();
        }

        return new PdfRect(0, 0, widthValue, heightValue);
    }
    
    /**
     * Returns the own text followed by each child's text in load order, so own text always comes
     * first even if it came after a child in the XML. For example, own text "AB" with one child
     * yielding "\t" gives "AB\t".
     */
    @Override
    public String getText(drBusinessObject currentObject,drRelationshipObject relationship,
            drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject,
            drBusinessObject fromObject) throws drApplicationException {
        
        StringBuilder builder = new StringBuilder();
        builder.append(getText());
        
        for (drPdfReportElement pdfReportElement : getChildElements()) {
            builder.append(pdfReportElement.getText(currentObject,relationship,
                    parentObject,sourceObject,toObject,fromObject));
        }
        
        return builder.toString();
    }
    
    
    /**
     * Writes the combined text as body content with the box, alignment, rotation and first line
     * position, on the pages named by the report page's range for the onEveryPage setting.
     * IOException and PdfException are wrapped in drApplicationException; a drApplicationException
     * from getText or the font lookup passes through unchanged.
     */
    @Override
    public void render(PdfDocument pdfDocument,drPdfReportPage pdfReportPage,
            drBusinessObject currentObject, drRelationshipObject relationship,
            drBusinessObject parentObject, drBusinessObject sourceObject,
            drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
        
        String renderText = "";
        
        try {
            renderText = getText(currentObject,relationship,parentObject,sourceObject,toObject,fromObject);
            PdfFont pdfStyleFont = getPdfStyleFont(pdfReportPage);
            String pageRange = pdfReportPage.getPageRange(isOnEveryPage());
            
            // Percentage sizes are resolved against the report page.
            pdfDocument.writeText(renderText, pdfStyleFont, getPdfRectangle(pdfReportPage.getPdfPage()),
                getPdfAlignment(), getRotation(), getFirstLinePosition(), pageRange);
        } catch (IOException ex) {
                throw new drApplicationException("Problem occured writing rectangle element: " +
                        ex.getMessage(), ex);
        } catch (PdfException ex) {
                throw new drApplicationException("Problem occured writing rectangle element: " +
                        ex.getMessage(), ex);
        } catch (drApplicationException ex) {
            throw ex;
        }
    }
    
    /**
     * Same flow as render, but adds the text as a header and passes the OR'ed alignment flags and
     * the underlay setting. Rotation is not passed, and the first line position is truncated, e.g.
     * 12.7 becomes 12.
     */
    @Override
    public void renderHeader(PdfDocument pdfDocument,drPdfReportPage pdfReportPage,
            drBusinessObject currentObject, drRelationshipObject relationship,
            drBusinessObject parentObject, drBusinessObject sourceObject,
            drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
        
        String renderText = "";
        
        try {
            renderText = getText(currentObject,relationship,parentObject,sourceObject,toObject,fromObject);
            PdfFont pdfStyleFont = getPdfStyleFont(pdfReportPage);
            String pageRange = pdfReportPage.getPageRange(isOnEveryPage());

            pdfDocument.addHeaderText(renderText, pdfStyleFont, getPdfRectangle(pdfReportPage.getPdfPage()),
            getPdfAlignment(), (int)getFirstLinePosition(), getPdfAlignmentPosition(), isUnderlay(), pageRange);
         
        } catch (IOException ex) {
                throw new drApplicationException("Problem occured writing rectangle element: " +
                        ex.getMessage(), ex);
        } catch (PdfException ex) {
                throw new drApplicationException("Problem occured writing rectangle element: " +
                        ex.getMessage(), ex);
        } catch (drApplicationException ex) {
            throw ex;
        }
    }
    
    /**
     * Mirrors renderHeader through addFooterText, with the same arguments and exception handling.
     */
    @Override
    public void renderFooter(PdfDocument pdfDocument,drPdfReportPage pdfReportPage,
        drBusinessObject currentObject, drRelationshipObject relationship,
        drBusinessObject parentObject, drBusinessObject sourceObject,
        drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
        String renderText = "";

        try {
            renderText = getText(currentObject,relationship,parentObject,sourceObject,toObject,fromObject);
            PdfFont pdfStyleFont = getPdfStyleFont(pdfReportPage);
            String pageRange = pdfReportPage.getPageRange(isOnEveryPage());

            pdfDocument.addFooterText(renderText, pdfStyleFont, getPdfRectangle(pdfReportPage.getPdfPage()),
            getPdfAlignment(), (int)getFirstLinePosition(), getPdfAlignmentPosition(), isUnderlay(), pageRange);
        } catch (IOException ex) {
                throw new drApplicationException("Problem occured writing rectangle element: " +
                        ex.getMessage(), ex);
        } catch (PdfException ex) {
                throw new drApplicationException("Problem occured writing rectangle element: " +
                        ex.getMessage(), ex);
        } catch (drApplicationException ex) {
            throw ex;
        }
    }
    
    /**
     * Resolves the text and font once, then expands the page range against the document's page
     * count and stamps each listed page through the per-page overload, so a percentage size
     * follows each page's own dimensions.
     */
    @Override
    public void renderWatermark(PdfDocument pdfDocument,drPdfReportPage pdfReportPage,
        drBusinessObject currentObject, drRelationshipObject relationship,
        drBusinessObject parentObject, drBusinessObject sourceObject,
        drBusinessObject toObject, drBusinessObject fromObject, drBusinessObject.drFile fileObj) throws drApplicationException {
        String renderText = "";
        PdfPage pdfPage = null;

        try {
            renderText = getText(currentObject,relationship,parentObject,sourceObject,toObject,fromObject);
            PdfFont pdfStyleFont = getPdfStyleFont(pdfReportPage);
            String pageRange = pdfReportPage.getPageRange(isOnEveryPage());
            ArrayList<Integer> calculatedPageRange = calculatePageRange(pageRange,pdfDocument.getPageCount());
            for (Integer pageNumber : calculatedPageRange) {
                pdfPage = null;
                // Any failure fetching a page is wrapped with its page number, which stops the
                // loop before the remaining pages.
                try {
                    pdfPage = pdfDocument.getPage(pageNumber);
                } catch (Exception e) {
                    throw new drApplicationException("Failed to get page " +
                            Integer.toString(pageNumber) +
                            " in PDF document. Error: " + e.getMessage(),e);
                }
                renderWatermark(pdfDocument, pdfPage, pdfStyleFont, renderText, pdfReportPage, currentObject, relationship, parentObject, sourceObject, toObject, fromObject, fileObj);
            }
        } catch (drApplicationException ex) {
            throw ex;
        }
    }
    
    /**
     * Single-page entry point: resolves the text and font for this call and stamps only the given
     * page.
     */
    @Override
    public void renderWatermark(PdfDocument pdfDocument,PdfPage pdfPage,drPdfReportPage pdfReportPage,
        drBusinessObject currentObject, drRelationshipObject relationship,
        drBusinessObject parentObject, drBusinessObject sourceObject,
        drBusinessObject toObject, drBusinessObject fromObject, drBusinessObject.drFile fileObj) throws drApplicationException {
        String renderText = "";
        renderText = getText(currentObject,relationship,parentObject,sourceObject,toObject,fromObject);
        PdfFont pdfStyleFont = getPdfStyleFont(pdfReportPage);
        renderWatermark(pdfDocument, pdfPage, pdfStyleFont, renderText, pdfReportPage, currentObject, relationship, parentObject, sourceObject, toObject, fromObject, fileObj);
    }
    
    
    /**
     * Package-private worker shared by both public watermark overloads. The box is sized against
     * the page passed in. In x/y mode the alignment is fixed and the vertical and horizontal
     * position words are ignored.
     */
    void renderWatermark(PdfDocument pdfDocument,PdfPage pdfPage,PdfFont pdfStyleFont,String renderText,drPdfReportPage pdfReportPage,
            drBusinessObject currentObject, drRelationshipObject relationship,
            drBusinessObject parentObject, drBusinessObject sourceObject,
            drBusinessObject toObject, drBusinessObject fromObject, drBusinessObject.drFile fileObj) throws drApplicationException {
        
        try {
            PdfRect pdfRectangle = getPdfRectangle(pdfPage);
            if (isPositionByXandY() == true) {
                // 68 = bottom (64) | right (4)
                pdfPage.addWatermarkText(renderText, pdfStyleFont, pdfRectangle, getPdfAlignment(), (int)getFirstLinePosition(), 68, getRotation(), isUnderlay());
            } else {
                pdfPage.addWatermarkText(renderText, pdfStyleFont, pdfRectangle, getPdfAlignment(), (int)getFirstLinePosition(), getPdfAlignmentPosition(), getRotation(), isUnderlay());
            }
            
        } catch (IOException ex) {
                throw new drApplicationException("Problem occured writing rectangle element: " +
                        ex.getMessage(), ex);
        } catch (PdfException ex) {
                throw new drApplicationException("Problem occured writing rectangle element: " +
                        ex.getMessage(), ex);
        }
    }
   
    /**
     * Table rendering throws the unchecked UnsupportedOperationException rather than
     * drApplicationException, so callers that catch only drApplicationException will not catch it.
     */
    @Override
    public void render(PdfDocument pdfDocument, PdfTable pdfTable, drPdfReportPage pdfReportPage, 
            drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, 
            drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
        throw new UnsupportedOperationException("Render command not supported for this element type");
    }

    
}
