/*
 * Wraps one business object in the matrix.db database: its basic fields (type, name, revision,
 * vault, id, description, policy, owner) live in fields, and its attribute values live in a lazily
 * filled map of drAttributeValue entries, each flagged as updated or not. Reads go through
 * getValue, which answers basics from fields and other names from the map, loading database
 * attributes on first need. Writes go through setValue, which records an updated entry and mirrors
 * basics into fields. Update or save later pushes only the updated entries, either directly or
 * through a remote JPO on client connections, and then empties the map. Files are cached in the
 * inner drFiles list and reset to null after every file change. Relationship queries build MQL
 * expand statements and parse their streamed output into drRelationshipInfo items.
 */
package com.valrevex.drv6tools.common;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.cdm.drDocumentObject;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.debug.drLogger;
import com.matrixone.apps.domain.DomainObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.regex.Pattern;

import matrix.db.Access;
import matrix.db.AccessList;
import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.FileList;
import matrix.db.JPO;
import matrix.db.MQLCommand;
import matrix.db.Policy;
import matrix.db.Vault;
import matrix.util.MatrixException;

import org.apache.log4j.Logger;

/**
 * Each constructor fills the basic fields from a different source: a TNR, an id, a matrix.db
 * handle, a select result or a name/value map. The _exists flag it leaves behind decides whether
 * save calls Create or Update, and whether the first attribute read goes to the database.
 */
public class drBusinessObject {

    /**
     * Session shared by every MQL and matrix.db call in this class through drContext().context.
     * The protected constructor sets it, and every other constructor chains to that one.
     */
    private drContext _drContext;
    /**
     * Null until the first getAttributeValues() call. Keys are the names exactly as given to
     * setValue or as read back after the type prefix is removed, and HashMap compares them
     * case-sensitively, so "Name" and "name" can both be present. Update empties the map after
     * saving.
     */
    private HashMap<String, drAttributeValue> _attributeValues;
    /**
     * Lazily built file list. Null means "re-read on the next getFiles call", which is why rename,
     * remove, move and check-in set it back to null after they succeed.
     */
    private drBusinessObject.drFiles _Files;
    /**
     * Built from the object id on demand by getBusinessObject. Setting it to null forces a fresh
     * handle, as Refresh and remote creation do.
     */
    private BusinessObject _businessObject;
    /**
     * The string fields start as "" rather than null, so the many isEmpty checks work on new,
     * unsaved objects.
     */
    private String _name = "";
    private String _revision = "";
    private String _description = "";
    private String _policy = "";
    private String _owner = "";
    private String _type = "";
    private String _objectID = "";
    private String _vault = "";
    /**
     * True once the object is known to be in the database. It gates the first attribute load and
     * chooses between Create and Update in save.
     */
    private boolean _exists = false;
    /**
     * Set true by getAttributeValues(boolean) once the database attributes have been merged into
     * the map.
     */
    private boolean _retrievedAttributes = false;
    protected final Logger log = drLogger.getLogger(this.getClass());
    /**
     * The schema names below are read once, when the class loads, and are then used as attribute
     * and relationship names inside MQL expand patterns and where clauses.
     */
    public static String ATTRIBUTE_NAME_IS_VERSION_OBJECT = drConstants.getValue("enovia.aef.attribute.IsVersionObject");
    public static String ATTRIBUTE_NAME_MOVE_FILES_TO_VERSION = drConstants.getValue("enovia.aef.attribute.MoveFilesToVersion");
    public static String ATTRIBUTE_NAME_TITLE = drConstants.getValue("enovia.aef.attribute.Title");
    public static String RELATIONSHIP_NAME_ACTIVE_VERSION = drConstants.getValue("enovia.aef.relationship.ActiveVersion");
    public static String RELATIONSHIP_NAME_LATEST_VERSION = drConstants.getValue("enovia.aef.relationship.LatestVersion");
    public static String RELATIONSHIP_NAME_VERSION_OF = drConstants.getValue("enovia.aef.relationship.VersionOf");

    /**
     * Cache used by HasAttribute. It is filled once from the object's own attribute list when the
     * type definition does not know a name, and it stays empty until then.
     */
    private ArrayList<String> attributeNames;

    /**
     * Inner, non-static list, so the drFile instances it builds belong to the enclosing object and
     * can run MQL against that object's id.
     */
    public class drFiles extends ArrayList<drFile> {

        /**
         * Used for filtered sub-lists and by getInfo, which fills the list itself from parsed
         * select output.
         */
        public drFiles() {
        }

        /**
         * One MQL print returns every file's format, one entry per file. After duplicates are
         * dropped, matrix.db is asked for each format's files in turn. For example, a dump of
         * "generic|generic|PDF" splits into [generic, generic, PDF], is reduced to [generic, PDF],
         * and so leads to two getFiles calls.
         */
        public drFiles(drContext drContext, BusinessObject businessObject) throws MatrixException, drApplicationException {

            String mqlCommand = "print bus " + businessObject.getObjectId() + " select format.file.format dump |";
            ArrayList<String> allFormats = drContext.getResultFromMQLCommandAsList(mqlCommand, "\\|", false);
            if (allFormats != null) {
                if (!allFormats.isEmpty()) {
                    ArrayList<String> filteredFormats = new ArrayList<String>();
                    for (String format : allFormats) {
                        // Keeps formats in the order they first appear, compared with exact case.
                        if (!filteredFormats.contains(format)) {
                            filteredFormats.add(format);
                        }
                    }
                    for (String format : filteredFormats) {
                        FileList fileList = businessObject.getFiles(drContext.context, format);
                        for (matrix.db.File file : fileList) {
                            add(new drBusinessObject.drFile(file.getName(), file.getFormat()));
                        }
                    }
                }
            }
        }

        /**
         * Matches the file name case-insensitively and returns the first hit. It returns null when
         * nothing matches, and callers such as Lock(String) and CheckOut(String, ...) pass that
         * null straight on.
         */
        public drFile getFileByName(String fileName) {
            for (drBusinessObject.drFile drFile : this) {
                if (drFile.getFileName().equalsIgnoreCase(fileName)) {
                    return drFile;
                }
            }
            return null;
        }

        /**
         * Builds a new list and leaves this one unchanged. The format argument must not be null,
         * because equalsIgnoreCase is called on it.
         */
        public drBusinessObject.drFiles getFilesForFormat(String format) {
            drBusinessObject.drFiles drFiles = new drBusinessObject.drFiles();
            for (drBusinessObject.drFile drFile : this) {
                if (format.equalsIgnoreCase(drFile.getFormat())) {
                    drFiles.add(drFile);
                }
            }
            return drFiles;
        }

        public drBusinessObject.drFiles getFilesWithExtension(String extension) {
            drBusinessObject.drFiles drFiles = new drBusinessObject.drFiles();
            // Strips a single leading dot, so ".pdf" and "pdf" select the same files. The
            // comparison is against the text after each file's last dot and ignores case.
            if (extension.startsWith(".")) {
                extension = extension.substring(1);
            }
            for (drBusinessObject.drFile drFile : this) {
                if (drFile.getFileExtension().equalsIgnoreCase(extension)) {
                    drFiles.add(drFile);
                }
            }
            return drFiles;
        }

        /**
         * Null entries in the extension list are skipped. The break adds a file only once, even
         * when two listed extensions match it. Reassigning the loop variable changes only the
         * local copy, never the caller's list.
         */
        public drBusinessObject.drFiles getFilesWithExtension(ArrayList<String> extensions) {
            drBusinessObject.drFiles drFiles = new drBusinessObject.drFiles();
            for (drBusinessObject.drFile drFile : this) {
                for (String extension : extensions) {
                    if (extension != null) {
                        if (extension.startsWith(".")) {
                            extension = extension.substring(1);
                        }
                        if (drFile.getFileExtension().equalsIgnoreCase(extension)) {
                            drFiles.add(drFile);
                            break;
                        }
                    }
                }
            }
            return drFiles;
        }
    }

    /**
     * The name and format are fixed when the file is built. Size, modification date and checksum
     * are fetched lazily by MQL using the enclosing object's id, and each is cached after its
     * first successful read.
     */
    public class drFile {

        private String fileName;
        private String format;
        private String fileChecksum;
        /**
         * A value of zero or less means the size has not been fetched yet.
         */
        private long fileSize = 0;
        private Date fileModified;

        public drFile(String fileName, String format) {
            this.fileName = fileName;
            this.format = format;
        }

        public String getFileName() {
            return fileName;
        }

        public String getFormat() {
            return format;
        }

        /**
         * Returns the text after the last dot, or "" for an empty name. For example, in
         * "report.final.pdf" lastIndexOf finds the dot at index 12, so substring(13) gives "pdf".
         */
        public String getFileExtension() {
            if (!getFileName().isEmpty()) {
                String fileName = getFileName();
                String ext = "";
                int mid = fileName.lastIndexOf(".");
                ext = fileName.substring(mid + 1, fileName.length());
                return ext;
            } else {
                return "";
            }
        }

        /**
         * A dot must sit after position zero to count. ".project" (dot at index 0) is therefore
         * returned whole, and "a.b.txt" gives "a.b".
         */
        public String getFileNameWithoutExtension() {
            if (!getFileName().isEmpty()) {
                String fileName = getFileName();
                String fname = "";
                int mid = fileName.lastIndexOf(".");
                if (mid > 0) {
                    fname = fileName.substring(0, mid);
                    return fname;
                } else {
                    return fileName;
                }
            } else {
                return "";
            }
        }

        @Override
        public String toString() {
            // Produces text such as "generic: a.pdf".
            return getFormat() + ": " + getFileName();
        }

        /**
         * Compares a local file with the stored one by length and then by MD5. Both checks always
         * run, so the checksum is computed even after a size mismatch, and any difference gives
         * false. getFileSize and getFileChecksum may each run MQL on their first call.
         */
        public boolean matches(java.io.File fileObj) throws drApplicationException {
            boolean matches = true;
            if (fileObj.length() != this.getFileSize()) {
                matches = false;
            }
            //The stored checksum is prefixed with {MD5}
            String compareChecksum = "{MD5}" + drUsefulFunctions.getFileMD5Checksum(fileObj.getPath());
            if (!compareChecksum.equals(this.getFileChecksum())) {
                matches = false;
            }
            return matches;
        }

        public long getFileSize() throws drApplicationException {
            if (fileSize <= 0) {
                // Builds a statement of the form "print bus <id> select
                // format[generic].file[a.pdf].size dump |;", naming one file inside one format.
                String mqlCommand = "print bus " + getObjectID() + " select format[" + getFormat() + "].file[" + getFileName() + "].size dump |;";
                try {
                    String valueAsString = drContext().getResultFromMQLCommand(mqlCommand);
                    if (valueAsString != null) {
                        if (!valueAsString.isEmpty()) {
                            // Long.parseLong throws its unchecked NumberFormatException if the
                            // dump is not numeric. A null or empty result is turned into
                            // drApplicationException instead.
                            fileSize = Long.parseLong(valueAsString);
                        } else {
                            throw new drApplicationException("Problem occured getting file size using command " + mqlCommand);
                        }
                    } else {
                        throw new drApplicationException("Problem occured getting file size using command " + mqlCommand);
                    }
                } catch (MatrixException ex) {
                    throw new drApplicationException("Problem occured getting file size using command " + mqlCommand + ". " + ex.getMessage(), ex);
                }
            }
            return fileSize;
        }

        public Date getFileModified() throws drApplicationException {

            if (fileModified == null) {
                // Uses the same select shape as the size query but reads the modified timestamp.
                // That timestamp is parsed with the context's date format, so the format must
                // match what the server prints.
                String mqlCommand = "print bus " + getObjectID() + " select format[" + getFormat() + "].file[" + getFileName() + "].modified  dump |;";
                try {
                    String valueAsString = drContext().getResultFromMQLCommand(mqlCommand);
                    if (valueAsString != null) {
                        if (!valueAsString.isEmpty()) {
                            try {
                                fileModified = drContext().getDateFormat().parse(valueAsString);
                            } catch (ParseException ex) {
                                throw new drApplicationException("Problem occured passing date value " + valueAsString + " : " + ex.getMessage(), ex);
                            }
                        } else {
                            throw new drApplicationException("Problem occured getting file size using command " + mqlCommand);
                        }
                    } else {
                        throw new drApplicationException("Problem occured getting file size using command " + mqlCommand);
                    }
                } catch (MatrixException ex) {
                    throw new drApplicationException("Problem occured getting file size using command " + mqlCommand + ". " + ex.getMessage(), ex);
                }
            }
            return fileModified;
        }

        public String getFileChecksum() throws drApplicationException {
            // Unlike size and date, the checksum caches whatever string comes back, empty
            // included. getFileChecksum is then skipped on later calls, because only null triggers
            // a query.
            if (fileChecksum == null) {
                String mqlCommand = "print bus " + getObjectID() + " select format[" + getFormat() + "].file[" + getFileName() + "].checksum  dump |;";
                try {
                    fileChecksum = drContext().getResultFromMQLCommand(mqlCommand);
                } catch (MatrixException ex) {
                    throw new drApplicationException("Problem occured getting file size using command " + mqlCommand + ". " + ex.getMessage(), ex);
                }
            }
            return fileChecksum;
        }
    }

    public drAccessList getAccessAll() throws drApplicationException {
        try {
            // The access list is read fresh on every call and wrapped in drAccessList. Failures
            // are rethrown with the object's TNR in the message.
            AccessList accessAll = getBusinessObject().getAccessAll(drContext().context);
            return new drAccessList(accessAll);
        } catch (MatrixException ex) {
            throw new drApplicationException("Failed to get access list all from " + this.getTNR() + ": " + ex.getMessage(), ex);
        }
    }

    public drAccess getAccessForGranteeGrantor(String grantee, String grantor) throws drApplicationException {
        // Returns the first entry whose user and grantor both equal the arguments exactly
        // (case-sensitive), or null when there is none. The full access list is re-read on each
        // call.
        drAccessList accessAll = getAccessAll();
        for (drAccess access : accessAll) {
            if (access.getUser().equals(grantee) && access.getGrantor().equals(grantor)) {
                return access;
            }
        }
        return null;
    }

    /**
     * @return the _retrievedAttributes
     */
    public boolean getRetrievedAttributes() {
        return _retrievedAttributes;
    }

    /**
     * @param value
     */
    public void setRetrievedAttributes(boolean value) {
        _retrievedAttributes = value;
    }

    /**
     * @return the attributeValues
     */
    private HashMap<String, drAttributeValue> getAttributeValues() throws MatrixException, drApplicationException {
        // On the first call this assigns the map before filling it. That order matters:
        // getAttributeValues(false) calls back into this method repeatedly, and because the field
        // is no longer null those calls just return the map instead of recursing forever. A new
        // object (_exists false) keeps an empty map.
        if (_attributeValues == null) {
            _attributeValues = new HashMap<String, drAttributeValue>();
            if (_exists) {
                _attributeValues = getAttributeValues(false);
            }
        }
        return _attributeValues;
    }

    /**
     *
     * @return @throws drApplicationException
     */
    public ArrayList<String> getRetrievedAttributeNames() throws drApplicationException {
        // The result includes the basic entries that getAttributeValues(false) seeds (type, name,
        // revision and so on) as well as database attributes, in HashMap iteration order, which is
        // unspecified.
        ArrayList<String> retrievedAttributeNames = new ArrayList<String>();
        try {
            for (drAttributeValue value : getAttributeValues().values()) {
                retrievedAttributeNames.add(value.getName());
            }
            return retrievedAttributeNames;
        } catch (MatrixException ex) {
            throw new drApplicationException("Problem occured getting RetrievedAttributeNames", ex);
        }
    }

    /**
     *
     * @return @throws drApplicationException
     */
    public BusinessObject getBusinessObject() throws drApplicationException {
        // Returns null while the object id is empty, for example for a new object not yet created.
        // Update and getValue check for that null before using the handle.
        if (_businessObject == null) {
            if (!this.getObjectID().isEmpty()) {
                try {
                    _businessObject = new BusinessObject(getObjectID());
                } catch (MatrixException e) {
                    throw new drApplicationException("Failed to get business object using ID " + getObjectID() + ": " + e.getMessage(), e);
                }
            }
        }
        return _businessObject;
    }

    /**
     *
     * @param businessObj
     */
    protected void setBusinessObject(BusinessObject businessObj) {
        // Passing null makes the next getBusinessObject call build a new handle from the current
        // id.
        _businessObject = businessObj;
    }

    /**
     *
     * @return boolean
     * @throws drApplicationException
     */
    public boolean isLatestVersion() throws drApplicationException {
        // Asks whether anything is connected to this object by the latest-version relationship.
        // Boolean.parseBoolean turns "TRUE" or "true" into true, and anything else, or an empty
        // dump, into false.
        return getValueUsingMQLSelectableAsBoolean("to[" + this.RELATIONSHIP_NAME_LATEST_VERSION + "]");
    }

    /**
     *
     * @return string.
     * @throws drApplicationException
     */
    public String getVersionOfObjectID() throws drApplicationException {
        // Tries the version-of relationship first, then the active-version one. Each search
        // expands one level in both directions and keeps only neighbours whose is-version-object
        // attribute is false. The target id of the first row of the first non-empty result wins,
        // and "" means neither relationship matched.
        drRelationshipIDsOnlys versionObjectRelationships = null;
        String objectID = "";
        try {
            versionObjectRelationships = this.getRelatedBusinessObjectIDs("*", this.RELATIONSHIP_NAME_VERSION_OF, "attribute[" + this.ATTRIBUTE_NAME_IS_VERSION_OBJECT + "] ~~ false", "", true, true);
            if (versionObjectRelationships != null) {
                if (versionObjectRelationships.size() > 0) {
                    objectID = versionObjectRelationships.get(0).getTargetID();
                    return objectID;
                }
            }
            // Reached only when the version-of expand returned no rows.
            versionObjectRelationships = this.getRelatedBusinessObjectIDs("*", this.RELATIONSHIP_NAME_ACTIVE_VERSION, "attribute[" + this.ATTRIBUTE_NAME_IS_VERSION_OBJECT + "] ~~ false", "", true, true);
            if (versionObjectRelationships != null) {
                if (versionObjectRelationships.size() > 0) {
                    objectID = versionObjectRelationships.get(0).getTargetID();
                    return objectID;
                }
            }
        } catch (drApplicationException ex) {
            throw ex;
        }
        return objectID;
    }

    /**
     *
     * @return string.
     * @throws drApplicationException
     */
    public String getVersionObjectID() throws drApplicationException {
        // Takes the first id from getVersionObjectIDs and logs at debug level when there are
        // several. It returns null when there are none, whereas getVersionObjectID(drFile) returns
        // "" in the same case.
        ArrayList<String> versionObjectIDs = getVersionObjectIDs();
        if (versionObjectIDs != null) {
            if (versionObjectIDs.size() == 1) {
                return versionObjectIDs.get(0);
            } else if (versionObjectIDs.size() > 1) {
                log.debug("Expected only 1 version object linked to " + getTNR() + " but found " + versionObjectIDs.size() + " returning 1st found");
                return versionObjectIDs.get(0);
            }
        }
        return null;
    }

    /**
     *
     * @return arrayList.
     * @throws drApplicationException
     */
    public ArrayList<String> getVersionObjectIDs() throws drApplicationException {
        // Expands one level over both the latest-version and active-version relationships (a
        // comma-separated pattern) and keeps neighbours whose is-version-object attribute is true.
        drRelationshipIDsOnlys versionObjectRelationships = null;
        ArrayList<String> objectIDs = new ArrayList<String>();
        try {
            versionObjectRelationships = this.getRelatedBusinessObjectIDs("*", this.RELATIONSHIP_NAME_LATEST_VERSION + "," + this.RELATIONSHIP_NAME_ACTIVE_VERSION, "attribute[" + this.ATTRIBUTE_NAME_IS_VERSION_OBJECT + "] ~~ true", "", true, true);
            for (drRelationshipIDsOnly drRelationshipIDsOnly : versionObjectRelationships) {
                // The same version object can be reached by both relationships, which gives two
                // rows with one target id. This check keeps a single copy of each id, in
                // first-seen order.
                if (!objectIDs.contains(drRelationshipIDsOnly.getTargetID())) {
                    objectIDs.add(drRelationshipIDsOnly.getTargetID());
                }
            }
        } catch (drApplicationException ex) {
            throw ex;
        }
        return objectIDs;
    }

    /**
     *
     * @param drFileObj
     * @return
     * @throws drApplicationException
     */
    public ArrayList<String> getVersionObjectIDs(drBusinessObject.drFile drFileObj) throws drApplicationException {
        // A null file yields an empty list instead of a query.
        if (drFileObj != null) {
            return getVersionObjectIDs(drFileObj.getFileName());
        } else {
            this.log.debug("Cannot get version Object IDs as file object is not set");
            return new ArrayList<String>();
        }
    }

    /**
     *
     * @param fileName
     * @return
     * @throws drApplicationException
     */
    public ArrayList<String> getVersionObjectIDs(String fileName) throws drApplicationException {
        // A null or empty name returns an empty list without running an expand.
        drRelationshipIDsOnlys versionObjectRelationships = null;
        ArrayList<String> objectIDs = new ArrayList<String>();
        if (fileName != null && !fileName.isEmpty()) {
            // Adds a clause requiring the Title attribute to equal the file name, with the name in
            // double quotes. getExpandResultFromQuery wraps the whole clause in single quotes,
            // unless the file name itself contains a single quote, in which case double quotes are
            // used.
            versionObjectRelationships = this.getRelatedBusinessObjectIDs("*", this.RELATIONSHIP_NAME_LATEST_VERSION + "," + this.RELATIONSHIP_NAME_ACTIVE_VERSION, "attribute[" + this.ATTRIBUTE_NAME_IS_VERSION_OBJECT + "] ~~ true AND attribute[" + this.ATTRIBUTE_NAME_TITLE + "] == \"" + fileName + "\"", "", true, true);
            for (drRelationshipIDsOnly drRelationshipIDsOnly : versionObjectRelationships) {
                if (!objectIDs.contains(drRelationshipIDsOnly.getTargetID())) {
                    objectIDs.add(drRelationshipIDsOnly.getTargetID());
                }
            }
        } else {
            this.log.debug("Cannot get version Object IDs as file object is not set");
        }
        return objectIDs;
    }

    /**
     *
     * @param fileName
     * @return
     * @throws drApplicationException
     */
    public String getVersionObjectID(String fileName) throws drApplicationException {
        // The case-insensitive name lookup returns null for an unknown name.
        // getVersionObjectIDs(drFile) turns that null into an empty list, so the result is "".
        try {
            return getVersionObjectID(getFiles().getFileByName(fileName));
        } catch (drApplicationException ex) {
            throw new drApplicationException("Failed to get Version Object ID for file name " + fileName + ". Error: " + ex.getMessage(), ex);
        }
    }

    /**
     *
     * @param drFileObj
     * @return
     */
    public String getVersionObjectID(drBusinessObject.drFile drFileObj) throws drApplicationException {
        // Returns the first matching version id, or "" when there are none.
        ArrayList<String> objectIDs = this.getVersionObjectIDs(drFileObj);
        String objectID = "";
        if (objectIDs != null) {
            if (objectIDs.size() > 0) {
                objectID = objectIDs.get(0);
            }
        }
        return objectID;

    }

    /**
     *
     * @return boolean
     * @throws drApplicationException
     */
    public boolean isVersionObject() throws drApplicationException {
        // Goes through getValue, so on first use it loads the object's attributes from the
        // database. An absent or empty value reads as false.
        return getValueAsBoolean(this.ATTRIBUTE_NAME_IS_VERSION_OBJECT);
    }

    /**
     *
     * @return boolean
     * @throws drApplicationException
     */
    public boolean isMoveFilesToVersion() throws drApplicationException {
        return getValueAsBoolean(this.ATTRIBUTE_NAME_MOVE_FILES_TO_VERSION);
    }

    /**
     *
     * @return boolean
     */
    public boolean getExists() {
        return this._exists;
    }

    /**
     *
     * @return String
     */
    public String getObjectID() {
        return this._objectID;
    }

    /**
     *
     * @return String
     */
    public String getVault() {
        return this._vault;
    }

    /**
     *
     * @return String
     */
    public String getName() {
        return this._name;
    }

    /**
     *
     * @return String
     */
    public String getRevision() {
        return this._revision;
    }

    /**
     *
     * @return String value.
     */
    public String getDescription() {
        return this._description;
    }

    /**
     *
     * @return String value
     */
    public String getPolicy() {
        return this._policy;
    }

    /**
     *
     * @return drPolicy value
     */
    public drPolicy getPolicyObject() throws drApplicationException {
        // Looks the policy up by the name currently in _policy. That name can differ from the
        // database value if setPolicy was called but Update has not run yet.
        return drContext().getPolicy(getPolicy());
    }

    /**
     *
     * @return String value
     */
    public String getOwner() {
        return this._owner;
    }

    /**
     *
     * @return String value.
     * @throws drApplicationException
     */
    public String getState() throws drApplicationException {
        // A map entry keyed exactly "current" is returned without a query. Because keys are
        // case-sensitive, an entry stored by setValue("Current") does not match, and the state is
        // then read from the database.
        return getValueUsingMQLSelectable("current");
    }

    /**
     *
     * @return String value.
     * @throws drApplicationException
     */
    public String getMajorRevision() throws drApplicationException {
        // Reads the majorrevision selectable, through the same map check as getState.
        return getValueUsingMQLSelectable("majorrevision");
    }

    /**
     *
     * @return String value.
     * @throws drApplicationException
     */
    public String getMinorRevision() throws drApplicationException {
        return getValueUsingMQLSelectable("minorrevision");
    }

    /**
     *
     * @return String value.
     * @throws drApplicationException
     */
    public String getCurrent() throws drApplicationException {
        return getState();
    }

    /**
     *
     * @return String value.
     * @throws drApplicationException
     */
    public String getProject() throws drApplicationException {
        return getValueUsingMQLSelectable("project");
    }

    /**
     *
     * @param project
     */
    public void setProject(String project) {
        // Stored as an updated map entry. Update later applies it with setProjectOwner. Errors are
        // only logged, so the caller never sees a failed set.
        try {
            setValue("project", project);
        } catch (drApplicationException e) {
            log.error("Problem occured setting project value " + e.getMessage(), e);
        }
    }

    /**
     *
     * @return String value.
     * @throws drApplicationException
     */
    public String getOrganization() throws drApplicationException {
        return getValueUsingMQLSelectable("organization");
    }

    /**
     *
     * @param organization
     */
    public void setOrganization(String organization) {
        try {
            setValue("organization", organization);
        } catch (drApplicationException e) {
            log.error("Problem occured setting organization value " + e.getMessage(), e);
        }
    }

    /**
     *
     * @param owner
     */
    public void setOwner(String owner) {
        try {
            // As with the other setters in this group, the value is mirrored into its field at
            // once but reaches the database only when Update runs. Failures are logged, not
            // thrown.
            setValue("Owner", owner);
        } catch (drApplicationException e) {
            log.error("Problem occured setting Owner value " + e.getMessage(), e);
        }
    }

    /**
     *
     * @param policy
     */
    public void setPolicy(String policy) {
        try {
            setValue("Policy", policy);
        } catch (drApplicationException e) {
            log.error("Problem occured setting Policy value " + e.getMessage(), e);
        }
    }

    /**
     *
     * @param description
     */
    public void setDescription(String description) {
        try {
            setValue("Description", description);
        } catch (drApplicationException e) {
            log.error("Problem occured setting Description value " + e.getMessage(), e);
        }
    }

    /**
     *
     * @param name
     */
    public void setName(String name) {
        try {
            setValue("Name", name);
        } catch (drApplicationException e) {
            log.error("Problem occured setting Name value " + e.getMessage(), e);
        }
    }

    /**
     *
     * @param revision
     */
    public void setRevision(String revision) {
        try {
            setValue("Revision", revision);
        } catch (drApplicationException e) {
            log.error("Problem occured setting Revision value " + e.getMessage(), e);
        }
    }

    /**
     *
     * @param _type
     */
    public void setType(String _type) {
        // Writes the field directly and adds no map entry, so Update never changes the type
        // because of this setter. Only setValue("Type", ...) marks a type change for saving.
        this._type = _type;
    }

    /**
     *
     * @param vault
     */
    public void setVault(String vault) {
        // Goes through setValue("Vault"), which also mirrors into _vault. Update then applies the
        // change with setVault on the matrix.db handle.
        try {
            setValue("Vault", vault);
        } catch (drApplicationException e) {
            log.error("Problem occured setting vault value " + e.getMessage(), e);
        }
    }

    /**
     *
     * @return String value.
     */
    public String getType() {
        return this._type;
    }

    /**
     *
     * @return @throws drApplicationException
     */
    public Date getOriginated() throws drApplicationException {
        try {
            // getValue reads the creation date as a string from the matrix.db handle.
            // getValueAsDate then parses it with the context's date format, and an empty value
            // gives null.
            return getValueAsDate("Originated");
        } catch (drApplicationException ex) {
            throw new drApplicationException("Failed to get Originated Date " + ex.getMessage(), ex);
        }
    }

    /**
     *
     * @param originated
     * @throws drApplicationException
     */
    public void setOriginated(Date originated) throws drApplicationException {
        try {
            // Stored as a formatted date string marked updated. Update writes it only when the
            // user is a business administrator, and otherwise just logs.
            setValue("Originated", originated);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Failed to set Originated Date " + ex.getMessage(), ex);
        }
    }

    /**
     *
     * @return @throws drApplicationException
     */
    public Date getModified() throws drApplicationException {
        try {
            // The modified date follows the same path as getOriginated and is also read from the
            // matrix.db handle.
            return getValueAsDate("Modified");
        } catch (drApplicationException ex) {
            throw new drApplicationException("Failed to get Modified Date " + ex.getMessage(), ex);
        }
    }

    /**
     *
     * @param modified
     * @throws drApplicationException
     */
    public void setModified(Date modified) throws drApplicationException {
        try {
            setValue("Modified", modified);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Failed to set Modified Date " + ex.getMessage(), ex);
        }
    }

    /**
     *
     * @return String value.
     */
    public String getTNR() {
        // Gives text such as "Part, P-100, A". Most error and debug messages in this class use
        // this form.
        return getTNR(", ");
    }

    /**
     *
     * @param seperator
     * @return
     */
    public String getTNR(String seperator) {
        // No null check is made, so an unset part shows as "null" or as an empty piece between
        // separators.
        return getType() + seperator + getName() + seperator + getRevision();
    }

    /**
     *
     * @return drContext
     */
    public drContext drContext() {
        return _drContext;
    }

    /**
     *
     * @param context
     */
    public void setdrContext(drContext context) {
        _drContext = context;
    }

    /**
     * Every other constructor chains here first so that the session is set before any MQL call.
     */
    protected drBusinessObject(drContext drContext) {
        _drContext = drContext;
    }

    /**
     *
     * @param drContext
     * @param drBusObj
     */
    public drBusinessObject(drContext drContext, drBusinessObject drBusObj) {
        // Field values are copied by reference, so both objects share one attribute map, one file
        // list and one matrix.db handle. An edit through either object is seen by the other. The
        // attributeNames cache is not copied, and the session comes from the argument.
        this(drContext);
        this._attributeValues = drBusObj._attributeValues;
        this._Files = drBusObj._Files;
        this._businessObject = drBusObj._businessObject;
        this._name = drBusObj._name;
        this._revision = drBusObj._revision;
        this._type = drBusObj._type;
        this._objectID = drBusObj._objectID;
        this._vault = drBusObj._vault;
        this._exists = drBusObj._exists;
        this._retrievedAttributes = drBusObj._retrievedAttributes;
        this._description = drBusObj._description;
        this._policy = drBusObj._policy;
        this._owner = drBusObj._owner;
    }

    /**
     *
     * @param drContext
     * @param values
     * @throws drApplicationException
     */
    public drBusinessObject(drContext drContext, HashMap<String, String> values) throws drApplicationException {
        this(drContext);
        // Each non-empty key is stored through the private setValue with updated set to false, so
        // these entries are never written back by Update. Keys such as "id", "name" or "type" also
        // fill the matching fields. _exists is still false here, so setValue does not trigger a
        // database load.
        for (String attributeName : values.keySet()) {
            if (attributeName != null) {
                if (!attributeName.isEmpty()) {
                    setValue(attributeName, values.get(attributeName), false);
                }
            }
        }
        // Once the map supplied an id, the object is treated as existing. The type is fetched by
        // MQL only when the map did not provide one.
        if (!this.getObjectID().isEmpty()) {
            _exists = true;
            if (getType() == null || getType().isEmpty()) {
                try {
                    String busType = drContext().getResultFromMQLCommand("print bus " + this.getObjectID() + " select type dump");
                    setType(busType);
                } catch (MatrixException ex) {
                    throw new drApplicationException("Problem occured getting object type : Error: " + ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     *
     * @param drContext
     * @param type
     * @param name
     * @param revision
     * @param vault
     * @throws MatrixException
     */
    public drBusinessObject(drContext drContext, String type, String name, String revision, String vault) throws MatrixException {
        this(drContext);

        // A missing type is the one input this constructor rejects. A null revision becomes "" so
        // that later revision comparisons do not fail.
        if (type == null || type.isEmpty()) {
            throw new MatrixException("no type defined");
        }

        _type = type;
        _name = name;
        if (revision == null) {
            revision = "";
        }
        _revision = revision;
        _vault = vault;

        // The handle is built from type, name, revision and vault. When the object is absent, only
        // those four fields stay set, and the id remains "".
        _businessObject = new BusinessObject(getType(), getName(), getRevision(), getVault());

        // Id, description, policy and owner are read only when the object exists. Otherwise
        // _exists false lets a later save call Create.
        if (_businessObject.exists(drContext().context)) {
            _objectID = _businessObject.getObjectId(drContext().context);
            _description = _businessObject.getDescription(drContext().context);
            _policy = _businessObject.getPolicy(drContext().context).getName();
            _owner = _businessObject.getOwner(drContext().context).getName();
            _exists = true;
        } else {
            _exists = false;
        }
    }

    /**
     *
     * @param drContext
     * @param businessObject
     * @throws MatrixException
     */
    public drBusinessObject(drContext drContext, BusinessObject businessObject) throws MatrixException {
        this(drContext);
        _businessObject = businessObject;
        // The id is taken from the handle before existence is checked, so even a missing object
        // keeps its id.
        _objectID = _businessObject.getObjectId();
        if (_businessObject.exists(drContext().context)) {
            _businessObject.open(drContext().context);
            try {
                // Type and name come from MQL print statements, while revision and vault come from
                // the opened handle. An MQL failure is rethrown as MatrixException carrying the
                // message text.
                _type = drContext.getResultFromMQLCommand("print bus " + this._objectID + " select type dump |");
                _name = drContext.getResultFromMQLCommand("print bus " + this._objectID + " select name dump |");
            } catch (drApplicationException ex) {
                throw new MatrixException("Failed to retrieve type and name for business object. " + ex.getMessage());
            }
            _revision = _businessObject.getRevision();
            _vault = _businessObject.getVault();
            _description = _businessObject.getDescription(drContext().context);
            _policy = _businessObject.getPolicy(drContext().context).getName();
            _owner = _businessObject.getOwner(drContext().context).getName();
            _businessObject.close(drContext().context);
            _exists = true;
        } else {
            _exists = false;
        }
    }

    /**
     *
     * @param drContext
     * @param objectID
     * @throws MatrixException
     */
    public drBusinessObject(drContext drContext, String objectID) throws MatrixException {
        this(drContext);
        // Same sequence as the BusinessObject constructor, but starting from an id. A non-existent
        // id leaves _exists false and every other field at "".
        try {
            _objectID = objectID;
            _businessObject = new BusinessObject(getObjectID());
            if (_businessObject.exists(drContext().context)) {
                _businessObject.open(drContext().context);
                try {
                    _type = drContext.getResultFromMQLCommand("print bus " + objectID + " select type dump |");
                    _name = drContext.getResultFromMQLCommand("print bus " + objectID + " select name dump |");
                } catch (drApplicationException ex) {
                    throw new MatrixException("Failed to retrieve type and name for business object. " + ex.getMessage());
                }
                _revision = _businessObject.getRevision();
                _vault = _businessObject.getVault();
                _description = _businessObject.getDescription(drContext().context);
                _policy = _businessObject.getPolicy(drContext().context).getName();
                _owner = _businessObject.getOwner(drContext().context).getName();
                _businessObject.close(drContext().context);
                _exists = true;
            } else {
                _exists = false;
            }
        } catch (MatrixException ex) {
            // Every failure, including the one thrown just above, is rethrown as a new
            // MatrixException whose message starts with the id.
            throw new MatrixException("Failed to create instance of object with ID " + objectID + " : " + ex.getMessage());
        }
    }

    /**
     *
     * @param drContext
     * @param businessObjectWithSelect
     * @throws MatrixException
     * @throws drApplicationException
     */
    public drBusinessObject(drContext drContext, BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException {
        this(drContext);
        // Select keys are lower-cased, so "Type" and "type" in the select list count alike when
        // deciding which basics the select already carries. Basics that are missing are fetched
        // from the handle or by MQL.
        ArrayList<String> keys = new ArrayList<String>();
        _businessObject = businessObjectWithSelect;
        _objectID = _businessObject.getObjectId();
        if (_businessObject.exists(drContext().context)) {
            for (String key : businessObjectWithSelect.getSelectKeys()) {
                keys.add(key.toLowerCase());
            }
            _businessObject.open(drContext().context);
            if (keys.contains("type")) {
                _type = businessObjectWithSelect.getSelectData("type");
            } else {
                try {
                    _type = drContext.getResultFromMQLCommand("print bus " + this._objectID + " select type dump |");
                } catch (drApplicationException ex) {
                    throw new MatrixException("Failed to retrieve type for business object. " + ex.getMessage());
                }
            }
            if (keys.contains("name")) {
                _name = businessObjectWithSelect.getSelectData("name");
            } else {
                try {
                    _name = drContext.getResultFromMQLCommand("print bus " + this._objectID + " select name dump |");
                } catch (drApplicationException ex) {
                    throw new MatrixException("Failed to retrieve name for business object. " + ex.getMessage());
                }
            }
            if (keys.contains("revision")) {
                _revision = businessObjectWithSelect.getSelectData("revision");
            } else {
                _revision = _businessObject.getRevision();
            }
            if (keys.contains("vault")) {
                _vault = businessObjectWithSelect.getSelectData("vault");
            } else {
                _vault = _businessObject.getVault();
            }
            // The handle is closed before description, policy and owner are read. Those getters
            // take the context themselves.
            _businessObject.close(drContext().context);

            if (keys.contains("description")) {
                _description = businessObjectWithSelect.getSelectData("description");
            } else {
                _description = _businessObject.getDescription(drContext().context);
            }
            if (keys.contains("policy")) {
                _policy = businessObjectWithSelect.getSelectData("policy");
            } else {
                _policy = _businessObject.getPolicy(drContext().context).getName();
            }
            if (keys.contains("owner")) {
                _owner = businessObjectWithSelect.getSelectData("owner");
            } else {
                _owner = _businessObject.getOwner(drContext().context).getName();
            }
            // Every select key is replayed into the map with updated set to false, so basic keys
            // also refill their fields case-insensitively. _exists is still false here, so this
            // does not trigger a database load.
            for (String k : keys) {
                //Get all of the values added. Setting value will correctly add basic values when passed.
                setValue(k, businessObjectWithSelect.getSelectData(k), false);
            }
            _exists = true;
        } else {
            _exists = false;
        }
    }

    /**
     *
     * @return drFiles.
     * @throws drApplicationException
     */
    public drBusinessObject.drFiles getFiles() throws drApplicationException {
        // Built on first call and reused until a file operation resets it to null. Both failure
        // types are rewrapped with the object's TNR.
        if (_Files == null) {
            try {
                _Files = new drBusinessObject.drFiles(drContext(), getBusinessObject());
            } catch (MatrixException ex) {
                throw new drApplicationException("Problem occured getting files objects from " + this.getTNR() + ". Error:" + ex.getMessage(), ex);
            } catch (drApplicationException ex) {
                throw new drApplicationException("Problem occured getting files objects from " + this.getTNR() + ". Error:" + ex.getMessage(), ex);
            }
        }
        return _Files;
    }

    /**
     *
     * @param files
     */
    private void setFiles(drBusinessObject.drFiles files) {
        // Null marks the cache stale. getInfo also uses this to install a list parsed from select
        // output.
        _Files = files;
    }

    /**
     *
     * @return String value.
     * @throws drApplicationException
     * @throws MatrixException
     */
    public String getBusinessObjectToString() throws drApplicationException, MatrixException {
        return getBusinessObjectToString(false);
    }

    /**
     *
     * @param includeBusinessTypeDetails
     * @return String value.
     * @throws drApplicationException
     * @throws MatrixException
     */
    public String getBusinessObjectToString(boolean includeBusinessTypeDetails) throws drApplicationException, MatrixException {
        return getBusinessObjectToString(includeBusinessTypeDetails, false);
    }

    /**
     *
     * @param includeBusinessTypeDetails
     * @param includeFilesDetails
     * @return String value.
     * @throws drApplicationException
     * @throws MatrixException
     */
    public String getBusinessObjectToString(boolean includeBusinessTypeDetails, boolean includeFilesDetails) throws drApplicationException, MatrixException {
        // Type details and one line per file come first, when requested. Then follow the TNR, a
        // dashed rule and one line per map entry. Reading the map may load attributes from the
        // database.
        StringBuilder strBuilder = new StringBuilder();
        if (includeBusinessTypeDetails) {
            strBuilder.append(getBusinessType().getBusinessTypeToString());
        }
        if (includeFilesDetails) {
            for (drBusinessObject.drFile drFileObj : getFiles()) {
                strBuilder.append(drFileObj.toString());
                strBuilder.append("\n");
            }
        }
        strBuilder.append(getTNR());
        strBuilder.append("\n");
        strBuilder.append("------------------------------------");
        strBuilder.append("\n");
        for (drAttributeValue attribute : getAttributeValues().values()) {
            strBuilder.append(attribute.toString());
            strBuilder.append("\n");
        }
        strBuilder.append("\n");
        return strBuilder.toString();
    }

    /**
     *
     * @return drBusinessType value
     */
    public drBusinessType getBusinessType() throws drApplicationException {
        // Resolved from the current _type, so setType changes which definition is used here, and
        // in HasAttribute, before anything is saved.
        return drContext().getBusinessType(this.getType());
    }

    /**
     *
     * @param attributeName
     * @return boolean value.
     * @throws drApplicationException
     */
    public boolean getValueUsingMQLSelectableAsBoolean(String attributeName) throws drApplicationException {
        // "true" in any case gives true. Empty or other text gives false.
        boolean value = false;
        String valueAsString = this.getValueUsingMQLSelectable(attributeName);
        if (valueAsString != null) {
            if (!valueAsString.isEmpty()) {
                value = Boolean.parseBoolean(valueAsString);
            }
        }
        return value;
    }

    /**
     *
     * @param mqlSelectable
     * @return String value.
     * @throws drApplicationException
     */
    public String getValueUsingMQLSelectable(String mqlSelectable) throws drApplicationException {
        return getValueUsingMQLSelectable(mqlSelectable, "|");
    }

    /**
     *
     * @param mqlSelectable
     * @param seperator
     * @return String value.
     * @throws drApplicationException
     */
    public String getValueUsingMQLSelectable(String mqlSelectable, String seperator) throws drApplicationException {
        String mqlSelectStatement = "";
        String value = "";

        try {
            // A map entry whose key equals the selectable exactly wins over the database.
            // Otherwise one selectable is printed, and an object without an id yields "".
            if (getAttributeValues().containsKey(mqlSelectable)) {
                //Get attribute from stored value.
                return this.getAttributeValues().get(mqlSelectable).getValue();
            } else {
                if (getObjectID() != null) {
                    if (!getObjectID().isEmpty()) {
                        // For example, getState builds "print bus <id> select current dump |;".
                        // The separator only matters for selectables that return several values.
                        mqlSelectStatement = "print bus " + getObjectID() + " select " + mqlSelectable + " dump " + seperator + ";";
                        value = drContext().getResultFromMQLCommand(mqlSelectStatement);
                    }
                }
            }
            return value;
        } catch (MatrixException e) {
            throw new drApplicationException("Problem occured getting selectable value. Selectable = " + mqlSelectable + " full mql statement = " + mqlSelectStatement + ": " + e.getMessage(), e);
        }
    }

    /**
     *
     * @param mqlSelectable
     * @return arrayList.
     * @throws drApplicationException
     */
    public ArrayList<String> getValueUsingMQLSelectableAsList(String mqlSelectable) throws drApplicationException {
        return getValueUsingMQLSelectableAsList(mqlSelectable, "|");
    }

    /**
     *
     * @param mqlSelectable
     * @param seperator
     * @return arrayList.
     * @throws drApplicationException
     */
    public ArrayList<String> getValueUsingMQLSelectableAsList(String mqlSelectable, String seperator) throws drApplicationException {
        // An empty value gives an empty list rather than [""].
        ArrayList<String> values = new ArrayList<String>();
        String value = getValueUsingMQLSelectable(mqlSelectable, seperator);
        if (value != null) {
            if (!value.isEmpty()) {
                // String.split takes a regular expression, so a bare "|" would mean alternation.
                // Only this separator is escaped; any other separator is used as a regex just as
                // given.
                if (seperator.equals("|")) {
                    //we need to add the extra slash for the split
                    seperator = "\\|";
                }
                // Limit -1 keeps trailing empty fields. "A||B|" therefore becomes [A, "", B, ""]
                // rather than losing the last entry.
                values.addAll(Arrays.asList(value.split(seperator, -1)));
            }
        }
        return values;
    }

    /**
     *
     * @param selectables
     * @return hashmap.
     * @throws drApplicationException
     * @throws MatrixException
     */
    public HashMap<String, String> getInfo(ArrayList<String> selectables) throws drApplicationException, MatrixException {
        // These getInfo overloads default to no basics, no full attribute list, no file details
        // and a "," separator for repeated values.
        return getInfo(false, false, new ArrayList<String>(), selectables, false, ",");
    }

    /**
     *
     * @param attributes
     * @param selectables
     * @return hashmap.
     * @throws drApplicationException
     * @throws MatrixException
     */
    public HashMap<String, String> getInfo(ArrayList<String> attributes, ArrayList<String> selectables) throws drApplicationException, MatrixException {
        return getInfo(false, false, attributes, selectables, false, ",");
    }

    /**
     *
     * @param selectables
     * @param multiValueSeperator
     * @return hashmap.
     * @throws drApplicationException
     * @throws MatrixException
     */
    public HashMap<String, String> getInfo(ArrayList<String> selectables, String multiValueSeperator) throws drApplicationException, MatrixException {
        return getInfo(false, false, new ArrayList<String>(), selectables, false, multiValueSeperator);
    }

    /**
     *
     * @param attributes
     * @param selectables
     * @param multiValueSeperator
     * @return hashmap.
     * @throws drApplicationException
     * @throws MatrixException
     */
    public HashMap<String, String> getInfo(ArrayList<String> attributes, ArrayList<String> selectables, String multiValueSeperator) throws drApplicationException, MatrixException {
        return getInfo(false, false, attributes, selectables, false, multiValueSeperator);
    }

    /**
     *
     * @param retrieveBasics
     * @param selectables
     * @param multiValueSeperator
     * @return hashmap.
     * @throws drApplicationException
     * @throws MatrixException
     */
    public HashMap<String, String> getInfo(boolean retrieveBasics, ArrayList<String> selectables, String multiValueSeperator) throws drApplicationException, MatrixException {
        return getInfo(retrieveBasics, false, new ArrayList<String>(), selectables, false, multiValueSeperator);
    }

    /**
     *
     * @param retrieveBasics
     * @param selectables
     * @param retrieveFileDetails
     * @param multiValueSeperator
     * @return hashmap.
     * @throws drApplicationException
     * @throws MatrixException
     */
    public HashMap<String, String> getInfo(boolean retrieveBasics, ArrayList<String> selectables, boolean retrieveFileDetails, String multiValueSeperator) throws drApplicationException, MatrixException {
        return this.getInfo(retrieveBasics, false, new ArrayList<String>(), selectables, retrieveFileDetails, multiValueSeperator);
    }

    /**
     *
     * @param retrieveBasics
     * @param retrieveAllAttributes
     * @param attributes
     * @param selectables
     * @param retrieveFileDetails
     * @param multiValueSeperator
     * @return hashmap.
     * @throws drApplicationException
     * @throws MatrixException
     */
    public HashMap<String, String> getInfo(boolean retrieveBasics, boolean retrieveAllAttributes, ArrayList<String> attributes, ArrayList<String> selectables, boolean retrieveFileDetails, String multiValueSeperator) throws drApplicationException, MatrixException {
        // The select clause comes from the context, based on this object's type and the flags. It
        // is then appended to "print bus <id>" and parsed by getInfo(String, String).
        String selectStmt = drContext().createSelectStatement(this.getType(), retrieveBasics, retrieveAllAttributes, attributes, selectables, retrieveFileDetails);
        return getInfo(selectStmt, multiValueSeperator);
    }

    /**
     *
     * @param selectStmt
     * @param multiValueSeperator
     * @return hashmap.
     * @throws drApplicationException
     * @throws MatrixException
     */
    public HashMap<String, String> getInfo(String selectStmt, String multiValueSeperator) throws drApplicationException, MatrixException {
        // Parses non-dump print output, which has a header line followed by indented "key = value"
        // lines, into a name-to-value map. Lines that are not key lines continue the previous
        // value after a newline. A key seen again has its value joined onto the earlier one with
        // the separator. For example, "    format = generic" followed by "    format = PDF" gives
        // format = "generic,PDF".
        HashMap<String, String> info = new HashMap<String, String>();
        // Requires exactly four leading spaces, then a key, then " =" followed either by the end
        // of the line or by a space and the value.
        String pattern = "    (.*) =(?:$| (.*))";
        String attributePattern = "attribute\\[(.*)\\]";
        String mqlCommand = "print bus " + this.getObjectID() + selectStmt;
        ArrayList<String> resultFromMQLCommandAsList = drContext().getResultFromMQLCommandAsList(mqlCommand);
        String value = "";
        String name = "";
        boolean isAnAttribute = false;

        // Starts at index 1 to skip the first line, which names the object rather than holding a
        // value.
        for (int lineCount = 1; lineCount < resultFromMQLCommandAsList.size(); lineCount++) {
            String line = resultFromMQLCommandAsList.get(lineCount);
            if (Pattern.matches(pattern, line)) {
                // A new key line first stores the entry built so far. Attribute names are stripped
                // of any owning-type prefix before storing.
                if (name != null) {
                    if (!name.isEmpty()) {
                        if (isAnAttribute) {
                            name = removeOwnerTypeNameFromAttributeName(name);
                        }
                        if (info.containsKey(name)) {
                            //append multi line value to previous version
                            value = info.get(name) + multiValueSeperator + value;
                        }
                        info.put(name, value);
                    }
                }
                value = "";
                name = "";
                isAnAttribute = false;

                //we have found a new key value
                ArrayList<String> lineValues = new ArrayList<String>();
                // Splits on " = " and rejoins every piece after the first. A value that itself
                // contains " = " survives: "    description = a = b" gives name "description" and
                // value "a = b".
                lineValues.addAll(Arrays.asList(line.split(" \\= ")));
                name = lineValues.get(0);
                name = name.trim();
                if (Pattern.matches(attributePattern, name)) {
                    // Index 10 is the length of "attribute[". Cutting from there to one before the
                    // end turns "attribute[Title]" into "Title".
                    name = name.substring(10, name.length() - 1);
                    isAnAttribute = true;
                }

                String seperator = "";
                for (int i = 1; i < lineValues.size(); i++) {
                    value = value + seperator + lineValues.get(i);
                    seperator = " = ";
                }
                // A value that contains the separator, and is neither a basic nor an attribute, is
                // wrapped in double quotes. The tokenizer used below can then keep it as one
                // token: a file list value "a,b.pdf" becomes "\"a,b.pdf\"".
                if (value.contains(multiValueSeperator)) {
                    if (!drUsefulFunctions.isBasic(name)) {
                        if (!isAnAttribute) {
                            //if the value contains the multiValueSeperator the consumer of this function will not be able to disinguish between 1 or more values
                            value = "\"" + value + "\"";//add quotes.
                        }
                    }
                }
            } else {
                //add another line to this value
                value = value + "\n" + line;
            }
        }
        // The last entry has no following key line to trigger its store, so it is flushed here.
        if (name != null) {
            if (!name.isEmpty()) {

                if (isAnAttribute) {
                    name = removeOwnerTypeNameFromAttributeName(name);
                }

                if (info.containsKey(name)) {
                    //append multi line value to previous version
                    value = info.get(name) + multiValueSeperator + value;
                }
                info.put(name, value);
            }
        }
        
        // When formats were selected, the file cache is rebuilt from the parsed text instead of by
        // a later MQL call. setFiles replaces whatever list getFiles had built before.
        if (info.containsKey("format")) {
            String formats = info.get("format");
            if (formats != null) {
                if (!formats.isEmpty()) {
                    drFiles drfiles = new drFiles();
                    ArrayList<String> formatValues = new ArrayList<String>();
                    // Prefixing a backslash escapes a one-character separator for the regular
                    // expression. "|" becomes "\\|", and "," becomes "\\,", which a regex also
                    // reads as a literal comma.
                    formatValues.addAll(Arrays.asList(formats.split("\\" + multiValueSeperator)));
                    for (String format : formatValues) {
                        // Looks for this format's own file-name list first. If that is absent or
                        // empty, it falls back to the list of all file names.
                        String files = info.get("format[" + format + "].file.name");
                        if (files == null || files.isEmpty()) {
                            files = info.get("format.file.name");
                        }
                        if (files != null) {
                            if (!files.isEmpty()) {
                                ArrayList<String> fileValues = new ArrayList<String>();
                                fileValues.addAll(Arrays.asList(drUsefulFunctions.translateCommandline(files, multiValueSeperator)));
                                for (String file : fileValues) {
                                    drFile drfile = new drFile(file, format);
                                    drfiles.add(drfile);
                                }
                            }
                        }
                    }
                    this.setFiles(drfiles);
                }
            }
        }
        return info;
    }

    /**
     * Strips the first prefix of the form "<type>." found among the parent types and then the
     * object's own type. For example, with type "Part", "Part.Weight" becomes "Weight". Names
     * without a dot are returned untouched, without looking up the type.
     */
    private String removeOwnerTypeNameFromAttributeName(String name) throws drApplicationException, MatrixException {
        //Attribute names may be prefixed with the owning type name, e.g. "Type.Attribute"
        if (name != null) {
            if (!name.isEmpty()) {
                if (name.contains(".")) {
                    ArrayList<String> typeNames = this.getBusinessType().getParentTypes();
                    // The own type is appended after the parents, so a parent prefix is tried
                    // first.
                    typeNames.add(this.getType());
                    for (String typeName : typeNames) {
                        if (name.startsWith(typeName + ".")) {
                            name = name.substring(typeName.length() + 1);
                            break;
                        }
                    }
                }
            }
        }
        return name;
    }

    /**
     *
     * @param typePattern
     * @param relationshipPattern
     * @return @throws drApplicationException
     */
    public ArrayList<drRelationshipInfo> getExpandResultFromQuery(String typePattern, String relationshipPattern) throws drApplicationException {
        // The overloads in this chain fill in defaults: empty where clauses, both directions, "|"
        // as the dump delimiter, no extra selectables, no filter and one level, unless a level is
        // passed.
        return getExpandResultFromQuery(typePattern, relationshipPattern, "", "", true, true, null, null, "|", null, null, "");
    }

    /**
     *
     * @param typePattern
     * @param relationshipPattern
     * @param recurseToLevels
     * @return @throws drApplicationException
     */
    public ArrayList<drRelationshipInfo> getExpandResultFromQuery(String typePattern, String relationshipPattern, int recurseToLevels) throws drApplicationException {
        return getExpandResultFromQuery(typePattern, relationshipPattern, "", "", true, true, null, null, recurseToLevels, "|", null, null, "");
    }

    /**
     *
     * @param typePattern
     * @param relationshipPattern
     * @param objectWhere
     * @param relationshipWhere
     * @return @throws drApplicationException
     */
    public ArrayList<drRelationshipInfo> getExpandResultFromQuery(String typePattern, String relationshipPattern, String objectWhere, String relationshipWhere) throws drApplicationException {
        return getExpandResultFromQuery(typePattern, relationshipPattern, objectWhere, relationshipWhere, true, true, null, null, "|", null, null, "");
    }

    /**
     *
     * @param typePattern
     * @param relationshipPattern
     * @param getToCurrentObject
     * @param getFromCurrentObject
     * @return @throws drApplicationException
     */
    public ArrayList<drRelationshipInfo> getExpandResultFromQuery(String typePattern, String relationshipPattern, boolean getToCurrentObject, boolean getFromCurrentObject) throws drApplicationException {
        return getExpandResultFromQuery(typePattern, relationshipPattern, "", "", getToCurrentObject, getFromCurrentObject, null, null, "|", null, null, "");
    }

    /**
     *
     * @param typePattern
     * @param relationshipPattern
     * @param getToCurrentObject
     * @param getFromCurrentObject
     * @param objectSelectAttributes
     * @return @throws drApplicationException
     */
    public ArrayList<drRelationshipInfo> getExpandResultFromQuery(String typePattern, String relationshipPattern, boolean getToCurrentObject, boolean getFromCurrentObject, ArrayList<String> objectSelectAttributes) throws drApplicationException {
        return getExpandResultFromQuery(typePattern, relationshipPattern, "", "", getToCurrentObject, getFromCurrentObject, objectSelectAttributes, null, "|", null, null, "");
    }

    /**
     *
     * @param typePattern
     * @param relationshipPattern
     * @param getToCurrentObject
     * @param getFromCurrentObject
     * @param objectSelectAttributes
     * @param relationshipSelectAttributes
     * @return @throws drApplicationException
     */
    public ArrayList<drRelationshipInfo> getExpandResultFromQuery(String typePattern, String relationshipPattern, boolean getToCurrentObject, boolean getFromCurrentObject, ArrayList<String> objectSelectAttributes, ArrayList<String> relationshipSelectAttributes) throws drApplicationException {
        return getExpandResultFromQuery(typePattern, relationshipPattern, "", "", getToCurrentObject, getFromCurrentObject, objectSelectAttributes, relationshipSelectAttributes, "|", null, null, "");
    }

    /**
     *
     * @param typePattern
     * @param relationshipPattern
     * @param getToCurrentObject
     * @param getFromCurrentObject
     * @param recurseToLevels
     * @return @throws drApplicationException
     */
    public ArrayList<drRelationshipInfo> getExpandResultFromQuery(String typePattern, String relationshipPattern, boolean getToCurrentObject, boolean getFromCurrentObject, int recurseToLevels) throws drApplicationException {
        return getExpandResultFromQuery(typePattern, relationshipPattern, "", "", getToCurrentObject, getFromCurrentObject, null, null, recurseToLevels, "|", null, null, "");
    }

    /**
     *
     * @param typePattern
     * @param relationshipPattern
     * @param objectWhere
     * @param relationshipWhere
     * @param getToCurrentObject
     * @param getFromCurrentObject
     * @return @throws drApplicationException
     */
    public ArrayList<drRelationshipInfo> getExpandResultFromQuery(String typePattern, String relationshipPattern, String objectWhere, String relationshipWhere, boolean getToCurrentObject, boolean getFromCurrentObject) throws drApplicationException {
        return getExpandResultFromQuery(typePattern, relationshipPattern, objectWhere, relationshipWhere, getToCurrentObject, getFromCurrentObject, null, null, "|", null, null, "");
    }

    /**
     *
     * @param typePattern
     * @param relationshipPattern
     * @param objectWhere
     * @param relationshipWhere
     * @param getToCurrentObject
     * @param getFromCurrentObject
     * @param recurseToLevels
     * @return @throws drApplicationException
     */
    public ArrayList<drRelationshipInfo> getExpandResultFromQuery(String typePattern, String relationshipPattern, String objectWhere, String relationshipWhere, boolean getToCurrentObject, boolean getFromCurrentObject, int recurseToLevels) throws drApplicationException {
        return getExpandResultFromQuery(typePattern, relationshipPattern, objectWhere, relationshipWhere, getToCurrentObject, getFromCurrentObject, null, null, recurseToLevels, "|", null, null, "");
    }

    /**
     *
     * @param typePattern
     * @param relationshipPattern
     * @param objectWhere
     * @param relationshipWhere
     * @param getToCurrentObject
     * @param getFromCurrentObject
     * @param objectSelectAttributes
     * @param relationshipSelectAttributes
     * @return @throws drApplicationException
     */
    public ArrayList<drRelationshipInfo> getExpandResultFromQuery(String typePattern, String relationshipPattern, String objectWhere, String relationshipWhere, boolean getToCurrentObject, boolean getFromCurrentObject, ArrayList<String> objectSelectAttributes, ArrayList<String> relationshipSelectAttributes) throws drApplicationException {
        return getExpandResultFromQuery(typePattern, relationshipPattern, objectWhere, relationshipWhere, getToCurrentObject, getFromCurrentObject, objectSelectAttributes, relationshipSelectAttributes, "|", null, null, "");
    }

    /**
     *
     * @param typePattern
     * @param relationshipPattern
     * @param objectWhere
     * @param relationshipWhere
     * @param getToCurrentObject
     * @param getFromCurrentObject
     * @param objectSelectAttributes
     * @param relationshipSelectAttributes
     * @param objectAttributeSelectables
     * @param relationshipAttributeSelectables
     * @return @throws drApplicationException
     */
    public ArrayList<drRelationshipInfo> getExpandResultFromQuery(String typePattern, String relationshipPattern, String objectWhere, String relationshipWhere, boolean getToCurrentObject, boolean getFromCurrentObject, ArrayList<String> objectSelectAttributes, ArrayList<String> relationshipSelectAttributes, ArrayList<String> objectAttributeSelectables, ArrayList<String> relationshipAttributeSelectables) throws drApplicationException {
        return getExpandResultFromQuery(typePattern, relationshipPattern, objectWhere, relationshipWhere, getToCurrentObject, getFromCurrentObject, objectSelectAttributes, relationshipSelectAttributes, "|", objectAttributeSelectables, relationshipAttributeSelectables, "");
    }

    /**
     *
     * @param typePattern
     * @param relationshipPattern
     * @param objectWhere
     * @param relationshipWhere
     * @param getToCurrentObject
     * @param getFromCurrentObject
     * @param objectSelectAttributes
     * @param relationshipSelectAttributes
     * @param mqlDelimiter
     * @param objectAttributeSelectables
     * @param relationshipAttributeSelectables
     * @param filter
     * @return @throws drApplicationException
     */
    public ArrayList<drRelationshipInfo> getExpandResultFromQuery(String typePattern, String relationshipPattern, String objectWhere, String relationshipWhere, boolean getToCurrentObject, boolean getFromCurrentObject, ArrayList<String> objectSelectAttributes, ArrayList<String> relationshipSelectAttributes, String mqlDelimiter, ArrayList<String> objectAttributeSelectables, ArrayList<String> relationshipAttributeSelectables, String filter) throws drApplicationException {
        // This overload fixes the recursion level to 1 before reaching the full version.
        return getExpandResultFromQuery(typePattern, relationshipPattern, objectWhere, relationshipWhere, getToCurrentObject, getFromCurrentObject, objectSelectAttributes, relationshipSelectAttributes, 1, mqlDelimiter, objectAttributeSelectables, relationshipAttributeSelectables, filter);
    }

    /**
     * Stores the value gathered under name in info; a value already stored under that name comes
     * first, joined by the multi-value separator. Returns "" and clears value once stored, else
     * the name as given.
     */
    private static String putSelectableValue(HashMap<String, String> info, String name, StringBuilder value, String multiValueSeperator) {
        // A null or empty name stores nothing and leaves the builder untouched, so text gathered
        // before the first key line is carried into the next entry.
        if (name != null && !name.isEmpty()) {
            if (info.containsKey(name)) {
                //append multi line value to previous version
                value.insert(0, multiValueSeperator);
                value.insert(0, info.get(name));
            }
            info.put(name, value.toString());
            name = "";
            value.delete(0, value.length());
        }
        return name;
    }

    /**
     * Runs in two phases. The first runs one dump expand with a record separator, turns each
     * record into a drRelationshipInfo and indexes it by relationship id. The second phase runs
     * only when extra selectables are asked for: it repeats the expand in indented form with
     * quoting on and attaches the parsed values to the matching items. Levels: zero or more gives
     * "recurse to N", -1 gives "recurse to all", and other negatives add no recurse clause.
     */
    public ArrayList<drRelationshipInfo> getExpandResultFromQuery(String typePattern, String relationshipPattern, String objectWhere, String relationshipWhere,
            boolean getToCurrentObject, boolean getFromCurrentObject, ArrayList<String> objectSelectAttributes,
            ArrayList<String> relationshipSelectAttributes, int recurseToLevels, String mqlDelimiter,
            ArrayList<String> objectAttributeSelectables, ArrayList<String> relationshipAttributeSelectables, String filter) throws drApplicationException {
        //Get Related Object
        ArrayList<drRelationshipInfo> resultList = new ArrayList<drRelationshipInfo>();
        HashMap<String, drRelationshipInfo> resultMap = new HashMap<String, drRelationshipInfo>();
        ArrayList<String> mqlBasicAttributes = drUsefulFunctions.getMqlBasicAttribributes();
        String recordSeparator = drContext().getRecordSeparator();
        String multiValueSeperator = ",";
        String mqlObjectSelect = "";
        String mqlRelationshipSelect = "";
        String mqlToFrom = "";
        String mqlRecurseToLevels = "";

        // Empty patterns become "*". A null pattern would fail on isEmpty.
        if (typePattern.isEmpty()) {
            typePattern = "*";
        }
        if (relationshipPattern.isEmpty()) {
            relationshipPattern = "*";
        }
        StringBuilder attributeSb = new StringBuilder();
        // The lists the caller passes in are changed in place: the basic columns are appended to
        // them. A caller that reuses a list sees the extra names afterwards.
        if (objectSelectAttributes == null) {
            objectSelectAttributes = new ArrayList<String>();
            objectSelectAttributes.add("id");
        }
        // The order of this list matters. buildMapFromResult pairs the dump columns with these
        // names by position, so the select clause below must follow the same order.
        if (!objectSelectAttributes.contains("id")) {
            objectSelectAttributes.add("id");
        }
        if (!objectSelectAttributes.contains("type")) {
            objectSelectAttributes.add("type");
        }
        if (!objectSelectAttributes.contains("name")) {
            objectSelectAttributes.add("name");
        }
        if (!objectSelectAttributes.contains("revision")) {
            objectSelectAttributes.add("revision");
        }
        if (!objectSelectAttributes.contains("vault")) {
            objectSelectAttributes.add("vault");
        }
        if (!objectSelectAttributes.contains("policy")) {
            objectSelectAttributes.add("policy");
        }
        if (!objectSelectAttributes.contains("description")) {
            objectSelectAttributes.add("description");
        }

        for (String attr : objectSelectAttributes) {
            String mqlAttributeName = attr;
            // The basics check lower-cases the name, so "Type" counts as basic. Anything else is
            // selected as attribute[name].
            if (!mqlBasicAttributes.contains(mqlAttributeName.toLowerCase())) {
                mqlAttributeName = "attribute[" + mqlAttributeName + "]";
            }
            attributeSb.append(mqlAttributeName);
            attributeSb.append(" ");
        }
        mqlObjectSelect = " select bus " + attributeSb.toString();

        // For example, a level of 1 adds " recurse to 1 ".
        if (recurseToLevels >= 0) {
            mqlRecurseToLevels = " recurse to " + Integer.toString(recurseToLevels) + " ";
        } else if (recurseToLevels == -1) {
            mqlRecurseToLevels = " recurse to all ";
        }

        //Relationship Select
        if (relationshipSelectAttributes == null) {
            relationshipSelectAttributes = new ArrayList<String>();
        }
        StringBuilder relSb = new StringBuilder();
        if (!relationshipSelectAttributes.contains("id")) {
            relationshipSelectAttributes.add("id");
        }
        if (!relationshipSelectAttributes.contains("name")) {
            relationshipSelectAttributes.add("name");
        }
        for (String rel : relationshipSelectAttributes) {
            String mqlAttributeName = rel;
            if (!mqlBasicAttributes.contains(mqlAttributeName.toLowerCase())) {
                mqlAttributeName = "attribute[" + mqlAttributeName + "]";
            }
            relSb.append(mqlAttributeName);
            relSb.append(" ");
        }
        mqlRelationshipSelect = " select rel " + relSb.toString();

        // Only one flag set restricts the direction. Both set, or neither set, leaves the clause
        // empty, which expands both ways.
        if (getFromCurrentObject && !getToCurrentObject) {
            mqlToFrom = "from";
        } else if (getToCurrentObject && !getFromCurrentObject) {
            mqlToFrom = "to";
        }
        // A clause with a single quote is wrapped in double quotes, otherwise in single quotes.
        // "attribute[Title] == \"a.pdf\"" becomes " where 'attribute[Title] == "a.pdf"' ".
        if (objectWhere != null) {
            if (!objectWhere.isEmpty()) {
                if (objectWhere.contains("'")) {
                    objectWhere = " where \"" + objectWhere + "\" ";
                } else {
                    objectWhere = " where '" + objectWhere + "' ";
                }

            }
        }
        if (relationshipWhere != null) {
            if (!relationshipWhere.isEmpty()) {
                if (relationshipWhere.contains("'")) {
                    relationshipWhere = " where \"" + relationshipWhere + "\" ";
                } else {
                    relationshipWhere = " where '" + relationshipWhere + "' ";
                }
            }
        }

        String filterString;
        if (filter != null) {
            if (!filter.isEmpty()) {
                filterString = "filter " + filter + " ";
            } else {
                filterString = "";
            }
        } else {
            filterString = "";
        }

        // Clauses are joined in this order: terse, direction, type, relationship, filter,
        // recursion, bus select, bus where, relationship select, relationship where, record
        // separator, dump delimiter.
        String mqlStmt = "expand bus " + getObjectID() + " terse " + mqlToFrom + " type \"" + typePattern + "\" relationship \"" + relationshipPattern + "\" " + filterString + mqlRecurseToLevels + mqlObjectSelect + objectWhere + mqlRelationshipSelect + relationshipWhere + " recordseparator \"" + recordSeparator + "\" dump " + mqlDelimiter;
        String currentLine = "";
        BufferedReader bufreader = null;
        try {
            log.debug("Running MQL Expand Command: " + mqlStmt);
            bufreader = new BufferedReader(MQLCommand.runCommandStream(drContext().context, mqlStmt));
            StringBuilder builder = new StringBuilder();
            // readLine strips the line ends, so "\n" is added back. A record whose values span
            // several lines therefore keeps growing in the builder until some line contains the
            // record separator.
            while ((currentLine = bufreader.readLine()) != null) {
                builder.append(currentLine + "\n");
                if ((currentLine + "\n").contains(recordSeparator)) {
                    drRelationshipInfo relInfo = buildMapFromResult(builder, objectSelectAttributes, relationshipSelectAttributes, mqlDelimiter);
                    resultList.add(relInfo);
                    // The map keeps the last item for each relationship id, and phase two looks
                    // items up there. The list keeps every row in output order.
                    resultMap.put(relInfo.getRelId(), relInfo);
                    builder.delete(0, builder.length());
                }
            }

        } catch (IOException ex) {
            throw new drApplicationException("Failed to create buffered Reader using mql stream: " + mqlStmt + "Error: " + ex.getMessage(), ex);
        } catch (MatrixException ex) {
            throw new drApplicationException("Failed to expand bus using: " + mqlStmt + "Error: " + ex.getMessage(), ex);
        } finally {
            if (bufreader != null) {
                try {
                    bufreader.close();
                } catch (IOException ex) {
                    throw new drApplicationException("Error closing result stream " + ex.getMessage(), ex);
                }
            }
        }

        //Get selectable info for related items
        boolean fetchSelectables = true;
        // Phase two runs only when at least one of the two extra selectable lists has entries.
        if ((relationshipAttributeSelectables == null || relationshipAttributeSelectables.isEmpty()) && (objectAttributeSelectables == null || objectAttributeSelectables.isEmpty())) {
            fetchSelectables = false;
        }
        if (fetchSelectables) {
            if (relationshipAttributeSelectables == null) {
                relationshipAttributeSelectables = new ArrayList<String>();
            }
            relSb = new StringBuilder();

            // "id" is placed first among the relationship selectables. Each relationship block in
            // the output then opens with an "id = ..." line, which the parser uses to tell the bus
            // values from the relationship values.
            if (!relationshipAttributeSelectables.contains("id")) {
                relationshipAttributeSelectables.add(0, "id");
            }
            for (String rel : relationshipAttributeSelectables) {
                String mqlAttributeName = rel;
                relSb.append(mqlAttributeName);
                relSb.append(" ");
            }
            // Unlike phase one, these names are used as given, not wrapped in attribute[...].
            // Callers must therefore pass full selectable expressions.
            mqlRelationshipSelect = " select rel " + relSb.toString();

            if (objectAttributeSelectables != null) {
                attributeSb = new StringBuilder();
                for (String attr : objectAttributeSelectables) {
                    String mqlAttributeName = attr;
                    attributeSb.append(mqlAttributeName);
                    attributeSb.append(" ");
                }
                mqlObjectSelect = " select bus " + attributeSb.toString();
            } else {
                mqlObjectSelect = "";
            }

            //Turn quoting on so that values containing spaces are double quoted
            try {
                // Quoting stays switched on for the session until the finally block after the
                // second expand turns it off. That block runs even when the expand fails.
                bufreader = new BufferedReader(MQLCommand.runCommandStream(drContext().context, "quote on"));
            } catch (MatrixException ex) {
                throw new drApplicationException("Failed to run query: " + mqlStmt + " " + ex.getMessage(), ex);
            } finally {

                if (bufreader != null) {
                    try {
                        bufreader.close();
                    } catch (IOException ex) {
                        throw new drApplicationException("Error closing result stream " + ex.getMessage(), ex);
                    }
                }
            }

            // No recursion, filter, record separator or dump clause is used here, so the output is
            // the indented "key = value" form that the loop below parses.
            mqlStmt = "expand bus " + getObjectID() + " terse " + mqlToFrom + " type \"" + typePattern + "\" relationship \"" + relationshipPattern + "\" " + mqlObjectSelect + objectWhere + mqlRelationshipSelect + relationshipWhere;

            try {
                bufreader = new BufferedReader(MQLCommand.runCommandStream(drContext().context, mqlStmt));
                String relId = "";
                String pattern = "\\s+(.*) =(?:$| (.*))";
                String idPattern = "\\s+id =(?:$| (.*))";
                String newRecordPattern = "[^\\s\"']+|\"([^\"]*)\"|'([^']*)'";
                String attributePattern = "attribute\\[(.*)\\]";
                StringBuilder value = new StringBuilder();
                String name = "";
                ArrayList<String> lineValues = new ArrayList<String>();
                //name, value
                HashMap<String, String> info = new HashMap<String, String>();
                // The loop works as a small state machine. A header line closes the previous
                // record's relationship values. An id line closes the bus values gathered since
                // the header. Key lines start new entries, and any other line continues the
                // current value.
                while ((currentLine = bufreader.readLine()) != null) {
                    // A header line looks like "1 <relationship> to <id>". Because quoting is on,
                    // a relationship name with spaces arrives quoted and stays one token, which is
                    // what newRecord relies on.
                    if (newRecord(currentLine)) {
                        name = putSelectableValue(info, name, value, multiValueSeperator);
                        if (!relId.isEmpty()) {
                            resultMap.get(relId).getRelObjectSelectables().putAll(info);
                            info = new HashMap<String, String>();
                        }
                        continue;
                    }
                    if (Pattern.matches(idPattern, currentLine)) {
                        name = putSelectableValue(info, name, value, multiValueSeperator);
                        lineValues = new ArrayList<String>();
                        lineValues.addAll(Arrays.asList(currentLine.split(" \\= ")));
                        // The id is the text after " = ". resultMap.get assumes phase one produced
                        // a row with the same relationship id.
                        relId = lineValues.get(1);
                        resultMap.get(relId).getBusObjectSelectables().putAll(info);
                        info = new HashMap<String, String>();
                        info.put("id", relId);
                        continue;
                    }

                    if (Pattern.matches(pattern, currentLine)) {
                        // The returned name is ignored here because name and value are reset on
                        // the next two lines anyway.
                        putSelectableValue(info, name, value, multiValueSeperator);
                        value.delete(0, value.length());
                        name = "";
                        lineValues = new ArrayList<String>();
                        lineValues.addAll(Arrays.asList(currentLine.split(" \\= ")));
                        name = lineValues.get(0);
                        name = name.trim();
                        if (Pattern.matches(attributePattern, name)) {
                            //Strip off brackets
                            name = name.substring(10, name.length() - 1);
                        }

                        String seperator = "";
                        for (int i = 1; i < lineValues.size(); i++) {
                            value.append(seperator);
                            value.append(lineValues.get(i));
                            seperator = " = ";
                        }

                    } else {
                        //add another line to this value
                        value.append("\n" + currentLine);
                    }
                }
                // The last record has no following header, so its pending value and relationship
                // values are flushed here.
                putSelectableValue(info, name, value, multiValueSeperator);
                if (!relId.isEmpty()) {
                    resultMap.get(relId).getRelObjectSelectables().putAll(info);
                }

            } catch (IOException ex) {
                throw new drApplicationException("Error reading result stream " + ex.getMessage(), ex);
            } catch (MatrixException ex) {
                throw new drApplicationException("Failed to run query: " + mqlStmt + " " + ex.getMessage(), ex);
            } finally {
                try {
                    // Turning quoting off is only logged on failure, so a reader error is not
                    // hidden by a failure to switch quoting off.
                    drContext().executeMQLCommand("quote off");
                } catch (MatrixException ex) {
                    log.error("Failed to turn quoting off " + ex.getMessage(), ex);
                }
                if (bufreader != null) {
                    try {
                        bufreader.close();
                    } catch (IOException ex) {
                        throw new drApplicationException("Error closing result stream " + ex.getMessage(), ex);
                    }
                }
            }
        }
        return resultList;
    }

    /**
     *
     * @param expandConditionsOnly
     * @return @throws drApplicationException
     */
    public ArrayList<drRelationshipInfo> getExpandResultFromQuery(String expandConditionsOnly) throws drApplicationException {
        // The caller supplies the raw expand clauses, such as direction, type, relationship, where
        // and recurse. Only the bus id and the relationship id are selected, so each item holds
        // level, relationship type, direction, bus id, bus "id" and relationship "id".
        ArrayList<drRelationshipInfo> resultList = new ArrayList<drRelationshipInfo>();
        String recordSeparator = drContext().getRecordSeparator();
        BufferedReader bufreader = null;
        String mqlDelimiter = "|";
        // The conditions are inserted verbatim, so they must already be valid MQL with their own
        // quoting.
        String mqlStmt = "expand bus " + this.getObjectID() + " terse "
                + expandConditionsOnly + " "
                + "select bus id select rel id "
                + "recordseparator \"" + recordSeparator + "\" dump " + mqlDelimiter;
        try {
            bufreader = new BufferedReader(MQLCommand.runCommandStream(drContext().context, mqlStmt));
            StringBuilder builder = new StringBuilder();
            ArrayList<String> busAttributes = new ArrayList<String>();
            busAttributes.add("id");
            ArrayList<String> relAttributes = new ArrayList<String>();
            relAttributes.add("id");
            String currentLine;
            while ((currentLine = bufreader.readLine()) != null) {
                builder.append(currentLine).append("\n");
                if ((currentLine + "\n").contains(recordSeparator)) {
                    drRelationshipInfo relInfo = buildMapFromResult(builder, busAttributes, relAttributes, mqlDelimiter);
                    resultList.add(relInfo);
                    builder.delete(0, builder.length());
                }
            }

        } catch (IOException ex) {
            throw new drApplicationException("Failed to create buffered Reader using mql stream: " + mqlStmt + "Error: " + ex.getMessage(), ex);
        } catch (MatrixException ex) {
            throw new drApplicationException("Failed to expand bus using: " + mqlStmt + "Error: " + ex.getMessage(), ex);
        } finally {
            if (bufreader != null) {
                try {
                    bufreader.close();
                } catch (IOException ex) {
                    throw new drApplicationException("Error closing result stream " + ex.getMessage(), ex);
                }
            }
        }
        return resultList;
    }

    /**
     * Recognises a phase-two header line. After tokenising, it must have exactly four items: an
     * integer level, the relationship name, "to" or "from" (in any case), and something isObjectID
     * accepts. Any other line counts as data.
     */
    private boolean newRecord(String currentLine) {
        boolean newRecord = false;

        ArrayList<String> items = new ArrayList<String>(Arrays.asList(drUsefulFunctions.translateCommandline(currentLine)));
        if (items.size() == 4) {
            try {
                // Only parsing success matters. A non-numeric first token means this is a value
                // line that happens to have four words.
                Integer.parseInt(items.get(0));
            } catch (NumberFormatException ex) {
                return false;
            }

            if (items.get(2).equalsIgnoreCase("to") || items.get(2).equalsIgnoreCase("from")) {
                if (drUsefulFunctions.isObjectID(items.get(3))) {
                    newRecord = true;
                }
            }
        }

        return newRecord;
    }

    /**
     * Splits one dump record into columns. The first four are level, relationship type, direction
     * and bus id. The next busAttributes.size() columns are bus values and the rest are
     * relationship values. For example, with bus [id, type, name] and rel [id, name], the row
     * "1|VersionOf|to|X|X|Doc|d1|R|VersionOf" gives bus type Doc, name d1, and relationship id R.
     */
    private drRelationshipInfo buildMapFromResult(StringBuilder result, ArrayList<String> busAttributes, ArrayList<String> relAttributes, String dumpDelimeter) {
        drRelationshipInfo resultItem = new drRelationshipInfo();
        ArrayList<String> allAttributes = new ArrayList<String>();
        ArrayList<String> resultList = new ArrayList<String>();

        allAttributes.add("level");
        allAttributes.add("relType");
        allAttributes.add("direction");
        allAttributes.add("busId");
        allAttributes.addAll(busAttributes);
        allAttributes.addAll(relAttributes);

        //Remove the record separator
        result.delete(result.indexOf(drContext().getRecordSeparator()), result.length());

        String resultString = result.toString();
        if (resultString != null) {
            if (!resultString.isEmpty()) {
                if (dumpDelimeter.equals("|")) {
                    //we need to add the extra slash for the split
                    dumpDelimeter = "\\|";
                }
                resultList.addAll(Arrays.asList(resultString.split(dumpDelimeter, -1)));
            }
        }
        // Short rows are padded with empty strings up to the number of bus columns.
        while (busAttributes.size() > resultList.size()) {
            resultList.add("");
        }
        resultItem.setLevel(resultList.get(0));
        resultItem.setRelType(resultList.get(1));
        resultItem.setToFrom(resultList.get(2));
        resultItem.setBusId(resultList.get(3));
        //This wont be here but needed to get consistencywith methods looking for this attribute
        resultItem.putBusAttribute("id", resultItem.getBusId());

        for (int i = 4; i < allAttributes.size(); i++) {
            String attributeName = allAttributes.get(i);
            // Columns beyond the row's length are skipped, so their names are simply absent from
            // the maps.
            if (resultList.size() > i) {
                String attributeValue = resultList.get(i);
                // With three bus names, indexes 4 to 6 are bus values and index 7 onward are
                // relationship values. The value 4 skips the four fixed columns.
                if (i >= busAttributes.size() + 4) {//offset for level, relType, direction and busId
                    resultItem.putRelAttribue(attributeName, attributeValue);
                } else {
                    resultItem.putBusAttribute(attributeName, attributeValue);
                }
            }
        }
        // The relationship id is read back from the relationship map's "id". This is why phase one
        // always adds "id" to the relationship selectables.
        resultItem.setRelId(resultItem.getRelAttributeValue("id"));

        return resultItem;
    }

    /**
     *
     * @param attributeName
     * @return String value.
     * @throws drApplicationException
     */
    public String getValue(String attributeName) throws drApplicationException {
        // Basic names are matched case-insensitively and answered from fields or from dedicated
        // getters. Created, Originated and Modified come from the matrix.db handle as strings. Any
        // other name is looked up in the map by exact key and loaded from the database if the type
        // has it. A name that cannot be resolved returns "" with a debug message.
        try {
            if (attributeName.equalsIgnoreCase("id")) {
                return this.getObjectID();
            } else if (attributeName.equalsIgnoreCase("objectID")) {
                return this.getObjectID();
            } else if (attributeName.equalsIgnoreCase("Type")) {
                return this.getType();
            } else if (attributeName.equalsIgnoreCase("Name")) {
                return this.getName();
            } else if (attributeName.equalsIgnoreCase("Revision")) {
                return this.getRevision();
            } else if (attributeName.equalsIgnoreCase("Majorrevision")) {
                return this.getMajorRevision();
            } else if (attributeName.equalsIgnoreCase("Minorrevision")) {
                return this.getMinorRevision();
            } else if (attributeName.equalsIgnoreCase("Description")) {
                return this.getDescription();
            } else if (attributeName.equalsIgnoreCase("Owner")) {
                return this.getOwner();
            } else if (attributeName.equalsIgnoreCase("Policy")) {
                return this.getPolicy();
            } else if (attributeName.equalsIgnoreCase("Vault")) {
                return this.getVault();
            } else if (attributeName.equalsIgnoreCase("Current") || attributeName.equalsIgnoreCase("State")) {
                return this.getState();
            } else if (attributeName.equalsIgnoreCase("Created") || attributeName.equalsIgnoreCase("Originated")) {
                // A new object has no handle, so these dates come back as "" until it is created.
                if (getBusinessObject() != null) {
                    return this.getBusinessObject().getCreated(drContext().context);
                } else {
                    log.debug("Cannot get value " + attributeName + " from " + this.getTNR() + " as business object does not exist");
                }
            } else if (attributeName.equalsIgnoreCase("Modified")) {
                if (getBusinessObject() != null) {
                    return this.getBusinessObject().getModified(drContext().context);
                } else {
                    log.debug("Cannot get value " + attributeName + " from " + this.getTNR() + " as business object does not exist");
                }
            } else {
                // The lookup is case-sensitive, so "Title" and "title" are separate keys. Basic
                // names never reach this branch.
                if (this.getAttributeValues().containsKey(attributeName)) {
                    //Get attribute from stored value.
                    drAttributeValue drAttributeValue = this.getAttributeValues().get(attributeName);
                    if (drAttributeValue != null) {
                        return drAttributeValue.getValue();
                    } else {
                        throw new drApplicationException("Failed to get attribute " + attributeName + " from drBusinessObject attributes collection");
                    }
                } else {
                    // HasAttribute checks the type definition and then the object's own attribute
                    // list. A false answer means "" is returned without loading anything.
                    if (HasAttribute(attributeName)) {
                        //Get attribute from matrix object
                        if (!this.getAttributeValues().containsKey(attributeName)) {
                            // Merges database attributes into the map without overwriting entries
                            // that are already there, so pending, unsaved edits keep their values.
                            try {
                                //Retrieve values from the business object
                                this.getAttributeValues(false);
                            } catch (MatrixException e) {
                                throw new drApplicationException("Problem occured getting attribute values: " + e.getMessage(), e);
                            } catch (Exception e) {
                                throw new drApplicationException("Problem occured getting attribute values: " + e.getMessage(), e);
                            }
                        }

                        drAttributeValue drAttributeValue = this.getAttributeValues().get(attributeName);
                        if (drAttributeValue != null) {
                            return drAttributeValue.getValue();
                        } else {
                            log.debug("Cannot get value from " + getTNR() + " as object does not yet contain a value for attribute " + attributeName);
                        }
                    } else {
                        log.debug("Cannot get value from " + getTNR() + " as type " + this.getType() + " does not contain attribute " + attributeName);
                    }
                }
            }
        } catch (drApplicationException e) {
            throw e;
        } catch (Exception e) {
            throw new drApplicationException("Problem occured getting value " + attributeName + ": " + e.getMessage(), e);
        }
        // Every branch that does not return earlier ends here with "".
        return "";
    }

    public String getPolicyStore() throws MatrixException, drApplicationException {
        // Prints the policy's store with a dump and no separator, so a single store name is
        // expected.
        StringBuilder strMQL = new StringBuilder();
        strMQL.append("print bus ");
        strMQL.append(this.getObjectID());
        strMQL.append(" select policy.store dump;");
        return drContext().getResultFromMQLCommand(strMQL.toString());
    }

    /**
     *
     * @param attributeName
     * @return @throws drApplicationException
     */
    public Date getValueAsDate(String attributeName) throws drApplicationException {
        // An empty value gives null, while an unparseable one throws. getValue never returns null,
        // so isEmpty is safe here.
        Date value = null;
        String valueAsString = getValue(attributeName);
        if (!valueAsString.isEmpty()) {
            try {
                value = drContext().getDateFormat().parse(valueAsString);
            } catch (ParseException ex) {
                throw new drApplicationException("Problem occured passing date value " + valueAsString + " : " + ex.getMessage(), ex);
            }
        }
        return value;
    }

    /**
     *
     * @param attributeName
     * @return String value.
     * @throws drApplicationException
     */
    public String getValueAsString(String attributeName) throws drApplicationException {
        return getValue(attributeName);
    }

    /**
     *
     * @param attributeName
     * @return arrayList.
     * @throws drApplicationException
     */
    public ArrayList<String> getValueAsListOfString(String attributeName) throws drApplicationException {
        // With the default newline separator, each line of a multi-line attribute becomes one
        // entry.
        return getValueAsListOfString(attributeName, "\n");
    }

    /**
     *
     * @param attributeName
     * @param seperator
     * @return arrayList.
     * @throws drApplicationException
     */
    public ArrayList<String> getValueAsListOfString(String attributeName, String seperator) throws drApplicationException {
        ArrayList<String> values = new ArrayList<String>();
        String value = getValue(attributeName);
        if (value != null) {
            if (!value.isEmpty()) {
                // The separator is used as a regular expression, and limit -1 keeps trailing empty
                // entries.
                values.addAll(Arrays.asList(value.split(seperator, -1)));
            }
        }
        return values;
    }

    /**
     *
     * @param attributeName
     * @return @throws drApplicationException
     */
    public long getValueAsLong(String attributeName) throws drApplicationException {
        // Long.MIN_VALUE stands for "no value" when the attribute is empty. Non-numeric text
        // throws NumberFormatException unwrapped, because this method has no catch.
        long value = Long.MIN_VALUE;
        String valueAsString = getValue(attributeName);
        if (valueAsString != null) {
            if (!valueAsString.isEmpty()) {
                value = Long.parseLong(valueAsString);
            }
        }
        return value;
    }

    /**
     *
     * @param attributeName
     * @return @throws drApplicationException
     */
    public int getValueAsInteger(String attributeName) throws drApplicationException {
        // Integer.MIN_VALUE marks an empty value, and non-numeric text throws as in
        // getValueAsLong.
        int value = Integer.MIN_VALUE;
        String valueAsString = getValue(attributeName);
        if (valueAsString != null) {
            if (!valueAsString.isEmpty()) {
                value = Integer.parseInt(valueAsString);
            }
        }
        return value;
    }

    /**
     *
     * @param attributeName
     * @return boolean
     * @throws drApplicationException
     */
    public boolean getValueAsBoolean(String attributeName) throws drApplicationException {
        // Surrounding spaces are trimmed first, so "TRUE " gives true. Any text other than "true"
        // in some case, such as "Yes", gives false.
        boolean value = false;
        String valueAsString = getValue(attributeName);
        if (valueAsString != null) {
            if (!valueAsString.isEmpty()) {
                value = Boolean.parseBoolean(valueAsString.trim());
            }
        }
        return value;
    }

    /**
     *
     * @param attributeName
     * @return hashmap.
     * @throws drApplicationException
     */
    public HashMap<String, String> getValueAsHashMap(String attributeName) throws drApplicationException {
        return getValueAsHashMap(attributeName, "=");
    }

    /**
     *
     * @param attributeName
     * @param seperator
     * @return hashmap.
     * @throws drApplicationException
     */
    public HashMap<String, String> getValueAsHashMap(String attributeName, String seperator) throws drApplicationException {
        // Each non-empty line is split on the separator, used as a regex. The key is trimmed, but
        // the value is the second piece only and is not trimmed: "k1 = v1" gives key "k1" and
        // value " v1", and "a=b=c" keeps only "b".
        String Key = null;
        String Value = null;
        HashMap<String, String> valuesAsHashMap = new HashMap<String, String>();
        ArrayList<String> valuesAsList = getValueAsListOfString(attributeName);
        for (String strLine : valuesAsList) {
            if (!strLine.isEmpty()) {
                try {
                    ArrayList<String> arrayItem = new ArrayList<String>(Arrays.asList(strLine.split(seperator)));

                    Key = arrayItem.get(0);
                    Key = Key.trim();
                    if (arrayItem.size() > 1) {
                        Value = arrayItem.get(1);
                    } else {
                        Value = "";
                    }
                    // Duplicate keys keep their first value. Later ones are only logged.
                    if (!valuesAsHashMap.containsKey(Key)) {
                        valuesAsHashMap.put(Key, Value);
                    } else {
                        this.log.debug("Sorted List already contains Key " + Key + " on attribute " + attributeName + " for object " + this.getTNR());
                    }
                } catch (Exception e) {
                    throw new drApplicationException("Problem adding " + strLine + " to dictionary  " + this.getTNR() + ",  Key = " + Key + " Value = " + Value + ": " + e.getMessage(), e);
                }
            }
        }
        return valuesAsHashMap;
    }

    /**
     *
     * @param attributeName
     * @param value
     * @throws drApplicationException
     */
    public void setValue(String attributeName, boolean value) throws drApplicationException {
        // These typed overloads convert to text and end in the public String setValue, which marks
        // the entry as updated for the next Update.
        setValue(attributeName, Boolean.toString(value));
    }

    /**
     *
     * @param attributeName
     * @param value
     * @throws drApplicationException
     */
    public void setValue(String attributeName, long value) throws drApplicationException {
        setValue(attributeName, Long.toString(value));
    }

    /**
     *
     * @param attributeName
     * @param value
     * @throws drApplicationException
     */
    public void setValue(String attributeName, int value) throws drApplicationException {
        setValue(attributeName, Integer.toString(value));
    }

    /**
     *
     * @param attributeName
     * @param value
     * @throws drApplicationException
     */
    public void setValue(String attributeName, String value) throws drApplicationException {
        setValue(attributeName, value, true);
    }

    /**
     *
     * @param attributeName
     * @param value
     * @throws drApplicationException
     */
    public void setValue(String attributeName, Date value) throws drApplicationException {
        String valueAsString = "";
        if (value != null) {
            // Formatted with the context's date format, the same one getValueAsDate parses with. A
            // null date stores "".
            valueAsString = drContext().getDateFormat().format(value);
        }
        setValue(attributeName, valueAsString);
    }

    /**
     *
     * @param attributeName
     * @param value
     * @param Updated
     * @throws drApplicationException
     */
    private void setValue(String attributeName, String value, boolean Updated) throws drApplicationException {
        try {
            boolean valueSet = false;
            // On first use this may load every attribute from the database, and that load happens
            // before the new value is stored.
            if (this.getAttributeValues().containsKey(attributeName)) {
                //Update existing attribute
                drAttributeValue drAttributeValue = this.getAttributeValues().get(attributeName);
                if (drAttributeValue != null) {
                    drAttributeValue.setValue(value);
                    drAttributeValue.setUpdated(Updated);
                } else {
                    // Covers a key that was mapped to null: a fresh entry replaces it.
                    this.getAttributeValues().put(attributeName, new drAttributeValue(attributeName, value, Updated));
                }
            } else {
                //add new attribute
                this.getAttributeValues().put(attributeName, new drAttributeValue(attributeName, value, Updated));
            }

            valueSet = true;
            // The fields are mirrored case-insensitively, while the map key keeps the caller's
            // spelling. setValue("Name", x) therefore adds a "Name" entry next to the seeded
            // "name" one, and only the "Name" entry is flagged as updated.
            if (attributeName.equalsIgnoreCase("id")) {
                _objectID = value;
                valueSet = true;
            } else if (attributeName.equalsIgnoreCase("Name")) {
                _name = value;
                valueSet = true;
            } else if (attributeName.equalsIgnoreCase("Revision")) {
                _revision = value;
                valueSet = true;
            } else if (attributeName.equalsIgnoreCase("Vault")) {
                _vault = value;
                valueSet = true;
            } else if (attributeName.equalsIgnoreCase("Lattice")) {
                _vault = value;
                valueSet = true;
            } else if (attributeName.equalsIgnoreCase("Description")) {
                _description = value;
                valueSet = true;
            } else if (attributeName.equalsIgnoreCase("Policy")) {
                _policy = value;
                valueSet = true;
            } else if (attributeName.equalsIgnoreCase("Type")) {
                _type = value;
                valueSet = true;
            } else if (attributeName.equalsIgnoreCase("Owner")) {
                _owner = value;
                valueSet = true;
            } else if (attributeName.equalsIgnoreCase("Current")) {
                valueSet = true;
            } else if (attributeName.equalsIgnoreCase("Project")) {
                valueSet = true;
            } else if (attributeName.equalsIgnoreCase("Organization")) {
                valueSet = true;
            }
            if (!valueSet) {
                log.debug("Cannot set value on " + getTNR() + " as type " + this.getType() + " does not contain attribute " + attributeName);
            }
        } catch (drApplicationException e) {
            throw e;
        } catch (Exception e) {
            throw new drApplicationException("Problem occured getting value " + attributeName + ": " + e.getMessage(), e);
        }
    }

    /**
     * Throws away the attribute map and the matrix.db handle, then rebuilds the map. The basic
     * entries are seeded from the current fields, which are not re-read from the database. Pending
     * edits are lost.
     */
    public void Refresh() throws drApplicationException {
        try {
            getAttributeValues(true);
        } catch (MatrixException ex) {
            throw new drApplicationException("Problem occured refreshing object: " + ex.getMessage(), ex);
        }

    }

    /**
     * Attempt to lock the entire business object.
     *
     * @throws drApplicationException
     * @throws MatrixException
     */
    public void Lock() throws drApplicationException, MatrixException {
        //Use business object to attempt lock
        if (!isLocked()) {
            // Locks only an unlocked object. It does not look at who holds an existing lock.
            getBusinessObject().lock(drContext().context);
        }
    }

    /**
     *
     * @param fileName
     * @throws drApplicationException
     * @throws MatrixException
     */
    public void Lock(String fileName) throws drApplicationException, MatrixException {
        // An unknown file name gives a null file. Lock(drFile) then finds no version object and
        // locks this object instead.
        Lock(this.getFiles().getFileByName(fileName));
    }

    /**
     * This method will examine the related Version Object for the specific
     * file and lock that object rather than this object.
     *
     * @param drlFileObj
     * @throws drApplicationException
     * @throws MatrixException
     */
    public void Lock(drBusinessObject.drFile drlFileObj) throws drApplicationException, MatrixException {
        //Get the business object to lock.
        drBusinessObject drlLockBusinessObj = null;
        String versionID = null;

        // This checks a literal attribute name rather than the constant read from drConstants.
        if (this.HasAttribute("Is Version Object")) {
            ArrayList<String> versionIDs = this.getVersionObjectIDs(drlFileObj);
            if (versionIDs != null && versionIDs.size() > 0) {
                versionID = versionIDs.get(0);
            }
            if (versionID != null) {
                // A version id equal to this object's own id, or empty, means this object is the
                // one to lock.
                if (!versionID.isEmpty() && !versionID.equals(this.getObjectID())) {
                    drlLockBusinessObj = new drBusinessObject(drContext(), versionID);
                } else {
                    drlLockBusinessObj = this;
                }
            } else {
                drlLockBusinessObj = this;
            }
        } else {
            drlLockBusinessObj = this;
        }
        if (drlLockBusinessObj != null) {
            String currentUser = drContext().getCurrentApplicationUserName();
            if (!drlLockBusinessObj.isLocked()) {
                drlLockBusinessObj.Lock();
            } else {
                // The locker's name is compared with the current user exactly. A lock held by
                // someone else throws, and a lock already held by the current user is only logged.
                if (!currentUser.equals(drlLockBusinessObj.getLockedToUsersName())) {
                    throw new drApplicationException(getTNR() + " is locked to user " + drlLockBusinessObj.getLockedToUsersName());
                } else {
                    this.log.debug(getTNR() + " is already locked to current user " + currentUser);
                }
            }
        }
    }

    /**
     *
     * @return boolean
     * @throws MatrixException
     */
    public boolean isLocked() throws MatrixException, drApplicationException {
        // Each call asks the database. Nothing about locks is cached.
        return this.getBusinessObject().isLocked(drContext().context);
    }

    /**
     *
     * @param fileName
     * @return boolean
     * @throws drApplicationException
     * @throws MatrixException
     */
    public boolean isLockedToOtherUser(String fileName) throws drApplicationException, MatrixException {
        // An unknown file name falls back to checking this object, as in Lock(String).
        return isLockedToOtherUser(getFiles().getFileByName(fileName));
    }

    /**
     *
     * @param drlFileObj
     * @return boolean
     * @throws drApplicationException
     * @throws MatrixException
     */
    public boolean isLockedToOtherUser(drBusinessObject.drFile drlFileObj) throws drApplicationException, MatrixException {
        drBusinessObject drlCheckBusinessObj = null;
        String versionID = null;
        // The object to check is chosen the same way as in Lock(drFile): the file's first version
        // object when it is a different object, otherwise this object.
        if (this.HasAttribute("Is Version Object")) {
            ArrayList<String> versionIDs = this.getVersionObjectIDs(drlFileObj);
            if (versionIDs != null && versionIDs.size() > 0) {
                versionID = versionIDs.get(0);
            }
            if (versionID != null) {
                if (!versionID.isEmpty() && !versionID.equals(this.getObjectID())) {
                    drlCheckBusinessObj = new drBusinessObject(drContext(), versionID);
                } else {
                    drlCheckBusinessObj = this;
                }
            } else {
                drlCheckBusinessObj = this;
            }
        } else {
            drlCheckBusinessObj = this;
        }
        if (drlCheckBusinessObj != null) {
            String currentUser = drContext().getCurrentApplicationUserName();
            if (!drlCheckBusinessObj.isLocked()) {
                return false;
            } else {
                String lockedToUserName = drlCheckBusinessObj.getLockedToUsersName();
                // An unlocked object, or one locked by the current user, gives false. Only a lock
                // held by another user gives true.
                if (!currentUser.equals(lockedToUserName)) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    public String getLockedToUsersName() throws MatrixException, drApplicationException {
        // Reads the locker's name from the handle. Callers use it only after isLocked has returned
        // true.
        return getBusinessObject().getLocker(drContext().context).getName();
    }

    /**
     *
     * @param drFileObj
     * @param newFileName
     * @throws drApplicationException
     */
    public void ChangeFileName(drBusinessObject.drFile drFileObj, String newFileName) throws drApplicationException {
        // By default, the rename does not spread to other revisions. Version objects found for the
        // file also get the new name as their title.
        ChangeFileName(drFileObj, newFileName, false);
    }

    /**
     *
     * @param drFileObj
     * @param newFileName
     * @param propergateRenameToAllRevisions
     * @throws drApplicationException
     */
    public void ChangeFileName(drBusinessObject.drFile drFileObj, String newFileName, boolean propergateRenameToAllRevisions) throws drApplicationException {
        ChangeFileName(drFileObj, newFileName, propergateRenameToAllRevisions, getVersionObjectIDs(drFileObj));
    }

    /**
     *
     * @param drFileObj
     * @param newFileName
     * @param propergateRenameToAllRevisions
     * @param doNotCheckVersionObjects
     * @throws drApplicationException
     */
    public void ChangeFileName(drBusinessObject.drFile drFileObj, String newFileName, boolean propergateRenameToAllRevisions, boolean doNotCheckVersionObjects) throws drApplicationException {
        // Passing true skips the version-object lookup, and only the file itself is renamed.
        if (doNotCheckVersionObjects) {
            ChangeFileName(drFileObj, newFileName, propergateRenameToAllRevisions, null);
        } else {
            ChangeFileName(drFileObj, newFileName, propergateRenameToAllRevisions, getVersionObjectIDs(drFileObj));
        }
    }

    /**
     *
     * @param drFileObj
     * @param newFileName
     * @param propergateRenameToAllRevisions
     * @param versionObjectIDs
     * @throws drApplicationException
     */
    public void ChangeFileName(drBusinessObject.drFile drFileObj, String newFileName, boolean propergateRenameToAllRevisions, ArrayList<String> versionObjectIDs) throws drApplicationException {
        String mqlCommand;
        // File names are wrapped in single quotes. When propagation is off, "!propagaterename"
        // sits between the format and the file clause. For example: "modify bus <id> rename format
        // generic !propagaterename file 'a.pdf' 'b.pdf'".
        if (propergateRenameToAllRevisions) {
            mqlCommand = "modify bus " + this.getObjectID() + " rename format " + drFileObj.getFormat() + " file '" + drFileObj.getFileName() + "' '" + newFileName + "'";
        } else {
            mqlCommand = "modify bus " + this.getObjectID() + " rename format " + drFileObj.getFormat() + " !propagaterename file '" + drFileObj.getFileName() + "' '" + newFileName + "'";
        }

        try {

            drContext().executeMQLCommand(mqlCommand);
            // The cache is dropped only after the rename succeeds, so a failed rename keeps the
            // old list.
            this.setFiles(null);
        } catch (MatrixException ex) {
            throw new drApplicationException("Failed to change file name " + ex.getMessage(), ex);
        }

        try {
            // Each version object gets its description and Title set to the new name, and then its
            // own Update, so the new names are saved right away.
            if (versionObjectIDs != null) {
                if (!versionObjectIDs.isEmpty()) {
                    for (String versionObjectID : versionObjectIDs) {
                        drBusinessObject versionObj = new drBusinessObject(drContext(), versionObjectID);
                        versionObj.setDescription(newFileName);
                        versionObj.setValue(this.ATTRIBUTE_NAME_TITLE, newFileName);
                        versionObj.Update();
                    }
                }
            }
        } catch (MatrixException ex) {
            throw new drApplicationException("Failed to change file name on version " + ex.getMessage(), ex);
        }

    }

    /**
     *
     * @param fileName
     * @param toFileName
     * @throws drApplicationException
     */
    public void renameFile(String fileName, String toFileName) throws drApplicationException {
        // The lookup ignores case. Any existing file already called toFileName is removed first,
        // so that the rename target is free.
        drBusinessObject.drFile fileObj = this.getFiles().getFileByName(fileName);
        if (fileObj != null) {
            // fileObj was captured before removeFile dropped the cache, so the rename still uses
            // the original format and name.
            removeFile(toFileName);
            ChangeFileName(fileObj, toFileName);
        } else {
            log.debug(getTNR() + " does not contain " + fileName);
        }
    }

    /**
     *
     * @param fileObj
     * @param toFileName
     * @throws drApplicationException
     */
    public void renameFile(drFile fileObj, String toFileName) throws drApplicationException {
        // The same as the name-based version, but without looking the file up.
        removeFile(toFileName);
        ChangeFileName(fileObj, toFileName);
    }

    /**
     *
     * @param fileName
     * @throws drApplicationException
     */
    public void removeFile(String fileName) throws drApplicationException {
        // An unknown name is only logged, so removing a missing file is not an error.
        drBusinessObject.drFile fileObj = this.getFiles().getFileByName(fileName);
        if (fileObj != null) {
            removeFile(fileObj);
        } else {
            log.debug(getTNR() + " does not contain " + fileName);
        }
    }

    /**
     *
     * @param fileObj
     * @throws drApplicationException
     */
    public void removeFile(drBusinessObject.drFile fileObj) throws drApplicationException {
        log.debug("Removing file " + fileObj.getFileName() + " from " + this.getTNR());
        // The statement has the form "delete bus <id> format <format> file '<name>'", which
        // removes one file from one format.
        String mqlCommand = "delete bus " + this.getObjectID() + " format " + fileObj.getFormat() + " file '" + fileObj.getFileName() + "' ";

        try {
            drContext().executeMQLCommand(mqlCommand);
            this.setFiles(null);
        } catch (MatrixException ex) {
            throw new drApplicationException("Failed to remove file " + ex.getMessage(), ex);
        }

    }

    /**
     *
     * @param fileName
     * @param moveFromObject
     * @throws drApplicationException
     */
    public void moveFile(String fileName, drBusinessObject moveFromObject) throws drApplicationException {
        // The name is looked up in this object's file list, and an unknown name throws.
        drBusinessObject.drFile fileObj = this.getFiles().getFileByName(fileName);
        if (fileObj != null) {
            moveFile(fileObj, moveFromObject);
        } else {
            throw new drApplicationException("Unable to move file from " + getTNR() + " at it does not contain " + fileName);
        }
    }

    /**
     *
     * @param fileObj
     * @param moveFromObject
     * @throws drApplicationException
     */
    public void moveFile(drBusinessObject.drFile fileObj, drBusinessObject moveFromObject) throws drApplicationException {
        log.debug("Moving file " + fileObj.getFileName() + " from " + moveFromObject.getTNR() + " to " + this.getTNR());
        // This object receives the file from the other object, and the same format name is used at
        // both ends.
        String mqlCommand = "mod bus " + this.getObjectID() + " move format " + fileObj.getFormat() + " from " + moveFromObject.getObjectID() + " format " + fileObj.getFormat() + " file '" + fileObj.getFileName() + "' ";

        try {
            drContext().executeMQLCommand(mqlCommand);
            // The file lists of both objects changed, so both caches are dropped.
            moveFromObject.setFiles(null);
            this.setFiles(null);
        } catch (MatrixException ex) {
            throw new drApplicationException("Failed to remove file " + ex.getMessage(), ex);
        }

    }

    /**
     *
     * @param action
     * @param description
     * @throws drApplicationException
     */
    public void AddHistoryItem(String action, String description) throws drApplicationException {
        try {
            // Null action and description become "" so that the statement is always well formed.
            if (description == null) {
                description = "";
            }
            if (action == null) {
                action = "";
            }
            // In the replacement text, "\\\\'" stands for a backslash followed by a single quote.
            // A double quote in the description therefore becomes \' inside the double-quoted
            // comment: a"b turns into a\'b.
            if (description.indexOf("\"") >= 0) {
                description = description.replaceAll("\"", "\\\\'");
            }

            String mqlStmt = "modify bus " + this.getObjectID() + " add history \"" + action + "\" comment \"" + description + "\"";
            drContext().executeMQLCommand(mqlStmt);
        } catch (drApplicationException e) {
            throw e;
        } catch (Exception e) {
            throw new drApplicationException("Problem occured adding history value " + action + " " + description + ": " + e.getMessage(), e);
        }
    }

    /**
     *
     * @param fileName
     * @param checkOutToPath
     * @param lockFile
     * @return String value.
     * @throws MatrixException
     * @throws drApplicationException
     */
    public String CheckOut(String fileName, String checkOutToPath, boolean lockFile) throws MatrixException, drApplicationException {
        // An unknown name gives a null file, which is passed on to the list-based CheckOut.
        drBusinessObject.drFile drFile = this.getFiles().getFileByName(fileName);
        return CheckOut(drFile, checkOutToPath, lockFile);
    }

    /**
     *
     * @param drFile
     * @param checkOutToPath
     * @param lockFile
     * @return String value.
     * @throws drApplicationException
     * @throws MatrixException
     */
    public String CheckOut(drBusinessObject.drFile drFile, String checkOutToPath, boolean lockFile) throws drApplicationException, MatrixException {
        // Wraps a single file in a list. Returns its path, or "" when nothing was checked out.
        drFiles drFiles = new drFiles();
        drFiles.add(drFile);
        ArrayList<String> paths = CheckOut(drFiles, checkOutToPath, lockFile);
        if (paths.size() > 0) {
            return paths.get(0);
        } else {
            return "";
        }
    }

    /**
     *
     * @param drFiles
     * @param checkOutToPath
     * @param lockFiles
     * @return arrayList.
     * @throws drApplicationException
     */
    public ArrayList<String> CheckOut(drBusinessObject.drFiles drFiles, String checkOutToPath, boolean lockFiles) throws drApplicationException {
        // The target directory must already exist. Each file is checked out under its stored name,
        // and the absolute paths are returned in list order.
        ArrayList<String> filePaths = new ArrayList<String>();
        File dir = new File(checkOutToPath);
        if (!dir.exists()) {
            throw new drApplicationException("Cannot check out to path " + checkOutToPath + " as directory does not exist");
        }
        for (drBusinessObject.drFile drFile : drFiles) {
            int i = 0;
            // The counter only goes up on a "Bad size of file " failure. The first such failure
            // sets it to 1 and the loop tries again; a second sets it to 2 and throws. A success
            // breaks out of the loop.
            while (i < 2) {
                try {
                    getBusinessObject().checkoutFile(drContext().context, lockFiles, drFile.getFormat(), drFile.getFileName(), checkOutToPath);
                    File file = new File(dir, drFile.getFileName());
                    if (file.exists()) {
                        filePaths.add(file.getAbsolutePath());
                        break;
                    } else {
                        throw new drApplicationException("Failed to copy file " + drFile.getFileName() + " from " + getTNR());
                    }
                } catch (MatrixException e) {
                    // Any other matrix error is rethrown at once without retrying.
                    if (!e.getMessage().contains("Bad size of file ")) {
                        throw new drApplicationException(e.getMessage(), e);
                    } else {
                        //Retry when the checkout reports a bad file size
                        log.error("Check attempt " + Integer.toString(i) + " failed " + e.getMessage(), e);
                        i++;
                        if (i >= 2) {
                            throw new drApplicationException(e.getMessage(), e);
                        }
                    }
                } catch (drApplicationException e) {
                    throw e;
                }
            }
        }
        return filePaths;
    }

    /**
     *
     * @param drFile
     * @param checkOutToPath
     * @param checkOutTargetFileName
     * @param lockFiles
     * @return String value.
     * @throws drApplicationException
     * @throws MatrixException
     */
    public String CheckOut(drBusinessObject.drFile drFile, String checkOutToPath, String checkOutTargetFileName, boolean lockFiles) throws drApplicationException, MatrixException {
        // Checks out under the stored name and then renames to the requested name within the same
        // directory. A file already holding the target name is deleted first.
        File dir = new File(checkOutToPath);
        if (!dir.exists()) {
            throw new drApplicationException("Cannot check out to path " + checkOutToPath + " as directory does not exist");
        }
        log.debug("Checking out " + drFile.getFileName());
        getBusinessObject().checkoutFile(drContext().context, lockFiles, drFile.getFormat(), drFile.getFileName(), checkOutToPath);
        File file = new File(dir, drFile.getFileName());
        if (file.exists()) {

            log.debug("Renaming to required name " + checkOutTargetFileName);
            File newFile = new File(dir, checkOutTargetFileName);
            if (newFile.exists()) {
                log.debug("Removing already existing file with the same target name");
                newFile.delete();
            }
            file.renameTo(newFile);
            log.debug("Rename complete");
            // Returns getPath, not the absolute path, so the result is relative when
            // checkOutToPath is relative.
            return newFile.getPath();
        } else {
            throw new drApplicationException("Failed to copy file " + drFile.getFileName() + " from " + getTNR());
        }
    }

    /**
     *
     * @param fileName
     * @param path
     * @param format
     * @param unlock
     * @param append
     * @param store
     * @param usingCommonDocumentModel
     * @param comment
     * @throws MatrixException
     * @throws drApplicationException
     */
    public void CheckIn(String fileName, String path, String format, boolean unlock, boolean append, String store, boolean usingCommonDocumentModel, String comment) throws MatrixException, drApplicationException {
        // The emxCommonDocument checkinBus JPO is called only for objects that are not version
        // objects. The plain matrix.db check-in below runs in every case.
        if (usingCommonDocumentModel) {
            if (this.HasAttribute("Is Version Object") && getValueAsBoolean("Is Version Object")) {
                log.debug("Checkin of " + getTNR() + " is being run from Version Object, therefore not running emxCommonDocument checkinBus");
            } else {
                // A backslash is appended when the path does not already end with one.
                if (path != null && !path.isEmpty()) {
                    char lastChar = path.charAt(path.length() - 1);
                    if (lastChar != '\\') {
                        path += "\\";
                    }
                }
                String clientServer = "server";
                if (drContext().isClientConnection()) {
                    clientServer = "client";
                }
                // Argument order: id, path, file name, format, store, unlock flag, "client" or
                // "server", comment, and the file name again.
                String[] jpoArgs = {getObjectID(), path, fileName, format, store, Boolean.toString(unlock), clientServer, comment, fileName};
                JPO.invoke(drContext().context, "emxCommonDocument", null, "checkinBus", jpoArgs);
            }
        }
        // Appending keeps existing files of that format. The file cache is then dropped so that
        // the next getFiles sees the new file.
        getBusinessObject().checkinFile(drContext().context, unlock, append, "", format, store, fileName, path);
        this.setFiles(null);
    }

    /**
     *
     * @return String value.
     * @throws drApplicationException
     */
    public String getNextMajorRevisionInSequence() throws drApplicationException {
        try {
            // The next major revision label comes from the matrix.db handle. The object's own
            // revision is unchanged.
            return getBusinessObject().getNextMajorSequence(drContext().context);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to get next revision value in sequence for business object " + getTNR() + ": Error: " + ex.getMessage(), ex);
        }
    }

    /**
     *
     * @return String value.
     * @throws drApplicationException
     */
    public String getNextRevisionInSequence() throws drApplicationException {
        try {
            // The next revision label comes from the policy sequence, as reported by the handle.
            return getBusinessObject().getNextSequence(drContext().context);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to get next revision value in sequence for business object " + getTNR() + ": Error: " + ex.getMessage(), ex);
        }
    }

    /**
     *
     * @return arrayList.
     * @throws drApplicationException
     */
    public ArrayList<String> getMajorRevisionBusinessObjectIDs() throws drApplicationException {
        return getMajorRevisionBusinessObjectIDs(true);
    }

    /**
     *
     * @param includeCurrentObjectsMajorRevision
     * @return arrayList.
     * @throws drApplicationException
     */
    public ArrayList<String> getMajorRevisionBusinessObjectIDs(boolean includeCurrentObjectsMajorRevision) throws drApplicationException {
        // Each value of majorids.id is resolved by a query on physicalid among objects of the same
        // type with any name and revision. The first hit is kept, and a value with no hit is
        // logged and skipped.
        ArrayList<String> majorObjectIDs = new ArrayList<String>();
        ArrayList<String> majorIds = getValueUsingMQLSelectableAsList("majorids.id");
        String currentObjectMajorID = getValueUsingMQLSelectable("majorid.id");
        for (int i = 0; i < majorIds.size(); i++) {
            String majorId = majorIds.get(i);
            // Equivalent to "include everything, or skip only the entry equal to this object's
            // majorid.id".
            if (includeCurrentObjectsMajorRevision || (!includeCurrentObjectsMajorRevision && !currentObjectMajorID.equals(majorId))) {
                //Run query for object with this physical id
                try {
                    ArrayList<String> listOfBusinessObjectIDs = drContext().getListOfBusinessObjectIDs(getType(), "*", "*", "physicalid == \"" + majorId + "\"", 0);
                    if (listOfBusinessObjectIDs.size() > 0) {
                        String objectID = listOfBusinessObjectIDs.get(0);
                        majorObjectIDs.add(objectID);
                    } else {
                        log.error("Failed to find major revision object using physicalid " + majorId);
                    }
                } catch (MatrixException ex) {
                    throw new drApplicationException("Problem occured running query for major revision object. Error: " + ex.getMessage(), ex);
                }

            }
        }
        return majorObjectIDs;
    }

    /**
     *
     * @throws drApplicationException
     */
    public void promote() throws drApplicationException {
        try {
            // Promotes the object one state along its policy and rethrows failures with the TNR.
            getBusinessObject().promote(drContext().context);
        } catch (MatrixException ex) {
            throw new drApplicationException("Failed to promote " + getTNR() + ": " + ex.getMessage(), ex);
        }
    }

    /**
     *
     * @return String value.
     * @throws drApplicationException
     */
    public String getLatestRevision() throws drApplicationException {
        // Returns the revision label of the last revision, not an object id.
        return this.getValueUsingMQLSelectable("last");
    }

    /**
     *
     * @return drBusinessObject value.
     * @throws drApplicationException
     */
    public drBusinessObject getLatestRevisionObject() throws drApplicationException {
        // Builds a new object from type, name, the last revision and this object's vault. It
        // returns this object when it already is the last revision.
        String lastRevision = getLatestRevision();
        if (!this.getRevision().equals(lastRevision)) {
            try {
                return new drBusinessObject(drContext(), this.getType(), this.getName(), lastRevision, this.getVault());
            } catch (MatrixException ex) {
                throw new drApplicationException("Failed to retrieve previous revision " + ex.getMessage(), ex);
            }
        } else {
            return this;
        }
    }

    /**
     *
     * @param newRevision
     * @return @throws drApplicationException
     */
    public drBusinessObject revise(String newRevision) throws drApplicationException {
        // The overloads default to this object's vault, keeping files and a minor revision.
        // revise(newRevision, keepFiles) passes "" as the vault, which later becomes this object's
        // vault.
        return revise(newRevision, null);
    }

    /**
     *
     * @param newRevision
     * @param newVault
     * @return @throws drApplicationException
     */
    public drBusinessObject revise(String newRevision, String newVault) throws drApplicationException {
        return revise(newRevision, newVault, true);
    }

    /**
     *
     * @param newRevision
     * @param keepFiles
     * @return @throws drApplicationException
     */
    public drBusinessObject revise(String newRevision, boolean keepFiles) throws drApplicationException {
        return revise(newRevision, "", keepFiles, true);
    }

    /**
     *
     * @param newRevision
     * @param newVault
     * @param keepFiles
     * @return @throws drApplicationException
     */
    public drBusinessObject revise(String newRevision, String newVault, boolean keepFiles) throws drApplicationException {
        return revise(newRevision, newVault, keepFiles, true);
    }

    /**
     *
     * @param newRevision
     * @param newVault
     * @param keepFiles
     * @param minorRevision
     * @return @throws drApplicationException
     */
    public drBusinessObject revise(String newRevision, String newVault, boolean keepFiles, boolean minorRevision) throws drApplicationException {
        // Builds "revise bus <id> [major ]to '<rev>' [!file ]vault '<vault>' select id dump |".
        // For example, revise("B", "", false, false) on vault "V1" gives "revise bus <id> major to
        // 'B' !file vault 'V1' select id dump |".
        try {
            //use this objects vault only if user did not pass override value
            if (newVault == null || newVault.isEmpty()) {
                newVault = this.getVault();
            }
            StringBuilder mqlCommand = new StringBuilder("revise bus ");
            mqlCommand.append(this.getObjectID());
            mqlCommand.append(" ");

            if (!minorRevision) {
                mqlCommand.append("major ");
            }
            mqlCommand.append("to '");
            mqlCommand.append(newRevision);
            mqlCommand.append("' ");
            if (!keepFiles) {
                mqlCommand.append("!file ");
            }
            mqlCommand.append("vault '");
            mqlCommand.append(newVault);
            mqlCommand.append("' select id dump |");
            String objectId;
            // On client connections the command runs through the runMQLCommandRemote JPO, and an
            // empty id from it throws.
            if (drContext().isClientConnection()) {

                HashMap<String, String> busDataUpdate = new HashMap<String, String>();
                busDataUpdate.put("mqlCommand", mqlCommand.toString());

                String[] args;
                try {
                    args = JPO.packArgs(busDataUpdate);
                } catch (Exception ex) {
                    throw new drApplicationException(ex.getMessage(), ex);
                }
                objectId = (String) JPO.invoke(drContext().context, "drV6ToolsJPO", null, "runMQLCommandRemote", args, String.class);
                if (objectId == null || objectId.isEmpty()) {
                    throw new drApplicationException("Remote Revise did not return the correct value. MQL Command user " + mqlCommand.toString());
                }
            } else {
                objectId = drContext().getResultFromMQLCommand(mqlCommand.toString(), false);
            }
            // The returned id is loaded as a new object and must exist, or the revise counts as
            // failed.
            drBusinessObject busObj = new drBusinessObject(drContext(), objectId);
            if (!busObj.getExists()) {
                throw new drApplicationException("Revise operation failed. Object ID = " + objectId + " does not exist in DB. MQL Command user " + mqlCommand.toString());
            }
            return busObj;
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to revise business object " + getTNR() + ": Error: " + ex.getMessage(), ex);
        }

    }

    /**
     *
     * @param revision
     * @throws drApplicationException
     */
    public void changeRevision(String revision) throws drApplicationException {
        try {
            // Runs "modify bus <id> name <name> revision <rev>" with the current name unquoted. A
            // null revision does nothing. _revision in this object is not updated.
            if (revision != null) {
                drContext().getResultFromMQLCommand("modify bus " + this.getObjectID() + " name " + this.getName() + " revision " + revision);
            }
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to change revision of business object " + getTNR() + ": Error: " + ex.getMessage(), ex);
        }
    }

    /**
     *
     * @param policy
     * @throws drApplicationException
     * @throws MatrixException
     */
    public void Create(String policy) throws drApplicationException, MatrixException {
        // Does nothing when the object already exists. Otherwise it fills missing values, creates
        // the object and then runs Update so that values set before creation are saved too.
        drPolicy drPolicy = null;

        if (!getExists()) {

            // The type is the only value that must be set beforehand.
            if (getType().isEmpty()) {
                throw new drApplicationException("Type value is not set");
            }

            // An unnamed object gets a generated UUID as its name.
            if (getName().isEmpty()) {
                this._name = drCommonUtils.createUUID();
            }
            // With no policy given, the type's first policy is used, and an empty revision takes
            // that policy's first sequence value.
            if (policy == null || policy.isEmpty()) {
                drPolicies drPolicyList = getBusinessType().getPolicies();
                drPolicy = drPolicyList.get(0);
                policy = drPolicy.getName();
                if (getRevision().isEmpty()) {
                    _revision = drPolicy.getFirstInSequence();
                }
            }
            // This branch runs only when a policy was passed in but no revision was set. The
            // revision then comes from the type's first policy, not from the policy passed in.
            if (getRevision().isEmpty() && drPolicy == null) {
                drPolicies drPolicyList = getBusinessType().getPolicies();
                drPolicy = drPolicyList.get(0);
                _revision = drPolicy.getFirstInSequence();
            }

            // An empty vault defaults to the session's vault.
            if (getVault().isEmpty()) {
                _vault = drContext().context.getVault().getName();
            }

            // Client connections create through the createRemote JPO, passing the history-off and
            // trigger-off flags along. Otherwise matrix.db creates the object locally.
            if (drContext().isClientConnection()) {
                HashMap<String, String> busDataUpdate = new HashMap<String, String>();
                busDataUpdate.put("type", getType());
                busDataUpdate.put("name", getName());
                busDataUpdate.put("revision", getRevision());
                busDataUpdate.put("policy", policy);
                busDataUpdate.put("vault", getVault());

                busDataUpdate.put("*HISTORY_OFF*", Boolean.toString(this.drContext().isTransactionHistoryOff()));
                busDataUpdate.put("*TRIGGER_OFF*", Boolean.toString(this.drContext().isTransactionTriggerOff()));

                String[] args;
                try {
                    args = JPO.packArgs(busDataUpdate);
                } catch (Exception ex) {
                    throw new drApplicationException(ex.getMessage(), ex);
                }
                // The handle is cleared so that getBusinessObject rebuilds it from the id the JPO
                // returns.
                this._businessObject = null;
                this._policy = policy;
                this._objectID = (String) JPO.invoke(drContext().context, "drV6ToolsJPO", null, "createRemote", args, String.class);
            } else {
                this._policy = policy;
                this._businessObject = new BusinessObject(getType(), getName(), getRevision(), getVault());
                this._businessObject.create(drContext().context, policy);
                this._objectID = this._businessObject.getObjectId();
            }
            // _exists becomes true only when an id came back, so a failed remote create leaves the
            // object unsaved.
            if (this._objectID != null) {
                if (!this._objectID.isEmpty()) {
                    this._exists = true;
                }
            }
            // Saves pending values such as description or attributes that were set before
            // creation.
            this.Update();
        }
    }

    /**
     *
     * @param policy
     * @param composerBusObj
     * @param compositionRelationshipName
     * @throws drApplicationException
     * @throws MatrixException
     */
    public void CreateAsComposee(String policy, drBusinessObject composerBusObj, String compositionRelationshipName) throws drApplicationException, MatrixException {
        // Follows the same defaulting as Create, except that there is no vault default. It also
        // requires a relationship name and an existing composer, and it creates through the
        // context or the createAsComposeeRemote JPO.
        drPolicy drPolicy = null;
        if (!getExists()) {
            if (getType().isEmpty()) {
                throw new drApplicationException("Type value is not set");
            }
            if (compositionRelationshipName == null || compositionRelationshipName.isEmpty()) {
                throw new drApplicationException("Composition Relationship Name value is not set");
            }
            if (composerBusObj == null || !composerBusObj.getExists()) {
                throw new drApplicationException("Composer business object not set or does not exist");
            }
            if (getName().isEmpty()) {
                this._name = drCommonUtils.createUUID();
            }
            if (policy == null || policy.isEmpty()) {
                drPolicies drPolicyList = getBusinessType().getPolicies();
                drPolicy = drPolicyList.get(0);
                policy = drPolicy.getName();
                if (getRevision().isEmpty()) {
                    _revision = drPolicy.getFirstInSequence();
                }
            }
            if (getRevision().isEmpty() && drPolicy == null) {
                drPolicies drPolicyList = getBusinessType().getPolicies();
                drPolicy = drPolicyList.get(0);
                _revision = drPolicy.getFirstInSequence();
            }

            if (drContext().isClientConnection()) {
                HashMap<String, String> busDataUpdate = new HashMap<String, String>();
                busDataUpdate.put("type", getType());
                busDataUpdate.put("name", getName());
                busDataUpdate.put("revision", getRevision());
                busDataUpdate.put("policy", policy);
                busDataUpdate.put("composer", composerBusObj.getObjectID());
                busDataUpdate.put("composition", compositionRelationshipName);

                busDataUpdate.put("*HISTORY_OFF*", Boolean.toString(this.drContext().isTransactionHistoryOff()));
                busDataUpdate.put("*TRIGGER_OFF*", Boolean.toString(this.drContext().isTransactionTriggerOff()));

                String[] args;
                try {
                    args = JPO.packArgs(busDataUpdate);
                } catch (Exception ex) {
                    throw new drApplicationException(ex.getMessage(), ex);
                }

                this._businessObject = null;
                this._policy = policy;
                this._objectID = (String) JPO.invoke(drContext().context, "drV6ToolsJPO", null, "createAsComposeeRemote", args, String.class);

            } else {
                // The handle is cleared so that it is rebuilt from the returned id on the next
                // use.
                this._objectID = this.drContext().CreateAsComposee(this._type, this._name, this._revision, policy, composerBusObj.getObjectID(), compositionRelationshipName);
                this._businessObject = null;
                this._policy = policy;
            }

            if (this._objectID != null) {
                if (!this._objectID.isEmpty()) {
                    this._exists = true;
                }
            }
            this.Update();
        }
    }

    /**
     *
     * @throws drApplicationException
     */
    public void Delete() throws drApplicationException {
        try {
            // A missing object is only logged. The fields, including _exists, are left as they
            // were after removal.
            if (getExists()) {
                getBusinessObject().remove(drContext().context);
            } else {
                this.log.debug(getTNR() + " does not exist in the database so nothing to delete");
            }
        } catch (MatrixException ex) {
            throw new drApplicationException("Delete failed: " + ex.getMessage());
        }
    }

    /**
     *
     * @return boolean
     * @throws drApplicationException
     * @throws MatrixException
     */
    public boolean Update() throws drApplicationException, MatrixException {
        // Writes only the map entries flagged as updated, then empties the map and reports whether
        // anything was written.
        drBusinessType drBusinessType = this.getBusinessType();
        boolean updated = false;
        AttributeList attributes = new AttributeList();

        // Client connections send *ID*, the history and trigger flags, and every updated entry
        // that HasAttribute accepts, all to the saveRemote JPO. A non-zero return code throws.
        if (drContext().isClientConnection()) {
            HashMap<String, String> busDataUpdate = new HashMap<String, String>();
            busDataUpdate.put("*ID*", getObjectID());
            busDataUpdate.put("*HISTORY_OFF*", Boolean.toString(this.drContext().isTransactionHistoryOff()));
            busDataUpdate.put("*TRIGGER_OFF*", Boolean.toString(this.drContext().isTransactionTriggerOff()));

            for (drAttributeValue attributeValue : getAttributeValues().values()) {
                if (attributeValue.isUpdated()) {
                    if (this.HasAttribute(attributeValue.getName())) {

                        String value = attributeValue.getValue();
                        String key = attributeValue.getName();
                        busDataUpdate.put(key, value);
                        updated = true;
                    }
                }
            }
            String[] args;
            try {
                args = JPO.packArgs(busDataUpdate);
            } catch (Exception ex) {
                throw new drApplicationException(ex.getMessage(), ex);
            }
            int returnVal = JPO.invoke(drContext().context, "drV6ToolsJPO", null, "saveRemote", args);
            if (returnVal != 0) {
                throw new drApplicationException("Remote Save did not return the correct value");
            }
        } else {
            // A new object with no id cannot be updated locally.
            if (getBusinessObject() == null) {
                throw new drApplicationException("Unable to update object as it does not exist");
            } else {
                for (drAttributeValue attributeValue : getAttributeValues().values()) {
                    if (attributeValue.isUpdated()) {
                        //Only save attributes that have been updated.
                        drAttributeType drAttributeType = drBusinessType.getAttributesDictionary().get(attributeValue.getName());
                        String value = attributeValue.getValue();
                        String key = attributeValue.getName();

                        // Id keys are skipped: an object's id is never written.
                        if (key.equalsIgnoreCase("objectID") || key.equalsIgnoreCase("ID") || key.equalsIgnoreCase("*ID*")) {
                        } else if (key.equalsIgnoreCase("Name")) {
                            _businessObject.open(drContext().context);
                            // The fields already mirror the new value through setValue, so
                            // comparing them with the handle shows a pending change. change()
                            // gives a new handle, which replaces the old one.
                            if (!getName().equals(_businessObject.getName())) {
                                _businessObject = new BusinessObject(_businessObject.change(drContext().context, _businessObject.getTypeName(), value, _businessObject.getRevision(), _businessObject.getVault(), _businessObject.getPolicy(drContext().context).getName()));
                            }
                            _businessObject.close(drContext().context);
                            updated = true;
                        } else if (key.equalsIgnoreCase("Revision")) {
                            _businessObject.open(drContext().context);
                            if (!getRevision().equals(_businessObject.getRevision())) {
                                _businessObject = new BusinessObject(_businessObject.change(drContext().context, _businessObject.getTypeName(), _businessObject.getName(), value, _businessObject.getVault(), _businessObject.getPolicy(drContext().context).getName()));
                            }
                            _businessObject.close(drContext().context);
                            updated = true;
                        } else if (key.equalsIgnoreCase("Type")) {
                            _businessObject.open(drContext().context);
                            if (!getType().equals(_businessObject.getTypeName())) {
                                _businessObject = new BusinessObject(_businessObject.change(drContext().context, value, _businessObject.getName(), _businessObject.getRevision(), _businessObject.getVault(), _businessObject.getPolicy(drContext().context).getName()));
                            }
                            _businessObject.close(drContext().context);
                            updated = true;
                        } else if (key.equalsIgnoreCase("Description")) {
                            _businessObject.setDescription(drContext().context, value);
                            _businessObject.update(drContext().context);
                            updated = true;
                        } else if (key.equalsIgnoreCase("Owner")) {
                            _businessObject.setOwner(drContext().context, value);
                            _businessObject.update(drContext().context);
                            updated = true;
                        } else if (key.equalsIgnoreCase("Policy")) {
                            Policy p;
                            try {
                                p = new Policy(value);
                                _businessObject.setPolicy(drContext().context, p);
                                _businessObject.update(drContext().context);
                                updated = true;
                            } catch (Exception e) {
                                throw new drApplicationException("Failed to set policy to " + value, e);
                            }
                        } else if (key.equalsIgnoreCase("Vault")) {
                            Vault v;
                            v = new Vault(value);
                            _businessObject.setVault(drContext().context, v);
                            _businessObject.update(drContext().context);
                            updated = true;
                        } else if (key.equalsIgnoreCase("Current")) {
                            // The state is forced by MQL "mod bus <id> current" with the value in
                            // double quotes.
                            drContext().getResultFromMQLCommand("mod bus " + this.getObjectID() + " current \"" + value + "\"");
                        } else {
                            if (key.equalsIgnoreCase("Modified")) {
                                // Date changes are made only for business administrators. Other
                                // users get a debug message and the change is skipped.
                                if (this.drContext().isBusinessAdmin()) {
                                    drContext().getResultFromMQLCommand("mod bus " + this.getObjectID() + " modified \"" + value + "\"");
                                } else {
                                    this.log.debug("User must be business admin to allow changes to modified date");
                                }
                            } else if (key.equalsIgnoreCase("Created") || key.equalsIgnoreCase("Originated")) {
                                if (this.drContext().isBusinessAdmin()) {
                                    drContext().getResultFromMQLCommand("mod bus " + this.getObjectID() + " originated \"" + value + "\"");
                                } else {
                                    this.log.debug("User must be business admin to allow changes to originated date");
                                }
                            } else if (key.equalsIgnoreCase("Project")) {
                                _businessObject.setProjectOwner(drContext().context, value);
                                _businessObject.update(drContext().context);
                            } else if (key.equalsIgnoreCase("Organization")) {
                                _businessObject.setOrganizationOwner(drContext().context, value);
                                _businessObject.update(drContext().context);
                            } else if (this.HasAttribute(key)) {
                                AttributeType attributeType = new AttributeType(key);
                                Attribute a = new Attribute(attributeType, value);
                                attributes.add(a);
                            } else {
                                log.debug("Object " + getTNR() + " does not contain attribute " + key);
                            }
                        }
                    }
                }
                // All ordinary attributes go out in one setAttributes call.
                if (!attributes.isEmpty()) {
                    _businessObject.setAttributes(drContext().context, attributes);
                    updated = true;
                }
            }
        }
        // After this the map is empty but not null. A later getValue reloads the attribute through
        // getAttributeValues(false) when it sees the key is missing.
        getAttributeValues().clear();
        this.log.debug("Saved " + getTNR());
        return updated;
    }

    /**
     *
     * @param objectName
     * @param objectRevision
     * @return @throws drApplicationException
     */
    public drBusinessObject clone(String objectName, String objectRevision) throws drApplicationException {
        try {
            // The clone lands in this object's vault with the given name and revision, and is
            // wrapped through the BusinessObject constructor.
            BusinessObject clonedObj = getBusinessObject().clone(drContext().context, objectName, objectRevision, this.getVault());

            return new drBusinessObject(drContext(), clonedObj);
        } catch (MatrixException ex) {
            throw new drApplicationException("Problem occured cloning object " + this.getTNR() + " with name " + objectName + " and revision " + objectRevision, ex);
        }
    }

    /**
     *
     * @param objectName
     * @param objectRevision
     * @param usingCommonDocumentModel
     * @return @throws drApplicationException
     */
    public drBusinessObject clone(String objectName, String objectRevision, boolean usingCommonDocumentModel) throws drApplicationException {
        drBusinessObject clonedBusinessObj;
        // When the common document model is in use, cloning is handed to drDocumentObject instead.
        if (!usingCommonDocumentModel) {
            clonedBusinessObj = this.clone(objectName, objectRevision);
        } else {
            drDocumentObject documentObj = new drDocumentObject(drContext(), this);
            clonedBusinessObj = documentObj.clone(drContext(), objectName, objectRevision);
        }
        return clonedBusinessObj;
    }

    /**
     *
     * @throws drApplicationException
     */
    public void save() throws drApplicationException {
        try {
            // Chooses Create, with the current _policy, or Update, depending on _exists.
            if (!this.getExists()) {
                this.Create(getPolicy());
            } else {
                this.Update();
            }
        } catch (MatrixException ex) {
            throw new drApplicationException("Failed to save " + this.getTNR() + ": " + ex.getMessage(), ex);
        }
    }

    /**
     *
     * @param event
     * @param last
     * @throws drApplicationException
     */
    public void deleteHistory(String event, boolean last) throws drApplicationException {
        // Client connections send the id, event and last flag to the deleteHistoryRemote JPO.
        // Otherwise the MQL runs here, inside a pushed context when needed.
        int returnVal;
        String[] args;
        boolean pushContext = false;
        log.debug("Deleting history on " + this.getTNR());
        if (drContext().isClientConnection()) {
            HashMap<String, String> busDataUpdate = new HashMap<String, String>();
            busDataUpdate.put("*ID*", getObjectID());
            busDataUpdate.put("*EVENT*", event);
            busDataUpdate.put("*LAST*", Boolean.toString(last));
            
            try {
                args = JPO.packArgs(busDataUpdate);
            } catch (Exception ex) {
                throw new drApplicationException(ex.getMessage(), ex);
            }
            try {
                returnVal = JPO.invoke(drContext().context, "drV6ToolsJPO", null, "deleteHistoryRemote", args);
            } catch (MatrixException ex) {
                throw new drApplicationException("deleteHistoryRemote Failed: " + ex.getMessage(), ex);
            }
            if (returnVal != 0) {
                throw new drApplicationException("Remote Save did not return the correct value");
            }
        } else {
            // The context is pushed unless the user is both system administrator and business
            // administrator.
            if (!drContext().isSystemAdmin() || !drContext().isBusinessAdmin()) {
                pushContext = true;
                log.debug("Pushing context for delete history command");
                drContext().PushContext();
            }
            try {
                String lastText = "";
                if (last) {
                    lastText = "last";
                }
                String deleteHistoryMQLCommand;
                if (event != null && !event.isEmpty()) {
                    log.debug("Deleting history for event " + event + " last = " + Boolean.toString(last));
                    // For example, event "modify" with last set gives "history off;modify bus <id>
                    // delete history last event modify;history on;". With no event, all history is
                    // deleted.
                    deleteHistoryMQLCommand = "history off;" + "modify bus " + this.getObjectID() + " delete history " + lastText + " event " + event + ";history on;";
                } else {
                    log.debug("Deleting all history on object");
                    deleteHistoryMQLCommand = "history off;" + "modify bus " + this.getObjectID() + " delete history" + ";history on;";
                }
                log.debug("Delete history command = " + deleteHistoryMQLCommand);
                drContext().executeMQLCommand(deleteHistoryMQLCommand);
                log.debug("Delete history command run");
            } catch (Exception ex) {
                this.log.debug("Failed to run delete history update " + ex.getMessage(), ex);
                throw new drApplicationException(ex.getMessage(), ex);
            } finally {
                // The context is popped only when it was pushed, even if the command failed.
                if (pushContext) {
                    drContext().PopContext();
                }
            }
        }
    }

    /**
     *
     * @param drConnectedToObject
     * @param relationshipTypeName
     * @param from
     * @return @throws drApplicationException
     */
    public drRelationshipObject Connect(drBusinessObject drConnectedToObject, String relationshipTypeName, boolean from) throws drApplicationException {
        // By default, an existing connection of the same type and direction is returned instead of
        // making a new one.
        return Connect(drConnectedToObject, relationshipTypeName, from, true);
    }

    /**
     *
     * @param drConnectedToObject
     * @param relationshipTypeName
     * @param from
     * @param checkForAndReturnExistingRelationship
     * @return @throws drApplicationException
     */
    public drRelationshipObject Connect(drBusinessObject drConnectedToObject, String relationshipTypeName, boolean from, boolean checkForAndReturnExistingRelationship) throws drApplicationException {
        try {
            // When checking is enabled, the first matching connection id is reused, so no
            // duplicate is created.
            drRelationshipObject drRelationship = null;
            if (checkForAndReturnExistingRelationship) {
                drRelationship = getExistingConnection(drConnectedToObject, relationshipTypeName, from);
            }
            if (drRelationship == null) {
//connect bus <BUSOBJID> to|from <BUSOBJID> relationship <RELNAME> [<ATTNAME> <ATTVALUE>]... [dump <DELIMITER>]
                String mqlCommand = "connect bus " + this.getObjectID();
                // from=true yields "connect bus <this> to <other>", making this object the from
                // end; from=false reverses it.
                if (from) {
                    mqlCommand += " to ";
                } else {
                    mqlCommand += " from ";
                }
                mqlCommand += drConnectedToObject.getObjectID() + " rel '" + relationshipTypeName + "' select id dump |";
                String relationshipID = drContext().getResultFromMQLCommand(mqlCommand);
                drRelationship = new drRelationshipObject(_drContext, relationshipID);
            }
            return drRelationship;
        } catch (MatrixException ex) {
            throw new drApplicationException("Failed to create " + relationshipTypeName + " connection between " + this.getTNR() + " and " + drConnectedToObject.getTNR() + ": " + ex.getMessage(), ex);
        }
    }

    /**
     *
     * @param drConnectedToObject
     * @param relationshipTypeName
     * @param from
     * @return @throws drApplicationException
     */
    public ArrayList<String> getExistingConnectionIDs(drBusinessObject drConnectedToObject, String relationshipTypeName, boolean from) throws drApplicationException {
        try {

            // With from=true the query runs from this object to the other, and with false from the
            // other to this one.
            String mqlCommand = "query connection from ";
            if (from) {
                mqlCommand += this.getObjectID() + " to " + drConnectedToObject.getObjectID();
            } else {
                mqlCommand += drConnectedToObject.getObjectID() + " to " + this.getObjectID();
            }
            mqlCommand += " rel '" + relationshipTypeName + "' select id dump |";
            ArrayList<String> results = drContext().getResultFromMQLCommandAsList(mqlCommand, "\\|", false);
            if (results != null) {
                if (results.size() > 0) {
                    // Walking backwards lets lines that are not object ids be removed without
                    // shifting the indexes still to be checked.
                    for (int i = results.size() - 1; i >= 0; i--) {
                        String line = results.get(i);
                        if (!drUsefulFunctions.isObjectID(line)) {
                            results.remove(i);
                        }
                    }
                }
            }
            return results;
        } catch (MatrixException ex) {
            throw new drApplicationException("Failed to create " + relationshipTypeName + " connection between " + this.getTNR() + " and " + drConnectedToObject.getTNR() + ": " + ex.getMessage(), ex);
        }
    }

    /**
     *
     * @param drConnectedToObject
     * @param relationshipTypeName
     * @param from
     * @return @throws drApplicationException
     */
    public drRelationshipObject getExistingConnection(drBusinessObject drConnectedToObject, String relationshipTypeName, boolean from) throws drApplicationException {
        try {

            drRelationshipObject relationship = null;
            // The first id found is wrapped as a relationship object. Null means no connection
            // exists.
            ArrayList<String> results = getExistingConnectionIDs(drConnectedToObject, relationshipTypeName, from);
            if (results != null) {
                if (results.size() > 0) {
                    String result = results.get(0);
                    relationship = new drRelationshipObject(drContext(), result);
                }
            }
            return relationship;
        } catch (MatrixException ex) {
            throw new drApplicationException("Failed to create " + relationshipTypeName + " connection between " + this.getTNR() + " and " + drConnectedToObject.getTNR() + ": " + ex.getMessage(), ex);
        }
    }

    /**
     *
     * @param strAttributeName
     * @return boolean
     * @throws drApplicationException
     */
    public boolean HasAttribute(String strAttributeName) throws drApplicationException {
        // An empty type cannot be checked, so the answer is true.
        if (!this.getType().isEmpty()) {
            drBusinessType drBusinessType = null;
            try {
                drBusinessType = drContext().getBusinessType(this.getType());
            } catch (drApplicationException e) {
                throw e;
            } catch (Exception e) {
                throw new drApplicationException("Problem occured getting business type " + this.getType() + ": " + e.getMessage(), e);
            }
            if (drBusinessType != null) {
                //1st check the defined attributes by the type
                //If that fails then check if the attribute already exists on the object.
                boolean result = drBusinessType.HasAttribute(strAttributeName);
                if (!result) {
                    try {
                        // The object's own attribute list is fetched once with a comma split and
                        // cached. If the fetch returns nothing, it is repeated on each later miss,
                        // because emptiness triggers it.
                        if (getAttributeNames().isEmpty()) {
                            ArrayList<String> attributes = drContext().getResultFromMQLCommandAsList("print bus "+ this.getObjectID()+" select attribute dump", ",", false);
                            this.getAttributeNames().addAll(attributes);
                        }
                        result = this.getAttributeNames().contains(strAttributeName);
                    } catch (MatrixException ex) {
                        throw new drApplicationException("Failed to get business object attribute list. " + ex.getMessage());
                    }
                }
                return result;
            } else {
                throw new drApplicationException("Failed to get business type " + this.getType());
            }
        } else {
            this.log.debug("Business object type is empty so unable to check to see if attribute " + strAttributeName + " exists");
            return true;
        }
    }

    /**
     *
     * @param typePattern
     * @param relationshipPattern
     * @return @throws MatrixException
     * @throws drApplicationException
     */
    public drRelationshipIDsOnlys getRelatedBusinessObjectIDs(String typePattern, String relationshipPattern) throws MatrixException, drApplicationException {
        // Expands one level. Each row becomes a triple of this object's id, the neighbour's id and
        // the relationship id.
        return getRelatedBusinessObjectIDs(typePattern, relationshipPattern, "", "", true, true);
    }

    /**
     *
     * @param typePattern
     * @param relationshipPattern
     * @param objectWhere
     * @param relationshipWhere
     * @param getTo
     * @param getFrom
     * @return @throws drApplicationException
     */
    public drRelationshipIDsOnlys getRelatedBusinessObjectIDs(String typePattern, String relationshipPattern, String objectWhere, String relationshipWhere, boolean getTo, boolean getFrom) throws drApplicationException {
        drRelationshipIDsOnlys relationshipIDList = new drRelationshipIDsOnlys();
        // The level is fixed at 1, so only direct neighbours are returned.
        ArrayList<drRelationshipInfo> expandResultFromQuery = getExpandResultFromQuery(typePattern, relationshipPattern, objectWhere, relationshipWhere, getTo, getFrom, 1);
        for (drRelationshipInfo relationshipInfo : expandResultFromQuery) {
            relationshipIDList.add(new drRelationshipIDsOnly(this.getObjectID(), relationshipInfo.getBusId(), relationshipInfo.getRelId()));
        }
        return relationshipIDList;
    }

    /**
     *
     * @param typePattern
     * @param relationshipPattern
     * @return @throws MatrixException
     * @throws drApplicationException
     */
    public drRelationshipObjects getRelatedBusinessObjects(String typePattern, String relationshipPattern) throws MatrixException, drApplicationException {
        return getRelatedBusinessObjects(typePattern, relationshipPattern, "", "", true, true, "", "");
    }

    /**
     *
     * @param typePattern
     * @param relationshipPattern
     * @param objectWhere
     * @param relationshipWhere
     * @param getTo
     * @param getFrom
     * @return @throws drApplicationException
     */
    public drRelationshipObjects getRelatedBusinessObjects(String typePattern, String relationshipPattern, String objectWhere, String relationshipWhere, boolean getTo, boolean getFrom) throws drApplicationException, MatrixException {
        return getRelatedBusinessObjects(typePattern, relationshipPattern, objectWhere, relationshipWhere, getTo, getFrom, "", "");
    }

    /**
     *
     * @param typePattern
     * @param relationshipPattern
     * @param objectWhere
     * @param relationshipWhere
     * @param getTo
     * @param getFrom
     * @param selectBusinessObjectAttributes
     * @param selectRelationshipAttributes
     * @return @throws MatrixException
     * @throws drApplicationException
     */
    public drRelationshipObjects getRelatedBusinessObjects(String typePattern, String relationshipPattern, String objectWhere, String relationshipWhere, boolean getTo, boolean getFrom, String selectBusinessObjectAttributes, String selectRelationshipAttributes) throws MatrixException, drApplicationException {
        // Each one-level expand row is wrapped together with this object as a relationship object.
        // The two select-string parameters are not used in building the query.
        drRelationshipObjects relationshipObjs = new drRelationshipObjects();

        ArrayList<drRelationshipInfo> expandResultFromQuery = getExpandResultFromQuery(typePattern, relationshipPattern, objectWhere, relationshipWhere, getTo, getFrom, 1);
        for (drRelationshipInfo relationshipInfo : expandResultFromQuery) {
            relationshipObjs.add(new drRelationshipObject(drContext(), this, relationshipInfo));
        }
        return relationshipObjs;
    }

    /**
     *
     * @param clearSavedValues
     * @return hashmap.
     * @throws MatrixException
     * @throws drApplicationException
     */
    public HashMap<String, drAttributeValue> getAttributeValues(boolean clearSavedValues) throws MatrixException, drApplicationException {
        //Try to load attributes from business object.
        if (clearSavedValues) {
            // Clearing replaces the map and drops the handle, so a fresh one is built from the id
            // below.
            this._attributeValues = new HashMap<String, drAttributeValue>();
            if (this.getObjectID() != null) {
                if (!this.getObjectID().isEmpty()) {
                    this.setBusinessObject(null);
                }
            }
        }
        // Lower-case basic entries are seeded from the fields, not re-read, and flagged as not
        // updated. Existing entries under these keys are left alone.
        if (!getAttributeValues().containsKey("type")) {
            getAttributeValues().put("type", new drAttributeValue("type", this.getType(), false));
        }
        if (!getAttributeValues().containsKey("name")) {
            getAttributeValues().put("name", new drAttributeValue("name", this.getName(), false));
        }
        if (!getAttributeValues().containsKey("revision")) {
            getAttributeValues().put("revision", new drAttributeValue("revision", this.getRevision(), false));
        }
        if (!getAttributeValues().containsKey("vault")) {
            getAttributeValues().put("vault", new drAttributeValue("vault", this.getVault(), false));
        }
        if (!getAttributeValues().containsKey("objectid")) {
            getAttributeValues().put("objectid", new drAttributeValue("objectid", this.getObjectID(), false));
        }
        if (!getAttributeValues().containsKey("description")) {
            getAttributeValues().put("description", new drAttributeValue("description", this.getDescription(), false));
        }
        if (!getAttributeValues().containsKey("policy")) {
            getAttributeValues().put("policy", new drAttributeValue("policy", this.getPolicy(), false));
        }
        if (!getAttributeValues().containsKey("owner")) {
            getAttributeValues().put("owner", new drAttributeValue("owner", this.getOwner(), false));
        }

        try {
            //This may not exist if it was created via a program that passed the type, name & revision to the consructor
            if (this.getBusinessObject() != null) {
                // Objects built only from type, name and revision may have no id and no handle. In
                // that case only the basic entries are present.
                if (this.getBusinessObject().exists(drContext().context)) {
                    AttributeList mxAttributeList = this.getBusinessObject().getAttributeValues(drContext().context, true);
                    String attributeName;
                    for (Attribute attribute : mxAttributeList) {
                        //remove the owning type name prefix
                        attributeName = attribute.getName();
                        attributeName = removeOwnerTypeNameFromAttributeName(attributeName);
                        // Database values never overwrite existing entries, so unsaved edits made
                        // through setValue survive a load.
                        if (!getAttributeValues().containsKey(attributeName)) {
                            getAttributeValues().put(attributeName, new drAttributeValue(attributeName, attribute.getValue(), false));

                        }

                    }
                    // Set only after a successful read from an existing object.
                    _retrievedAttributes = true;
                }
            }
        } catch (drApplicationException e) {
            throw e;
        }
        return getAttributeValues();
    }

    /**
     *
     * @param relationshipType
     * @param connectedBusObject
     * @return @throws MatrixException
     * @throws drApplicationException
     */
    public drRelationshipObject getExistingRelationship(String relationshipType, drBusinessObject connectedBusObject) throws MatrixException, drApplicationException {
        // Expands over the given relationship type to objects of the other object's type, filtered
        // by that object's id.
        drRelationshipObject drRelationship = null;
        String objectType = connectedBusObject.getType();
        String objectWhereCondition = "id == " + connectedBusObject.getObjectID() + "";
        ArrayList<drRelationshipInfo> expandResultFromQuery = getExpandResultFromQuery(objectType, relationshipType, objectWhereCondition, "");
        // Each row overwrites the previous one, so the last matching row is returned, or null if
        // there are none.
        for (drRelationshipInfo relationshipInfo : expandResultFromQuery) {
            drRelationship = new drRelationshipObject(drContext(), this, relationshipInfo);
        }
        return drRelationship;
    }

    /**
     *
     * @param context
     * @param accessList
     * @param grantor
     * @return @throws drApplicationException
     */
    public AccessList compareAndBuildAccessForGrantor(drContext context, AccessList accessList, String grantor) throws drApplicationException {
        try {
            // Only the users in the requested list end up in the result. A user who also has a
            // current grant from this grantor receives the union of both sets of rights.
            AccessList currentAccessList = getBusinessObject().getAccessForGrantor(context.context, grantor);
            AccessList updatedAccessList = new AccessList();

            for (Access access : accessList) {
                for (Access currentAccess : currentAccessList) {
                    // The first current entry for the same user is merged, and any later entries
                    // for that user are ignored.
                    if (access.getUser().equals(currentAccess.getUser())) {
                        access = compareAndModifyAccess(currentAccess, access);
                        break;
                    }
                }
                updatedAccessList.addAccess(access);
            }
            return updatedAccessList;
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to fetch access for businessObject " + getTNR() + " Error: " + ex.getMessage(), ex);
        }
    }

    /**
     * Rights are only ever switched on, never off. For example, current read and modify merged
     * with requested read and checkout gives read, modify and checkout. The passed Access is
     * changed in place and returned.
     */
    private Access compareAndModifyAccess(Access currentAccess, Access access) {

        if (currentAccess.hasAllAccess() && !access.hasAllAccess()) {
            access.setAllAccess(true);
        }
        if (currentAccess.hasReadAccess() && !access.hasReadAccess()) {
            access.setReadAccess(true);
        }
        if (currentAccess.hasModifyAccess() && !access.hasModifyAccess()) {
            access.setModifyAccess(true);
        }
        if (currentAccess.hasDeleteAccess() && !access.hasDeleteAccess()) {
            access.setDeleteAccess(true);
        }
        if (currentAccess.hasCheckoutAccess() && !access.hasCheckoutAccess()) {
            access.setCheckoutAccess(true);
        }
        if (currentAccess.hasCheckinAccess() && !access.hasCheckinAccess()) {
            access.setCheckinAccess(true);
        }
        if (currentAccess.hasScheduleAccess() && !access.hasScheduleAccess()) {
            access.setScheduleAccess(true);
        }
        if (currentAccess.hasLockAccess() && !access.hasLockAccess()) {
            access.setLockAccess(true);
        }
        if (currentAccess.hasExecuteAccess() && !access.hasExecuteAccess()) {
            access.setExecuteAccess(true);
        }
        if (currentAccess.hasUnlockAccess() && !access.hasUnlockAccess()) {
            access.setUnlockAccess(true);
        }
        if (currentAccess.hasFreezeAccess() && !access.hasFreezeAccess()) {
            access.setFreezeAccess(true);
        }
        if (currentAccess.hasThawAccess() && !access.hasThawAccess()) {
            access.setThawAccess(true);
        }
        if (currentAccess.hasCreateAccess() && !access.hasCreateAccess()) {
            access.setCreateAccess(true);
        }
        if (currentAccess.hasReviseAccess() && !access.hasReviseAccess()) {
            access.setReviseAccess(true);
        }
        if (currentAccess.hasPromoteAccess() && !access.hasPromoteAccess()) {
            access.setPromoteAccess(true);
        }
        if (currentAccess.hasDemoteAccess() && !access.hasDemoteAccess()) {
            access.setDemoteAccess(true);
        }
        if (currentAccess.hasGrantAccess() && !access.hasGrantAccess()) {
            access.setGrantAccess(true);
        }
        if (currentAccess.hasEnableAccess() && !access.hasEnableAccess()) {
            access.setEnableAccess(true);
        }
        if (currentAccess.hasDisableAccess() && !access.hasDisableAccess()) {
            access.setDisableAccess(true);
        }
        if (currentAccess.hasOverrideAccess() && !access.hasOverrideAccess()) {
            access.setOverrideAccess(true);
        }
        if (currentAccess.hasChangeNameAccess() && !access.hasChangeNameAccess()) {
            access.setChangeNameAccess(true);
        }
        if (currentAccess.hasChangeOwnerAccess() && !access.hasChangeOwnerAccess()) {
            access.setChangeOwnerAccess(true);
        }
        if (currentAccess.hasChangeTypeAccess() && !access.hasChangeTypeAccess()) {
            access.setChangeTypeAccess(true);
        }
        if (currentAccess.hasChangePolicyAccess() && !access.hasChangePolicyAccess()) {
            access.setChangePolicyAccess(true);
        }
        if (currentAccess.hasRevokeAccess() && !access.hasRevokeAccess()) {
            access.setRevokeAccess(true);
        }
        if (currentAccess.hasChangeVaultAccess() && !access.hasChangeVaultAccess()) {
            access.setChangeVaultAccess(true);
        }
        if (currentAccess.hasFromConnectAccess() && !access.hasFromConnectAccess()) {
            access.setFromConnectAccess(true);
        }
        if (currentAccess.hasToConnectAccess() && !access.hasToConnectAccess()) {
            access.setToConnectAccess(true);
        }
        if (currentAccess.hasFromDisconnectAccess() && !access.hasFromDisconnectAccess()) {
            access.setFromDisconnectAccess(true);
        }
        if (currentAccess.hasToDisconnectAccess() && !access.hasToDisconnectAccess()) {
            access.setToDisconnectAccess(true);
        }
        if (currentAccess.hasViewFormAccess() && !access.hasViewFormAccess()) {
            access.setViewFormAccess(true);
        }
        if (currentAccess.hasModifyFormAccess() && !access.hasModifyFormAccess()) {
            access.setModifyFormAccess(true);
        }
        if (currentAccess.hasShowAccess() && !access.hasShowAccess()) {
            access.setShowAccess(true);
        }

        return access;
    }

    /**
     *
     * @param onOrPastState
     * @return @throws drApplicationException
     */
    public boolean isOnOrPastState(String onOrPastState) throws drApplicationException {

        // Walks the policy's states in order. The target is marked once reached, and on reaching
        // the current state the result is whether the target was seen at or before it. With states
        // [A, B, C] and current B: A or B gives true, C gives false.
        drPolicy policyObj = drContext().getPolicy(getPolicy());
        ArrayList<String> states = policyObj.getStates();
        boolean foundState = false;
        String currentState = getState();
        for (String state : states) {
            if (state.equals(onOrPastState)) {
                foundState = true;
            }
            if (state.equals(currentState)) {
                if (foundState) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        // Reached when the current state is not in the policy's list.
        return false;
    }

    public void setState(String toState) throws drApplicationException {
        try {
            // Sets the state through DomainObject using only the object id. No field in this
            // object changes.
            DomainObject domObj = new DomainObject(this.getObjectID());
            domObj.setState(drContext().context, toState);
        } catch (Exception e) {
            throw new drApplicationException("Failed to change state of '" + this.getTNR() + " to ': " + toState + "' :" + e.getMessage());
        }

    }

    /**
     *
     * @return the attributeNames
     */
    public ArrayList<String> getAttributeNames() {
        // Returns the live cached list that HasAttribute appends to, so callers that modify it
        // change what HasAttribute sees.
        if (this.attributeNames == null) {
            this.attributeNames = new ArrayList<String>();
        }
        return attributeNames;
    }

    /**
     *
     * @param attributeNames the attributeNames to set
     */
    public void setAttributeNames(ArrayList<String> attributeNames) {
        // Passing null is allowed, because the getter recreates an empty list on its next call.
        this.attributeNames = attributeNames;
    }

}
