/*
 * Builds a new business object from the values stored on this setting object, and copies related
 * structure onto it. createObject first resolves the type, revision and policy through parseText
 * and works out a name. It then reuses an existing object with that identity, clones the current
 * object, or creates a fresh one, and copies values inside a transaction that it commits only if
 * it started it. After the commit it copies dependant objects found by an expand query, links the
 * new object to the current object, copies chosen relationships, and runs this setting's own
 * activities. Dependant objects are handled by other settings reached through this setting's
 * relationship objects, so the process recurses down the expand result. The helper objects are
 * built on first use and then kept in fields.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.cache.drCache;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drAttributeType;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drBusinessType;
import com.valrevex.drv6tools.common.drRelationshipInfo;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.common.drRelationshipType;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.drToolsRunOnObjects;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

/**
 * Each instance stores the create-object activity that owns it. The related relationship objects
 * are read from the database once and then reused for the life of the instance.
 */
public class drCreateObjectSetting extends drBusinessObject
{
	/**
	 * Passed on to every relationship object built in getCreateObjectRelationships, so dependant
	 * settings share the same owning activity.
	 */
	private drCreateObjectActivity parentActivity;
	/**
	 * Stays null until getCreateObjectRelationships first runs. After that the cached list is
	 * returned and never re-read.
	 */
	private drCreateObjectRelationshipObjects createObjectRelationships;
	private drCopyValuesActivity copyValuesActivityObject;
	private drToolsActivityObject thisObjectAsActivity;
	private drSequenceNumberActivity sequenceNumberActivity;

	/**
	 * Code-side type key, read from drConstants when the class loads. It is turned into the
	 * external type name when searching for related settings, and it also appears in log messages.
	 */
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants
			.getValue("drV6Tools.type.CreateObjectSetting");

	// Attribute names
	public static String ATTRIBUTE_NAME_DRL_POLICY = drConstants
			.getValue("drV6Tools.attribute.drlPolicy");
	public static String ATTRIBUTE_NAME_DRL_OBJECT_GENERATOR_NAME = drConstants
			.getValue("drV6Tools.attribute.drlObjectGeneratorName");
	public static String ATTRIBUTE_NAME_DRL_NUMBER_GENERATOR_NAME = drConstants
			.getValue("drV6Tools.attribute.drlNumberGeneratorName");
	public static String ATTRIBUTE_NAME_DRL_TYPE_NAME = drConstants
			.getValue("drV6Tools.attribute.drlTypeName");
	public static String ATTRIBUTE_NAME_DRL_OBJECT_NAME = drConstants
			.getValue("drV6Tools.attribute.drlObjectName");
	public static String ATTRIBUTE_NAME_DRL_OBJECT_REVISION = drConstants
			.getValue("drV6Tools.attribute.drlObjectRevision");
	public static String ATTRIBUTE_NAME_DRL_DISABLE_TRIGGERS = drConstants
			.getValue("drV6Tools.attribute.drlDisableTriggers");
	public static String ATTRIBUTE_NAME_DRL_CLONE = drConstants
			.getValue("drV6Tools.attribute.drlClone");
	public static String ATTRIBUTE_NAME_DRL_USING_COMMON_DOCUMENT_MODEL = drConstants
			.getValue("drV6Tools.attribute.drlUsingCommonDocumentModel");

	/**
	 * The next six attributes control linking the new object to the current object, copying the
	 * current object's relationships, and the expand query for dependant objects.
	 */
	public static String ATTRIBUTE_NAME_DRL_RELATIONSHIP_TO_SOURCE_OBJECT = drConstants
			.getValue("drV6Tools.attribute.drlRelationshipToSourceObject");
	public static String ATTRIBUTE_NAME_DRL_RELATIONSHIP_IS_FROM_SOURCE_OBJECT = drConstants
			.getValue("drV6Tools.attribute.drlRelationshipIsFromSourceObject");
	public static String ATTRIBUTE_NAME_DRL_RELATIONSHIP_TO_SOURCE_OBJECT_BY_TYPE = drConstants
			.getValue("drV6Tools.attribute.drlRelationshipToSourceObjectByType");
	public static String ATTRIBUTE_NAME_DRL_RELATIONSHIPS_TO_INCLUDE = drConstants
			.getValue("drV6Tools.attribute.drlRelationshipsToInclude");
	public static String ATTRIBUTE_NAME_DRL_EXPAND_STATEMENT_CONDITIONS = drConstants
			.getValue("drV6Tools.attribute.drlExpandStatementConditions");
	public static String ATTRIBUTE_NAME_DRL_EXPORT_EXPAND_RESULTS = drConstants
			.getValue("drV6Tools.attribute.drlExportExpandResults");
	public static String ATTRIBUTE_NAME_DRL_EXPORT_ALL_ATTRIBUTES = drConstants
			.getValue("drV6Tools.attribute.drlExportAllAttributes");

	/**
	 * Every constructor passes the context to the base class and records the owning activity. They
	 * differ only in how the underlying setting object is identified: not at all, by
	 * type/name/revision/vault, by id, by a select result, or by an existing wrapper.
	 */
	public drCreateObjectSetting(drlToolsEnoviaObject drToolsEnoviaObject,
			drCreateObjectActivity parentActivity)
	{
		super(drToolsEnoviaObject);
		this.parentActivity = parentActivity;
	}

	public drCreateObjectSetting(drlToolsEnoviaObject drToolsEnoviaObject,
			drCreateObjectActivity parentActivity, String type, String name,
			String revision, String vault) throws MatrixException
	{
		super(drToolsEnoviaObject, type, name, revision, vault);
		this.parentActivity = parentActivity;
	}

	public drCreateObjectSetting(drlToolsEnoviaObject drToolsEnoviaObject,
			drCreateObjectActivity parentActivity, String objectID)
			throws MatrixException
	{
		super(drToolsEnoviaObject, objectID);
		this.parentActivity = parentActivity;
	}

	public drCreateObjectSetting(drlToolsEnoviaObject drToolsEnoviaObject,
			drCreateObjectActivity parentActivity,
			BusinessObjectWithSelect businessObjectWithSelect)
			throws MatrixException, drApplicationException
	{
		super(drToolsEnoviaObject, businessObjectWithSelect);
		this.parentActivity = parentActivity;
	}

	public drCreateObjectSetting(drlToolsEnoviaObject drToolsEnoviaObject,
			drCreateObjectActivity parentActivity,
			drBusinessObject drBusObj)
	{
		super(drToolsEnoviaObject, drBusObj);
		this.parentActivity = parentActivity;
	}

	drCreateObjectActivity getParentActivity()
	{
		return parentActivity;
	}

	void setParentActivity(drCreateObjectActivity _parentActivity)
	{
		parentActivity = _parentActivity;
	}

	/**
	 * Casts the base context. A context of any other class would fail here with a
	 * ClassCastException.
	 */
	drlToolsEnoviaObject drToolsEnoviaObject()
	{
		return (drlToolsEnoviaObject) this.drContext();
	}

	/**
	 * Both code type names are translated to external names before the cache lookup. The result is
	 * wrapped with the owning activity and kept, so later calls return the same list in the same
	 * order. getDependantCreateObjectSetting depends on that order.
	 */
	drCreateObjectRelationshipObjects getCreateObjectRelationships()
			throws drApplicationException
	{
		if (createObjectRelationships == null)
		{
			String typeName = drToolsEnoviaObject()
					.getDRToolsExternalTypeName(DRLTOOLS_CODE_TYPE_NAME);
			String relationshipName = drToolsEnoviaObject()
					.getDRToolsExternalTypeName(
							drCreateObjectRelationshipObject.DRLTOOLS_CODE_TYPE_NAME);
			drRelationshipObjects relationshipObjs = drCache.getInstance()
					.getRelatedBusinessObjects(this.drContext(), this.getObjectID(), typeName,
							relationshipName, "", "", false, true);
			this.createObjectRelationships = new drCreateObjectRelationshipObjects(drToolsEnoviaObject(),
					this.getParentActivity(), relationshipObjs);
			log.debug(this.getName() + ": Found " + this.createObjectRelationships.size()
					+ " copy values element objects");
		}
		return this.createObjectRelationships;
	}

	/**
	 * Created with this setting as its owner on first request, then reused by every later
	 * createObject call.
	 */
	drCopyValuesActivity getCopyValuesActivityObject()
	{
		if (copyValuesActivityObject == null)
		{
			this.copyValuesActivityObject = new drCopyValuesActivity(drToolsEnoviaObject(), this);
		}
		return copyValuesActivityObject;
	}

	/**
	 * Wraps this setting as an activity so that runDependantActivities can run the actions
	 * attached to it. It is built once and cached.
	 */
	public drToolsActivityObject getThisObjectAsActivity()
	{
		if (thisObjectAsActivity == null)
		{
			this.thisObjectAsActivity = new drToolsActivityObject(drToolsEnoviaObject(), this);
		}
		return thisObjectAsActivity;
	}

	/**
	 * Built lazily and used by calculateObjectName only when an object generator name is set.
	 */
	public drSequenceNumberActivity getSequenceNumberActivity()
	{
		if (this.sequenceNumberActivity == null)
		{
			this.sequenceNumberActivity = new drSequenceNumberActivity(this.drToolsEnoviaObject(), this);
		}
		return sequenceNumberActivity;
	}

	String getPolicySetting() throws drApplicationException
	{
		return this.getValue(ATTRIBUTE_NAME_DRL_POLICY);
	}

	void setPolicySetting(String value) throws drApplicationException
	{
		this.setValue(ATTRIBUTE_NAME_DRL_POLICY, value);
	}

	String getObjectGeneratorName() throws drApplicationException
	{
		return this.getValue(ATTRIBUTE_NAME_DRL_OBJECT_GENERATOR_NAME);
	}

	void setObjectGeneratorName(String value)
			throws drApplicationException
	{
		this.setValue(ATTRIBUTE_NAME_DRL_OBJECT_GENERATOR_NAME, value);
	}

	String getNumberGeneratorName() throws drApplicationException
	{
		return this.getValue(ATTRIBUTE_NAME_DRL_NUMBER_GENERATOR_NAME);
	}

	void setNumberGeneratorName(String value)
			throws drApplicationException
	{
		this.setValue(ATTRIBUTE_NAME_DRL_NUMBER_GENERATOR_NAME, value);
	}

	String getNameSetting() throws drApplicationException
	{
		return this.getValueAsString(ATTRIBUTE_NAME_DRL_OBJECT_NAME);
	}

	String getRevisionSetting() throws drApplicationException
	{
		return this.getValueAsString(ATTRIBUTE_NAME_DRL_OBJECT_REVISION);
	}

	String getTypeNameSetting() throws drApplicationException
	{
		return this.getValueAsString(ATTRIBUTE_NAME_DRL_TYPE_NAME);
	}

	boolean getDisableTriggers() throws drApplicationException
	{
		return this.getValueAsBoolean(ATTRIBUTE_NAME_DRL_DISABLE_TRIGGERS);
	}

	boolean getCloneObject() throws drApplicationException
	{
		return this.getValueAsBoolean(ATTRIBUTE_NAME_DRL_CLONE);
	}

	boolean getUsingCommonDocumentModel() throws drApplicationException
	{
		return this.getValueAsBoolean(ATTRIBUTE_NAME_DRL_USING_COMMON_DOCUMENT_MODEL);
	}

	boolean getExportAllAttributes()
			throws drApplicationException, MatrixException
	{
		return this.getValueAsBoolean(ATTRIBUTE_NAME_DRL_EXPORT_ALL_ATTRIBUTES);
	}

	void setExportAllAttributes(boolean value)
			throws drApplicationException
	{
		this.setValue(ATTRIBUTE_NAME_DRL_EXPORT_ALL_ATTRIBUTES, value);
	}

	String getRelationshipToSourceObject() throws drApplicationException
	{
		return this.getValue(ATTRIBUTE_NAME_DRL_RELATIONSHIP_TO_SOURCE_OBJECT);
	}

	void setRelationshipToSourceObject(String relationshipToSourceObject)
			throws drApplicationException
	{
		this.setValue(ATTRIBUTE_NAME_DRL_RELATIONSHIP_TO_SOURCE_OBJECT, relationshipToSourceObject);
	}

	/**
	 * The stored attribute is parsed into a map using "=" as the separator between key and value.
	 * Keys are compared against exact type names in getRelationshipForSourceObject.
	 */
	HashMap<String, String> getRelationshipToSourceObjectByType()
			throws drApplicationException
	{
		return getValueAsHashMap(ATTRIBUTE_NAME_DRL_RELATIONSHIP_TO_SOURCE_OBJECT_BY_TYPE, "=");
	}

	void setRelationshipToSourceObjectByType(String relationshipToSourceObjectByType)
			throws drApplicationException
	{
		this.setValue(ATTRIBUTE_NAME_DRL_RELATIONSHIP_TO_SOURCE_OBJECT_BY_TYPE,
				relationshipToSourceObjectByType);
	}

	ArrayList<String> getRelationshipsToInclude() throws drApplicationException
	{
		return this.getValueAsListOfString(ATTRIBUTE_NAME_DRL_RELATIONSHIPS_TO_INCLUDE);
	}

	/**
	 * The per-type map wins over the single relationship attribute. The lookup is an exact key
	 * match on the object's type. For example, if the map has a key for type A, an object of type
	 * A gets the mapped relationship, while an object of type B falls back to
	 * getRelationshipToSourceObject.
	 */
	String getRelationshipForSourceObject(drBusinessObject sourceObject)
			throws drApplicationException
	{
		String typeName = sourceObject.getType();
		HashMap<String, String> relationshipToSourceObjectByType = this.getRelationshipToSourceObjectByType();
		if (relationshipToSourceObjectByType != null
				&& relationshipToSourceObjectByType.containsKey(typeName))
		{
			return relationshipToSourceObjectByType.get(typeName);
		}
		else
		{
			return this.getRelationshipToSourceObject();
		}
	}

	boolean getRelationshipIsFromSourceObject() throws drApplicationException
	{
		return this.getValueAsBoolean(ATTRIBUTE_NAME_DRL_RELATIONSHIP_IS_FROM_SOURCE_OBJECT);
	}

	void setRelationshipIsFromSourceObject(boolean relationshipIsFromSourceObject)
			throws drApplicationException
	{
		this.setValue(ATTRIBUTE_NAME_DRL_RELATIONSHIP_IS_FROM_SOURCE_OBJECT,
				relationshipIsFromSourceObject);
	}

	String getExpandStatementConditions() throws drApplicationException
	{
		return this.getValue(ATTRIBUTE_NAME_DRL_EXPAND_STATEMENT_CONDITIONS);
	}

	void setExpandStatementConditions(String value)
			throws drApplicationException
	{
		this.setValue(ATTRIBUTE_NAME_DRL_EXPAND_STATEMENT_CONDITIONS, value);
	}

	boolean getExportExpandResults()
			throws drApplicationException, MatrixException
	{
		return this.getValueAsBoolean(ATTRIBUTE_NAME_DRL_EXPORT_EXPAND_RESULTS);
	}

	void setExportExpandResults(boolean value)
			throws drApplicationException
	{
		this.setValue(ATTRIBUTE_NAME_DRL_EXPORT_EXPAND_RESULTS, value);
	}

	/**
	 * Returns the reused, cloned or created object. Any exception along the way, including one
	 * from the steps after commit, is rethrown as drApplicationException.
	 */
	drBusinessObject createObject(drBusinessObject sourceObject,
			drBusinessObject parentObject, drBusinessObject currentObject,
			drRelationshipObject relationship, drBusinessObject toObject,
			drBusinessObject fromObject)
			throws drApplicationException
	{
		drBusinessObject createdObject = null;
		// Type, revision and policy may hold text that parseText resolves against the six context
		// objects. Any of these objects may be null where the caller has none to give.
		String typeName = this.drContext().parseText(getTypeNameSetting(), sourceObject,
				parentObject, currentObject, relationship, toObject, fromObject);
		String objectRevision = this.drContext().parseText(getRevisionSetting(), sourceObject,
				parentObject, currentObject, relationship, toObject, fromObject);
		String objectPolicy = this.drContext().parseText(getPolicySetting(),
				sourceObject, parentObject, currentObject, relationship, toObject,
				fromObject);
		// The name is worked out after the type because the counter query in calculateObjectName
		// searches within the resolved type.
		String objectName = calculateObjectName(typeName, sourceObject, parentObject, currentObject,
				relationship, toObject, fromObject);
		log.debug("Creating object using Type:" + typeName + " name:" + objectName + " revision:"
				+ objectRevision + " and policy:" + objectPolicy);
		// The returned flag says whether this call opened a transaction. Only then does this
		// method commit or abort, so a transaction opened by the caller is left to the caller. The
		// third argument carries this setting's disable-triggers value.
		boolean transactionStarted = this.drContext().startTransaction(true, false,
				this.getDisableTriggers());
		try
		{
			// The new handle uses the vault of currentObject, so currentObject must not be null.
			// If it is, the NullPointerException is caught below and wrapped.
			createdObject = new drBusinessObject(this.drContext(), typeName, objectName,
					objectRevision, currentObject.getVault());
			// When an object with this type, name and revision already exists, it is reused as it
			// is. Copy values, dependant copying, connections and activities still run on it.
			if (createdObject.getExists())
			{
				log.debug("Object already exists. Not creating new one");
			}
			else if (getCloneObject())
			{
				log.debug("Cloning current object " + currentObject.getTNR());
				// The clone is taken from currentObject, not sourceObject. The type and the policy
				// are then changed one after the other, each only when it is set and differs, and
				// each with its own Update.
				createdObject = currentObject.clone(objectName, objectRevision,
						getUsingCommonDocumentModel());
				log.debug("Object cloned. Object ID = " + createdObject.getObjectID());
				if (typeName != null && !typeName.isEmpty()
						&& !typeName.equals(createdObject.getType()))
				{
					log.debug("Changing type of cloned object to " + typeName);
					createdObject.setValue("type", typeName);
					createdObject.Update();
				}
				if (objectPolicy != null && !objectPolicy.isEmpty()
						&& !objectPolicy.equals(createdObject.getPolicy()))
				{
					log.debug("Changing policy of cloned object to " + objectPolicy);
					createdObject.setPolicy(objectPolicy);
					createdObject.Update();
				}
			}
			else
			{
				log.debug("Creating object");
				createdObject.Create(objectPolicy);
				log.debug("Object created. Object ID = " + createdObject.getObjectID());
				// Copies every attribute of the current object's type that the new object also
				// has. A single Update runs at the end, and only if at least one attribute was
				// copied.
				if (getExportAllAttributes())
				{
					boolean updated = false;
					drBusinessType busType = currentObject.getBusinessType();
					for (String attributeName : busType.getAttributeNameList())
					{
						if (createdObject.HasAttribute(attributeName))
						{
							String value = currentObject.getValue(attributeName);
							createdObject.setValue(attributeName, value);
							updated = true;
						}
					}
					if (updated)
					{
						createdObject.Update();
					}
				}
			}
			// CopyValues reports through its boolean whether an Update is needed. The final null
			// argument is passed as it stands.
			if (this.getCopyValuesActivityObject().CopyValues(createdObject, sourceObject,
					parentObject, currentObject, relationship, toObject, fromObject, null))
			{
				createdObject.Update();
			}
			// The commit happens before dependant objects, connections and activities. Those later
			// steps therefore run outside this transaction, and if one of them fails, the object
			// created here stays.
			if (transactionStarted)
			{
				this.drContext().commitTransaction();
				// Clearing the flag stops the catch block from aborting a transaction that has
				// already been committed.
				transactionStarted = false;
			}
			// Connections and copied relationships are set up before the activities run, so the
			// activities see the new object already linked.
			this.copyDependantObjects(currentObject, createdObject);
			this.connectToSource(currentObject, createdObject);
			this.copySourceRelationships(currentObject, createdObject);
			this.runDependantActivities(sourceObject, parentObject, createdObject, relationship,
					toObject, fromObject);
		}
		catch (Exception e)
		{
			if (transactionStarted)
			{
				// The abort runs only while this call's own transaction is still open, that is,
				// only for failures up to and including the commit.
				this.drContext().abortTransaction();
			}
			throw new drApplicationException("Problem occured in create object: " + e.getMessage(),
					e);
		}
		return createdObject;
	}

	/**
	 * Does nothing unless the export-expand-results flag is set. The expand returns a flat,
	 * level-ordered list. Each top-level entry is given to the recursive overload, which returns
	 * the index of the last entry it consumed, so the loop's increment jumps to the next sibling.
	 * For example, with levels [1,2,3,2,1], the call for index 0 consumes indexes 1 to 3 and
	 * returns 3, and the next pass starts at index 4.
	 */
	void copyDependantObjects(drBusinessObject currentObject,
			drBusinessObject createdObject) throws drApplicationException
	{
		try
		{
			if (getExportExpandResults())
			{
				log.debug("Running expand from " + currentObject.getTNR() + " with conditions "
						+ getExpandStatementConditions());
				ArrayList<drRelationshipInfo> expandResultFromQuery = currentObject
						.getExpandResultFromQuery(getExpandStatementConditions());
				log.debug("Expand for " + Integer.toString(expandResultFromQuery.size())
						+ " objects to copy");
				for (int index = 0; index < expandResultFromQuery.size(); index++)
				{
					log.debug("Top level object at index " + index);
					drRelationshipInfo expandResultRelationship = expandResultFromQuery.get(index);
					// The loop variable is reassigned to the returned index so that rows already
					// handled by the recursion are not processed again.
					index = this.copyDependantObjects(index, expandResultRelationship,
							currentObject, createdObject, expandResultFromQuery, 1);
				}
			}
		}
		catch (MatrixException ex)
		{
			throw new drApplicationException(
					"Failed to copy dependant objects object " + ex.getMessage(), ex);
		}
	}

	/**
	 * Copies one expand row, then walks the rows after it that are deeper than level, treating
	 * them as its subtree. It returns the index of the last row it consumed. The top-level call
	 * passes level 1, and recursive calls pass the row's own level.
	 */
	int copyDependantObjects(int currentIndex, drRelationshipInfo currentRelationship,
			drBusinessObject currentParentObject, drBusinessObject createdParentObject,
			ArrayList<drRelationshipInfo> expandResultFromQuery, int level)
			throws drApplicationException
	{
		drBusinessObject createdObject = null;
		drBusinessObject currentObject;
		try
		{
			// A row whose bus id cannot be opened ends the whole copy with an exception. The row
			// is not skipped.
			currentObject = new drBusinessObject(this.drContext(), currentRelationship.getBusId());
			log.debug("Copying level " + currentRelationship.getLevel() + " object "
					+ currentObject.getTNR());
		}
		catch (MatrixException ex)
		{
			throw new drApplicationException(
					"Failed to retrieve object using id " + currentRelationship.getBusId(), ex);
		}
		// The dependant setting is chosen from this setting's relationship objects by relationship
		// type and object type.
		drCreateObjectSetting dependantCreateObjectSetting = getDependantCreateObjectSetting(
				currentObject, currentRelationship, currentParentObject);
		if (dependantCreateObjectSetting != null)
		{
			drRelationshipObject relationshipObj = new drRelationshipObject(this.drContext(),
					currentParentObject, currentRelationship);
			// The dependant setting's own createObject runs in full, including its own expand
			// copying when its flag is set. So nesting can go deeper than a single expand.
			createdObject = dependantCreateObjectSetting.createObject(currentObject, currentParentObject,
					currentObject, relationshipObj, null, null);
			// The copy is linked to the created parent with the same relationship type, direction
			// and attributes as the original row.
			this.copyRelationshipToNewObject(relationshipObj, createdParentObject, createdObject,
					currentObject, currentParentObject);
		}
		else
		{
			log.debug("Not copying dependant object " + currentObject.getTNR() + " linked using "
					+ currentRelationship.getRelType() + " as no dependant "
					+ DRLTOOLS_CODE_TYPE_NAME + " found");
		}
		for (int index = currentIndex + 1; index < expandResultFromQuery.size(); index++)
		{
			drRelationshipInfo expandResultRelationship = expandResultFromQuery.get(index);
			// Reaching a row at or above the current level ends this subtree. Setting currentIndex
			// to the previous row lets the caller's increment land on that row.
			if (expandResultRelationship.getLevelAsNumber() <= level)
			{
				// We are on a new branch of the query
				currentIndex = index - 1;
				break;
			}
			// Children are copied only when this row produced a copy to attach them to. Otherwise
			// the subtree rows are passed over but still counted as consumed.
			if (createdObject != null)
			{
				index = this.copyDependantObjects(index, expandResultRelationship, currentObject,
						createdObject, expandResultFromQuery,
						expandResultRelationship.getLevelAsNumber());
			}
			// If the loop runs to the end of the list, currentIndex ends on the last row, and the
			// caller's loop then stops.
			currentIndex = index;
		}
		return currentIndex;
	}

	/**
	 * Connects the created parent and the created child, then copies the relationship's attribute
	 * values onto the new connection.
	 */
	void copyRelationshipToNewObject(drRelationshipObject relationshipObj,
			drBusinessObject createdParentObject, drBusinessObject createdObject,
			drBusinessObject currentObject, drBusinessObject currentParentObject)
			throws drApplicationException
	{
		try
		{
			// The created parent takes the original parent's end of the connection, so the copy
			// points the same way between the created parent and child as the original did.
			boolean from = true;
			// Only the "to" direction clears the flag. Every other value, including unknown,
			// connects with the created parent on the from end.
			if (relationshipObj.getDirection() == drRelationshipObject.drRelationshipDirectionEnum.to)
			{
				from = false;
			}
			log.debug("Connecting " + createdParentObject.getTNR() + " and "
					+ createdObject.getTNR() + ". from direction = " + Boolean.toString(from));
			drRelationshipObject createdRelationship = createdParentObject.Connect(createdObject,
					relationshipObj.getType(), from);
			drRelationshipType relationshipType = relationshipObj.getRelationshipType();
			// Attributes are listed from the relationship type definition. Update runs only when
			// that type defines at least one attribute.
			if (relationshipType.getAttributes() != null
					&& relationshipType.getAttributes().size() > 0)
			{
				for (drAttributeType attributeType : relationshipType.getAttributes())
				{
					String value = relationshipObj.getValue(attributeType.getName());
					createdRelationship.setValue(attributeType.getName(), value);
				}
				createdRelationship.Update();
			}
		}
		catch (MatrixException ex)
		{
			throw new drApplicationException(
					"Problem occured creating connection. Error: " + ex.toString(), ex);
		}
	}

	/**
	 * Returns the setting of the first relationship object, in list order, that accepts both the
	 * expand row's relationship type and the object's type. Returns null when none does. An empty
	 * include list counts as a match on that criterion.
	 */
	drCreateObjectSetting getDependantCreateObjectSetting(drBusinessObject currentObject,
			drRelationshipInfo currentRelationship, drBusinessObject currentParentObject)
			throws drApplicationException
	{
		for (drCreateObjectRelationshipObject createObjectSettingRelationship : this
				.getCreateObjectRelationships())
		{
			boolean foundMatch = false;
			if (createObjectSettingRelationship.getRelationshipsToInclude() != null
					&& createObjectSettingRelationship.getRelationshipsToInclude().size() > 0)
			{
				for (String relationshipType : createObjectSettingRelationship
						.getRelationshipsToInclude())
				{
					// Relationship names are compared for exact equality. Blank entries in the
					// include list never match.
					if (relationshipType != null && !relationshipType.isEmpty()
							&& relationshipType.equals(currentRelationship.getRelType()))
					{
						foundMatch = true;
						break;
					}
				}
			}
			else
			{
				// relationship not used in setting
				foundMatch = true;
			}
			if (foundMatch)
			{
				// The flag is reset here so that the type check has to pass on its own. Matching
				// the relationship alone is not enough.
				foundMatch = false;
				if (createObjectSettingRelationship.getTypesToInclude() != null
						&& createObjectSettingRelationship.getTypesToInclude().size() > 0)
				{
					for (String typeName : createObjectSettingRelationship.getTypesToInclude())
					{
						// A type is accepted when it equals the object's type, or when
						// isParentOfType returns true for the object's type and the listed type.
						if (typeName != null && !typeName.isEmpty() && (typeName
								.equals(currentObject.getType()) || this.drContext().isParentOfType(currentObject.getType(), typeName)))
						{
							foundMatch = true;
							break;
						}
					}
				}
				else
				{
					// type not used in setting
					foundMatch = true;
				}
			}
			if (foundMatch)
			{
				return createObjectSettingRelationship.getCreateObjectSetting();
			}
			else
			{
				// Logged once for each relationship object that does not match, so several lines
				// may appear before a later match or before null is returned.
				log.debug("No setting found for type " + currentObject.getType()
						+ " and relationship " + currentRelationship.getRelType());
			}
		}
		return null;
	}

	/**
	 * The name comes from the first of these that applies: a non-empty object generator name,
	 * handled by the sequence number activity; a non-empty name setting with macros expanded; or
	 * else the object generator for the type.
	 */
	String calculateObjectName(String typeName, drBusinessObject sourceObject,
			drBusinessObject parentObject, drBusinessObject currentObject,
			drRelationshipObject relationship, drBusinessObject toObject,
			drBusinessObject fromObject) throws drApplicationException
	{
		String objectName = "";
		boolean applyCounter = false;
		boolean applyTimestamp = false;
		// Padding used when a counter macro gives no width or an unreadable one. For example,
		// counter 7 becomes "07".
		int counterPadding = 2; // default
		
		if (this.getObjectGeneratorName() != null && !this.getObjectGeneratorName().isEmpty()
				&& this.getObjectGeneratorName() != null && !this.getObjectGeneratorName().isEmpty())
		{
			objectName = this.getSequenceNumberActivity().CalculateSequenceNumber(false);
		}
		else if (this.getNameSetting() != null && !this.getNameSetting().isEmpty())
		{
			String nameSetting = this.getNameSetting();
			// Matches only the ${...} macros made of counter or timestamp words, colons and
			// digits. Other ${...} text is left for parseText.
			String regex = "(\\$\\{(?:[c|C]ounter|[t|T]ime[s|S]tamp|:|[0-9])*\\})";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(nameSetting);
			while (m.find())
			{
				String match = m.group();
				// Removes every $, { and } character. For example, "${Counter:4}" becomes
				// "Counter:4".
				String matchDetails = match.replaceAll("[\\$\\{\\}]", "");
				String macroName = matchDetails;
				String counterValue = "";
				// Only a value that splits into exactly two parts yields a name and a width.
				// "counter:4:1" keeps its full text as macroName, matches neither branch, and so
				// stays in the name unchanged.
				if (macroName.contains(":"))
				{
					ArrayList<String> attributeNameValues = new ArrayList<String>();
					attributeNameValues.addAll(Arrays.asList(macroName.split(":")));
					if (attributeNameValues.size() == 2)
					{
						macroName = attributeNameValues.get(0);
						counterValue = attributeNameValues.get(1);
					}
				}
				if (macroName.equalsIgnoreCase("counter"))
				{
					applyCounter = true;
					if (counterValue != null && !counterValue.isEmpty())
					{
						try
						{
							// A width that will not parse, such as one too large for an int, is
							// logged and leaves the default of 2.
							counterPadding = Integer.parseInt(counterValue);
						}
						catch (Exception e)
						{
							log.debug("Failed to parse counter padding value " + counterValue + " from " + matchDetails + " leaving as default. Error: " + e.getMessage(), e);
						}
					}
					// The counter macro is removed wherever it sits, and the number is added at
					// the end of the name. For example, "${counter:3}-DOC" becomes "-DOC" followed
					// by "005".
					nameSetting = nameSetting.replace("${" + matchDetails + "}", "");
				}
				else if (macroName.equalsIgnoreCase("timestamp"))
				{
					applyTimestamp = true;
					// A placeholder stands in for the timestamp macro now and is swapped for the
					// time after parseText.
					nameSetting = nameSetting.replace("${" + matchDetails + "}", "##TIMESTAMP##");
				}
			}
			objectName = this.drContext().parseText(nameSetting, sourceObject, parentObject, currentObject,
					relationship, toObject, fromObject);
			if (applyTimestamp)
			{
				// Uses epoch milliseconds as a decimal string. Every placeholder in the name
				// receives the same value.
				String timeStamp = Long.toString(System.currentTimeMillis());
				objectName = objectName.replace("##TIMESTAMP##", timeStamp);
			}
			if (applyCounter)
			{
				// The resolved name so far, timestamp included, is the prefix that the counter
				// search matches against.
				int nextNumber = this.calculateNextCounterNumber(typeName, objectName);
				// The number is padded with zeros to the given width but never cut short. With
				// width 3, 12 gives "012" and 1234 stays "1234".
				objectName = objectName + String.format("%0" + Integer.toString(counterPadding) + "d", nextNumber);
			}
		}
		else
		{
			objectName = this.drContext()
					.findObjectGeneratorForTypeAndGetNextName(typeName);
		}
		return objectName;
	}

	/**
	 * Runs an MQL query for objects of the given type whose name starts with the prefix, across
	 * all revisions. The result is one more than the highest number that follows the prefix, or 1
	 * when nothing matches.
	 */
	int calculateNextCounterNumber(String typeName, String namePrefix) throws drApplicationException
	{
		int nextNumber = 1;
		ArrayList<String> resultFromMQLCommand;
		try
		{
			// The prefix gets a * wildcard, and dump | separates fields with pipes. The name is
			// taken from the second field.
			resultFromMQLCommand = this.drContext().getResultFromMQLCommandAsList("temp query bus "
					+ quoteMqlValue(typeName) + " " + quoteMqlValue(namePrefix + "*")
					+ " * select id dump |");
		}
		catch (MatrixException ex)
		{
			throw new drApplicationException(
					"Problem occured running queuy to calculate next counter number. Error:" + ex.getMessage(), ex);
		}
		if (resultFromMQLCommand != null && !resultFromMQLCommand.isEmpty())
		{
			for (String result : resultFromMQLCommand)
			{
				ArrayList<String> resultValues = new ArrayList<String>();
				resultValues.addAll(Arrays.asList(result.split("\\|")));
				if (resultValues.size() >= 2)
				{
					String testName = resultValues.get(1);
					// Everything after the prefix must parse as a whole int. For prefix "DOC-",
					// names DOC-001 and DOC-007 give 8, and DOC-A is logged and ignored.
					String testCounter = testName.substring(namePrefix.length());
					try
					{
						int testCounterNumber = Integer.parseInt(testCounter);
						if (testCounterNumber >= nextNumber)
						{
							nextNumber = testCounterNumber + 1;
						}
					}
					catch (Exception e)
					{
						log.debug("Problem occured testing counter number from " + testName + ". Error:" + e.getMessage(), e);
					}
				}
			}
		}
		return nextNumber;
	}

	/**
	 * Wraps the value in single quotes for the MQL command. A value that contains a single quote
	 * is refused with a MatrixException instead of being escaped, and the caller wraps that
	 * exception.
	 */
	private static String quoteMqlValue(String value) throws MatrixException
	{
		if (value != null && value.indexOf('\'') >= 0)
		{
			throw new MatrixException("Value " + value
					+ " cannot be used in a query as it contains a single quote");
		}
		return "'" + value + "'";
	}

	/**
	 * Reads the relationships-to-include list and sorts each entry into the to-only, from-only or
	 * both-directions group. It runs one related-object search per non-empty group, pools the
	 * results, and connects the created object to each target found.
	 */
	void copySourceRelationships(drBusinessObject currentObject,
			drBusinessObject createdObject) throws drApplicationException
	{
		if (this.getRelationshipsToInclude() == null
				|| this.getRelationshipsToInclude().isEmpty())
		{
			log.debug("Not searching for additional relationships to copy from source as no value in setting "
					+ ATTRIBUTE_NAME_DRL_RELATIONSHIPS_TO_INCLUDE);
		}
		else
		{
			ArrayList<String> toOnlyRelationships = new ArrayList<String>();
			ArrayList<String> fromOnlyRelationships = new ArrayList<String>();
			ArrayList<String> bothDirectionRelationships = new ArrayList<String>();
			for (String relationshipName : this.getRelationshipsToInclude())
			{
				if (relationshipName != null && !relationshipName.isEmpty())
				{
					// "Rel|to" and "Rel|from" limit the direction. "Rel" and "Rel|" mean both
					// directions. "|to" has no name and is skipped. Any other direction word is
					// logged as an error and the entry is dropped.
					if (relationshipName.contains("|"))
					{
						ArrayList<String> values = new ArrayList<String>();
						values.addAll(Arrays.asList(relationshipName.split("\\|")));
						String directionalRelationshipName = values.get(0);
						if (directionalRelationshipName == null || directionalRelationshipName.isEmpty())
						{
							// nothing to search for
						}
						else
						{
							// split drops a trailing empty direction
							String direction = values.size() > 1 ? values.get(1) : "";
							if (direction == null || direction.isEmpty())
							{
								bothDirectionRelationships.add(directionalRelationshipName);
							}
							else if (direction.equalsIgnoreCase("to"))
							{
								toOnlyRelationships.add(directionalRelationshipName);
							}
							else if (direction.equalsIgnoreCase("from"))
							{
								fromOnlyRelationships.add(directionalRelationshipName);
							}
							else
							{
								log.error("Copy Source Relationship error. second part of '" + relationshipName
										+ "' must be either 'to' or 'from' or blank for both directions");
							}
						}
					}
					else
					{
						bothDirectionRelationships.add(relationshipName);
					}
				}
			}
			// Holds the most recently built pattern, and the error message below reports it.
			String relationshipPattern = "";
			try
			{
				drRelationshipObjects relatedBusinessObjects = new drRelationshipObjects();
				if (toOnlyRelationships != null && !toOnlyRelationships.isEmpty())
				{
					// All names in a group are joined with commas into a single pattern, so each
					// group needs only one search.
					relationshipPattern = drUsefulFunctions.joinArrayList(toOnlyRelationships, ",");
					log.debug("searching for relationships to copy from source using relationship pattern "
							+ relationshipPattern);
					// The two boolean flags differ for each group: true,false here, false,true for
					// from-only, and true,true for both.
					drRelationshipObjects toOnlyRelatedBusinessObjects = currentObject.getRelatedBusinessObjects(
					"", relationshipPattern, "", "", true, false);
					if (toOnlyRelatedBusinessObjects != null && !toOnlyRelatedBusinessObjects.isEmpty())
					{
						relatedBusinessObjects.addAll(toOnlyRelatedBusinessObjects);
					}
				}
				if (fromOnlyRelationships != null && !fromOnlyRelationships.isEmpty())
				{
					relationshipPattern = drUsefulFunctions.joinArrayList(fromOnlyRelationships, ",");
					log.debug("searching for relationships to copy from source using relationship pattern "
							+ relationshipPattern);
					drRelationshipObjects fromOnlyRelatedBusinessObjects = currentObject.getRelatedBusinessObjects(
					"", relationshipPattern, "", "", false, true);
					if (fromOnlyRelatedBusinessObjects != null && !fromOnlyRelatedBusinessObjects.isEmpty())
					{
						relatedBusinessObjects.addAll(fromOnlyRelatedBusinessObjects);
					}
				}
				if (bothDirectionRelationships != null && !bothDirectionRelationships.isEmpty())
				{
					relationshipPattern = drUsefulFunctions.joinArrayList(bothDirectionRelationships, ",");
					log.debug("searching for relationships to copy from source using relationship pattern "
							+ relationshipPattern);
					drRelationshipObjects bothDirectionsRelatedBusinessObjects = currentObject.getRelatedBusinessObjects(
							"", relationshipPattern, "", "", true, true);
					if (bothDirectionsRelatedBusinessObjects != null && !bothDirectionsRelatedBusinessObjects.isEmpty())
					{
						relatedBusinessObjects.addAll(bothDirectionsRelatedBusinessObjects);
					}
				}
				if (!relatedBusinessObjects.isEmpty())
				{
					// A target found under more than one group is connected once for each time it
					// was found.
					for (drRelationshipObject relationshipObject : relatedBusinessObjects)
					{
						// Direction "from" (the current object is the from end) connects the created
						// object with flag true; "to" and "unknown" use false, so they are connected
						// the other way round.
						switch (relationshipObject.getDirection())
						{
						case from:
							log.debug("Connecting to " + relationshipObject.getTargetBusinessObject().getTNR()
									+ " from created " + createdObject.getTNR()
									+ " using relationship " + relationshipObject.getType());
							createdObject.Connect(relationshipObject.getTargetBusinessObject(),
									relationshipObject.getType(), true);
							break;
						case to:
						case unknown:
							log.debug("Connecting from " + relationshipObject.getTargetBusinessObject().getTNR()
									+ " to created " + createdObject.getTNR()
									+ " using relationship " + relationshipObject.getType());
							createdObject.Connect(relationshipObject.getTargetBusinessObject(),
									relationshipObject.getType(), false);
							break;
						default:
							break;
						}
					}
				}
				else
				{
					log.debug("Found no related objects to copy");
				}
			}
			catch (MatrixException ex)
			{
				throw new drApplicationException(
						"Problem occured getting related objects to copy from "
								+ currentObject.getTNR()
								+ " to new object using relationship pattern "
								+ relationshipPattern + ": " + ex.getMessage(),
						ex);
			}
		}
	}

	/**
	 * The relationship is chosen from the current object's type, not the source object's. If no
	 * relationship is set, nothing is linked. The direction flag comes from the
	 * relationship-is-from-source-object attribute.
	 */
	void connectToSource(drBusinessObject currentObject, drBusinessObject createdObject)
			throws drApplicationException
	{
		String relationshipName = this.getRelationshipForSourceObject(currentObject);
		if (relationshipName == null || relationshipName.isEmpty())
		{
			log.debug("No relationship defined to link " + currentObject.getTNR()
					+ " with created " + createdObject.getTNR());
		}
		else
		{
			log.debug("Connecting " + currentObject.getTNR() + " with created "
					+ createdObject.getTNR() + " using relationship " + relationshipName);
			currentObject.Connect(createdObject, relationshipName,
					this.getRelationshipIsFromSourceObject());
		}
	}

	/**
	 * The created object takes the current-object slot beside the other context objects. Then the
	 * actions attached to this setting run, and a MatrixException is rethrown as
	 * drApplicationException.
	 */
	void runDependantActivities(drBusinessObject sourceObject,
			drBusinessObject parentObject, drBusinessObject createdObject,
			drRelationshipObject relationship, drBusinessObject toObject,
			drBusinessObject fromObject) throws drApplicationException
	{
		try
		{
			drToolsRunOnObjects runOnObjects = new drToolsRunOnObjects(sourceObject, parentObject,
					createdObject, relationship, toObject, fromObject);
			this.getThisObjectAsActivity().runActions(runOnObjects);
		}
		catch (MatrixException ex)
		{
			throw new drApplicationException("Problem occured running dependant activities", ex);
		}
	}
}
