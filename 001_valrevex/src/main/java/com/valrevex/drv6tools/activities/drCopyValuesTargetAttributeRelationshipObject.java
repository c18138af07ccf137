/*
 * Wraps one relationship that links a parent copy-values activity (the source) to a
 * target-attribute object (the target). The three IDs are kept as plain strings, and the parent
 * activity, target object and relationship objects are built from them on first access and then
 * cached. The IDs-only constructor sets just the IDs and the parent. The relationship-object
 * constructor also presets the relationship and target object, so those getters never reload them.
 * Every lazily built object is created through the tools object, so that object must be set before
 * any getter runs.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import matrix.util.MatrixException;

public class drCopyValuesTargetAttributeRelationshipObject {

	private String _relationshipID = "";
	private String _copyValuesTargetAttributeObjectID = "";
	private String _parentCopyValuesActivityID = "";

	private drCopyValuesTargetAttributeObject _drCopyValuesTargetAttributeObject;
	private drCopyValuesActivity _drParentCopyValuesActivity;
	private drRelationshipObject _drRelationship;
	private drlToolsEnoviaObject _drToolsEnoviaObject;

	/**
	 * Resolved once through drConstants when the class loads.
	 */
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants
			.getValue("drV6Tools.type.CopyValuesTargetAttributeRelationship");

	/**
	 * Attribute name read from the relationship by getOrderNumber, which the collection class uses
	 * to sort.
	 */
	public static String ATTRIBUTE_NAME_DRL_ORDER_NUMBER = drConstants
			.getValue("drV6Tools.attribute.drlOrderNumber");

	public drlToolsEnoviaObject drToolsEnoviaObject() {
		return _drToolsEnoviaObject;

	}
	
	/**
	 * The tools object also serves as the context; this return compiles only because
	 * drlToolsEnoviaObject is assignable to drContext.
	 */
	public drContext drContext() {
		return drToolsEnoviaObject();

	}

	/**
	 * On the first call this builds the relationship through getRelationship, so it can throw
	 * MatrixException even on a freshly constructed instance.
	 */
	public int getOrderNumber() throws drApplicationException, MatrixException {

		return getRelationship().getValueAsInteger(
				ATTRIBUTE_NAME_DRL_ORDER_NUMBER);

	}

	public String getRelationshipID() {
		return _relationshipID;
	}

	public void setRelationshipID(String _relationshipID) {
		this._relationshipID = _relationshipID;
	}

	public String getCopyValuesTargetAttributeObjectID() {
		return _copyValuesTargetAttributeObjectID;
	}

	public void setCopyValuesTargetAttributeObjectID(String _activityID) {
		this._copyValuesTargetAttributeObjectID = _activityID;
	}

	public String getParentCopyValuesActivityID() {
		return _parentCopyValuesActivityID;
	}

	public void setParentCopyValuesActivityID(String _parentID) {
		this._parentCopyValuesActivityID = _parentID;
	}

	/**
	 * Built on the first call from the tools object, the parent activity (which may itself be
	 * looked up here) and the target ID, then cached. A MatrixException from construction is
	 * rethrown wrapped in drApplicationException.
	 */
	public drCopyValuesTargetAttributeObject getCopyValuesTargetAttributeObject()
			throws drApplicationException {

		if (_drCopyValuesTargetAttributeObject == null) {

			try {

				setCopyValuesTargetAttributeObject(new drCopyValuesTargetAttributeObject(
						drToolsEnoviaObject(),
						getParentCopyValuesActivity(),
						getCopyValuesTargetAttributeObjectID()));

			} catch (MatrixException e) {

				throw new drApplicationException(
						"Problem occured getting if condition: "
								+ e.getMessage(), e);

			}

		}

		
		
		return _drCopyValuesTargetAttributeObject;
	}

	public void setCopyValuesTargetAttributeObject(
			drCopyValuesTargetAttributeObject drCopyValuesTargetAttributeObject) {
		this._drCopyValuesTargetAttributeObject = drCopyValuesTargetAttributeObject;
	}

	/**
	 * Looked up by parent ID through the tools object and cast. An ID that resolves to a different
	 * activity class throws ClassCastException, and a null result is looked up again on the next
	 * call.
	 */
	public drCopyValuesActivity getParentCopyValuesActivity()
			throws drApplicationException {

		if (this._drParentCopyValuesActivity == null) {

			setParentCopyValuesActivity((drCopyValuesActivity) drToolsEnoviaObject()
					.getActivityObject(getParentCopyValuesActivityID()));

		}
		
		return _drParentCopyValuesActivity;
	}

	public void setParentCopyValuesActivity(
			drCopyValuesActivity _drParentCopyValuesActivity) {
		this._drParentCopyValuesActivity = _drParentCopyValuesActivity;
	}



	/**
	 * Built from the parent ID as source, the relationship ID and the target ID, using the "from"
	 * direction constant, then cached for later calls.
	 */
	public drRelationshipObject getRelationship() throws MatrixException,
			drApplicationException {
		if (_drRelationship == null) {

			_drRelationship = new drRelationshipObject(
					drContext(),
					getParentCopyValuesActivityID(), 
					getRelationshipID(),
					getCopyValuesTargetAttributeObjectID(),
					drRelationshipObject.drRelationshipDirectionEnum.from);

		}

		return _drRelationship;
	}

	public void setRelationship(drRelationshipObject _drRelationship) {
		this._drRelationship = _drRelationship;
	}

	/**
	 * Only IDs and the parent are set, and the source ID becomes the parent ID; the target object
	 * and relationship stay null until first requested.
	 */
	public drCopyValuesTargetAttributeRelationshipObject(
			drlToolsEnoviaObject drToolsEnoviaObject,
			drRelationshipIDsOnly drRelationshipIDsOnly,
			drCopyValuesActivity drParentCopyValuesActivity)
			throws drApplicationException {

		this._drToolsEnoviaObject = drToolsEnoviaObject;
		setParentCopyValuesActivity(drParentCopyValuesActivity);
		setParentCopyValuesActivityID(drRelationshipIDsOnly.getSourceID());
		setCopyValuesTargetAttributeObjectID(drRelationshipIDsOnly
				.getTargetID());
		setRelationshipID(drRelationshipIDsOnly.getRelationshipID());

	}

	/**
	 * Unlike the IDs-only constructor, the parent ID here comes from the activity, not the
	 * relationship, so the activity must be non-null.
	 */
	public drCopyValuesTargetAttributeRelationshipObject(
			drlToolsEnoviaObject drToolsEnoviaObject,
			drRelationshipObject drRelationship ,
			drCopyValuesActivity drParentCopyValuesActivity)
			throws drApplicationException {

		this._drToolsEnoviaObject = drToolsEnoviaObject;
		setParentCopyValuesActivity(drParentCopyValuesActivity);
		setParentCopyValuesActivityID(drParentCopyValuesActivity.getObjectID());
		setRelationshipID(drRelationship.getObjectID());
		setRelationship(drRelationship);
		setCopyValuesTargetAttributeObjectID(drRelationship.getTargetBusinessObject().getObjectID());
		// This must follow setParentCopyValuesActivity, because getParentCopyValuesActivity would
		// otherwise trigger a lookup by ID.
		setCopyValuesTargetAttributeObject(new drCopyValuesTargetAttributeObject(drToolsEnoviaObject(), getParentCopyValuesActivity(), drRelationship.getTargetBusinessObject()));

	}
}
