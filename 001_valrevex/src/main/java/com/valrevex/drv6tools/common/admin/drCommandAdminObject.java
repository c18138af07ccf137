/*
 * Represents one command admin object and keeps it in step with the database through MQL sent via
 * drContext. retrieve fills a new instance with one select per basic field, then adds settings,
 * the user list, a symbolic name and, when the static includeProperty flag is set, property
 * values. hasBeenModified re-reads the database state and compares it with the fields in memory.
 * The add, remove and modify methods first write MQL into a StringBuilder and then run it. The
 * in-memory fields change only after the context call returns without throwing, so a failed
 * command leaves the object as it was.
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
 * The getters replace null string fields with an empty string and store it, so reading a field has
 * the side effect of making it non-null. The code field is used as a path to a source file:
 * addCommand sends it in a file clause, and hasBeenModified reads it through compareCode.
 */
public class drCommandAdminObject extends drAdminObject {

	private String description;
	private String label;
	private boolean hidden;
	/**
	 * Starts as an empty list rather than null, so a newly constructed command has no users until
	 * setUserAccess or retrieve fills it.
	 */
	private ArrayList<String> userAccess = new ArrayList<String>();
	private String href;
	private String alt;
	private String code;
	
	/**
	 * Static, so one value is shared by every instance. When set, it makes each later retrieve
	 * also load property values.
	 */
	private static boolean includeProperty = false;
	
	/**
	 * Sets only the basic fields and the name. Settings, user access and symbolic name are left
	 * for the caller, as retrieve does.
	 */
	public drCommandAdminObject(String description, String label, boolean hidden, String href, String alt, String code, String name) {
		super(name);
		this.description = description;
		this.label = label;
		this.hidden = hidden;
		this.href = href;
		this.alt = alt;
		this.code = code;
	}

	public String getDescription() {
		if (description == null){
			description = "";
		}
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLabel() {
		if (label == null){
			label = "";
		}
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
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
		drCommandAdminObject.includeProperty = includeProperty;
	}
	

	/**
	 * Returns the stored list itself, so any change a caller makes to it changes this command's
	 * state.
	 */
	public ArrayList<String> getUserAccess() {
		if (userAccess == null){
			userAccess = new ArrayList<String>();
		}
		return userAccess;
	}

	/**
	 * Keeps the given list by reference. Passing null is tolerated because getUserAccess later
	 * replaces it with an empty list.
	 */
	public void setUserAccess(ArrayList<String> userAccess) {
		this.userAccess = userAccess;
	}

	public String getHref() {
		if (href == null){
			href = "";
		}
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getAlt() {
		if (alt == null){
			alt = "";
		}
		return alt;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public String getCode() {
		if (code == null){
			code = "";
		}
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	/**
	 * Compares the content of the given file with the given code, ignoring line breaks
	 * and leading/trailing whitespace.
	 */
	private boolean compareCode(String filePath, String code) throws drApplicationException {
		
		// A null or empty path leaves fileCode empty, so the result is true only when the database
		// code is empty or all whitespace after trimming.
		String fileCode = "";
		if(filePath != null && !filePath.equals("")) {
			
			 fileCode = readFile(filePath);
		}
		
		//Remove all \n, \r\n, \r from both the codes
		fileCode = fileCode.replaceAll("[\r\n]", "");
		// Only line breaks are removed and the ends trimmed; spaces inside the text still count.
		// For example, file lines "a" and "b" become "ab", and database code "a\r\nb " also
		// becomes "ab", so they match.
		fileCode = fileCode.trim();
		
		code = code.replaceAll("[\r\n]", "");
		code = code.trim();
		
		if(fileCode.equals(code)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Reads the file as UTF-8 and joins its lines with no separator, so line breaks never reach
	 * the result. An empty file gives an empty string. Any failure while opening or reading
	 * becomes a drApplicationException that names the file.
	 */
	public String readFile(String filename) throws drApplicationException{
		String content = "";
	    try{
	    	FileInputStream fis = new FileInputStream(new File(filename));
	        InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
	        BufferedReader in = new BufferedReader( isr );
	        
	        String line;
	        while ((line = in.readLine()) != null){
	        	content += line;
	        }
	        in.close();
	        
		}catch (Exception e){
			throw new drApplicationException("Source file not found for command. Please check that file " + filename + " exisits");
		}
		return content;
	}
	 
	/**
	 * Returns whatever list the context builds from "list command". That list drives the bulk
	 * retrieve, which calls retrieve once per name.
	 */
	private static ArrayList<String> getCommandNames(drContext context) throws drApplicationException, MatrixException {
		ArrayList<String> commandNames = new ArrayList<String>();
		commandNames = context.getResultFromMQLCommandAsList("list command", false);
		return commandNames;
	}
	
	/**
	 * Return a list of all users for a particular command. Executes the following MQL command
	 * print command "name" select user dump |
	 * @throws drApplicationException 
	 */
	public static ArrayList<String> getUserAccess(String name, drContext context) throws drApplicationException, MatrixException
	{
		int end;

		ArrayList<String> users = new ArrayList<String>();

		// fetch the '|' separated user list
		String result = context.getResultFromMQLCommand("print command \""+name+"\" select user dump |", false);
		// Splits the result on '|'. For "a|b", the first pass adds "a" and leaves "b"; the next
		// pass finds no separator, adds "b" and stops. An empty result gives an empty list. For
		// "a|", the loop stops once the remainder is empty, giving [a].
		for (int i = 0; 0 < result.length(); result = result.substring(end+1),i++)
		{
			if ((end = result.indexOf('|')) > -1)
				users.add(result.substring(0, end));
			else
			{
				users.add(result);
				break;
			}
		}

		return users;
	}

    /**
     * Constructs a command from the database using the given context and command name.
     * @param context Context used to run the MQL commands
     * @param name Name of the command that should be retrieved.
     * @return Instance of drCommandAdminObject
     * @throws drApplicationException 
     * @throws MatrixException 
     */
	public static drCommandAdminObject retrieve(drContext context, String name) throws drApplicationException, MatrixException
	{
		// Each field is fetched with its own select call, so a single retrieve makes six separate
		// selects before users, settings and symbolic name are read.
		String[] selectables = {"description"};
		HashMap<String, String> results = selectMqlCommandWithResults(context, "command", name, selectables, "#SPLIT#");
		String description = results.get(selectables[0]);

		selectables = new String[]{"label"};
		results = selectMqlCommandWithResults(context, "command", name, selectables, "#SPLIT#");
		String label = results.get(selectables[0]);

		selectables = new String[]{"hidden"};
		results = selectMqlCommandWithResults(context, "command", name, selectables, "#SPLIT#");
		// Boolean.parseBoolean yields true only for "true" in any letter case; anything else,
		// including null, gives false.
		boolean hidden = Boolean.parseBoolean(results.get(selectables[0]));
		
		selectables = new String[]{"href"};
		results = selectMqlCommandWithResults(context, "command", name, selectables, "#SPLIT#");
		String href = results.get(selectables[0]);
		
		selectables = new String[]{"alt"};
		results = selectMqlCommandWithResults(context, "command", name, selectables, "#SPLIT#");
		String alt = results.get(selectables[0]);
		
		selectables = new String[]{"code"};
		results = selectMqlCommandWithResults(context, "command", name, selectables, "#SPLIT#");
		String code = results.get(selectables[0]);
		
		ArrayList<String> userAccess = getUserAccess(name, context);

		drCommandAdminObject command = new drCommandAdminObject(description, label, hidden, href, alt, code, name);
		// getAdminType on the new instance supplies the type ("command") that retrieveSettings
		// uses.
		ArrayList<drSetting> settings = retrieveSettings(command.getAdminType(), name, context);
		command.setSettings(settings);
		command.setUserAccess(userAccess);

		String symbolicName = fetchSymbolicNameFromDb(context, name, drAdminTypesEnum.command);
		// When the database has no symbolic name, one is derived from the name with all whitespace
		// removed. For example, "My Cmd" becomes "command_MyCmd".
		if (symbolicName.equals("")) {
			symbolicName = "command_" + name;
			symbolicName = symbolicName.replaceAll("\\s","");
		}
		command.setSymbolicName(symbolicName);
		
		// Reads the static flag at call time, so whether properties are loaded depends on the most
		// recent setIncludeProperty call.
		if(includeProperty) {
			ArrayList<drPropertyAdminObject> propertyValues = getPropertyValues(context, "command", name, "#SPLIT#");
			command.setPropertyValues(propertyValues);
		}
		return command;
	}

	/**
	 * Makes a full single-command retrieve for every name, so the number of database calls grows
	 * with the number of commands.
	 */
	public static ArrayList<drCommandAdminObject> retrieve(drContext context) throws drApplicationException, MatrixException{

		ArrayList<drCommandAdminObject> commands = new ArrayList<drCommandAdminObject>();
		drCommandAdminObject command;
		String name;
		ArrayList<String> commandNames = getCommandNames(context);
		for(int i=0; i< commandNames.size(); i++){
		  name = commandNames.get(i);	
		  command = retrieve(context, name);
		  commands.add(command);
		}
		return commands;
	}

	/**
	 * The hidden clause is always sent, as either hidden or !hidden. The other clauses appear only
	 * for non-null, non-empty values. The code value goes into the file clause.
	 */
	public static drCommandAdminObject addCommand(drContext context, String description, String label, boolean hidden, String href, String alt, String code, String name) throws drApplicationException{
		StringBuilder commandBuilder = new StringBuilder();
		commandBuilder.append("escape add command \"");
		commandBuilder.append(escape(name));
		commandBuilder.append("\"  ");
		if(description != null && !description.isEmpty()){
			commandBuilder.append("description \"");
			commandBuilder.append(escape(description));
			commandBuilder.append("\" ");
		}
		if(hidden){
			commandBuilder.append("hidden ");
		}
		else
		{
			commandBuilder.append("!hidden ");
		}
		if(label != null && !label.isEmpty())
		{
			commandBuilder.append("label \"");
			commandBuilder.append(escape(label));
			commandBuilder.append("\" ");
		}
		if(href != null && !href.isEmpty())
		{
			commandBuilder.append(" href \"");
			commandBuilder.append(escape(href));
			commandBuilder.append("\" ");
		}
		if(alt != null && !alt.isEmpty())
		{
			commandBuilder.append(" alt \"");
			commandBuilder.append(escape(alt));
			commandBuilder.append("\" ");
		}
		if(code != null && !code.isEmpty())
		{
			commandBuilder.append(" file \"");
			commandBuilder.append(escape(code));
			commandBuilder.append("\" ");
		}
		
		try {
			context.getResultFromMQLCommand(commandBuilder.toString());
			// The returned object is built from the arguments, not re-read from the database, so
			// it has no settings, user list or symbolic name set.
			return new drCommandAdminObject(description, label, hidden, href, alt, code, name);
		} catch (drApplicationException ex) {
			throw new drApplicationException("Unable to add menu: " + name + "\nError: " + ex.getMessage(), ex);
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to add menu: " + name + "\nError: " + ex.getMessage(), ex);
		}
}
	/**
	 * Order of checks: description, label, hidden, href (trimmed on both sides), alt, code through
	 * compareCode, settings, then user access. The first difference found returns true.
	 */
	@Override
	public boolean hasBeenModified(drContext context) throws drApplicationException{
		try {
			int i;
			String name = this.getName();
			String description;
			String label;
			boolean hidden;
			String href;
			String alt;
			String code;
			
			String[] selectables = {"description", "label", "hidden", "href", "alt", "code"};
			// Unlike retrieve, all six basic fields come back from a single select call.
			HashMap<String, String> results = selectMqlCommandWithResults(context, "command", name, selectables, "#SPLIT#");
			description = results.get(selectables[0]);
			label = results.get(selectables[1]);
			hidden = Boolean.parseBoolean(results.get(selectables[2]));
			href = results.get(selectables[3]);
			alt = results.get(selectables[4]);
			code = results.get(selectables[5]);

			ArrayList<drSetting> settings = retrieveSettings(this.getAdminType(), name, context);
			ArrayList<String> userAccess = getUserAccess(name, context);
			
			if(this.getCode() == null){
				this.setCode("");
			}
			
			if (!this.getDescription().equals(description)){
				return true;
			}
			if (!this.getLabel().equals(label)){
				return true;
			}
			if (this.isHidden() != hidden){
				return true;
			}
			if (!this.getHref().trim().equals(href.trim())){
				return true;
			}
			if (!this.getAlt().equals(alt)){
				return true;
			}
			// compareCode treats this object's code as a file path and compares that file's
			// content with the database code. The boolean is turned into "true" or "false" and
			// compared with "true".
			String capCode = compareCode(this.getCode(), code) + "";
			String actCode = "true";
			if (!capCode.equals(actCode)){
				return true;
			}
			String settingName = "";
			String settingValue = "";
			
			// Settings are compared by position, so the same settings in a different order count
			// as a modification.
			if(this.getSettings().size()!= settings.size()) {
				return true;
			}
			
			for(i=0; i < settings.size(); i++) {
				drSetting setting = settings.get(i);
				settingName = setting.getName();
				settingValue = setting.getValue();
				
				if(!settingName.equals(this.getSettings().get(i).getName())) {
					return true;
				}
				if(!settingValue.equals(this.getSettings().get(i).getValue())) {
					return true;
				}
			}
			// User access ignores order: the sizes must match and every in-memory user must appear
			// in the database list.
			if(this.getUserAccess().size() != userAccess.size()) {
				return true;
			}
			for(i=0; i < userAccess.size(); i++) {
				if(!userAccess.contains(this.getUserAccess().get(i))) {
					return true;
				}
			}
		} catch (drApplicationException ex) {
			throw new drApplicationException("failed to check if command " + this.getName() + " has been modified: " + ex.getMessage(), ex);
		} catch (MatrixException ex) {
			throw new drApplicationException("failed to check if command " + this.getName() + " has been modified: " + ex.getMessage(), ex);
		}
		return false;
	}

	/**
	 * Exact, case-sensitive match against the live list returned by getUserAccess.
	 */
	public boolean hasUserAccess(String userAccess) {
		return this.getUserAccess().contains(userAccess);
	}

	/**
	 * A null or empty list sends no MQL and changes nothing. The memory list is updated only after
	 * the command succeeds.
	 */
	public void addUserAccess(drContext context, ArrayList<String> userAccessToBeAdded) throws drApplicationException {
		if (userAccessToBeAdded != null && userAccessToBeAdded.size() > 0){
			StringBuilder mqlCommand = new StringBuilder();
			addUserAccess(mqlCommand, userAccessToBeAdded);
			try {
				context.getResultFromMQLCommand(mqlCommand.toString());
				updateInMemoryAddUserAccess(userAccessToBeAdded);
			} catch (drApplicationException ex) {
				throw new drApplicationException("Unable to add userAccess to command: " + this.getName() + "'\nError: " + ex.getMessage(), ex);
			} catch (MatrixException ex) {
				throw new drApplicationException("Unable to add userAccess to command: " + this.getName() + "'\nError: " + ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * Appends to the caller's builder without clearing it, so the caller can gather several modify
	 * commands before running them. Every user adds its own "add user" clause to one modify
	 * command.
	 */
	public void addUserAccess(StringBuilder mqlCommand, ArrayList<String> userAccessToBeAdded) throws drApplicationException {
		if (userAccessToBeAdded != null && userAccessToBeAdded.size() > 0){
			mqlCommand.append("escape modify command \"");
			mqlCommand.append(escape(this.getName()));
			mqlCommand.append("\" ");
			for (String userAccess : userAccessToBeAdded){
				mqlCommand.append(" add user \"");
				mqlCommand.append(escape(userAccess));
				mqlCommand.append("\" ");
			}
		}
	}

	/**
	 * Each listed user is removed from memory only after the whole MQL command succeeds.
	 */
	public void removeUserAccess(drContext context, ArrayList<String> userAccessRemovalList) throws drApplicationException {
		if (userAccessRemovalList != null && userAccessRemovalList.size() > 0){
			StringBuilder mqlCommand = new StringBuilder();
			removeUserAccess(mqlCommand, userAccessRemovalList);
			try {
				context.getResultFromMQLCommand(mqlCommand.toString());
				for (String userAccess : userAccessRemovalList){
					removeInMemoryUserAccess(userAccess);
				}
			} catch (drApplicationException ex) {
				throw new drApplicationException("Unable to remove userAccess from command: " + this.getName() + "'\nError: " + ex.getMessage(), ex);
			} catch (MatrixException ex) {
				throw new drApplicationException("Unable to remove userAccess from command: " + this.getName() + "'\nError: " + ex.getMessage(), ex);
			}
		}
	}

	public void removeUserAccess(StringBuilder mqlCommand, ArrayList<String> userAccessRemovalList) throws drApplicationException {
		if (userAccessRemovalList != null && userAccessRemovalList.size() > 0){
			mqlCommand.append("escape modify command \"");
			mqlCommand.append(escape(this.getName()));
			mqlCommand.append("\" ");
			for (String userAccess : userAccessRemovalList){
				mqlCommand.append(" remove user \"");
				mqlCommand.append(escape(userAccess));
				mqlCommand.append("\" ");
			}
		}
	}
	
	/**
	 * Unlike the list version, there is no null or empty guard, so an MQL command is always sent
	 * for the given user.
	 */
	public void removeUserAccess(drContext context, String userAccess) throws drApplicationException {
		StringBuilder mqlCommand = new StringBuilder();
		removeUserAccess(mqlCommand, userAccess);
		try {
			context.getResultFromMQLCommand(mqlCommand.toString());
			this.removeInMemoryUserAccess(userAccess);
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to remove userAccess from command: " + this.getName() + "\nError: " + ex.getMessage(), ex);
		} catch (drApplicationException ex) {
			throw new drApplicationException("Unable to remove userAccess from command: " + this.getName() + "\nError: " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Builds a single modify command with one "remove user" clause and no trailing space.
	 */
	public void removeUserAccess(StringBuilder mqlCommand, String userAccess) throws drApplicationException {
		mqlCommand.append("escape modify command \"");
		mqlCommand.append(escape(this.getName()));
		mqlCommand.append("\" remove user \"");
		mqlCommand.append(escape(userAccess));
		mqlCommand.append("\"");
	}

	/**
	 * Skips users already in the list, so repeated adds do not create duplicates in memory.
	 */
	private void updateInMemoryAddUserAccess(ArrayList<String> userAccessToBeAdded) {
		for (String userAccess : userAccessToBeAdded){
			if (!this.getUserAccess().contains(userAccess))
				this.getUserAccess().add(userAccess);
		}
	}

	/**
	 * ArrayList.remove(Object) removes only the first equal entry.
	 */
	private void removeInMemoryUserAccess(String userAccess) {
		if (this.hasUserAccess(userAccess))
			this.getUserAccess().remove(userAccess);
	}
	
	/**
	 * The given object supplies the target values. The MQL runs only when checkModifyBasics finds
	 * at least one difference, and afterward only the basic fields are copied into this object.
	 * Settings and user access are left unchanged.
	 */
	public void modifyBasics(drContext context, drCommandAdminObject commandAdminObject) throws drApplicationException {
		boolean modify = false;
		StringBuilder commandBuilder = new StringBuilder();
		modify = checkModifyBasics(commandBuilder, commandAdminObject);
		
		try {
			if (modify){
				context.getResultFromMQLCommand(commandBuilder.toString());
				this.updateCommandBasicsInMemory(commandAdminObject);
			}
		} catch (drApplicationException ex) {
			throw new drApplicationException("Unable to modify command: " + this.getName() + "\nError: " + ex.getMessage(), ex);
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to modify command: " + this.getName() + "\nError: " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Copies the raw fields, so a null field stays null in the copy. Settings, user access,
	 * symbolic name and properties are not carried over.
	 */
	public drCommandAdminObject cloneObject(){
		return new drCommandAdminObject(description, label, hidden, href, alt, code, this.getName());
	}

	/**
	 * Copies the other object's getter values, which are never null, so afterward this object's
	 * basic fields hold empty strings instead of null.
	 */
	private void updateCommandBasicsInMemory(drCommandAdminObject commandAdminObject) {
		this.setDescription(commandAdminObject.getDescription());
		this.setAlt(commandAdminObject.getAlt());
		this.setHidden(commandAdminObject.isHidden());
		this.setCode(commandAdminObject.getCode());
		this.setHref(commandAdminObject.getHref());
		this.setLabel(commandAdminObject.getLabel());
	}

	@Override
	public String getAdminType() {
		// Used as the admin type argument for retrieveSettings in both retrieve and
		// hasBeenModified.
		return "command";
	}
	
	/**
	 * The header is always appended, even when this returns false, so a caller has to discard the
	 * builder on false, as modifyBasics does. For each basic field that differs, the other
	 * object's value is written. For example, if this label is "A" and the other's is "B", it
	 * appends label "B" and returns true.
	 */
	public boolean checkModifyBasics(StringBuilder commandBuilder, drCommandAdminObject commandAdminObject){
		boolean modify = false;
		commandBuilder.append("escape modify command \"");
		commandBuilder.append(escape(this.getName()));
		commandBuilder.append("\"  ");
		if(this.getDescription() != null && !this.getDescription().equals(commandAdminObject.getDescription())){
			commandBuilder.append("description \"");
			commandBuilder.append(escape(commandAdminObject.getDescription()));
			commandBuilder.append("\" ");
			modify = true;
		}
		
		// The hidden clause is sent only when the two flags differ, unlike addCommand, which
		// always sends one.
		if(commandAdminObject.isHidden() != this.isHidden()){
			if(commandAdminObject.isHidden()){
				commandBuilder.append("hidden ");
			}
			else
			{
				commandBuilder.append("!hidden ");
			}
			modify = true;
		}
		
		if(this.getLabel() != null && !this.getLabel().equals(commandAdminObject.getLabel())){
			commandBuilder.append("label \"");
			commandBuilder.append(escape(commandAdminObject.getLabel()));
			commandBuilder.append("\" ");
			modify = true;
		}
		if(this.getHref() != null && !this.getHref().equals(commandAdminObject.getHref())){
			commandBuilder.append(" href \"");
			commandBuilder.append(escape(commandAdminObject.getHref()));
			commandBuilder.append("\" ");
			modify = true;
		}
		
		if(this.getAlt() != null && !this.getAlt().equals(commandAdminObject.getAlt())){
			commandBuilder.append(" alt \"");
			commandBuilder.append(escape(commandAdminObject.getAlt()));
			commandBuilder.append("\" ");
			modify = true;
		}
		if(this.getCode() != null && !this.getCode().equals(commandAdminObject.getCode())){
			commandBuilder.append(" file \"");
			commandBuilder.append(escape(commandAdminObject.getCode()));
			commandBuilder.append("\" ");
			modify = true;
		}
		return modify;
	}
}
