/*
 * Models a plain text element of a PDF report. Loading stores the XML node's whole text content as
 * a template. getText resolves that template against the business objects of the current render
 * through the context's parseText. render writes the result into the PDF with the page's font and
 * the element's alignment; rendering into a table is not supported.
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

public class drPdfReportTextElement extends drPdfReportElement
{
    
    /**
     * Raw template as read from the node, before any substitution; it is parsed again on every
     * getText call.
     */
    private String text;
    
    public drPdfReportTextElement(drPdfReportActivity pdfReportActivity,
            drPdfReportDocument pdfReportDocument)
    {
        super(pdfReportActivity,pdfReportDocument);
    }
    
    public static drPdfReportElement loadReportElement(drPdfReportActivity pdfReportActivity,
            drPdfReportDocument pdfReportDocument, Node elementNode) 
    {
        drPdfReportTextElement pdfReportElement = new drPdfReportTextElement(pdfReportActivity,
                pdfReportDocument);
        pdfReportElement = (drPdfReportTextElement) loadReportElement(pdfReportActivity, pdfReportDocument, 
                pdfReportElement, elementNode);
        return pdfReportElement;
    }
    
    public static drPdfReportElement loadReportElement(drPdfReportActivity pdfReportActivity,
            drPdfReportDocument pdfReportDocument, drPdfReportTextElement pdfReportElement,
            Node elementNode)
    {
        // The base loader runs first and its result is what receives the text, so the node's text
        // is kept even for subclasses whose getText does not use it.
        pdfReportElement = (drPdfReportTextElement) drPdfReportElement.loadReportElement(pdfReportActivity, pdfReportDocument, 
                pdfReportElement, elementNode);
        // getTextContent joins the text of all descendant nodes, so nested markup inside the
        // element becomes part of the template.
        pdfReportElement.setText(elementNode.getTextContent());
        return pdfReportElement;
    }


    @Override
    public String getText(drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, 
            drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
        String parsedText = "";
        // parseText takes the objects in a different order from this method's parameters (source,
        // parent, current, relationship, to, from); keep that mapping when editing either side.
        parsedText = this.getDrContext().parseText(this.text, sourceObject, parentObject, 
                currentObject, relationship, toObject, fromObject);
        return parsedText;
    }
    
    public void setText(String text)
    {
        this.text = text;
    }
    
    @Override
    public void render(PdfDocument pdfDocument, drPdfReportPage pdfReportPage,
            drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject,
            drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject)
            throws drApplicationException 
    {
        try
        {
            // Goes through getText, so subclasses that override it, such as the table-of-contents
            // value element, are written by this same method.
            String text = this.getText(currentObject,relationship,parentObject,sourceObject,toObject,fromObject);
            pdfDocument.writeText(text,getPdfStyleFont(pdfReportPage),getPdfAlignment());
        }
        catch (IOException ex)
        {
            // Both library failures are wrapped with their cause, so callers only deal with
            // drApplicationException.
            throw new drApplicationException("Failed to render text element " + ex.getMessage(), ex);
        }
        catch (PdfException ex)
        {
            throw new drApplicationException("Failed to render text element " + ex.getMessage(), ex);
        }
        
    }
    
     @Override
     public void render(PdfDocument pdfDocument,PdfTable pdfTable, drPdfReportPage pdfReportPage,
            drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject,
            drBusinessObject sourceObject,  drBusinessObject toObject,  drBusinessObject fromObject)
             throws drApplicationException
     {
         // Text elements are only written into the page flow; callers must not place them in a
         // table.
         throw new UnsupportedOperationException("Render command not supported for this element type");
     }
}
