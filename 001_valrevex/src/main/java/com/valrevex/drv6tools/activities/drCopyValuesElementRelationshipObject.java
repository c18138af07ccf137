/*
 * Holds the relationship that joins a copy-values target attribute to one of its element objects.
 * It keeps the IDs and builds the relationship, element and parent target attribute lazily from
 * them. The constructor that takes only IDs leaves the element to be resolved on the first
 * getCopyValuesElementObject call, through the parent activity. The constructor that takes a full
 * relationship resolves the element at once. getOrderNumber reads the order attribute from the
 * relationship and is what the collection class sorts by.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import matrix.util.MatrixException;

public class drCopyValuesElementRelationshipObject {
	
	private String _relationshipID = "";
	
	private String _copyValuesElementObjectID = "";
	
	private String _parentCopyValuesTargetAttributeID = "";
	
	/**
	 * Null means not resolved yet; the getter fills it from the parent activity on first use and
	 * caches it.
	 */
	private drCopyValuesElementObject _drCopyValuesElementObject = null;

	private drCopyValuesActivity _drParentCopyValuesActivity = null;
	
	private drCopyValuesTargetAttributeObject _drParentCopyValuesTargetAttribute = null;
	
	private drRelationshipObject _drRelationship = null;
	
	private drlToolsEnoviaObject _drToolsEnoviaObject = null;
	
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.CopyValuesElementRelationship");
	
	public static String ATTRIBUTE_NAME_DRL_ORDER_NUMBER = drConstants.getValue("drV6Tools.attribute.drlOrderNumber");

	public drlToolsEnoviaObject drToolsEnoviaObject() {
		return _drToolsEnoviaObject;
	}

	/**
	 * The tools object is returned as the context, so both accessors give the same instance.
	 */
	public drContext drContext() {
		return drToolsEnoviaObject();
	}
	
	/**
	 * Loads the relationship on first call through getRelationship, then reads the order attribute
	 * as an integer.
	 */
	public int getOrderNumber() throws drApplicationException, MatrixException {
		return getRelationship().getValueAsInteger(ATTRIBUTE_NAME_DRL_ORDER_NUMBER);
	}
	
	public String getRelationshipID() {
		return _relationshipID;
	}

	public void setRelationshipID(String _relationshipID) {
		this._relationshipID = _relationshipID;
	}


	public String getCopyValuesElementObjectID() {
		return _copyValuesElementObjectID;
	}

	public void setCopyValuesElementObjectID(String _activityID) {
		this._copyValuesElementObjectID = _activityID;
	}

	
	public String getParentCopyValuesTargetAttributeID() {
		return _parentCopyValuesTargetAttributeID;
	}

	public void setParentCopyValuesTargetAttributeID(String _parentID) {
		this._parentCopyValuesTargetAttributeID = _parentID;
	}
	
	public drCopyValuesElementObject getCopyValuesElementObject() 
		throws drApplicationException, MatrixException		
	{
		// Needs the parent activity to be set beforehand. The lookup uses the parent target
		// attribute, which may itself be built from its stored ID at this point.
		if ( _drCopyValuesElementObject == null )
			setCopyValuesElementObject(
					getParentCopyValuesActivity()
					.getCopyValuesElementObject(getParentCopyValuesTargetAttribute(), 
							getCopyValuesElementObjectID()));
		return _drCopyValuesElementObject;
	}

	public void setCopyValuesElementObject(
			drCopyValuesElementObject drCopyValuesElementObject) {
		this._drCopyValuesElementObject = drCopyValuesElementObject;
	}
	
	public drCopyValuesActivity getParentCopyValuesActivity() 
			throws drApplicationException {
		return _drParentCopyValuesActivity;
	}

	public void setParentCopyValuesActivity(
			drCopyValuesActivity _drParentCopyValuesActivity) {
		this._drParentCopyValuesActivity = _drParentCopyValuesActivity;
	}
	
	
	public drCopyValuesTargetAttributeObject getParentCopyValuesTargetAttribute() 
		throws drApplicationException, MatrixException	
	{
		// Builds the target attribute from the stored ID and the parent activity when none was
		// passed in, then caches it.
		if (_drParentCopyValuesTargetAttribute == null)
			setParentCopyValuesTargetAttribute(
					new drCopyValuesTargetAttributeObject(
											drToolsEnoviaObject(),
											getParentCopyValuesActivity(),
											getParentCopyValuesTargetAttributeID()));
		return _drParentCopyValuesTargetAttribute;
	}

	public void setParentCopyValuesTargetAttribute(
			drCopyValuesTargetAttributeObject _drParentCopyValuesTargetAttribute) {
		this._drParentCopyValuesTargetAttribute = _drParentCopyValuesTargetAttribute;
	}	
	
	public drRelationshipObject getRelationship() 
				throws drApplicationException, MatrixException	
	{
		// Opens the relationship by ID, with the parent target attribute ID as the from end, the
		// element ID as the target, and direction from; the result is cached for later calls.
		if ( _drRelationship == null ) {
			_drRelationship = new drRelationshipObject(
						drContext(), 
						getParentCopyValuesTargetAttributeID(),
						getRelationshipID(), 
						getCopyValuesElementObjectID(),
						drRelationshipObject.drRelationshipDirectionEnum.from);
		}
		return _drRelationship;
	}

	public void setRelationship(drRelationshipObject _drRelationship) {
		this._drRelationship = _drRelationship;
	}	
	
	/**
	 * The tools object is assigned first, because drToolsEnoviaObject() and drContext() read that
	 * field. The element object itself is left null until it is first requested.
	 */
	public drCopyValuesElementRelationshipObject(
			drlToolsEnoviaObject drToolsEnoviaObject,
			drCopyValuesActivity drParentCopyValuesActivity,
			drCopyValuesTargetAttributeObject drParentTargetAttributeObject,
			drRelationshipIDsOnly relationshipIDsOnly)
			throws drApplicationException {

		_drToolsEnoviaObject = drToolsEnoviaObject;
		
		setParentCopyValuesActivity(drParentCopyValuesActivity);
		setRelationshipID(relationshipIDsOnly.getRelationshipID());
		setCopyValuesElementObjectID(relationshipIDsOnly.getTargetID());
		setParentCopyValuesTargetAttribute(drParentTargetAttributeObject);
		setParentCopyValuesTargetAttributeID(drParentTargetAttributeObject.getObjectID());

	}
		
	
	/**
	 * Here the element is resolved at once from the relationship's target object instead of lazily
	 * by ID.
	 */
	public drCopyValuesElementRelationshipObject(
			drlToolsEnoviaObject drToolsEnoviaObject,
			drCopyValuesActivity drParentCopyValuesActivity,
			drCopyValuesTargetAttributeObject drParentTargetAttributeObject,
			drRelationshipObject drRelationship)
					throws drApplicationException {
		
		_drToolsEnoviaObject = drToolsEnoviaObject;		
		
		// The parent activity must be set before the element lookup at 346, which reads it through
		// getParentCopyValuesActivity().
		setParentCopyValuesActivity(drParentCopyValuesActivity);
		setRelationshipID(drRelationship.getObjectID());
		setRelationship(drRelationship);
		setCopyValuesElementObjectID(drRelationship.getTargetBusinessObject().getObjectID());
		// The target attribute is passed straight from the parameter because the field is only
		// assigned at 350.
		setCopyValuesElementObject(getParentCopyValuesActivity()
				.getCopyValuesElementObject(
						drParentTargetAttributeObject, 
						drRelationship.getTargetBusinessObject()));
		setParentCopyValuesTargetAttribute(drParentTargetAttributeObject);
		setParentCopyValuesTargetAttributeID(drParentTargetAttributeObject.getObjectID());

	}	
}
