/*
 * Wraps one list relationship that links a parent cascade selection object to a child selection
 * object. It holds the three IDs and resolves the child selection object and the relationship
 * wrapper through the cascade manager. Built from a bare ID triple, it fetches both only on first
 * use. Built from an already loaded relationship, it fills both caches at construction. The order
 * number read from the relationship attribute is the key the collection class sorts on.
 */
package com.valrevex.drv6tools.cascade;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipObject;

import matrix.util.MatrixException;

public class drlCascadeSelectionListRelationshipObject {

	/**
	 * IDs start as empty strings rather than null, so the getters return "" until a constructor or
	 * setter fills them.
	 */
	private String _relationshipID = "";
	private String _cascadeSelectionObjectID = "";
	private String _parentCascadeSelectionID = "";
	/**
	 * Cached child selection object and relationship wrapper; null means not loaded yet, and the
	 * getters below fill them on demand.
	 */
	private drlCascadeSelectionBaseObject _cascadeSelectionObject;
	private drlCascadeManager _cascadeManager;
	private drRelationshipObject _drRelationship;
	
	public drlCascadeManager drlCascadeManagerObject() {
		
		return _cascadeManager;
	}
	public drContext drContext() {
		
		// The cascade manager is itself passed as the context, so every database call made here
		// goes through the manager that owns this object.
		return drlCascadeManagerObject();
	}
	
	/**
	 * Type and attribute names are looked up from configuration constants once, when the class
	 * loads.
	 */
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.CascadeSelectionListRelationship");
	public static String ATTRIBUTE_NAME_DRL_ORDER_NUMBER = drConstants.getValue("drV6Tools.attribute.drlOrderNumber");
	
	public int getOrderNumber() throws drApplicationException, MatrixException {
		
		// Reading the order number may build the relationship wrapper first; read or conversion
		// failures are thrown to the caller, and the sort comparator treats them as a tie.
		return getRelationship().getValueAsInteger(ATTRIBUTE_NAME_DRL_ORDER_NUMBER);
	}

	public String getRelationshipID() {
	
		return _relationshipID;
	}
	public void setRelationshipID(String _relationshipID) {
		
		this._relationshipID = _relationshipID;
	}
	public String getCascadeSelectionObjectID() {
		
		return _cascadeSelectionObjectID;
	}
	public void setCascadeSelectionObjectID(String _activityID) {
		
		this._cascadeSelectionObjectID = _activityID;
	}
	public String getParentCascadeSelectionID() {
		
		return _parentCascadeSelectionID;
	}
	public void setParentCascadeSelectionID(String _parentID) {
		
		this._parentCascadeSelectionID = _parentID;
	}
	public drlCascadeSelectionBaseObject getCascadeSelectionObject() throws drApplicationException {
		
		// The manager resolves the child ID only on the first call, and the result is cached; any
		// failure is rethrown as drApplicationException with the original cause kept.
		if(_cascadeSelectionObject == null) {
			try {
				setCascadeSelectionObject(drlCascadeManagerObject().getSelectionObject(this.getCascadeSelectionObjectID()));
			} catch (Exception e) {
				
				throw new drApplicationException("Problem occured getting if condition: " + e.getMessage(), e);
			}
		}
		return _cascadeSelectionObject;
	}
	public void setCascadeSelectionObject(drlCascadeSelectionBaseObject drCascadeSelectionObject) {
	
		this._cascadeSelectionObject = drCascadeSelectionObject;
	}

	public drRelationshipObject getRelationship() throws MatrixException, drApplicationException {
		
		if(_drRelationship == null) {
			// Built from the parent, relationship and child IDs with direction "from", so the
			// parent is the source end; the IDs must be set before the first call, or the wrapper
			// is built from empty strings.
			_drRelationship = new drRelationshipObject(this.drContext(), this.getParentCascadeSelectionID(), this.getRelationshipID(), this.getCascadeSelectionObjectID(), drRelationshipObject.drRelationshipDirectionEnum.from);
		}
		return _drRelationship;
	}
	public void setRelationship(drRelationshipObject _drRelationship) {
		
		this._drRelationship = _drRelationship;
	}
	
	//Constructors
	public drlCascadeSelectionListRelationshipObject(drlCascadeManager cascadeManager, drRelationshipIDsOnly drRelationshipIDsOnly) throws drApplicationException {
		
		this._cascadeManager = cascadeManager;
		// The relationship's source becomes the parent selection, and its target becomes the child
		// selection object.
		this.setParentCascadeSelectionID(drRelationshipIDsOnly.getSourceID());
		this.setCascadeSelectionObjectID(drRelationshipIDsOnly.getTargetID());
		this.setRelationshipID(drRelationshipIDsOnly.getRelationshipID());
	}
	public drlCascadeSelectionListRelationshipObject(drlCascadeManager cascadeManager, drRelationshipObject drRelationshipObject) throws drApplicationException {

		this._cascadeManager = cascadeManager;
		this.setParentCascadeSelectionID(drRelationshipObject.getSourceBusinessObject().getObjectID());
		this.setCascadeSelectionObjectID(drRelationshipObject.getTargetBusinessObject().getObjectID());
		// Resolving the child here fills the cache, so getCascadeSelectionObject never has to look
		// it up later for objects built this way.
		this.setCascadeSelectionObject(this.drlCascadeManagerObject().getSelectionObject(drRelationshipObject.getTargetBusinessObject()));
		this.setRelationshipID(drRelationshipObject.getObjectID());
		// Keeping the passed relationship means getRelationship returns it as is instead of
		// rebuilding it from the IDs.
		this.setRelationship(drRelationshipObject);
	}
	
}
