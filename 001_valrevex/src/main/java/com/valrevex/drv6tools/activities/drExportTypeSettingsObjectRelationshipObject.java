/*
 * Links an export activity to one of its export type settings objects through a stored
 * relationship. It keeps the parent activity ID, the settings ID and the relationship ID, and
 * resolves the activity, the settings object and the relationship object from those IDs when first
 * asked. One constructor takes only IDs and leaves every object to lazy loading. The other takes a
 * loaded relationship and fills every field at once. The lazy getters chain: the settings object
 * is looked up through the parent activity, which is itself found by ID through the tools object.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import matrix.util.MatrixException;

public class drExportTypeSettingsObjectRelationshipObject {
	/**
	 * IDs start as empty strings rather than null until a constructor or setter fills them.
	 */
	private String relationshipID = "";
	private String exprtTypeSettingID = "";
	private String parentExportActivityID = "";
	private drExportTypeSettingsObject exportTypeSettingObject;
	private drExportActivity _exportActivity;
	private drRelationshipObject relationship;
	private drlToolsEnoviaObject _drToolsEnoviaObject;
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants
			.getValue("drV6Tools.type.ExportTypeSettingsRelationship");

	public drlToolsEnoviaObject drToolsEnoviaObject() {
		return _drToolsEnoviaObject;
	}

	/**
	 * Exposes the tools object as a drContext, which the relationship constructor in
	 * getRelationship takes.
	 */
	public drContext drContext() {
		return drToolsEnoviaObject();
	}

	public String getRelationshipID() {
		return relationshipID;
	}

	public void setRelationshipID(String _relationshipID) {
		relationshipID = _relationshipID;
	}

	public String getExportTypeSettingObjectID() {
		return exprtTypeSettingID;
	}

	public void setExportTypeSettingObjectID(String exportTypeSettingObjectID) {
		exprtTypeSettingID = exportTypeSettingObjectID;
	}

	public String getParentExportActivityID() {
		return parentExportActivityID;
	}

	public void setParentExportActivityID(String _parentID) {
		parentExportActivityID = _parentID;
	}

	/**
	 * When nothing is cached, asks the parent activity to find the settings object by the stored
	 * settings ID. If that lookup gives null, null is cached and the lookup is tried again on the
	 * next call.
	 */
	public drExportTypeSettingsObject getExportTypeSettingObject()
			throws drApplicationException {
		if (exportTypeSettingObject == null) {
			setExportTypeSettingObject(getParentExportActivity()
					.getExportTypeSettingsObject(
							getExportTypeSettingObjectID()));
		}
		return exportTypeSettingObject;
	}

	public void setExportTypeSettingObject(
			drExportTypeSettingsObject exportTypeSettings) {
		exportTypeSettingObject = exportTypeSettings;
	}

	/**
	 * Finds the activity by the stored parent ID and casts it, so an activity of another type at
	 * that ID fails with ClassCastException.
	 */
	public drExportActivity getParentExportActivity()
			throws drApplicationException {
		if (_exportActivity == null) {
			setParentExportActivity((drExportActivity) drToolsEnoviaObject()
					.getActivityObject(getParentExportActivityID()));
		}
		return _exportActivity;
	}

	public void setParentExportActivity(drExportActivity parentExportActivity) {
		_exportActivity = parentExportActivity;
	}

	/**
	 * Passes the parent activity ID, the relationship ID and the settings ID, in that order, with
	 * the from direction, and caches the result.
	 */
	public drRelationshipObject getRelationship() throws MatrixException, drApplicationException {
		if(relationship==null){
			relationship = new drRelationshipObject(drContext(), getParentExportActivityID(), getRelationshipID(), getExportTypeSettingObjectID(),drRelationshipObject.drRelationshipDirectionEnum.from);
		}
		return relationship;
	}

	public void setRelationship(drRelationshipObject _drRelationship) {
		relationship = _drRelationship;
	}

	/**
	 * The relationship's source ID becomes the parent activity ID and its target ID the settings
	 * ID. The settings object and relationship object are left for the lazy getters.
	 */
	public drExportTypeSettingsObjectRelationshipObject(
			drlToolsEnoviaObject _drToolsEnoviaObject,
			drRelationshipIDsOnly relationshipIDsOnly,
			drExportActivity parentExportActivity)
			throws drApplicationException {
		this._drToolsEnoviaObject = _drToolsEnoviaObject;
		setParentExportActivity(parentExportActivity);
		setParentExportActivityID(relationshipIDsOnly.getSourceID());
		setExportTypeSettingObjectID(relationshipIDsOnly.getTargetID());
		setRelationshipID(relationshipIDsOnly.getRelationshipID());
	}


	/**
	 * Resolves the settings object right away from the relationship's target, so a failed lookup
	 * surfaces here rather than later. getParentExportActivity returns the activity just set, with
	 * no lookup.
	 */
	public drExportTypeSettingsObjectRelationshipObject(
			drlToolsEnoviaObject _drToolsEnoviaObject,
			drRelationshipObject drRelationship,
			drExportActivity parentExportActivity)
			throws drApplicationException {
		this._drToolsEnoviaObject = _drToolsEnoviaObject;
		setParentExportActivity(parentExportActivity);
		setParentExportActivityID(parentExportActivity.getObjectID());
		setRelationshipID(drRelationship.getObjectID());	
		setRelationship(drRelationship);
		setExportTypeSettingObjectID(drRelationship.getTargetBusinessObject().getObjectID());
		setExportTypeSettingObject(getParentExportActivity().getExportTypeSettingsObject(drRelationship.getTargetBusinessObject()));
	}

}
