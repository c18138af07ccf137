/*
 * Represents a cascade selection list and the options it offers. RetrieveSelectionList adds one
 * option bean for each option relationship, in order-number order. When the user picks an option,
 * the option's assign values are written into the list's calculated values and the manager
 * recalculates. After that, either the dependent selection lists linked to the chosen option are
 * attached, or, if there are none, the base-class update runs. Option relationships are loaded
 * lazily and cached in a field. Options are resolved back from their object IDs through the
 * cascade manager.
 */
package com.valrevex.drv6tools.cascade;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.cascade.beans.drlCascadeBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeSelectionListBean;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;

import java.util.ArrayList;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drlCascadeSelectionListObject extends drlCascadeSelectionBaseObject
{
	/**
	 * Type name read from drConstants; the MQL selectable factory uses it as this node's type
	 * pattern.
	 */
	static public String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.CascadeSelectionList");		

	// these are only retrieved when needed
	private drlCascadeSelectionListOptionRelationshipObjects dependantOptionValueObjects; 
	
	public drlCascadeSelectionListObject(drlCascadeManager drlCascadeManagerObj)
	{
		super(drlCascadeManagerObj);
	}
	
	public drlCascadeSelectionListObject( drlCascadeManager drlCascadeManagerObj, String type, String name, String revision, String vault ) throws MatrixException
	{			
		super(drlCascadeManagerObj,type,name,revision,vault);		
	}
	
	public drlCascadeSelectionListObject(drlCascadeManager drlCascadeManagerObj, String objectID) throws MatrixException 
	{
		super(drlCascadeManagerObj,objectID);		
	}
	
	public drlCascadeSelectionListObject(drlCascadeManager drlCascadeManagerObj, BusinessObjectWithSelect businessObjectWithSelect)
			throws MatrixException, drApplicationException 
	{
		super(drlCascadeManagerObj,businessObjectWithSelect);		
	}
	
	public drlCascadeSelectionListObject(drlCascadeManager drlCascadeManagerObj, drBusinessObject drBusObj )
	{
		super(drlCascadeManagerObj,drBusObj);		
	}
	
	@Override
	public drlCascadeBean AddToSelectionList(drlCascadeBean cascadeBean) throws drApplicationException
	{
		return super.AddToSelectionList(cascadeBean);
	}

	/**
	 * The base class builds the list bean, then one option bean is appended per option
	 * relationship in sorted order. A MatrixException while loading the relationships is logged
	 * with this object's TNR and rethrown as drApplicationException.
	 */
	@Override
	public drlCascadeSelectionListBean RetrieveSelectionList(drlCascadeBean cascadeBean) throws drApplicationException
	{
		drlCascadeSelectionListBean listBean = super.RetrieveSelectionList(cascadeBean);

		drlCascadeSelectionListOptionRelationshipObjects listRelationships;
		try {
			listRelationships = getDependantOptionValueObjects();
		} catch ( MatrixException ex ) {
			log.error("Failed to get Dependant Option Value objects from "+getTNR(), ex );
			throw new drApplicationException("Problem occured getting dependant option value objects", ex );
		}
		
		for( drlCascadeSelectionListOptionRelationshipObject listRelationship : listRelationships)
		{
			drlCascadeSelectionListOptionObject listOptionObject = listRelationship.getCascadeSelectionListOptionObject();
			listBean.AddOption(listOptionObject.getOptionBean());
		}		
		
		return listBean;
	}
	
	/**
	 * The updated list must have a selected option, because its internal value, which is the
	 * option's object ID, is dereferenced straight away. Calculated values are filled from that
	 * option before the manager recalculates, so the dependents added afterwards see the new
	 * values.
	 */
	@Override
	public drlCascadeBean UpdateCalculatedValuesAndSelectionList(drlCascadeBean cascadeBean,drlCascadeSelectionListBean updatedList) throws drApplicationException
	{
		drlCascadeSelectionListOptionObject listOptionObj = getOptionObject(updatedList.getSelectedOption().getInternalValue());
		cascadeBean = CalculateValuesFromOptionObject( cascadeBean,updatedList,listOptionObj );
		cascadeBean = drlCascadeManagerObject().UpdateCalculatedValues(cascadeBean);
		
		// A MatrixException from loading the option's dependants is rethrown as
		// drApplicationException with the same message.
		drlCascadeSelectionListRelationshipObjects dependantSelectionObjects = null;		
		try {
			dependantSelectionObjects = listOptionObj.getDependantSelectionObjects();
		} catch ( MatrixException e ) { 
			throw new drApplicationException(e.getMessage(),e );
		}		
		// Cleared in both branches, so picking an option without dependants leaves no dependent
		// lists behind from the previous choice.
		updatedList.ClearDependantSelectionList();		
		if( !dependantSelectionObjects.isEmpty() )
		{		
			for( drlCascadeSelectionListRelationshipObject dependantSelectionObject : dependantSelectionObjects )
			{
				drlCascadeSelectionBaseObject drlCascadeSelectionBaseObj = dependantSelectionObject.getCascadeSelectionObject();				
				// Only dependants the manager enables for the current mode on this bean are added
				// to the list.
				if( drlCascadeManagerObject().SelectionEnabledForCurrentMode(cascadeBean,drlCascadeSelectionBaseObj) )
					drlCascadeSelectionBaseObj.AddToSelectionList(cascadeBean,updatedList);
			}
		}
		else
		{
			// only do this the last level of the selection list dependency
			cascadeBean = super.UpdateCalculatedValuesAndSelectionList(cascadeBean,updatedList);
		}
		return cascadeBean;
	}

	/**
	 * Without a selected option only the base copy runs; otherwise the option's own copy values
	 * are applied first.
	 */
	@Override
	protected drlCascadeBean updateCopyValues(drlCascadeBean cascadeBean, drlCascadeSelectionListBean updatedList) throws drApplicationException
	{
		if( updatedList.getSelectedOption() != null)
		{
			drlCascadeSelectionListOptionObject listOptionObj = getOptionObject(updatedList.getSelectedOption().getInternalValue());
			listOptionObj.updateCopyValues(cascadeBean, updatedList);			
		}
		return super.updateCopyValues(cascadeBean,updatedList);
	}
	
	
	/**
	 * Pairs attribute names with the option's assign values by index and stores the parsed results
	 * in the list's calculated value and display maps, not in the bean. For example, with
	 * attributes [A,B,C] and assign values [x,y], A gets x parsed, B gets y parsed and C gets the
	 * empty string parsed. Values beyond the attribute count are ignored. The bean is returned
	 * unchanged.
	 */
	protected drlCascadeBean CalculateValuesFromOptionObject( drlCascadeBean cascadeBean, drlCascadeSelectionListBean updatedList, drlCascadeSelectionListOptionObject listOptionObj ) throws drApplicationException
	{
		ArrayList<String> assignValuesToAttributes = getAssignsValuesToAttributes();
		ArrayList<String> assignValues = listOptionObj.getAssignValues();
		for( int i=0; i<assignValuesToAttributes.size(); i++ )
		{
			String attributeName = assignValuesToAttributes.get(i);
			String unparsedValue = "";
			if( assignValues.size()>i ) unparsedValue = assignValues.get(i);
			drlCascadeSelectionBaseObject.drlCascadeParsedValues parsedValues 
				=	ParseValue( unparsedValue, 
							drlCascadeManagerObject().getSourceObject(), 
							true,
							updatedList,
							cascadeBean );
			updatedList.getCalculatedValues().put(attributeName, parsedValues.getValue() );
			updatedList.getCalculatedDisplayValues().put(attributeName, parsedValues.getDisplayValue() );
		}
		
		return cascadeBean;
	}
	
	/**
	 * Requires a selected option, which is dereferenced without a check; the option's completion
	 * copy runs before the base one.
	 */
	@Override
	public void copyValuesOnCompletion(drlCascadeBean cascadeBean, drlCascadeSelectionListBean updatedList) throws drApplicationException
	{
		drlCascadeSelectionListOptionObject listOptionObj = getOptionObject(updatedList.getSelectedOption().getInternalValue());
		listOptionObj.copyValuesOnCompletion(cascadeBean, updatedList);			
		super.copyValuesOnCompletion(cascadeBean, updatedList);
	}
	
	/**
	 * Uses the same index pairing as CalculateValuesFromOptionObject, with an empty string for
	 * missing values, but only the value is passed on. The attribute name is not. Unlike the other
	 * completion hook, the base class is not called here.
	 */
	@Override
	public void ParseValueOnCompletion( drlCascadeBean cascadeBean, drlCascadeSelectionListBean updatedList ) throws drApplicationException
	{
		ArrayList<String> assignValuesToAttributes = getAssignsValuesToAttributes();
		drlCascadeSelectionListOptionObject listOptionObj = getOptionObject(updatedList.getSelectedOption().getInternalValue());
		ArrayList<String> assignValues = listOptionObj.getAssignValues();
		for( int i=0; i<assignValuesToAttributes.size(); i++ )
		{
			String unparsedValue = "";
			if( assignValues.size()>i ) unparsedValue = assignValues.get(i);
			ParseValueOnCompletion( unparsedValue, cascadeBean,updatedList );
		}
	}
	
	/**
	 * Loads lazily: once the field is set, later calls return the cached list without querying
	 * again.
	 */
	public drlCascadeSelectionListOptionRelationshipObjects getDependantOptionValueObjects() throws MatrixException, drApplicationException
	{
		if ( dependantOptionValueObjects == null )
		{
			RetrieveRelations();
		}
		return dependantOptionValueObjects;
	}
	
	/**
	 * The base relations are handled first. The option list is then rebuilt from scratch on every
	 * call, keeping only relationships of the option relationship type, and sorted by order
	 * number.
	 */
	@Override
	protected void RetrieveRelations( drRelationshipObjects relationshipObjs ) throws drApplicationException
	{
		super.RetrieveRelations( relationshipObjs );

		dependantOptionValueObjects = new drlCascadeSelectionListOptionRelationshipObjects();		
		for (drRelationshipObject relationshipObj : relationshipObjs )
		{
			String relationshipType = relationshipObj.getType();
			if ( relationshipType.equals(drlCascadeSelectionListOptionRelationshipObject.DRLTOOLS_CODE_TYPE_NAME) )
			{
				dependantOptionValueObjects.add( new drlCascadeSelectionListOptionRelationshipObject( drlCascadeManagerObject(), this, relationshipObj ) );
			} 
		}		
		dependantOptionValueObjects.sort();
	}
	
	/**
	 * Delegates to the manager, so every caller resolves an option ID the same way.
	 */
	public drlCascadeSelectionListOptionObject getOptionObject( String objectID ) throws drApplicationException
	{
		return drlCascadeManagerObject().getOptionObject( objectID );
	}
}
