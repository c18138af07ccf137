/*
 * Models one program admin object of a Matrix database as a plain settings holder, and moves it
 * between the database and Java through MQL commands. The retrieve overloads read a program's
 * settings and code with print/select commands and return a snapshot; hasBeenModified re-reads the
 * database the same way and compares it with this object field by field. modifyBasics runs one
 * "escape modify program" command per differing setting right away, while checkModifyBasics only
 * appends the same commands to a caller's buffer; both use the modifyProgram* builders. A static
 * name-keyed cache of Program handles and a static includeProperty flag are shared by every
 * instance. The cache is only reloaded after clearProgramMap empties it, so programs added later
 * are not found by name until then.
 */
package com.valrevex.drv6tools.common.admin;

import com.valrevex.drv6tools.common.drAdminTypesEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.debug.drLogger;

import java.util.ArrayList;
import java.util.HashMap;

import matrix.db.Program;
import matrix.db.ProgramList;
import matrix.util.MatrixException;

import org.apache.log4j.Logger;

public class drProgramAdminObject extends drAdminObject {

    /**
     * Lazily filled by getProgramMap and keyed by program name. Once it holds at least one entry
     * it is never reloaded; only clearProgramMap, which swaps in an empty map, causes the next
     * lookup to fetch the list again.
     */
    private static HashMap<String, Program> programMap = new HashMap<>();
    private String description;
    private String user;
    private boolean immediate;
    private boolean needsBus;
    private boolean downloadable;
    private boolean piped;
    private boolean pooled;
    private boolean hidden;
    private boolean mqlProgram;
    private boolean javaProgram;
    private boolean externalProgram;
    /**
     * Holds the program's code text as read from the database, while codePath names a local file
     * whose content is uploaded by modifyProgramCode.
     */
    private String programCode;
    private String codePath;
    /**
     * Static, so it applies to every retrieve call in the process. When true, retrieve(context,
     * Program) also loads the program's property values.
     */
    private static boolean includeProperty;
    private static final Logger log = drLogger.getLogger(drProgramAdminObject.class);

    /**
     * Stores every argument as given, nulls included; the String getters turn nulls into "" later,
     * on first read.
     */
    public drProgramAdminObject(String description, String user, boolean immediate, boolean needsBus,
            boolean downloadable, boolean piped, boolean pooled, boolean hidden, boolean mqlProgram,
            boolean javaProgram, boolean externalProgram, String programCode, String codePath, String name) {
        super(name);
        this.description = description;
        this.user = user;
        this.immediate = immediate;
        this.needsBus = needsBus;
        this.downloadable = downloadable;
        this.piped = piped;
        this.pooled = pooled;
        this.hidden = hidden;
        this.mqlProgram = mqlProgram;
        this.javaProgram = javaProgram;
        this.externalProgram = externalProgram;
        this.programCode = programCode;
        this.codePath = codePath;
    }

    /**
     * Replaces a null path with "" and keeps it, so callers can use isEmpty and equals without
     * null checks; a null and an empty path therefore behave the same.
     */
    public String getCodePath() {
        if (codePath == null) {
            codePath = "";
        }
        return codePath;
    }

    public void setCodePath(String codePath) {
        this.codePath = codePath;
    }

    public boolean isMqlProgram() {
        return this.mqlProgram;
    }

    public void setMqlProgram(boolean mqlProgram) {
        this.mqlProgram = mqlProgram;
    }

    public boolean isJavaProgram() {
        return this.javaProgram;
    }

    public void setJavaProgram(boolean javaProgram) {
        this.javaProgram = javaProgram;
    }

    public boolean isExternalProgram() {
        return this.externalProgram;
    }

    public void setExternalProgram(boolean externalProgram) {
        this.externalProgram = externalProgram;
    }

    /**
     * Same null-to-empty rule as getCodePath, which makes a null description equal to "" in every
     * comparison in this class.
     */
    public String getDescription() {
        if (this.description == null) {
            this.description = "";
        }
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Null user becomes "" and is stored, so an unset user and an empty one compare equal in
     * hasBeenModified.
     */
    public String getUser() {
        if (this.user == null) {
            this.user = "";
        }
        return this.user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public boolean isImmediate() {
        return this.immediate;
    }

    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }

    public boolean isNeedsBus() {
        return this.needsBus;
    }

    public void setNeedsBus(boolean needsBus) {
        this.needsBus = needsBus;
    }

    public boolean isDownloadable() {
        return this.downloadable;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public boolean isPiped() {
        return this.piped;
    }

    public void setPiped(boolean piped) {
        this.piped = piped;
    }

    public boolean isPooled() {
        return this.pooled;
    }

    public void setPooled(boolean pooled) {
        this.pooled = pooled;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public static boolean isIncludeProperty() {
        return includeProperty;
    }

    public static void setIncludeProperty(boolean includeProperty) {
        drProgramAdminObject.includeProperty = includeProperty;
    }

    /**
     * Null code becomes "", which is what the isEmpty checks in modifyBasics and checkModifyBasics
     * rely on to choose their code branch.
     */
    public String getProgramCode() {
        if (this.programCode == null) {
            this.programCode = "";
        }
        return this.programCode;
    }

    public void setProgramCode(String programCode) {
        this.programCode = programCode;
    }

    /**
     * Fills the cache from Program.getPrograms when it is null or empty, keying each Program by
     * its name; a later program with a repeated name replaces the earlier one. If the database has
     * no programs the map stays empty, so every call fetches the list again.
     */
    private static HashMap<String, Program> getProgramMap(drContext context) throws MatrixException {
        if (programMap == null || programMap.isEmpty()) {
            programMap = new HashMap<>();
            ProgramList pList = Program.getPrograms(context.context, true);
            for (Program dbProgram : pList) {
                programMap.put(dbProgram.getName(), dbProgram);
            }
        }
        return programMap;
    }

    /**
     * Looks the name up in the shared cache, which getProgramMap loads first if it is empty.
     */
    private static Program getProgram(drContext context, String name) throws MatrixException {
        // Returns null when no program with this name is cached; retrieve(context, String) then
        // reports that the program was not found.
        return getProgramMap(context).get(name);

    }

    /**
     * Swaps in a new empty map rather than clearing the old one, so the next getProgramMap call
     * reloads every program from the database.
     */
    public static void clearProgramMap() {
        programMap = new HashMap<>();
    }

    /**
     * Resolves the name through the cache, then builds the snapshot with the Program overload. A
     * missing name raises drApplicationException with a null cause, and a MatrixException is
     * wrapped with its message. A drApplicationException from the Program overload passes through
     * unchanged.
     */
    public static drProgramAdminObject retrieve(drContext context, String name) throws drApplicationException {
        try {
            Program program = getProgram(context, name);
            if (program == null) {
                throw new drApplicationException("unable to get program: " + name + " from database: program not found", null);
            }
            return retrieve(context, program);
        } catch (MatrixException ex) {
            throw new drApplicationException("unable to get program: " + name + " from database " + ex.getMessage(), ex);
        }
    }

    /**
     * Builds a snapshot from several MQL round trips: one multi-select for the basic fields, then
     * separate prints for code, context need, execute mode, downloadable and piped.
     * Boolean.parseBoolean gives false for a missing key or any text other than "true" in any
     * case, so a select that returns nothing leaves the flag false. Pooled is never selected here,
     * so it stays false in the result.
     */
    public static drProgramAdminObject retrieve(drContext context, Program dbProgram)
            throws drApplicationException, MatrixException {
        boolean immediate = false;
        boolean needsBus = false;
        boolean downloadable = false;
        boolean piped = false;
        boolean pooled = false;
        boolean hidden = false;
        boolean mqlProgram = false;
        boolean javaProgram = false;
        boolean externalProgram = false;
        String[] selectables = {"user", "execute", "ismqlprogram", "isjavaprogram", "hidden", "description",
            "downloadable"};
        immediate = false;
        needsBus = false;
        downloadable = false;
        piped = false;
        pooled = false;
        hidden = false;
        mqlProgram = false;
        javaProgram = false;
        externalProgram = false;
        
        // select results.
        String name = dbProgram.getName();
        // The result map is keyed by the selectable names above, and "#SPLIT#" is the separator
        // the helper is given for this select.
        HashMap<String, String> results = drAdminObject.selectMqlCommandWithResults(context, "program", name,
                selectables, "#SPLIT#");
        String user = results.get("user");
        String description = results.get("description");
        hidden = Boolean.parseBoolean(results.get("hidden"));
        mqlProgram = Boolean.parseBoolean(results.get("ismqlprogram"));
        javaProgram = Boolean.parseBoolean(results.get("isjavaprogram"));

        // The code is read by its own streamed print into a StringBuilder instead of through the
        // selectables list.
        StringBuilder programCode = context.getResultFromMQLCommandStreamAsStringBuilder("print program \"" + name + "\" select code dump |");
        // A program counts as external whenever it is neither java nor mql. For example, "false"
        // for both ismqlprogram and isjavaprogram gives externalProgram true.
        if (!javaProgram && !mqlProgram) {
            externalProgram = true;
        } else {
            externalProgram = false;
        }

        if (context.getResultFromMQLCommandAsBoolean("print program \"" + name + "\" select doesneedcontext dump |")) {
            needsBus = true;
        }

        // Only the exact text "immediate" sets the flag; "deferred" or any other value leaves it
        // false.
        if (context.getResultFromMQLCommand("print program \"" + name + "\" select execute dump |").equals("immediate")) {
            immediate = true;
        }

        if (context.getResultFromMQLCommandAsBoolean("print program \"" + name + "\" select downloadable dump |")) {
            downloadable = true;
        }

        if (context.getResultFromMQLCommandAsBoolean("print program \"" + name + "\" select ispipedprogram dump |")) {
            piped = true;
        }

        // A database snapshot has no local file, so codePath is "" and only programCode carries
        // the code.
        drProgramAdminObject drProgram = new drProgramAdminObject(description, user, immediate, needsBus, downloadable, piped, pooled, hidden, mqlProgram, javaProgram, externalProgram, programCode.toString(), "", name);
        // The symbolic name is looked up with a separate call and set after construction, because
        // the constructor does not take it.
        String symbolicName = drAdminObject.fetchSymbolicNameFromDb(context, name, drAdminTypesEnum.program);
        drProgram.setSymbolicName(symbolicName);
        if (includeProperty) {
            ArrayList<drPropertyAdminObject> propertyValues = drAdminObject.getPropertyValues(context, "program",
                    name, "#SPLIT#");
            drProgram.setPropertyValues(propertyValues);
        }
        return drProgram;
    }

    /**
     * Lists programs straight from Program.getPrograms, bypassing and leaving untouched the shared
     * cache. Each program costs several MQL calls, and the first failure aborts the whole list.
     */
    public static ArrayList<drProgramAdminObject> retrieve(drContext context) throws MatrixException, drApplicationException {
        ArrayList<drProgramAdminObject> programs = new ArrayList<>();
        ProgramList pList = Program.getPrograms(context.context, true);
        for (Program dbProgram : pList) {
            drProgramAdminObject drProgram = retrieve(context, dbProgram);
            programs.add(drProgram);
        }
        return programs;
    }

    /**
     * Builds and runs a single add command. Name, description, user and file path pass through
     * escape, and each optional clause is added only when its value is non-empty. Java takes
     * precedence over mql, and anything else is added as external; the externalProgram argument
     * itself is not read when building the command. Every boolean setting is written in either its
     * plain or its "!" form, so the new program never falls back to a default for them.
     */
    public static drProgramAdminObject addProgram(drContext context, String description,
            String user, boolean immediate, boolean needsBus, boolean downloadable, boolean piped,
            boolean pooled, boolean hidden, boolean mqlProgram, boolean javaProgram, boolean externalProgram,
            String codePath, String name) throws drApplicationException {
        StringBuilder mqlCommand = new StringBuilder();
        mqlCommand.append("escape add program \"");
        mqlCommand.append(escape(name));
        mqlCommand.append("\" ");
        if (description != null && !description.isEmpty()) {
            mqlCommand.append(" description \"");
            mqlCommand.append(escape(description));
            mqlCommand.append("\" ");
        }

        if (user != null && !user.isEmpty()) {
            mqlCommand.append(" execute user \"");
            mqlCommand.append(escape(user));
            mqlCommand.append("\" ");
        }

        if (codePath != null && !codePath.isEmpty()) {
            mqlCommand.append(" file \"");
            mqlCommand.append(escape(codePath));
            mqlCommand.append("\" ");
        }

        if (javaProgram) {
            mqlCommand.append(" java ");
        } else if (mqlProgram) {
            mqlCommand.append(" mql ");
        } else {
            mqlCommand.append(" external ");
        }

        // For example, hidden false and immediate true append " !hidden " and then " execute
        // immediate ".
        if (hidden) {
            mqlCommand.append(" hidden ");
        } else {
            mqlCommand.append(" !hidden ");
        }

        if (immediate) {
            mqlCommand.append(" execute immediate ");
        } else {
            mqlCommand.append(" execute deferred ");
        }

        if (needsBus) {
            mqlCommand.append(" needsbusinessobject ");
        } else {
            mqlCommand.append(" !needsbusinessobject ");
        }

        if (downloadable) {
            mqlCommand.append(" downloadable ");
        } else {
            mqlCommand.append(" !downloadable ");
        }

        if (piped) {
            mqlCommand.append(" pipe ");
        } else {
            mqlCommand.append(" !pipe ");
        }

        if (pooled) {
            mqlCommand.append(" pooled ");
        } else {
            mqlCommand.append(" !pooled ");
        }

        // This exact error text goes to getResultFromMQLCommand together with false; modifyProgram
        // passes the same pair, so add and modify commands are run the same way.
        String ignoreErrorMessage = "System Error: #5000001: java.lang.NoClassDefFoundError: org/apache/commons/logging/LogFactory";
        try {
            context.getResultFromMQLCommand(mqlCommand.toString(), false, ignoreErrorMessage);
            // The returned object carries the given codePath but an empty programCode, because the
            // code is uploaded from the file and not read back; the name cache is not updated.
            return new drProgramAdminObject(description, user, immediate, needsBus, downloadable, piped, pooled, hidden, mqlProgram, javaProgram, externalProgram, "", codePath, name);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to add program '" + name + "'\nError: " + ex.getMessage(), ex);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to add program '" + name + "'\nError: " + ex.getMessage(), ex);
        }

    }

    /**
     * Wraps any Exception, runtime ones included, into drApplicationException. The message holds
     * the program name and the full command text so a failing modify can be traced to its MQL.
     */
    private void modifyProgram(drContext context, String toExecute) throws drApplicationException {
        try {
            String ignoreErrorMessage = "System Error: #5000001: java.lang.NoClassDefFoundError: org/apache/commons/logging/LogFactory";

            context.getResultFromMQLCommand(toExecute, false, ignoreErrorMessage);
            
        } catch (Exception ex) {
            throw new drApplicationException("Error modifying program: " + getName() + " mql: " + toExecute + ": " + ex.toString(), ex);
        }
    }

    /**
     * Re-reads the program with the same selects as retrieve, without the cache, and returns true
     * at the first field that differs, checking in a fixed order. Code is compared last, through
     * compareCode, so any difference in a setting is found before the costlier text comparison.
     * The pooled value of the database snapshot is always false, as in retrieve.
     */
    @Override
    public boolean hasBeenModified(drContext context) throws drApplicationException {
        try {
            String name = getName();
            boolean immediate = false;
            boolean needsBus = false;
            boolean downloadable = false;
            boolean piped = false;
            boolean pooled = false;
            boolean hidden = false;
            boolean mqlProgram = false;
            boolean javaProgram = false;
            boolean externalProgram = false;
            String[] selectables = {"user", "execute", "ismqlprogram", "isjavaprogram", "hidden", "description", "downloadable"};
            immediate = false;
            needsBus = false;
            downloadable = false;
            piped = false;
            pooled = false;
            hidden = false;
            mqlProgram = false;
            javaProgram = false;
            externalProgram = false;
            HashMap<String, String> results = drAdminObject.selectMqlCommandWithResults(context, "program", name, selectables, "#SPLIT#");
            String user = results.get("user");
            String description = results.get("description");
            hidden = Boolean.parseBoolean(results.get("hidden"));
            mqlProgram = Boolean.parseBoolean(results.get("ismqlprogram"));
            javaProgram = Boolean.parseBoolean(results.get("isjavaprogram"));

            StringBuilder programCode = context.getResultFromMQLCommandStreamAsStringBuilder("print program \"" + name + "\" select code dump |");
            if (!javaProgram && !mqlProgram) {
                externalProgram = true;
            } else {
                externalProgram = false;
            }

            if (context.getResultFromMQLCommandAsBoolean("print program \"" + name + "\" select doesneedcontext dump |")) {
                needsBus = true;
            }

            if (context.getResultFromMQLCommand("print program \"" + name + "\" select execute dump |").equals("immediate")) {
                immediate = true;
            }

            if (context.getResultFromMQLCommandAsBoolean("print program \"" + name + "\" select downloadable dump |")) {
                downloadable = true;
            }

            if (context.getResultFromMQLCommandAsBoolean("print program \"" + name + "\" select ispipedprogram dump |")) {
                piped = true;
            }

            drProgramAdminObject dbProgram = new drProgramAdminObject(description, user, immediate, needsBus, downloadable, piped, pooled, hidden, mqlProgram, javaProgram, externalProgram, programCode.toString(), "", name);

            // Both sides go through getDescription, so a null on either side is compared as "".
            if (!this.getDescription().equals(dbProgram.getDescription())) {

                return true;
            }

            if (!this.getUser().equals(dbProgram.getUser())) {

                return true;
            }

            if (this.isImmediate() != dbProgram.isImmediate()) {

                return true;
            }

            if (this.isNeedsBus() != dbProgram.isNeedsBus()) {

                return true;
            }

            if (this.isDownloadable() != dbProgram.isDownloadable()) {

                return true;
            }

            if (this.isPiped() != dbProgram.isPiped()) {

                return true;
            }

            if (this.isPooled() != dbProgram.isPooled()) {

                return true;
            }

            if (this.isHidden() != dbProgram.isHidden()) {

                return true;
            }

            if (this.isMqlProgram() != dbProgram.isMqlProgram()) {

                return true;
            }

            if (this.isJavaProgram() != dbProgram.isJavaProgram()) {

                return true;
            }

            if (this.isExternalProgram() != dbProgram.isExternalProgram()) {

                return true;
            }

            // Compares this object's programCode against the freshly read code. Equal text after
            // compareCode's normalisation means no change at all, so the method returns false only
            // here.
            if (compareCode(programCode.toString())) {

                return false;
            }

            return true;
        } catch (drApplicationException ex) {
            throw new drApplicationException("failed to check if program " + this.getName() + " has been modified: "
                    + ex.getMessage(), ex);
        } catch (MatrixException ex) {
            throw new drApplicationException("failed to check if program " + this.getName() + " has been modified: "
                    + ex.getMessage(), ex);
        }
    }

    @Override
    public String getAdminType() {
        return "program";
    }

    /**
     * Applies each differing setting with its own command, executed immediately, and copies the
     * target value into this object only after that command succeeds. If one command fails, the
     * settings already applied stay applied and recorded here, and the rest are skipped. Settings
     * go in a fixed order: description, hidden, downloadable, needs business object, piped,
     * pooled, immediate, then code.
     */
    public void modifyBasics(drContext context, drProgramAdminObject programAdminObject) throws drApplicationException {
        try {

            if (!this.getDescription().equals(programAdminObject.getDescription())) {
                StringBuilder mqlCommand = new StringBuilder();
                modifyProgramDescription(context, programAdminObject, mqlCommand);
                modifyProgram(context, mqlCommand.toString());
                this.setDescription(programAdminObject.getDescription());
            }

            if (this.isHidden() != programAdminObject.isHidden()) {
                StringBuilder mqlCommand = new StringBuilder();
                modifyProgramHidden(context, programAdminObject, mqlCommand);
                modifyProgram(context, mqlCommand.toString());
                this.setHidden(programAdminObject.isHidden());
            }

            if (this.isDownloadable() != programAdminObject.isDownloadable()) {
                StringBuilder mqlCommand = new StringBuilder();
                modifyProgramDownloadable(context, programAdminObject, mqlCommand);
                modifyProgram(context, mqlCommand.toString());
                this.setDownloadable(programAdminObject.isDownloadable());
            }

            if (this.isNeedsBus() != programAdminObject.isNeedsBus()) {
                StringBuilder mqlCommand = new StringBuilder();
                modifyProgramNeedBus(context, programAdminObject, mqlCommand);
                modifyProgram(context, mqlCommand.toString());
                this.setNeedsBus(programAdminObject.isNeedsBus());
            }

            if (this.isPiped() != programAdminObject.isPiped()) {
                StringBuilder mqlCommand = new StringBuilder();
                modifyProgramIsPiped(context, programAdminObject, mqlCommand);
                modifyProgram(context, mqlCommand.toString());
                this.setPiped(programAdminObject.isPiped());
            }

            if (this.isPooled() != programAdminObject.isPooled()) {
                StringBuilder mqlCommand = new StringBuilder();
                modifyProgramPooled(context, programAdminObject, mqlCommand);
                modifyProgram(context, mqlCommand.toString());
                this.setPooled(programAdminObject.isPooled());
            }

            if (this.isImmediate() != programAdminObject.isImmediate()) {
                StringBuilder mqlCommand = new StringBuilder();
                modifyProgramIsImmediate(context, programAdminObject, mqlCommand);
                modifyProgram(context, mqlCommand.toString());
                this.setImmediate(programAdminObject.isImmediate());
            }

            // With code loaded, the upload from the target's codePath runs only when the texts
            // differ, and programCode is not updated afterwards. With no code loaded, any
            // non-empty target codePath triggers an upload, and programCode then takes the
            // target's programCode.
            if (!this.getProgramCode().isEmpty()) {
                if (!compareCode(programAdminObject.getProgramCode())) {
                    StringBuilder mqlCommand = new StringBuilder();
                    modifyProgramCode(context, programAdminObject, mqlCommand);
                    modifyProgram(context, mqlCommand.toString());
                }
            }  else if (!programAdminObject.getCodePath().isEmpty()) {
                StringBuilder mqlCommand = new StringBuilder();
                modifyProgramCode(context, programAdminObject, mqlCommand);
                modifyProgram(context, mqlCommand.toString());
                this.setProgramCode(programAdminObject.getProgramCode());
            }

        } catch (drApplicationException ex) {
            throw new drApplicationException("failed to modify program " + this.getName() + ": "
                    + ex.getMessage(), ex);
        }
    }


   /**
    * Runs the same checks in the same order as modifyBasics but executes nothing and leaves this
    * object's fields unchanged. Each needed command goes into a private buffer followed by ";",
    * and the buffer is copied into mqlCommand only if something changed, so the caller's buffer is
    * untouched when the method returns false. For example, a differing description and hidden flag
    * append two modify commands, each ending in ";".
    */
   public boolean checkModifyBasics(drContext context, drProgramAdminObject programAdminObject, StringBuilder mqlCommand) throws drApplicationException {
        boolean isChanged = false;
        StringBuilder tempQuery = new StringBuilder();
        try {

            if (!this.getDescription().equals(programAdminObject.getDescription())) {

                modifyProgramDescription(context, programAdminObject, tempQuery);
                tempQuery.append(";");
                isChanged = true;

            }

            if (this.isHidden() != programAdminObject.isHidden()) {

                modifyProgramHidden(context, programAdminObject, tempQuery);
                tempQuery.append(";");
                isChanged = true;
            }

            if (this.isDownloadable() != programAdminObject.isDownloadable()) {

                modifyProgramDownloadable(context, programAdminObject, tempQuery);
                tempQuery.append(";");
                isChanged = true;
            }

            if (this.isNeedsBus() != programAdminObject.isNeedsBus()) {

                modifyProgramNeedBus(context, programAdminObject, tempQuery);
                tempQuery.append(";");
                isChanged = true;
            }

            if (this.isPiped() != programAdminObject.isPiped()) {

                modifyProgramIsPiped(context, programAdminObject, tempQuery);
                tempQuery.append(";");
                isChanged = true;
            }

            if (this.isPooled() != programAdminObject.isPooled()) {

                modifyProgramPooled(context, programAdminObject, tempQuery);
                tempQuery.append(";");
                isChanged = true;
            }

            if (this.isImmediate() != programAdminObject.isImmediate()) {

                modifyProgramIsImmediate(context, programAdminObject, tempQuery);
                tempQuery.append(";");
                isChanged = true;
            }

            if (!this.getProgramCode().isEmpty()) {

                if (!compareCode(programAdminObject.getProgramCode())) {

                    
                    modifyProgramCode(context, programAdminObject, tempQuery);
                    tempQuery.append(";");
                    isChanged = true;
                }

            } else if (!programAdminObject.getCodePath().isEmpty()) {

                modifyProgramCode(context, programAdminObject, tempQuery);
                tempQuery.append(";");
                isChanged = true;
            }
            
            // Copying only at the end, after every builder call has returned, keeps a half-built
            // batch out of mqlCommand if a builder throws.
            if(isChanged)
            {
               
                mqlCommand.append(tempQuery.toString());
            }
           
            return isChanged;

        } catch (drApplicationException ex) {
            throw new drApplicationException("failed to modify program " + this.getName() + ": "
                    + ex.getMessage(), ex);
        }
    }
    
    /**
     * Each builder appends one command for this object's name, using the value taken from
     * programAdminObject. It adds no trailing separator; checkModifyBasics adds the ";" between
     * commands.
     */
    public void modifyProgramDescription(drContext context, drProgramAdminObject programAdminObject, StringBuilder mqlCommand) throws drApplicationException {

        mqlCommand.append("escape modify program \"");
        mqlCommand.append(escape(this.getName()));
        mqlCommand.append("\" description \"");
        mqlCommand.append(escape(programAdminObject.getDescription()));
        mqlCommand.append("\"");
    }

    /**
     * Always writes either "hidden" or "!hidden", so the command sets the target value whatever
     * the current one is.
     */
    public void modifyProgramHidden(drContext context, drProgramAdminObject programAdminObject, StringBuilder mqlCommand) throws drApplicationException {
        mqlCommand.append("escape modify program \"");
        mqlCommand.append(escape(this.getName()));
        mqlCommand.append("\" ");

        if (programAdminObject.isHidden()) {
            mqlCommand.append(" hidden ");
        } else {
            mqlCommand.append(" !hidden ");
        }
    }

    public void modifyProgramDownloadable(drContext context, drProgramAdminObject programAdminObject, StringBuilder mqlCommand) throws drApplicationException {
        mqlCommand.append("escape modify program \"");
        mqlCommand.append(escape(this.getName()));
        mqlCommand.append("\" ");

        if (programAdminObject.isDownloadable()) {
            mqlCommand.append(" downloadable ");
        } else {
            mqlCommand.append(" !downloadable ");
        }
    }

    public void modifyProgramNeedBus(drContext context, drProgramAdminObject programAdminObject, StringBuilder mqlCommand) throws drApplicationException {
        mqlCommand.append("escape modify program \"");
        mqlCommand.append(escape(this.getName()));
        mqlCommand.append("\" ");

        if (programAdminObject.isNeedsBus()) {
            mqlCommand.append(" needsbusinessobject ");
        } else {
            mqlCommand.append(" !needsbusinessobject ");
        }
    }

    /**
     * The piped flag maps to the MQL keyword "pipe", or "!pipe" when false.
     */
    public void modifyProgramIsPiped(drContext context, drProgramAdminObject programAdminObject, StringBuilder mqlCommand) throws drApplicationException {
        mqlCommand.append("escape modify program \"");
        mqlCommand.append(escape(this.getName()));
        mqlCommand.append("\" ");

        if (programAdminObject.isPiped()) {
            mqlCommand.append(" pipe ");
        } else {
            mqlCommand.append(" !pipe ");
        }
    }

    public void modifyProgramPooled(drContext context, drProgramAdminObject programAdminObject, StringBuilder mqlCommand) throws drApplicationException {
        mqlCommand.append("escape modify program \"");
        mqlCommand.append(escape(this.getName()));
        mqlCommand.append("\" ");
        if (programAdminObject.isPooled()) {
            mqlCommand.append(" pooled ");
        } else {
            mqlCommand.append(" !pooled ");
        }
    }

    /**
     * True maps to "execute immediate" and false to "execute deferred", the same pair that
     * addProgram writes.
     */
    public void modifyProgramIsImmediate(drContext context, drProgramAdminObject programAdminObject, StringBuilder mqlCommand) throws drApplicationException {
        mqlCommand.append("escape modify program \"");
        mqlCommand.append(escape(this.getName()));
        mqlCommand.append("\" ");
        if (programAdminObject.isImmediate()) {
            mqlCommand.append(" execute immediate ");
        } else {
            mqlCommand.append(" execute deferred ");
        }
    }

    /**
     * The new code comes from the target's codePath, not its programCode, so a target without a
     * file path produces a command with an empty file name.
     */
    public void modifyProgramCode(drContext context, drProgramAdminObject programAdminObject, StringBuilder mqlCommand) throws drApplicationException {

        mqlCommand.append("escape modify program \"");
        mqlCommand.append(escape(this.getName()));
        mqlCommand.append("\" file \"");
        String filePath = escape(programAdminObject.getCodePath());
        
        mqlCommand.append(filePath);
        mqlCommand.append("\"");
    }

    /**
     * Removes every CR and LF character, including those inside the text, and then trims both
     * ends, so changes in line endings or line breaks do not count. For example, "a\r\nb " and
     * "ab" are equal, but "a b" and "ab" are not. The lengths after normalisation are logged at
     * debug level.
     */
    private boolean compareCode(String codeToCompare) throws drApplicationException {
        String progCode = getProgramCode();
        progCode = progCode.replaceAll("[\r\n]", "");
        progCode = progCode.trim();
        codeToCompare = codeToCompare.replaceAll("[\r\n]", "");
        codeToCompare = codeToCompare.trim();
        log.debug(this.getName() + ": file length: " + progCode.length() + " code length: " + codeToCompare.length());
        if (progCode.equals(codeToCompare)) {
            return true;
        }

        return false;
    }

    /**
     * Copies every field the constructor takes into a new instance, and the Strings are shared
     * between the two objects. The symbolic name and property values, which are set through the
     * base class after construction, are not passed on.
     */
    public drProgramAdminObject cloneProgram() {
        return new drProgramAdminObject(description, user, immediate, needsBus, downloadable, piped, pooled, hidden, mqlProgram, javaProgram, externalProgram, programCode, codePath, super.getName());
    }
}
