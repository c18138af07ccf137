/*
 * For each run-on object, this activity checks in copies of files from linked template objects
 * onto the current object, and only then runs the inherited actions. runActions records the run-on
 * object, clears the cached filter condition and calls CopyTemplatesToCurrentObject before handing
 * off to super.runActions. The copy skips version objects, and can also skip objects that already
 * hold files. For each template relationship whose filter matches the activity's parsed filter, it
 * checks out every template file into a per-object temp folder, renames it through
 * calculateFileName and checks it in. Template relationships and the copy-values helper are cached
 * for the instance's lifetime, while the condition is rebuilt for each run-on object.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.cache.drCache;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drCommonUtils;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drNewFromTemplateActivty extends drToolsActivityObject {

	/**
	 * The type and attribute names are resolved once, when the class loads, from drConstants keys.
	 */
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.NewFromTemplateActivity");

	public static String ATTRIBUTE_NAME_DRL_CHECK_FOR_FILES = drConstants.getValue("drV6Tools.attribute.drlCheckForFiles");
	public static String ATTRIBUTE_NAME_DRL_CHECK_FOR_FILES_WITH_EXTENSIONS = drConstants.getValue("drV6Tools.attribute.drlCheckForFilesWithExtensions");
	public static String ATTRIBUTE_NAME_DRL_FILTER = drConstants.getValue("drV6Tools.attribute.drlFilter");
	public static String ATTRIBUTE_NAME_DRL_FILE_NAME = drConstants.getValue("drV6Tools.attribute.drlFileName");

	/**
	 * Filled on first call of getTemplateRelationships and then reused, so relationships are
	 * fetched once even across several run-on objects.
	 */
	private drNewFromTemplateRelationshipObjects _templateRelationships;
	private drCopyValuesActivity copyValuesActivityObject;
	/**
	 * Cleared in runActions so the parsed filter always belongs to the current run-on object.
	 */
	private drNewFromTemplateIfConditionObject ifCondition;

	public drNewFromTemplateActivty(drlToolsEnoviaObject drToolsEnoviaObject, BusinessObjectWithSelect busObjWithSel) throws MatrixException, drApplicationException {
		super(drToolsEnoviaObject, busObjWithSel);
	}

	public drNewFromTemplateActivty(drlToolsEnoviaObject drToolsEnoviaObject, drBusinessObject drBusObj) {
		super(drToolsEnoviaObject, drBusObj);
	}

	public drNewFromTemplateActivty(drlToolsEnoviaObject drToolsEnoviaObject, String type, String name, String revision, String vault) throws MatrixException {
		super(drToolsEnoviaObject, type, name, revision, vault);
	}

	public drNewFromTemplateActivty(drlToolsEnoviaObject drToolsEnoviaObject, String objectID) throws MatrixException {
		super(drToolsEnoviaObject, objectID);
	}

	public drNewFromTemplateActivty(drlToolsEnoviaObject drToolsEnoviaObject) {
		super(drToolsEnoviaObject);
	}

	/**
	 * Raw text; calculateFileName parses it against the run's objects before using it as a file
	 * name.
	 */
	public String getFileName() throws drApplicationException {
	    return getValueAsString(ATTRIBUTE_NAME_DRL_FILE_NAME);
	}

	/**
	 * Builds the path with the platform's separator; mkdir creates only the last level, so the
	 * base temp directory must exist.
	 */
	public String getTempPath() throws drApplicationException {
		String tempPath = "";
		String basePath = System.getProperty("java.io.tmpdir");
		// Example with "/" as separator: tmpdir "/tmp" and "/tmp/" both yield "/tmp/drV6Tools/",
		// so the separator is never doubled.
		if (basePath.endsWith(File.separator)) {
			tempPath = basePath + "drV6Tools" + File.separator;
		} else {
			tempPath = basePath + File.separator + "drV6Tools" + File.separator;
		}
		File temp = new File(tempPath);

		// An existing folder is reused as is; only a missing one is created.
		if (!temp.exists()) {
			if (temp.mkdir()) {
				// do nothing
			} else {
				throw new drApplicationException("Could not create temp directory: " + temp.getAbsolutePath());
			}
		}
		return tempPath;
	}


	/**
	 * Built on first use from the filter and the current run-on object; runActions drops it for
	 * each run-on object, so the filter is parsed against that object.
	 */
	public drNewFromTemplateIfConditionObject getIfCondition() throws drApplicationException {
		if(ifCondition == null) {
			ifCondition = new drNewFromTemplateIfConditionObject(this.drToolsEnoviaObject(), this.getFilter(),this.getCurrentRunOnObject());
		}
		return ifCondition;
	}

	public boolean getCheckForFiles() throws drApplicationException {
	    return getValueAsBoolean(ATTRIBUTE_NAME_DRL_CHECK_FOR_FILES);
	}

	public void setCheckForFiles(boolean value) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_CHECK_FOR_FILES, value);
	}

	public String getFilter() throws drApplicationException {
	    return getValue(ATTRIBUTE_NAME_DRL_FILTER);
	}

	public void setFilter(String value) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_FILTER, value);
	}

	/**
	 * Splits the attribute on commas, so "pdf,docx" gives two entries; they are compared to file
	 * extensions without the dot.
	 */
	public ArrayList<String> getCheckForFilesWithExtensions() throws drApplicationException, MatrixException {
	    return getValueAsListOfString(ATTRIBUTE_NAME_DRL_CHECK_FOR_FILES_WITH_EXTENSIONS, ",");
	}

	public void setCheckForFilesWithExtensions(String value) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_CHECK_FOR_FILES_WITH_EXTENSIONS, value);
	}

	protected drCopyValuesActivity getCopyValuesActivityObject() {
		if (copyValuesActivityObject == null) {
			copyValuesActivityObject = new drCopyValuesActivity(drToolsEnoviaObject(), this);
		}
		return copyValuesActivityObject;
	}


	public drNewFromTemplateRelationshipObjects getTemplateRelationships() throws MatrixException, drApplicationException {
		if (_templateRelationships == null) {
			// The pattern "*" accepts any target type, so only the relationship type limits which
			// templates are followed from this activity.
			String typeName = "*";
			// The code type name is mapped to the external relationship name before the query.
			String relationshipName = drToolsEnoviaObject().getDRToolsExternalTypeName(drNewFromTemplateRelationshipObject.DRLTOOLS_CODE_TYPE_NAME);
			drRelationshipObjects relationshipObjs = drCache.getInstance().getRelatedBusinessObjects(drContext(), getObjectID(), typeName, relationshipName, "", "", false, true);
			_templateRelationships = new drNewFromTemplateRelationshipObjects(drToolsEnoviaObject(), this, relationshipObjs);
		}
		return _templateRelationships;
	}


	/*
	* Copies the template files to the current object before running the tool actions
	*/
	 @Override
	 public drlToolsActivityReturnTypesEnum runActions(drToolsRunOnObject runOnObject) throws MatrixException, drApplicationException
	 {

	        // The run-on object must be set before the condition is cleared, because
	        // getIfCondition parses the filter against it.
	        this.setCurrentRunOnObject(runOnObject);
	        ifCondition = null;
	        // Templates are copied before super.runActions so the inherited actions already see
	        // the new files.
	        CopyTemplatesToCurrentObject(runOnObject.getSourceObject(), runOnObject.getParentObject(), runOnObject.getCurrentObject(), runOnObject.getRelationship(), runOnObject.getToObject(), runOnObject.getFromObject());
		    return super.runActions(runOnObject);
	 }

	protected void CopyTemplatesToCurrentObject(drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject) throws MatrixException, drApplicationException {
		// Starts as true; only the file checks below can turn it off.
		boolean addNewFromTemplate = true;
		if (checkNotVersionObject(currentObject)) {
			if (getCheckForFiles()) {
				ArrayList<String> checkForFileWithExtensions = getCheckForFilesWithExtensions();
				// With extensions listed, any existing file with one of them (case-insensitive)
				// suppresses templates, e.g. list "pdf" and an existing "A.PDF". With an empty
				// list, any file at all suppresses them.
				if(checkForFileWithExtensions != null && !checkForFileWithExtensions.isEmpty()) {
					for (String extension: checkForFileWithExtensions) {
						for(drBusinessObject.drFile drFileObj : currentObject.getFiles()) {
							if (extension.equalsIgnoreCase(drFileObj.getFileExtension())) {
								addNewFromTemplate = false;
							}
						}
					}
				}
				else {
					if (currentObject.getFiles().size() > 0) {
						addNewFromTemplate = false;
					}
				}
			}


			if(addNewFromTemplate) {
				// A subfolder named by object ID keeps different objects' files apart inside the
				// shared drV6Tools folder.
				String objectTempPath = getTempPath() + currentObject.getObjectID() + File.separator;
				if (! drCommonUtils.createDir(objectTempPath)) {
    				throw new drApplicationException("Failed to create object temp directory using path " + objectTempPath);
    			}

				// It is also registered for cleanup with the tools object, separately from the
				// deleteDir below, which an exception in the loop would skip.
				drToolsEnoviaObject().addFileOrFolderForCleanup(objectTempPath);


				for (drNewFromTemplateRelationshipObject drNewFromTemplateRelationship : this.getTemplateRelationships()) {
					//run if first
					String templateFilterValue = drNewFromTemplateRelationship.getFilter();
					// If the activity has no filter, every template passes; otherwise the
					// template's filter is compared with the activity's parsed filter.
					boolean checkCondition = this.getIfCondition().checkFilter(templateFilterValue);

					if (checkCondition) {
						drBusinessObject drTemplateBusObj = drNewFromTemplateRelationship.getTemplateBusinessObject();

						for(drBusinessObject.drFile drFileObj : drTemplateBusObj.getFiles()) {
							// The file is checked out under its template name, then renamed; a
							// failed rename stops the whole run with an exception.
							String templateFilePath = drTemplateBusObj.CheckOut(drFileObj, objectTempPath, false);
							String newFileName = calculateFileName(drFileObj, sourceObject, parentObject, currentObject, relationship, toObject, fromObject);

							String newFilePath = objectTempPath + newFileName;

							if(! drCommonUtils.renameFile(templateFilePath, newFilePath)) {
		        				throw new drApplicationException("Failed to rename file from " + templateFilePath + " to " + newFilePath);
		        			}

							log.debug("Checking in new file from template. newFileName: " + newFileName + " objectTempPath: " + objectTempPath + " format: " + drFileObj.getFormat() + " policyStore: " + currentObject.getPolicyStore());

							// The format comes from the template file and the store from the
							// current object's policy; the message names the template by TNR.
							currentObject.CheckIn(newFileName, objectTempPath, drFileObj.getFormat(), true, true, currentObject.getPolicyStore(), true, "Added from template file on " + drTemplateBusObj.getTNR());

						}
					}
				}

				// clean up the files/folder
				if (! drCommonUtils.deleteDir(objectTempPath)) {
					log.debug("Failed to delete object temp directory using path " + objectTempPath);
				}
			}
		}
		else {
			// Version objects never receive template files.
			log.debug("Current object " + currentObject.getTNR() + " is a version object. Not setting template file");
		}
	}

	/**
	 * Tries three sources in order: the copy-values FILENAME rule, then the activity's file name
	 * attribute parsed against the objects, then the current object's name. Example: template file
	 * "spec.docx", no rule and no attribute, object "P-100" gives "P-100.docx". If the attribute
	 * parses to "Report", the result is "Report.docx". If it parses to "Report.DOCX", nothing is
	 * appended, because the check ignores case.
	 */
	protected String calculateFileName(drBusinessObject.drFile drFileObj, drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
		String fileName = "";
		String fileExtension = "." + drFileObj.getFileExtension();

		fileName = getCopyValuesActivityObject().CopyValues("FILENAME", sourceObject, parentObject, currentObject, relationship, toObject, fromObject, drFileObj);

		if ((fileName == null || fileName.isEmpty()) && this.getFileName() != null && ! this.getFileName().isEmpty()) {
			fileName = drContext().parseText(this.getFileName(), sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
		}

		if (fileName == null || fileName.isEmpty()) {
			fileName = currentObject.getName() + fileExtension;
		}

		if (!fileName.toLowerCase().endsWith(fileExtension.toLowerCase())) {
			fileName += fileExtension;
		}

		// Cleaning runs last, after the extension has been appended.
		fileName = drUsefulFunctions.cleanFileName(fileName);

		return fileName;
	}


 	/**
 	 * Returns false when the policy is named "Version" (any case) or the "Is Version Object"
 	 * attribute is true, and true otherwise.
 	 */
 	protected boolean checkNotVersionObject(drBusinessObject currentObject) throws drApplicationException {
		if (currentObject.getPolicy().equalsIgnoreCase("Version")) {
			return false;
		}

		// check the "Is Version Object" attribute.
		if (currentObject.getValueAsBoolean("Is Version Object")) {
			return false;
		}

		return true;
	}


	/**
	 * Both sides of the condition are fixed values. The left side is the activity filter parsed
	 * once; the right side is each template's filter, set per check and compared with Equals.
	 */
	public class drNewFromTemplateIfConditionObject extends drIfConditionObject {
		/**
		 * Stays false for a null or empty activity filter, which makes checkFilter accept every
		 * template.
		 */
		private boolean runCheck = false;

		private HashMap<String, String> internalValues;

		/**
		 * Private, so only the enclosing activity's getIfCondition builds it. The right-hand value
		 * is left unset until checkFilter.
		 */
		private drNewFromTemplateIfConditionObject(drlToolsEnoviaObject drToolsEnoviaObject, String filter, drToolsRunOnObject currentRunOnObject) throws drApplicationException {
			super(drToolsEnoviaObject);
			if (filter != null && ! filter.isEmpty()) {
				filter = drToolsEnoviaObject.parseText(filter, currentRunOnObject);
				this.setLeftHandSource("fixed value");
				this.setLeftHandValue(filter);
	  			this.setCondition(drIfConditionsEnum.Equals);
	  			this.setRightHandSource("fixed value");
	  			runCheck = true;
			}
		}

		private HashMap<String, String> getInternalValues() {
			if (internalValues == null) {
				internalValues = new HashMap<String, String>();
			}
			return internalValues;
		}

		/**
		 * Sets the right-hand value on every call so one instance serves all template
		 * relationships. The null arguments fit because both sides are fixed values.
		 */
		private boolean checkFilter(String filter) throws drApplicationException {
			if (runCheck) {
				this.setRightHandValue(filter);
				return super.checkCondition(null, null, null, null, null, null, null);
			}
			else {
				return true;
			}
		}

		/**
		 * Values live only in this in-memory map; a name never set reads as an empty string, not
		 * null.
		 */
		@Override
		public String getValue(String valueName) {
			if (getInternalValues().containsKey(valueName)) {
				return getInternalValues().get(valueName);
			}
			else {
				return "";
			}
		}

		@Override
		public void setValue(String valueName, String value) {
			getInternalValues().put(valueName, value);
		}

	}

}
