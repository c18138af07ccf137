/*
 * Computes a copy-values element's value by reading a named attribute from whichever object the
 * stored source setting picks, using the stored value text directly as the attribute name, without
 * parseText. Object-based sources throw drApplicationException naming the TNR when their object is
 * null. user and useradmin go through the current user via the context, and lookup passes the
 * value to the context's getLookupValue. The file source returns a fixed property of the supplied
 * file. Any source without a case throws from the default branch.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.HashMap;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drCopyValuesElementObjectAttribute extends drCopyValuesElementObject
{
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.CopyValuesElementObjectAttribute");
	
	/**
	 * Casts the context to drlToolsEnoviaObject; a context of any other class throws
	 * ClassCastException.
	 */
	@Override
	public drlToolsEnoviaObject drToolsEnoviaObject() { return (drlToolsEnoviaObject)this.drContext(); } 
	public drCopyValuesElementObjectAttribute(drlToolsEnoviaObject drToolsEnoviaObject)
	{
		super(drToolsEnoviaObject);
	}

	public drCopyValuesElementObjectAttribute(drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity parentActivity, drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute, String type, String name, String revision, String vault) throws MatrixException
	{
		super(drToolsEnoviaObject, parentActivity, drParentCopyValuesTargetAttribute, type, name, revision, vault);
	}
	
	public drCopyValuesElementObjectAttribute(drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity parentActivity, drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute, String objectID) throws MatrixException
	{
		super(drToolsEnoviaObject, parentActivity, drParentCopyValuesTargetAttribute, objectID);
	}

	public drCopyValuesElementObjectAttribute(drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity parentActivity, drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute, BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException
	{
		super(drToolsEnoviaObject, parentActivity, drParentCopyValuesTargetAttribute, businessObjectWithSelect);
	}
	
	public drCopyValuesElementObjectAttribute(drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity parentActivity, drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute, drBusinessObject drBusObj)
	{
		super(drToolsEnoviaObject, parentActivity, drParentCopyValuesTargetAttribute, drBusObj);
	}

	@Override
	public String calculateValue(drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject, drFile fileObj, HashMap<String, String> internalValues) throws drApplicationException
	{
		String value = "";
		
		switch (this.getSource())
		{
		case object:
			if (currentObject == null)
			{
				throw new drApplicationException("Current Object is null. Please check configuration of " + this.getTNR());
			}
			// With source 'object' and value text naming an attribute, the result is that
			// attribute's value on currentObject.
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
			// Only this branch wraps failures: any exception from the relationship read is
			// rethrown as drApplicationException, keeping the original message and cause.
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
			// The current user's business object is fetched from the context on each call, then
			// read by the same attribute name.
			drBusinessObject drCurrentUser = this.drContext().getCurrentUserBusinessObject();
			value = drCurrentUser.getValue(this.getValue());
			break;
		case useradmin:
			// useradmin skips the business object and asks the context for the value on the
			// current user's admin object.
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
			// The raw value text, without parsing, is the lookup key.
			value = drContext().getLookupValue(this.getValue());
			break;
		case file:
			value = "";
			if (fileObj != null)
			{
				String name = this.getValue();
				// A blank value leaves no property to pick; break exits the switch with the empty
				// result.
				if (name == null || name.isEmpty())
				{
					log.debug("Unable to use 'File' source " + this.getTNR() + " as value is blank and needs to be set to either 'File Name', 'Format', 'File Extension' or 'File Name Without Extension'");
					break;
				}
				// Spaces are stripped before the case-insensitive match, so 'File Extension'
				// becomes 'FileExtension' and matches 'fileextension'.
				name = name.replace(" ", "");
				if (name.equalsIgnoreCase("filename"))
				{
					value = fileObj.getFileName();
					break;
				}
				else if (name.equalsIgnoreCase("format"))
				{
					value = fileObj.getFormat();
					break;
				}
				else if (name.equalsIgnoreCase("fileextension"))
				{
					value = fileObj.getFileExtension();
					break;
				}
				else if (name.equalsIgnoreCase("filenamewithoutextension"))
				{
					value = fileObj.getFileNameWithoutExtension();
					break;
				}
				else
				{
					// Unlike drCopyValuesElementMQLSelectable, an unknown keyword is not tried as
					// a selectable; it is only logged and the result stays empty.
					log.debug("Unable to use 'File' source " + this.getTNR() + " as value is set to " + this.getValue() + " and needs to be set to either 'File Name', 'Format', 'File Extension' or 'File Name Without Extension'");
					break;
				}
			}
			else
			{
				// A missing file object is not an error for this source; it logs and returns the
				// empty string.
				log.debug("Unable to use 'File' source " + this.getTNR() + " as file object is not set");
			}
			break;
		default:
			throw new drApplicationException("Not implemented yet");
		}
		return value;
	}
}
