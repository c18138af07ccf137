package com.valrevex.drv6tools.common.admin;

import com.valrevex.drv6tools.common.drAdminTypesEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import matrix.db.BusinessType;
import matrix.db.BusinessTypeList;
import matrix.util.MatrixException;

/**
 * Wrapper object class for ENOVIA BusinessType class
 */
public class drTypeAdminObject extends drAdminObject {

    private String description;
    private String parent;
    private boolean hidden;
    private boolean _abstract;
    private ArrayList<String> attributes;
    private ArrayList<drTriggerAdminObject> triggers;
    /**
     * This flag is shared by all instances and decides whether retrieve also loads property
     * values.
     */
    private static boolean includeProperty = false;
    private boolean index;
    private ArrayList<String> indexFieldGroups;

    /**
     *
     * @param description Description of business type
     * @param parent Parent business type name
     * @param hidden Toggle for if business type is hidden
     * @param _abstract Toggle for if business type is abstract
     * @param name Business type name
     */
    public drTypeAdminObject(String description, String parent, boolean hidden, boolean _abstract, String name) {
        super(name);
        this.description = description;
        this.parent = parent;
        this._abstract = _abstract;
        this.hidden = hidden;
    }

    /**
     * Gets description of business type
     *
     * @return Description
     */
    public String getDescription() {
        // A null description is stored as "", so this getter never returns null.
        if (this.description == null) {
            this.description = "";
        }
        return this.description;
    }

    /**
     *
     * @param description Description of business type
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Gets parent business type name
     *
     * @return Parent business type name
     */
    public String getParent() {
        // A null parent is stored as "", so callers can compare parents without null checks.
        if (this.parent == null) {
            this.parent = "";
        }
        return this.parent;
    }

    /**
     *
     * @param parent Parent business type name
     */
    public void setParent(String parent) {
        this.parent = parent;
    }

    /**
     * Checks if business type is hidden
     *
     * @return Returns true if business type is hidden
     */
    public boolean isHidden() {
        return this.hidden;
    }

    /**
     *
     * @param hidden Toggle for business type hidden (true == hidden)
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Checks if Property objects are included for this business type
     *
     * @return Returns true if Property objects are included
     */
    public static boolean isIncludeProperty() {
        return includeProperty;
    }

    /**
     * Sets if Property objects are included for this business type
     *
     * @param includeProperty
     */
    public static void setIncludeProperty(boolean includeProperty) {
        drTypeAdminObject.includeProperty = includeProperty;
    }

    /**
     * Checks if Nucleus Index (Configuration Modelar) object is included for
     * this business type
     *
     * @return
     */
    public boolean isIndex() {
        return index;
    }

    /**
     * Set to true if Nucleus Index (Configuration Modelar) object is included
     * for this business type
     *
     * @param index
     */
    public void setIndex(boolean index) {
        this.index = index;
    }

    /**
     * Gets Nucleus Index (Configuration Modelar) Field Group objects included
     * for this business type
     *
     * @return list of Field Group objects for business type
     */
    public ArrayList<String> getIndexFieldGroups() {
        // The list is created on first access and is the stored one, not a copy, so callers'
        // changes affect this object.
        if (this.indexFieldGroups == null) {
            this.indexFieldGroups = new ArrayList();
        }
        return indexFieldGroups;
    }

    /**
     * Sets Field Groups for Nucleus Index (Configuration Modelar) objects
     * included for business type
     *
     * @param indexFieldGroups
     */
    public void setIndexFieldGroups(ArrayList<String> indexFieldGroups) {
        this.indexFieldGroups = indexFieldGroups;
    }

    /**
     * Gets if business type is set as abstract
     *
     * @return True if business type is set as Abstract
     */
    public boolean isAbstract() {
        return this._abstract;
    }

    /**
     * Sets business type abstract value
     *
     * @param _abstract
     */
    public void setAbstract(boolean _abstract) {
        this._abstract = _abstract;
    }

    /**
     * Gets list of Attribute names for this business type
     *
     * @return Attribute list
     */
    public ArrayList<String> getAttributes() {
        // The list is created on first access. Changes to the returned list change this object's
        // attributes directly.
        if (this.attributes == null) {
            this.attributes = new ArrayList();
        }
        return this.attributes;
    }

    /**
     * Sets Attribute list for business type
     *
     * @param attributes Updated list of Attribute names
     */
    public void setAttributes(ArrayList<String> attributes) {
        this.attributes = attributes;
    }

    /**
     * Checks if matching Attribute name is part of this business type
     *
     * @param attributeName Attribute name to check
     *
     * @return Returns true if matching Attribute found
     */
    public boolean hasAttribute(String attributeName) {
        return getAttributes().contains(attributeName);
    }

    /**
     * Gets list of Trigger objects for this business type
     *
     * @return List of Trigger objects
     */
    public ArrayList<drTriggerAdminObject> getTriggers() {
        if (this.triggers == null) {
            this.triggers = new ArrayList();
        }
        return this.triggers;
    }

    /**
     * Sets list of Trigger objects for this business type
     *
     * @param triggers List of Trigger objects
     */
    public void setTriggers(ArrayList<drTriggerAdminObject> triggers) {
        this.triggers = triggers;
    }

    /**
     * Adds Attribute name to business type
     *
     * @param attribute Attribute name to add
     */
    public void putAttribute(String attribute) {
        getAttributes().add(attribute);
    }

    /**
     * Removes Attribute name from business type
     *
     * @param attributeName Attribute name to remove
     */
    public void removeAttribute(String attributeName) {
        // The index still moves forward after a removal, so the element that shifts into slot i is
        // skipped. For [a, a] with "a", only the first is removed and one "a" remains.
        for (int i = 0; i < getAttributes().size(); i++) {
            String attribute = getAttributes().get(i);
            if (attribute.equals(attributeName)) {
                getAttributes().remove(i);
            }
        }
    }

    /**
     * Retrieves list of items from a business type print command in MQL from
     * database
     *
     * @param context
     * @param command MQL command to add to business type print and retrieve
     * @param name Business type name to print
     * @return List of strings as returned from MQL command
     * @throws drApplicationException
     * @throws MatrixException
     */
    public static ArrayList<String> fetchListsFromDb(
            drContext context,
            String command,
            String name
    ) throws drApplicationException, MatrixException {

        ArrayList<String> items = new ArrayList();
        // The list created above is always replaced by the command result. The output is dumped
        // with "|" and split on that character.
        items = context.getResultFromMQLCommandAsList(
                "print type \""
                + name
                + "\" select "
                + command
                + " dump |",
                "\\|",
                false
        );
        return items;
    }

    /**
     * Retrieves business type object by name from database. Uses drContext.
     *
     * @param context
     * @param name Business type name to retrieve
     * @return Returns business type object
     * @throws drApplicationException
     */
    public static drTypeAdminObject retrieve(
            drContext context,
            String name
    ) throws drApplicationException {

        // The type is looked up in the vault of the current session.
        BusinessType businessType = new BusinessType(name, context.context.getVault());

        try {
            businessType.open(context.context);
            drTypeAdminObject adminObject = retrieve(context, businessType);
            // The close is skipped when the inner retrieve throws.
            businessType.close(context.context);
            return adminObject;
        } catch (MatrixException ex) {
            throw new drApplicationException(ex.getMessage(), ex);
        }

    }

    /**
     * Retrieves business type object by BusinessType. Uses drContext.
     *
     * @param context
     * @param businessType
     * @return Returns business type object
     * @throws MatrixException
     * @throws drApplicationException
     */
    public static drTypeAdminObject retrieve(
            drContext context,
            BusinessType businessType
    ) throws MatrixException, drApplicationException {
        String name = null;
        String description = null;
        boolean isHidden = false;
        boolean isAbstract = false;
        String parentName = null;

        name = businessType.getName();
        isAbstract = businessType.isAbstract(context.context);

        String[] selectables = {"description", "hidden", "derived"};
        // All three values are read in one query, with "#SPLIT#" as the separator.
        HashMap results = selectMqlCommandWithResults(context, "type", name, selectables, "#SPLIT#");
        description = (String) results.get("description");
        String hidden = (String) results.get("hidden");
        // Any value other than "true", ignoring case, including a missing one, gives false.
        isHidden = Boolean.parseBoolean(hidden);
        // The "derived" value is stored as the parent name. It may be null when no parent is set,
        // and getParent later turns that into "".
        parentName = (String) results.get("derived");

        drTypeAdminObject typeAdminObject = new drTypeAdminObject(description, parentName, isHidden, isAbstract, name);

        ArrayList<String> attributeNames = retrieveAttributeNames(context, "type", name);
        typeAdminObject.setAttributes(attributeNames);

        try {
            // Only triggers defined directly on this type are read, not inherited ones.
            ArrayList<String> sTriggers = fetchListsFromDb(context, "immediatetrigger", name);
            typeAdminObject.setTriggers(drTriggerAdminObject.buildTriggers(sTriggers));
        } catch (drApplicationException ex) {
            throw new drApplicationException("Error fetching triggers on type " + name, ex);
        }

        String symbolicName = context.getSymbolicNameForName(name, drAdminTypesEnum.type);
        // When no symbolic name is registered, "type_" plus the name is used with all whitespace
        // removed. For example, "My Part" becomes "type_MyPart".
        if (symbolicName.equals("")) {
            symbolicName = "type_" + name;
            symbolicName = symbolicName.replaceAll("\\s", "");
        }
        typeAdminObject.setSymbolicName(symbolicName);

        // This is a static setting, so it applies to every retrieve in the process, not just this
        // object.
        if (includeProperty) {
            ArrayList<drPropertyAdminObject> propertyValues
                    = drAdminObject.getPropertyValues(context, "type", name, "#SPLIT#");
            typeAdminObject.setPropertyValues(propertyValues);
        }

        return typeAdminObject;

    }

    /**
     * Retrieves list of business type objects from database. Uses drContext.
     *
     * @param context
     * @return List of retrieved business type objects
     * @throws MatrixException
     * @throws drApplicationException
     */
    public static ArrayList<drTypeAdminObject> retrieve(drContext context)
            throws MatrixException, drApplicationException {

        ArrayList<drTypeAdminObject> typeList = new ArrayList<>();
        // Each type in the list triggers several extra queries through the single-type retrieve.
        BusinessTypeList list = BusinessType.getBusinessTypes(context.context);

        for (BusinessType businessType : list) {
            drTypeAdminObject myTypeAdminObject = retrieve(context, businessType);

            typeList.add(myTypeAdminObject);
        }
        return typeList;
    }

    /**
     * Adds business type to database. Uses drContext.
     *
     * @param context
     * @param name Business type name to add
     * @param description Business type description to add
     * @param parent Business type parent type to add
     * @param hidden Business type hidden toggle to add
     * @param aAbstract Business type abstract toggle to add
     * @return Created business type object with associated values
     * @throws drApplicationException
     */
    public static drTypeAdminObject addType(
            drContext context,
            String name,
            String description,
            String parent,
            boolean hidden,
            boolean aAbstract
    ) throws drApplicationException {

        StringBuilder mqlCommand = new StringBuilder();
        mqlCommand.append("escape add type \"");
        mqlCommand.append(escape(name));
        mqlCommand.append("\" ");

        // A null or empty description or parent leaves that clause out of the command.
        if (null != description && !description.isEmpty()) {
            mqlCommand.append(" description \"");
            mqlCommand.append(escape(description));
            mqlCommand.append("\" ");
        }
        if (null != parent && !parent.isEmpty()) {
            mqlCommand.append(" derived \"");
            mqlCommand.append(escape(parent));
            mqlCommand.append("\" ");
        }
        // Abstract is always written explicitly. Hidden is written as either "hidden" or
        // "!hidden".
        mqlCommand.append(" abstract ");
        mqlCommand.append(Boolean.toString(aAbstract));
        if (hidden) {
            mqlCommand.append(" hidden ");
        } else {
            mqlCommand.append(" !hidden ");
        }
        try {
            context.getResultFromMQLCommand(mqlCommand.toString());

            // The returned object holds only the values given here. Its attributes, triggers and
            // symbolic name start empty.
            return new drTypeAdminObject(description, parent, hidden, aAbstract, name);
        } catch (drApplicationException ex) {
            {
                throw new drApplicationException("Unable to add type '" + name + "'\nError: " + ex.getMessage(), ex);
            }
        } catch (MatrixException ex) {
            {
                throw new drApplicationException("Unable to add type '" + name + "'\nError: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Gets list of Attribute names for this business type from database. Uses
     * drContext.
     *
     * @param context
     * @return List of Attribute names
     * @throws drApplicationException
     * @throws MatrixException
     */
    private ArrayList<String> getAttributeNames(
            drContext context
    ) throws drApplicationException, MatrixException {

        ArrayList<String> attributeNames = new ArrayList<>();
        // Only attributes defined directly on this type are read, not inherited ones.
        attributeNames = context.getResultFromMQLCommandAsList("print type \"" + getName() + "\" select immediateattribute dump |",
                "\\|", false);
        return attributeNames;
    }

    /**
     * Checks if business type object has been modified in database since
     * designer database was retrieved. Uses drContext.
     *
     * @param context
     * @return Returns true if business type object has been modified
     * @throws drApplicationException
     */
    @Override
    public boolean hasBeenModified(
            drContext context
    ) throws drApplicationException {

        try {
            // Results are cleared first, so a "false" outcome leaves an empty message and not one
            // left from an earlier check.
            setAnalyzeResults("");
            // The current definition is reloaded from the database by name. If the type does not
            // exist there, the open fails and an exception is thrown.
            drTypeAdminObject type = drTypeAdminObject.retrieve(context, this.getName());

            // The list sizes are compared before the contents. A size mismatch alone is enough to
            // report a change.
            if (this.getAttributes().size() != type.getAttributes().size()) {
                setAnalyzeResults("database Object " + "attributeListSize=" + type.getAttributes().size()
                        + "designer Object " + "attributeListSize=" + this.getAttributes().size());
                return true;
            }
            if (this.getTriggers().size() != type.getTriggers().size()) {
                setAnalyzeResults("database Object " + "triggerListSize=" + type.getTriggers().size()
                        + "designer Object " + "triggerListSize=" + this.getTriggers().size());

                return true;
            }
            // Both directions are checked, because the same size with different names would pass a
            // one-way check.
            for (String dbAttributeName : type.getAttributes()) {
                if (!this.getAttributes().contains(dbAttributeName)) {
                    setAnalyzeResults("designer Object missing " + "Attribute " + dbAttributeName);
                    return true;
                }
            }
            for (String designerAttributeName : this.getAttributes()) {
                if (!type.getAttributes().contains(designerAttributeName)) {
                    setAnalyzeResults("database Object missing " + "Attribute " + designerAttributeName);
                    return true;
                }
            }
            // getParent never returns null, so both values always take the getter result.
            String parentNameCheck;
            if (this.getParent() == null) {
                parentNameCheck = "";
            } else {
                parentNameCheck = this.getParent();
            }
            String dbParentNameCheck;
            if (type.getParent() == null) {
                dbParentNameCheck = "";
            } else {
                dbParentNameCheck = type.getParent();
            }

            if (type.getDescription() == null) {
                type.setDescription("");
            }
            if (this.getDescription() == null) {
                this.setDescription("");
            }

            // A trigger fetch error is logged and the check goes on, so the result then depends
            // only on the remaining fields.
            ArrayList<drTriggerAdminObject> dbTriggers = new ArrayList();
            try {
                ArrayList<String> dbsTriggers = fetchListsFromDb(context, "immediatetrigger", this.getName());
                dbTriggers = drTriggerAdminObject.buildTriggers(dbsTriggers);
                if(!drTriggerAdminObject.triggerListsMatch(this.getTriggers(), dbTriggers)){
                    setAnalyzeResults("triggers do not match");
                    return true;
                }
            } catch (drApplicationException ex) {
                Logger.getLogger(drTypeAdminObject.class.getName()).log(Level.SEVERE, null, ex);
            }

            // getDescription turns null into "", so a null description on either side counts as
            // equal to an empty one.
            if (!this.getDescription().equals(type.getDescription())) {

                setAnalyzeResults("database Object " + "description=" + type.getDescription()
                        + "designer Object " + "description=" + this.getDescription());
                return true;
            }

            if (!parentNameCheck.equals(dbParentNameCheck)) {

                setAnalyzeResults("database Object " + "parent=" + type.getParent()
                        + "designer Object " + "parent=" + this.getParent());
                return true;
            }
            if (this.isHidden() != type.isHidden()) {

                setAnalyzeResults("database Object " + "hidden=" + type.isHidden()
                        + "designer Object " + "hidden=" + this.isHidden());
                return true;
            }

            if (this.isAbstract() != type.isAbstract()) {

                setAnalyzeResults("database Object " + "abstract=" + type.isAbstract()
                        + "designer Object " + "abstract=" + this.isAbstract());
                return true;
            }

            return false;
        } catch (drApplicationException ex) {
            throw new drApplicationException("failed to check if type " + this.getName() + " has been modified: " + ex.getMessage(), ex);
        } catch (MatrixException ex) {
            throw new drApplicationException("failed to check if type " + this.getName() + " has been modified: " + ex.getMessage(), ex);
        }

    }

    /**
     * Gets administration type name String
     *
     * @return Administration type name
     */
    @Override
    public String getAdminType() {

        return "type";
    }

    /**
     * Checks if trigger information matches any existing trigger associated
     * with this business type
     *
     * @param triggerType Trigger type name to check
     * @param programType Program type name to check
     * @return Returns true if matching trigger found
     */
    public boolean hasTrigger(
            String triggerType,
            String programType
    ) {
        // A trigger matches when both its trigger type and its program type are equal to the given
        // values.
        for (drTriggerAdminObject currentTriggerAdminObject : getTriggers()) {
            if (currentTriggerAdminObject.getTriggerType().equals(triggerType)
                    && currentTriggerAdminObject.getProgramType().equals(programType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if trigger object matches any existing trigger associated with
     * this business type
     *
     * @param triggerAdminObject Trigger object to check
     * @return Returns true if matching trigger found
     */
    public boolean hasTrigger(
            drTriggerAdminObject triggerAdminObject
    ) {
        return hasTrigger(triggerAdminObject.getTriggerType(), triggerAdminObject.getProgramType());
    }

    /**
     * Gets trigger object information associated with trigger configuration.
     * Returns first match found.
     *
     * @param triggerType Trigger type name to check
     * @param triggerProgramType Program type name to check
     * @return Trigger object if existing trigger found with matching config
     */
    public drTriggerAdminObject getTrigger(
            String triggerType,
            String triggerProgramType
    ) {
        for (drTriggerAdminObject currentTriggerAdminObject : getTriggers()) {
            if (currentTriggerAdminObject.getTriggerType().equals(triggerType)
                    && currentTriggerAdminObject.getProgramType().equals(triggerProgramType)) {
                return currentTriggerAdminObject;
            }
        }
        return null;
    }

    /**
     * Removes Trigger from business type in database. Uses drContext. Calls
     * removeInMemoryTrigger to update any corresponding trigger objects
     * associated with business type.
     *
     * @param context
     * @param triggerAdminObject Trigger object to remove matching trigger from
     * business type
     * @throws drApplicationException
     */
    public void removeTypeTrigger(
            drContext context,
            drTriggerAdminObject triggerAdminObject
    ) throws drApplicationException {

        StringBuilder mqlCommand = new StringBuilder();
        removeTypeTrigger(context, triggerAdminObject, mqlCommand);
        try {
            context.getResultFromMQLCommand(mqlCommand.toString());
            // The in-memory list is changed only after the database removal succeeds.
            removeInMemoryTrigger(triggerAdminObject);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to remove trigger from type: "
                    + getName() + "\nError: " + ex.getMessage(), ex);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to remove trigger from type: "
                    + getName() + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * Builds MQL command string to remove Trigger from business type
     *
     * @param context No function
     * @param triggerAdminObject Trigger object to remove matching trigger from
     * business type
     * @param mqlCommand StringBuilder object used to build MQL command string
     * @throws drApplicationException
     */
    public void removeTypeTrigger(
            drContext context,
            drTriggerAdminObject triggerAdminObject,
            StringBuilder mqlCommand
    ) throws drApplicationException {

        StringBuilder tempQuery = new StringBuilder();
        tempQuery.append("escape modify type \"");
        tempQuery.append(escape(this.getName()));
        tempQuery.append("\" remove trigger ");
        tempQuery.append(escape(triggerAdminObject.getTriggerType()));
        tempQuery.append(" ");
        tempQuery.append(escape(triggerAdminObject.getProgramType()));
        // This length is always above zero, because the builder already holds the fixed prefix, so
        // the command is always appended.
        if (tempQuery.length() > 0) {
            mqlCommand.append(tempQuery.toString());
        }

    }

    /**
     * Modifies trigger for business type in database. Uses drContext.
     *
     * @param context
     * @param triggerAdminObject Trigger object information to use for modify
     * @throws drApplicationException
     */
    public void modifyTypeTrigger(
            drContext context,
            drTriggerAdminObject triggerAdminObject
    ) throws drApplicationException {
        // The change is applied as a remove followed by an add. If the add fails, the trigger has
        // already been removed from the database and from memory.
        if (this.checkModifyTypeTrigger(context, triggerAdminObject)) {
            this.removeTypeTrigger(context, triggerAdminObject);
            this.addTypeTrigger(context, triggerAdminObject);
        }
    }

    /**
     * Checks if given Trigger differs from the matching Trigger of this business type.
     * Builds MQL command strings in multiple strings for database update.
     * First command to remove matching Trigger.
     * Second command to add the updated Trigger.
     *
     * @param context No function
     * @param triggerAdminObject Trigger object to analyze updates for
     * @param mqlCommand StringBuilder object to build MQL command in for database update, passed in as reference
     * @throws drApplicationException
     */
    public void analyzeModifyTypeTrigger(
            drContext context,
            drTriggerAdminObject triggerAdminObject,
            StringBuilder mqlCommand
    ) throws drApplicationException {
        // Each of the two commands ends with ";", so several results can be appended to one
        // builder and run as a single script.
        if (this.checkModifyTypeTrigger(context, triggerAdminObject)) {
            this.removeTypeTrigger(context, triggerAdminObject, mqlCommand);
            mqlCommand.append(";");
            this.addTypeTrigger(context, triggerAdminObject, mqlCommand);
            mqlCommand.append(";");
        }
    }

    /**
     * Checks if given Trigger differs from the matching Trigger of this business type.
     *
     * @param context No function
     * @param updatedTriggerAdminObject Trigger object with updated values
     * @return Returns true if the updated Trigger does not match the current one
     */
    public boolean checkModifyTypeTrigger(
            drContext context,
            drTriggerAdminObject updatedTriggerAdminObject
    ) {
        drTriggerAdminObject currentTriggerAdminObject = getTrigger(
                updatedTriggerAdminObject.getTriggerType(),
                updatedTriggerAdminObject.getProgramType()
        );
        boolean changed = true;
        // getTrigger returns null when no trigger has the same trigger type and program type, so
        // this call needs such a trigger to be present on this type.
        if (currentTriggerAdminObject.matches(updatedTriggerAdminObject)) {
            changed = false;
        }
        return changed;
    }

    /**
     * Adds Trigger to business type in database. Uses drContext. Calls
     * updateInMemoryTrigger to update any corresponding trigger objects
     * associated with business type.
     *
     * @param context
     * @param triggerAdminObject Trigger object to update matching trigger configuration from
     * @throws drApplicationException
     */
    public void addTypeTrigger(
            drContext context,
            drTriggerAdminObject triggerAdminObject
    ) throws drApplicationException {

        StringBuilder addTriggerString = new StringBuilder();
        addTypeTrigger(context, triggerAdminObject, addTriggerString);
        try {
            context.getResultFromMQLCommand(addTriggerString.toString());
            // The new trigger replaces any held trigger with the same trigger type and program
            // type, so at most one entry per pair is kept in memory.
            updateInMemoryTrigger(triggerAdminObject);
        } catch (MatrixException ex) {
            throw new drApplicationException("unable to add trigger to type: "
                    + getName() + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * Builds MQL command to add Trigger to business type
     *
     * @param context No function
     * @param triggerAdminObject Trigger object to update matching trigger configuration from
     * @param addTriggerString StringBuilder object used to build MQL command string
     * @throws drApplicationException
     */
    public void addTypeTrigger(
            drContext context,
            drTriggerAdminObject triggerAdminObject,
            StringBuilder addTriggerString
    ) throws drApplicationException {

        addTriggerString.append("escape modify type \"");
        addTriggerString.append(escape(this.getName()));
        addTriggerString.append("\" add trigger ");
        // Trigger type and program type are written without quotes or escaping. The program name
        // and input are quoted and escaped.
        addTriggerString.append(triggerAdminObject.getTriggerType());
        addTriggerString.append(" ");
        addTriggerString.append(triggerAdminObject.getProgramType());
        addTriggerString.append(" \"");
        addTriggerString.append(escape(triggerAdminObject.getProgramName()));
        addTriggerString.append("\" input \"");
        addTriggerString.append(escape(triggerAdminObject.getInput()));
        addTriggerString.append("\"");
    }

    /**
     * Removes corresponding triggerAdminObject from local memory triggerList for type
     *
     * @param triggerAdminObject Trigger object used for trigger removal
     */
    private void removeInMemoryTrigger(
            drTriggerAdminObject triggerAdminObject
    ) {
        String triggerType = triggerAdminObject.getTriggerType();
        String triggerProgramType = triggerAdminObject.getProgramType();
        drTriggerAdminObject currentTrigger = getTrigger(triggerType, triggerProgramType);
        if (currentTrigger != null) {
            getTriggers().remove(currentTrigger);
        }
    }

    /**
     * Updates corresponding triggerAdminObject from local memory triggerList for
     * type
     *
     * @param triggerAdminObject Trigger object used for trigger update
     */
    private void updateInMemoryTrigger(
            drTriggerAdminObject triggerAdminObject
    ) {

        String triggerType = triggerAdminObject.getTriggerType();
        String triggerProgramType = triggerAdminObject.getProgramType();
        drTriggerAdminObject currentTrigger = getTrigger(triggerType, triggerProgramType);
        if (currentTrigger != null) {
            getTriggers().remove(currentTrigger);
        }
        // The trigger is appended even when no match was found, so this also adds new triggers.
        getTriggers().add(triggerAdminObject);
    }

    /**
     * Adds Attributes object to business type into database. Uses drContext. Calls
     * updateInMemoryAddTypeAttributes to update any corresponding Attribute
     * lists associated with business type.
     *
     * @param context
     * @param attributesToBeAdded List of Attributes to add
     * @throws drApplicationException
     */
    public void addTypeAttributes(
            drContext context,
            ArrayList<String> attributesToBeAdded
    ) throws drApplicationException {

        if (attributesToBeAdded != null && attributesToBeAdded.size() > 0) {
            StringBuilder mqlCommand = new StringBuilder();
            addTypeAttributes(context, attributesToBeAdded, mqlCommand);
            try {
                context.getResultFromMQLCommand(mqlCommand.toString());
                // Memory is updated only after the command succeeds.
                updateInMemoryAddTypeAttributes(attributesToBeAdded);
            } catch (drApplicationException ex) {
                throw new drApplicationException("Unable to add attribute to type: "
                        + getName() + "'\nError: " + ex.getMessage(), ex);
            } catch (MatrixException ex) {
                throw new drApplicationException("Unable to add attribute to type: "
                        + getName() + "'\nError: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Builds MQL command to add Attributes to business type.
     *
     * @param context No function
     * @param attributesToBeAdded List of Attributes to add
     * @param mqlCommand StringBuilder object used to build MQL command string
     * @throws drApplicationException
     */
    public void addTypeAttributes(
            drContext context,
            ArrayList<String> attributesToBeAdded,
            StringBuilder mqlCommand
    ) throws drApplicationException {
        if (attributesToBeAdded != null && attributesToBeAdded.size() > 0) {
            mqlCommand.append("escape modify type \"");
            mqlCommand.append(escape(this.getName()));
            mqlCommand.append("\" ");
            for (String attribute : attributesToBeAdded) {
                // indexOf finds the first equal entry. A duplicate name later in the list also
                // matches index 0 and writes "add attribute" a second time, not ", ".
                if (attributesToBeAdded.indexOf(attribute) == 0) {
                    mqlCommand.append("add attribute \"");
                } else {
                    mqlCommand.append(", \"");
                }
                mqlCommand.append(escape(attribute));
                mqlCommand.append("\"");
            }
        }
    }

    /**
     * Removes Attributes from business type in database. Uses drContext. Calls
     * removeInMemoryTypeAttribute to update any corresponding Attribute lists
     * associated with business type.
     *
     * @param context
     * @param typeAttributeRemovalList List of Attributes to remove
     * @throws drApplicationException
     */
    public void removeTypeAttribute(
            drContext context,
            ArrayList<String> typeAttributeRemovalList
    ) throws drApplicationException {

        // A single command removes every listed attribute. Memory is updated only after that
        // command succeeds.
        if (typeAttributeRemovalList != null && typeAttributeRemovalList.size() > 0) {
            StringBuilder mqlCommand = new StringBuilder();
            mqlCommand.append("escape modify type \"");
            mqlCommand.append(escape(this.getName()));
            mqlCommand.append("\" ");
            for (String attribute : typeAttributeRemovalList) {
                mqlCommand.append(" remove attribute \"");
                mqlCommand.append(escape(attribute));
                mqlCommand.append("\" ");
            }
            try {
                context.getResultFromMQLCommand(mqlCommand.toString());
                // This runs only when the combined command did not throw.
                for (String attribute : typeAttributeRemovalList) {
                    removeInMemoryTypeAttribute(attribute);
                }
            } catch (drApplicationException ex) {
                throw new drApplicationException("Unable to remove attribute from type: "
                        + getName() + "'\nError: " + ex.getMessage(), ex);
            } catch (MatrixException ex) {
                throw new drApplicationException("Unable to remove attribute from type: "
                        + getName() + "'\nError: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Builds MQL command to remove Attributes from business type.
     *
     * @param context No function
     * @param typeAttributeRemovalList List of Attributes to remove
     * @param mqlCommand StringBuilder object used to build MQL command string
     * @throws drApplicationException
     */
    public void removeTypeAttribute(
            drContext context,
            ArrayList<String> typeAttributeRemovalList,
            StringBuilder mqlCommand
    ) throws drApplicationException {

        if (typeAttributeRemovalList != null && typeAttributeRemovalList.size() > 0) {
            mqlCommand.append("escape modify type \"");
            mqlCommand.append(escape(this.getName()));
            mqlCommand.append("\" ");
            for (String attribute : typeAttributeRemovalList) {
                mqlCommand.append(" remove attribute \"");
                mqlCommand.append(escape(attribute));
                mqlCommand.append("\" ");
            }
        }
    }

    /**
     * Removes Attribute from business type in database. Uses drContext. Calls
     * removeInMemoryTypeAttribute to update any corresponding Attribute lists
     * associated with business type.
     *
     * @param context
     * @param attributeName Attribute name to remove
     * @throws drApplicationException
     */
    public void removeTypeAttribute(
            drContext context,
            String attributeName
    ) throws drApplicationException {
        StringBuilder mqlCommand = new StringBuilder();
        removeTypeAttribute(context, attributeName, mqlCommand);
        try {
            context.getResultFromMQLCommand(mqlCommand.toString());
            removeInMemoryTypeAttribute(attributeName);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to remove attribute from type: "
                    + getName() + "\nError: " + ex.getMessage(), ex);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to remove attribute from type: "
                    + getName() + "\nError: " + ex.getMessage(), ex);
        }

    }

    /**
     * Builds MQL command to remove Attribute from business type
     *
     * @param context No function
     * @param attributeName Attribute name to remove
     * @param mqlCommand StringBuilder object used to build MQL command string
     * @throws drApplicationException
     */
    public void removeTypeAttribute(
            drContext context,
            String attributeName,
            StringBuilder mqlCommand
    ) throws drApplicationException {
        mqlCommand.append("escape modify type \"");
        mqlCommand.append(escape(this.getName()));
        mqlCommand.append("\" remove attribute \"");
        mqlCommand.append(escape(attributeName));
        mqlCommand.append("\"");
    }

    /**
     * Updates list of Attribute names for business type with list of Attributes to add
     *
     * @param attributesToBeAdded List of Attributes to add
     */
    private void updateInMemoryAddTypeAttributes(
            ArrayList<String> attributesToBeAdded
    ) {
        for (String attributeName : attributesToBeAdded) {
            // Skips names already held, so a repeated add leaves only one entry per name in
            // memory.
            if (!getAttributes().contains(attributeName)) {
                getAttributes().add(attributeName);
            }
        }
    }

    /**
     * Updates list of Attribute names for business type with list of Attributes to remove
     *
     * @param attribute Attribute name to remove
     */
    private void removeInMemoryTypeAttribute(
            String attribute
    ) {
        // List.remove(Object) removes only the first matching entry.
        if (this.hasAttribute(attribute)) {
            getAttributes().remove(attribute);
        }
    }

    /**
     * Clones business type object
     *
     * @return New business type object with copied values
     */
    public drTypeAdminObject cloneType() {
        // The attribute, trigger, index and property lists are not carried over. The clone holds
        // only the basic values and the name.
        return new drTypeAdminObject(this.description, this.parent, this.hidden, this._abstract, this.getName());
    }

    /**
     * Modifies business type object in database. Uses drContext. Calls
     * checkModifyBasics build MQL command and updateInMemoryTypeBasics update in
     * memory business type object.
     *
     * @param context
     * @param typeAdminObject Source business type object
     * @throws drApplicationException
     */
    public void modifyBasics(
            drContext context,
            drTypeAdminObject typeAdminObject
    ) throws drApplicationException {

        StringBuilder mqlCommand = new StringBuilder();
        // The command runs, and the in-memory values are updated, only when at least one basic
        // value differs.
        boolean modified = checkModifyBasics(mqlCommand, typeAdminObject);
        if (modified) {
            try {
                context.getResultFromMQLCommand(mqlCommand.toString());
                // Memory is updated only after the database command succeeds, so a failure leaves
                // this object unchanged.
                updateInMemoryTypeBasics(typeAdminObject);
            } catch (drApplicationException ex) {
                {
                    throw new drApplicationException("Unable to add type '"
                            + getName() + "'\nError: " + ex.getMessage(), ex);
                }
            } catch (MatrixException ex) {
                {
                    throw new drApplicationException(
                            "Unable to add type '" + getName() + "'\nError: " + ex.getMessage(), ex);
                }
            }

        }
    }

    /**
     * Checks and builds MQL command to update business type object
     *
     * @param mqlCommand StringBuilder object used to build MQL command string
     * @param typeAdminObject Source business type object checked against current business type object
     * @return Returns true if need to apply modification based on changes to object
     */
    public boolean checkModifyBasics(
            StringBuilder mqlCommand, drTypeAdminObject typeAdminObject
    ) {
        //CHECK EACH Basic OBJECT VALUE AND SET MODIFIED FLAG SO WE CAN APPLY UPDATES TO THE SYSTEM
        boolean modified = false;
        // The modify command is named from the source object, not this one, and is built even when
        // nothing differs. Callers must check the returned flag before running it.
        mqlCommand.append("escape modify type \"");
        mqlCommand.append(escape(typeAdminObject.getName()));
        mqlCommand.append("\" ");

        if (!this.getDescription().equals(typeAdminObject.getDescription())) {
            mqlCommand.append(" description \"");
            mqlCommand.append(escape(typeAdminObject.getDescription()));
            mqlCommand.append("\" ");
            modified = true;
        }
        // An empty parent in the source is written as "remove derived". Any other parent is
        // written as a new "derived" value.
        if (!this.getParent().equals(typeAdminObject.getParent())) {
            if (typeAdminObject.getParent().isEmpty()) {
                mqlCommand.append(" remove derived ");
            } else {
                mqlCommand.append(" derived \"");
                mqlCommand.append(escape(typeAdminObject.getParent()));
                mqlCommand.append("\" ");
            }
            modified = true;
        }
        if (typeAdminObject.isAbstract() != this.isAbstract()) {
            mqlCommand.append(" abstract ");
            mqlCommand.append(Boolean.toString(typeAdminObject.isAbstract()));
            modified = true;
        }
        if (this.isHidden() != typeAdminObject.isHidden()) {
            if (typeAdminObject.isHidden()) {
                mqlCommand.append(" hidden ");
            } else {
                mqlCommand.append(" !hidden ");
            }
            modified = true;
        }
        return modified;
    }

    /**
     * Sets business type object values to given source business type object
     *
     * @param typeAdminObject Source business type object
     */
    private void updateInMemoryTypeBasics(
            drTypeAdminObject typeAdminObject
    ) {
        this.setDescription(typeAdminObject.getDescription());
        this.setParent(typeAdminObject.getParent());
        this.setAbstract(typeAdminObject.isAbstract());
        this.setHidden(typeAdminObject.isHidden());
    }

    /**
     * Saves Nucleus Index (Configuration Modeler) Index Type object for business
     * type through the given drConfigModeler. Calls addTypeFieldGroups to save
     * Nucleus Index (Configuration Modeler) Index Type Field Group objects.
     *
     * @param context No function
     * @param configModeler drConfigModeler object
     * @throws drApplicationException
     */
    public void saveIndexValues(
            drContext context,
            drConfigModeler configModeler
    ) throws drApplicationException {
        ArrayList<String> indexFieldGroups = this.getIndexFieldGroups();
        // The list returned by the getter is changed in place, so "basic" is removed from this
        // object's stored field groups as well. It is then always written first, so a stored list
        // of [basic, x] becomes "basic,x" and never "basic,basic,x".
        if (indexFieldGroups.contains("basic")) {
            indexFieldGroups.remove("basic");
        }
        StringBuilder fieldGroupsBuilder = new StringBuilder();
        fieldGroupsBuilder.append("basic");
        for (String indexFieldGroup : indexFieldGroups) {
            fieldGroupsBuilder.append(",");
            fieldGroupsBuilder.append(indexFieldGroup);
        }
        String fieldGroups = fieldGroupsBuilder.toString();
        if (configModeler.isTypeExist(this.getName())) {
            configModeler.setTypeIncludes(this.getName(), fieldGroups);
        } else {
            configModeler.addType(this.getName(), fieldGroups);
        }
        // The field groups are registered after the type's include string is saved, and "basic" is
        // never passed here because it was removed above.
        this.addTypeFieldGroups(configModeler, indexFieldGroups);
    }

    /**
     * Adds Nucleus Index (Configuration Modeler) Field Groups that do not exist yet
     * through the given drConfigModeler.
     *
     * @param configModeler drConfigModeler object
     * @param indexFieldGroups List of Field Group objects to save
     * @throws drApplicationException
     */
    private void addTypeFieldGroups(drConfigModeler configModeler, ArrayList<String> indexFieldGroups)
            throws drApplicationException {
        for (String indexFieldGroup : indexFieldGroups) {
            // Only groups for which the modeler returns null are added, so groups that already
            // exist are left unchanged.
            if (null == configModeler.getTypeFieldGroupExist(indexFieldGroup)) {
                configModeler.addTypeFieldGroup(indexFieldGroup);
            }
        }
    }
}
