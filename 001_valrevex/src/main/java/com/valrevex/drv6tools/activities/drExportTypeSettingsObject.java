/*
 * Wraps a stored export-settings business object whose attributes hold lists of types to include
 * and of attribute names to copy onto exported objects and relationships. createExportObject and
 * createExportRelationship fill a given export entry in place. They first add the configured
 * attribute values read from the source object or relationship. Then, when a copy-values activity
 * is configured, they add the values it returns. That copy-values activity is created lazily and
 * shared by both methods, and it receives the values already added to the entry. Matrix errors
 * from either step are rewrapped as drApplicationException.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;
import com.valrevex.drv6tools.export.drlExportAttributeType;
import com.valrevex.drv6tools.export.drlExportObject;
import com.valrevex.drv6tools.export.drlExportRelationship;

import java.util.ArrayList;
import java.util.HashMap;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drExportTypeSettingsObject extends drBusinessObject {
	/**
	 * Owning export activity. It is set by the constructors that take one or by setParentActivity,
	 * and left null by the context-only constructor.
	 */
	private drExportActivity parentActivity;
	/**
	 * Null until getCopyValuesActivityObject first runs, then reused for every later export call
	 * on this object.
	 */
	private drCopyValuesActivity copyValuesActivityObject;
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants
			.getValue("drV6Tools.type.ExportTypeSettings");
	public static String ATTRIBUTE_NAME_DRL_TYPES_TO_INCLUDE = drConstants
			.getValue("drV6Tools.attribute.drlTypesToInclude");
	public static String ATTRIBUTE_NAME_DRL_EXPORT_ATTRIBUTES = drConstants
			.getValue("drV6Tools.attribute.drlExportAttributes");
	public static String ATTRIBUTE_NAME_DRL_EXPORT_RELATIONSHIP_ATTRIBUTES = drConstants
			.getValue("drV6Tools.attribute.drlExportRelationshipAttributes");
	/**
	 * Builds the copy-values activity on first use, passing this settings object as its second
	 * argument, so both create methods work with the same instance.
	 */
	protected drCopyValuesActivity getCopyValuesActivityObject() {
		if (copyValuesActivityObject == null) {
			copyValuesActivityObject = new drCopyValuesActivity(
					drToolsEnoviaObject(), this);
		}
		return copyValuesActivityObject;
	}

	/**
	 * Returns the export attribute setting as a list through the base class; each name is later
	 * read from the business object being exported.
	 */
	public ArrayList<String> getExportAttributes()
			throws drApplicationException, MatrixException {
		return getValueAsListOfString(ATTRIBUTE_NAME_DRL_EXPORT_ATTRIBUTES);
	}

	/**
	 * Stores the whole setting as one string; getExportAttributes returns it as a list through
	 * getValueAsListOfString.
	 */
	public void setExportAttributes(String value)
			throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_EXPORT_ATTRIBUTES, value);
	}

	/**
	 * Same pattern as getExportAttributes, but these names are read from the relationship in
	 * createExportRelationship.
	 */
	public ArrayList<String> getExportRelationshipAttributes()
			throws drApplicationException, MatrixException {
		return getValueAsListOfString(ATTRIBUTE_NAME_DRL_EXPORT_RELATIONSHIP_ATTRIBUTES);
	}

	public void setExportRelationshipAttributes(String value)
			throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_EXPORT_RELATIONSHIP_ATTRIBUTES, value);
	}

	/**
	 * Returns the types-to-include setting as a list, read the same way as the attribute lists.
	 */
	public ArrayList<String> getTypesToInclude()
			throws drApplicationException, MatrixException {
		return getValueAsListOfString(ATTRIBUTE_NAME_DRL_TYPES_TO_INCLUDE);
	}

	public void setTypesToInclude(String value)
			throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_TYPES_TO_INCLUDE, value);
	}

	public drExportActivity getParentActivity() {
		return parentActivity;
	}

	public void setParentActivity(drExportActivity _parentActivity) {
		parentActivity = _parentActivity;
	}

	/**
	 * The cast holds for objects built here, because every constructor takes a
	 * drlToolsEnoviaObject as the context it passes to the base class.
	 */
	public drlToolsEnoviaObject drToolsEnoviaObject() {
		return (drlToolsEnoviaObject) drContext();
	}

	/**
	 * Leaves parentActivity null, so setParentActivity must be called before any code that needs
	 * the owning activity.
	 */
	public drExportTypeSettingsObject(drlToolsEnoviaObject drToolsEnoviaObject) {
		super(drToolsEnoviaObject);
	}

	public drExportTypeSettingsObject(drlToolsEnoviaObject drToolsEnoviaObject,
			drExportActivity parentActivity, String type, String name,
			String revision, String vault) throws MatrixException {
		super(drToolsEnoviaObject, type, name, revision, vault);
		this.parentActivity = parentActivity;
	}

	public drExportTypeSettingsObject(drlToolsEnoviaObject drToolsEnoviaObject,
			drExportActivity parentActivity, String objectID)
			throws MatrixException {
		super(drToolsEnoviaObject, objectID);
		this.parentActivity = parentActivity;
	}

	public drExportTypeSettingsObject(drlToolsEnoviaObject drToolsEnoviaObject,
			drExportActivity parentActivity,
			BusinessObjectWithSelect businessObjectWithSelect)
			throws MatrixException, drApplicationException {
		super(drToolsEnoviaObject, businessObjectWithSelect);
		this.parentActivity = parentActivity;
	}

	public drExportTypeSettingsObject(drlToolsEnoviaObject drToolsEnoviaObject,
			drExportActivity parentActivity, drBusinessObject drBusObj) {
		super(drToolsEnoviaObject, drBusObj);
		this.parentActivity = parentActivity;
	}

	/**
	 * Adds each configured attribute with its value taken from busObj. Only when the copy activity
	 * has target attributes does it also gather the entry's current name/value pairs into a map
	 * and pass that map to CopyValues. Example: with export attributes [A, B] and copy target C,
	 * the map holds A and B, and a returned C is added as a further value. The level argument is
	 * not read; the same exportObj is returned.
	 */
	protected drlExportObject createExportObject(int level, drBusinessObject busObj, drlExportObject exportObj) throws drApplicationException {
		try {
			for (String attributeName : this.getExportAttributes()) {
				exportObj.AddAttributeValue(attributeName, busObj.getValue(attributeName));
			}
			// Skips building the map and calling CopyValues when no target attributes are
			// configured.
			if(getCopyValuesActivityObject().getTargetAttributes().size()>0){
				HashMap<String,String> values=new HashMap<String,String>();
				// getAttributes may return null, in which case an empty map is passed to
				// CopyValues.
				if(exportObj.getAttributes()!=null){
					for(drlExportAttributeType exportAttributeType:exportObj.getAttributes()){
						values.put(exportAttributeType.getName(),exportAttributeType.getValue());						
					}
				}
				// busObj fills both the first and fourth business-object positions; the
				// relationship, to and from positions stay null for a business object export.
				HashMap<String,String> returnValues=getCopyValuesActivityObject().CopyValues(values, busObj, null,  busObj, null, null, null, null);
				// Returned values are added after the configured attributes, in the map's
				// iteration order.
				for(String attributeName:returnValues.keySet()){
					exportObj.AddAttributeValue(attributeName,returnValues.get(attributeName));
				}
			}
		} catch (MatrixException ex) {
			throw new drApplicationException(
					"Problem occured creating export object:" + ex.getMessage(),
					ex);
		}
		
		return exportObj;
	}
	

	/**
	 * Mirrors createExportObject for a relationship. Configured relationship attributes are read
	 * from relObj. The copy step then gets relObj with toObj in the sixth position and fromObj in
	 * the seventh, and every business-object position is null.
	 */
	protected drlExportRelationship createExportRelationship(int level, drRelationshipObject relObj, drBusinessObject fromObj, drBusinessObject toObj,drlExportRelationship exportRelationshipObj) throws drApplicationException {
		try {			
			// The relationship attribute list is read here, and values are taken from the
			// relationship.
			for (String attributeName : this.getExportRelationshipAttributes()) {
				exportRelationshipObj.AddAttributeValue(attributeName, relObj.getValue(attributeName));
			}
			
			if(getCopyValuesActivityObject().getTargetAttributes().size()>0){
				HashMap<String,String> values=new HashMap<String,String>();
				if(exportRelationshipObj.getAttributes()!=null){
					for(drlExportAttributeType exportAttributeType:exportRelationshipObj.getAttributes()){
						values.put(exportAttributeType.getName(),exportAttributeType.getValue());						
					}
				}
				HashMap<String,String> returnValues=getCopyValuesActivityObject().CopyValues(values, null, null,  null, relObj, toObj, fromObj, null);
				for(String attributeName:returnValues.keySet()){
					exportRelationshipObj.AddAttributeValue(attributeName,returnValues.get(attributeName));
				}
			}
			
		} catch (MatrixException ex) {
			// Uses the same message text as createExportObject, so only the wrapped cause tells
			// the two failures apart.
			throw new drApplicationException("Problem occured creating export object:" + ex.getMessage(), ex);
		}	
		return exportRelationshipObj;
	}

}
