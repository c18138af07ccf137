/*
 * Assigns sequence numbers as object names and builds placeholder masks that show their shape.
 * runActions records the run-on object and calls SetSequenceNumber, which gets a number from
 * CalculateSequenceNumber and writes it to the current object's name. On a client connection the
 * number comes from a remote JPO call. Otherwise the USE_VPLMCOUNTER setting chooses between a
 * VPLM counter and an eService object/number generator pair. Generators and counters are looked up
 * by name and, when CREATE_IF_REQUIRED is true, created from the drlSettings values, whose
 * macro-expanded values are cached in the shared parsed-values store.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drBusinessObjects;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.domain.drVPLMCounter;
import com.valrevex.drv6tools.domain.dreServiceNumberGenerator;
import com.valrevex.drv6tools.domain.dreServiceObjectGenerator;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.HashMap;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.JPO;
import matrix.util.MatrixException;

public class drSequenceNumberActivity extends drToolsActivityObject {
	/**
	 * Type and attribute names are looked up in drConstants once, when the class is initialised.
	 */
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.SequenceNumberActivity");

	public static String ATTRIBUTE_NAME_DRL_OBJECT_GENERATOR_NAME = drConstants.getValue("drV6Tools.attribute.drlObjectGeneratorName");
	public static String ATTRIBUTE_NAME_DRL_NUMBER_GENERATOR_NAME = drConstants.getValue("drV6Tools.attribute.drlNumberGeneratorName");
	public static String ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT      = drConstants.getValue("drV6Tools.attribute.drlUseShadowAgent");
	public static String ATTRIBUTE_NAME_SETTINGS = drConstants.getValue("drV6Tools.attribute.drlSettings");

	//Attribute drlSettings setting names
	public static String SETTING_NAME_CREATE_IF_REQUIRED            = "CREATE_IF_REQUIRED";
	public static String SETTING_NAME_ESERVICE_NAME_PREFIX          = "ESERVICE_NAME_PREFIX";
	public static String SETTING_NAME_ESERVICE_NAME_SUFFIX          = "ESERVICE_NAME_SUFFIX";
	public static String SETTING_NAME_ESERVICE_RETRY_DELAY          = "ESERVICE_RETRY_DELAY";
	public static String SETTING_NAME_ESERVICE_RETRY_COUNT          = "ESERVICE_RETRY_COUNT";
	public static String SETTING_NAME_ESERVICE_SAFETY_VAULT         = "ESERVICE_SAFETY_VAULT";
	public static String SETTING_NAME_ESERVICE_PROCESSING_TIME_LIMIT = "ESERVICE_PROCESSING_TIME_LIMIT";
	public static String SETTING_NAME_ESERVICE_SAFETY_POLICY        = "ESERVICE_SAFETY_POLICY";
	/**
	 * ESERVICE_NEXT_NUMBER seeds a created number generator, and its length sizes the eService
	 * mask when the generators would be created.
	 */
	public static String SETTING_NAME_ESERVICE_NEXT_NUMBER			= "ESERVICE_NEXT_NUMBER";
	/**
	 * USE_VPLMCOUNTER picks the VPLM counter path over the eService generator pair, for both
	 * number and mask calculation.
	 */
	public static String SETTING_NAME_USE_VPLMCOUNTER			= "USE_VPLMCOUNTER";
	/**
	 * VPLMCOUNTER_PADDING is a minimum digit count, parsed as an int without trimming.
	 */
	public static String SETTING_NAME_VPLMCOUNTER_PADDING			= "VPLMCOUNTER_PADDING";
	public static String SETTING_NAME_VPLMCOUNTER_PADDING_CHAR		= "VPLMCOUNTER_PADDING_CHAR";
	public static String SETTING_NAME_VPLMCOUNTER_START_NUMBER			= "VPLMCOUNTER_START_NUMBER";
	public static String SETTING_NAME_VPLMCOUNTER_PREFIX			= "VPLMCOUNTER_PREFIX";
	public static String SETTING_NAME_VPLMCOUNTER_SUFFIX			= "VPLMCOUNTER_SUFFIX";
	
	/**
	 * Repeated once per digit in eService masks only; VPLM counter masks use the padding character
	 * instead.
	 */
	private String maskCharacter = "#";
	
	/**
	 * Loaded from the drlSettings attribute on first access and then kept for this instance; the
	 * code here never clears it.
	 */
	private HashMap<String, String> settingsValueMap;
	public drSequenceNumberActivity(drlToolsEnoviaObject drToolsEnoviaObject, BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException {
		super(drToolsEnoviaObject, businessObjectWithSelect);
	}
	public drSequenceNumberActivity(drlToolsEnoviaObject drToolsEnoviaObject, drBusinessObject drBusObj) {
		super(drToolsEnoviaObject, drBusObj);
	}
	public drSequenceNumberActivity(drlToolsEnoviaObject drToolsEnoviaObject, String type, String name, String revision, String vault) throws MatrixException {
		super(drToolsEnoviaObject, type, name, revision, vault);
	}
	public drSequenceNumberActivity(drlToolsEnoviaObject drToolsEnoviaObject, String objectID) throws MatrixException {
		super(drToolsEnoviaObject, objectID);
	}
	public drSequenceNumberActivity(drlToolsEnoviaObject drToolsEnoviaObject) {
		super(drToolsEnoviaObject);
	}
	public String getMaskCharacter()
	{
		return maskCharacter;
	}
	public void setMaskCharacter(String maskCharacter)
	{
		this.maskCharacter = maskCharacter;
	}
	
	public String getObjectGeneratorName() throws drApplicationException {
		return getParsedValue(ATTRIBUTE_NAME_DRL_OBJECT_GENERATOR_NAME);
	}
	public void setObjectGeneratorName(String value) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_OBJECT_GENERATOR_NAME, value);
	}
	
	/**
	 * This name is also the name of the VPLM counter, both when it is looked up and when it is
	 * created.
	 */
	public String getNumberGeneratorName() throws drApplicationException {
		return getParsedValue(ATTRIBUTE_NAME_DRL_NUMBER_GENERATOR_NAME);
	}
	public void setNumberGeneratorName(String value) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_NUMBER_GENERATOR_NAME, value);
	}

	/**
	 * When true, number calculation and assignment run inside a pushed context, through
	 * PushContext and PopContext.
	 */
	public boolean getUseShadowAgent() throws drApplicationException, MatrixException {
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT);
	}
	public void setUseShadowAgent(boolean value) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT, value);
	}
	
	/**
	 * After the first load, later changes to the drlSettings attribute are not seen by this
	 * instance.
	 */
	public HashMap<String, String> getSettingsValueMap() throws drApplicationException {
		if (settingsValueMap == null)
			settingsValueMap = getValueAsHashMap(ATTRIBUTE_NAME_SETTINGS);
		return settingsValueMap;
	}
	public String getEServiceNamePrefix() throws drApplicationException	{
		return getParsedSettingValue(SETTING_NAME_ESERVICE_NAME_PREFIX);
	}
	public String getEServiceNameSuffix() throws drApplicationException	{
		return getParsedSettingValue(SETTING_NAME_ESERVICE_NAME_SUFFIX);
	}
	public String getEServiceNextNumber() throws drApplicationException	{
		return getParsedSettingValue(SETTING_NAME_ESERVICE_NEXT_NUMBER);
	}
	public String getEServiceProcessingTimeLimit() throws drApplicationException	{
		return getParsedSettingValue(SETTING_NAME_ESERVICE_PROCESSING_TIME_LIMIT);
	}
	public String getEServiceRetryCount() throws drApplicationException	{
		return getParsedSettingValue(SETTING_NAME_ESERVICE_RETRY_COUNT);
	}
	public String getEServiceRetryDelay() throws drApplicationException	{
		return getParsedSettingValue(SETTING_NAME_ESERVICE_RETRY_DELAY);
	}
	public String getEServiceSafetyPolicy() throws drApplicationException	{
		return getParsedSettingValue(SETTING_NAME_ESERVICE_SAFETY_POLICY);
	}
	public String getEServiceSafetyVault() throws drApplicationException	{
		return getParsedSettingValue(SETTING_NAME_ESERVICE_SAFETY_VAULT);
	}
	/**
	 * Boolean.parseBoolean is case-insensitive on the trimmed value, so "TRUE" or " true " give
	 * true. Anything else, including "yes", gives false, and so does a missing or empty setting.
	 */
	public boolean isCreateIfRequired() throws drApplicationException	{
		boolean value = false;
		if (getSettingsValueMap().containsKey(SETTING_NAME_CREATE_IF_REQUIRED)) {
			String valueAsString = getSettingsValueMap().get(SETTING_NAME_CREATE_IF_REQUIRED);
			if (valueAsString != null && !valueAsString.isEmpty())
				value = Boolean.parseBoolean(valueAsString.trim());
		}
		return value;
	}
	/**
	 * Parsed the same way as isCreateIfRequired: only a trimmed, case-insensitive "true" switches
	 * to the VPLM counter path.
	 */
	public boolean isUseVPLMCounter() throws drApplicationException	{
		boolean value = false;
		if (getSettingsValueMap().containsKey(SETTING_NAME_USE_VPLMCOUNTER)) {
			String valueAsString = getSettingsValueMap().get(SETTING_NAME_USE_VPLMCOUNTER);
			if (valueAsString != null && !valueAsString.isEmpty())
				value = Boolean.parseBoolean(valueAsString.trim());
		}
		return value;
	}
	/**
	 * Unlike the boolean settings, the value is not trimmed, so " 6" makes Integer.parseInt throw
	 * NumberFormatException. A missing or empty setting gives 0, which means no padding.
	 */
	public int getVPLMCounterPadding() throws drApplicationException	{
		int value = 0;
		if (getSettingsValueMap().containsKey(SETTING_NAME_VPLMCOUNTER_PADDING)) {
			String valueAsString = getSettingsValueMap().get(SETTING_NAME_VPLMCOUNTER_PADDING);
			if (valueAsString != null && !valueAsString.isEmpty())
				value = Integer.parseInt(valueAsString);
		}
		return value;
	}

	public String getVPLMCounterPaddingChar() throws drApplicationException	{
		return getParsedSettingValue(SETTING_NAME_VPLMCOUNTER_PADDING_CHAR);
	}
	public String getVPLMCounterStartNumber() throws drApplicationException	{
		return getParsedSettingValue(SETTING_NAME_VPLMCOUNTER_START_NUMBER);
	}
	public String getVPLMCounterPrefix() throws drApplicationException	{
		return getParsedSettingValue(SETTING_NAME_VPLMCOUNTER_PREFIX);
	}
	public String getVPLMCounterSuffix() throws drApplicationException	{
		return getParsedSettingValue(SETTING_NAME_VPLMCOUNTER_SUFFIX);
	}
	/**
	 * Parsed values are cached under "<settings attribute>.<setting name>" until the current
	 * run-on object changes.
	 */
	String getParsedSettingValue(String settingName) throws drApplicationException {
		// The key joins the attribute name and the setting name, so each setting gets its own
		// entry in the shared parsed-values store.
		String key = ATTRIBUTE_NAME_SETTINGS + "." + settingName;
		// A cached value is returned as it is, even if drlSettings has changed since it was
		// stored.
		if (getParsedValues().containsKey(key)) {
			return getParsedValues().get(key);
		} else {
			// An absent setting yields an empty string and is not cached, so it is looked up again
			// on every call.
			String value = "";
			if (getSettingsValueMap().containsKey(settingName)) {
				value = getSettingsValueMap().get(settingName);
				// With a run-on object, macros resolve against its source, parent, current,
				// relationship, to and from objects; without one, parseText receives a null
				// business object.
				if (getCurrentRunOnObject() != null) {
					String parsedValue = drContext().parseText(
							value, 
							getCurrentRunOnObject().getSourceObject(), 
							getCurrentRunOnObject().getParentObject(), 
							getCurrentRunOnObject().getCurrentObject(), 
							getCurrentRunOnObject().getRelationship(), 
							getCurrentRunOnObject().getToObject(), 
							getCurrentRunOnObject().getFromObject());
					// Only a changed value is logged; the parsed result is cached either way.
					if (!value.equals(parsedValue)) {
						log.debug("Attribute " + ATTRIBUTE_NAME_SETTINGS + " setting value " + settingName + " changed using macro from " + value + " to " + parsedValue);
						value = parsedValue;
					}
				} else {
					drBusinessObject busObj = null;
					String parsedValue = drContext().parseText(value, busObj);

					if (!value.equals(parsedValue)) {
						log.debug("Attribute " + ATTRIBUTE_NAME_SETTINGS + " setting value " + settingName + " changed using macro from " + value + " to " + parsedValue);
						value = parsedValue;
					}
				}
				getParsedValues().put(key, value);
			}
			return value;
		}
	}

	@Override
	public drlToolsActivityReturnTypesEnum runActions(drToolsRunOnObject runOnObject) throws MatrixException, drApplicationException {
		// Set before SetSequenceNumber so that setting macros resolve against this run-on object.
		setCurrentRunOnObject(runOnObject);

		SetSequenceNumber(
				runOnObject.getSourceObject(), 
				runOnObject.getParentObject(), 
				runOnObject.getCurrentObject(), 
				runOnObject.getRelationship(),
				runOnObject.getToObject(), 
				runOnObject.getFromObject());

		// The sequence number is written before the base class actions run.
		return super.runActions(runOnObject);
	}
	
	/**
	 * Only currentObject is written: its name is replaced by the computed number and Update
	 * persists it. The shadow-agent push happens here, so CalculateSequenceNumber is called with
	 * false to avoid a second push. A drApplicationException passes through unchanged. Any other
	 * exception is wrapped with a "Set Sequence Number" message, including a MatrixException from
	 * reading the shadow-agent flag.
	 */
	public void SetSequenceNumber(
			drBusinessObject sourceObject, 
			drBusinessObject parentObject, 
			drBusinessObject currentObject, 
			drRelationshipObject relationship,
			drBusinessObject toObject, 
			drBusinessObject fromObject) throws drApplicationException {
		try {
			if (getUseShadowAgent()) drContext().PushContext();
			try {
				String newName = CalculateSequenceNumber(false);
				currentObject.setValue("name", newName);
				currentObject.Update();
			} catch (drApplicationException drException) {
				throw drException;
			} catch (Exception ex) {
				throw new drApplicationException("Problem occured running Set Sequence Number: " + ex.getMessage(), ex);
			} finally {
				// The flag is read again here, so push and pop stay paired only while the
				// attribute value does not change between the two reads.
				if (getUseShadowAgent()) drContext().PopContext();				
			}
		} catch (MatrixException ex) {
			throw new drApplicationException("Problem occured running Set Sequence Number: " + ex.getMessage(), ex);
		}
	}
	/**
	 * Returns the next number without assigning it. pushContext lets callers outside
	 * SetSequenceNumber ask for the shadow-agent push.
	 */
	public String CalculateSequenceNumber(boolean pushContext) throws drApplicationException {
		try {
			// On a client connection the work goes through JPO.invoke to
			// calculateSequenceNumberRemote in drV6ToolsJPO. Only this activity's object ID is
			// sent, in the packed argument map, and the returned String is the result. The
			// pushContext flag is not applied on this branch.
			if (drContext().isClientConnection()) {
				HashMap<String, String> busDataUpdate = new HashMap<String, String>();

				busDataUpdate.put("sequenceNumberActivityID", getObjectID());
				String[] args;
				try {
					args = JPO.packArgs(busDataUpdate);
				} catch (Exception ex) {
					throw new drApplicationException(ex.getMessage(), ex);
				}
				return (String)JPO.invoke(drContext().context, "drV6ToolsJPO", null, "calculateSequenceNumberRemote", args, String.class);
			} else {
				if (pushContext && getUseShadowAgent()) drContext().PushContext();
				try {
					// On the local path, the USE_VPLMCOUNTER setting chooses between the counter
					// and the eService generator pair.
					if (isUseVPLMCounter()) {
						return calculateVPLMCounterSequenceNumber();
					} else {
						return calculateEServiceSequenceNumber();
					}
				} catch (drApplicationException drException) {
					throw drException;
				} catch (Exception ex) {
					throw new drApplicationException("Problem occured running Set Sequence Number: " + ex.getMessage(), ex);
				} finally {
					if (pushContext && getUseShadowAgent()) drContext().PopContext();				
				}
			}
		} catch (MatrixException ex) {
			throw new drApplicationException("Problem occured running Set Sequence Number: " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Looks up both generators. If either is missing and CREATE_IF_REQUIRED is false, it throws;
	 * when both are missing, the object generator is the one named. Otherwise it creates whichever
	 * is missing and connects the pair. It then asks the object generator for the next name, using
	 * the number generator.
	 */
	String calculateEServiceSequenceNumber() throws drApplicationException {
		try {
			//Get/Create Object Generator
			dreServiceObjectGenerator drObjectGeneratorObj = getObjectGenerator();
			dreServiceNumberGenerator drNumberGeneratorObj = getNumberGenerator();
			
			if (drObjectGeneratorObj == null || drNumberGeneratorObj == null) {
				if (!isCreateIfRequired())
				{
					//Fail
					if (drObjectGeneratorObj == null)
						throw new drApplicationException("Problem occured running search for Object Generator. Failed to find eService Object Generator with name " + getObjectGeneratorName());
					else if (drNumberGeneratorObj == null)
						throw new drApplicationException("Problem occured running search for Number Generator. Failed to find eService Number Generator with name " + getNumberGeneratorName());
				} else {
					//Create and connect
					if (drObjectGeneratorObj == null)
						drObjectGeneratorObj = createObjectGenerator();
					if (drNumberGeneratorObj == null)
						drNumberGeneratorObj = createNumberGenerator();
					
					//Connect Object Generator to Number Generator
					log.debug("Connecting " + drObjectGeneratorObj.getTNR() + " to " + drNumberGeneratorObj.getTNR());
					// The connection is made whenever either generator was created, even if the
					// other one already existed.
					drObjectGeneratorObj.Connect(drNumberGeneratorObj, "eService Number Generator", true);
				}
			}
			return getNextName(drObjectGeneratorObj, drNumberGeneratorObj);
		} catch (drApplicationException drException) {
			throw drException;
		} catch (Exception ex) {
			throw new drApplicationException("Problem occured running Set Sequence Number: " + ex.getMessage(), ex);
		}
	}
	/**
	 * Finds the counter named by the number-generator attribute. It creates the counter when
	 * missing and CREATE_IF_REQUIRED is true, and throws otherwise. The counter's next number is
	 * left-padded to VPLMCOUNTER_PADDING and wrapped in the prefix and suffix settings.
	 */
	String calculateVPLMCounterSequenceNumber() throws drApplicationException {
		try {
			//Get/Create VPLM counter
			drVPLMCounter vplmCounterObject = getVPLMCounter();
			
			if (vplmCounterObject == null && isCreateIfRequired()) {
				//Create counter
				if (vplmCounterObject == null)
					vplmCounterObject = createVPLMCounter();
			} else {
				if (vplmCounterObject == null)
					throw new drApplicationException("Problem occured running search for VPLM Counter. Failed to find VPLM Counter with name " + getNumberGeneratorName());
			}
			String newNumber = vplmCounterObject.getNextNumber();
			
			// Example: number "42", padding 6, char "0", prefix "P-" and an empty suffix give
			// "P-000042". The whole padding string is prepended once per missing position, so "ab"
			// with padding 4 gives "abab42", and an empty padding char leaves the number unpadded.
			// A number already as long as the padding, or longer, is not truncated.
			if (getVPLMCounterPadding() > newNumber.length()) {
				for (int i = newNumber.length(); i < getVPLMCounterPadding(); i++) {
					newNumber = getVPLMCounterPaddingChar() + newNumber;
				}
			}
			newNumber = getVPLMCounterPrefix() + newNumber + getVPLMCounterSuffix();
			return newNumber;
		} catch (drApplicationException drException) {
			throw drException;
		} catch (Exception ex) {
			throw new drApplicationException("Problem occured running Set Sequence Number: " + ex.getMessage(), ex);
		}
	}
	/**
	 * Builds a placeholder in the shape of the next number, with the same optional shadow-agent
	 * push as CalculateSequenceNumber. Unlike that method, it has no client-connection branch, and
	 * a MatrixException from the push propagates unwrapped.
	 */
	public String CalculateMaskNumber(boolean pushContext) throws drApplicationException, MatrixException {
		if (pushContext && getUseShadowAgent()) drContext().PushContext();
		try {
			if (isUseVPLMCounter()) {
				return calculateVPLMCounterMaskNumber();
			} else {
				return calculateEServiceMaskNumber();
			}
		} catch (drApplicationException drException) {
			throw drException;
		} catch (Exception ex) {
			throw new drApplicationException("Problem occured running Set Sequence Number: " + ex.getMessage(), ex);
		} finally {
			if (pushContext && getUseShadowAgent()) drContext().PopContext();				
		}
	}
	/**
	 * Nothing is created here, even when CREATE_IF_REQUIRED is true; in that case the mask is
	 * predicted from the settings instead.
	 */
	String calculateEServiceMaskNumber() throws drApplicationException, MatrixException {
		try {
			//Get Object Generator and Number Generator
			dreServiceObjectGenerator drObjectGeneratorObj = getObjectGenerator();
			dreServiceNumberGenerator drNumberGeneratorObj = getNumberGenerator();
			
			String serviceNamePrefix = "";
			String serviceNameSuffix = "";
			int eServiceNextNumberLength = 0;

			// && binds tighter than ||, so this branch runs when both generators exist, or when
			// creation is off, in which case a missing generator throws. The else branch runs only
			// when creation is on and at least one generator is missing. There, the settings are
			// used even for a generator that does exist.
			if (drObjectGeneratorObj != null && drNumberGeneratorObj != null || !isCreateIfRequired()) {
				//Fail if a generator is missing
				if (drObjectGeneratorObj == null)
					throw new drApplicationException("Problem occured running search for Object Generator. Failed to find eService Object Generator with name " + getObjectGeneratorName());
				if (drNumberGeneratorObj == null)
					throw new drApplicationException("Problem occured running search for Number Generator. Failed to find eService Number Generator with name " + getNumberGeneratorName());
				serviceNamePrefix = drObjectGeneratorObj.geteServiceNamePrefix();
				serviceNameSuffix = drObjectGeneratorObj.geteServiceNameSuffix();
				eServiceNextNumberLength = getNextNameLength(drNumberGeneratorObj);
			} else {
				//Generators would be created, so use the configured settings
				serviceNamePrefix = getEServiceNamePrefix();
				serviceNameSuffix = getEServiceNameSuffix();
				eServiceNextNumberLength = getEServiceNextNumber().length();
			}
			StringBuilder maskNumber = new StringBuilder();
			maskNumber.append(serviceNamePrefix);
			
			// Example: prefix "DOC-", next number "000123" (length 6), an empty suffix and mask
			// "#" give "DOC-######".
			if (eServiceNextNumberLength > 0) {
				for (int i = 0; i < eServiceNextNumberLength; i++) {
					maskNumber.append(getMaskCharacter());
				}
			}
			maskNumber.append(serviceNameSuffix);

			return maskNumber.toString();
		} catch (drApplicationException drException) {
			throw drException;
		} catch (Exception ex) {
			throw new drApplicationException("Problem occured running Set Sequence Number: " + ex.getMessage(), ex);
		}
	}
	/**
	 * Prefix and suffix always come from the settings, not from the counter. Digits are drawn with
	 * the padding character rather than maskCharacter, so an empty padding char gives a mask made
	 * of just the prefix and suffix.
	 */
	String calculateVPLMCounterMaskNumber() throws drApplicationException, MatrixException {
		try {
			//Get VPLM counter
			drVPLMCounter vplmCounterObj = getVPLMCounter();
			
			String vplmCounterPrefix = "";
			String vplmCounterSuffix = "";
			int vplmCounterNextNumberLength = 0;

			vplmCounterPrefix = getVPLMCounterPrefix();
			vplmCounterSuffix = getVPLMCounterSuffix();
			
			// A counter that would be created is sized by the padding alone. An existing counter
			// uses its next-name length, raised to the padding when shorter. Example: length 3,
			// padding 6, char "0" and prefix "P-" give "P-000000".
			if (vplmCounterObj == null && isCreateIfRequired()) {
					vplmCounterNextNumberLength = getVPLMCounterPadding();
			} else {
				if (vplmCounterObj == null) {
					throw new drApplicationException("Problem occured running search for VPLMCounter. Failed to find VPLMCounter with name " + getObjectGeneratorName());
				} else {
					
					vplmCounterNextNumberLength = vplmCounterObj.getNextNameLength();
					if (vplmCounterNextNumberLength < getVPLMCounterPadding()) {
						vplmCounterNextNumberLength = getVPLMCounterPadding();
					}
						
				}
			}
			StringBuilder maskNumber = new StringBuilder();
			maskNumber.append(vplmCounterPrefix);
			
			if (vplmCounterNextNumberLength > 0) {
				for (int i = 0; i < vplmCounterNextNumberLength; i++) {
					maskNumber.append(getVPLMCounterPaddingChar());
				}
			}
			maskNumber.append(vplmCounterSuffix);

			return maskNumber.toString();
		} catch (drApplicationException drException) {
			throw drException;
		} catch (Exception ex) {
			throw new drApplicationException("Problem occured running Set Sequence Number: " + ex.getMessage(), ex);
		}
	}
	/**
	 * Thin wrappers around the generator calls; they are protected, so a subclass may override
	 * them.
	 */
	protected int getNextNameLength(dreServiceNumberGenerator drNumberGeneratorObj) throws drApplicationException {
		return drNumberGeneratorObj.getNextNameLength(drNumberGeneratorObj);
	}
	protected String getNextName(dreServiceObjectGenerator drObjectGeneratorObj, dreServiceNumberGenerator drNumberGeneratorObj) throws drApplicationException {
		return drObjectGeneratorObj.getNextName(drNumberGeneratorObj);
	}
	/**
	 * Searches by the configured external type name, with the number-generator attribute as the
	 * name and "*" as the revision, and takes the first hit. An empty result gives null, which
	 * callers treat as missing. Search failures other than drApplicationException are wrapped.
	 */
	protected dreServiceNumberGenerator getNumberGenerator() throws drApplicationException {
		String type = drToolsEnoviaObject().getDRToolsExternalTypeName("eService Number Generator");
		String name = getNumberGeneratorName();
		String revision = "*";
		drBusinessObjects listOfBusinessObjects;
		try {
			listOfBusinessObjects = drContext().getListOfBusinessObjects(type, name, revision);
		} catch (drApplicationException drException) {
			throw drException;
		} catch (Exception ex) {
			throw new drApplicationException("Problem occured running search for Number Generator: " + ex.getMessage(), ex);
		}
		if (!listOfBusinessObjects.isEmpty()) {
			drBusinessObject drBusObj = listOfBusinessObjects.get(0);
			return new dreServiceNumberGenerator(drContext(), drBusObj);
		} else {
			return null;
		}
	}
	/**
	 * Same lookup as getNumberGenerator, keyed by the object-generator name instead.
	 */
	protected dreServiceObjectGenerator getObjectGenerator() throws drApplicationException {
		String type = drToolsEnoviaObject().getDRToolsExternalTypeName("eService Object Generator");
		String name = getObjectGeneratorName();
		String revision = "*";
		drBusinessObjects listOfBusinessObjects;
		try {
			listOfBusinessObjects = drContext().getListOfBusinessObjects(type, name, revision);
		} catch (drApplicationException drException) {
			throw drException;
		} catch (Exception ex) {
			throw new drApplicationException("Problem occured running search for Object Generator: " + ex.getMessage(), ex);
		}
		if (!listOfBusinessObjects.isEmpty()) {
			drBusinessObject drBusObj = listOfBusinessObjects.get(0);
			return new dreServiceObjectGenerator(drContext(), drBusObj);
		} else {
			return null;
		}
	}
	/**
	 * The same lookup again, for the VPLMCounter type; the name comes from the number-generator
	 * attribute.
	 */
	protected drVPLMCounter getVPLMCounter() throws drApplicationException {
		String type = drToolsEnoviaObject().getDRToolsExternalTypeName("VPLMCounter");
		String name = getNumberGeneratorName();
		String revision = "*";
		drBusinessObjects listOfBusinessObjects;
		try {
			listOfBusinessObjects = drContext().getListOfBusinessObjects(type, name, revision);
		} catch (drApplicationException drException) {
			throw drException;
		} catch (Exception ex) {
			throw new drApplicationException("Problem occured running search for Object Generator: " + ex.getMessage(), ex);
		}
		if (!listOfBusinessObjects.isEmpty()) {
			drBusinessObject drBusObj = listOfBusinessObjects.get(0);
			return new drVPLMCounter(drContext(), drBusObj);
		} else {
			return null;
		}
	}
	/**
	 * Creates the counter with revision "---", seeded with VPLMCOUNTER_START_NUMBER as its
	 * auto-naming value.
	 */
	private drVPLMCounter createVPLMCounter() throws drApplicationException, MatrixException {
		// Create VPLM counter
		String name = getNumberGeneratorName();
		log.debug("Creating Object Generator with name " + name);
		
		drVPLMCounter newVPLMCounter = new drVPLMCounter(drContext(), name, "---");
		newVPLMCounter.setAutoNamingValue(getVPLMCounterStartNumber());

		boolean popContext = false;
		// Save runs in a pushed context. A context that is already pushed, for example by the
		// shadow agent, is reused and left in place. Only a push made here is popped, even if save
		// throws.
		if (!drContext().isContextPushed()) {
			drContext().PushContext();
			popContext = true;
		}
		try {
			newVPLMCounter.save();
		} finally {
			if (popContext)
				drContext().PopContext();
		}

		return newVPLMCounter;
	}

	/**
	 * Creates the object generator with revision "-" and copies in the eService name prefix and
	 * suffix, processing time limit, retry count and delay, safety policy and safety vault
	 * settings. It is then saved under the same conditional push as createVPLMCounter.
	 */
	private dreServiceObjectGenerator createObjectGenerator() throws MatrixException, drApplicationException {
		// Create Object Generator
		String name = getObjectGeneratorName();
		log.debug("Creating Object Generator with name " + name);
		dreServiceObjectGenerator newObjectGenerator = new dreServiceObjectGenerator(drContext(), name, "-");
		newObjectGenerator.seteServiceNamePrefix(getEServiceNamePrefix());
		newObjectGenerator.seteServiceNameSuffix(getEServiceNameSuffix());
		newObjectGenerator.seteServiceProcessingTimeLimit(getEServiceProcessingTimeLimit());
		newObjectGenerator.seteServiceRetryCount(getEServiceRetryCount());
		newObjectGenerator.seteServiceRetryDelay(getEServiceRetryDelay());
		newObjectGenerator.seteServiceSafetyPolicy(getEServiceSafetyPolicy());
		newObjectGenerator.seteServiceSafetyVault(getEServiceSafetyVault());

		boolean popContext = false;
		if (!drContext().isContextPushed()) {
			drContext().PushContext();
			popContext = true;
		}
		try {
			newObjectGenerator.save();
		} finally {
			if (popContext)
				drContext().PopContext();
		}

		return newObjectGenerator;
	}

	/**
	 * Creates the number generator with revision "-", seeded from ESERVICE_NEXT_NUMBER, and saves
	 * it under the same conditional push and pop.
	 */
	private dreServiceNumberGenerator createNumberGenerator() throws MatrixException, drApplicationException {
		// Create Number Generator
		String name = getNumberGeneratorName();
		log.debug("Creating Number Generator with name " + name);

		dreServiceNumberGenerator newNumberGenerator = new dreServiceNumberGenerator(drContext(), name, "-");
		newNumberGenerator.seteServiceNextNumber(getEServiceNextNumber());
		boolean popContext = false;
		if (!drContext().isContextPushed()) {
			drContext().PushContext();
			popContext = true;
		}
		try {
			newNumberGenerator.save();
		} finally {
			if (popContext)
				drContext().PopContext();
		}

		return newNumberGenerator;
	}

}
