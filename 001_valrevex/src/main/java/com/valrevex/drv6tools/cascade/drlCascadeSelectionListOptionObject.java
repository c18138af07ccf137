/*
 * An option of a cascade selection list. It holds a display text and a pipe-separated list of
 * assign values as attributes. It turns itself into an option bean whose internal value is its
 * object ID, which the list later resolves back to this object.
 */
package com.valrevex.drv6tools.cascade;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.cascade.beans.drlCascadeOptionBean;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;

import java.util.ArrayList;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drlCascadeSelectionListOptionObject extends drlCascadeSelectionBaseObject
{
	static public String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.CascadeSelectionListOption");		
	/**
	 * The attribute that getAssignValues reads and setAssignValues writes as one pipe-separated
	 * string.
	 */
	static public String ATTRIBUTE_NAME_DRL_ASSIGN_VALUES = drConstants.getValue("drV6Tools.attribute.drlAssignValues");
	static public String ATTRIBUTE_NAME_DRL_DISPLAY_VALUE = drConstants.getValue("drV6Tools.attribute.drlDisplayValue");
	
	public ArrayList<String> getAssignValues() throws drApplicationException
	{
		// The separator is a regex, so the pipe is escaped; for example "a|b|c" gives [a, b, c].
		return getValueAsListOfString(ATTRIBUTE_NAME_DRL_ASSIGN_VALUES,"\\|");		
	}	
	public void setAssignValues( String assignValues ) throws drApplicationException
	{
		setValue(ATTRIBUTE_NAME_DRL_ASSIGN_VALUES,assignValues );		
	}	
	
	public String getDisplayValue() throws drApplicationException
	{
		return getValue(ATTRIBUTE_NAME_DRL_DISPLAY_VALUE );
	}	
	
	public void setDisplayValue( String displayValue ) throws drApplicationException
	{
		setValue(ATTRIBUTE_NAME_DRL_DISPLAY_VALUE,displayValue );		
	}		
	
	/**
	 * The manager is held as this object's context, so it is cast back here.
	 */
	@Override
	public drlCascadeManager drlCascadeManagerObject()
	{
		return (drlCascadeManager)drContext();
	}
	
	public drlCascadeSelectionListOptionObject(drlCascadeManager drlCascadeMgr)
	{
		super(drlCascadeMgr);	
	}
	
	public drlCascadeSelectionListOptionObject(drlCascadeManager drlCascadeMgr, String type, String name, String revision, String vault) throws MatrixException
	{
		super(drlCascadeMgr,type,name,revision,vault);		
	}
	
	public drlCascadeSelectionListOptionObject(drlCascadeManager drlCascadeMgr, String objectID) throws MatrixException
	{
		super(drlCascadeMgr,objectID);		
	}
	
	public drlCascadeSelectionListOptionObject(drlCascadeManager drlCascadeMgr, BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException
	{
		super(drlCascadeMgr,businessObjectWithSelect);		
	}
	
	public drlCascadeSelectionListOptionObject(drlCascadeManager drlCascadeMgr, drBusinessObject drBusObj )
	{
		super(drlCascadeMgr,drBusObj);
	}	
	
	/**
	 * The object ID is used as the internal value so that a selection made from this bean can be
	 * looked up again through getOptionObject.
	 */
	public drlCascadeOptionBean getOptionBean() throws drApplicationException
	{
		drlCascadeOptionBean option = new drlCascadeOptionBean();
		option.setDisplayValue(this.getDisplayValue());
		option.setInternalValue(getObjectID());		
		return option;
	}
}
