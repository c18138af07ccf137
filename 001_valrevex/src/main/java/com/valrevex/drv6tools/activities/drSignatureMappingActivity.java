/*
 * Maps signatures onto a business object by delegating to the from-source objects connected to
 * this activity, then saving the object once if any of them changed it. runActions calls
 * mapSignatures before the inherited action run. mapSignatures loads the from-sources through the
 * cached getSignatureMappingFromSources and, when the shadow-agent attribute is true, does the
 * work inside a pushed context. The factory methods turn a stored object into a from-source and
 * support only the route-node kind. Two protected helpers find a non-stopped route in a given base
 * state connected to an object, then a person on that route's route nodes with a given title and
 * approval status.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.cache.drCache;
import com.valrevex.drv6tools.common.drAdminTypesEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipIDsOnlys;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drSignatureMappingActivity extends drToolsActivityObject {
	// Constants
	private final static String EMX_ROUTE_BASE_STATE_ATTRIBUTE_SYMBOLIC_NAME = "attribute_RouteBaseState";
	private final static String EMX_ROUTE_NODE_TITLE_ATTRIBUTE_SYMBOLIC_NAME = "attribute_Title";
	private final static String EMX_ROUTE_STATUS_ATTRIBUTE_SYMBOLIC_NAME = "attribute_RouteStatus";
	private final static String EMX_ROUTE_SYMBOLIC_NAME = "type_Route";
	private final static String EMX_OBJECT_ROUTE_RELATIONSHIP_SYMBOLIC_NAME = "relationship_ObjectRoute";
	private final static String EMX_ROUTE_NODE_APPROVAL_STATUS_ATTRIBUTE_SYMBOLIC_NAME = "attribute_ApprovalStatus";
	private final static String EMX_ROUTE_NODE_RELATIONSHIP_SYMBOLIC_NAME = "relationship_RouteNode";
	private final static String EMX_PERSON_SYMBOLIC_NAME = "type_Person";

	// Attribute
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.SignatureMappingActivity");
	/**
	 * Boolean attribute read by getUseShadowAgent; when it is true, mapSignatures runs between
	 * PushContext and PopContext.
	 */
	public static String ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT = drConstants
			.getValue("drV6Tools.attribute.drlUseShadowAgent");
	// Class Variables
	private boolean _objectUpdated = false;
	private boolean _toUpdated = false;
	private boolean _fromUpdated = false;
	private boolean _relationshipUpdated = false;
	private boolean _parentUpdated = false;
	private boolean _sourceUpdated = false;
	/**
	 * Cache for getSignatureMappingFromSources; it is filled once and reused for every later
	 * mapSignatures call on this instance.
	 */
	private drSignatureMappingRelationshipObjects _signatureMappingFromSources;

	public boolean isObjectUpdated() {
		return _objectUpdated;
	}

	public void setObjectUpdated(boolean _objectUpdated) {
		this._objectUpdated = _objectUpdated;
	}

	public boolean isToUpdated() {
		return _toUpdated;
	}

	public void setToUpdated(boolean _toUpdated) {
		this._toUpdated = _toUpdated;
	}

	public boolean isFromUpdated() {
		return _fromUpdated;
	}

	public void setFromUpdated(boolean _fromUpdated) {
		this._fromUpdated = _fromUpdated;
	}

	public boolean isRelationshipUpdated() {
		return _relationshipUpdated;
	}

	public void setRelationshipUpdated(boolean _relationshipUpdated) {
		this._relationshipUpdated = _relationshipUpdated;
	}

	public boolean isParentUpdated() {
		return _parentUpdated;
	}

	public void setParentUpdated(boolean _parentUpdated) {
		this._parentUpdated = _parentUpdated;
	}

	public boolean isSourceUpdated() {
		return _sourceUpdated;
	}

	public void setSourceUpdated(boolean _sourceUpdated) {
		this._sourceUpdated = _sourceUpdated;
	}

	/**
	 * Read from the object on every call; mapSignatures calls it once before the work and once in
	 * its finally block, and push and pop stay balanced only while both reads agree.
	 */
	public boolean getUseShadowAgent() throws drApplicationException, MatrixException {
		return this.getValueAsBoolean(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT);
	}

	public void setUseShadowAgent(boolean value) throws drApplicationException {
		this.setValue(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT, value);
	}

	/**
	 * Each constructor only delegates to the superclass; none loads the from-sources, which
	 * happens lazily on the first mapping.
	 */
	public drSignatureMappingActivity(drlToolsEnoviaObject drToolsEnoviaObject,
			BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException {
		super(drToolsEnoviaObject, businessObjectWithSelect);
	}

	public drSignatureMappingActivity(drlToolsEnoviaObject drToolsEnoviaObject, drBusinessObject drBusObj) {
		super(drToolsEnoviaObject, drBusObj);
	}

	public drSignatureMappingActivity(drlToolsEnoviaObject drToolsEnoviaObject, String type, String name,
			String revision, String vault) throws MatrixException {
		super(drToolsEnoviaObject, type, name, revision, vault);
	}

	public drSignatureMappingActivity(drlToolsEnoviaObject drToolsEnoviaObject, String objectID)
			throws MatrixException {
		super(drToolsEnoviaObject, objectID);
	}

	public drSignatureMappingActivity(drlToolsEnoviaObject drToolsEnoviaObject) {
		super(drToolsEnoviaObject);
	}

	/**
	 * Resolves the internal code names of the from-source type and the mapping relationship to
	 * their external names, fetches the objects related to this activity by both, and wraps them
	 * with this activity as parent. An empty result still caches a non-null collection, so the
	 * lookup is not repeated.
	 */
	public drSignatureMappingRelationshipObjects getSignatureMappingFromSources() throws MatrixException, drApplicationException {
		if (_signatureMappingFromSources == null) {
			String typeName = drToolsEnoviaObject().getDRToolsExternalTypeName(drSignatureMappingFromSource.DRLTOOLS_CODE_TYPE_NAME);
			String relationshipName = drToolsEnoviaObject()
					.getDRToolsExternalTypeName(drSignatureMappingRelationshipObject.DRLTOOLS_CODE_TYPE_NAME);
			drRelationshipObjects relationshipObjs = drCache.getInstance().getRelatedBusinessObjects(drContext(),
					this.getObjectID(), typeName, relationshipName, "", "", false, true);
			_signatureMappingFromSources = new drSignatureMappingRelationshipObjects(drToolsEnoviaObject(), this, relationshipObjs);
		}

		return _signatureMappingFromSources;

	}
	
	/**
	 * Loads the object by id through the shared cache, rewraps a lookup failure with a message
	 * naming the from-source, then defers to the overload below to pick the concrete kind.
	 */
	public drSignatureMappingFromSource getSignatureMappingFromSource(String objectID) throws drApplicationException {
	    drBusinessObject drBusObj;
		try {
			drBusObj = drCache.getInstance().getBusinessObject(drContext(), objectID);
		} catch (drApplicationException e) {
			throw new drApplicationException("Problem occured retrieving Signature Mapping From Source: " + e.getMessage(), e);
		}
		return getSignatureMappingFromSource(drBusObj);

	}
	
	public drSignatureMappingFromSource getSignatureMappingFromSource(drBusinessObject drBusObj) throws drApplicationException {

		// The object's external type is mapped back to its internal code name, and the comparison
		// below uses that code name.
		String activityTypeName = drToolsEnoviaObject().getDRToolsInternalTypeName(drBusObj.getType());

		// Only the route-node kind is recognised: an object whose type maps to
		// drSignatureMappingFromRouteNode's code name becomes one, with this activity as parent;
		// every other type throws.
		if (activityTypeName.equals(drSignatureMappingFromRouteNode.DRLTOOLS_CODE_TYPE_NAME)) {
			return new drSignatureMappingFromRouteNode(drToolsEnoviaObject(), this, drBusObj);
		} else {
			throw new drApplicationException("Failed to find copy values element for type " + activityTypeName);
		}
	}

	/** RUN ACTIVITY METHODS **/
	// Run the activity
	@Override
	public drlToolsActivityReturnTypesEnum runActions(drToolsRunOnObject runOnObject)
			throws MatrixException, drApplicationException {
		// Mapping runs first and throws on failure, so the inherited run is reached only after the
		// signatures have been mapped and any update saved.
		this.mapSignatures(runOnObject.getSourceObject(), runOnObject.getParentObject(),
				runOnObject.getCurrentObject(), runOnObject.getRelationship(), runOnObject.getToObject(),
				runOnObject.getFromObject());
		return super.runActions(runOnObject);
	}

	// Loops all the entries and call actions
	public void mapSignatures(drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject,
			drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
		try {
			// With the shadow agent enabled, the whole mapping, including the final Update, runs
			// in a pushed context.
			if (this.getUseShadowAgent()) {
				drContext().PushContext();
			}
			
			try {
				drSignatureMappingRelationshipObjects drSignatureMappingFromSourceRelationships = getSignatureMappingFromSources();

				// Each from-source maps into the current object itself; this loop only collects
				// whether any of them reported a change.
				for (drSignatureMappingRelationshipObject drSignatureMappingFromSourceRelationship : drSignatureMappingFromSourceRelationships) {
					drSignatureMappingFromSource drSignatureFromSourceObj = drSignatureMappingFromSourceRelationship
							.getSignatureMappingFromSourceObject();
					drSignatureFromSourceObj.mapSignatures(sourceObject, parentObject, currentObject, relationship,
							toObject, fromObject);
					// The non-short-circuit OR sets the flag once any from-source reports a
					// change; this method never clears it, so once true it stays true for later
					// calls on the same instance.
					this.setObjectUpdated(drSignatureFromSourceObj.isObjectUpdated() | this.isObjectUpdated());
				}
				// The object is saved once after all from-sources ran, not after each, so several
				// changes cost one Update.
				if (this.isObjectUpdated()) {
					currentObject.Update();
				}
			} catch (drApplicationException e) {
				// Already of the application's exception type, so it passes through without
				// another wrapper.
				throw e;

			} catch (MatrixException e) {
				throw new drApplicationException("Problem Running Signature Mapping Activity " + this.getTNR() + ": "
						+ e.getMessage(), e);
			} finally {
				
				// Pops only if the flag reads true again, mirroring the push above; this runs even
				// when the body threw.
				if (this.getUseShadowAgent()) {
					drContext().PopContext();
				}
			}
		} catch (MatrixException e) {
			// Catches MatrixException from code outside the inner try, such as the shadow-agent
			// reads, including those in the finally block; the inner body's own MatrixException is
			// already wrapped above.
			throw new drApplicationException("Problem occured running Copy Values: " + e.getMessage(), e);
		}
				
	}
	
	/**
	 * Returns the first connection to a Route whose status is not Stopped and whose route base
	 * state equals the given value, or null when none exists. Symbolic names are resolved to admin
	 * names first, and any failure other than drApplicationException is wrapped.
	 */
	protected drRelationshipIDsOnly getRouteRelationship(drBusinessObject currentObject, String routeBaseState)
			throws drApplicationException, MatrixException {
		try {
			String typeName = drToolsEnoviaObject().getNameFromSymbolicName(EMX_ROUTE_SYMBOLIC_NAME,
					drAdminTypesEnum.type);
			String relationshipName = drToolsEnoviaObject().getNameFromSymbolicName(
					EMX_OBJECT_ROUTE_RELATIONSHIP_SYMBOLIC_NAME, drAdminTypesEnum.relationship);
			String routeStateAttribute = drToolsEnoviaObject().getNameFromSymbolicName(
					EMX_ROUTE_BASE_STATE_ATTRIBUTE_SYMBOLIC_NAME, drAdminTypesEnum.attribute);
			String routeStatusAttribute = drToolsEnoviaObject().getNameFromSymbolicName(
					EMX_ROUTE_STATUS_ATTRIBUTE_SYMBOLIC_NAME, drAdminTypesEnum.attribute);
			// Example: for routeBaseState S1 the connection filter reads attribute[resolved base
			// state name] == 'S1', while the object filter drops routes whose status is Stopped.
			String relationshipWhereCondition = "attribute[" + routeStateAttribute + "] == '" + routeBaseState + "'";
			String objectWhereCondition = "attribute[" + routeStatusAttribute + "] != 'Stopped'";
			drRelationshipIDsOnlys drRelationshipIDsOnlyObjs = currentObject.getRelatedBusinessObjectIDs(typeName,
					relationshipName, objectWhereCondition, relationshipWhereCondition, true, true);
			if (drRelationshipIDsOnlyObjs == null || drRelationshipIDsOnlyObjs.size() == 0) {
				log.debug("Failed to find linked " + typeName + " using relationship " + relationshipName);
				return null;
			}
			// When several routes match, only the first one in the returned order is used.
			return drRelationshipIDsOnlyObjs.get(0);

		} catch (drApplicationException e) {
			throw e;
		} catch (Exception e) {
			throw new drApplicationException("Problem Running Signature Mapping Activity " + this.getTNR() + ": "	+ e.getMessage(), e);
		}

	}

	/**
	 * Returns the first person connected to the given route by a route node that matches both
	 * title and approval status, or null. routeRelationship must be non-null because its target id
	 * is read directly, and getRouteRelationship returns null when no route matches, so its result
	 * needs a null check before it is passed here.
	 */
	protected drRelationshipObject getRouteNodeRelationship(drBusinessObject currentObject, drRelationshipIDsOnly routeRelationship,
			String routeNodeTitle, String routeNodeApprovalStatus) throws drApplicationException {
		try {
			String typeName = drToolsEnoviaObject().getNameFromSymbolicName(EMX_PERSON_SYMBOLIC_NAME,
					drAdminTypesEnum.type);
			String relationshipName = drToolsEnoviaObject().getNameFromSymbolicName(
					EMX_ROUTE_NODE_RELATIONSHIP_SYMBOLIC_NAME, drAdminTypesEnum.relationship);

			String routeNoteTitleAttribute = drToolsEnoviaObject().getNameFromSymbolicName(
					EMX_ROUTE_NODE_TITLE_ATTRIBUTE_SYMBOLIC_NAME, drAdminTypesEnum.attribute);
			String routeNoteApprovalStatusAttribute = drToolsEnoviaObject().getNameFromSymbolicName(
					EMX_ROUTE_NODE_APPROVAL_STATUS_ATTRIBUTE_SYMBOLIC_NAME, drAdminTypesEnum.attribute);
			// Both values go inside double quotes and must match together: title T1 and status A1
			// give attribute[resolved title name] == "T1" AND attribute[resolved approval status
			// name] == "A1".
			String relationshipWhereCondition = "attribute[" + routeNoteTitleAttribute + "] == \"" + routeNodeTitle 
					+ "\" AND attribute[" + routeNoteApprovalStatusAttribute + "] == \"" + routeNodeApprovalStatus + "\"";
			// The search starts from the route itself, not from currentObject; the route is loaded
			// from the target of the given route connection.
			drBusinessObject drRouteObject = new drBusinessObject(drContext(), routeRelationship.getTargetID());

			drRelationshipObjects drRelationshipObjs = drRouteObject
					.getRelatedBusinessObjects(typeName, relationshipName, "", relationshipWhereCondition, false, true,"", "");
			if (drRelationshipObjs == null || drRelationshipObjs.size() == 0) {
				log.debug("Failed to find linked " + typeName + " using relationship " + relationshipName);
				return null;
			}

			// When several persons match, only the first matching route node connection is
			// returned.
			return drRelationshipObjs.get(0);
		} catch (drApplicationException e) {
			throw e;

		} catch (MatrixException e) {
			throw new drApplicationException(
					"Problem Running Signature Mapping Activity " + this.getTNR() + ": " + e.getMessage(), e);
		}

	}
}
