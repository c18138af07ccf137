/*
 * Presents a group control that holds no value of its own and only gathers other selection lists
 * beneath it. Adding it builds the group's list through the base class and attaches that list
 * either to the cascade bean's main lists or under a parent list. It then adds each dependant
 * selection object that is enabled for the current mode into the group's own list, so nested
 * groups recurse the same way. Retrieval and value calculation are left to the base class.
 */
package com.valrevex.drv6tools.cascade;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.cascade.beans.drlCascadeBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeSelectionListBean;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drlCascadeSelectionGroupObject extends drlCascadeSelectionBaseObject
{
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.CascadeSelectionGroup");
	
	/**
	 * Marks the group as a list that is not selectable.
	 */
	@Override
	public boolean isSelectableList()
	{
		return false;
	}
		
	/**
	 * Fixed to "Group" whatever the stored object holds.
	 */
	@Override
	public String getControlType() throws drApplicationException 
	{
			return "Group";
	}
	

	public drlCascadeSelectionGroupObject(drlCascadeManager drlCascadeManagerObj)
	{
		super(drlCascadeManagerObj);
	}
	
	public drlCascadeSelectionGroupObject(drlCascadeManager drlCascadeManagerObj, String type, String name, String revision, String vault) throws MatrixException 
	{
		super(drlCascadeManagerObj, type, name, revision, vault);
	}
	

	public drlCascadeSelectionGroupObject(drlCascadeManager drlCascadeManagerObj, String objectID)throws MatrixException 
	{
		super(drlCascadeManagerObj, objectID);
	}
	
	public drlCascadeSelectionGroupObject(drlCascadeManager drlCascadeManagerObj, BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException 
	{
		super(drlCascadeManagerObj, businessObjectWithSelect);
	}

	public drlCascadeSelectionGroupObject(drlCascadeManager drlCascadeManagerObj, drBusinessObject drBusObj)
	{
		super(drlCascadeManagerObj, drBusObj);
	}
	
	
	@Override
	public drlCascadeBean AddToSelectionList(drlCascadeBean cascadeBean) throws drApplicationException
	{
		//Adding to main selection list as no parent supplied
		return super.AddToSelectionList(cascadeBean);
	}
	
	/**
	 * Builds the group's list first and then fills it with child lists, so the children sit inside
	 * this group and not beside it under the parent.
	 */
	@Override
	public drlCascadeBean AddToSelectionList(drlCascadeBean cascadeBean, drlCascadeSelectionListBean parentListBean) throws drApplicationException
	{
		
		try
		{
			//Get selection list for this list object
			drlCascadeSelectionListBean listBean = RetrieveSelectionList(cascadeBean);
								
			// If parameter parent is null add as main list 
			if (parentListBean == null)
			{
				// A null parent means the group is a top-level list of the cascade bean.
				cascadeBean.AddSelectionListItem(listBean);
			} else
			{
				// Add as dependant selection list of parent item
				parentListBean.AddDependantSelectionListItem(listBean);
			}
			
			// Add each dependant list of this group to the group's list
			drlCascadeSelectionListRelationshipObjects dependantSelectionObjects = null;
			try 
			{
				dependantSelectionObjects = getDependantSelectionObjects();
			} catch (MatrixException ex) 
			{
				throw new drApplicationException(ex.getMessage(), ex);
			}
			
		
			// With no dependants the group is still attached, only empty.
			if (!dependantSelectionObjects.isEmpty())
			{
				for (drlCascadeSelectionListRelationshipObject dependantSelectionObject : dependantSelectionObjects) 
				{
					drlCascadeSelectionBaseObject drlCascadeSelectionBaseObj = dependantSelectionObject.getCascadeSelectionObject();	
					
					// Add to selection list only if enabled for the current mode
					if (drlCascadeManagerObject().SelectionEnabledForCurrentMode(cascadeBean, drlCascadeSelectionBaseObj))
					{
						// The group's own list bean is passed as the parent, so a child that is
						// itself a group nests another level down.
						drlCascadeSelectionBaseObj.AddToSelectionList(cascadeBean, listBean);
					}
				}
			}
			return cascadeBean;
		} catch (Exception e) 
		{
			// Any failure is rewrapped with its message kept, including a drApplicationException
			// thrown by a child.
			throw new drApplicationException(e.getMessage(), e);
		}
	}

	/**
	 * Unlike the mapping types, no option or list setting is added here.
	 */
	@Override
	public  drlCascadeSelectionListBean RetrieveSelectionList(drlCascadeBean cascadeBean) throws drApplicationException
	{
		drlCascadeSelectionListBean listBean;
		
		// Get common options from base object
		listBean = super.RetrieveSelectionList(cascadeBean);

		return listBean;
	}
	
	@Override
	public drlCascadeBean UpdateCalculatedValuesAndSelectionList(drlCascadeBean cascadeBean, drlCascadeSelectionListBean updatedList) throws drApplicationException
	{
		// Call base object to calculate attribute and dependant values
		return super.UpdateCalculatedValuesAndSelectionList(cascadeBean, updatedList);
	}

}
