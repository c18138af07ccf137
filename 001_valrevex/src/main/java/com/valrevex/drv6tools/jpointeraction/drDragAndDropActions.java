/*
 * Reads drag-and-drop cascade settings from a menu and decides whether the cascade activity
 * applies to the dropped object. The program map's "documentCommand" names the menu, and only
 * names starting with "type_" are looked up. The menu settings fill in the enable flag, activity
 * name, file extensions, condition string and target location. When cascade is enabled and
 * conditions are set, the object named by "objectId" is loaded and the condition string is
 * evaluated. Groups separated by "|" are ORed, the comma-separated names inside a group are ANDed,
 * and the result overwrites the enable flag.
 */
package com.valrevex.drv6tools.jpointeraction;

import com.valrevex.drToolsEnoviaObject;
import com.valrevex.drv6tools.activities.drIfConditionActivity;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drBusinessObjects;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.debug.drLogger;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import matrix.db.Context;
import matrix.db.MenuObject;
import matrix.dbutil.SelectSetting;
import matrix.util.MatrixException;

import org.apache.log4j.Logger;

public class drDragAndDropActions {

	private static String DR_SETTING_ENABLE_CASCADE_ACTIVITY = "dr cascade activity";
	private static String DR_SETTING_CASCADE_ACTIVITY_NAME = "dr cascade activity name";
	private static String DR_SETTING_RUN_CASCADE_FOR_FILE_EXTENSIONS = "dr run cascade for file extensions";
	private static String DR_SETTING_CASCADE_ACTIVITY_CONDITIONS = "dr cascade activity conditions";
	private static String DR_SETTING_CASCADE_TARGET_LOCATION = "dr cascade target location";

	private boolean enableCascadeActivity;
	private String cascadeActivityName;
	private String runCascadeForFileExtensions;
	private String activityConditions;
	private String cascadeTargetLocation = "slidein";
	private String objectId;
	private drActivityIfConditionSets ifConditionSet;
	private drlToolsEnoviaObject _drToolsEnoviaObject;
	protected final Logger log = drLogger.getLogger(this.getClass());

	public drDragAndDropActions(Context context, HashMap programMap)
			throws drApplicationException {
		// Wraps the raw context so both constructors share the same settings path.
		this(new drToolsEnoviaObject(context), programMap);
	}

	public drDragAndDropActions(drlToolsEnoviaObject drToolsEnoviaObject,
			HashMap programMap) throws drApplicationException {
		_drToolsEnoviaObject = drToolsEnoviaObject;
		// Settings are read during construction, so the getters return configured values at once,
		// and lookup or condition failures surface from the constructor as drApplicationException.
		setSettingsValues(drToolsEnoviaObject.context, programMap);
	}

	private boolean hasIfConditions() {
		if (getActivityConditions() != null
				&& !getActivityConditions().isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	private void setSettingsValues(Context context, HashMap programMap)
			throws drApplicationException {
		// A null map leaves every field at its initial value: cascade disabled and location
		// "slidein".
		if (programMap != null) {
			String documentCommand = (String) programMap.get("documentCommand");
			// When a map is given it must hold a non-null documentCommand, and an empty one skips
			// all setting reads.
			if (!documentCommand.equals("")) {
				try {
					// Only commands prefixed "type_" are treated as menu names; any other command
					// leaves the settings untouched.
					if (documentCommand.startsWith("type_")) {
						String sMenu = documentCommand;
						documentCommand = "";
						matrix.db.MenuObject menu = new MenuObject(context,
								sMenu);
						SelectSetting setting = menu.getSettings();
						setEnableCascadeActivity(getSettingAsBoolean(setting,
								DR_SETTING_ENABLE_CASCADE_ACTIVITY, false));
						setCascadeActivityName(getSettingAsString(setting,
								DR_SETTING_CASCADE_ACTIVITY_NAME));
						setRunCascadeForFileExtensions(getSettingAsString(
								setting,
								DR_SETTING_RUN_CASCADE_FOR_FILE_EXTENSIONS));
						setActivityConditions(getSettingAsString(setting,
								DR_SETTING_CASCADE_ACTIVITY_CONDITIONS));
						String drCascadeTargetLocation = getSettingAsString(
								setting, DR_SETTING_CASCADE_TARGET_LOCATION);
						if (drCascadeTargetLocation == null
								|| drCascadeTargetLocation.isEmpty()) {
							setCascadeTargetLocation(cascadeTargetLocation);
						} else {
							setCascadeTargetLocation(drCascadeTargetLocation);
						}

						// objectId is set only on this menu path, and the condition check below
						// depends on it.
						setObjectId((String) programMap.get("objectId"));

						if (isEnableCascadeActivity()) {
							// Conditions are evaluated only when the flag is already true and the
							// condition text is non-empty; a failed check turns cascade off.
							if (hasIfConditions()) {

								drBusinessObject businessObj;
								try {
									businessObj = new drBusinessObject(
											getContext(), getObjectId());
								} catch (MatrixException e) {
									// Loading failures are rethrown as drApplicationException,
									// with the original text appended.
									throw new drApplicationException("Error" + e.toString());
								}

								boolean checkConditions = getIfConditionSet()
										.checkConditions(businessObj);
								setEnableCascadeActivity(checkConditions);
							}

						}
					}

				} catch (MatrixException e) {
					throw new drApplicationException(
							"failed to get command object" + e.toString());
				}

			}
		}
	}

	/**
	 * A missing or blank value gives defaultValue, and other text follows Boolean.parseBoolean:
	 * "TRUE" gives true, while "yes" gives false.
	 */
	private boolean getSettingAsBoolean(SelectSetting settings,
			String settingName, boolean defaultValue) {
		boolean value = defaultValue;
		String valueAsString = getSettingAsString(settings, settingName);
		if (valueAsString != null && !valueAsString.isEmpty()) {
			value = Boolean.parseBoolean(valueAsString);
		}
		return value;
	}

	private String getSettingAsString(SelectSetting settings, String settingName) {
		return settings.getValue(settingName);
	}

	public String getEnableCascadeActivity() {
		// Returns the setting key name, not the flag value; isEnableCascadeActivity returns the
		// flag.
		return DR_SETTING_ENABLE_CASCADE_ACTIVITY;
	}

	/**
	 * Changes the static key for every instance, and affects menu reads made after the call.
	 */
	public static void setDR_SETTING_ENABLE_CASCADE_ACTIVITY(
			String aDR_SETTING_ENABLE_CASCADE_ACTIVITY) {
		DR_SETTING_ENABLE_CASCADE_ACTIVITY = aDR_SETTING_ENABLE_CASCADE_ACTIVITY;
	}

	public boolean isEnableCascadeActivity() throws drApplicationException {
		return enableCascadeActivity;
	}

	public void setEnableCascadeActivity(boolean enableCascadeActivity) {
		this.enableCascadeActivity = enableCascadeActivity;
	}

	public String getCascadeActivityName() {
		return cascadeActivityName;
	}

	public void setCascadeActivityName(String cascadeActivityName) {
		this.cascadeActivityName = cascadeActivityName;
	}

	public String getRunCascadeForFileExtensions() {
		return runCascadeForFileExtensions;
	}

	public void setRunCascadeForFileExtensions(
			String runCascadeForFileExtensions) {
		this.runCascadeForFileExtensions = runCascadeForFileExtensions;
	}

	public String getActivityConditions() {
		return activityConditions;
	}

	public void setActivityConditions(String activityConditions) {
		this.activityConditions = activityConditions;
	}

	/**
	 * Built once, on first use, from activityConditions, and cached. Building queries the database
	 * and throws if the condition text is blank.
	 */
	private drActivityIfConditionSets getIfConditionSet()
			throws drApplicationException {
		if (ifConditionSet == null) {
			ifConditionSet = new drActivityIfConditionSets(
					getActivityConditions());
		}
		return ifConditionSet;
	}

	/**
	 * Lets a caller supply a prebuilt set, which skips the lazy build and its lookups.
	 */
	public void setIfConditionSet(drActivityIfConditionSets ifConditionSet) {
		this.ifConditionSet = ifConditionSet;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getCascadeTargetLocation() {
		return cascadeTargetLocation;
	}

	public void setCascadeTargetLocation(String cascadeTargetLocation) {
		this.cascadeTargetLocation = cascadeTargetLocation;
	}

	/**
	 * One comma-separated group of condition names; every member must pass.
	 */
	private class drActivityIfConditionSet {
		private String ifConditionNames;
		private ArrayList<String> ifConditionNamesList;
		private ArrayList<drIfConditionActivity> ifConditionObjects;

		public drActivityIfConditionSet(String ifConditionNames) {
			this.ifConditionNames = ifConditionNames;
		}

		private String getIfConditionNames() {
			return ifConditionNames;
		}

		private ArrayList<String> getIfConditionNamesList() {

			if (ifConditionNamesList == null) {
				ifConditionNamesList = new ArrayList<String>();
				// For "A,B" the list is ["A","B"]; entries are not trimmed, so "A, B" gives " B".
				ifConditionNamesList
						.addAll(Arrays.asList(getIfConditionNames().split(",")));
			}
			return ifConditionNamesList;
		}

		public ArrayList<drIfConditionActivity> getIfConditionObjects()
				throws drApplicationException {
			if (ifConditionObjects == null) {

				log.debug("Searching for "
						+ drIfConditionActivity.DRLTOOLS_CODE_TYPE_NAME
						+ " with name(s) matching " + getIfConditionNames());

				// The whole comma string is passed as the name argument, with "*" as the third
				// argument.
				drBusinessObjects listOfBusinessObjects = getContext()
						.getListOfBusinessObjects(
								drIfConditionActivity.DRLTOOLS_CODE_TYPE_NAME,
								getIfConditionNames(), "*");

				if (listOfBusinessObjects == null
						|| listOfBusinessObjects.isEmpty()) {
					throw new drApplicationException("Failed to find "
							+ drIfConditionActivity.DRLTOOLS_CODE_TYPE_NAME
							+ " with name(s) matching "
							+ getIfConditionNames());

				}
				ArrayList<String> foundConditionNamesList = new ArrayList<String>();
				ifConditionObjects = new ArrayList<drIfConditionActivity>();
				// Two results with the same name, for example two revisions, throw instead of
				// being checked.
				for (drBusinessObject businessObject : listOfBusinessObjects) {

					if (foundConditionNamesList.contains(businessObject
							.getName())) {
						throw new drApplicationException("Multiple "
								+ drIfConditionActivity.DRLTOOLS_CODE_TYPE_NAME
								+ " with name matching "
								+ businessObject.getName() + " found");

					} else {
						drIfConditionActivity ifCondition = new drIfConditionActivity(drToolsEnoviaObject(), businessObject);
						ifConditionObjects.add(ifCondition);
						foundConditionNamesList.add(businessObject.getName());
					}
				}

				// Every requested name must appear among the results, otherwise the group is
				// rejected.
				for (String ifConditionName : getIfConditionNamesList()) {
					if (!foundConditionNamesList.contains(ifConditionName)) {
						throw new drApplicationException("Failed to find "
								+ drIfConditionActivity.DRLTOOLS_CODE_TYPE_NAME
								+ " with name matching " + ifConditionName);
					}
				}

			}

			return ifConditionObjects;
		}

		/**
		 * Returns false at the first failing condition and true only if all pass. The list is
		 * never empty, because an empty lookup throws.
		 */
		public boolean checkConditions(drBusinessObject businessObj)
				throws drApplicationException {
			// if all are true then return true else return false;
			for (drIfConditionActivity activityIfConditionSet : getIfConditionObjects()) {
				boolean checkConditions = activityIfConditionSet
						.checkConditions(businessObj, null, businessObj,null, null, null, null);
				if (!checkConditions) {
					return false;
				}
			}

			return true;
		}

	}

	/**
	 * The condition groups from splitting the setting on "|". For example, "A,B|C" gives the
	 * groups "A,B" and "C".
	 */
	private class drActivityIfConditionSets extends
			ArrayList<drActivityIfConditionSet> {
		private String ifConditionSets;
		private ArrayList<String> ifConditionNamesList;

		public drActivityIfConditionSets(String ifConditionSets)
				throws drApplicationException {
			this.ifConditionSets = ifConditionSets;
			for (String ifConditionName : getIfConditionNamesList()) {

				drActivityIfConditionSet ifConditionSet = new drActivityIfConditionSet(
						ifConditionName);
				// Resolves each group's condition objects right away, so missing or duplicate
				// names fail while the set is built.
				ifConditionSet.getIfConditionObjects();
				add(ifConditionSet);

			}
		}

		private String getIfConditionSets() throws drApplicationException {

			if (ifConditionSets == null || ifConditionSets.isEmpty()) {
				throw new drApplicationException(
						DR_SETTING_CASCADE_ACTIVITY_CONDITIONS + " is blank");
			} else {
				return ifConditionSets;
			}
		}

		private ArrayList<String> getIfConditionNamesList()
				throws drApplicationException {

			if (ifConditionNamesList == null) {
				ifConditionNamesList = new ArrayList<String>();
				ifConditionNamesList.addAll(Arrays
						.asList(getIfConditionSets().split("\\|")));
			}
			return ifConditionNamesList;
		}

		/**
		 * Returns true as soon as any group passes. For "A,B|C", it is true when both A and B
		 * pass, or when C passes.
		 */
		public boolean checkConditions(drBusinessObject businessObj)
				throws drApplicationException {

			// if any one is true then return true else return false;
			for (drActivityIfConditionSet activityIfConditionSet : this) {
				boolean checkConditions = activityIfConditionSet
						.checkConditions(businessObj);
				if (checkConditions) {
					return true;
				}
			}
			return false;
		}

	}

	drlToolsEnoviaObject drToolsEnoviaObject() {
		return _drToolsEnoviaObject;
	}

	/**
	 * The tools object also serves as the drContext used for business-object lookups and loading.
	 */
	drContext getContext() {
		return drToolsEnoviaObject();
	}

}
