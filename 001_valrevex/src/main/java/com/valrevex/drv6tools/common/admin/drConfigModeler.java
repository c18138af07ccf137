package com.valrevex.drv6tools.common.admin;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.debug.drLogger;
import com.matrixone.search.index.ConfigModeler;
import com.matrixone.search.index.config.parser.ConfigParserUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.apache.log4j.Logger;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

/**
 * Wraps ConfigModeler for editing the search index config. Every method treats a null or empty
 * vault as "*". A successful change sets the updated flag, and commit writes to the database only
 * when that flag is set.
 */
public class drConfigModeler {

    final Logger log = drLogger.getLogger(this.getClass());
    private ConfigModeler configModeler;
    private Context context;
    /**
     * Set by every call that changes the config. Reset only by commit, so it covers all changes
     * since the last commit.
     */
    private boolean updated = false;
    /**
     * Never set inside this class except through setWarning. It only changes the message that
     * commit logs, and commit resets it.
     */
    private boolean warning = false;

    /**
     * Constructor for the drConfigModeler class
     *
     * @param context
     * @throws drApplicationException
     */
    public drConfigModeler(Context context) throws drApplicationException {
        try {
            // The modeler is built from the context here. Commit builds a new one from the same
            // context, so the context must stay usable for the life of this object.
            configModeler = new ConfigModeler(context);
            this.context = context;

        } catch (MatrixException ex) {
            // MatrixException is wrapped so callers only handle drApplicationException.
            throw new drApplicationException("Error while creating config momdeler instance: \n"
                    + "Error: " + ex.getMessage(), ex);
        }
    }

    /**
     * This method adds a type to the config if it does not exist. It returns
     * true if type has been added, Returns false if type exists
     *
     * @param type - name of the type
     * @param includes - includes
     * @return
     * @throws drApplicationException
     */
    public boolean addType(String type, String includes) throws drApplicationException {
        // Uses the "*" vault, no excluded policies, and customized set to true.
        return addType("*", type, includes, "", true);
    }

    /**
     * This method adds a type to the config if it does not exist. It returns
     * true if type has been added, Returns false if type exists.
     *
     * @param indexedVault
     * @param type
     * @param includes
     * @param excludepolicies
     * @param customized
     * @return
     * @throws drApplicationException
     */
    public boolean addType(String indexedVault, String type, String includes, String excludepolicies, boolean customized) throws drApplicationException {

        // Null or empty vault falls back to "*". Every public method in this class follows the
        // same rule.
        if (indexedVault == null || indexedVault.isEmpty()) {
            indexedVault = "*";
        }
        // Checking first means adding a type that already exists returns false and leaves the
        // config and the updated flag untouched.
        if (!isTypeExist(indexedVault, type)) {
            String customizedValue = TRUE.toString();
            if (!customized) {
                customizedValue = FALSE.toString();
            }
            boolean result = configModeler.addBOType(indexedVault, type,
                    includes, excludepolicies, customizedValue);
            if (result) {
                log.info("Type '" + type + "' is added in config");
                updated = true;
                return true;
            }
            // If the modeler refuses the add, this throws rather than returning false. False is
            // reserved for "already present".
            throw new drApplicationException("Failed to add type to config");
        }
        log.info("Type '" + type + "' already exist in config");
        return false;
    }

    /**
     * This method removes a type from the config. It returns true if the type
     * has been removed, false if the type does not exist (default indexedVault)
     *
     * @param type
     * @return
     * @throws drApplicationException
     */
    public boolean removeType(String type) throws drApplicationException {
        return removeType("*", type);
    }

    /**
     * This method removes a type from the config. It returns true if the type
     * has been removed, false if the type does not exist
     *
     * @param indexedVault
     * @param type
     * @return
     * @throws drApplicationException
     */
    public boolean removeType(String indexedVault, String type) throws drApplicationException {

        if (indexedVault == null || indexedVault.isEmpty()) {
            indexedVault = "*";
        }
        // A type that is not present returns false without calling removeBOType and without
        // marking the config updated.
        if (isTypeExist(indexedVault, type)) {
            boolean result = configModeler.removeBOType(indexedVault, type);
            if (result) {
                log.info("Type '" + type + "' is removed from config");
                updated = true;
                return true;
            } else {
                // If the modeler refuses to remove a type that was found, this throws. False only
                // means the type was absent.
                throw new drApplicationException("Failed to remove type from config");
            }
        }
        return false;
    }

    /**
     * This method checks for the type exist or not in the config. It returns
     * true if type exist, Returns false if type not exist.
     *
     * @param type
     * @return
     * @throws drApplicationException
     */
    public boolean isTypeExist(String type) throws drApplicationException {
        return isTypeExist("*", type);
    }

    /**
     * This method checks for the type exist or not in the config. It returns
     * true if type exist, Returns false if type not exist.
     *
     * @param indexedVault
     * @param type
     * @return
     * @throws drApplicationException
     */
    public boolean isTypeExist(String indexedVault, String type) throws drApplicationException {

        try {
            if (indexedVault == null || indexedVault.isEmpty()) {
                indexedVault = "*";
            }
            // Reading the "name" attribute is used as a presence probe. A null result means the
            // type is not in the config.
            String boType = configModeler.getBOTYPEAttribute(indexedVault,
                    type, "name");
            if (boType == null) {
                log.info("Type '" + type + "' doesn't exist in config");
                return false;
            }

            log.info("Found type '" + type + "' in config");
            return true;

        } catch (MatrixException ex) {
            throw new drApplicationException("Error while checking type in config: "
                    + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * Creates a type field group (default indexedVault)
     *
     * @param typeFieldGroup
     * @return
     * @throws drApplicationException
     */
    public boolean addTypeFieldGroup(String typeFieldGroup)
            throws drApplicationException {
        return addTypeFieldGroup("*", typeFieldGroup, "", true);
    }

    /**
     * Creates a type field group
     *
     * @param indexedVault
     * @param typeFieldGroup
     * @param application
     * @param customized
     * @return
     * @throws drApplicationException
     */
    public boolean addTypeFieldGroup(String indexedVault, String typeFieldGroup, String application,
            boolean customized) throws drApplicationException {

        if (indexedVault == null || indexedVault.isEmpty()) {
            indexedVault = "*";
        }
        // The boolean is passed to the modeler as the text "true" or "false".
        String customizedValue = TRUE.toString();
        if (!customized) {
            customizedValue = FALSE.toString();
        }
        // The result of addBOTypeField is not inspected, so this method always returns true and
        // always marks the config updated.
        configModeler.addBOTypeField(indexedVault, typeFieldGroup,
                application, customizedValue);
        updated = true;
        return true;
    }

    /**
     * Remove the type field group (default indexedVault)
     *
     * @param typeFieldGroup
     * @return
     * @throws drApplicationException
     */
    public boolean removeTypeFieldGroup(String typeFieldGroup) throws drApplicationException {
        return removeTypeFieldGroup("*", typeFieldGroup);
    }

    /**
     * Remove the type field group
     *
     * @param indexedVault
     * @param typeFieldGroup
     * @return
     * @throws drApplicationException
     */
    public boolean removeTypeFieldGroup(String indexedVault, String typeFieldGroup) throws drApplicationException {

        if (indexedVault == null || indexedVault.isEmpty()) {
            indexedVault = "*";
        }
        // There is no existence check here. When the modeler returns false, this returns false
        // instead of throwing, unlike removeType.
        boolean result = configModeler.removeBOTypeFields(indexedVault, typeFieldGroup);
        if (result) {
            log.info("Type field group '" + typeFieldGroup + "' is removed from config");
            updated = true;
            return true;
        }
        return false;
    }

    /**
     * This method reports whether a field group exists; it currently always
     * returns true (default indexedVault)
     *
     * @param typeFieldGroup
     * @return
     * @throws drApplicationException
     */
    public boolean isTypeFieldGroupExist(String typeFieldGroup) throws drApplicationException {
        return isTypeFieldGroupExist("*", typeFieldGroup);
    }

    /**
     * This method reports whether a field group exists; it currently always
     * returns true
     *
     * @param indexedVault
     * @param typeFieldGroup
     * @return
     * @throws drApplicationException
     */
    public boolean isTypeFieldGroupExist(String indexedVault, String typeFieldGroup) throws drApplicationException {
        if (indexedVault == null || indexedVault.isEmpty()) {
            indexedVault = "*";
        }
        String boType = ("");
        if (boType == null) {
            log.info("Type field group '" + typeFieldGroup + "' not found in config");
            return false;
        }
        log.info("Found Type field group '" + typeFieldGroup + "' in config");
        return true;
    }

    /**
     * Add a field in the field group (default indexedVault)
     *
     * @param typeFieldGroup
     * @param name
     * @param select
     * @param type
     * @return
     * @throws drApplicationException
     */
    public boolean addField(String typeFieldGroup, String name, String select,
            String type) throws drApplicationException {
        // Uses the "*" vault, parametric set to false, and customized set to true.
        return addField("*", typeFieldGroup, name, select, type, false, true);
    }

    /**
     * Add a field in the field group
     *
     * @param indexedVault
     * @param typeFieldGroup
     * @param name
     * @param select
     * @param type
     * @param parametric
     * @param customized
     * @return
     * @throws drApplicationException
     */
    public boolean addField(String indexedVault, String typeFieldGroup, String name, String select,
            String type, boolean parametric, boolean customized) throws drApplicationException {

        if (indexedVault == null || indexedVault.isEmpty()) {
            indexedVault = "*";
        }
        String customizedValue = TRUE.toString();
        if (!customized) {
            customizedValue = FALSE.toString();
        }
        // Adding a field whose name is already in the group returns false with no write. The
        // existence check runs against the same vault as the add.
        if (!isFieldExist(indexedVault, typeFieldGroup, name)) {

            boolean result = configModeler.addField(indexedVault, typeFieldGroup,
                    name, select, type, parametric, customizedValue);

            if (result) {
                log.info("Field '" + name + "' is added in config file");
                updated = true;
                return true;
            }
            // If the modeler refuses to add a field that was absent, this throws.
            throw new drApplicationException("Failed to add field to config");
        }
        log.info("Field '" + name + "' already exist in config");
        return false;
    }

    /**
     * Remove the field from the field group (default indexedVault)
     *
     * @param typeFieldGroup
     * @param name
     * @return
     * @throws drApplicationException
     */
    public boolean removeField(String typeFieldGroup, String name) throws drApplicationException {
        return removeField("*", typeFieldGroup, name);
    }

    /**
     * Remove the field from the field group
     *
     * @param indexedVault
     * @param typeFieldGroup
     * @param name
     * @return
     * @throws drApplicationException
     */
    public boolean removeField(String indexedVault, String typeFieldGroup, String name) throws drApplicationException {

        if (indexedVault == null || indexedVault.isEmpty()) {
            indexedVault = "*";
        }
        // A missing field returns false without calling the modeler.
        if (isFieldExist(indexedVault, typeFieldGroup, name)) {
            boolean result = configModeler.removeBOField(indexedVault, typeFieldGroup, name);
            if (result) {
                log.info("Field '" + name + "' is removed from config");
                updated = true;
                return true;
            }
            throw new drApplicationException("Failed to remove field from config");
        }
        return false;
    }

    /**
     * This method check if field exists or not (default indexedVault)
     *
     * @param typeFieldGroup
     * @param name
     * @return
     * @throws drApplicationException
     */
    public boolean isFieldExist(String typeFieldGroup, String name) throws drApplicationException {
        return isFieldExist("*", typeFieldGroup, name);
    }

    /**
     * This method check if field exists or not
     *
     * @param indexedVault
     * @param typeFieldGroup
     * @param name
     * @return
     * @throws drApplicationException
     */
    public boolean isFieldExist(String indexedVault, String typeFieldGroup, String name) throws drApplicationException {

        try {
            if (indexedVault == null || indexedVault.isEmpty()) {
                indexedVault = "*";
            }
            // A null "name" attribute means the field is not in the given group.
            String result = configModeler.getFieldAttribute(indexedVault, typeFieldGroup, name, "name");
            if (result == null) {
                log.info("Field '" + name + "' doesn't exist in '" + typeFieldGroup + "' field group in config ");
                return false;
            }
            log.info("Found field '" + name + "' in config");
            return true;

        } catch (MatrixException ex) {
            throw new drApplicationException("Error while checking field in config: "
                    + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * This method adds a relationship to the config if it does not exist. It
     * returns true if relationship has been added, Returns false if
     * relationship exists.
     *
     * @param relationship
     * @param includes
     * @return
     * @throws drApplicationException
     */
    public boolean addRelationship(String relationship, String includes)
            throws drApplicationException {
        // Uses the "*" vault, no excluded policies, and customized set to true.
        return addRelationship("*", relationship, includes, "", true);
    }

    /**
     * This method adds a relationship to the config if it does not exist. It
     * returns true if relationship has been added, Returns false if
     * relationship exists.
     *
     * @param indexedVault
     * @param relationship
     * @param includes
     * @param excludepolicies
     * @param customized
     * @return
     * @throws drApplicationException
     */
    public boolean addRelationship(String indexedVault, String relationship,
            String includes, String excludepolicies, boolean customized)
            throws drApplicationException {

        if (indexedVault == null || indexedVault.isEmpty()) {
            indexedVault = "*";
        }
        String customizedValue = TRUE.toString();
        if (!customized) {
            customizedValue = FALSE.toString();
        }
        // Adding a relationship that already exists returns false and writes nothing.
        if (!isRelationshipExist(indexedVault, relationship)) {
            boolean result = configModeler.addRELType(indexedVault, relationship,
                    includes, excludepolicies, customizedValue);

            if (result) {
                log.info("Relationship '" + relationship + "' is added in config");
                updated = true;
                return true;
            }
            // If the modeler refuses the add, this throws. False only means the relationship
            // already exists.
            throw new drApplicationException("Failed to add relationship to config");
        }
        log.info("Relationship '" + relationship + "' already exist in config");
        return false;

    }

    /**
     * This method removes a relationship from the config. It returns true if
     * the relationship has been removed, false if it does not exist (default
     * indexedVault)
     *
     * @param relationship
     * @return
     * @throws drApplicationException
     */
    public boolean removeRelationship(String relationship) throws drApplicationException {
        return removeRelationship("*", relationship);
    }

    /**
     * This method removes a relationship from the config. It returns true if
     * the relationship has been removed, false if it does not exist
     *
     * @param indexedVault
     * @param relationship
     * @return
     * @throws drApplicationException
     */
    public boolean removeRelationship(String indexedVault, String relationship) throws drApplicationException {

        if (indexedVault == null || indexedVault.isEmpty()) {
            indexedVault = "*";
        }
        // A missing relationship returns false without touching the config.
        if (isRelationshipExist(indexedVault, relationship)) {
            boolean result = configModeler.removeRELType(indexedVault, relationship);
            if (result) {
                log.info("Relationship '" + relationship + "' is removed from config");
                updated = true;
                return true;
            }
            throw new drApplicationException("Failed to remove relationship to config");
        }

        return false;
    }

    /**
     * This method checks for the relationship exist or not in the config. It
     * returns true if relationship exist, Returns false if relationship not
     * exist (default indexedVault)
     *
     * @param relationship
     * @return
     * @throws drApplicationException
     */
    public boolean isRelationshipExist(String relationship)
            throws drApplicationException {

        return isRelationshipExist("*", relationship);
    }

    /**
     * This method checks for the relationship exist or not in the config. It
     * returns true if relationship exist, Returns false if relationship not
     * exist
     *
     * @param indexedVault
     * @param relationship
     * @return
     * @throws drApplicationException
     */
    public boolean isRelationshipExist(String indexedVault, String relationship)
            throws drApplicationException {

        try {
            if (indexedVault == null || indexedVault.isEmpty()) {
                indexedVault = "*";
            }
            // A null "name" attribute means the relationship is not in the config.
            String boRelationship = configModeler.getRELTYPEAttribute(indexedVault,
                    relationship, "name");
            if (boRelationship == null) {
                log.info("Relationship '" + relationship + "' doesn't exist in config");
                return false;
            }
            log.info("Found relationship '" + relationship + "' in config");
            return true;

        } catch (MatrixException ex) {
            throw new drApplicationException("Error while checking relationship in config: "
                    + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * This method adds a relationship field group (default indexedVault)
     *
     * @param relationshipFieldGroup
     * @return
     * @throws drApplicationException
     */
    public boolean addRelationshipFieldGroup(String relationshipFieldGroup)
            throws drApplicationException {
        return addRelationshipFieldGroup("*", relationshipFieldGroup, "", true);
    }

    /**
     * This method adds a relationship field group
     *
     * @param indexedVault
     * @param relationshipFieldGroup
     * @param application
     * @param customized
     * @return
     * @throws drApplicationException
     */
    public boolean addRelationshipFieldGroup(String indexedVault, String relationshipFieldGroup,
            String application, boolean customized) throws drApplicationException {

        if (indexedVault == null || indexedVault.isEmpty()) {
            indexedVault = "*";
        }

        String customizedValue = TRUE.toString();
        if (!customized) {
            customizedValue = FALSE.toString();
        }
        // The modeler's result is not inspected, so this always returns true and marks the config
        // updated.
        configModeler.addRELTypeField(indexedVault, relationshipFieldGroup, application, customizedValue);
        updated = true;
        return true;
    }

    /**
     * This method removes a relationship field group from the config. It
     * returns true if removed, false otherwise (default indexedVault)
     *
     * @param relationshipFieldGroup
     * @return
     * @throws drApplicationException
     */
    public boolean removeRelationshipFieldGroup(String relationshipFieldGroup) throws drApplicationException {

        return removeRelationshipFieldGroup("*", relationshipFieldGroup);
    }

    /**
     * This method removes a relationship field group from the config. It
     * returns true if removed, false otherwise
     *
     * @param indexedVault
     * @param relationshipFieldGroup
     * @return
     * @throws drApplicationException
     */
    public boolean removeRelationshipFieldGroup(String indexedVault, String relationshipFieldGroup) throws drApplicationException {

        if (indexedVault == null || indexedVault.isEmpty()) {
            indexedVault = "*";
        }
        // There is no existence check. A false result from the modeler returns false rather than
        // throwing.
        boolean result = configModeler.removeRELTypeFields(indexedVault, relationshipFieldGroup);
        if (result) {
            log.info("Relationship field group  '" + relationshipFieldGroup + "' is removed from config");
            updated = true;
            return true;
        }
        return false;
    }

    /**
     * This method reports whether a relationship field group exists; it
     * currently always returns true
     *
     * @param indexedVault
     * @param relationshipFieldGroup
     * @return
     * @throws drApplicationException
     */
    public boolean isRelationshipFieldGroupExist(String indexedVault, String relationshipFieldGroup) throws drApplicationException {

        if (indexedVault == null || indexedVault.isEmpty()) {
            indexedVault = "*";
        }
        String boRelationshipFieldGroup = ("");
        if (boRelationshipFieldGroup == null) {
            log.info("Relationship field group  '" + relationshipFieldGroup + "' doesn't exist in config");
            return false;
        }
        log.info("Found Relationship field group  '" + relationshipFieldGroup + "' in config");
        return true;
    }

    /**
     * This method adds a field in rel field group it means add a field into
     * field group(default indexedVault)
     *
     * @param relationshipFieldGroup
     * @param name
     * @param select
     * @param type
     * @return
     * @throws drApplicationException
     */
    public boolean addRelField(String relationshipFieldGroup, String name,
            String select, String type) throws drApplicationException {
        // Uses the "*" vault, parametric set to false, and customized set to true.
        return addRelField("*", relationshipFieldGroup, name, select, type, false, true);
    }

    /**
     * This method adds a field in rel field group it means add a field into
     * field group
     *
     * @param indexedVault
     * @param relationshipFieldGroup
     * @param name
     * @param select
     * @param type
     * @param parametric
     * @param customized
     * @return
     * @throws drApplicationException
     */
    public boolean addRelField(String indexedVault, String relationshipFieldGroup, String name,
            String select, String type, boolean parametric, boolean customized)
            throws drApplicationException {

        if (indexedVault == null || indexedVault.isEmpty()) {
            indexedVault = "*";
        }
        String customizedValue = TRUE.toString();
        if (!customized) {
            customizedValue = FALSE.toString();
        }
        // Adding a rel field that already exists returns false with no write.
        if (!isRelFieldExist(indexedVault, relationshipFieldGroup, name)) {

            boolean result = configModeler.addRELField(indexedVault, relationshipFieldGroup,
                    name, select, type, parametric, customizedValue);

            if (result) {
                log.info("Rel field '" + name + "' is added in config file");
                updated = true;
                return true;
            }
            // If the modeler refuses to add a rel field that was absent, this throws.
            throw new drApplicationException("Failed to add rel field to config");
        }
        log.info("Rel field '" + name + "' already exist in config");
        return false;
    }

    /**
     * This method removes a field from field group (default indexedVault)
     *
     * @param relationshipFieldGroup
     * @param name
     * @return
     * @throws drApplicationException
     */
    public boolean removeRelField(String relationshipFieldGroup, String name)
            throws drApplicationException {

        return removeRelField("*", relationshipFieldGroup, name);
    }

    /**
     * This method removes a field from field group
     *
     * @param indexedVault
     * @param relationshipFieldGroup
     * @param name
     * @return
     * @throws drApplicationException
     */
    public boolean removeRelField(String indexedVault, String relationshipFieldGroup,
            String name) throws drApplicationException {

        if (indexedVault == null || indexedVault.isEmpty()) {
            indexedVault = "*";
        }
        // A missing rel field returns false without calling the modeler.
        if (isRelFieldExist(indexedVault, relationshipFieldGroup, name)) {
            boolean result = configModeler.removeRELField(indexedVault, relationshipFieldGroup,
                    name);
            if (result) {
                log.info("Rel field '" + name + "' is removed from config file");
                updated = true;
                return true;
            }
            throw new drApplicationException("Failed to remove rel field from config");
        }
        return false;
    }

    /**
     * This method check for rel field exists or not
     *
     * @param relationshipFieldGroup
     * @param name
     * @return
     * @throws drApplicationException
     */
    public boolean isRelFieldExist(String relationshipFieldGroup, String name)
            throws drApplicationException {
        return isRelFieldExist("*", relationshipFieldGroup, name);
    }

    /**
     * This method check for rel field exists or not
     *
     * @param indexedVault
     * @param relationshipFieldGroup
     * @param name
     * @return
     * @throws drApplicationException
     */
    public boolean isRelFieldExist(String indexedVault, String relationshipFieldGroup,
            String name) throws drApplicationException {

        try {
            if (indexedVault == null || indexedVault.isEmpty()) {
                indexedVault = "*";
            }
            // A null "name" attribute means the rel field is not in the group.
            String result = configModeler.getRELFieldAttribute(indexedVault, relationshipFieldGroup, name, "name");
            if (result == null) {
                log.info("Rel field '" + name + "' doesn't exist in config");
                return false;
            }
            log.info("Found Rel field '" + name + "' in config");
            return true;

        } catch (MatrixException ex) {
            throw new drApplicationException("Error while checking rel field in config file: "
                    + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * This method set six w tag to field
     *
     * @param typeFieldGroup
     * @param fieldName
     * @param sixwTag
     * @throws drApplicationException
     */
    public void setFieldSIXWTag(String typeFieldGroup, String fieldName, String sixwTag)
            throws drApplicationException {
        // This and the other short setters and getters below all act on the "*" vault.
        setFieldAttribute(typeFieldGroup, fieldName, "sixw", sixwTag);
    }

    /**
     * This method set select to field
     *
     * @param typeFieldGroup
     * @param fieldName
     * @param select
     * @throws drApplicationException
     */
    public void setFieldSelect(String typeFieldGroup, String fieldName, String select)
            throws drApplicationException {
        setFieldAttribute(typeFieldGroup, fieldName, "select", select);
    }

    /**
     * this method set type to field
     *
     * @param typeFieldGroup
     * @param fieldName
     * @param type
     * @throws drApplicationException
     */
    public void setFieldType(String typeFieldGroup, String fieldName, String type) throws drApplicationException {
        setFieldAttribute(typeFieldGroup, fieldName, "type", type);
    }

    /**
     * This method set customized to field
     *
     * @param typeFieldGroup
     * @param fieldName
     * @param customized
     * @throws drApplicationException
     */
    public void setFieldCustomized(String typeFieldGroup, String fieldName, boolean customized)
            throws drApplicationException {

        String customizedValue = TRUE.toString();
        if (!customized) {
            customizedValue = FALSE.toString();
        }
        setFieldAttribute(typeFieldGroup, fieldName, "customized", customizedValue);
    }

    /**
     * This method set format to field
     *
     * @param typeFieldGroup
     * @param fieldName
     * @param format
     * @throws drApplicationException
     */
    public void setFieldFormat(String typeFieldGroup, String fieldName, String format)
            throws drApplicationException {
        setFieldAttribute(typeFieldGroup, fieldName, "format", format);
    }

    /**
     * This method set hidden to field
     *
     * @param typeFieldGroup
     * @param fieldName
     * @param hidden
     * @throws drApplicationException
     */
    public void setFieldHidden(String typeFieldGroup, String fieldName, boolean hidden)
            throws drApplicationException {

        // The boolean is stored as the text "true" or "false".
        String hiddenValue = FALSE.toString();
        if (hidden) {
            hiddenValue = TRUE.toString();
        }
        setFieldAttribute(typeFieldGroup, fieldName, "hidden", hiddenValue);
    }

    /**
     * This method set includes to type
     *
     * @param type
     * @param includes
     * @throws drApplicationException
     */
    public void setTypeIncludes(String type, String includes) throws drApplicationException {
        setTypeAttribute(type, "includes", includes);
    }

    /**
     * This method set excludefields to type
     *
     * @param type
     * @param excludefields
     * @throws drApplicationException
     */
    public void setTypeExcludefields(String type, String excludefields)
            throws drApplicationException {
        setTypeAttribute(type, "excludefields", excludefields);
    }

    /**
     * This method set excludepolicies to type
     *
     * @param type
     * @param excludepolicies
     * @throws drApplicationException
     */
    public void setTypeExcludepolicies(String type, String excludepolicies)
            throws drApplicationException {
        setTypeAttribute(type, "excludepolicies", excludepolicies);
    }

    /**
     * This method set excludestates to type
     *
     * @param type
     * @param excludestates
     * @throws drApplicationException
     */
    public void setTypeExcludestates(String type, String excludestates)
            throws drApplicationException {
        setTypeAttribute(type, "excludestates", excludestates);
    }

    /**
     * This method set excludetypes to type
     *
     * @param type
     * @param excludetypes
     * @throws drApplicationException
     */
    public void setTypeExcludetypes(String type, String excludetypes)
            throws drApplicationException {
        setTypeAttribute(type, "excludetypes", excludetypes);
    }

    /**
     * This method set customized to type
     *
     * @param type
     * @param customized
     * @throws drApplicationException
     */
    public void setTypeCustomized(String type, boolean customized)
            throws drApplicationException {
        String customizedValue = TRUE.toString();
        if (!customized) {
            customizedValue = FALSE.toString();
        }
        setTypeAttribute(type, "customized", customizedValue);
    }

    /**
     * This method set inheritfields to type
     *
     * @param type
     * @param inheritfields
     * @throws drApplicationException
     */
    public void setTypeInheritfields(String type, boolean inheritfields)
            throws drApplicationException {

        String inheritfieldsValue = FALSE.toString();
        if (inheritfields) {
            inheritfieldsValue = TRUE.toString();
        }
        setTypeAttribute(type, "inheritfields", inheritfieldsValue);

    }

    /**
     * This method set searchable to type
     *
     * @param type
     * @param searchable
     * @throws drApplicationException
     */
    public void setTypeSearchable(String type, boolean searchable)
            throws drApplicationException {
        String searchableValue = FALSE.toString();
        if (searchable) {
            searchableValue = TRUE.toString();
        }
        setTypeAttribute(type, "searchable", searchableValue);
    }

    /**
     * This method set active to type
     *
     * @param type
     * @param active
     * @throws drApplicationException
     */
    public void setTypeActive(String type, boolean active)
            throws drApplicationException {
        String activeValue = FALSE.toString();
        if (active) {
            activeValue = TRUE.toString();
        }
        setTypeAttribute(type, "active", activeValue);
    }

    /**
     * This method set isIndexed to type
     *
     * @param type
     * @param isIndexed
     * @throws drApplicationException
     */
    public void setTypeIsIndexedValue(String type, boolean isIndexed) throws drApplicationException {

        String isIndexedValue = FALSE.toString();
        if (isIndexed) {
            isIndexedValue = TRUE.toString();
        }
        setTypeAttribute(type, "isIndexed", isIndexedValue);
    }

    /**
     * This method set includes to relationship
     *
     * @param relationship
     * @param includes
     * @throws drApplicationException
     */
    public void setRelationshipIncludes(String relationship, String includes)
            throws drApplicationException {
        setRelationshipAttribute(relationship, "includes", includes);
    }

    /**
     * This method set excludefields to relationship
     *
     * @param relationship
     * @param excludefields
     * @throws drApplicationException
     */
    public void setRelationshipExcludefields(String relationship, String excludefields)
            throws drApplicationException {
        setRelationshipAttribute(relationship, "excludefields", excludefields);
    }

    /**
     * This method set excludepolicies to relationship
     *
     * @param relationship
     * @param excludepolicies
     * @throws drApplicationException
     */
    public void setRelationshipExcludepolicies(String relationship, String excludepolicies)
            throws drApplicationException {
        setRelationshipAttribute(relationship, "excludepolicies", excludepolicies);
    }

    /**
     * This method set excludestates to relationship
     *
     * @param relationship
     * @param excludestates
     * @throws drApplicationException
     */
    public void setRelationshipExcludestates(String relationship, String excludestates)
            throws drApplicationException {
        setRelationshipAttribute(relationship, "excludestates", excludestates);
    }

    /**
     * This method set excludetypes to relationship
     *
     * @param relationship
     * @param excludetypes
     * @throws drApplicationException
     */
    public void setRelationshipExcludetypes(String relationship, String excludetypes)
            throws drApplicationException {
        setRelationshipAttribute(relationship, "excludetypes", excludetypes);
    }

    /**
     * This method set customized to relationship
     *
     * @param relationship
     * @param customized
     * @throws drApplicationException
     */
    public void setRelationshipCustomized(String relationship, boolean customized)
            throws drApplicationException {

        String customizedValue = TRUE.toString();
        if (!customized) {
            customizedValue = FALSE.toString();
        }
        setRelationshipAttribute(relationship, "customized", customizedValue);
    }

    /**
     * This method set inheritfields to relationship
     *
     * @param relationship
     * @param inheritfields
     * @throws drApplicationException
     */
    public void setRelationshipInheritfields(String relationship, boolean inheritfields)
            throws drApplicationException {

        String inheritfieldsValue = FALSE.toString();
        if (inheritfields) {
            inheritfieldsValue = TRUE.toString();
        }
        setRelationshipAttribute(relationship, "inheritfields", inheritfieldsValue);
    }

    /**
     * This method set searchable to relationship
     *
     * @param relationship
     * @param searchable
     * @throws drApplicationException
     */
    public void setRelationshipSearchable(String relationship, boolean searchable)
            throws drApplicationException {

        String searchableValue = FALSE.toString();
        if (searchable) {
            searchableValue = TRUE.toString();
        }
        setRelationshipAttribute(relationship, "searchable", searchableValue);
    }

    /**
     * This method set active to relationship
     *
     * @param relationship
     * @param active
     * @throws drApplicationException
     */
    public void setRelationshipActive(String relationship, boolean active)
            throws drApplicationException {

        String activeValue = FALSE.toString();
        if (active) {
            activeValue = TRUE.toString();
        }
        setRelationshipAttribute(relationship, "active", activeValue);
    }

    /**
     * This method set isIndexed to relationship
     *
     * @param relationship
     * @param isIndexed
     * @throws drApplicationException
     */
    public void setRelationshipIsIndexed(String relationship, boolean isIndexed) throws drApplicationException {

        String value = FALSE.toString();
        if (isIndexed) {
            value = TRUE.toString();
        }
        setRelationshipAttribute(relationship, "isIndexed", value);
    }

    /**
     * This method set six w tag to rel field
     *
     * @param relationshipFieldGroup
     * @param fieldName
     * @param sixwTag
     * @throws drApplicationException
     */
    public void setRelFieldSIXWTag(String relationshipFieldGroup, String fieldName, String sixwTag)
            throws drApplicationException {
        setRelField(relationshipFieldGroup, fieldName, "sixw", sixwTag);
    }

    /**
     * This method set select tag to rel field
     *
     * @param relationshipFieldGroup
     * @param fieldName
     * @param select
     * @throws drApplicationException
     */
    public void setRelFieldSelect(String relationshipFieldGroup, String fieldName, String select)
            throws drApplicationException {
        setRelField(relationshipFieldGroup, fieldName, "select", select);
    }

    /**
     * This method set type to rel field
     *
     * @param relationshipFieldGroup
     * @param fieldName
     * @param type
     * @throws drApplicationException
     */
    public void setRelFieldType(String relationshipFieldGroup, String fieldName, String type)
            throws drApplicationException {
        setRelField(relationshipFieldGroup, fieldName, "type", type);
    }

    /**
     * This method set customized to rel field
     *
     * @param relationshipFieldGroup
     * @param fieldName
     * @param customized
     * @throws drApplicationException
     */
    public void setRelFieldCustomized(String relationshipFieldGroup, String fieldName, boolean customized)
            throws drApplicationException {

        String value = TRUE.toString();
        if (!customized) {
            value = FALSE.toString();
        }
        setRelField(relationshipFieldGroup, fieldName, "customized", value);
    }

    /**
     * This method set format to rel field
     *
     * @param relationshipFieldGroup
     * @param fieldName
     * @param format
     * @throws drApplicationException
     */
    public void setRelFieldFormat(String relationshipFieldGroup, String fieldName, String format)
            throws drApplicationException {
        setRelField(relationshipFieldGroup, fieldName, "format", format);
    }

    /**
     * This method set hidden to rel field
     *
     * @param relationshipFieldGroup
     * @param fieldName
     * @param hidden
     * @throws drApplicationException
     */
    public void setRelFieldHidden(String relationshipFieldGroup, String fieldName, boolean hidden)
            throws drApplicationException {

        String value = FALSE.toString();
        if (hidden) {
            value = TRUE.toString();
        }
        setRelField(relationshipFieldGroup, fieldName, "hidden", value);

    }

    /**
     * This method returns the six w tag from field
     *
     * @param typeFieldGroup
     * @param fieldName
     * @return
     * @throws drApplicationException
     */
    public String getFieldSIXWTag(String typeFieldGroup, String fieldName)
            throws drApplicationException {
        return getFieldAttribute(typeFieldGroup, fieldName, "sixw");

    }

    /**
     * This method returns the select from field
     *
     * @param typeFieldGroup
     * @param fieldName
     * @return
     * @throws drApplicationException
     */
    public String getFieldSelect(String typeFieldGroup, String fieldName)
            throws drApplicationException {
        return getFieldAttribute(typeFieldGroup, fieldName, "select");

    }

    /**
     * This method returns the type from field
     *
     * @param typeFieldGroup
     * @param fieldName
     * @return
     * @throws drApplicationException
     */
    public String getFieldType(String typeFieldGroup, String fieldName) throws drApplicationException {
        return getFieldAttribute(typeFieldGroup, fieldName, "type");

    }

    /**
     * This method returns the customized attribute from field
     *
     * @param typeFieldGroup
     * @param fieldName
     * @return
     * @throws drApplicationException
     */
    public String getFieldCustomized(String typeFieldGroup, String fieldName)
            throws drApplicationException {
        return getFieldAttribute(typeFieldGroup, fieldName, "customized");
    }

    /**
     * This method returns the format from field
     *
     * @param typeFieldGroup
     * @param fieldName
     * @return
     * @throws drApplicationException
     */
    public String getFieldFormat(String typeFieldGroup, String fieldName)
            throws drApplicationException {

        return getFieldAttribute(typeFieldGroup, fieldName, "format");
    }

    /**
     * This method returns the hidden from field
     *
     * @param typeFieldGroup
     * @param fieldName
     * @return
     * @throws drApplicationException
     */
    public String getFieldHidden(String typeFieldGroup, String fieldName)
            throws drApplicationException {
        return getFieldAttribute(typeFieldGroup, fieldName, "hidden");
    }

    /**
     * This method returns the includes from type
     *
     * @param type
     * @return
     * @throws drApplicationException
     */
    public String getTypeIncludes(String type) throws drApplicationException {
        return getTypeAttribute(type, "includes");
    }

    /**
     * This method returns the excludefields form type
     *
     * @param type
     * @return
     * @throws drApplicationException
     */
    public String getTypeExcludefields(String type) throws drApplicationException {
        return getTypeAttribute(type, "excludefields");
    }

    /**
     * This method returns the excludepolicies from type
     *
     * @param type
     * @return
     * @throws drApplicationException
     */
    public String getTypeExcludepolicies(String type) throws drApplicationException {
        return getTypeAttribute(type, "excludepolicies");
    }

    /**
     * This method returns the excludestates from type
     *
     * @param type
     * @return
     * @throws drApplicationException
     */
    public String getTypeExcludestates(String type) throws drApplicationException {
        return getTypeAttribute(type, "excludestates");
    }

    /**
     * This method returns the excludetypes from type
     *
     * @param type
     * @return
     * @throws drApplicationException
     */
    public String getTypeExcludetypes(String type) throws drApplicationException {
        return getTypeAttribute(type, "excludetypes");
    }

    /**
     * This method returns the customized attribute from type
     *
     * @param type
     * @return
     * @throws drApplicationException
     */
    public String getTypeCustomized(String type) throws drApplicationException {
        return getTypeAttribute(type, "customized");
    }

    /**
     * This method returns the inheritfields from type
     *
     * @param type
     * @return
     * @throws drApplicationException
     */
    public String getTypeInheritfields(String type) throws drApplicationException {

        return getTypeAttribute(type, "inheritfields");

    }

    /**
     * This method returns the searchable from type
     *
     * @param type
     * @return
     * @throws drApplicationException
     */
    public String getTypeSearchable(String type) throws drApplicationException {

        return getTypeAttribute(type, "searchable");
    }

    /**
     * This method returns the active from type
     *
     * @param type
     * @return
     * @throws drApplicationException
     */
    public String getTypeActive(String type) throws drApplicationException {

        return getTypeAttribute(type, "active");
    }

    /**
     * This method returns the isIndexed from type
     *
     * @param type
     * @return
     * @throws drApplicationException
     */
    public String getTypeIsIndexedValue(String type) throws drApplicationException {
        return getTypeAttribute(type, "isIndexed");
    }

    /**
     * This method returns the includes from relationship
     *
     * @param relationship
     * @return
     * @throws drApplicationException
     */
    public String getRelationshipIncludes(String relationship)
            throws drApplicationException {
        return getRelationshipAttribute(relationship, "includes");

    }

    /**
     * This method returns the excludefields from relationship
     *
     * @param relationship
     * @return
     * @throws drApplicationException
     */
    public String getRelationshipExcludefields(String relationship)
            throws drApplicationException {
        return getRelationshipAttribute(relationship, "excludefields");

    }

    /**
     * This method returns the excludepolicies from relationship
     *
     * @param relationship
     * @return
     * @throws drApplicationException
     */
    public String getRelationshipExcludepolicies(String relationship)
            throws drApplicationException {
        return getRelationshipAttribute(relationship, "excludepolicies");

    }

    /**
     * This method returns the excludestates from relationship
     *
     * @param relationship
     * @return
     * @throws drApplicationException
     */
    public String getRelationshipExcludestates(String relationship)
            throws drApplicationException {
        return getRelationshipAttribute(relationship, "excludestates");

    }

    /**
     * This method returns the excludetypes from relationship
     *
     * @param relationship
     * @return
     * @throws drApplicationException
     */
    public String getRelationshipExcludetypes(String relationship)
            throws drApplicationException {
        return getRelationshipAttribute(relationship, "excludetypes");

    }

    /**
     * This method returns the customized attribute from relationship
     *
     * @param relationship
     * @return
     * @throws drApplicationException
     */
    public String getRelationshipCustomized(String relationship)
            throws drApplicationException {
        return getRelationshipAttribute(relationship, "customized");
    }

    /**
     * This method returns the inheritfields attribute from relationship
     *
     * @param relationship
     * @return
     * @throws drApplicationException
     */
    public String getRelationshipInheritfields(String relationship)
            throws drApplicationException {
        return getRelationshipAttribute(relationship, "inheritfields");
    }

    /**
     * This method returns the searchable attribute from relationship
     *
     * @param relationship
     * @return
     * @throws drApplicationException
     */
    public String getRelationshipSearchable(String relationship)
            throws drApplicationException {
        return getRelationshipAttribute(relationship, "searchable");
    }

    /**
     * This method returns the active attribute from relationship
     *
     * @param relationship
     * @return
     * @throws drApplicationException
     */
    public String getRelationshipActive(String relationship)
            throws drApplicationException {
        return getRelationshipAttribute(relationship, "active");
    }

    /**
     * This method returns the isIndexed attribute from relationship
     *
     * @param relationship
     * @return
     * @throws drApplicationException
     */
    public String getRelationshipIsIndexed(String relationship)
            throws drApplicationException {
        return getRelationshipAttribute(relationship, "isIndexed");
    }

    /**
     * This method returns the sixw tag attribute from rel field
     *
     * @param relationshipFieldGroup
     * @param fieldName
     * @return
     * @throws drApplicationException
     */
    public String getRelFieldSIXWTag(String
            relationshipFieldGroup, String fieldName)
            throws drApplicationException {
        return getRelField(relationshipFieldGroup, fieldName, "sixw");

    }

    /**
     * This method returns the select attribute from rel field
     *
     * @param relationshipFieldGroup
     * @param fieldName
     * @return
     * @throws drApplicationException
     */
    public String getRelFieldSelect(String
            relationshipFieldGroup, String fieldName)
            throws drApplicationException {
        return getRelField(relationshipFieldGroup, fieldName, "select");

    }

    /**
     * This method returns the type attribute from rel field
     *
     * @param relationshipFieldGroup
     * @param fieldName
     * @return
     * @throws drApplicationException
     */
    public String getRelFieldType(String
            relationshipFieldGroup, String fieldName)
            throws drApplicationException {
        return getRelField(relationshipFieldGroup, fieldName, "type");

    }

    /**
     * This method returns the customized attribute from rel field
     *
     * @param relationshipFieldGroup
     * @param fieldName
     * @return
     * @throws drApplicationException
     */
    public String getRelFieldCustomized(String
            relationshipFieldGroup, String fieldName)
            throws drApplicationException {
        return getRelField(relationshipFieldGroup, fieldName, "customized");
    }

    /**
     * This method returns the format attribute from rel field
     *
     * @param relationshipFieldGroup
     * @param fieldName
     * @return
     * @throws drApplicationException
     */
    public String getRelFieldFormat(String
            relationshipFieldGroup, String fieldName)
            throws drApplicationException {
        return getRelField(relationshipFieldGroup, fieldName, "format");
    }

    /**
     * This method returns the hidden attribute from rel field
     *
     * @param relationshipFieldGroup
     * @param fieldName
     * @return
     * @throws drApplicationException
     */
    public String getRelFieldHidden(String
            relationshipFieldGroup, String fieldName)
            throws drApplicationException {
        return getRelField(relationshipFieldGroup, fieldName, "hidden");
    }

    /**
     * This method returns field the attribute from given attribute (default
     * indexedVault)
     *
     * @param typeFieldGroup
     * @param fieldName
     * @param attribute
     * @return
     * @throws drApplicationException
     */
    private String getFieldAttribute(String typeFieldGroup, String fieldName,
            String attribute) throws drApplicationException {
        // This private overload and the ones after it fix the vault to "*" for the public
        // shortcuts.
        return getFieldAttribute("*", typeFieldGroup, fieldName, attribute);
    }

    /**
     * This method returns type the attribute from given attribute (default
     * indexedVault)
     *
     * @param type
     * @param attribute
     * @return
     * @throws drApplicationException
     */
    private String getTypeAttribute(String type, String attribute)
            throws drApplicationException {
        return getTypeAttribute("*", type, attribute);
    }

    /**
     * This method returns relationship the attribute from given attribute
     * (default indexedVault)
     *
     * @param relationship
     * @param attribute
     * @return
     * @throws drApplicationException
     */
    private String getRelationshipAttribute(String relationship, String attribute)
            throws drApplicationException {
        return getRelationshipAttribute("*", relationship, attribute);
    }

    /**
     * This method returns rel field the attribute from given attribute (default
     * indexedVault)
     *
     * @param relationshipFieldGroup
     * @param fieldName
     * @param attribute
     * @return
     * @throws drApplicationException
     */
    private String getRelField(String relationshipFieldGroup, String fieldName,
            String attribute) throws drApplicationException {
        return getRelField("*", relationshipFieldGroup, fieldName, attribute);
    }

    /**
     * This method set the value to field for given attribute (default
     * indexedVault)
     *
     * @param typeFieldGroup
     * @param fieldName
     * @param attribute
     * @param value
     * @throws drApplicationException
     */
    private void setFieldAttribute(String typeFieldGroup, String fieldName,
            String attribute, String value) throws drApplicationException {

        setFieldAttribute("*", typeFieldGroup, fieldName, attribute, value);
    }

    /**
     * This method set the value to type for given attribute (default
     * indexedVault)
     *
     * @param type
     * @param attribute
     * @param value
     * @throws drApplicationException
     */
    private void setTypeAttribute(String type, String attribute, String value)
            throws drApplicationException {

        setTypeAttribute("*", type, attribute, value);
    }

    /**
     * This method set the value to relationship for given attribute (default
     * indexedVault)
     *
     * @param relationship
     * @param attribute
     * @param value
     * @throws drApplicationException
     */
    private void setRelationshipAttribute(String relationship, String attribute, String value)
            throws drApplicationException {
        setRelationshipAttribute("*", relationship, attribute, value);
    }

    /**
     * This method set the value to rel field for given attribute (default
     * indexedVault)
     *
     * @param relationshipFieldGroup
     * @param fieldName
     * @param attribute
     * @param value
     * @throws drApplicationException
     */
    private void setRelField(String relationshipFieldGroup, String fieldName, String
            attribute, String value) throws drApplicationException {
        setRelField("*", relationshipFieldGroup, fieldName, attribute, value);
    }

    /**
     * This method returns the attribute value from field
     *
     * @param indexedVaults
     * @param typeFieldGroup
     * @param fieldName
     * @param attribute
     * @return
     * @throws drApplicationException
     */
    public String getFieldAttribute(String indexedVaults, String
            typeFieldGroup, String fieldName, String attribute)
            throws drApplicationException {

        if (indexedVaults == null || indexedVaults.isEmpty()) {
            indexedVaults = "*";
        }
        try {
            // Returns whatever the modeler gives. Null means the attribute is not set.
            return configModeler.getFieldAttribute(indexedVaults, typeFieldGroup,
                    fieldName, attribute);

        } catch (MatrixException ex) {
            throw new drApplicationException("Failed to get " + attribute
                    + " in " + fieldName + " field from config: " + "\nError: "
                    + ex.getMessage(), ex);
        }

    }

    /**
     * This method returns the attribute value from type
     *
     * @param indexedVaults
     * @param type
     * @param attribute
     * @return
     * @throws drApplicationException
     */
    public String getTypeAttribute(String indexedVaults, String type, String attribute)
            throws drApplicationException {

        if (indexedVaults == null || indexedVaults.isEmpty()) {
            indexedVaults = "*";
        }
        try {
            return configModeler.getBOTYPEAttribute(indexedVaults, type, attribute);

        } catch (MatrixException ex) {
            throw new drApplicationException("Failed to get " + attribute
                    + " in " + type + " type from config: " + "\nError: "
                    + ex.getMessage(), ex);
        }
    }

    /**
     * This method returns the attribute value from relationship
     *
     * @param indexedVaults
     * @param relationship
     * @param attribute
     * @return
     * @throws drApplicationException
     */
    public String getRelationshipAttribute(String indexedVaults, String relationship,
            String attribute) throws drApplicationException {

        if (indexedVaults == null || indexedVaults.isEmpty()) {
            indexedVaults = "*";
        }
        try {
            return configModeler.getRELTYPEAttribute(indexedVaults, relationship, attribute);

        } catch (MatrixException ex) {
            throw new drApplicationException("Failed to get " + attribute
                    + " in " + relationship + " relationship from config: "
                    + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * This method returns the attribute value from rel field
     *
     * @param indexedVaults
     * @param relationshipFieldGroup
     * @param fieldName
     * @param attribute
     * @return
     * @throws drApplicationException
     */
    public String getRelField(String indexedVaults, String
            relationshipFieldGroup, String fieldName, String attribute)
            throws drApplicationException {

        if (indexedVaults == null || indexedVaults.isEmpty()) {
            indexedVaults = "*";
        }
        try {
            return configModeler.getRELFieldAttribute(indexedVaults,
                    relationshipFieldGroup, fieldName, attribute);

        } catch (MatrixException ex) {
            throw new drApplicationException("Failed to get " + attribute
                    + " in " + fieldName + " rel field from config: " + "\nError: "
                    + ex.getMessage(), ex);
        }

    }

    /**
     * This method set the field attribute value
     *
     * @param indexedVaults
     * @param typeFieldGroup
     * @param fieldName
     * @param attribute
     * @param value
     * @throws drApplicationException
     */
    public void setFieldAttribute(String indexedVaults, String
            typeFieldGroup, String fieldName, String attribute, String value)
            throws drApplicationException {

        if (indexedVaults == null || indexedVaults.isEmpty()) {
            indexedVaults = "*";
        }
        // A null or empty attribute name, or a null value, makes this call do nothing. An empty
        // value is still written.
        if (attribute != null && !attribute.isEmpty() && value != null) {

            // The current value is read first so that an unchanged value causes no write and does
            // not mark the config updated.
            String dbValue = getFieldAttribute(indexedVaults, typeFieldGroup,
                    fieldName, attribute);
            // A null current value means the attribute is not set yet, so the new value is always
            // written.
            if (dbValue == null) {

                configModeler.setFieldAttribute(indexedVaults, typeFieldGroup,
                        fieldName, attribute, value);

                updated = true;

            } else if (!dbValue.equalsIgnoreCase(value)) {
                configModeler.setFieldAttribute(indexedVaults, typeFieldGroup,
                        fieldName, attribute, value);
                updated = true;
            }
        }
    }

    /**
     * This method set the type atrribute value
     *
     * @param indexedVaults
     * @param type
     * @param attribute
     * @param value
     * @throws drApplicationException
     */
    public void setTypeAttribute(String indexedVaults, String type,
            String attribute, String value) throws drApplicationException {

        if (indexedVaults == null || indexedVaults.isEmpty()) {
            indexedVaults = "*";
        }
        // A null or empty attribute name, or a null value, is ignored. Otherwise this writes only
        // when the value differs, ignoring case.
        if (attribute != null && !attribute.isEmpty() && value != null) {

            // A null result means the attribute is unset, and that always leads to a write.
            String dbValue = getTypeAttribute(indexedVaults, type, attribute);

            if (dbValue == null) {

                configModeler.setBOTYPEAttribute(indexedVaults, type,
                        attribute, value);
                updated = true;

            } else if (!dbValue.equalsIgnoreCase(value)) {
                configModeler.setBOTYPEAttribute(indexedVaults, type,
                        attribute, value);
                updated = true;
            }
        }

    }

    /**
     * This method set the relationship atrribute value
     *
     * @param indexedVaults
     * @param relationship
     * @param attribute
     * @param value
     * @throws drApplicationException
     */
    public void setRelationshipAttribute(String indexedVaults, String relationship,
            String attribute, String value) throws drApplicationException {

        if (indexedVaults == null || indexedVaults.isEmpty()) {
            indexedVaults = "*";
        }
        // This follows the same skip rules as setTypeAttribute: no write when the value is
        // unchanged, ignoring case.
        if (attribute != null && !attribute.isEmpty() && value != null) {

            String dbValue = getRelationshipAttribute(indexedVaults, relationship, attribute);
            if (dbValue == null) {

                configModeler.setRELTYPEAttribute(indexedVaults, relationship, attribute, value);
                updated = true;

            } else if (!dbValue.equalsIgnoreCase(value)) {
                configModeler.setRELTYPEAttribute(indexedVaults, relationship, attribute, value);
                updated = true;
            }
        }
    }

    /**
     * This method set the rel field attribute value
     *
     * @param indexedVaults
     * @param relationshipFieldGroup
     * @param fieldName
     * @param attribute
     * @param value
     * @throws drApplicationException
     */
    public void setRelField(String indexedVaults, String relationshipFieldGroup,
            String fieldName, String attribute, String value) throws drApplicationException {

        if (indexedVaults == null || indexedVaults.isEmpty()) {
            indexedVaults = "*";
        }
        // This follows the same skip rules as setFieldAttribute, applied to relationship fields.
        if (attribute != null && !attribute.isEmpty() && value != null) {
            String dbValue = getRelField(indexedVaults, relationshipFieldGroup, fieldName, attribute);

            if (dbValue == null) {

                configModeler.setRELFieldAttribute(indexedVaults, relationshipFieldGroup,
                        fieldName, attribute, value);
                updated = true;

            } else if (!dbValue.equalsIgnoreCase(value)) {
                configModeler.setRELFieldAttribute(indexedVaults, relationshipFieldGroup,
                        fieldName, attribute, value);

                updated = true;
            }
        }
    }

    /**
     * This method returns a description of the field if it exists in the
     * config xml or in the customization xml, otherwise null
     *
     * @param name
     * @return
     * @throws drApplicationException
     */
    public String getFieldExist(String name) throws drApplicationException {

        // Stays null when neither the base config nor the custom XML has a match.
        String result = null;
        try {
            String config = configModeler.getConfig();
            // The config text is scanned line by line, so a FIELD element is only found when its
            // opening tag and name attribute are on one line.
            BufferedReader configReader = new BufferedReader(new StringReader(config));
            String value = null;
            String fieldGroup = "";
            while ((value = configReader.readLine()) != null) {
                value = value.trim();
                // Remembers the last BOTYPEFIELDS opening line seen, so a match can report the
                // group that encloses the field.
                if (value.startsWith("<BOTYPEFIELDS")) {
                    fieldGroup = value;
                }
                // This matches a name attribute equal to the given text. The first match stops
                // the scan.
                if (value.contains("name=\"" + name + "\"") && value.startsWith("<FIELD")) {
                    result = value + "\n" + fieldGroup;
                    break;
                }
            }
            // The custom XML is read only when the base config has no match.
            if (result == null) {
                String customConfig = ConfigParserUtil.readConfigCustomInXML(context);

                if (customConfig != null && !customConfig.isEmpty()) {
                    // The custom XML is split into chunks at each closing add tag. The loop does
                    // not stop at a match, so the last matching chunk is the one returned.
                    String[] configValues = customConfig.split("</add>");
                    for (String configValue : configValues) {
                        if (configValue.contains("name=\"" + name + "\"") && configValue.contains("<FIELD")) {
                            result = "Field exist in SearchIndexcustom.xml \n" + configValue;
                        }
                    }
                }
            }
            return result;
        } catch (MatrixException ex) {
            throw new drApplicationException("Error while checking '" + name + "' type field in config: "
                    + "\nError: " + ex.getMessage(), ex);
        } catch (IOException ex) {
            throw new drApplicationException("Error while checking '" + name + "' type field in config: "
                    + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * This method returns a description of the field group if it exists in the
     * config xml or in the customization xml, otherwise null
     *
     * @param name
     * @return
     * @throws drApplicationException
     */
    public String getTypeFieldGroupExist(String name) throws drApplicationException {

        String result = null;
        try {
            // The base config is scanned line by line, so a match needs the BOTYPEFIELDS tag and
            // its name attribute on the same line.
            String config = configModeler.getConfig();
            BufferedReader configReader = new BufferedReader(new StringReader(config));
            String value = null;
            while ((value = configReader.readLine()) != null) {
                value = value.trim();
                // This is an exact match on the name attribute, as in getFieldExist. The first
                // match wins.
                if (value.contains("name=\"" + name + "\"") && value.startsWith("<BOTYPEFIELDS")) {
                    result = value;
                    break;
                }
            }
            // The custom XML is consulted only when the base config has no match.
            if (result == null) {
                String customConfig = ConfigParserUtil.readConfigCustomInXML(context);

                if (customConfig != null && !customConfig.isEmpty()) {
                    String[] configValues = customConfig.split("</add>");
                    for (String configValue : configValues) {
                        // The loop does not break, so the last matching chunk is the one returned.
                        if (configValue.contains("name=\"" + name + "\"") && configValue.contains("<BOTYPEFIELDS")) {
                            result = "Field group exist in SearchIndexcustom.xml \n" + configValue;
                        }
                    }
                }
            }
            return result;
        } catch (MatrixException ex) {
            throw new drApplicationException("Error while checking '" + name + "' type field group in config: "
                    + "\nError: " + ex.getMessage(), ex);
        } catch (IOException ex) {
            throw new drApplicationException("Error while checking '" + name + "' type field group in config: "
                    + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * This method return true if it has warnings in the all config changes,
     * Otherwise false If it has warnings, you have to check the log file
     *
     * @return
     */
    public boolean isWarning() {
        return warning;
    }

    /**
     * This method set the value to true if any warnings
     *
     * @param warning
     */
    public void setWarning(boolean warning) {
        this.warning = warning;
    }

    /**
     * This method commits config changes if any changes has done
     *
     * @throws drApplicationException
     */
    public void commit() throws drApplicationException {
        try {
            log.info("Starting Commit");
            // Without tracked changes nothing is written to the database. The log lines and the
            // reset below still run.
            if (updated) {
                log.info("committing Transaction");
                configModeler.commit(context);
            }
            if (isWarning()) {
                log.info("Completed commit with warnings. Please check logs.");
            } else {
                log.info("Completed Commit");
            }
            // The flags are reset and the modeler is rebuilt so that later edits start from the
            // committed config. If commit throws, the flags keep their values.
            warning = false;
            updated = false;
            configModeler = new ConfigModeler(context);

        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to commit config changes: "
                    + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * This method cleans all the customizations and commits the change
     *
     * @throws drApplicationException
     */
    public void cleanAllCustom() throws drApplicationException {
        // This marks the config updated so that the commit below writes the cleanup. The cleanup
        // does not go through the tracked setters.
        configModeler.cleanAllCustom();
        updated = true;
        commit();
    }

}
