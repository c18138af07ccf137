/*
 * Runs an Excel report activity: runActions hands the run's objects to createXLReport. That method
 * feeds copy-values output into the context's lookup values, loads the report layout attribute
 * into a drXLReportWorkbook and writes the data. It then picks a file name, saves the workbook
 * into the context's temp directory and registers it as a return file. Afterwards the workbook's
 * template file is deleted when it is not the output file itself. The current object and the
 * copy-values helper are created lazily and cached on the instance.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.activities.drCopyValuesActivity;
import com.valrevex.drv6tools.activities.drToolsActivityObject;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.io.File;
import java.util.HashMap;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drXLReportActivity extends drToolsActivityObject {
	
	/**
	 * Created on first use by getCopyValuesActivityObject and reused both for lookup values and
	 * for the FILENAME value.
	 */
	private drCopyValuesActivity copyValuesActivityObject;
	private drBusinessObject currentObject;
	private String currentObjectID = "";
	private HashMap<String,File> copiedOutFiles;	
	/**
	 * Names read from drConstants when the class loads.
	 */
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.ExcelReportActivity");
	public static String ATTRIBUTE_NAME_DRL_FILE_NAME = drConstants.getValue("drV6Tools.attribute.drlFileName");
	public static String ATTRIBUTE_NAME_DRL_REPORT_LAYOUT = drConstants.getValue("drV6Tools.attribute.drlReportLayout");

	public drXLReportActivity(drlToolsEnoviaObject drToolsEnoviaObject, BusinessObjectWithSelect businessObjectWithSelect)
			throws MatrixException, drApplicationException {
		super(drToolsEnoviaObject, businessObjectWithSelect);
	}
	
	public drXLReportActivity(drlToolsEnoviaObject drToolsEnoviaObject, drBusinessObject drBusObj) {
		super(drToolsEnoviaObject, drBusObj);
	}

	public drXLReportActivity(drlToolsEnoviaObject drToolsEnoviaObject, String type, String name, String revision,
			String vault) throws MatrixException {
		super(drToolsEnoviaObject, type, name, revision, vault);
	}

	public drXLReportActivity(drlToolsEnoviaObject drToolsEnoviaObject, String objectID) throws MatrixException {
		super(drToolsEnoviaObject, objectID);
	}

	public drXLReportActivity(drlToolsEnoviaObject drToolsEnoviaObject) {
		super(drToolsEnoviaObject);		
	}

	public drBusinessObject getCurrentObject() throws drApplicationException 
	{
		// Built from currentObjectID only when no object was set and the ID is non-empty;
		// otherwise the cached object is returned, which may be null.
		if (currentObject == null && getCurrentObjectID() != null && !getCurrentObjectID().isEmpty())
		{
			try 
			{
				this.currentObject = new drBusinessObject(drContext(), this.getCurrentObjectID());
			} catch (MatrixException ex) {
				throw new drApplicationException("Failed to create current object business object from id " + getCurrentObjectID() + " " + ex.getMessage() , ex);
			}
		}
		return currentObject;
	}


	public String getFileName() throws drApplicationException {
		return getValueAsString(ATTRIBUTE_NAME_DRL_FILE_NAME);
	}
	public String getReportLayout() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_REPORT_LAYOUT);
	}
	public void setReportLayout(String displayValue) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_REPORT_LAYOUT, displayValue);
	}

	protected drCopyValuesActivity getCopyValuesActivityObject() {
		if(copyValuesActivityObject==null) {
			copyValuesActivityObject= new drCopyValuesActivity(drToolsEnoviaObject(), this);
		}
		return copyValuesActivityObject;		
	}
	
	public HashMap<String, File> getCopiedOutFiles() {
		if(copiedOutFiles==null) {			
			copiedOutFiles = new HashMap<String,File>();
		}
		return copiedOutFiles;
	}

	public void setCopiedOutTemplateFiles(HashMap<String, File> copiedOutTemplates) {
		this.copiedOutFiles = copiedOutTemplates;
	}

	public void setCurrentObject(drBusinessObject currentObject) {
		this.currentObject = currentObject;
	}


	public String getCurrentObjectID() {return currentObjectID;}
	public void setCurrentObjectID(String currentObjectID) {this.currentObjectID = currentObjectID;}
	public String getTempDirectory() throws drApplicationException {return this.drContext().getTempDirectory();}



	@Override
	public drlToolsActivityReturnTypesEnum runActions(drToolsRunOnObject runOnObject) throws MatrixException, drApplicationException {
		// The report is produced before the inherited actions run, so a failure throws and skips
		// them.
		createXLReport(runOnObject.getSourceObject(),runOnObject.getParentObject(),runOnObject.getCurrentObject(),runOnObject.getRelationship(), runOnObject.getToObject(),runOnObject.getFromObject());		
		return super.runActions(runOnObject);
	}	

	public void createXLReport( drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
		try {
			drXLReportWorkbook document = new drXLReportWorkbook(this);
			
			// Lookup values are stored on the context before the layout is loaded and written.
			addCopyValuesToLookup(sourceObject, parentObject, currentObject, relationship, toObject, fromObject);		
			document.loadDocumentLayout(getReportLayout());		
			document.writeToExcel(currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
			String fileName = calculateFileName(sourceObject, parentObject, currentObject, relationship, toObject, fromObject); 
			String directory = getTempDirectory();
			String filePath = drUsefulFunctions.combineFilePaths(directory,fileName);
			// Auto-recalculation is set from the workbook's setting just before saving, so it
			// applies to the saved file.
			document.getExcelWorkbook().setAutoRecalc(document.isForceCellCalculationUpdate());
			// The returned path, not the computed one, is what gets registered and compared in
			// removeTemplateFile, so an override that returns another path redirects both.
			filePath = saveCompletedSpreadsheet(document, filePath);
			drToolsEnoviaObject().addReturnFile(fileName,filePath,"xlsx");
			removeTemplateFile(document, filePath);
		} catch (drApplicationException ex) {
			throw(ex);
		}		
	}
					

	protected void removeTemplateFile(drXLReportWorkbook document, String newFilePath) throws drApplicationException 
	{
		try {
			// Blank workbooks have no template file. Otherwise the template is deleted unless it
			// has the same absolute path as the saved report, because deleting it then would
			// delete the output.
			if(document.isBlankWorkbook()==false) {
				File newFile = new File(newFilePath);
				if(document.getTemplateObjectFile().getAbsolutePath().equals(newFile.getAbsolutePath())==false)
				{
					document.getTemplateObjectFile().delete();
				}
			}
		} catch (Exception e) {
			// Deletion problems are only logged at debug level, so cleanup never fails a report
			// that was already saved.
			log.debug("Problem occured deleting template file",e);
		}
	}


	protected String saveCompletedSpreadsheet(drXLReportWorkbook document, String filePath) throws drApplicationException {
		document.saveCompletedSpreadsheet(filePath);
		return filePath;
	}


	protected void addCopyValuesToLookup( drBusinessObject sourceObject,drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject ,drBusinessObject fromObject) throws drApplicationException {		
		HashMap<String, String> valuesFromCopyValues = new HashMap<String, String>();
		valuesFromCopyValues = this.getCopyValuesActivityObject().CopyValues(valuesFromCopyValues,sourceObject,parentObject,currentObject,relationship,toObject,fromObject);
		// setLookupValues is called only with a non-empty map, so an empty copy-values result
		// changes nothing through this method.
		if(valuesFromCopyValues!=null && valuesFromCopyValues.size()>0) {
			drContext().setLookupValues(valuesFromCopyValues);
		}
	}


	protected String calculateFileName( drBusinessObject sourceObject,drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject ,drBusinessObject fromObject) throws drApplicationException {
		String fileName ="";		
		// The first choice is the FILENAME value from copy values.
		fileName = this.getCopyValuesActivityObject().CopyValues("FILENAME", sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
		if((fileName==null || fileName.isEmpty()) && this.getFileName()!=null && !this.getFileName().isEmpty())
		{
			// If the drlFileName attribute holds the name of an attribute on the current object,
			// that attribute's value is used. Otherwise the attribute text is parsed as a template
			// against the run's objects.
			if(currentObject!=null && currentObject.HasAttribute(this.getFileName())) {
				fileName = currentObject.getValue(this.getFileName());
			}
			else
			{
				fileName = drContext().parseText(this.getFileName(),sourceObject,parentObject, currentObject,relationship,toObject,fromObject);
			}
		}	
		// Last fallback is the current object's getTNR value with a space separator, or the
		// activity's name when there is no current object.
		if(fileName==null || fileName.isEmpty()) {
			if(currentObject!=null) {
				fileName = currentObject.getTNR(" ");
			} else {
				fileName = this.getName();
			}
		}			
		// The check is case-insensitive: "Parts.CSV" keeps its name, while "Parts" becomes
		// "Parts.xlsx" and "Parts.txt" becomes "Parts.txt.xlsx".
		if(!fileName.toLowerCase().endsWith(".xlsx") && !fileName.toLowerCase().endsWith(".xls") && !fileName.toLowerCase().endsWith(".csv")) {
			fileName = fileName + ".xlsx";			
		}
		// Cleaning happens after the extension is added, so the extension also passes through
		// cleanFileName.
		fileName=drUsefulFunctions.cleanFileName(fileName);
		return fileName;
	}
	
}
