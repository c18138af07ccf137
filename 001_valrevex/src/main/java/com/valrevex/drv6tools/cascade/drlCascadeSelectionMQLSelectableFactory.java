/*
 * Supplies the type, relationship and attribute patterns that select cascade selection objects
 * together with their sequence number activities. It also lists the relationship attribute used
 * for ordering list entries. The attribute lists extend the base class lists, and the additions
 * are made only while the inherited field is still null.
 */
package com.valrevex.drv6tools.cascade;

import com.valrevex.drv6tools.activities.drSequenceNumberActivity;
import com.valrevex.drv6tools.common.drBusinessObjectMQLSelectableFactory;

import java.util.ArrayList;

public class drlCascadeSelectionMQLSelectableFactory extends drBusinessObjectMQLSelectableFactory {

	public String getTypePattern()
	{
		// Patterns are comma separated type names, so one query covers both object types.
		return drlCascadeSelectionBaseObject.DRLTOOLS_CODE_TYPE_NAME + "," + drSequenceNumberActivity.DRLTOOLS_CODE_TYPE_NAME;
	}
	public String getRelationshipPattern()
	{
		return drlCascadeSelectionListRelationshipObject.DRLTOOLS_CODE_TYPE_NAME + "," + drlCascadeSelectionSequenceNumberRelationshipObject.DRLTOOLS_CODE_TYPE_NAME;
	}
	public ArrayList<String> getMQLAttributes()
	{
		
		// The names are added only while the inherited field is null; once it is set, later calls
		// skip the additions and return the base list as it stands.
		if(mqlAttributes == null) {
			super.getMQLAttributes().add("drlControlAlignmentDirection");
			super.getMQLAttributes().add("drlControlHeight");
			super.getMQLAttributes().add("drlControlType");
			super.getMQLAttributes().add("drlControlWidth");
			super.getMQLAttributes().add("drlShowHeader");
			super.getMQLAttributes().add("drlAttributesToReset");
			super.getMQLAttributes().add("drlEnableInModes");
			super.getMQLAttributes().add("drlEnableInStates");
		}
		
		return super.getMQLAttributes();
	}
	public ArrayList<String> getMQLRelationshipAttributes()
	{
		
		if(mqlRelationshipAttributes == null) {
			// drlOrderNumber is the relationship attribute that list entries are sorted on.
			super.getMQLRelationshipAttributes().add("drlOrderNumber");
		}
		
		return super.getMQLRelationshipAttributes();
	}
	
}
