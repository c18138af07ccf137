/*
 * Builds a header or footer element that places one image on rendered PDF pages. Loading runs the
 * shared header/footer loader first, then reads the stretch and scaleToFit attributes and the
 * type, name, revision and file-name child elements. At render time getPdfImageObject resolves the
 * image lazily: getImageObjectFile checks the named file out of the business object into the
 * activity's temp directory, and both the file and the opened stream are cached in the activity
 * under a lower-cased key. Other elements with the same key therefore reuse that file and stream.
 * renderHeader and renderFooter add the image to each page chosen by getPageRange, while the
 * general render methods throw.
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
import java.util.ArrayList;

import javax.imageio.stream.FileImageInputStream;

import matrix.util.MatrixException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class drPdfReportHeaderOrFooterImageElement extends drPdfReportHeaderOrFooterElement{
    
    /**
     * The four identifiers below come from the XML child elements and together form the cache key;
     * any left unset appears as "null" in that key through string concatenation.
     */
    private String imageObjectName = null;
    private String imageObjectType = null;
    private String imageObjectRevision = null;
    private String imageObjectFileName = null;
    /**
     * Computed lazily by getImageObjectKey and kept once it is non-empty.
     */
    private String imageObjectKey = null;
    
    /**
     * Lazy caches, each filled by its getter on first use and returned as-is afterwards.
     */
    private drBusinessObject imageObjectObject = null;
    private File imageObjectFile = null;
    private PdfImage pdfImageObject = null;
    
    /**
     * Both stay false unless the XML sets them, and they are passed straight to addHeaderImage and
     * addFooterImage.
     */
    private boolean scaleToFit;
    private boolean stretch;
    
    drPdfReportHeaderOrFooterImageElement(drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument) {
        super(pdfReportActivity, pdfReportDocument);
    }    

    /**
     * Creates a fresh element and hands it to loadReportHeaderOrFooterImage, which fills it and
     * returns the same instance.
     */
    static drPdfReportHeaderOrFooterImageElement loadReportElement(drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument, Node headerOrFooterNode) throws drApplicationException{
        drPdfReportHeaderOrFooterImageElement pdfReportHeaderOrFooter = new drPdfReportHeaderOrFooterImageElement(pdfReportActivity, pdfReportDocument);

        pdfReportHeaderOrFooter = (drPdfReportHeaderOrFooterImageElement)loadReportHeaderOrFooterImage(pdfReportActivity, pdfReportDocument, pdfReportHeaderOrFooter, headerOrFooterNode);

        return pdfReportHeaderOrFooter;
    }

    /**
     * The base loader runs first so common header/footer settings are applied before this class's
     * own fields. Its result is cast back to this class, so it must return the instance it was
     * given. Attribute and element names match case-insensitively, and unknown ones are ignored.
     */
    static drPdfReportElement loadReportHeaderOrFooterImage (drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument, drPdfReportHeaderOrFooterImageElement pdfReportHeaderOrFooter, Node headerOrFooterNode) throws drApplicationException{
        pdfReportHeaderOrFooter = (drPdfReportHeaderOrFooterImageElement)drPdfReportHeaderOrFooterElement.loadReportHeaderOrFooterElement(pdfReportActivity, pdfReportDocument, pdfReportHeaderOrFooter, headerOrFooterNode);

        if (headerOrFooterNode.hasAttributes() == true){
            NamedNodeMap nodeMap = headerOrFooterNode.getAttributes();
            for (int i=0; i < nodeMap.getLength(); i++){
                Node node = nodeMap.item(i);
                String nodeName = node.getNodeName();
                if (nodeName.equalsIgnoreCase("stretch")){
                    pdfReportHeaderOrFooter.setStretch(node.getNodeValue());
                }else if(nodeName.equalsIgnoreCase("scaleToFit")){
                    pdfReportHeaderOrFooter.setScaleToFit(node.getNodeValue());
                }
            }
        }
        
        if (headerOrFooterNode.hasChildNodes() == true){
            //load sub elements
            NodeList subNodes = headerOrFooterNode.getChildNodes();

            for (int subCount = 0; subCount < subNodes.getLength(); subCount++){
                Node subNode = subNodes.item(subCount);

                // Only element children count, so whitespace text between elements is skipped;
                // getTextContent takes all text inside the element, including text of any nested
                // markup.
                if (subNode.getNodeType() == Node.ELEMENT_NODE) {
                    String subNodeName = subNode.getNodeName();
                    if (subNodeName.equalsIgnoreCase("type")){
                        pdfReportHeaderOrFooter.setImageObjectType(subNode.getTextContent());
                    }else if (subNodeName.equalsIgnoreCase("name")){
                        pdfReportHeaderOrFooter.setImageObjectName(subNode.getTextContent());
                    }else if (subNodeName.equalsIgnoreCase("revision")){
                        pdfReportHeaderOrFooter.setImageObjectRevision(subNode.getTextContent());
                    }else if (subNodeName.equalsIgnoreCase("file-name")){
                        pdfReportHeaderOrFooter.setImageObjectFileName(subNode.getTextContent());
                    }
                }
            }
        }

        return pdfReportHeaderOrFooter;
    }

    boolean isScaleToFit() {
        return scaleToFit;
    }

    /**
     * Boolean.parseBoolean gives true only for a case-insensitive "true", so "TRUE" gives true
     * while "yes" or "1" give false.
     */
    void setScaleToFit(String scaleToFit) {
        this.setScaleToFit(Boolean.parseBoolean(scaleToFit));
    }

    void setScaleToFit(boolean scaleToFit) {
        this.scaleToFit = scaleToFit;
    }

    boolean isStretch() {
        return stretch;
    }

    /**
     * Same parsing rule as setScaleToFit: anything but a case-insensitive "true" turns stretching
     * off.
     */
    void setStretch(String stretch) {
        this.setStretch(Boolean.parseBoolean(stretch));
    }

    void setStretch(boolean stretch) {
        this.stretch = stretch;
    }

    String getImageObjectFileName() {
        return imageObjectFileName;
    }

    void setImageObjectFileName(String imageObjectFileName) {
        this.imageObjectFileName = imageObjectFileName;
    }

    String getImageObjectName() {
        return imageObjectName;
    }

    void setImageObjectName(String imageObjectName) {
        this.imageObjectName = imageObjectName;
    }

    String getImageObjectRevision() {
        return imageObjectRevision;
    }

    void setImageObjectRevision(String imageObjectRevision) {
        this.imageObjectRevision = imageObjectRevision;
    }

    String getImageObjectType() {
        return imageObjectType;
    }

    void setImageObjectType(String imageObjectType) {
        this.imageObjectType = imageObjectType;
    }

    /**
     * Joins type, name, revision and file name with underscores and lower-cases the result. For
     * example, type "Image", name "Logo", revision "A" and file "logo.png" give
     * "image_logo_a_logo.png". Elements that differ only in letter case therefore share one cached
     * file and stream. The key is built only while it is null or empty, so all four identifiers
     * must be set before the first call, or the key keeps the old values.
     */
    protected String getImageObjectKey(){
        if ((this.imageObjectKey == null) || (this.imageObjectKey.isEmpty() == true)){
            this.imageObjectKey = getImageObjectType() + "_" + getImageObjectName() + "_" + getImageObjectRevision() + "_" + getImageObjectFileName();
            this.imageObjectKey = this.imageObjectKey.toLowerCase();
        }
        return this.imageObjectKey;
    }

    /**
     * Returns the cached PdfImage when present. Otherwise it either reuses a stream another
     * element already opened under the same key, or opens a new stream on the resolved file and
     * registers it in the activity map.
     */
    PdfImage getPdfImageObject() throws drApplicationException{
        if (this.pdfImageObject == null){
            // Another element with the same key already opened this stream, so it is rewound and
            // reused instead of opening the file again.
            if (this.getPdfReportActivity().getLoadedPdfImages().containsKey(getImageObjectKey())){
                FileImageInputStream imageStream = this.getPdfReportActivity().getLoadedPdfImages().get(getImageObjectKey());
                try {
                    // Seeking to zero makes PdfImage.create read from the start of the shared
                    // stream, not from wherever an earlier read left it.
                    imageStream.seek(0);
                    this.pdfImageObject = PdfImage.create(imageStream);
                } catch (IOException ex) {
                    throw new drApplicationException("Failed to load image for PDF " + getImageObjectKey() + " " + ex.getMessage(), ex);
                } catch (PdfException ex) {
                    throw new drApplicationException("Failed to load image for PDF " + getImageObjectKey() + " " + ex.getMessage(), ex);
                }
            }else{
                // This call must come first because it fills this.imageObjectFile, which the next
                // line reads directly; the local copy is used only for error messages.
                File imageObjectFileObj = this.getImageObjectFile();
                try {
                    FileImageInputStream imageStream = new FileImageInputStream(this.imageObjectFile);
                    this.pdfImageObject = PdfImage.create(imageStream);
                    // The stream is stored for reuse only after PdfImage.create succeeds and is
                    // not closed here; if creation throws, nothing is added to the map.
                    this.getPdfReportActivity().getLoadedPdfImages().put(getImageObjectKey(), imageStream);
                } catch (IOException ex) {
                    throw new drApplicationException("Failed to load image for PDF " + imageObjectFileObj.getPath() + " " + ex.getMessage(), ex);
                } catch (PdfException ex) {
                    throw new drApplicationException("Failed to load image for PDF " + imageObjectFileObj.getPath() + " " + ex.getMessage(), ex);
                }
            }

        }
        return this.pdfImageObject;
    }

    /**
     * Resolves a local file for the image. A file already copied out under the same key is taken
     * from the activity map. Otherwise the file is checked out of the business object into the
     * activity's temp directory, registered for cleanup, and recorded in the map, so later
     * elements with the same key skip the checkout.
     */
    File getImageObjectFile() throws drApplicationException{
        if (this.imageObjectFile == null){
            if (getPdfReportActivity().getCopiedOutFiles().containsKey(getImageObjectKey())){
                this.imageObjectFile = getPdfReportActivity().getCopiedOutFiles().get(getImageObjectKey());
            }else{
                drBusinessObject.drFile fileByName;
                try {
                    drBusinessObject.drFiles files = this.getImageObjectObject().getFiles();
                    fileByName = files.getFileByName(getImageObjectFileName());
                } catch (drApplicationException ex) {
                    throw new drApplicationException("Failed to get file details from template object " + getImageObjectObject().getTNR() + ": " + ex.getMessage(), ex);
                }

                // A null result means the object has no file with that name, and loading stops
                // with an error naming the object and file.
                if (fileByName == null){
                    throw new drApplicationException("Template object " + getImageObjectObject().getTNR() + " does not contain file " + getImageObjectFileName());
                }

                String path;
                try {
                    path = this.getImageObjectObject().CheckOut(fileByName, getPdfReportActivity().getTempDirectory(), false);
                } catch (Exception ex) {
                    throw new drApplicationException("Failed check out file " + getImageObjectFileName() + "  from template object " + getImageObjectObject().getTNR() + ": " + ex.getMessage(), ex);
                }

                this.imageObjectFile = new File(path);
                // The checked-out copy is registered for cleanup here, since it lives in the temp
                // directory and is never deleted in this class.
                getPdfReportActivity().drToolsEnoviaObject().addFileOrFolderForCleanup(path);

                getPdfReportActivity().getCopiedOutFiles().put(getImageObjectKey(), this.imageObjectFile);
            }
        }

        return this.imageObjectFile;
    }

    /**
     * Opens the business object from type, name and revision, with an empty fourth argument, and
     * fails when the object does not exist. The drApplicationException for a missing object is not
     * caught by the MatrixException handler, so it reaches the caller unchanged.
     */
    drBusinessObject getImageObjectObject() throws drApplicationException{
        if (this.imageObjectObject == null){
            try {
                this.imageObjectObject = new drBusinessObject(getPdfReportActivity().drContext(), getImageObjectType(), getImageObjectName(), getImageObjectRevision(), "");
                
                if (this.imageObjectObject.getExists() == false) {
                    throw new drApplicationException("Failed to get PDF Page Template Enovia Object. Business Object does not exist");
                }
            } catch (MatrixException ex) {
                throw new drApplicationException("Failed to get PDF Page Template Enovia Object: " + ex.getMessage(), ex);
            }
        }

        return this.imageObjectObject;
    }
    
    /**
     * Images add no text, so text assembly by a parent element gets an empty string.
     */
    @Override
    public String getText(drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
        return "";
    }
    
    /**
     * Header/footer elements are drawn only through renderHeader or renderFooter; reaching this
     * general path means the XML element sits in the wrong place.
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
     * Loads or reuses the image once, then adds it as a header image to each page number from
     * getPageRange, using the inherited position and underlay settings and this element's
     * scaleToFit and stretch. IO and PDF failures are wrapped in drApplicationException, and the
     * outer catch rethrows that type unchanged.
     */
    @Override
    public void renderHeader(PdfDocument pdfDocument, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
        try{
            PdfImage pdfImage = this.getPdfImageObject();
            
            try {
                for (Integer pageNum : this.getPageRange(pdfReportPage)){
                    PdfPage page = pdfDocument.getPage(pageNum);
                    page.addHeaderImage(pdfImage, this.getPdfPosition(), this.isUnderlay(), this.isScaleToFit(), this.isStretch());
                }

            } catch (IOException ex) {
                throw new drApplicationException("Problem occured writing HeaderOrFooter element: " + ex.getMessage(), ex);
            } catch (PdfException ex) {
                throw new drApplicationException("Problem occured writing HeaderOrFooter element: " + ex.getMessage(), ex);
            }



        }catch(drApplicationException ex){
            throw ex;
        }

    }
    
    /**
     * Mirrors renderHeader but calls addFooterImage on each selected page.
     */
    @Override
    public void renderFooter(PdfDocument pdfDocument, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
        try{
            PdfImage pdfImage = this.getPdfImageObject();

            try {
                for (Integer pageNum : this.getPageRange(pdfReportPage)){
                    PdfPage page = pdfDocument.getPage(pageNum);
                    page.addFooterImage(pdfImage, this.getPdfPosition(), this.isUnderlay(), this.isScaleToFit(), this.isStretch());
                }

            } catch (IOException ex) {
                throw new drApplicationException("Problem occured writing HeaderOrFooter element: " + ex.getMessage(), ex);
            } catch (PdfException ex) {
                throw new drApplicationException("Problem occured writing HeaderOrFooter element: " + ex.getMessage(), ex);
            }



        }catch(drApplicationException ex){
            throw ex;
        }
    }

    /**
     * Chooses target pages. With onEveryPage set it returns every page the report page spans;
     * otherwise it returns only the first. For example, spans [3, 4, 5] give [3, 4, 5] or [3]. The
     * first-page case needs at least one rendered page, because get(0) on an empty list throws
     * IndexOutOfBoundsException.
     */
    private ArrayList<Integer> getPageRange(drPdfReportPage pdfReportPage) {
        if (this.isOnEveryPage()){
            return pdfReportPage.getSpansRenderedPages();
        }else{
            ArrayList<Integer> pageRange = new ArrayList<>();
            pageRange.add(pdfReportPage.getSpansRenderedPages().get(0));
            return pageRange;
        }
    }
    
}
