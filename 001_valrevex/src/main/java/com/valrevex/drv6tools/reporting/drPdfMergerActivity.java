/*
 * Gathers the PDFs among the shared tools object's returned files. It can reorder them by file
 * name through a configured JPO, stamps each one through a related stamper activity, and puts a
 * header page from a related report activity in front. It then merges them into one PDF in the
 * temp directory, returns that file, and can check it into newly created business objects. The
 * entry list is the shared state: the collect, sort and stamp steps rewrite it, the header page
 * goes in at index 0, and the merge reads it in its final order. Related activities, helpers and
 * the settings map are fetched lazily and kept in fields.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.activities.drCopyValuesActivity;
import com.valrevex.drv6tools.activities.drCreateObjectActivity;
import com.valrevex.drv6tools.activities.drToolsActivityObject;
import com.valrevex.drv6tools.cache.drCache;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drBusinessObjects;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.drReturnFile;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drToolsRunOnObjects;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.valrevex.drv6tools.drlToolsEnoviaObject;
import com.gnostice.pdfone.PDFOne;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.JPO;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Runs as a tools activity; the merge happens only in the multi-object runActions, and only after
 * the base activity returns Ok.
 */
public class drPdfMergerActivity extends drToolsActivityObject{
	/**
	 * Report activity cached by getDependantReportActivity; it stays null when none is related, so
	 * the lookup is repeated on each call in that case.
	 */
	private drPdfReportActivity pdfMergerTableOfContent=null;
	/**
	 * Stamper activity cached by getDependantStamperActivity; like the report field, it stays null
	 * and is looked up again when nothing is related.
	 */
	private drPdfStamperActivity pdfStamper=null;
	
	/**
	 * Built lazily with this activity as owner; in this class it only resolves the FILENAME value
	 * in calculateFileName.
	 */
	private com.valrevex.drv6tools.activities.drCopyValuesActivity copyValuesActivityObject;
	/**
	 * Built lazily; its relationships decide whether the merged PDF is checked in, and it creates
	 * the objects that receive it.
	 */
	private com.valrevex.drv6tools.activities.drCreateObjectActivity createObjectActivityObject;

	/**
	 * Entries to merge, in merge order: filled from returned PDF files, reordered by sorting,
	 * given stamped paths, then prefixed with the header page.
	 */
	private drPdfReportTableOfContentObjectDataList objects;
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.PDFMergerActivity");
	public static String ATTRIBUTE_NAME_DRL_FILE_NAME = drConstants.getValue("drV6Tools.attribute.drlFileName");
	public static String ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_OBJECT_USES_COMMON_DOCUMENT_MODEL = drConstants.getValue("drV6Tools.attribute.drlDerivedOutputObjectUsesCommonDocumentModel");
	public static String ATTRIBUTE_NAME_DRL_VIEW_FILE_FORMAT = drConstants.getValue("drV6Tools.attribute.drlViewFileFormat");
	/**
	 * Attribute parsed into settingsValueMap; the three SORT_PDF_* keys below are looked up in
	 * that map.
	 */
	public static String ATTRIBUTE_NAME_SETTINGS = drConstants.getValue("drV6Tools.attribute.drlSettings");
	public static String SETTING_NAME_SORT_PDF_USING_JPO = "SORT_PDF_USING_JPO";
	public static String SETTING_NAME_SORT_PDF_JPO_PROGRAM = "SORT_PDF_JPO_PROGRAM";
	public static String SETTING_NAME_SORT_PDF_JPO_METHOD = "SORT_PDF_JPO_METHOD";
	/**
	 * Filled on the first call to getSettingsValueMap and never refreshed, so later attribute
	 * changes are not seen by this instance.
	 */
	private HashMap<String, String> settingsValueMap;

	//Activate the PDFOne library
	static {
		// Runs once when the class is loaded, before any PdfDocument in this class is created.
		PDFOne.activate("PDFONE_ACTIVATION_KEY", "PDFONE_ACTIVATION_CODE");
	}

	public drPdfMergerActivity(drlToolsEnoviaObject drToolsEnoviaObject,drBusinessObject drBusObj) {
		super(drToolsEnoviaObject,drBusObj);
	}
	
	public drPdfMergerActivity(drlToolsEnoviaObject drToolsEnoviaObject,BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException,drApplicationException{
		super(drToolsEnoviaObject,businessObjectWithSelect);
	}
	
	public drPdfMergerActivity(drlToolsEnoviaObject drToolsEnoviaObject,String objectID) throws MatrixException{
		super(drToolsEnoviaObject,objectID);
	}
	
	public drPdfMergerActivity(drlToolsEnoviaObject drToolsEnoviaObject, String type, String name, String revision, String vault) throws MatrixException {
		super(drToolsEnoviaObject,type, name, revision, vault);
	}
	
	/**
	 * Instantiates a new pdf merger activity object.
	 *
	 * @param drToolsEnoviaObject the drl tools enovia object
	 */
	public drPdfMergerActivity(drlToolsEnoviaObject drToolsEnoviaObject) {
		super(drToolsEnoviaObject);
	}
	
	drCopyValuesActivity getCopyValuesActivityObject() {
		if (copyValuesActivityObject == null)
			copyValuesActivityObject = new drCopyValuesActivity(drToolsEnoviaObject(),this);
		return copyValuesActivityObject;
	}
	
	drCreateObjectActivity getCreateObjectActivityObject() {
		if (createObjectActivityObject == null)
			createObjectActivityObject = new drCreateObjectActivity(drToolsEnoviaObject(),this);
		return createObjectActivityObject;
	}
	
	
	/**
	 * The merged file is checked into new objects only when this returns true.
	 */
	boolean useCreateObjectActivity() throws drApplicationException{
		return (getCreateObjectActivityObject().hasCreateObjectRelationships());
	}

	
	String getFileName() throws drApplicationException {
		return this.getValueAsString(ATTRIBUTE_NAME_DRL_FILE_NAME);
	}
	
	boolean getDerivedOutputObjectUsesCommonDocumentModel()throws drApplicationException {
		return this.getValueAsBoolean(ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_OBJECT_USES_COMMON_DOCUMENT_MODEL);
	}
	
	String getViewFileFormat() throws drApplicationException {
		return this.getValueAsString(ATTRIBUTE_NAME_DRL_VIEW_FILE_FORMAT);
	}
	
	/**
	 * Never returns null: it creates an empty list on first use, so callers can add to it
	 * directly.
	 */
	drPdfReportTableOfContentObjectDataList getObjects() {
		if(objects == null)
			objects = new drPdfReportTableOfContentObjectDataList();
		return objects;
	}
	
	void setObjects(drPdfReportTableOfContentObjectDataList objects) {
		this.objects = objects;
	}
	/**
	 * Single-object runs only delegate to the base class; no merge is done on this path.
	 */
	@Override
	public drlToolsActivityReturnTypesEnum runActions(drToolsRunOnObject runOnObject) throws MatrixException, drApplicationException {
		return super.runActions(runOnObject);
	}
	
	
	/**
	 * Gets the settings value map.
	 *
	 * @return the settings value map
	 * @throws drApplicationException the drl application exception
	 */
	public HashMap<String, String> getSettingsValueMap() throws drApplicationException {
    	if ( settingsValueMap == null) 
    		settingsValueMap = getValueAsHashMap(ATTRIBUTE_NAME_SETTINGS);
		return settingsValueMap;
	}
	
	public boolean isSortingEnabled() throws drApplicationException {
		boolean value = false;
    	// A missing key gives false, and so does any value other than "true" ignoring case, for
    	// example "yes" or "1".
    	if ( getSettingsValueMap().containsKey(SETTING_NAME_SORT_PDF_USING_JPO))
    		value = Boolean.parseBoolean(getSettingsValueMap().get(SETTING_NAME_SORT_PDF_USING_JPO));
    	return value;
	}
	
	public String getSortingProgramName() throws drApplicationException {
		// Returns an empty string when the key is absent; whatever is returned is passed to
		// JPO.invoke as the program name.
		String value = "";
    	if ( getSettingsValueMap().containsKey(SETTING_NAME_SORT_PDF_JPO_PROGRAM))
    		value = getSettingsValueMap().get(SETTING_NAME_SORT_PDF_JPO_PROGRAM);
    	return value;
	}
	
	public String getSortingMethodName() throws drApplicationException {
		String value = "";
    	if ( getSettingsValueMap().containsKey(SETTING_NAME_SORT_PDF_JPO_METHOD))
    		value = getSettingsValueMap().get(SETTING_NAME_SORT_PDF_JPO_METHOD);
    	return value;
	}


	@Override
	public drlToolsActivityReturnTypesEnum runActions(drToolsRunOnObjects runOnObjects) throws MatrixException, drApplicationException {
		// Base actions must succeed first; any other return code is passed back without merging.
		drlToolsActivityReturnTypesEnum retCode = super.runActions(runOnObjects);
		if (retCode != drlToolsActivityReturnTypesEnum.Ok)
			return retCode;
		
		// Only the first run-on object supplies the context objects; the PDFs themselves come from
		// the shared return files, not from runOnObjects.
		drToolsRunOnObject runOnObject =runOnObjects.get(0);
		mergePdfs(runOnObject.getSourceObject(),runOnObject.getParentObject(),runOnObject.getCurrentObject(),runOnObject.getRelationship(),runOnObject.getToObject(),runOnObject.getFromObject());
		return drlToolsActivityReturnTypesEnum.Ok;
	}

	private void mergePdfs(	drBusinessObject sourceObject,drBusinessObject parentObject,
			 				drBusinessObject currentObject,drRelationshipObject relationship,
			 				drBusinessObject toObject,drBusinessObject fromObject)throws drApplicationException{
		
		log.debug("getting list of returned info from export util");
		// Passed to calculateFileName and on to parseText; the loop below sets FILE_NAME for each
		// PDF, so it ends up holding the last one's name.
		HashMap<String,String> specialMappingValues = new HashMap<String,String>();
		// Matches are removed after the loop rather than inside the for-each over the same
		// return-file collection.
		ArrayList<drReturnFile> removeReturnFiles = new ArrayList<drReturnFile>();
		
		for (drReturnFile returnFile : super.drToolsEnoviaObject().getReturnFiles()) {
			// The extension test ignores case, so both "PDF" and "pdf" qualify; other files stay
			// in the return list untouched.
			if (returnFile.getFileExtension().equalsIgnoreCase("pdf")) {
	    		removeReturnFiles.add(returnFile);
	    		getObjects().add(new drPdfReportTableOfContentObjectData(returnFile));
	        }
		}
		
		if (isSortingEnabled()) {
			try {
				StringList sFileList = new StringList();
				// Keyed by file name; PDFs with the same name are kept in their original order and
				// handed out one at a time when the sorted list is mapped back.
				Map mFileMap = new HashMap();
				for (drPdfReportTableOfContentObjectData objectData : getObjects()) {
					sFileList.add(objectData.getFileName());
					if (!mFileMap.containsKey(objectData.getFileName()))
						mFileMap.put(objectData.getFileName(), new ArrayList<drPdfReportTableOfContentObjectData>());
					((ArrayList<drPdfReportTableOfContentObjectData>)mFileMap.get(objectData.getFileName())).add(objectData);
				}
				log.debug("Before sorting the list of file names" + sFileList);
				// The JPO receives the packed name list and its result is cast to StringList.
				// Names are then mapped back through mFileMap: for example, [b, a, b] sorted to
				// [a, b, b] gives the a entry, then the first b, then the second b.
				StringList sSortedList = (StringList)JPO.invoke(drContext().context,getSortingProgramName(),null,getSortingMethodName(),JPO.packArgs(sFileList),StringList.class);
				// Cleared only after the JPO call returns, so a failed invocation leaves the list
				// as it was.
				getObjects().clear();
				log.debug("after sorting the list of file names" + sSortedList);
				for (String sFileName : sSortedList)
				{
					ArrayList<drPdfReportTableOfContentObjectData> sameNameList = (ArrayList<drPdfReportTableOfContentObjectData>)mFileMap.get(sFileName);
					getObjects().add((sameNameList == null || sameNameList.isEmpty()) ? null : sameNameList.remove(0));
				}
			}catch (Exception e) 
			{
				e.printStackTrace();
				// Any failure in the sort block, including a cast of the JPO result, is rethrown
				// naming the configured program and method.
				throw new drApplicationException("Failed to sort filenames using JPO " + getSortingProgramName() + "method " + getSortingMethodName());
			}
		}
		
		// PDFs that will be merged are taken out of the return files, so only the merged PDF is
		// returned in their place.
		for (drReturnFile returnFile : removeReturnFiles) {
			drToolsEnoviaObject().getReturnFiles().remove(returnFile);
		}
		
		// First pass: loads each PDF, records its page count, stamps it, and puts the stamped path
		// in place of the entry's path for the merge pass.
		for (drPdfReportTableOfContentObjectData objectData : getObjects()) {
			PdfDocument doc = new PdfDocument();
			try {				
				File file = new File(objectData.getFilePath());
				specialMappingValues.put("FILE_NAME", file.getName());
				log.debug("loading pdf doc " + file.getName());
				doc.load(file);
				log.debug("setting " + file.getName() + " page count = " + doc.getPageCount());
				// The page count comes from the unstamped document and is stored on the entry that
				// is later handed to the report activity.
				objectData.setPageCount(doc.getPageCount());
				String newFilePath = stampPdf(objectData, currentObject, doc);
				objectData.setFilePath(newFilePath);
			} catch (IOException ex) {
				log.error("Problem occured loaded file " + objectData.getFilePath() + ". Error: " + ex.getMessage() );
				throw new drApplicationException("Problem occured loaded file " + objectData.getFilePath() + ". Error: " + ex.getMessage(),ex);
			} catch (PdfException ex) {
				log.error("Problem occured loaded file " + objectData.getFilePath() + ". Error: " + ex.getMessage() );
				throw new drApplicationException("Problem occured loaded file " + objectData.getFilePath() + ". Error: " + ex.getMessage(),ex);
			} catch (drApplicationException ex) {
				// Rethrown as is, so the stamper's message is not wrapped by the generic handler
				// below.
				throw ex;
			} catch (Exception ex) {
				log.error(ex.getMessage() );
				throw new drApplicationException("Problem occured loaded file " + objectData.getFilePath() + ". Error: " + ex.getMessage(),ex);
			}finally {
				// Runs whether or not stamping succeeded; close failures are only logged, so they
				// do not replace an exception already thrown.
				try {
					doc.close();
					doc=null;
				} catch (IOException ex) {
					log.error("Failed to close doc. Error: " + ex.getMessage() );
				} catch (PdfException ex) {
					log.error("Failed to close doc. Error: " + ex.getMessage() );
				}
			}
		}
		
		// Built after stamping, so the report activity sees the final order and page counts;
		// inserting at index 0 makes the header merge first.
		drPdfReportTableOfContentObjectData headerPage = getHeaderPage(getObjects(),sourceObject,parentObject,currentObject,relationship,toObject,fromObject);
		if(headerPage!=null) {
			getObjects().add(0,headerPage);
		}
		
		// Second pass: reopens every entry by its possibly stamped path, and all these documents
		// stay open until the merged file is saved.
		ArrayList<PdfDocument> listToMerge =new ArrayList<PdfDocument>();
		
		for (drPdfReportTableOfContentObjectData objectData : getObjects()) {
			PdfDocument doc = new PdfDocument();
			try {
				log.debug("adding pdf to merge list: " + objectData.getFilePath() + " " );
				doc.load(objectData.getFilePath());
				listToMerge.add(doc);
			} catch (IOException ex) {
				log.error(ex.getMessage());
				throw new drApplicationException(ex.getMessage(),ex);
			} catch (PdfException ex) {
				log.error(ex.getMessage());
				throw new drApplicationException(ex.getMessage(),ex);
			}
		}
		
		String directory = drContext().getTempDirectory();
		String fileName = calculateFileName(sourceObject,parentObject,currentObject,relationship,toObject,fromObject,specialMappingValues);
		String filePath = drUsefulFunctions.combineFilePaths(directory, fileName);
		try {
			PdfDocument doc = new PdfDocument();
			log.debug("merging " + Integer.toString(listToMerge.size()) + " pdfs");
			doc.merge(listToMerge);
			// If filePath already exists, the merge is saved under another name and moved onto
			// filePath once the inputs are closed.
			String targetFilePath =  checkTargetFileName(filePath);
			log.debug("saving merged pdf " + filePath);
			doc.save(targetFilePath);
			doc.close();
			doc=null;
			// Inputs are closed only after the merged document is saved; a failed close is logged
			// and the remaining ones are still closed.
			for (PdfDocument pdfDocument :  listToMerge){
	        	 try {
	        		 pdfDocument.close();
	        		 pdfDocument=null;
	        	} catch (IOException ex) {
	        		log.error("Failed to close doc. Error: " + ex.getMessage() );
	        	} catch (PdfException ex) {
	        		log.error("Failed to close doc. Error: " + ex.getMessage() );
	        	}
			}
			listToMerge.clear();
			listToMerge=null;
			renameTargetFileNameToOrginal(targetFilePath,filePath);
			log.debug("returning merged pdf " + fileName);
			// Registered under filePath, the final name, not the temporary target path.
			drToolsEnoviaObject().addReturnFile(fileName,filePath, "pdf");
		} catch (IOException ex) {
			log.error(ex.getMessage());
			throw new drApplicationException(ex.getMessage(),ex);
		} catch (PdfException ex) {
			log.error(ex.getMessage());
			throw new drApplicationException(ex.getMessage(),ex);
		} 

		if(useCreateObjectActivity()) {
			log.debug("creating object to save pdf file to");
			drBusinessObjects businessObjects = getCreateObjectActivityObject().createObject( sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
			if(businessObjects!=null && !businessObjects.isEmpty()) {
				for (drBusinessObject businessObject : businessObjects) {
					// The same merged file is checked into each created object; CheckIn receives
					// its name and parent folder separately.
					File fileObj = new File(filePath);
					log.debug("checking file " + fileObj.getName() + " into business object " + businessObject.getTNR());
			    	 try {
			    		 businessObject.CheckIn(fileObj.getName(),
											   fileObj.getParent(),
											   getViewFileFormat(),
											   true,
											   true,
											   businessObject.getPolicyStore(),
											   getDerivedOutputObjectUsesCommonDocumentModel(),
											   "");
					} catch (MatrixException ex) {
			    		throw new drApplicationException("Problem occured checking in merged pdf: " + ex.getMessage(),ex);
					}
				}
			}else {
				// Getting no created objects is logged, not thrown, so the already returned merged
				// PDF stands.
				log.error("Failed to recieve any created objects to save pdf file to");
			}
		}
	}
	
	/**
	 * Does nothing when either path is null, the paths match ignoring case, or the temporary file
	 * is gone; otherwise it deletes any file at the original path and renames the temporary file
	 * onto it.
	 */
	void renameTargetFileNameToOrginal(String usedTargetFilePath,String originalFilePath) {
		if(usedTargetFilePath!=null && originalFilePath!=null) {
			if(!usedTargetFilePath.equalsIgnoreCase(originalFilePath)) {
				File newFile = new File(usedTargetFilePath);
				if(newFile.exists()) {
					File orgFile = new File(originalFilePath);
					if(orgFile.exists()) {
						orgFile.delete();
					}
					newFile.renameTo(orgFile);
				}
			}
		}
	}
	
	/**
	 * Returns filePath unchanged when nothing is there. Otherwise it appends _out.pdf, so
	 * /tmp/x.pdf becomes /tmp/x.pdf_out.pdf, and deletes any older file already at that name.
	 */
	String checkTargetFileName(String filePath) {	
		File file = new File(filePath);
		if (file.exists()){
			//File exists already so you need to adjust the file name
			filePath=filePath + "_out.pdf";
			file = new File(filePath);
			if (file.exists()){
				file.delete();
			}
		}
		return filePath;
	}
	
	/**
	 * Picks the first non-empty source in this order: the FILENAME copy value; the value of the
	 * attribute named by the file-name setting on currentObject, else that setting's text;
	 * currentObject's TNR joined by spaces, else this activity's name.
	 */
	String calculateFileName(drBusinessObject sourceObject,drBusinessObject parentObject,
			 				 drBusinessObject currentObject,drRelationshipObject relationship,
			 				 drBusinessObject toObject,drBusinessObject fromObject,
			 				 HashMap<String, String> specialMappingValues)throws drApplicationException{
		String fileName = "";
		String fileExtension  = ".pdf";
		
		 fileName = getCopyValuesActivityObject().CopyValues("FILENAME",
				 											 sourceObject,parentObject,
				 											 currentObject,relationship,
				 											 toObject,
				 											 fromObject);
    	if ((fileName==null || fileName.isEmpty()) && 
    		(getFileName()!=null && !getFileName().isEmpty())) {
     		if (currentObject!=null && currentObject.HasAttribute(getFileName()))
     			fileName = currentObject.getValue(getFileName());
     		else
     			fileName = getFileName();
     	}
    	if (fileName==null || fileName.isEmpty()) { 
    		if (currentObject!=null)
    			fileName = currentObject.getTNR(" ");
    		else
    			fileName=this.getName();
    	}
    	
 		//Set the filename
		fileName = drContext().parseText(fileName,sourceObject,parentObject,currentObject,relationship,toObject,fromObject,specialMappingValues);
		fileName = drUsefulFunctions.cleanFileName(fileName);
		// The extension check ignores case: "Report.PDF" is kept as it is, while "Report" becomes
		// "Report.pdf".
		if(!fileName.toLowerCase().endsWith(fileExtension.toLowerCase())) {
			fileName = fileName + fileExtension;
		}
		return fileName;
	}
	
	/**
	 * Queries drCache for objects of the report type over the dependant settings relationship and
	 * wraps the first whose to-object type matches.
	 */
	drPdfReportActivity getDependantReportActivity()throws drApplicationException{
		if (pdfMergerTableOfContent!=null ) return pdfMergerTableOfContent;
		try {
	        drRelationshipObjects relatedObjects = drCache.getInstance().getRelatedBusinessObjects(drContext(),
	    													this.getObjectID(),
	    													drPdfReportActivity.DRLTOOLS_CODE_TYPE_NAME,
	    													"DRLTools Dependant Settings Relationship");
		    for(drRelationshipObject relationshipObject : relatedObjects) {
		        drBusinessObject busObject = relationshipObject.getToObject();
		        if(busObject.getType().equals(drPdfReportActivity.DRLTOOLS_CODE_TYPE_NAME)) {
		        	pdfMergerTableOfContent = new drPdfReportActivity(drToolsEnoviaObject(),busObject);
		        	break;
		        }
		    }
		} catch (MatrixException ex) {
			log.error("Unable to fetch dependant pdf report activity. Error: " + ex.getMessage() );
		    throw new drApplicationException("Unable to fetch dependant report activity. Error: " + ex.getMessage(),ex);
		}
		return pdfMergerTableOfContent;
	}
	
	/**
	 * Wraps the first related object returned; the stamper type is used only as the filter passed
	 * to the cache query.
	 */
	drPdfStamperActivity getDependantStamperActivity()throws drApplicationException{
		if (pdfStamper!=null ) return pdfStamper;
		try {
	        drRelationshipObjects relatedObjects = drCache.getInstance().getRelatedBusinessObjects(drContext(),
	    													this.getObjectID(),
	    													drPdfStamperActivity.DRLTOOLS_CODE_TYPE_NAME,
	    													"DRLTools Dependant Settings Relationship");
		    for(drRelationshipObject relationshipObject : relatedObjects) {
		        drBusinessObject busObject = relationshipObject.getToObject();
		        pdfStamper = new drPdfStamperActivity(drToolsEnoviaObject(),busObject);
		        break;
		    }
		} catch (MatrixException ex) {
			log.error("Unable to fetch dependant pdf stamper activity. Error: " + ex.getMessage() );
		    throw new drApplicationException("Unable to fetch related stamper activity. Error: " + ex.getMessage(),ex);
		}
		return pdfStamper;
	}
	
	/**
	 * Returns the stamped file's path, which is registered for cleanup, or the unchanged path when
	 * no stamper is related.
	 */
	String stampPdf(drPdfReportTableOfContentObjectData objectData,							
							drBusinessObject currentObject,
							PdfDocument docToStamp)throws drApplicationException{
		
			if (getDependantStamperActivity()!=null) {
				try {
					log.debug("Stamping PDF using " + getDependantStamperActivity().getTNR());
					// The caller's current object is passed as parent, the entry's own business
					// object as current, and the version object as the to-object.
					drBusinessObject parentObject=currentObject;
					currentObject=new drBusinessObject(drContext(), objectData.getBusinessObjectID());
					drBusinessObject sourceObject = null;
					drBusinessObject toObject = new drBusinessObject(drContext(), objectData.getVersionObjectID());;
					drBusinessObject.drFile fileObj = null;
					// The file record is looked up by original file name, first on the file-source
					// object and then on the entry's business object; it stays null if neither has
					// it.
					if(objectData.getFileSourceObjectID()!=null && !objectData.getFileSourceObjectID().isEmpty()) {
						sourceObject = new drBusinessObject(drContext(), objectData.getFileSourceObjectID());
						fileObj = sourceObject.getFiles().getFileByName(objectData.getOriginalFileName());
					}
					if(fileObj==null) {
						if(currentObject!=null && objectData.getBusinessObjectID()!=null && !objectData.getBusinessObjectID().isEmpty()) {
							fileObj = currentObject.getFiles().getFileByName(objectData.getOriginalFileName());
						}
					}
					
					String newFilePath = getDependantStamperActivity().stampPDF(docToStamp,
			 				 																objectData.getFilePath(),
																			 				sourceObject,
																			 				parentObject,
																			 				currentObject,
																			 				null,
																			 				toObject,
																			 				null, 
																			 				fileObj);
	
					drToolsEnoviaObject().addFileOrFolderForCleanup(newFilePath);
					return newFilePath;
				} catch (MatrixException ex) {
					log.error("Error creating business objects. Error " + ex.getMessage());
					throw new drApplicationException("Error creating business objects. Error " + ex.getMessage(),ex);
				} catch (drApplicationException ex) {
					log.error("Unable to stamp Pdf " + ex.getMessage());
					throw ex;
				}
			}else{
				log.debug("Not stamping PDF as no " + drPdfStamperActivity.DRLTOOLS_CODE_TYPE_NAME + " defined");
				return objectData.getFilePath();
			}
	}
	
	
	/**
	 * Hands the current entry list to the report activity, which writes a PDF. That file is
	 * removed from the return files and scheduled for cleanup, because it is only merged and not
	 * returned.
	 */
	drPdfReportTableOfContentObjectData getHeaderPage(drPdfReportTableOfContentObjectDataList dataToMerge,
			drBusinessObject sourceObject,drBusinessObject parentObject,drBusinessObject currentObject,
			drRelationshipObject relationship,drBusinessObject toObject,drBusinessObject fromObject)throws drApplicationException{
		drPdfReportTableOfContentObjectData headerPage = null;
		drPdfReportActivity reportActivity = getDependantReportActivity();
		if (reportActivity!=null) {
			log.debug("Adding header page using " + reportActivity.getTNR());
			reportActivity.setObjectDataList(getObjects());
			String filePath = reportActivity.createPDFReport(sourceObject,parentObject,currentObject,relationship,toObject,fromObject);
			if(filePath!=null && !filePath.isEmpty()) {
				File fileObj = new File(filePath);
				if (!fileObj.exists()) {
					// A reported path that does not exist is an error, while a null or empty path
					// simply means there is no header page.
					throw new drApplicationException("Failed to find expected PDF header page at " + filePath);
				}
				
				headerPage = new drPdfReportTableOfContentObjectData(fileObj.getName(),filePath, "pdf");
				drToolsEnoviaObject().removeReturnFile(filePath);
				drToolsEnoviaObject().addFileOrFolderForCleanup(filePath);
			}
		}else {
			log.debug("Not creating header PDF as no " + drPdfReportActivity.DRLTOOLS_CODE_TYPE_NAME + " defined");
		}
		return headerPage;
	}
}
