package com.valrevex.drv6tools.cascade;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.cascade.beans.drlCascadeBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeOptionBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeSelectionListBean;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

/**
 * Cascade selection list backed by a date: the user's date is parsed with the display format and
 * re-formatted with the stored date format before being written to the mapped attributes.
 */
public class drlCascadeSelectionDateObject extends drlCascadeSelectionBaseObject
{
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.CascadeSelectionDate");
	public static String ATTRIBUTE_NAME_DRL_DISPLAY_DATE_FORMAT = drConstants.getValue("drV6Tools.attribute.drlDisplayDateFormat");
	public static String ATTRIBUTE_NAME_DRL_DATE_FORMAT = drConstants.getValue("drV6Tools.attribute.drlDateFormat");
	
	/**
	 * Returns the stored date format attribute, or the built-in pattern when the attribute is null
	 * or empty, so callers always get a non-empty pattern.
	 */
	public String getDateFormat() throws MatrixException, drApplicationException 
	{
		String dateFormat = getValue(ATTRIBUTE_NAME_DRL_DATE_FORMAT);
		if (dateFormat == null || dateFormat.isEmpty())
		{
			dateFormat = "MM/dd/yyyy";
		}
		return dateFormat;
	}
	public void setDateFormat(String dateFormat) throws drApplicationException 
	{
		setValue(ATTRIBUTE_NAME_DRL_DATE_FORMAT, dateFormat);
	}

	/**
	 * Returns the display date format attribute, falling back to the same built-in pattern as
	 * getDateFormat when it is null or empty.
	 */
	public String getDisplayDateFormat() throws MatrixException, drApplicationException 
	{
		String displayDate = getValue(ATTRIBUTE_NAME_DRL_DISPLAY_DATE_FORMAT);
		if (displayDate == null || displayDate.isEmpty())
		{
			displayDate = "MM/dd/yyyy";
		}
		return displayDate;
	}
	public void setDisplayDateFormat(String displayDateFormat) throws drApplicationException 
	{
		setValue(ATTRIBUTE_NAME_DRL_DISPLAY_DATE_FORMAT, displayDateFormat);
	}

	
	public drlCascadeSelectionDateObject(drlCascadeManager drlCascadeManagerObj)
	{
		super(drlCascadeManagerObj);
	}
	
	public drlCascadeSelectionDateObject(drlCascadeManager drlCascadeManagerObj, String type, String name, String revision, String vault) throws MatrixException 
	{
		super(drlCascadeManagerObj, type, name, revision, vault);
	}
	

	public drlCascadeSelectionDateObject(drlCascadeManager drlCascadeManagerObj, String objectID)throws MatrixException 
	{
		super(drlCascadeManagerObj, objectID);
	}
	
	public drlCascadeSelectionDateObject(drlCascadeManager drlCascadeManagerObj, BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException 
	{
		super(drlCascadeManagerObj ,businessObjectWithSelect);
	}

	public drlCascadeSelectionDateObject(drlCascadeManager drlCascadeManagerObj, drBusinessObject drBusObj)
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
	 * Builds the list for the date control: a single option holding the current value of the first
	 * mapped attribute, plus both date patterns in the list settings so the client can render and
	 * return the date.
	 */
	@Override
	public  drlCascadeSelectionListBean RetrieveSelectionList(drlCascadeBean cascadeBean) throws drApplicationException
	{
		try
		{			
			String value = "";
			String attributeName = "";
			
			// Get common options from base object
			drlCascadeSelectionListBean listBean = super.RetrieveSelectionList(cascadeBean);
			
			// This list is a simple mapping, add its value and options to list controls
			if (!getAssignsValuesToAttributes().isEmpty())
			{
				// Only the first mapped attribute seeds the displayed value; any further
				// attributes receive the same value later but are not read here.
				attributeName = getAssignsValuesToAttributes().get(0);
			}
			
			// With no mapped attribute, or no calculated value for it yet, the option stays an
			// empty string rather than null.
			if (!attributeName.isEmpty() && cascadeBean.getFullCalculatedValues().containsKey(attributeName))
			{
				value = cascadeBean.getFullCalculatedValues().get(attributeName);
			}
		
			// As this is a mapping object, insert a single selectable option
			drlCascadeOptionBean drlCascadeOptionBean = new drlCascadeOptionBean(value, value);
			listBean.AddOption(drlCascadeOptionBean);
			
			// The single option is always the selection, so CalculateValuesFromDate can read
			// getSelectedOption without a null check on this path.
			listBean.setSelectedOption(drlCascadeOptionBean);		
						
			// Both patterns are keyed by their attribute names, so the client must look them up
			// under these same keys.
			listBean.getListSettings().put(ATTRIBUTE_NAME_DRL_DISPLAY_DATE_FORMAT, getDisplayDateFormat());	
			listBean.getListSettings().put(ATTRIBUTE_NAME_DRL_DATE_FORMAT, getDateFormat());	
						
			return listBean;
		} catch (MatrixException ex) 
		{
			throw new drApplicationException(ex.getMessage(), ex);
		}		
	}

	/**
	 * Applies the entered date, then refreshes calculated values through the manager before
	 * building dependant lists, so those lists see the new date.
	 */
	@Override
	public drlCascadeBean UpdateCalculatedValuesAndSelectionList(drlCascadeBean cascadeBean, drlCascadeSelectionListBean updatedList) throws drApplicationException
	{
		// Calculate attribute values based on date
		cascadeBean  = CalculateValuesFromDate(cascadeBean, updatedList);
		
		// Update calculated values from list			
		// As this has any dependant lists and to ensure values include those from returnable attributes update calculated values too
		cascadeBean = drlCascadeManagerObject().UpdateCalculatedValues(cascadeBean);
		
		// If this object is drives dependant list get selectable objects for list relationship and append or update
		if (isDrivesDependantLists())
		{
			// If getDependantSelectionObjects fails, the MatrixException is rethrown, so this
			// stays non-null by the isEmpty check below.
			drlCascadeSelectionListRelationshipObjects dependantSelectionObjects = null;
			try 
			{
				dependantSelectionObjects = getDependantSelectionObjects();
			} catch (MatrixException ex) 
			{	
				throw new drApplicationException(ex.getMessage(), ex);
			}
			
			
			// Clear dependant lists for list bean
			updatedList.ClearDependantSelectionList();
				
			if (!dependantSelectionObjects.isEmpty())
			{
				for (drlCascadeSelectionListRelationshipObject dependantSelectionObject : dependantSelectionObjects) 
				{
					drlCascadeSelectionBaseObject drlCascadeSelectionBaseObj = dependantSelectionObject.getCascadeSelectionObject();	
					
					// Add to selection list only if enabled for the current mode
					if (drlCascadeManagerObject().SelectionEnabledForCurrentMode(cascadeBean, drlCascadeSelectionBaseObj))
					{
						drlCascadeSelectionBaseObj.AddToSelectionList(cascadeBean, updatedList);
					}
				}
			} else
			{
				// No dependant lists so add selectable options to main list
				cascadeBean = super.UpdateCalculatedValuesAndSelectionList(cascadeBean, updatedList);
			}
		}
		
		// If there are dependant selection lists check if selection is still required as not already complete
		if (!updatedList.getDependantSelectionLists().isEmpty())
		{
			// Complete only when every dependant list is complete; the first incomplete one flips
			// this to false and stops the scan.
			updatedList.setSelectionComplete(true);
			for (drlCascadeSelectionListBean dependantListBean : updatedList.getDependantSelectionLists()) 
			{
				if (!dependantListBean.isSelectionComplete())
				{
					updatedList.setSelectionComplete(false);
					break;
				}
			}			
		} else
		{
			// No dependant lists so selection is complete (for now)	
			updatedList.setSelectionComplete(true);
		}
		
		return cascadeBean;
	}
	
	/**
	 * Converts the selected display value into the stored format and writes the same string to
	 * every mapped attribute, as both value and display value.
	 */
	private drlCascadeBean CalculateValuesFromDate(drlCascadeBean cascadeBean, drlCascadeSelectionListBean updatedList ) throws drApplicationException
	{
		try 
		{		
			//Get date from selection list and map to attributes
			String displayValue = updatedList.getSelectedOption().getDisplayValue();
			String value = "";
			
			
			if (getDateFormat() != null && !getDateFormat().isEmpty())
			{
				 // A display value that does not match the display pattern throws ParseException,
				 // which is rethrown as drApplicationException; nothing is written in that case.
				 SimpleDateFormat inputDateFormat = new SimpleDateFormat(getDisplayDateFormat());
				 Date dateIn = inputDateFormat.parse(displayValue);				 
				 SimpleDateFormat OutputDateFormat = new SimpleDateFormat(getDateFormat());
				 value = OutputDateFormat.format(dateIn);					
			}
			
			for (String attributeName : getAssignsValuesToAttributes()) 
			{
				// Every mapped attribute gets the identical formatted string, for example with
				// "dd/MM/yyyy" in and "yyyy-MM-dd" out, "31/12/2020" is stored as "2020-12-31".
				updatedList.getCalculatedValues().put(attributeName, value);
				updatedList.getCalculatedDisplayValues().put(attributeName, value);
			}
	
			return cascadeBean;
		} catch (ParseException ex) 
		{
			throw new drApplicationException(ex.getMessage(), ex);
		} catch (MatrixException ex) 
		{
			throw new drApplicationException(ex.getMessage(), ex);
		}
	}
}
