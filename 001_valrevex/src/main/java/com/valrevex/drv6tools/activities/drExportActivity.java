/*
 * Turns an activity's configuration into lists of export records and hands those lists to each
 * connected export target. runActions runs the inherited actions first and calls export only when
 * they return Ok. export builds one list per target by calling getObjectsToExport for each run-on
 * object, which may add the current object at level 0 and then parses the pipe-separated rows of
 * an MQL expand through addToExportObjects. That method nests deeper rows recursively in
 * Structured mode and appends them side by side in Flat or FilesOnly mode. Configuration comes
 * from attributes on the activity, from a key/value settings attribute cached on first read, and
 * from target and type-settings objects reached through the activity's relationships and cached on
 * first request.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.cache.drCache;
import com.valrevex.drv6tools.common.drAdminTypesEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drAttributeType;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drToolsRunOnObjects;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.valrevex.drv6tools.drlToolsEnoviaObject;
import com.valrevex.drv6tools.export.drlExportFile;
import com.valrevex.drv6tools.export.drlExportObject;
import com.valrevex.drv6tools.export.drlExportObjects;
import com.valrevex.drv6tools.export.drlExportRelationship;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

/**
 * An activity object whose attribute values drive the export; every getter and setter below reads
 * or writes one attribute of the underlying business object through the inherited
 * getValue/setValue family.
 */
public class drExportActivity extends drToolsActivityObject {
	/**
	 * Each admin name is resolved once, from drConstants, when the class loads; a changed constant
	 * takes effect only after the class is reloaded.
	 */
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.ExportActivity");
	
	public static String ATTRIBUTE_NAME_DRL_EXPORT_FILES_TO_PATH = drConstants.getValue("drV6Tools.attribute.drlExportFilesToPath");
	public static String ATTRIBUTE_NAME_DRL_EXPORT_FILES = drConstants.getValue("drV6Tools.attribute.drlExportFiles");
	public static String ATTRIBUTE_NAME_DRL_EXPORT_FILES_WITH_EXTENSIONS = drConstants.getValue("drV6Tools.attribute.drlExportFilesWithExtensions");
	public static String ATTRIBUTE_NAME_DRL_EXPORT_STRUCTURE_MODE = drConstants.getValue("drV6Tools.attribute.drlExportStructureMode");
	public static String ATTRIBUTE_NAME_DRL_EXPAND_STATEMENT_CONDITIONS = drConstants.getValue("drV6Tools.attribute.drlExpandStatementConditions");
	
	public static String ATTRIBUTE_NAME_DRL_INCLUDE_RELATIONSHIPS = drConstants.getValue("drV6Tools.attribute.drlIncludeRelationships");
	public static String ATTRIBUTE_NAME_DRL_EXPORT_CURRENT_OBJECT = drConstants.getValue("drV6Tools.attribute.drlExportCurrentObject");	
	public static String ATTRIBUTE_NAME_DRL_EXPORT_ALL_ATTRIBUTES = drConstants.getValue("drV6Tools.attribute.drlExportAllAttributes");
	public static String ATTRIBUTE_NAME_DRL_EXPORT_EXPAND_RESULTS = drConstants.getValue("drV6Tools.attribute.drlExportExpandResults");

	public static String ATTRIBUTE_NAME_DRL_TYPES_TO_INCLUDE = drConstants.getValue("drV6Tools.attribute.drlTypesToInclude");
	public static String ATTRIBUTE_NAME_DRL_RELATIONSHIPS_TO_INCLUDE = drConstants.getValue("drV6Tools.attribute.drlRelationshipsToInclude");
	public static String ATTRIBUTE_NAME_DRL_EXPORT_ATTRIBUTES = drConstants.getValue("drV6Tools.attribute.drlExportAttributes");
	public static String ATTRIBUTE_NAME_DRL_EXPORT_RELATIONSHIP_ATTRIBUTES = drConstants.getValue("drV6Tools.attribute.drlExportRelationshipAttributes");
	
	public static String ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_RELATIONSHIP_NAME = drConstants.getValue("drV6Tools.attribute.drlDerivedOutputRelationshipName");
	public static String ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_FILE_TYPE = drConstants.getValue("drV6Tools.attribute.drlDerivedOutputFileType");
	public static String ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_TYPE_SYMBOLIC_NAME = drConstants.getValue("drV6Tools.attribute.drlDerivedOutputTypeSymbolicName");

	public static String ATTRIBUTE_NAME_DRL_ORDER_BY = drConstants.getValue("drV6Tools.attribute.drlOrderBy");
	public static String ATTRIBUTE_NAME_SETTINGS = drConstants.getValue("drV6Tools.attribute.drlSettings");
	
	/**
	 * Keys looked up in the map parsed from the settings attribute, not attribute names, so they
	 * are fixed literals rather than values from drConstants.
	 */
	public static String SETTING_NAME_INCLUDE_FILES_IN_FORMAT = "INCLUDE_FILES_IN_FORMAT";
	public static String SETTING_NAME_EXCLUDE_FILES_IN_FORMAT = "EXCLUDE_FILES_IN_FORMAT";
	public static String SETTING_NAME_POWERBY_FILES = "POWERBY_FILES";
	public static String SETTING_NAME_ONLY_INCLUDE_OBJECTS_FROM_RELATIONSHIPS = "ONLY_INCLUDE_OBJECTS_FROM_RELATIONSHIPS";


	
	/**
	 * Filled lazily by getSettingsValueMap on first use and reused afterwards, so later edits to
	 * the settings attribute are not seen by this instance.
	 */
	private HashMap<String, String> settingsValueMap;
	/**
	 * Null until getExportTargetObjects or getExportTypeSettingsObjects triggers
	 * RetrieveRelations, which fills this field and exportTypeSettingsObjects together.
	 */
	private drExportTargetObjectRelationshipObjects exportTargetObjects;
	/**
	 * Only stored and returned here; nothing in this class reads it while exporting.
	 */
	private String relativeToDirectory;
	public String getRelativeToDirectory() {
		return relativeToDirectory;
	}


	public void setRelativeToDirectory(String relativeToDirectory) {
		this.relativeToDirectory = relativeToDirectory;
	}


	/**
	 * Built in the same RetrieveRelations pass as exportTargetObjects, so a request for either
	 * list loads both.
	 */
	private drExportTypeSettingsObjectRelationshipObjects exportTypeSettingsObjects;

	/**
	 * One parsed row of the MQL expand output, used by getObjectsToExport and addToExportObjects
	 * to decide nesting by level and to load the object and relationship by ID. orderBy starts
	 * empty and is never filled from the row.
	 */
	public class drlExportExpandObjectData
	{
		private int levelNumber;
		private String objectID;
		private String relationshipID;
		private String direction;
		private String orderBy = "";
		
		public drlExportExpandObjectData ()
		{
			objectID = "";
			relationshipID = "";
			levelNumber = 0;
			direction = "";
		}
		
		/**
		 * Reads fields by position: the first is the level, the third is the direction, and the
		 * last two are the object and relationship IDs, which the expand command selects at its
		 * end. For a row "2|a|to|b|OID|RID" this gives level 2, direction "to", object "OID" and
		 * relationship "RID". A non-numeric first field makes parseInt throw
		 * NumberFormatException, and a row with fewer than three fields makes a get throw.
		 */
		public drlExportExpandObjectData (String line) throws drApplicationException
		{
			ArrayList<String> values = new ArrayList<String>();
			String levelNumberAsString = "";
			//0|20041.5982.50450.64238|20041.5982.51506.30178|len=1231,depth=2,expanded=Expanded|45691.58108.2922.39924|here,there,
			String[] splitLine = line.split("\\|");
			values.addAll(Arrays.asList(splitLine));
			objectID = values.get(values.size()-2);
			relationshipID = values.get(values.size()-1);
			levelNumberAsString = values.get(0);
			levelNumber = Integer.parseInt(levelNumberAsString);
			direction = values.get(2);
		}

		public String getDirection() {
			return direction;
		}

		public void setDirection(String direction) {
			this.direction = direction;
		}

		public int getLevelNumber() {
			return levelNumber;
		}

		public void setLevelNumber(int levelNumber) {
			this.levelNumber = levelNumber;
		}

		public String getObjectID() {
			return objectID;
		}

		public void setObjectID(String objectID) {
			this.objectID = objectID;
		}

		public String getRelationshipID() {
			return relationshipID;
		}

		public void setRelationshipID(String relationshipID) {
			this.relationshipID = relationshipID;
		}

		public String getOrderBy() {
			return orderBy;
		}

		public void setOrderBy(String orderBy) {
			this.orderBy = orderBy;
		}

	}
	
	String getExportFilesToPath () throws drApplicationException
	{
		return getValue(ATTRIBUTE_NAME_DRL_EXPORT_FILES_TO_PATH);
	}
	
	void setExportFilesToPath(String value) throws drApplicationException
	{
		setValue(ATTRIBUTE_NAME_DRL_EXPORT_FILES_TO_PATH, value);
	}

	/**
	 * Booleans are parsed by the inherited getValueAsBoolean, which can raise MatrixException,
	 * unlike the plain string getters.
	 */
	boolean getExportFiles () throws drApplicationException, MatrixException
	{
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_EXPORT_FILES);
	}
	
	void setExportFiles(boolean value) throws drApplicationException
	{
		setValue(ATTRIBUTE_NAME_DRL_EXPORT_FILES, value);
	}

	/**
	 * The extensions list is split on commas. createExportObject compares each entry with a file's
	 * extension ignoring case, and an empty list means every extension passes.
	 */
	ArrayList<String> getExportFilesWithExtensions () throws drApplicationException, MatrixException
	{
		return getValueAsListOfString(ATTRIBUTE_NAME_DRL_EXPORT_FILES_WITH_EXTENSIONS, ",");
	}
	
	void setExportFilesWithExtensions(String value) throws drApplicationException
	{
		setValue(ATTRIBUTE_NAME_DRL_EXPORT_FILES_WITH_EXTENSIONS, value);
	}

	void setExportStructureMode(drExportStructureModeEnum exportStructureMode) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_EXPORT_STRUCTURE_MODE, exportStructureMode.getText());
	}
	
	public drExportStructureModeEnum getExportStructureMode() throws drApplicationException 
	{
		// The stored text is mapped back to the enum through fromString. setExportStructureMode
		// stores getText, so the two round-trip. addToExportObjects calls this repeatedly, reading
		// the attribute each time.
		return drExportStructureModeEnum.fromString(getValue(ATTRIBUTE_NAME_DRL_EXPORT_STRUCTURE_MODE));
	}

	String getExpandStatementConditions() throws drApplicationException
	{
		return getValue(ATTRIBUTE_NAME_DRL_EXPAND_STATEMENT_CONDITIONS);
		
	}
	
	void setExpandStatementConditions(String value) throws drApplicationException
	{
		setValue(ATTRIBUTE_NAME_DRL_EXPAND_STATEMENT_CONDITIONS, value);
	}
	
	boolean getIncludeRelationships () throws drApplicationException, MatrixException
	{
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_INCLUDE_RELATIONSHIPS);
	}
	
	void setIncludeRelationships(boolean value) throws drApplicationException
	{
		setValue(ATTRIBUTE_NAME_DRL_INCLUDE_RELATIONSHIPS, value);
	}
	
	boolean getExportCurrentObject () throws drApplicationException, MatrixException
	{
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_EXPORT_CURRENT_OBJECT);		
	}
	
	void setExportCurrentObject(boolean value) throws drApplicationException
	{
		setValue(ATTRIBUTE_NAME_DRL_EXPORT_CURRENT_OBJECT, value);
	}


	boolean getExportAllAttributes () throws drApplicationException, MatrixException
	{
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_EXPORT_ALL_ATTRIBUTES);		
	}
	
	void setExportAllAttributes(boolean value) throws drApplicationException
	{
		setValue(ATTRIBUTE_NAME_DRL_EXPORT_ALL_ATTRIBUTES, value);
	}

	boolean getExportExpandResults () throws drApplicationException, MatrixException
	{
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_EXPORT_EXPAND_RESULTS);		
	}
	
	void setExportExpandResults(boolean value) throws drApplicationException
	{
		setValue(ATTRIBUTE_NAME_DRL_EXPORT_EXPAND_RESULTS, value);
	}

	/**
	 * These list getters pass no separator, so the split is left to the inherited default of
	 * getValueAsListOfString. An empty result turns off the matching filter in addToExportObjects.
	 */
	ArrayList<String> getTypesToInclude() throws drApplicationException, MatrixException
	{
		return getValueAsListOfString(ATTRIBUTE_NAME_DRL_TYPES_TO_INCLUDE);		
	}
	
	void setTypesToInclude(String value) throws drApplicationException
	{
		setValue(ATTRIBUTE_NAME_DRL_TYPES_TO_INCLUDE, value);
	}

	ArrayList<String> getRelationshipsToInclude () throws drApplicationException, MatrixException
	{
		return getValueAsListOfString(ATTRIBUTE_NAME_DRL_RELATIONSHIPS_TO_INCLUDE);		
	}
	
	void setRelationshipsToInclude (String value) throws drApplicationException
	{
		setValue(ATTRIBUTE_NAME_DRL_RELATIONSHIPS_TO_INCLUDE, value);
	}

	ArrayList<String> getExportAttributes () throws drApplicationException, MatrixException
	{
		return getValueAsListOfString(ATTRIBUTE_NAME_DRL_EXPORT_ATTRIBUTES);		
	}
	
	void setExportAttributes (String value) throws drApplicationException
	{
		setValue(ATTRIBUTE_NAME_DRL_EXPORT_ATTRIBUTES, value);
	}

	ArrayList<String> getExportRelationshipAttributes () throws drApplicationException, MatrixException
	{
		return getValueAsListOfString(ATTRIBUTE_NAME_DRL_EXPORT_RELATIONSHIP_ATTRIBUTES);		
	}
	
	void setExportRelationshipAttributes (String value) throws drApplicationException
	{
		setValue(ATTRIBUTE_NAME_DRL_EXPORT_RELATIONSHIP_ATTRIBUTES, value);
	}
	
	/**
	 * Resolves the stored symbolic name to the real type name through the context, for use in the
	 * related-object query in addDerivedOutputViewFiles.
	 */
	public String getDerivedOutputTypeName() throws drApplicationException {
		return drContext().getNameFromSymbolicName(getDerivedOutputTypeSymbolicName(), drAdminTypesEnum.type);
	}

	public String getDerivedOutputTypeSymbolicName() throws drApplicationException {
		return getValueAsString(ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_TYPE_SYMBOLIC_NAME);
	}

	
	public String getDerivedOutputRelationshipName() throws drApplicationException {
		return getValueAsString(ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_RELATIONSHIP_NAME);
	}

	/**
	 * Split on commas. checkExportDerivedOutputFile treats an empty list as "any extension" and
	 * otherwise matches extensions ignoring case.
	 */
	ArrayList<String> getDerivedOutputFileType() throws drApplicationException {
		return getValueAsListOfString(ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_FILE_TYPE, ",");
	}
	
	/**
	 * Derived output is fetched only when a relationship name is configured; the type symbolic
	 * name and file types are not consulted here.
	 */
	boolean isRetrieveDerivedOutput() throws drApplicationException {
		if (getDerivedOutputRelationshipName() == null || getDerivedOutputRelationshipName().isEmpty()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Parses the settings attribute into a map on the first call and caches it. Every settings
	 * accessor below goes through here, so only the first call pays for the parse.
	 */
	public HashMap<String, String> getSettingsValueMap() throws drApplicationException {
		if (settingsValueMap == null) {
			settingsValueMap = getValueAsHashMap(ATTRIBUTE_NAME_SETTINGS);
		}
		return settingsValueMap;
	}

	/**
	 * An absent key, null or empty value yields false. Otherwise the trimmed value goes to
	 * Boolean.parseBoolean, so " TRUE " is true and "yes" is false.
	 */
	public boolean isPowerByFiles() throws drApplicationException
	{
		boolean value = false;
		if (getSettingsValueMap().containsKey(SETTING_NAME_POWERBY_FILES))
		{
			String valueAsString = getSettingsValueMap().get(SETTING_NAME_POWERBY_FILES);
			if (valueAsString != null && !valueAsString.isEmpty())
			{
				value = Boolean.parseBoolean(valueAsString.trim());
			}
		}
		return value;
	}

	/**
	 * The comma-split entries are not trimmed: "generic, PDF" yields "generic" and " PDF", and
	 * checkFormatOk compares them with exact, case-sensitive equals. The same holds for the two
	 * list settings below.
	 */
	public ArrayList<String> getIncludeFilesInFormat() throws drApplicationException
	{
		ArrayList<String> values = new ArrayList<String>();
		if (getSettingsValueMap().containsKey(SETTING_NAME_INCLUDE_FILES_IN_FORMAT))
		{
			String valueAsString = getSettingsValueMap().get(SETTING_NAME_INCLUDE_FILES_IN_FORMAT);
			if (valueAsString != null && !valueAsString.isEmpty())
			{
				values.addAll(Arrays.asList(valueAsString.split(",")));
			}
		}
		return values;
	}

	public ArrayList<String> getExcludeFilesInFormat() throws drApplicationException
	{
		ArrayList<String> values = new ArrayList<String>();
		if (getSettingsValueMap().containsKey(SETTING_NAME_EXCLUDE_FILES_IN_FORMAT))
		{
			String valueAsString = getSettingsValueMap().get(SETTING_NAME_EXCLUDE_FILES_IN_FORMAT);
			if (valueAsString != null && !valueAsString.isEmpty())
			{
				values.addAll(Arrays.asList(valueAsString.split(",")));
			}
		}
		return values;
	}

	/**
	 * Consulted in addToExportObjects only when there is no types-to-include list and the row's
	 * relationship was itself exported; otherwise this setting has no effect.
	 */
	public ArrayList<String> getOnlyIncludeObjectsFromRelationships() throws drApplicationException
	{
		ArrayList<String> values = new ArrayList<String>();
		if (getSettingsValueMap().containsKey(SETTING_NAME_ONLY_INCLUDE_OBJECTS_FROM_RELATIONSHIPS))
		{
			String valueAsString = getSettingsValueMap().get(SETTING_NAME_ONLY_INCLUDE_OBJECTS_FROM_RELATIONSHIPS);
			if (valueAsString != null && !valueAsString.isEmpty())
			{
				values.addAll(Arrays.asList(valueAsString.split(",")));
			}
		}
		return values;
	}
	
	ArrayList<String> getOrderBy() throws drApplicationException
	{
		return getValueAsListOfString(ATTRIBUTE_NAME_DRL_ORDER_BY, ",");
	}

	/**
	 * True when the order-by attribute lists at least one name. Each call rereads and resplits the
	 * attribute through getOrderBy.
	 */
	boolean hasOrderBy() throws drApplicationException
	{
		if (getOrderBy().isEmpty() || getOrderBy().size() <= 0)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Loads the business object through the shared cache and wraps it; a lookup failure is
	 * rethrown with the ID context prepended to its message.
	 */
	drExportTypeSettingsObject getExportTypeSettingsObject(String exportTypeSettingObjectID) throws drApplicationException {
		try	{
			drBusinessObject busObj = drCache.getInstance().getBusinessObject(drContext(), exportTypeSettingObjectID);
			return getExportTypeSettingsObject(busObj);
		}
		catch (drApplicationException ex) {
			throw new drApplicationException("Failed to create Export Type Setting Object: " + ex.getMessage(), ex);
		}

	}


	drExportTypeSettingsObject getExportTypeSettingsObject(drBusinessObject targetBusinessObject) {
		return new drExportTypeSettingsObject(drToolsEnoviaObject(), this, targetBusinessObject);
	}

	drExportTargetObject getExportTargetObject(String exportTargetObjectID) throws drApplicationException {
		try {
			drBusinessObject busObj = drCache.getInstance().getBusinessObject(drContext(), exportTargetObjectID);
			return getExportTargetObject(busObj);
		}
		catch (drApplicationException ex) {
			throw new drApplicationException("Failed to create Export Type Setting Object: " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Chooses the target subclass by mapping the business object's type to this tool's internal
	 * type name and comparing it with each subclass's code type name. An unmatched type throws
	 * rather than returning null, so every connected target must be one of the four.
	 */
	drExportTargetObject getExportTargetObject(drBusinessObject targetBusinessObject) throws drApplicationException {
		
		String exportTargeetTypeName = drToolsEnoviaObject().getDRToolsInternalTypeName(targetBusinessObject.getType());
		if (exportTargeetTypeName.equals(drExportTargetDatabaseObject.DRLTOOLS_CODE_TYPE_NAME))
		{
			return new drExportTargetDatabaseObject(drToolsEnoviaObject(), this, targetBusinessObject);
		}
		else if (exportTargeetTypeName.equals(drExportTargetDirectoryObject.DRLTOOLS_CODE_TYPE_NAME))
		{
			return new drExportTargetDirectoryObject(drToolsEnoviaObject(), this, targetBusinessObject);
		}
		else if (exportTargeetTypeName.equals(drExportTargetDownloadObject.DRLTOOLS_CODE_TYPE_NAME))
		{
			return new drExportTargetDownloadObject(drToolsEnoviaObject(), this, targetBusinessObject);
		}
		else if (exportTargeetTypeName.equals(drExportTargetCustomObject.DRLTOOLS_CODE_TYPE_NAME))
		{
			return new drExportTargetCustomObject(drToolsEnoviaObject(), this, targetBusinessObject);
		}

		throw new drApplicationException ("Failed to find Export Target Object for type " + exportTargeetTypeName);		
	}
	
	//Constructors
	public drExportActivity(drlToolsEnoviaObject drToolsEnoviaObject,
			BusinessObjectWithSelect businessObjectWithSelect)
			throws MatrixException, drApplicationException {
		// Each constructor passes straight to drToolsActivityObject; none of them loads settings
		// or relationships, which are fetched lazily on first use.
		super(drToolsEnoviaObject, businessObjectWithSelect);
	}
	
	public drExportActivity(drlToolsEnoviaObject drToolsEnoviaObject,
			drBusinessObject drBusObj) {
		super(drToolsEnoviaObject, drBusObj);
	}
	
	public drExportActivity(drlToolsEnoviaObject drToolsEnoviaObject, String type, String name,
			String revision, String vault) throws MatrixException {
		super(drToolsEnoviaObject, type, name, revision, vault);
	}
	
	public drExportActivity(drlToolsEnoviaObject drToolsEnoviaObject, String objectID)
			throws MatrixException {
		super(drToolsEnoviaObject, objectID);
	}
	
	public drExportActivity(drlToolsEnoviaObject drToolsEnoviaObject) {
		super(drToolsEnoviaObject);
	}

	public drlToolsActivityReturnTypesEnum runActions(drToolsRunOnObject runOnObject) throws MatrixException, drApplicationException {
		return super.runActions(runOnObject);
	}
		
	/**
	 * The inherited actions run first; any result other than Ok is returned unchanged and nothing
	 * is exported. After a successful export the result is always Ok.
	 */
	public drlToolsActivityReturnTypesEnum runActions(drToolsRunOnObjects runOnObjects) throws MatrixException, drApplicationException {
		
		//Run all actions except the actual business logic
		drlToolsActivityReturnTypesEnum retCode = super.runActions(runOnObjects);
		if (retCode != drlToolsActivityReturnTypesEnum.Ok) {
			return retCode;
		}
		
		export(runOnObjects);

		return drlToolsActivityReturnTypesEnum.Ok;
	}

	void export(drToolsRunOnObjects runOnObjects) throws drApplicationException {
		try {
			
			//Send the complete list to each target so the list can be converted to whatever form is need at the target
			drToolsRunOnObject runOnObject = runOnObjects.get(0);
			// The first entry's source, parent, current, relationship, to and from objects serve
			// as context for the whole batch; the other entries contribute only their current
			// objects.
			exportObjects(runOnObjects, runOnObject.getSourceObject(), runOnObject.getParentObject(), runOnObject.getCurrentObject(), runOnObject.getRelationship(), runOnObject.getToObject(), runOnObject.getFromObject());
			
			// The confirmation message names only the first entry's current object, even when
			// several objects were exported.
			if (runOnObject.getCurrentObject() != null) {
				drToolsEnoviaObject().appendReturnMessage(runOnObject.getCurrentObject().getTNR() + " exported");
			}
		}
		catch (drApplicationException e) {
			throw e;			
		}
	}

	/**
	 * For each connected target, rebuilds the full list from every run-on object and then calls
	 * that target's exportObjects with the shared context objects. The expand and the record
	 * creation are therefore repeated once per target. MatrixException is wrapped, while
	 * drApplicationException passes through.
	 */
	void exportObjects(drToolsRunOnObjects runOnObjects,drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException
	{
		try {
			for (drExportTargetObjectRelationshipObject exportTargetObjectRelationshipObj : getExportTargetObjects()) {
				// Each target gets a list of its own, made from the objects' own file names: a target
				// that renames files writes the new names into its list.
				drlExportObjects allExportObjs = new drlExportObjects();

				for (drToolsRunOnObject runOnObject : runOnObjects)	{
					// Entries without a current object are skipped here, so getObjectsToExport's
					// null check can only fail for callers outside this loop.
					if (runOnObject.getCurrentObject() != null) {
						//Prepare the list of objects to be exported. These are returned as a list of export objects
						drlExportObjects exportObjs = getObjectsToExport(runOnObject.getCurrentObject());
						allExportObjs.addAll(exportObjs);
					}
				}
				drExportTargetObject exportTargetObj = exportTargetObjectRelationshipObj.getExportTargetObject();
				exportTargetObj.exportObjects(allExportObjs,sourceObject,parentObject,currentObject, relationship, toObject, fromObject);
			}
		}
		catch (MatrixException ex)
		{
			throw new drApplicationException("Failed to export objects:" + ex.getMessage(), ex);
		}
		catch (drApplicationException ex)
		{
			throw ex;
		}
	}
	
	//Get the objects that were selected for export, traversing or not to get related objects
	protected drlExportObjects getObjectsToExport(drBusinessObject currentObject) throws drApplicationException
	{
		// Builds the record list for one object. The object itself can be added at level 0, and
		// the expand rows are then added under it or at the top of the list. Sorting is applied
		// only after an expand; a list holding just the current object is never sorted.
		try {
			drlExportObjects exportObjs = new drlExportObjects();		
			drlExportObject exportObj = null;
			
			log.debug("Creating export object list");
			
			// Thrown before any flag is read, so a missing object fails even when neither
			// current-object export nor expand is turned on.
			if (currentObject == null) {
				throw new drApplicationException ("Current object is not set. Ensure that the Object ID is being submitted with the command");
			}
			
			if (getExportCurrentObject()) {
				// Refresh is called before the fields are copied so the record reflects the
				// object's current stored values.
				currentObject.Refresh();
				exportObj = createExportObject(0,currentObject);
				exportObjs.AddObject(exportObj);
			}

			if (getExportExpandResults()) {
				// The configured conditions are pasted in between the object ID and the selects
				// without any checking, and "dump |" makes each result row pipe-separated for
				// drlExportExpandObjectData. An empty conditions value expands with the command's
				// defaults.
				String mqlSelect = "expand bus " + currentObject.getObjectID() + " " + getExpandStatementConditions() + " select bus id select relationship id dump |;";
				
				ArrayList<String> mqlResults;
				try {
					mqlResults = drContext().getResultFromMQLCommandAsList(mqlSelect);
				} catch (MatrixException e)	{
					throw new drApplicationException("Problem occured running expand statement to retrieve objects to export. MQL = " + mqlSelect + ". " + e.getMessage(), e);
				}
	
				// A null or empty result leaves only the current object (if any) in the list.
				if (mqlResults != null && !mqlResults.isEmpty()) {
	
					//0|20041.5982.50450.64238|20041.5982.51506.30178|len=1231,depth=2,expanded=Expanded|45691.58108.2922.39924|here,there,
					for (int intCount = 0; intCount < mqlResults.size(); intCount++) {
						String line = mqlResults.get(intCount);
						
						if (line != null && !line.isEmpty()) {
							// exportObj is the level-0 record of the current object, or null when
							// that object is not exported. In the first case top-level rows nest
							// under it in Structured mode; in the second they go to the list root.
							drlExportExpandObjectData data = new drlExportExpandObjectData(line);
							// addToExportObjects returns the index of the last row it consumed as
							// a descendant, and the loop's own increment then moves to the first
							// row it did not take. For levels 1,2,3,2,1 at indices 0 to 4 in
							// Structured mode, the first call returns 3 and the next row read is
							// index 4.
							intCount = addToExportObjects(data, mqlResults, exportObjs, intCount, exportObj);							
						}
					}
				}
				
				// The sort uses the order-by keys set on records by createExportObject,
				// createExportRelationship and the Flat/FilesOnly prefixing in addToExportObjects.
				if (hasOrderBy ())
				{
					exportObjs.sort();
				}
			}
			return exportObjs;	
		}
		catch (MatrixException ex)
		{
			throw new drApplicationException("Problem occured exporting object: " +ex.getMessage(), ex);
		}
	}
	
	
	/**
	 * Handles one expand row: it picks the relationship and object records allowed by the filters,
	 * recurses into deeper rows in Structured mode, and then attaches the records to parentObject
	 * or to exportObjs. The return value is the index of the last row consumed, and the caller
	 * resumes after it.
	 */
	int addToExportObjects(drlExportExpandObjectData data, ArrayList<String> mqlResults, drlExportObjects exportObjs, int intCount, drlExportObject parentObject) throws drApplicationException, MatrixException
	{
		drlExportObject exportObj = null;
		drlExportRelationship relationshipObj = null;
		String orderBy = null;
		
		drRelationshipObject relObj = null;
		
		// With relationships turned off, relationshipObj stays null. Placement below then attaches
		// only the object, and the only-include-from-relationships setting is skipped.
		if (getIncludeRelationships())
		{
			// A non-empty list loads the relationship first to test its type name. An empty list
			// accepts every relationship and loads it inside createExportRelationship instead.
			if (!getRelationshipsToInclude().isEmpty())
			{
				try {
					relObj = new drRelationshipObject(drContext(), data.getRelationshipID(), drRelationshipObject.drRelationshipDirectionEnum.fromString(data.getDirection()));
					if (getRelationshipsToInclude().contains(relObj.getType())) {
						log.debug("Adding Relationship " + relObj.getTNR() + " to export list");
						relationshipObj = createExportRelationship(data.getLevelNumber(),relObj);
						orderBy = relationshipObj.getOrderBy();
					}
					else
					{
						log.debug("Relationship Type " + relObj.getType() + " is not included in the list of types to be exported. Not exporting " + relObj.getTNR());
					}
				} catch (MatrixException e) {
					throw new drApplicationException("Problem occured getting relationship for export " + e.getMessage(), e);
				}
			}
			else
			{
				log.debug("Adding Relationship " + data.getRelationshipID() + " to export list (all relationships set to export)");
				relationshipObj = createExportRelationship(data.getLevelNumber(),data.getRelationshipID(),data.getDirection());
				orderBy = relationshipObj.getOrderBy();
			}
		}
		
		// In Flat and FilesOnly modes the relationship's own order-by key becomes a prefix for the
		// object's key. When the relationship was not exported, the key is built here from the
		// relationship's attributes, in configured order and skipping any attribute it lacks.
		if (orderBy == null && hasOrderBy () && (getExportStructureMode() == drExportStructureModeEnum.Flat || getExportStructureMode() ==  drExportStructureModeEnum.FilesOnly)) {
			if (relObj == null) {
				relObj = new drRelationshipObject(drContext(), data.getRelationshipID(), drRelationshipObject.drRelationshipDirectionEnum.fromString(data.getDirection()));
			}
			StringBuilder str = new StringBuilder();
			for (String orderByValue : getOrderBy()) {
				if (relObj.HasAttribute(orderByValue)) {
					String value = relObj.getValue(orderByValue);
					str.append(value);
				}
			}
			
			orderBy = str.toString();
		}

		// A non-empty type list loads the object only to test its type name, and the list takes
		// precedence over the only-include-from-relationships setting.
		if (!getTypesToInclude().isEmpty())
		{
			try
			{
				drBusinessObject busObj = new drBusinessObject(drContext(), data.getObjectID());
				if (getTypesToInclude().contains(busObj.getType())) {
					log.debug("Adding Object " + busObj.getTNR() + " to export list");
					exportObj = createExportObject(data.getLevelNumber(),busObj);
				}
				else
				{
					log.debug("Type " + busObj.getType() + " is not included in the list of types to be exported. Not exporting " + busObj.getTNR());
				}	
			}
			catch (MatrixException e) {
				throw new drApplicationException("Problem occured getting object for export " + e.getMessage(), e);
			}

		}
		else if (relationshipObj != null && getOnlyIncludeObjectsFromRelationships() != null && !getOnlyIncludeObjectsFromRelationships().isEmpty()) {
			// When the relationship type is not in the list, no object record is made, but the
			// relationship record is still placed below.
			if (getOnlyIncludeObjectsFromRelationships().contains(relationshipObj.getRelationshipType())) {
				log.debug("Adding Object " + data.getObjectID() + " to export list and relationship is in only include list. Relationship=" + relationshipObj.getRelationshipType());
				exportObj = createExportObject(data.getLevelNumber(),data.getObjectID());
			}
		}
		else
		{
			// Reached also when relationships are off or were filtered out, because the branch
			// above requires an exported relationship. In those cases every object is accepted.
			log.debug("Adding Object " + data.getObjectID() + " to export list (all objects set to export)");
			exportObj = createExportObject(data.getLevelNumber(), data.getObjectID());
		}
		
		//Check if the next object/relationship in the list has a higher level
		//If it does then this object has children so calculate them iteratively
		if (exportObj != null && getExportStructureMode() == drExportStructureModeEnum.Structured) {
			// Runs only when this row produced an object record. Rows under a filtered-out object
			// are left to the enclosing loop and attach to the nearest exported record above them,
			// or to the list root.
			drlExportExpandObjectData subData = null;
			String subDataLine = "";
			int intSubCount = intCount+1;
			
			//Loop while there are objects that have a higher level number (i.e. children) and export as children
			do
			{
				subData = null;
				
				// Empty rows are stepped over so a blank line cannot end the run of children
				// early.
				while (mqlResults.size() > intSubCount && (mqlResults.get(intSubCount) == null || mqlResults.get(intSubCount).isEmpty())) {
					intSubCount++;
				}
				
				if (mqlResults.size() > intSubCount) {
					subDataLine = mqlResults.get(intSubCount);						
					// Empty lines are skipped above, matching the empty-line check that the
					// caller makes.
					subData = new drlExportExpandObjectData(subDataLine);
	
					// A deeper row is a descendant. The recursive call consumes that row's own
					// subtree and returns its last index, and intCount is moved there so the
					// caller skips those rows.
					if (subData.getLevelNumber() > data.getLevelNumber()) {
						//Recursive call to add children
						//NOTE Adjust the main index count as we know we have moved through that many items
						intSubCount = addToExportObjects(subData, mqlResults, exportObjs, intSubCount, exportObj);
						intCount = intSubCount;
					}
							
					// Steps past the row just handled. When that row was at this level or
					// shallower, the loop condition ends the scan, and the row is left for the
					// caller because intCount was not moved onto it.
					intSubCount++;
				}
			}
			while (subData != null && subData.getLevelNumber() > data.getLevelNumber());			
		}
		
		// Any mode other than Flat and FilesOnly nests records, while the recursion above runs
		// only for Structured.
		if (exportObj != null || relationshipObj != null) {
			//If only files or a flat structure, create a flat list
			if (getExportStructureMode() != drExportStructureModeEnum.Flat && getExportStructureMode() != drExportStructureModeEnum.FilesOnly) {
				// A relationship record carries the object as its to-object and is attached
				// instead of the bare object. A relationship whose object was filtered out is
				// still attached, without a to-object.
				if (parentObject != null) {
					if (relationshipObj != null) {
						if (exportObj != null) {
							relationshipObj.setToObject(exportObj);
						}
						parentObject.AddRelationship(relationshipObj);
					}
					else {
						if (exportObj != null) {
							parentObject.AddObject(exportObj);
						}
					}
				}
				else {
					if (relationshipObj != null) {
						if (exportObj != null) {
							relationshipObj.setToObject(exportObj);
						}
						exportObjs.AddRelationship(relationshipObj);
					}
					else {
						if (exportObj != null) {
							exportObjs.AddObject(exportObj);
						}
					}
				}
			}
			else {
				// In the flat modes the relationship key is prefixed to any key the object already
				// has. For a relationship key "10" and an object key "A" the object's key becomes
				// "10A", and a lone relationship key "10" is used as is.
				if (exportObj != null) {
					if (orderBy != null && !orderBy.isEmpty()) {
						if (exportObj.getOrderBy() == null || exportObj.getOrderBy().isEmpty()) {
							exportObj.setOrderBy(orderBy);
						}
						else {
							orderBy = orderBy + exportObj.getOrderBy();
							exportObj.setOrderBy(orderBy);
						}
					}
					exportObjs.AddObject(exportObj);
				}

				// Flat and FilesOnly add the object and the relationship as separate top-level
				// entries rather than linking them.
				if (relationshipObj != null) {
					exportObjs.AddRelationship(relationshipObj);
				}
			}			
		}
		
		// Returns the original index unless the row had descendants, in which case it returns the
		// last descendant's index.
		return intCount;
	}

	//Return a list of export targets attached to the activity
	drExportTargetObjectRelationshipObjects getExportTargetObjects() throws MatrixException, drApplicationException {
		// The first call runs RetrieveRelations, which also fills the type-settings list; later
		// calls return the cached list, so targets connected afterwards are not seen.
		if (exportTargetObjects == null) {
			RetrieveRelations();
		}
		return exportTargetObjects;
	}
	
	//Get a list of the type settings objects connected to the activity
	drExportTypeSettingsObjectRelationshipObjects getExportTypeSettingsObjects() throws MatrixException, drApplicationException {
		// Shares the lazy load with getExportTargetObjects, so calling either one first populates
		// both lists.
		if (exportTypeSettingsObjects == null) {
			RetrieveRelations();
		}
		return exportTypeSettingsObjects;
	}
	
	//Get the type settings object connected to the activity for the supplied type name
	drExportTypeSettingsObject getExportTypeSettingsForType(String typeName) throws drApplicationException {
		// Returns the first connected type-settings object whose types list contains the exact
		// name, in relationship order, or null when none does. Relationship type names go through
		// here too, from createExportRelationship.
		try {
			drExportTypeSettingsObject exportTypeSettingObj = null;
			
			for (drExportTypeSettingsObjectRelationshipObject exportTypeSettingsObjectRelationshipObj : getExportTypeSettingsObjects()) {
				exportTypeSettingObj = exportTypeSettingsObjectRelationshipObj.getExportTypeSettingObject();
				if (exportTypeSettingObj.getTypesToInclude().contains(typeName)) {
					return exportTypeSettingObj;
				}		
				exportTypeSettingObj = null;
			}
			
			return exportTypeSettingObj;
		}
		catch (MatrixException ex)
		{
			throw new drApplicationException("Problem occured getting type setting object for type " + typeName + ":" + ex.getMessage(), ex);
		}
	}
	
	//Retrieve the export targets and type setting objects that are connected to the activity
	void RetrieveRelations() throws drApplicationException
	{
		// The related objects are fetched through the shared cache using the activity's own ID;
		// the filtering by relationship type happens in the overload below.
		drRelationshipObjects relationshipObjs = drCache.getInstance().getRelatedBusinessObjects(drContext(),getObjectID(),"","","","",false, true);
		RetrieveRelations (relationshipObjs);
	}
	
	//Retrieve the export targets and type setting objects that are connected to the activity
	void RetrieveRelations(drRelationshipObjects relationshipObjs) throws drApplicationException
	{
		// Both lists are replaced on every call, so a second call drops earlier entries instead of
		// adding duplicates.
		exportTargetObjects = new drExportTargetObjectRelationshipObjects();
		exportTypeSettingsObjects = new drExportTypeSettingsObjectRelationshipObjects();
		
		// Relationships of any other type are ignored; only the two code type names are matched.
		for (drRelationshipObject relationshipObj : relationshipObjs) {
			String relationshipType = relationshipObj.getType();
			if (relationshipType.equals(drExportTargetObjectRelationshipObject.DRLTOOLS_CODE_TYPE_NAME)) {
				exportTargetObjects.add(new drExportTargetObjectRelationshipObject(drToolsEnoviaObject(), relationshipObj, this));
			}
			else if  (relationshipType.equals(drExportTypeSettingsObjectRelationshipObject.DRLTOOLS_CODE_TYPE_NAME)) {
				exportTypeSettingsObjects.add(new drExportTypeSettingsObjectRelationshipObject(drToolsEnoviaObject(), relationshipObj, this));
			}
		}
	}
	

	
	//Create an object representing the export object and call through to the next layer
	private drlExportObject createExportObject(int level, String objectID) throws drApplicationException
	{
		// Loads the business object by ID and then uses the same record-building path as objects
		// that are already loaded.
		try
		{
			return createExportObject(level, new drBusinessObject(drContext(), objectID));
		}
		catch (MatrixException ex) {
			throw new drApplicationException("Problem occured creating export object:" + ex.getMessage(), ex);
		}
	}
	
	//Create an object representing the export object
	private drlExportObject createExportObject(int level, drBusinessObject busObj) throws drApplicationException
	{
		try
		{
			// Level is stored as text, so records built from the expand rows and the level-0
			// current object all carry string levels.
			drlExportObject exportObj = new drlExportObject();
			exportObj.setLevel(Integer.toString(level));
			exportObj.setType(busObj.getType());
			exportObj.setName(busObj.getName());
			exportObj.setDescription(busObj.getDescription());
			exportObj.setRevision(busObj.getRevision());
			exportObj.setPolicy(busObj.getPolicy());
			exportObj.setVault(busObj.getVault());
			exportObj.setCurrent(busObj.getState());
			exportObj.setOwner(busObj.getOwner());
			exportObj.setProject(busObj.getProject());
			exportObj.setOrganization(busObj.getOrganization());

			// The key is made by joining the values of the configured attributes the object has,
			// in order and without a separator. With order-by "Seq,Title", Seq=3 and no Title
			// attribute, the key is "3".
			if (hasOrderBy ())
			{
				StringBuilder str = new StringBuilder();
				for (String orderByValue : getOrderBy())
				{
					if (busObj.HasAttribute(orderByValue)) {
						String value = busObj.getValue(orderByValue);
						str.append(value);
					}
				}
				
				exportObj.setOrderBy(str.toString());
			}
			
			// Exporting all attributes takes every attribute of the object's type and skips the
			// type-settings object entirely. Otherwise only the listed attributes are copied, and
			// a matching type-settings object may return a replacement record.
			if (getExportAllAttributes())
			{
				for (drAttributeType attributeType : busObj.getBusinessType().getAttributes()) {
					exportObj.AddAttributeValue(attributeType.getName(),busObj.getValue(attributeType.getName()));
				}
			}
			else
			{
				for (String attributeName : getExportAttributes()) {
					exportObj.AddAttributeValue(attributeName,busObj.getValue(attributeName));
				}
				
				// The type-settings object gets the record built so far and returns the one used
				// from here on, so files are added to whatever it returns.
				drExportTypeSettingsObject exportTypeSettingObj = getExportTypeSettingsForType(busObj.getType());
				if (exportTypeSettingObj != null) {
					exportObj = exportTypeSettingObj.createExportObject(level, busObj, exportObj);
				}
			}
			// Files are added only when file export is on. Each file must pass the format
			// include/exclude settings and then match a configured extension, ignoring case, or
			// any extension when none are configured.
			if (getExportFiles()) {
				ArrayList<String> runForFileExtensions = getExportFilesWithExtensions();
				for (drBusinessObject.drFile drFileObj : busObj.getFiles()) {
					//Only add the file if the format is not in the 'excluded format' list or not in the 'included format' list depending on how the activity has been configured
					if (checkFormatOk (drFileObj)) {
						boolean exportFile = false;
						// A file with extension "PDF" passes a configured "pdf". An empty or null
						// extension list lets every format-approved file through.
						if (runForFileExtensions != null && !runForFileExtensions .isEmpty()) {
							log.debug("Checking file extension of " + drFileObj.getFileName());
							for (String extension : runForFileExtensions) {
								if (extension.equalsIgnoreCase(drFileObj.getFileExtension()))
								{
									exportFile = true;
									break;
								}
							}
						}
						else {
							exportFile = true;
						}
						
						if (exportFile) {
							log.debug("Adding file to export list " + drFileObj.getFileName());
							exportObj.AddFile(drFileObj, "");
						}
					}
				}
				// Derived output files are fetched only when file export is on, so this setting
				// has no effect when file export is off.
				if (isRetrieveDerivedOutput ()) {
					addDerivedOutputViewFiles(busObj, exportObj);
				}
			}
			return exportObj;
		}
		catch (MatrixException ex) {
			throw new drApplicationException("Problem occured creating export object:" + ex.getMessage(), ex);
		}
	}

	//Check the export file is included or excluded based on its format
	private boolean checkFormatOk (drBusinessObject.drFile fileObj) throws drApplicationException {
		// Exclusion is checked first and wins. A format that is in both lists is excluded, and a
		// non-empty include list then rejects every format not named in it.
		ArrayList<String> excludeFileFormats = getExcludeFilesInFormat();
		ArrayList<String> includeFileFormats = getIncludeFilesInFormat();
		if (excludeFileFormats != null && !excludeFileFormats.isEmpty()) {
			for (String excludeFileFormat : excludeFileFormats) {
				// Formats are compared with exact, case-sensitive equals, so "PDF" does not
				// exclude a file in format "pdf".
				if (fileObj.getFormat().equals(excludeFileFormat)) {
					log.debug("Format " + fileObj.getFormat() + " is in the excluded format list. Excluding file " + fileObj.getFileName());
					return false;
				}
			}
		}
		if (includeFileFormats != null && !includeFileFormats.isEmpty()) {
			for (String includeFileFormat : includeFileFormats) {
				if (fileObj.getFormat().equals(includeFileFormat)) {
					return true;
				}
			}
			log.debug("Format " + fileObj.getFormat() + " is not in the included format list. Excluding file " + fileObj.getFileName());
			return false;
		}
		// With both lists empty, every format passes.
		return true;
	}
	
	//Try to export files that are attached to derived output objects linked to the objects currently being exported
	private void addDerivedOutputViewFiles(drBusinessObject busObj,drlExportObject exportObj) throws drApplicationException {
		drRelationshipObjects drLinkedDerivedOutputObjs;
		try {
			// Related objects are filtered by the resolved derived output type name and the
			// configured relationship name; a query failure is wrapped with context.
			drLinkedDerivedOutputObjs = busObj.getRelatedBusinessObjects(getDerivedOutputTypeName(), getDerivedOutputRelationshipName());
		} catch (MatrixException ex) {
			throw new drApplicationException("Problem occured retrieving derived output objects for export: " + ex.getMessage(), ex);
		}

		for (drRelationshipObject drLinkedDerivedOutputObj : drLinkedDerivedOutputObjs) {
			// Each linked derived output object contributes its files to the record of the object
			// that owns the link, not a record of its own.
			drBusinessObject derivedOutputBusObj = drLinkedDerivedOutputObj.getTargetBusinessObject();
			for (drBusinessObject.drFile derivedOutputFileObj : derivedOutputBusObj.getFiles()) {
				//Check if the file is ok to be exported based on if its included/excluded or included formats
				if (checkExportDerivedOutputFile(derivedOutputFileObj))
				{
					log.debug("Adding derived output file to export list " + derivedOutputFileObj.getFileName());
					// The extra attributes let a target tell derived files apart from the object's
					// own files and trace them back; sourceFileName is taken from the derived
					// object's description.
					drlExportFile derivedOutputExportFileObj = exportObj.AddFile(derivedOutputFileObj, "");
					
					//Add in the related derived output information
					derivedOutputExportFileObj.AddAttributeValue("IsDerivedOutput","True");
					derivedOutputExportFileObj.AddAttributeValue("id",derivedOutputBusObj.getObjectID());
					derivedOutputExportFileObj.AddAttributeValue("type",derivedOutputBusObj.getType());
					derivedOutputExportFileObj.AddAttributeValue("name",derivedOutputBusObj.getName());
					derivedOutputExportFileObj.AddAttributeValue("revision",derivedOutputBusObj.getRevision());
					derivedOutputExportFileObj.AddAttributeValue("sourceFileName",derivedOutputBusObj.getDescription());
				}
			}
		}		
	}

	//Check if the derived output file is included or excluded depending on settings and what
	//is connected to the activity
	private boolean checkExportDerivedOutputFile(drBusinessObject.drFile derivedOutputFileObj)
			throws drApplicationException {
		// A file must pass the same format include/exclude rules as ordinary files, and then match
		// the derived output extension list, ignoring case, unless that list is empty.
		if (checkFormatOk (derivedOutputFileObj))
		{
			if (getDerivedOutputFileType() == null || getDerivedOutputFileType().isEmpty()) {
				return true;
			}
			else {
				for (String fileExtension: getDerivedOutputFileType()) {
					if (fileExtension.equalsIgnoreCase(derivedOutputFileObj.getFileExtension())) {
						return true;
					}
				}
			}
		}
		return false;
	}
	

	//Create an object representing the relationship export object and call through to the next layer
	private drlExportRelationship createExportRelationship(int level, String objectID, String direction) throws drApplicationException
	{
		try
		{
			// The direction text from the expand row is mapped through fromString before the
			// relationship is loaded by ID.
			return createExportRelationship(level, new drRelationshipObject (drContext(), objectID, drRelationshipObject.drRelationshipDirectionEnum.fromString(direction)));
		}
		catch (MatrixException ex) {
			throw new drApplicationException("Problem occured creating export object:" + ex.getMessage(), ex);
		}
	}

	//Create an object representing the relationship export object
	private drlExportRelationship createExportRelationship(int level, drRelationshipObject relObj) throws drApplicationException
	{
		try
		{
			// Mirrors createExportObject for relationships: the level is stored as text, and the
			// from and to identity is taken from the relationship's source and target objects.
			drlExportRelationship exportRelationshipObj = new drlExportRelationship();
			exportRelationshipObj.setLevel(Integer.toString(level));
			exportRelationshipObj.setRelationshipType(relObj.getType());
			drBusinessObject sourceBusObj = relObj.getSourceBusinessObject();
			drBusinessObject targetBusObj = relObj.getTargetBusinessObject();

			exportRelationshipObj.setFromType(sourceBusObj.getType());
			exportRelationshipObj.setFromName(sourceBusObj.getName());
			exportRelationshipObj.setFromRevision(sourceBusObj.getRevision());
			
			exportRelationshipObj.setToType(targetBusObj.getType());
			exportRelationshipObj.setToName(targetBusObj.getName());
			exportRelationshipObj.setToRevision(targetBusObj.getRevision());
			
			// Built the same way as the object key, from the relationship's attributes in
			// configured order, skipping any it lacks.
			if (hasOrderBy())
			{
				StringBuilder str = new StringBuilder();
				for (String orderByValue : getOrderBy()) {
					if (relObj.HasAttribute(orderByValue)) {
						String value = relObj.getValue(orderByValue);
						str.append(value);
					}
				}
				
				exportRelationshipObj.setOrderBy(str.toString());
			}
			
			// As with objects, exporting all attributes skips type settings. Otherwise the listed
			// relationship attributes are copied, and a settings object naming this relationship
			// type may replace the record.
			if (getExportAllAttributes())
			{
				for (drAttributeType attributeType : relObj.getRelationshipType().getAttributes()) {
					exportRelationshipObj.AddAttributeValue(attributeType.getName(),relObj.getValue(attributeType.getName()));
				}
			}
			else
			{
				for (String attributeName : getExportRelationshipAttributes ()) {
					exportRelationshipObj.AddAttributeValue(attributeName,relObj.getValue(attributeName));
				}
				
				drExportTypeSettingsObject exportTypeSettingObj = getExportTypeSettingsForType(relObj.getType());
				if (exportTypeSettingObj != null) {
					exportRelationshipObj = exportTypeSettingObj.createExportRelationship(level, relObj, relObj.getFromObject(), relObj.getToObject(), exportRelationshipObj);
				}
			}

			// The returned record may be the one a type-settings object returned, and its order-by
			// key is what addToExportObjects reads for Flat/FilesOnly prefixing.
			return exportRelationshipObj;
		}
		catch (MatrixException ex) {
			throw new drApplicationException("Problem occured creating export object:" + ex.getMessage(), ex);
		}
	}
}
