/*
 * Models one menu admin object from the MQL database, held in memory as its basic fields
 * (description, label, hidden flag, href, alt) and the names of its child menus, child commands
 * and all children in stored order. The static retrieve methods read a menu through several MQL
 * list, print and select queries and assemble the object, while hasBeenModified re-reads the
 * stored menu and compares it with the in-memory copy. Each mutator builds an "escape modify menu"
 * MQL string and runs it through the context. In-memory lists or fields change only after that
 * call returns without an exception. The overloads taking a StringBuilder only append command text
 * and execute nothing, and the static includeProperty flag is shared by all instances and decides
 * whether retrieve also loads property values.
 */
package com.valrevex.drv6tools.common.admin;

import com.valrevex.drv6tools.common.drAdminTypesEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;

import java.util.ArrayList;
import java.util.HashMap;

import matrix.util.MatrixException;

public class drMenuAdminObject extends drAdminObject {

	private String description;
	private String label;
	private boolean hidden;
	private ArrayList<drSetting> settings = new ArrayList<>();
	private String href;
	private String alt;
	/**
	 * Child menu names. The ordering methods test membership in this list to decide whether an
	 * item is written as a menu or as a command.
	 */
	private ArrayList<String> menus = new ArrayList<>();
	private ArrayList<String> commands = new ArrayList<>();
	/**
	 * Menus and commands together, in the stored child order as read by getChildren.
	 * buildMqlToOrderMenuItems numbers positions from this list.
	 */
	private ArrayList<String> allItems = new ArrayList<>();
	/**
	 * Static, so one setting applies to every retrieve call in the JVM rather than to a single
	 * object. It must be set before retrieve runs to take effect.
	 */
	private static boolean includeProperty;
	
	
	/**
	 * Only the name and basic fields are set here. The child lists start empty, and settings,
	 * symbolic name and properties are set afterwards, as retrieve does.
	 */
	public drMenuAdminObject(String description, String label, boolean hidden, String href, String alt, String name) {
		super(name);
		this.description = description;
		this.label = label;
		this.hidden = hidden;
		this.href = href;
		this.alt = alt;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		// A null description is replaced by an empty string and stored, so the comparisons in
		// hasBeenModified and checkModifyBasics can call equals directly. The setter may still
		// store null, which the next get turns back into "". Label, href and alt follow the same
		// pattern.
		if(this.description == null){
			this.description = "";
		}
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		if(this.label == null){
			this.label = "";
		}
		return label;
	}

	/**
	 * @param label
	 *            the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return the hidden
	 */
	public boolean isHidden() {
		return hidden;
	}

	/**
	 * @param hidden
	 *            the hidden to set
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	public static boolean isIncludeProperty() {
		return includeProperty;
	}

	public static void setIncludeProperty(boolean includeProperty) {
		drMenuAdminObject.includeProperty = includeProperty;
	}
	
	/**
	 * @return the href
	 */
	public String getHref() {
		if(this.href == null){
			this.href = "";
		}
		return href;
	}

	/**
	 * @param href
	 *            the href to set
	 */
	public void setHref(String href) {
		this.href = href;
	}

	/**
	 * @return the alt
	 */
	public String getAlt() {
		if(this.alt == null){
			this.alt = "";
		}
		return alt;
	}

	/**
	 * @param alt
	 *            the alt to set
	 */
	public void setAlt(String alt) {
		this.alt = alt;
	}

	/**
	 * @return the menus
	 */
	public ArrayList<String> getMenus() {
		// If a setter stored null, the list is recreated, so callers always get a list they can
		// add to. The same list is returned, so changes made through it change this object.
		if(this.menus == null){
			this.menus = new ArrayList<>();
		}
		return menus;
	}

	/**
	 * @param menus
	 *            the menus to set
	 */
	public void setMenus(ArrayList<String> menus) {
		this.menus = menus;
	}

	/**
	 * @return the commands
	 */
	public ArrayList<String> getCommands() {
		if(this.commands == null){
			this.commands = new ArrayList<>();
		}
		return commands;
	}

	/**
	 * @param commands
	 *            the commands to set
	 */
	public void setCommands(ArrayList<String> commands) {
		this.commands = commands;
	}
	
	public ArrayList<String> getAllItems() {
		if(this.allItems == null){
			this.allItems = new ArrayList<>();
		}
		return allItems;
	}

	public void setAllItems(ArrayList<String> allItems) {
		this.allItems = allItems;
	}
	
	
	/**
	 * Splits the "list menu" output on newline characters. For "A\nB\n" the loop adds A, then B,
	 * then stops because the remainder is empty. For "A\nB" the last name has no newline and is
	 * added by the else branch. Empty output gives an empty list, and a blank line between names
	 * would be added as an empty name.
	 */
	private static ArrayList<String> getMenuNames(drContext context) throws drApplicationException, MatrixException {
		ArrayList<String> menuNames = new ArrayList<String>();
		String result = context.getResultFromMQLCommand("list menu", false);
		while(result.length() > 0){
			int end = result.indexOf('\n');
			
			if(end > -1){
				menuNames.add(result.substring(0, end));
		    	result = result.substring(end+1);
			}
			else{
				menuNames.add(result);
				break;
			}
		}
		
		return menuNames;
	}

	
	public static ArrayList<String> getChildren(String name, drContext context) throws drApplicationException {
		
		try {
			// The values are dumped with "|" between them, and the pattern "\\|" is the regex form
			// of a literal pipe. The result mixes child menus and commands in stored order. Unlike
			// getMenus and getCommands, a MatrixException here is wrapped with the menu name.
			return context.getResultFromMQLCommandAsList("print menu \"" + name + "\" select child dump |", "\\|", false);
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to fetch children for menu: " + name + "\nError: "+ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns only the child menus. retrieve keeps this list apart from getChildren so later code
	 * can tell menus from commands by membership.
	 */
	public static ArrayList<String> getMenus(String name, drContext context) throws drApplicationException, MatrixException{
		// Fetch menus, if any.
		return context.getResultFromMQLCommandAsList(
				"print menu \"" + name + "\" select menu dump |", "\\|",
				false);
	}
	
	public static ArrayList<String> getCommands(String name, drContext context) throws drApplicationException, MatrixException{
		// Fetch commands, if any.
		return context.getResultFromMQLCommandAsList(
				"print menu \"" + name + "\" select command dump |", "\\|",
				false);
	}
	
	/**
	 * Retrieves a menu object from MxDB
	 * 
	 * @param context
	 *            the context
	 * @param name
	 *            the menu name
	 * @return the menu
	 * @throws drApplicationException
	 * @throws MatrixException 
	 */
	public static drMenuAdminObject retrieve(drContext context, String name)
			throws drApplicationException, MatrixException {
		String[] selectables = {"description", "label", "hidden", "href", "alt"};
		// One select for the five basic fields, keyed by selectable name. A field missing from the
		// map yields null from get.
		HashMap<String, String> results = drAdminObject.selectMqlCommandWithResults(context, "menu", name, selectables, "#SPLIT#");
		
		String description = results.get("description");
		String label = results.get("label");
		// Boolean.parseBoolean returns true only for "true" in any case, so anything else,
		// including null, means not hidden.
		boolean hidden = Boolean.parseBoolean(results.get("hidden"));
		String href = results.get("href");
		String alt = results.get("alt");
		ArrayList<drSetting> settings = retrieveSettings("menu", name, context);
		
		// Menus and commands are queried separately to give the split used for ordering and for
		// modification checks. getChildren below keeps the combined order.
		ArrayList<String> childMenus = getMenus(name, context);
		ArrayList<String> childCommands = getCommands(name, context);
		
		ArrayList<String> allItems = getChildren(name, context);
		
		drMenuAdminObject menu = new drMenuAdminObject(description, label, hidden, href, alt, name);
		menu.setMenus(childMenus);
		menu.setCommands(childCommands);
		menu.setAllItems(allItems);
		menu.setSettings(settings);
		
		String symbolicName = drAdminObject.fetchSymbolicNameFromDb(context, name, drAdminTypesEnum.menu);
		// When the lookup yields an empty string, a name is derived instead. For example, "My
		// Menu" becomes "menu_My Menu", and removing all whitespace gives "menu_MyMenu".
		if(symbolicName.equals("")) {
			symbolicName = "menu_" + name;
			symbolicName = symbolicName.replaceAll("\\s",  "");
		}
		menu.setSymbolicName(symbolicName);
		
		// The static flag is read at call time. Property values are fetched and set only when it
		// is true.
		if(includeProperty) {
			ArrayList<drPropertyAdminObject> propertyValues = drAdminObject.getPropertyValues(context, "menu", name, "#SPLIT#");
			menu.setPropertyValues(propertyValues);
		}
		
		return menu;
	}

	/**
	 * Retrieves all menu objects from MxDB
	 * 
	 * @param context
	 * @return ArrayList<drMenuAdminObject>
	 * @throws MatrixException
	 * @throws drApplicationException
	 */
	public static ArrayList<drMenuAdminObject> retrieve(drContext context)
			throws drApplicationException, MatrixException {
		ArrayList<drMenuAdminObject> menus = new ArrayList<drMenuAdminObject>();
		// Each name triggers a full single-menu retrieve with its several queries, so the cost
		// grows with the number of menus. An exception for any one menu aborts the whole list.
		ArrayList<String> menuNames = getMenuNames(context);
		
		for (int i = 0; i < menuNames.size(); i++) {
			String name = menuNames.get(i);
			drMenuAdminObject menu = retrieve(context, name);
			menus.add(menu);
		}
		
		return menus;
	}
	
	/**
	 * Creates a new menu and returns the object representation of that menu. If
	 * the menu cannot be created an exception is thrown.
	 * 
	 * @param context
	 * @param description
	 * @param label
	 * @param hidden
	 * @param href
	 * @param alt
	 * @param name
	 * @return the created menu
	 * @throws drApplicationException
	 */
	public static drMenuAdminObject addMenu(drContext context,
			String description, String label, boolean hidden, String href, String alt,
			String name) throws drApplicationException {

		StringBuilder commandBuilder = new StringBuilder();

		// The name is always quoted. The optional fields below are appended only when they are
		// non-null and non-empty, so this method cannot set one of them to an empty value.
		commandBuilder.append("escape add menu \"").append(escape(name)).append("\"  ");

		if (description != null && !description.isEmpty()) {
			commandBuilder.append("description \"").append(escape(description)).append("\" ");
		}

		// The flag is written explicitly in both cases, as hidden or !hidden.
		if (hidden) {
			commandBuilder.append("hidden ");
		} else {
			commandBuilder.append("!hidden ");
		}

		if (label != null && !label.isEmpty()) {
			commandBuilder.append("label \"").append(escape(label)).append("\" ");
		}
		if (href != null && !href.isEmpty()) {
			commandBuilder.append(" href \"").append(escape(href)).append("\" ");
		}
		if (alt != null && !alt.isEmpty()) {
			commandBuilder.append(" alt \"").append(escape(alt)).append("\" ");
		}
		try {
			context.getResultFromMQLCommand(commandBuilder.toString());
			// The returned object is built from the arguments, not re-read from the database. Its
			// child lists are empty, and this method sets no settings or symbolic name on it.
			return new drMenuAdminObject(description, label, hidden, href, alt, name);
		} catch (drApplicationException ex) {
			throw new drApplicationException("Unable to add menu: " + name + "\nError: "+ex.getMessage(), ex);
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to add menu: " + name + "\nError: "+ex.getMessage(), ex);
		}
	}
	
	/**
	 * Compares in-memory menu object to persisted menu object and verifies if
	 * any modifications have been made to the in-memory menu
	 * 
	 * @param context
	 *            the context
	 * @return true or false
	 * @throws drApplicationException
	 */
	@Override
	public boolean hasBeenModified(drContext context)
			throws drApplicationException {
		try {
			String name = getName();
			
			// Re-reads the stored values the same way retrieve does, then compares them field by
			// field and returns true at the first difference.
			String[] selectables = {"description", "label", "hidden", "href", "alt"};
			HashMap<String, String> results = drAdminObject.selectMqlCommandWithResults(context, "menu", name, selectables, "#SPLIT#");
			
			String description = results.get("description");
			String label = results.get("label");
			boolean hidden = Boolean.parseBoolean(results.get("hidden"));
			String href = results.get("href");
			String alt = results.get("alt");
			ArrayList<drSetting> settings = retrieveSettings("menu", name, context);
			
			ArrayList<String> menus = getMenus(name, context);
			ArrayList<String> commands = getCommands(name, context);

			// The getters turn in-memory nulls into "", so a stored value that comes back as null
			// from the map counts as a difference.
			if (!getDescription().equals(description)) {
				return true;
			}
			if (!getLabel().equals(label)) {
				return true;
			}
			if (isHidden() != hidden) {
				return true;
			}
			if (!getHref().equals(href)) {
				return true;
			}
			if (!getAlt().equals(alt)) {
				return true;
			}
			
			String settingName = "";
			String settingValue = "";
			// Settings are compared by position: first the count, then the name and value at each
			// index. The same settings in a different order therefore count as modified.
			if (getSettings().size() != settings.size()) {
				return true;
			}
			for (int i = 0; i < settings.size(); i++) {
				drSetting setting = settings.get(i);
				settingName = setting.getName();
				settingValue =  setting.getValue();
				if (!settingName.equals(getSettings().get(i).getName())) {
					return true;
				}
				if (!settingValue.equals(getSettings().get(i).getValue())) {
					return true;
				}
			}
			
			// Menus and commands are compared only by count and membership. For example, in-memory
			// [A, B] against stored [B, A] passes both checks, so a reordering alone is not
			// reported, and allItems is not compared at all.
			if (getMenus().size() != menus.size()) {
				return true;
			}
			for (int i = 0; i < menus.size(); i++) {
				if (!menus.contains(getMenus().get(i))) {
					return true;
				}
			}
			
			if (getCommands().size() != commands.size()) {
				return true;
			}
			for (int i = 0; i < commands.size(); i++) {
				if (!commands.contains(getCommands().get(i))) {
					return true;
				}
			}
		} catch (drApplicationException ex) {
            throw new drApplicationException(
                    "failed to check if menu " + getName()
                            + " has been modified: " + ex.getMessage(), ex);
        } catch (MatrixException ex) {
            throw new drApplicationException(
                    "failed to check if menu " + getName()
                            + " has been modified: " + ex.getMessage(), ex);
		}
		// Reached only when every check above matched.
		return false;
	}
	
	/**
	 * Builds the same ordering text as orderMenuItems, but from the current allItems. Positions
	 * start at 1. With allItems [Tools, Save] and menus [Tools], it appends order menu "Tools" 1,
	 * then order command "Save" 2.
	 */
	private String buildMqlToOrderMenuItems() {
		StringBuilder mqlBuilder = new StringBuilder();
		mqlBuilder.append("escape modify menu \"").append(escape(getName())).append("\" ");

		int i = 1;
		for(String item : getAllItems()) {
			if(getMenus().contains(item)) {
				mqlBuilder.append(" order menu \"").append(escape(item)).append("\" ").append(i);
			}
			else {
				mqlBuilder.append(" order command \"").append(escape(item)).append("\" ").append(i);
			}

			i++;
		}

		return mqlBuilder.toString();
	}

	/**
	 * Add commands to the menu
	 *
	 * @param context
	 *            the context
	 * @param commandsToBeAdded
	 *            command names to be added
	 * @throws drApplicationException
	 */
	public void addMenuCommands(drContext context, ArrayList<String> commandsToBeAdded)
			throws drApplicationException {

		// A null or empty list does nothing, so no modify command is sent without clauses.
		if (commandsToBeAdded != null && commandsToBeAdded.size() > 0) {
			StringBuilder mqlCommand = new StringBuilder();
			addMenuCommands(context, commandsToBeAdded, mqlCommand);
			
			try {
				context.getResultFromMQLCommand(mqlCommand.toString());
				// The in-memory command list is updated only after the MQL call returns. If it
				// throws, the object is left unchanged.
				updateInMemoryAddMenuCommands(commandsToBeAdded);
			} catch (drApplicationException ex) {
				throw new drApplicationException("Unable to add userAccess to menu: " + getName() + "'\nError: "+ex.getMessage(), ex);
			} catch (MatrixException ex) {
				throw new drApplicationException(
						"Unable to add userAccess to menu: " + getName() + "'\nError: "+ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * Appends text only and executes nothing. All names go into one modify command as separate add
	 * command clauses, and nothing is appended for a null or empty list. The text is appended
	 * directly after whatever the builder already holds.
	 */
	public void addMenuCommands(drContext context, ArrayList<String> commandsToBeAdded, StringBuilder mqlCommand) throws drApplicationException {
		if (commandsToBeAdded != null && commandsToBeAdded.size() > 0) {
			mqlCommand.append("escape modify menu \"").append(escape(getName())).append("\" ");
			
			for(String command : commandsToBeAdded) {
				mqlCommand.append(" add command \"").append(escape(command)).append("\" ");
			}
		}
	}
	
	/**
	 * Unlike the add and remove methods, this sends the command even for an empty list, which then
	 * holds only the modify header. A null list throws NullPointerException in the builder loop.
	 */
	public void orderMenuItems(drContext context, ArrayList<String> itemsToOrder)
			throws drApplicationException {
		StringBuilder mqlCommand = new StringBuilder();
		orderMenuItems(context, itemsToOrder, mqlCommand);
		
		try {
			context.getResultFromMQLCommand(mqlCommand.toString());
			// On success the caller's list itself becomes allItems, so later changes to that list
			// show up in this object.
			setAllItems(itemsToOrder);
		} catch (drApplicationException ex) {
			throw new drApplicationException("Unable to remove userAccess from menu: " + getName() + "'\nError: "+ex.getMessage(), ex);
		} catch (MatrixException ex) {
			throw new drApplicationException(
					"Unable to remove userAccess from menu: " + getName() + "'\nError: "+ex.getMessage(), ex);
		}
		
	}
	
	/**
	 * Any item not found in getMenus(), including a name that is in neither list, is written as a
	 * command. Positions count up from 1 in list order.
	 */
	public void orderMenuItems(drContext context, ArrayList<String> itemsToOrder, StringBuilder mqlCommand) throws drApplicationException {
		mqlCommand.append("escape modify menu \"").append(escape(getName())).append("\" ");

		int i = 1;
		for(String item : itemsToOrder) {
			if(getMenus().contains(item)) {
				mqlCommand.append(" order menu \"").append(escape(item)).append("\" ").append(i);
			}
			else {
				mqlCommand.append(" order command \"").append(escape(item)).append("\" ").append(i);
			}

			i++;
		}
	}
	
	/**
	 * Remove commands from the menu
	 * 
	 * @param context
	 *            the context
	 * @param menuCommandRemovalList
	 *            the commands to be removed
	 * @throws drApplicationException
	 */
	public void removeMenuCommand(drContext context, ArrayList<String> menuCommandRemovalList)
			throws drApplicationException {
		if (menuCommandRemovalList != null && menuCommandRemovalList.size() > 0) {
			StringBuilder mqlCommand = new StringBuilder();

			mqlCommand.append("escape modify menu \"").append(escape(getName())).append("\" ");
			
			for(String command : menuCommandRemovalList) {
				mqlCommand.append(" remove command \"").append(escape(command)).append("\" ");
			}
			try {
				context.getResultFromMQLCommand(mqlCommand.toString());
				for(String command : menuCommandRemovalList) {
					// ArrayList.remove(Object) drops only the first occurrence of the name.
					// removeInMemoryMenuCommand checks hasCommand first, so names not present are
					// ignored.
					removeInMemoryMenuCommand(command);
				}
			} catch (drApplicationException ex) {
				throw new drApplicationException("Unable to remove userAccess from menu: " + getName() + "'\nError: "+ex.getMessage(), ex);
			} catch (MatrixException ex) {
				throw new drApplicationException(
						"Unable to remove userAccess from menu: " + getName() + "'\nError: "+ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Builder-only twin of the executing overload above. It appends the same clauses and skips
	 * null or empty lists.
	 */
	public void removeMenuCommand(drContext context, ArrayList<String> menuCommandRemovalList, StringBuilder mqlCommand)
	throws drApplicationException {
		if (menuCommandRemovalList != null && menuCommandRemovalList.size() > 0) {

			mqlCommand.append("escape modify menu \"").append(escape(getName())).append("\" ");
			
			for(String command : menuCommandRemovalList) {
				mqlCommand.append(" remove command \"").append(escape(command)).append("\" ");
			}
		}
	}

	/**
	 * Remove a command from the menu
	 * 
	 * @param context
	 *            the context
	 * @param commandName
	 *            the command name
	 * @throws drApplicationException
	 */
	
	public void removeMenuCommand(drContext context, String commandName) throws drApplicationException {
		StringBuilder mqlCommand = new StringBuilder();
		
		removeMenuCommand(context, commandName, mqlCommand);
		
		try {
			context.getResultFromMQLCommand(mqlCommand.toString());
			removeInMemoryMenuCommand(commandName);
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to remove userAccess from menu: " + getName() + "\nError: "+ex.getMessage(), ex);
		} catch (drApplicationException ex) {
			throw new drApplicationException("Unable to remove userAccess from menu: " + getName() + "\nError: "+ex.getMessage(), ex);
		}
	}
	
	/**
	 * Unlike the list variant, this does no check on the name and adds no trailing space after the
	 * closing quote.
	 */
	public void removeMenuCommand(drContext context, String commandName, StringBuilder mqlCommand) throws drApplicationException {
		mqlCommand.append("escape modify menu \"").append(escape(getName())).append("\" remove command \"").append(escape(commandName)).append("\"");
	}
	
	/**
	 * Checks in-memory changes to see if a command has been added to the menu
	 * 
	 * @param commandName
	 *            the command name
	 * @return true or false
	 */
	public boolean hasCommand(String commandName) {
		// Looks only at the in-memory list, which holds what was retrieved plus changes made
		// through this object, not the current database state.
		return getCommands().contains(commandName);
	}
	
	/**
	 * Update the in-memory menu object with any changes to the menu's command
	 * 
	 * @param commandsToBeAdded
	 *            the list of commands being added
	 */
	private void updateInMemoryAddMenuCommands(
			ArrayList<String> commandsToBeAdded) {
		// Names already present are skipped, so adding the same command twice leaves one entry.
		for (String command : commandsToBeAdded) {
			if (!getCommands().contains(command)) {
				getCommands().add(command);
			}
		}
	}
	
	/**
	 * Remove command from in-memory changes
	 * 
	 * @param command
	 */
	private void removeInMemoryMenuCommand(String command) {
		if (hasCommand(command)) {
			getCommands().remove(command);
		}
	}
	
	/**
	 * Add Menu to Menu
	 *
	 * @param context
	 *            the context
	 * @param menusToBeAdded
	 * @throws drApplicationException
	 */
	public void addMenuMenu(drContext context, ArrayList<String> menusToBeAdded)
			throws drApplicationException {

		// Mirrors addMenuCommands for child menus: a null or empty list sends nothing, and the
		// in-memory menus change only after the call succeeds.
		if (menusToBeAdded != null && menusToBeAdded.size() > 0) {
			StringBuilder mqlCommand = new StringBuilder();
			addMenuMenu(context, menusToBeAdded, mqlCommand);
			
			try {
				context.getResultFromMQLCommand(mqlCommand.toString());
				updateInMemoryAddMenuMenus(menusToBeAdded);
			} catch (drApplicationException ex) {
				throw new drApplicationException("Unable to add userAccess to menu: " + getName() + "'\nError: "+ex.getMessage(), ex);
			} catch (MatrixException ex) {
				throw new drApplicationException(
						"Unable to add userAccess to menu: " + getName() + "'\nError: "+ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * Appends one modify command with an add menu clause per name and executes nothing.
	 */
	public void addMenuMenu(drContext context, ArrayList<String> menusToBeAdded, StringBuilder mqlCommand) throws drApplicationException {
		if (menusToBeAdded != null && menusToBeAdded.size() > 0) {
			mqlCommand.append("escape modify menu \"").append(escape(getName())).append("\" ");
			
			for(String menu : menusToBeAdded) {
				mqlCommand.append(" add menu \"").append(escape(menu)).append("\" ");
			}
		}
	}
	
	/**
	 * Remove Menus from Menu
	 * 
	 * @param context
	 *            the context
	 * @param menuMenuRemovalList
	 *            the menus to be removed
	 * @throws drApplicationException
	 */
	public void removeMenuMenu(drContext context, ArrayList<String> menuMenuRemovalList)
			throws drApplicationException {
		if (menuMenuRemovalList != null && menuMenuRemovalList.size() > 0) {
			StringBuilder mqlCommand = new StringBuilder();

			mqlCommand.append("escape modify menu \"").append(escape(getName())).append("\" ");
			
			for(String menu : menuMenuRemovalList) {
				mqlCommand.append(" remove menu \"").append(escape(menu)).append("\" ");
			}
			try {
				context.getResultFromMQLCommand(mqlCommand.toString());
				for(String menu : menuMenuRemovalList) {
					// Each removal runs only after the whole MQL command has succeeded. A name not
					// held in memory is ignored.
					removeInMemoryMenuMenu(menu);
				}
			} catch (drApplicationException ex) {
				throw new drApplicationException("Unable to remove userAccess from menu: " + getName() + "'\nError: "+ex.getMessage(), ex);
			} catch (MatrixException ex) {
				throw new drApplicationException(
						"Unable to remove userAccess from menu: " + getName() + "'\nError: "+ex.getMessage(), ex);
			}
		}
	}

	public void removeMenuMenu(drContext context, ArrayList<String> menuMenuRemovalList, StringBuilder mqlCommand)
	throws drApplicationException {
		if (menuMenuRemovalList != null && menuMenuRemovalList.size() > 0) {

			mqlCommand.append("escape modify menu \"").append(escape(getName())).append("\" ");
			
			for(String menu : menuMenuRemovalList) {
				mqlCommand.append(" remove menu \"").append(escape(menu)).append("\" ");
			}
		}
	}

	/**
	 * Remove Menu from Menu
	 * 
	 * @param context
	 *            the context
	 * @param menuName
	 *            the menu name
	 * @throws drApplicationException
	 */
	
	public void removeMenuMenu(drContext context, String menuName) throws drApplicationException {
		StringBuilder mqlCommand = new StringBuilder();
		
		removeMenuMenu(context, menuName, mqlCommand);
		
		try {
			context.getResultFromMQLCommand(mqlCommand.toString());
			removeInMemoryMenuMenu(menuName);
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to remove userAccess from menu: " + getName() + "\nError: "+ex.getMessage(), ex);
		} catch (drApplicationException ex) {
			throw new drApplicationException("Unable to remove userAccess from menu: " + getName() + "\nError: "+ex.getMessage(), ex);
		}
	}
	
	/**
	 * Single-name builder: there is no null or empty check, unlike the list variant.
	 */
	public void removeMenuMenu(drContext context, String menuName, StringBuilder mqlCommand) throws drApplicationException {
		mqlCommand.append("escape modify menu \"").append(escape(getName())).append("\" remove menu \"").append(escape(menuName)).append("\"");
	}
	
	/**
	 * Checks in-memory changes to see if a menu has been added to the menu
	 * 
	 * @param menuName
	 *            the menu name
	 * @return true or false
	 */
	public boolean hasMenu(String menuName) {
		// Reads the in-memory child menus. The ordering methods use the same membership test to
		// label items as menus.
		return getMenus().contains(menuName);
	}
	
	/**
	 * Update the in-memory menu object with any changes to the menu's menu
	 * 
	 * @param menusToBeAdded
	 *            the list of menus being added
	 */
	private void updateInMemoryAddMenuMenus(
			ArrayList<String> menusToBeAdded) {
		for (String menu : menusToBeAdded) {
			// Duplicate names are skipped, so getMenus() holds each added name once.
			if (!getMenus().contains(menu)) {
				getMenus().add(menu);
			}
		}
	}
	
	/**
	 * Remove menu from in-memory changes
	 * 
	 * @param menu
	 */
	private void removeInMemoryMenuMenu(String menu) {
		if (hasMenu(menu)) {
			getMenus().remove(menu);
		}
	}
	
	/**
	 * Modifies menu basics (e.g. hidden, alt, href, description, label)
	 * 
	 * @param context
	 *            the context
	 * @param menuAdminObject
	 *            the in-memory menu object representing latest changes.
	 * @throws drApplicationException
	 */
	public void modifyBasics(drContext context, drMenuAdminObject menuAdminObject)
			throws drApplicationException {

		boolean modify = false;
		StringBuilder commandBuilder = new StringBuilder();
		// Starts from false, so the result reflects only the differences found in this call.
		modify = checkModifyBasics(commandBuilder, menuAdminObject, modify);

		try {
			// The builder always holds the modify header, but it is run only when at least one
			// field differs. The in-memory fields are updated only after success.
			if (modify) {
				context.getResultFromMQLCommand(commandBuilder.toString());
				updateMenuBasicsInMemory(menuAdminObject);
			}
		} catch (drApplicationException ex) {
			throw new drApplicationException("Unable to modify command: "
					+ getName() + "\nError: " + ex.getMessage(), ex);
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to modify command: "
					+ getName() + "\nError: " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Appends a modify command for every basic field that differs between this object and the
	 * given one, writing the given object's values. A true passed in stays true even if nothing
	 * differs here.
	 */
	public boolean checkModifyBasics(StringBuilder commandBuilder, drMenuAdminObject menuAdminObject, boolean modify){
		commandBuilder.append("escape modify menu \"")
				.append(escape(getName())).append("\"  ");

		// getDescription never returns null, so this check always passes. For example, "Old"
		// against "New" appends description "New" and sets the flag.
		if (getDescription() != null && !getDescription().equals(menuAdminObject.getDescription())) {
			commandBuilder.append("description \"")
					.append(escape(menuAdminObject.getDescription())).append("\" ");
			modify = true;
		}

		// The hidden clause is written only when the flags differ, and it takes the given object's
		// value.
		if (menuAdminObject.isHidden() != isHidden()) {
			if (menuAdminObject.isHidden()) {
				commandBuilder.append("hidden ");
			} else {
				commandBuilder.append("!hidden ");
			}
			modify = true;
		}

		// A label of "Edit" against "Edit Part" appends label "Edit Part" and marks the command as
		// needed.
		if (getLabel() != null && !getLabel().equals(menuAdminObject.getLabel())) {
			commandBuilder.append("label \"").append(escape(menuAdminObject.getLabel()))
					.append("\" ");
			modify = true;
		}
		
		if (getHref() != null && !getHref().equals(menuAdminObject.getHref())) {
			commandBuilder.append(" href \"").append(escape(menuAdminObject.getHref()))
					.append("\" ");
			modify = true;
		}
		if (getAlt() != null && !getAlt().equals(menuAdminObject.getAlt())) {
			commandBuilder.append(" alt \"").append(escape(menuAdminObject.getAlt()))
					.append("\" ");
			modify = true;
		}
		// Callers must only execute the builder when this returns true, since the header alone is
		// always present.
		return modify;
	}
	
	/**
	 * Copies only the name and the five basic fields, reading the fields directly so nulls stay
	 * null. The child lists of the copy start empty, and settings and symbolic name are not
	 * copied.
	 */
	public drMenuAdminObject cloneObject() {		
		return new drMenuAdminObject(description, label, hidden, href, alt, getName());
	}
	
	/**
	 * Updates in-memory changes
	 * 
	 * @param menuAdminObject
	 *            the menu admin object represented in-memory
	 */
	private void updateMenuBasicsInMemory(
			drMenuAdminObject menuAdminObject) {
		// Values are copied through the other object's getters, so a null there arrives here as an
		// empty string.
		setDescription(menuAdminObject.getDescription());
		setAlt(menuAdminObject.getAlt());
		setHidden(menuAdminObject.isHidden());
		setHref(menuAdminObject.getHref());
		setLabel(menuAdminObject.getLabel());
	}

	@Override
	public String getAdminType() {
		// Returns the fixed type name "menu", the same string this class passes as the type in its
		// own queries.
		return "menu";
	}

}
