/*
 * Places an image, stored as a file on an Enovia business object, as a watermark on PDF report
 * pages. Loading reads the rectangle settings, the stretch and scaleToFit attributes, and the
 * type, name, revision and file-name children that identify the object and file. At render time
 * the image is resolved lazily: the object is opened, the file is checked out into the activity's
 * temp directory, a stream is opened and a PdfImage is built. Checked-out files and streams are
 * also kept in activity maps under a lower-cased key, so other elements reuse them.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfException;
import com.gnostice.pdfone.PdfImage;
import com.gnostice.pdfone.PdfPage;
import com.gnostice.pdfone.PdfTable;

import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageInputStream;

import matrix.util.MatrixException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class drPdfReportWatermarkImageElement extends drPdfReportRectangle
{

    private String imageObjectName;
    private String imageObjectType;
    private String imageObjectRevision;
    private String imageObjectFileName;
    /**
     * Lazily built key used for both activity maps; see getImageObjectKey.
     */
    private String imageObjectKey;
    /**
     * Cached business object, set on the first successful lookup.
     */
    private drBusinessObject imageObjectObject;
    /**
     * Checked-out local copy of the image file, cached here and in the activity's copied-out file
     * map.
     */
    private File imageObjectFile;
    
    private boolean scaleToFit;
    private boolean stretch;
    /**
     * Not read from the XML by this loader, so it stays false unless a caller sets it.
     */
    private boolean applyPageMargins;
    
    /**
     * Built once per element; later calls return this instance without touching the stream map.
     */
    private PdfImage pdfImageObject;
    
    public drPdfReportWatermarkImageElement(drPdfReportActivity pdfReportActivity,
            drPdfReportDocument pdfReportDocument) 
    {
        super(pdfReportActivity,pdfReportDocument);
    }
    
    public static drPdfReportWatermarkImageElement loadReportElement(drPdfReportActivity pdfReportActivity,
            drPdfReportDocument pdfReportDocument, Node WatermarkImageNode) throws drApplicationException
    {
        drPdfReportWatermarkImageElement pdfReportWatermarkImage = new drPdfReportWatermarkImageElement(pdfReportActivity,
                pdfReportDocument);
        pdfReportWatermarkImage = (drPdfReportWatermarkImageElement) loadReportWatermarkImageElement(
                pdfReportActivity, pdfReportDocument, pdfReportWatermarkImage, WatermarkImageNode);
        return pdfReportWatermarkImage;
    }
    
    public static drPdfReportElement loadReportWatermarkImageElement(
            drPdfReportActivity pdfReportActivity,
            drPdfReportDocument pdfReportDocument, drPdfReportWatermarkImageElement pdfReportWatermarkImage, 
            Node WatermarkImageNode) throws drApplicationException 
    {
        // The rectangle loader runs first on the same element; the image-specific attributes and
        // children are then read into the object it returns.
        pdfReportWatermarkImage = (drPdfReportWatermarkImageElement) drPdfReportRectangle.loadReportRectangle(pdfReportActivity,
                pdfReportDocument, pdfReportWatermarkImage, WatermarkImageNode);
        
        //image node
        //e.g <WatermarkImage scaleToFit="true"> <type>foo</type><name>bar</name><revision>1</revision><file-name>foo.png</file-name> </WatermarkImage>
        
        if(WatermarkImageNode.hasAttributes())
        {
            NamedNodeMap nodeMap = WatermarkImageNode.getAttributes(); 
            // Attribute names match case-insensitively; any other attribute is ignored here.
            for(int i = 0; i < nodeMap.getLength(); i++)
            {
                Node node = nodeMap.item(i);               
                String nodeName = node.getNodeName();
                if(nodeName.equalsIgnoreCase("stretch"))
                {
                    pdfReportWatermarkImage.setStretch(node.getNodeValue());
                }
                else if(nodeName.equalsIgnoreCase("scaleToFit"))
                {
                    pdfReportWatermarkImage.setScaleToFit(node.getNodeValue());
                }
            }
        }
        if(WatermarkImageNode.hasChildNodes())
        {
            NodeList subNodes = WatermarkImageNode.getChildNodes();
            for(int subCount = 0; subCount < subNodes.getLength(); subCount++)
            {
                Node subNode = subNodes.item(subCount);
                // Keeping only element nodes skips the whitespace text and comments between
                // children; if a child name repeats, the last one wins.
                if(subNode.getNodeType() == Node.ELEMENT_NODE)
                {
                    String subNodeName = subNode.getNodeName();                 
                    if(subNodeName.equalsIgnoreCase("type"))
                    {
                        pdfReportWatermarkImage.setImageObjectType(subNode.getTextContent());
                    }
                    else if(subNodeName.equalsIgnoreCase("name"))
                    {
                        pdfReportWatermarkImage.setImageObjectName(subNode.getTextContent());
                    }
                    else if(subNodeName.equalsIgnoreCase("revision"))
                    {
                        pdfReportWatermarkImage.setImageObjectRevision(subNode.getTextContent());
                    }
                    else if(subNodeName.equalsIgnoreCase("file-name"))
                    {
                        pdfReportWatermarkImage.setImageObjectFileName(subNode.getTextContent());
                    }
                }
            }
        }
        
        return pdfReportWatermarkImage;
    }

    public boolean isApplyPageMargins() {
        return applyPageMargins;
    }

    public void setApplyPageMargins(boolean applyPageMargins) {
        this.applyPageMargins = applyPageMargins;
    }
    
    public boolean isScaleToFit() {
        return scaleToFit;
    }

    /**
     * The string overload lets the loader pass attribute text directly; parseBoolean maps null or
     * anything other than "true" (in any case) to false.
     */
    public void setScaleToFit(String scaleToFit) {
        this.setScaleToFit(Boolean.parseBoolean(scaleToFit));
    }
    
    public void setScaleToFit(boolean scaleToFit) {
        this.scaleToFit = scaleToFit;
    }

    public boolean isStretch() {
        return stretch;
    }
    
    public void setStretch(String stretch){
        this.setStretch(Boolean.parseBoolean(stretch));
    }
            
    public void setStretch(boolean stretch){            
        this.stretch = stretch;
    }

    public String getImageObjectFileName() {
        return imageObjectFileName;
    }

    public void setImageObjectFileName(String imageObjectFileName) {
        this.imageObjectFileName = imageObjectFileName;
    }

    public String getImageObjectName() {
        return imageObjectName;
    }

    public void setImageObjectName(String imageObjectName) {
        this.imageObjectName = imageObjectName;
    }

    public String getImageObjectRevision() {
        return imageObjectRevision;
    }

    public void setImageObjectRevision(String imageObjectRevision) {
        this.imageObjectRevision = imageObjectRevision;
    }

    public String getImageObjectType() {
        return imageObjectType;
    }

    public void setImageObjectType(String imageObjectType) {
        this.imageObjectType = imageObjectType;
    }
    
    protected String getImageObjectKey()
    {
        // Built only once in practice: the concatenation always contains underscores, so it is
        // never empty after the first call. Null parts appear as the text "null". Example: type
        // "Image", name "Mark", revision "A", file "Top.PNG" gives "image_mark_a_top.png".
        if(this.imageObjectKey == null || this.imageObjectKey.isEmpty())
        {
            this.imageObjectKey = this.getImageObjectType() + "_" + this.getImageObjectName() 
                + "_" + this.getImageObjectRevision() + "_" + this.getImageObjectFileName();
            this.imageObjectKey = this.imageObjectKey.toLowerCase();  
        }
             
        return this.imageObjectKey;
    }
    
    PdfImage getPdfImageObject() throws drApplicationException
    {
        // Two-level cache: the element's own PdfImage first, then the activity-wide stream map,
        // and only then the file itself.
        if(pdfImageObject == null)
        {
            if(this.getPdfReportActivity().getLoadedPdfImages().containsKey(this.getImageObjectKey()))
            {              
                FileImageInputStream imageStream = this.getPdfReportActivity().getLoadedPdfImages().
                            get(this.getImageObjectKey());
                try 
                {                    
                    // The shared stream has already been read by the element that opened it, so it
                    // is rewound before another PdfImage is built from it.
                    imageStream.seek(0);
                    pdfImageObject = PdfImage.create(imageStream);
                } 
                catch (IOException ex) 
                {
                    throw new drApplicationException("Failed to load image for PDF " + this.getImageObjectKey() + " " 
                            + ex.getMessage(), ex);
                }
                catch (PdfException ex)
                {
                    throw new drApplicationException("Failed to load image for PDF " + this.getImageObjectKey() + " " 
                            + ex.getMessage(), ex);
                }
            }
            else
            {
                // This call makes sure the file is checked out and sets the imageObjectFile field,
                // which is what the stream below is opened from.
                File imageObjectFileObj = this.getImageObjectFile();
                try
                {                   
                    FileImageInputStream imageStream = new FileImageInputStream(imageObjectFile);
                    pdfImageObject = PdfImage.create(imageStream);                    
                    // The stream is stored only after PdfImage.create succeeds and is left open,
                    // so later elements with the same key can rewind and reuse it.
                    this.getPdfReportActivity().getLoadedPdfImages().
                        put(this.getImageObjectKey(), imageStream);
                }
                catch (IOException ex)
                {
                    throw new drApplicationException("Failed to load image for PDF " + imageObjectFileObj.getPath() + " " 
                            + ex.getMessage(), ex);
                }
                catch (PdfException ex)
                {
                    throw new drApplicationException("Failed to load image for PDF " + imageObjectFileObj.getPath() + " " 
                            + ex.getMessage(), ex);
                }
                            
            }
        }
        return this.pdfImageObject;
    }
    
    
     public File getImageObjectFile() throws drApplicationException
    {
        // Checks the element cache, then the activity's copied-out files, so a file already
        // checked out for the same key is reused rather than checked out again.
        if(this.imageObjectFile == null)
        {
            if(this.getPdfReportActivity().getCopiedOutFiles().containsKey(this.getImageObjectKey()))
            {              
                this.imageObjectFile = this.getPdfReportActivity().getCopiedOutFiles().
                            get(this.getImageObjectKey());
            }
            else
            {
                drBusinessObject.drFile fileByName;
                try
                {
                    drBusinessObject.drFiles files =  this.getImageObjectObject().getFiles();
                    fileByName = files.getFileByName(getImageObjectFileName());
                } 
                catch (drApplicationException ex)
                {
                    throw new drApplicationException("Failed to get file details from Watermark Image object " 
                            + this.getImageObjectObject().getTNR() + ": "+ ex.getMessage(), ex);
                }
                // A missing file is an error rather than a fallback; the message carries the
                // object's TNR and the requested file name.
                if (fileByName == null) 
                {
                   throw new  drApplicationException("Watermark Image object " + this.getImageObjectObject().getTNR() 
                           +  " does not contain file " + this.getImageObjectFileName() );
                }

                String path;
                try
                {
                     // Checks the file out into the activity's temp directory and uses the
                     // returned path; any failure is wrapped with the file name and object.
                     path = this.getImageObjectObject().CheckOut(fileByName, this.getPdfReportActivity().getTempDirectory(), false);
                }
                catch (Exception ex)
                {
                    throw new drApplicationException("Failed check out file " + this.getImageObjectFileName() 
                            +  "  from Watermark Image object " + this.getImageObjectObject().getTNR() + ": " + ex.getMessage(),ex);
                }
                this.imageObjectFile = new File(path);
                // The path is handed to the activity's cleanup list before being cached; this
                // class never deletes the copy itself.
                this.getPdfReportActivity().drToolsEnoviaObject().addFileOrFolderForCleanup(path);
                this.getPdfReportActivity().getCopiedOutFiles().put(this.getImageObjectKey(), 
                        this.imageObjectFile);
            }
        }
        return this.imageObjectFile;
    }
    
    public drBusinessObject getImageObjectObject() throws drApplicationException
    {             
        if(this.imageObjectObject == null)
        {
            try
            {
                // Opened by the type, name and revision read from the XML; the object must exist
                // or the element cannot render.
                this.imageObjectObject = new drBusinessObject(this.getPdfReportActivity().drContext(),
                    this.getImageObjectType(),this.getImageObjectName(),this.getImageObjectRevision(),"");

                if(!this.imageObjectObject .getExists())
                {
                    throw new drApplicationException("Failed to get Watermark Image Enovia Object. Business Object does not exist");
                }               

            }
            catch (MatrixException ex)
            {
                throw new drApplicationException("Failed to get Watermark Image Enovia Object: " + ex.getMessage(), ex);
            }                   
        }
        return this.imageObjectObject;
    }
     
     @Override
     public String getText(drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject,
                drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException 
     {
         // Watermark images contribute no text, so text-based callers get an empty string.
         return "";
     }

        @Override
    public void render(PdfDocument pdfDocument, drPdfReportPage pdfReportPage, drBusinessObject currentObject, 
            drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, 
            drBusinessObject fromObject)
             throws drApplicationException 
    {
        // Reaching the page-flow render means the XML placed this element outside a watermark
        // position; it fails with an error rather than drawing nothing.
        throw new drApplicationException("Header/Footer should not be called here. Please ensure XML element is in the correct place");
    }
    
    
    @Override
    public void render(PdfDocument pdfDocument,PdfTable pdfTable, drPdfReportPage pdfReportPage,
              drBusinessObject currentObject, 
            drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, 
            drBusinessObject toObject, drBusinessObject fromObject)
     throws drApplicationException
     {
         // Watermark images cannot be drawn into a table.
         throw new UnsupportedOperationException("Render command not supported for this element type");
     }
    
    
    @Override
    public void renderHeader(PdfDocument pdfDocument, drPdfReportPage pdfReportPage, drBusinessObject currentObject, 
            drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, 
            drBusinessObject toObject, drBusinessObject fromObject)
             throws drApplicationException 
    {
        //watermark images are not rendered in the header
    }
    
    @Override
    public void renderFooter(PdfDocument pdfDocument, drPdfReportPage pdfReportPage, drBusinessObject currentObject, 
            drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, 
            drBusinessObject toObject, drBusinessObject fromObject)
             throws drApplicationException 
    {
        //watermark images are not rendered in the footer
    }
    
    @Override
    public void renderWatermark(PdfDocument pdfDocument, drPdfReportPage pdfReportPage, drBusinessObject currentObject, 
            drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, 
            drBusinessObject toObject, drBusinessObject fromObject, drBusinessObject.drFile fileObj)
             throws drApplicationException 
    {
        try
        {
            // The report page turns the isOnEveryPage flag into a page range string, which the
            // document-level call uses to choose the pages that receive the image.
            String pageRange = pdfReportPage.getPageRange(this.isOnEveryPage());
            // On first use this may check out a file and open a stream; later calls reuse the
            // cached image.
            PdfImage pdfImage = this.getPdfImageObject();
            pdfDocument.addWatermarkImage(pdfImage, this.getPdfAlignmentPosition(), this.isApplyPageMargins(), 
                    this.getRotation(),this.isUnderlay(), pageRange);
        }
        catch(IOException ex)
        {
            throw new drApplicationException("Problem occured writing rectangle element: " + ex.getMessage(),ex);
        }
        catch(PdfException ex)
        {
            throw new drApplicationException("Problem occured writing rectangle element: " + ex.getMessage(),ex);
        }
        catch(drApplicationException ex)
        {
            // Errors from loading the image are already drApplicationException and pass through
            // unchanged; only library exceptions are wrapped.
            throw ex; 
        }
           
    }
    
    /**
     * Per-page version, called by an enclosing ifPage: draws the image on the given page only.
     */
    @Override
    public void renderWatermark(PdfDocument pdfDocument, PdfPage pdfPage, drPdfReportPage pdfReportPage, drBusinessObject currentObject, 
            drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, 
            drBusinessObject toObject, drBusinessObject fromObject, drBusinessObject.drFile fileObj)
             throws drApplicationException 
    {
        try
        {
            // Shares the element's cached image with the document-level version; no page range is
            // computed here.
            pdfPage.addWatermarkImage(this.getPdfImageObject(), this.getPdfAlignmentPosition(), this.isApplyPageMargins(), 
                    this.getRotation(), this.isUnderlay());
        }
        catch(IOException ex)
        {
            throw new drApplicationException("Problem occured writing rectangle element: " + ex.getMessage(),ex);
        }
        catch(PdfException ex)
        {
            throw new drApplicationException("Problem occured writing rectangle element: " + ex.getMessage(),ex);
        }
    }
}
