/*
 * Represents one stored connection between two business objects as a Java object holding its ID,
 * type, name, both end objects, a direction and a lazily built cache of attribute values keyed by
 * name. The constructors fill these fields in different ways: by opening the relationship in the
 * database, from already selected data, or from maps and expand results. Reads go through getValue
 * and its typed variants, which check the cache first and then load attributes from the database.
 * Attribute writes through setValue only change the cache until Update sends changed values back
 * to the database and clears the cache. The direction tells which stored end sits on the database
 * from side, and getToObject and getFromObject use it to map source and target onto those ends.
 */
package com.valrevex.drv6tools.common;

import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.debug.drLogger;
import com.valrevex.drv6tools.drlToolsLoggingLevelEnum;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;

import org.apache.log4j.Logger;

public class drRelationshipObject {
	
	
	

	/**
	 * Direction seen from the source object. from means the source is the database from end and
	 * the target is the to end; to means the reverse. unknown means it has not been worked out
	 * yet, and getDirection resolves it on demand.
	 */
	public enum drRelationshipDirectionEnum
	{
		unknown(""),
		to("to"),
		from("from")
		;
		
	    /**
	     * Text matched by fromString; unknown's text is the empty string.
	     */
	    private String text;
	    
	    private drRelationshipDirectionEnum(String text) {
	        this.text = text;
	    }

	    public String getText() {
	        return this.text;
	    }
	    
	    /**
	     * Compares case-insensitively against each constant's text, so "TO" gives to. Null, an
	     * unmatched word and the empty string all give unknown.
	     */
	    public static drRelationshipDirectionEnum fromString(String text) {
	    	if (text != null) {
	    		for (drRelationshipDirectionEnum b : drRelationshipDirectionEnum.values()) {
	    			if (text.equalsIgnoreCase(b.text)) {
	    				return b;
	    			}
	    		}
	    	}
	    	return unknown;
	    }
	}
	
	//Source and Target are the connected objects independent of direction
	private String sourceObjectID;

	public String getSourceObjectID() {
		return sourceObjectID;
	}
	public void setSourceObjectID(String sourceObjectID) {
		this.sourceObjectID = sourceObjectID;
	}
	public String getTargetObjectID() {
		return targetObjectID;
	}
	public void setTargetObjectID(String targetObjectID) {
		this.targetObjectID = targetObjectID;
	}
	/**
	 * Database ID of the target end; getDirection compares it with the relationship's to end.
	 */
	private String targetObjectID;
	
	/**
	 * Set by each public constructor; unknown means getDirection works it out from the database
	 * when first asked.
	 */
	private drRelationshipDirectionEnum direction;
	
	
	protected final Logger log = drLogger.getLogger(this.getClass());

	/**
	 * Only an unknown value triggers a database read; a known direction is returned as stored. A
	 * MatrixException during the read is rethrown as drApplicationException with its message.
	 */
	public drRelationshipDirectionEnum getDirection() throws drApplicationException {
		if (direction == drRelationshipDirectionEnum.unknown) {
			Relationship relationship = getRelationship();
			
			String toObjectID;
			try {
				// The relationship must be open to read its ends and is closed straight after;
				// only the to end's ID is needed.
				relationship.open(drContext().context);
				toObjectID = relationship.getTo().getObjectId();
				relationship.close(drContext().context);
			
				// Example: if the to end is object B and targetObjectID is B, the source is on the
				// from side and direction becomes from; any other to end ID gives to.
				if (getTargetObjectID().equals(toObjectID)) {
					setDirection(drRelationshipDirectionEnum.from);
				}
				else {
					setDirection(drRelationshipDirectionEnum.to);
				}
			} catch (MatrixException e) {
				throw new drApplicationException("Problem occured calculating direction value of relatinship. Error: " + e.getMessage());
			}
		}
		return direction;
	}


	public void setDirection(drRelationshipDirectionEnum direction) {
		this.direction = direction;
	}
	
	/**
	 * Identity fields start as "" rather than null, so getTNR and the isEmpty checks work before
	 * they are filled.
	 */
	private String name = "";
	private String revision = "";
	private String type = "";
	private String objectID = "";
	private String vault = "";
	
	/**
	 * Decides whether the attribute cache is loaded from the database when it is first built; most
	 * constructors set it true once they hold an ID.
	 */
	private boolean exists = false;
    /**
     * Becomes true after getAttributeValues(boolean) has merged in the database values; the copy
     * constructor carries it over.
     */
    private boolean retrievedAttributes = false;
    
    /**
     * Database handle; given by some constructors, otherwise built from objectID by
     * getRelationship.
     */
    private Relationship relationship;
    private drBusinessObject drSourceBusinessObject;
    private drBusinessObject drTargetBusinessObject;
	
	
	public boolean isExists() {
		return exists;
	}
	public void setExists(boolean exists) {
		this.exists = exists;
	}
	public drBusinessObject getSourceBusinessObject() {
		return drSourceBusinessObject;
	}
	protected void setSourceBusinessObject(drBusinessObject sourceBusinessObject) {
		this.drSourceBusinessObject = sourceBusinessObject;
	}
	public drBusinessObject getTargetBusinessObject() {
		return drTargetBusinessObject;
	}
	protected void setTargetBusinessObject(drBusinessObject targetBusinessObject) {
		this.drTargetBusinessObject = targetBusinessObject;
	}
	/**
	 * Builds the handle from objectID on the first call and reuses it afterwards. With a null or
	 * empty objectID it returns null, so anything that opens, reads or removes through it needs an
	 * ID first.
	 */
	public Relationship getRelationship() {
		if (relationship == null) {
			if (getObjectID() != null && !getObjectID().isEmpty()) {
				relationship = new Relationship(getObjectID());
			}
		}
		return relationship;
	}
	protected void setRelationship(Relationship relationship) {
		this.relationship = relationship;
	}
	
	public boolean getRetrievedAttributes() {
		return this.retrievedAttributes;
	}
	public void setRetrievedAttributes(boolean value) {
		this.retrievedAttributes = value;
	}
    
    /**
     * Attribute cache keyed by exact name (a HashMap, so lookups are case-sensitive), null until
     * first use. It holds loaded values, the seeded type/name/id/objectid entries and values set
     * with setValue.
     */
    private HashMap<String, drAttributeValue> attributeValues;
	
    /**
     * The empty map is stored before loading because getAttributeValues(false) calls this method
     * many times; if the field were still null, each of those calls would start the load again.
     * When exists is false the cache just starts empty, so values set during construction are not
     * mixed with database values.
     */
    private HashMap<String, drAttributeValue> getAttributeValues() throws MatrixException
    {
    	if (attributeValues == null)
    	{
    		attributeValues = new HashMap<String, drAttributeValue>();
    		if (this.exists)
    		{
    			attributeValues = getAttributeValues(false);
    		}
    	}
    	return attributeValues;
    }

    public boolean getExists()
    {
    	return this.exists;
    }
    
	public String getObjectID() {
		return objectID;
	}
	protected void setObjectID(String objectID) {
		this.objectID = objectID;
	}
	public String getVault() {
		return vault;
	}
	
	public String getName()
	{
		return this.name;
	}
	protected void setName(String name)
	{
		this.name = name;
	}

	public String getRevision() {
		return revision;
	}
	public String getType()
	{
		return this.type;
	}
	public void setType(String type)
	{
		this.type = type;
	}
	/**
	 * Text of the form "type, name, revision", used in log and error messages.
	 */
	public String getTNR()
	{
		return this.getType() + ", " + getName() + ", " + getRevision();
	}

	/**
	 * Shared context that supplies the database session (its context field), MQL execution, the
	 * date format and relationship type definitions.
	 */
	public drContext drContext() {
		return _drContext;
	}
	protected void setDrContext(drContext context) {
		this._drContext = context;
	}
	private drContext _drContext;
	
	/**
	 * Sets only the context; the caller must fill identity, ends and direction itself.
	 */
	protected drRelationshipObject(drContext drContext) {
		_drContext = drContext;
	}



	/**
	 * Delegates to the five-argument ID constructor with direction unknown, so the direction is
	 * read from the database on the first getDirection call.
	 */
	public drRelationshipObject(drContext drContext, drRelationshipIDsOnly relationshipIDsOnly) throws MatrixException, drApplicationException {
		this(drContext, relationshipIDsOnly.getSourceID(), relationshipIDsOnly.getRelationshipID(), relationshipIDsOnly.getTargetID(), drRelationshipDirectionEnum.unknown);
	}
	
	
	public drRelationshipObject(drContext drContext, drRelationshipIDsOnly relationshipIDsOnly, drRelationshipDirectionEnum direction) throws MatrixException, drApplicationException {
		this(drContext, relationshipIDsOnly.getSourceID(), relationshipIDsOnly.getRelationshipID(), relationshipIDsOnly.getTargetID(), direction);
	}

	public drRelationshipObject(drContext drContext, String relationShipID) throws MatrixException
	{
		this(drContext, relationShipID,drRelationshipDirectionEnum.unknown);
	}
	
	/**
	 * Opens the relationship once to read type, name and both ends, then closes it. Here the
	 * source is always the database from end and the target the to end, so an unknown direction
	 * later resolves to from.
	 */
	public drRelationshipObject(drContext context, String relationShipID, drRelationshipDirectionEnum direction) throws MatrixException
	{
		this(context);
		
		this.relationship = new Relationship(relationShipID);
		this.objectID = relationShipID;
		this.relationship.open(drContext().context);
		this.type = relationship.getTypeName();
		this.name = relationship.getName();
		this.drSourceBusinessObject = new drBusinessObject( context, relationship.getFrom());
		this.sourceObjectID = this.drSourceBusinessObject.getObjectID();
		this.drTargetBusinessObject = new drBusinessObject( context, relationship.getTo());
		this.targetObjectID = this.drTargetBusinessObject.getObjectID();

		this.relationship.close(drContext().context);
		
		this.exists = true;
		this.direction = direction;
	}
	

	/**
	 * objectID is taken from relationship.getName(), the same value later stored as name. The
	 * direction is fixed to "from", as the source is the database "from" end.
	 */
	public drRelationshipObject(drContext context, Relationship relationship) throws MatrixException
	{
		this(context);
		
		this.relationship = relationship;
		this.objectID = relationship.getName();
		this.relationship.open(drContext().context);
		this.type = this.relationship.getTypeName();
		this.name = this.relationship.getName();
		this.drSourceBusinessObject = new drBusinessObject( context, this.relationship.getFrom());
		this.sourceObjectID = this.drSourceBusinessObject.getObjectID();
		this.drTargetBusinessObject = new drBusinessObject( context, this.relationship.getTo());
		this.targetObjectID = this.drTargetBusinessObject.getObjectID();
		
		this.relationship.close(drContext().context);

		this.exists = true;
		this.direction = drRelationshipDirectionEnum.from;
	}

			
	/**
	 * Wraps both end IDs as business objects without checking which one is the database from end.
	 * Only type and name come from the database, so direction stays as passed.
	 */
	public drRelationshipObject(	drContext context,
											String sourceObjectID,
				     				String relationShipID,
				     				String targetObjectID,
				     				drRelationshipDirectionEnum direction) throws MatrixException, drApplicationException
	{
		this(context);
		this.drSourceBusinessObject = new drBusinessObject( context, sourceObjectID);
		this.drTargetBusinessObject = new drBusinessObject( context, targetObjectID);
		this.objectID = relationShipID;
		this.relationship = new Relationship(relationShipID);
		this.sourceObjectID = sourceObjectID;
		this.targetObjectID = targetObjectID;
		// The open/close pair brackets the reads; the handle is kept for later use by
		// getDirection, getAttributeValues, Update and Delete.
		this.relationship.open(drContext().context);
		this.type = this.relationship.getTypeName();
		this.name = this.relationship.getName();
		this.relationship.close(drContext().context);
		
		this.exists = true;
		this.direction = direction;
	}

	/**
	 * typeName fills both type and name without touching the database.
	 */
	public drRelationshipObject(	drContext context,
										String typeName,
										String sourceObjectID,
				     				String relationShipID,
				     				String targetObjectID,
				     				drRelationshipDirectionEnum direction) throws MatrixException, drApplicationException
	{
		this(context);
		this.drSourceBusinessObject = new drBusinessObject( context, sourceObjectID);
		this.drTargetBusinessObject = new drBusinessObject( context, targetObjectID);
		this.objectID = relationShipID;
		this.sourceObjectID = sourceObjectID;
		this.targetObjectID = targetObjectID;
		this.type = typeName;
		this.name = typeName;
		// With an ID the object counts as existing, and the database is opened only when no
		// typeName was given. Example: typeName "" with an ID reads type and name from the
		// database; an ID of "" gives exists false, and getRelationship then returns null.
		if (objectID != null && !objectID.isEmpty()) {
			this.exists = true;
			if (type == null || type.isEmpty()) {
				this.relationship = new Relationship(relationShipID);
				this.relationship.open(drContext().context);
				this.type = this.relationship.getTypeName();
				this.name = this.relationship.getName();
				this.relationship.close(drContext().context);
			}
		}
		else {
			this.exists = false;
		}
		this.direction = direction;
	}


	
	/**
	 * Same as the ID-only constructor, but reuses the caller's source object, whose ID becomes
	 * sourceObjectID.
	 */
	public drRelationshipObject(	drContext context,
									drBusinessObject drSourceObject,
									String relationShipID,
									String targetObjectID,
									drRelationshipDirectionEnum direction) throws MatrixException, drApplicationException
	{
		this(context);
		this.drSourceBusinessObject = drSourceObject;
		this.drTargetBusinessObject = new drBusinessObject( context, targetObjectID);
		
		sourceObjectID = drSourceBusinessObject.getObjectID();
		this.targetObjectID = targetObjectID;
		this.objectID = relationShipID;
		this.relationship = new Relationship(relationShipID);
		this.relationship.open(drContext().context);
		this.type = this.relationship.getTypeName();
		this.name = this.relationship.getName();
		this.relationship.close(drContext().context);
		
		this.exists = true;
		this.direction = direction;
	}

	/**
	 * Builds from data that was already selected: the target comes from its select row, and the
	 * given relationship is kept as the handle.
	 */
	public drRelationshipObject(	drContext context,
									drBusinessObject drSourceObject,
									RelationshipWithSelect relationshipWithSelect,
									BusinessObjectWithSelect targetObjectWithSelect,
									drRelationshipDirectionEnum direction) throws MatrixException, drApplicationException
	{
		this(context);
		ArrayList<String> keys = new ArrayList<String>();
		
		drSourceBusinessObject = drSourceObject;
		sourceObjectID = drSourceBusinessObject.getObjectID();
		
		drTargetBusinessObject = new drBusinessObject(context, targetObjectWithSelect);
		targetObjectID = drTargetBusinessObject.getObjectID();
		
		relationship = relationshipWithSelect;
		objectID = relationshipWithSelect.getName();
		// Copying the select keys into a list lets both the type/name check and the setValue loop
		// below use them.
		for (String key : relationshipWithSelect.getSelectKeys())
		{
			keys.add(key);
		}

		// The database is not opened only when both "type" and "name" were selected.
		if (keys.contains("type") && keys.contains("name")) {
			this.type = relationshipWithSelect.getSelectData("type");
			this.name = relationshipWithSelect.getSelectData("name");
		}
		else {
			relationship.open(drContext().context);
			this.type = relationship.getTypeName();
			this.name = relationship.getName();
			relationship.close(drContext().context);
		}
		
		// Every selected key goes through setValue, so "id", "type" and "name" overwrite fields
		// and the other keys go into the cache. exists is still false at this point, so the cache
		// starts empty instead of loading from the database.
		for(String k : keys)
		{
			setValue(k, relationshipWithSelect.getSelectData(k));
		}
		
		this.exists = true;
		this.direction = direction;
	}
	
	/**
	 * sourceObjectID is set from drSourceObject, and the targetObjectID argument is kept
	 * separately. objectID stays "" unless the relationship map
	 * has an "id" key. In that case exists remains false, and relationshipHashMap's other keys
	 * land in the attribute cache.
	 */
	public drRelationshipObject(	drContext drContext,
									drBusinessObject drSourceObject, 
									String relationshipType,
									String targetObjectID,
									String direction,
									String expandLevel,
									HashMap<String, String> objectHashMap,
									HashMap<String, String> relationshipHashMap) throws drApplicationException
	{
		this(drContext);
		this.drSourceBusinessObject = drSourceObject;
		this.drTargetBusinessObject = new drBusinessObject(drContext, objectHashMap);
		this.targetObjectID = targetObjectID;
		this.sourceObjectID = drSourceBusinessObject.getObjectID();
		
		this.type = relationshipType;
		this.name = relationshipType;
		
		for (String attributeName : relationshipHashMap.keySet())
		{
			setValue(attributeName, relationshipHashMap.get(attributeName));
		}
		
		if (!this.getObjectID().isEmpty())
		{
			this.exists = true;
		}
		
		// Parsed by fromString, so an unmatched direction word gives unknown.
		this.direction = drRelationshipDirectionEnum.fromString(direction);
	}
	
	/**
	 * Builds from an expand result such as those made by getExpandRelationship. The target comes
	 * from the result's business object selectables, and type and ID from its relationship fields.
	 * exists is left false.
	 */
	public drRelationshipObject(drContext context, drBusinessObject sourceObject, drRelationshipInfo relationshipInfo) throws drApplicationException
	{
		this._drContext = context;
		
		this.drSourceBusinessObject = sourceObject;
		this.drTargetBusinessObject = new drBusinessObject(context, relationshipInfo.getBusObjectSelectables());
		// The expand word names the end the target is on; direction names the source's side, as
		// getDirection works it out from the database, so the two are swapped.
		drRelationshipDirectionEnum targetEnd = drRelationshipDirectionEnum.fromString(relationshipInfo.getToFrom());
		this.direction = targetEnd == drRelationshipDirectionEnum.to ? drRelationshipDirectionEnum.from
				: targetEnd == drRelationshipDirectionEnum.from ? drRelationshipDirectionEnum.to : targetEnd;
		
		this.sourceObjectID = sourceObject.getObjectID();
		this.targetObjectID = this.drTargetBusinessObject.getObjectID();
		type = relationshipInfo.getRelType();
		objectID = relationshipInfo.getRelId();
		// Because the map is fresh, setValue below never triggers a database load. Relationship
		// selectables named "id", "type" or "name" go through setValue and can overwrite the
		// fields set just above.
		attributeValues = new HashMap<String, drAttributeValue>();
		
		String name;
		String value;
		for (Map.Entry<String, String> relAttributes : relationshipInfo.getRelObjectSelectables().entrySet())
        {
			name = relAttributes.getKey();
			value = relAttributes.getValue();
			setValue(name, value);
        }
	}
	
	
	/**
	 * Takes identity, direction and flags from relationshipObj but new end objects. The handle and
	 * the attribute map are the same instances, so setValue on either object changes both caches.
	 */
	public drRelationshipObject(drContext drContext, drRelationshipObject relationshipObj, drBusinessObject sourceBusinessObject, drBusinessObject targetBusinessObject) {
		this(drContext);
		
		this.relationship = relationshipObj.relationship;
		this.objectID = relationshipObj.objectID;
		this.type = relationshipObj.type;
		this.name = relationshipObj.name;
		this.drSourceBusinessObject = sourceBusinessObject;
		this.sourceObjectID = sourceBusinessObject.getObjectID();
		this.drTargetBusinessObject = targetBusinessObject;
		this.targetObjectID = targetBusinessObject.getObjectID();
		this.exists = relationshipObj.exists;
		this.direction = relationshipObj.direction;
		this.attributeValues = relationshipObj.attributeValues;
		this.retrievedAttributes = relationshipObj.retrievedAttributes;
	}
	
	/**
	 * Returns the end object on the database to side: direction from gives the target, to gives
	 * the source, and anything else gives null. Example: target at the database to end gives
	 * direction from, so the target is returned.
	 */
	public drBusinessObject getToObject() throws drApplicationException {
		if (this.getDirection() == drRelationshipDirectionEnum.unknown) {
			//need to find out direction
			String toObjectID= this.getRelationship().getTo().getObjectId();
			if (this.getTargetObjectID().equals(toObjectID)) {
				this.setDirection(drRelationshipDirectionEnum.from);
			}
			else {
				this.setDirection(drRelationshipDirectionEnum.to);
			}
		}
		
		switch(this.getDirection()) {
		case from:
			return this.getTargetBusinessObject();
		case to:
			return this.getSourceBusinessObject();
		default:
			return null;
		}
	}
	
	/**
	 * Mirror of getToObject: direction from gives the source, to gives the target, anything else
	 * gives null.
	 */
	public drBusinessObject getFromObject() throws drApplicationException {
		if (this.getDirection() == drRelationshipDirectionEnum.unknown) {
			//need to find out direction
			String toObjectID= this.getRelationship().getTo().getObjectId();
			if (this.getTargetObjectID().equals(toObjectID)) {
				this.setDirection(drRelationshipDirectionEnum.from);
			}
			else {
				this.setDirection(drRelationshipDirectionEnum.to);
			}
		}

		switch(this.getDirection()) {
		case from:
			return this.getSourceBusinessObject();
		case to:
			return this.getTargetBusinessObject();
		default:
			return null;
		}
	}
	
	/**
	 * Concatenates the optional type description, the TNR, a dash rule, each cached attribute's
	 * text and then the optional end object details, with no line breaks between the pieces.
	 * Reading the cache can load attributes from the database when exists is true.
	 */
	public String getRelationshipToString(boolean includeBusinessTypeDetails, boolean includeSourceObjectDetails, boolean includeTargetObjectDetails) throws drApplicationException, MatrixException
    {
	   StringBuilder strBuilder = new StringBuilder();
	   
	   if (includeBusinessTypeDetails) 
	   {
		   strBuilder.append(getRelationshipType().getRelationshipTypeToString());
	   }
       
       strBuilder.append(getTNR());
       strBuilder.append("------------------------------------");
       
       for (drAttributeValue attribute : getAttributeValues().values())
       {
    	   strBuilder.append(attribute.toString());
       }
       
       if (includeSourceObjectDetails) 
	   {
    	   strBuilder.append("------------------------------------");
           strBuilder.append("Relationship Source Object Details");
    	   strBuilder.append(getSourceBusinessObject().getBusinessObjectToString(includeBusinessTypeDetails));
	   }
       
       if (includeTargetObjectDetails) 
	   {
    	   strBuilder.append("------------------------------------");
           strBuilder.append("Relationship Target Object Details");
    	   strBuilder.append(getTargetBusinessObject().getBusinessObjectToString(includeBusinessTypeDetails));
	   }

       strBuilder.append("");
    
       return strBuilder.toString();
    }
	
	/**
	 * Looked up by type name through the context.
	 */
	public drRelationshipType getRelationshipType() throws drApplicationException
    {
		return drContext().getRelationshipType(getType());
    }
	
	/**
	 * A cached value under the exact key wins. Otherwise the database is asked with "print
	 * connection <id> select <selectable> dump;" and the result string is returned without being
	 * cached.
	 */
	public String getValueUsingMQLSelectable(String mqlSelectable) throws drApplicationException
	{
		String mqlSelectStatement = "";
		
		try
		{
			if (this.getAttributeValues().containsKey(mqlSelectable))
			{
				return this.getAttributeValues().get(mqlSelectable).getValue();
			}
			
			mqlSelectStatement = "print connection " + this.getObjectID() + " select " + mqlSelectable + " dump;";
						
			return drContext().getResultFromMQLCommand(mqlSelectStatement);

		} catch (MatrixException e) {
			throw new drApplicationException("Problem occured getting selectable value. Selectable = " + mqlSelectable + " full mql statement = " + mqlSelectStatement + ": "+ e.getMessage(), e);
		}
	}
	
	/**
	 * Checks, in order: objectID, Name and Vault (any case) from fields, then the cache, then the
	 * database attributes if the type defines the name. An undefined name gives "" rather than an
	 * error.
	 */
	public String getValue(String attributeName) throws drApplicationException
	{
		if (attributeName.equalsIgnoreCase("objectID"))
		{
			return getObjectID();
		}

		if (attributeName.equalsIgnoreCase("Name"))
		{
			return getName();
		}
		
		if (attributeName.equalsIgnoreCase("Vault"))
		{
			return getVault();
		}

		try
		{
			// A cached value wins, including one set through setValue and not yet saved by Update.
			if (this.getAttributeValues().containsKey(attributeName))
			{
				drAttributeValue attributeValue = this.getAttributeValues().get(attributeName);
				return attributeValue.getValue();
			}

			// HasAttribute is true for any name when the type is empty, so in that case the load
			// below is always tried.
			if (HasAttribute(attributeName))
			{

				if (!this.getAttributeValues().containsKey(attributeName))
				{
					// Merges the database attributes into the cache without overwriting existing
					// entries; if the name is still absent afterwards, "" is returned.
					this.getAttributeValues(false);
				}
				
				drAttributeValue attributeValue = this.getAttributeValues().get(attributeName);
				
				if (attributeValue != null)
				{
					return attributeValue.getValue();
				}
				else
				{
					log.debug("Cannot get value from " + getTNR() + " as type " + getType() + " does not contain attribute value for " + attributeName);
					return "";
				}
			}
			else
			{
				// Goes to standard output through WriteLog rather than the logger.
				WriteLog("Cannot get value from " + getTNR() + " as type " + getType() + " does not contain attribute " + attributeName);
				return "";
			}
			
			
			
		} catch (MatrixException ex) {
			throw new drApplicationException("Problem occured getting value for attribute " + attributeName + ": "+ ex.getMessage());
		}
		
	}
	
	/**
	 * An empty value gives null instead of an error; other text is parsed with the context's date
	 * format, and a ParseException is passed on.
	 */
	public Date getValueAsDate(String attributeName) throws drApplicationException, ParseException
	{
		Date value = null;
		
		String valueAsString = getValue(attributeName);
		
		if (!valueAsString.isEmpty())
		{
			value = drContext().getDateFormat().parse(valueAsString);
		}
		
		return value;
	}
	
	public String getValueAsString(String attributeName) throws drApplicationException
	{
		return getValue(attributeName);
	}
	
	public ArrayList<String> getValueAsListOfString(String attributeName) throws drApplicationException
	{
		return getValueAsListOfString(attributeName, "\n");
	}
	
	/**
	 * The separator is a regular expression for String.split. An empty value gives an empty list
	 * rather than [""]; "a\nb" gives [a, b].
	 */
	public ArrayList<String> getValueAsListOfString(String attributeName, String seperator) throws drApplicationException
	{
		ArrayList<String> values = new ArrayList<String>();
		String value = getValue(attributeName);
		
		if (!value.isEmpty())
		{
			values.addAll(Arrays.asList(value.split(seperator)));
		}
		
		return values;
	}

	/**
	 * Integer.MIN_VALUE marks an empty value. Non-numeric text throws NumberFormatException, which
	 * is not wrapped.
	 */
	public int getValueAsInteger(String attributeName) throws drApplicationException
	{
		int value = Integer.MIN_VALUE;
		
		String valueAsString = getValue(attributeName);
		
		if (!valueAsString.isEmpty())
		{
			value = Integer.parseInt(valueAsString);
		}
		
		return value;
	}
	
	/**
	 * Boolean.parseBoolean gives true only for "true" in any case; an empty value and any other
	 * text give false.
	 */
	public boolean getValueAsBoolean(String attributeName) throws drApplicationException
    {
		boolean value = false;
		
		String valueAsString = getValue(attributeName);
		
		if (!valueAsString.isEmpty())
		{
			value = Boolean.parseBoolean(valueAsString);
		}
		
		return value;
    }
	
	public HashMap<String, String> getValueAsHashMap(String attributeName) throws drApplicationException
	{
		return getValueAsHashMap(attributeName, "=");
	}
	
	/**
	 * Lines are always split on newline, and the separator then splits each line. The key is
	 * trimmed but the value is not: "a = 1\nb=2" with "=" gives {a=" 1", b="2"}. "k=v=w" keeps
	 * only "v". A line without the separator makes get(1) fail, which is rethrown as
	 * drApplicationException.
	 */
	public HashMap<String, String> getValueAsHashMap(String attributeName, String seperator) throws drApplicationException
	{
		String key = null;
		String value = null;
		HashMap<String, String> valuesAsHashMap = new HashMap<String, String>();
		
		ArrayList<String> valuesAsList = getValueAsListOfString(attributeName);
		
		for (String strLine : valuesAsList)
		{
				if (!strLine.isEmpty())
				{
					try
					{
						ArrayList<String> arrayItem = new ArrayList<String>(Arrays.asList(strLine.split(seperator)));
						key = arrayItem.get(0);
						key = key.trim();
						value = arrayItem.get(1);
						
						// A repeated key keeps its first value instead of stopping the run.
						if (valuesAsHashMap.containsKey(key) == false)
						{
							valuesAsHashMap.put(key, value);
						}
						else
						{
							//add warning that key already exists.
							WriteLog("Sorted List already contains Key " + key + " on attribute " + attributeName + " for object " + getTNR());
						}
						
					}
					catch (Exception e)
					{
						throw new drApplicationException("Problem adding " + strLine + 
								" to dictionary  " + getTNR() + 
								",  Key = " + key +
								" Value = " + value +
								": " + e.getMessage(), e);
					}
				}
		}
		
		return valuesAsHashMap;
	}

	public void setValue(String attributeName, boolean value) throws drApplicationException
    {
		setValue(attributeName, Boolean.toString(value));
    }

	public void setValue(String attributeName, int value) throws drApplicationException
    {
		setValue(attributeName, Integer.toString(value));
    }
	
	/**
	 * A null date is stored as "", so the cached entry is emptied rather than removed.
	 */
	public void setValue(String attributeName, Date value) throws drApplicationException
	{
		String valueAsString = "";
		
		if (value != null) {
			valueAsString = drContext().getDateFormat().format(value);
		}
		
		setValue(attributeName, valueAsString);
	}

	
	/**
	 * Null becomes "". "id", "type" and "name" (any case) set fields directly and never reach the
	 * cache. For other names an existing entry is updated in place, and an absent or null entry is
	 * replaced by a new drAttributeValue. The cache access may first load from the database when
	 * exists is true and the cache is not built yet.
	 */
	public void setValue(String attributeName, String value) throws drApplicationException
    {
		if (value == null) {
			value = "";
		}
		
		if (attributeName.equalsIgnoreCase("id")) {
			this.objectID = value;
		}
		else if (attributeName.equalsIgnoreCase("type")) {
			this.type = value;
		}
		else if (attributeName.equalsIgnoreCase("name")) {
			this.name = value;
		}
		else
		{
	
			try {
				if (this.getAttributeValues().containsKey(attributeName))
				{
					drAttributeValue attributeValue = this.getAttributeValues().get(attributeName);
					
					if (attributeValue != null)
					{
						attributeValue.setValue(value);
					}
					else 
					{
						this.getAttributeValues().put(attributeName, new drAttributeValue(attributeName, value));
					}
				}
				else
				{
					this.getAttributeValues().put(attributeName, new drAttributeValue(attributeName, value));
				}
			} catch (MatrixException ex) {
				throw new drApplicationException("Problem occured setting value " + attributeName + " to " + value + ": "+ ex.getMessage(), ex);
			}
		}
    }
	
	/**
	 * With a type, the answer comes from that type's definition in the context; with an empty
	 * type, any name counts as present.
	 */
	public boolean HasAttribute(String strAttributeName) throws drApplicationException
	{
		if (!this.getType().isEmpty())
		{
			drRelationshipType relationshipType = drContext().getRelationshipType(this.getType());
			return relationshipType.HasAttribute(strAttributeName);
		}
		else
		{
			return true;
		}
		
	}
	
	/**
	 * Never requests all attributes, and joins repeated fields with a comma.
	 */
	public HashMap<String, String> getInfo(ArrayList<String> attributes, ArrayList<String> selectables) throws drApplicationException, MatrixException
	{
		return getInfo(false, attributes, selectables, ",");
	}
	
	public HashMap<String, String> getInfo(boolean retrieveAllAttributes) throws drApplicationException, MatrixException
	{
		return getInfo(retrieveAllAttributes, new ArrayList<String>(), new ArrayList<String>(), ",");
	}
	
	/**
	 * The retrieveAllAttributes flag is forwarded here; the overload taking lists always passes
	 * false.
	 */
	public HashMap<String, String> getInfo(boolean retrieveAllAttributes, ArrayList<String> attributes, ArrayList<String> selectables, String multiValueSeperator) throws drApplicationException, MatrixException
	{
		// The context builds the select clause from the type and the lists; the string overload
		// runs and parses it.
		String selectStmt = drContext().createRelationshipSelectStatement(getType(), retrieveAllAttributes, attributes, selectables);
		return getInfo(selectStmt, multiValueSeperator);
	}
	
	public HashMap<String, String> getInfo(String selectStmt, String multiValueSeperator) throws drApplicationException, MatrixException
	{
		HashMap<String, String> info = new HashMap<String, String>();
		// A field line is four spaces, a name, " =", then either the end of the line or a space
		// and a value; any other line continues the previous value.
		String pattern = "    (.*) =(?:$| (.*))";
		String attributePattern = "attribute\\[(.*)\\]";
		String mqlCommand = "print connection " + getObjectID() + selectStmt;
		ArrayList<String> resultFromMQLCommandAsList = drContext().getResultFromMQLCommandAsList(mqlCommand);
		
		String value = "";
    	String name = "";
    	boolean isAnAttribute = false;
    	ArrayList<String> lineValues;

		
		// Starts at index 1, so the first output line is skipped.
		for (int lineCount = 1; lineCount < resultFromMQLCommandAsList.size(); lineCount++)
		{
			String line = resultFromMQLCommandAsList.get(lineCount);
			
			if (Pattern.matches(pattern, line))
      	  	{
				// The previous field is saved before a new one starts. A repeated name is joined
				// with multiValueSeperator: two "from.id" lines with "," give "id1,id2".
				if (name != null && !name.isEmpty ())
				{
					if (info.containsKey(name))
					{
						value = info.get(name) + multiValueSeperator + value;
					}
					info.put(name, value);
				}
				
				value = "";
				name = "";
				isAnAttribute = false;
				lineValues = new ArrayList<String>();
	    		// Splits on " = "; the first piece is the name and the remaining pieces are
	    		// concatenated into the value.
	    		lineValues.addAll(Arrays.asList(line.split(" \\= ")));
	    		name = lineValues.get(0);
	    		name = name.trim();
	    		
	    		// strip "attribute[...]" down to the attribute name
	    		if (Pattern.matches(attributePattern, name))
	    		{
	    			// "attribute[" is 10 characters, so this drops it and the closing bracket:
	    			// "attribute[Weight]" becomes "Weight".
	    			name = name.substring(10, name.length() - 1);
	    			isAnAttribute = true;
	    		}
	    		
	    		String seperator = "";
	
	    		for (int i = 1; i< lineValues.size(); i++)
	    		{	
	    			value += seperator + lineValues.get(i);
	    		}
	    		
	    		// A non-basic, non-attribute value that already contains the separator is quoted,
	    		// so it stays apart from values joined by repeats.
	    		if (value.contains(multiValueSeperator) && !drUsefulFunctions.isBasic(name) && !isAnAttribute)
	    		{
	    			value = "\"" + value + "\"";
	    		}
      	  	}
			else
			{
				// A line that does not match the field pattern is part of a multi-line value and
				// is appended after a newline.
				value += "\n" + line;
			}
		}
		
		// The last field has no following field line to trigger saving, so it is saved after the
		// loop.
		if (name != null && !name.isEmpty ())
		{
			if (info.containsKey(name))
			{
				value = info.get(name) + multiValueSeperator + value;
			}
			info.put(name, value);
		}
		
		
		return info;
	}
	
	/**
	 * With clearSavedValues true, the cache is dropped first, so unsaved setValue changes are
	 * lost; with false, they keep priority over database values.
	 */
	public HashMap<String, drAttributeValue> getAttributeValues(boolean clearSavedValues) throws MatrixException
	{
		Attribute mxAttribute;
		if (clearSavedValues)
		{
			attributeValues = new HashMap<String, drAttributeValue>();
		}
		
		// Seeds the identity entries from the current fields unless they are already cached, with
		// the same false flag used for loaded database values.
		if (!getAttributeValues().containsKey("type")) 
		{
			getAttributeValues().put("type", new drAttributeValue("type", getType(), false));
		}
		    
		if (!getAttributeValues().containsKey("name")) 
		{
			getAttributeValues().put("name", new drAttributeValue("name", getName(), false));
		}
		    
		if (!getAttributeValues().containsKey("id")) 
		{
			getAttributeValues().put("id", new drAttributeValue("id", getObjectID(), false));
		}
		    
		if (!getAttributeValues().containsKey("objectid")) 
		{
			getAttributeValues().put("objectid", new drAttributeValue("objectid", getObjectID(), false));
		}
		   
		// Database attributes are added only for names not already cached. Without a handle (empty
		// objectID), only the seeded entries are present.
		if (getRelationship() != null) {
			AttributeList mxAttributeList = getRelationship().getAttributeValues(drContext().context, true);
		
			for (Object mxAttributeObj : mxAttributeList)
		    {
		    	mxAttribute = (Attribute)mxAttributeObj;
		    	if (!getAttributeValues().containsKey(mxAttribute.getName())) 
		        {
		    		getAttributeValues().put(mxAttribute.getName(), new drAttributeValue(mxAttribute.getName(), mxAttribute.getValue(), false));
		        }
		    }
		}
	    this.retrievedAttributes = true;

	    return getAttributeValues();
	}
	
	/**
	 * A null or empty list, or one containing "*", places no limit on that check; an entry is kept
	 * only if it passes both checks. The business type is the "type" value that
	 * getExpandRelationship stores on each entry.
	 */
	public ArrayList<drRelationshipInfo> getExpandRelationship(boolean fromCurrentObject, ArrayList<String> relationshipTypes, ArrayList<String> businessTypes) throws drApplicationException
	{
		ArrayList<drRelationshipInfo> expandRelationship = getExpandRelationship(fromCurrentObject);
		
		ArrayList<drRelationshipInfo> filteredExpandRelationship = new ArrayList<drRelationshipInfo> ();
		
		for (drRelationshipInfo relationshipInfo : expandRelationship)
		{
			boolean add = true;
			
			if (relationshipTypes != null && !relationshipTypes.isEmpty())
			{
				if (!relationshipTypes.contains("*") && !relationshipTypes.contains(relationshipInfo.getRelType())) 
				{
					add = false;
				}
			}
			
			if (businessTypes != null && !businessTypes.isEmpty())
			{
				String businessObjectType = relationshipInfo.getBusAttributeValue("type");
				if (!businessTypes.contains("*") && !businessTypes.contains(businessObjectType))
				{
					add = false;
				}
			}
			
			if (add)
			{
				filteredExpandRelationship.add(relationshipInfo);
			}
		}
		
		return filteredExpandRelationship;
	}
	
	/**
	 * Lists the connections on this relationship's from side (fromCurrentObject true) or to side,
	 * each with its ID, type and the ID and type of the object at its to end.
	 */
	public ArrayList<drRelationshipInfo> getExpandRelationship(boolean fromCurrentObject) throws drApplicationException
	{
		ArrayList<drRelationshipInfo> relationshipInfoList = new ArrayList<drRelationshipInfo>();
		
		StringBuilder mqlCommand = new StringBuilder();
		mqlCommand.append("print connection ");
		mqlCommand.append(getObjectID());
		mqlCommand.append(" select ");
		
		String toFrom;
		
		if (fromCurrentObject)
		{
			mqlCommand.append("frommid.id frommid.type frommid.to.id frommid.to.type dump |");
			toFrom = "to";
		}
		else
		{
			// The same four fields are selected as in the other branch, matching the parsing below.
			mqlCommand.append("tomid.id tomid.type tomid.to.id tomid.to.type dump |");
			toFrom = "from";
		}
		
		ArrayList<String> mqlResult;
		
		try {
			// The output is split on "|" into one flat list of values.
			mqlResult = drContext().getResultFromMQLCommandAsList(mqlCommand.toString(), "\\|", false);
		} catch (MatrixException ex) 
		{
			throw new drApplicationException("Problem occured expanding relationship using mql command " + mqlCommand.toString() + ". Error: "+ ex.getMessage(), ex);
		}
		
		if (mqlResult != null && mqlResult.size() > 0)
		{
			// The list is read as four equal blocks: all IDs, then all types, then all object IDs,
			// then all object types. Example: 8 values give 2 results, the first using indexes 0,
			// 2, 4 and 6.
			int resultCount = mqlResult.size()/4;
			
			for (int i = 0; i < resultCount; i++ )
			{
				String relId = mqlResult.get(i);
				String relType = mqlResult.get(i + resultCount);
				String objectId = mqlResult.get(i + 2*resultCount);
				String objectType = mqlResult.get(i + 3*resultCount);
				
				// toFrom is "to" for the from side and "from" for the to side; the first argument
				// is always the literal "1".
				drRelationshipInfo relationshipInfo = new drRelationshipInfo("1", toFrom, relId, relType, objectId);
				
				relationshipInfo.putBusAttribute("id", objectId);
				relationshipInfo.putBusAttribute("type", objectType);
				
				relationshipInfoList.add(relationshipInfo);
			}
		}
		
		return relationshipInfoList;
	}
	
	/**
	 * Plain messages default to the DEBUG level.
	 */
	public void WriteLog(String strText)
    {
		WriteLog(strText, null, drlToolsLoggingLevelEnum.DEBUG);
    }
	
	/**
	 * Messages that come with an exception default to the ERROR level.
	 */
	public void WriteLog(String strText, Exception ex)
    {
		WriteLog(strText, ex, drlToolsLoggingLevelEnum.ERROR);
    }
	
	public void WriteLog(String strText, drlToolsLoggingLevelEnum level)
    {
    	WriteLog(strText, null, level);
    }
	
	/**
	 * Prints to standard output, not the logger. With an exception, a second line repeats the text
	 * followed by the exception.
	 */
	public void WriteLog(String strText, Exception ex, drlToolsLoggingLevelEnum level)
    {
		System.out.println(level.toString() + ":" + strText);
		
		if (ex != null) 
		{
			System.out.println(level.toString() + ":" + strText + " " + ex.toString());
		}
    }
	
	/**
	 * Writes only values marked as updated that the type defines. Identity and date keys are never
	 * written. Any write goes through getRelationship(). The cache is cleared afterwards even when
	 * nothing was written.
	 */
	public void Update() throws drApplicationException, MatrixException
	{
		// Fetched before anything is written, so an unknown type fails before any change is made.
		drRelationshipType relationshipType = getRelationshipType();
    	
        AttributeList attributes = new AttributeList();
        
        for (drAttributeValue attributeValue : getAttributeValues().values())
        {
        	if (attributeValue.isUpdated() && HasAttribute(attributeValue.getName()))
        	{
        		drAttributeType attributeDefinition = relationshipType.getAttributesDictionary().get(attributeValue.getName());
        		String value = attributeValue.getValue();
        		String key = attributeValue.getName();
        		
        		{
        			
        			// Identity and date keys are skipped even when they are marked updated.
        			if (key.equalsIgnoreCase("id") || 
        				key.equalsIgnoreCase("objectID") || 
        				key.equalsIgnoreCase("Name") || 
        				key.equalsIgnoreCase("Created") || 
        				key.equalsIgnoreCase("Originated") || 
        				key.equalsIgnoreCase("Modified"))
        			{
        				continue;
        			}
        			
        			if (HasAttribute(attributeValue.getName()))
        			{
            			AttributeType attributeType = new AttributeType(key);
            			Attribute attribute = new Attribute(attributeType, value);
                		attributes.add(attribute);
        			}
        			else 
        			{
        				log.debug("Object " +  getTNR() + " does not contain attribute " + key);
        			}
        		}
        	}
        }
        
        // An empty list makes no database call.
        if (!attributes.isEmpty()) 
        {
        	getRelationship().setAttributes(drContext().context, attributes);
        }
        
        // clear() leaves an empty, non-null map, so the lazy load does not run again; getValue
        // still reloads a defined attribute through its HasAttribute path.
        getAttributeValues().clear();
        
        log.debug("Saved " + getTNR());
	}
	
	/**
	 * Removes the stored relationship through the handle; a MatrixException is rethrown with only
	 * its message.
	 */
	public void Delete() throws drApplicationException
	{
		try {
			getRelationship().remove(drContext().context);
		} catch (MatrixException ex) {
			throw new drApplicationException("Delete failed: "+ ex.getMessage());
		}
	}
		
	public void copyAttributeValues(drRelationshipObject relationshipToCopyValuesFrom) throws drApplicationException
	{
		copyAttributeValues(relationshipToCopyValuesFrom, null);
	}
	
	/**
	 * Iterates the source relationship's type definition, not this object's. A null or empty list
	 * copies every defined attribute; otherwise only the named ones are copied. Reading from the
	 * source may load its attributes from the database, and the values land only in this cache
	 * until Update.
	 */
	public void copyAttributeValues(drRelationshipObject relationshipToCopyValuesFrom, ArrayList<String> attributesToCopy) throws drApplicationException
	{
		if (attributesToCopy == null)
		{
			attributesToCopy = new ArrayList<String>();
		}
		
		drRelationshipType relationshipType = relationshipToCopyValuesFrom.getRelationshipType();
		String attributeName;
		
		for(drAttributeType attributeType :relationshipType.getAttributes())
		{
			attributeName = attributeType.getName();
			
			if (attributesToCopy.isEmpty() || attributesToCopy.contains(attributeName))
			{
				setValue(attributeName, relationshipToCopyValuesFrom.getValue(attributeName));
			}
		}
	}

	
    @Override
    public String toString() {
    	try
    	{
    		StringBuilder str = new StringBuilder();
    		str.append(getObjectID());
    		str.append(" Source:");
    		str.append(getSourceObjectID());
    		str.append(" Target:");
    		str.append(getTargetObjectID());
    		str.append(" Direction:");
    		str.append(getDirection().toString());
    		return str.toString();
    	}
    	catch (Exception e){
    		return super.toString();
    	}
    }
}
