/*
 * Holds the settings of one end of a relationship definition: meaning, cardinality, revise and
 * clone actions, two propagation flags, and the lists of allowed types and relationships. The
 * static retrieve method reads both the from end and the to end of a named relationship through
 * MQL and attaches them to a drRelationshipAdminObject. compareConnections then reports whether
 * any setting differs from another end. The string getters replace null with "" and the list
 * getters replace null with an empty list, so comparisons never see null values.
 */
package com.valrevex.drv6tools.common.admin;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;

import java.util.ArrayList;
import java.util.HashMap;

import matrix.util.MatrixException;

public class drConnectionAdminObject {

    private String meaning;
    private String cardinality;
    private String revision;
    private String clone;
    /**
     * Both lists start empty, but a setter may store null in them, so code reads them through
     * getTypes and getRelationships rather than through the fields.
     */
    private ArrayList<String> types = new ArrayList<String>();
    private ArrayList<String> relationships = new ArrayList<String>();
    private boolean propagateModify;
    private boolean propagateConnectDisconnect;

    public drConnectionAdminObject(String meaning, String cardinality, String revision, String clone, boolean propagateModify, boolean propagateConnectDisconnect) {
        super();
        this.meaning = meaning;
        this.cardinality = cardinality;
        this.revision = revision;
        this.clone = clone;
        this.propagateModify = propagateModify;
        this.propagateConnectDisconnect = propagateConnectDisconnect;
    }

    /**
     * Leaves every string null and propagateModify false, but sets propagateConnectDisconnect to
     * true, unlike the public constructor, which takes both flags from its caller.
     */
    drConnectionAdminObject() {

        this.propagateConnectDisconnect = true;
    }

    /**
     * @return the meaning
     */
    public String getMeaning() {
        // Stores "" back into the field, so after the first call the field itself is no longer
        // null.
        if (this.meaning == null) {
            this.meaning = "";
        }
        return this.meaning;
    }

    /**
     * @param meaning
     *            the meaning to set
     */
    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    /**
     * @return the cardinality
     */
    public String getCardinality() {
        if (this.cardinality == null) {
            this.cardinality = "";
        }
        return this.cardinality;
    }

    /**
     * @param cardinality
     *            the cardinality to set
     */
    public void setCardinality(String cardinality) {
        this.cardinality = cardinality;
    }

    /**
     * @return the revision
     */
    public String getRevision() {
        if (this.revision == null) {
            this.revision = "";
        }
        return this.revision;
    }

    /**
     * @param revision
     *            the revision to set
     */
    public void setRevision(String revision) {
        this.revision = revision;
    }

    /**
     * @return the clone
     */
    public String getClone() {
        if (this.clone == null) {
            this.clone = "";
        }
        return this.clone;
    }

    /**
     * @param clone
     *            the clone to set
     */
    public void setClone(String clone) {
        this.clone = clone;
    }

    /**
     * @return the type at the given index
     */
    public String getType(int i) {

        // Relies on ArrayList.get, so an index below zero or at or past the size throws
        // IndexOutOfBoundsException.
        return this.getTypes().get(i);
    }

    /**
     * @return the types
     */
    public ArrayList<String> getTypes() {
        if (this.types == null) {
            this.types = new ArrayList<String>();
        }
        return this.types;
    }

    /**
     * @param types
     *            the types to set
     */
    public void setTypes(ArrayList<String> types) {
        this.types = types;
    }


    /**
     * @return the relationship at the given index
     */
    public String getRelationship(int i) {

        return this.getRelationships().get(i);
    }

    /**
     * @return the relationships
     */
    public ArrayList<String> getRelationships() {
        if (this.relationships == null) {
            this.relationships = new ArrayList<String>();
        }
        return this.relationships;
    }

    /**
     * @param relationships
     *            the relationships to set
     */
    public void setRelationships(ArrayList<String> relationships) {
        this.relationships = relationships;
    }

    /**
     * @return the propagateModify
     */
    public boolean isPropagateModify() {
        return this.propagateModify;
    }

    /**
     * @param propagateModify
     *            the propagateModify to set
     */
    public void setPropagateModify(boolean propagateModify) {
        this.propagateModify = propagateModify;
    }

    /**
     * @return the propagateConnectDisconnect
     */
    public boolean isPropagateConnectDisconnect() {
        return this.propagateConnectDisconnect;
    }

    /**
     * @param propagateConnectDisconnect
     *            the propagateConnectDisconnect to set
     */
    public void setPropagateConnectDisconnect(boolean propagateConnectDisconnect) {
        this.propagateConnectDisconnect = propagateConnectDisconnect;
    }

    /**
     * Sends print relationship "<name>" select <command> dump | and splits the output on the pipe
     * character, which is escaped because the separator is a regex. For example, command
     * "fromtype" and name "Part Link" give print relationship "Part Link" select fromtype dump |.
     * The empty list created first is replaced by the query result.
     */
    public static ArrayList<String> fetchListsFromDb(drContext context, String command, String name) throws drApplicationException, MatrixException {
        ArrayList<String> list = null;
        list = new ArrayList<String>();
        list = context.getResultFromMQLCommandAsList("print relationship \"" + name + "\" select " + command + " dump |", "\\|", false);
        return list;
    }

    /**
     * Fills both ends in the same order: one select for the six scalar settings, then one list
     * query for types and one for relationships, which makes six MQL calls in all.
     * Boolean.parseBoolean gives true only for "true" in any letter case, so a missing or null
     * result reads as false. The from end is attached before the to end is queried, so an
     * exception in the second half leaves the relationship holding the new from end and its
     * earlier to end.
     */
    public static void retrieve(drContext context, drRelationshipAdminObject relationship) throws drApplicationException, MatrixException {
        String[] selectables = null;
        String name = relationship.getName();
        String meaning = null;
        String cardinality = null;
        String revision = null;
        String clone = null;
        boolean propagateModify = false;
        boolean propagateConnectDisconnect = false;
        HashMap<String, String> results = null;
        selectables = new String[]{"frommeaning", "fromcardinality", "fromreviseaction", "fromcloneaction", "frompropagatemodify", "frompropagateconnection"};
        results = drAdminObject.selectMqlCommandWithResults(context, "relationship", name, selectables, "#SPLIT#");
        meaning = results.get("frommeaning");
        cardinality = results.get("fromcardinality");
        revision = results.get("fromreviseaction");
        clone = results.get("fromcloneaction");
        propagateModify = Boolean.parseBoolean(results.get("frompropagatemodify"));
        propagateConnectDisconnect = Boolean.parseBoolean(results.get("frompropagateconnection"));


        drConnectionAdminObject fromConnection = null;
        fromConnection = new drConnectionAdminObject(meaning, cardinality, revision, clone, propagateModify, propagateConnectDisconnect);

        fromConnection.setTypes(fetchListsFromDb(context, "fromtype", name));
        fromConnection.setRelationships(fetchListsFromDb(context, "fromrel", name));

        relationship.setFromConnection(fromConnection);

        selectables = new String[]{"tomeaning", "tocardinality", "toreviseaction", "tocloneaction", "topropagatemodify", "topropagateconnection"};
        results = drAdminObject.selectMqlCommandWithResults(context, "relationship", name, selectables, "#SPLIT#");
        meaning = results.get("tomeaning");
        cardinality = results.get("tocardinality");
        revision = results.get("toreviseaction");
        clone = results.get("tocloneaction");
        propagateModify = Boolean.parseBoolean(results.get("topropagatemodify"));
        propagateConnectDisconnect = Boolean.parseBoolean(results.get("topropagateconnection"));



        drConnectionAdminObject toConnection = null;
        toConnection = new drConnectionAdminObject(meaning, cardinality, revision, clone, propagateModify, propagateConnectDisconnect);
        toConnection.setTypes(fetchListsFromDb(context, "totype", name));
        toConnection.setRelationships(fetchListsFromDb(context, "torel", name));

        relationship.setToConnection(toConnection);
    }

    /**
     * Returns true when the two ends differ, not when they match, and stops at the first
     * difference. Strings are compared first, then the flags, then the lists. Lists are compared
     * by size and then by checking that each entry of toCompare appears in this list, so order
     * does not matter. With duplicates, this [a, b] and toCompare [a, a] are reported as equal.
     * Calling the getters also writes "" into any null string field of both objects.
     */
    public boolean compareConnections(drConnectionAdminObject toCompare) {
        if (toCompare.getMeaning() == null) {
            toCompare.setMeaning("");
        }
        if (this.getMeaning() == null) {
            this.setMeaning("");
        }
        if (!this.getMeaning().equals(toCompare.getMeaning())) {
            return true;
        }
        if (!this.getCardinality().equals(toCompare.getCardinality())) {
            return true;
        }
        if (!this.getRevision().equals(toCompare.getRevision())) {
            return true;
        }
        if (!this.getClone().equals(toCompare.getClone())) {
            return true;
        }
        if (this.isPropagateModify() != toCompare.isPropagateModify()) {
            return true;
        }
        if (this.isPropagateConnectDisconnect() != toCompare.isPropagateConnectDisconnect()) {
            return true;
        }

        if (this.getRelationships().size() != toCompare.getRelationships().size()) {
            return true;
        }
        // Loops over this list's size but indexes toCompare, which is correct only because the
        // sizes were found equal just above.
        for (int i = 0; i < this.getRelationships().size(); i++) {
            if (!this.getRelationships().contains(toCompare.getRelationship(i))) {
                return true;
            }
        }
        if (this.getTypes().size() != toCompare.getTypes().size()) {
            return true;
        }
        for (int i = 0; i < this.getTypes().size(); i++) {
            if (!this.getTypes().contains(toCompare.getType(i))) {
                return true;
            }
        }

        return false;
    }

    public boolean hasType(String value) {

        return this.getTypes().contains(value);
    }
    public boolean hasRelationship(String value) {

        return this.getRelationships().contains(value);
    }

    /**
     * Copies only the six scalar fields and copies them as raw fields, so null strings stay null.
     * The copy starts with empty type and relationship lists and does not share the originals.
     */
    public drConnectionAdminObject cloneConnection() {
        return new drConnectionAdminObject(this.meaning, this.cardinality, this.revision, this.clone, this.propagateModify, this.propagateConnectDisconnect);
    }
}
