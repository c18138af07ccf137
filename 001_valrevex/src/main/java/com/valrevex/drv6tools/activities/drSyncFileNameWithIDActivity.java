/*
 * Renames the files checked into an object so their base names start with a computed match name,
 * optionally while running under a pushed context. runActions calls SyncFileNameWithID, which
 * chooses the files to handle: only the file named by the FILENAME_ORIGINAL environment value, or
 * all files when that value is unset. It keeps those whose base name lacks the match-name prefix
 * and whose extension is allowed, then calls calculateNewFileName and changeFileName for each.
 * changeFileName also renames matching derived output objects and waiting queue objects, and
 * rewrites FILENAME_ORIGINAL. Version object IDs are cached per file in two fields that are shared
 * by the common-document-model check and the rename call.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drAdminTypesEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drBusinessObject.drFile;
import com.valrevex.drv6tools.common.drBusinessObject.drFiles;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipIDsOnlys;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.ArrayList;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drSyncFileNameWithIDActivity extends drToolsActivityObject {

	/**
	 * Type name of this activity, read from drConstants like every other name constant in this
	 * class.
	 */
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.SyncFileNameWithIDActivity");

	/**
	 * When either derived output attribute holds a non-empty value, renames also reach derived
	 * output objects and queue objects (see isRequiresDerivedOutputCheck).
	 */
	public static String ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_RELATIONSHIP_NAME = drConstants.getValue("drV6Tools.attribute.drlDerivedOutputRelationshipName");
	public static String ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_TYPE_SYMBOLIC_NAME = drConstants.getValue("drV6Tools.attribute.drlDerivedOutputTypeSymbolicName");

	public static String ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT = drConstants.getValue("drV6Tools.attribute.drlUseShadowAgent");
	public static String ATTRIBUTE_NAME_DRL_RUN_FOR_FILE_EXTENSIONS = drConstants.getValue("drV6Tools.attribute.drlRunForFileExtensions");
	public static String ATTRIBUTE_NAME_DRL_USING_COMMON_DOCUMENT_MODEL = drConstants.getValue("drV6Tools.attribute.drlUsingCommonDocumentModel");

	/**
	 * Created on first use by getCopyValuesActivityObject and reused for every later call on this
	 * instance.
	 */
	private drCopyValuesActivity copyValuesActivityObject;

	/**
	 * Holds a text template that calculateMatchFileName parses only when the copy values step
	 * gives an empty result.
	 */
	public static String ATTRIBUTE_NAME_DRL_FILE_NAME = drConstants.getValue("drV6Tools.attribute.drlFileName");

	public String getFileName() throws drApplicationException {
		return getValueAsString(ATTRIBUTE_NAME_DRL_FILE_NAME);
	}

	/**
	 * Lazy creation, passing this activity as the owner of the copy values activity.
	 */
	protected drCopyValuesActivity getCopyValuesActivityObject() {
		if (copyValuesActivityObject == null) {
			copyValuesActivityObject = new drCopyValuesActivity(drToolsEnoviaObject(), this);
		}
		return copyValuesActivityObject;
	}

	/**
	 * Cache of version object IDs for the file held in versionObjectRelsFileObj; they are kept and
	 * read together.
	 */
	private ArrayList<String> versionObjectIDs;
	private drFile versionObjectRelsFileObj;

	/**
	 * A call for the same file name returns the cached list without a lookup. For example, two
	 * calls for "a.pdf" load once, and a following call for "b.pdf" clears and reloads. A null
	 * result is never cached, so the next call looks up again. A null file object fails at once.
	 */
	protected ArrayList<String> getVersionObjectIDs(drBusinessObject currentObject, drFile drFileObj) throws drApplicationException {
		if (drFileObj == null) {
			throw new drApplicationException("Failed to get version object relationships as File Object is null");
		}
		if (versionObjectRelsFileObj != null) {
			if (versionObjectRelsFileObj.getFileName().equals(drFileObj.getFileName()) != true) {
				versionObjectIDs = null;
			}
		}
		
		//load and cache the version object IDs for this file
		if (versionObjectIDs == null) {
			try {
				versionObjectIDs = currentObject.getVersionObjectIDs(drFileObj);
				// The file is recorded only after the lookup succeeds; if the lookup throws,
				// versionObjectIDs stays null and the next call retries.
				versionObjectRelsFileObj = drFileObj;
			} catch (drApplicationException ex) {
				throw ex;
			}
		}

		return versionObjectIDs;
	}

	/**
	 * Looks up objects of the derived output type over the derived output relationship whose
	 * description equals this file's full name. MatrixException is wrapped, and
	 * drApplicationException passes through unchanged.
	 */
	public drRelationshipIDsOnlys getDerivedOutputRelationships(drBusinessObject currentObject, drFile drFileObj) throws drApplicationException {

		drRelationshipIDsOnlys derivedOutputRelationships = null;
		try {
			derivedOutputRelationships = currentObject.getRelatedBusinessObjectIDs(getDerivedOutputTypeName(), getDerivedOutputRelationshipName(),
					"description == '" + drFileObj.getFileName() + "'", "", true, true);
		} catch (MatrixException ex) {
			throw new drApplicationException("Problem occured changing file name on version object: " + ex.getMessage(), ex);
		} catch (drApplicationException ex) {
			throw ex;
		}
		return derivedOutputRelationships;
	}

	/**
	 * Looks up related queue objects whose drlFileName equals this file's full name and whose
	 * drlStatus is Waiting, so queue entries in any other status keep the old name.
	 */
	public drRelationshipIDsOnlys getQueueObjectsRelationships(drBusinessObject currentObject, drFile drFileObj) throws drApplicationException {

		drRelationshipIDsOnlys derivedOutputRelationships = null;
		try {
			derivedOutputRelationships = currentObject.getRelatedBusinessObjectIDs(drQueueObject.DRLTOOLS_CODE_TYPE_NAME,
					drQueueObjectRelationshipObject.DRLTOOLS_CODE_TYPE_NAME, "attribute[drlFileName] == '" + drFileObj.getFileName()
							+ "' && attribute[drlStatus] == '" + drQueueObjectStatusEnum.Waiting.getText() + "'",
					"", true, true);
		} catch (drApplicationException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new drApplicationException("Problem occured changing file name on queue objects: " + ex.getMessage(), ex);
		}
		return derivedOutputRelationships;
	}
	//constructor with businessobjectwithselect obj given
	public drSyncFileNameWithIDActivity(drlToolsEnoviaObject drToolsEnoviaObject, BusinessObjectWithSelect businessObjectWithSelect)
			throws MatrixException, drApplicationException {
		super(drToolsEnoviaObject, businessObjectWithSelect);
	}

	//constructor with drBusinessObject given
	public drSyncFileNameWithIDActivity(drlToolsEnoviaObject drToolsEnoviaObject, drBusinessObject drBusObj) {
		super(drToolsEnoviaObject, drBusObj);
	}

	public drSyncFileNameWithIDActivity(drlToolsEnoviaObject drToolsEnoviaObject, String type, String name, String revision, String vault)
			throws MatrixException {
		super(drToolsEnoviaObject, type, name, revision, vault);
	}

	public drSyncFileNameWithIDActivity(drlToolsEnoviaObject drToolsEnoviaObject, String objectID) throws MatrixException {
		super(drToolsEnoviaObject, objectID);
	}

	/**
	 * Like the other constructors, this one only passes its arguments to drToolsActivityObject.
	 */
	public drSyncFileNameWithIDActivity(drlToolsEnoviaObject drToolsEnoviaObject) {
		super(drToolsEnoviaObject);
	}

	/**
	 * Comma-separated list. SyncFileNameWithID treats a null or empty list as "sync every
	 * extension".
	 */
	public ArrayList<String> getRunForFileExtensions() throws drApplicationException, MatrixException {
		return getValueAsListOfString(ATTRIBUTE_NAME_DRL_RUN_FOR_FILE_EXTENSIONS, ",");
	}

	public void setRunForFileExtensions(String value) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_RUN_FOR_FILE_EXTENSIONS, value);
	}

	public boolean getUseShadowAgent() throws drApplicationException, MatrixException {
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT);
	}

	public void setUseShadowAgent(boolean value) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT, value);
	}

	public boolean getUsingCommonDocumentModel() throws drApplicationException, MatrixException {
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_USING_COMMON_DOCUMENT_MODEL);
	}

	public void setUsingCommonDocumentModel(boolean value) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_USING_COMMON_DOCUMENT_MODEL, value);
	}

	public String getDerivedOutputRelationshipName() throws drApplicationException, MatrixException {
		return getValue(ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_RELATIONSHIP_NAME);
	}

	public void setDerivedOutputRelationshipName(String value) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_RELATIONSHIP_NAME, value);
	}

	public String getDerivedOutputTypeSymbolicName() throws drApplicationException, MatrixException {
		return getValue(ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_TYPE_SYMBOLIC_NAME);
	}

	public void setDerivedOutputTypeSymbolicName(String value) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_TYPE_SYMBOLIC_NAME, value);
	}

	/**
	 * Resolves the symbolic type name to the real type name. If the lookup gives null or empty,
	 * the raw attribute value is returned, so the attribute may hold either form.
	 */
	public String getDerivedOutputTypeName() throws drApplicationException, MatrixException {
		String value = drContext().getNameFromSymbolicName(getDerivedOutputTypeSymbolicName(), drAdminTypesEnum.type);
		if (value != null && !value.isEmpty()) {
			return value;
		}
		return getDerivedOutputTypeSymbolicName();
	}

	/**
	 * True when either the relationship name or the type symbolic name is non-empty; both are
	 * empty means no derived output or queue updates.
	 */
	public boolean isRequiresDerivedOutputCheck() throws drApplicationException, MatrixException {
		if (getDerivedOutputRelationshipName().isEmpty() != true) {
			return true;
		}
		if (getDerivedOutputTypeSymbolicName().isEmpty() != true) {
			return true;
		}
		
		return false;
	}

	/**
	 * The sync runs first, so whatever the base runActions does sees the renamed files; the base
	 * result is returned.
	 */
	@Override
	public drlToolsActivityReturnTypesEnum runActions(drToolsRunOnObject runOnObject) throws MatrixException, drApplicationException {
		SyncFileNameWithID(runOnObject.getSourceObject(), runOnObject.getParentObject(), runOnObject.getCurrentObject(), runOnObject.getRelationship(),
				runOnObject.getToObject(), runOnObject.getFromObject());
		return super.runActions(runOnObject);
	}

	public void SyncFileNameWithID(drBusinessObject sourceObject, drBusinessObject parentObject,
			drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {

		try {

			// With the common document model on, version objects themselves are skipped and only
			// their owning objects are processed; with it off, every object is processed.
			if (getUsingCommonDocumentModel() == false || (getUsingCommonDocumentModel() && currentObject.getValueAsBoolean("Is Version Object") == false)) {

				// The pushed context is popped in the finally block below, so it is released even
				// when renaming fails.
				if (getUseShadowAgent()) {
					drContext().PushContext();
				}
				try {
					//build up list of file extensions
					ArrayList<String> runForFileExtensions = this.getRunForFileExtensions();

					//calulate the matching file name
					String matchName = calculateMatchFileName(sourceObject, parentObject, currentObject, relationship, toObject, fromObject);

					//loop through each file and process filenames
					boolean syncFileName;

					//check if a file name for just synceing has been defined coming from RPE value FILENAME_ORIGINAL
					String fileName = drContext().getEnvironmentVariable("FILENAME_ORIGINAL");
					// When FILENAME_ORIGINAL names a file the object doesn't have, this list stays
					// empty and nothing is renamed beyond the warning.
					drFiles filesToCheckAndSync;
					if (fileName != null && fileName.isEmpty() == false) {
						filesToCheckAndSync = new drFiles();
						drFile fileToCheckAndSync = currentObject.getFiles().getFileByName(fileName);
						if (fileToCheckAndSync != null) {
							filesToCheckAndSync.add(fileToCheckAndSync);
						} else {
							log.warn("Failed to find the file name defined in the RPE FILENAME_ORIGINAL value in the objects file collection. Expected file name = "
									+ fileName);
						}
					} else {
						//sync all files
						filesToCheckAndSync = currentObject.getFiles();
					}

					for (drFile drFileObj : filesToCheckAndSync) {

						syncFileName = false;
						String currentName = drFileObj.getFileNameWithoutExtension();

						// A file already starting with the match name is left alone. For example,
						// with matchName "DOC-001", "DOC-001-1.pdf" is skipped and "scan.pdf" is
						// considered. Extensions compare ignoring case, so a configured "PDF"
						// matches "pdf".
						if (currentName.startsWith(matchName) != true) {
							//check if the file matches the file extensions to use
							if (runForFileExtensions != null && runForFileExtensions.isEmpty() == false) {
								for (String extension : runForFileExtensions) {
									if (extension.equalsIgnoreCase(drFileObj.getFileExtension())) {
										log.debug("File extension matches, setting to sync file");
										syncFileName = true;
										break;
									}
								}
							} else {
								//else file extensions were not defined, so sync every file
								syncFileName = true;
							}
						}

						// Under the common document model, a rename is put off until version
						// objects exist for the file; it is retried on a later run.
						if (syncFileName && getUsingCommonDocumentModel()) {
							ArrayList<String> versionObjectRels = getVersionObjectIDs(currentObject, drFileObj);
							if (versionObjectRels == null || versionObjectRels.size() == 0) {
								log.warn("Unable to sync file name at this point as common document version relationships have not been created");
								syncFileName = false;
							}
						}

						if (syncFileName) {
							//calculate new file name
							String newFileName = calculateNewFileName(matchName, drFileObj, sourceObject, parentObject, currentObject);

							//change file name on parent/main object
							changeFileName(currentObject, drFileObj, newFileName);

						} else {
							log.debug("Not syncing file name");
						}
					}
				} catch (drApplicationException ex) {
					throw ex;
				} catch (Exception ex) {
					throw new drApplicationException("Problem occured running Sync File Name With ID: " + ex.getMessage(), ex);
				}

				finally {

					if (getUseShadowAgent()) {
						drContext().PopContext();
					}
				}

			}

		} catch (MatrixException ex) {
			throw new drApplicationException("Problem occured running Sync File Name With ID: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Tries, in order, the copy values rules under the "FILENAME" key, then the parsed drlFileName
	 * template, then the current object's name. The first non-empty result is cleaned by
	 * drUsefulFunctions.cleanFileName.
	 */
	protected String calculateMatchFileName(drBusinessObject sourceObject, drBusinessObject parentObject,
			drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {

		String fileName = "";
		//run copy values activities
		fileName = getCopyValuesActivityObject().CopyValues("FILENAME", sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
		if (fileName == null || fileName.isEmpty()) {
			if (this.getFileName() != null && this.getFileName().isEmpty() != true) {
				fileName = drContext().parseText(getFileName(), sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
			}
		}
		//default to using current objects name if blank
		if (fileName == null || fileName.isEmpty()) {
			fileName = currentObject.getName();
		}

		//make the name safe to use as a file name
		fileName = drUsefulFunctions.cleanFileName(fileName);
		return fileName;
	}

	/**
	 * Appends the old extension and adds a counter until the name clashes with none of the
	 * object's files, ignoring case. For example, with newName "DOC-001", extension "pdf" and
	 * existing "doc-001.pdf" and "DOC-001-1.pdf", the attempts run "DOC-001.pdf", then
	 * "DOC-001-1.pdf", then "DOC-001-2.pdf". After each clash the scan restarts from the first
	 * file, and the file being renamed takes part in the check.
	 */
	protected String calculateNewFileName(String newName, drFile drFileObj, drBusinessObject sourceObject, drBusinessObject parentObject,
			drBusinessObject currentObject) throws drApplicationException {

		String newFileName = "";
		int counter = 0;
		Boolean fileNameOK = false;
		try {
			newFileName = newName + "." + drFileObj.getFileExtension();
			while (fileNameOK == false) {
				fileNameOK = true;
				for (drFile drCheckFileObj : currentObject.getFiles()) {
					if (newFileName.equalsIgnoreCase(drCheckFileObj.getFileName())) {
						fileNameOK = false;
						counter++;
						newFileName = newName + "-" + counter + "." + drFileObj.getFileExtension();
						break;
					}
				}
			}
		} catch (drApplicationException ex) {
			throw new drApplicationException("Problem occured running calculating new file  name " + ex.getMessage(), ex);
		}
		return newFileName;
	}

	/**
	 * Under the common document model, the cached version object IDs are passed so the rename
	 * reaches those version objects as well.
	 */
	protected void changeFileName(drBusinessObject currentObject, drFile drFileObj, String newFileName) throws drApplicationException {

		//run change file name command
		try {
			if (this.getUsingCommonDocumentModel()) {
				currentObject.ChangeFileName(drFileObj, newFileName, false, getVersionObjectIDs(currentObject, drFileObj));
			} else {
				currentObject.ChangeFileName(drFileObj, newFileName, false, false);
			}
			// Derived output objects and queue objects are only touched when a derived output
			// relationship or type is configured.
			if (isRequiresDerivedOutputCheck()) {
				//change derived output description and file name
				changeFileNameOnDerivedOutput(currentObject, drFileObj, newFileName);

				//change file name on queue object relationships
				changeFileNameOnQueueObjects(currentObject, drFileObj, newFileName);

			}

			//update RPE value FILENAME_ORIGINAL with new file name
			String fileName = drContext().getEnvironmentVariable("FILENAME_ORIGINAL");
			// FILENAME_ORIGINAL is rewritten only when it was already set, so later steps in the
			// same run that read it see the new name.
			if (fileName != null && fileName.isEmpty() == false) {
				log.debug("Updating RPE value FILENAME_ORIGINAL with new file name");
				drContext().setEnvironmentVariable("FILENAME_ORIGINAL", newFileName);
			}
		} catch (drApplicationException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new drApplicationException("Problem occured running mql command to change file name: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Each derived output found by description gets its description and Title set to the new full
	 * file name and is saved. Then any of its files whose base name equals the main file's base
	 * name, ignoring case, is renamed.
	 */
	protected void changeFileNameOnDerivedOutput(drBusinessObject currentObject, drFile drFileObj, String newFileName) throws drApplicationException {

		try {
			drRelationshipIDsOnlys derivedOutputRelationships = getDerivedOutputRelationships(currentObject, drFileObj);
			if (derivedOutputRelationships != null && derivedOutputRelationships.isEmpty() != true) {
				for (drRelationshipIDsOnly derivedOutputRel : derivedOutputRelationships) {
					//update the description and file name on the derived output object
					drBusinessObject derivedOutputObj = new drBusinessObject(drContext(), derivedOutputRel.getTargetID());
					derivedOutputObj.setDescription(newFileName);
					derivedOutputObj.setValue("Title", newFileName);
					derivedOutputObj.Update();
					for (drFile derivedOutputFileObj : derivedOutputObj.getFiles()) {
						String derivedOutputFileName = derivedOutputFileObj.getFileNameWithoutExtension();
						String mainFileName = drFileObj.getFileNameWithoutExtension();
						if (derivedOutputFileName.equalsIgnoreCase(mainFileName)) {
							//its this file so change its name
							int mid = newFileName.lastIndexOf(".");
							String newDerivedOutputFileName = newFileName.substring(0, mid) + "." + derivedOutputFileObj.getFileExtension();
							derivedOutputObj.ChangeFileName(derivedOutputFileObj, newDerivedOutputFileName);
						}
					}
				}
			}
		} catch (drApplicationException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new drApplicationException("Problem occured running change file name on derived output objects: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Each waiting queue entry found for the old file name gets the new full file name and is
	 * saved one at a time.
	 */
	protected void changeFileNameOnQueueObjects(drBusinessObject currentObject, drFile drFileObj, String newFileName) throws drApplicationException {
		try {
			//update any queue object relationships and file name
			drRelationshipIDsOnlys queueObjectRelationships = getQueueObjectsRelationships(currentObject, drFileObj);
			if (queueObjectRelationships != null && queueObjectRelationships.isEmpty() != true) {
				//loop thru each queue objects and update file name
				for (drRelationshipIDsOnly queueObjectRelationship : queueObjectRelationships) {

					drQueueObject queueObject = new drQueueObject(drToolsEnoviaObject(), queueObjectRelationship.getTargetID());
					queueObject.setFileName(newFileName);
					queueObject.Update();

				}
			}
		} catch (drApplicationException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new drApplicationException("Problem occured running change file name on derived output objects: " + ex.getMessage(), ex);
		}
	}

}
