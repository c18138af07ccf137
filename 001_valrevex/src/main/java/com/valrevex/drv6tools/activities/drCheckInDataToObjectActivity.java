/*
 * Writes a string of data to a temporary file and checks that file into the file store of a
 * business object, of a derived-output object related to it, or of both. The settings come from
 * attributes on the activity business object, read through getValueAsBoolean and getValueAsString.
 * checkInData finds the activity by name, confirms the target object exists, stores the data and
 * calls runCreateDataObject, then wraps the outcome in a
 * drCheckInDataToObjectActivityReturnObject. runActions takes a different path: it checks in a
 * file that already sits at the enovia object's return-file path, then may delete it. Both paths
 * push the shadow-agent context first and pop it in a finally block, and CheckInDataFile records
 * the message and object ID that callers read afterwards.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drToolsEnoviaObject;
import com.valrevex.drv6tools.common.drAdminTypesEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drBusinessObjects;
import com.valrevex.drv6tools.common.drRelationshipIDsOnlys;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.drReturnFile;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.io.File;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;

public class drCheckInDataToObjectActivity extends drToolsActivityObject {

	/**
	 * Type of the activity business object that checkInData searches for, with the tools key as
	 * the object name.
	 */
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.CheckInDataToObjectActivity");

	/**
	 * Attribute names resolved through drConstants; each getter below reads one of them from the
	 * activity object.
	 */
	public static String ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT = drConstants.getValue("drV6Tools.attribute.drlUseShadowAgent");
	public static String ATTRIBUTE_NAME_DRL_VERSIONFILE_ONCHECKIN_VIEWFILE_TO_DERIVED_OUTPUTOBJECT = drConstants.getValue("drV6Tools.attribute.drlVersionFileOnCheckInViewFileToDerivedOutputObject");
	public static String ATTRIBUTE_NAME_DRL_VERSIONFILE_ONCHECKIN_VIEWFILE_TO_CURRENT_OBJECT = drConstants.getValue("drV6Tools.attribute.drlVersionFileOnCheckInViewFileToCurrentObject");
	public static String ATTRIBUTE_NAME_DRL_CHECKIN_VIEWFILE_TO_DERIVED_OUTPUT_OBJECT = drConstants.getValue("drV6Tools.attribute.drlCheckInViewFileToDerivedOutputObject");
	public static String ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_TYPE_SYMBOLIC_NAME = drConstants.getValue("drV6Tools.attribute.drlDerivedOutputTypeSymbolicName");
	public static String ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_RELATIONSHIP_NAME = drConstants.getValue("drV6Tools.attribute.drlDerivedOutputRelationshipName");

	public static String ATTRIBUTE_NAME_DRL_FILE_EXTENSION = drConstants.getValue("drV6Tools.attribute.drlFileExtension");

	public static String ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_OBJECT_GENERATOR_NAME = drConstants.getValue("drV6Tools.attribute.drlDerivedOutputObjectGeneratorName");
	public static String ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_POLICY_SYMBOLIC_NAME = drConstants.getValue("drV6Tools.attribute.drlDerivedOutputPolicySymbolicName");
	public static String ATTRIBUTE_NAME_DRL_LINK_DERIVED_OUTPUT_TO_ORIGINAL_FILES_WORKSPACES = drConstants.getValue("drV6Tools.attribute.drlLinkDerivedOutputToOriginalFilesWorkspaces");
	public static String ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_OBJECT_USES_COMMON_DOCUMENT_MODEL = drConstants.getValue("drV6Tools.attribute.drlDerivedOutputObjectUsesCommonDocumentModel");
	public static String ATTRIBUTE_NAME_DRL_CHECKIN_VIEWFILE_TO_CURRENT_OBJECT = drConstants.getValue("drV6Tools.attribute.drlCheckInViewFileToCurrentObject");
	public static String ATTRIBUTE_NAME_DRL_KEEP_LOCAL_FILE = drConstants.getValue("drV6Tools.attribute.drlKeepLocalFile");
	public static String ATTRIBUTE_NAME_DRL_VIEW_FILE_FORMAT = drConstants.getValue("drV6Tools.attribute.drlViewFileFormat");
	public static String ATTRIBUTE_NAME_DRL_FILE_NAME = drConstants.getValue("drV6Tools.attribute.drlFileName");
	
	
	/**
	 * Created on first use by getCopyValuesActivityObject and shared by file-name calculation and
	 * by copying values onto a derived output.
	 */
	private drCopyValuesActivity copyValuesActivityObject;
	/**
	 * Written by CheckInDataFile after each check-in, together with returnObjectID. When both
	 * check-ins run, the derived-output step runs second and its values replace those of the
	 * current-object step. Both stay null if neither check-in attribute is set.
	 */
	private String returnMessage;
	private String returnObjectID;
	/**
	 * Text written as-is to the temp file by createDataObjectFile; checkInData sets it before
	 * running, and the runActions path does not use it.
	 */
	private String data;

	public String getReturnMessage() {
		return returnMessage;
	}

	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}

	public String getReturnObjectID() {
		return returnObjectID;
	}

	public void setReturnObjectID(String returnObjectID) {
		this.returnObjectID = returnObjectID;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public drCheckInDataToObjectActivity(drlToolsEnoviaObject drToolsEnoviaObject, BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException {
		super(drToolsEnoviaObject, businessObjectWithSelect);
	}

	public drCheckInDataToObjectActivity(drlToolsEnoviaObject drToolsEnoviaObject, drBusinessObject drBusObj) {
		super(drToolsEnoviaObject, drBusObj);
	}

	public drCheckInDataToObjectActivity(drlToolsEnoviaObject drToolsEnoviaObject, String type, String name, String revision, String vault) throws MatrixException {
		super(drToolsEnoviaObject, type, name, revision, vault);
	}

	public drCheckInDataToObjectActivity(drlToolsEnoviaObject drToolsEnoviaObject, String objectID) throws MatrixException {
		super(drToolsEnoviaObject, objectID);
	}

	public drCheckInDataToObjectActivity(drlToolsEnoviaObject drToolsEnoviaObject) {
		super(drToolsEnoviaObject);
	}	
	

	/**
	 * A drApplicationException or MatrixException does not reach the caller: the message is
	 * returned in a failure result instead. On success the result carries the message and object
	 * ID left by the last check-in.
	 */
	public static drCheckInDataToObjectActivityReturnObject checkInData(Context context,String drV6ToolsKey,String objectID,String data) {
		drCheckInDataToObjectActivityReturnObject returnObj = null;
		try {
			drToolsEnoviaObject enoviaObject = new drToolsEnoviaObject(context);
			drBusinessObject activityBusinessObject = null;
			try {
				// Revision pattern "*" matches any revision; when several activity objects share
				// the key, only the first returned is used.
				drBusinessObjects listOfBusinessObjects = enoviaObject.getListOfBusinessObjects(DRLTOOLS_CODE_TYPE_NAME, drV6ToolsKey, "*");
				if (listOfBusinessObjects.size() > 0) {
					activityBusinessObject = listOfBusinessObjects.get(0);
				} else {
					throw new drApplicationException("Failed to fine " + DRLTOOLS_CODE_TYPE_NAME + " with name " + drV6ToolsKey);
				}	
			} catch (drApplicationException e) {
				// Rethrown unchanged so its message is not wrapped a second time by the generic
				// handler below.
				throw e;
			} catch (Exception e) {
				throw new drApplicationException("Problem occured running search for Action Trigger: " + e.getMessage(), e);
			}
			drBusinessObject currentObject = new drBusinessObject(enoviaObject,objectID);
			if(currentObject.getExists()) {				
				drCheckInDataToObjectActivity activity = new drCheckInDataToObjectActivity(enoviaObject,activityBusinessObject);
				activity.setData(data);
				// The target object is passed as both source and current object, while parent,
				// relationship, to and from are null. A FILENAME copy-values expression can
				// therefore resolve only against that one object.
				activity.runCreateDataObject(currentObject, null, currentObject, null, null, null);
				returnObj = new drCheckInDataToObjectActivityReturnObject(activity.getReturnMessage(),activity.getReturnObjectID());
			}else {
				throw new drApplicationException("Failed to find business object with ID " + objectID);				
			}
		}
		catch(drApplicationException ex) {
			returnObj = new drCheckInDataToObjectActivityReturnObject(ex.getMessage());
		}
		catch(MatrixException ex) {
			returnObj = new drCheckInDataToObjectActivityReturnObject(ex.getMessage());
		}
		return returnObj;
	}


	// *********************** ATTRIBUTE GET FUNCTIONS ******************************************
	// ******************************************************************************************

	public boolean getUseShadowAgent() throws drApplicationException, MatrixException {
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT);
	}

	public void setUseShadowAgent(boolean value) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT, value);
	}


	public boolean getVersionFileOnCheckInViewFileToDerivedOutputObject() throws drApplicationException {		
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_VERSIONFILE_ONCHECKIN_VIEWFILE_TO_DERIVED_OUTPUTOBJECT);
	}

	public boolean getVersionFileOnCheckInViewFileToCurrentObject() throws drApplicationException {
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_VERSIONFILE_ONCHECKIN_VIEWFILE_TO_CURRENT_OBJECT);
	}

	public boolean getCheckInViewFileToDerivedOutputObject() throws drApplicationException {
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_CHECKIN_VIEWFILE_TO_DERIVED_OUTPUT_OBJECT);
	}

	public String getDerivedOutputTypeSymbolicName() throws drApplicationException {
		return getValueAsString(ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_TYPE_SYMBOLIC_NAME);
	}

	public String getDerivedOutputRelationshipName() throws drApplicationException {
		return getValueAsString(ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_RELATIONSHIP_NAME);
	}


	public String getFileExtension() throws drApplicationException {
		return getValueAsString(ATTRIBUTE_NAME_DRL_FILE_EXTENSION);
	}

	
	public String getDerivedOutputObjectGeneratorName() throws drApplicationException {
		return getValueAsString(ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_OBJECT_GENERATOR_NAME);
	}

	public String getDerivedOutputPolicySymbolicName() throws drApplicationException {
		return getValueAsString(ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_POLICY_SYMBOLIC_NAME);
	}

	public boolean getLinkDerivedOutputToOriginalFilesWorkspaces() throws drApplicationException {
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_LINK_DERIVED_OUTPUT_TO_ORIGINAL_FILES_WORKSPACES);
	}

	public boolean getDerivedOutputObjectUsesCommonDocumentModel() throws drApplicationException {
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_OBJECT_USES_COMMON_DOCUMENT_MODEL);
	}

	public boolean getCheckInViewFileToCurrentObject() throws drApplicationException {
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_CHECKIN_VIEWFILE_TO_CURRENT_OBJECT);
	}

	public boolean getKeepLocalFile() throws drApplicationException {
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_KEEP_LOCAL_FILE);
	}

	public String getViewFileFormat() throws drApplicationException {
		return getValueAsString(ATTRIBUTE_NAME_DRL_VIEW_FILE_FORMAT);
	}

	public String getFileName() throws drApplicationException {
		return getValueAsString(ATTRIBUTE_NAME_DRL_FILE_NAME);
	}

	
	// *********************** Helper Functions ******************************************

	protected drCopyValuesActivity getCopyValuesActivityObject() {
		// Built once and reused on every later call, with this activity passed as its second
		// argument.
		if (copyValuesActivityObject == null) {
			copyValuesActivityObject = new drCopyValuesActivity(drToolsEnoviaObject(), this);
		}
		return copyValuesActivityObject;
	}


	// *********************** Action Functions ******************************************
	public void runCreateDataObject(drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
		// Writes the data field to a temp file named by calculateFileName and checks it in through
		// CheckInDataFile. Unlike the runActions path, this method has no step that deletes the
		// local file.
		try {
			// Shadow Agent if required
			if (getUseShadowAgent()) {
				// Pushed before any file work and popped in the finally block below, so a failing
				// write or check-in still restores the context.
				drContext().PushContext();
			}
			try {
				File createDataObjectFile = createDataObjectFile(sourceObject,parentObject, currentObject, relationship, toObject,fromObject);
				if (createDataObjectFile.exists()) {
					// The path is split into a bare file name and its parent directory, which is
					// the form CheckInDataFile and the check-in calls take.
					CheckInDataFile(currentObject, createDataObjectFile.getName(), createDataObjectFile.getParent());
				}									
			} catch (drApplicationException e) {
				throw e;
			} catch (Exception e) {
				throw new drApplicationException("Problem occured running Change Policy: " + e.getMessage(), e);
			} finally {
				if (getUseShadowAgent()) {
					drContext().PopContext();
				}
			}
		} catch (MatrixException e) {
			// Reached by MatrixException raised outside the inner try, for example while reading
			// the shadow-agent attribute or pushing or popping the context.
			throw new drApplicationException("Problem occured running Change Policy: " + e.getMessage(), e);
		}
	}	
	

	@Override
	public drlToolsActivityReturnTypesEnum runActions(drToolsRunOnObject runOnObject) throws MatrixException, drApplicationException {
		
		// The check-in happens before the base class actions. If it throws, super.runActions is
		// never reached.
		runCreateDataObjectFromRunAction(runOnObject.getSourceObject(), runOnObject.getParentObject(), runOnObject.getCurrentObject(), runOnObject.getRelationship(), runOnObject.getToObject(), runOnObject.getFromObject());
		return super.runActions(runOnObject);
	}
	
	
	
	
	/**
	 * Expects an earlier step to have produced a file at the return file's path. If no file exists
	 * there, nothing is checked in and nothing is deleted.
	 */
	protected void runCreateDataObjectFromRunAction(drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject,drBusinessObject fromObject) throws drApplicationException  {
		try {
			// Shadow Agent if required
			if (getUseShadowAgent()) {
				drContext().PushContext();
			}
			try {
					drReturnFile returnFile = drToolsEnoviaObject().getReturnFile();
					File createDataObjectFile = new File(returnFile.getFilePath());
					if (createDataObjectFile.exists()) {
						CheckInDataFile(currentObject, createDataObjectFile.getName(), createDataObjectFile.getParent());
					}
					// Deletion happens only after CheckInDataFile returns, because a failed
					// check-in throws first. A file that could not be stored therefore stays on
					// disk.
					if (!getKeepLocalFile() && createDataObjectFile.exists()) {
						try {
							createDataObjectFile.delete();
						} catch (Exception e) {
							throw new drApplicationException("Problem occured cleaning file after " + getTNR() + ": " + e.getMessage(), e);
						}
					}					
			} catch (drApplicationException e) {
				throw e;
			} catch (Exception e) {
				throw new drApplicationException("Problem occured running Change Policy: " + e.getMessage(), e);
			} finally {
				if (getUseShadowAgent()) {
					drContext().PopContext();
				}
			}
		} catch (MatrixException e) {
			throw new drApplicationException("Problem occured running Change Policy: " + e.getMessage(), e);
		}
	}


	/**
	 * Builds the temp folder path with the platform's separators, so on a Windows temp dir of C:\Temp
	 * it gives C:\Temp\DRLTools\. Only one level is created by mkdir, so the base temp dir must
	 * already exist. A concurrent creator can make mkdir return false and raise an error.
	 */
	public String getTempPath() throws drApplicationException {
		String tempPath = "";
		String basePath = System.getProperty("java.io.tmpdir");
		// Avoids a doubled separator: a temp dir of /tmp/ gives /tmp/DRLTools/, and /tmp gives the
		// same result.
		if (!basePath.endsWith(File.separator)) {
			tempPath = basePath + File.separator + "DRLTools" + File.separator;
		} else {
			tempPath = basePath + "DRLTools" + File.separator;
		}
		File temp = new File(tempPath);
		if (!temp.exists()) {
			if (!temp.mkdir()) {
				throw new drApplicationException("Could not create temp directory: " + temp.getAbsolutePath());
			}
		}
		return tempPath;
	}

	

	/**
	 * Runs two independent steps in a fixed order: the check-in to baseObj when that attribute is
	 * set, then the check-in to a derived-output object when that attribute is set. Either, both
	 * or neither may run. Any failure surfaces as a drApplicationException.
	 */
	protected void CheckInDataFile(drBusinessObject baseObj, String dataFileName, String directory) throws drApplicationException {
		try {
			if (getCheckInViewFileToCurrentObject()) {
				// Locks are checked per file name, so a different file on the same object locked
				// by someone else does not block this check-in.
				if (baseObj.isLockedToOtherUser(dataFileName)) {
					throw new drApplicationException("Cannot process " + baseObj.getTNR() + " as " + dataFileName + " is locked to another user");
				} else {
					log.debug("************************************************");
					log.debug("*       About to Move data File To Store as file of current object");
					log.debug("* Source Dir = " + directory);
					log.debug("* Source Filename = " + dataFileName);
					log.debug("* Version File = " + getVersionFileOnCheckInViewFileToCurrentObject());
					log.debug("************************************************");
					// The file is locked before check-in only when versioning is requested for the
					// current object.
					if (getVersionFileOnCheckInViewFileToCurrentObject()) {
						baseObj.Lock(dataFileName);
					}
					baseObj.CheckIn(dataFileName, directory, getViewFileFormat(), true, true, baseObj.getPolicyStore(), true, "");
					setReturnMessage("File " + dataFileName + " checked in to " + baseObj.getTNR());
					setReturnObjectID(baseObj.getObjectID());					
					log.debug("data File Checked In To Store on object " + baseObj.getTNR());
				}				
			}

			if (getCheckInViewFileToDerivedOutputObject()) {
				// The symbolic type name is turned into the real type name for the relationship
				// query, while CreateNew below is given the symbolic name itself.
				String derivedOutputTypeName = drContext().getNameFromSymbolicName(getDerivedOutputTypeSymbolicName(), drAdminTypesEnum.type);
				drBusinessObject drDerivedOutputObject = null;
				drRelationshipObjects drLinkedDerivedOutputObjs = baseObj.getRelatedBusinessObjects(derivedOutputTypeName, getDerivedOutputRelationshipName());
				// The first related object of that type that already holds a file with the same
				// name is reused. Repeated runs with the same file name therefore update one
				// derived object instead of creating a new one each time.
				for (drRelationshipObject drLinkedDerivedOutputObj : drLinkedDerivedOutputObjs) {
					drBusinessObject drTargetObj = drLinkedDerivedOutputObj.getTargetBusinessObject();
					drBusinessObject.drFile drDerivedOutputFile = drTargetObj.getFiles().getFileByName(dataFileName);
					if (drDerivedOutputFile != null) {
						drDerivedOutputObject = drTargetObj;
						break;
					}
				}
				// If no match is found, a new object is created in baseObj's vault, its
				// description is set to the file name, and it is connected to baseObj with the
				// configured relationship. The same file name will then match on the next run.
				if (drDerivedOutputObject == null) {
					drDerivedOutputObject = drContext().CreateNew(getDerivedOutputObjectGeneratorName(), getDerivedOutputTypeSymbolicName(), getDerivedOutputPolicySymbolicName(), baseObj.getVault());
					drDerivedOutputObject.setValue("description", dataFileName);
					drDerivedOutputObject.Update();
					baseObj.Connect(drDerivedOutputObject, getDerivedOutputRelationshipName(), true);
				}
				// The existence check confirms that a newly created object actually persisted
				// before files or links are added to it.
				if ((drDerivedOutputObject != null) && (drDerivedOutputObject.getExists())) {

					if (getLinkDerivedOutputToOriginalFilesWorkspaces()) {
						// Link to any workspace vault
						drRelationshipIDsOnlys alreadyLinkedIDs = drDerivedOutputObject.getRelatedBusinessObjectIDs("Workspace Vault", "Vaulted Objects");
						drRelationshipObjects drLinkedWorkspaceObjs = baseObj.getRelatedBusinessObjects("Workspace Vault", "Vaulted Objects");
						for (drRelationshipObject drLinkedWorkspaceObject : drLinkedWorkspaceObjs) {
							drBusinessObject drWorkspaceObject = drLinkedWorkspaceObject.getTargetBusinessObject();
							if (!alreadyLinkedIDs.contains(drWorkspaceObject.getObjectID())) {
								log.debug("Connecting derived output to workspace " + drWorkspaceObject.getTNR());
								drWorkspaceObject.Connect(drDerivedOutputObject, "Vaulted Objects", true);
							}
						}
					}

					// Put Outputs
					// Lock Destination File
					if (!drDerivedOutputObject.isLockedToOtherUser(dataFileName)) {
						log.debug("************************************************");
						log.debug("*       About to Move data File To store on derived object " + drDerivedOutputObject.getTNR());
						log.debug("* Source Dir = " + directory);
						log.debug("* Source Filename = " + dataFileName);
						log.debug("* Version File = " + getVersionFileOnCheckInViewFileToDerivedOutputObject());
						log.debug("************************************************");
						// The derived object is locked before check-in only when versioning is
						// requested for the derived output.
						if (getVersionFileOnCheckInViewFileToDerivedOutputObject()) {
							drDerivedOutputObject.Lock(dataFileName);
						}
						// The store comes from baseObj's policy rather than from the derived
						// object's policy, so both check-ins target the same store.
						drDerivedOutputObject.CheckIn(dataFileName, directory, getViewFileFormat(), true, true, baseObj.getPolicyStore(), getDerivedOutputObjectUsesCommonDocumentModel(), "");
						log.debug("data File Checked In To Store on object " + drDerivedOutputObject.getTNR());
						// The file record is fetched after check-in so that the copy step can see
						// the stored file. baseObj is passed as both source and parent, and the
						// derived object as current.
						drBusinessObject.drFile fileObj = drDerivedOutputObject.getFiles().getFileByName(dataFileName);
						getCopyValuesActivityObject().CopyValues(baseObj, baseObj, drDerivedOutputObject, null, null, null, fileObj);
						setReturnMessage("File " + dataFileName + " checked in to " + drDerivedOutputObject.getTNR());
						setReturnObjectID(drDerivedOutputObject.getObjectID());
					} else {
						throw new drApplicationException("Cannot process " + drDerivedOutputObject.getTNR() + " as " + dataFileName + " is locked to another user");
					}
				} else {
					throw new drApplicationException("Failed to create derived output object to store view file on");
				}
			}
		} catch (drApplicationException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new drApplicationException("Problem occured checking in data file " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * The name is chosen in this order: the FILENAME copy-values result, then drlFileName, then
	 * the current object's name. drlFileName is read as an attribute of the current object if it
	 * has one by that name, and used as a literal name otherwise. Example: extension "txt", empty
	 * FILENAME, and drlFileName "Report" that is not an attribute gives "Report.txt".
	 */
	protected String calculateFileName(drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject,drBusinessObject fromObject) throws drApplicationException {
		String fileName = "";
		// Derive the extension 
		String fileExtension = getFileExtension();		
		// The extension is normalised to start with a dot, so both "pdf" and ".pdf" end up as
		// ".pdf".
		if (!fileExtension.startsWith(".")) {
			fileExtension = "." + fileExtension;
		}
		// Get Copy Values Value for FILENAME	
		fileName = getCopyValuesActivityObject().CopyValues("FILENAME", sourceObject, parentObject, currentObject, relationship, toObject, fromObject, null);
		
		// If the file name is null or empty, then default to the none calculated value
		if (fileName == null || fileName.isEmpty()) {
			if ((getFileName()!=null) && (!getFileName().isEmpty())) {
				if (currentObject.HasAttribute(getFileName())) {
					fileName = currentObject.getValue(getFileName());
				} else {
					fileName = getFileName(); 
				}
			}
		}
		// If no file name provided, default to object name
		if (fileName == null || fileName.isEmpty()) {
			fileName = currentObject.getName(); 
		}		
		// Add the extension
		if (!fileName.toLowerCase().endsWith(fileExtension.toLowerCase())) {
			fileName = fileName + fileExtension;
		}
		return fileName;
	}	
	
	

	/**
	 * The data is written to the DRLTools temp folder under the calculated name. The write is
	 * confirmed only by checking that the file exists afterwards, and an error is raised if it
	 * does not.
	 */
	protected File createDataObjectFile(drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject,drBusinessObject fromObject) throws drApplicationException {
		String fileName = calculateFileName(sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
		String filePath = getTempPath() + fileName;
		String data = getData();
		drUsefulFunctions.WriteToFile(data, filePath);
		File fileObj = new File(filePath);
		if (!fileObj.exists()) {
			throw new drApplicationException("Failed to create file at path " + filePath);
		}
		return fileObj;
	}
}
