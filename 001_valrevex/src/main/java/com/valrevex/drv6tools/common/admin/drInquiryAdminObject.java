/*
 * Models one inquiry admin object stored in an MQL-backed database and keeps it in step with the
 * stored definition. The static retrieve methods read description, pattern, format, code, hidden
 * flag, symbolic name and arguments through MQL print and select commands, and read properties too
 * when the shared includeProperty flag is set. Instance methods compare an in-memory definition
 * with the database. They then either run MQL add or modify commands at once, or append those
 * commands to a caller-supplied StringBuilder to be run later. Code is held either as text or as a
 * path to a file whose text is compared with the stored code. After a successful command the
 * in-memory fields or argument list are updated to match.
 */
package com.valrevex.drv6tools.common.admin;

import com.valrevex.drv6tools.common.drAdminTypesEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import matrix.util.MatrixException;

/**
 * Holds an inquiry's basic fields and its ordered argument list; the name lives in the parent
 * class and is used in every MQL command built here.
 */
public class drInquiryAdminObject extends drAdminObject {

	/**
	 * Ordered name/value settings; hasBeenModified compares them by position, so their order
	 * matters as well as their content.
	 */
	private ArrayList<drSetting> arguments = new ArrayList<>();
	private String description;
	private String pattern;
	private String format;
	/**
	 * Either code text as read from the database or a path to a file holding it; addInquiry stores
	 * the path here, and hasBeenModified tells the two apart with File.isFile.
	 */
	private String code;
	private boolean hidden;

	/**
	 * Static, so it is shared by every instance and read by retrieve(context, name); it must be
	 * set before retrieving for property values to be loaded.
	 */
	private static boolean includeProperty;

	public drInquiryAdminObject(String description, String pattern, String format, String code, boolean hidden,
			String name) {

		super(name);
		this.description = description;
		this.pattern = pattern;
		this.format = format;
		this.code = code;
		this.hidden = hidden;
	}

	/**
	 * Like the other string getters, this replaces a null field with "" in place, so callers such
	 * as modifyBasics can call equals on the result without a null check.
	 */
	public String getDescription() {
		if (this.description == null) {
			this.description = "";
		}

		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPattern() {
		if (this.pattern == null) {
			this.pattern = "";
		}

		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getFormat() {
		if (this.format == null) {
			this.format = "";
		}

		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getCode() {
		if (this.code == null) {
			this.code = "";
		}

		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public static boolean isIncludeProperty() {
		return includeProperty;
	}

	public static void setIncludeProperty(boolean includeProperty) {
		drInquiryAdminObject.includeProperty = includeProperty;
	}

	/**
	 * setArguments may store null, so the list is created on demand here; every internal access to
	 * the arguments goes through this getter.
	 */
	public ArrayList<drSetting> getArguments() {
		if (arguments == null) {
			arguments = new ArrayList<drSetting>();
		}
		return arguments;
	}

	public void setArguments(ArrayList<drSetting> arguments) {
		this.arguments = arguments;
	}

	/**
	 * Positional access; an index outside 0..size-1 throws IndexOutOfBoundsException from
	 * ArrayList.
	 */
	public drSetting getArgument(int i) {
		return getArguments().get(i);
	}

	/**
	 * Runs two print commands, one for argument names split on "|" and one for values split on
	 * "#SPLIT#", and pairs them by index; values get their own separator so that a "|" inside a
	 * value does not split it.
	 */
	public static ArrayList<drSetting> getSettingsFromDB(String inquiryName, drContext context)
			throws drApplicationException, MatrixException {
		ArrayList<drSetting> settings = new ArrayList<drSetting>();
		ArrayList<String> listOfSettingNames = context
				.getResultFromMQLCommandAsList("escape print inquiry \"" + escape(inquiryName) + "\" select argument dump |", "\\|",
						false);

		ArrayList<String> listOfSettingValues = context
				.getResultFromMQLCommandAsList("escape print inquiry \"" + escape(inquiryName) + "\" select argument[].value dump '#SPLIT#'", "#SPLIT#",
						false);

		// When the counts differ the pairing cannot be trusted, so an empty list is returned; for
		// example 3 names and 2 values give no settings at all.
		if (listOfSettingNames.size() == listOfSettingValues.size()) {
			for (int i = 0; i < listOfSettingNames.size(); i++) {
				String value = listOfSettingValues.get(i);
				String name = listOfSettingNames.get(i);
				settings.add(new drSetting(name, value));
			}
		}
		return settings;

	}

	/**
	 * Splits the "list inquiry" output on newlines: "A\nB\n" yields A, then B, and stops once the
	 * text is empty, so a trailing newline adds no blank name; empty output yields an empty list.
	 */
	private static ArrayList<String> getInquiryNames(drContext context)
			throws drApplicationException, MatrixException {

		ArrayList<String> inquiryNames = new ArrayList<String>();

		String result = context.getResultFromMQLCommand("list inquiry", false);

		int i = 0;

		while (result.length() > 0) {
			int end = result.indexOf('\n'); // Find next newline character.
			if (end > -1) // Found next newline character.
			{
				inquiryNames.add(result.substring(0, end)); // Extract word from each line
				result = result.substring(end + 1); // Skip beyond next newline character.
			} else {
				inquiryNames.add(result);
				break;
			}
			i++; // Increment word count.
		}

		return inquiryNames;
	}

	/**
	 * Makes several MQL calls: one select for the basic fields, two for the arguments, one for the
	 * symbolic name, and optionally one for the properties.
	 */
	public static drInquiryAdminObject retrieve(drContext context, String name)
			throws drApplicationException, MatrixException {

		ArrayList<drSetting> arguments = new ArrayList<drSetting>();

		String[] selectables = { "description", "pattern", "format", "code", "hidden" };
		HashMap<String, String> results = selectMqlCommandWithResults(context, "inquiry",
				name, selectables, "#SPLIT#");

		String description = results.get("description");
		String pattern = results.get("pattern");
		String format = results.get("format");
		String code = results.get("code");
		// parseBoolean returns true only for "true", ignoring case; a missing or other value gives
		// false.
		boolean hidden = Boolean.parseBoolean(results.get("hidden"));

		arguments = getSettingsFromDB(name, context);
		drInquiryAdminObject inquiryObject = new drInquiryAdminObject(description, pattern, format, code, hidden, name);
		inquiryObject.setArguments(arguments);

		// When no symbolic name is stored, one is derived and all whitespace removed, e.g. "My
		// Inquiry" becomes "inquiry_MyInquiry".
		String symbolicName = fetchSymbolicNameFromDb(context, name, drAdminTypesEnum.inquiry);
		if (symbolicName.equals("")) {
			symbolicName = "inquiry_" + name;
			symbolicName = symbolicName.replaceAll("\\s", "");
		}
		inquiryObject.setSymbolicName(symbolicName);

		if (includeProperty) {
			ArrayList<drPropertyAdminObject> propertyValues = getPropertyValues(context,
					"inquiry", name, "#SPLIT#");
			inquiryObject.setPropertyValues(propertyValues);
		}

		return inquiryObject;
	}

	/**
	 * Calls retrieve(context, name) once per listed name, in listing order, so a failure on any
	 * inquiry aborts the whole list.
	 */
	public static ArrayList<drInquiryAdminObject> retrieve(drContext context)
			throws MatrixException, drApplicationException {
		ArrayList<drInquiryAdminObject> adminObjects = new ArrayList<drInquiryAdminObject>();

		ArrayList<String> inquiryNames = getInquiryNames(context);

		String name;

		for (int i = 0; i < inquiryNames.size(); i++) {
			name = inquiryNames.get(i);
			drInquiryAdminObject inquiryObject = retrieve(context, name);
			adminObjects.add(inquiryObject);
		}

		return adminObjects;

	}
	
	/**
	 * Builds one "escape add inquiry" command in which null or empty description, pattern, format
	 * and code path are left out, while the hidden flag is always written explicitly as hidden or
	 * !hidden.
	 */
	public static drInquiryAdminObject addInquiry(drContext context,
			String description, boolean hidden,
			String pattern, String format, String codePath, String name) throws drApplicationException {

		StringBuilder mqlCommand = new StringBuilder();
		mqlCommand.append("escape add inquiry \"");
		mqlCommand.append(escape(name));
		mqlCommand.append("\" ");

		if (description != null) {
			if (!description.isEmpty()) {
				mqlCommand.append(" description \"");
				mqlCommand.append(escape(description));
				mqlCommand.append("\" ");
			}
		}
		if (pattern != null) {
			if (!pattern.isEmpty()) {
				mqlCommand.append(" pattern \"");
				mqlCommand.append(escape(pattern));
				mqlCommand.append("\" ");
			}
		}
		if (format != null) {
			if (!format.isEmpty()) {
				mqlCommand.append(" format \"");
				mqlCommand.append(escape(format));
				mqlCommand.append("\" ");
			}
		}
		if (hidden) {
			mqlCommand.append(" hidden ");
		} else {
			mqlCommand.append(" !hidden ");
		}

		// The file clause loads the inquiry code from the given path; the returned object keeps
		// the path as its code.
		if (codePath != null) {
			if (!codePath.isEmpty()) {
				mqlCommand.append(" file \"");
				mqlCommand.append(escape(codePath));
				mqlCommand.append("\" ");
			}
		}

		try {
			// Add the inquiry via mql command
			context.getResultFromMQLCommand(mqlCommand.toString());
			// Built only after the command succeeds; it has no arguments and no symbolic name set.
			return new drInquiryAdminObject(description, pattern, format, codePath, hidden, name);
		} catch (drApplicationException ex) {
			// Both failure types are wrapped in one message that names the inquiry and carries the
			// cause.
			throw new drApplicationException("Unable to add inquiry '" + name + "'\nError: " + ex.getMessage(), ex);
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to add inquiry '" + name + "'\nError: " + ex.getMessage(), ex);
		}
	}
	
		// Method to compare code from File and Database
		private boolean compareCode(String filePath, String code) throws drApplicationException {
			// Removes every CR and LF from both sides and then trims, so "a\r\nb " equals "ab";
			// interior spaces and tabs still count. readFile fails on a missing file, so filePath
			// must name a readable file.
			String fileCode = readFile(filePath);
			fileCode = fileCode.replaceAll("[\r\n]", "");
			fileCode = fileCode.trim();
			code = code.replaceAll("[\r\n]", "");
			code = code.trim();

			if (fileCode.equals(code)) {
				return true;
			}
			return false;
		}
		
		// Method to read code file 
		public String readFile(String filename) throws drApplicationException {
			// Lines are concatenated without separators and decoded as UTF-8, so line breaks are
			// already gone before compareCode strips them; any error while opening or reading
			// becomes a drApplicationException naming the file.
			String content = "";
			try {
				FileInputStream fis = new FileInputStream(new File(filename));
				InputStreamReader isr = new InputStreamReader(fis,"UTF-8");
				BufferedReader in = new BufferedReader(isr);
				String line;
				while ((line = in.readLine()) != null) {
					content += line;
				}
				in.close();
				return content;
			} 
			catch (Exception e) {
				throw new drApplicationException(
						"Source file not found for inquiry. Please check that file " + filename + " exisits");
			
			}
			
		}

		/**
		 * Reads the current database values for this inquiry's name and returns true at the first
		 * field that differs from the in-memory copy; only failures from the argument lookup are
		 * rewrapped with the inquiry name.
		 */
		@Override
		public boolean hasBeenModified(drContext context) throws drApplicationException {
			String name = super.getName();
			ArrayList<drSetting> arguments = new ArrayList<drSetting>();

			String[] selectables = { "description", "pattern", "format", "code", "hidden" };
			HashMap<String, String> results = selectMqlCommandWithResults(context, "inquiry",
					name, selectables, "#SPLIT#");

			String description = results.get("description");
			String pattern = results.get("pattern");
			String format = results.get("format");
			String code = results.get("code");
			boolean hidden = Boolean.parseBoolean(results.get("hidden"));

			try {
				arguments = getSettingsFromDB(name, context);
			} catch (drApplicationException ex) {
				throw new drApplicationException("failed to check if inquiry " + this.getName() + " has been modified: "+ex.getMessage(),ex);
			} catch (MatrixException ex) {
				throw new drApplicationException("failed to check if inquiry " + this.getName() + " has been modified: "+ex.getMessage(),ex);
			}

			// Each of description, pattern, format, code, hidden and arguments is compared in turn.
			if (description != null) {
				// A null on either side skips the check, so a field not set in memory never counts
				// as a change; pattern and format follow the same rule.
				if (this.description != null) {
					if (!description.equals(this.description)) {
						return true;
					}
				}
			}
			if (pattern != null) {
				if (this.pattern != null) {
					if (!this.pattern.equals(pattern)) {
						return true;
					}
				}
			}
			if (format != null) {
				if (this.format != null) {
					if (!this.format.equals(format)) {
						return true;
					}
				}
			}
			// getCode is used rather than the field so the file test and equals work on the
			// non-null value already checked.
			if (this.code != null) {
				if (code != null) {
					// Compare code: a path to a file by the file's text, code held as text by its text
					boolean sameCode = new File(this.getCode()).isFile() ? compareCode(this.getCode(), code) : this.getCode().equals(code);
					if (sameCode == false) {
						return true;
					}
				}
			}
			// Unlike the text fields, the hidden flag is always compared; a missing database value
			// reads as false.
			if (hidden != this.hidden) {
				return true;
			}
			{
				// Arguments are compared by position; a different count is a change.
				if (arguments.size() != this.getArguments().size()) {
					// Example: database [a, b] against memory [b, a] has equal counts but returns
					// true at index 0 because the names differ.
					return true;
				}
				for (int i = 0; i < arguments.size(); i++) {
					drSetting argument = arguments.get(i);
					String argumentName = argument.getName();
					String argumentValue = argument.getValue();

					if (!argumentName.equals(this.getArguments().get(i).getName())) {
						return true;
					}
					// Values are compared with equals on the database value, so a database
					// argument's value must not be null.
					if (!argumentValue.equals(this.getArguments().get(i).getValue())) {
						return true;
					}
				}
			}
			return false;
		}


	/**
	 * Used by the parent class to name the admin type; it matches the "inquiry" string passed to
	 * the select helpers in this class.
	 */
	@Override
	public String getAdminType() {
		return "inquiry";
	}

	/**
	 * Returns the first argument whose name matches exactly, or null when there is none; later
	 * entries with the same name are never returned.
	 */
	public drSetting getArgument(String name) {
		for (drSetting setting : this.getArguments()) {
			if (setting.getName().equals(name)) {
				return setting;
			}
		}
		return null;
	}

	/**
	 * Same exact-name scan as getArgument, reporting only whether a match exists.
	 */
	public boolean hasArgument(String name) {
		for (drSetting setting : this.getArguments()) {
			if (setting.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The in-memory argument is removed only after the MQL command succeeds, so a failure leaves
	 * the list unchanged.
	 */
	public void removeInquiryArgument(drContext context, drSetting settingAdminObject)
			throws drApplicationException {

		StringBuilder mqlCommand = new StringBuilder();

		removeInquiryArgument(context, settingAdminObject, mqlCommand);

		try {
			// Remove the argument via mql command
			context.getResultFromMQLCommand(mqlCommand.toString());
			removeInMemorySetting(settingAdminObject);
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to remove setting from inquiry: " + this.getName()
					+ "\nError: " + ex.getMessage(), ex);
		} catch (drApplicationException ex) {
			throw new drApplicationException("Unable to remove setting from inquiry: " + this.getName()
					+ "\nError: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Appends one command with no trailing separator; callers that chain commands add ";"
	 * themselves.
	 */
	public void removeInquiryArgument(drContext context, drSetting settingAdminObject, StringBuilder mqlCommand)
			throws drApplicationException {

		mqlCommand.append("escape modify inquiry \"");
		mqlCommand.append(escape(this.getName()));
		mqlCommand.append("\" ");

		mqlCommand.append(" remove argument \"");
		mqlCommand.append(escape(settingAdminObject.getName()));
		mqlCommand.append("\"");
	}

	/**
	 * After the remove, the in-memory entry is gone, so addInquiryArgument finds no match and
	 * always runs its add; if the remove fails, the add is not attempted.
	 */
	public void modifyInquiryArgument(drContext context, drSetting settingAdminObject)
			throws drApplicationException {

		removeInquiryArgument(context, settingAdminObject);
		addInquiryArgument(context, settingAdminObject);

	}

	/**
	 * Appends remove and add commands only when checkModifyInquiryArgument reports a different
	 * value; since the remove text was just appended, the ";" separator after it is always added.
	 */
	public void analyzeModifyInquiryArgument(drContext context, drSetting settingAdminObject,
			StringBuilder mqlCommand) throws drApplicationException {

		if (checkModifyInquiryArgument(context, settingAdminObject, settingAdminObject)) {
			removeInquiryArgument(context, settingAdminObject, mqlCommand);

			if(mqlCommand.length() > 0)
			{
				mqlCommand.append(";");
			}
			if (analyzeAddInquiryArgument(context, settingAdminObject, mqlCommand)) {
				mqlCommand.append(";");
			}

		}

	}

	/**
	 * Looks up the in-memory argument by the given setting's name and reports whether its value
	 * differs; an argument with that name must already be in the list, because its value is read
	 * without a null check.
	 */
	public boolean checkModifyInquiryArgument(drContext context, drSetting originalSettingAdminObject,
			drSetting settingAdminObject) {
		boolean modified = false;

		drSetting currentSettingAdminObject = this.getArgument(settingAdminObject.getName());
		if (!currentSettingAdminObject.getValue().equals(settingAdminObject.getValue())) {
			modified = true;
		}
		return modified;
	}

	/**
	 * Skips the command when an argument with the same name and value already exists; otherwise it
	 * adds the argument and then replaces the in-memory entry.
	 */
	public void addInquiryArgument(drContext context, drSetting settingAdminObject)
			throws drApplicationException {

		drSetting currentSettingAdminObject = this.getArgument(settingAdminObject.getName());
		boolean modify = true;

		// Skip when the argument already exists with the same value
		if (currentSettingAdminObject != null) {
			if (currentSettingAdminObject.getValue().equals(settingAdminObject.getValue())) {
				modify = false;
			}
		}

		if (modify) {
			StringBuilder mqlCommand = new StringBuilder();
			addInquiryArgument(context, settingAdminObject, mqlCommand);
			try {
				// Add the argument via mql command
				context.getResultFromMQLCommand(mqlCommand.toString());
				// updateInMemorySetting removes any entry with the same name and appends the new
				// one, so a replaced argument moves to the end of the list, which affects the
				// positional check in hasBeenModified.
				updateInMemorySetting(settingAdminObject);
			} catch (MatrixException ex) {
				throw new drApplicationException("Unable to add setting to inquiry: " + this.getName()
						+ "\nError: " + ex.getMessage(), ex);
			} catch (drApplicationException ex) {
				throw new drApplicationException("Unable to add setting to inquiry: " + this.getName()
						+ "\nError: " + ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * Same skip rule as addInquiryArgument, but it appends the command and a ";" to the caller's
	 * builder instead of running it, and returns whether anything was appended.
	 */
	public boolean analyzeAddInquiryArgument(drContext context, drSetting settingAdminObject, StringBuilder mqlCommand)
			throws drApplicationException {

		drSetting currentSettingAdminObject = this.getArgument(settingAdminObject.getName());
		boolean modify = true;

		if (currentSettingAdminObject != null) {
			if (currentSettingAdminObject.getValue().equals(settingAdminObject.getValue())) {
				modify = false;
			}
		}

		if (modify) {
			addInquiryArgument(context, settingAdminObject, mqlCommand);
			mqlCommand.append(";");
		}

		return modify;
	}

	/**
	 * For inquiry Q, name n and value v, it appends: escape modify inquiry "Q" add argument "n"
	 * "v", with each part passed through escape.
	 */
	public void addInquiryArgument(drContext context, drSetting settingAdminObject, StringBuilder mqlCommand)
			throws drApplicationException {
		mqlCommand.append("escape modify inquiry \"");
		mqlCommand.append(escape(this.getName()));
		mqlCommand.append("\" add argument \"");
		mqlCommand.append(escape(settingAdminObject.getName()));
		mqlCommand.append("\" \"");
		mqlCommand.append(escape(settingAdminObject.getValue()));
		mqlCommand.append("\"");

	}

	/**
	 * Removing before adding keeps at most one in-memory entry per name.
	 */
	private void updateInMemorySetting(drSetting settingAdminObject) {
		removeInMemorySetting(settingAdminObject);
		this.getArguments().add(settingAdminObject);
	}

	/**
	 * Removes only the first entry with the setting's name, found by getArgument.
	 */
	private void removeInMemorySetting(drSetting settingAdminObject) {
		String settingName = settingAdminObject.getName();
		drSetting settingToRemove = this.getArgument(settingName);
		if (settingToRemove != null) {
			this.getArguments().remove(settingToRemove);
		}

	}

	/**
	 * Compares each basic field of the target object with this one and appends a clause only for
	 * those that differ; one modify command runs only if at least one clause was added.
	 */
	public void modifyBasics(drContext context, drInquiryAdminObject inquiryAdminObject)
			throws drApplicationException {
		// check if code is in filesystem or in database
		try {
			boolean modified = false;
			StringBuilder mqlCommand = new StringBuilder();
			mqlCommand.append("escape modify inquiry \"");
			mqlCommand.append(escape(this.getName()));
			mqlCommand.append("\" ");
			if (!this.getDescription().equals(inquiryAdminObject.getDescription())) {
				mqlCommand.append(" description \"");
				mqlCommand.append(escape(inquiryAdminObject.getDescription()));
				mqlCommand.append("\" ");
				modified = true;
			}
			if (!this.getPattern().equals(inquiryAdminObject.getPattern())) {
				mqlCommand.append(" pattern \"");
				mqlCommand.append(escape(inquiryAdminObject.getPattern()));
				mqlCommand.append("\" ");
				modified = true;
			}

			if (!this.getFormat().equals(inquiryAdminObject.getFormat())) {
				mqlCommand.append(" format \"");
				mqlCommand.append(escape(inquiryAdminObject.getFormat()));
				mqlCommand.append("\" ");
				modified = true;
			}

			if (this.isHidden() != inquiryAdminObject.isHidden()) {
				if (inquiryAdminObject.isHidden()) {
					mqlCommand.append(" hidden ");
				} else {
					mqlCommand.append(" !hidden ");
				}
				modified = true;
			}

			// The current code is read from the database, not from this object, so the comparison
			// uses what is actually stored.
			StringBuilder code = context.getResultFromMQLCommandStreamAsStringBuilder(
					"escape print inquiry \"" + escape(this.getName()) + "\" select code dump |");
			
			// When code exists, the target's code is read as a file path and its text compared
			// with the stored code; when this object has no code, any non-empty target code adds a
			// file clause without comparing.
			if (!this.getCode().isEmpty()) {
				if (compareCode(inquiryAdminObject.getCode(), code.toString()) == false) {
					mqlCommand.append(" file \"");
					String filePath = escape(inquiryAdminObject.getCode());
					mqlCommand.append(filePath);
					mqlCommand.append("\"");
					modified = true;
				}
			} else if (!inquiryAdminObject.getCode().isEmpty()) {
				mqlCommand.append(" file \"");
				String filePath = escape(inquiryAdminObject.getCode());
				mqlCommand.append(filePath);
				mqlCommand.append("\"");
				modified = true;
			}

			if (modified) {
				// Modify the inquiry via mql command
				context.getResultFromMQLCommand(mqlCommand.toString());
				// The code field is not copied by updateInMemoryInquiry, so it keeps its old value
				// after a file clause runs.
				updateInMemoryInquiry(inquiryAdminObject);
			}
		} catch (drApplicationException ex) {
			throw new drApplicationException("Unable to add inquiry '" + this.getName() + "'\nError: " + ex.getMessage(), ex);
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to add inquiry '" + this.getName() + "'\nError: " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Makes the same decisions as the executing overload but only appends to the caller's builder
	 * and returns whether anything changed; the modify header is appended even when it returns
	 * false, so the caller must check the result before running the text.
	 */
	public boolean modifyBasics(drContext context, drInquiryAdminObject inquiryAdminObject, StringBuilder mqlCommand)
			throws drApplicationException {
		// check if code is in filesystem or in database
		boolean modified = false;

		try {

			mqlCommand.append("escape modify inquiry \"");
			mqlCommand.append(escape(this.getName()));
			mqlCommand.append("\" ");
			if (!this.getDescription().equals(inquiryAdminObject.getDescription())) {
				mqlCommand.append(" description \"");
				mqlCommand.append(escape(inquiryAdminObject.getDescription()));
				mqlCommand.append("\" ");
				modified = true;
			}
			if (!this.getPattern().equals(inquiryAdminObject.getPattern())) {
				mqlCommand.append(" pattern \"");
				mqlCommand.append(escape(inquiryAdminObject.getPattern()));
				mqlCommand.append("\" ");
				modified = true;
			}

			if (!this.getFormat().equals(inquiryAdminObject.getFormat())) {
				mqlCommand.append(" format \"");
				mqlCommand.append(escape(inquiryAdminObject.getFormat()));
				mqlCommand.append("\" ");
				modified = true;
			}

			if (this.isHidden() != inquiryAdminObject.isHidden()) {
				if (inquiryAdminObject.isHidden()) {
					mqlCommand.append(" hidden ");
				} else {
					mqlCommand.append(" !hidden ");
				}
				modified = true;
			}

			StringBuilder code = context.getResultFromMQLCommandStreamAsStringBuilder(
					"escape print inquiry \"" + escape(this.getName()) + "\" select code dump |");

			if (!this.getCode().isEmpty()) {
				if (compareCode(inquiryAdminObject.getCode(), code.toString()) == false) {
					mqlCommand.append(" file \"");
					String filePath = escape(inquiryAdminObject.getCode());
					mqlCommand.append(filePath);
					mqlCommand.append("\"");
					modified = true;
				}
			} else if (!inquiryAdminObject.getCode().isEmpty()) {
				mqlCommand.append(" file \"");
				String filePath = escape(inquiryAdminObject.getCode());
				mqlCommand.append(filePath);
				mqlCommand.append("\"");
				modified = true;
			}
		} catch (Exception ex) {
			// Any exception, including a missing code file, is wrapped with the inquiry name.
			throw new drApplicationException("Unable to add inquiry '" + this.getName() + "'\nError: " + ex.getMessage(), ex);
		}
		return modified;
	}
	
	/**
	 * Create a copy of this inquiry object's basic members (arguments are not copied).
	 */
	public drInquiryAdminObject cloneInquiry()
	{
		// Passes the raw fields, so nulls stay null until a getter replaces them; only the name
		// goes to the parent constructor.
		return new drInquiryAdminObject(description, pattern, format, code, hidden, super.getName());
	}

	/**
	 * Update description, pattern, format and hidden flag of this inquiry object with a given inquiry object.
	 */
	private void updateInMemoryInquiry(drInquiryAdminObject inquiryAdminObject) {
		// Getters are used, so null fields on the source arrive here as "".
		setDescription(inquiryAdminObject.getDescription());
		setPattern(inquiryAdminObject.getPattern());
		setFormat(inquiryAdminObject.getFormat());
		setHidden(inquiryAdminObject.isHidden());
	}
	
	/**
	 * Same comparison and appending as the builder overload of modifyBasics, with the builder
	 * passed second; errors here propagate without being rewrapped.
	 */
	public boolean checkModifyBasics(drContext context, StringBuilder mqlCommand, drInquiryAdminObject inquiryAdminObject) throws drApplicationException {
		//check if code is in filesystem or in database
		boolean modified = false;
		mqlCommand.append("escape modify inquiry \"");
		mqlCommand.append(escape(this.getName()));
		mqlCommand.append("\" ");
		
		if (!this.getDescription().equals(inquiryAdminObject.getDescription())) {
			mqlCommand.append(" description \"");
			mqlCommand.append(escape(inquiryAdminObject.getDescription()));
			mqlCommand.append("\" ");
			modified = true;
		}
		if(!this.getPattern().equals(inquiryAdminObject.getPattern())) {
			mqlCommand.append(" pattern \"");
			mqlCommand.append(escape(inquiryAdminObject.getPattern()));
			mqlCommand.append("\" ");
			modified = true;
		}

		
		if(!this.getFormat().equals(inquiryAdminObject.getFormat())) {
			mqlCommand.append(" format \"");
			mqlCommand.append(escape(inquiryAdminObject.getFormat()));
			mqlCommand.append("\" ");
			modified = true;
		}

		
		if (this.isHidden() != inquiryAdminObject.isHidden()) {
			if (inquiryAdminObject.isHidden()) {
				mqlCommand.append(" hidden ");
			} else {
				mqlCommand.append(" !hidden ");
			}
			modified = true;
		}

		
		// Queried on every call, even when no basic field differs, because the code comparison
		// needs the stored text.
		StringBuilder code = context.getResultFromMQLCommandStreamAsStringBuilder("escape print inquiry \""+ escape(this.getName()) +"\" select code dump |");
		// Same rule as in modifyBasics: compare against the target's code file when code exists,
		// otherwise add a file clause only if the target has code.
		if (!this.getCode().isEmpty()) {		
			if (compareCode(inquiryAdminObject.getCode(), code.toString()) == false){
				mqlCommand.append(" file \"");
				String filePath = escape(inquiryAdminObject.getCode());
				mqlCommand.append(filePath);
				mqlCommand.append("\"");		
				modified = true;
			}
		} else {
			if (!inquiryAdminObject.getCode().isEmpty()) {
				mqlCommand.append(" file \"");
				String filePath = escape(inquiryAdminObject.getCode());
				mqlCommand.append(filePath);
				mqlCommand.append("\"");
				modified = true;
				}
		}
		return modified;
	}
}
