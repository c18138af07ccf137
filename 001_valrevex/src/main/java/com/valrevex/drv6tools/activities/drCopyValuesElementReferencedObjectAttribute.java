/*
 * Works out a copy-values element's value in two steps. First it reads a name from one object
 * picked by getSource(), using this element's own value as the attribute to read. Then it opens
 * the object with the configured referenced type, that name and the configured referenced
 * revision, and returns the configured attribute from it. The three referenced-object settings are
 * stored as attributes of this element through setValue and getValue. A lookup source returns its
 * lookup value directly, a file source yields an empty string, and a missing referenced object
 * also gives an empty string.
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

public class drCopyValuesElementReferencedObjectAttribute extends
		drCopyValuesElementObject {

  public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.CopyValuesElementReferencedObjectAttribute");
  public static String ATTRIBUTE_NAME_DRL_REFERENCED_OBJECT_TYPE = drConstants.getValue("drV6Tools.attribute.drlReferencedObjectType");
  public static String ATTRIBUTE_NAME_DRL_REFERENCED_OBJECT_REVISION = drConstants.getValue("drV6Tools.attribute.drlReferencedObjectRevision");
  public static String ATTRIBUTE_NAME_DRL_REFERENCED_OBJECT_ATTRIBUTE = drConstants.getValue("drV6Tools.attribute.drlReferencedObjectAttribute");

	/**
	 * Narrows the shared context to the tools type; the cast throws ClassCastException if
	 * drContext() returns some other drContext implementation.
	 */
	public drlToolsEnoviaObject drToolsEnoviaObject() {
		return (drlToolsEnoviaObject)drContext();
	}
	
	public drCopyValuesElementReferencedObjectAttribute(
			drlToolsEnoviaObject drToolsEnoviaObject) {
		super(drToolsEnoviaObject);
	}

	public drCopyValuesElementReferencedObjectAttribute(
			drlToolsEnoviaObject drToolsEnoviaObject,
			drCopyValuesActivity parentActivity,
			drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute,
			String type, String name, String revision, String vault)
			throws MatrixException {
		super(drToolsEnoviaObject, parentActivity,
				drParentCopyValuesTargetAttribute, type, name, revision, vault);
	}

	public drCopyValuesElementReferencedObjectAttribute(
			drlToolsEnoviaObject drToolsEnoviaObject,
			drCopyValuesActivity parentActivity,
			drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute,
			String objectID) throws MatrixException {
		super(drToolsEnoviaObject, parentActivity,
				drParentCopyValuesTargetAttribute, objectID);
	}

	public drCopyValuesElementReferencedObjectAttribute(
			drlToolsEnoviaObject drToolsEnoviaObject,
			drCopyValuesActivity parentActivity,
			drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute,
			BusinessObjectWithSelect businessObjectWithSelect)
			throws MatrixException, drApplicationException {
		super(drToolsEnoviaObject, parentActivity,
				drParentCopyValuesTargetAttribute, businessObjectWithSelect);
	}

	public drCopyValuesElementReferencedObjectAttribute(
			drlToolsEnoviaObject drToolsEnoviaObject,
			drCopyValuesActivity parentActivity,
			drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute,
			drBusinessObject drBusObj) {
		super(drToolsEnoviaObject, parentActivity,
				drParentCopyValuesTargetAttribute, drBusObj);
	}	
	
	/**
	 * The referenced type, revision and attribute are attributes on this element's own business
	 * object, named by the constants above, so changing them changes the element's stored
	 * configuration.
	 */
	public void setReferencedObjectType(String value)
			throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_REFERENCED_OBJECT_TYPE, value);
	}

	public String getReferencedObjectType() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_REFERENCED_OBJECT_TYPE);
	}
	
	public void setReferencedObjectRevision(String value)
			throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_REFERENCED_OBJECT_REVISION, value);
	}

	public String getReferencedObjectRevision() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_REFERENCED_OBJECT_REVISION);
	}
	
	public void setReferencedObjectAttribute(String value)
			throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_REFERENCED_OBJECT_ATTRIBUTE, value);
	}

	public String getReferencedObjectAttribute() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_REFERENCED_OBJECT_ATTRIBUTE);
	}
	
	

	/**
	 * Only the object chosen by getSource() is used; every other argument may be null. getValue()
	 * with no argument is the name of the attribute read from the chosen object, and that
	 * attribute's content becomes the name of the referenced object.
	 */
	public String calculateValue(drBusinessObject sourceObject,
			drBusinessObject parentObject, drBusinessObject currentObject,
			drRelationshipObject relationship, drBusinessObject toObject,
			drBusinessObject fromObject, drBusinessObject.drFile fileObj,
			  HashMap<String,String> internalValues
			) throws drApplicationException {
    // Stays empty for the lookup and file sources, so the referenced-object step below is skipped
    // and value is returned as those branches set it.
    String referencedObjectName = "";
    
		String value = "";
		
		switch (getSource())
		{
			// Every object-based source except relationship and user fails fast with a message
			// naming this element when its object is null.
			case object:
				if ( currentObject == null )
					throw new drApplicationException("Current Object is null. Please check configuration of " + getTNR());		  	
		  	referencedObjectName = currentObject.getValue(getValue());
		  	break;	
			case from:
				if ( fromObject == null )
					throw new drApplicationException("From Object is null. Please check configuration of " + getTNR());		  	
		  	referencedObjectName = fromObject.getValue(getValue());
		  	break;	
			case to:
				if ( toObject == null )
					throw new drApplicationException("To Object is null. Please check configuration of " + getTNR());		  	
		  	referencedObjectName = toObject.getValue(getValue());
		  	break;	
			case parent:
				if ( parentObject == null )
					throw new drApplicationException("Parent Object is null. Please check configuration of " + getTNR());		  	
		  	referencedObjectName = parentObject.getValue(getValue());
		  	break;
			// There is no null check here; a null relationship raises NullPointerException, and
			// the catch below wraps it, like any other failure, into drApplicationException.
			case relationship:
		  	try
		  	{
		  		referencedObjectName = relationship.getValue(getValue());
		  	}
		  	catch(Exception e)
		  	{
		  		throw new drApplicationException("Problem occured getting value from relationship: " + e.getMessage(),e);
		  	}
		  	break;	
			// Reads from the business object of the user running the context, so the result can
			// differ between users for the same configuration.
			case user:
				drBusinessObject drCurrentUser = drContext().getCurrentUserBusinessObject(); 
		  	referencedObjectName = drCurrentUser.getValue(getValue());
		  	break;
			case source:
				if ( sourceObject == null )
					throw new drApplicationException("Source Object is null. Please check configuration of " + getTNR());		  	
		  	referencedObjectName = sourceObject.getValue(getValue());
		  	break;
		  // Unlike the other sources, the lookup result is the final value and is never used as an
		  // object name.
		  case lookup:
		  	value = drContext().getLookupValue(getValue());
		  	break;
		  case file:
		  	value = "";
		  	log.debug("'File' is not a suitable copy values source for " + getTNR());
		  	break;
		  // Any source constant not listed above throws rather than returning an empty value.
		  default:
		  	throw new drApplicationException("Not implemented yet");
		}
		
		// Example: with source from, and the from object's configured attribute holding P-100, the
		// object (referenced type, P-100, referenced revision) is opened and its referenced
		// attribute is returned.
		if ( !referencedObjectName.isEmpty() ) 	
    	try
    	{
	    	// The vault is passed as an empty string, so only type, name and revision identify the
	    	// referenced object.
	    	drBusinessObject drReferencedObj = new drBusinessObject(
	    		drContext(), getReferencedObjectType(),
	    		referencedObjectName, getReferencedObjectRevision(),"");
		    // A missing object is not an error here; value stays empty and only a debug line is
		    // written.
		    if ( drReferencedObj.getExists() )
		    	value = drReferencedObj.getValue(getReferencedObjectAttribute());
		    else
		    	log.debug("Referenced object " + getReferencedObjectType() + ", " + referencedObjectName + ", " + getReferencedObjectRevision() + " does not exist, skipping");		    		    			    	
			}
			catch(MatrixException e)
			{
				// A MatrixException is logged at debug level and not rethrown, so callers get an
				// empty value instead of an exception.
				log.debug("Problem occured getting referenced object",e);			
			}
		
		return value;
	}

}
