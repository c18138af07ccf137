/*
 * Models one target attribute of a copy-values activity: which object to write to, which
 * attribute, and whether to update the version object, all stored as attributes on its business
 * object. Its value is built from element objects linked to it by relationship. The first call to
 * getElements loads and caches those elements. calculateValue then asks each element for its
 * fragment and concatenates the fragments in the order the collection returns them.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.cache.drCache;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.HashMap;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drCopyValuesTargetAttributeObject extends drBusinessObject {
	
	/**
	 * Set by every constructor and handed to each element, so elements can reach the activity that
	 * owns this target.
	 */
	private drCopyValuesActivity _parentActivity;
	/**
	 * Holds null until getElements first runs, then keeps the cached element collection for the
	 * life of this object.
	 */
	private drCopyValuesElementRelationshipObjects _copyValueElements;

	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.CopyValuesTargetAttribute");
	public static String ATTRIBUTE_NAME_DRL_TARGET_OBJECT = drConstants.getValue("drV6Tools.attribute.drlTargetObject");
	public static String ATTRIBUTE_NAME_DRL_TARGET_ATTRIBUTE = drConstants.getValue("drV6Tools.attribute.drlTargetAttribute");
	public static String ATTRIBUTE_NAME_DRL_UPDATE_VERSION_OBJECT = drConstants.getValue("drV6Tools.attribute.drlUpdateVersionObject");

	public drCopyValuesActivity getParentActivity() {
		return this._parentActivity;
	}
	public void setParentActivity(drCopyValuesActivity _parentActivity) {
		this._parentActivity = _parentActivity;
	}
	
	/**
	 * The cast assumes the context is a drlToolsEnoviaObject; any other context throws
	 * ClassCastException.
	 */
	public drlToolsEnoviaObject drToolsEnoviaObject() {
		return (drlToolsEnoviaObject) drContext();
	}

	//Constructors
	public drCopyValuesTargetAttributeObject(drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity parentActivity) {
		super(drToolsEnoviaObject);
		this.setParentActivity(parentActivity);
	}
	
	public drCopyValuesTargetAttributeObject(drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity parentActivity, String type, String name, String revision, String vault) throws MatrixException {
		super(drToolsEnoviaObject, type, name, revision, vault);
		this.setParentActivity(parentActivity);
	}
	
	public drCopyValuesTargetAttributeObject(drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity parentActivity, String objectID) throws MatrixException {
		super(drToolsEnoviaObject, objectID);
		this.setParentActivity(parentActivity);
	}
			
	public drCopyValuesTargetAttributeObject(drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity parentActivity, BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException {
		super(drToolsEnoviaObject, businessObjectWithSelect);
		this.setParentActivity(parentActivity);
	}
	
	public drCopyValuesTargetAttributeObject(drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity parentActivity, drBusinessObject drBusObj) {
		super(drToolsEnoviaObject, drBusObj);
		this.setParentActivity(parentActivity);
	}

	
	/**
	 * Stores the enum's text, which getTargetObject turns back through fromString; a blank or
	 * unknown stored value throws there.
	 */
	public void setTargetObject(drCopyValuesElementValueSourceEnum targetObject)  throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_TARGET_OBJECT, targetObject.getText());
	}
	
	public drCopyValuesElementValueSourceEnum getTargetObject()  throws drApplicationException {
		return drCopyValuesElementValueSourceEnum.fromString(getValue(ATTRIBUTE_NAME_DRL_TARGET_OBJECT));
	}
	
	public void setTargetAttribute(String value) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_TARGET_ATTRIBUTE, value);
	}
	
	public String getTargetAttribute()  throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_TARGET_ATTRIBUTE);
	}
	
	public void setUpdateVersionObject(boolean value) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_UPDATE_VERSION_OBJECT, value);
	}
	
	public boolean isUpdateVersionObject() throws drApplicationException {
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_UPDATE_VERSION_OBJECT);
	}
	
	/**
	 * Later calls return the cached collection, so elements related after the first call are not
	 * seen by this instance.
	 */
	public drCopyValuesElementRelationshipObjects getElements() throws MatrixException, drApplicationException {
		if (_copyValueElements == null) {
			//Get class entries
			String typeName = drToolsEnoviaObject().getDRToolsExternalTypeName(drCopyValuesElementObject.DRLTOOLS_CODE_TYPE_NAME);
			String relationshipName = drToolsEnoviaObject().getDRToolsExternalTypeName(drCopyValuesElementRelationshipObject.DRLTOOLS_CODE_TYPE_NAME);
			// The configured internal type and relationship names are first translated to their
			// external names, and then drCache is queried for elements related to this object.
			drRelationshipObjects relationshipObjs = drCache.getInstance().getRelatedBusinessObjects(drContext(), this.getObjectID(), typeName, relationshipName, "", "", false, true);
			// The activity and this target are passed in as parents, so each element can resolve
			// its parent target attribute.
			this._copyValueElements = new drCopyValuesElementRelationshipObjects(drToolsEnoviaObject(), this.getParentActivity(), this, relationshipObjs);
			log.debug(this.getName() + ": Found " + _copyValueElements.size() + " copy values element objects");
		}
		return this._copyValueElements;
	}
	
	/**
	 * Returns the concatenation of every element's fragment. For example, elements yielding "AB",
	 * "-" and "01" give "AB-01", and no elements give "".
	 */
	public String calculateValue(drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject, drFile fileObj, HashMap<String, String> internalValues) throws drApplicationException {
		StringBuilder stringVal = new StringBuilder();
		try {
			// One map is created if none is given and then shared by all elements in this call, so
			// values stored by an earlier element are visible to later ones.
			if (internalValues == null){
				internalValues = new HashMap<String, String>();
			}
			for (drCopyValuesElementRelationshipObject drCopyValuesElementRelationshipObj : getElements()) {
				
				drCopyValuesElementObject drCopyValueElement = drCopyValuesElementRelationshipObj.getCopyValuesElementObject();
				
				stringVal.append(drCopyValueElement.calculateValue(sourceObject, parentObject, currentObject, relationship, toObject, fromObject, fileObj, internalValues));
			}
			
		} catch (MatrixException e) {
			// MatrixException from loading the elements or from an element is wrapped as an
			// application error. Errors already of that type pass through unchanged.
			throw new drApplicationException("Problem calculating value: " + e.getMessage(), e);
		}
		
		return stringVal.toString();
	}
}
