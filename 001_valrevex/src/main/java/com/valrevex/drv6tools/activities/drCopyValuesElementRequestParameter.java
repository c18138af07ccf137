/*
 * Produces a copy-values element value from the current request. The element's own value is
 * treated as a parameter name and looked up through the context. The objects passed to
 * calculateValue are ignored, and a missing context raises drApplicationException instead of
 * returning an empty value.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.HashMap;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drCopyValuesElementRequestParameter 	extends
		drCopyValuesElementObject {

	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.CopyValuesElementRequestParameter");
	
	
	/**
	 * Narrows the shared context to the tools type; the cast throws ClassCastException for any
	 * other drContext implementation.
	 */
	public drlToolsEnoviaObject drToolsEnoviaObject() {
		return (drlToolsEnoviaObject)drContext();
	}	
	
	public drCopyValuesElementRequestParameter(
			drlToolsEnoviaObject drToolsEnoviaObject) {
		super(drToolsEnoviaObject);
	}

	public drCopyValuesElementRequestParameter(
			drlToolsEnoviaObject drToolsEnoviaObject,
			drCopyValuesActivity parentActivity,
			drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute,
			String type, String name, String revision, String vault)
			throws MatrixException {
		super(drToolsEnoviaObject, parentActivity,
				drParentCopyValuesTargetAttribute, type, name, revision, vault);
	}

	public drCopyValuesElementRequestParameter(
			drlToolsEnoviaObject drToolsEnoviaObject,
			drCopyValuesActivity parentActivity,
			drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute,
			String objectID) throws MatrixException {
		super(drToolsEnoviaObject, parentActivity,
				drParentCopyValuesTargetAttribute, objectID);
	}

	public drCopyValuesElementRequestParameter(
			drlToolsEnoviaObject drToolsEnoviaObject,
			drCopyValuesActivity parentActivity,
			drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute,
			BusinessObjectWithSelect businessObjectWithSelect)
			throws MatrixException, drApplicationException {
		super(drToolsEnoviaObject, parentActivity,
				drParentCopyValuesTargetAttribute, businessObjectWithSelect);
	}

	public drCopyValuesElementRequestParameter(
			drlToolsEnoviaObject drToolsEnoviaObject,
			drCopyValuesActivity parentActivity,
			drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute,
			drBusinessObject drBusObj) {
		super(drToolsEnoviaObject, parentActivity,
				drParentCopyValuesTargetAttribute, drBusObj);
	}	
	
	/**
	 * Example: if this element's value is mode, the result is whatever the context returns for the
	 * request parameter named mode.
	 */
	public String calculateValue(drBusinessObject sourceObject,
			drBusinessObject parentObject, drBusinessObject currentObject,
			drRelationshipObject relationship, drBusinessObject toObject,
			drBusinessObject fromObject, drBusinessObject.drFile fileObj,
			  HashMap<String,String> internalValues
			) throws drApplicationException {
		String value = ""; 
		
		drContext context = drContext();
		
		// The null check turns a missing context into an application error with a message, rather
		// than a NullPointerException at the call below.
		if (context != null)
		{
			value = context.getRequestParameterValue(getValue());
		}
		else
		{
			throw new drApplicationException("Error getting value in drCopyValuesElementRequestParameter: Context is null");
		}
		
		return value ;
	}
}
