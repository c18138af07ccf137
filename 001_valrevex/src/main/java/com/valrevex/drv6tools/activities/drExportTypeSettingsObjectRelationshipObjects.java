/*
 * Builds the list of activity-to-settings links, one link per input entry in input order, from
 * either ID-only relationship records or loaded relationship objects.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipIDsOnlys;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.ArrayList;

public class drExportTypeSettingsObjectRelationshipObjects extends
		ArrayList<drExportTypeSettingsObjectRelationshipObject> {
	/**
	 * Empty list, for callers that add links themselves.
	 */
	public drExportTypeSettingsObjectRelationshipObjects() {
	}

	/**
	 * Links built from ID-only records load their settings objects lazily. An exception from any
	 * entry stops construction, so no partly built list is returned.
	 */
	public drExportTypeSettingsObjectRelationshipObjects(
			drlToolsEnoviaObject drToolsEnoviaObject,
			drExportActivity drParentExportActivity,
			drRelationshipIDsOnlys relationshipIDsOnlys) throws drApplicationException {
		for (drRelationshipIDsOnly relationshipIDsOnly : relationshipIDsOnlys) {
			this.add(new drExportTypeSettingsObjectRelationshipObject(drToolsEnoviaObject, relationshipIDsOnly, drParentExportActivity));
		}
	}

	/**
	 * Links built from loaded relationships resolve their settings objects during construction, so
	 * one failed lookup fails the whole list.
	 */
	public drExportTypeSettingsObjectRelationshipObjects(
			drlToolsEnoviaObject drToolsEnoviaObject,
			drExportActivity drParentExportActivity,
			drRelationshipObjects drRelationships) throws drApplicationException {
		for (drRelationshipObject relationshipObject : drRelationships) {
			this.add(new drExportTypeSettingsObjectRelationshipObject(drToolsEnoviaObject, relationshipObject, drParentExportActivity));
		}
	}
}
