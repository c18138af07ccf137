package com.valrevex.drv6tools.reporting;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.cdm.drDocumentObject;
import com.valrevex.drv6tools.common.drAdminTypesEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drBusinessObject.drFile;
import com.valrevex.drv6tools.common.drBusinessObject.drFiles;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.valrevex.drv6tools.drlToolsEnoviaObject;
import com.gnostice.pdfone.PDFOne;
import com.gnostice.pdfone.PdfDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drPdfStamperActivity extends drPdfReportActivity {
	//Cached derived output relationships, populated by getDerivedOutputRelationshipObjects.
	private drRelationshipObjects derivedOutputRelationshipObjects;
	/**
	 * Empty until the first lookup, so no object ID matches it at the start.
	 */
	private String derivedOutputRelationshipsForObject = ""; //This is the OID of the object we used to populate derivedOutputRelationshipObjects
	
	private String sourcePDFFileName;
	
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.PDFStamperActivity"); 
    public static String ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_TYPE_SYMBOLIC_NAME = drConstants.getValue("drV6Tools.attribute.drlDerivedOutputTypeSymbolicName");
    public static String ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_RELATIONSHIP_NAME = drConstants.getValue("drV6Tools.attribute.drlDerivedOutputRelationshipName");
	public static String ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT = drConstants.getValue("drV6Tools.attribute.drlUseShadowAgent");
    
    static {
		// Activation runs once when the class loads, before any PDF document is created.
		PDFOne.activate("YOUR_PDFONE_LICENSE_KEY", "YOUR_PDFONE_ACTIVATION_CODE");
	}

	public drPdfStamperActivity(drlToolsEnoviaObject drToolsEnoviaObject, BusinessObjectWithSelect objectSelect) throws MatrixException, drApplicationException {
		super(drToolsEnoviaObject, objectSelect);
	}
	
	public drPdfStamperActivity(drlToolsEnoviaObject drToolsEnoviaObject, drBusinessObject drBusObj) {
		super(drToolsEnoviaObject, drBusObj);
	}
	
	
	public drPdfStamperActivity(drlToolsEnoviaObject drToolsEnoviaObject, String strType, String strName, String strRevision, String strVault) throws MatrixException {
		super(drToolsEnoviaObject, strType, strName, strRevision, strVault);
	}
	
	public drPdfStamperActivity(drlToolsEnoviaObject drToolsEnoviaObject, String objectID) throws MatrixException {
		super(drToolsEnoviaObject, objectID);
	}
	
	public drPdfStamperActivity(drlToolsEnoviaObject drToolsEnoviaObject) {
		super(drToolsEnoviaObject);
	}
	
	protected String getDerivedOutputRelationshipsForObject() {
		return this.derivedOutputRelationshipsForObject;
	}
	
	protected void setDerivedOutputRelationshipsForObject(String derivedOutputRelationshipsForObject) {
		this.derivedOutputRelationshipsForObject = derivedOutputRelationshipsForObject;
	}
	
	public String getSourcePDFFileName() {
		return this.sourcePDFFileName;
	}
	
	public void setSourcePDFFileName(String sourcePDFFileName) {
		this.sourcePDFFileName = sourcePDFFileName;
	}
	 
	@Override
	public String getFileName() throws drApplicationException { 
		// An explicitly configured file name takes priority. Otherwise the name of the PDF
		// currently being stamped is used, which is set just before calculateFileName runs.
		if (!this.getValueAsString(ATTRIBUTE_NAME_DRL_FILE_NAME).isEmpty())
			return this.getValueAsString(ATTRIBUTE_NAME_DRL_FILE_NAME); //if one has been defined, use that.
		else
			return this.getSourcePDFFileName(); //else use the filename of the PDF being stamped
	}
	
	public String getDerivedOutputTypeSymbolicName() throws drApplicationException {
		return this.getValueAsString(ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_TYPE_SYMBOLIC_NAME); 
	}
	
	public String getDerivedOutputRelationshipName() throws drApplicationException {
		return this.getValueAsString(ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_RELATIONSHIP_NAME); 
	}
	 
	public boolean getUseShadowAgent() throws drApplicationException {
		return this.getValueAsBoolean(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT);  
	}
	
	public void setUseShadowAgent(boolean UseShadowAgent) throws drApplicationException {
		this.setValue(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT,UseShadowAgent);  
	}
	
	public boolean isUsingDerivedOutput() throws drApplicationException {
		// Derived output handling is enabled solely by a non-empty relationship name. The type
		// attribute is not consulted here.
		if (this.getDerivedOutputRelationshipName() == null || this.getDerivedOutputRelationshipName().isEmpty())
			return false;
		else
			return true;
	}
	
	private ArrayList<String> getDerivedOutputTypes() throws drApplicationException {
		ArrayList<String> derivedOutputTypes = new ArrayList<String>();
		
		// The type attribute may list several comma-separated symbolic names. Each one is resolved
		// to a type name, for example "a,b" becomes two type names.
		ArrayList<String> symbolicTypes = this.getValueAsListOfString(ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_TYPE_SYMBOLIC_NAME, ",");
		
		
		for (String symbolicType : symbolicTypes) {
			String typeName = this.drToolsEnoviaObject().getNameFromSymbolicName(symbolicType, drAdminTypesEnum.type);
			derivedOutputTypes.add(typeName);
		}
		
		return derivedOutputTypes;
	}
	
	
	//Check to see if the object passed in has a type found within the derived output types defined within this activity
	private boolean isDerivedOutput(drBusinessObject currentObject) throws drApplicationException {
		String type = currentObject.getType(); 
		
		return this.getDerivedOutputTypes().contains(type); 
	}
	
	private drBusinessObject getMainObjectFromDerivedOutput(drBusinessObject currentObject) throws drApplicationException {
		try {
			drRelationshipObjects relatedObjects = currentObject.getRelatedBusinessObjects("*", this.getDerivedOutputRelationshipName(), "", "", true, false);
			
			// When nothing is connected through the derived output relationship, the object is
			// returned unchanged. When several are connected, only the first is used.
			if (relatedObjects.size() >= 1) {
				//if we have found the relationship objects
				//lets grab the main object and return that. 
				drRelationshipObject relatedObject = relatedObjects.get(0);
				String sourceFileName = currentObject.getDescription();
				if (sourceFileName.isEmpty())
					sourceFileName = currentObject.getValue("Title"); 
	
				// The source file name is published as the request parameter fileName. This lets
				// stampPDF(drBusinessObject...) pick the matching file on the main object. The
				// description is used first, and Title is used when the description is empty.
				this.drToolsEnoviaObject().getParameterMap().put("fileName", new String[] {sourceFileName});
				
				//ok lets now set the current object to the target object of the relationship.
				currentObject = relatedObject.getTargetBusinessObject(); 
			}
			return currentObject;
		} catch (drApplicationException ex) { 
			throw ex;
		} catch (MatrixException ex) {
			throw new drApplicationException("Problem occured getting main object from " + currentObject.getTNR() + ". Error: " + ex.getMessage(),ex); 
		}
	}
	
	@Override
	public drlToolsActivityReturnTypesEnum runActions(drToolsRunOnObject instance) throws MatrixException, drApplicationException {
		//call the stampPDF Action. 
		this.stampPDF(instance.getSourceObject(), instance.getParentObject(), instance.getCurrentObject(), instance.getRelationship(), instance.getToObject(),instance.getFromObject());
		// Stamping happens before the parent actions run. The parent's report generation produces
		// nothing, because createPDFReport returns an empty string.
		return super.runActions(instance);
	}
	
	@Override
	public String createPDFReport(drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
		//No report is generated here; this activity only stamps existing PDFs
		return "";
	}
	
	public void stampPDF(drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
		try {
			log.debug("Running stampPDF using settings from " + this.getTNR() + " on current object " + currentObject.getTNR());
			
			//add the copy values to the value lookup for use with the stamper
			this.addCopyValuesToLookup(sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
			
			//If the current object has one of the derived output types, then we need to retrieve
			//the main object into the currentObject variable and get values and files from that.
			if (this.isUsingDerivedOutput() && this.isDerivedOutput(currentObject))
				currentObject = this.getMainObjectFromDerivedOutput(currentObject);
			
			//get the file name from the request parameter map.
			String fileName = this.drToolsEnoviaObject().getRequestParameterValue("fileName");  
			
			// A version object carries the file name in its title, and the files live on the main
			// business object. The request fileName is therefore replaced before the object is
			// switched.
			if (currentObject.isVersionObject())  {
				//for a version object use its title as the file name and switch to the main business object.
				log.debug("Current object is version object, switching to main object and getting version file name");
				fileName = currentObject.getValue(ATTRIBUTE_NAME_TITLE);
				log.debug("Version file name = " + fileName); 
			
				drDocumentObject docObj = new drDocumentObject(this.drContext(), currentObject);
				currentObject = docObj.getMainBusinessObject();
			}
			
			//if the fileName has a value, try to stamp that specific file.
			if (fileName != null && !fileName.isEmpty()) {
				//check to find the file object with this name on the current object.
				//if it is not a PDF then we need to check the derived output relationship for files. 
				log.debug("Using fileName " + fileName + " retrieved from request parameter");  
				drFile fileObj = currentObject.getFiles().getFileByName(fileName);
				
				// When no file of that name exists, execution falls through to stamping every PDF
				// on the object.
				if (fileObj != null) {
						//check the extension and make sure this is current object is a PDF. If so, then we should
						//call stampPDF method.
						if ("pdf".equalsIgnoreCase(fileObj.getFileExtension())) {
							log.debug("Request parameter fileName " + fileName + " extension equals PDF, stamping this file");
							// The matched file is passed both as the PDF to stamp and as the
							// source file object for the layout values.
							this.stampPDF(fileObj, currentObject, sourceObject, parentObject, currentObject, relationship, toObject, fromObject, fileObj);
							// After a named PDF is stamped, no other files or derived outputs are
							// processed.
							return;
						} else {
							//if we have not found a PDF for this object, then we will assume it was generated from a 
							//derived output object. So lets look for the derived output for this file name
							//if we are using a derived output.
							//if not then we continue below.
							if (this.isUsingDerivedOutput()) {
								log.debug("Request parameter fileName " + fileName + " extension does not equals PDF, looking for pdf file on linked derived output");
								
								//lets now get the derived output connected to the current object filtered by the file name.
								drBusinessObject derivedOutputObject = this.retrieveDerivedOutputObject(fileName, currentObject);
								
								//Tracks derived output objects already stamped so each one is stamped only once.
								HashMap<String, drBusinessObject> derivedOutputObjectMap = new HashMap<String, drBusinessObject>();
									
								//check to see if the derived output objects is not null and also has not been stamped.
								this.stampDerivedOutputPDF(derivedOutputObject, derivedOutputObjectMap, sourceObject, parentObject, currentObject, relationship, toObject, fromObject, fileObj);
								
								//we have attempted to stamp the derived output object containing the filename,
								//so do not stamp all pdf files of the object below.
								return;
							}
						}
				} 
			}
				
			//lets check the current object for a valid PDF. If it contains at least one file, 
			//then stamp all of them. 
			log.debug("Checking " + currentObject.getTNR() + " for PDF files to stamp"); 
			drFiles pdfFileObjs = currentObject.getFiles().getFilesWithExtension("pdf");
			
			if (pdfFileObjs != null && !pdfFileObjs.isEmpty()) {
				
				log.debug("Found PDF files on current object");
				//we have found some files lets iterate through the pdfFileObjs and stamp each file.
				for (drFile pdfFileObj : pdfFileObjs) {
					//now we just need to stamp this PDF.
					this.stampPDF(pdfFileObj, currentObject, sourceObject, parentObject, currentObject, relationship, toObject, fromObject, pdfFileObj);
				}
			} else {
				log.debug("No PDF Files found on current object, checking derived output links"); 
			}
			
			//Even if we have previously found PDF files. Since a derived output could have multiple files that could be stamped with this object
			//We should always check the derived output objects as well. 
			//then lets get the object containing the files
			if (this.isUsingDerivedOutput()) {
				// Derived outputs are looked up on the object that actually holds the files, not
				// necessarily on currentObject itself.
				drDocumentObject docObj = new drDocumentObject(this.drContext(), currentObject);
				drBusinessObject businessObjectContainingFiles = docObj.getBusinessObjectContainingFiles();
			
				log.debug("Checking " + businessObjectContainingFiles.getTNR() + " for connected Derived Outputs");
				drFiles fileObjs = businessObjectContainingFiles.getFiles();
				
				//Tracks derived output objects already stamped so each one is stamped only once.
				HashMap<String, drBusinessObject> derivedOutputObjectMap = new HashMap<String, drBusinessObject>();
				
				if ( fileObjs != null && !fileObjs.isEmpty()) {
					boolean derivedOutputFound = false;
					
					//if we have found file objects, then iterate through those and try and find the matching derived output object
					//using the description value
					for (drFile fileObj : fileObjs) {
						//retrieve the derived output object for this file and attempt to stamp it.
						drBusinessObject derivedOutputObject = this.retrieveDerivedOutputObject(fileObj.getFileName(), businessObjectContainingFiles);
						
						if (derivedOutputObject != null) {
							derivedOutputFound = true;
							//check to see if the derived output objects is not null and also has not been stamped.
							this.stampDerivedOutputPDF(derivedOutputObject, derivedOutputObjectMap, sourceObject, parentObject, currentObject, relationship, toObject, fromObject, fileObj);	
						}
					}
					
					// Used only when no file name matched any derived output description. It
					// retrieves with an empty name, which accepts any derived output holding a
					// PDF, and passes no source file object.
					if (!derivedOutputFound) {
						log.debug("Failed to find derived output with matching filename. Checking for any derived output");
						
						//if we fail to find an object to stamp that matches a filename,
						//at this point we should just stamp any associated derived output.
						drBusinessObject derivedOutputObject = this.retrieveDerivedOutputObject("", businessObjectContainingFiles);
						
						//check to see if derived output objects is not null and also has not been stamped.
						this.stampDerivedOutputPDF(derivedOutputObject, derivedOutputObjectMap, sourceObject, parentObject, currentObject, relationship, toObject, fromObject, null);
					}
				} else {
					//we have not found the file objects, so lets retrieve any derived output objects, this is in the case
					//when anyone of the derived outputs will work, no need to check the file name. 
					log.debug("Current object has no files");
					drBusinessObject derivedOutputObject = this.retrieveDerivedOutputObject("", businessObjectContainingFiles);
					
					//check to see if derived output objects is not null and also has not been stamped.
					this.stampDerivedOutputPDF(derivedOutputObject, derivedOutputObjectMap, sourceObject, parentObject, currentObject, relationship, toObject, fromObject, null);
				}
			}
		} catch (drApplicationException ex) {
			throw ex;
		}
	}
	
	public void stampDerivedOutputPDF(drBusinessObject derivedOutputObject, HashMap<String, drBusinessObject> derivedOutputObjectMap, drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject, drFile sourceFileObj) throws drApplicationException {
		//check to see if the derived output objects is not null and also has not been stamped.
		if (derivedOutputObject != null) {
			// The map is keyed by object ID. A derived output reached through several files of the
			// same object is stamped only once per map. Each call site creates its own map, so
			// there is no deduplication across call sites.
			if (!derivedOutputObjectMap.containsKey(derivedOutputObject.getObjectID())) { 
				derivedOutputObjectMap.put(derivedOutputObject.getObjectID(), derivedOutputObject);
				
				log.debug("Derived output object found " + derivedOutputObject.getTNR() + " checking associated file is a PDF");
									
				drFiles pdfFileObjs = derivedOutputObject.getFiles().getFilesWithExtension("pdf");
				
				//if we have found a file on the derived output object. then stamp.
				if (pdfFileObjs != null && !pdfFileObjs.isEmpty()) {
					for (drFile pdfFileObj : pdfFileObjs) {
						//now we just need to stamp this PDF.
						this.stampPDF(pdfFileObj, derivedOutputObject, sourceObject, parentObject, currentObject, relationship, toObject, fromObject, sourceFileObj);
					}
				} else {
					log.debug("No associated PDF files found on derived output object " + derivedOutputObject.getTNR());
				}
			}
		} else {
			log.debug("No linked derived output object found");
		}
	}
	
	//Checks out the source PDF file to the temp directory, stamps it into a new file and adds that as a return file.
	protected void stampPDF(drFile sourcePDFFileObj, drBusinessObject sourcePDFObject, drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject, drFile sourceFileObj) throws drApplicationException {
		
		// With the shadow agent enabled, the context is pushed before checkout and stamping and
		// popped in the finally block, so the context is restored even when checkout or stamping
		// throws.
		if (this.getUseShadowAgent()) {
			this.drContext().PushContext();
		}		
		
		try {
			 
			log.debug("Stamping " + sourcePDFFileObj.getFileName() + " from object " + sourcePDFObject.getTNR());
		
			String directory = this.drContext().getTempDirectory();
			// Must be set before calculateFileName, because getFileName falls back to this value.
			this.setSourcePDFFileName(sourcePDFFileObj.getFileName());
			String fileName = this.calculateFileName(sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
			       
    		String sourceFilePath = "";
	    	
			
			try { 
				log.debug("Checking out source PDF from store");
				sourceFilePath = sourcePDFObject.CheckOut(sourcePDFFileObj, directory, false);
			} catch (MatrixException ex) {
				log.debug("Problem occured checking out PDF file to temp location. Error:" + ex.toString());
				throw new drApplicationException("Problem occured checking out PDF file to temp location. Error:" + ex.getMessage(), ex);
			} 
			
			//Check to see if the file name is currently available. This will return a different path if the file
			//already exists. 
			String filePath = this.checkFileName(directory, fileName);
			//now stamp the PDF. 
			this.stampPDF(sourceFilePath, filePath, sourcePDFObject, sourceObject, parentObject, currentObject, relationship, toObject, fromObject, sourceFileObj);
			this.drToolsEnoviaObject().addReturnFile(fileName, filePath, "pdf");

			// The stamped copy is written to a separate path, so the checked-out source is removed
			// only when the two paths differ. Deleting when they matched would remove the stamped
			// output that was just registered as a return file.
			if (!sourceFilePath.equalsIgnoreCase(filePath)){
				//Cleanup 
				log.debug("Cleaning up");
				File deleteFileObj = new File(sourceFilePath);
				deleteFileObj.delete();
			} 
		} catch (drApplicationException ex) {
			throw ex;
		} catch (Exception e) {
			throw new drApplicationException("Problem occured running Create Queue Object: " + e.getMessage(),e);  
		} finally {
			if (this.getUseShadowAgent()) {
				//Even if things did not work. Set the context back to the original state. 
	    		this.drContext().PopContext();
			}
		}
	}
	
	public void stampPDF(String sourcePDFFilePath, String destinationPDFFilePath, drBusinessObject sourcePDFObject, drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject, drFile fileObj) throws drApplicationException {
		
		if (this.getUseShadowAgent()) {
			this.drContext().PushContext();
		}
		
		try {
			
			log.debug("Creating PDF object");	
			drPdfReportDocument document = new drPdfReportDocument(this, sourcePDFFilePath);
			log.debug("Loading stamping layout from " + this.getTNR());
			document.loadDocumentLayout(this.getReportLayout());
		
			//Stamp each page. 
			log.debug("Stamping PDF");
			document.stamp(currentObject, relationship, parentObject, sourceObject, toObject, fromObject, fileObj); 
		
			//Finally save the document.
			log.debug("Saving stamped PDF to temp location");
			document.saveCompletedPDF(destinationPDFFilePath);
			
			// A failure to close is logged but not thrown, because the output file has already
			// been saved.
			try {
				document.closePDF();
			} catch (drApplicationException ex) {
				log.debug("Problem occured closing PDF document object");
				//lets not throw, the PDF has already been saved. 
			}
		} catch (drApplicationException ex) {
			throw ex;
		} catch (Exception e) {
			throw new drApplicationException("Problem occured running Create Queue Object: " + e.getMessage(),e);  
		} finally {
			if (this.getUseShadowAgent()) {
				//Even if things did not work. Set the context back to the original state. 
	    		this.drContext().PopContext();
			}
		}
	}	
	
	protected String stampPDF(PdfDocument documentToStamp, String sourceFilePath, drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject, drFile fileObj) throws drApplicationException {
		// Works on an already open PdfDocument. The stamped result is saved to a free name next to
		// sourceFilePath, and that path is returned.
		drPdfReportDocument document = new drPdfReportDocument(this, sourceFilePath, documentToStamp);
		
		log.debug("Loading stamping layout from " + this.getTNR());
		document.loadDocumentLayout(this.getReportLayout());
		
		//Stamp each page. 
		log.debug("Stamping PDF");
		document.stamp(currentObject, relationship, parentObject, sourceObject, toObject, fromObject, fileObj); 
	
		//Finally save the document.
		log.debug("Saving stamped PDF to temp location");
		
		//double check the file name is valid and available. 
		File file = new File(sourceFilePath);
		String filePath = this.checkFileName(file.getParent(), file.getName());
		
		document.saveCompletedPDF(filePath);
		
		return filePath;
	}
	
	
	//If the file name is already taken, appends _1, _2 and onwards before the extension until it is unique.
	private String checkFileName(String directoryName, String fileName) throws drApplicationException {
		//clean the directory and file name, the directory should have a 
		/// on the end of the string and should not have any illegal characters. 
		directoryName = drUsefulFunctions.cleanDirectory(directoryName);
		fileName = drUsefulFunctions.cleanFileName(fileName);
		
		//we want to ensure we have the correct file path format, again handled by cleanDirectory
		String filePath = drUsefulFunctions.combineFilePaths(directoryName, fileName);
		
		File fileObj = new File(filePath);
		
		//if the file exists lets append a number on the end of the file name and continue
		if (fileObj.exists()) {
			String fileExtension = drUsefulFunctions.getFileExtension(fileName);
			
			//set the counter to 1 as it would be silly to use our first one based on 0.
			int counter = 1; 
			// The counter rises until an unused name is found. For example, report.pdf becomes
			// report_1.pdf, then report_2.pdf. The suffix is always built from the base name, so
			// suffixes do not accumulate.
			while (fileObj.exists()) {
				String newFileName = drUsefulFunctions.removeExtention(fileName);
				newFileName = newFileName + "_" + Integer.toString(counter) + fileExtension; 
				String newFilePath = drUsefulFunctions.combineFilePaths(directoryName, newFileName);
								
				fileObj = new File(newFilePath);				
				
				counter++;
			}
			
			// When a suffix was needed, the path comes from File.getPath and not from
			// combineFilePaths.
			return fileObj.getPath();
		} else {
			//return the file path no modifications required. 
			return filePath;
		}
	}
	
	
	protected drRelationshipObjects getDerivedOutputRelationshipObjects(drBusinessObject currentObject) throws drApplicationException {
		//We only need to populate this list once and only if the object id has changed
		//or this is the first time the derivedOutputRelationshipList has been populated.
		if (this.derivedOutputRelationshipObjects == null || !currentObject.getObjectID().equals(this.getDerivedOutputRelationshipsForObject())) {
			String typeName = "";  
			try {
				// Each comma-separated symbolic name is resolved through getDerivedOutputTypes, and
				// the type names are joined into one comma-separated type pattern.
				typeName = String.join(",", this.getDerivedOutputTypes());
			} catch (drApplicationException ex) {
				throw new drApplicationException("Failed to get the symbolic name from " + this.getDerivedOutputTypeSymbolicName() + ". Error: " + ex.getMessage() ,ex); 
			} 
			
			String relationshipName = this.getDerivedOutputRelationshipName();
			try {
		
				this.derivedOutputRelationshipObjects = currentObject.getRelatedBusinessObjects(typeName, relationshipName, "", "", true, true, "", "");
				this.setDerivedOutputRelationshipsForObject(currentObject.getObjectID());
			} catch (MatrixException ex) {
				throw new drApplicationException("Failed to get the related derived output objects from " + currentObject.getTNR() + ". Error: " + ex.getMessage() ,ex);
			}
			
			// A null query result is replaced with an empty list, so callers can iterate without a
			// null check and the result is still cached.
			if (this.derivedOutputRelationshipObjects == null)
				this.derivedOutputRelationshipObjects = new drRelationshipObjects(); 
		}
		
		return this.derivedOutputRelationshipObjects;
	} 
	
    protected drBusinessObject retrieveDerivedOutputObject(String fileName, drBusinessObject currentObject) throws drApplicationException {
    	//Checks the connected derived output objects and returns the first one whose description is blank or
    	//matches the file name and which manages at least one PDF file.
    	
    	drBusinessObject drDerivedOutputObj = null; 
    	//Could be user errors. Lets just check first off for null and set it to empty. 
    	if (fileName == null)
    		fileName = "";
    	
    	for (drRelationshipObject relationshipObject : this.getDerivedOutputRelationshipObjects(currentObject)) {
			// drDerivedOutputObj is overwritten on every pass, but only an object that passed both
			// checks is returned. When the loop finishes without a match, null is returned rather
			// than the last object checked.
			drDerivedOutputObj =  relationshipObject.getTargetBusinessObject();
			
			log.debug("checking " + drDerivedOutputObj.getTNR());
			
			//the description must be blank or match the file name, unless no file name was given. 
 			if (drDerivedOutputObj.getDescription().isEmpty() || fileName.isEmpty() || fileName.equalsIgnoreCase(drDerivedOutputObj.getDescription())) {
 				//Lets check to see if the found object manages any PDF files. 
 				//if not, lets continue and find one that does. 
 				drFiles derivedOutputFiles = drDerivedOutputObj.getFiles().getFilesWithExtension("pdf");
 				
 				//return the drDerivedOutputObject.
 				if (derivedOutputFiles != null && !derivedOutputFiles.isEmpty()) {
 					return drDerivedOutputObj; 
 				} else {
 					log.debug(drDerivedOutputObj.getTNR() + " does not manage any pdf files");
 				}
 			} else {
 				log.debug("Description is not either blank or matches file name " + fileName + ". " + drDerivedOutputObj.getTNR() + " descrption = " + drDerivedOutputObj.getDescription());
 			}
 		}
    	
    	//if we could not find one we care about just return null. 
    	return null;
    } 
}
