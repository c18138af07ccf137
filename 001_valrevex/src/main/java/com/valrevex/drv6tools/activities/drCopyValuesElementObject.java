/*
 * Abstract base for copy-values elements: a business object that also remembers the copy-values
 * activity and target attribute it belongs to, and keeps its source and value settings as
 * attributes on itself. Each full constructor loads the object through the matching
 * drBusinessObject constructor, then records the two parents. The one-argument constructor leaves
 * both parents null. Subclasses read getSource and getValue inside calculateValue, which they must
 * override because the base version always throws.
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

public abstract class drCopyValuesElementObject extends drBusinessObject
{
	/**
	 * Owning activity and target attribute; both stay null when the one-argument constructor is
	 * used and nothing calls the setters.
	 */
	private drCopyValuesActivity _parentActivity;
	private drCopyValuesTargetAttributeObject _drParentCopyValuesTargetAttribute;
	
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.CopyValuesElement");
	
	public drCopyValuesActivity getParentActivity() { return _parentActivity; }
	public void setParentActivity(drCopyValuesActivity _parentActivity) { this._parentActivity = _parentActivity; }
	public void setParentCopyValuesTargetAttribute(drCopyValuesTargetAttributeObject _drParentCopyValuesTargetAttribute) { this._drParentCopyValuesTargetAttribute = _drParentCopyValuesTargetAttribute; }
	public drCopyValuesTargetAttributeObject getParentCopyValuesTargetAttribute() { return _drParentCopyValuesTargetAttribute; }
	/**
	 * Casts the context to drlToolsEnoviaObject; a context of any other class throws
	 * ClassCastException.
	 */
	public drlToolsEnoviaObject drToolsEnoviaObject() { return (drlToolsEnoviaObject)this.drContext(); } 

	public drCopyValuesElementObject(drlToolsEnoviaObject drToolsEnoviaObject)
	{
		super(drToolsEnoviaObject);
	}
	
	public drCopyValuesElementObject(drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity parentActivity, drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute, String type, String name, String revision, String vault) throws MatrixException
	{
		// The superclass constructor must load the object first; the parent links are plain field
		// writes done afterwards.
		super(drToolsEnoviaObject, type, name, revision, vault);
		this.setParentActivity(parentActivity);
		this.setParentCopyValuesTargetAttribute(drParentCopyValuesTargetAttribute);
	}
	
	public drCopyValuesElementObject(drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity parentActivity, drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute, String objectID) throws MatrixException
	{
		super(drToolsEnoviaObject, objectID);
		this.setParentActivity(parentActivity);
		this.setParentCopyValuesTargetAttribute(drParentCopyValuesTargetAttribute);
	}
	public drCopyValuesElementObject(drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity parentActivity, drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute, BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException
	{
		super(drToolsEnoviaObject, businessObjectWithSelect);
		this.setParentActivity(parentActivity);
		this.setParentCopyValuesTargetAttribute(drParentCopyValuesTargetAttribute);
	}
	
	public drCopyValuesElementObject(drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity parentActivity, drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute, drBusinessObject drBusObj)
	{
		super(drToolsEnoviaObject, drBusObj);
		this.setParentActivity(parentActivity);
		this.setParentCopyValuesTargetAttribute(drParentCopyValuesTargetAttribute);
	}

	/**
	 * Name of the attribute holding the source choice, read from drConstants once at class load.
	 */
	public static String ATTRIBUTE_NAME_DRL_SOURCE = drConstants.getValue("drV6Tools.attribute.drlSource");
	public void setSource(drCopyValuesElementValueSourceEnum source) throws drApplicationException { this.setValue(ATTRIBUTE_NAME_DRL_SOURCE, source.getText()); }
	/**
	 * setSource stores source.getText(), and getSource passes the stored text to fromString to
	 * rebuild the enum.
	 */
	public drCopyValuesElementValueSourceEnum getSource() throws drApplicationException {return drCopyValuesElementValueSourceEnum.fromString(this.getValue(ATTRIBUTE_NAME_DRL_SOURCE)); }
	
	public static String ATTRIBUTE_NAME_DRL_VALUE = drConstants.getValue("drV6Tools.attribute.drlValue");
	/**
	 * Overloads the inherited two-argument setValue; this form always targets the value attribute,
	 * whose text the subclasses treat as an attribute name, MQL selectable, lookup key or file
	 * keyword.
	 */
	public void setValue(String value) throws drApplicationException { this.setValue(ATTRIBUTE_NAME_DRL_VALUE, value); }
	public String getValue() throws drApplicationException { return this.getValue(ATTRIBUTE_NAME_DRL_VALUE); }
	
	/**
	 * Fallback only: an element type that does not override this throws drApplicationException
	 * when evaluated. The parameters are the candidate objects a source setting can choose from,
	 * plus the file and the internal values.
	 */
	public String calculateValue(drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject, drFile fileObj, HashMap<String, String> internalValues) throws drApplicationException
	{
		throw new drApplicationException("This is the base copy values element calcualte function and should not be used");
	}
}
