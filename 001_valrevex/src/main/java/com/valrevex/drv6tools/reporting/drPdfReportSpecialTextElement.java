/*
 * Represents a report element whose output is a fixed control or character rather than data: a
 * character given by its numeric code, a pair of line feeds, or a tab. The loader runs the shared
 * element loader, then stores the kind it is given and the node's full text content. getText maps
 * that kind to a string when the report renders. render writes the string with the element's font
 * and alignment; table rendering is not supported.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfException;
import com.gnostice.pdfone.PdfTable;

import java.io.IOException;

import org.w3c.dom.Node;

public class drPdfReportSpecialTextElement extends drPdfReportElement {
    
    private String text;
    /**
     * Set from the loader's argument, not read from the node; a null type makes getText's switch
     * throw NullPointerException.
     */
    private drReportSpecialTextElementTypeEnum specialTextType;

    public drPdfReportSpecialTextElement(drPdfReportActivity pdfReportActivity,
        drPdfReportDocument pdfReportDocument) {
        super(pdfReportActivity, pdfReportDocument);
    }
    
    public static drPdfReportElement loadReportElement(
        drPdfReportActivity pdfReportActivity,
        drPdfReportDocument pdfReportDocument,
        Node elementNode, 
        drReportSpecialTextElementTypeEnum specialTextType) { 
        drPdfReportSpecialTextElement pdfReportElement = 
                new drPdfReportSpecialTextElement(pdfReportActivity,pdfReportDocument);
        pdfReportElement = (drPdfReportSpecialTextElement)loadReportElement(pdfReportActivity, pdfReportDocument, pdfReportElement, elementNode, specialTextType);
       
        return pdfReportElement;
    }
       
    /**
     * The node's text is used only by the character kind, where it must hold the code number.
     */
    public static drPdfReportElement loadReportElement(
        drPdfReportActivity pdfReportActivity,
        drPdfReportDocument pdfReportDocument,
        drPdfReportSpecialTextElement pdfReportElement,
        Node elementNode,
        drReportSpecialTextElementTypeEnum specialTextType) {
        pdfReportElement = (drPdfReportSpecialTextElement) loadReportElement(pdfReportActivity, pdfReportDocument, pdfReportElement, elementNode);
        
        pdfReportElement.setSpecialTextType(specialTextType);
        // getTextContent keeps surrounding whitespace and Integer.parseInt does not trim, so a
        // character node written as " 65 " fails when rendered.
        pdfReportElement.setText(elementNode.getTextContent());
        
        return pdfReportElement;
    }

    public drReportSpecialTextElementTypeEnum getSpecialTextType() {
        return specialTextType;
    }

    /**
     * The string conversion may throw drApplicationException; the loader calls the enum overload
     * directly instead.
     */
    public void setSpecialTextType(String specialTextType) throws drApplicationException {
        setSpecialTextType(drReportSpecialTextElementTypeEnum.fromString(specialTextType));
    }
    
        public void setSpecialTextType(drReportSpecialTextElementTypeEnum specialTextType) {
        this.specialTextType = specialTextType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getText(drBusinessObject currentObject,drRelationshipObject relationship,
            drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject,
            drBusinessObject fromObject) throws drApplicationException {
        
       switch (getSpecialTextType()) {
            case character:
                // Parses the stored text as a decimal code and casts it to char, e.g. "65" gives
                // 'A'. The cast keeps only the low 16 bits, and non-numeric text throws
                // NumberFormatException.
                int asciiValue = Integer.parseInt(getText());
                char ch = (char)asciiValue;
                return Character.toString(ch);
            case newline:
                return "\n" + "\n";
            case tab:
                return "\t";
            // Any other kind renders as an empty string.
            default :
                return "";
        }
    }

    /**
     * Uses the writeText overload without a box or page range, unlike the rectangle element;
     * IOException and PdfException are wrapped in drApplicationException.
     */
    @Override
    public void render(PdfDocument pdfDocument, drPdfReportPage pdfReportPage, drBusinessObject currentObject,
            drRelationshipObject relationship,drBusinessObject parentObject, drBusinessObject sourceObject,
            drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
        
        try {
            String text = getText(currentObject,relationship,parentObject,sourceObject,toObject,fromObject);
            pdfDocument.writeText(text, getPdfStyleFont(pdfReportPage), getPdfAlignment());
         
        } catch (IOException ex) {
                throw new drApplicationException("Failed to render text element " + ex.getMessage(),ex);
        } catch (PdfException ex) {
                throw new drApplicationException("Failed to render text element " + ex.getMessage(),ex);
        }
    }
    
                /**
                 * Throws the unchecked UnsupportedOperationException for table rendering, not
                 * drApplicationException.
                 */
                @Override
    public void render(PdfDocument pdfDocument, PdfTable pdfTable, drPdfReportPage pdfReportPage, 
            drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, 
            drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
        throw new UnsupportedOperationException("Render command not supported for this element type");
    }
}
