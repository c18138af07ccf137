/*
 * Represents a channel in a Matrix database and reads and writes it through MQL command strings
 * run by drContext. retrieve builds an instance from several select queries, the channel's command
 * list, its settings, a symbolic name and, when the static includeProperty flag is set, its
 * property values. hasBeenModified reads the same data again and reports the first difference from
 * the in-memory copy. Most mutators come in pairs: one overload only appends MQL text to a
 * caller's StringBuilder, and the other builds, runs and wraps any failure in
 * drApplicationException. The add and remove command methods and modifyBasics update the in-memory
 * fields only after the command returns without an exception.
 */
package com.valrevex.drv6tools.common.admin;

import com.valrevex.drv6tools.common.drAdminTypesEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;

import java.util.ArrayList;
import java.util.HashMap;

import matrix.util.MatrixException;

public class drChannelAdminObject extends drAdminObject {
	// region fields
	private String description;
	private String label; 
	private boolean hidden; 
	private ArrayList<drSetting> settings = new ArrayList<>(); 
	private String href; 
	private String alt; 
	/**
	 * Command names of the channel in the order the database lists them; hasCommand, the in-memory
	 * add and remove helpers, and hasBeenModified all work on this list.
	 */
	private ArrayList<String> items = new ArrayList<>(); 
	private String height;
	/**
	 * Static, so one value is shared by every instance and every retrieve call; it decides whether
	 * retrieve also loads property values.
	 */
	private static boolean includeProperty;
	
	// endregion
	
	public drChannelAdminObject(String description, String label, boolean hidden, 
			String href, String alt, String height, String name) {
		// The items list starts empty and settings are not set here; retrieve fills both after
		// construction. Null strings are allowed and are turned into "" by the getters.
		super(name);
		this.description = description;
		this.label = label;
		this.hidden = hidden;
		this.href = href;
		this.alt = alt;
		this.height = height;
	}
	
	// region accessors/mutators
	public String getHeight() {
		// The null-to-empty replacement is stored back into the field, so the first call changes
		// the object and later equals comparisons in hasBeenModified and checkModifyBasics never
		// see null on this side. The other string getters follow the same pattern.
		if (this.height == null) {
			this.height = "";
		}
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getDescription() {
		if (description == null) {
			description = "";
		}
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLabel() {
		if (label == null) {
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

	/**
	 * Changing this affects later retrieve calls for all channels, not just one instance.
	 */
	public static void setIncludeProperty(boolean includeProperty) {
		drChannelAdminObject.includeProperty = includeProperty;
	}

	public String getHref() {
		if (this.href == null) {
			this.href = "";
		}
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getAlt() {
		if (this.alt == null) {
			this.alt = "";
		}
		return alt;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public ArrayList<String> getItems() {
		// Only null after setItems(null); an empty list is put back so callers such as hasCommand
		// can rely on a non-null list.
		if (this.items == null) {
			this.items = new ArrayList<>();
		}
		return items;
	}

	public void setItems(ArrayList<String> items) {
		// Keeps the caller's list itself, so later changes made through either reference show up
		// in both.
		this.items = items;
	}

	// endregion
	
	// region static methods
	private static ArrayList<String> getChannelNames(drContext context) throws drApplicationException, MatrixException {
		ArrayList<String> channelNames = new ArrayList<>();
		
		// "list channel" returns one channel name per line; the empty list created above is simply
		// replaced by this result.
		channelNames = context.getResultFromMQLCommandAsList("list channel", false);
		
		return channelNames;
	}
	
	public static ArrayList<String> getItems(String name, drContext context) throws drApplicationException, MatrixException	{
		// The select asks for the command names joined with '|', and the regex "\\|" splits them
		// back apart, e.g. "c1|c2|c3" becomes [c1, c2, c3] in database order.
		return context.getResultFromMQLCommandAsList(
				"print channel \"" + name +"\" select command dump |", "\\|", false);
	}
	
	/**
	 * Runs one select per attribute, six round trips in total, each returning a map keyed by the
	 * selectable name. A key missing from a result yields null, which the getters later read as
	 * "".
	 */
	public static drChannelAdminObject retrieve(drContext context, String name) throws drApplicationException, MatrixException {
		drChannelAdminObject channel;
		
		String[] selectables = { "description" };
		HashMap<String, String> results = selectMqlCommandWithResults(context, "channel", name, selectables, "#SPLIT#");
		String description = results.get("description");
		
		selectables = new String[]{"label"};
		results = selectMqlCommandWithResults(context, "channel", name, selectables, "#SPLIT#");
		String label = results.get("label");
		
		selectables = new String[]{"hidden"};
		results = selectMqlCommandWithResults(context, "channel", name, selectables, "#SPLIT#");
		// Boolean.parseBoolean ignores case and returns false for null or any text other than
		// "true", so a missing value reads as not hidden.
		boolean hidden = Boolean.parseBoolean(results.get("hidden"));
		
		selectables = new String[]{"href"};
		results = selectMqlCommandWithResults(context, "channel", name, selectables, "#SPLIT#");
		String href = results.get("href");
		
		selectables = new String[]{"alt"};
		results = selectMqlCommandWithResults(context, "channel", name, selectables, "#SPLIT#");
		String alt = results.get("alt");
		
		selectables = new String[]{"height"};
		results = selectMqlCommandWithResults(context, "channel", name, selectables, "#SPLIT#");
		String height = results.get("height");
		
		channel = new drChannelAdminObject(description, label, hidden, href, alt, height, name);
		ArrayList<String> items = getItems(name, context);
		ArrayList<drSetting> settings = retrieveSettings(channel.getAdminType(), name, context);
		channel.setItems(items);
		channel.setSettings(settings);
		String symbolicName = fetchSymbolicNameFromDb(context, name, drAdminTypesEnum.channel);
		// When no symbolic name is stored, one is derived from the name with all whitespace
		// removed, e.g. "My Channel" becomes "channel_MyChannel".
		if (symbolicName.equals("")) {
			symbolicName = "channel_" + name;
			symbolicName = symbolicName.replaceAll("\\s", "");
		}
		channel.setSymbolicName(symbolicName);
		if (includeProperty) {
			ArrayList<drPropertyAdminObject> propertyValues = getPropertyValues(context, "channel", name, "#SPLIT#");
			channel.setPropertyValues(propertyValues);
		}
		return channel;
	}

	
	/**
	 * Calls the single-channel retrieve once per listed name, so the first failing channel aborts
	 * the whole list with its exception.
	 */
	public static ArrayList<drChannelAdminObject> retrieve(drContext context) throws drApplicationException, MatrixException {
		ArrayList<drChannelAdminObject> channels = new ArrayList<>();
		
		ArrayList<String> channelNames = getChannelNames(context);
		
		for (int i = 0; i < channelNames.size(); i++) {
			String name = channelNames.get(i);
			drChannelAdminObject channel = retrieve(context, name);
			channels.add(channel);
		}
		
		return channels;
	}
		
	/**
	 * Builds an "escape add channel" command with every value passed through escape. Null or empty
	 * optional values are left out of the command, while hidden is always written out as "hidden"
	 * or "!hidden". For name "Ch", label "L" and hidden false the text is: escape add channel "Ch"
	 * !hidden label "L" .
	 */
	public static drChannelAdminObject addChannel(drContext context, String description, String label, 
			boolean hidden, String href, String alt, String height, String name) throws drApplicationException {
		drChannelAdminObject addedChannel;
		StringBuilder commandBuilder = new StringBuilder();
		
		commandBuilder.append("escape add channel \"");
		commandBuilder.append(escape(name));
		commandBuilder.append("\"  ");
		
		if (description != null && !description.isEmpty()) {
			commandBuilder.append("description \"");
			commandBuilder.append(escape(description));
			commandBuilder.append("\" ");	
		}
		
		if (hidden) {
			commandBuilder.append("hidden ");
		} else {
			commandBuilder.append("!hidden ");
		}
		
		if (label != null && !label.isEmpty()) {
			commandBuilder.append("label \"");
			commandBuilder.append(escape(label));
			commandBuilder.append("\" ");	
		}
		
		if (href != null && !href.isEmpty()) {
			commandBuilder.append(" href \"");
			commandBuilder.append(escape(href));
			commandBuilder.append("\" ");	
		}
		
		if (alt != null && !alt.isEmpty()) {
			commandBuilder.append(" alt \"");
			commandBuilder.append(escape(alt));
			commandBuilder.append("\" ");	
		}
		
		if (height != null && !height.isEmpty()) {
			commandBuilder.append(" height \"");
			commandBuilder.append(escape(height));
			commandBuilder.append("\" ");	
		}
		
		try {
			// Both exception types are rewrapped with the channel name; on failure no object is
			// returned.
			context.getResultFromMQLCommand(commandBuilder.toString());
		} catch (drApplicationException ex) {
			throw new drApplicationException("Unable to add channel: " + name + "\nError: " + ex.getMessage(), ex);
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to add channel: " + name + "\nError: " + ex.getMessage(), ex);
		} 
		
		// Built from the arguments, not read back, so items, settings and symbolic name are left
		// unset on the returned object.
		addedChannel = new drChannelAdminObject(description, label, hidden, href, alt, height, name);
		
		return addedChannel;
	}
	// endregion
	
	@Override
	public boolean hasBeenModified(drContext context) throws drApplicationException {
		// Fetches all six basic attributes in one select, plus settings and the command list,
		// before any comparison. It then checks description, label, hidden, href, alt, height,
		// settings and items in that order and returns true at the first difference. The basic
		// fields and the item checks record their text through setAnalyzeResults, and the settings
		// checks do not.
		boolean modified = false;
		
		try {
			String name = this.getName();
			String[] selectables = { "description", "label", "hidden", "href", "alt", "height" };
			HashMap<String, String> results = selectMqlCommandWithResults(context, "channel", name, selectables, "#SPLIT#");
			
			String description = results.get("description");
			String label = results.get("label");
			boolean hidden = Boolean.parseBoolean(results.get("hidden"));
			String href = results.get("href");
			String alt = results.get("alt");
			String height = results.get("height");
			
			ArrayList<drSetting> settings = retrieveSettings(this.getAdminType(), name, context);
			ArrayList<String> items = getItems(name, context);
			
			// The local getter gives "" for a null field, but the database value may be null if
			// its key is absent; equals(null) is false, so that case counts as modified.
			if ( !getDescription().equals(description) ) {
				modified = true;
				setAnalyzeResults("database Object Description=" + description + "designer Object Description=" + getDescription());
				return modified;
			}
			
			if ( !getLabel().equals(label)) {
				modified = true;
				setAnalyzeResults("database Object label=" + label + "designer Object label=" + getLabel());
				return modified;
			}
			
			if (isHidden() != hidden) {
				modified = true;
				setAnalyzeResults("database Object hidden=" + hidden + "designer Object hidden=" + isHidden());
				return modified;
			}
			
			if (!getHref().equals(href)) {
				modified = true;
				setAnalyzeResults("database Object href=" + href + "designer Object href=" + getHref());
				return modified;
			}
			
			if (!getAlt().equals(alt)) {
				modified = true;
				setAnalyzeResults("database Object alt=" + alt + "designer Object alt=" + getAlt());
				return modified;
			}
			
			if (!getHeight().equals(height)) {
				modified = true;
				setAnalyzeResults("database Object height=" + height + "designer Object height=" + getHeight());
				return modified;
			}	
			
			String settingName = "";
			String settingValue = "";
			
			// Settings are compared by position, so the same names and values in a different order
			// count as a change.
			if (getSettings().size() != settings.size()) {
				modified = true;
				return modified;
			}
			
			for (int i = 0; i < settings.size(); i++) {
				drSetting setting = settings.get(i);
				settingName = setting.getName();
				settingValue = setting.getValue();
				
				if ( !settingName.equals(getSettings().get(i).getName()) ) {
					modified = true;
					return modified;
				}
				
				if ( !settingValue.equals(getSettings().get(i).getValue()) ) {
					modified = true;
					return modified;
				} 
			}
			// check command list
			if (getItems().size() != items.size()) {
				modified = true;
				setAnalyzeResults("database Object itemListSize=" + items.size() + "designer Object itemListSize=" + getItems().size());
				return modified;
			}
		
			// The sizes are already equal here, so the loop only checks that each local item
			// appears somewhere in the database list and ignores order. For example, [a, b]
			// against [b, a] is unchanged, and [a, a] against [a, b] also passes because "a" is
			// present.
			for (int i = 0; i < items.size(); i++) {
				if (!items.contains(getItems().get(i))) {
					modified = true;
					setAnalyzeResults("database Object itemList missing " + getItems().get(i));
					return modified;
				}
				
			}
		} catch (drApplicationException ex) {
			throw new drApplicationException("failed to check if channel " + getName() + " has been modified: " + ex.getMessage(), ex);			
		} catch (MatrixException ex) {
			throw new drApplicationException("failed to check if channel " + getName() + " has been modified: " + ex.getMessage(), ex);
		}
	
		return modified;
	}
	
	// region Add/Remove Commands
	public void addChannelCommands(drContext context, ArrayList<String> commandsToBeAdded) throws 
		drApplicationException {
		// A null or empty list sends no command at all. Otherwise all names go into one modify
		// command, and memory is updated only after it succeeds.
		if (commandsToBeAdded != null && commandsToBeAdded.size() > 0) {
			StringBuilder mqlCommand = new StringBuilder();
			this.addChannelCommands(context, commandsToBeAdded, mqlCommand);
			try {
				context.getResultFromMQLCommand(mqlCommand.toString());
				this.updateInMemoryAddChannelCommands(commandsToBeAdded);
			} catch (drApplicationException ex) {
				throw new drApplicationException("Unable to add command to channel: " + getName() + "'\nError: " + ex.getMessage(), ex);
			} catch (MatrixException ex) {
				throw new drApplicationException("Unable to add command to channel: " + getName() + "'\nError: " + ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * Appends nothing for a null or empty list. For [c1] on channel "Ch" the text is: escape
	 * modify channel "Ch"  place "c1" after "" , and each further name adds another place clause
	 * to the same command.
	 */
	public void addChannelCommands(drContext context, ArrayList<String> commandsToBeAdded, StringBuilder mqlCommand) 
			throws drApplicationException {
		if (commandsToBeAdded != null && commandsToBeAdded.size() > 0) {
			mqlCommand.append("escape modify channel \"");
			mqlCommand.append(escape(this.getName()));
			mqlCommand.append("\" ");
			for (String command : commandsToBeAdded) {
				mqlCommand.append(" place \"");
				mqlCommand.append(escape(command));
 				mqlCommand.append("\" after \"\"");
			}
		}
	}
	
	public void removeChannelCommand(drContext context, ArrayList<String> channelCommandRemovalList) throws 
		drApplicationException {
		// Removes every listed name in a single modify command with one "remove command" clause
		// per name. The in-memory list is updated only after the database call returns.
		if (channelCommandRemovalList != null && channelCommandRemovalList.size() > 0) {
			StringBuilder mqlCommand = new StringBuilder();
			mqlCommand.append("escape modify channel \"");
			mqlCommand.append(escape(this.getName()));
			mqlCommand.append("\" ");
			for (String command : channelCommandRemovalList) {
				mqlCommand.append(" remove command \"");
				mqlCommand.append(escape(command));
				mqlCommand.append("\" ");
			}
			try {
				context.getResultFromMQLCommand(mqlCommand.toString());
				for (String command : channelCommandRemovalList) {
					this.removeInMemoryChannelCommand(command);
				}
			} catch (drApplicationException ex) {
				throw new drApplicationException("Unable to remove command from channel: " + getName() + "'\nError: " + ex.getMessage(), ex);
			} catch (MatrixException ex) {
				throw new drApplicationException("Unable to remove command from channel: " + getName() + "'\nError: " + ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Builder-only form of the batch removal above; it appends the same text but runs nothing and
	 * leaves the in-memory list untouched.
	 */
	public void removeChannelCommand(drContext context, ArrayList<String> channelCommandRemovalList, StringBuilder mqlCommand) 
			throws drApplicationException {
		if (channelCommandRemovalList != null && channelCommandRemovalList.size() > 0) {
			mqlCommand.append("escape modify channel \"");
			mqlCommand.append(escape(this.getName()));
			mqlCommand.append("\" ");
			for (String command : channelCommandRemovalList) {
				mqlCommand.append(" remove command \"");
				mqlCommand.append(escape(command));
				mqlCommand.append("\" ");
			}
		}
	}

	/**
	 * Unlike the list overloads there is no empty-input guard, so a command is always sent.
	 */
	public void removeChannelCommand(drContext context, String commandName) throws drApplicationException {
		StringBuilder mqlCommand = new StringBuilder();
		this.removeChannelCommand(context, commandName, mqlCommand);
		try {
			context.getResultFromMQLCommand(mqlCommand.toString());
			this.removeInMemoryChannelCommand(commandName);
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to remove command from channel: " + getName() + "\nError: " + ex.getMessage(), ex);
		} catch (drApplicationException ex) {
			throw new drApplicationException("Unable to remove command from channel: " + getName() + "\nError: " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * For channel "Ch" and command "c1" this appends: escape modify channel "Ch" remove command
	 * "c1"
	 */
	public void removeChannelCommand(drContext context, String commandName, StringBuilder mqlCommand) throws drApplicationException {
		mqlCommand.append("escape modify channel \"");
		mqlCommand.append(escape(this.getName()));
		mqlCommand.append("\" remove command \"");
		mqlCommand.append(escape(commandName));
		mqlCommand.append("\"");
	}
	
	public boolean hasCommand(String commandName) {
		// ArrayList.contains uses String.equals, so the match is exact and case-sensitive.
		return this.getItems().contains(commandName);
	}

	/**
	 * Skips names already present, so a repeated add does not create duplicates in memory; new
	 * names are appended at the end of the list.
	 */
	private void updateInMemoryAddChannelCommands(ArrayList<String> commandsToBeAdded) {
		for (String command : commandsToBeAdded) {
			if (!this.getItems().contains(command)) {
				this.getItems().add(command);
			}
		}
	}
	
	private void removeInMemoryChannelCommand(String command) {
		if (this.hasCommand(command)) {
			// ArrayList.remove(Object) drops only the first matching entry.
			this.getItems().remove(command);	
		}
	}
	// endregion
	
	// region Modify Basics
	public void modifyBasics(drContext context, drChannelAdminObject channelAdminObject) throws drApplicationException {
		// The target object supplies the wanted values. The command runs only when
		// checkModifyBasics reports a difference, and then all six basics are copied from the
		// target into this object.
		StringBuilder commandBuilder = new StringBuilder();
		boolean changed = this.checkModifyBasics(commandBuilder, channelAdminObject);
		try {
			if (changed) {
				context.getResultFromMQLCommand(commandBuilder.toString());
				this.updateChannelBasicsInMemory(channelAdminObject);
			}
		} catch (drApplicationException ex) {
			throw new drApplicationException("Unable to modify command: " + getName() + "\nError: " + ex.getMessage(), ex);
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to modify command: " + getName() + "\nError: " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * The header is always appended, even when nothing differs, so a caller must discard the
	 * builder when this returns false. Each differing field writes the target's value. For this
	 * label "A" and target label "B" with all else equal, the builder holds: escape modify channel
	 * "Ch"  label "B"  and the method returns true.
	 */
	public boolean checkModifyBasics(StringBuilder commandBuilder, drChannelAdminObject channelAdminObject) {
		boolean changed = false;
		
		commandBuilder.append("escape modify channel \"");
		commandBuilder.append(escape(this.getName()));
		commandBuilder.append("\"  ");
		
		// getDescription never returns null, so this guard always passes and the test reduces to
		// comparing the two values. A null on the target reads as "" and is written as description
		// "".
		if (this.getDescription() != null && !this.getDescription().equals(channelAdminObject.getDescription())) {
			commandBuilder.append("description \"");
			commandBuilder.append(escape(channelAdminObject.getDescription()));
			commandBuilder.append("\" ");	
			changed = true;
		}
		
		// hidden is written only when the two flags differ, unlike addChannel, which always writes
		// it.
		if (channelAdminObject.isHidden() != this.isHidden()) {
			if (channelAdminObject.isHidden()) {
				commandBuilder.append("hidden ");
			} else {
				commandBuilder.append("!hidden ");
			}
			changed = true;
		}
		
		if (this.getLabel() != null && !this.getLabel().equals(channelAdminObject.getLabel())) {
			commandBuilder.append("label \"");
			commandBuilder.append(escape(channelAdminObject.getLabel()));
			commandBuilder.append("\" ");	
			changed = true;
		}
		
		if (this.getHref() != null && !this.getHref().equals(channelAdminObject.getHref())) {
			commandBuilder.append(" href \"");
			commandBuilder.append(escape(channelAdminObject.getHref()));
			commandBuilder.append("\" ");	
			changed = true;
		}
		
		if (this.getAlt() != null && !this.getAlt().equals(channelAdminObject.getAlt())) {
			commandBuilder.append(" alt \"");
			commandBuilder.append(escape(channelAdminObject.getAlt()));
			commandBuilder.append("\" ");	
			changed = true;
		}
		
		if (this.getHeight() != null && !this.getHeight().equals(channelAdminObject.getHeight())) {
			commandBuilder.append(" height \"");
			commandBuilder.append(escape(channelAdminObject.getHeight()));
			commandBuilder.append("\" ");	
			changed = true;
		}
	
		return changed;
	}
	
	/**
	 * Copies the raw fields, so nulls stay null, together with the name. Items, settings, symbolic
	 * name and property values are not copied.
	 */
	public drChannelAdminObject cloneObject() {
		return new drChannelAdminObject(this.description, this.label, this.hidden, this.href, this.alt, this.height, this.getName());
	}
	
	/**
	 * Reads through the target's getters, so its null fields become "" on both objects.
	 */
	private void updateChannelBasicsInMemory(drChannelAdminObject channelAdminObject) {
		this.setDescription(channelAdminObject.getDescription());
		this.setAlt(channelAdminObject.getAlt());
		this.setHidden(channelAdminObject.isHidden());
		this.setHref(channelAdminObject.getHref());
		this.setLabel(channelAdminObject.getLabel());
		this.setHeight(channelAdminObject.getHeight());
	}
	// endregion

	//region Setting placement
	public void placeItemBefore(drContext context, String itemName, String before) throws drApplicationException {
		// Runs the placement command but leaves the in-memory items list in its old order.
		StringBuilder mqlCommand = new StringBuilder();
		placeItemBefore(context, itemName, before, mqlCommand);
		try {
			context.getResultFromMQLCommand(mqlCommand.toString());
		} catch (drApplicationException ex) {
			throw new drApplicationException("Unable to add command to channel: " + getName() + "'\nError: " + ex.getMessage(), ex);
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to add command to channel: " + getName() + "'\nError: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Name, item and target are inserted as given, without escape. For item "c1" before "c2" on
	 * channel "Ch" the text is: escape modify channel "Ch"  place "c1" before "c2" .
	 */
	public void placeItemBefore(drContext context, String itemName, String before, StringBuilder mqlCommand) 
			throws drApplicationException {
		mqlCommand.append("escape modify channel ");
		mqlCommand.append("\"");		
		mqlCommand.append(getName());
		mqlCommand.append("\" ");
		mqlCommand.append(" place \"");	
		mqlCommand.append(itemName);
 		mqlCommand.append("\" before \"");	
 		mqlCommand.append(before);
 		mqlCommand.append("\" ");
	}

	/**
	 * Same flow as placeItemBefore, and it also does not reorder the in-memory items list.
	 */
	public void placeItemAfter(drContext context, String itemName, String after) throws drApplicationException {
		StringBuilder mqlCommand = new StringBuilder();
		placeItemAfter(context, itemName, after, mqlCommand);
		try {
			context.getResultFromMQLCommand(mqlCommand.toString());
		} catch (drApplicationException ex) {
			throw new drApplicationException("Unable to add command to channel: " + getName() + "'\nError: " + ex.getMessage(), ex);
		} catch (MatrixException ex) {
			throw new drApplicationException("Unable to add command to channel: " + getName() + "'\nError: " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Produces the same text as placeItemBefore with "after" in place of "before", again without
	 * escaping the values.
	 */
	public void placeItemAfter(drContext context, String itemName, String after, StringBuilder mqlCommand) 
			throws drApplicationException {
		mqlCommand.append("escape modify channel ");
		mqlCommand.append("\"");		
		mqlCommand.append(getName());
		mqlCommand.append("\" ");
		mqlCommand.append(" place \"");	
		mqlCommand.append(itemName);
 		mqlCommand.append("\" after \"");	
 		mqlCommand.append(after);
 		mqlCommand.append("\" ");
	}
	// endregion
	
	@Override
	public String getAdminType() {
		// retrieve and hasBeenModified pass this fixed value to retrieveSettings to select the
		// channel's settings.
		return "channel";
	}
}
