package com.valrevex.drv6tools.dec;

import com.valrevex.drv6tools.common.cdm.drDocumentObject;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drBusinessObjects;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drPolicy;
import com.valrevex.drv6tools.common.drRelationshipInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import matrix.util.MatrixException;

/**
 * Represents an object, and its parents, that is being mass demoted.
 *
 */
class drDemoteBusinessObject {

	/**
	 * Each instance pairs a main business object with its version object; the parent, child and
	 * plain parent lists below are only filled in by retrieveParents and
	 * updateParentsChildrenProperty.
	 */
	private drMassDemoteUtility massDemoteUtility;
	private drBusinessObject mainObject;
	private drBusinessObject versionObject;
	private drDemoteBusinessObjects parentDemoteObjects; // parent objects
															// also being
															// demoted
	private drDemoteBusinessObjects childDemoteObjects; // child objects also
														// being demoted
	private drBusinessObjects parentObjects; // parent objects not
												// being demoted
	private String targetState;

	private int level;
	
	private String cadType;
	
	private boolean passedChecks;
	private String finalisationState;
	
	private int enoviaCurrentVersion;
	
	private drMassDemoteSetting setting;
	private drGlobalConfigurationObject globalConfigurationObject;

	private boolean ignore;
	
	private String reviewersComments;

	drDemoteBusinessObject(drMassDemoteUtility massDemoteUtil,
			drDocumentObject documentObject) {
		super();
		massDemoteUtility = massDemoteUtil;
		mainObject = documentObject.getMainBusinessObject();
		versionObject = documentObject.getVersionBusinessObject();
	}
	
	/**
	 * Looked up lazily and cached; an empty result is not cached, so a policy with no configured
	 * finalisation state is queried again on every call. Returns null if no global configuration
	 * object is found.
	 */
	public String getFinalisationState(String policyName) throws drApplicationException {
		if ((finalisationState == null) || (finalisationState.isEmpty())) {
			
			drGlobalConfigurationObject configObject = getGlobalConfigurationObject();
			if (configObject != null) {
				finalisationState = configObject.getIEFFinalizationState(policyName);
			}
		}
		
		return finalisationState;
	}

	public void setFinalisationState(String finalisationState) {
		this.finalisationState = finalisationState;
	}

	public drMassDemoteUtility getMassDemoteUtility() {
		return massDemoteUtility;
	}

	/**
	 * Get the context from the mass demote utility.
	 * 
	 * @return
	 */
	public drContext getContext() {
		return getMassDemoteUtility().getContext();
	}

	/**
	 * Get the list of child demote objects for this object.
	 * 
	 * @return
	 */
	public drDemoteBusinessObjects getChildDemoteObjects() {
		if (this.childDemoteObjects == null) {
			this.childDemoteObjects = new drDemoteBusinessObjects();
		}
		return this.childDemoteObjects;
	}

	boolean hasPassedChecks() {
		return this.passedChecks;
	}
	
	/**
	 * Get the main business object.
	 * 
	 * @return
	 */
	public drBusinessObject getMainObject() {
		return mainObject;
	}

	/**
	 * Get the list of parent demote objects for this object.
	 * 
	 * @return
	 */
	public drDemoteBusinessObjects getParentDemoteObjects() {
		if (this.parentDemoteObjects == null) {
			this.parentDemoteObjects = new drDemoteBusinessObjects();
		}
		return this.parentDemoteObjects;
	}

	/**
	 * Get the target state to demote to.
	 * 
	 * @return
	 */
	public String getTargetState() {
		return targetState;
	}

	/**
	 * Set the target state to demote to.
	 * 
	 * @param targetState
	 */
	public void setTargetState(String targetState) {
		this.targetState = targetState;
	}

	/**
	 * Get the version business object.
	 * 
	 * @return
	 */
	public drBusinessObject getVersionObject() {
		return versionObject;
	}

	/**
	 * Get the list of parent objects for this object. These objects are not
	 * being demoted.
	 * 
	 * @return
	 */
	public drBusinessObjects getParentObjects() {
		if (this.parentObjects == null) {
			this.parentObjects = new drBusinessObjects();
		}
		return this.parentObjects;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Get the CAD Type value from this object.
	 * 
	 * @return
	 * @throws drApplicationException
	 */
	public String getCadType() throws drApplicationException {
		if (cadType == null) {
			// Cached after the first read; a null result is not cached and triggers another query
			// on the next call.
			cadType = getMainObject().getValueUsingMQLSelectable("attribute[" + this.getMassDemoteUtility().getCADTypeAttributeName() + "]");
		}
		return cadType;
	}

	/**
	 * Check whether to look for parent objects or not depending on the CAD
	 * Type.
	 * 
	 * @return
	 */
	private boolean checkForCADType() throws drApplicationException {
		// Returns true when this object's CAD Type matches the setting's CAD Type, ignoring case;
		// retrieveParents then skips the parent search entirely.
		String cadTypeToCheck = this.getSetting().getCadType();
		if ((this.getCadType() != null) && (this.getCadType().equalsIgnoreCase(cadTypeToCheck))) {
			return true;
		}
		return false;
	}

	/**
	 * Retrieve all parent objects (both sub component associated and drawing
	 * associated) for this object.
	 * 
	 * @param sortedDemoteObjects
	 * @throws drApplicationException
	 */
	void retrieveParents(drDemoteBusinessObjects sortedDemoteObjects)
			throws drApplicationException {
		// Parents are gathered from up to four expansions: sub components of the main object,
		// optionally of the version object, then associated drawings of each, searched in the
		// opposite direction.
		ArrayList<drRelationshipInfo> parentRelationshipObjs = new ArrayList<drRelationshipInfo>();

		// Exclude the part types that we should not be looking for parents for.
		if (!checkForCADType()) {

			ArrayList<drRelationshipInfo> mainParentRelationshipObjs = getMainObject()
					.getExpandResultFromQuery("*", this.getSetting().getSubComponentRelationship(), true,
							false);
			if ((mainParentRelationshipObjs != null)
					&& (!mainParentRelationshipObjs.isEmpty())) {
				parentRelationshipObjs.addAll(mainParentRelationshipObjs);
			}

			if (this.getSetting().isCheckVersionObjectsParents()) {
				ArrayList<drRelationshipInfo> versionParentRelationshipObjs = getVersionObject()
						.getExpandResultFromQuery("*", this.getSetting().getSubComponentRelationship(), true,
								false);
				if ((versionParentRelationshipObjs != null)
						&& (!versionParentRelationshipObjs.isEmpty())) {
					parentRelationshipObjs.addAll(versionParentRelationshipObjs);
				}
			}

			mainParentRelationshipObjs = getMainObject()
					.getExpandResultFromQuery("*", this.getSetting().getAssociatedDrawingRelationshipName(), false, true);
			if ((mainParentRelationshipObjs != null)
					&& (!mainParentRelationshipObjs.isEmpty())) {
				parentRelationshipObjs.addAll(mainParentRelationshipObjs);
			}

			if (this.getSetting().isCheckVersionObjectsAssociatedDrawings()) {
				ArrayList<drRelationshipInfo> versionParentRelationshipObjs = getVersionObject()
						.getExpandResultFromQuery("*", this.getSetting().getAssociatedDrawingRelationshipName(), false, true);
				if ((versionParentRelationshipObjs != null)
						&& (!versionParentRelationshipObjs.isEmpty())) {
					parentRelationshipObjs.addAll(versionParentRelationshipObjs);
				}
			}

			if ((parentRelationshipObjs != null)
					&& (!parentRelationshipObjs.isEmpty())) {
				for (drRelationshipInfo relationshipInfo : parentRelationshipObjs) {
					// A parent already in the demote list is linked as a demote parent so its
					// target state can be compared; any other parent is recorded with its current
					// state instead.
					if (sortedDemoteObjects.hasDemoteObject(relationshipInfo.getBusId())) {
						drDemoteBusinessObject parentDemoteObj = sortedDemoteObjects.getDemoteObject(relationshipInfo.getBusId());
						this.getParentDemoteObjects().add(parentDemoteObj);
					} else {
						try {
							drBusinessObject parentBusObj = new drBusinessObject(
									this.getContext(),
									relationshipInfo.getBusId());

							// Wrapping in a document object resolves the parent to its main
							// business object, so a version object found by the expansion is
							// recorded by its main object.
							drDocumentObject documentObj = new drDocumentObject(
									getMassDemoteUtility().getContext(),
									parentBusObj);
							getParentObjects().add(
									documentObj.getMainBusinessObject());
						} catch (MatrixException ex) {
							throw new drApplicationException(
									"Failed to retrieve parent object using ID "
											+ relationshipInfo.getBusId()
											+ ". Error: " + ex.getMessage(),
									ex);
						}
					}
				}
			}
		}
	}

	/**
	 * Calculates the target state to demote to based on the current state and
	 * policy of the main object.
	 * 
	 * @throws drApplicationException
	 */
	void calculateTargetState() throws drApplicationException {
		// Assumes the policy has a state before the current one; the target is always exactly one
		// step back.
		String currentState = getMainObject().getCurrent();
		String policy = getMainObject().getPolicy();
		drPolicy policyObject = getContext().getPolicy(policy);
		targetState = policyObject.getPreviousState(currentState);
	}

	/**
	 * Updates the parent demote objects with this objects to its list of
	 * children.
	 */
	void updateParentsChildrenProperty() {
		// Must run after retrieveParents on every object, otherwise child lists stay incomplete
		// and calculateLevelValues cannot reach them.
		if ((getParentDemoteObjects() != null)
				&& (!getParentDemoteObjects().isEmpty())) {
			for (drDemoteBusinessObject parentDemoteObject : getParentDemoteObjects()) {
				parentDemoteObject.getChildDemoteObjects().add(this);
			}
		}
	}

	/**
	 * Check if object is a top level object or not.
	 * 
	 * @return
	 */
	boolean isTopLevel() {
		if ((getParentDemoteObjects() != null)
				&& (!getParentDemoteObjects().isEmpty())) {
			return false;
		}
		return true;
	}

	/**
	 * Calculate the level values for each object.
	 */
	void calculateLevelValues() {
		// Called on top level objects; an unset level is 0, so every object reached gets at least
		// level 1.
		calculateLevelValues(1);
	}

	/**
	 * Calculate the level values of each object. Each child is given a level
	 * one deeper than the deepest of its parents, so that demotes can be
	 * carried out level by level.
	 * 
	 * @param level
	 */
	private void calculateLevelValues(int level) {
		// A level is only raised, never lowered, so an object reached through several parents ends
		// up one deeper than its deepest parent. For example, with parents at levels 1 and 3 the
		// child gets level 4. A cycle among demote objects would recurse without end.
		if (this.getLevel() < level) {
			setLevel(level);
			for (drDemoteBusinessObject childDemoteBusinessObject : this
					.getChildDemoteObjects()) {
				childDemoteBusinessObject.calculateLevelValues(level + 1);
			}
		}
	}

	/**
	 * Check the object to ensure for parent objects (both inside and outside
	 * the current list of objects) that the target state is greater or equal to
	 * the target, or current, state.
	 * 
	 * @param report
	 * @return
	 * @throws drApplicationException
	 */
	boolean checkObject(StringBuilder report) throws drApplicationException {
		// All three checks run even after a failure, so the report lists every reason for this
		// object.
		passedChecks = true;

		drPolicy policyObj = getContext().getPolicy(getMainObject().getPolicy());

		for (drDemoteBusinessObject parentDemoteBusinessObject : getParentDemoteObjects()) {
			// A parent's target state must equal this object's target or be later than it,
			// otherwise demoting this object would leave it behind its parent.
			if ((!parentDemoteBusinessObject.getTargetState().equals(
					getTargetState()))
					&& (!policyObj.isEarlierState(
							getTargetState(),
							parentDemoteBusinessObject.getTargetState()))) {
				// Record failure
				passedChecks = false;
				report.append(getDisplayValue());
				report.append(" cannot be demoted to ");
				report.append(getTargetState());
				report.append(" as ");
				report.append(parentDemoteBusinessObject.getDisplayValue());
				report.append(" has a target state of ");
				report.append(parentDemoteBusinessObject.getTargetState());
				report.append("\n");
			}
		}

		for (drBusinessObject parentBusinessObject : getParentObjects()) {
			if ((!parentBusinessObject.getCurrent().equals(getTargetState()))
					&& (!policyObj.isEarlierState(getTargetState(),
							parentBusinessObject.getCurrent()))) {
				// Record failure
				passedChecks = false;
				// A message is skipped when the report already contains the parent's state text
				// anywhere, so repeats for the same state are dropped, possibly along with
				// unrelated ones.
				if ((report != null) && (!report.toString().contains(parentBusinessObject.getCurrent()))) {
					report.append(getDisplayValue());
					report.append(" cannot be demoted to ");
					report.append(getTargetState());
					report.append(" as ");
					report.append(parentBusinessObject.getTNR());
					report.append(" state is ");
					report.append(parentBusinessObject.getCurrent());
					report.append("\n");
				}
			}
		}
		
		// Objects in the finalisation state can only be demoted from version 15 on.
		if (this.getEnoviaCurrentVersion() < 15) {			
			String finalizationState = getFinalisationState(policyObj.getName());
			if (getMainObject().getCurrent().equals(finalizationState)) {
				// Can't demote a finalised object on a version less than 15
				// Record failure
				passedChecks = false;
				report.append(getDisplayValue());
				report.append(" cannot be demoted to ");
				report.append(getTargetState());
				report.append(" as ");
				report.append(getDisplayValue());
				report.append(" is in a finalized state of ");
				report.append(finalizationState);
				report.append("\n");
			}
		}

		return passedChecks;
	}

	/**
	 * Get a display value for the object. This is used for reporting objects
	 * failing demote checks.
	 * 
	 * @return
	 */
	String getDisplayValue() {
		 return getMainObject().getTNR();
	}

	public int getEnoviaCurrentVersion() {
		
		// 0 means unset, so the version is fetched from the utility once and then cached.
		if (enoviaCurrentVersion == 0) {
			enoviaCurrentVersion = getMassDemoteUtility().getCurrentVersion();
		}
		return enoviaCurrentVersion;
	}
	
	public void setEnoviaCurrentVersion(int enoviaCurrentVersion) {
		this.enoviaCurrentVersion = enoviaCurrentVersion;
	}
	
	public drMassDemoteSetting getSetting() {
		// Falls back to an empty setting if retrieveSetting found none for this type.
		if (setting == null) {
			setting = new drMassDemoteSetting();
		}
		return setting;
	}

	public void setSetting(drMassDemoteSetting setting) {
		this.setting = setting;
	}
	
	public drGlobalConfigurationObject getGlobalConfigurationObject() throws drApplicationException {
		
		if (globalConfigurationObject == null) {
			
			drIEFGlobalRegistryObject globalRegistryObject = getMassDemoteUtility().getGlobalRegistryObject();
			
			String configName = globalRegistryObject.getGlobalConfigObjectName(this.getSetting().getIntegrationEnvironmentName());
			String configType = this.getSetting().getIntegrationEnvironmentName() + "-GlobalConfig";
			String revision = this.getSetting().getGlobalConfigObjectRevision();
			
			// Query the global configuration object and use the last result returned
			try {

				// The object ID is taken from the last row when the query matches several objects;
				// no match leaves the field null and the query runs again next call.
				ArrayList<String> result = getContext().getResultFromMQLCommandAsList("temp query bus \"" + configType + "\" \"" + configName + "\" \"" + revision + "\" select id dump |", "\\|", false);
				if (result.size() > 0) {
					globalConfigurationObject = new drGlobalConfigurationObject(getContext(), result.get(result.size() - 1));
				}

			} catch (MatrixException ex) {		
				throw new drApplicationException(ex.getMessage(), ex);
			}

		}
		return globalConfigurationObject;
	}

	public void setGlobalConfigurationObject(
			drGlobalConfigurationObject globalConfigurationObject) {
		this.globalConfigurationObject = globalConfigurationObject;
	}
	
	public boolean isIgnore() {
		return ignore;
	}

	public void setIgnore(boolean ignore) {
		this.ignore = ignore;
	}
	
	public void retrieveSetting() throws drApplicationException {
		
		// Get the correct setting for this object
		HashMap<String, drMassDemoteSetting> massDemoteConfiguration = getMassDemoteUtility().getMassDemoteConfiguration();
		String type = getMainObject().getType();
		
		// Types with no entry in the configuration are marked to be ignored rather than treated as
		// an error.
		if (massDemoteConfiguration.containsKey(type)) {
			setSetting(massDemoteConfiguration.get(type));
		} else {
			setIgnore(true);
		}
	}
	
	/**
	 * Get the reviewers comments from the request parameter map.
	 * 
	 * @param parameterMap
	 * @throws drApplicationException
	 */
	public void retrieveReviewersComments(Map<String, String[]> parameterMap) throws drApplicationException {
		String objectId = getMainObject().getObjectID();
		// The request parameter map is keyed by the main object's ID; only the first value is
		// kept.
		String[] comments = parameterMap.get(objectId);
		if ((comments != null) && (comments.length > 0)) {
			String reviewersComments = comments[0];
			setReviewersComments(reviewersComments);
		}
	}
	
	public String getReviewersComments() {
		// Never returns null, so callers can append or store the result directly.
		if (reviewersComments == null)
		{
			reviewersComments = "";
		}
		return reviewersComments;
	}

	public void setReviewersComments(String reviewersComments) {
		this.reviewersComments = reviewersComments;
	}

}
