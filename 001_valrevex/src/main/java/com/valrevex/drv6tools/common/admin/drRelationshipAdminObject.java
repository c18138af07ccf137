/*
 * Mirrors one relationship type of the Matrix database as an in-memory object and keeps that
 * object and the database in step through MQL commands. The static retrieve methods read a
 * relationship's flags, attributes, connections, triggers, symbolic name and, when the shared
 * includeProperty switch is on, its property values, and build an instance from them.
 * hasBeenModified reads a fresh copy from the database and compares it with this object, stopping
 * at the first difference. Most modifying operations come in pairs: one form only appends an
 * "escape modify relationship" command to a caller's StringBuilder, and the other builds that
 * command itself, runs it through drContext and, only after it succeeds, applies the same change
 * to the in-memory lists or connection objects.
 */
package com.valrevex.drv6tools.common.admin;

import com.valrevex.drv6tools.common.drAdminTypesEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import matrix.db.RelationshipType;
import matrix.db.RelationshipTypeList;
import matrix.util.MatrixException;

/**
 * Holds the scalar flags of one relationship, its attribute names, its triggers and one connection
 * object for each end; the name, symbolic name and property values go through inherited members
 * such as getName, setSymbolicName and setPropertyValues.
 */
public class drRelationshipAdminObject extends drAdminObject {

    private String description;
    /**
     * Name of the parent relationship; getDerived turns null into "", and checkModifyBasics reads
     * an empty target value as a request to emit a "remove derived" clause.
     */
    private String derived; // derived
    private boolean isAbstract;
    private boolean hidden;
    private boolean preventDuplicates;
    /**
     * Both lists start empty, so a freshly constructed object only hits the lazy fallbacks in the
     * getters after a setter has stored null.
     */
    private ArrayList<String> attributes = new ArrayList<String>();
    private ArrayList<drTriggerAdminObject> triggers = new ArrayList<drTriggerAdminObject>();
    /**
     * The connection fields may stay null; the getters create an empty drConnectionAdminObject on
     * first access and store it, so later callers share that same object.
     */
    private drConnectionAdminObject fromConnection; //from connection
    private drConnectionAdminObject toConnection; //to connection
    
    /**
     * Static, so one value is shared by every instance and every retrieve call: when true,
     * retrieve also reads property values. It must be set before retrieval, and nothing in this
     * class resets it.
     */
    private static boolean includeProperty = false;

    /**
     * Only the scalar values and the name are set here; attributes and triggers keep their empty
     * initial lists and both connections remain null until a getter or setter touches them.
     */
    public drRelationshipAdminObject(String description, String derived, boolean isAbstract, boolean hidden, boolean preventDuplicates, String name) {
        super(name);
        this.description = description;
        this.derived = derived;
        this.isAbstract = isAbstract;
        this.hidden = hidden;
        this.preventDuplicates = preventDuplicates;
    }

    // ---------------------------------------------- getters and setters -------------------------------------------------- //
    public String getDescription() {
    	// A null description is replaced by "" and stored, so after setDescription(null) this
    	// returns "" and the field no longer holds null; hasBeenModified and checkModifyBasics
    	// depend on that when they call trim and equals on the result.
    	if (description == null) {
    		description = "";
    	}
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDerived() {
    	// Same null-to-"" rule as getDescription, which lets checkModifyBasics call isEmpty on a
    	// target's parent name.
    	if (derived == null) {
    		derived = "";
    	}
        return derived;
    }

    public void setDerived(String derived) {
        this.derived = derived;
    }

    public boolean isIsAbstract() {
        return isAbstract;
    }

    public void setIsAbstract(boolean isAbstract) {
        this.isAbstract = isAbstract;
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
        drRelationshipAdminObject.includeProperty = includeProperty;
    }

    public boolean isPreventDuplicates() {
        return preventDuplicates;
    }

    public void setPreventDuplicates(boolean preventDuplicates) {
        this.preventDuplicates = preventDuplicates;
    }

    public ArrayList<String> getAttributes() {
    	// A null list is replaced by a new empty one on the next read. The stored list itself is
    	// returned, and helpers such as updateInMemoryAddRelationshipAttributes mutate it in
    	// place.
    	if (attributes == null) {
    		attributes = new ArrayList<String>();
    	}
        return attributes;
    }

    /**
     * Keeps the caller's list object, so later in-memory additions and removals through this
     * object also show up in that list.
     */
    public void setAttributes(ArrayList<String> attributes) {
        this.attributes = attributes;
    }

    public drConnectionAdminObject getFromConnection() {
    	// The default connection created here is stored, so the in-memory update helpers and
    	// hasBeenModified all work on one and the same object.
    	if (fromConnection == null) {
    		fromConnection = new drConnectionAdminObject();
    	}
        return fromConnection;
    }

    public void setFromConnection(drConnectionAdminObject fromConnection) {
        this.fromConnection = fromConnection;
    }

    public drConnectionAdminObject getToConnection() {
    	if (toConnection == null) {
    		toConnection = new drConnectionAdminObject();
    	}
        return toConnection;
    }

    public void setToConnection(drConnectionAdminObject toConnection) {
        this.toConnection = toConnection;
    }

    /**
     * Reads through getAttributes, so a null list is first replaced by an empty one; any index
     * outside 0 to size-1 makes ArrayList throw IndexOutOfBoundsException.
     */
    public String getAttribute(int i) {
        return getAttributes().get(i);
    }

    public ArrayList<drTriggerAdminObject> getTriggers() {
    	// Same lazy replacement of a null list as getAttributes; hasTrigger, getTrigger and the
    	// trigger update helpers all go through this getter.
    	if (triggers == null) {
    		triggers = new ArrayList<drTriggerAdminObject>();
    	}
          return triggers;
    }

    public void setTriggers(ArrayList<drTriggerAdminObject> triggers) {
          this.triggers = triggers;
    }
    // ---------------------------------------------- getters and setters -------------------------------------------------- //

      /**
     * Helper method to fetch a list-valued selectable of a relationship from the database.
     *
     * @param command <code>String</code> selectable to fetch, e.g. <code>trigger</code>
     * @param name <code>String</code> name of the relationship
     *
     * @return the values, split on <code>|</code>
     * @throws drApplicationException
     * @throws MatrixException
     */
    public static ArrayList<String> fetchListsFromDb(drContext context, String command, String name) throws drApplicationException, MatrixException {
        // For name R and command trigger the MQL run is: print relationship "R" select trigger
        // dump | and the output is split on the regular expression \\|, which matches each literal
        // pipe character, giving one list entry per value.
        ArrayList<String> items = new ArrayList<String>();
        items = context.getResultFromMQLCommandAsList("print relationship \"" + name + "\" "
                + "select " + command + " dump |", "\\|", false);
        return items;
    }
    // -------------------- retrieve from db ------------------- ------------------------------- //
    
    public static drRelationshipAdminObject retrieve(drContext context, String name) throws MatrixException, drApplicationException {
    	// The database type is opened before delegating because the RelationshipType overload
    	// reads description, parent and abstract flag through this object; it is closed once the
    	// admin object has been built.
    	RelationshipType rel = new RelationshipType(name);
		rel.open(context.context);
                
                drRelationshipAdminObject adminRel = retrieve(context, rel);
                
                rel.close(context.context);
                
                return adminRel;
    }

    /**
     * Retrieve the current relationship data from the database and create a new
     * <code>drRelationshipAdminObject</code>
     *
     * @param dbRel <code>RelationshipType</code> to build a dr admin object
     * from.
     * @return an up to date
     * <code>drRelationshipAdminObject</code> containing all of the data needed
     * to create an exact duplicate of the relationship.
     * @throws MatrixException
     * @throws drApplicationException
     */
    public static drRelationshipAdminObject retrieve(drContext context, RelationshipType dbRel) throws MatrixException, drApplicationException {
        
            // These two flags are read with one select call; the result map is looked up with the
            // same strings, so a selectable renamed here must also be renamed in the get calls
            // below.
            String[] selectables = { "hidden", "preventduplicates" };

            // get description parent and abstract first because they've got their own members
            String name = dbRel.getName();
            // Description, parent and abstract flag come from the RelationshipType methods, while
            // the remaining data comes from MQL selects and helper lookups on the name.
            String description = dbRel.getDescription(context.context);
            String derived = dbRel.getParent(context.context);
            boolean isAbstract = dbRel.isAbstract(context.context);
            
            // "#SPLIT#" is handed to the select helper as the separator of the returned values.
            HashMap<String, String> results = selectMqlCommandWithResults(context, "relationship", name, 
                    selectables, "#SPLIT#");
            
            // Boolean.parseBoolean yields true only for "true" in any letter case; a missing key
            // gives null and so false, which means a flag absent from the results reads as off.
            boolean hidden = Boolean.parseBoolean(results.get("hidden"));
            boolean preventDuplicates = Boolean.parseBoolean(results.get("preventduplicates"));
            
            drRelationshipAdminObject relationshipAdminObject = new drRelationshipAdminObject(description, derived, isAbstract, hidden, preventDuplicates, name);
            // The attribute names replace the empty list the constructor left in place.
            ArrayList<String> attributeNames = retrieveAttributeNames(context, "relationship", name);
            relationshipAdminObject.setAttributes(attributeNames);
            
            // Reads both connection ends from the database into the new object, which is passed in
            // whole so its from and to connections can be filled.
            drConnectionAdminObject.retrieve(context, relationshipAdminObject);
            
            //get trigger info
            try {
               // If reading or building the triggers throws drApplicationException, the error is
               // logged and the object keeps its empty trigger list, so the relationship is still
               // returned rather than dropped.
               ArrayList<String> sTriggers = drRelationshipAdminObject.fetchListsFromDb(context, "trigger", name);
               relationshipAdminObject.setTriggers(drTriggerAdminObject.buildTriggers(sTriggers));
           } catch (drApplicationException ex) {
               Logger.getLogger(drTypeAdminObject.class.getName()).log(Level.SEVERE, null, ex);
           }

           // When the lookup returns an empty string a name is derived: a relationship named "My
           // Rel" becomes "relationship_My Rel", then removing every whitespace character through
           // \\s gives "relationship_MyRel".
           String symbolicName = fetchSymbolicNameFromDb(context, name, drAdminTypesEnum.relationship);
           
            if (symbolicName.equals("")) {
                symbolicName = "relationship_" + name;
                symbolicName = symbolicName.replaceAll("\\s", "");
            }
            

            relationshipAdminObject.setSymbolicName(symbolicName);

            // Property values are read only while the static includeProperty switch is on;
            // otherwise the object carries none from this call.
            if (includeProperty) {
                ArrayList<drPropertyAdminObject> propertyValues = getPropertyValues(context, "relationship", name, "#SPLIT#");
                relationshipAdminObject.setPropertyValues(propertyValues);
            }

            return relationshipAdminObject;
    }

    /**
     * Iterate over all relationships in the database and convert them into <code>drRelationshipAdminObjects</code> <b>Note:</b> If an exception is thrown,
     * the relationship
     * WILL NOT be added to the <code>ArrayList</code> of relationships to be
     * returned.
     *
     * @param context to use to build the relationship types.
     * @return A <code>ArrayList</code> of <code>drRelationshipAdminObjects</code>, where every object in the list is a relationship type that exists in the
     * Matrix database.
     * @throws
     * <code>MatrixException</code> if the retrieving any of the relatioships ends
     * for any reason other than an individual relationship failing to build.
     */
    public static ArrayList<drRelationshipAdminObject> retrieve(drContext context) throws MatrixException {
        // create relationship list to return
        ArrayList<drRelationshipAdminObject> relationships = new ArrayList<drRelationshipAdminObject>();
        // get list of all relationships
        RelationshipTypeList relList = RelationshipType.getRelationshipTypes(context.context, true); // true for hidden information
        // iterate through list, and convert all to drRelationshipAdminObjects
        for (RelationshipType dbRel : relList) {
            // create drRelationshipAdminObject from RelationshipType
            try {
                // Each database relationship is converted independently; a drApplicationException
                // for one is logged through log and that relationship is left out, while a
                // MatrixException leaves the loop and propagates, so the caller gets no list at
                // all.
                drRelationshipAdminObject drRelationship = retrieve(context, dbRel);
                // add newly created relationship to new drRelationshipAdminObject List
                relationships.add(drRelationship);
            } catch (drApplicationException ex) {
                log.error(ex.getMessage(), ex);
            }
        }
        // return relationship list
        return relationships;
    }

    /**
     * Builds and runs a single add command. With name A, empty description and parent, isAbstract
     * false, hidden false and preventDuplicates true the command is: escape add relationship "A"
     * abstract false !hidden  preventduplicates (the double spaces come from adjacent fragments).
     * The returned object is built from the arguments, not re-read, so it has no attributes,
     * triggers or connections yet.
     */
    public static drRelationshipAdminObject addRelationship(drContext context, String name, String description, String parent, boolean hidden, boolean isAbstract, boolean preventDuplicates) throws drApplicationException {

        StringBuilder mqlCommand = new StringBuilder();
        mqlCommand.append("escape add relationship \"");
        mqlCommand.append(escape(name));
        mqlCommand.append("\" ");

        // A null or empty description or parent leaves its clause out of the command entirely.
        if (description != null && !description.isEmpty()) {
            mqlCommand.append(" description \"");
            mqlCommand.append(escape(description));
            mqlCommand.append("\" ");
        }
        if (parent != null && !parent.isEmpty()) {
            mqlCommand.append(" derived \"");
            mqlCommand.append(escape(parent));
            mqlCommand.append("\" ");
        }
        // The abstract flag is always written as the word true or false, while hidden and
        // preventduplicates use the keyword or its negation with "!".
        mqlCommand.append(" abstract ");
        mqlCommand.append(Boolean.toString(isAbstract));
        if (hidden) {
            mqlCommand.append(" hidden ");
        } else {
            mqlCommand.append(" !hidden ");
        }
        if (preventDuplicates) {
            mqlCommand.append(" preventduplicates ");
        } else {
            mqlCommand.append(" !preventduplicates ");
        }

        // Both drApplicationException and MatrixException are rethrown as one
        // drApplicationException carrying the relationship name, the message and the original
        // cause.
        try {
            context.getResultFromMQLCommand(mqlCommand.toString());
            return new drRelationshipAdminObject(description, parent, isAbstract, hidden, preventDuplicates, name);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to add relationship '" + name + "'"
                    + "\nError: " + ex.getMessage(), ex);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to add relationship '" + name + "'"
                    + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * Runs the same print-and-split as fetchListsFromDb with the attribute selectable, using this
     * object's own name.
     */
    public ArrayList<String> fetchAttributesFromDb(drContext context) throws drApplicationException, MatrixException {

        ArrayList<String> items = new ArrayList<String>();
        items = context.getResultFromMQLCommandAsList("print relationship \""+getName()+ "\" " + "select attribute dump |", "\\|", false);
        return items;
    }

    /**
     * Check if this relationship has been modified in any way, comparing the
     * properties of this relationship type to those in the
     * current database.
     *
     * @return whether any data differs between the database and this relationship
     * type.
     * @throws
     * drApplicationException when one fo the relationships being compared cannot
     * be retrieved from the database to build a new
     * <code>drRelationshipAdminObject</code>
     */
    @Override
    public boolean hasBeenModified(drContext context) throws drApplicationException {

        // Compares against a copy read by name from the database; checks run in the order hidden,
        // abstract, preventDuplicates, description, parent, attributes, to connection, from
        // connection and triggers, and the method returns true at the first difference found.
        try {
            // retrieve object from database
            drRelationshipAdminObject dbRelationship = retrieve(context, getName());

            String parentNameCheck;
            String dbParentNameCheck;
            
            // Fills the connection ends of the database copy before they are compared further
            // down.
            drConnectionAdminObject.retrieve(context, dbRelationship);

            // check for null parents to avoid exception
            if (getDerived() == null) {
                parentNameCheck = "";
            } else {
                parentNameCheck = getDerived();
            }
            if (dbRelationship.getDerived() == null) {
                dbParentNameCheck = "";
            } else {
                dbParentNameCheck = dbRelationship.getDerived();
            }
            if (dbRelationship.getDescription() == null) {
                dbRelationship.setDescription("");
            }
            if (getDescription() == null) {
                setDescription("");
            }
            // check hidden, abstract and prevent duplicates
            if (isHidden() != dbRelationship.isHidden()) {
                return true;
            }

            if (isIsAbstract() != dbRelationship.isIsAbstract()) {
                return true;
            }

            if (isPreventDuplicates() != dbRelationship.isPreventDuplicates()) {
                return true;
            }

            // check description and parent
            if (!getDescription().trim().equals(dbRelationship.getDescription().trim())) {
                // Description is compared after trimming both sides, so " x " and "x" count as
                // equal; the parent name below is compared exactly.
                return true;
            }


            if (!parentNameCheck.equals(dbParentNameCheck)) {
                return true;
            }

            //compare attributes
            if (getAttributes().size() != dbRelationship.getAttributes().size()) {
                // Attribute lists are compared as collections of names: sizes must match, then
                // each name from either side, trimmed, must be contained in the other. Local [a,
                // b] against database [b, a] passes, so order is ignored; local [a] against
                // database [b] has equal size but fails the first containment loop.
                return true;
            }

            for (int i = 0; i < dbRelationship.getAttributes().size(); i++) {
                if (!getAttributes().contains(dbRelationship.getAttribute(i).trim())) {
                    return true;
                }
            }

            for (int i = 0; i < getAttributes().size(); i++) {
                if (!dbRelationship.getAttributes().contains(getAttribute(i).trim())) {
                    return true;
                }
            }

            // check to connection
            if (getToConnection() == null && dbRelationship.getToConnection() != null) {
                return true;
            }

            if (getToConnection() != null && dbRelationship.getToConnection() == null) {
                return true;
            }

            if (getToConnection() != null && dbRelationship.getToConnection() != null) {
                // A true result from compareConnections is taken as a difference between the two
                // connection ends and reported as a modification.
                if (getToConnection().compareConnections(dbRelationship.getToConnection())) {
                    return true;
                }
            }
            
            // check from connection
            if (getFromConnection() == null && dbRelationship.getFromConnection() != null) {
                return true;
            }

            if (getFromConnection() != null && dbRelationship.getFromConnection() == null) {
                return true;
            }

            if (getFromConnection() != null && dbRelationship.getFromConnection() != null) {
                // The from end is checked the same way as the to end, with compareConnections
                // returning true for a difference.
                if (getFromConnection().compareConnections(dbRelationship.getFromConnection())) {
                    return true;
                }
            }

            // check objectTriggers
            ArrayList<drTriggerAdminObject> triggersToCompare = new ArrayList<drTriggerAdminObject>();
            // Triggers are read again from the database and built into objects, then compared with
            // triggerListsMatch; if that read throws drApplicationException the error is logged
            // and the triggers are treated as unchanged.
            try {
                ArrayList<String> sTriggers = drRelationshipAdminObject.fetchListsFromDb(context, "trigger", getName());
                ArrayList<drTriggerAdminObject> dbTriggers = drTriggerAdminObject.buildTriggers(sTriggers);
                if (!drTriggerAdminObject.triggerListsMatch(getTriggers(), dbTriggers)) return true;
            } catch (drApplicationException ex) {
                Logger.getLogger(drTypeAdminObject.class.getName()).log(Level.SEVERE, null, ex);
            }

            // if relationship attributes are the same
            return false;
        } catch (drApplicationException ex) {
            // Any failure while reading the database copy becomes a single drApplicationException
            // naming this relationship, whichever exception type caused it.
            throw new drApplicationException("failed to check if relationship " + getName() + " has been modified: " + ex.getMessage(), ex);
        } catch (MatrixException ex) {
            throw new drApplicationException("failed to check if relationship " + getName() + " has been modified: " + ex.getMessage(), ex);
        }

    }
    // -------------------- end check if db instance of relationship equals xml instance -------------------------- //

    // --------------------------- modifying relationship -------------------------------- //
    @Override
    public String getAdminType() {
        // Returns the same admin type word used as the first argument of the select and property
        // lookups in retrieve.
        return "relationship";
    }

    /**
     * A direction of "to" in any letter case selects the to end and any other value selects the
     * from end, while the direction text itself goes into the command as given. For relationship
     * R, "to" and [A, B] the command is: escape modify relationship "R" to add type "A", "B". The
     * in-memory types change only after the command succeeds.
     */
    public void addRelationshipConnectionTypes(drContext context, String direction, ArrayList<String> typesToBeAdded) throws drApplicationException {
        drConnectionAdminObject connectionAdminObject;
        if (direction.equalsIgnoreCase("to")) {
            connectionAdminObject = getToConnection();
        } else {
            connectionAdminObject = getFromConnection();
        }
        StringBuilder mqlCommand = new StringBuilder();
        addRelationshipConnectionTypes(context, direction, typesToBeAdded, mqlCommand);
        try {
            context.getResultFromMQLCommand(mqlCommand.toString());
            updateInMemoryTypes(connectionAdminObject, typesToBeAdded);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to modify relationship '" + this.getName() + "' types on the " + direction + " connection"
                    + "\nError: " + ex.getMessage(), ex);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to modify relationship '" + this.getName() + "' types on the " + direction + " connection"
                    + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * The first listed type opens an "add type" clause and each later one is appended after a
     * comma, producing a single clause for the whole list.
     */
    public void addRelationshipConnectionTypes(drContext context, String direction, ArrayList<String> typesToBeAdded, StringBuilder mqlCommand) throws drApplicationException {

        boolean isChanged = false;
        StringBuilder tempQuery = new StringBuilder();
        tempQuery.append("escape modify relationship \"");
        tempQuery.append(escape(this.getName()));
        tempQuery.append("\" ");
        tempQuery.append(direction);
        tempQuery.append(" ");

        for (String type : typesToBeAdded) {
            if (typesToBeAdded.indexOf(type) == 0) {
                tempQuery.append("add type \"");
            } else {
                tempQuery.append(", \"");
            }
            tempQuery.append(escape(type));
            tempQuery.append("\"");
            isChanged = true;
        }

        // The command is appended only when at least one type was listed, so an empty list leaves
        // the caller's builder as it was.
        if (isChanged) {
            mqlCommand.append(tempQuery.toString());
        }
    }

    /**
     * A null or empty list returns before any command is run. Each type gets its own clause: for
     * R, "from" and [A, B] the command is: escape modify relationship "R" from  remove type "A"
     * remove type "B". The in-memory connection is updated only after the command succeeds.
     */
    public void removeRelationshipConnectionTypes(drContext context, ArrayList<String> typesToRemove, String direction) throws drApplicationException {

        if (typesToRemove == null || typesToRemove.isEmpty()) {
            return;
        }

        drConnectionAdminObject connectionAdminObject;
        if (direction.equalsIgnoreCase("to")) {
            connectionAdminObject = getToConnection();
        } else {
            connectionAdminObject = getFromConnection();
        }

        StringBuilder mqlCommand = new StringBuilder();
        mqlCommand.append("escape modify relationship \"");
        mqlCommand.append(escape(this.getName()));
        mqlCommand.append("\" ");
        mqlCommand.append(direction);
        mqlCommand.append(" ");
        for (String type : typesToRemove) {
            mqlCommand.append(" remove type \"");
            mqlCommand.append(escape(type));
            mqlCommand.append("\"");
        }
        try {
            context.getResultFromMQLCommand(mqlCommand.toString());
            RemoveInMemoryTypes(connectionAdminObject, typesToRemove);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to modify relationship '" + this.getName() + "' types on the " + direction + " connection"
                    + "\nError: " + ex.getMessage(), ex);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to modify relationship '" + this.getName() + "' types on the " + direction + " connection"
                    + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * Appends the same remove clauses as removeRelationshipConnectionTypes without running them;
     * nothing is appended when the list is empty.
     */
    public void analyzeRemoveRelationshipConnectionTypes(drContext context, ArrayList<String> typesToRemove, String direction, StringBuilder mqlCommand) throws drApplicationException {

        boolean isChanged = false;
        StringBuilder tempQuery = new StringBuilder();
        tempQuery.append("escape modify relationship \"");
        tempQuery.append(escape(this.getName()));
        tempQuery.append("\" ");
        tempQuery.append(direction);
        tempQuery.append(" ");

        for (String type : typesToRemove) {
            tempQuery.append(" remove type \"");
            tempQuery.append(escape(type));
            tempQuery.append("\"");
            isChanged = true;
        }

        if (isChanged) {
            mqlCommand.append(tempQuery.toString());
        }
    }

    /**
     * Single-type form: the connection end is chosen from the direction as in the list forms, and
     * the in-memory type is removed only after the command succeeds.
     */
    public void removeRelationshipConnectionType(drContext context, String typeName, String direction) throws drApplicationException {
        drConnectionAdminObject connectionAdminObject;
        if (direction.equalsIgnoreCase("to")) {
            connectionAdminObject = getToConnection();
        } else {
            connectionAdminObject = getFromConnection();
        }
        StringBuilder mqlCommand = new StringBuilder();
        removeRelationshipConnectionType(context, typeName, direction, mqlCommand);
        try {
            context.getResultFromMQLCommand(mqlCommand.toString());
            RemoveInMemoryType(connectionAdminObject, typeName);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to modify relationship '" + this.getName() + "' types on the " + direction + " connection"
                    + "\nError: " + ex.getMessage(), ex);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to modify relationship '" + this.getName() + "' types on the " + direction + " connection"
                    + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * Appends unconditionally; for R, "to" and type A it adds: escape modify relationship "R" to
     * remove type "A".
     */
    public void removeRelationshipConnectionType(drContext context, String typeName, String direction, StringBuilder mqlCommand) throws drApplicationException {
        mqlCommand.append("escape modify relationship \"");
        mqlCommand.append(escape(this.getName()));
        mqlCommand.append("\" ");
        mqlCommand.append(direction);
        mqlCommand.append(" ");
        mqlCommand.append("remove type \"");
        mqlCommand.append(escape(typeName));
        mqlCommand.append("\"");
    }

    /**
     * Types already reported by hasType are skipped, so running the same addition twice does not
     * add a second entry in memory.
     */
    private void updateInMemoryTypes(drConnectionAdminObject connectionAdminObject, ArrayList<String> typesToBeAdded) {
        for (String type : typesToBeAdded) {
            if (!connectionAdminObject.hasType(type)) {
                connectionAdminObject.getTypes().add(type);
            }
        }
    }

    /**
     * Each name is removed through RemoveInMemoryType, so names the connection does not hold are
     * ignored.
     */
    private void RemoveInMemoryTypes(drConnectionAdminObject connectionAdminObject, ArrayList<String> typesToRemove) {
        for (String type : typesToRemove) {
            RemoveInMemoryType(connectionAdminObject, type);
        }
    }

    private void RemoveInMemoryType(drConnectionAdminObject connectionAdminObject, String typeName) {
        if (connectionAdminObject.hasType(typeName)) {
            connectionAdminObject.getTypes().remove(typeName);
        }
    }

    /**
     * Same flow as addRelationshipConnectionTypes for allowed relationships: for R, "to" and [X,
     * Y] the command is: escape modify relationship "R" to add relationship "X", "Y", and memory
     * changes only after success.
     */
    public void addRelationshipConnectionRelationships(drContext context, String direction, ArrayList<String> relationshipsToBeAdded) throws drApplicationException {
        drConnectionAdminObject connectionAdminObject;
        if (direction.equalsIgnoreCase("to")) {
            connectionAdminObject = getToConnection();
        } else {
            connectionAdminObject = getFromConnection();
        }
        StringBuilder mqlCommand = new StringBuilder();
        addRelationshipConnectionRelationships(context, direction, relationshipsToBeAdded, mqlCommand);
        try {
            context.getResultFromMQLCommand(mqlCommand.toString());
            updateInMemoryRelationships(connectionAdminObject, relationshipsToBeAdded);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to modify relationship '" + this.getName() + "' relationships on the " + direction + " connection"
                    + "\nError: " + ex.getMessage(), ex);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to modify relationship '" + this.getName() + "' relationships on the " + direction + " connection"
                    + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * The first entry opens an "add relationship" clause and later entries follow after commas;
     * nothing is appended for an empty list.
     */
    public void addRelationshipConnectionRelationships(drContext context, String direction, ArrayList<String> relationshipsToBeAdded, StringBuilder mqlCommand) throws drApplicationException {

        boolean isChanged = false;
        StringBuilder tempQuery = new StringBuilder();
        tempQuery.append("escape modify relationship \"");
        tempQuery.append(escape(this.getName()));
        tempQuery.append("\" ");
        tempQuery.append(direction);
        tempQuery.append(" ");

        for (String relationship : relationshipsToBeAdded) {
            if (relationshipsToBeAdded.indexOf(relationship) == 0) {
                tempQuery.append("add relationship \"");
            } else {
                tempQuery.append(", \"");
            }
            tempQuery.append(escape(relationship));
            tempQuery.append("\"");
            isChanged = true;
        }

        if (isChanged) {
            mqlCommand.append(tempQuery.toString());
        }
    }

    /**
     * Returns early on a null or empty list; otherwise each relationship gets its own "remove
     * relationship" clause in one command, and memory is updated only after the command succeeds.
     */
    public void removeRelationshipConnectionRelationships(drContext context, ArrayList<String> relationshipsToRemove, String direction) throws drApplicationException {

        if (relationshipsToRemove == null || relationshipsToRemove.isEmpty()) {
            return;
        }

        drConnectionAdminObject connectionAdminObject;
        if (direction.equalsIgnoreCase("to")) {
            connectionAdminObject = getToConnection();
        } else {
            connectionAdminObject = getFromConnection();
        }

        StringBuilder mqlCommand = new StringBuilder();
        mqlCommand.append("escape modify relationship \"");
        mqlCommand.append(escape(this.getName()));
        mqlCommand.append("\" ");
        mqlCommand.append(direction);
        mqlCommand.append(" ");
        for (String relationship : relationshipsToRemove) {
            mqlCommand.append(" remove relationship \"");
            mqlCommand.append(escape(relationship));
            mqlCommand.append("\"");
        }
        try {
            context.getResultFromMQLCommand(mqlCommand.toString());
            RemoveInMemoryRelationships(connectionAdminObject, relationshipsToRemove);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to modify relationship '" + this.getName() + "' relationships on the " + direction + " connection"
                    + "\nError: " + ex.getMessage(), ex);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to modify relationship '" + this.getName() + "' relationships on the " + direction + " connection"
                    + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * Append-only form of the removal above; it appends nothing when the list is empty.
     */
    public void removeRelationshipConnectionRelationships(drContext context, ArrayList<String> relationshipsToRemove, String direction, StringBuilder mqlCommand) throws drApplicationException {

        boolean isChanged = false;
        StringBuilder temqQuery = new StringBuilder();
        temqQuery.append("escape modify relationship \"");
        temqQuery.append(escape(this.getName()));
        temqQuery.append("\" ");
        temqQuery.append(direction);
        temqQuery.append(" ");
        for (String relationship : relationshipsToRemove) {
            temqQuery.append(" remove relationship \"");
            temqQuery.append(escape(relationship));
            temqQuery.append("\"");
            isChanged = true;
        }
        if (isChanged) {
            mqlCommand.append(temqQuery.toString());
        }
    }

    /**
     * Single-relationship removal: the end is picked from the direction, and the in-memory entry
     * is dropped only after the command succeeds.
     */
    public void removeRelationshipConnectionRelationship(drContext context, String relationshipName, String direction) throws drApplicationException {
        drConnectionAdminObject connectionAdminObject;
        if (direction.equalsIgnoreCase("to")) {
            connectionAdminObject = getToConnection();
        } else {
            connectionAdminObject = getFromConnection();
        }
        StringBuilder mqlCommand = new StringBuilder();
        removeRelationshipConnectionRelationship(context, relationshipName, direction, mqlCommand);
        try {
            context.getResultFromMQLCommand(mqlCommand.toString());
            RemoveInMemoryRelationship(connectionAdminObject, relationshipName);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to modify relationship '" + this.getName() + "' relationships on the " + direction + " connection"
                    + "\nError: " + ex.getMessage(), ex);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to modify relationship '" + this.getName() + "' relationships on the " + direction + " connection"
                    + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * Appends unconditionally; for R, "from" and X it adds: escape modify relationship "R" from
     * remove relationship "X".
     */
    public void removeRelationshipConnectionRelationship(drContext context, String relationshipName, String direction, StringBuilder mqlCommand) throws drApplicationException {
        mqlCommand.append("escape modify relationship \"");
        mqlCommand.append(escape(this.getName()));
        mqlCommand.append("\" ");
        mqlCommand.append(direction);
        mqlCommand.append(" ");
        mqlCommand.append("remove relationship \"");
        mqlCommand.append(escape(relationshipName));
        mqlCommand.append("\"");
    }

    /**
     * Relationships already reported by hasRelationship are skipped, so no entry is added twice in
     * memory.
     */
    private void updateInMemoryRelationships(drConnectionAdminObject connectionAdminObject, ArrayList<String> relationshipsToBeAdded) {
        for (String relationship : relationshipsToBeAdded) {
            if (!connectionAdminObject.hasRelationship(relationship)) {
                connectionAdminObject.getRelationships().add(relationship);
            }
        }
    }

    /**
     * Each name goes through RemoveInMemoryRelationship, which ignores names the connection does
     * not hold.
     */
    private void RemoveInMemoryRelationships(drConnectionAdminObject connectionAdminObject, ArrayList<String> relationshipsToRemove) {
        for (String relationship : relationshipsToRemove) {
            RemoveInMemoryRelationship(connectionAdminObject, relationship);
        }
    }

    private void RemoveInMemoryRelationship(drConnectionAdminObject connectionAdminObject, String relationshipName) {
        if (connectionAdminObject.hasRelationship(relationshipName)) {
            connectionAdminObject.getRelationships().remove(relationshipName);
        }
    }

    /**
     * The command runs only when checkModifyBasics found at least one differing field; after it
     * succeeds all six connection values are copied into the current end.
     */
    public void modifyConnectionBasics(drContext context, drConnectionAdminObject connectionAdminObject, String direction) throws drApplicationException {
        StringBuilder mqlCommand = new StringBuilder();
        boolean modified = false;
        modified = checkModifyBasics(direction, mqlCommand, connectionAdminObject);
        if (modified) {
            try {
                context.getResultFromMQLCommand(mqlCommand.toString());
                updateInMemoryConnectionBasics(connectionAdminObject, direction);
            } catch (drApplicationException ex) {
                throw new drApplicationException("Unable to modify relationship '" + this.getName() + "' " + direction + " connection"
                        + "\nError: " + ex.getMessage(), ex);
            } catch (MatrixException ex) {
                throw new drApplicationException("Unable to modify relationship '" + this.getName() + "' " + direction + " connection"
                        + "\nError: " + ex.getMessage(), ex);
            }
        }

    }

    /**
     * Compares the current end chosen by direction with the desired connectionAdminObject and adds
     * a clause only for each differing field. For R, "to", a new meaning m and a new cardinality c
     * it appends: escape modify relationship "R" to meaning "m"  cardinality c. Meaning is quoted
     * and escaped; cardinality, revision and clone values are written without quotes.
     */
    public boolean checkModifyBasics(String direction, StringBuilder mqlCommand, drConnectionAdminObject connectionAdminObject) {

        boolean modified = false;
        drConnectionAdminObject currentConnectionAdminObject;
        if (direction.equalsIgnoreCase("to")) {
            currentConnectionAdminObject = getToConnection();
        } else {
            currentConnectionAdminObject = getFromConnection();
        }

        StringBuilder tempQuery = new StringBuilder();
        tempQuery.append("escape modify relationship \"");
        tempQuery.append(escape(this.getName()));
        tempQuery.append("\" ");
        tempQuery.append(direction);
        tempQuery.append(" ");

        if (!currentConnectionAdminObject.getMeaning().equals(connectionAdminObject.getMeaning())) {
            tempQuery.append("meaning \"");
            tempQuery.append(escape(connectionAdminObject.getMeaning()));
            tempQuery.append("\" ");
            modified = true;
        }

        // The propagation flags are written as the keyword when the target is true and as
        // "!keyword" when it is false.
        if (currentConnectionAdminObject.isPropagateConnectDisconnect() != connectionAdminObject.isPropagateConnectDisconnect()) {
            if (connectionAdminObject.isPropagateConnectDisconnect()) {
                tempQuery.append(" propagateconnection ");
            } else {
                tempQuery.append(" !propagateconnection ");
            }
            modified = true;
        }

        if (currentConnectionAdminObject.isPropagateModify() != connectionAdminObject.isPropagateModify()) {
            if (connectionAdminObject.isPropagateModify()) {
                tempQuery.append(" propagatemodify ");
            } else {
                tempQuery.append(" !propagatemodify ");
            }
            modified = true;
        }

        if (!currentConnectionAdminObject.getCardinality().equals(connectionAdminObject.getCardinality())) {
            tempQuery.append(" cardinality ");
            tempQuery.append(connectionAdminObject.getCardinality());
            tempQuery.append(" ");
            modified = true;
        }

        if (!currentConnectionAdminObject.getRevision().equals(connectionAdminObject.getRevision())) {
            tempQuery.append(" revision ");
            tempQuery.append(connectionAdminObject.getRevision());
            tempQuery.append(" ");
            modified = true;
        }

        if (!currentConnectionAdminObject.getClone().equals(connectionAdminObject.getClone())) {
            tempQuery.append(" clone ");
            tempQuery.append(connectionAdminObject.getClone());
            tempQuery.append(" ");
            modified = true;
        }

        // Appends only when something differs and returns that result, which
        // modifyConnectionBasics uses to decide whether to run anything.
        if (modified) {
            mqlCommand.append(tempQuery.toString());
        }

        return modified;
    }

    /**
     * Copies every field regardless of which ones differed, so afterwards the in-memory end equals
     * the target in all six values.
     */
    private void updateInMemoryConnectionBasics(drConnectionAdminObject connectionAdminObject, String direction) {
        drConnectionAdminObject currentConnectionAdminObject;
        if (direction.equalsIgnoreCase("to")) {
            currentConnectionAdminObject = getToConnection();
        } else {
            currentConnectionAdminObject = getFromConnection();
        }

        currentConnectionAdminObject.setCardinality(connectionAdminObject.getCardinality());
        currentConnectionAdminObject.setClone(connectionAdminObject.getClone());
        currentConnectionAdminObject.setMeaning(connectionAdminObject.getMeaning());
        currentConnectionAdminObject.setPropagateConnectDisconnect(connectionAdminObject.isPropagateConnectDisconnect());
        currentConnectionAdminObject.setPropagateModify(connectionAdminObject.isPropagateModify());
        currentConnectionAdminObject.setRevision(connectionAdminObject.getRevision());
    }

    /**
     * Triggers are identified by the pair of trigger type and program type; program name and input
     * play no part in this lookup.
     */
    public boolean hasTrigger(String triggerType, String programType) {
        for (drTriggerAdminObject currentTriggerAdminObject : getTriggers()) {
            if (currentTriggerAdminObject.getTriggerType().equals(triggerType) && currentTriggerAdminObject.getProgramType().equals(programType)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasTrigger(drTriggerAdminObject triggerAdminObject) {
        return hasTrigger(triggerAdminObject.getTriggerType(), triggerAdminObject.getProgramType());
    }

    /**
     * Returns the first trigger whose type and program type both match, or null when none does.
     */
    public drTriggerAdminObject getTrigger(String triggerType, String triggerProgramType) {
        for (drTriggerAdminObject currentTriggerAdminObject : getTriggers()) {
            if (currentTriggerAdminObject.getTriggerType().equals(triggerType) && currentTriggerAdminObject.getProgramType().equals(triggerProgramType)) {
                return currentTriggerAdminObject;
            }
        }
        return null;
    }

    /**
     * The in-memory trigger is removed only after the command succeeds; both failure types are
     * rethrown as drApplicationException with this relationship's name.
     */
    public void removeRelationshipTrigger(drContext context, drTriggerAdminObject triggerAdminObject) throws drApplicationException {

        StringBuilder mqlCommand = new StringBuilder();
        removeRelationshipTrigger(context, triggerAdminObject, mqlCommand);
        try {
            context.getResultFromMQLCommand(mqlCommand.toString());
            removeInMemoryTrigger(triggerAdminObject);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to remove trigger from relationship: " + this.getName() + "\nError: " + ex.getMessage(), ex);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to remove trigger from relationship: " + this.getName() + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * Trigger type and program type are escaped but not quoted: for R, T and K it appends: escape
     * modify relationship "R" remove trigger T K.
     */
    public void removeRelationshipTrigger(drContext context, drTriggerAdminObject triggerAdminObject, StringBuilder mqlCommand) throws drApplicationException {
        mqlCommand.append("escape modify relationship \"");
        mqlCommand.append(escape(this.getName()));
        mqlCommand.append("\" remove trigger ");
        mqlCommand.append(escape(triggerAdminObject.getTriggerType()));
        mqlCommand.append(" ");
        mqlCommand.append(escape(triggerAdminObject.getProgramType()));
    }

    /**
     * Requires a trigger with the same type and program type to exist already, because the result
     * of getTrigger is dereferenced; it reports a change unless matches says the two are equal.
     */
    public boolean checkModifyRelationshipTrigger(drContext context, drTriggerAdminObject updatedTriggerAdminObject) {
        drTriggerAdminObject currentTriggerAdminObject = getTrigger(updatedTriggerAdminObject.getTriggerType(), updatedTriggerAdminObject.getProgramType());
        boolean changed = true;
        if (currentTriggerAdminObject.matches(updatedTriggerAdminObject)) {
            changed = false;
        }
        return changed;
    }

    /**
     * A change is applied as a remove followed by an add, two separate commands; the remove is
     * keyed only on type and program type, and the add writes the new program name and input.
     */
    public void modifyRelationshipTrigger(drContext context, drTriggerAdminObject triggerAdminObject) throws drApplicationException {
        if (checkModifyRelationshipTrigger(context, triggerAdminObject)) {
            removeRelationshipTrigger(context, triggerAdminObject);
            addRelationshipTrigger(context, triggerAdminObject);
        }
    }

    /**
     * Appends the same remove and add pair for later execution, ending each statement with ";",
     * e.g. ...remove trigger T K;escape modify relationship "R" add trigger T K "P" input "I";
     */
    public void analyzeModifyRelationshipTrigger(drContext context, drTriggerAdminObject triggerAdminObject, StringBuilder mqlCommand) throws drApplicationException {
        if (checkModifyRelationshipTrigger(context, triggerAdminObject)) {
            removeRelationshipTrigger(context, triggerAdminObject, mqlCommand);
            mqlCommand.append(";");
            addRelationshipTrigger(context, triggerAdminObject, mqlCommand);
            mqlCommand.append(";");
        }
    }

    /**
     * Only a MatrixException is wrapped here; a drApplicationException from the command propagates
     * unchanged. After success the trigger replaces any in-memory trigger with the same key.
     */
    public void addRelationshipTrigger(drContext context, drTriggerAdminObject triggerAdminObject) throws drApplicationException {
        StringBuilder addTriggerString = new StringBuilder();
        addRelationshipTrigger(context, triggerAdminObject, addTriggerString);
        try {
            context.getResultFromMQLCommand(addTriggerString.toString());
            updateInMemoryTrigger(triggerAdminObject);
        } catch (MatrixException ex) {
            throw new drApplicationException("unable to add trigger to relationship: " + this.getName() + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * Appends, for R with type T, program type K, program P and input I: escape modify
     * relationship "R" add trigger T K "P" input "I"; program name and input are quoted, the two
     * type words are not.
     */
    public void addRelationshipTrigger(drContext context, drTriggerAdminObject triggerAdminObject, StringBuilder addTriggerString) throws drApplicationException {
        addTriggerString.append("escape modify relationship \"");
        addTriggerString.append(escape(this.getName()));
        addTriggerString.append("\" add trigger ");
        addTriggerString.append(escape(triggerAdminObject.getTriggerType()));
        addTriggerString.append(" ");
        addTriggerString.append(escape(triggerAdminObject.getProgramType()));
        addTriggerString.append(" \"");
        addTriggerString.append(escape(triggerAdminObject.getProgramName()));
        addTriggerString.append("\" input \"");
        addTriggerString.append(escape(triggerAdminObject.getInput()));
        addTriggerString.append("\"");
    }

    /**
     * Removes the stored trigger found by key rather than the argument object, so a different
     * object describing the same trigger still removes the entry.
     */
    private void removeInMemoryTrigger(drTriggerAdminObject triggerAdminObject) {
        String triggerType = triggerAdminObject.getTriggerType();
        String triggerProgramType = triggerAdminObject.getProgramType();
        drTriggerAdminObject currentTrigger = getTrigger(triggerType, triggerProgramType);
        if (currentTrigger != null) {
            getTriggers().remove(currentTrigger);
        }
    }

    /**
     * Drops any stored trigger with the same key before adding the new object, so at most one
     * entry per type and program type pair comes from this method.
     */
    private void updateInMemoryTrigger(drTriggerAdminObject triggerAdminObject) {
        String triggerType = triggerAdminObject.getTriggerType();
        String triggerProgramType = triggerAdminObject.getProgramType();
        drTriggerAdminObject currentTrigger = getTrigger(triggerType, triggerProgramType);
        if (currentTrigger != null) {
            getTriggers().remove(currentTrigger);
        }
        getTriggers().add(triggerAdminObject);
    }

    /**
     * A null or empty list returns without running a command; after success each name not already
     * present is added to the in-memory attributes.
     */
    public void addRelationshipAttributes(drContext context, ArrayList<String> attributesToBeAdded) throws drApplicationException {
        if (attributesToBeAdded == null || attributesToBeAdded.size() <= 0) {
            return;
        } //nothing to add
        StringBuilder mqlCommand = new StringBuilder();
        addRelationshipAttributes(context, attributesToBeAdded, mqlCommand);
        try {
            context.getResultFromMQLCommand(mqlCommand.toString());
            updateInMemoryAddRelationshipAttributes(attributesToBeAdded);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to add attribute to relationship: " + this.getName() + "'"
                    + "\nError: " + ex.getMessage(), ex);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to add attribute to relationship: " + this.getName() + "'"
                    + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * For R and [a, b] it appends: escape modify relationship "R" add attribute "a", "b"; a null
     * or empty list appends nothing.
     */
    public void addRelationshipAttributes(drContext context, ArrayList<String> attributesToBeAdded, StringBuilder mqlCommand) throws drApplicationException {
        if (attributesToBeAdded == null || attributesToBeAdded.size() <= 0) {
            return;
        }
        mqlCommand.append("escape modify relationship \"");
        mqlCommand.append(escape(this.getName()));
        mqlCommand.append("\" ");
        for (String attribute : attributesToBeAdded) {
            if (attributesToBeAdded.indexOf(attribute) == 0) {
                mqlCommand.append("add attribute \"");
            } else {
                mqlCommand.append(", \"");
            }
            mqlCommand.append(escape(attribute));
            mqlCommand.append("\"");
        }
    }

    /**
     * Returns early on a null or empty list. Each attribute gets its own clause, e.g. escape
     * modify relationship "R"  remove attribute "a"  remove attribute "b", and each name leaves
     * the in-memory list only after the command succeeds.
     */
    public void removeRelationshipAttribute(drContext context, ArrayList<String> relationshipAttributeRemovalList) throws drApplicationException {

        if (relationshipAttributeRemovalList == null || relationshipAttributeRemovalList.size() <= 0) {
            return;
        }
        StringBuilder mqlCommand = new StringBuilder();
        mqlCommand.append("escape modify relationship \"");
        mqlCommand.append(escape(this.getName()));
        mqlCommand.append("\" ");
        for (String attribute : relationshipAttributeRemovalList) {
            mqlCommand.append(" remove attribute \"");
            mqlCommand.append(escape(attribute));
            mqlCommand.append("\" ");
        }

        try {
            context.getResultFromMQLCommand(mqlCommand.toString());
            for (String command : relationshipAttributeRemovalList) {
                removeInMemoryRelationshipAttribute(command);
            }
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to remove attribute from relationship: " + this.getName() + "'"
                    + "\nError: " + ex.getMessage(), ex);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to remove attribute from relationship: " + this.getName() + "'"
                    + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * Append-only form of the list removal above, with the same early return on a null or empty
     * list.
     */
    public void removeRelationshipAttribute(drContext context, ArrayList<String> relationshipAttributeRemovalList, StringBuilder mqlCommand) throws drApplicationException {

        if (relationshipAttributeRemovalList == null || relationshipAttributeRemovalList.size() <= 0) {
            return;
        }
        mqlCommand.append("escape modify relationship \"");
        mqlCommand.append(escape(this.getName()));
        mqlCommand.append("\" ");
        for (String attribute : relationshipAttributeRemovalList) {
            mqlCommand.append(" remove attribute \"");
            mqlCommand.append(escape(attribute));
            mqlCommand.append("\" ");
        }
    }

    /**
     * Single-attribute removal; both failure types are rethrown as drApplicationException, and
     * memory is updated only after success.
     */
    public void removeRelationshipAttribute(drContext context, String attributeName) throws drApplicationException {

        StringBuilder mqlCommand = new StringBuilder();
        removeRelationshipAttribute(context, attributeName, mqlCommand);
        try {
            context.getResultFromMQLCommand(mqlCommand.toString());
            removeInMemoryRelationshipAttribute(attributeName);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to remove attribute from relationship: " + this.getName() + "\nError: " + ex.getMessage(), ex);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to remove attribute from relationship: " + this.getName() + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * Appends unconditionally; for R and a it adds: escape modify relationship "R" remove
     * attribute "a".
     */
    public void removeRelationshipAttribute(drContext context, String attributeName, StringBuilder mqlCommand) throws drApplicationException {

        mqlCommand.append("escape modify relationship \"");
        mqlCommand.append(escape(this.getName()));
        mqlCommand.append("\" remove attribute \"");
        mqlCommand.append(escape(attributeName));
        mqlCommand.append("\"");

    }

    /**
     * Exact, case-sensitive match without trimming, unlike the trimmed lookups in hasBeenModified.
     */
    public boolean hasAttribute(String attributeName) {
        return getAttributes().contains(attributeName);
    }

    /**
     * Names already present are skipped, so repeated additions do not create duplicate entries in
     * memory.
     */
    private void updateInMemoryAddRelationshipAttributes(ArrayList<String> attributesToBeAdded) {
        for (String attributeName : attributesToBeAdded) {
            if (!getAttributes().contains(attributeName)) {
                getAttributes().add(attributeName);
            }
        }
    }

    /**
     * ArrayList.remove(Object) drops only the first equal entry, so any further copies of the same
     * name stay in the list.
     */
    private void removeInMemoryRelationshipAttribute(String attribute) {
        if (hasAttribute(attribute)) {
            getAttributes().remove(attribute);
        }
    }

    /**
     * Reads the raw fields, so a null description or parent is passed on as null rather than "";
     * the copy starts with empty attribute and trigger lists and no connections.
     */
    public drRelationshipAdminObject cloneRelationship() {
        return new drRelationshipAdminObject(this.description, this.derived,
                this.isAbstract, this.hidden, this.preventDuplicates, this.getName());
    }

    /**
     * Builds the command through checkModifyBasics and runs it, then copies the five scalar values
     * of the target into this object once the command has succeeded.
     */
    public void modifyBasics(drContext context, drRelationshipAdminObject relationshipAdminObject) throws drApplicationException {
        StringBuilder mqlCommand = new StringBuilder();
        checkModifyBasics(context, relationshipAdminObject, mqlCommand);
        try {
            context.getResultFromMQLCommand(mqlCommand.toString());
            updateInMemoryRelationshipBasics(relationshipAdminObject);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to add relationship '" + this.getName() + "'"
                    + "\nError: " + ex.getMessage(), ex);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to add relationship '" + this.getName() + "'"
                    + "\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * Compares this object, as current state, with the target and adds a clause for each
     * difference; the name in the command comes from the target. With current description "x",
     * parent P and hidden false, and target description "y", empty parent and hidden true, it
     * appends: escape modify relationship "R" description "y"  remove derived  hidden.
     */
    public boolean checkModifyBasics(drContext context, drRelationshipAdminObject relationshipAdminObject, StringBuilder mqlCommand) throws drApplicationException {

        StringBuilder tempQuery = new StringBuilder();
        boolean isChanged = false;
        tempQuery.append("escape modify relationship \"");
        tempQuery.append(escape(relationshipAdminObject.getName()));
        tempQuery.append("\" ");
        if (!this.getDescription().equals(relationshipAdminObject.getDescription())) {
            tempQuery.append("description \"");
            tempQuery.append(escape(relationshipAdminObject.getDescription()));
            tempQuery.append("\" ");
            isChanged = true;
        }

        if (!getDerived().equals(relationshipAdminObject.getDerived())) {
            if (relationshipAdminObject.getDerived().isEmpty()) {
                tempQuery.append(" remove derived ");
            } else {
                tempQuery.append(" derived \"");
                tempQuery.append(escape(relationshipAdminObject.getDerived()));
                tempQuery.append("\" ");
            }
            isChanged = true;
        }

        // The abstract flag is written as the word true or false, unlike hidden and
        // preventduplicates, which use the keyword or "!keyword".
        if (relationshipAdminObject.isIsAbstract() != isIsAbstract()) {
            tempQuery.append(" abstract ");
            tempQuery.append(Boolean.toString(relationshipAdminObject.isIsAbstract()));
            isChanged = true;
        }

        if (this.isHidden() != relationshipAdminObject.isHidden()) {
            if (relationshipAdminObject.isHidden()) {
                tempQuery.append(" hidden ");
            } else {
                tempQuery.append(" !hidden ");
            }
            isChanged = true;
        }

        if (isPreventDuplicates() != relationshipAdminObject.isPreventDuplicates()) {
            if (relationshipAdminObject.isPreventDuplicates()) {
                tempQuery.append(" preventduplicates ");
            } else {
                tempQuery.append(" !preventduplicates ");
            }
            isChanged = true;
        }
        // Appends only when at least one field differs and returns that result to the caller.
        if (isChanged) {
            mqlCommand.append(tempQuery.toString());
        }
        return isChanged;
    }

    /**
     * Copies the five scalar values from the target; the name, attributes, triggers and
     * connections of this object stay as they are.
     */
    private void updateInMemoryRelationshipBasics(drRelationshipAdminObject relationshipAdminObject) {
        setDescription(relationshipAdminObject.getDescription());
        setDerived(relationshipAdminObject.getDerived());
        setIsAbstract(relationshipAdminObject.isIsAbstract());
        setHidden(relationshipAdminObject.isHidden());
        setPreventDuplicates(relationshipAdminObject.isPreventDuplicates());
    }
    
}
