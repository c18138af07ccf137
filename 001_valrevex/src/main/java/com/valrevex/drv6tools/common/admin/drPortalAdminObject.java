/*
 * Models a portal admin definition and moves it between memory and the database through MQL
 * commands. The static retrieve methods read each portal's basic fields, settings, user access and
 * channel rows with separate queries and assemble an object from them. addPortal creates a portal.
 * The instance methods compare an object with the database or with another object, and build and
 * run modify commands for basics and channels. After a command succeeds, the in-memory fields or
 * item list are updated to match. Each command-building method also has an overload that only
 * appends to a caller's StringBuilder, so the caller can batch the commands and run them.
 */
package com.valrevex.drv6tools.common.admin;

import com.valrevex.drv6tools.common.drAdminTypesEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import matrix.util.MatrixException;

public class drPortalAdminObject extends drAdminObject {

    /**
     * The getters for this and the other string fields replace a null with "" on first read, so
     * callers and the equals comparisons further down never see null from a getter.
     */
    private String description;
    private String label;
    private boolean hidden;
    /**
     * Settings are kept in the order the database returned them, because hasBeenModified compares
     * them pairwise by index.
     */
    private ArrayList<drSetting> settings = new ArrayList<>();
    private ArrayList<String> userAccess = new ArrayList<>();
    private String href;
    private String alt;
    /**
     * Each entry is one portal row: a single channel name, or several names joined with "," when
     * they share a row, as produced by the static getItems.
     */
    private ArrayList<String> items = new ArrayList<>();
    /**
     * Static, so one flag governs every retrieve call in the JVM; when true, retrieve also loads
     * property values, and it must be set before retrieving.
     */
    private static boolean includeProperty;


    /**
     * Only the basic fields are set here; settings, user access and items start as empty lists,
     * and retrieve fills them afterwards through the setters.
     */
    public drPortalAdminObject(String description, String label, boolean hidden, String href, String alt, String name) {
        super(name);
        this.description = description;
        this.label = label;
        this.hidden = hidden;
        this.href = href;
        this.alt = alt;
    }

    public String getDescription() {
        if(description == null){
            description ="";
        }
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLabel() {
        if(label == null){
            label ="";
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

    /**
     * @return the includeProperty
     */
    public static boolean isIncludeProperty() {
        return includeProperty;
    }

    /**
     * @param aIncludeProperty the includeProperty to set
     */
    public static void setIncludeProperty(boolean aIncludeProperty) {
        includeProperty = aIncludeProperty;
    }

    @Override
    public ArrayList<drSetting> getSettings() {
        if(settings == null){
            settings = new ArrayList<>();
        }
        return settings;
    }

    @Override
    public void setSettings(ArrayList<drSetting> settings) {
        this.settings = settings;
    }


    public ArrayList<String> getUserAccess() {
        if(userAccess == null){
            userAccess = new ArrayList<>();
        }
        return userAccess;
    }

    public void setUserAccess(ArrayList<String> userAccess) {
        this.userAccess = userAccess;
    }

    public String getHref() {
        if(href == null){
            href = "";
        }
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getAlt() {
        if(alt == null){
            alt = "";
        }
        return alt;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }

    public ArrayList<String> getItems() {
        if(items == null){
            items = new ArrayList<>();
        }
        return items;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }


    /**
     * Splits the newline-separated output of "list portal" into names, for example "A\nB" gives
     * [A, B]. An empty result gives an empty list. A trailing newline leaves an empty remainder
     * that ends the loop, so it adds no blank name.
     */
    private static ArrayList<String> getPortalNames(drContext context) throws drApplicationException, MatrixException {
        ArrayList<String> portalNames = new ArrayList();
        String result = context.getResultFromMQLCommand("list portal", false);

        int index;
        for (int i = 0; !result.isEmpty(); result = result.substring(index + 1)) {
            index = result.indexOf('\n');
            // No newline left means this is the last name; it is added whole and the loop exits.
            if (index <= -1) {
                portalNames.add(result);
                break;
            }
            portalNames.add(result.substring(0, index));
            i++;
        }

        return portalNames;
    }

    /**
     * Pairs names and values by position from two queries. When the two lists differ in length the
     * pairing is unreliable, so the method returns an empty list instead.
     */
    public static ArrayList<drSetting> getSettingsFromDB(String portalName, drContext context) throws drApplicationException, MatrixException {
        ArrayList<drSetting> settings = new ArrayList<>();
        ArrayList<String> listOfSettingNames = context.getResultFromMQLCommandAsList("escape print portal "
                + "\"" + escapeMqlValue(portalName) + "\" select setting dump |", "\\|", false);
        // Values are dumped with a multi-character separator, so a "|" inside a value does not
        // split it the way the names query is split.
        ArrayList<String> listOfSettingValues = context.getResultFromMQLCommandAsList("escape print portal "
                + "\"" + escapeMqlValue(portalName) + "\" select setting[].value dump '#SPLIT#'", "#SPLIT#", false);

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
     * Same splitting loop as getPortalNames but on '|': for example "creator|Employee" gives
     * [creator, Employee]. An empty result gives an empty list.
     */
    private static ArrayList<String> getUserAccess(String name, drContext context) throws drApplicationException, MatrixException {
        ArrayList<String> users = new ArrayList();
        String result = context.getResultFromMQLCommand("escape print portal \"" + escapeMqlValue(name) + "\" select user dump |", false);

        int index;
        for (int i = 0; !result.isEmpty(); result = result.substring(index + 1)) {
            index = result.indexOf('|');
            if (index <= -1) {
                users.add(result);
                break;
            }
            users.add(result.substring(0, index));
            i++;
        }

        return users;
    }

    /**
     * Groups channels into rows by the first character of each channel's place. Adjacent channels
     * whose places start with the same character are joined with ",". For places "1a","1b","2a"
     * and channels A,B,C: A starts the group, B matches '1' and makes "A,B", then C differs, so
     * "A,B" is added and C starts a new group. The final group C is added after the loop, giving
     * [A,B, C].
     */
    public static ArrayList<String> getItems(String name, drContext context) throws drApplicationException, MatrixException {
        ArrayList<String> orderedChannels = new ArrayList<>();

        ArrayList<String> members = new ArrayList<>();
        HashMap<String, String> results = drAdminObject.getSelectables(context, name, "portal", "channel place");

        ArrayList<String> channels = new ArrayList<>();
        ArrayList<String> places = new ArrayList<>();


        // The places list is indexed in step with channels, so both selectables must return the
        // same number of entries; when there is no channel value both lists stay empty.
        if (results.get("channel") != null) {
            channels.addAll(Arrays.asList(results.get("channel").split("#ListSplit#")));
            places.addAll(Arrays.asList(results.get("place").split("#ListSplit#")));
        }

        int i = 0;
        String previousChannel = "";
        String previousPlace = "";

        // channels sharing the same row (first character of place) are joined with ","
        for (String channel : channels) {

            String place = places.get(i).trim();

            // Only the group in progress is held in previousChannel; a group is added to the
            // result only when a different row starts, which is why the last group needs the step
            // after the loop.
            if (i>0) {
                if (place.charAt(0) ==  previousPlace.charAt(0)){
                    previousChannel += "," + channel;
                } else {
                    orderedChannels.add(previousChannel);
                    previousChannel = channel;
                }
            } else {
                previousChannel = channel;
            }

            previousPlace = place;
            i++;

        }
        // The empty check covers a portal with no channels; a final group whose joined string
        // already appears in the result is not added again.
        if (!previousChannel.isEmpty() && !orderedChannels.contains(previousChannel)) {
            orderedChannels.add(previousChannel);
        }

        return orderedChannels;
    }

    /**
     * Issues one select per basic field, then queries settings, user access and items. It builds
     * the object, then sets a symbolic name and, when includeProperty is on, property values.
     * Every piece comes from its own MQL round trip.
     */
    public static drPortalAdminObject retrieve(drContext context, String name) throws drApplicationException, MatrixException {

        String[] selectables = {"description"};
        HashMap<String, String> results = drAdminObject.selectMqlCommandWithResults(context,
                "portal", name, selectables, "#SPLIT#");
        String description = results.get("description");

        selectables = new String[]{"label"};
        results = drAdminObject.selectMqlCommandWithResults(context,
                "portal", name, selectables, "#SPLIT#");
        String label = results.get("label");

        selectables = new String[]{"hidden"};
        results = drAdminObject.selectMqlCommandWithResults(context,
                "portal", name, selectables, "#SPLIT#");
        // parseBoolean yields false for anything other than "true" in any case, including a
        // missing value.
        boolean hidden = Boolean.parseBoolean(results.get("hidden"));

        selectables = new String[]{"href"};
        results = drAdminObject.selectMqlCommandWithResults(context,
                "portal", name, selectables, "#SPLIT#");
        String href = results.get("href");

        selectables = new String[]{"alt"};
        results = drAdminObject.selectMqlCommandWithResults(context,
                "portal", name, selectables, "#SPLIT#");
        String alt = results.get("alt");
        
        
        ArrayList<drSetting> settings = getSettingsFromDB(name, context);
        ArrayList<String> userAccess = getUserAccess(name, context);
        ArrayList<String> items = getItems(name, context);
       
        drPortalAdminObject portal = new drPortalAdminObject(description, label, hidden, href, alt, name);

        portal.setItems(items);
        portal.setSettings(settings);
        portal.setUserAccess(userAccess);

        // An empty symbolic name from the database falls back to a derived one. For example,
        // portal "My Portal" becomes "portal_MyPortal", because every whitespace character is
        // removed.
        String symbolicName = fetchSymbolicNameFromDb(context, name, drAdminTypesEnum.portal);
        if (symbolicName.equals("")) {
            symbolicName = "portal_" + name;
            symbolicName = symbolicName.replaceAll("\\s", ""); 
        }
        portal.setSymbolicName(symbolicName);
        
        
        if (includeProperty) {
            ArrayList<drPropertyAdminObject> propertyValues = drAdminObject.getPropertyValues(context, "portal", name, "#SPLIT#");
            portal.setPropertyValues(propertyValues);
        }
        
       

        return portal;

    }

    /**
     * Lists every portal name and fully retrieves each one, so the number of queries grows with
     * the number of portals; a failure on any portal aborts the whole list.
     */
    public static ArrayList<drPortalAdminObject> retrieve(drContext context) throws drApplicationException, MatrixException {
        ArrayList<drPortalAdminObject> allPortalObjects = new ArrayList<>();
        ArrayList<String> portalNames = getPortalNames(context);
        for (int i = 0; i < portalNames.size(); i++) {
            String name = portalNames.get(i);
            drPortalAdminObject portal = retrieve(context, name);
            allPortalObjects.add(portal);
        }

        return allPortalObjects;
    }

    /**
     * Builds one "add portal" command. Null or empty description, label, href and alt are left
     * out, while hidden is always written as "hidden" or "!hidden". On success it returns an
     * object holding only these basics, without settings, items or symbolic name.
     */
    public static drPortalAdminObject addPortal(drContext context, String description, String label, boolean hidden,
            String href, String alt, String name) throws drApplicationException {
        StringBuilder commandBuilder = new StringBuilder();
        commandBuilder.append("escape add portal \"");
        commandBuilder.append(escapeMqlValue(name));
        commandBuilder.append("\"  ");

        if (description != null && !description.isEmpty()) {
            commandBuilder.append("description \"");
            commandBuilder.append(escapeMqlValue(description));
            commandBuilder.append("\" ");
        }
        if (hidden) {
            commandBuilder.append("hidden ");
        } else {
            commandBuilder.append("!hidden ");
        }

        if (label != null && !label.isEmpty()) {
            commandBuilder.append("label \"");
            commandBuilder.append(escapeMqlValue(label));
            commandBuilder.append("\" ");
        }

        if (href != null && !href.isEmpty()) {
            commandBuilder.append(" href \"");
            commandBuilder.append(escapeMqlValue(href));
            commandBuilder.append("\" ");
        }

        if (alt != null && !alt.isEmpty()) {
            commandBuilder.append(" alt \"");
            commandBuilder.append(escapeMqlValue(alt));
            commandBuilder.append("\" ");
        }

        // Both checked failure types are rewrapped as drApplicationException with the portal name,
        // so callers handle a single exception type.
        try {
            context.getResultFromMQLCommand(commandBuilder.toString());
            return new drPortalAdminObject(description, label, hidden, href, alt, name);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to add portal: " + name + "\nError: " + ex.getMessage(), ex);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to add portal: " + name + "\nError: " + ex.getMessage(), ex);
        }
    }

    @Override
    public boolean hasBeenModified(drContext context) throws drApplicationException {
        try {
            String name = getName();

            String[] selectables = {"description", "label", "hidden", "href", "alt"};
            HashMap<String, String> results = drAdminObject.selectMqlCommandWithResults(context,
                    "portal", name, selectables, "#SPLIT#");
            
            String description = results.get("description");
            String label = results.get("label");
            boolean hidden = Boolean.parseBoolean(results.get("hidden"));
            String href = results.get("href");
            String alt = results.get("alt");
            ArrayList<drSetting> settings = getSettingsFromDB(name, context);
            ArrayList<String> items = getItems(name, context);
            

            if(!getDescription().equals(description)) {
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
            if(getSettings().size() != settings.size()){
                return true;
            }

            // Settings must match name and value at the same index; the same settings in another
            // order count as modified.
            for(int i= 0;i < settings.size() ;i++){
                drSetting setting = settings.get(i);
                settingName = setting.getName();
                settingValue = setting.getValue();
                if(!settingName.equals(getSettings().get(i).getName())){
                    return true;
                }
                if(!settingValue.equals(getSettings().get(i).getValue())){
                    return true;
                }
            }

            // Items are compared by count and then by membership, so a reordering of rows alone
            // does not count as modified.
            if(getItems().size() != items.size()){
                return true;
            }

            for(int i= 0;i < items.size() ;i++){
                if(!items.contains(getItems().get(i))){
                    return true;
                }
            }

            return false;

        } catch (drApplicationException ex) {
            throw new drApplicationException("failed to check if portal " + getName() + " has been modified: " + ex.getMessage(), ex);
        } catch (MatrixException ex) {
            throw new drApplicationException("failed to check if portal " + getName() + " has been modified: " + ex.getMessage(), ex);
        }
    }

    /**
     * Builds one "modify portal" command that places every entry in a new row. A comma-joined
     * entry becomes a row: its first channel gets "newrow" and the rest follow in the same row.
     * ["A,B","C"] becomes place "A" newrow, place "B" after "", place "C" newrow. Null or empty
     * input does nothing.
     */
    public void addPortalChannels(drContext context, ArrayList<String> channelsToBeAdded) throws drApplicationException {
        if(channelsToBeAdded != null && channelsToBeAdded.size() > 0){
            StringBuilder mqlCommand = new StringBuilder();
            mqlCommand.append("escape modify portal \"");
            mqlCommand.append(escape(getName()));
            mqlCommand.append("\" ");
            for (String channel : channelsToBeAdded) {                
                if (channel.contains(",")) {
                    String[] channels = channel.split(",");
                    int i = 0;
                    for (String singleChannel : channels) {

                        if (i>0) {
                            mqlCommand.append("place \"");
                            mqlCommand.append(escape(singleChannel));
                            mqlCommand.append("\" after \"\" ");
                        } else {
                            mqlCommand.append(" place \"");
                            mqlCommand.append(escape(singleChannel));
                            mqlCommand.append("\" newrow after  \"\" ");                            
                        }

                        i++;
                    }
                }
                else {
                    // This branch leaves no trailing space, but every following clause begins with
                    // " place", so the words stay separated.
                    mqlCommand.append(" place \"");
                    mqlCommand.append(escape(channel));
                    mqlCommand.append("\" newrow after \"\"");
                }
            }
            try {
                context.getResultFromMQLCommand(mqlCommand.toString());
                // The in-memory list is updated only after the command succeeds. Entries are
                // stored exactly as passed, comma-joined rows included, and ones already present
                // are skipped.
                updateInMemoryAddPortalChannels(channelsToBeAdded);
            } catch (drApplicationException ex) {
                throw new drApplicationException("Unable to add channel to portal: " + getName() + "'\nError: " + ex.getMessage(), ex);
            } catch (MatrixException ex) {
                throw new drApplicationException("Unable to add channel to portal: " + getName() + "'\nError: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Same command text as the executing overload, appended to the caller's builder, but nothing
     * runs and the in-memory items are not updated; the caller must run the command and keep
     * memory in step.
     */
    public void addPortalChannels(drContext context, ArrayList<String> channelsToBeAdded, StringBuilder mqlCommand) throws drApplicationException {
        if(channelsToBeAdded != null && channelsToBeAdded.size() > 0){
            mqlCommand.append("escape modify portal \"");
            mqlCommand.append(escape(getName()));
            mqlCommand.append("\" ");
            for (String channel : channelsToBeAdded) {                
                if (channel.contains(",")) {
                    String[] channels = channel.split(",");
                    int i = 0;
                    for (String singleChannel : channels) {

                        if (i>0) {
                            mqlCommand.append("place \"");
                            mqlCommand.append(escape(singleChannel));
                            mqlCommand.append("\" after \"\" ");
                        } else {
                            mqlCommand.append(" place \"");
                            mqlCommand.append(escape(singleChannel));
                            mqlCommand.append("\" newrow after  \"\" ");                            
                        }

                        i++;
                    }
                }
                else {
                    mqlCommand.append(" place \"");
                    mqlCommand.append(escape(channel));
                    mqlCommand.append("\" newrow after \"\"");
                }
            }
        }
    }

    /**
     * Removes all listed channels with one modify command, then drops each one from the in-memory
     * items. A name not in the items is simply skipped there.
     */
    public void removePortalChannel(drContext context, ArrayList<String> portalChannelRemovalList) throws drApplicationException {
        if (portalChannelRemovalList != null && portalChannelRemovalList.size() > 0) {
            StringBuilder mqlCommand = new StringBuilder();
            mqlCommand.append("escape modify portal \"");
            mqlCommand.append(escape(getName()));
            mqlCommand.append("\" ");
            for (String command : portalChannelRemovalList) {
                mqlCommand.append(" remove channel \"");
                mqlCommand.append(escape(command));
                mqlCommand.append("\" ");
            }
            try {
                context.getResultFromMQLCommand(mqlCommand.toString());
                for(String command : portalChannelRemovalList){

                    removeInMemoryPortalChannel(command);
                }

            } catch (drApplicationException ex) {
                throw new drApplicationException("Unable to remove channel from portal: " + getName() + "'\nError: " + ex.getMessage(), ex);
            } catch (MatrixException ex) {
                throw new drApplicationException("Unable to remove channel from portal: " + getName() + "'\nError: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Appends the same removal command as the overload above without running it or touching the
     * in-memory items.
     */
    public void removePortalChannel(drContext context, ArrayList<String> portalChannelRemovalList, StringBuilder mqlCommand) throws drApplicationException {
        if (portalChannelRemovalList != null && portalChannelRemovalList.size() > 0) {
            mqlCommand.append("escape modify portal \"");
            mqlCommand.append(escape(getName()));
            mqlCommand.append("\" ");
            for (String command : portalChannelRemovalList) {
                mqlCommand.append(" remove channel \"");
                mqlCommand.append(escape(command));
                mqlCommand.append("\" ");
            }
        }
    }

    /**
     * Builds the command through the builder overload, runs it, and updates memory only if the
     * command succeeded.
     */
    public void removePortalChannel(drContext context, String commandName) throws drApplicationException {
        StringBuilder mqlCommand = new StringBuilder();
        removePortalChannel(context, commandName, mqlCommand);
        try {
            context.getResultFromMQLCommand(mqlCommand.toString());
            removeInMemoryPortalChannel(commandName);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to remove channel from portal: " + getName() + "\nError: " + ex.getMessage(), ex);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to remove channel from portal: " + getName() + "\nError: " + ex.getMessage(), ex);
        }
    }
    
    public void removePortalChannel(drContext context, String commandName, StringBuilder mqlCommand) throws drApplicationException {

        mqlCommand.append("escape modify portal \"");
        mqlCommand.append(escape(getName()));
        mqlCommand.append("\" remove channel \"");
        mqlCommand.append(escape(commandName));
        mqlCommand.append("\"");
    }

    /**
     * Exact string match against the stored rows, so a channel that sits inside a comma-joined row
     * entry such as "A,B" is not found by its own name.
     */
    public boolean hasChannel(String commandName) {
        return getItems().contains(commandName);
    }

    /**
     * Backslashes are doubled before quotes are escaped; in the other order the backslash added
     * for a quote would itself be doubled. For example, a"b\ becomes a\"b\\. Null passes through
     * as null.
     */
    private static String escapeMqlValue(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Adds each entry only if absent, so running the same addition twice does not duplicate items
     * in memory.
     */
    private void updateInMemoryAddPortalChannels(ArrayList<String> commandsToBeAdded) {
        for(String command : commandsToBeAdded){
            if(!getItems().contains(command)){
                getItems().add(command);
            }
        }
    }

    private void removeInMemoryPortalChannel(String command) {
        if(hasChannel(command)){
            getItems().remove(command);
        }
    }

    /**
     * Runs a modify command only when checkModifyBasics found at least one difference. After it
     * succeeds, the target's basics are copied into this object; if it fails, this object keeps
     * its old values.
     */
    public void modifyBasics(drContext context, drPortalAdminObject portalAdminObject) throws drApplicationException {
        boolean modify = false;
        StringBuilder commandBuilder = new StringBuilder();
        modify = checkModifyBasics(commandBuilder, portalAdminObject);
        try {
            if (modify) {
                context.getResultFromMQLCommand(commandBuilder.toString());
                updatePortalBasicsInMemory(portalAdminObject);
            }
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to modify portal: " + getName() + "\nError: " + ex.getMessage(), ex);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to modify portal: " + getName() + "\nError: " + ex.getMessage(), ex);
        }
    }


    /**
     * Copies the raw basic fields, nulls included, and the name; settings, user access, items,
     * symbolic name and properties are not carried over.
     */
    public drPortalAdminObject cloneObject() {
        return new drPortalAdminObject(description, label, hidden,
                href, alt, getName());
    }

    /**
     * The getters turn null into "", so after this update this object holds "" rather than null
     * for any field the target left unset.
     */
    private void updatePortalBasicsInMemory(drPortalAdminObject portalAdminObject) {
        setDescription(portalAdminObject.getDescription());
        setAlt(portalAdminObject.getAlt());
        setHidden(portalAdminObject.isHidden());
        setHref(portalAdminObject.getHref());
        setLabel(portalAdminObject.getLabel());
    }

    @Override
    public String getAdminType() {
        return "portal";
    }

    /**
     * Always appends the "modify portal" header, then one clause per basic field that differs from
     * the target, using the target's value. The return value tells whether any clause was added; a
     * caller must not run the builder when it is false. A target field left empty produces a
     * clause that sets that field to "".
     */
    public boolean checkModifyBasics(StringBuilder commandBuilder, drPortalAdminObject portalAdminObject) {
        boolean modify = false;
        commandBuilder.append("escape modify portal \"");
        commandBuilder.append(escape(getName()));
        commandBuilder.append("\"  ");

        if (getDescription() != null && !getDescription().equals(portalAdminObject.getDescription())) {
            commandBuilder.append("description \"");
            commandBuilder.append(escape(portalAdminObject.getDescription()));
            commandBuilder.append("\" ");
            modify = true;

        }
        
        // Hidden is written only when it changes, unlike addPortal, which always writes it.
        if (portalAdminObject.isHidden()!= isHidden()) {
            if(portalAdminObject.isHidden()){
                commandBuilder.append("hidden ");
            } else {
                commandBuilder.append("!hidden ");
            }
            modify = true;
        }

        if (getLabel() != null && !getLabel().equals(portalAdminObject.getLabel())) {
            commandBuilder.append("label \"");
            commandBuilder.append(escape(portalAdminObject.getLabel()));
            commandBuilder.append("\" ");
            modify = true;
        }

        if (getHref() != null && !getHref().equals(portalAdminObject.getHref())) {
            commandBuilder.append(" href \"");
            commandBuilder.append(escape(portalAdminObject.getHref()));
            commandBuilder.append("\" ");
            modify = true;
        }

        if (getAlt() != null && !getAlt().equals(portalAdminObject.getAlt())) {
            commandBuilder.append(" alt \"");
            commandBuilder.append(escape(portalAdminObject.getAlt()));
            commandBuilder.append("\" ");
            modify = true;
        }
        return modify;
    }

    
}
