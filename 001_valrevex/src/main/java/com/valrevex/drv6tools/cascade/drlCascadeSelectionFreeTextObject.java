package com.valrevex.drv6tools.cascade;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.cascade.beans.drlCascadeBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeOptionBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeSelectionListBean;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

/**
 * Cascade selection list backed by free text; the typed text is copied unchanged to every mapped
 * attribute, with an optional validation expression and failure message passed to the client.
 */
public class drlCascadeSelectionFreeTextObject extends drlCascadeSelectionBaseObject
{
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.CascadeSelectionFreeText");
	public static String ATTRIBUTE_NAME_DRL_VALIDATION_EXPRESSION = drConstants.getValue("drV6Tools.attribute.drlValidationExpression");
	public static String ATTRIBUTE_NAME_DRL_FAILURE_MESSAGE = drConstants.getValue("drV6Tools.attribute.drlFailureMessage");
		
	/**
	 * Drives dependant lists exactly when dependant selection objects exist; lookup failures are
	 * treated as "no dependants" instead of being thrown.
	 */
	@Override
	public boolean isDrivesDependantLists()
	{
		try 
		{
			if (!getDependantSelectionObjects().isEmpty())
			{
				return true;
			}
			else
			{
				return false;
			}
		} catch (MatrixException ex) 
		{
			return false;
		} catch (drApplicationException ex) 
		{
			return false;
		}
	}

	public String getValidationExpression() throws drApplicationException 
	{
		return getValue(ATTRIBUTE_NAME_DRL_VALIDATION_EXPRESSION);
	}
	public void setValidationExpression(String validationExpression) throws drApplicationException 
	{
		setValue(ATTRIBUTE_NAME_DRL_VALIDATION_EXPRESSION, validationExpression);
	}
	
	public String getFailureMessage() throws drApplicationException 
	{
		return getValue(ATTRIBUTE_NAME_DRL_FAILURE_MESSAGE);
	}
	public void setFailureMessage(String failureMessage) throws drApplicationException 
	{
		setValue(ATTRIBUTE_NAME_DRL_FAILURE_MESSAGE, failureMessage);
	}
	
	
	public drlCascadeSelectionFreeTextObject(drlCascadeManager drlCascadeManagerObj)
	{
		super(drlCascadeManagerObj);
	}
	
	public drlCascadeSelectionFreeTextObject(drlCascadeManager drlCascadeManagerObj, String type, String name, String revision, String vault) throws MatrixException 
	{
		super(drlCascadeManagerObj, type, name, revision, vault);
	}

	public drlCascadeSelectionFreeTextObject(drlCascadeManager drlCascadeManagerObj, String objectID)throws MatrixException 
	{
		super(drlCascadeManagerObj, objectID);
	}
	
	public drlCascadeSelectionFreeTextObject(drlCascadeManager drlCascadeManagerObj, BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException 
	{
		super(drlCascadeManagerObj ,businessObjectWithSelect);
	}

	public drlCascadeSelectionFreeTextObject(drlCascadeManager drlCascadeManagerObj, drBusinessObject drBusObj)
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
	 * Builds the list for the text control: one option holding the saved value, falling back to
	 * the configured default value, with validation settings attached.
	 */
	@Override
	public  drlCascadeSelectionListBean RetrieveSelectionList(drlCascadeBean cascadeBean) throws drApplicationException
	{
		String value = "";
		String attributeName = "";
		
		// Get common options from base object
		drlCascadeSelectionListBean listBean = super.RetrieveSelectionList(cascadeBean);
		
		// This list is a simple mapping, add its value and options to list controls
		if (!getAssignsValuesToAttributes().isEmpty())
		{
			attributeName = getAssignsValuesToAttributes().get(0);
		}
			
		// Retrieve value for mapping
		if (!attributeName.isEmpty() && cascadeBean.getFullCalculatedValues().containsKey(attributeName))
		{
			value = cascadeBean.getFullCalculatedValues().get(attributeName);
		}
		
		// Retrieve default value
		if (getDefaultValue() != null && !getDefaultValue().isEmpty())
		{
			drBusinessObject sourceObject;
            try 
            {
	            // The source object is needed only when a default value exists, because parseText
	            // resolves the default against it and the current calculated values.
	            sourceObject = new drBusinessObject(drContext(), cascadeBean.getSourceObjectId());
            } catch (MatrixException ex) 
            {
            	throw new drApplicationException(ex.getMessage(), ex);
            }
			String defaultValue = drContext().parseText(getDefaultValue(), sourceObject, cascadeBean.getFullCalculatedValues());
			// The list carries the parsed default, and the option below falls back to the
			// same parsed default value text.
			listBean.setDefaultValue(defaultValue);
			
			// If value is not yet saved use default value
			if (value == null || value.isEmpty())
			{
				value = defaultValue;
			}
		}
		
		// As this is a mapping object, insert a single selectable option
		drlCascadeOptionBean drlCascadeOptionBean = new drlCascadeOptionBean(value, value);
		listBean.AddOption(drlCascadeOptionBean);
		
		// The mapping object is always selected
		listBean.setSelectedOption(drlCascadeOptionBean);
						
		// The validation expression and failure message go out under their attribute names and may
		// be null when not set, since these getters have no fallback.
		listBean.getListSettings().put(ATTRIBUTE_NAME_DRL_VALIDATION_EXPRESSION, getValidationExpression());
		listBean.getListSettings().put(ATTRIBUTE_NAME_DRL_FAILURE_MESSAGE, getFailureMessage());		
		return listBean;		

	}

	/**
	 * Same update sequence as the date list: write the text, refresh calculated values through the
	 * manager, rebuild dependant lists, then derive completeness from them.
	 */
	@Override
	public drlCascadeBean UpdateCalculatedValuesAndSelectionList(drlCascadeBean cascadeBean, drlCascadeSelectionListBean updatedList) throws drApplicationException
	{
		// Calculate attribute values based on text
		cascadeBean  = CalculateValuesFromText(cascadeBean, updatedList);
		
		// Update calculated values from list			
		// As this has any dependant lists and to ensure values include those from returnable attributes update calculated values too
		cascadeBean = drlCascadeManagerObject().UpdateCalculatedValues(cascadeBean);
		
		// If this object is drives dependant list get selectable objects for list relationship and append or update
		if (isDrivesDependantLists())
		{
			// A MatrixException is rethrown below, so this is non-null when isEmpty is called.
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
			// The text list counts as complete only when every dependant list is complete; with
			// none, it is complete straight away.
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
	 * No parsing or validation here; the selected option's display value is stored as-is for every
	 * mapped attribute, so an empty string is stored as empty.
	 */
	private drlCascadeBean CalculateValuesFromText(drlCascadeBean cascadeBean, drlCascadeSelectionListBean updatedList) throws drApplicationException
	{
		//Get text from selection list and map to attributes
		String value = updatedList.getSelectedOption().getDisplayValue();

		for (String attributeName : getAssignsValuesToAttributes()) 
		{
			updatedList.getCalculatedValues().put(attributeName, value);
			updatedList.getCalculatedDisplayValues().put(attributeName, value);
		}

		return cascadeBean;
	}

}
