/*
 * Represents an activity whose work is a list of actions described in XML in a settings attribute,
 * which JAXB turns into a drActionActivitySetting. runActions hands one run-on object to
 * runActionActivty. That method builds an action object for each setting through createAction,
 * runs the actions in order into one result object, and lets that result map its outcome back to
 * an activity return code. The JAXB context, marshaller and unmarshaller are built on first use
 * and kept per instance. The storedVariables map is created on demand and can be replaced by
 * reference, which is how drActionActivityNameAction gives loaded activities the caller's map.
 */
package com.valrevex.drv6tools.activities.actions;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.activities.drToolsActivityObject;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drActionActivity extends drToolsActivityObject {
	/**
	 * Hides the base class's static field of the same name, so code that reads
	 * DRLTOOLS_CODE_TYPE_NAME through drToolsActivityObject gets the generic activity type rather
	 * than this one.
	 */
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.ActionActivity");
	public static String ATTRIBUTE_NAME_SETTINGS = drConstants.getValue("drV6Tools.attribute.drlSettings");
	/**
	 * Boolean attribute read by getUseShadowAgent through getValueAsBoolean.
	 */
	public static String ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT = drConstants.getValue("drV6Tools.attribute.drlUseShadowAgent");
	private String settings;
	/**
	 * Holds the settings object produced by getActionActivitySetting; setActionActivitySetting can
	 * replace it directly without touching the attribute.
	 */
	private drActionActivitySetting actionActivitySetting;
	private Marshaller marshaller;
	private Unmarshaller unmarshaller;
	private JAXBContext jaxbContext;
	/**
	 * Map from a variable name to its list of values; it is assigned by reference, so activities
	 * given the same map see each other's entries.
	 */
	private HashMap<String, ArrayList<String>> storedVariables;

	public drActionActivity(drlToolsEnoviaObject drToolsEnoviaObject, BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException {
		super(drToolsEnoviaObject, businessObjectWithSelect);
	}

	public drActionActivity(drlToolsEnoviaObject drToolsEnoviaObject, drBusinessObject drBusObj) {
		super(drToolsEnoviaObject, drBusObj);
	}

	public drActionActivity(drlToolsEnoviaObject drToolsEnoviaObject, String type, String name, String revision, String vault) throws MatrixException {
		super(drToolsEnoviaObject, type, name, revision, vault);
	}

	public drActionActivity(drlToolsEnoviaObject drToolsEnoviaObject, String objectID) throws MatrixException {
		super(drToolsEnoviaObject, objectID);
	}

	public drActionActivity(drlToolsEnoviaObject drToolsEnoviaObject) {
		super(drToolsEnoviaObject);
	}

	public String getSettings() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_SETTINGS);
	}

	public void setSettings(String settings) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_SETTINGS, settings);
	}

	/**
	 * Creates an empty map on the first call, or after setStoredVariables(null), so callers can
	 * always add to the result.
	 */
	public HashMap<String, ArrayList<String>> getStoredVariables() {
		if (storedVariables == null) {
			storedVariables = new HashMap<String, ArrayList<String>>();
		}
		return storedVariables;
	}

	public void setStoredVariables(HashMap<String, ArrayList<String>> storedVariables) {
		this.storedVariables = storedVariables;
	}

	/**
	 * Reads the settings attribute and unmarshals its XML into a drActionActivitySetting. A null
	 * or empty attribute yields a new default-constructed settings object instead, so
	 * runActionActivty always gets an object to take actions from.
	 */
	public drActionActivitySetting getActionActivitySetting()throws drApplicationException {
		if(settings == null) {
			String settings = getSettings();
			if(settings != null && !settings.isEmpty()) {
				StringReader inputStream = new StringReader(settings);
				try {
					actionActivitySetting = (drActionActivitySetting) getUnmarshaller().unmarshal(inputStream);
				} catch (JAXBException ex) {
					// The message names both the attribute and the object's TNR so the broken
					// configuration can be found; the JAXB exception stays attached as the cause.
					throw new drApplicationException("Failed to convert XML into object. Please check configuration of " + ATTRIBUTE_NAME_SETTINGS + " in " + getTNR()  + ": error " + ex.getMessage(), ex);
				}
			}
			else {
				actionActivitySetting = new drActionActivitySetting();
			}
		}
		return actionActivitySetting;
	}

	public void setActionActivitySetting(drActionActivitySetting actionActivitySetting) {
		this.actionActivitySetting = actionActivitySetting;
	}

	JAXBContext getJaxbContext() throws drApplicationException {
		if(jaxbContext == null) {
			try {
				// Building a JAXB context is costly, so one context bound to
				// drActionActivitySetting is kept and shared by the marshaller and the
				// unmarshaller.
				jaxbContext = JAXBContext.newInstance(drActionActivitySetting.class);
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new drApplicationException("Failed to create JAXB context:" + ex.getMessage(), ex);
			}
		}
		return jaxbContext;
	}

	Marshaller getMarshaller() throws drApplicationException {
		if(marshaller == null) {
			try {
				marshaller = getJaxbContext().createMarshaller();
				// Indented output keeps the settings XML readable when it is written back into the
				// attribute.
				marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			} catch (JAXBException ex) {
				throw new drApplicationException("Failed to create JAXB marshaller:" + ex.getMessage(), ex);
			}
		}
		return marshaller;
	}

	Unmarshaller getUnmarshaller() throws drApplicationException {
		if(unmarshaller == null) {
			try {
				// Built once from the shared context and reused on every parse of the settings
				// attribute.
				unmarshaller = getJaxbContext().createUnmarshaller();
			} catch (JAXBException ex) {
				throw new drApplicationException("Failed to create JAXB unmarshaller:" + ex.getMessage(), ex);
			}
		}
		return unmarshaller;
	}

	@Override
	public drlToolsActivityReturnTypesEnum runActions(drToolsRunOnObject runOnObject) throws drApplicationException {
		drlToolsActivityReturnTypesEnum retCode = drlToolsActivityReturnTypesEnum.Ok;
		
		drActionResultObject resultObject = runActionActivty(runOnObject);
		retCode = resultObject.getReturnCode(this);
		
		return retCode;
	}

	/**
	 * Returns a result object named after this activity, into which each action records its own
	 * outcome while it runs.
	 */
	public drActionResultObject runActionActivty(drToolsRunOnObject runOnObject) throws drApplicationException {
		drActionResultObject resultObject = new drActionResultObject(getName());
		// Starting at Passed means an empty action list produces a Passed result.
		drActionResultEnum failAction = drActionResultEnum.Passed;
		
		drActionActivitySetting actionActivitySetting = getActionActivitySetting();
		for(drBaseActionSetting action : actionActivitySetting.getActions()) {
			drBaseAction actionObject = createAction(action);
			failAction = actionObject.runAction(resultObject, runOnObject);
			
			// Only FailAndStop reaches the break after the switch; every other outcome goes on to
			// the next action.
			switch(failAction) {
			case FailAndContinue:
				continue;
			case FailAndStop:
				log.debug(actionObject.getName() + " action returned Fail and Stop, stopping process");
				break;
			default:
				continue;
			}
			// Leaves the for loop; reached only through the FailAndStop case.
			break;
		}
		
		// The stored result is the outcome of the last action run. For example, actions returning
		// FailAndContinue and then Passed end with Passed, and a FailAndStop ends with
		// FailAndStop.
		resultObject.setResult(failAction);
		return resultObject;
	}

	/**
	 * Chooses the action class from the runtime class of the setting. The first instanceof test
	 * that matches wins, so a setting class that extends another setting class in this chain must
	 * be tested before its parent.
	 */
	public drBaseAction createAction(drBaseActionSetting action) {
		if(action instanceof drCheckStateSetting) {
			return new drCheckStateAction(this, (drCheckStateSetting) action);
		}
		else if(action instanceof drIfStateSetting) {
			return new drIfStateAction(this, (drIfStateSetting) action);
		}
		else if(action instanceof drCheckTypeSetting) {
			return new drCheckTypeAction(this, (drCheckTypeSetting) action);
		}
		else if(action instanceof drIfTypeSetting) {
			return new drIfTypeAction(this, (drIfTypeSetting) action);
		}
		else if(action instanceof drForEachSetting) {
			return new drForEachAction(this, (drForEachSetting) action);
		}
		else if(action instanceof drChangeActionMappingActionSetting) {
			return new drChangeActionMappingAction(this, (drChangeActionMappingActionSetting) action);
		}
		else if(action instanceof drCheckConditionSetting) {
			return new drCheckConditionAction(this, (drCheckConditionSetting) action);
		}
		else if(action instanceof drIfConditionSetting) {
			return new drIfConditionAction(this, (drIfConditionSetting) action);
		}
		else if(action instanceof drCheckConnectionsSetting) {
			return new drCheckConnectionsAction(this, (drCheckConnectionsSetting) action);
		}
		else if(action instanceof drIfConnectionsSetting) {
			return new drIfConnectionsAction(this, (drIfConnectionsSetting) action);
		}
		else if(action instanceof drActionActivityNameSetting) {
			return new drActionActivityNameAction(this, (drActionActivityNameSetting) action);
		}
		else if(action instanceof drGetActionSetting) {
			return new drGetAction(this, (drGetActionSetting) action);
		}
		else if(action instanceof drCheckPermissionSetting) {
			return new drCheckPermissionAction(this, (drCheckPermissionSetting) action);
		}
		else if(action instanceof drIfPermissionSetting) {
			return new drIfPermissionAction(this, (drIfPermissionSetting) action);
		}
		else if(action instanceof drCheckPolicySetting) {
			return new drCheckPolicyAction(this, (drCheckPolicySetting) action);
		}
		else if(action instanceof drIfPolicySetting) {
			return new drIfPolicyAction(this, (drIfPolicySetting) action);
		}
		else if(action instanceof drCheckVariableSetting) {
			return new drCheckVariableAction(this, (drCheckVariableSetting) action);
		}
		else if(action instanceof drIfVariableSetting) {
			return new drIfVariableAction(this, (drIfVariableSetting) action);
		}
		else if(action instanceof drVariableSetting) {
			return new drVariableAction(this, (drVariableSetting) action);
		}
		else if(action instanceof drCreateChangeActionSetting) {
			return new drCreateChangeAction(this, (drCreateChangeActionSetting) action);
		}
		else if(action instanceof drChangeActionAddDependantObjectsActionSetting) {
			return new drChangeActionAddDependantObjectsAction(this, (drChangeActionAddDependantObjectsActionSetting) action);
		}
		// Reached when the setting matches none of the classes above.
		return null;
	}

	boolean getUseShadowAgent() throws drApplicationException {
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT);
	}

	/**
	 * Reads the text one line at a time, treats each line holding "=" as KEY=VALUE, and sets it as
	 * an environment variable on the context. Null or empty text does nothing.
	 */
	public void setTestEnvironmentVariables(String variables) throws drApplicationException
	{
		try
		{
			if(variables != null && !variables.isEmpty()) 			
			{
				String varkey = null;
				String varValue = null;


				log.debug("Environment variables value is : " + variables);
				BufferedReader variableReader = new BufferedReader(new StringReader(variables));
				String value = null;

				while((value = variableReader.readLine()) != null)
				{
					// Trimming makes lines with leading or trailing blanks parse the same as clean
					// ones.
					value = value.trim();
					if(value.contains("="))
					{
						// Only the text between the first and second "=" is used as the value; for
						// example "A=b=c" sets A to "b".
						String[] values = value.split("=");
						varkey = values[0];
						// a line such as "KEY=" has no value part
						varValue = values.length > 1 ? values[1] : null;
						// A line such as "=x" or "KEY=" sets nothing, because both the key and the
						// value must be non-empty.
						if(varkey != null && !varkey.isEmpty() && varValue != null && !varValue.isEmpty())
						{
							log.debug("Setting " + varkey + " environment variable with " + varValue + " value.");
							// Key and value are trimmed again, so "KEY = val" sets KEY to "val".
							drContext().setEnvironmentVariable(varkey.trim(), varValue.trim());
							log.debug("Added " + varkey + " environment variable with " + varValue + " value.");
						}
					}
				}
			}	

		} catch (IOException ex)
		{
			// readLine on a StringReader declares IOException, so it is wrapped here into the
			// application exception type.
			throw new drApplicationException("Error while setting environment variables: \nError: "+ ex.getMessage(),ex);
		}
	}

}
