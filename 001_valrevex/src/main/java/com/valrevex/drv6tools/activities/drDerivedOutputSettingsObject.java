/*
 * Wraps a business object of the derived output settings type and exposes its attributes as typed
 * values: symbolic names for the derived output type, relationship, policy and generator, the CAD
 * type, the view file format, and the message and icon shown when a queue object is waiting, being
 * modified or failed. Attribute names are looked up once from drConstants into static fields, and
 * each attribute getter passes one of them to the inherited getValueAsString or getValueAsBoolean.
 * One attribute holds key-value settings that are read into a map on first use and kept per
 * instance. The power-by flag and the processed icon and message come from that map rather than
 * from their own attributes.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.HashMap;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drDerivedOutputSettingsObject extends drBusinessObject {
	
	/**
	 * Internal code name of the type; the first constructor turns it into the external type name
	 * before setting it on the object.
	 */
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.DerivedOutputSettings");
	 
	public static String ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_TYPE_SYMBOLIC_NAME = drConstants.getValue("drV6Tools.attribute.drlDerivedOutputTypeSymbolicName");
	public static String ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_RELATIONSHIP_NAME = drConstants.getValue("drV6Tools.attribute.drlDerivedOutputRelationshipName");
	public static String ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_POLICY_SYMBOLIC_NAME = drConstants.getValue("drV6Tools.attribute.drlDerivedOutputPolicySymbolicName");
	public static String ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_OBJECT_GENERATOR_NAME = drConstants.getValue("drV6Tools.attribute.drlDerivedOutputObjectGeneratorName");

	public static String ATTRIBUTE_NAME_DRL_CHECK_FOR_WAITING_QUEUE_OBJECT = drConstants.getValue("drV6Tools.attribute.drlCheckForWaitingQueueObject");
	public static String ATTRIBUTE_NAME_DRL_MESSAGE_IF_WAITING_QUEUE_OBJECT_FOUND = drConstants.getValue("drV6Tools.attribute.drlMessageIfWaitingQueueObjectFound");
	public static String ATTRIBUTE_NAME_DRL_ICON_IF_WAITING_QUEUE_OBJECT_FOUND = drConstants.getValue("drV6Tools.attribute.drlIconIfWaitingQueueObjectFound");
	
	public static String ATTRIBUTE_NAME_DRL_MESSAGE_IF_BEINGMODIFIED_QUEUE_OBJECT_FOUND = drConstants.getValue("drV6Tools.attribute.drlMessageIfBeingModifiedQueueObjectFound");
	public static String ATTRIBUTE_NAME_DRL_ICON_IF_BEINGMODIFIED_QUEUE_OBJECT_FOUND = drConstants.getValue("drV6Tools.attribute.drlIconIfBeingModifiedQueueObjectFound");
	
	public static String ATTRIBUTE_NAME_DRL_MESSAGE_IF_FAILED_QUEUE_OBJECT_FOUND = drConstants.getValue("drV6Tools.attribute.drlMessageIfFailedQueueObjectFound");
	public static String ATTRIBUTE_NAME_DRL_ICON_IF_FAILED_QUEUE_OBJECT_FOUND = drConstants.getValue("drV6Tools.attribute.drlIconIfFailedQueueObjectFound");

	public static String ATTRIBUTE_NAME_DRL_CAD_TYPE = drConstants.getValue("drV6Tools.attribute.drlCADType");
	public static String ATTRIBUTE_NAME_DRL_VIEW_FILE_FORMAT = drConstants.getValue("drV6Tools.attribute.drlViewFileFormat");
	public static String ATTRIBUTE_NAME_SETTINGS = drConstants.getValue("drV6Tools.attribute.drlSettings");
	
	/**
	 * These three are keys inside the settings map, not attribute names, so they are plain
	 * literals rather than drConstants lookups.
	 */
	public static String SETTING_NAME_USING_POWERBY = "USING_POWERBY";
	public static String SETTING_NAME_PROCESSED_ICON =  "PROCESSED_ICON_PATH";
	public static String SETTING_NAME_PROCESSED_MESSAGE = "MESSAGE_IF_PROCESSED_QUEUE_OBJECT" ;
	
	/**
	 * Filled lazily by getSettingsValueMap and never reloaded, so later changes to the settings
	 * attribute are not seen through the same instance.
	 */
	private HashMap<String, String> settingsValueMap;

	/**
	 * Every constructor here hands a drlToolsEnoviaObject to the base class, which is why the cast
	 * of the stored context holds for objects built through this class.
	 */
	public drlToolsEnoviaObject drToolsEnoviaObject() {
		return (drlToolsEnoviaObject) drContext();
	}

	/**
	 * Only this constructor sets the type itself. The others take type, name and revision from
	 * their arguments, an object ID, a select result or an existing business object.
	 */
	public drDerivedOutputSettingsObject(drlToolsEnoviaObject drToolsEnoviaObject) {
		super(drToolsEnoviaObject);

        setType(drToolsEnoviaObject().getDRToolsExternalTypeName(DRLTOOLS_CODE_TYPE_NAME));

	}
	public drDerivedOutputSettingsObject(drlToolsEnoviaObject drToolsEnoviaObject, String type, String name,
			String revision, String vault) throws MatrixException {
		super(drToolsEnoviaObject, type, name, revision, vault);
	}

	public drDerivedOutputSettingsObject(drlToolsEnoviaObject drToolsEnoviaObject, String objectID)
			throws MatrixException {
		super(drToolsEnoviaObject, objectID);
	}

	public drDerivedOutputSettingsObject(drlToolsEnoviaObject drToolsEnoviaObject,
			BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException {
		super(drToolsEnoviaObject, businessObjectWithSelect);
	}

	public drDerivedOutputSettingsObject(drlToolsEnoviaObject drToolsEnoviaObject, drBusinessObject drBusObj) {
		super(drToolsEnoviaObject, drBusObj);
	}

	public String getDerivedOutputTypeSymbolicName() throws MatrixException, drApplicationException
	{
		return this.getValueAsString(ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_TYPE_SYMBOLIC_NAME);
	}	

	public String getDerivedOutputRelationshipName() throws MatrixException, drApplicationException
	{
		return this.getValueAsString(ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_RELATIONSHIP_NAME);
	}	

	
	public String getDerivedOutputObjectGeneratorName() throws MatrixException, drApplicationException
	{
		return this.getValueAsString(ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_OBJECT_GENERATOR_NAME);
	}

	
	
	
	
	public String getDerivedOutputPolicySymbolicName() throws MatrixException, drApplicationException
	{
		return this.getValueAsString(ATTRIBUTE_NAME_DRL_DERIVED_OUTPUT_POLICY_SYMBOLIC_NAME);
	}
	
	/**
	 * Conversion of the attribute text to a boolean is done by the base class's getValueAsBoolean.
	 */
	public boolean getCheckForWaitingQueueObject() throws MatrixException, drApplicationException
	{
		return this.getValueAsBoolean(ATTRIBUTE_NAME_DRL_CHECK_FOR_WAITING_QUEUE_OBJECT);
	}
	
	public String getMessageIfWaitingQueueObjectFound() throws MatrixException, drApplicationException
	{
		return this.getValueAsString(ATTRIBUTE_NAME_DRL_MESSAGE_IF_WAITING_QUEUE_OBJECT_FOUND);
	}	
	
	
	public String getIconIfWaitingQueueObjectFound() throws MatrixException, drApplicationException
	{
		return this.getValueAsString(ATTRIBUTE_NAME_DRL_ICON_IF_WAITING_QUEUE_OBJECT_FOUND);
	}		
	
	
	public String getMessageIfBeingModifiedQueueObjectFound() throws MatrixException, drApplicationException
	{
		return this.getValueAsString(ATTRIBUTE_NAME_DRL_MESSAGE_IF_BEINGMODIFIED_QUEUE_OBJECT_FOUND);
	}	
	
	
	public String getIconIfBeingModifiedQueueObjectFound() throws MatrixException, drApplicationException
	{
		return this.getValueAsString(ATTRIBUTE_NAME_DRL_ICON_IF_BEINGMODIFIED_QUEUE_OBJECT_FOUND);
	}		
	
	public String getMessageIfFailedQueueObjectFound() throws MatrixException, drApplicationException
	{
		return this.getValueAsString(ATTRIBUTE_NAME_DRL_MESSAGE_IF_FAILED_QUEUE_OBJECT_FOUND);
	}	
	
	
	public String getIconIfFailedQueueObjectFound() throws MatrixException, drApplicationException
	{
		return this.getValueAsString(ATTRIBUTE_NAME_DRL_ICON_IF_FAILED_QUEUE_OBJECT_FOUND);
	}	

	public String getCADType() throws MatrixException, drApplicationException
	{
		return this.getValueAsString(ATTRIBUTE_NAME_DRL_CAD_TYPE);
	}	
	
	public String getViewFileFormat() throws MatrixException, drApplicationException
	{
		return this.getValueAsString(ATTRIBUTE_NAME_DRL_VIEW_FILE_FORMAT);
	}	
	
	/**
	 * The first call reads the settings attribute through getValueAsHashMap; later calls return
	 * the same cached map. The three settings-based getters below all go through here.
	 */
	public HashMap<String, String> getSettingsValueMap() throws drApplicationException
	{
		if ( settingsValueMap == null ) settingsValueMap = this.getValueAsHashMap(ATTRIBUTE_NAME_SETTINGS);
		
		return settingsValueMap;
	}
	
	/**
	 * Returns true only when the USING_POWERBY key exists, its value is neither null nor empty,
	 * and the trimmed value parses as true. Boolean.parseBoolean ignores case, so " TRUE " gives
	 * true, while "yes", "1" or a missing key give false.
	 */
	public boolean isUsingPowerBy() throws drApplicationException
	{
		// Holds the raw USING_POWERBY text.
		String usingPowerByValue;
		boolean isUsingPowerBy = false;
		
		// The second getSettingsValueMap call reuses the cached map, so the attribute is not read
		// twice.
		if ( this.getSettingsValueMap().containsKey(SETTING_NAME_USING_POWERBY) == true )
		{
			usingPowerByValue = this.getSettingsValueMap().get(SETTING_NAME_USING_POWERBY);
			// Checking for null first keeps isEmpty and trim from being called on a key that is
			// stored with no value.
			if (usingPowerByValue != null && !usingPowerByValue.isEmpty() )
			{
				if (Boolean.parseBoolean(usingPowerByValue.trim()) == true)
				{
					isUsingPowerBy = true;
				}	
			}		
		}
		
		return isUsingPowerBy;
	}
    
    /**
     * Gives an empty string when PROCESSED_ICON_PATH is absent. If the key is present but mapped
     * to null, HashMap.get returns that null.
     */
    public String getIconIfProcessedQueueObjectFound( ) throws drApplicationException
    {
    	String processedIcon = "";
		if ( this.getSettingsValueMap().containsKey(SETTING_NAME_PROCESSED_ICON) == true )
		{
			processedIcon = this.getSettingsValueMap().get(SETTING_NAME_PROCESSED_ICON);

		}

		return processedIcon;
    }

    /**
     * Same lookup pattern as the processed icon: an empty string when
     * MESSAGE_IF_PROCESSED_QUEUE_OBJECT is missing, otherwise the stored value as is, with no
     * trimming.
     */
    public String getMessageIfProcessedQueueObjectFound( ) throws drApplicationException
    {
    	String processedMessage = "";
        
		if ( this.getSettingsValueMap().containsKey(SETTING_NAME_PROCESSED_MESSAGE) == true )
		{
			processedMessage = this.getSettingsValueMap().get(SETTING_NAME_PROCESSED_MESSAGE);
		}

		return processedMessage;
    }

}
