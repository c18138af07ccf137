/*
 * Represents one system table stored in the database behind MQL, with its hidden flag and its
 * ordered columns. Each column carries a description, href, alt, range, update URL, expression,
 * label, user list and settings. The code reads tables with MQL print and list commands, compares
 * an in-memory copy against a fresh read, and builds MQL modify commands to change the stored
 * table. Most changes come in pairs: one overload only appends command text to a caller's
 * StringBuilder, and the other builds that text, runs it through the context, and updates the
 * in-memory columns only after the command returns. Column changes address a column by the number
 * the database reports for its name, printed again before each command is built. A static flag
 * shared by every instance decides whether a retrieve also loads properties.
 */
package com.valrevex.drv6tools.common.admin;

import com.valrevex.drv6tools.common.drAdminTypesEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/**
 * Holds the in-memory state that the check and modify methods compare against. The order of the
 * column list matters, because hasBeenModified compares columns by position.
 */
public class drTableAdminObject extends drAdminObject{
    /**
     * Mirrors the table's hidden flag. It changes in memory through setHidden or after a
     * successful modifyBasics.
     */
    private boolean hidden;
    /**
     * Starts as an empty list. setColumns may replace it with another list or with null, and
     * getColumns turns a null back into a new empty list.
     */
    private drFieldAdminObjects columns = new drFieldAdminObjects();
    /**
     * Static, so a single value is shared by all instances. Only the single-table retrieve reads
     * it, to decide whether properties are fetched.
     */
    private static boolean includeProperty = false;

    /**
     * The new object has no columns and no symbolic name. Columns come from retrieve, setColumns
     * or later column adds.
     */
    public drTableAdminObject(boolean hidden, String name){
        super(name);
        this.hidden = hidden;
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
        drTableAdminObject.includeProperty = includeProperty;
    }

    /**
     * Callers of this getter never receive null, because a null field is swapped for a fresh empty
     * list before it is returned.
     */
    public drFieldAdminObjects getColumns() {
        if(columns == null)
            columns = new drFieldAdminObjects();
        return columns;
    }

    /**
     * Stores the reference as given, so the table and the caller then work on the same list
     * object.
     */
    public void setColumns(drFieldAdminObjects columns) {
        this.columns = columns;
    }

    /**
     * Builds a name on first use when none is set, and stores it so later calls return the same
     * text. This assumes the inherited value is an empty string rather than null when unset.
     */
    @Override
    public String getSymbolicName() {
        if(super.getSymbolicName().isEmpty())
            this.setSymbolicName(buildSymbolicName());
        return super.getSymbolicName();
    }
    /**
     * Splits the name on single spaces, upper-cases the first letter of each word and joins the
     * words after the prefix "table_". For example, "my  item list" splits to ["my", "", "item",
     * "list"]; the empty token left by the double space is skipped, giving "table_MyItemList". The
     * rest of each word keeps its case.
     */
    private String buildSymbolicName(){
        String[] split = this.getName().split(" ");
        StringBuilder symbolicName = new StringBuilder();
        symbolicName.append("table_");
        for(int i =0; i < split.length; i++){
            // Empty tokens come from leading spaces or from two spaces in a row. Skipping them
            // avoids charAt(0) on an empty string.
            if(split[i] == null || split[i].isEmpty())
                continue;
            split[i] = Character.toUpperCase(split[i].charAt(0)) + split[i].substring(1);
            symbolicName.append(split[i]);
        }
        return symbolicName.toString();
    }
    /**
     * Runs one MQL print for a single admin object and returns a map from each selectable to its
     * value. A failing print is reported as a drApplicationException.
     */
    public static HashMap<String, String> selectMqlCommandWithResults(drContext context, String adminType, String adminTypeName, String[] selectables, String dumpChar) throws drApplicationException {
        HashMap toReturn = new HashMap<String, String>();
        MQLCommand mqlCommand = new MQLCommand();
        // For adminType "table", name T and selectables {"hidden"} with dump text "#SPLIT#", the
        // finished command is: print table "T" system select hidden dump "#SPLIT#". The name is
        // placed inside the quotes as given.
        String mqlToExecute = "print " + adminType + " \"" + adminTypeName+ "\" system select ";
        // The selectables are joined by single spaces, with no leading space before the first one.
        for(int i =0; i < selectables.length; i++){
            if(i == 0)
                mqlToExecute += selectables[i];
            else
                mqlToExecute += " " + selectables[i];
        }
        mqlToExecute +=" dump \"" + dumpChar + "\"";
        try {
            String result = "";
            try {
                // A failure the context reports as drApplicationException is rewrapped here with
                // the command text. A MatrixException goes to the outer catch, which adds the same
                // text.
                result = context.getResultFromMQLCommand(mqlToExecute, false);
            } catch (drApplicationException ex) {
                throw new drApplicationException("Problem occured running MQL Statement: " + mqlToExecute + ". Error:" + ex.getMessage(), ex);
            }
            int i =0;
            // Each selectable in turn takes the text before the next delimiter. The first
            // selectable that finds no delimiter takes all remaining text and ends the loop. With
            // result "a#SPLIT#b" and selectables {x, y, z}, x gets "a", y gets "b" and z is never
            // put, so a lookup for z returns null.
            for(i = 0; i < selectables.length; i++){
                int end = result.indexOf(dumpChar);
                if(end > -1){
                    // Values are assumed not to contain the delimiter. If one does, it splits
                    // early and every later selectable shifts by one.
                    String addToMap = result.substring(0, end);
                    String selectable = selectables[i];
                    // The cut uses the delimiter's length, so delimiters of several characters
                    // such as "#SPLIT#" are removed whole.
                    result = result.substring(end+dumpChar.length());
                    toReturn.put(selectable, addToMap);

                    continue;
                }
                // Reached for the last value, which has no delimiter after it. If the output has
                // more delimiters than there are selectables, text after the last one used is
                // dropped.
                String selectable = selectables[i];
                String addToMap = result;
                toReturn.put(selectable, addToMap);
                break;
            }
        } catch (MatrixException ex) {
            throw new drApplicationException("Problem occured running MQL Statement: " + mqlToExecute + ". Error:" + ex.getMessage(), ex);
        }
        return toReturn;
    }

    /**
     * Lists the table's column names in the order the print returns them, splitting the output on
     * "|".
     */
    private static ArrayList<String> getColumnNames(String name, drContext context) throws drApplicationException, MatrixException {
        ArrayList<String> columnNames = new ArrayList<String>();
        columnNames = context.getResultFromMQLCommandAsList("print table \""+ name + "\" system select column dump |", "\\|", false);
        return columnNames;
    }
    /**
     * Reads a column's setting names and setting values with two separate prints and pairs them by
     * index. The values use the "#SPLIT#" delimiter rather than "|", so a value that contains "|"
     * stays whole.
     */
    public static ArrayList<drSetting> getSettingsFromDB(String columnName, String tableName, drContext context) throws drApplicationException, MatrixException{
        ArrayList<drSetting> settings = new ArrayList<drSetting>();
        ArrayList<String> listOfSettingNames = context.getResultFromMQLCommandAsList("print table \""+ tableName + "\" system select column["+ columnName + "].setting dump |", "\\|", false);
        ArrayList<String> listOfSettingValues = context.getResultFromMQLCommandAsList("print table \""+ tableName + "\" system select column["+ columnName + "].setting[].value dump '#SPLIT#'", "#SPLIT#", false);
        // If the two lists differ in length the pairing cannot be trusted, so an empty list is
        // returned. For example, names [A, B] with values [x] give no settings.
        if(listOfSettingNames.size() == listOfSettingValues.size()){
            for(int i = 0; i < listOfSettingNames.size(); i++){
                String value = listOfSettingValues.get(i);
                String name = listOfSettingNames.get(i);
                settings.add(new drSetting(name, value));
            }
        }
        return settings;
    }
    /**
     * Returns the users listed on one column, split on "|".
     */
    public static ArrayList<String> getUserAccess(String name,String columnName, drContext context) throws drApplicationException, MatrixException{
        ArrayList<String> users = new ArrayList();
        users=context.getResultFromMQLCommandAsList("print table \""+ name + "\" system select column["+ columnName + "].user dump |", "\\|", false);
        return users;
    }
    /**
     * Reads every table name from the output of "list table system".
     */
    private static ArrayList<String> getTableNames(drContext context) throws drApplicationException, MatrixException {
        ArrayList<String> tableNames = new ArrayList<String>();
        String result = "";
        result = context.getResultFromMQLCommand("list table system", false);
        int i =0, end;
        // The loop ends on the first line without a trailing newline, which is added whole, or
        // once the result is used up. The counter i counts lines taken. A "" result adds nothing.
        while(!result.isEmpty()){
            end = result.indexOf('\n');
            if(end > -1){
                tableNames.add(result.substring(0, end));
                result = result.substring(end+1);
                i++;
                continue;
            }
            tableNames.add(result);
            break;
        }
        return tableNames;
    }
    /**
     * Builds a full table from the database. The methods in this class issue two prints for the
     * table, then four per column: the eight-selectable print, the user print and the two setting
     * prints. A table with three columns therefore costs 14 prints, plus whatever the
     * symbolic-name and property lookups issue.
     */
    public static drTableAdminObject retrieve(drContext context, String name) throws drApplicationException, MatrixException {
        drFieldAdminObject column;
        String[] selectables=null;
        HashMap<String,String> results=null;
        selectables = new String[]{"hidden"};
        results=selectMqlCommandWithResults( context,  "table",  name, selectables,  "#SPLIT#");
        // Boolean.parseBoolean returns true only for "true", ignoring case. Any other text, or
        // null when the key is missing, reads as not hidden.
        boolean hidden = Boolean.parseBoolean(results.get("hidden"));
        ArrayList<String> columnNames=getColumnNames(name, context);
        drFieldAdminObjects columns = new drFieldAdminObjects();
        drExpressionAdminObject expression=null;
        for(int i=0; i<columnNames.size();i++){
            String columnName=columnNames.get(i);
            // The parser stores each value under the exact selectable string. The keys read below
            // must therefore be spelled character for character as they are in this array.
            selectables = new String[]{"column["+columnName+"].description", "column["+columnName+"].href", "column["+columnName+"].alt", "column["+columnName+"].range", "column["+columnName+"].update", "column["+columnName+"].expression","column["+columnName+"].expressiontype","column["+columnName+"].label"};
            results=selectMqlCommandWithResults( context,  "table",  name, selectables,  "#SPLIT#");
            String fdescription =results.get("column["+columnName+"].description");
            String href =results.get("column["+columnName+"].href");       
            String alt  =results.get("column["+columnName+"].alt");
            String rangeHref =results.get("column["+columnName+"].range");
            String updateURL =results.get("column["+columnName+"].update");  
            String expressionString= results.get("column["+columnName+"].expression");
            String appliesTo = results.get("column["+columnName+"].expressiontype");
            String customLabel = results.get("column["+columnName+"].label");
            // A new expression object is built for every column, including columns whose
            // expression text comes back empty.
            expression= new drExpressionAdminObject(expressionString, appliesTo, true, customLabel);
            column=new drFieldAdminObject(columnName, fdescription, expression, href, alt, rangeHref, updateURL);
            ArrayList<String> userAccess=getUserAccess(name, columnName, context);
            ArrayList<drSetting> settings=getSettingsFromDB(columnName, name, context);
            column.setSettings(settings);
            column.setUserAccess(userAccess);
            columns.add(column);
        }
        // The columns are attached only after all of them were read, so a failing print leaves no
        // partly filled table.
        drTableAdminObject table=new drTableAdminObject( hidden, name);
        table.setColumns(columns);
        // A symbolic name already registered for the table takes priority. If none exists,
        // getSymbolicName builds one from the name, for example "table_MyItemList", and that is
        // stored instead.
        String symbolicName = context.getSymbolicNameForName(name, drAdminTypesEnum.table);
        if(symbolicName == null || symbolicName.isEmpty())
            symbolicName = table.getSymbolicName();
        table.setSymbolicName(symbolicName);
        // Properties are fetched only while the shared static flag is on. Otherwise the returned
        // table has no property values set here.
        if (includeProperty) {
            ArrayList<drPropertyAdminObject> propertyValues = drAdminObject.getPropertyValues(context, "table", name, "#SPLIT#");
            table.setPropertyValues(propertyValues);
        }
        return table;
    }

    /**
     * Calls the single-table retrieve once for each listed name, so the total cost is the
     * per-table print count summed over all tables.
     */
    public static ArrayList<drTableAdminObject> retrieve(drContext context) throws drApplicationException, MatrixException {
        ArrayList<drTableAdminObject> tableList= new ArrayList<drTableAdminObject>();
        ArrayList<String> tableNames=getTableNames(context);
        for(int z=0; z<tableNames.size();z++){
            String name=tableNames.get(z);
            drTableAdminObject table= retrieve(context, name );
            tableList.add(table);
        }
        return tableList;
    }
        /**
         * Lists system tables filtered by the given name. Any non-empty output, even whitespace,
         * counts as existing; only exactly "" reports false.
         */
        public static boolean doesTableObjectExist(drContext context, String adminObjectName) throws drApplicationException, MatrixException{
            String result=null;
            result = context.getResultFromMQLCommand("list table system \"" + adminObjectName + "\"", false);
            if (result.equals("")){
                return false;
            }
            return true;
        }
    /**
     * Produces a command of the form: escape add table "T" system hidden. The word hidden is
     * present only when the flag is set. The returned object has no columns and no stored symbolic
     * name.
     */
    public static drTableAdminObject addTable(drContext context, String name, boolean hidden) throws drApplicationException {
        StringBuilder mqlCommand = new StringBuilder();
        mqlCommand.append("escape add table \"");
        mqlCommand.append(escape(name));
        mqlCommand.append("\" system ");
        if(hidden){
            mqlCommand.append(" hidden ");
        }
        try {
            // The new object is created only after the command succeeds. Both catch branches wrap
            // the failure in the same message with the table name.
            context.getResultFromMQLCommand(mqlCommand.toString());
            return new drTableAdminObject(hidden, name);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to add Table " + name + "\nError: " + ex.getMessage(), ex);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to add Table " + name + "\nError: " + ex.getMessage(), ex);
        }
    }

    @Override
    public void saveSymbolicName(drContext context, String symbolicName, String adminType) throws drApplicationException {
        // A null or empty argument falls back to the stored name, or to one built from the table
        // name.
        if (symbolicName == null || symbolicName.isEmpty()) {
            symbolicName = getSymbolicName();
        }
        String currentSymbolicName = context.getSymbolicNameForName(getName(), drAdminTypesEnum.fromString(adminType));
        if (currentSymbolicName == null || currentSymbolicName.isEmpty()) {
            // In this branch any existing owner of the symbolic name blocks the save, including a
            // different object that has the same name.
            String currentTypeForSymbolicName = context.getNameFromSymbolicName(symbolicName);
            if (currentTypeForSymbolicName != null && !currentTypeForSymbolicName.isEmpty()) {
                throw new drApplicationException("Symbolic name " + symbolicName + " is already used on " + adminType + " " + currentTypeForSymbolicName);
            }
            try {
                // The pattern writes the day name, month, day, time, zone and year using the
                // default locale and time zone.
                DateFormat dateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy");
                String date = dateFormat.format(new Date());
                String command = "escape modify table \"" + escape(getName()) + "\" system add property \"installed date\" value \"" + escape(date) + "\";";
                // The commands run one by one. If a later one fails, the properties already
                // written stay in place and the exception skips the final in-memory update.
                context.getResultFromMQLCommand(command, false);
                command = "escape modify table \"" + escape(getName()) + "\" system add property \"installer\" value \"" + escape(install) + "\";";
                context.getResultFromMQLCommand(command, false);
                command = "escape modify table \"" + escape(getName()) + "\" system add property \"original name\" value \"" + escape(getName()) + "\";";
                context.getResultFromMQLCommand(command, false);
                command = "escape modify table \"" + escape(getName()) + "\" system add property \"version\" value \"" + escape(version) + "\"; ";
                context.getResultFromMQLCommand(command, false);
                // Registers the symbolic name as a property on the mapping program, pointing to
                // this table.
                command = "modify program eServiceSchemaVariableMapping.tcl add property " + escape(symbolicName) + " to table \"" + escape(getName()) + "\" system;";
                context.getResultFromMQLCommand(command, false);
            } catch (MatrixException ex) {
                throw new drApplicationException("Problem occured adding symbolic name " + symbolicName + ".\n Error: " + ex.getMessage(), ex);
            }
        } else if (!currentSymbolicName.equals(symbolicName)) {
            try {
                // Here an owner whose name equals this table's name, ignoring case, is accepted. A
                // name already held by another object throws, and because only MatrixException is
                // caught, that exception passes out unchanged.
                String currentTypeForSymbolicName = context.getNameFromSymbolicName(symbolicName);
                if (currentTypeForSymbolicName != null && !currentTypeForSymbolicName.isEmpty() && !currentTypeForSymbolicName.equalsIgnoreCase(getName())) {
                    throw new drApplicationException("Symbolic name " + symbolicName + " is already used on " + adminType + " " + currentTypeForSymbolicName);
                }
                // The old registration is removed before the new one is added. If the add fails,
                // the table is left with no registered symbolic name.
                String command = "escape modify program eServiceSchemaVariableMapping.tcl remove property " + escape(currentSymbolicName) + " to " + adminType + " \"" + escape(getName()) + "\" system;";
                context.getResultFromMQLCommand(command, false);
                command = "escape modify program eServiceSchemaVariableMapping.tcl add property " + escape(symbolicName) + " to " + adminType + " \"" + escape(getName()) + "\" system;";
                context.getResultFromMQLCommand(command, false);
            } catch (MatrixException ex) {
                throw new drApplicationException("Problem occured updating existing symbolic name " + currentSymbolicName + " to " + symbolicName + ".\n Error: " + ex.getMessage(), ex);
            }
        }
        setSymbolicName(symbolicName);
    }

    @Override
    public boolean hasBeenModified(drContext context) throws drApplicationException {
        try {
            ArrayList<String> columnNames = getColumnNames(super.getName(), context);
            drFieldAdminObjects columns = new drFieldAdminObjects();
            String[] selectables = null;
            HashMap<String, String> results = null;
            selectables = new String[]{"hidden"};
            results = selectMqlCommandWithResults(context, "table", super.getName(), selectables, "#SPLIT#");
            boolean hidden = Boolean.parseBoolean(results.get("hidden"));
            for (int i = 0; i < columnNames.size(); i++) {
                String columnName = columnNames.get(i);
                selectables = new String[]{"column[" + columnName + "].description", "column[" + columnName + "].href", "column[" + columnName + "].alt", "column[" + columnName + "].range", "column[" + columnName + "].update", "column[" + columnName + "].expression", "column[" + columnName + "].expressiontype", "column[" + columnName + "].label"};
                results = selectMqlCommandWithResults(context, "table", super.getName(), selectables, "#SPLIT#");
                String fdescription = results.get("column[" + columnName + "].description");
                String href = results.get("column[" + columnName + "].href");
                String alt = results.get("column[" + columnName + "].alt");
                String rangeHref = results.get("column[" + columnName + "].range");
                String updateURL = results.get("column[" + columnName + "].update");
                String expressionString = results.get("column[" + columnName + "].expression");
                String appliesTo = results.get("column[" + columnName + "].expressiontype");
                String customLabel = results.get("column[" + columnName + "].label");
                drExpressionAdminObject expression = new drExpressionAdminObject(expressionString, appliesTo, true, customLabel);
                drFieldAdminObject column = new drFieldAdminObject(columnName, fdescription, expression, href, alt, rangeHref, updateURL);
                columns.add(column);
                ArrayList<String> userAccess = getUserAccess(super.getName(), columnName, context);
                ArrayList<drSetting> settings = getSettingsFromDB(columnName, super.getName(), context);
                column.setUserAccess(userAccess);
                column.setSettings(settings);
            }
            // Check hidden
            if (this.isHidden() != hidden) return true;

            // Compares against the field itself, not through getColumns.
            if (this.columns.size() != columns.size()) return true;
            // Check Columns
            for (int i = 0; i < columns.size(); i++) {
                drFieldAdminObject currentObj = this.getColumns().get(i);
                drExpressionAdminObject currentExp = currentObj.getExpression();
                drFieldAdminObject databaseObj = columns.get(i);
                drExpressionAdminObject databaseExp = databaseObj.getExpression();

                // Names are compared exactly, so a change in case counts as a difference.
                if (!currentObj.getName().equals(databaseObj.getName())) return true;
                // Description, href, alt, range, update and the expression are each compared.
                if(currentObj.getDescription() != null){
                    if (databaseObj != null && !currentObj.getDescription().equals(databaseObj.getDescription()))
                        return true;
                }
                if(currentObj.getHref() != null){
                    if (databaseObj.getHref() != null && !currentObj.getHref().equals(databaseObj.getHref()))
                        return true;
                }
                if(currentObj.getAlt() != null){
                    if (databaseObj.getAlt() != null && !currentObj.getAlt().equals(databaseObj.getAlt()))
                        return true;
                }
                if(currentObj.getRangeHref() != null){
                    if (databaseObj.getRangeHref() != null && !currentObj.getRangeHref().equals(databaseObj.getRangeHref()))
                        return true;
                }
                if(currentObj.getUpdateURL() != null){
                    if (databaseObj.getUpdateURL() != null && !currentObj.getUpdateURL().equals(databaseObj.getUpdateURL()))
                        return true;
                }
                {
                    // Expression fields are compared strictly, with no null skipping or trimming.
                    // The in-memory expression and its three strings must therefore be non-null.
                    if (!currentExp.getAppliesTo().equals(databaseExp.getAppliesTo())) return true;
                    if (!currentExp.getCustomLabel().equals(databaseExp.getCustomLabel())) return true;
                    if (!currentExp.getExpression().equals(databaseExp.getExpression())) return true;
                }
                // User lists and settings are compared by the column objects themselves.
                if (currentObj.userAccesBeenModified(databaseObj.getUserAccess())){
                    return true;
                }
                if (currentObj.settingsModified(databaseObj)) {
                    return true;
                }
            }
            return false;
        } catch (drApplicationException ex) {
            throw new drApplicationException("failed to check if table " + getName() + " has been modified: " + ex.getMessage(), ex);
        } catch (MatrixException ex) {
            throw new drApplicationException("failed to check if table " + getName() + " has been modified: " + ex.getMessage(), ex);
        }
    }

    public void removeTableColumnSetting(drContext context, drFieldAdminObject columnAdminObject, drSetting settingAdminObject) throws drApplicationException {
        String columnDbNumber = getColumnDbNumber(context, columnAdminObject);
        StringBuilder mqlCommand = new StringBuilder();
        // Fills the buffer through the builder overload, so the command text is the same as the
        // one analyze mode produces.
        removeTableColumnSetting(context, columnAdminObject, settingAdminObject, mqlCommand);
        try {
            context.getResultFromMQLCommand(mqlCommand.toString());
            // The in-memory setting is dropped only after the database command returns without an
            // exception.
            columnAdminObject.removeInMemorySetting(settingAdminObject);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to remove setting from table: " + getName() + " on column: " + columnAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to remove setting from table: " + getName() + " on column: " + columnAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * Appends, for example: escape modify table "T" system column modify 3 remove setting "Width".
     * No ";" is added, so callers that chain commands add it themselves.
     */
    public void removeTableColumnSetting(drContext context, drFieldAdminObject columnAdminObject, drSetting settingAdminObject, StringBuilder mqlCommand) throws drApplicationException {
        String columnDbNumber = getColumnDbNumber(context, columnAdminObject);
        mqlCommand.append("escape modify table \"");
        mqlCommand.append(escape(this.getName()));
        mqlCommand.append("\" system column modify ");
        mqlCommand.append(columnDbNumber);
        mqlCommand.append(" remove setting \"");
        mqlCommand.append(escape(settingAdminObject.getName()));
        mqlCommand.append("\"");
    }

    public void addTableColumnSetting(drContext context, drFieldAdminObject columnAdminObject, drSetting settingAdminObject) throws drApplicationException {
        StringBuilder mqlCommand = new StringBuilder();
        // The builder reports whether the setting needs writing. Nothing runs, and memory is
        // untouched, when the value is unchanged.
        boolean modify = addTableColumnSetting(context, columnAdminObject, settingAdminObject, mqlCommand);
        if (modify) {
            try {
                context.getResultFromMQLCommand(mqlCommand.toString());
                columnAdminObject.updateInMemorySetting(settingAdminObject);
            } catch (MatrixException ex) {
                throw new drApplicationException("Unable to add setting to table: " + getName() + " on column: " + columnAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
            } catch (drApplicationException ex) {
                throw new drApplicationException("Unable to add setting to table: " + getName() + " on column: " + columnAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Asks for a write when the column has no setting with that name, or has one with a different
     * value. With current Width=100, a new Width=100 returns false and appends nothing. A new
     * Width=120 appends: escape modify table "T" system column modify 3 add setting "Width" "120".
     */
    public boolean addTableColumnSetting(drContext context, drFieldAdminObject columnAdminObject, drSetting settingAdminObject, StringBuilder mqlCommand) throws drApplicationException {

        drSetting currentSettingAdminObject = columnAdminObject.getSettingByName(settingAdminObject.getName());
        boolean modify = true;
        // The current value must be non-null when a setting of that name exists, because equals is
        // called on it.
        if (currentSettingAdminObject != null) {
            if (!currentSettingAdminObject.getValue().equals(settingAdminObject.getValue())) {
                modify = true;
            } else {
                modify = false;
            }
        }
        if (modify) {
            // The column number is printed only when a command will actually be built.
            String columnDbNumber = getColumnDbNumber(context, columnAdminObject);
            mqlCommand.append("escape modify table \"");
            mqlCommand.append(escape(this.getName()));
            mqlCommand.append("\" system column modify ");
            mqlCommand.append(columnDbNumber);

            mqlCommand.append(" add setting \"");
            mqlCommand.append(escape(settingAdminObject.getName()));
            mqlCommand.append("\" \"");
            mqlCommand.append(escape(settingAdminObject.getValue()));
            mqlCommand.append("\"");
        }
        return modify;
    }

    /**
     * Prints the column's number for its name and returns the raw output. That output is inserted
     * as is into the modify commands that follow. A MatrixException is rewrapped here, and a
     * drApplicationException from the context passes through.
     */
    private String getColumnDbNumber(drContext context, drFieldAdminObject columnAdminObject) throws drApplicationException {
        StringBuilder mqlCommand = new StringBuilder();
        mqlCommand.append("escape print table \"");
        mqlCommand.append(escape(this.getName()));
        mqlCommand.append("\" system select column[");
        mqlCommand.append(escape(columnAdminObject.getName()));
        mqlCommand.append("].number dump |");
        try {
            return context.getResultFromMQLCommand(mqlCommand.toString());
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to get number for column: " + columnAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * Runs only when the value differs. The remove executes first and drops the setting from
     * memory, so the add that follows finds no current setting and always writes the new value. If
     * the remove throws, the add never runs.
     */
    public void modifyTableColumnSetting(drContext context, drFieldAdminObject columnAdminObject, drSetting settingAdminObject) throws drApplicationException {
        if (checkModifyTableColumnSetting(context, columnAdminObject, settingAdminObject)) {
            this.removeTableColumnSetting(context, columnAdminObject, settingAdminObject);
            this.addTableColumnSetting(context, columnAdminObject, settingAdminObject);
        }
    }

    /**
     * In analyze mode memory is not changed, so the add's check still sees the old, different
     * value and appends its command. The result is, for example: ...remove setting "W";escape
     * modify table "T" system column modify 3 add setting "W" "120";
     */
    public void analyzeModifyTableColumnSetting(drContext context, drFieldAdminObject columnAdminObject, drSetting settingAdminObject, StringBuilder mqlCommand) throws drApplicationException {
        if (checkModifyTableColumnSetting(context, columnAdminObject, settingAdminObject)) {
            this.removeTableColumnSetting(context, columnAdminObject, settingAdminObject, mqlCommand);
            mqlCommand.append(";");
            if (this.addTableColumnSetting(context, columnAdminObject, settingAdminObject, mqlCommand))
                mqlCommand.append(";");
        }
    }

    /**
     * Expects the column to already hold a setting with the given name; a missing one would be
     * dereferenced. A value equal to the current one returns false.
     */
    public boolean checkModifyTableColumnSetting(drContext context, drFieldAdminObject columnAdminObject, drSetting settingAdminObject) {
        drSetting currentSettingAdminObject = columnAdminObject.getSettingByName(settingAdminObject.getName());
        if (!currentSettingAdminObject.getValue().equals(settingAdminObject.getValue())) {
            return true;
        }
        return false;
    }

    /**
     * Wraps the single user in a one-element list and reuses the list-based remove.
     */
    public void removeTableColumnUserAccess(drContext context, drFieldAdminObject columnAdminObject, String columnUserAccess) throws drApplicationException {
        ArrayList<String> userAccessRemovalList = new ArrayList<String>();
        userAccessRemovalList.add(columnUserAccess);
        removeTableColumnUserAccess(context, columnAdminObject, userAccessRemovalList);
    }

    /**
     * Builds the same command as the list-based builder for one user, without running it.
     */
    public void analyzeRemoveTableColumnUserAccess(drContext context, drFieldAdminObject columnAdminObject, String columnUserAccess, StringBuilder mqlCommand) throws drApplicationException {
        ArrayList<String> userAccessRemovalList = new ArrayList<String>();
        userAccessRemovalList.add(columnUserAccess);
        removeTableColumnUserAccess(context, columnAdminObject, userAccessRemovalList, mqlCommand);

    }

    /**
     * A null or empty list does nothing. Memory gains the users only after the command succeeds.
     */
    public void addTableColumnUserAccess(drContext context, drFieldAdminObject columnAdminObject, ArrayList<String> userAccessToBeAdded) throws drApplicationException {
        if (userAccessToBeAdded != null && userAccessToBeAdded.size() > 0) {
            StringBuilder mqlCommand = new StringBuilder();
            addTableColumnUserAccess(context, columnAdminObject, userAccessToBeAdded, mqlCommand);
            try {
                context.getResultFromMQLCommand(mqlCommand.toString());
                columnAdminObject.updateInMemoryAddUserAccess(userAccessToBeAdded);
            } catch (drApplicationException ex) {
                throw new drApplicationException("Unable to add tableat from policy: " + getName() + "'\nError: " + ex.getMessage(), ex);
            } catch (MatrixException ex) {
                throw new drApplicationException("Unable to add tableat from policy: " + getName() + "'\nError: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Puts all users into one command for the column. For users [A, B] it appends: escape modify
     * table "T" system column modify 3  add user "A"  add user "B" ; including the terminating
     * ";".
     */
    public void addTableColumnUserAccess(drContext context, drFieldAdminObject columnAdminObject, ArrayList<String> userAccessToBeAdded, StringBuilder mqlCommand) throws drApplicationException {
        if (userAccessToBeAdded != null && userAccessToBeAdded.size() > 0) {
            String columnDbNumber = getColumnDbNumber(context, columnAdminObject);
            mqlCommand.append("escape modify table \"");
            mqlCommand.append(escape(this.getName()));
            mqlCommand.append("\" system column modify ");
            mqlCommand.append(columnDbNumber);
            mqlCommand.append(" ");
            for (String userAccess : userAccessToBeAdded) {
                mqlCommand.append(" add user \"");
                mqlCommand.append(escape(userAccess));
                mqlCommand.append("\" ");
            }
            mqlCommand.append(";");
        }
    }

    /**
     * A null or empty list does nothing. Each user is removed from memory only after the whole
     * command returns.
     */
    public void removeTableColumnUserAccess(drContext context, drFieldAdminObject columnAdminObject, ArrayList<String> userAccessRemovalList) throws drApplicationException {
        if (userAccessRemovalList != null && userAccessRemovalList.size() > 0) {
            StringBuilder mqlCommand = new StringBuilder();
            removeTableColumnUserAccess(context, columnAdminObject, userAccessRemovalList, mqlCommand);
            try {
                context.getResultFromMQLCommand(mqlCommand.toString());
                for (String userAccess : userAccessRemovalList) {
                    columnAdminObject.removeInMemoryUserAccess(userAccess);
                }
            } catch (drApplicationException ex) {
                throw new drApplicationException("Unable to add tableat from policy: " + getName() + "'\nError: " + ex.getMessage(), ex);
            } catch (MatrixException ex) {
                throw new drApplicationException("Unable to add tableat from policy: " + getName() + "'\nError: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Mirrors the add builder, writing one "remove user" clause per entry and ending with ";".
     */
    public void removeTableColumnUserAccess(drContext context, drFieldAdminObject columnAdminObject, ArrayList<String> userAccessRemovalList, StringBuilder mqlCommand) throws drApplicationException {
        if (userAccessRemovalList != null && userAccessRemovalList.size() > 0) {
            String columnDbNumber = getColumnDbNumber(context, columnAdminObject);
            mqlCommand.append("escape modify table \"");
            mqlCommand.append(escape(this.getName()));
            mqlCommand.append("\" system column modify ");
            mqlCommand.append(columnDbNumber);
            mqlCommand.append(" ");
            for (String userAccess : userAccessRemovalList) {
                mqlCommand.append(" remove user \"");
                mqlCommand.append(escape(userAccess));
                mqlCommand.append("\" ");
            }
            mqlCommand.append(";");
        }
    }

    public void modifyTableColumnExpression(drContext context, drTableAdminObject adminTableObject, drFieldAdminObject columnAdminObject, drExpressionAdminObject expressionAdminObject) throws drApplicationException {
        StringBuilder mqlCommand = new StringBuilder();
        // The check both decides whether anything changed and fills the buffer. The command runs,
        // and memory is updated, only when it reports a change.
        boolean modified = checkModifyTableColumnExpression(context, columnAdminObject, expressionAdminObject, mqlCommand);
        if (modified) {
            try {
                context.getResultFromMQLCommand(mqlCommand.toString());
                columnAdminObject.updateInMemoryExpression(expressionAdminObject);
            } catch (MatrixException ex) {
                throw new drApplicationException("Unable to add expression to table: " + getName() + " on column: " + columnAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
            } catch (drApplicationException ex) {
                throw new drApplicationException("Unable to add expression to table: " + getName() + " on column: " + columnAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Compares the new expression with the column's current one and, when anything differs,
     * appends one modify command. The column number is printed before the comparison, so every
     * call issues that print even when nothing changes.
     */
    public boolean checkModifyTableColumnExpression(drContext context, drFieldAdminObject columnAdminObject, drExpressionAdminObject expressionAdminObject, StringBuilder mqlCommand) throws drApplicationException {
        drExpressionAdminObject currentExpressionAdminObject = columnAdminObject.getExpression();
        String columnDbNumber = getColumnDbNumber(context, columnAdminObject);
        boolean modified = false;
        // When both exist, appliesTo is compared after trimming, while the expression and label
        // are compared exactly. A missing current expression with a new one counts as a change. A
        // null new expression never produces a command.
        if (currentExpressionAdminObject != null && expressionAdminObject != null) {
            if(!currentExpressionAdminObject.getAppliesTo().trim().equals(expressionAdminObject.getAppliesTo().trim()))
                modified = true;
            if (!expressionAdminObject.getExpression().equals(currentExpressionAdminObject.getExpression())) {
                modified = true;
            }
            if(!expressionAdminObject.getCustomLabel().equals(currentExpressionAdminObject.getCustomLabel()))
                modified = true;
        } else if (expressionAdminObject != null) {
            modified = true;
        }
        if (expressionAdminObject != null && modified) {
            mqlCommand.append("escape modify table \"");
            mqlCommand.append(escape(this.getName()));
            mqlCommand.append("\" system column modify ");
            mqlCommand.append(columnDbNumber);
            mqlCommand.append(" ");
            // appliesTo is written unquoted, as a keyword of the column clause.
            mqlCommand.append(escape(expressionAdminObject.getAppliesTo()));
            mqlCommand.append(" ");
            // An empty expression is still written as "" when appliesTo is non-empty, and omitted
            // only when both are empty. With appliesTo A, expression E and an empty label, the
            // result is: ...column modify 3 A  "E"  label "" ;
            if(expressionAdminObject.getExpression().isEmpty()){
                if(!expressionAdminObject.getAppliesTo().isEmpty()){
                    mqlCommand.append(" \"");
                    mqlCommand.append(escape(expressionAdminObject.getExpression()));
                    mqlCommand.append("\" ");
                }
            }else{
                mqlCommand.append(" \"");
                mqlCommand.append(escape(expressionAdminObject.getExpression()));
                mqlCommand.append("\" ");
            }
            // The label follows the same rule as the expression: an empty label is written as
            // label "" unless appliesTo is also empty.
            if(expressionAdminObject.getCustomLabel().isEmpty()){
                if(!expressionAdminObject.getAppliesTo().isEmpty()){
                    mqlCommand.append(" label \"");
                    mqlCommand.append(escape(expressionAdminObject.getCustomLabel()));
                    mqlCommand.append("\" ");
                }
            }else{
                mqlCommand.append(" label \"");
                mqlCommand.append(escape(expressionAdminObject.getCustomLabel()));
                mqlCommand.append("\" ");
            }
            mqlCommand.append(";");
        }
        return modified;
    }

    /**
     * Matches names exactly and case-sensitively against the in-memory columns. The name argument
     * must not be null.
     */
    public boolean hasColumn(String name) {
        for (drFieldAdminObject column : this.getColumns()) {
            if (name.equals(column.getName())) {
                return true;
            }
        }
        return false;
    }

    public void removeColumn(drContext context, drFieldAdminObject columnAdminObject) throws drApplicationException {
        // A column the in-memory table does not hold is ignored, with no command and no error.
        if (getColumn(columnAdminObject.getName()) != null) {
            StringBuilder mqlCommand = new StringBuilder();
            removeColumn(context, columnAdminObject, mqlCommand);
            try {
                context.getResultFromMQLCommand(mqlCommand.toString());
                // The column leaves memory only after the delete command succeeds.
                updateInMemoryRemoveColumn(columnAdminObject.getName());
            } catch (MatrixException ex) {
                throw new drApplicationException("Unable to modify table: " + getName() + " to remove column: " + columnAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
            } catch (drApplicationException ex) {
                throw new drApplicationException("Unable to modify table: " + getName() + " to remove column: " + columnAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Deletes by the column's database number, for example: escape modify table "T" system column
     * delete 3; Nothing is appended when the in-memory table lacks the column.
     */
    public void removeColumn(drContext context, drFieldAdminObject columnAdminObject, StringBuilder mqlCommand) throws drApplicationException {
        if (getColumn(columnAdminObject.getName()) != null) {
            String columnDbNumber = getColumnDbNumber(context, columnAdminObject);
            mqlCommand.append("escape modify table \"");
            mqlCommand.append(escape(this.getName()));
            mqlCommand.append("\" system column delete ");
            mqlCommand.append(columnDbNumber);
            mqlCommand.append(";");
        }
    }

    /**
     * Removes the first column whose name matches. Callers check that the column exists before
     * calling.
     */
    private void updateInMemoryRemoveColumn(String name) {
        this.getColumns().remove(getColumn(name));
    }

    /**
     * Runs the built command only when at least one basic field differs. The in-memory column is
     * then updated from the given one.
     */
    public void modifyTableColumnBasics(drContext context, drFieldAdminObject columnAdminObject) throws drApplicationException {
        StringBuilder mqlCommand = new StringBuilder();
        boolean modified = checkModifyTableColumnBasics(context, columnAdminObject, mqlCommand);
        try {
            if (modified) {
                context.getResultFromMQLCommand(mqlCommand.toString());
                updateInMemoryColumnBasics(columnAdminObject);
            }
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to modify table: " + getName() + " to modify column: " + columnAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to modify table: " + getName() + " to modify column: " + columnAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * Requires the column to exist in memory and all five of its fields to be non-null on the
     * in-memory side. The column number is printed even when nothing ends up changing.
     */
    public boolean checkModifyTableColumnBasics(drContext context, drFieldAdminObject columnAdminObject, StringBuilder mqlCommand) throws drApplicationException {
        String columnDbNumber = getColumnDbNumber(context, columnAdminObject);
        drFieldAdminObject currentFieldAdminObject = getColumn(columnAdminObject.getName());
        boolean modified = false;
        // Clauses collect in a temporary buffer so that nothing reaches the caller's buffer when
        // no field differs. For a change to href only, the text is: escape modify table "T" system
        // column modify 3 href "new" with no ";" added.
        StringBuilder tempQuery = new StringBuilder();
        tempQuery.append("escape modify table \"");
        tempQuery.append(escape(this.getName()));
        tempQuery.append("\" system column modify ");
        tempQuery.append(columnDbNumber);
        tempQuery.append(" ");
        // update the simplest aspects of the field like href, alt,range, update, and description
        if (!currentFieldAdminObject.getHref().equals(columnAdminObject.getHref())) {
            tempQuery.append("href \"");
            tempQuery.append(escape(columnAdminObject.getHref()));
            tempQuery.append("\" ");
            modified = true;
        }
        if (!currentFieldAdminObject.getAlt().equals(columnAdminObject.getAlt())) {
            tempQuery.append("alt \"");
            tempQuery.append(escape(columnAdminObject.getAlt()));
            tempQuery.append("\" ");
            modified = true;
        }
        if (!currentFieldAdminObject.getRangeHref().equals(columnAdminObject.getRangeHref())) {
            tempQuery.append("range \"");
            tempQuery.append(escape(columnAdminObject.getRangeHref()));
            tempQuery.append("\" ");
            modified = true;
        }
        if (!currentFieldAdminObject.getUpdateURL().equals(columnAdminObject.getUpdateURL())) {
            tempQuery.append("update \"");
            tempQuery.append(escape(columnAdminObject.getUpdateURL()));
            tempQuery.append("\" ");
            modified = true;
        }
        if (!currentFieldAdminObject.getDescription().equals(columnAdminObject.getDescription())) {
            tempQuery.append("description \"");
            tempQuery.append(escape(columnAdminObject.getDescription()));
            tempQuery.append("\" ");
            modified = true;
        }
        if(modified){
            mqlCommand.append(tempQuery);
        }
        return modified;
    }

    /**
     * Copies the five basic field values onto the in-memory column found by name. The expression,
     * users and settings are left as they were.
     */
    private void updateInMemoryColumnBasics(drFieldAdminObject columnAdminObject) {
        drFieldAdminObject column = getColumn(columnAdminObject.getName());
        column.setDescription(columnAdminObject.getDescription());
        column.setAlt(columnAdminObject.getAlt());
        column.setHref(columnAdminObject.getHref());
        column.setRangeHref(columnAdminObject.getRangeHref());
        column.setUpdateURL(columnAdminObject.getUpdateURL());
    }

    /**
     * A column whose name already exists in memory is skipped silently. Memory gains the column
     * only after the add command succeeds.
     */
    public void addTableColumn(drContext context, drFieldAdminObject columnAdminObject) throws drApplicationException {
        if (!hasColumn(columnAdminObject.getName())) {
            StringBuilder mqlCommand = new StringBuilder();
            addTableColumn(context, columnAdminObject, mqlCommand);
            try {
                context.getResultFromMQLCommand(mqlCommand.toString());
                updateInMemoryAddColumn(columnAdminObject);
            } catch (MatrixException ex) {
                throw new drApplicationException("Unable to modify table: " + getName() + " to add column: " + columnAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
            } catch (drApplicationException ex) {
                throw new drApplicationException("Unable to modify table: " + getName() + " to add column: " + columnAdminObject.getName() + "\nError: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Builds a column-add command that names the column and includes only the fields that are
     * non-null and non-empty. For a column N with only an href H, the text is: escape modify table
     * "T" system column name "N" href "H" ;
     */
    public void addTableColumn(drContext context, drFieldAdminObject columnAdminObject, StringBuilder mqlCommand) throws drApplicationException {
        boolean isChanged = false;
        StringBuilder tempQuery = new StringBuilder();
        if (!hasColumn(columnAdminObject.getName())){
            tempQuery.append("escape modify table \"");
            tempQuery.append(escape(this.getName()));
            tempQuery.append("\" system column name \"");
            tempQuery.append(escape(columnAdminObject.getName()));
            tempQuery.append("\" ");
            if(columnAdminObject.getHref() != null && !columnAdminObject.getHref().isEmpty()){
                tempQuery.append("href \"");
                tempQuery.append(escape(columnAdminObject.getHref()));
                tempQuery.append("\" ");
                isChanged = true;
            }
            if(columnAdminObject.getAlt() != null && !columnAdminObject.getAlt().isEmpty()){
                tempQuery.append("alt \"");
                tempQuery.append(escape(columnAdminObject.getAlt()));
                tempQuery.append("\" ");
                isChanged = true;
            }
            if(columnAdminObject.getRangeHref() != null && !columnAdminObject.getRangeHref().isEmpty()){
                tempQuery.append("range \"");
                tempQuery.append(escape(columnAdminObject.getRangeHref()));
                tempQuery.append("\" ");
                isChanged = true;
            }
            if(columnAdminObject.getUpdateURL() != null && !columnAdminObject.getUpdateURL().isEmpty()){
                tempQuery.append("update \"");
                tempQuery.append(escape(columnAdminObject.getUpdateURL()));
                tempQuery.append("\" ");
                isChanged = true;
            }
            if(columnAdminObject.getDescription() != null && !columnAdminObject.getDescription().isEmpty()){
                tempQuery.append("description \"");
                tempQuery.append(escape(columnAdminObject.getDescription()));
                tempQuery.append("\" ");
                isChanged = true;
            }
            // The flag is forced true, so a new column always produces a command, even when only
            // its name is set.
            isChanged = true;
            if(isChanged){
                tempQuery.append(";");
                mqlCommand.append(tempQuery.toString());
            }
        }
    }

    /**
     * Appends the given object to the in-memory column list.
     */
    private void updateInMemoryAddColumn(drFieldAdminObject columnAdminObject){
        this.getColumns().add(columnAdminObject);
    }

    /**
     * The copy shares this table's column list, because getColumns returns the field and
     * setColumns stores the reference it is given. Column changes through either object show in
     * both. The symbolic name is not copied.
     */
    public drTableAdminObject cloneTableBasics() {
        drTableAdminObject toReturn = new drTableAdminObject(this.isHidden(), this.getName());
        toReturn.setColumns(this.getColumns());
        return toReturn;
    }

    /**
     * Runs the command only when the hidden flag differs, then copies the flag into memory. The
     * second catch's message says add, although this method modifies.
     */
    public void modifyBasics(drContext context, drTableAdminObject tableAdminObject) throws drApplicationException {
          boolean modify = false;
        StringBuilder mqlCommand = new StringBuilder();
        modify = checkModifyBasics(mqlCommand, tableAdminObject);
        try {
            if (modify) {
                context.getResultFromMQLCommand(mqlCommand.toString());
                updateInMemoryTableBasics(tableAdminObject);
            }
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to modify table " + this.getName() + "\nError: " + ex.getMessage(), ex);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to add table " + this.getName() + "\nError: " + ex.getMessage(), ex);
        }
    }
    /**
     * Always appends the prefix, even when nothing changes, so callers must discard the buffer
     * when false comes back. The name comes from the other object. If this table is shown and the
     * other hidden, the text is: escape modify table "T" system  hidden.
     */
    public boolean checkModifyBasics(StringBuilder mqlCommand, drTableAdminObject tableAdminObject){
      boolean modify = false;
      mqlCommand.append("escape modify table \"");
      mqlCommand.append(escape(tableAdminObject.getName()));
      mqlCommand.append("\" system ");
      // hidden
      if (this.isHidden() != tableAdminObject.isHidden()) {
        if (tableAdminObject.isHidden()) {
            mqlCommand.append(" hidden ");
        } else {
            mqlCommand.append(" !hidden ");
        }
        modify = true;
    }
    return modify;
  }    
  /**
   * Copies only the hidden flag, the one field that checkModifyBasics compares.
   */
  private void updateInMemoryTableBasics(drTableAdminObject tableAdminObject){
    this.setHidden(tableAdminObject.isHidden());
  }
    /**
     * Returns the first column whose name matches exactly, or null when none does.
     */
    public drFieldAdminObject getColumn(String columnName) {
        for (drFieldAdminObject column : this.getColumns()) {
            if (column.getName().equals(columnName)) {
                return column;
            }
        }
        return null;
    }

    /**
     * This is the same type word the retrieve and check methods pass to their MQL prints.
     */
    @Override
    public String getAdminType() {
        return "table";
    }

    /**
     * The public form turns a MatrixException into drApplicationException and uses this table's
     * own name.
     */
    public ArrayList<String> getColumnNames(drContext context) throws drApplicationException {
        try {
            return getColumnNames(this.getName(), context);
        } catch (MatrixException ex) {
            throw new drApplicationException("Problem occured getting column names. Error: " + ex.getMessage(), ex);
        }
    }

    /**
     * Applies the new order in the database only; the in-memory column list keeps its old order.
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
     * Numbers the columns from 1 in list order. For ["B", "A"] it appends: escape modify table "T"
     * system  column modify name "B" order 1  column modify name "A" order 2, with no ";". An
     * empty list leaves just the prefix.
     */
    public void orderColumnItems(drContext context, ArrayList<String> sortedItems, StringBuilder mqlCommand) throws drApplicationException {
        mqlCommand.append("escape modify table \"");
        mqlCommand.append(escape(this.getName()));
        mqlCommand.append("\" system ");
        int i =1;
        for (String item : sortedItems) {
            mqlCommand.append(" column modify name \"");
            mqlCommand.append(escape(item));
            mqlCommand.append("\" order ");
            mqlCommand.append(Integer.toString(i));
            mqlCommand.append(" ");
            i++;   
        }
    }
}
