/*
 * Supplies table-of-contents text for a PDF report. When it is built, each element is bound to one
 * variable of the current entry in the activity's object data list. When asked for text, it reads
 * that entry's file name, original file name or page count. The XML element name picks the
 * variable, and loading then fills the rest of the element from the node. When there is no current
 * entry, or the variable is notSet, the text is empty.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;

import org.w3c.dom.Node;

public class drPdfReportTableOfContentsValueElement extends drPdfReportTextElement
{
    
    
   /**
    * Maps element names to entry fields; notSet carries the empty string, so an empty element name
    * also resolves to it.
    */
   enum drPdfMergerContentVariableEnum
    {
        fileName("fileName"),
        originalFileName("originalFileName"),
        pageCount("pageCount"),
        notSet("");
        
     
        private String text;
        
        private drPdfMergerContentVariableEnum(String text) 
        {
            this.text = text;    
        }
        
        String getText() 
        {
            return this.text;
        }
        
        /**
         * Matches case-insensitively against each constant's text, so "PageCount" gives pageCount;
         * null gives notSet, and any other unmatched name throws rather than falling back to
         * notSet.
         */
        static drPdfMergerContentVariableEnum fromString(String text) throws drApplicationException 
        {
            if(text != null)
            {
                for (drPdfMergerContentVariableEnum b : drPdfMergerContentVariableEnum.values()) 
                {
                    if (text.equalsIgnoreCase(b.text)) 
                    {
                        return b;
                    }
                }
                throw new drApplicationException(text + " is not a recognised drPdfReportFormattingElementVariableTypeEnum");
            }
            return drPdfMergerContentVariableEnum.notSet;      
        }
    }
    private drPdfMergerContentVariableEnum contentVariable; 
    
    drPdfMergerContentVariableEnum getContentVariable()
    {
        return this.contentVariable;
    }
    
    void setContentVariable(drPdfMergerContentVariableEnum contentVariable)
    {
        this.contentVariable = contentVariable;
    }

    public  drPdfReportTableOfContentsValueElement(String elementName, drPdfReportActivity pdfReportActivity,
            drPdfReportDocument PdfMergerDocObject) throws drApplicationException 
    {
        super(pdfReportActivity,PdfMergerDocObject);
        // fromString never returns null, so getText's switch always has a constant to test; an
        // unknown element name makes construction fail.
        this.contentVariable = drPdfMergerContentVariableEnum.fromString(elementName);        
    }
    
    drPdfReportTableOfContentObjectDataList getObjectDataList()
    {
        return this.getPdfReportActivity().getObjectDataList();   
    }
    
     public static drPdfReportElement loadReportElement(String elementName, drPdfReportActivity pdfReportActivity,
            drPdfReportDocument PdfMergerDocObject, Node elementNode) 
            throws drApplicationException 
    {
        // The constructor has already fixed the variable from the element name; the four-argument
        // loader then fills the rest of the element from the node.
        drPdfReportTableOfContentsValueElement PdfMergerElement = new  drPdfReportTableOfContentsValueElement(elementName, 
                pdfReportActivity,PdfMergerDocObject);
        PdfMergerElement = (drPdfReportTableOfContentsValueElement) loadReportElement(pdfReportActivity,
                PdfMergerDocObject, PdfMergerElement, elementNode);
        return PdfMergerElement;
    }
    public static drPdfReportElement loadReportElement(
            drPdfReportTableOfContentObjectDataList objectDataList,drPdfReportActivity pdfReportActivity,
            drPdfReportDocument PdfMergerDocObject, drPdfReportTableOfContentsValueElement PdfMergerElement, Node elementNode) 
    {
        PdfMergerElement = (drPdfReportTableOfContentsValueElement) drPdfReportElement.loadReportElement(
                pdfReportActivity,PdfMergerDocObject, PdfMergerElement, elementNode);
        return PdfMergerElement;
    }
    
    @Override
    public String getText(drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject,
            drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
        // The current entry is read at render time from the list held by the activity, so the text
        // follows whichever entry that list points at when rendering happens.
        drPdfReportTableOfContentObjectData PdfMergerObjectData = this.getObjectDataList().getCurrentObject();
        
        String value = "";
        
        if(PdfMergerObjectData != null)
        {
            // notSet has no case here, so it leaves value as the empty string; pageCount is turned
            // into decimal text, e.g. 12 gives "12".
            switch(this.getContentVariable())
            {
                case fileName -> value = PdfMergerObjectData.getFileName();
                case originalFileName -> value = PdfMergerObjectData.getOriginalFileName();
                case pageCount -> value = Integer.toString(PdfMergerObjectData.getPageCount());
            }
            return value;
        }
        else
        {
            return "";
        }
    }
    
    
}
