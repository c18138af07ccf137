/*
 * Demotes a user's selection of CAD document objects in a computed order and returns the outcome
 * as a map with SUCCESS and REPORT entries. Row IDs from a table are parsed into business objects,
 * wrapped as document objects and then as demote objects; these read per-type settings, reviewers'
 * comments, target states and parents within the selection, and are then sorted. Every object is
 * checked before any is demoted. Per-type settings are XML held in a general configuration object;
 * they are unmarshalled with JAXB and indexed by type name, and the same index drives the search
 * for associated drawings. The registry object, version number, configuration map and JAXB helpers
 * are filled into fields on first use, so one instance keeps them across calls.
 */
package com.valrevex.drv6tools.dec;

import com.valrevex.drv6tools.activities.drGeneralConfigurationObject;
import com.valrevex.drv6tools.cache.drCache;
import com.valrevex.drv6tools.common.cdm.drDocumentObject;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drBusinessObjects;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drPolicy;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipIDsOnlys;
import com.valrevex.drv6tools.common.drRelationshipInfo;
import com.valrevex.drv6tools.common.utilities.drEnoviaVersionEnum;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.debug.drLogger;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;
import matrix.util.UUID;

import org.apache.log4j.Logger;

/**
 * Each instance carries its own lazily filled caches, so a new instance reads the configuration
 * from the database again.
 */
public class drMassDemoteUtility {
	/**
	 * Every query, demote and attribute write in this class goes through this context.
	 */
	private drContext context;
	/**
	 * Zero means not yet looked up; getCurrentVersion fills it on first call.
	 */
	private int currentVersion;
	/**
	 * Filled by the first getGlobalRegistryObject call unless a caller injects one through the
	 * setter.
	 */
	private drIEFGlobalRegistryObject globalRegistryObject;

	protected final Logger log = drLogger.getLogger(this.getClass());

	/**
	 * Keyed by single type name, so one setting can sit under several keys; for example a setting
	 * named "CATPart,CATDrawing,CATProduct" gives three entries that point to the same object.
	 */
	private HashMap<String,drMassDemoteSetting> massDemoteConfiguration;

	/**
	 * The marshaller, unmarshaller and context are created on first use and reused for the life of
	 * the instance.
	 */
	private Marshaller marshaller;
	private Unmarshaller unmarshaller;
	private JAXBContext jaxbContext;
	
	/**
	 * Resolved once when the class loads; demoteSingleObject writes the reviewers' comments into
	 * this attribute.
	 */
	private static final String ATTRIBUTE_REVIEWERS_COMMENTS = PropertyUtil.getSchemaProperty("attribute_ReviewersComments");
	
	String getCADTypeAttributeName() {
		return "CAD Type";
	}
	
	/**
	 * Finds the registry object with an MQL temp query whose output is split on '|', and treats
	 * the last element of that list as the object ID. If the query returns nothing, get(size()-1)
	 * throws IndexOutOfBoundsException, which is not a MatrixException and so is not wrapped.
	 */
	public drIEFGlobalRegistryObject getGlobalRegistryObject() throws drApplicationException {
		if (globalRegistryObject == null) {
			try {
				ArrayList<String> result = getContext().getResultFromMQLCommandAsList("temp query bus IEF-GlobalRegistry IEF-GlobalRegistry - select id dump |", "\\|", false);
				globalRegistryObject = new drIEFGlobalRegistryObject(getContext(),result.get(result.size()-1));
			} catch (MatrixException ex) {
				throw new drApplicationException(ex.getMessage(),ex);
			}
		}
		return globalRegistryObject;
	}

	/**
	 * Injecting an object here skips the MQL query in the getter.
	 */
	public void setGlobalRegistryObject(drIEFGlobalRegistryObject globalRegistryObject) {
		this.globalRegistryObject = globalRegistryObject;
	}

	/**
	 * Wraps a raw database context; the other constructor takes an already wrapped one.
	 */
	public drMassDemoteUtility(Context ctx) {
		this.context = new drContext(ctx);
	}
	public drMassDemoteUtility(drContext drctx) {
		this.context = drctx;
	}

	drContext getContext() {
		return this.context;
	}

	/**
	 * Turns the comma-separated row IDs into existing business objects, keeps their IDs in
	 * selection order, and hands them to the overload below with a fresh report.
	 */
	public HashMap<String, String> massDemote(String sourceBusID, String tableRowIDs, Map<String,String[]> parameterMap)
			throws drApplicationException {
		StringBuilder strReport = new StringBuilder();

		drBusinessObjects selectedBusinessObjects = retrieveSelectedBusinessObjects(tableRowIDs);

		ArrayList<String> objectIdsToBeSorted = new ArrayList<String>();
		for (drBusinessObject businessObject : selectedBusinessObjects) {
			objectIdsToBeSorted.add(businessObject.getObjectID());
		}

		return massDemote(objectIdsToBeSorted,strReport,parameterMap);
	}

	/**
	 * Works in three steps: sort, check every object, then demote in sorted order. SUCCESS is
	 * "true" only when all checks pass and every demote returns normally. It is "false" when any
	 * check fails, and then nothing is demoted. An exception from sorting or demoting is rethrown
	 * with the same message. Demotion stops at the first failing object, and the objects before it
	 * stay demoted.
	 */
	HashMap<String, String> massDemote(ArrayList<String> objectIdsToBeSorted, StringBuilder strReport, Map<String, String[]> parameterMap) throws drApplicationException {
		HashMap returnMap = new HashMap();
		drDemoteBusinessObjects sortObjectsToBeDemoted = null;

		try {
			sortObjectsToBeDemoted = sortObjectsToBeDemoted(objectIdsToBeSorted, parameterMap);
		} catch (drApplicationException ex) {
			returnMap.put("SUCCESS", "false");
			strReport.append("\nError: ");
			strReport.append(ex.getMessage());
			throw new drApplicationException(ex.getMessage(), ex);
		}

		try {
			// All checks run before the first demote, so one failing check leaves every object
			// unchanged.
			if (checkObjectsToBeDemoted(sortObjectsToBeDemoted, strReport)) {
				for (drDemoteBusinessObject demoteBusinessObject : sortObjectsToBeDemoted) {
					try {
						demoteSingleObject(this.getContext(),demoteBusinessObject, strReport);
					} catch (drApplicationException ex) {
						returnMap.put("SUCCESS", "false");
						strReport.append("\nError: ");
						strReport.append(ex.getMessage());
						throw new drApplicationException(ex.getMessage(), ex);
					}
				}
				returnMap.put("SUCCESS", "true");
				returnMap.put("REPORT", strReport.toString());
			} else {
				returnMap.put("SUCCESS", "false");
				returnMap.put("REPORT", strReport.toString());
			}
		} catch (drApplicationException ex) {
			returnMap.put("SUCCESS", "false");
			strReport.append("\nError: ");
			strReport.append(ex.getMessage());
			throw new drApplicationException(ex.getMessage(), ex);
		}
		return returnMap;
	}

	/**
	 * Demotes nothing: it lists the type, name and revision of each selected object, one per line,
	 * or "No objects selected", and always reports SUCCESS "true".
	 */
	public HashMap<String, String> massDemote_ok_dummy(String sourceBusID, String tableRowIDs, Map<String,String[]> parameterMap)
			throws Exception {
		StringBuilder strReport = new StringBuilder();
		HashMap returnMap = new HashMap();

		drBusinessObjects selectedBusinessObjects = retrieveSelectedBusinessObjects(tableRowIDs);
		if (selectedBusinessObjects != null && !selectedBusinessObjects.isEmpty()) {
			for (drBusinessObject businessObject : selectedBusinessObjects) {
				strReport.append(businessObject.getTNR()).append("\n");
			}
		} else {
			strReport.append("No objects selected");
		}


		returnMap.put("SUCCESS", "true");
		returnMap.put("REPORT", strReport.toString());

		return returnMap;
	}

	/**
	 * Builds the same listing as massDemote_ok_dummy but forces SUCCESS to "false".
	 */
	public HashMap<String,String> massDemote_failed_dummy(String sourceBusID, String tableRowIDs, Map<String,String[]> parameterMap) throws Exception {
		HashMap returnMap = massDemote_ok_dummy(sourceBusID,tableRowIDs,parameterMap);
		returnMap.put("SUCCESS", "false");
		return returnMap;
	}

	/**
	 * Reads "selectedRows" from the JPO arguments as ';'-separated rows with '|'-separated fields,
	 * and takes field 1 of each row as the object ID without repeats. For example
	 * "a|id1|x;b|id2;c|id1" gives [id1, id2], and a row with one field is skipped. Each related
	 * document ID becomes a map {"id": ...} in the returned MapList.
	 */
	public MapList retrieveRelatedDocuments(String[] args) throws Exception {
		HashMap programMap = (HashMap) JPO.unpackArgs(args);
		String selectedRows = null;

		selectedRows = (String) programMap.get("selectedRows");

		MapList tableInfo = new MapList();

		if (selectedRows != null && !selectedRows.isEmpty()) {
			String[] temp = selectedRows.split(";");
			ArrayList<String> selectedItems = new ArrayList<String>();
			selectedItems.addAll(Arrays.asList(temp));

			ArrayList<String> selectedObjectIds = new ArrayList<String>();

			for (String selectedItem : selectedItems) {
				temp = selectedItem.split("\\|");
				ArrayList<String> selectedItemAsList = new ArrayList<String>();
				selectedItemAsList.addAll(Arrays.asList(temp));
				if (selectedItemAsList.size() > 1) {
					String objectId = selectedItemAsList.get(1);
					if (!selectedObjectIds.contains(objectId)) {
						selectedObjectIds.add(objectId);
					}
				}
			}

			ArrayList<String> relatedDocs = retrieveRelatedDocuments(selectedObjectIds);

			for (String relatedDocId : relatedDocs) {
				HashMap map = new HashMap();
				map.put("id", relatedDocId);
				tableInfo.add(map);
			}
		}
		
		return tableInfo;
	}

	/**
	 * For each input ID, adds the main object's ID, then expands one level from the version object
	 * and from the main object to drawings of the configured types over the configured
	 * relationship. Each drawing found is replaced by its own main object. The input's main ID is
	 * added without a duplicate check, so two inputs that share a main object add it twice.
	 * Drawings are checked against the list and added only once.
	 */
	ArrayList<String> retrieveRelatedDocuments(ArrayList<String> objectIds) throws drApplicationException {
		ArrayList<String> itemsToDisplay = new ArrayList<String>();
		
		for (String objectId : objectIds) {
			ArrayList<String> drawingObjectIDs = new ArrayList<String>();

			drBusinessObject versionObject = null;
			drBusinessObject mainObject = null;
			drDocumentObject docObject = null;

			try {
				drBusinessObject busObject = new drBusinessObject(this.getContext(), objectId);
				docObject = new drDocumentObject(this.getContext(), busObject);
				// The version and main objects are both taken from the document wrapper, so an
				// input ID of either kind reaches the same pair.
				versionObject = docObject.getVersionBusinessObject();
				mainObject = docObject.getMainBusinessObject();
				itemsToDisplay.add(mainObject.getObjectID());
			} catch (MatrixException ex) {
				throw new drApplicationException(
						"unable to find business object from id: " + objectId + "\nError: " + ex.getMessage(), ex);
			}

			if (versionObject != null) {
				String type = versionObject.getType();
				// The type pattern joins the version-drawing and drawing type names with a comma;
				// for a type missing from the configuration each helper returns an empty string.
				ArrayList<drRelationshipInfo> expandResultFromQuery = versionObject.getExpandResultFromQuery(getVersionDrawingTypeName(type)+","+getDrawingTypeName(type),
						getAssociatedDrawingRelationshipName(type), 1);
				for (drRelationshipInfo relationshipInfo : expandResultFromQuery) {
					try {
						drBusinessObject busObject = new drBusinessObject(this.getContext(), relationshipInfo.getBusId());
						drDocumentObject drawingDocObj = new drDocumentObject(this.getContext(), busObject);
						String drawingId = drawingDocObj.getMainBusinessObject().getObjectID();
						if (!itemsToDisplay.contains(drawingId)) {
							itemsToDisplay.add(drawingId);
						}
					} catch (MatrixException ex) {
						throw new drApplicationException("Unable to fetch versioned drawing " + ex.getMessage(), ex);
					}

				}
			}
			// The same expansion is repeated from the main object, and the contains check keeps a
			// drawing reached from both sides only once.
			if (mainObject != null) {
				String type = mainObject.getType();
				ArrayList<drRelationshipInfo> expandResultFromQuery = mainObject.getExpandResultFromQuery(getVersionDrawingTypeName(type) + "," + getDrawingTypeName(type),
																										getAssociatedDrawingRelationshipName(type), 1);
				for (drRelationshipInfo relationshipInfo : expandResultFromQuery) {
					try {
						drBusinessObject busObject = new drBusinessObject(this.getContext(), relationshipInfo.getBusId());
						drDocumentObject drawingDocObj = new drDocumentObject(this.getContext(), busObject);
						String drawingId = drawingDocObj.getMainBusinessObject().getObjectID();
						if (!itemsToDisplay.contains(drawingId)) {
							itemsToDisplay.add(drawingId);
						}
					} catch (MatrixException ex) {
						throw new drApplicationException("Unable to fetch versioned drawing " + ex.getMessage(), ex);
					}
				}
			}
		}
		
		return itemsToDisplay;
	}


	/**
	 * Returns field 1 of each ';'-separated row as an "id" entry as it stands, with no database
	 * lookup and no removal of repeats.
	 */
	public MapList retrieveRelatedDocuments_dummy(String[] args) throws Exception {
		HashMap programMap = (HashMap) JPO.unpackArgs(args);
		String selectedRows = null;

		MapList tableInfo = new MapList();

		selectedRows = (String) programMap.get("selectedRows");

		if (selectedRows != null && !selectedRows.isEmpty()) {
			String[] temp = selectedRows.split(";");
			ArrayList<String> selectedItems = new ArrayList<String>();
			selectedItems.addAll(Arrays.asList(temp));

			for (String selectedItem : selectedItems) {
				temp = selectedItem.split("\\|");
				ArrayList<String> selectedItemAsList = new ArrayList<String>();
				selectedItemAsList.addAll(Arrays.asList(temp));
				if (selectedItemAsList.size() > 1) {
					HashMap map = new HashMap();
					map.put("id", selectedItemAsList.get(1));
					tableInfo.add(map);
				}
			}
		}
		return tableInfo;
	}


	/**
	 * Rows are separated by ',' here, unlike the ';' used by retrieveRelatedDocuments. A row with
	 * one '|' field is the object ID itself, and a row with more uses field 1; for example
	 * "rel1|obj1|parent" gives obj1 and "obj1" gives obj1. Empty IDs, objects that do not exist
	 * and lookup errors are logged at debug level and skipped, so the result can be empty but is
	 * never null.
	 */
	drBusinessObjects retrieveSelectedBusinessObjects(String tableRowIDs) {
		drBusinessObjects selectedBusObjects = new drBusinessObjects();

		if (tableRowIDs != null && !tableRowIDs.isEmpty()) {
			String relatedObjectID;
			ArrayList<String> objectsAndRelationshipsArray = new ArrayList<String>();
			objectsAndRelationshipsArray.addAll(Arrays.asList(tableRowIDs.split(",")));
			for (String objectAndRelationship : objectsAndRelationshipsArray) {
				ArrayList<String> objectAndRelationshipArray = new ArrayList<String>();
				objectAndRelationshipArray.addAll(Arrays.asList(objectAndRelationship.split("\\|")));

				relatedObjectID = null;

				if (objectAndRelationshipArray.size() == 1) {
					relatedObjectID = objectAndRelationshipArray.get(0);
				} else if (objectAndRelationshipArray.size() >= 2) {
					relatedObjectID = objectAndRelationshipArray.get(1);
				}

				if (relatedObjectID != null && !relatedObjectID.isEmpty()) {
					try {
						drBusinessObject selectedBusObj = new drBusinessObject(getContext(), relatedObjectID);
						if (selectedBusObj.getExists()) {
							selectedBusObjects.add(selectedBusObj);
						} else {
							log.debug("Looping selected table rows. On selected row " + objectAndRelationship + " object does not exist using object ID " + relatedObjectID);
						}
					} catch (MatrixException ex) {
						log.debug("Looping selected table rows. On selected row " + objectAndRelationship + " caused an error getting the object using object ID " + relatedObjectID + ": Error: " +  ex.getMessage());
						continue;
					}
				} else {
					continue;
				}
			}
		}
		return selectedBusObjects;
	}


	/**
	 * Builds a demote object for each ID, then makes separate passes, each finishing for every
	 * object before the next starts. This means retrieveParents, which receives the whole
	 * collection, sees objects whose settings, comments and target states are already set. A
	 * MatrixException on any single ID aborts the whole sort.
	 */
	drDemoteBusinessObjects sortObjectsToBeDemoted(ArrayList<String> objectIDsToBeDemoted, Map<String,String[]> parameterMap) throws drApplicationException {
		drDemoteBusinessObjects sortedDemoteObjects = new drDemoteBusinessObjects();

		for (String objectIDToBeDemoted : objectIDsToBeDemoted) {
			try {
				drBusinessObject businessObject = new drBusinessObject(this.getContext(),objectIDToBeDemoted);
				drDocumentObject documentObject = new drDocumentObject(this.getContext(),businessObject);
				drDemoteBusinessObject demoteObject = new drDemoteBusinessObject(this,documentObject);
				sortedDemoteObjects.add(demoteObject);
			} catch (MatrixException ex) {
				throw new drApplicationException("Problem occured creating objects for sort operation: " +  ex.getMessage(), ex);
			}
		}

		for (drDemoteBusinessObject demoteBusinessObject : sortedDemoteObjects) {
			demoteBusinessObject.retrieveSetting();
		}

		for (drDemoteBusinessObject demoteBusinessObject : sortedDemoteObjects) {
			demoteBusinessObject.retrieveReviewersComments(parameterMap);
		}

		for (drDemoteBusinessObject demoteBusinessObject : sortedDemoteObjects) {
			demoteBusinessObject.calculateTargetState();
			// Objects marked ignore get a target state but no parents, so they are left out of the
			// parent links built below.
			if (!demoteBusinessObject.isIgnore()) {
				demoteBusinessObject.retrieveParents(sortedDemoteObjects);
			}
		}

		for (drDemoteBusinessObject demoteBusinessObject : sortedDemoteObjects) {
			demoteBusinessObject.updateParentsChildrenProperty();
		}

		// Level calculation starts only from top-level objects; the sort that follows fixes the
		// order in which massDemote demotes them.
		for (drDemoteBusinessObject demoteBusinessObject : sortedDemoteObjects) {
			if (demoteBusinessObject.isTopLevel()) {
				demoteBusinessObject.calculateLevelValues();
			}
		}

		sortedDemoteObjects.sort();

		return sortedDemoteObjects;
	}

	/**
	 * Checks every object even after one fails, so the report gathers every problem in a single
	 * run.
	 */
	boolean checkObjectsToBeDemoted(drDemoteBusinessObjects sortedDemoteObjects, StringBuilder report) throws drApplicationException {
		boolean checksPassed = true;

		for (drDemoteBusinessObject demoteBusinessObject : sortedDemoteObjects) {
			if (!demoteBusinessObject.checkObject(report)) {
				checksPassed = false;
			}
		}

		return checksPassed;
	}


	/**
	 * An object is skipped when its current state equals the first state of its policy, or when
	 * its type has no configured setting. Otherwise it is demoted, each object reached from it
	 * through Active Version gets a new random update stamp, a success line is reported, and the
	 * reviewers' comments attribute is written.
	 */
	void demoteSingleObject(drContext context, drDemoteBusinessObject demoteBusObject, StringBuilder report) throws drApplicationException {
		try {
			drBusinessObject busObject = demoteBusObject.getMainObject();
			String policyName = busObject.getPolicy();
			drPolicy policy = new drPolicy(context,policyName);
			ArrayList<String> states = policy.getStates();
			// The policy's first state counts as the initial state, so there is nothing to demote
			// to.
			if (busObject.getCurrent().equals(states.get(0))) {
				// don't attempt to demote it if the main object is already in the
				// initial state of the policy
				report.append("Skipping ").append(busObject.getTNR()).append(" as it is already in the initial state");
				report.append("\n");
			} else if (demoteBusObject.isIgnore()) {
				report.append("Ignoring ").append(busObject.getTNR()).append(" cannot be demoted as setting for type is not defined in general configuration object");
				report.append("\n");
			} else {
				// The environment variable is set to "true" only around the demote call and is
				// cleared right after it.
				getContext().setEnvironmentVariable("IsDesignCenterCommand", "true", true);
				busObject.getBusinessObject().demote(context.context);
				getContext().UnSetEnvironmentVariable("IsDesignCenterCommand", true);
					
				drRelationshipIDsOnlys relatedBusinessObjectIDs = busObject.getRelatedBusinessObjectIDs("DOCUMENTS", "Active Version");
				for (drRelationshipIDsOnly relationshipIDsOnly : relatedBusinessObjectIDs) {
					drBusinessObject activeVersion = new drBusinessObject(context, relationshipIDsOnly.getTargetID());
					// The stamp is a freshly generated UUID hex string, so it differs on every
					// demote.
					activeVersion.getBusinessObject().setUpdateStamp(context.context, UUID.getNewUUIDHEXString());
				}
				report.append(demoteBusObject.getDisplayValue()).append(" has successfully been demoted to ").append(demoteBusObject.getTargetState());
				report.append("\n");
				// update the reviewers comments
				busObject.getBusinessObject().setAttributeValue(context.context, ATTRIBUTE_REVIEWERS_COMMENTS,
						demoteBusObject.getReviewersComments());
			}
		} catch (MatrixException ex) {
			// Both exception types are rewrapped with the object's display value, so the message
			// names the object that failed.
			throw new drApplicationException(
					"Unable to demote business object '" + demoteBusObject.getDisplayValue() + "'\nError: " + ex.getMessage(), ex);
		} catch (drApplicationException ex) {
			throw new drApplicationException(
					"Unable to demote business object '" + demoteBusObject.getDisplayValue() + "'\nError: " + ex.getMessage(), ex);
		}
	}

	/**
	 * If the version lookup itself returns 0, the field stays 0 and the lookup runs again on the
	 * next call.
	 */
	public int getCurrentVersion() {
		if (currentVersion == 0) {
			// get current enovia release version
			String enoviaVersion = this.getContext().getEnoviaVersion();
			// get current version order
			currentVersion = drEnoviaVersionEnum.getOrderNumberByText(enoviaVersion);
		}
		return currentVersion;
	}
	public void setCurrentVersion(int currentVersion) {
		this.currentVersion = currentVersion;
	}

	/**
	 * This and the next two helpers read one field from the type's setting and return an empty
	 * string when the type is not configured.
	 */
	private String getVersionDrawingTypeName(String type) throws drApplicationException {
		String versionDrawingType = "";
		HashMap<String, drMassDemoteSetting> massDemoteConfiguration = getMassDemoteConfiguration();
		if (massDemoteConfiguration.containsKey(type)) {
			drMassDemoteSetting setting = massDemoteConfiguration.get(type);
			versionDrawingType = setting.getVersionDrawingTypeName();
		}
		return versionDrawingType;
	}

	private String getDrawingTypeName(String type) throws drApplicationException {
		String drawingType = "";
		HashMap<String, drMassDemoteSetting> massDemoteConfiguration = getMassDemoteConfiguration();
		if (massDemoteConfiguration.containsKey(type)) {
			drMassDemoteSetting setting = massDemoteConfiguration.get(type);
			drawingType = setting.getDrawingTypeName();
		}
		return drawingType;
	}

	private String getAssociatedDrawingRelationshipName(String type) throws drApplicationException {
		String associatedDrawingRelationship = "";		
		HashMap<String, drMassDemoteSetting> massDemoteConfiguration = getMassDemoteConfiguration();
		if (massDemoteConfiguration.containsKey(type)) {
			drMassDemoteSetting setting = massDemoteConfiguration.get(type);
			associatedDrawingRelationship = setting.getAssociatedDrawingRelationshipName();
		}
		return associatedDrawingRelationship;
	}

	/**
	 * Built once from the configuration object. Each setting name is split on commas with
	 * surrounding whitespace removed, so "ProE Assembly , ProE Part" gives the keys "ProE
	 * Assembly" and "ProE Part". A later setting that names the same type replaces the earlier
	 * one. The field is assigned before the database read, so if the read throws, later calls
	 * return that empty map.
	 */
	public HashMap<String, drMassDemoteSetting> getMassDemoteConfiguration() throws drApplicationException {
		if (massDemoteConfiguration == null) {
			massDemoteConfiguration = new HashMap<String,drMassDemoteSetting>();
			drGeneralConfigurationObject configObject = getMassDemoteConfigurationObject();
			drMassDemoteSettings massDemoteSettings = getMassDemoteSettings(configObject);
			
			for (drMassDemoteSetting massDemoteSetting : massDemoteSettings) {
				String[] types = massDemoteSetting.getName().split("\\s*\\,\\s*");
				
				for (String type : types) {
					massDemoteConfiguration.put(type, massDemoteSetting);
				}
			}
		}

		return massDemoteConfiguration;
	}

	/**
	 * Lets a caller supply the map directly, skipping the database read.
	 */
	public void setMassDemoteConfiguration(HashMap<String,drMassDemoteSetting> massDemoteConfiguration) {
		this.massDemoteConfiguration = massDemoteConfiguration;
	}

	/**
	 * Looks the object up by type, name, revision "1" and vault through the shared cache. A cache
	 * exception is only logged, which leaves busObj null and leads to the "not found" exception.
	 * Every failure is rethrown with a common prefix.
	 */
	private drGeneralConfigurationObject getMassDemoteConfigurationObject() throws drApplicationException {
		try {
			
			drBusinessObject busObj = null;
			try {
				busObj = drCache.getInstance().getBusinessObject(getContext(), "DRLTools General Configuration Object", "3dxtools_MassDemote_Configuration", "1", "3dxtools");
			} catch (drApplicationException ex) {
				log.debug("No mass \"DRLTools General Configuration Object\",\"3dxtools_MassDemote_Configuration\",\"1\" demote configuration business object found in 3dxtools vault.");
			}

			drGeneralConfigurationObject configObject = null;
			if (busObj == null) {
				throw new drApplicationException("\"DRLTools General Configuration Object\",\"3dxtools_MassDemote_Configuration\",\"1\" business object not found in database in 3dxtools vault.");
			} else {
				configObject = new drGeneralConfigurationObject(getContext(), busObj);
			}
			return configObject;
		} catch (drApplicationException ex) {
			throw new drApplicationException("Problem occured retrieving mass demote configuration object: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Creates the configuration object with MQL, dumping its ID. If the result is an object ID,
	 * the default settings are marshalled into MultilineArg1 and saved between PushContext and
	 * PopContext. Otherwise it throws. MatrixExceptions are wrapped, drApplicationExceptions pass
	 * through unchanged, and any other exception is rethrown with its message but without its
	 * cause.
	 */
	private drGeneralConfigurationObject createMassDemoteConfigurationObject() throws drApplicationException {
		drGeneralConfigurationObject configObject = null;

		try {
			String mqlCommand = "add bus \"DRLTools General Configuration Object\" \"3dxtools_MassDemote_Configuration\" \"1\" "+
					"vault \"3dxtools\" policy \"DRLTools\" description \"Mass Demote Configuration Object\" owner \"Test Everything\" "+
					" select id dump |";

			getContext().setTraceDisabled(true);
			String configObjId = getContext().getResultFromMQLCommand(mqlCommand.toString(),true);
			log.debug("3dxtools_MassDemote_Configuration object is created");

			if (drUsefulFunctions.isObjectID(configObjId)) {
				drBusinessObject busObj = drCache.getInstance().getBusinessObject(getContext(), configObjId);
				configObject = new drGeneralConfigurationObject(getContext(), busObj);
				drMassDemoteSettings settings = getDefaultMassDemoteSettings();
				String settingsAsString = getMassDemoteSettingAsString(settings);
				getContext().PushContext();
				configObject.setMultilineArg1(settingsAsString);

				configObject.save();

				getContext().PopContext();
			} else {
				throw new drApplicationException( "Problem occured adding 3dxtools_MassDemote_Configuration Object. Error: returned value is not an object ID. Value = " + configObjId );
			}

			getContext().setTraceDisabled(false);
			return configObject;
		} catch (MatrixException ex) {
			throw new drApplicationException("Problem occured adding 3dxtools_MassDemote_Configuration Object: " + ex.getMessage(), ex);
		} catch (drApplicationException ex) {
			throw ex;
		} catch (Exception ex) {
			log.debug("Error Occured while adding 3dxtools_MassDemote_Configuration details");
			throw new drApplicationException(ex.getMessage());
		}
	}

	/**
	 * Two default settings: one covers CATPart, CATDrawing and CATProduct, the other ProE Assembly
	 * and ProE Part. Only the first sets versioned product and part type names and a CAD type.
	 */
	private drMassDemoteSettings getDefaultMassDemoteSettings() {
		drMassDemoteSettings settings = new drMassDemoteSettings();

		drMassDemoteSetting settingCAD = new drMassDemoteSetting();
		settingCAD.setName("CATPart,CATDrawing,CATProduct");
		settingCAD.setIntegrationEnvironmentName("MxCATIAV5");
		settingCAD.setSubComponentRelationship("CAD SubComponent");
		settingCAD.setAssociatedDrawingRelationshipName("Associated Drawing");
		settingCAD.setDrawingTypeName("CATDrawing");
		settingCAD.setVersionDrawingTypeName("CATDrawing");
		settingCAD.setVersionedProductTypeName("CATProduct");
		settingCAD.setVersionedPartTypeName("CATPart");
		settingCAD.setCadType("drawing");
		settingCAD.setGlobalConfigObjectRevision("TEAM");

		drMassDemoteSetting settingProE = new drMassDemoteSetting();
		settingProE.setName("ProE Assembly,ProE Part");
		settingProE.setIntegrationEnvironmentName("MxPro");
		settingProE.setSubComponentRelationship("CAD SubComponent");
		settingProE.setAssociatedDrawingRelationshipName("Associated Drawing");
		settingProE.setDrawingTypeName("ProE Drawing");
		settingProE.setVersionDrawingTypeName("ProE Drawing");
		settingProE.setGlobalConfigObjectRevision("TEAM");

		settings.add(settingCAD);
		settings.add(settingProE);

		return settings;
	}


	/**
	 * A null or empty MultilineArg1 gives an empty settings collection, so the configuration map
	 * ends up empty. Otherwise the XML is read through a StAX reader with DTD and external entity
	 * support turned off, then unmarshalled. The error message includes the whole stored XML.
	 */
	private drMassDemoteSettings getMassDemoteSettings(drGeneralConfigurationObject configObject) throws drApplicationException {
		drMassDemoteSettings massDemoteSettings = new drMassDemoteSettings();

		String settings = configObject.getMultilineArg1();
		if (settings != null && !settings.isEmpty()) {
			// TODO add validation
			StringReader inputStream = new StringReader(settings);
			try {
				// parse without DTDs or external entities
				XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
				xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
				xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
				XMLStreamReader xmlReader = xmlInputFactory.createXMLStreamReader(inputStream);
				massDemoteSettings = (drMassDemoteSettings) getUnmarshaller().unmarshal(xmlReader);
			} catch (JAXBException ex) {
				ex.printStackTrace();
				throw new drApplicationException(
						"Failed to convert XML into object. Please check configuration in " + settings + ": error " + ex.getMessage(),
						ex);
			} catch (XMLStreamException ex) {
				ex.printStackTrace();
				throw new drApplicationException(
						"Failed to convert XML into object. Please check configuration in " + settings + ": error " + ex.getMessage(),
						ex);
			}
		}

		return massDemoteSettings;
	}

	/**
	 * Produces indented XML that getMassDemoteSettings can read back into the same settings types.
	 */
	private String getMassDemoteSettingAsString(drMassDemoteSettings settings) throws drApplicationException {
		String requestXML = "";

		// return a xml string
		StringWriter strWriter = new StringWriter();

		try {
			getMarshaller().marshal(settings, strWriter);
		} catch (JAXBException ex) {
			throw new drApplicationException("Failed to convert object to XML " + ex.getMessage(), ex);
		}

		requestXML = strWriter.toString();

		return requestXML;
	}

	/**
	 * The context is bound to drMassDemoteSettings; JAXB also covers the classes it references,
	 * such as drMassDemoteSetting.
	 */
	JAXBContext getJaxbContext() throws drApplicationException {
		if (jaxbContext == null) {
			try {
				jaxbContext = JAXBContext.newInstance(drMassDemoteSettings.class);
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new drApplicationException("Failed to create JAXB context:" + ex.getMessage(), ex);
			}
		}
		return jaxbContext;
	}

	/**
	 * "jaxb.formatted.output" is the standard JAXB property for indented, line-broken output.
	 */
	Marshaller getMarshaller() throws drApplicationException {
		if (marshaller == null) {
			try {
				marshaller = getJaxbContext().createMarshaller();
				marshaller.setProperty("jaxb.formatted.output", true);
			} catch (JAXBException ex) {
				throw new drApplicationException("Failed to create JAXB marshaller:" + ex.getMessage(), ex);
			}
		}
		return marshaller;
	}

	/**
	 * Created on first use from the shared JAXB context and reused for every later read of the
	 * configuration.
	 */
	Unmarshaller getUnmarshaller() throws drApplicationException {
		if (unmarshaller == null) {
			try {
				unmarshaller = getJaxbContext().createUnmarshaller();
			} catch (JAXBException ex) {
				throw new drApplicationException("Failed to create JAXB unmarshaller:" + ex.getMessage(), ex);
			}
		}
		return unmarshaller;
	}
}
