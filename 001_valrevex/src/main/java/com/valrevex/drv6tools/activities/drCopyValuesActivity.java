/*
 * Runs a configured copy-values activity. It loads its related target-attribute definitions once,
 * asks each one to calculate a value from the source, parent, current, relationship, to, from and
 * file objects, and writes the results onto the chosen targets or into lookup values. The main
 * CopyValues run clears the per-run "updated" flags, writes values in memory, and saves each
 * touched object only after every target has been handled, gated by the matching update switch.
 * The other CopyValues overloads only calculate or write without saving. When the shadow agent
 * attribute is set, the main run executes inside a pushed context that is popped in a finally
 * block.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.cache.drCache;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drBusinessObjects;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.ArrayList;
import java.util.HashMap;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

/**
 * The framework runs this activity through runActions. The lazily loaded target list and all the
 * flags are instance fields, so every CopyValues call on the same instance shares them.
 */
public class drCopyValuesActivity extends drToolsActivityObject {

	/**
	 * Filled by getTargetAttributes on first use and kept for the life of the instance; no code
	 * here clears it, so this instance does not see relationships added after the first load.
	 */
	private drCopyValuesTargetAttributeRelationshipObjects targetAttribute;
	
	/**
	 * Save switches, all defaulting to true. When one is false, the main run still writes values
	 * onto that target in memory but skips its Update() call.
	 */
	private boolean updateObject = true; 
	private boolean updateTo = true; 
	private boolean updateFrom = true; 
	private boolean updateRelationship = true; 
	private boolean updateParent = true; 
	private boolean updateSource = true; 
	private boolean updateVersion = true;
	
	/**
	 * These flags are set while target values are written and are cleared at the start of each
	 * CopyValues run that writes and saves target values.
	 */
	private boolean objectUpdated = false;
	private boolean toUpdated = false; 
	private boolean fromUpdated = false; 
	private boolean relationshipUpdated = false; 
	private boolean parentUpdated = false; 
	private boolean sourceUpdated = false; 
	private boolean versionUpdated = false;

	/**
	 * Internal code type name of this activity, read from drConstants when the class loads.
	 */
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants
			.getValue("drV6Tools.type.CopyValuesActivity");

	/**
	 * Name of the boolean attribute on this activity that getUseShadowAgent reads and
	 * setUseShadowAgent writes.
	 */
	public static String ATTRIBUTE_NAME_USE_SHADAOW_AGENT = drConstants
			.getValue("drV6Tools.attribute.drlUseShadowAgent");
	
	/**
	 * Turns all seven save switches (object, from, to, parent, relationship, source, version) on
	 * or off together. It does not touch the "updated" flags.
	 */
	public void setUpdateAll(boolean updateAll) { 
		
		setUpdateObject(updateAll); 
		setUpdateFrom(updateAll); 
		setUpdateTo(updateAll); 
		setUpdateParent(updateAll); 
		setUpdateRelationship(updateAll); 
		setUpdateSource(updateAll); 
		setUpdateVersion(updateAll); 
		
	}; 
	
	public boolean isUpdateVersion() { 
		return updateVersion;
	}

	public void setUpdateVersion(boolean updateVersion) {
		this.updateVersion = updateVersion;
	}

	public boolean isVersionUpdated() {
		return versionUpdated;
	}

	public void setVersionUpdated(boolean versionUpdated) {
		this.versionUpdated = versionUpdated;
	}

	public boolean isUpdateTo() { 
		return updateTo;
	}

	public void setUpdateTo(boolean _UpdateTo) {
		updateTo = _UpdateTo;
	}

	public boolean isUpdateFrom() { 
		return updateFrom;
	}

	public void setUpdateFrom(boolean _updateFrom) {
		updateFrom = _updateFrom;
	}

	public boolean isUpdateRelationship() { 
		return updateRelationship;
	}

	public void setUpdateRelationship(boolean _updateRelationship) {
		updateRelationship = _updateRelationship;
	}

	public boolean isUpdateParent() { 
		return updateParent;
	}

	public void setUpdateParent(boolean _updateParent) {
		updateParent = _updateParent;
	}

	public boolean isUpdateSource() { 
		return updateSource;
	}

	public void setUpdateSource(boolean _updateSource) {
		updateSource = _updateSource;
	}

	public void setUpdateObject(boolean _updateObject) { 
		this.updateObject = _updateObject; 
	};

	public boolean isUpdateObject() { 
		return updateObject;
	}

	public boolean isObjectUpdated() {
		return objectUpdated;
	}

	public void setObjectUpdated(boolean _objectUpdated) {
		objectUpdated = _objectUpdated;
	}

	public boolean isToUpdated() {
		return toUpdated;
	}

	public void setToUpdated(boolean _toUpdated) {
		toUpdated = _toUpdated;
	}

	public boolean isFromUpdated() {
		return fromUpdated;
	}

	public void setFromUpdated(boolean _fromUpdated) {
		fromUpdated = _fromUpdated;
	}

	public boolean isRelationshipUpdated() {
		return relationshipUpdated;
	}

	public void setRelationshipUpdated(boolean _relationshipUpdated) {
		relationshipUpdated = _relationshipUpdated;
	}

	public boolean isParentUpdated() {
		return parentUpdated;
	}

	public void setParentUpdated(boolean _parentUpdated) {
		parentUpdated = _parentUpdated;
	}

	public boolean isSourceUpdated() {
		return sourceUpdated;
	}

	public void setSourceUpdated(boolean _sourceUpdated) {
		sourceUpdated = _sourceUpdated;
	}
	
	/**
	 * The constructors only pass their arguments to the base activity; the target list is not
	 * loaded until it is first needed.
	 */
	public drCopyValuesActivity(drlToolsEnoviaObject drToolsEnoviaObject,
			BusinessObjectWithSelect businessObjectWithSelect)
			throws MatrixException, drApplicationException {
		super(drToolsEnoviaObject, businessObjectWithSelect);
	}

	public drCopyValuesActivity(drlToolsEnoviaObject drToolsEnoviaObject,
			drBusinessObject drBusObj) {
		super(drToolsEnoviaObject, drBusObj);
	}

	public drCopyValuesActivity(drlToolsEnoviaObject drToolsEnoviaObject,
			String type, String name, String revision, String vault)
			throws MatrixException {
		super(drToolsEnoviaObject, type, name, revision, vault);
	}

	public drCopyValuesActivity(drlToolsEnoviaObject drToolsEnoviaObject,
			String objectID) throws MatrixException {
		super(drToolsEnoviaObject, objectID);
	}

	public drCopyValuesActivity(drlToolsEnoviaObject drToolsEnoviaObject) {
		super( drToolsEnoviaObject);
	}

	/**
	 * The main CopyValues reads this once before the run to decide whether to push a context, and
	 * again in its finally block to decide whether to pop it.
	 */
	public boolean getUseShadowAgent() throws drApplicationException,
			MatrixException {
		return getValueAsBoolean(ATTRIBUTE_NAME_USE_SHADAOW_AGENT);
	}

	public void setUseShadowAgent(boolean value) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_USE_SHADAOW_AGENT, value);
	}

	/**
	 * Calling this triggers the lazy load of target attributes if it has not happened yet, so it
	 * can hit the cache.
	 */
	public boolean hasTargetAttributes() throws drApplicationException {

		if ((getTargetAttributes() != null)
				&& (getTargetAttributes().size() > 0))
			return true;
		else
			return false;
	}

	public drCopyValuesTargetAttributeRelationshipObjects getTargetAttributes()
			throws drApplicationException {

		// Resolves the external names of the target-attribute type and its relationship from their
		// internal code names, then asks the shared cache for objects related to this activity
		// through them. The empty strings and the two boolean flags are passed to the cache
		// unchanged.
		if (targetAttribute == null) {

			String typeName = drToolsEnoviaObject()
					.getDRToolsExternalTypeName(drCopyValuesTargetAttributeObject.DRLTOOLS_CODE_TYPE_NAME);
			String relationshipName = drToolsEnoviaObject()
					.getDRToolsExternalTypeName(drCopyValuesTargetAttributeRelationshipObject.DRLTOOLS_CODE_TYPE_NAME);

			drRelationshipObjects relationshipObjs = drCache.getInstance()
					.getRelatedBusinessObjects(drContext(), getObjectID(),
							typeName, relationshipName, "", "", false, true);

			// Wraps the relationship list so each entry can hand back its target attribute object,
			// with this activity passed in as the owner.
			targetAttribute = new drCopyValuesTargetAttributeRelationshipObjects(
					drToolsEnoviaObject(), this, relationshipObjs);

			log.debug(getName() + ": Found " + targetAttribute.size()
					+ " dependant target attribute objects");
		}

		return targetAttribute;

	}

	/**
	 * Fetches the element object by ID through the shared cache and hands it to the overload
	 * below. A cache failure is rethrown with an added message and keeps the original cause.
	 */
	public drCopyValuesElementObject getCopyValuesElementObject(
			drCopyValuesTargetAttributeObject drParentTargetAttributeObject,
			String objectID) throws drApplicationException {

		drBusinessObject drBusObj;
		try {
			drBusObj = drCache.getInstance().getBusinessObject(drContext(),
					objectID);
		} catch (drApplicationException e) {
			throw new drApplicationException(
					"Problem occured retrieving Activity Object: "
							+ e.getMessage(), e);
		}

		return getCopyValuesElementObject(drParentTargetAttributeObject,
				drBusObj);
	}

	/**
	 * Chooses the element subclass by comparing the object's internal type name with each
	 * subclass's code type name in turn; the first match builds the element, linked to this
	 * activity and the given parent target attribute.
	 */
	public drCopyValuesElementObject getCopyValuesElementObject(
			drCopyValuesTargetAttributeObject drParentTargetAttributeObject,
			drBusinessObject drBusObj) throws drApplicationException {

		String copyValuesElementTypeName = drToolsEnoviaObject()
				.getDRToolsInternalTypeName(drBusObj.getType());

		if (copyValuesElementTypeName
				.equals(drCopyValuesElementString.DRLTOOLS_CODE_TYPE_NAME))
			return new drCopyValuesElementString(drToolsEnoviaObject(), this, drParentTargetAttributeObject,
					drBusObj);
		else if (copyValuesElementTypeName
				.equals(drCopyValuesElementObjectAttribute.DRLTOOLS_CODE_TYPE_NAME))
			return new drCopyValuesElementObjectAttribute(drToolsEnoviaObject(), this,
					drParentTargetAttributeObject, drBusObj);
		else if (copyValuesElementTypeName
				.equals(drCopyValuesElementMQLSelectable.DRLTOOLS_CODE_TYPE_NAME))
			return new drCopyValuesElementMQLSelectable(drToolsEnoviaObject(), this,
					drParentTargetAttributeObject, drBusObj);
		else if (copyValuesElementTypeName
				.equals(drCopyValuesElementTextManipulation.DRLTOOLS_CODE_TYPE_NAME))
			return new drCopyValuesElementTextManipulation(drToolsEnoviaObject(), this,
					drParentTargetAttributeObject, drBusObj);
		else if (copyValuesElementTypeName
				.equals(drCopyValuesElementDateValue.DRLTOOLS_CODE_TYPE_NAME))
			return new drCopyValuesElementDateValue(drToolsEnoviaObject(), this,
					drParentTargetAttributeObject, drBusObj);
		else if (copyValuesElementTypeName
				.equals(drCopyValuesElementReferencedObjectAttribute.DRLTOOLS_CODE_TYPE_NAME))
			return new drCopyValuesElementReferencedObjectAttribute(drToolsEnoviaObject(),
					this, drParentTargetAttributeObject, drBusObj);
		else if (copyValuesElementTypeName
				.equals(drCopyValuesElementRequestParameter.DRLTOOLS_CODE_TYPE_NAME))
			return new drCopyValuesElementRequestParameter(drToolsEnoviaObject(), this,
					drParentTargetAttributeObject, drBusObj);
		else if (copyValuesElementTypeName
				.equals(drCopyValuesElementReferencedObject.DRLTOOLS_CODE_TYPE_NAME))
			return new drCopyValuesElementReferencedObject(drToolsEnoviaObject(), this,
					drParentTargetAttributeObject, drBusObj);
		else if (copyValuesElementTypeName
				.equals(drCopyValuesElementCalculation.DRLTOOLS_CODE_TYPE_NAME))
			return new drCopyValuesElementCalculation(drToolsEnoviaObject(), 
					this, drParentTargetAttributeObject, drBusObj);

		// Reached only when no subclass matched. The message carries the unmatched internal name
		// so a misconfigured element type can be identified.
		throw new drApplicationException(
				"Failed to find copy values element for type "
						+ copyValuesElementTypeName);

	}

	@Override
	public drlToolsActivityReturnTypesEnum runActions(
			drToolsRunOnObject runOnObject) throws MatrixException,
			drApplicationException {

		// Values are copied first and only then does the base activity run, so the return value
		// comes from the base class; any failure in CopyValues stops the run before the base
		// actions execute.
		CopyValues(runOnObject.getSourceObject(),
				runOnObject.getParentObject(),
				runOnObject.getCurrentObject(),
				runOnObject.getRelationship(),
				runOnObject.getToObject(),
				runOnObject.getFromObject(),
				runOnObject.getFileObject());

		return super.runActions(runOnObject);

	}

	/**
	 * Convenience overload that runs the full copy without a file object.
	 */
	public void CopyValues(drBusinessObject sourceObject,
			drBusinessObject parentObject, drBusinessObject currentObject,
			drRelationshipObject relationship, drBusinessObject toObject,
			drBusinessObject fromObject) throws drApplicationException {

		CopyValues(sourceObject, parentObject, currentObject, relationship,
				toObject, fromObject, null);

	}

	/**
	 * Processes targets in the order the target list yields them. Each value is calculated with no
	 * shared map, so in this run one target cannot see another target's result.
	 */
	public void CopyValues(drBusinessObject sourceObject,
			drBusinessObject parentObject, drBusinessObject currentObject,
			drRelationshipObject relationship, drBusinessObject toObject,
			drBusinessObject fromObject, drBusinessObject.drFile fileObj) throws drApplicationException {

		try {
			
			// The finally block below pops the context again, so the push and pop stay paired even
			// when a write or a save throws.
			if (getUseShadowAgent())
				drContext().PushContext();

			try {

				drBusinessObjects versionObjects = null;
				// Ensures the version lookup happens at most once per run, even when it finds no
				// version objects.
				boolean checkedForVersionObject = false; 
				
				// Clearing these first means the save phase below only saves what this run wrote,
				// not what an earlier run left flagged.
				setObjectUpdated(false);
				setFromUpdated(false);
				setToUpdated(false);
				setRelationshipUpdated(false);
				setParentUpdated(false);
				setSourceUpdated(false);
				setVersionUpdated(false);

				log.debug("Running copy attribute values");
				for (drCopyValuesTargetAttributeRelationshipObject drTargetAttributeRelationship : getTargetAttributes()) {

					drCopyValuesTargetAttributeObject drTargetAttributeObj = drTargetAttributeRelationship
							.getCopyValuesTargetAttributeObject();

					log.debug("Setting Target Value using "
							+ drTargetAttributeObj.getTNR());

					// The null last argument gives the calculation no map of earlier results.
					String value = drTargetAttributeObj.calculateValue(sourceObject, parentObject,
							currentObject, relationship, toObject, fromObject, fileObj, null);

					// Each branch writes in memory only. Saving waits until all targets are
					// processed, so an object touched by several targets is saved only once.
					switch (drTargetAttributeObj.getTargetObject()) {

					case object:
						log.debug("Setting Current Object " + currentObject.getTNR() + " " + 
								drTargetAttributeObj.getTargetAttribute() + " = " + value); 
						currentObject.setValue(drTargetAttributeObj.getTargetAttribute(), value);
						setObjectUpdated(true); 
						
						// For example, with three object targets all marked for version update and
						// two non-empty version IDs, the IDs are fetched on the first target only,
						// and both version objects receive all three values before the save phase.
						if (drTargetAttributeObj.isUpdateVersionObject()) { 
							// version objects are looked up once and reused for later target attributes
							if ((versionObjects == null) && (checkedForVersionObject == false)) { 
								checkedForVersionObject = true; 
								
								versionObjects = new drBusinessObjects(); 
								// The IDs come from the current object, so the version objects
								// always belong to the object this branch writes to.
								ArrayList<String> versionObjectIDs = currentObject.getVersionObjectIDs();
								for (String versionObjectID : versionObjectIDs) {
									// Null and empty IDs are skipped rather than used to build a
									// business object.
									if ((versionObjectID != null) && (!(versionObjectID.isEmpty()))) {
										drBusinessObject versionObject = new drBusinessObject(drContext(),
												versionObjectID);
										versionObjects.add(versionObject);
									}
								}
								
							}
							// An empty list means no version writes happen, so versionUpdated
							// stays false.
							if ((versionObjects != null) && (!(versionObjects.isEmpty()))) {
								for (drBusinessObject versionObject : versionObjects) {
									versionObject.setValue(drTargetAttributeObj.getTargetAttribute(), value);
									setVersionUpdated(true); 
								}
							}
						}
						break; 
					case from: 
						
						// A missing from object is only logged, not treated as an error, and its
						// updated flag stays false so the save phase leaves it alone. The to,
						// relationship and parent branches follow the same rule.
						if (fromObject != null) {
							log.debug("Setting From Object " + fromObject.getTNR() + " " + 
									drTargetAttributeObj.getTargetAttribute() + " = " + value); 

							fromObject.setValue(drTargetAttributeObj.getTargetAttribute(), value);
							setFromUpdated(true);
						} else { 
							log.debug("Cannot set value " + drTargetAttributeObj.getTargetAttribute() + 
									" using activity " + getName() + " as target from object is null"); 
						}
						
						break; 
					case to: 
					
						if (toObject != null) {
							log.debug("Setting To Object " + toObject.getTNR() + " " + 
									drTargetAttributeObj.getTargetAttribute() + " = " + value); 

							toObject.setValue(drTargetAttributeObj.getTargetAttribute(), value);
							setToUpdated(true); 
						} else { 
							log.debug("Cannot set value " + drTargetAttributeObj.getTargetAttribute() + 
									" using activity " + getName() + " as target to object is null"); 
						}
						
						break; 
						
					case relationship:
						
						if (relationship != null) {
							log.debug("Setting Relationship " + relationship.getTNR() + " " + 
									drTargetAttributeObj.getTargetAttribute() + " = " + value); 
							relationship.setValue(drTargetAttributeObj.getTargetAttribute(), value);
							setRelationshipUpdated(true);
						} else { 
							log.debug("Cannot set value " + drTargetAttributeObj.getTargetAttribute() + 
									" using activity " + getName() + " as target relationship object is null"); 
						}
						break; 
						
					case parent:
						
						if (parentObject != null) {
							log.debug("Setting Parent Object " + parentObject.getTNR() + " " + 
									drTargetAttributeObj.getTargetAttribute() + " = " + value); 
							parentObject.setValue(drTargetAttributeObj.getTargetAttribute(), value);
							setParentUpdated(true);
						} else { 
							log.debug("Cannot set value " + drTargetAttributeObj.getTargetAttribute() + 
									" using activity " + getName() + " as target parent object is null"); 
						}

						break; 
						
					// Lookup targets go into the tools object's lookup store. No updated flag is
					// set here because there is nothing to save.
					case lookup:
						log.debug("Setting Lookup Value " + drTargetAttributeObj.getTargetAttribute() + " = " + value); 
						drToolsEnoviaObject().setLookupValue(drTargetAttributeObj.getTargetAttribute(), value);
						break; 
					}

				}
				
				// Each save needs both this run's updated flag and the matching update switch. For
				// example, a from object that was written while updateFrom is false keeps its new
				// value in memory but is not saved. A target is dereferenced here only when its
				// flag is set, which happens only after a write to a non-null object.
				if ((isObjectUpdated()) && (isUpdateObject())) { 
					log.debug("Object " + currentObject.getTNR() + " is updated, saving changes");
					currentObject.Update(); 
				}
				if ((isFromUpdated()) && (isUpdateFrom())) { 
					log.debug("From Object " + fromObject.getTNR() + " is updated, saving changes");
					fromObject.Update(); 
				}
				if ((isToUpdated()) && (isUpdateTo())) { 
					log.debug("To Object " + toObject.getTNR() + " is updated, saving changes");
					toObject.Update(); 
				}
				if ((isRelationshipUpdated()) && (isUpdateRelationship())) { 
					log.debug("Relationship " + relationship.getName() + " is updated, saving changes");
					relationship.Update(); 
				}
				if ((isParentUpdated()) && (isUpdateParent())) { 
					log.debug("Parent " + parentObject.getTNR() + " is updated, saving changes");
					parentObject.Update(); 
				}
				// Version objects are saved only if the lookup ran, at least one value was written
				// to them, and the version switch is on.
				if ((versionObjects != null) && (isVersionUpdated()) && (isUpdateVersion()) && 
						(versionObjects != null) && (!(versionObjects.isEmpty()))) { 
					for (drBusinessObject versionObject : versionObjects) { 
						log.debug("Version " + versionObject.getTNR() + " is updated, saving changes");
						versionObject.Update(); 
					}
				}

			} catch (drApplicationException e) {
				// Application errors pass through unchanged; any other exception is wrapped in a
				// Copy Values message with its cause.
				throw e;
			} catch (Exception e) {
				throw new drApplicationException(
						"Problem occured running Copy Values: "
								+ e.getMessage(), e);
			} finally {

				// Reads the flag again to decide on the pop, so the pop matches a push made when
				// the run started.
				if (getUseShadowAgent())
					drContext().PopContext();
			}

		} catch (MatrixException e) {
			// Catches a MatrixException from reading the shadow agent flag or from pushing or
			// popping the context. These calls sit outside the inner catch, which wraps everything
			// else.
			throw new drApplicationException(
					"Problem occured running Copy Values: " + e.getMessage(), e);
		}

	}
	
	/**
	 * Calculates one given target's value without writing it anywhere and without a file object.
	 */
	protected String CopyValues(drCopyValuesTargetAttributeObject drTargetAttributeObj, 
			drBusinessObject sourceObject, drBusinessObject parentObject, 
			drBusinessObject currentObject, drRelationshipObject relationship, 
			drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {

			return CopyValues(drTargetAttributeObj, sourceObject, parentObject, 
					currentObject, relationship, toObject, fromObject, null); 
		
	}
	
	/**
	 * Only calculates, and leaves it to the caller what happens to the value; any exception other
	 * than an application error is wrapped.
	 */
	protected String CopyValues(drCopyValuesTargetAttributeObject drTargetAttributeObj, 
			drBusinessObject sourceObject, drBusinessObject parentObject, 
			drBusinessObject currentObject, drRelationshipObject relationship, 
			drBusinessObject toObject, drBusinessObject fromObject,
			drBusinessObject.drFile fileObj) throws drApplicationException {

		try {

			String value = "";

			value = drTargetAttributeObj.calculateValue(sourceObject, parentObject,
					currentObject, relationship, toObject, fromObject, fileObj, null);
		
			return value; 
			
		} catch (drApplicationException e) {
			throw e;
		} catch (Exception e) {
			throw new drApplicationException(
					"Problem occured running Copy Values: " + e.getMessage(), e);
		}

	}
	
	

	public String CopyValues(String targetAttributeName,
			drBusinessObject sourceObject, drBusinessObject parentObject,
			drBusinessObject currentObject, drRelationshipObject relationship,
			drBusinessObject toObject, drBusinessObject fromObject)
			throws drApplicationException {

		return CopyValues(targetAttributeName, sourceObject, parentObject, 
				currentObject, relationship, toObject, 
				fromObject, null);
		
	}

	/**
	 * Returns the calculated value of the first target whose attribute name matches
	 * case-insensitively, so "Weight" matches "weight". If no target matches, it returns the empty
	 * string rather than null.
	 */
	public String CopyValues(String targetAttributeName,
			drBusinessObject sourceObject, drBusinessObject parentObject,
			drBusinessObject currentObject, drRelationshipObject relationship,
			drBusinessObject toObject, drBusinessObject fromObject,
			drBusinessObject.drFile fileObj) throws drApplicationException {
		try {

			String value = "";
			drCopyValuesTargetAttributeObject drTargetAttributeObj = null;

			for (drCopyValuesTargetAttributeRelationshipObject drTargetAttributeRelationship : getTargetAttributes()) {
				drTargetAttributeObj = drTargetAttributeRelationship.getCopyValuesTargetAttributeObject();
				if (drTargetAttributeObj.getTargetAttribute().equalsIgnoreCase(
						targetAttributeName)) {
					break;
				} else {
					// Resetting to null on each miss means a loop that ends without a match leaves
					// null, not the last target it inspected.
					drTargetAttributeObj = null;
				}
			}

			if (drTargetAttributeObj != null) {
				value = drTargetAttributeObj.calculateValue(sourceObject, parentObject,
						currentObject, relationship, toObject, fromObject, fileObj, null);
			}

			return value;

		} catch (drApplicationException e) {
			throw e;
		} catch (Exception e) {
			throw new drApplicationException(
					"Problem occured running Copy Values: " + e.getMessage(), e);
		}

	}

	/**
	 * Calculates with no context objects at all.
	 */
	public HashMap<String, String> CopyValues(
			HashMap<String, String> sourceValues)
			throws drApplicationException {

		return CopyValues(sourceValues, null);

	}

	/**
	 * Uses this activity as the source object and the given object as both the parent and the
	 * current object.
	 */
	public HashMap<String, String> CopyValues(
			HashMap<String, String> sourceValues, drBusinessObject currentObject)
			throws drApplicationException {

		return CopyValues(sourceValues, currentObject, this, currentObject,
				null, null, null, null);

	}

	public HashMap<String, String> CopyValues(
			HashMap<String, String> sourceValues,
			drBusinessObject sourceObject, drBusinessObject parentObject,
			drBusinessObject currentObject, drRelationshipObject relationship,
			drBusinessObject toObject, drBusinessObject fromObject)
			throws drApplicationException {

		return CopyValues(sourceValues, sourceObject, parentObject, currentObject, 
				relationship, toObject, fromObject, null); 
		
	}

	/**
	 * Chains the calculations through a working map that starts as a copy of sourceValues, so the
	 * caller's map is not changed. Each result is added under its target attribute name before the
	 * next target runs. For example, with sourceValues {A=1} and targets X then Y, X sees A, Y
	 * sees A and X, and the returned map holds only X and Y.
	 */
	public HashMap<String, String> CopyValues(
			HashMap<String, String> sourceValues,
			drBusinessObject sourceObject, drBusinessObject parentObject,
			drBusinessObject currentObject, drRelationshipObject relationship,
			drBusinessObject toObject, drBusinessObject fromObject,
			drBusinessObject.drFile fileObj) throws drApplicationException {
		
		try {

			String value = "";
			HashMap<String, String> internalValues = new HashMap<String, String>();
			HashMap<String, String> returnValues = new HashMap<String, String>();
			internalValues.putAll(sourceValues);

			drCopyValuesTargetAttributeObject drTargetAttributeObj = null;

			for (drCopyValuesTargetAttributeRelationshipObject drTargetAttributeRelationship : getTargetAttributes()) {

				drTargetAttributeObj = drTargetAttributeRelationship
						.getCopyValuesTargetAttributeObject();

				value = drTargetAttributeObj.calculateValue(sourceObject, parentObject,
						currentObject, relationship, toObject, fromObject, fileObj, internalValues);

				// A target whose name equals a source key overwrites that key in the working map,
				// so later targets see the calculated value instead of the source value.
				internalValues.put(drTargetAttributeObj.getTargetAttribute(),
						value);

				returnValues.put(drTargetAttributeObj.getTargetAttribute(),
						value);
			}

			return returnValues;

		} catch (drApplicationException e) {
			throw e;
		} catch (Exception e) {
			throw new drApplicationException(
					"Problem occured running Copy Values: " + e.getMessage(), e);
		}

	}

	/**
	 * Convenience overload without a file object.
	 */
	public boolean CopyValues(drBusinessObject targetObject,
			drBusinessObject sourceObject, drBusinessObject parentObject,
			drBusinessObject currentObject, drRelationshipObject relationship,
			drBusinessObject toObject, drBusinessObject fromObject)
			throws drApplicationException {

		return CopyValues(targetObject, sourceObject, parentObject, 
				currentObject, relationship, toObject, fromObject, null); 

		
	}
	
	/**
	 * Writes object-type targets onto the given targetObject instead of the current object and
	 * sends lookup targets to the context's lookup values; other target kinds are calculated but
	 * not written. It never calls Update(), so saving is left to the caller, and it returns true
	 * if at least one attribute was set.
	 */
	public boolean CopyValues(drBusinessObject targetObject,
			drBusinessObject sourceObject, drBusinessObject parentObject,
			drBusinessObject currentObject, drRelationshipObject relationship,
			drBusinessObject toObject, drBusinessObject fromObject,
			drBusinessObject.drFile fileObj)
	throws drApplicationException {

		try {

			HashMap<String, String> internalValues = new HashMap<String, String>();
			boolean updated = false;

			if ((getTargetAttributes() != null)
					&& (!getTargetAttributes().isEmpty())) {

				for (drCopyValuesTargetAttributeRelationshipObject drTargetAttributeRelationship : getTargetAttributes()) {

					drCopyValuesTargetAttributeObject drTargetAttributeObj = drTargetAttributeRelationship
							.getCopyValuesTargetAttributeObject();

					String value = drTargetAttributeObj.calculateValue(
							sourceObject, parentObject, currentObject,
							relationship, toObject, fromObject, fileObj, null);

					internalValues.put(
							drTargetAttributeObj.getTargetAttribute(), value);

					// A target attribute that targetObject lacks is skipped without error and does
					// not make the result true.
					if ((drTargetAttributeObj.getTargetObject() == drCopyValuesElementValueSourceEnum.object)
							&& (targetObject
									.HasAttribute(drTargetAttributeObj
											.getTargetAttribute()))) {

						targetObject.setValue(drTargetAttributeObj
								.getTargetAttribute(), value);
						updated = true;

					} else if (drTargetAttributeObj.getTargetObject() == drCopyValuesElementValueSourceEnum.lookup) {

						// This path uses the context's setLookupValue, while the main run uses the
						// tools object's.
						drContext().setLookupValue(
								drTargetAttributeObj.getTargetAttribute(),
								value);
					}

				}

			}

			return updated;

		} catch (drApplicationException e) {
			throw e;
		} catch (Exception e) {
			throw new drApplicationException(
					"Problem occured running Copy Values: " + e.getMessage(), e);
		}

	}
}
