/*
 * Computes a copy-values element's value by reading a value from one context object, chosen by the
 * element's source setting, then putting it into an MQL query stored on this element and returning
 * what that query outputs. calculateValue picks and reads the object, buildCommand fetches the
 * query through getMQLQuery and fills it in, and the context runs the finished command. The
 * constructors only pass their arguments to the parent class.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drCopyValuesElementReferencedObject extends drCopyValuesElementObject
{
	/**
	 * Both names are read from drConstants when the class loads, so changing the configured keys
	 * changes which type and attribute this class works with.
	 */
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.CopyValuesElementReferencedObject");
	
	public static String ATTRIBUTE_NAME_DRL_MQL_QUERY = drConstants.getValue("drV6Tools.attribute.drlMQLQuery");

	
	/**
	 * The cast fails with a ClassCastException if the context held by the parent is not a
	 * drlToolsEnoviaObject.
	 */
	@Override
	public drlToolsEnoviaObject drToolsEnoviaObject() { return (drlToolsEnoviaObject)this.drContext(); } 
	public drCopyValuesElementReferencedObject(drlToolsEnoviaObject drToolsEnoviaObject)
	{
		super(drToolsEnoviaObject);
	}

	public drCopyValuesElementReferencedObject(drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity parentActivity, drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute, String type, String name, String revision, String vault) throws MatrixException
	{
		super(drToolsEnoviaObject, parentActivity, drParentCopyValuesTargetAttribute, type, name, revision, vault);
	}
	
	public drCopyValuesElementReferencedObject(drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity parentActivity, drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute, String objectID) throws MatrixException
	{
		super(drToolsEnoviaObject, parentActivity, drParentCopyValuesTargetAttribute, objectID);
	}

	public drCopyValuesElementReferencedObject(drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity parentActivity, drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute, BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException
	{
		super(drToolsEnoviaObject, parentActivity, drParentCopyValuesTargetAttribute, businessObjectWithSelect);
	}
	
	public drCopyValuesElementReferencedObject(drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity parentActivity, drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute, drBusinessObject drBusObj)
	{
		super(drToolsEnoviaObject, parentActivity, drParentCopyValuesTargetAttribute, drBusObj);
	}
	
	/**
	 * Any failure while reading the attribute is rethrown as a drApplicationException that keeps
	 * the original exception as its cause.
	 */
	private String getMQLQuery() throws drApplicationException
	{
		try 
		{
			// read the mql query from this element's mql query attribute
			return this.getValue(ATTRIBUTE_NAME_DRL_MQL_QUERY);
			
		} 
		catch (Exception ex)
		{
			throw new drApplicationException("Error fetching mql query from drCopyValuesElementReferencedObject: " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Pattern.quote makes the "$" and braces of the placeholder match literally, and
	 * Matcher.quoteReplacement stops "$" or "\" in the escaped value from being read as group
	 * references. Every occurrence of the placeholder is replaced.
	 */
	private String buildCommand(String objectValue) throws drApplicationException 
	{	
		try
		{
			String mqlQuery = getMQLQuery();
			// replace the ${Value} placeholder with the value read from the chosen object, escaped for MQL
			String parsedQuery = mqlQuery.replaceAll(Pattern.quote("${Value}"), Matcher.quoteReplacement(drUsefulFunctions.createEscapedStringForMql(objectValue)));	
			// The escaped value stays a single literal only when the command runs in escape mode
			if (!parsedQuery.equals(mqlQuery) && !parsedQuery.trim().toLowerCase().startsWith("escape ")) {
				parsedQuery = "escape " + parsedQuery;
			}
			return parsedQuery;
		}
		catch (drApplicationException ex) 
		{
			
			throw new drApplicationException("Error getting value from drCopyValuesElementReferencedObject: " + ex);
		}
	}
	
	
	@Override
	public String calculateValue(drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject, drFile fileObj, HashMap<String, String> internalValues) throws drApplicationException
	{
		String value = "";
		
		// In each case the element's own getValue() is the key passed to the chosen object.
		// Sources that need a caller-supplied object throw if that object is null, while user,
		// useradmin and lookup read through the context instead.
		switch (this.getSource())
		{
		case object:
			if (currentObject == null)
			{
				throw new drApplicationException("Current Object is null. Please check configuration of " + this.getTNR());
			}
			value = currentObject.getValue(this.getValue());
			break;
		case from:
			if (fromObject == null)
			{
				throw new drApplicationException("From Object is null. Please check configuration of " + this.getTNR());
			}
			value = fromObject.getValue(this.getValue());
			break;
		case to:
			if (toObject == null)
			{
				throw new drApplicationException("To Object is null. Please check configuration of " + this.getTNR());
			}
			value = toObject.getValue(this.getValue());
			break;
		case parent:
			if (parentObject == null)
			{
				throw new drApplicationException("Parent Object is null. Please check configuration of " + this.getTNR());
			}
			value = parentObject.getValue(this.getValue());
			break;
		case relationship:
			if (relationship == null)
			{
				throw new drApplicationException("Relationshop object is null. Please check configuration of " + this.getTNR());
			}
			// Any exception from the relationship read is wrapped, with its cause kept, so the
			// caller only has to handle drApplicationException.
			try
			{
				value = relationship.getValue(this.getValue());
			}
			catch(Exception e)
			{
				throw new drApplicationException("Problem occured getting value from relationship: " + e.getMessage(), e);
			}
			break;
		case user:
			drBusinessObject drCurrentUser = this.drContext().getCurrentUserBusinessObject();
			value = drCurrentUser.getValue(this.getValue());
			break;
		case useradmin:
			value = this.drContext().getCurrentUserAdminObjectValue(this.getValue());
			break;
		case source:
			if (sourceObject == null)
			{
				throw new drApplicationException("Source Object is null. Please check configuration of " + this.getTNR());
			}
			value = sourceObject.getValue(this.getValue());
			break;
		case lookup:
			value = drContext().getLookupValue(this.getValue());
			break;
		// A file source always yields an empty value, so the check below returns "" without
		// running any query.
		case file:
			value = "";
			log.debug("'File' is not a suitable copy values source for " + this.getTNR());
			break;
		// Any source value without a case here stops the calculation with an exception.
		default:
			throw new drApplicationException("Not implemented yet");
		}
		// A null or empty value from any source gives "" and no MQL command is sent, so a missing
		// attribute never runs a query with a blank substitution.
		if(value != null && !value.equals(""))
		{
			value = buildCommand(value);
			if(drContext() != null)
			{
				try 
				{
					// The command's output becomes the element's result; a failure is rethrown
					// with only its message.
					value = this.drContext().getResultFromMQLCommand(value, false);
				} 
				catch (Exception ex)
				{
					throw new drApplicationException("Error getting result from mql command in drCopyValuesElementReferencedObject: " + ex);
				}
			}
			else
			{
				throw new drApplicationException("Error getting result from mql in copyValuesElementReferencedObject context is null");
			}
		}
		else
		{
			return "";
		}
		return value;
	}
}
