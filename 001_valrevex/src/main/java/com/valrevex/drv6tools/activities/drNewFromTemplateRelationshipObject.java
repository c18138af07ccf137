/*
 * Represents one template relationship that links a new-from-template activity to a template
 * object. It holds the parent, template and relationship IDs, and loads the template business
 * object, the parent activity and the relationship object on first request. One constructor starts
 * from bare IDs and loads everything later. The other takes a loaded relationship and stores it
 * and its target up front, so later getters skip the reload. getFilter reads the filter attribute
 * from the relationship, loading it if needed.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import matrix.util.MatrixException;

public class drNewFromTemplateRelationshipObject {

	/**
	 * The IDs default to empty strings until a constructor sets them.
	 */
	private String _relationshipID = "";
	private String _templateID = "";
	private String _parentID = "";
	private drBusinessObject _drTemplateObject;
	private drToolsActivityObject _drParentActivity;
	private drRelationshipObject _drRelationship;
	private drlToolsEnoviaObject _drToolsEnoviaObject;

	public static String ATTRIBUTE_NAME_DRL_FILTER = drConstants.getValue("drV6Tools.attribute.drlFilter");

	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.NewFromTemplateActivityTemplateRelationship");


	public drlToolsEnoviaObject drToolsEnoviaObject() {
		return _drToolsEnoviaObject;
	}

	/**
	 * The tools object itself is returned as the context for database calls.
	 */
	public drContext drContext() {
		return drToolsEnoviaObject();
	}

	public String getRelationshipID() {
		return _relationshipID;
	}
	public void setRelationshipID(String _relationshipID) {
		this._relationshipID = _relationshipID;
	}
	public String getTemplateID() {
		return _templateID;
	}
	public void setTemplateID(String templateID) {
		_templateID = templateID;
	}
	public String getParentID() {
		return _parentID;
	}
	public void setParentID(String _parentID) {
		this._parentID = _parentID;
	}

	/**
	 * Loads the template by ID on first call; a MatrixException is wrapped in
	 * drApplicationException with the cause kept.
	 */
	public drBusinessObject getTemplateBusinessObject() throws drApplicationException {
		if (_drTemplateObject == null) {
			try {
				this.setTemplateBusinessObject(new drBusinessObject(drContext(), getTemplateID()));
			} catch (MatrixException e) {
				throw new drApplicationException("Problem getting Template Business Object: " + e.getMessage(), e);
			}
		}
		return _drTemplateObject;
	}

	public void setTemplateBusinessObject(drBusinessObject drTemplateObject) {
		this._drTemplateObject = drTemplateObject;
	}

	/**
	 * Both constructors set the parent activity, so this lookup by parent ID runs only after it
	 * has been set to null.
	 */
	public drToolsActivityObject getParentActivity() throws drApplicationException {
		if (_drParentActivity == null) {
			this.setParentActivity(drToolsEnoviaObject().getActivityObject(getParentID()));
		}
		return _drParentActivity;
	}

	public void setParentActivity(drToolsActivityObject drActivityObject) {
		this._drParentActivity = drActivityObject;
	}

	/**
	 * Built from the parent, relationship and template IDs in the "from" direction; the filter
	 * attribute is read through it.
	 */
	public drRelationshipObject getRelationship() throws drApplicationException {
		if (_drRelationship == null) {
			try {
				_drRelationship = new drRelationshipObject(drContext(), getParentID(), getRelationshipID(), getTemplateID(), drRelationshipObject.drRelationshipDirectionEnum.from);
			} catch (MatrixException ex) {
				throw new drApplicationException("Problem occured getting " + drNewFromTemplateRelationshipObject.DRLTOOLS_CODE_TYPE_NAME + ": " + ex.getMessage(), ex);
			}
		}
		return _drRelationship;
	}

	public String getFilter() throws drApplicationException {
	    return getRelationship().getValue(ATTRIBUTE_NAME_DRL_FILTER);
	}

	public void setFilter(String value) throws drApplicationException {
		getRelationship().setValue(ATTRIBUTE_NAME_DRL_FILTER, value);
	}

	public void setRelationship(drRelationshipObject drRelationship) {
		this._drRelationship = drRelationship;
	}

	/**
	 * The source ID is the parent activity and the target ID is the template; no objects are
	 * loaded here.
	 */
	public drNewFromTemplateRelationshipObject(drlToolsEnoviaObject drToolsEnoviaObject, drRelationshipIDsOnly relationshipIDsOnly, drToolsActivityObject drParentActivity) throws drApplicationException {
		this._drToolsEnoviaObject = drToolsEnoviaObject;
		this.setParentActivity(drParentActivity);

		this.setParentID(relationshipIDsOnly.getSourceID());
		this.setTemplateID(relationshipIDsOnly.getTargetID());
		this.setRelationshipID(relationshipIDsOnly.getRelationshipID());
	}

	/**
	 * The parent ID is taken from the activity, not the relationship. The relationship and its
	 * target are stored so neither is queried again.
	 */
	public drNewFromTemplateRelationshipObject(drlToolsEnoviaObject drToolsEnoviaObject, drRelationshipObject drRelationship, drToolsActivityObject drParentActivity) throws drApplicationException {
		this._drToolsEnoviaObject = drToolsEnoviaObject;
		this.setParentActivity(drParentActivity);

		this.setParentID(drParentActivity.getObjectID());
		this.setTemplateBusinessObject(drRelationship.getTargetBusinessObject());
		this.setTemplateID(drRelationship.getTargetBusinessObject().getObjectID());
		this.setRelationshipID(drRelationship.getObjectID());
		this.setRelationship(drRelationship);
	}

}
