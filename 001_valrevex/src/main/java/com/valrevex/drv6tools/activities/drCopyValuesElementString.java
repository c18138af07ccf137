/*
 * Produces a copy-values element value from fixed text configured on the element. The text first
 * has every {SPACE} token turned into a space. It is then passed to the context's parseText
 * together with the objects and internal values of the current copy, which resolves any
 * placeholders it recognises.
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

public class drCopyValuesElementString extends drCopyValuesElementObject {

	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.CopyValuesElementString");
	
	
	/**
	 * Narrows the shared context to the tools type; the cast throws ClassCastException if the
	 * context is a different drContext implementation.
	 */
	public drlToolsEnoviaObject drToolsEnoviaObject() {
		return (drlToolsEnoviaObject)drContext();
	}	
	
	public drCopyValuesElementString(
			drlToolsEnoviaObject drToolsEnoviaObject) {
		super(drToolsEnoviaObject);
	}

	public drCopyValuesElementString(
			drlToolsEnoviaObject drToolsEnoviaObject,
			drCopyValuesActivity parentActivity,
			drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute,
			String type, String name, String revision, String vault)
			throws MatrixException {
		super(drToolsEnoviaObject, parentActivity,
				drParentCopyValuesTargetAttribute, type, name, revision, vault);
	}

	public drCopyValuesElementString(
			drlToolsEnoviaObject drToolsEnoviaObject,
			drCopyValuesActivity parentActivity,
			drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute,
			String objectID) throws MatrixException {
		super(drToolsEnoviaObject, parentActivity,
				drParentCopyValuesTargetAttribute, objectID);
	}

	public drCopyValuesElementString(
			drlToolsEnoviaObject drToolsEnoviaObject,
			drCopyValuesActivity parentActivity,
			drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute,
			BusinessObjectWithSelect businessObjectWithSelect)
			throws MatrixException, drApplicationException {
		super(drToolsEnoviaObject, parentActivity,
				drParentCopyValuesTargetAttribute, businessObjectWithSelect);
	}

	public drCopyValuesElementString(
			drlToolsEnoviaObject drToolsEnoviaObject,
			drCopyValuesActivity parentActivity,
			drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute,
			drBusinessObject drBusObj) {
		super(drToolsEnoviaObject, parentActivity,
				drParentCopyValuesTargetAttribute, drBusObj);
	}	
	
	
	public String calculateValue(drBusinessObject sourceObject,
			drBusinessObject parentObject, drBusinessObject currentObject,
			drRelationshipObject relationship, drBusinessObject toObject,
			drBusinessObject fromObject, drBusinessObject.drFile fileObj,
			  HashMap<String,String> internalValues
			) throws drApplicationException {
		// The configured text is read unchanged; a null here would fail at the replaceAll call
		// below.
		String value = getValue(); 
		
		// The braces are escaped because replaceAll takes a regular expression; for example,
		// A{SPACE}B becomes A B.
		value = value.replaceAll("\\{SPACE\\}", " ");
		
		// Runs after the token replacement, so parseText sees real spaces and never the {SPACE}
		// token.
		value = drContext().parseText(value,
				sourceObject, parentObject, currentObject, relationship,
				toObject, fromObject, internalValues
				);

		return value ;
	}
}
