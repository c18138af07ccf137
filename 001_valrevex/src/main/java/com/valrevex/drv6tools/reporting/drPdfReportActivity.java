/*
 * Builds one PDF report per run from an activity object: runActions takes the six objects from the
 * run context and hands them to createPDFReport. createPDFReport first fills the context's lookup
 * values from the copy-values activity, then works out the output file name, then loads the layout
 * held in the report-layout attribute into a new drPdfReportDocument. It renders the document,
 * saves it in the temp directory, closes it and registers the file as a return file. Several
 * helpers are created lazily on first use, and the static methods turn layout words into the
 * PDFOne library's integer codes.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.activities.drCopyValuesActivity;
import com.valrevex.drv6tools.activities.drToolsActivityObject;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.drReturnFile;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.valrevex.drv6tools.drlToolsEnoviaObject;
import com.gnostice.pdfone.PDFOne;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.stream.FileImageInputStream;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

import org.apache.log4j.Logger;

public class drPdfReportActivity extends drToolsActivityObject {

	static {
		// The static block runs once when the class is loaded, so the PDF library is activated
		// before any instance renders a document.
		PDFOne.activate("YOUR_PDFONE_LICENSE_KEY", "YOUR_PDFONE_ACTIVATION_CODE");
	}

	/**
	 * Created on first call to getCopyValuesActivityObject and then reused for both the lookup
	 * values and the file name.
	 */
	private drCopyValuesActivity copyValuesActivityObject;
	/**
	 * Cached object for currentObjectID, filled in by getCurrentObject or setCurrentObject.
	 */
	private drBusinessObject currentObject;
	private String currentObjectID = "";

    /**
     * Keyed by name; replaced whole by setCopiedOutTemplateFiles.
     */
    private HashMap<String, File> copiedOutFiles;
    /**
     * Open image streams keyed by name; they stay open until closeAllPdfImages closes and clears
     * them after the PDF is written.
     */
    private HashMap<String, FileImageInputStream> loadedPdfImages;

    /**
     * Built once from the return files present on first access; see getObjectDataList.
     */
    private drPdfReportTableOfContentObjectDataList objectDataList;
    
	protected final Logger log = Logger.getLogger(drPdfReportStyle.class);

	public static String	DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.PDFReportActivity");
	public static String 	ATTRIBUTE_NAME_DRL_FILE_NAME			= drConstants.getValue("drV6Tools.attribute.drlFileName");
	public static String	ATTRIBUTE_NAME_DRL_REPORT_LAYOUT		= drConstants.getValue("drV6Tools.attribute.drlReportLayout");
	
	public drPdfReportActivity(drlToolsEnoviaObject drToolsEnoviaObject,
			BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException {
		super(drToolsEnoviaObject, businessObjectWithSelect);
	}
	
	public drPdfReportActivity(drlToolsEnoviaObject drToolsEnoviaObject, drBusinessObject drBusObj) {
		super(drToolsEnoviaObject, drBusObj);
	}

	public drPdfReportActivity(drlToolsEnoviaObject drToolsEnoviaObject, String type, String name, String revision,
			String vault) throws MatrixException {
		super(drToolsEnoviaObject, type, name, revision, vault);
	}

	public drPdfReportActivity(drlToolsEnoviaObject drToolsEnoviaObject, String objectID) throws MatrixException {
		super(drToolsEnoviaObject, objectID);
	}
	
	public drPdfReportActivity(drlToolsEnoviaObject drToolsEnoviaObject) {
		super(drToolsEnoviaObject);
	}

	/**
	 * Builds the business object from the stored id only when none is cached and the id is
	 * non-empty, so with an empty id it returns null. Once an object is cached, a later
	 * setCurrentObjectID does not replace it. A MatrixException from the lookup is wrapped in
	 * drApplicationException with the id in the message.
	 */
	drBusinessObject getCurrentObject() throws drApplicationException {
		if (currentObject == null && (getCurrentObjectID() != null && !getCurrentObjectID().isEmpty())) {
			try {
				currentObject = new drBusinessObject(this.drContext(), getCurrentObjectID());
			} catch (MatrixException ex) {
				throw new drApplicationException("Failed to create current object business object from id " + getCurrentObjectID() + " " + ex.getMessage(), ex );
			}
		}

		return currentObject;
	}

    /**
     * Seeds the list once, with one entry per return file already registered at first call. Return
     * files added later, such as the PDF that createPDFReport registers, are not appended to a
     * list that already exists.
     */
    drPdfReportTableOfContentObjectDataList getObjectDataList() {
        if (objectDataList == null) {
            objectDataList = new drPdfReportTableOfContentObjectDataList();
            
            if (drToolsEnoviaObject().hasReturnFile()) {
                for (drReturnFile returnFile : drToolsEnoviaObject().getReturnFiles()) {
                    objectDataList.add(new drPdfReportTableOfContentObjectData(returnFile));
                }
            }
        }

        return objectDataList;
    }

    void setObjectDataList(drPdfReportTableOfContentObjectDataList objectDataList) {
        this.objectDataList = objectDataList;
    }

	/**
	 * Reads the attribute fresh on each call; calculateFileName calls it several times and uses
	 * its value either as an attribute name on the current object or as text to parse.
	 */
	String getFileName() throws drApplicationException {
		return getValueAsString(ATTRIBUTE_NAME_DRL_FILE_NAME);
	}

	String getReportLayout() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_REPORT_LAYOUT);
	}

	void setReportLayout(String drReportLayout) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_REPORT_LAYOUT, drReportLayout);
	}

    /**
     * The copy-values activity is given this object, so it works from this activity's own
     * configuration.
     */
    protected drCopyValuesActivity getCopyValuesActivityObject() {
        if (copyValuesActivityObject == null) {
        	copyValuesActivityObject = new drCopyValuesActivity(drToolsEnoviaObject(), this);
        }

        return copyValuesActivityObject;
    }

    HashMap<String, File> getCopiedOutFiles() {
        if (copiedOutFiles == null) {
            copiedOutFiles = new HashMap<String, File>();
        }

        return copiedOutFiles;
    }

    /**
     * Lazily creates the map so callers can always add to it; closeAllPdfImages checks the field
     * directly and does nothing if the map was never made.
     */
    HashMap<String, FileImageInputStream> getLoadedPdfImages() {
        if (loadedPdfImages == null) {
            loadedPdfImages = new HashMap<String, FileImageInputStream>();
        }

        return loadedPdfImages;
    }

    void setCopiedOutTemplateFiles(HashMap<String, File> copiedOutTemplate) {
        this.copiedOutFiles = copiedOutTemplate;
    }

	void setCurrentObject(drBusinessObject drCurrentObject) {
		this.currentObject = drCurrentObject;
	}

	String getCurrentObjectID() {
		return currentObjectID;
	}

	void setCurrentObjectID(String drCurrentObjectID) {
		this.currentObjectID = drCurrentObjectID;
	}

    String getTempDirectory() throws drApplicationException {
        return drToolsEnoviaObject().getTempDirectory();
    }

    // Returns the PDFOne alignment code (0 = left, 1 = center, 2 = right)
    static int getPdfAlignment(String alignment) {

        // Matching ignores case, so "CENTER" gives 1. Null, empty and unknown words all give 0,
        // the same code as left.
        if (alignment != null && !alignment.isEmpty()) {
            if (alignment.equalsIgnoreCase("left")) {
                return 0;
            } else if (alignment.equalsIgnoreCase("right")) {
                return 2;
            } else if (alignment.equalsIgnoreCase("center")) {
                return 1;
            }

            return 0;
        }

        return  0;
    }

    // Returns the PDFOne measurement unit code, defaulting to millimetres
    static int getPdfUnitOfMeasure(String unitOfMeasure) {

        // Matching ignores case: "Inches" gives 3, while an unknown word such as "cm", or null,
        // falls through to 4.
        if (unitOfMeasure != null && !unitOfMeasure.isEmpty()) {
            if (unitOfMeasure.equalsIgnoreCase("MM")) {
                return 4;
            } else if (unitOfMeasure.equalsIgnoreCase("INCHES")) {
                return 3;
            }
            else if (unitOfMeasure.equalsIgnoreCase("PIXELS")) {
                return 0;
            }
            else if (unitOfMeasure.equalsIgnoreCase("POINTS")) {
                return 1;
            }
            else if (unitOfMeasure.equalsIgnoreCase("TWIPS")) {
                return 2;
            }

            return 4;
        }

        return 4;
    }

    // Returns the PDFOne page size code, defaulting to A4
	static int getPdfPageSize(String pageSize) {

        // Case-insensitive lookup of the layout's page size word. For example, "a4rotated" returns
        // 16 and "B4JISROTATED" matches "B4JisROTATED" for 27. Null, empty or unlisted names
        // return 2, the same code as "A4". Both fanfold spellings at the end map to 72, and no
        // name maps to 39.
        if (pageSize != null && !pageSize.isEmpty()) {
            if (pageSize.equalsIgnoreCase("LETTER")) {
                return 0;
            } else if (pageSize.equalsIgnoreCase("A3")) {
                return 1;
            }
            else if (pageSize.equalsIgnoreCase("A4")) {
                return 2;
            }
            else if (pageSize.equalsIgnoreCase("A5")) {
                return 3;
            }
            else if (pageSize.equalsIgnoreCase("ENVELOPE_10")) {
                return 4;
            }
            else if (pageSize.equalsIgnoreCase("ENVELOPE_DL")) {
                return 5;
            }
            else if (pageSize.equalsIgnoreCase("ENVELOPE_C5")) {
                return 6;
            }
            else if (pageSize.equalsIgnoreCase("LEGAL")) {
                return 7;
            }
            else if (pageSize.equalsIgnoreCase("CUSTOM")) {
                return 8;
            }
            else if (pageSize.equalsIgnoreCase("A2")) {
                return 9;
            }
            else if (pageSize.equalsIgnoreCase("A3EXTRA")) {
                return 10;
            }
            else if (pageSize.equalsIgnoreCase("A3EXTRATRANSVERSE")) {
                return 11;
            }
            else if (pageSize.equalsIgnoreCase("A3ROTATED")) {
                return 12;
            }
            else if (pageSize.equalsIgnoreCase("A3TRANSVERSE")) {
                return 13;
            }
            else if (pageSize.equalsIgnoreCase("A4EXTRA")) {
                return 14;
            }
            else if (pageSize.equalsIgnoreCase("A4PLUS")) {
                return 15;
            }
            else if (pageSize.equalsIgnoreCase("A4ROTATED")) {
                return 16;
            }
            else if (pageSize.equalsIgnoreCase("A4SMALL")) {
                return 17;
            }
            else if (pageSize.equalsIgnoreCase("A4TRANSVERSE")) {
                return 18;
            }
            else if (pageSize.equalsIgnoreCase("A5EXTRA")) {
                return 19;
            }
            else if (pageSize.equalsIgnoreCase("A5ROTATED")) {
                return 20;
            }
            else if (pageSize.equalsIgnoreCase("A5TRANSVERSE")) {
                return 21;
            }
            else if (pageSize.equalsIgnoreCase("A6")) {
                return 22;
            }
            else if (pageSize.equalsIgnoreCase("A6ROTATED")) {
                return 23;
            }
            else if (pageSize.equalsIgnoreCase("APLUS")) {
                return 24;
            }
            else if (pageSize.equalsIgnoreCase("B4")) {
                return 25;
            }
            else if (pageSize.equalsIgnoreCase("ENVELOPE_B4")) {
                return 26;
            }
            else if (pageSize.equalsIgnoreCase("B4JisROTATED")) {
                return 27;
            }
            else if (pageSize.equalsIgnoreCase("B5")) {
                return 28;
            }
            else if (pageSize.equalsIgnoreCase("ENVELOPE_B5")) {
                return 29;
            }
            else if (pageSize.equalsIgnoreCase("B5EXTRA")) {
                return 30;
            }
            else if (pageSize.equalsIgnoreCase("B5JisROTATED")) {
                return 31;
            }
            else if (pageSize.equalsIgnoreCase("B5TRANSVERSE")) {
                return 32;
            }
            else if (pageSize.equalsIgnoreCase("ENVELOPE_B6")) {
                return 33;
            }
            else if (pageSize.equalsIgnoreCase("B6Jis")) {
                return 34;
            }
            else if (pageSize.equalsIgnoreCase("B6JisROTATED")) {
                return 35;
            }
            else if (pageSize.equalsIgnoreCase("BPLUS")) {
                return 36;
            }
            else if (pageSize.equalsIgnoreCase("ENVELOPE_C3")) {
                return 37;
            }
            else if (pageSize.equalsIgnoreCase("ENVELOPE_C4")) {
                return 38;
            }
            else if (pageSize.equalsIgnoreCase("ENVELOPE_C65")) {
                return 40;
            }
            else if (pageSize.equalsIgnoreCase("ENVELOPE_C6")) {
                return 41;
            }
            else if (pageSize.equalsIgnoreCase("SHEET_C")) {
                return 42;
            }
            else if (pageSize.equalsIgnoreCase("SHEET_D")) {
                return 43;
            }
            else if (pageSize.equalsIgnoreCase("SHEET_E")) {
                return 44;
            }
            else if (pageSize.equalsIgnoreCase("EXECUTIVE")) {
                return 45;
            }
            else if (pageSize.equalsIgnoreCase("FOLIO")) {
                return 46;
            }
            else if (pageSize.equalsIgnoreCase("GERMAN_LEGAL_FANFOLD")) {
                return 47;
            }
            else if (pageSize.equalsIgnoreCase("GERMAN_STANDARD_FANFOLD")) {
                return 48;
            }
            else if (pageSize.equalsIgnoreCase("ENVELOPE_INVITE")) {
                return 49;
            }
            else if (pageSize.equalsIgnoreCase("ISOB4")) {
                return 50;
            }
            else if (pageSize.equalsIgnoreCase("ENVELOPE_ITALY")) {
                return 51;
            }
            else if (pageSize.equalsIgnoreCase("LEDGER")) {
                return 52;
            }
            else if (pageSize.equalsIgnoreCase("LEGALEXTRA")) {
                return 53;
            }
            else if (pageSize.equalsIgnoreCase("LETTEREXTRA")) {
                return 54;
            }
            else if (pageSize.equalsIgnoreCase("LETTEREXTRA_TRANSVERSE")) {
                return 55;
            }
            else if (pageSize.equalsIgnoreCase("LETTERPLUS")) {
                return 56;
            }
            else if (pageSize.equalsIgnoreCase("LETTERROTATED")) {
                return 57;
            }
            else if (pageSize.equalsIgnoreCase("LETTERSMALL")) {
                return 58;
            }
            else if (pageSize.equalsIgnoreCase("LETTERTRANSVERSE")) {
                return 59;
            }
            else if (pageSize.equalsIgnoreCase("ENVELOPE_MONARCH")) {
                return 60;
            }
            else if (pageSize.equalsIgnoreCase("NOTE")) {
                return 61;
            }
            else if (pageSize.equalsIgnoreCase("ENVELOPE_NUMBER10")) {
                return 62;
            }
            else if (pageSize.equalsIgnoreCase("ENVELOPE_NUMBER11")) {
                return 63;
            }
            else if (pageSize.equalsIgnoreCase("ENVELOPE_NUMBER12")) {
                return 64;
            }
            else if (pageSize.equalsIgnoreCase("ENVELOPE_NUMBER14")) {
                return 65;
            }
            else if (pageSize.equalsIgnoreCase("ENVELOPE_NUMBER9")) {
                return 66;
            }
            else if (pageSize.equalsIgnoreCase("ENVELOPE_PERSONAL")) {
                return 67;
            }
            else if (pageSize.equalsIgnoreCase("QUARTO")) {
                return 68;
            }
            else if (pageSize.equalsIgnoreCase("STATEMENT")) {
                return 69;
            }
            else if (pageSize.equalsIgnoreCase("TABLOID")) {
                return 70;
            }
            else if (pageSize.equalsIgnoreCase("TABLOIDEXTRA")) {
                return 71;
            }
            else if (pageSize.equalsIgnoreCase("US_STANDARD_STANFOLD")) {
                return 72;
            }
            else if (pageSize.equalsIgnoreCase("US_STANDARD_FANFOLD")) {
                return 72;
            }

            return 2;
        }

        return 2;
	}

	@Override 
	public drlToolsActivityReturnTypesEnum runActions(drToolsRunOnObject runOnObject) throws MatrixException, drApplicationException {
		// All six objects come from the run context and may be null depending on how the activity
		// was reached; each is passed through unchanged.
		drBusinessObject sourceObject = runOnObject.getSourceObject();
		drBusinessObject parentObject = runOnObject.getParentObject();
		drBusinessObject currentObject = runOnObject.getCurrentObject();
		drRelationshipObject relationship = runOnObject.getRelationship();
		drBusinessObject toObject = runOnObject.getToObject();
		drBusinessObject fromObject = runOnObject.getFromObject();

		// The report is produced before the base class's runActions, so the base processing and
		// its return value come after the PDF has been saved and registered.
		createPDFReport(sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
		
		return super.runActions(runOnObject);
	}

	/**
	 * Returns a new document on each call, built around this activity so it can reach the
	 * activity's helpers, such as the temp directory and the image maps.
	 */
	drPdfReportDocument getReportDocument() {
	    return new drPdfReportDocument(this);
	}

    /**
     * Returns the full path of the saved PDF. Lookup values are stored on the context before the
     * file name is calculated and the layout rendered, so they are already in place when those
     * steps run. An exception from loading, rendering or saving stops the method before any return
     * file is registered.
     */
    String createPDFReport(drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
	    try {
            drPdfReportDocument document = getReportDocument();

            addCopyValuesToLookup(sourceObject, parentObject, currentObject, relationship, toObject, fromObject);

            // The output goes to the context's temp directory, joined with the computed name to
            // make the path that is saved and returned.
            final String directory = this.drContext().getTempDirectory();
            final String fileName = calculateFileName(sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
            final String filePath = drUsefulFunctions.combineFilePaths(directory, fileName);

            // Load PDF layout
            document.loadDocumentLayout(getReportLayout());

            // Do the rendering
            document.render(currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
            // The file is saved before closing, so the closing steps below only release resources.
            document.saveCompletedPDF(filePath);

            // Failures while closing are only logged, so a PDF that saved correctly is still
            // registered and returned. If closePDF throws, closeAllPdfImages is not reached in
            // this call.
            try {
                document.closePDF();
                closeAllPdfImages();
            } catch (Exception ex) {
                log.error("Problem occured closing created PDF", ex);
            }

            // The registered name is the bare file name, and the path points into the temp
            // directory.
            drToolsEnoviaObject().addReturnFile(fileName, filePath, "pdf");

            return filePath;
	    } catch (drApplicationException appEx) {
	    	throw appEx;
	    }
	}

    /**
     * Each stream is closed in turn; an IOException on one is logged with its key and the loop
     * goes on to the rest. The map is then emptied, so images must be loaded again for a later
     * report.
     */
    void closeAllPdfImages() {
        if (loadedPdfImages != null) {
            for (Map.Entry<String, FileImageInputStream> entry : loadedPdfImages.entrySet()) {
                String name = entry.getKey();
                FileImageInputStream pdfImage = entry.getValue();

                try {
                    pdfImage.close();
                    pdfImage = null;
                } catch (IOException ex) {
                    log.error("Problem occured closing image " + name, ex);
                }
            }

            loadedPdfImages.clear();
        }
    }

    void addCopyValuesToLookup(drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
        // Starts from an empty map and lets the copy-values activity fill it for these six
        // objects.
        HashMap<String,String> valuesFromCopyValues = new HashMap<String,String>();

        valuesFromCopyValues = getCopyValuesActivityObject().CopyValues(valuesFromCopyValues, sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
        // The context's lookup values are set only when copy-values returns a non-empty map, so a
        // null or empty result leaves whatever the context already held.
        if (valuesFromCopyValues != null && valuesFromCopyValues.size() > 0) {
            drContext().setLookupValues(valuesFromCopyValues);
        }
    }

    /**
     * Picks the first non-empty source: the copy-values result for the key "FILENAME"; then the
     * file-name attribute; then the current object's type, name and revision joined by spaces, or
     * this activity's name when there is no current object. The attribute is used as the name of
     * an attribute on the current object if that object has one; otherwise it is parsed as text
     * against the six objects.
     */
    String calculateFileName(drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
        String fileName = "";
        String fileExtension = ".pdf";

        fileName = getCopyValuesActivityObject().CopyValues("FILENAME", sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
        if ((fileName == null || fileName.isEmpty()) && (getFileName() != null && !getFileName().isEmpty())) {
            if (currentObject != null && currentObject.HasAttribute(getFileName())) {
                fileName = currentObject.getValue(getFileName());
            }
            else {
            	fileName = this.drContext().parseText(getFileName(), sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
            }
        }

        if (fileName == null || fileName.isEmpty()) {
        	if (currentObject != null) {
        		fileName = currentObject.getTNR(" ");
        	} else {
        		fileName = this.getName();
        	}
        }

        // The extension check ignores case, so "Report.PDF" is kept as is while "Report" becomes
        // "Report.pdf".
        if (!fileName.toLowerCase().endsWith(fileExtension.toLowerCase())) {
            fileName = fileName + fileExtension;
        }

        // Cleaning comes after the extension is added, so the final name is the cleaned form of
        // the name with its extension.
        fileName = drUsefulFunctions.cleanFileName(fileName);

        return fileName;
    }
}
