/*
 * Computes one copy-values element's value by evaluating an MQL selectable instead of a plain
 * attribute name. calculateValue first expands the stored value text through the context's
 * parseText. The stored source setting then picks which supplied object to query, and
 * getValueUsingMQLSelectable is called on it. If the chosen object is null, it throws
 * drApplicationException naming the element's TNR, while the file source only logs and yields an
 * empty string. Sources with no case here, such as user and useradmin, reach the default branch
 * and throw.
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

public class drCopyValuesElementMQLSelectable extends drCopyValuesElementObject
{
	/**
	 * Type name read from drConstants when the class loads; it hides the base class field of the
	 * same name, so the value a caller gets depends on the class it names.
	 */
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.CopyValuesElementMQLSelectable");
	
	/**
	 * Casts the context to drlToolsEnoviaObject; a context of any other class throws
	 * ClassCastException here.
	 */
	@Override
	public drlToolsEnoviaObject drToolsEnoviaObject() { return (drlToolsEnoviaObject)this.drContext(); } 
	public drCopyValuesElementMQLSelectable(drlToolsEnoviaObject drToolsEnoviaObject)
	{
		super(drToolsEnoviaObject);
	}

	public drCopyValuesElementMQLSelectable(drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity parentActivity, drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute, String type, String name, String revision, String vault) throws MatrixException
	{
		super(drToolsEnoviaObject, parentActivity, drParentCopyValuesTargetAttribute, type, name, revision, vault);
	}
	
	public drCopyValuesElementMQLSelectable(drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity parentActivity, drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute, String objectID) throws MatrixException
	{
		super(drToolsEnoviaObject, parentActivity, drParentCopyValuesTargetAttribute, objectID);
	}

	public drCopyValuesElementMQLSelectable(drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity parentActivity, drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute, BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException
	{
		super(drToolsEnoviaObject, parentActivity, drParentCopyValuesTargetAttribute, businessObjectWithSelect);
	}
	
	public drCopyValuesElementMQLSelectable(drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity parentActivity, drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute, drBusinessObject drBusObj)
	{
		super(drToolsEnoviaObject, parentActivity, drParentCopyValuesTargetAttribute, drBusObj);
	}

	@Override
	public String calculateValue(drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject, drFile fileObj, HashMap<String, String> internalValues) throws drApplicationException
	{
		String value = "";
		// Parsing runs once, before the switch, with currentObject and internalValues, so every
		// branch, lookup included, receives the parsed text; the file keyword checks below still
		// read the raw unparsed value.
		String mqlSelectable = drContext().parseText(this.getValue(), currentObject, internalValues);
		switch (this.getSource())
		{
		case object:
			if (currentObject == null)
			{
				throw new drApplicationException("Current Object is null. Please check configuration of " + this.getTNR());
			}
			value = currentObject.getValueUsingMQLSelectable(mqlSelectable);
			break;
		case from:
			if (fromObject == null)
			{
				throw new drApplicationException("From Object is null. Please check configuration of " + this.getTNR());
			}
			value = fromObject.getValueUsingMQLSelectable(mqlSelectable);
			break;
		case to:
			if (toObject == null)
			{
				throw new drApplicationException("To Object is null. Please check configuration of " + this.getTNR());
			}
			value = toObject.getValueUsingMQLSelectable(mqlSelectable);
			break;
		case parent:
			if (parentObject == null)
			{
				throw new drApplicationException("Parent Object is null. Please check configuration of " + this.getTNR());
			}
			value = parentObject.getValueUsingMQLSelectable(mqlSelectable);
			break;
		case relationship:
			if (relationship == null)
			{
				throw new drApplicationException("Relationshop object is null. Please check configuration of " + this.getTNR());
			}
			value = relationship.getValueUsingMQLSelectable(mqlSelectable);
			break;
		case source:
			if (sourceObject == null)
			{
				throw new drApplicationException("Source Object is null. Please check configuration of " + this.getTNR());
			}
			value = sourceObject.getValueUsingMQLSelectable(mqlSelectable);
			break;
		case lookup:
			// Here the parsed text is used as the lookup key, not as a selectable.
			value = drContext().getLookupValue(mqlSelectable);
			break;
		case file:
			// The file source never throws on missing input: each failure path logs at debug level
			// and leaves the empty string.
			value = "";
			if (fileObj != null)
			{
				String name = this.getValue();
				if (name == null || name.isEmpty())
				{
					log.debug("Unable to use 'File' source " + this.getTNR() + " as value is blank");
					// This break leaves the whole switch, so the method returns the empty string.
					break;
				}
				// Spaces are stripped before the case-insensitive match, so 'File Name' becomes
				// 'FileName' and matches 'filename'.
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
					// Any other value is treated as a selectable on the file itself, which is read
					// through currentObject; without currentObject it logs and returns empty.
					if (currentObject != null)
					{
						// apply the selectable to this file within its format
						String mqlFileSelectable = "format[" + fileObj.getFormat() + "].file[" + fileObj.getFileName() + "]." + mqlSelectable;
						// For format 'generic', file 'a.pdf' and selectable 'size', the query sent
						// to currentObject is format[generic].file[a.pdf].size.
						value = currentObject.getValueUsingMQLSelectable(mqlFileSelectable);
					}
					else
					{
						log.debug("Unable to use 'File' source " + this.getTNR() + " with MQL selectable " + mqlSelectable + " as current object is not set");
					}
				}
			}
			else
			{
				log.debug("Unable to use 'File' source " + this.getTNR() + " as file object is not set");
			}
			break;
			
		default:
			throw new drApplicationException("Not implemented yet");
		}
		return value;
	}

}
