/*
 * Keeps one attribute definition of the admin schema and moves it between memory and the database,
 * using MQL commands and the matrix.db AttributeType API. The static retrieve methods read an
 * attribute's basics, ranges, triggers, symbolic name and, optionally, properties into a new
 * object, and addAttribute creates an attribute from plain values. hasBeenModified compares an
 * in-memory object with a fresh database copy. The modify, add and remove methods either run MQL
 * at once and then update the in-memory lists, or, in the analyze variants, only append the MQL
 * text, separated by semicolons, to a StringBuilder the caller supplies. Static flags for
 * value-type support and property loading are shared by every instance.
 */
package com.valrevex.drv6tools.common.admin;

import com.valrevex.drv6tools.common.drAdminTypesEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import matrix.db.AttributeType;
import matrix.db.AttributeTypeList;
import matrix.util.MatrixException;

/**
 * The superclass keeps the short attribute name. getName here returns the owner-qualified form, so
 * for an owned attribute getAttributeName and getName give different strings.
 */
public class drAttributeAdminObject extends drAdminObject {
    private String description;
    private String type;
    private String fullName;
    private String defaultValue;
    private String dimensionName;
    private int maxLength;
    private boolean hidden;
    private String scope;
    private String owner;
    private String valueType;
    private boolean resetOnClone;
    private boolean resetOnRevision;
    /**
     * Both lists start empty, and their getters replace a null with a new empty list. Callers can
     * therefore add to whatever getRanges or getTriggers returns without a null check, even after
     * setRanges(null) or setTriggers(null).
     */
    private ArrayList<drRangeAdminObject> ranges = new ArrayList<>();
    private boolean multiline;
    private ArrayList<drTriggerAdminObject> triggers = new ArrayList<>();
    /**
     * Cached answer to whether the server lists valuetype among the attribute selectables;
     * hasValueTypeBeenChecked stays false until the first probe in hasValueType returns. Both
     * fields are static, so one probe serves every instance and every context for the life of the
     * class.
     */
    private static boolean hasValueType = true;
    private static boolean hasValueTypeBeenChecked = false;
    /**
     * Static switch read by retrieve: when true, property values are loaded too, and setting it
     * changes every later retrieve call in the process.
     */
    private static boolean includeProperty;
    /**
     * The three index settings are not set by the constructor and are not copied by
     * cloneAttribute. They only matter to saveIndexValues, which skips its work when
     * indexTypeFieldGroup is null or empty.
     */
    private boolean index;
    private String indexTypeFieldGroup;
    private String indexSixW;

    /**
     * fullName is left unset here and is built lazily by getName. The ranges, triggers and index
     * settings keep their defaults until they are set separately.
     */
    public drAttributeAdminObject(String name, String description, String type, String defaultValue, String dimensionName, int maxLength, boolean isHidden, String scope, String owner,
                                  String valueType, boolean resetOnClone, boolean resetOnRevision, boolean multiline) {
        super(name);
        this.description = description;
        this.type = type;
        this.defaultValue = defaultValue;
        this.dimensionName = dimensionName;
        this.maxLength = maxLength;
        this.hidden = isHidden;
        this.scope = scope;
        this.owner = owner;
        this.valueType = valueType;
        this.resetOnClone = resetOnClone;
        this.resetOnRevision = resetOnRevision;
        this.multiline = multiline;
    }

    /**
     * Null is replaced by the empty string and stored, so this getter never returns null. The
     * type, owner, default value, dimension and value type getters follow the same rule, and
     * hasBeenModified and checkModifyBasics rely on it to call equals directly on their results.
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
     * Returns the short name held by the superclass, without the owner prefix that getName adds.
     */
    public String getAttributeName() {
        return super.getName();
    }

    public void setAttributeName(String name) {
        super.setName(name);
    }

    /**
     * Static, so the value is shared by all instances; see the field comment for its effect on
     * retrieve.
     */
    public static boolean isIncludeProperty() {
        return includeProperty;
    }

    public static void setIncludeProperty(boolean includeProperty) {
        drAttributeAdminObject.includeProperty = includeProperty;
    }

    public boolean isIndex() {
        return index;
    }

    public void setIndex(boolean index) {
        this.index = index;
    }

    public String getIndexTypeFieldGroup() {
        return indexTypeFieldGroup;
    }

    public void setIndexTypeFieldGroup(String indexTypeFieldGroup) {
        this.indexTypeFieldGroup = indexTypeFieldGroup;
    }

    public String getIndexSixW() {
        return indexSixW;
    }

    public void setIndexSixW(String indexSixW) {
        this.indexSixW = indexSixW;
    }

    /**
     * Builds owner.name when an owner is set, otherwise the plain name; owner Part and name Weight
     * give Part.Weight. The result is stored in fullName on the first call and returned as it
     * stands on later calls, even if the owner or the name is set afterwards.
     */
    @Override
    public String getName() {
        if (fullName == null || fullName.isEmpty()) {
            if (getOwner() != null && !getOwner().isEmpty()) {
                fullName = getOwner() + "." + getAttributeName();
            } else {
                fullName = getAttributeName();
            }
        }
        return fullName;
    }

    /**
     * Changes only the superclass name; a full name that getName has already stored is kept.
     */
    @Override
    public void setName(String name) {
        super.setName(name);
    }

    public String getType() {
        if (type == null) {
            type = "";
        }
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The empty-string substitute is what getName tests to decide whether to put the owner in
     * front of the name.
     */
    public String getOwner() {
        if (owner == null) {
            owner = "";
        }
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getDefaultValue() {
        if (defaultValue == null) {
            defaultValue = "";
        }
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDimensionName() {
        if (dimensionName == null) {
            dimensionName = "";
        }
        return dimensionName;
    }

    public void setDimensionName(String dimensionName) {
        this.dimensionName = dimensionName;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean isHidden) {
        this.hidden = isHidden;
    }

    /**
     * Unlike the other string getters, this one passes a null scope through unchanged.
     */
    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    /**
     * An empty value type is handled like singleVal by addAttribute and checkModifyBasics: neither
     * writes a value-type clause for it.
     */
    public String getValueType() {
        if (valueType == null) {
            valueType = "";
        }
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public boolean isResetOnClone() {
        return resetOnClone;
    }

    public void setResetOnClone(boolean resetOnClone) {
        this.resetOnClone = resetOnClone;
    }

    public boolean isResetOnRevision() {
        return resetOnRevision;
    }

    public void setResetOnRevision(boolean resetOnRevision) {
        this.resetOnRevision = resetOnRevision;
    }

    public ArrayList<drRangeAdminObject> getRanges() {
        if (ranges == null) {
            ranges = new ArrayList<>();
        }
        return ranges;
    }

    public void setRanges(ArrayList<drRangeAdminObject> ranges) {
        this.ranges = ranges;
    }

    /**
     * Positional access into getRanges; an index outside 0 to size minus one throws from
     * ArrayList.get.
     */
    public drRangeAdminObject getRange(int i) {
        return getRanges().get(i);
    }

    public boolean isMultiline() {
        return multiline;
    }

    public void setMultiline(boolean multiline) {
        this.multiline = multiline;
    }

    /**
     * Probes the server once by listing the attribute selectables. It reports true only if
     * "valuetype" appears in that list. The checked flag is set only after the query succeeds, so
     * a failed query is retried on the next call.
     */
    public static boolean hasValueType(drContext context) throws drApplicationException, MatrixException {
        if (hasValueTypeBeenChecked) {
            return hasValueType;
        }
        String toCheck = context.getResultFromMQLCommand("print attribute selectable");
        hasValueTypeBeenChecked = true;
        // A plain substring test on the whole listing, so any selectable whose text contains
        // valuetype makes this true.
        if (toCheck.contains("valuetype")) {
            hasValueType = true;
            return hasValueType;
        }
        hasValueType = false;
        return hasValueType;
    }

    public ArrayList<drTriggerAdminObject> getTriggers() {
        if (triggers == null) {
            triggers = new ArrayList<>();
        }
        return triggers;
    }

    public void setTriggers(ArrayList<drTriggerAdminObject> triggers) {
        this.triggers = triggers;
    }

    /**
     * Runs print attribute "name" select <command> dump | and splits the output on the pipe
     * character, which must be escaped as \\| because the split pattern is a regular expression.
     * With command trigger and name Part.Weight, the text sent is print attribute "Part.Weight"
     * select trigger dump |. The name is quoted but not escaped.
     */
    public static ArrayList<String> fetchListsFromDb(drContext context, String command, String name) throws drApplicationException, MatrixException {
        ArrayList<String> items = new ArrayList<>();
        items = context.getResultFromMQLCommandAsList("print attribute \"" + name + "\" select " + command + " dump |", "\\|", false);
        return items;
    }

    /**
     * Resolves which attribute is meant from name, owner and ownerkind. It then opens the
     * AttributeType by its full name to read the basics, reads valuetype, multiline and hidden
     * with an MQL select, and loads ranges, triggers, the symbolic name and optionally properties.
     * Any MatrixException is rethrown as a drApplicationException that names the attribute.
     */
    public static drAttributeAdminObject retrieve(drContext context, String name) throws drApplicationException {
        try {
            log.info("Retrieving attribute " + name);
            String description = null;
            String type = null;
            String defaultValue = null;
            boolean isHidden = false;
            String scope = null;
            String valueType = null;
            boolean resetOnClone = false;
            boolean resetOnRevision = false;
            String attributeName = null;
            HashMap<String, String> results = null;
            // Runs the value-type probe early, so the later hasValueType call at the select step
            // only reads the cached flag.
            hasValueType(context);
            String[] selectables = new String[]{"name", "owner", "ownerkind"};
            ArrayList<HashMap<String, String>> listResults = drAdminObject.listSelectMqlCommandWithMultipleResults(context, "attribute", name, selectables, "#SPLIT#");
            // Leaving this labelled block with break findResults ends the lookup with results set
            // to the unowned match, or still null when no row qualified.
            findResults:
            {
                // A single row is taken as it is, whatever its owner; only several rows trigger
                // the search for the unowned one below.
                if (listResults != null && !listResults.isEmpty()) {
                    if (listResults.size() != 1) {
                        // several matches: take the one with this name and no owner
                        Iterator iterator = listResults.iterator();

                        while (iterator.hasNext()) {
                            HashMap<String, String> listResult = (HashMap) iterator.next();
                            String testName = listResult.get("name");
                            String testOwner = listResult.get("owner");
                            if (testName != null && testName.equals(name) && (testOwner == null || testOwner.isEmpty())) {
                                results = listResult;
                                break findResults;
                            }
                        }
                        // No row had this exact name with an empty owner, so results stays null
                        // and the direct select below is tried.
                        break findResults;
                    }

                    results = listResults.get(0);
                } else {
                    // An empty or null list leaves an empty map, so attributeName stays null and
                    // the fallback select runs.
                    results = new HashMap<>();
                }
            }

            if (results != null) {
                attributeName = results.get("name");
            }

            // Second attempt with a single-result select on the given name. If it also gives no
            // name, the attribute is reported as missing and nothing more is read.
            if (attributeName == null || attributeName.isEmpty()) {
                results = drAdminObject.selectMqlCommandWithResults(context, "attribute", name, selectables, "#SPLIT#");
                attributeName = results.get("name");
                if (attributeName == null || attributeName.isEmpty()) {
                    throw new drApplicationException("Failed to find attribute with name " + name);
                }
            }

            // ownerkind becomes the scope. With owner Part and name Weight the full name is
            // Part.Weight, and that qualified form is what the AttributeType, value-type select,
            // trigger and symbolic-name lookups use.
            String owner = results.get("owner");
            scope = results.get("ownerkind");
            String fullName;
            if (owner == null || owner.isEmpty()) {
                fullName = attributeName;
            } else {
                fullName = owner + "." + attributeName;
            }

            // From here on, name holds the name as the database reports it; that short name goes
            // into the new object and the property lookup.
            name = attributeName;

            // The basics come from the AttributeType object, opened against the raw matrix context
            // that drContext holds, and closed once all values are read.
            AttributeType attributeType = new AttributeType(fullName);
            attributeType.open(context.context);
            description = attributeType.getDescription();
            defaultValue = attributeType.getDefaultValue();
            int maxLength = attributeType.getMaxLength();
            // This value is replaced by the hidden selectable in both branches below, so the MQL
            // select result is what the object receives.
            isHidden = attributeType.isHidden();
            resetOnClone = attributeType.hasResetOnClone();
            resetOnRevision = attributeType.hasResetOnRevision();
            String dimensionName = attributeType.getDimension(context.context).getName();
            type = attributeType.getDataType(context.context);
            attributeType.close(context.context);
            // On servers where the probe found no valuetype selectable, it is left out of the
            // select and the value type is set to singleval, which addAttribute and
            // checkModifyBasics treat as the default and write no clause for.
            if (hasValueType(context)) {
                selectables = new String[]{"valuetype", "multiline", "hidden"};
                results = drAdminObject.selectMqlCommandWithResults(context, "attribute", fullName, selectables, "#SPLIT#");
                valueType = results.get("valuetype");
                String hidden = results.get("hidden");
                // Boolean.parseBoolean returns true only for the text true in any letter case;
                // null or any other text gives false.
                isHidden = Boolean.parseBoolean(hidden);
            } else {
                selectables = new String[]{"multiline", "hidden"};
                results = drAdminObject.selectMqlCommandWithResults(context, "attribute", fullName, selectables, "#SPLIT#");
                String hidden = results.get("hidden");
                isHidden = Boolean.parseBoolean(hidden);
                valueType = "singleval";
            }

            // Both branches select multiline, so results always holds it here; a missing value
            // parses to false.
            boolean multiLine = Boolean.parseBoolean(results.get("multiline"));
            drAttributeAdminObject drAttribute = new drAttributeAdminObject(name, description, type, defaultValue, dimensionName, maxLength, isHidden, scope, owner, valueType, resetOnClone, resetOnRevision, multiLine);
            drRangeAdminObject.retrieve(context, drAttribute);

            // A failure while loading triggers is logged and skipped, so the attribute is still
            // returned, with the empty trigger list from the field initializer.
            try {
                ArrayList<String> sTriggers = fetchListsFromDb(context, "trigger", fullName);
                drAttribute.setTriggers(drTriggerAdminObject.buildTriggers(sTriggers));
            } catch (drApplicationException ex) {
                Logger.getLogger(drTypeAdminObject.class.getName()).log(Level.SEVERE, null, ex);
            }

            // When no symbolic name is stored, one is built as attribute_ plus the full name with
            // every whitespace character removed; Part.My Weight becomes attribute_Part.MyWeight.
            String symbolicName = drAdminObject.fetchSymbolicNameFromDb(context, fullName, drAdminTypesEnum.attribute);
            if (symbolicName.equals("")) {
                symbolicName = "attribute_" + fullName;
                symbolicName = symbolicName.replaceAll("\\s", "");
            }

            drAttribute.setSymbolicName(symbolicName);
            // Properties are looked up by the short name and only when the static includeProperty
            // flag is set.
            if (includeProperty) {
                ArrayList<drPropertyAdminObject> propertyValues = drAdminObject.getPropertyValues(context, "attribute", name, "#SPLIT#");
                drAttribute.setPropertyValues(propertyValues);
            }

            return drAttribute;
        } catch (MatrixException ex) {
            throw new drApplicationException("Problem occured retrieving attribute " + name + ". Error: " + ex.getMessage(), ex);
        }
    }

    /**
     * Lists every attribute type through AttributeType.getAttributeTypes and runs the full
     * single-attribute retrieve for each name. The cost therefore grows with one complete retrieve
     * per attribute, and the first exception stops the whole list.
     */
    public static ArrayList<drAttributeAdminObject> retrieve(drContext context) throws MatrixException, drApplicationException {
        ArrayList<drAttributeAdminObject> attributes = new ArrayList<>();
        AttributeTypeList list = AttributeType.getAttributeTypes(context.context, true);
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            AttributeType attributeType = (AttributeType) iterator.next();
            drAttributeAdminObject drAttribute = retrieve(context, attributeType.getName());
            attributes.add(drAttribute);
        }

        return attributes;
    }

    /**
     * Builds one escape add attribute command from the arguments, runs it, and returns a new
     * object built from the same arguments rather than a copy read back from the database. A blank
     * type is rejected before any command text is built. A minimal case, name Weight with type
     * real and all flags false, produces escape add attribute "Weight" type "real" followed by the
     * !hidden, !resetOnClone, !resetOnRevision and !multiline clauses.
     */
    public static drAttributeAdminObject addAttribute(drContext context, String name, String description, String type, String defaultValue, String dimensionName, int maxLength, boolean hidden, String scope, String owner, String valueType, boolean resetOnClone, boolean resetOnRevision, boolean multiline) throws drApplicationException {
        StringBuilder mqlCommand = new StringBuilder();
        if (type != null && !type.isEmpty()) {
            mqlCommand.append("escape add attribute \"");
            mqlCommand.append(escape(name));
            mqlCommand.append("\" type \"");
            mqlCommand.append(escape(type));
            mqlCommand.append("\" ");
            // An owner needs a scope of type, relationship or interface, compared after
            // lowercasing, so Type is accepted and stored as type. An empty scope, or any other
            // value such as attribute, throws instead of creating the attribute.
            if (owner != null && !owner.isEmpty()) {
                if (scope != null && !scope.isEmpty()) {
                    scope = scope.toLowerCase();
                    if (!scope.equals("type") && !scope.equals("relationship") && !scope.equals("interface")) {
                        throw new drApplicationException("Unable to set attribute " + name + " owner to " + owner + " as scope value has not been set to either type, relationship or interface. Current value = " + scope);
                    }

                    // With scope type and owner Part this appends owner type "Part".
                    mqlCommand.append(" owner ");
                    mqlCommand.append(scope);
                    mqlCommand.append(" \"");
                    mqlCommand.append(escape(owner));
                    mqlCommand.append("\" ");
                } else {
                    throw new drApplicationException("Unable to set attribute " + name + " owner to " + owner + " as scope value has not been set to either type, relationship or interface");
                }
            }

            if (description != null && !description.isEmpty()) {
                mqlCommand.append(" description \"");
                mqlCommand.append(escape(description));
                mqlCommand.append("\" ");
            }

            if (defaultValue != null && !defaultValue.isEmpty()) {
                mqlCommand.append(" default \"");
                mqlCommand.append(escape(defaultValue));
                mqlCommand.append("\" ");
            }

            if (dimensionName != null && !dimensionName.isEmpty()) {
                mqlCommand.append(" dimension \"");
                mqlCommand.append(escape(dimensionName));
                mqlCommand.append("\" ");
            }

            // maxlength is written only for a positive length on a string type, with the type
            // compared ignoring case. A length of 40 on an integer attribute is left out of the
            // command.
            if (maxLength > 0 && type.equalsIgnoreCase("string")) {
                mqlCommand.append(" maxlength ");
                mqlCommand.append(maxLength);
                mqlCommand.append(" ");
            }

            // Maps the value type while ignoring case: singleVal or empty writes nothing, multiVal
            // writes multivalue, and any other non-empty text writes rangevalue. This is why
            // singleval, as set by retrieve, adds no clause.
            if (valueType != null && !valueType.isEmpty() && !valueType.equalsIgnoreCase("singleVal")) {
                if (valueType.equalsIgnoreCase("multiVal")) {
                    mqlCommand.append(" ");
                    mqlCommand.append("multivalue");
                    mqlCommand.append(" ");
                } else {
                    mqlCommand.append(" ");
                    mqlCommand.append("rangevalue");
                    mqlCommand.append(" ");
                }
            }

            // Each of the four flags is always written, in its plain or negated form, so the
            // command states every flag explicitly.
            if (hidden) {
                mqlCommand.append(" hidden ");
            } else {
                mqlCommand.append(" !hidden ");
            }

            if (resetOnClone) {
                mqlCommand.append(" resetOnClone ");
            } else {
                mqlCommand.append(" !resetOnClone ");
            }

            if (resetOnRevision) {
                mqlCommand.append(" resetOnRevision ");
            } else {
                mqlCommand.append(" !resetOnRevision ");
            }

            // multiline is written only for string types; a request for multiline on any other
            // type ends up as !multiline.
            if (multiline && type.equalsIgnoreCase("string")) {
                mqlCommand.append(" multiline ");
            } else {
                mqlCommand.append(" !multiline ");
            }

            // Both exception kinds are wrapped with the attribute name. On success the returned
            // object carries the lowercased scope when an owner was given.
            try {
                context.getResultFromMQLCommand(mqlCommand.toString());
                return new drAttributeAdminObject(name, description, type, defaultValue, dimensionName, maxLength, hidden, scope, owner, valueType, resetOnClone, resetOnRevision, multiline);
            } catch (drApplicationException ex) {
                throw new drApplicationException("unable to add attribute " + name + "\nError: " + ex.getMessage(), ex);
            } catch (MatrixException ex) {
                throw new drApplicationException("unable to add attribute " + name + "\nError: " + ex.getMessage(), ex);
            }
        } else {
            throw new drApplicationException("Unable to add attribute " + name + " as type cannot be blank, please set a valid value and try again");
        }
    }

    /**
     * Returns true as soon as the given range fails to match any one stored range, compared in
     * list order. It returns false only when the list is empty or when every stored range matches
     * the given one.
     */
    public boolean containsModifiedRange(drRangeAdminObject range) {
        for (int i = 0; i < getRanges().size(); i++) {
            drRangeAdminObject aRange = getRange(i);
            if (range.doesNotMatch(aRange)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when at least one stored range matches the given one, meaning doesNotMatch
     * reports false for that pair.
     */
    public boolean contains(drRangeAdminObject range) {
        for (drRangeAdminObject rangeAdminObject : getRanges()) {
            if (!rangeAdminObject.doesNotMatch(range)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns only a fragment that starts with " add range ", without the modify attribute prefix,
     * and does not escape the values. A BETWEEN range gives the enum's text, the first value
     * quoted with inclusive or exclusive, and then the second value quoted with its own inclusive
     * or exclusive.
     */
    public String buildRangeStringToExecute(drRangeAdminObject range, drContext context) throws drApplicationException {
        String rangeString = " add range ";
        if (range.getRange() == drRangeTypeAdminObjectEnum.BETWEEN) {
            String inc;
            if (range.isInclusiveValOne()) {
                inc = " inclusive ";
            } else {
                inc = " exclusive ";
            }
            String inc2;
            if (range.isInclusiveValTwo()) {
                inc2 = " inclusive ";
            } else {
                inc2 = " exclusive ";
            }
            rangeString += range.getRange().getValue() + " \"" + range.getValue() + "\"" + inc
                    + "\"" + range.getSecondValue() + "\"" + inc2;
        } else if (range.getRange() == drRangeTypeAdminObjectEnum.PROGRAM_RANGE) {
            rangeString += "program" + " \"" + range.getValue() + "\" ";
            // A blank input is left out. An input that contains a double quote is wrapped in
            // single quotes, and any other input is wrapped in double quotes.
            if (!range.getSecondValue().trim().isEmpty()) {
                if (range.getSecondValue().contains("\"")) {
                    rangeString += "input '" + range.getSecondValue() + "' ";
                } else {
                    rangeString += "input \"" + range.getSecondValue() + "\" ";
                }

            }
        } else {
            rangeString += range.getRange().getValue() + " \"" + range.getValue() + "\" ";
        }
        return rangeString;
    }

    /**
     * Counterpart of buildRangeStringToExecute for removal. The program form here names only the
     * program, with no input.
     */
    public String buildRangeStringToRemove(drRangeAdminObject range) {
        String rangeString = " remove range ";
        if (range.getRange() == drRangeTypeAdminObjectEnum.BETWEEN) {
            String inc;
            if (range.isInclusiveValOne()) {
                inc = " inclusive ";
            } else {
                inc = " exclusive ";
            }
            String inc2;
            if (range.isInclusiveValTwo()) {
                inc2 = " inclusive ";
            } else {
                inc2 = " exclusive ";
            }
            rangeString += range.getRange().getValue() + " \"" + range.getValue() + "\"" + inc
                    + "\"" + range.getSecondValue() + "\"" + inc2;
        } else if (range.getRange() == drRangeTypeAdminObjectEnum.PROGRAM_RANGE) {
            rangeString += "program" + " \"" + range.getValue() + "\" ";
        } else {
            rangeString += range.getRange().getValue() + " \"" + range.getValue() + "\" ";
        }

        return rangeString;
    }

    /**
     * Reads the attribute again from the database and compares in a fixed order. The order is:
     * range count, each own range present there, each database range present here, then
     * description, type, default, dimension, scope, value type, hidden, reset on clone, reset on
     * revision, multiline, max length, and triggers last. The first difference found is recorded
     * with setAnalyzeResults and returns true.
     */
    @Override
    public boolean hasBeenModified(drContext context) throws drApplicationException {
        try {
            boolean hasBeenModified = false;
            drAttributeAdminObject attribute = retrieve(context, this.getName());
            // For example, two ranges here and three in the database record both counts and return
            // true without comparing any range content.
            if (getRanges().size() != attribute.getRanges().size()) {
                setAnalyzeResults("database Object rangeSize=" + attribute.getRanges().size() + "designer Object range size=" + getRanges().size());
                return true;
            }

            // Both directions are needed, because lists of equal size can still differ. Own ranges
            // [A, A] against database ranges [A, B] pass this first loop and fail only in the
            // second.
            Iterator iterator = this.getRanges().iterator();

            while (iterator.hasNext()) {
                drRangeAdminObject rangeAdminObject = (drRangeAdminObject) iterator.next();
                if (!attribute.contains(rangeAdminObject)) {
                    setAnalyzeResults("database object does not contain " + rangeAdminObject.toString());
                    return true;
                }
            }

            iterator = attribute.getRanges().iterator();

            while (iterator.hasNext()) {
                drRangeAdminObject rangeAdminObject = (drRangeAdminObject) iterator.next();
                if (!contains(rangeAdminObject)) {
                    setAnalyzeResults("designer object does not contain " + rangeAdminObject.toString());
                    return true;
                }
            }

            if (getDimensionName() == null) {
                setDimensionName("");
            }

            // Descriptions are compared with all whitespace removed, so "Part weight" equals
            // "Partweight". Default values are only trimmed, so " 0 " equals "0" but "0 0" does
            // not equal "00".
            String desc = this.getDescription().replaceAll("\\s+", "");
            String descInDb = attribute.getDescription().replaceAll("\\s+", "");
            String defValue = this.getDefaultValue().trim();
            String defValueInDb = attribute.getDefaultValue().trim();
            if (!desc.equals(descInDb)) {
                setAnalyzeResults("database Object description=" + attribute.getDescription() + " designer Object description=" + this.getDescription());
                return true;
            } else if (!attribute.getType().equals(this.getType())) {
                setAnalyzeResults("database Object type=" + attribute.getType() + " designer Object type=" + this.getType());
                return true;
            } else if (!defValue.equals(defValueInDb)) {
                setAnalyzeResults("database Object default=" + attribute.getDefaultValue() + " designer Object default=" + this.getDefaultValue());
                return true;
            } else if (!attribute.getDimensionName().equals(this.getDimensionName())) {
                setAnalyzeResults("database Object dimension=" + attribute.getDimensionName() + " designer Object dimension=" + this.getDimensionName());
                return true;
            } else if (!attribute.getScope().equals(this.getScope())) {
                setAnalyzeResults("database Object scope=" + attribute.getScope() + " designer Object scope=" + this.getScope());
                return true;
            } else if (!attribute.getValueType().equals(this.getValueType())) {
                setAnalyzeResults("database Object valueType=" + attribute.getValueType() + " designer Object valueType=" + this.getValueType());
                return true;
            } else if (attribute.isHidden() != this.isHidden()) {
                setAnalyzeResults("database Object hidden=" + attribute.hidden + " designer Object hidden=" + this.hidden);
                return true;
            } else if (attribute.isResetOnClone() != this.isResetOnClone()) {
                setAnalyzeResults("database Object resetOnClone=" + attribute.isResetOnClone() + " designer Object resetOnClone=" + this.isResetOnClone());
                return true;
            } else if (attribute.isResetOnRevision() != this.isResetOnRevision()) {
                setAnalyzeResults("database Object resetOnRevision=" + attribute.isResetOnRevision() + " designer Object resetOnRevision=" + this.isResetOnRevision());
                return true;
            } else if (attribute.isMultiline() != this.isMultiline()) {
                this.setAnalyzeResults("database Object Multiline=" + attribute.isMultiline() + " designer Object Multiline=" + this.isMultiline());
                return true;
            } else if (attribute.getMaxLength() != this.getMaxLength()) {
                setAnalyzeResults("database Object MaxLength=" + attribute.getMaxLength() + " designer Object MaxLength=" + this.getMaxLength());
                return true;
            } else {
                // Triggers are only compared when every basic field already matches, and a
                // mismatch is recorded without any further detail.
                if (!drTriggerAdminObject.triggerListsMatch(this.getTriggers(), attribute.getTriggers())) {
                    setAnalyzeResults("triggers do not match");
                    hasBeenModified = true;
                }

                return hasBeenModified;
            }
        } catch (drApplicationException ex) {
            throw new drApplicationException("failed to check if attribute " + this.getName() + " has been modified: " + ex.getMessage(), ex);
        }
    }

    @Override
    public String getAdminType() {
        return "attribute";
    }

    /**
     * The loop exits with a match when both the trigger type and the program type are equal;
     * running out of elements returns false. The program name and input play no part in the match.
     */
    public boolean hasTrigger(String triggerType, String programType) {
        Iterator iterator = getTriggers().iterator();

        drTriggerAdminObject currentTriggerAdminObject;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            currentTriggerAdminObject = (drTriggerAdminObject) iterator.next();
        } while (!currentTriggerAdminObject.getTriggerType().equals(triggerType) || !currentTriggerAdminObject.getProgramType().equals(programType));

        return true;
    }

    public boolean hasTrigger(drTriggerAdminObject triggerAdminObject) {
        return hasTrigger(triggerAdminObject.getTriggerType(), triggerAdminObject.getProgramType());
    }

    /**
     * Same search as hasTrigger, but returns the first matching trigger, or null when the list has
     * none.
     */
    public drTriggerAdminObject getTrigger(String triggerType, String triggerProgramType) {
        Iterator iterator = getTriggers().iterator();

        drTriggerAdminObject currentTriggerAdminObject;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            currentTriggerAdminObject = (drTriggerAdminObject) iterator.next();
        } while (!currentTriggerAdminObject.getTriggerType().equals(triggerType) || !currentTriggerAdminObject.getProgramType().equals(triggerProgramType));

        return currentTriggerAdminObject;
    }

    /**
     * Runs the remove command first and drops the trigger from the in-memory list only when the
     * command succeeds, so a failing command leaves the list unchanged.
     */
    public void removeAttributeTrigger(drContext context, drTriggerAdminObject triggerAdminObject) throws drApplicationException {
        StringBuilder mqlCommand = new StringBuilder();
        calculateRemoveTrigger(mqlCommand, triggerAdminObject);

        try {
            context.getResultFromMQLCommand(mqlCommand.toString());
            removeInMemoryTrigger(triggerAdminObject);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to remove trigger from attribute: " + this.getName() + "\nError: " + ex.getMessage(), ex);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to remove trigger from attribute: " + this.getName() + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * Produces modify attribute "<full name>" remove trigger <trigger type> <program type>. It
     * uses getName, so owned attributes appear as owner.name, and the name is not passed through
     * escape.
     */
    public void calculateRemoveTrigger(StringBuilder mqlCommand, drTriggerAdminObject triggerAdminObject) {
        mqlCommand.append("modify attribute \"");
        mqlCommand.append(this.getName());
        mqlCommand.append("\" remove trigger ");
        mqlCommand.append(triggerAdminObject.getTriggerType());
        mqlCommand.append(" ");
        mqlCommand.append(triggerAdminObject.getProgramType());
    }

    /**
     * Like calculateRemoveTrigger but with the escape prefix, adding the program name and the
     * input, each quoted: "<program>" input "<input>". Neither value is passed through escape.
     */
    public void calculateAddTrigger(StringBuilder mqlCommand, drTriggerAdminObject triggerAdminObject) {
        mqlCommand.append("escape modify attribute \"");
        mqlCommand.append(this.getName());
        mqlCommand.append("\" add trigger ");
        mqlCommand.append(triggerAdminObject.getTriggerType());
        mqlCommand.append(" ");
        mqlCommand.append(triggerAdminObject.getProgramType());
        mqlCommand.append(" \"");
        mqlCommand.append(triggerAdminObject.getProgramName());
        mqlCommand.append("\" input \"");
        mqlCommand.append(triggerAdminObject.getInput());
        mqlCommand.append("\"");
    }

    /**
     * Removal runs before the add. If the add command then fails, the remove has already run and
     * the in-memory list no longer holds the trigger.
     */
    public void modifyAttributeTrigger(drContext context, drTriggerAdminObject updatedTriggerAdminObject) throws drApplicationException {
        if (checkModifyAttributeTrigger(context, updatedTriggerAdminObject)) {
            removeAttributeTrigger(context, updatedTriggerAdminObject);
            addAttributeTrigger(context, updatedTriggerAdminObject);
        }

    }

    /**
     * Appends the remove and add commands, each followed by a semicolon, without running either;
     * nothing is appended when checkModifyAttributeTrigger finds no change.
     */
    public void analyzeModifyAttributeTrigger(drContext context, drTriggerAdminObject updatedTriggerAdminObject, StringBuilder mqlCommand) throws drApplicationException {
        if (checkModifyAttributeTrigger(context, updatedTriggerAdminObject)) {
            calculateRemoveTrigger(mqlCommand, updatedTriggerAdminObject);
            mqlCommand.append(";");
            calculateAddTrigger(mqlCommand, updatedTriggerAdminObject);
            mqlCommand.append(";");
        }

    }

    /**
     * Precondition: a trigger with the same trigger type and program type must already be held,
     * because getTrigger returns null when none matches. A change is reported when matches returns
     * false for the stored trigger and the updated one.
     */
    public boolean checkModifyAttributeTrigger(drContext context, drTriggerAdminObject updatedTriggerAdminObject) {
        drTriggerAdminObject currentTriggerAdminObject = this.getTrigger(updatedTriggerAdminObject.getTriggerType(), updatedTriggerAdminObject.getProgramType());
        boolean changed = true;
        if (currentTriggerAdminObject.matches(updatedTriggerAdminObject)) {
            changed = false;
        }

        return changed;
    }

    /**
     * Only MatrixException is wrapped here; a drApplicationException from the command passes to
     * the caller unwrapped. The in-memory list is updated only after the command succeeds.
     */
    public void addAttributeTrigger(drContext context, drTriggerAdminObject triggerAdminObject) throws drApplicationException {
        StringBuilder addTriggerString = new StringBuilder();
        this.calculateAddTrigger(addTriggerString, triggerAdminObject);

        try {
            context.getResultFromMQLCommand(addTriggerString.toString());
            this.updateInMemoryTrigger(triggerAdminObject);
        } catch (MatrixException ex) {
            throw new drApplicationException("unable to add trigger to attribute: " + this.getName() + "\nError: " + ex.getMessage(), ex);
        }

    }

    private void removeInMemoryTrigger(drTriggerAdminObject triggerAdminObject) {
        String triggerType = triggerAdminObject.getTriggerType();
        String triggerProgramType = triggerAdminObject.getProgramType();
        drTriggerAdminObject currentTrigger = this.getTrigger(triggerType, triggerProgramType);
        if (currentTrigger != null) {
            this.getTriggers().remove(currentTrigger);
        }
    }

    /**
     * Replaces any trigger with the same trigger type and program type, then appends the new one,
     * so the list keeps one entry per such pair that this method adds.
     */
    private void updateInMemoryTrigger(drTriggerAdminObject triggerAdminObject) {
        String triggerType = triggerAdminObject.getTriggerType();
        String triggerProgramType = triggerAdminObject.getProgramType();
        drTriggerAdminObject currentTrigger = this.getTrigger(triggerType, triggerProgramType);
        if (currentTrigger != null) {
            this.getTriggers().remove(currentTrigger);
        }

        this.getTriggers().add(triggerAdminObject);
    }

    /**
     * Matches on the range type text and the first value only; a BETWEEN range with a different
     * second value still counts as present.
     */
    public boolean hasRange(String rangeType, String value) {
        Iterator iterator = this.getRanges().iterator();

        drRangeAdminObject range;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            range = (drRangeAdminObject) iterator.next();
        } while (!range.getRangeToString().equals(rangeType) || !range.getValue().equals(value));

        return true;
    }

    public drRangeAdminObject getRange(String rangeType, String value) {
        Iterator iterator = this.getRanges().iterator();

        drRangeAdminObject range;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            range = (drRangeAdminObject) iterator.next();
        } while (!range.getRangeToString().equals(rangeType) || !range.getValue().equals(value));

        return range;
    }

    /**
     * checkRemoveRange builds a command for every range kind and returns true each time, so the
     * command runs whenever this method is called. The in-memory list changes only after the
     * command succeeds.
     */
    public void removeAttributeRange(drContext context, drRangeAdminObject rangeAdminObject) throws drApplicationException {
        StringBuilder mqlCommand = new StringBuilder();

        try {
            if (this.checkRemoveRange(mqlCommand, rangeAdminObject)) {
                context.getResultFromMQLCommand(mqlCommand.toString());
                this.removeInMemoryRange(rangeAdminObject);
            }
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to remove range from attribute: " + this.getName() + "\nError: " + ex.getMessage(), ex);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to remove range from attribute: " + this.getName() + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * Finds the stored range with the same type text and first value, removes it in the database
     * and in memory, then adds the updated range. The update therefore takes two commands, and the
     * remove has already taken effect if the add fails.
     */
    public void modifyAttributeRange(drContext context, drRangeAdminObject rangeAdminObject) throws drApplicationException {
        if (this.checkModifyAttributeRange(context, rangeAdminObject)) {
            this.removeAttributeRange(context, this.getRange(rangeAdminObject.getRangeToString(), rangeAdminObject.getValue()));
            this.addAttributeRange(context, rangeAdminObject);
        }

    }

    /**
     * The analyze form appends the remove and add commands, each followed by a semicolon, for the
     * caller to run later.
     */
    public void analyzeModifyAttributeRange(drContext context, drRangeAdminObject rangeAdminObject, StringBuilder mqlCommand) throws drApplicationException {
        if (checkModifyAttributeRange(context, rangeAdminObject)) {
            checkRemoveRange(mqlCommand, this.getRange(rangeAdminObject.getRangeToString(), rangeAdminObject.getValue()));
            mqlCommand.append(";");
            checkAddRange(mqlCommand, rangeAdminObject);
            mqlCommand.append(";");
        }

    }

    /**
     * Looks up the stored range by type text and first value and passes it, null when none exists,
     * to doesNotMatch on the updated range.
     */
    public boolean checkModifyAttributeRange(drContext context, drRangeAdminObject updatedRangeAdminObject) {
        drRangeAdminObject currentRangeAdminObject = this.getRange(updatedRangeAdminObject.getRangeToString(), updatedRangeAdminObject.getValue());
        return updatedRangeAdminObject.doesNotMatch(currentRangeAdminObject);
    }

    public void addAttributeRange(drContext context, drRangeAdminObject rangeAdminObject) throws drApplicationException {
        StringBuilder mqlCommand = new StringBuilder();

        try {
            if (checkAddRange(mqlCommand, rangeAdminObject)) {
                context.getResultFromMQLCommand(mqlCommand.toString());
                this.updateInMemoryRange(rangeAdminObject);
            }
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to add range to attribute: " + this.getName() + "\nError: " + ex.getMessage(), ex);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to add range to attribute: " + this.getName() + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * The range is located again by type text and first value, so the stored instance is removed
     * even when the argument is a different object with equal keys.
     */
    private void removeInMemoryRange(drRangeAdminObject rangeAdminObject) {
        if (this.hasRange(rangeAdminObject.getRangeToString(), rangeAdminObject.getValue())) {
            drRangeAdminObject rangeToRemove = this.getRange(rangeAdminObject.getRangeToString(), rangeAdminObject.getValue());
            this.getRanges().remove(rangeToRemove);
        }
    }

    /**
     * Appends without checking for an existing entry with the same keys.
     */
    private void updateInMemoryRange(drRangeAdminObject rangeAdminObject) {
        this.getRanges().add(rangeAdminObject);
    }

    /**
     * Rejects only an update whose type is empty and differs from the current one: current string
     * with update empty throws, while both empty passes. When checkModifyBasics reports a change,
     * the command runs and the in-memory basics are copied from the update object.
     */
    public void modifyBasics(drContext context, drAttributeAdminObject updateAttributeObject) throws drApplicationException {
        StringBuilder mqlCommand = new StringBuilder();
        if (!updateAttributeObject.getType().equals(this.getType()) && (updateAttributeObject.getType() == null || updateAttributeObject.getType().isEmpty())) {
            throw new drApplicationException("Unable to add attribute " + this.getName() + " as type cannot be blank, please set a valid value and try again");
        } else {
            boolean changed = this.checkModifyBasics(mqlCommand, updateAttributeObject);
            if (changed) {
                try {
                    context.getResultFromMQLCommand(mqlCommand.toString());
                    this.updateInMemoryBasics(updateAttributeObject);
                } catch (drApplicationException ex) {
                    throw new drApplicationException("unable to modify attribute " + this.getName() + "\nError: " + ex.getMessage(), ex);
                } catch (MatrixException ex) {
                    throw new drApplicationException("unable to modify attribute " + this.getName() + "\nError: " + ex.getMessage(), ex);
                }
            }

        }
    }

    /**
     * checkModifyBasics always appends the escape modify attribute "name" prefix, even when it
     * returns false. A caller must therefore discard or ignore the builder's contents when this
     * method returns false.
     */
    public boolean analyzeModifyBasics(drContext context, drAttributeAdminObject updateAttributeObject, StringBuilder mqlCommand) throws drApplicationException {
        boolean isChanged = false;
        if (!updateAttributeObject.getType().equals(this.getType()) && (updateAttributeObject.getType() == null || updateAttributeObject.getType().isEmpty())) {
            throw new drApplicationException("Unable to add attribute " + this.getName() + " as type cannot be blank, please set a valid value and try again");
        } else {
            isChanged = this.checkModifyBasics(mqlCommand, updateAttributeObject);
            return isChanged;
        }
    }

    /**
     * Writes one modify command holding only the clauses whose values differ, and returns true
     * when at least one clause was added. Scope and owner are not compared here.
     */
    public boolean checkModifyBasics(StringBuilder mqlCommand, drAttributeAdminObject updateAttributeObject) {
        boolean changed = false;
        mqlCommand.append("escape modify attribute \"");
        mqlCommand.append(this.escape(this.getName()));
        mqlCommand.append("\" ");
        // Types are compared ignoring case, so changing string to String writes no type clause.
        // The new type text itself is not passed through escape.
        if (!updateAttributeObject.getType().equalsIgnoreCase(this.getType())) {
            mqlCommand.append("type \"");
            mqlCommand.append(updateAttributeObject.getType());
            mqlCommand.append("\" ");
            changed = true;
        }

        if (!updateAttributeObject.getDescription().equals(this.getDescription())) {
            mqlCommand.append(" description \"");
            mqlCommand.append(this.escape(updateAttributeObject.getDescription()));
            mqlCommand.append("\" ");
            changed = true;
        }

        if (!updateAttributeObject.getDefaultValue().equals(this.getDefaultValue())) {
            mqlCommand.append(" default \"");
            mqlCommand.append(this.escape(updateAttributeObject.getDefaultValue()));
            mqlCommand.append("\" ");
            changed = true;
        }

        // When the new dimension is empty, the clause is remove dimension followed by that empty
        // name in quotes; otherwise the clause is dimension "<name>".
        if (!updateAttributeObject.getDimensionName().equals(this.getDimensionName())) {
            if (updateAttributeObject.getDimensionName().isEmpty()) {
                mqlCommand.append("remove dimension \"");
                mqlCommand.append(this.escape(updateAttributeObject.getDimensionName()));
                mqlCommand.append("\" ");
            } else {
                mqlCommand.append(" dimension \"");
                mqlCommand.append(this.escape(updateAttributeObject.getDimensionName()));
                mqlCommand.append("\" ");
            }

            changed = true;
        }

        // A changed length is written only when the new type is a string type, compared ignoring
        // case. A change from 0 to 40 on an integer attribute adds nothing and does not count as a
        // change.
        if (updateAttributeObject.getMaxLength() != this.getMaxLength()) {
            if (updateAttributeObject.getType().equalsIgnoreCase("String")) {
                mqlCommand.append(" maxlength ");
                mqlCommand.append(updateAttributeObject.getMaxLength());
                mqlCommand.append(" ");
                changed = true;
            }
        }

        // A change to singleVal or to an empty value type writes no clause and does not set
        // changed. A change to multiVal writes multivalue, and a change to any other text writes
        // rangevalue.
        if (!updateAttributeObject.getValueType().equals(this.getValueType())) {
            if (updateAttributeObject.getValueType().equalsIgnoreCase("singleVal")) {
                ;
            } else if (updateAttributeObject.getValueType().isEmpty()) {
                ;
            } else {
                if (updateAttributeObject.getValueType().equalsIgnoreCase("multiVal")) {
                    mqlCommand.append(" ");
                    mqlCommand.append("multivalue");
                    mqlCommand.append(" ");
                } else {
                    mqlCommand.append(" ");
                    mqlCommand.append("rangevalue");
                    mqlCommand.append(" ");
                }

                changed = true;
            }
        }

        // Each flag clause is written only when the flag differs, and the update object's value
        // decides between the plain and the negated form.
        if (this.isHidden() != updateAttributeObject.isHidden()) {
            if (updateAttributeObject.isHidden()) {
                mqlCommand.append(" hidden ");
            } else {
                mqlCommand.append(" !hidden ");
            }

            changed = true;
        }

        if (this.isResetOnClone() != updateAttributeObject.isResetOnClone()) {
            if (updateAttributeObject.isResetOnClone()) {
                mqlCommand.append(" resetOnClone ");
            } else {
                mqlCommand.append(" !resetOnClone ");
            }

            changed = true;
        }

        if (this.isResetOnRevision() != updateAttributeObject.isResetOnRevision()) {
            if (updateAttributeObject.isResetOnRevision()) {
                mqlCommand.append(" resetOnRevision ");
            } else {
                mqlCommand.append(" !resetOnRevision ");
            }

            changed = true;
        }

        // When multiline changes and the new type is not a string type, !multiline is written even
        // if the update asks for multiline.
        if (this.isMultiline() != updateAttributeObject.isMultiline()) {
            if (updateAttributeObject.isMultiline() && updateAttributeObject.getType().equalsIgnoreCase("String")) {
                mqlCommand.append(" multiline ");
            } else {
                mqlCommand.append(" !multiline ");
            }

            changed = true;
        }

        return changed;
    }

    /**
     * Copies the basic fields through the constructor, so the copy starts with empty range and
     * trigger lists, unset index settings, and its own lazily built full name.
     */
    public drAttributeAdminObject cloneAttribute() {
        return new drAttributeAdminObject(super.getName(), description, type, defaultValue, dimensionName, maxLength, hidden, scope, owner, valueType, resetOnClone, resetOnRevision, multiline);
    }

    /**
     * Copies scope and owner as well, although checkModifyBasics writes no clause for either.
     */
    private void updateInMemoryBasics(drAttributeAdminObject updateAttributeObject) {
        this.setDescription(updateAttributeObject.getDescription());
        this.setType(updateAttributeObject.getType());
        this.setDefaultValue(updateAttributeObject.getDefaultValue());
        this.setDimensionName(updateAttributeObject.getDimensionName());
        this.setMaxLength(updateAttributeObject.getMaxLength());
        this.setHidden(updateAttributeObject.isHidden());
        this.setScope(updateAttributeObject.getScope());
        this.setOwner(updateAttributeObject.getOwner());
        this.setValueType(updateAttributeObject.getValueType());
        this.setResetOnRevision(updateAttributeObject.isResetOnRevision());
        this.setResetOnClone(updateAttributeObject.isResetOnClone());
        this.setMultiline(updateAttributeObject.isMultiline());
    }

    /**
     * Always builds a command and returns true. A BETWEEN range gives escape modify attribute
     * "Part.Weight" remove range between "1" inclusive "10" exclusive. A program range names only
     * the program, and the other kinds pass the enum's text through escape along with the value.
     */
    public boolean checkRemoveRange(StringBuilder mqlCommand, drRangeAdminObject rangeAdminObject) {
        boolean isChanged = false;
        mqlCommand.append("escape modify attribute \"");
        mqlCommand.append(this.escape(this.getName()));
        mqlCommand.append("\" remove range ");
        String inc2;
        if (rangeAdminObject.getRange() == drRangeTypeAdminObjectEnum.BETWEEN) {
            String inc;
            if (rangeAdminObject.isInclusiveValOne()) {
                inc = "inclusive";
            } else {
                inc = "exclusive";
            }

            if (rangeAdminObject.isInclusiveValTwo()) {
                inc2 = "inclusive";
            } else {
                inc2 = "exclusive";
            }

            mqlCommand.append("between \"");
            mqlCommand.append(this.escape(rangeAdminObject.getValue()));
            mqlCommand.append("\" ");
            mqlCommand.append(inc);
            mqlCommand.append(" \"");
            mqlCommand.append(this.escape(rangeAdminObject.getSecondValue()));
            mqlCommand.append("\" ");
            mqlCommand.append(inc2);
            isChanged = true;
        } else if (rangeAdminObject.getRange() == drRangeTypeAdminObjectEnum.PROGRAM_RANGE) {
            mqlCommand.append(" program \"");
            mqlCommand.append(this.escape(rangeAdminObject.getValue()));
            mqlCommand.append("\"");
            isChanged = true;
        } else {
            mqlCommand.append(this.escape(rangeAdminObject.getRange().getValue()));
            mqlCommand.append(" \"");
            mqlCommand.append(this.escape(rangeAdminObject.getValue()));
            mqlCommand.append("\" ");
            isChanged = true;
        }

        return isChanged;
    }

    /**
     * Always builds a command and returns true, in the same shapes as checkRemoveRange with add in
     * place of remove. The program form may add an input here, and for the other kinds the enum's
     * text is appended without escape.
     */
    public boolean checkAddRange(StringBuilder mqlCommand, drRangeAdminObject rangeAdminObject) {
        boolean isChanged = false;
        mqlCommand.append("escape modify attribute \"");
        mqlCommand.append(this.escape(this.getName()));
        mqlCommand.append("\" add range ");
        String inc2;
        if (rangeAdminObject.getRange() == drRangeTypeAdminObjectEnum.BETWEEN) {
            String inc;
            if (rangeAdminObject.isInclusiveValOne()) {
                inc = "inclusive";
            } else {
                inc = "exclusive";
            }

            if (rangeAdminObject.isInclusiveValTwo()) {
                inc2 = "inclusive";
            } else {
                inc2 = "exclusive";
            }

            mqlCommand.append("between \"");
            mqlCommand.append(this.escape(rangeAdminObject.getValue()));
            mqlCommand.append("\" ");
            mqlCommand.append(inc);
            mqlCommand.append(" \"");
            mqlCommand.append(this.escape(rangeAdminObject.getSecondValue()));
            mqlCommand.append("\" ");
            mqlCommand.append(inc2);
            isChanged = true;
        } else if (rangeAdminObject.getRange() == drRangeTypeAdminObjectEnum.PROGRAM_RANGE) {
            mqlCommand.append("program \"");
            mqlCommand.append(this.escape(rangeAdminObject.getValue()));
            mqlCommand.append("\"");
            // the program input, as buildRangeStringToExecute writes it
            if (!rangeAdminObject.getSecondValue().trim().isEmpty()) {
                mqlCommand.append(" input \"").append(this.escape(rangeAdminObject.getSecondValue())).append("\"");
            }
            isChanged = true;
        } else {
            mqlCommand.append(rangeAdminObject.getRange().getValue());
            mqlCommand.append(" \"");
            mqlCommand.append(this.escape(rangeAdminObject.getValue()));
            mqlCommand.append("\" ");
            isChanged = true;
        }

        return isChanged;
    }

    /**
     * Registers the attribute as an index field through configModeler when its data type maps to a
     * field type and an index group is set. A field already in the group only gets its SIXW tag
     * updated. A field that is new to the group but already present elsewhere raises the warning
     * flag and is not added. Otherwise the group is created if needed and the field is added.
     */
    public void saveIndexValues(drContext context, drConfigModeler configModeler) throws drApplicationException {
        String type = getFieldType();
        if (type != null) {
            // The select expression uses the owner-qualified name, for example
            // attribute[Part.Weight].
            String select = "attribute[" + getName() + "]";
            String indexTypeFieldGroup = getIndexTypeFieldGroup();
            if (indexTypeFieldGroup != null && !indexTypeFieldGroup.isEmpty()) {
                if (!configModeler.isFieldExist(indexTypeFieldGroup, getName())) {
                    String result = configModeler.getFieldExist(getName());
                    if (result == null) {
                        if (configModeler.getTypeFieldGroupExist(indexTypeFieldGroup) == null) {
                            configModeler.addTypeFieldGroup(indexTypeFieldGroup);
                        }

                        // New fields get spaces replaced by underscores, so My Weight becomes
                        // My_Weight. The existence checks above, and the tag call for an existing
                        // field, use the name with its spaces.
                        String fieldName = getName().replaceAll(" ", "_");
                        configModeler.addField(indexTypeFieldGroup, fieldName, select, type);
                        configModeler.setFieldSIXWTag(indexTypeFieldGroup, fieldName, getIndexSixW());
                    } else {
                        configModeler.setWarning(true);
                        log.warn("Field '" + getName() + "' already exist in config. \n" + result);
                    }
                } else {
                    configModeler.setFieldSIXWTag(indexTypeFieldGroup, getName(), getIndexSixW());
                }
            }
        } else {
            // Reached when getFieldType returns null. Only the warning flag and a log line result;
            // the attribute's index setting is not changed.
            configModeler.setWarning(true);
            log.warn("Failed to add '" + getName() + "' attribute in config. Type '" + getType() + "' is not applicable for indexing.\n Please change index to false.");
        }

    }

    // Maps the attribute data type to an index field type; null when it cannot be indexed
    private String getFieldType() {
        // The switch matches exact lowercase text, so a type stored as String maps to null.
        // getType never returns null, which keeps the switch from throwing.
        String dbType = getType();
        switch (dbType) {
            case "string":
                return "STRING";
            case "boolean":
                return "BOOLEAN";
            case "integer":
                return "INTEGER";
            case "timestamp":
                return "DATETIME";
            default:
                return null;
        }
    }
}
