/*
 * Tells the MQL query layer what to select for selection lists. The list type is added to the base
 * type pattern, the option relationship type to the base relationship pattern, and the two option
 * attributes to the base attribute list.
 */
package com.valrevex.drv6tools.cascade;

import com.valrevex.drv6tools.common.drBusinessObjectMQLSelectableFactory;

import java.util.ArrayList;

public class drlCascadeSelectionListObjectMQLSelectableFactory extends drBusinessObjectMQLSelectableFactory
{
	@Override
	public String getTypePattern()
	{
		return drlCascadeSelectionListObject.DRLTOOLS_CODE_TYPE_NAME
				+","+super.getTypePattern();
	}
	
	@Override
	public String getRelationshipPattern()
	{
		return drlCascadeSelectionListOptionRelationshipObject.DRLTOOLS_CODE_TYPE_NAME
				+","+super.getRelationshipPattern();
	}
	
	@Override
	public ArrayList<String> getMQLAttributes()
	{
		// This null check on the inherited field keeps later calls from appending the two
		// attributes again, as long as the base getter stores its list in mqlAttributes.
		if( mqlAttributes == null )
		{
			super.getMQLAttributes().add("drlAssignValues");
			super.getMQLAttributes().add("drlDisplayValue");
		}
		return super.getMQLAttributes();
	}
	
	@Override
	public ArrayList<String> getMQLRelationshipAttributes()
	{
		return super.getMQLRelationshipAttributes();
	}
}
