/*
 * Provides the shared base for objects that describe MQL admin definitions: each one holds a name,
 * a lazily built symbolic name, and in-memory lists of settings and properties. Instance methods
 * compare a wanted setting or property with the in-memory copy. They then either run an MQL modify
 * command at once, or only append the command text to a caller's StringBuilder for analysis. The
 * in-memory list changes only after a command has run. Static helpers build print and list queries
 * with select, dump and record separator clauses and parse the text output into maps or lists,
 * while symbolic names are checked through the context and registered as properties on the program
 * eServiceSchemaVariableMapping.tcl.
 */
package com.valrevex.drv6tools.common.admin;

import com.valrevex.drv6tools.common.drAdminTypesEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.debug.drLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import matrix.db.MQLCommand;
import matrix.util.MatrixException;

import org.apache.log4j.Logger;

/**
 * Subclasses supply getAdminType and hasBeenModified. Every command built here puts getAdminType
 * into the MQL text, so its value must be a word MQL accepts after modify, print or list. The two
 * exceptions are webForm, which the property builders map to form, and table, which gains the
 * system keyword.
 */
public abstract class drAdminObject {

	/**
	 * Shared by every instance and by the static helpers; it logs lookups that return no rows,
	 * extra rows or fail.
	 */
	protected static final Logger log = drLogger.getLogger(drAdminObject.class);

	private String name;

	/**
	 * Cached by getSymbolicName. A null or empty value makes the next call rebuild it, so setting
	 * "" brings back the derived name.
	 */
	private String symbolicName;
	private String analyzeResults;
	/**
	 * Static, so one value serves all instances. saveSymbolicName writes it and install as
	 * property values, with plain string concatenation, so both must be assigned before a
	 * first-time save.
	 */
	public static String version;
	public static String install;

	/**
	 * Starts as an empty list, but setSettings may store null; getSettings then makes a fresh
	 * empty list.
	 */
	private ArrayList<drSetting> settings = new ArrayList<>();
	/**
	 * Left null until getPropertyValues is first called; that call creates the list.
	 */
	private ArrayList<drPropertyAdminObject> propertyValues;

	/**
	 * Constructor.
	 * 
	 * @param _name
	 *            Name of the Admin Object.
	 */
	public drAdminObject(final String _name) {
		name = _name;
	}

	/**
	 * returns back admin type this matches whatever it is called in mql. Subclasses sets this
	 * 
	 * @return string admin type
	 */
	public abstract String getAdminType();

	/**
	 * each subclass has to implement this indicating whether the object exists in a modified state in the db or not
	 * 
	 * @param context
	 * @return indication as to whether existing db copy has been modified (true) or not (false)
	 * @throws drApplicationException
	 */
	public abstract boolean hasBeenModified(final drContext context) throws drApplicationException;
	
	/**
	 * @return the settings
	 */
	public ArrayList<drSetting> getSettings()  {
		if (settings == null) {
			settings = new ArrayList<>();
		}
		return settings;
	}

	/**
	 * @param _settings
	 *            the settings to set
	 */
	public void setSettings(final ArrayList<drSetting> _settings) {
		settings = _settings;
	}

	/**
	 * @return the propertyValues
	 */
	public ArrayList<drPropertyAdminObject> getPropertyValues() {
		if (propertyValues == null) {
			propertyValues = new ArrayList<>();
		}
		return propertyValues;
	}

	/**
	 * @param _propertyValues
	 *            the propertyValues to set
	 */
	public void setPropertyValues(final ArrayList<drPropertyAdminObject> _propertyValues) {
		propertyValues = _propertyValues;
	}

	/**
	 * @return the symbolicName
	 */
	public String getSymbolicName() {
		// The derived name is stored here, so later calls skip the rebuild. For page and program
		// objects the derived name is "", so the rebuild runs on every call.
		if (symbolicName == null || symbolicName.isEmpty()) {
			symbolicName = buildSymbolicName();
		}
		return symbolicName;
	}

	/**
	 * @param _symbolicName
	 *            the symbolicName to set
	 */
	public void setSymbolicName(final String _symbolicName) {
		symbolicName = _symbolicName;
	}

	/**
	 * @return the analyzeResults
	 */
	public String getAnalyzeResults() {
		// Replaces null with "", so callers can append or compare without a null check.
		if (analyzeResults == null) {
			analyzeResults = "";
		}
		return analyzeResults;
	}

	/**
	 * @param _analyzeResults
	 *            the analyzeResults to set
	 */
	public void setAnalyzeResults(final String _analyzeResults) {
		analyzeResults = _analyzeResults;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param _name
	 *            the name to set
	 */
	public void setName(final String _name) {
		name = _name;
	}

	/**
	 * buildSymbolicName method. This builds Symbolic name reference.
	 * 
	 * @return returns newly built name.
	 */
	private String buildSymbolicName() {
		// Splitting on a single space leaves an empty piece for each extra space; the loop below
		// skips those pieces.
		String[] split = (getName()).split(" ");
		StringBuilder symbolicName = new StringBuilder();
		// Page and program objects get no derived name and return "". For every other type the
		// result is the admin type, an underscore and the words of the name with each first letter
		// upper-cased. For example, type attribute and name "part weight kg" give
		// attribute_PartWeightKg.
		if (!(getAdminType()).equalsIgnoreCase("page") && !(getAdminType()).equalsIgnoreCase("program")) {
			symbolicName.append(getAdminType());
			symbolicName.append("_");
			for (int i = 0; i < split.length; i++) {
				if (split[i] != null && !split[i].isEmpty()) {
					split[i] = Character.toUpperCase(split[i].charAt(0)) + split[i].substring(1);
					symbolicName.append(split[i]);
				}
			}
		}

		return symbolicName.toString();
	}

	/**
	 * Returns false when the symbolic name resolves to nothing. When it resolves to another
	 * object's name, this call changes the cached symbolic name for good by appending ~drl, then
	 * retries once. It returns true only if the name with the suffix resolves to this object. The
	 * context must return a non-null string, since equals is called on the result.
	 */
	public boolean doesSymbolicNameExist(final drContext context) throws drApplicationException {
		String tempName = context.getNameFromSymbolicName(getSymbolicName());
		if (tempName.equals("")) {
			return false;
		} else if (!tempName.equals(getName())) {
			setSymbolicName(getSymbolicName() + "~drl");
			tempName = context.getNameFromSymbolicName(getSymbolicName());
			if (!tempName.equals(getName())) {
				return false;
			}

			return true;
		}
		return true;
	}

	/**
	 * this method finds the types existing symbolic name and checks to see if its the same as being uploaded if its not the same it uses mql commands to modify and update the symbolic name and ensure its saved properly
	 *
	 * if there is not an existing name in db it needs to check to see if the name that's being uploaded is already in use by another object and if it is not used then it saves away the properties as it adds the symbolic name
	 *
	 * @param context
	 * @param _symbolicName
	 * @param _adminTypeDefaultName
	 * @throws drApplicationException
	 */
	public void saveSymbolicName(final drContext context, final String _symbolicName, final String _adminTypeDefaultName) throws drApplicationException {
		// An empty or null argument falls back to the cached or derived symbolic name. Whichever
		// name ends up used is stored on this object at the end, when no exception was thrown.
		String symbolicName = _symbolicName;
		if (symbolicName == null || symbolicName.isEmpty()) {
			symbolicName = getSymbolicName();
		}
		String currentSymbolicName = context.getSymbolicNameForName(getName(), drAdminTypesEnum.fromString(_adminTypeDefaultName));
		// This object has no symbolic name in the database yet. The wanted name is first checked
		// for use by any other object, and a match ends the save with an exception before anything
		// is written.
		if (currentSymbolicName == null || currentSymbolicName.isEmpty()) {
			String currentTypeForSymbolicName = context.getNameFromSymbolicName(symbolicName);
			if (currentTypeForSymbolicName != null && !currentTypeForSymbolicName.isEmpty()) {
				throw new drApplicationException("Symbolic name " + symbolicName + " is already used on " + _adminTypeDefaultName + " " + currentTypeForSymbolicName);
			}
			try {
				// The pattern gives the day name, month name, day, time, zone and four-digit year.
				// The formatter uses the JVM default locale and time zone.
				DateFormat dateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy");
				String date = dateFormat.format(new Date());
				// Four separate commands stamp the installed date, the installer, the original
				// name and the version onto the object. A MatrixException from any of them stops
				// the rest and is rethrown, with the ones already run left in place.
				String command = "modify " + _adminTypeDefaultName + " \"" + getName() + "\" " + "add property \"installed date\" value " + "\"" + date + "\";";
				context.getResultFromMQLCommand(command, false);
				command = "modify " + _adminTypeDefaultName + " \"" + getName() + "\" " + "add property \"installer\" value " + "\"" + install + "\";";
				context.getResultFromMQLCommand(command, false);
				command = "modify " + _adminTypeDefaultName + " \"" + getName() + "\" " + "add property \"original name\" value " + "\"" + getName() + "\";";
				context.getResultFromMQLCommand(command, false);
				command = "modify " + _adminTypeDefaultName + " \"" + getName() + "\" " + "add property \"version\" value " + "\"" + version + "\"; ";
				context.getResultFromMQLCommand(command, false);
				// Registers the symbolic name as a property of the mapping program that points to
				// this object. This step is skipped when the name is empty, as it is for derived
				// page and program names.
				if (!symbolicName.isEmpty()) {
					command = "modify program eServiceSchemaVariableMapping.tcl add property " + symbolicName + " to " + _adminTypeDefaultName + " " + "\"" + getName() + "\";";
					context.getResultFromMQLCommand(command, false);
				}
			} catch (MatrixException ex) {
				throw new drApplicationException("Problem occured adding symbolic name " + symbolicName + ".\n Error: " + ex.getMessage(), ex);
			}
		} else if (!currentSymbolicName.equals(symbolicName)) {
			try {
				String currentTypeForSymbolicName = context.getNameFromSymbolicName(symbolicName);
				if (currentTypeForSymbolicName != null && !currentTypeForSymbolicName.isEmpty() && !currentTypeForSymbolicName.equals(getName())) {
					throw new drApplicationException("Symbolic name " + symbolicName + " is already used on " + _adminTypeDefaultName + " " + currentTypeForSymbolicName);
				} else {
					String command = "modify program eServiceSchemaVariableMapping.tcl remove property " + currentSymbolicName + " to " + _adminTypeDefaultName + " " + "\"" + getName() + "\";";
					context.getResultFromMQLCommand(command, false);
					if (!symbolicName.isEmpty()) {
						command = "modify program eServiceSchemaVariableMapping.tcl add property " + symbolicName + " to " + _adminTypeDefaultName + " " + "\"" + getName() + "\";";
						context.getResultFromMQLCommand(command, false);
					}
				}

			} catch (MatrixException ex) {
				throw new drApplicationException("Problem occured updating existing symbolic name " + currentSymbolicName + " to " + symbolicName + ".\n Error: " + ex.getMessage(), ex);
			}
		}
		setSymbolicName(symbolicName);
	}

	public static boolean doesAdminObjectExist(final drContext context, final String adminObjectName, final String adminObjectType) throws drApplicationException {
		// The output is read as one name per line. The match ignores case, so an object whose name
		// differs from adminObjectName only in case still counts as existing.
		String query = "list " + adminObjectType + " " + "\"" + adminObjectName + "\"";

		try {
			ArrayList<String> resultList = context.getResultFromMQLCommandAsList(query, false);

			if (resultList == null || resultList.isEmpty()) {
				return false;
			} else {
				for (String result : resultList) {
					if (result.equalsIgnoreCase(adminObjectName)) {
						return true;
					}
				}
				return false;
			}
		} catch (MatrixException ex) {
			throw new drApplicationException(ex.getMessage(), ex);
		}
	}

	/**
	 * The list form of the single-result query: the first parsed record, or an empty map when the
	 * command returns no rows.
	 */
	public static HashMap<String, String> listSelectMqlCommandWithResults(final drContext context, final String adminType, final String adminTypeName, final String[] selectables, final String dumpChar) throws drApplicationException {
		return selectMqlCommandWithResults(context, "list", adminType, adminTypeName, selectables, dumpChar);
	}

	public static ArrayList<HashMap<String, String>> listSelectMqlCommandWithMultipleResults(final drContext context, final String adminType, final String adminTypeName, final String[] selectables, final String dumpChar) throws drApplicationException {
		return selectMqlCommandWithMultipleResults(context, "list", adminType, adminTypeName, selectables, dumpChar);
	}

	public static HashMap<String, String> selectMqlCommandWithResults(final drContext context, final String adminType, final String adminTypeName, final String[] selectables, final String dumpChar) throws drApplicationException {
		return selectMqlCommandWithResults(context, "print", adminType, adminTypeName, selectables, dumpChar);
	}

	/**
	 * Reduces the parsed records to one map. Extra records are logged and dropped, keeping the
	 * first. When nothing is returned the result is an empty map, never null.
	 */
	private static HashMap<String, String> selectMqlCommandWithResults(final drContext context, final String mqlCommandName, final String adminType, final String adminTypeName, final String[] selectables, final String dumpChar) throws drApplicationException {
		ArrayList<HashMap<String, String>> results = selectMqlCommandWithMultipleResults(context, mqlCommandName, adminType, adminTypeName, selectables, dumpChar);
		if (results != null && !results.isEmpty()) {
			if (results.size() == 1) {
				return results.get(0);
			} else {
				log.warn(mqlCommandName + " " + adminType + " \"" + adminTypeName + "\" returned multiple results. Only expected 1. Returning first in result list");
				return results.get(0);
			}
		} else {
			log.debug(mqlCommandName + " " + adminType + " \"" + adminTypeName + "\" returned no results returning empty hashmap");
			return new HashMap<String, String>();
		}
	}

	private static ArrayList<HashMap<String, String>> selectMqlCommandWithMultipleResults(final drContext context, final String mqlCommandName, final String adminType, final String adminTypeName, final String[] selectables, final String dumpChar) throws drApplicationException {

		// ~~dr_line~~ is the record separator used when callers give none. It is split on later,
		// so it must not appear inside any selected value.
		return selectMqlCommandWithMultipleResults(context, mqlCommandName, adminType, adminTypeName, selectables, dumpChar, "~~dr_line~~");
	}

	private static ArrayList<HashMap<String, String>> selectMqlCommandWithMultipleResults(final drContext context, final String mqlCommandName, final String adminType, final String adminTypeName, final String[] selectables, final String dumpChar, final String recordSeperator) throws drApplicationException {

		ArrayList<HashMap<String, String>> mapToReturn = new ArrayList<HashMap<String, String>>();
		// Builds, for example, print form "X" select name description  dump "|"  recordseparator
		// "~~dr_line~~". The selectables are joined by spaces in order, and their positions decide
		// which output field goes with which key.
		StringBuilder mqlToExecute = new StringBuilder(mqlCommandName + " " + adminType + " " + "\"" + adminTypeName + "\" select ");
		for (int i = 0; i < selectables.length; i++) {
			mqlToExecute.append(selectables[i]).append(" ");
		}
		mqlToExecute.append(" dump \"");
		mqlToExecute.append(dumpChar);
		mqlToExecute.append("\" ");
		mqlToExecute.append(" recordseparator \"");
		mqlToExecute.append(recordSeperator);
		mqlToExecute.append("\" ");
		try {
			ArrayList<String> resultFromMQLCommandAsList = new ArrayList<String>();
			StringBuilder resultAsBuilder = context.getResultFromMQLCommandStreamAsStringBuilder(mqlToExecute.toString());
			// String.split reads both the record separator and dumpChar as regular expressions, so
			// characters with regex meaning in them change how the output is cut up.
			resultFromMQLCommandAsList.addAll(Arrays.asList(resultAsBuilder.toString().split(recordSeperator)));
			for (String record : resultFromMQLCommandAsList) {
				// Skips empty pieces and a lone line break between records, so trailing separators
				// do not produce empty maps.
				if (record != null && !record.isEmpty() && !record.equals("\n")) {
					ArrayList<String> recordValuesList = new ArrayList<String>();
					HashMap<String, String> recordHashMap = new HashMap<String, String>();
					recordValuesList.addAll(Arrays.asList(record.split(dumpChar)));
					// Maps each selectable to the field at the same position, trimmed. Trailing
					// empty fields are dropped by split, so missing positions get "". For example,
					// selectables {name, description} with record "Foo|" give name=Foo and
					// description="".
					for (int j = 0; j < selectables.length; j++) {
						if (j >= recordValuesList.size()) {
							recordHashMap.put(selectables[j], "");
						} else {
							recordHashMap.put(selectables[j], recordValuesList.get(j).trim());
						}
					}
					mapToReturn.add(recordHashMap);
				}
			}
			return mapToReturn;
		} catch (drApplicationException ex) {
			throw new drApplicationException("Problem occured running MQL Statement: " + mqlToExecute.toString() + ". Error:" + ex.getMessage(), ex);
		}
	}

	/**
	 * Looks up the symbolic name of an admin object; a failing lookup is logged and yields an empty string
	 *
	 * @param context
	 * @param name
	 * @param type
	 * @return symbolic name
	 */
	protected static String fetchSymbolicNameFromDb(final drContext context, final String name, final drAdminTypesEnum type) {
		String symbolicName = "";
		try {
			symbolicName = context.getSymbolicNameForName(name, type);
		} catch (Exception e) {
			log.error("mql failed to find symbolic name on " + name);
		}
		if (symbolicName == null) {
			symbolicName = "";
		}
		return symbolicName;
	}

	/**
	 * Runs an escaped print with the given select clause and parses the "name = value" lines of the output; values of repeated names are joined with #ListSplit#
	 *
	 * @param context
	 * @param adminObjectName
	 * @param adminType
	 * @param selectablesCommand
	 * @return map of selectable name to value
	 */
	public static HashMap<String, String> getSelectables(final drContext context, final String adminObjectName, final String adminType, final String selectablesCommand) throws drApplicationException {

		HashMap<String, String> results = new HashMap<String, String>();
		// The escape prefix tells MQL to read quoted text with escape handling; the select clause
		// is passed through as given by the caller.
		String query = "escape print " + adminType + " \"" + adminObjectName + "\" select " + selectablesCommand;
		BufferedReader bufreader = null;
		try {
			bufreader = new BufferedReader(MQLCommand.runCommandStream(context.context, query));
			String currentLine;
			// A line opens a new entry when it has four leading spaces, a name, " =" and then
			// either the end of the line or a space and a value. Any other line continues the
			// value of the last entry.
			String pattern = "    (.*) =(?:$| (.*))";
			StringBuilder value = new StringBuilder();
			String name = "";
			ArrayList<String> lineValues = new ArrayList<String>();

			boolean firstLoop = true;
			while ((currentLine = bufreader.readLine()) != null) {
				// The first line of the output is read and thrown away without being parsed; the
				// loop goes on with the second line.
				if (firstLoop) {
					firstLoop = false;
					currentLine = bufreader.readLine();
				}
				if (currentLine != null) {
					if (Pattern.matches(pattern, currentLine)) {
						name = "";
						lineValues = new ArrayList<String>();
						// Splitting on " = " also splits a value that itself holds " = ". The
						// extra pieces are rejoined with #ListSplit#, not with the original text.
						lineValues.addAll(Arrays.asList(currentLine.split(" \\= ")));
						name = lineValues.get(0);
						name = name.trim();
						value.delete(0, value.length());
						// A name seen again gets its new value appended to the stored one after
						// #ListSplit#. For example, lines "    state = A" and "    state = B"
						// store state as A#ListSplit#B.
						if (results.containsKey(name)) {
							value = new StringBuilder(results.get(name));
							value.append("#ListSplit#");
							for (int i = 1; i < lineValues.size(); i++) {
								if (i != 1) {
									value.append("#ListSplit#");
								}
								value.append(lineValues.get(i));
							}
							results.put(name, value.toString());
						} else {

							for (int i = 1; i < lineValues.size(); i++) {
								if (i != 1) {
									value.append("#ListSplit#");
								}
								value.append(lineValues.get(i));
							}
							results.put(name, value.toString());
						}

					} else {
						// A continuation line is added after a line break to the value being built
						// and saved at once, so a multi-line value ends up whole under its name.
						// Lines before the first entry are gathered in value but not stored.
						value.append("\n" + currentLine);
						if (!name.isEmpty()) {
							results.put(name, value.toString());
						}
					}

				}
			}
		} catch (IOException ex) {
			throw new drApplicationException("Error reading result stream " + ex.getMessage(), ex);
		} catch (MatrixException ex) {
			throw new drApplicationException("Failed to run query: " + query + " " + ex.getMessage(), ex);
		} finally {
			// Closing happens in every case. A failure while closing is thrown from finally, and
			// then replaces any exception already in flight.
			if (bufreader != null) {
				try {
					bufreader.close();
				} catch (IOException ex) {
					throw new drApplicationException("Error closing result stream " + ex.getMessage(), ex);
				}
			}
		}

		return results;
	}

	protected static String escape(final String inputValue) {
		return drUsefulFunctions.createEscapedStringForMql(inputValue);
	}

	public static ArrayList<drSetting> retrieveSettings(final String adminType, final String name, final drContext context) throws drApplicationException, MatrixException {
		ArrayList<drSetting> settings = new ArrayList<>();

		// Names and values come from two separate print commands: names are split on a pipe,
		// values on #SPLIT#. The two lists are paired by position, so both outputs must list the
		// settings in the same order.
		ArrayList<String> listOfSettingNames = context.getResultFromMQLCommandAsList("print " + adminType + " \"" + name + "\" select setting dump |", "\\|", false);
		ArrayList<String> listOfSettingValues = context.getResultFromMQLCommandAsList("print " + adminType + " \"" + name + "\" select setting[].value dump \'#SPLIT#\'", "#SPLIT#", false);

		// names and values are only paired up when both lists have the same length
		if (listOfSettingNames.size() == listOfSettingValues.size()) {
			for (int i = 0; i < listOfSettingNames.size(); i++) {
				String value = listOfSettingValues.get(i);
				String settingName = listOfSettingNames.get(i);

				settings.add(new drSetting(settingName, value));
			}
		}

		return settings;
	}

	public drSetting getSetting(final String name) {
		// Match by exact, case-sensitive name. Only the first match is returned, so a duplicate
		// name later in the list is never found here; null means no such setting is held.
		for (drSetting setting : getSettings()) {
			if (setting.getName().equals(name)) {
				return setting;
			}
		}

		return null;
	}

	public boolean hasSetting(final String name) {
		for (drSetting setting : getSettings()) {
			if (setting.getName().equals(name)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Same lookup as getSetting, on the property list. It goes through getPropertyValues, which
	 * creates the list when it is still null.
	 */
	public drPropertyAdminObject getProperty(final String name) {
		for (drPropertyAdminObject property : getPropertyValues()) {
			if (property.getName().equals(name)) {
				return property;
			}
		}

		return null;
	}

	public boolean hasProperty(final String name) {
		for (drPropertyAdminObject setting : getPropertyValues()) {
			if (setting.getName().equals(name)) {
				return true;
			}
		}

		return false;
	}

	// ---------------------------------------------------- remove Setting --------------------------------------------------
	public void removeSetting(final drContext context, final drSetting settingAdminObject)
			throws drApplicationException {
		// The command is built by the StringBuilder overload below and run at once. The setting
		// leaves the in-memory list only after the command returned without an exception.
		StringBuilder mqlCommand = new StringBuilder();
		removeSetting(context, settingAdminObject, mqlCommand);

		try {
			context.getResultFromMQLCommand(mqlCommand.toString());
			removeInMemorySetting(settingAdminObject);
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to remove setting from command: " + getName() + "\nError: " + ex.getMessage(), ex);
		} catch (drApplicationException ex) {
			throw new drApplicationException("Unable to remove setting from command: " + getName() + "\nError: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Appends one command with no trailing semicolon. Callers that chain several commands, such as
	 * analyzeModifySetting, add the separator themselves. Both names are escaped for MQL before
	 * being added.
	 */
	public void removeSetting(final drContext context, final drSetting settingAdminObject, final StringBuilder mqlCommand)
			throws drApplicationException {

		mqlCommand.append("escape modify ").append(getAdminType()).append(" \"");
		mqlCommand.append(escape(getName()));
		mqlCommand.append("\" ");
		mqlCommand.append(" remove setting \"");
		mqlCommand.append(escape(settingAdminObject.getName()));
		mqlCommand.append("\"");
	}

	/**
	 * Looks the setting up by name, not by identity, so removing works with any drSetting that has
	 * the same name.
	 */
	private void removeInMemorySetting(final drSetting settingAdminObject) {
		String settingName = settingAdminObject.getName();
		drSetting settingToRemove = getSetting(settingName);
		if (settingToRemove != null) {
			getSettings().remove(settingToRemove);
		}
	}

	// ---------------------------------------------------- modify Setting --------------------------------------------------
	public void modifySetting(final drContext context, final drSetting settingAdminObject)
			throws drApplicationException {
		// The database gets a remove followed by an add. The remove also drops the setting from
		// memory, so addSetting then finds no held copy and always issues the add.
		if (checkModifySetting(context, settingAdminObject)) {
			removeSetting(context, settingAdminObject);
			addSetting(context, settingAdminObject);
		}
	}

	public void analyzeModifySetting(final drContext context, final drSetting settingAdminObject, final StringBuilder mqlCommand)
			throws drApplicationException {
		// Only builds text, for example escape modify command "X"  remove setting "S";escape
		// modify command "X" add setting "S" "v";. Nothing runs and the in-memory list is left as
		// it is, so analyzeAddSetting still compares against the old value.
		if (checkModifySetting(context, settingAdminObject)) {
			removeSetting(context, settingAdminObject, mqlCommand);
			mqlCommand.append(";");
			analyzeAddSetting(context, settingAdminObject, mqlCommand);
			mqlCommand.append(";");
		}
	}

	public boolean checkModifySetting(final drContext context, final drSetting settingAdminObject) {
		// A setting with the same name must already be held, since getValue is called on the
		// result of getSetting. Values are compared with equals, so case and spacing count as
		// differences.
		drSetting currentSettingAdminObject = getSetting(settingAdminObject.getName());
		if (!(currentSettingAdminObject.getValue()).equals(settingAdminObject.getValue())) {
			return true;
		}
		return false;
	}

	// ---------------------------------------------------- add Setting --------------------------------------------------
	public void addSetting(final drContext context, final drSetting settingAdminObject)
			throws drApplicationException {
		drSetting currentSettingAdminObject = getSetting(settingAdminObject.getName());
		boolean modify = true;

		// The add is skipped only when a held setting has the same name and an equal value. A
		// missing setting or a different value both lead to the add command.
		if (currentSettingAdminObject != null && currentSettingAdminObject.getValue().equals(settingAdminObject.getValue())) {
			modify = false;
		}

		if (modify) {
			StringBuilder mqlCommand = new StringBuilder();
			addSetting(context, settingAdminObject, mqlCommand);

			try {
				context.getResultFromMQLCommand(mqlCommand.toString());
				// After a successful add, any held setting with that name is replaced by the given
				// object, keeping one entry per name in memory.
				updateInMemorySetting(settingAdminObject);
			} catch (MatrixException ex) {
				throw new drApplicationException("Unable to add setting to command: " + getName() + "\nError: " + ex.getMessage(), ex);
			} catch (drApplicationException ex) {
				throw new drApplicationException("Unable to add setting to command: " + getName() + "\nError: " + ex.getMessage(), ex);
			}
		}

	}

	public void analyzeAddSetting(final drContext context, final drSetting settingAdminObject, final StringBuilder mqlCommand)
			throws drApplicationException {
		drSetting currentSettingAdminObject = getSetting(settingAdminObject.getName());
		boolean modify = true;

		if (currentSettingAdminObject != null && currentSettingAdminObject.getValue().equals(settingAdminObject.getValue())) {
			modify = false;
		}

		if (modify) {
			addSetting(context, settingAdminObject, mqlCommand);
		}
	}

	/**
	 * Builds escape modify <type> "<name>" add setting "<setting>" "<value>" with all three
	 * strings escaped. It uses getAdminType as it stands, without the webForm mapping applied to
	 * properties.
	 */
	public void addSetting(final drContext context, final drSetting settingAdminObject, final StringBuilder mqlCommand)
			throws drApplicationException {

		mqlCommand.append("escape modify ").append(getAdminType()).append(" \"");
		mqlCommand.append(escape(getName()));
		mqlCommand.append("\" add setting \"");
		mqlCommand.append(escape(settingAdminObject.getName()));
		mqlCommand.append("\" \"");
		mqlCommand.append(escape(settingAdminObject.getValue()));
		mqlCommand.append("\"");
	}

	private void updateInMemorySetting(final drSetting settingAdminObject) {
		removeInMemorySetting(settingAdminObject);
		getSettings().add(settingAdminObject);
	}

	public static ArrayList<String> retrieveAttributeNames(final drContext context, final String adminType, final String name) throws drApplicationException {
		ArrayList<String> results = new ArrayList<>();
		ArrayList<String> attributeNames = new ArrayList<String>();
		// The output holds all attribute names first and then all owners, and the list is split
		// into two halves at its midpoint. For example, a|b|T1|T2 has four entries, so the offset
		// is 2, giving T1.a and T2.b. An empty owner leaves the bare name.
		String mqlCommand = "print " + adminType + " \"" + name + "\" select immediateattribute.name immediateattribute.owner dump |";
		try {
			results = context.getResultFromMQLCommandAsList(mqlCommand, "\\|", false);
			if (results != null && !results.isEmpty()) {
				int offset = results.size() / 2;
				for (int i = 0; i < offset; i++) {
					String attributeName = results.get(i);
					String owner = results.get(i + offset);
					if (owner != null && !owner.isEmpty()) {
						attributeName = owner + "." + attributeName;
					}
					attributeNames.add(attributeName);
				}
			}
		} catch (MatrixException ex) {
			throw new drApplicationException("Failed to retrieve attribute list for " + adminType + " " + name + ". Error: " + ex.getMessage(), ex);
		}
		return attributeNames;
	}

	public static ArrayList<drPropertyAdminObject> getPropertyValues(final drContext context, final String adminType, final String adminTypeName, final String dumpChar) throws drApplicationException {
		ArrayList<drPropertyAdminObject> propertyValues = new ArrayList<>();
		try {
			// Association properties are parsed from the plain print output by
			// getAssociationPropertyValues instead of through selects.
			if (adminType.equals("association")) {
				return getAssociationPropertyValues(context, adminTypeName);
			} else {
				ArrayList<String> propertyNames = getPropertyNames(context, adminType, adminTypeName, dumpChar);
				String[] selectables = new String[propertyNames.size()];
				for (int j = 0; j < propertyNames.size(); j++) {
					// One select per property name, for example property[icon].value. The same
					// strings are used below as keys to read the values back from the result map.
					selectables[j] = "property[" + propertyNames.get(j) + "].value";
				}
				HashMap adminPropertyDetails = null;
				// With no property names, no query runs and the method returns an empty list.
				if (selectables.length > 0) {
					if (adminType.equals("table")) {
						adminPropertyDetails = drTableAdminObject.selectMqlCommandWithResults(context, adminType, adminTypeName, selectables, "#SPLIT#");
					} else {
						adminPropertyDetails = selectMqlCommandWithResults(context, adminType, adminTypeName, selectables, "#SPLIT#");
					}
				}
				if (adminPropertyDetails != null && !adminPropertyDetails.isEmpty()) {
					for (String propertyName : propertyNames) {
						// Properties come back in the order of getPropertyNames. On the non-table
						// path, a name with no field in the output maps to "".
						propertyValues.add(new drPropertyAdminObject(propertyName, (String) adminPropertyDetails.get("property[" + propertyName + "].value")));
					}
				}
			}
			return propertyValues;
		} catch (drApplicationException ex) {
			throw new drApplicationException("Problem occured getting property values on " + adminType + " " + adminTypeName + ". Error:" + ex.getMessage(), ex);
		}
	}

	/**
	 * Gets the names of all the properties from the item in the db
	 *
	 * @param context
	 * @param adminType
	 * @param adminTypeName
	 * @param dumpChar
	 * @return list of names of property from db item
	 * @throws drApplicationException
	 */
	public static ArrayList<String> getPropertyNames(final drContext context, final String adminType, final String adminTypeName, final String dumpChar) throws drApplicationException {
		ArrayList<String> resultFromMQLCommandAsList = new ArrayList<String>();
		if (adminType.equals("association")) {
			return resultFromMQLCommandAsList;
		}
		StringBuilder mqlToExecute = new StringBuilder("print " + adminType + " \"" + adminTypeName + "\"");
		// Table properties need the system keyword in the print command. The same rule is applied
		// in the add and remove property builders.
		if (adminType.equals("table")) {
			mqlToExecute.append(" system");
		}
		mqlToExecute.append(" select property.name");
		mqlToExecute.append(" dump \"").append(dumpChar).append("\"");
		try {
			StringBuilder resultAsBuilder = context.getResultFromMQLCommandStreamAsStringBuilder(mqlToExecute.toString());
			String propertyName = resultAsBuilder.toString().trim();
			// Trimmed output that is empty means the object has no properties, and an empty list
			// is returned. Otherwise the trimmed output is split on dumpChar, read as a regular
			// expression.
			if (propertyName != null && !propertyName.isEmpty()) {
				resultFromMQLCommandAsList.addAll(Arrays.asList(resultAsBuilder.toString().trim().split(dumpChar)));
			}

			return resultFromMQLCommandAsList;
		} catch (drApplicationException ex) {
			throw new drApplicationException("Problem occured running MQL Statement: " + mqlToExecute.toString() + ". Error:" + ex.getMessage(), ex);
		}
	}

	public static ArrayList<drPropertyAdminObject> getAssociationPropertyValues(final drContext context, final String name) throws drApplicationException {
		ArrayList<drPropertyAdminObject> propertyValues = new ArrayList<>();
		StringBuilder mqlToExecute = new StringBuilder("print association " + "\"" + name + "\"");
		ArrayList<String> properties = new ArrayList<String>();
		try {
			String result = context.getResultFromMQLCommand(mqlToExecute.toString());
			// Only the text between the first "property" and the first "created" is used, with one
			// more character cut before "created". Each remaining line has its "property " prefix
			// removed and is split at "value". For example, "property icon value a.gif" gives name
			// icon and value a.gif.
			int startIndex = result.indexOf("property");
			int endIndex = result.indexOf("created");
			if (startIndex != -1 && endIndex > 0 && endIndex > startIndex) {
				result = result.substring(startIndex, endIndex - 1);
				result = result.replace("property ", "");
				properties.addAll(Arrays.asList(result.trim().split("\n")));
				for (String property : properties) {
					String[] propertyNameValue = property.split("value");
					propertyValues.add(new drPropertyAdminObject(propertyNameValue[0].trim(), propertyNameValue[1].trim()));
				}
			}
			return propertyValues;
		} catch (drApplicationException ex) {
			throw new drApplicationException("Problem occured running MQL Statement: " + mqlToExecute.toString() + ". Error:" + ex.getMessage(), ex);
		} catch (MatrixException ex) {
			throw new drApplicationException("Problem occured running MQL Statement: " + mqlToExecute.toString() + ". Error:" + ex.getMessage(), ex);
		}
	}

	// ---------------------------------------------------- remove Property --------------------------------------------------
	public void removeProperty(final drContext context, final drPropertyAdminObject propertyAdminObjectToRemove)
			throws drApplicationException {
		// The property leaves the in-memory list only after the MQL command has run without an
		// exception.
		StringBuilder mqlCommand = new StringBuilder();
		removeProperty(context, propertyAdminObjectToRemove, mqlCommand);

		try {
			context.getResultFromMQLCommand(mqlCommand.toString());
			removeInMemoryProperty(propertyAdminObjectToRemove);
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to remove property from " + getAdminType() + " " + getName() + "\nError: " + ex.getMessage(), ex);
		} catch (drApplicationException ex) {
			throw new drApplicationException("Unable to remove property from " + getAdminType() + " " + getName() + "\nError: " + ex.getMessage(), ex);
		}
	}

	public void removeProperty(final drContext context, final drPropertyAdminObject propertyAdminObjectToRemove, final StringBuilder mqlCommand)
			throws drApplicationException {
		String adminType = getAdminType();
		// Objects whose type is webForm are addressed as form in MQL. The table check below still
		// uses the unmapped type.
		if (adminType.equals("webForm")) {
			adminType = "form";
		}
		mqlCommand.append("escape modify ").append(adminType).append(" \"");
		mqlCommand.append(escape(getName()));
		if (getAdminType().equals("table")) {
			mqlCommand.append("\" system remove property \"");
		} else {
			mqlCommand.append("\" remove property \"");
		}
		mqlCommand.append(escape(propertyAdminObjectToRemove.getName()));
		mqlCommand.append("\"");
	}

	private void removeInMemoryProperty(final drPropertyAdminObject propertyAdminObjectToRemove) {
		String propertyName = propertyAdminObjectToRemove.getName();
		drPropertyAdminObject propertyToRemove = getProperty(propertyName);
		if (propertyToRemove != null) {
			getPropertyValues().remove(propertyToRemove);
		}
	}

	// ---------------------------------------------------- modify Property --------------------------------------------------
	public void modifyProperty(final drContext context, final drPropertyAdminObject propertyAdminObject)
			throws drApplicationException {
		// As with settings, the remove also clears the in-memory copy, so addProperty always sends
		// the add that follows.
		if (checkModifyProperty(context, propertyAdminObject)) {
			removeProperty(context, propertyAdminObject);
			addProperty(context, propertyAdminObject);
		}
	}

	public boolean checkModifyProperty(final drContext context, final drPropertyAdminObject propertyAdminObject) {
		// A property with the same name must already be held, since getValue is called on the
		// lookup result. Values are compared with equals.
		drPropertyAdminObject currentPropertyAdminObject = getProperty(propertyAdminObject.getName());
		if (!(currentPropertyAdminObject.getValue()).equals(propertyAdminObject.getValue())) {
			return true;
		}
		return false;
	}

	// ---------------------------------------------------- add Property --------------------------------------------------
	public void addProperty(final drContext context, final drPropertyAdminObject propertyAdminObject)
			throws drApplicationException {
		drPropertyAdminObject currentPropertyAdminObject = getProperty(propertyAdminObject.getName());
		boolean modify = true;

		// No command runs when a held property with that name already has an equal value.
		if (currentPropertyAdminObject != null && currentPropertyAdminObject.getValue().equals(propertyAdminObject.getValue())) {
			modify = false;
		}

		if (modify) {
			StringBuilder mqlCommand = new StringBuilder();
			addProperty(context, propertyAdminObject, mqlCommand);

			try {
				context.getResultFromMQLCommand(mqlCommand.toString());
				updateInMemoryProperty(propertyAdminObject);
			} catch (MatrixException ex) {
				throw new drApplicationException("Unable to add property to " + getAdminType() + " " + getName() + "\nError: " + ex.getMessage(), ex);
			} catch (drApplicationException ex) {
				throw new drApplicationException("Unable to add property to " + getAdminType() + " " + getName() + "\nError: " + ex.getMessage(), ex);
			}
		}

	}

	public void addProperty(final drContext context, final drPropertyAdminObject propertyAdminObject, final StringBuilder mqlCommand)
			throws drApplicationException {
		String adminType = getAdminType();
		if (adminType.equals("webForm")) {
			adminType = "form";
		}
		// Builds, for example, escape modify table "T" system property "p" value "v", or escape
		// modify form "F" property "p" value "v" for a webForm. There is no trailing semicolon.
		mqlCommand.append("escape modify ").append(adminType).append(" \"");
		mqlCommand.append(escape(getName()));
		if (getAdminType().equals("table")) {
			mqlCommand.append("\" system property \"");
		} else {
			mqlCommand.append("\" property \"");
		}
		mqlCommand.append(escape(propertyAdminObject.getName()));

		mqlCommand.append("\" value \"");
		mqlCommand.append(escape(propertyAdminObject.getValue()));
		mqlCommand.append("\"");
	}

	/**
	 * Drops any held property with the same name before adding the given object, so the list keeps
	 * one entry per name.
	 */
	private void updateInMemoryProperty(final drPropertyAdminObject propertyAdminObject) {
		removeInMemoryProperty(propertyAdminObject);
		getPropertyValues().add(propertyAdminObject);
	}
}
