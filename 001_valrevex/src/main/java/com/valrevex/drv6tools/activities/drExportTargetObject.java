/*
 * Acts as the base for an export target that is itself a business object: it reads its own
 * attributes and a settings map to work out directory names, file names, sort flags and whether
 * each object gets its own file. Subclasses implement exportObjects and use the helpers here. The
 * file path is: getExportObjectsForCopyOutFiles walks the export tree and collects objects that
 * carry files, then copyOutExportFiles checks each file out into a directory from
 * calculateSubDirectoryForBusinessObjectExportFile. It renames the file to the name from
 * calculateFileNameForBusinessObjectExportFile and wraps the result in a drReturnFile. Names are
 * resolved through fallbacks: copy-values mapping, then an attribute on the object, then a parsed
 * template, then the object's own name. The settings map, temp directory and copy-values activity
 * are cached per instance on first use.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.cdm.drDocumentObject;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drStreamDescriptors;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.drReturnFile;
import com.valrevex.drv6tools.drlToolsEnoviaObject;
import com.valrevex.drv6tools.export.drlExportFile;
import com.valrevex.drv6tools.export.drlExportObject;
import com.valrevex.drv6tools.export.drlExportObjectList;
import com.valrevex.drv6tools.export.drlExportObjects;
import com.valrevex.drv6tools.export.drlExportRelationship;
import com.valrevex.drv6tools.export.drlExportRelationshipList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

/**
 * Subclasses must provide exportObjects. Set the parent activity before computing business-object
 * file names, because that calculation calls getParentActivity() whenever no other name source
 * yields a value.
 */
public abstract class drExportTargetObject extends drBusinessObject
{
	/**
	 * Set by every constructor except the context-only one. It is read only for the PowerBy
	 * file-name fallback.
	 */
	private drExportActivity parentActivity;

	/**
	 * The cast holds because every constructor passes a drlToolsEnoviaObject to the superclass as
	 * the context.
	 */
	public drlToolsEnoviaObject drToolsEnoviaObject(){ return (drlToolsEnoviaObject)drContext();}
	/**
	 * No object identity is given here, and parentActivity stays null until setParentActivity is
	 * called.
	 */
	public drExportTargetObject(drlToolsEnoviaObject drToolsEnoviaObject) {
		super(drToolsEnoviaObject);
	}
	
	/**
	 * These names are looked up from drConstants once, when the class loads. They are public
	 * non-final statics, so any code can reassign them for all instances.
	 */
	public  static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.ExportTarget");

	public static String ATTRIBUTE_NAME_DRL_IMPORT_XSL_SOURCE = drConstants.getValue("drV6Tools.attribute.drlImportXSLSource");
	public static String ATTRIBUTE_NAME_DRL_FILE_EXTENSION = drConstants.getValue("drV6Tools.attribute.drlFileExtension");
	public static String ATTRIBUTE_NAME_DRL_FILE_NAME = drConstants.getValue("drV6Tools.attribute.drlFileName");
	public static String ATTRIBUTE_NAME_DRL_DIRECTORY = drConstants.getValue("drV6Tools.attribute.drlDirectory");

	/**
	 * Holds the key/value settings that getSettingsValueMap parses. The keys it may contain are
	 * the SETTING_NAME_ constants below.
	 */
	public static String ATTRIBUTE_NAME_SETTINGS = drConstants.getValue("drV6Tools.attribute.drlSettings");

	// settings value names.
	public static String SETTING_NAME_ONE_OBJECT_PER_FILE = "ONE_OBJECT_PER_FILE";
	public static String SETTING_NAME_SORT_ATTRIBUTES = "SORT_ATTRIBUTES";
	public static String SETTING_NAME_SORT_RELATIONSHIPS = "SORT_RELATIONSHIPS";
	public static String SETTING_NAME_METADATA_FILE_NAME = "METADATA_FILE_NAME";
	public static String SETTING_NAME_FILE_SUB_DIRECTORY = "FILE_SUB_DIRECTORY";
	public static String SETTING_NAME_ZIP_FILE_NAME = "ZIP_FILE_NAME";
	/**
	 * Unlike the attributes above, this name is a literal and does not come from drConstants. It
	 * is read only in the PowerBy branch of the business-object file-name calculation.
	 */
	public static String ATTRIBUTE_NAME_STREAM_DESCRIPTORS = "StreamDescriptors";

	/**
	 * Built lazily by getCopyValuesActivityObject. Every directory and file-name calculation on
	 * this target then shares the same instance.
	 */
	private drCopyValuesActivity copyValuesActivityObject;
	/**
	 * Filled from the context by getTempDirectory.
	 */
	private String tempDir;
	public drExportTargetObject(
			drlToolsEnoviaObject drToolsEnoviaObject,
			drExportActivity parentActivity,
	        String type,
	        String name,
	        String revision,
	        String vault) throws MatrixException
	{
		super(drToolsEnoviaObject, type, name, revision , vault);
		this.parentActivity = parentActivity;
	}

	public drExportTargetObject(
			drlToolsEnoviaObject drToolsEnoviaObject,
			drExportActivity parentActivity,
	        String objectID) throws MatrixException
	{
		super(drToolsEnoviaObject,objectID);
		this.parentActivity = parentActivity;
	}

	public drExportTargetObject(
			drlToolsEnoviaObject drToolsEnoviaObject,
			drExportActivity parentActivity,
			BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException
	{
		super(drToolsEnoviaObject, businessObjectWithSelect);
		this.parentActivity = parentActivity;
	}

	public drExportTargetObject(
			drlToolsEnoviaObject drToolsEnoviaObject,
			drExportActivity parentActivity,
			drBusinessObject drBusObj)
	{
		super(drToolsEnoviaObject, drBusObj);
		this.parentActivity = parentActivity;
	}
	
	/**
	 * Created on first use, with this target passed as its owner, so the mapping values come from
	 * this export target.
	 */
	protected drCopyValuesActivity getCopyValuesActivityObject() {
		if(copyValuesActivityObject == null) {
			copyValuesActivityObject = new drCopyValuesActivity(drToolsEnoviaObject(), this);
		}
		return copyValuesActivityObject;
	}
	
	/**
	 * Only a non-empty value is cached. If the context returns null or an empty string, the
	 * context is asked again on the next call.
	 */
	public String getTempDirectory() throws drApplicationException {
		if(tempDir == null || tempDir.isEmpty()) {
			tempDir = drToolsEnoviaObject().getTempDirectory();
		}
		return tempDir;
	}

	private HashMap<String, String> settingsValueMap;
	/**
	 * The attribute is parsed once and kept. Later changes to the settings attribute are not seen
	 * by this instance unless the parse returned null, which causes another read.
	 */
	public HashMap<String, String> getSettingsValueMap() throws drApplicationException
	{
		if(this.settingsValueMap == null)
		{
			this.settingsValueMap = this.getValueAsHashMap(ATTRIBUTE_NAME_SETTINGS);
		}
		return this.settingsValueMap;
	}

	/**
	 * Returns an empty string when the key is absent. It returns null when the key is present with
	 * a null value, which is why callers check for both.
	 */
	public String getMetaDataFileName() throws drApplicationException
	{
		String value = "";
		if(getSettingsValueMap().containsKey(SETTING_NAME_METADATA_FILE_NAME))
		{
			value = getSettingsValueMap().get(SETTING_NAME_METADATA_FILE_NAME);
		}
		return value;
	}

	public String getFileSubDirectory() throws drApplicationException
	{
		String value = "";
		if(getSettingsValueMap().containsKey(SETTING_NAME_FILE_SUB_DIRECTORY))
		{
			value = getSettingsValueMap().get(SETTING_NAME_FILE_SUB_DIRECTORY);
		}
		return value;
	}

	public String getZIPFileName() throws drApplicationException
	{
		String value = "";
		if(getSettingsValueMap().containsKey(SETTING_NAME_ZIP_FILE_NAME))
		{
			value = getSettingsValueMap().get(SETTING_NAME_ZIP_FILE_NAME);
		}
		return value;
	}

	/**
	 * A missing or empty setting gives false. Otherwise the trimmed value goes to
	 * Boolean.parseBoolean, so " TRUE " gives true and "yes" or "1" gives false. The two flags
	 * below follow the same rule.
	 */
	public boolean isOneObjectPerFile() throws drApplicationException
	{
		boolean value = false;
		if(getSettingsValueMap().containsKey(SETTING_NAME_ONE_OBJECT_PER_FILE))
		{
			String valueAsString = getSettingsValueMap().get(SETTING_NAME_ONE_OBJECT_PER_FILE);
			if(valueAsString != null && valueAsString.isEmpty() == false)
				value = Boolean.parseBoolean(valueAsString.trim());
		}
		return value;
	}

	public boolean isSortAttributes() throws drApplicationException
	{
		boolean value = false;
		if(getSettingsValueMap().containsKey(SETTING_NAME_SORT_ATTRIBUTES))
		{
			String valueAsString = getSettingsValueMap().get(SETTING_NAME_SORT_ATTRIBUTES);
			if(valueAsString != null && valueAsString.isEmpty() == false)
				value = Boolean.parseBoolean(valueAsString.trim());
		}
		return value;
	}

	public boolean isSortRelationships() throws drApplicationException
	{
		boolean value = false;
		if(getSettingsValueMap().containsKey(SETTING_NAME_SORT_RELATIONSHIPS))
		{
			String valueAsString = getSettingsValueMap().get(SETTING_NAME_SORT_RELATIONSHIPS);
			if(valueAsString != null && valueAsString.isEmpty() == false)
				value = Boolean.parseBoolean(valueAsString.trim());
		}
		return value;
	}

	public drExportActivity getParentActivity()
	{
		return parentActivity;
	}

	public void setParentActivity(drExportActivity _parentActivity)
	{
		parentActivity = _parentActivity;
	}

	/**
	 * The four getters below each read one attribute of this target object and return it as a
	 * string.
	 */
	public String getXSLSource() throws drApplicationException
	{
		return getValueAsString(ATTRIBUTE_NAME_DRL_IMPORT_XSL_SOURCE);
	}

	public String getFileExtension() throws drApplicationException
	{
		return getValueAsString(ATTRIBUTE_NAME_DRL_FILE_EXTENSION);
	}

	public String getFileName() throws drApplicationException
	{
		return getValueAsString(ATTRIBUTE_NAME_DRL_FILE_NAME);
	}

	public String getDirectory() throws drApplicationException
	{
		return getValueAsString(ATTRIBUTE_NAME_DRL_DIRECTORY);
	}

	/**
	 * Implemented by subclasses to fill exportObjects. The six business-object parameters are the
	 * same context slots that the name helpers pass on to CopyValues and parseText.
	 */
	protected abstract void exportObjects(
			drlExportObjects exportObjects, 
			drBusinessObject sourceObject,
			drBusinessObject parentObject,
			drBusinessObject currentObject,
			drRelationshipObject relationship,
			drBusinessObject toObject,
			drBusinessObject fromObject)   throws drApplicationException;

	/**
	 * Runs the copy-values rules into a fresh map, with currentObject in both the source and
	 * current slots. The other slots are null. The map returned by CopyValues is what comes back.
	 */
	protected HashMap<String, String> getTargetObjectMappingValues(drBusinessObject currentObject) throws drApplicationException {
		HashMap<String, String> returnValues = new HashMap<String, String>();
		returnValues = getCopyValuesActivityObject().CopyValues(returnValues, currentObject, null, currentObject, null, null, null, null);
		return returnValues;
	}

	/**
	 * Collects depth-first: first through the top-level objects, then through the targets of the
	 * top-level relationships. A parent is added before its children, and this list order is the
	 * order in which copyOutExportFiles checks files out.
	 */
	protected ArrayList<drlExportObject> getExportObjectsForCopyOutFiles(drlExportObjects exportObjects) {
		ArrayList<drlExportObject> exportObjectsForCopyOutFiles = new ArrayList<drlExportObject>();
		exportObjectsForCopyOutFiles = getExportObjectsForCopyOutFiles(exportObjects.getObjects(), exportObjectsForCopyOutFiles);
		exportObjectsForCopyOutFiles = getExportObjectsForCopyOutFiles(exportObjects.getRelationships(), exportObjectsForCopyOutFiles);
		return exportObjectsForCopyOutFiles;
	}

	/**
	 * A null or empty list leaves the accumulator unchanged. Objects are not de-duplicated, so an
	 * object reached along two paths is added twice.
	 */
	protected ArrayList<drlExportObject> getExportObjectsForCopyOutFiles(drlExportObjectList exportObjects, ArrayList<drlExportObject> exportObjectsForCopyOutFiles) {
		if(exportObjects != null && exportObjects.size() > 0) {
			for (drlExportObject exportObject : exportObjects) {
				exportObjectsForCopyOutFiles = getExportObjectsForCopyOutFiles(exportObject, exportObjectsForCopyOutFiles);
			}
		}
		return exportObjectsForCopyOutFiles;
	}

	/**
	 * Only the target object of each relationship is visited. Relationships with no target are
	 * skipped.
	 */
	protected ArrayList<drlExportObject> getExportObjectsForCopyOutFiles(drlExportRelationshipList relationships, ArrayList<drlExportObject> exportObjectsForCopyOutFiles) {
		if(relationships != null && relationships.size() > 0) {
			for (drlExportRelationship exportRelationship : relationships) {
				drlExportObject exportObject = exportRelationship.getTargetObject();
				if(exportObject != null) {
					exportObjectsForCopyOutFiles = getExportObjectsForCopyOutFiles(exportObject, exportObjectsForCopyOutFiles);
				}
			}
		}
		return exportObjectsForCopyOutFiles;
	}

	/**
	 * The object is added only if it has files, but the method still descends into its child
	 * objects and relationships either way. exportObject must be non-null.
	 */
	protected ArrayList<drlExportObject> getExportObjectsForCopyOutFiles(drlExportObject exportObject, ArrayList<drlExportObject> exportObjectsForCopyOutFiles) {
		if(exportObject.getFiles() != null && exportObject.getFiles().size() > 0) {
			exportObjectsForCopyOutFiles.add(exportObject);
		}
		if(exportObject.getObjects() != null && exportObject.getObjects().size() > 0) {
			exportObjectsForCopyOutFiles = getExportObjectsForCopyOutFiles(exportObject.getObjects(), exportObjectsForCopyOutFiles);
		}
		if(exportObject.getRelationships() != null && exportObject.getRelationships().size() > 0) {
			exportObjectsForCopyOutFiles = getExportObjectsForCopyOutFiles(exportObject.getRelationships(), exportObjectsForCopyOutFiles);
		}
		return exportObjectsForCopyOutFiles;
	}

	/**
	 * Returns one drReturnFile for each non-local file checked out. A failed object lookup or
	 * checkout aborts the whole call with drApplicationException, while a failure to resolve an
	 * object as a CDM document is only logged and the plain object is used instead.
	 */
	protected ArrayList<drReturnFile> copyOutExportFiles(ArrayList<drlExportObject> exportObjectsForCopyOutFiles,  String directoryName,
			drBusinessObject sourceObject,
			drBusinessObject parentObject,
			drBusinessObject currentObject,
			drRelationshipObject relationship,
			drBusinessObject toObject,
			drBusinessObject fromObject) throws drApplicationException
	{
		ArrayList<drReturnFile> copiedOutFilePaths = new ArrayList<drReturnFile>();

		log.debug("Running copy out Export Files");
		for (drlExportObject exportObject : exportObjectsForCopyOutFiles) {

			if(exportObject.getFiles() != null && exportObject.getFiles().size() > 0) {
				drDocumentObject exportDocumentObj = null;
				drBusinessObject exportBusinessObj, exportVersionObj = null;
				try {
					// Finds the live business object by the type, name, revision and vault
					// recorded on the export object.
					exportBusinessObj = new drBusinessObject(
							drContext(),
							exportObject.getType(),
							exportObject.getName(),
							exportObject.getRevision(),
							exportObject.getVault());
				} catch (MatrixException ex) {
					throw new drApplicationException("Failed to retrieve business object for export copy file operation using TNR:" + exportObject.getTNR() + ". Error:" + ex.getMessage(), ex);
				}

				for (drlExportFile exportFile : exportObject.getFiles()) {
					drBusinessObject exportFileSourceObj = null;
					// Files flagged IsLocalFile are skipped and produce no return entry.
					if(exportFile.getAttributeValueAsBoolean("IsLocalFile") == false) {
						// For a derived output, the file is checked out under its own name, but
						// the document is resolved from sourceFileName. An "id" value, if present,
						// names the object that holds the file.
						if (exportFile.getAttributeValueAsBoolean("IsDerivedOutput") == true) {
							String sourceFileName = exportFile.getValue("sourceFileName");
							String fileSourceID = exportFile.getValue("id");
							if (fileSourceID != null && fileSourceID.isEmpty() == false) {
								try {
									// Because an explicit holder is set here, the document's
									// file-holding object does not replace it at the null check
									// further down.
									exportFileSourceObj = new drBusinessObject(drContext(), fileSourceID);
								} catch (MatrixException ex) {
									throw new drApplicationException("Failed to retrieve business object for export copy file operation using derived output id:" + fileSourceID + ". " + ex.getMessage(), ex);
								}
							}

							try {
								// On success, exportBusinessObj is switched to the document's main
								// object and the version object is recorded. Both are used later
								// for naming and for the return IDs.
								exportDocumentObj = new drDocumentObject(drContext(), exportBusinessObj, sourceFileName, false);
								exportBusinessObj = exportDocumentObj.getMainBusinessObject();
								exportVersionObj = exportDocumentObj.getVersionBusinessObject();
							} catch (Exception ex) {
								log.error("Failed to identify " + exportBusinessObj.getTNR() + " as CDM. " + ex.getMessage());
								// When the object is not a CDM document, the file is checked out
								// straight from the looked-up object. This replaces any holder
								// taken from the id.
								exportFileSourceObj = exportBusinessObj;
							}
						}
						else {
							try {
								exportDocumentObj = new drDocumentObject(drContext(), exportBusinessObj, exportFile.getFileName(), false);
								exportBusinessObj  = exportDocumentObj.getMainBusinessObject();
								exportVersionObj = exportDocumentObj.getVersionBusinessObject();
							} catch (Exception ex) {
								log.error("Failed to identify " + exportBusinessObj.getTNR() + " as CDM. " + ex.getMessage());
								exportFileSourceObj = exportBusinessObj;
							}
						}

						// Without an explicit or fallback holder, files come from whatever object
						// the document reports as holding them.
						if(exportFileSourceObj == null && exportDocumentObj != null)
							exportFileSourceObj = exportDocumentObj.getBusinessObjectContainingFiles();

						String checkOutPath;
						try {
							// The name helpers are called positionally: the file holder goes in
							// the current-object slot, the main object in the source slot and the
							// version object in the parent slot. Those are the objects that
							// mappings and templates see.
							String checkOutToDirectory = calculateSubDirectoryForBusinessObjectExportFile(exportFileSourceObj, exportFile, directoryName, exportBusinessObj, exportVersionObj, relationship, toObject, fromObject);
							log.debug("Checking out "+exportFile.getFileName() + " from " +exportFileSourceObj.getTNR());
							checkOutPath = exportFileSourceObj.CheckOut(exportFile.getFileName(), checkOutToDirectory, false);
						} catch (MatrixException ex) {
							throw new drApplicationException("Failed checkout file "+  exportFile.getFileName() + " for export copy file operation using TNR:" + exportObject.getTNR() + ". Error:" + ex.getMessage(), ex);
						}

						// The name is computed after checkout, and the file is renamed in the same
						// directory only when the names differ ignoring case. For example,
						// "part1.CATPart" calculated as "PRT-001.CATPart" is renamed, but "A.txt"
						// against "a.txt" is left alone.
						String calculatedFileName = calculateFileNameForBusinessObjectExportFile(exportFileSourceObj, exportFile, exportBusinessObj, exportVersionObj, relationship, toObject, fromObject);
						// if the file name that will be exported is different from the file name in enovia, then  whats exported must also be changed.
						if(calculatedFileName  != null && calculatedFileName.equalsIgnoreCase(exportFile.getFileName()) == false) {
							String changedFilePath = drUsefulFunctions.combineFilePaths(new File(checkOutPath).getParent(), calculatedFileName);
							File currentFile = new File(checkOutPath);
							File newFile = new File(changedFilePath);
							// An existing file with the target name is deleted first, because
							// File.renameTo cannot be relied on to overwrite. If either the delete
							// or the rename fails, the export stops.
							if(newFile.exists() && newFile.delete() == false)
							{
								throw new drApplicationException("Unable to rename file for export. Failed to delete existing file " + newFile.getPath());
							}

							if(currentFile.renameTo(newFile) == false)
							{
								throw new drApplicationException("Failed to rename file for export." + newFile.getPath());
							}

							exportFile.setFileName(calculatedFileName);
							checkOutPath = newFile.getPath();
						}
						// The final path and name must be on exportFile before
						// createReturnFileObject runs, since it reads both from there.
						exportFile.setPath(checkOutPath);
						drReturnFile returnFile = createReturnFileObject(exportFile, exportBusinessObj, exportVersionObj, exportFileSourceObj);
						copiedOutFilePaths.add(returnFile);
					}
				}
			}
			else
			{
				log.debug("Export object "+ exportObject.getTNR()+ " does not have any files for export");
			}
		}
		return copiedOutFilePaths;
	}

	/**
	 * The extension is taken from the final, possibly renamed, file name. Each object ID is set
	 * only when that object is non-null, and the original file name only for derived outputs.
	 */
	protected drReturnFile createReturnFileObject(drlExportFile exportFile, drBusinessObject exportBusinessObj, drBusinessObject exportVersionBusObj, drBusinessObject exportFileSourceBusObj) {
		drReturnFile returnFile = new drReturnFile(exportFile.getFileName(), exportFile.getPath(), drUsefulFunctions.getFileExtension(exportFile.getFileName()));
		boolean isDerivedOutput = exportFile.getAttributeValueAsBoolean("IsDerivedOutput");
		returnFile.setDerivedOutput(isDerivedOutput);
		if (isDerivedOutput) {
			String sourceFileName = exportFile.getValue("sourceFileName");
			returnFile.setOriginalFileName(sourceFileName);
		}

		if(exportFileSourceBusObj != null)
			returnFile.setFileSourceObjectID(exportFileSourceBusObj.getObjectID());

		if(exportBusinessObj != null)
			returnFile.setBusinessObjectID(exportBusinessObj.getObjectID());
		if(exportVersionBusObj != null)
			returnFile.setVersionObjectID(exportVersionBusObj.getObjectID());

		return returnFile;
	}

	/**
	 * Resolution order: the mapping key "FILENAME_" plus the file format (for example
	 * "FILENAME_generic"), then "FILENAME". Next comes the drlFileName attribute, used as an
	 * attribute name on exportBusinessObj if that attribute exists, otherwise parsed as a
	 * template. Last is a PowerBy stream-descriptor name or the stored file name.
	 */
	protected String calculateFileNameForBusinessObjectExportFile(drBusinessObject exportBusinessObj, drlExportFile exportFile,
			drBusinessObject sourceObject,
			drBusinessObject parentObject,
			drRelationshipObject relationship,
			drBusinessObject toObject,
			drBusinessObject fromObject) throws drApplicationException
	{
		log.debug("Calculate File Name for Business Object Export File "+ exportFile.getFileName());
		// The extension is taken from the stored name and given a leading dot, so "pdf" becomes
		// ".pdf". It is appended later if the chosen name lacks it.
		String fileExtension = drUsefulFunctions.getFileExtension(exportFile.getFileName());
		drFile fileObj = new drFile(exportFile.getFileName(), exportFile.getFormat());

		if(fileExtension.startsWith(".") == false)
		{
			fileExtension = "." + fileExtension;
		}

		String fileName = getCopyValuesActivityObject().CopyValues("FILENAME_" + exportFile.getFormat(), sourceObject, parentObject, exportBusinessObj, relationship, toObject, fromObject, fileObj);
		if (fileName == null || fileName.isEmpty()) {
			fileName = getCopyValuesActivityObject().CopyValues("FILENAME", sourceObject, parentObject, exportBusinessObj, relationship, toObject, fromObject, fileObj);

			if ((fileName == null || fileName.isEmpty()) &&  getFileName() != null && getFileName().isEmpty() == false) {
				if (exportBusinessObj.HasAttribute(getFileName()) == true) {
					fileName = exportBusinessObj.getValue(getFileName());
				}
				else {
					fileName = getFileName();
					fileName = drContext().parseText(fileName, sourceObject, parentObject,
							exportBusinessObj, relationship,
							toObject, fromObject);
				}
			}
		}

		if(fileName == null || fileName.isEmpty())
		{
			if(getParentActivity().isPowerByFiles())
			{
				log.debug("Export Activity files are Using PowerBy");
				// data stored in powerby format.
				String streamDescriptorsValue = exportBusinessObj.getValue(ATTRIBUTE_NAME_STREAM_DESCRIPTORS);
				drStreamDescriptors streamDescriptors = new drStreamDescriptors(streamDescriptorsValue);
				fileName = streamDescriptors.getFileNameForFormat("1");
				fileExtension = drUsefulFunctions.getFileExtension(fileName);
				log.debug("Retrieved file name "+fileName+" from powerby stream descriptors");
			}
			else
			{
				fileName = exportFile.getFileName();
			}
		}

		// The check ignores case. "Report.PDF" with ".pdf" is left as it is, while "Report"
		// becomes "Report.pdf".
		if(fileName.toLowerCase().endsWith(fileExtension.toLowerCase()) == false)
		{
			fileName += fileExtension;
		}

		// Cleaning runs after the extension is added, so it applies to the whole name.
		fileName = drUsefulFunctions.cleanFileName(fileName);

		return fileName;
	}

	/**
	 * Does anything only when the FILE_SUB_DIRECTORY setting is non-empty. If the setting is
	 * empty, directoryName is returned unchanged and no directory is created.
	 */
	protected String calculateSubDirectoryForBusinessObjectExportFile(drBusinessObject exportBusinessObj, drlExportFile exportFile, String directoryName,
			drBusinessObject sourceObject,
			drBusinessObject parentObject,
			drRelationshipObject relationship,
			drBusinessObject toObject,
			drBusinessObject fromObject) throws drApplicationException
	{
		String subDirectoryName = "";
		if(getFileSubDirectory() != null && getFileSubDirectory().isEmpty() == false) {
			// exportBusinessObj is passed as the current object when the template is parsed.
			subDirectoryName = drContext().parseText(getFileSubDirectory(), sourceObject, parentObject,
					exportBusinessObj, relationship,
					toObject, fromObject);
			// When the template cleans to an empty string, no subdirectory is added, but the base
			// directory is still created below if it is missing.
			subDirectoryName = drUsefulFunctions.cleanFileName(subDirectoryName);
			if(subDirectoryName != null && subDirectoryName.isEmpty() == false)
				directoryName = drUsefulFunctions.combineFilePaths(directoryName, subDirectoryName);

			// For example, base "C:\exp\" with a template that resolves to "PRT-001" gives
			// "C:\exp\PRT-001", which is created with any missing parents.
			File directory = new File(directoryName);

			if (directory.exists() == false) {
				log.debug("Creating directory for export "+ directoryName);
				if (directory.mkdirs() == false) {
					throw new drApplicationException("Failed to create directory for export. Directory name " + directoryName);
				}
			}
		}
		return directoryName;
	}
	/**
	 * Resolution order: the "DIRECTORY" mapping, then the drlDirectory attribute, then the current
	 * object's name. drlDirectory is read as an attribute name when currentObject has that
	 * attribute, otherwise it is parsed as a template.
	 */
	protected String calculateDirectoryName(
			drBusinessObject sourceObject,
			drBusinessObject parentObject,
			drBusinessObject currentObject,
			drRelationshipObject relationship,
			drBusinessObject toObject,
			drBusinessObject fromObject) throws drApplicationException {

		String directory = "";
		directory = getCopyValuesActivityObject().CopyValues("DIRECTORY", sourceObject, parentObject, currentObject, relationship, toObject, fromObject, null);

		if ((directory == null || directory.isEmpty()) && getDirectory() != null
				&& getDirectory().isEmpty() == false) {
			if (currentObject != null && currentObject.HasAttribute(getDirectory()) == true) {
				directory = currentObject.getValue(getDirectory());
			}
			else {
				directory = getDirectory();
				directory = drContext().parseText(directory, sourceObject, parentObject,
						currentObject, relationship,
						toObject, fromObject);
			}
		}

		// currentObject must be non-null whenever no mapping or attribute yields a directory.
		if(directory == null || directory.isEmpty())
			directory = currentObject.getName();

		// The result always ends in a file separator, so "Export" becomes "Export\" on Windows.
		if(directory.endsWith(File.separator) == false) {
			directory+=File.separator;
		}
		
		return directory;
		
	}
	
	/**
	 * Resolution order: the METADATA_FILE_NAME setting parsed as a template, then the "FILENAME"
	 * mapping, then the drlFileName attribute (as an attribute name or a template). Last comes the
	 * object's TNR joined with "_" when each object has its own file, otherwise its name, so
	 * per-object files get distinct names.
	 */
	protected String calculateFileNameForXMLExportFile(
			drBusinessObject sourceObject,
			drBusinessObject parentObject,
			drBusinessObject currentObject,
			drRelationshipObject relationship,
			drBusinessObject toObject,
			drBusinessObject fromObject) throws drApplicationException {
		String fileName = "";
		// The drlFileExtension attribute is given a leading dot, so "xml" becomes ".xml", and is
		// appended below unless the name already ends with it, ignoring case.
		String fileExtension = getFileExtension();

		if(fileExtension.startsWith(".") == false) {
			fileExtension = "." + fileExtension;
		}
		if (getMetaDataFileName() != null && getMetaDataFileName().isEmpty() == false) {
			fileName = getMetaDataFileName();
			fileName = drContext().parseText(fileName, sourceObject, parentObject,
					currentObject, relationship,
					toObject, fromObject);
		}

		if (fileName == null || fileName.isEmpty()) {
			fileName = getCopyValuesActivityObject().CopyValues("FILENAME", sourceObject, parentObject,
					currentObject, relationship,
					toObject, fromObject, null);

			if ((fileName == null || fileName.isEmpty()) &&  getFileName() != null && getFileName().isEmpty() == false) {
				if (currentObject != null && currentObject.HasAttribute(getFileName()) == true) {
					fileName = currentObject.getValue(getFileName());
				}
				else {
					fileName = getFileName();
					fileName = drContext().parseText(fileName, sourceObject, parentObject,
							currentObject, relationship,
							toObject, fromObject);
				}
			}
		}

		if (fileName == null || fileName.isEmpty()) {
			if(isOneObjectPerFile()) {
				fileName = currentObject.getTNR("_");
			}
			else {
				fileName = currentObject.getName();
			}
		}

		// Unlike the business-object file name, this name is not passed through cleanFileName.
		if(fileName.toLowerCase().endsWith(fileExtension.toLowerCase()) == false) {
			fileName += fileExtension;
		}

		return fileName;
	}

	protected String transformXML(String xml) throws drApplicationException {
		if(getXSLSource() != null && getXSLSource().isEmpty() == false) {
			throw new drApplicationException("Failed to transform xml. Not implemented for new version of java");
		}

		return xml;
	}

	private String RemoveAllXmlNamespace(String xmlData)
	{
	    String xmlnsPattern = "\\sxmlns[^\"]+\"[^\"]+\"";
	    return xmlData.replaceAll(xmlnsPattern, "");
	}
}
