/*
 * Mirrors a web form definition held in a Matrix database as an in-memory object: it loads the
 * form through MQL print commands and writes changes back as MQL modify commands. Retrieval reads
 * the form-level attributes first. It then fetches the field names and builds a field object for
 * each one, with its expression, user list and settings. Most change operations come as a pair:
 * one overload appends MQL text to a caller's StringBuilder, and the other runs that text through
 * the context and then updates the in-memory field list to match. Modify commands address a field
 * by its database number, which a separate print query fetches on every call. A static flag,
 * shared by all instances, decides whether properties are loaded during retrieval.
 */
package com.valrevex.drv6tools.common.admin;

import com.valrevex.drv6tools.common.drAdminTypesEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import matrix.db.Form;
import matrix.db.FormList;
import matrix.util.MatrixException;

import org.apache.log4j.Logger;

public class drWebFormAdminObject extends drAdminObject {

    /**
     * One logger shared by every instance and by the static retrieval helpers; it records
     * retrieval progress at debug level and size mismatches at error level.
     */
    public static final Logger log = Logger.getLogger(drWebFormAdminObject.class);
    /**
     * May hold null after construction or a setter call; getDescription turns null into an empty
     * string and stores it, so checkModifyBasics never calls equals on a null from this object.
     */
    private String description;
    /**
     * Same null rule as description: getTypeObject stores an empty string in place of null.
     * checkModifyBasics relies on that when it checks isEmpty to choose between setting and
     * deleting the type.
     */
    private String typeObject;
    private boolean hidden;
    /**
     * Left null by the constructor and created on first use by getFields. Every other member goes
     * through getFields, so none of them sees null.
     */
    private drFieldAdminObjects fields;
    /**
     * Static, so one value applies to every instance and every retrieval in the JVM.
     * retrieve(context, Form) reads it to decide whether to make the extra property query, so set
     * it before retrieving.
     */
    private static boolean includeProperty;

    /**
     * Sets only the name and the three form attributes. The field list stays null until getFields
     * creates it, and retrieve sets the symbolic name and properties afterwards.
     */
    public drWebFormAdminObject(String description, String typeObject, boolean hidden, String name) {
        super(name);
        this.description = description;
        this.typeObject = typeObject;
        this.hidden = hidden;
    }

    /**
     * Returns an empty string instead of null and stores that replacement. After the first call
     * the field is no longer null, even if the constructor received null.
     */
    public String getDescription() {
        if (description == null) {
            description = "";
        }
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Same lazy replacement as getDescription, so the comparisons in checkModifyBasics can call
     * equals and isEmpty on the result directly.
     */
    public String getTypeObject() {
        if (typeObject == null) {
            typeObject = "";
        }
        return typeObject;
    }

    public void setTypeObject(String typeObject) {
        this.typeObject = typeObject;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Reads the static flag that controls property loading for all forms retrieved after it is
     * set.
     */
    public static boolean isIncludeProperty() {
        return includeProperty;
    }

    public static void setIncludeProperty(boolean includeProperty) {
        drWebFormAdminObject.includeProperty = includeProperty;
    }

    /**
     * Scans the in-memory list by index and returns the first field whose name matches exactly, or
     * null when none matches. It gives the same result as getField(String).
     */
    public drFieldAdminObject getFieldbyName(String name) {
        for (int i = 0; i < getFields().size(); i++) {
            drFieldAdminObject field = getFields().get(i);
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Positional access into the in-memory field list. Positions follow load order, which is the
     * order in which the database listed the field names.
     */
    public drFieldAdminObject getField(int index) {
        return this.getFields().get(index);
    }

    /**
     * Returns the first in-memory field with an exactly equal name, or null. Several change
     * methods use it to find the current state before they compare.
     */
    public drFieldAdminObject getField(String name) {
        for (drFieldAdminObject field : getFields()) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Changes only the in-memory list; nothing is written to the database. addField(context,
     * field) is the variant that issues MQL.
     */
    public void addField(drFieldAdminObject field) {
        this.getFields().add(field);
    }

    /**
     * Creates an empty field list on first access so callers can add to it or iterate it without a
     * null check.
     */
    public drFieldAdminObjects getFields() {
        if (fields == null) {
            fields = new drFieldAdminObjects();
        }
        return fields;
    }

    /**
     * Stores the caller's list object itself, so later changes through either reference show up in
     * both. cloneWebFormBasics depends on this sharing.
     */
    public void setFields(drFieldAdminObjects fields) {
        this.fields = fields;
    }

    /**
     * Runs "print form ... select field dump |" and splits the single result on the pipe. Each
     * element is one field name, in the order the database returns them. The form name is placed
     * between quotes without passing through escape.
     */
    private static ArrayList<String> getFieldNames(String name, drContext context) throws drApplicationException, MatrixException {
        ArrayList<String> fieldNames = new ArrayList<String>();
        fieldNames = context.getResultFromMQLCommandAsList("print form \"" + name + "\" select field dump |", "\\|", false);
        return fieldNames;
    }

    /**
     * Uses two queries for one field, one for setting names and one for setting values, and pairs
     * them by position. Names are split on a pipe and values on "#SPLIT#", so a pipe inside a
     * value stays inside that value.
     */
    public static ArrayList<drSetting> retrieveFieldSettings(String fieldName, String formName, drContext context) throws drApplicationException, MatrixException {
        log.debug("loading settings for " + fieldName + " in webform " + formName);
        ArrayList<drSetting> settings = new ArrayList<drSetting>();
        ArrayList<String> listOfSettingNames = context.getResultFromMQLCommandAsList("print form \"" + formName + "\" select field[" + fieldName + "].setting dump |", "\\|", false);
        ArrayList<String> listOfSettingValues = context.getResultFromMQLCommandAsList("print form \"" + formName + "\" select field[" + fieldName + "].setting[].value dump '#SPLIT#'", "#SPLIT#", false);
        log.debug("got settings from db for " + fieldName + "in webform " + formName);
        // Pairs are built only when both lists have the same length. For example, 3 names and 3
        // values give 3 drSetting objects. If the lengths differ, the method logs an error and
        // returns an empty list rather than a partial one.
        if (listOfSettingNames.size() == listOfSettingValues.size()) {
            for (int i = 0; i < listOfSettingNames.size(); i++) {
                String value = listOfSettingValues.get(i);
                String name = listOfSettingNames.get(i);
                settings.add(new drSetting(name, value));
            }
        } else {
            log.error("settings names and settings values sizes do not match in field " + fieldName + "for form " + formName);
        }
        log.debug("returning settings for " + fieldName + "in webform " + formName);
        return settings;
    }

    /**
     * Lists the users attached to one field of the named form, split on the pipe. The empty list
     * created first is replaced by the query result.
     */
    public static ArrayList<String> getUserAccess(String name, String fieldName, drContext context) throws drApplicationException, MatrixException {

        ArrayList<String> users = new ArrayList<String>();
        users = context.getResultFromMQLCommandAsList("print form \"" + name + "\" select field[" + fieldName + "].user dump |", "\\|", false);
        return users;

    }

    /**
     * Loads one named field in a single getSelectables call. Each returned value is a
     * "#ListSplit#"-separated list, which is split into one list per attribute; the lists are then
     * read in parallel by index. The loop returns during its first pass, so the result is built
     * from index 0 of each list. Users and settings are fetched by separate queries.
     */
    public static drFieldAdminObject retrieveFields(drContext context, String name, String fieldName) throws drApplicationException {
        drFieldAdminObjects fields = new drFieldAdminObjects();
        // Nine selectables, each scoped to field[fieldName]. The map returned by getSelectables is
        // keyed by these selectable strings, and the if-chain below depends on that.
        String selectables = "field[" + fieldName + "].name field[" + fieldName + "].description field[" + fieldName + "].href field[" + fieldName + "].alt field[" + fieldName + "].range field[" + fieldName + "].update  field[" + fieldName + "].expression field[" + fieldName + "].expressiontype field[" + fieldName + "].label";
        HashMap<String, String> fieldMap = com.valrevex.drv6tools.common.admin.drAdminObject.getSelectables(context, name, "form", selectables);
        ArrayList<String> nameList = new ArrayList<String>();
        ArrayList<String> descriptionList = new ArrayList<String>();
        ArrayList<String> altList = new ArrayList<String>();
        ArrayList<String> rangeList = new ArrayList<String>();
        ArrayList<String> updateList = new ArrayList<String>();
        ArrayList<String> hrefList = new ArrayList<String>();
        ArrayList<String> expressionList = new ArrayList<String>();
        ArrayList<String> expressionTypeList = new ArrayList<String>();
        ArrayList<String> labelList = new ArrayList<String>();
        // HashMap iteration order is not fixed. That does not matter here, because each key is
        // routed to its own list whatever order the keys arrive in.
        for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
            String fieldEntry = entry.getKey();
            String value = entry.getValue();

            // pad each separator so empty entries are kept by split
            value = value.replaceAll("#ListSplit#", "#ListSplit# ");

            // The ".expressiontype" test must come before ".expression": the key
            // "field[x].expressiontype" also contains ".expression" and would otherwise be added
            // to the expression list.
            if (fieldEntry.contains(".name")) {
                nameList.addAll(Arrays.asList(value.split("#ListSplit#")));
            } else if (fieldEntry.contains(".description")) {
                descriptionList.addAll(Arrays.asList(value.split("#ListSplit#")));
            } else if (fieldEntry.contains(".alt")) {
                altList.addAll(Arrays.asList(value.split("#ListSplit#")));
            } else if (fieldEntry.contains(".range")) {
                rangeList.addAll(Arrays.asList(value.split("#ListSplit#")));
            } else if (fieldEntry.contains(".update")) {
                updateList.addAll(Arrays.asList(value.split("#ListSplit#")));
            } else if (fieldEntry.contains(".href")) {
                hrefList.addAll(Arrays.asList(value.split("#ListSplit#")));
            } else if (fieldEntry.contains(".expressiontype")) {
                expressionTypeList.addAll(Arrays.asList(value.split("#ListSplit#")));
            } else if (fieldEntry.contains(".expression")) {
                expressionList.addAll(Arrays.asList(value.split("#ListSplit#")));
            } else if (fieldEntry.contains(".label")) {
                labelList.addAll(Arrays.asList(value.split("#ListSplit#")));
            }
        }

        // Example of the padding and trim: the value "a#ListSplit##ListSplit#" becomes
        // "a#ListSplit# #ListSplit# " and splits into "a", " " and " ". Trimming gives "a", "" and
        // "". Without the added spaces, String.split would drop the trailing empty entries, and
        // the index lookups on the other lists could fail.
        for (int i = 0; i < nameList.size(); i++) {
            // The expression argument is passed as null here and set on the next lines from the
            // expression, expression type and label lists at the same index.
            drFieldAdminObject fieldAdminObject = new drFieldAdminObject(nameList.get(i).trim(), descriptionList.get(i).trim(), null, hrefList.get(i).trim(), altList.get(i).trim(), rangeList.get(i).trim(), updateList.get(i).trim());

            drExpressionAdminObject expressionAdminObject = new drExpressionAdminObject(expressionList.get(i).trim(), expressionTypeList.get(i).trim(), true, labelList.get(i).trim());
            fieldAdminObject.setExpression(expressionAdminObject);
            // The user and setting helpers declare MatrixException, while this method declares
            // only drApplicationException, so the error is rewrapped with its message kept.
            try {

                fieldAdminObject.setUserAccess(getUserAccess(name, fieldName, context));
                fieldAdminObject.setSettings(retrieveFieldSettings(fieldName, name, context));
                return fieldAdminObject;
            } catch (MatrixException ex) {
                throw new drApplicationException(ex.getMessage(), ex);
            }

        }
        // Reached only when nameList is empty. retrieve(context, Form) skips null results, so such
        // a field is simply left out of the form.
        return null;
    }

    /**
     * Opens the named Form on the context's session, builds the object through retrieve(context,
     * Form), and closes the form once that call returns.
     */
    public static drWebFormAdminObject retrieve(drContext context, String name) throws MatrixException, drApplicationException {
        Form form = new Form(name);
        form.open(context.context);
        drWebFormAdminObject webForm = retrieve(context, form);
        form.close(context.context);
        return webForm;
    }

    /**
     * Uses only the Form's name; all data comes from MQL queries. The steps are: the three form
     * attributes, then the field names, then one retrieveFields call per name, then the symbolic
     * name, and finally the properties if the static flag is set.
     */
    public static drWebFormAdminObject retrieve(drContext context, Form dbForm) throws MatrixException, drApplicationException {
        String selectables[] = {"hidden", "description", "type"};
        String name = dbForm.getName();
        HashMap<String, String> results = drAdminObject.selectMqlCommandWithResults(context, "form", name, selectables, "#SPLIT#");
        // Boolean.parseBoolean gives false for null or for any text other than "true" in any
        // letter case. A missing "hidden" result therefore reads as not hidden.
        boolean hidden = Boolean.parseBoolean(results.get("hidden"));
        String description = results.get("description");
        String typeObject = results.get("type");
        ArrayList<String> fieldNames = getFieldNames(name, context);
        drFieldAdminObjects fields = new drFieldAdminObjects();

        drWebFormAdminObject webForm = new drWebFormAdminObject(description, typeObject, hidden, name);

        // Each field costs several round trips: the selectables query, the user query and the two
        // setting queries. The time to load a form grows with its field count.
        for (int i = 0; i < fieldNames.size(); i++) {
            drFieldAdminObject retrievedField = retrieveFields(context, name, fieldNames.get(i));
            if (retrievedField != null) {
                webForm.getFields().add(retrievedField);
            }

        }
        // A failed lookup is logged and ignored. If nothing was found, the fallback is "form_"
        // plus the name with all whitespace removed; for example, "Part Details" becomes
        // "form_PartDetails".
        String symbolicName = "";
        try {
            symbolicName = context.getSymbolicNameForName(name, drAdminTypesEnum.form);
        } catch (Exception ex) {
            log.error("mql failed to find symbolic name");
        }
        if (symbolicName.equals("")) {
            symbolicName = "form_" + name;
            symbolicName = symbolicName.replaceAll("\\s", "");
        }
        webForm.setSymbolicName(symbolicName);
        // Properties are loaded only when the static includeProperty flag is true; otherwise the
        // property values are left as the base class set them.
        if (includeProperty) {
            ArrayList<drPropertyAdminObject> propertyValues = drAdminObject.getPropertyValues(context, "form", name, "#SPLIT#");
            webForm.setPropertyValues(propertyValues);
        }
        return webForm;
    }

    /**
     * Loads every form returned by Form.getFormList, one at a time, through retrieve(context,
     * Form). An exception on any form ends the whole call with no partial list returned.
     */
    public static ArrayList<drWebFormAdminObject> retrieve(drContext context) throws MatrixException, drApplicationException {
        ArrayList<drWebFormAdminObject> webFormList = new ArrayList<>();

        FormList fList = Form.getFormList(context.context, true, false, true);
        for (Form dbForm : fList) {
            drWebFormAdminObject webForm = retrieve(context, dbForm);
            webFormList.add(webForm);
        }
        return webFormList;
    }

    /**
     * Builds one "add form ... web" command. Description and type are added only when non-null and
     * non-empty. For example, name "F", an empty description, type "Part" and hidden true give:
     * escape add form "F" web  type "Part"  hidden. The returned object is built from the
     * arguments, not read back from the database.
     */
    public static drWebFormAdminObject addWebForm(drContext context, String name, String description, String typeObjectName, boolean hidden) throws drApplicationException {
        StringBuilder mqlCommand = new StringBuilder();

        mqlCommand.append("escape add form \"");
        mqlCommand.append(escape(name));
        mqlCommand.append("\" web ");
        if (description != null && !description.isEmpty()) {
            mqlCommand.append(" description \"");
            mqlCommand.append(escape(description));
            mqlCommand.append("\" ");
        }
        if (typeObjectName != null && !typeObjectName.isEmpty()) {
            mqlCommand.append(" type \"");
            mqlCommand.append(escape(typeObjectName));
            mqlCommand.append("\" ");
        }
        if (hidden) {
            mqlCommand.append(" hidden ");
        }
        // Both exception kinds are rewrapped with the same message, so callers see only
        // drApplicationException with the form name in the text.
        try {
            context.getResultFromMQLCommand(mqlCommand.toString());
            return new drWebFormAdminObject(description, typeObjectName, hidden, name);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to add webform " + name + "\nError: " + ex.getMessage(), ex);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to add webform " + name + "\nError: " + ex.getMessage(), ex);
        }

    }

    /**
     * Reloads the form and each of its fields from the database and compares them with this
     * object. It returns true at the first difference: description, type, hidden, field count,
     * then each field by position. Fields are matched by index, so the same fields in a different
     * order count as modified.
     */
    @Override
    public boolean hasBeenModified(drContext context) throws drApplicationException {
        try {
            log.debug("getting fields from db for form " + getName());
            ArrayList<String> fieldNames = getFieldNames(super.getName(), context);
            // This local list shadows the member of the same name. Below, getFields() gives the
            // in-memory list and "fields" means the database copy.
            drFieldAdminObjects fields = new drFieldAdminObjects();
            // This array is reused below: inside the loop it is replaced by eight field
            // selectables for each field name.
            String selectables[] = {"hidden", "description", "type"};
            log.debug("getting webform from db to comapre with adminObject " + getName());
            HashMap<String, String> results = drAdminObject.selectMqlCommandWithResults(context, "form", super.getName(), selectables, "#SPLIT#");
            log.debug("got from db, getting fields");
            String description = results.get("description");
            String typeObject = results.get("type");
            boolean hidden = Boolean.parseBoolean(results.get("hidden"));
            // Each database field costs three queries (its selectables, its users and its
            // settings) before any comparison is made, so even a clean form pays for the full
            // load.
            for (int i = 0; i < fieldNames.size(); i++) {
                String fieldName = fieldNames.get(i);
                log.debug("getting field parameters from db " + fieldName + "for form " + getName());
                selectables = new String[8];
                selectables[0] = "field[" + fieldName + "].description";
                selectables[1] = "field[" + fieldName + "].href";
                selectables[2] = "field[" + fieldName + "].alt";
                selectables[3] = "field[" + fieldName + "].range";
                selectables[4] = "field[" + fieldName + "].update";
                selectables[5] = "field[" + fieldName + "].expression";
                selectables[6] = "field[" + fieldName + "].expressiontype";
                selectables[7] = "field[" + fieldName + "].label";
                // The form-level result map is overwritten here. That is fine because description,
                // type and hidden were already copied into locals above.
                results = selectMqlCommandWithResults(context, "form", super.getName(), selectables, "#SPLIT#");
                log.debug("feilds got");
                String fdescription = results.get("field[" + fieldName + "].description");
                String href = results.get("field[" + fieldName + "].href");
                String alt = results.get("field[" + fieldName + "].alt");
                String rangeHref = results.get("field[" + fieldName + "].range");
                String updateURL = results.get("field[" + fieldName + "].update");
                String expressionString = results.get("field[" + fieldName + "].expression");
                String appliesTo = results.get("field[" + fieldName + "].expressiontype");
                String customLabel = results.get("field[" + fieldName + "].label");

                // Values come from direct selectable keys, not from "#ListSplit#" lists as in
                // retrieveFields, so no trimming or padding is applied to them.
                drExpressionAdminObject expression = new drExpressionAdminObject(expressionString, appliesTo, true, customLabel);
                drFieldAdminObject field = new drFieldAdminObject(fieldName, fdescription, expression, href, alt, rangeHref, updateURL);
                fields.add(field);
                ArrayList<String> userAccess = getUserAccess(super.getName(), fieldName, context);
                ArrayList<drSetting> settings = retrieveFieldSettings(fieldName, super.getName(), context);
                field.setUserAccess(userAccess);
                field.setSettings(settings);

            }
            //check if webForm has been modified
            if (getDescription() != null && description != null && !description.equals(getDescription())) {
                return true;
            }
            if (getTypeObject() != null && typeObject != null && !getTypeObject().equals(typeObject)) {
                return true;
            }
            if (isHidden() != hidden) {
                return true;
            }

            //check if any of the fields have been modified
            if (getFields().size() != fields.size()) {
                return true;
            }
            for (int i = 0; i < fields.size(); i++) {
                drFieldAdminObject currentObj = getFields().get(i);
                drExpressionAdminObject currentExp = currentObj.getExpression();
                drFieldAdminObject databaseObj = fields.get(i);
                drExpressionAdminObject databaseExp = databaseObj.getExpression();
                // Names are compared without a null guard: the in-memory field at each position
                // must have a non-null name.
                if (!currentObj.getName().equals(databaseObj.getName())) {
                    return true;
                }
                // Unlike the href, alt and range checks, this one does not require the database
                // description to be non-null. A null database value with a set in-memory value
                // counts as a change.
                if (currentObj.getDescription() != null && databaseObj != null && !currentObj.getDescription().equals(databaseObj.getDescription())) {
                    return true;
                }
                if (currentObj.getHref() != null && databaseObj.getHref() != null && !currentObj.getHref().equals(databaseObj.getHref())) {
                    return true;
                }
                if (currentObj.getAlt() != null && databaseObj.getAlt() != null && !currentObj.getAlt().equals(databaseObj.getAlt())) {
                    return true;
                }
                if (currentObj.getRangeHref() != null && databaseObj.getRangeHref() != null && !currentObj.getRangeHref().equals(databaseObj.getRangeHref())) {
                    return true;
                }
                // The update URL and the expression parts are each compared.
                if (currentObj.getUpdateURL() != null) {
                    if (databaseObj.getUpdateURL() != null && !currentObj.getUpdateURL().equals(databaseObj.getUpdateURL())) {
                        return true;
                    }
                }
                {
                    if (!currentExp.getAppliesTo().equals(databaseExp.getAppliesTo())) {
                        return true;
                    }
                    if (!currentExp.getCustomLabel().equals(databaseExp.getCustomLabel())) {
                        return true;
                    }
                    if (!currentExp.getExpression().equals(databaseExp.getExpression())) {
                        return true;
                    }
                }
                // User lists and settings are compared by the field object's own methods, which
                // receive the database copy built above.
                if (currentObj.userAccesBeenModified(databaseObj.getUserAccess())) {
                    return true;
                }
                if (currentObj.settingsModified(databaseObj)) {
                    return true;
                }
            }
            return false;
        } catch (drApplicationException ex) {
            throw new drApplicationException("failed to check if webForm " + getName() + " has been modified: " + ex.getMessage(), ex);
        } catch (MatrixException ex) {
            throw new drApplicationException("failed to check if webForm " + getName() + " has been modified: " + ex.getMessage(), ex);
        }

    }

    /**
     * Runs the single remove-setting command, then removes the setting from the in-memory field
     * only after the command succeeds. On failure, memory is left unchanged.
     */
    public void removeWebformFieldSetting(drContext context, drFieldAdminObject fieldAdminObject, drSetting settingAdminObject) throws drApplicationException {
        StringBuilder mqlCommand = new StringBuilder();
        removeWebformFieldSetting(context, fieldAdminObject, settingAdminObject, mqlCommand);
        try {
            context.getResultFromMQLCommand(mqlCommand.toString());
            fieldAdminObject.removeInMemorySetting(settingAdminObject);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to remove setting from webform: " + getName() + " on field: " + fieldAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to remove setting from webform: " + getName() + " on field: " + fieldAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
        }

    }

    /**
     * Appends text such as: escape modify form "F" field modify 3 remove setting "S". No trailing
     * semicolon is added; batching callers such as analyzeModifyWebFormFieldSetting add it. The
     * field number query runs even when only text is being built.
     */
    public void removeWebformFieldSetting(drContext context, drFieldAdminObject fieldAdminObject, drSetting settingAdminObject, StringBuilder mqlCommand) throws drApplicationException {
        String fieldDbNumber = getFieldDbNumber(context, fieldAdminObject);
        mqlCommand.append("escape modify form \"");
        mqlCommand.append(escape(getName()));
        mqlCommand.append("\" field modify ");
        mqlCommand.append(fieldDbNumber);
        mqlCommand.append(" remove setting \"");
        mqlCommand.append(escape(settingAdminObject.getName()));
        mqlCommand.append("\"");
    }

    /**
     * Runs the command only when the builder variant reports a change, and updates the in-memory
     * setting only after a successful run.
     */
    public void addWebformFieldSetting(drContext context, drFieldAdminObject fieldAdminObject, drSetting settingAdminObject) throws drApplicationException {
        StringBuilder mqlCommand = new StringBuilder();
        boolean modify = addWebformFieldSetting(context, fieldAdminObject, settingAdminObject, mqlCommand);
        if (modify) {
            try {
                context.getResultFromMQLCommand(mqlCommand.toString());
                fieldAdminObject.updateInMemorySetting(settingAdminObject);
            } catch (MatrixException ex) {
                throw new drApplicationException("Unable to add setting to webform: " + getName() + " on field: " + fieldAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
            } catch (drApplicationException ex) {
                throw new drApplicationException("Unable to add setting to webform: " + getName() + " on field: " + fieldAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
            }
        }

    }

    /**
     * Returns false and appends nothing when the field already holds a setting of that name with
     * an equal value. A missing setting, or a different value such as "true" versus "false", leads
     * to an "add setting name value" clause.
     */
    public boolean addWebformFieldSetting(drContext context, drFieldAdminObject fieldAdminObject, drSetting settingAdminObject, StringBuilder mqlCommand) throws drApplicationException {
        drSetting currentSettingAdminObject = fieldAdminObject.getSettingByName(settingAdminObject.getName());
        boolean modify = true;
        if (currentSettingAdminObject != null && currentSettingAdminObject.getValue().equals(settingAdminObject.getValue())) {
            modify = false;
        }
        if (modify) {
            String fieldDbNumber = getFieldDbNumber(context, fieldAdminObject);
            mqlCommand.append("escape modify form \"");
            mqlCommand.append(escape(getName()));
            mqlCommand.append("\" field modify ");
            mqlCommand.append(fieldDbNumber);
            mqlCommand.append(" add setting \"");
            mqlCommand.append(escape(settingAdminObject.getName()));
            mqlCommand.append("\" \"");
            mqlCommand.append(escape(settingAdminObject.getValue()));
            mqlCommand.append("\"");
        }
        return modify;
    }

    /**
     * Returns the raw result of the ".number dump |" query and uses it as the field's address in
     * modify commands. The field name inside the brackets passes through escape, like the form
     * name.
     */
    private String getFieldDbNumber(drContext context, drFieldAdminObject fieldAdminObject) throws drApplicationException {
        StringBuilder mqlCommand = new StringBuilder();
        mqlCommand.append("escape print form \"");
        mqlCommand.append(escape(getName()));
        mqlCommand.append("\" select field[");
        mqlCommand.append(escape(fieldAdminObject.getName()));
        mqlCommand.append("].number dump |");
        try {
            return context.getResultFromMQLCommand(mqlCommand.toString());
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to get number for field: " + fieldAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * Replaces a setting by removing it and then adding it again, as two separate commands. If the
     * removal throws, the exception propagates and the add is never tried.
     */
    public void modifyWebFormFieldSetting(drContext context, drFieldAdminObject fieldAdminObject, drSetting settingAdminObject) throws drApplicationException {
        if (checkModifyFormFieldSetting(context, fieldAdminObject, settingAdminObject)) {

            removeWebformFieldSetting(context, fieldAdminObject, settingAdminObject);

            addWebformFieldSetting(context, fieldAdminObject, settingAdminObject);

        }

    }

    /**
     * Appends the remove and add texts, each followed by ";". The add variant returns false only
     * when the current value equals the new one, which checkModifyFormFieldSetting has just ruled
     * out, so both commands are appended.
     */
    public void analyzeModifyWebFormFieldSetting(drContext context, drFieldAdminObject fieldAdminObject, drSetting settingAdminObject, StringBuilder mqlCommand) throws drApplicationException {

        if (checkModifyFormFieldSetting(context, fieldAdminObject, settingAdminObject)) {

            removeWebformFieldSetting(context, fieldAdminObject, settingAdminObject, mqlCommand);
            mqlCommand.append(";");
            if (addWebformFieldSetting(context, fieldAdminObject, settingAdminObject, mqlCommand)) {
                mqlCommand.append(";");
            }

        }

    }

    /**
     * Precondition: the field must already hold a setting with this name, because the lookup
     * result is dereferenced without a null check. The method compares values only and makes no
     * query.
     */
    public boolean checkModifyFormFieldSetting(drContext context, drFieldAdminObject fieldAdminObject, drSetting settingAdminObject) {
        drSetting currentSettingAdminObject = fieldAdminObject.getSettingByName(settingAdminObject.getName());
        if (!currentSettingAdminObject.getValue().equals(settingAdminObject.getValue())) {
            return true;
        }
        return false;
    }

    /**
     * Removes one user from a field with one command, and then from the in-memory list once the
     * command succeeds.
     */
    public void removeWebFormFieldUserAccess(drContext context, drFieldAdminObject fieldAdminObject, String fieldUserAccess) throws drApplicationException {
        StringBuilder mqlCommand = new StringBuilder();
        removeWebFormFieldUserAccess(context, fieldAdminObject, fieldUserAccess, mqlCommand);
        try {
            context.getResultFromMQLCommand(mqlCommand.toString());
            fieldAdminObject.removeInMemoryUserAccess(fieldUserAccess);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to remove setting from webform: " + getName() + " on field: " + fieldAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to remove setting from webform: " + getName() + " on field: " + fieldAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
        }

    }

    /**
     * Appends the text for one "remove user" clause without a trailing semicolon and fetches the
     * field number first.
     */
    public void removeWebFormFieldUserAccess(drContext context, drFieldAdminObject fieldAdminObject, String fieldUserAccess, StringBuilder mqlCommand) throws drApplicationException {

        String fieldDbNumber = getFieldDbNumber(context, fieldAdminObject);
        mqlCommand.append("escape modify form \"");
        mqlCommand.append(escape(getName()));
        mqlCommand.append("\" field modify ");
        mqlCommand.append(fieldDbNumber);
        mqlCommand.append(" remove user \"");
        mqlCommand.append(escape(fieldUserAccess));
        mqlCommand.append("\"");

    }

    /**
     * Does nothing for a null or empty list. Otherwise it runs one command that adds every user,
     * then records the additions in memory.
     */
    public void addWebFormFieldUserAccess(drContext context, drFieldAdminObject fieldAdminObject, ArrayList<String> userAccessToBeAdded) throws drApplicationException {

        if (userAccessToBeAdded != null && userAccessToBeAdded.size() > 0) {
            StringBuilder mqlCommand = new StringBuilder();
            addWebFormFieldUserAccess(context, fieldAdminObject, userAccessToBeAdded, mqlCommand);
            try {
                context.getResultFromMQLCommand(mqlCommand.toString());
                fieldAdminObject.updateInMemoryAddUserAccess(userAccessToBeAdded);
            } catch (drApplicationException ex) {
                throw new drApplicationException("Unable to add format from policy: " + getName() + "'\nError: " + ex.getMessage(), ex);
            } catch (MatrixException ex) {
                throw new drApplicationException("Unable to add format from policy: " + getName() + "'\nError: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Puts all users into one modify command. For example, users "A" and "B" on field 2 give:
     * escape modify form "F" field modify 2  add user "A"  add user "B". No semicolon is appended.
     */
    public void addWebFormFieldUserAccess(drContext context, drFieldAdminObject fieldAdminObject, ArrayList<String> userAccessToBeAdded, StringBuilder mqlCommand) throws drApplicationException {

        if (userAccessToBeAdded != null && userAccessToBeAdded.size() > 0) {
            String fieldDbNumber = getFieldDbNumber(context, fieldAdminObject);
            mqlCommand.append("escape modify form \"");
            mqlCommand.append(escape(getName()));
            mqlCommand.append("\" field modify ");
            mqlCommand.append(fieldDbNumber);
            mqlCommand.append(" ");
            for (String userAccess : userAccessToBeAdded) {
                mqlCommand.append(" add user \"");
                mqlCommand.append(escape(userAccess));
                mqlCommand.append("\" ");
            }
        }

    }

    /**
     * Has no builder overload. It builds and runs one command with a "remove user" clause per
     * entry, then removes each entry from memory after success.
     */
    public void removeWebFormFieldUserAccess(drContext context, drFieldAdminObject fieldAdminObject, ArrayList<String> userAccessRemovalList) throws drApplicationException {
        if (userAccessRemovalList != null && userAccessRemovalList.size() > 0) {
            String fieldDbNumber = getFieldDbNumber(context, fieldAdminObject);
            StringBuilder mqlCommand = new StringBuilder();
            mqlCommand.append("escape modify form \"");
            mqlCommand.append(escape(getName()));
            mqlCommand.append("\" field modify ");
            mqlCommand.append(fieldDbNumber);
            mqlCommand.append(" ");
            for (String userAccess : userAccessRemovalList) {
                mqlCommand.append(" remove user \"");
                mqlCommand.append(escape(userAccess));
                mqlCommand.append("\" ");
            }
            try {
                context.getResultFromMQLCommand(mqlCommand.toString());
                for (String userAccess : userAccessRemovalList) {
                    fieldAdminObject.removeInMemoryUserAccess(userAccess);
                }

            } catch (drApplicationException ex) {
                throw new drApplicationException("Unable to add format from policy: " + getName() + "'\nError: " + ex.getMessage(), ex);
            } catch (MatrixException ex) {
                throw new drApplicationException("Unable to add format from policy: " + getName() + "'\nError: " + ex.getMessage(), ex);
            }
        }

    }

    /**
     * Appends the same text as the executing list variant, followed by ";", and runs nothing. An
     * empty or null list appends nothing and makes no number query.
     */
    public void analyzeRemoveWebFormFieldUserAccess(drContext context, drFieldAdminObject fieldAdminObject, ArrayList<String> userAccessRemovalList, StringBuilder mqlCommand) throws drApplicationException {
        if (userAccessRemovalList != null && userAccessRemovalList.size() > 0) {
            String fieldDbNumber = getFieldDbNumber(context, fieldAdminObject);

            mqlCommand.append("escape modify form \"");
            mqlCommand.append(escape(getName()));
            mqlCommand.append("\" field modify ");
            mqlCommand.append(fieldDbNumber);
            mqlCommand.append(" ");
            for (String userAccess : userAccessRemovalList) {
                mqlCommand.append(" remove user \"");
                mqlCommand.append(escape(userAccess));
                mqlCommand.append("\" ");
            }
            mqlCommand.append(";");
        }

    }

    /**
     * Runs the expression change only when checkModifyFieldExpression reports a difference, and
     * copies the new expression into the field's memory after a successful run.
     */
    public void modifyFieldExpression(drContext context, drWebFormAdminObject adminWebFormObject, drFieldAdminObject fieldAdminObject, drExpressionAdminObject expressionAdminObject) throws drApplicationException {
        StringBuilder mqlCommand = new StringBuilder();
        boolean modified = checkModifyFieldExpression(fieldAdminObject, context, expressionAdminObject, mqlCommand);
        if (modified) {
            try {
                context.getResultFromMQLCommand(mqlCommand.toString());
                fieldAdminObject.updateInMemoryExpression(expressionAdminObject);
            } catch (MatrixException ex) {
                throw new drApplicationException("Unable to add expression to webform: " + getName() + " on field: " + fieldAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
            } catch (drApplicationException ex) {
                throw new drApplicationException("Unable to add expression to webform: " + getName() + " on field: " + fieldAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
            }
        }

    }

    /**
     * Two flags work separately here. "modified" is the return value and records any difference.
     * "isChanged" decides whether the built clauses are appended to the caller's builder with a
     * ";". The field number is queried before any comparison, so each call makes that query.
     */
    public boolean checkModifyFieldExpression(drFieldAdminObject fieldAdminObject, drContext context, drExpressionAdminObject expressionAdminObject, StringBuilder mqlCommand) throws drApplicationException {
        boolean isChanged = false;
        StringBuilder tempQuery = new StringBuilder();
        drExpressionAdminObject currentExpressionAdminObject = fieldAdminObject.getExpression();
        String fieldDbNumber = getFieldDbNumber(context, fieldAdminObject);
        boolean modified = false;

        // Validation happens only when both expressions exist. A non-empty applies-to value other
        // than "businessobject" or "relationship" throws before anything is compared.
        if (currentExpressionAdminObject != null && expressionAdminObject != null) {
            String appliesTo = expressionAdminObject.getAppliesTo();
            if (appliesTo != null && !appliesTo.isEmpty() && (!appliesTo.equals("businessobject") && !appliesTo.equals("relationship"))) {
                throw new drApplicationException("Unable to add expression to webform: " + getName() + " on field: " + fieldAdminObject.getName() + "\nError: AppliesTo:" + expressionAdminObject.getAppliesTo() + " is not relationship or business object!");
            }
            // Comparisons run against the current expression, so a null applies-to in the new
            // expression also counts as modified.
            if (!currentExpressionAdminObject.getAppliesTo().equals(appliesTo)) {

                modified = true;
            }
            if (!expressionAdminObject.getExpression().equals(currentExpressionAdminObject.getExpression())) {

                modified = true;
            }
            if (!expressionAdminObject.getCustomLabel().equals(currentExpressionAdminObject.getCustomLabel())) {
                modified = true;
            }

        } else if (expressionAdminObject != null) {
            modified = true;
        }

        if (expressionAdminObject != null && modified) {

            tempQuery.append("escape modify form \"");
            tempQuery.append(escape(getName()));
            tempQuery.append("\" field modify ");
            tempQuery.append(fieldDbNumber);
            tempQuery.append(" ");
            // Both branches append the same clause, and only when applies-to is non-empty. For
            // example, "businessobject" with "attribute[X]" gives: businessobject "attribute[X]".
            // An empty expression with "relationship" gives: relationship "". An empty applies-to
            // leaves out the expression clause.
            if (expressionAdminObject.getExpression().isEmpty()) {
                if (!expressionAdminObject.getAppliesTo().isEmpty()) {
                    tempQuery.append(" ");
                    tempQuery.append(expressionAdminObject.getAppliesTo());
                    tempQuery.append(" \"");
                    tempQuery.append(escape(expressionAdminObject.getExpression()));
                    tempQuery.append("\" ");
                    isChanged = true;
                }

            } else if (!expressionAdminObject.getAppliesTo().isEmpty()) {
                tempQuery.append(" ");
                tempQuery.append(expressionAdminObject.getAppliesTo());
                tempQuery.append(" \"");
                tempQuery.append(escape(expressionAdminObject.getExpression()));
                tempQuery.append("\" ");
                isChanged = true;
            }
            // A non-empty label is always written. An empty label is written as label "" only when
            // applies-to is non-empty.
            if (expressionAdminObject.getCustomLabel().isEmpty()) {
                if (!expressionAdminObject.getAppliesTo().isEmpty()) {
                    tempQuery.append(" label \"");
                    tempQuery.append(escape(expressionAdminObject.getCustomLabel()));
                    tempQuery.append("\" ");
                    isChanged = true;
                }
            } else {
                tempQuery.append(" label \"");
                tempQuery.append(escape(expressionAdminObject.getCustomLabel()));
                tempQuery.append("\" ");
                isChanged = true;
            }
        }
        if (isChanged) {
            mqlCommand.append(tempQuery.toString());
            mqlCommand.append(";");
        }

        return modified;

    }

    /**
     * Exact, case-sensitive match against in-memory fields. The argument must not be null because
     * equals is called on it.
     */
    public boolean hasField(String name) {

        for (drFieldAdminObject field : getFields()) {
            if (name.equals(field.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing, and raises no error, when the field is null or not in memory. Otherwise it
     * deletes the field in the database and then removes it from the list.
     */
    public void removeField(drContext context, drFieldAdminObject fieldAdminObject) throws drApplicationException {
        if (fieldAdminObject != null && getField(fieldAdminObject.getName()) != null) {
            StringBuilder mqlCommand = new StringBuilder();
            removeField(context, fieldAdminObject, mqlCommand);
            try {
                context.getResultFromMQLCommand(mqlCommand.toString());
                updateInMemoryRemoveField(fieldAdminObject.getName());
            } catch (MatrixException ex) {
                throw new drApplicationException("Unable to modify webform: " + getName() + " to remove field: " + fieldAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
            } catch (drApplicationException ex) {
                throw new drApplicationException("Unable to modify webform: " + getName() + " to remove field: " + fieldAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
            }

        }

    }

    /**
     * Appends "field delete N;" with the field's database number. It ends with a semicolon, unlike
     * the add-field text.
     */
    public void removeField(drContext context, drFieldAdminObject fieldAdminObject, StringBuilder mqlCommand) throws drApplicationException {
        if (fieldAdminObject != null && getField(fieldAdminObject.getName()) != null) {
            String fieldDbNumber = getFieldDbNumber(context, fieldAdminObject);
            mqlCommand.append("escape modify form \"");
            mqlCommand.append(escape(getName()));
            mqlCommand.append("\" field delete ");
            mqlCommand.append(fieldDbNumber);
            mqlCommand.append(";");
        }

    }

    /**
     * Removes the first in-memory field with this name, found through getField.
     */
    private void updateInMemoryRemoveField(String name) {
        getFields().remove(getField(name));
    }

    /**
     * Runs the command only when at least one of the five basic attributes differs, then copies
     * those attributes into the in-memory field.
     */
    public void modifyFieldBasics(drContext context, drFieldAdminObject fieldAdminObject) throws drApplicationException {
        StringBuilder mqlCommand = new StringBuilder();
        boolean modified = checkModifyFieldBasics(context, fieldAdminObject, mqlCommand);

        try {
            if (modified) {
                context.getResultFromMQLCommand(mqlCommand.toString());
                updateInMemoryFieldBasics(fieldAdminObject);

            }

        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to modify webform: " + getName() + " to modify field: " + fieldAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to modify webform: " + getName() + " to modify field: " + fieldAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
        }

    }

    /**
     * Compares href, alt, range, update URL and description of the in-memory field with the same
     * name against the argument, and writes a clause for each difference. For example, only alt
     * changing to "New" gives: escape modify form "F" field modify 4 alt "New" ;. Precondition:
     * that field exists in memory and its five values are non-null.
     */
    public boolean checkModifyFieldBasics(drContext context, drFieldAdminObject fieldAdminObject, StringBuilder mqlCommand) throws drApplicationException {
        boolean modified = false;
        StringBuilder tempQuery = new StringBuilder();
        String fieldDbNumber = getFieldDbNumber(context, fieldAdminObject);
        drFieldAdminObject currentFieldAdminObject = getField(fieldAdminObject.getName());
        //start query by setting field basics
        tempQuery.append("escape modify form \"");
        tempQuery.append(escape(getName()));
        tempQuery.append("\" field modify ");
        tempQuery.append(fieldDbNumber);
        tempQuery.append(" ");
        if (!currentFieldAdminObject.getHref().equals(fieldAdminObject.getHref())) {

            tempQuery.append("href \"");
            tempQuery.append(escape(fieldAdminObject.getHref()));
            tempQuery.append("\" ");
            modified = true;
        }
        if (!currentFieldAdminObject.getAlt().equals(fieldAdminObject.getAlt())) {
            tempQuery.append("alt \"");
            tempQuery.append(escape(fieldAdminObject.getAlt()));
            tempQuery.append("\" ");
            modified = true;
        }
        if (!currentFieldAdminObject.getRangeHref().equals(fieldAdminObject.getRangeHref())) {
            tempQuery.append("range \"");
            tempQuery.append(escape(fieldAdminObject.getRangeHref()));
            tempQuery.append("\" ");
            modified = true;
        }
        if (!currentFieldAdminObject.getUpdateURL().equals(fieldAdminObject.getUpdateURL())) {
            tempQuery.append("update \"");
            tempQuery.append(escape(fieldAdminObject.getUpdateURL()));
            tempQuery.append("\" ");
            modified = true;
        }
        if (!currentFieldAdminObject.getDescription().equals(fieldAdminObject.getDescription())) {
            tempQuery.append("description \"");
            tempQuery.append(escape(fieldAdminObject.getDescription()));
            tempQuery.append("\" ");
            modified = true;
        }
        // The built text reaches the caller's builder only when something differs, so an unchanged
        // field leaves the builder untouched.
        if (modified) {
            mqlCommand.append(tempQuery.toString());
            mqlCommand.append(";");
        }
        return modified;
    }

    /**
     * Copies only the five basic attributes. The field's expression, users and settings are left
     * as they were.
     */
    private void updateInMemoryFieldBasics(drFieldAdminObject fieldAdminObject) {
        drFieldAdminObject field = getField(fieldAdminObject.getName());
        field.setDescription(fieldAdminObject.getDescription());
        field.setAlt(fieldAdminObject.getAlt());
        field.setHref(fieldAdminObject.getHref());
        field.setRangeHref(fieldAdminObject.getRangeHref());
        field.setUpdateURL(fieldAdminObject.getUpdateURL());

    }

    /**
     * Skips fields already present in memory by name. Otherwise it runs the add command and
     * appends the given object to the list after success.
     */
    public void addField(drContext context, drFieldAdminObject fieldAdminObject) throws drApplicationException {
        if (!hasField(fieldAdminObject.getName())) {
            StringBuilder mqlCommand = new StringBuilder();
            addField(context, fieldAdminObject, mqlCommand);

            try {
                context.getResultFromMQLCommand(mqlCommand.toString());
                updateInMemoryAddField(fieldAdminObject);
            } catch (MatrixException ex) {
                throw new drApplicationException("Unable to modify webform: " + getName() + " to add field: " + fieldAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
            } catch (drApplicationException ex) {
                throw new drApplicationException("Unable to modify webform: " + getName() + " to add field: " + fieldAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
            }
        }

    }

    /**
     * Only the name and the non-empty basic attributes go into the command. The expression, users
     * and settings need their own calls. No trailing semicolon is appended.
     */
    public void addField(drContext context, drFieldAdminObject fieldAdminObject, StringBuilder mqlCommand) throws drApplicationException {
        if (!hasField(fieldAdminObject.getName())) {
            mqlCommand.append("escape modify form \"");
            mqlCommand.append(escape(getName()));
            mqlCommand.append("\" field ");
            mqlCommand.append("name \"");
            mqlCommand.append(escape(fieldAdminObject.getName()));
            mqlCommand.append("\" ");
            if (fieldAdminObject.getHref() != null && !fieldAdminObject.getHref().isEmpty()) {
                mqlCommand.append("href \"");
                mqlCommand.append(escape(fieldAdminObject.getHref()));
                mqlCommand.append("\" ");
            }
            if (fieldAdminObject.getAlt() != null && !fieldAdminObject.getAlt().isEmpty()) {
                mqlCommand.append("alt \"");
                mqlCommand.append(escape(fieldAdminObject.getAlt()));
                mqlCommand.append("\" ");
            }
            if (fieldAdminObject.getRangeHref() != null && !fieldAdminObject.getRangeHref().isEmpty()) {
                mqlCommand.append("range \"");
                mqlCommand.append(escape(fieldAdminObject.getRangeHref()));
                mqlCommand.append("\" ");
            }
            if (fieldAdminObject.getUpdateURL() != null && !fieldAdminObject.getUpdateURL().isEmpty()) {
                mqlCommand.append("update \"");
                mqlCommand.append(escape(fieldAdminObject.getUpdateURL()));
                mqlCommand.append("\" ");
            }
            if (fieldAdminObject.getDescription() != null && !fieldAdminObject.getDescription().isEmpty()) {
                mqlCommand.append("description \"");
                mqlCommand.append(escape(fieldAdminObject.getDescription()));
                mqlCommand.append("\" ");
            }
        }
    }

    private void updateInMemoryAddField(drFieldAdminObject fieldAdminObject) {
        getFields().add(fieldAdminObject);
    }

    /**
     * Copies the raw fields, so null values stay null instead of becoming empty strings. The field
     * list object is shared, not copied, so field changes through either object show in both.
     */
    public drWebFormAdminObject cloneWebFormBasics() {
        drWebFormAdminObject toReturn = new drWebFormAdminObject(this.description, this.typeObject, this.hidden, this.getName());
        toReturn.setFields(this.getFields());
        return toReturn;
    }

    /**
     * Runs the command only when checkModifyBasics reports a change, then copies description, type
     * and hidden into this object.
     */
    public void modifyBasics(drContext context, drWebFormAdminObject webFormAdminObject) throws drApplicationException {

        StringBuilder mqlCommand = new StringBuilder();
        boolean modify = checkModifyBasics(mqlCommand, webFormAdminObject);
        try {
            if (modify) {
                context.getResultFromMQLCommand(mqlCommand.toString());

                updateInMemoryWebFormBasics(webFormAdminObject);
            }
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to modify webform " + getName() + "\nError: " + ex.getMessage(), ex);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to add webform " + getName() + "\nError: " + ex.getMessage(), ex);
        }

    }

    /**
     * Always appends the "modify form" prefix, using the argument's name, even when nothing
     * differs; callers must discard the builder when false comes back. An empty new type with an
     * existing "Part" gives: type  delete "Part". Otherwise the new type is set, and hidden
     * becomes "hidden" or "!hidden".
     */
    public boolean checkModifyBasics(StringBuilder mqlCommand, drWebFormAdminObject webFormAdminObject) {
        boolean modify = false;
        mqlCommand.append("escape modify form \"");
        mqlCommand.append(escape(webFormAdminObject.getName()));
        mqlCommand.append("\" ");
        if (!getDescription().equals(webFormAdminObject.getDescription())) {
            mqlCommand.append(" description \"");
            mqlCommand.append(escape(webFormAdminObject.getDescription()));
            mqlCommand.append("\" ");
            modify = true;
        }
        if (!getTypeObject().equals(webFormAdminObject.getTypeObject())) {
            mqlCommand.append("type ");
            if (webFormAdminObject.getTypeObject().isEmpty() && !getTypeObject().isEmpty()) {
                mqlCommand.append(" delete \"");
                mqlCommand.append(escape(getTypeObject()));
                mqlCommand.append("\" ");
            } else {
                mqlCommand.append("\"");
                mqlCommand.append(escape(webFormAdminObject.getTypeObject()));
                mqlCommand.append("\" ");
            }
            modify = true;
        }

        if (isHidden() != webFormAdminObject.isHidden()) {
            if (webFormAdminObject.isHidden()) {
                mqlCommand.append(" hidden ");
            } else {
                mqlCommand.append(" !hidden ");
            }
            modify = true;
        }

        return modify;
    }

    /**
     * Copies only the three form-level attributes; the field list is not touched.
     */
    private void updateInMemoryWebFormBasics(drWebFormAdminObject webFormAdminObject) {
        setDescription(webFormAdminObject.getDescription());
        setTypeObject(webFormAdminObject.getTypeObject());
        setHidden(webFormAdminObject.isHidden());

    }

    /**
     * Fixed admin type label used by the base class's generic handling.
     */
    @Override
    public String getAdminType() {
        return "webForm";
    }

    /**
     * Instance form of the field-name query for this form's own name, with MatrixException
     * rewrapped.
     */
    public ArrayList<String> getFieldNames(drContext context) throws drApplicationException {
        try {
            return getFieldNames(getName(), context);
        } catch (MatrixException ex) {
            throw new drApplicationException("Problem occured getting column names. Error: " + ex.getMessage(), ex);
        }
    }

    /**
     * Runs the ordering command. The in-memory field list keeps its old order afterwards.
     */
    public void orderColumnItems(drContext context, ArrayList<String> sortedItems) throws drApplicationException {
        StringBuilder mqlCommand = new StringBuilder();
        orderColumnItems(context, sortedItems, mqlCommand);
        try {
            context.getResultFromMQLCommand(mqlCommand.toString());
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to remove userAccess from menu: " + getName() + "'\nError: " + ex.getMessage(), ex);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to remove userAccess from menu: " + getName() + "'\nError: " + ex.getMessage(), ex);
        }

    }

    /**
     * Puts every item into one command with orders starting at 1, in list position. For example,
     * "a" and "b" give: field modify name "a" order 1  field modify name "b" order 2. Here fields
     * are addressed by name, not by number. No semicolon is appended.
     */
    public void orderColumnItems(drContext context, ArrayList<String> sortedItems, StringBuilder mqlCommand) throws drApplicationException {
        mqlCommand.append("escape modify form \"");
        mqlCommand.append(escape(getName()));
        mqlCommand.append("\" ");
        int i = 1;
        for (String item : sortedItems) {
            mqlCommand.append(" field modify name \"");
            mqlCommand.append(escape(item));
            mqlCommand.append("\" order ");
            mqlCommand.append(Integer.toString(i));
            mqlCommand.append(" ");
            i++;
        }
    }
}
