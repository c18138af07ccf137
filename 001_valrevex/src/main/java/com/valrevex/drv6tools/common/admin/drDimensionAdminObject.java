/*
 * Models a dimension with a description, a hidden flag and a list of units, and keeps it in step
 * with the database through MQL. The static retrieve methods read a dimension through the matrix
 * Dimension API, load its units with drUnitAdminObject.retrieve, set a symbolic name and, when the
 * class-wide includeProperty flag is on, read its properties. Changes come in two forms: the
 * two-argument methods build an escape modify dimension command, run it at once and then update
 * the in-memory object, while the three-argument, analyze and check methods only append the
 * command text to a caller's StringBuilder. hasBeenModified builds a fresh copy from the database
 * and compares it with this object.
 */
package com.valrevex.drv6tools.common.admin;

import com.valrevex.drv6tools.common.drAdminTypesEnum;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;

import java.util.ArrayList;
import java.util.HashMap;

import matrix.db.Dimension;
import matrix.db.DimensionList;
import matrix.util.MatrixException;

public class drDimensionAdminObject extends drAdminObject {

    private String description;
    private boolean hidden;
    private ArrayList<drUnitAdminObject> units = new ArrayList<drUnitAdminObject>();
    /**
     * Static, so one setting applies to every later retrieve call in the process, not to one
     * instance.
     */
    private static boolean includeProperty;

    public drDimensionAdminObject(String description, boolean hidden, String name) {
        super(name);
        this.description = description;
        this.hidden = hidden;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        if (this.description == null) {
            this.description = "";
        }
        return this.description;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the hidden
     */
    public boolean isHidden() {
        return this.hidden;
    }

    /**
     * @param hidden
     *            the hidden to set
     */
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
     * @param includeProperty
     *            the includeProperty to set
     */
    public static void setIncludeProperty(boolean includeProperty) {
        drDimensionAdminObject.includeProperty = includeProperty;
    }

    /**
     * @return the units
     */
    public ArrayList<drUnitAdminObject> getUnits() {
        if (this.units == null) {
            this.units = new ArrayList<drUnitAdminObject>();
        }
        return this.units;
    }

    /**
     * @param units
     *            the units to set
     */
    public void setUnits(ArrayList<drUnitAdminObject> units) {
        this.units = units;
    }

    public void addUnit(drUnitAdminObject unit) {
        this.getUnits().add(unit);
    }

    /**
     * Linear search by exact, case-sensitive name that returns the first match, or null when no
     * unit has that name.
     */
    public drUnitAdminObject getUnit(String name) {
        for (drUnitAdminObject unit : this.getUnits()) {
            if (unit.getName().equals(name)) {
                return unit;
            }
        }
        return null;
    }

    /**
     * Returns null when i is at or past the size, but a negative i still reaches ArrayList.get and
     * throws.
     */
    public drUnitAdminObject getUnit(int i) {
        if (i < this.getUnits().size()) {
            return this.getUnits().get(i);
        }
        return null;
    }

    /**
     * Opens the dimension in the context's vault, reads it, and closes it again. Any failure,
     * including a missing dimension, is rethrown as drApplicationException with the cause kept.
     */
    public static drDimensionAdminObject retrieve(drContext context, String name) throws drApplicationException {
        drDimensionAdminObject adminObject = null;
        try {
            Dimension dimension = new Dimension(name, context.context.getVault());
            dimension.open(context.context);
            adminObject = retrieve(context, dimension);
            dimension.close(context.context);
        } catch (Exception ex) {
            throw new drApplicationException(ex.getMessage(), ex);
        }
        return adminObject;
    }

    /**
     * Works on a Dimension that is already open. Units are loaded before the symbolic name and
     * properties, and the symbolic name is always set, either from the database or from the
     * fallback below.
     */
    public static drDimensionAdminObject retrieve(drContext context, Dimension dimension) throws Exception {
        String name = null;
        String description = null;
        boolean isHidden = false;
        name = dimension.getName();
        description = dimension.getDescription(context.context);
        isHidden = dimension.getHidden(context.context);

        drDimensionAdminObject drDimension = new drDimensionAdminObject(description, isHidden, name);
        drUnitAdminObject.retrieve(context, drDimension);

        // set symbolic name
        String symbolicName = drAdminObject.fetchSymbolicNameFromDb(context, name, drAdminTypesEnum.dimension);
        // When no symbolic name is stored, one is derived and every whitespace character is
        // removed, so the name "Unit Length" gives "dimension_UnitLength".
        if (symbolicName.equals("")) {
            symbolicName = "dimension_" + name;
            symbolicName = symbolicName.replaceAll("\\s", "");
        }
        drDimension.setSymbolicName(symbolicName);
        if (includeProperty) {
            ArrayList<drPropertyAdminObject> propertyValues = drAdminObject.getPropertyValues(context, "dimension", name, "#SPLIT#");
            drDimension.setPropertyValues(propertyValues);
        }
        return drDimension;
    }

    /**
     * Builds one object per dimension that Dimension.getDimensions returns, calling the
     * single-dimension retrieve on each, so includeProperty applies to every entry.
     */
    public static ArrayList<drDimensionAdminObject> retrieve(drContext context) throws MatrixException, Exception {
        ArrayList<drDimensionAdminObject> dimensions = new ArrayList<drDimensionAdminObject>();
        DimensionList dList = Dimension.getDimensions(context.context, true);
        for (Dimension dimension : dList) {
            drDimensionAdminObject drDimension = retrieve(context, dimension);
            dimensions.add(drDimension);
        }
        return dimensions;
    }

    /**
     * Builds an escape add dimension command in which the name is always quoted and escaped. The
     * description is added only when it is non-null and non-empty, and the hidden flag is always
     * stated. For example, name "Mass", description "" and hidden false give escape add dimension
     * "Mass"  !hidden. The returned object is built only after the command succeeds and has no
     * units or symbolic name.
     */
    public static drDimensionAdminObject addDimension(drContext context, String description, boolean hidden, String name) throws drApplicationException {
        drDimensionAdminObject drDimension = null;
        StringBuilder mqlCommand = new StringBuilder();

        mqlCommand.append("escape add dimension \"");
        mqlCommand.append(escape(name));
        mqlCommand.append("\" ");

        if ((description != null) && !description.isEmpty()) {
            mqlCommand.append(" description \"");
            mqlCommand.append(escape(description));
            mqlCommand.append("\" ");
        }
        if (hidden) {
            mqlCommand.append(" hidden ");
        } else {
            mqlCommand.append(" !hidden ");
        }
        try {
            context.getResultFromMQLCommand(mqlCommand.toString());
            drDimension = new drDimensionAdminObject(description, hidden, name);
        } catch (drApplicationException ex) {
            throw new drApplicationException("Unable to add dimension '" + name + "'\nError: " + ex.getMessage(), ex);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to add dimension '" + name + "'\nError: " + ex.getMessage(), ex);
        }

        return drDimension;
    }

    /**
     * Reads description and hidden with one select, then searches every dimension for a matching
     * name to load the stored units into a temporary object. If no name matches, that object has
     * no units. Differences are checked in this order: unit count, each unit by index,
     * description, hidden. Because units are paired by position, the same units in a different
     * order count as modified.
     */
    @Override
    public boolean hasBeenModified(drContext context) throws drApplicationException {
        try {
            String[] selectables = null;
            selectables = new String[]{"description", "hidden"};
            HashMap<String, String> results = drAdminObject.selectMqlCommandWithResults(context, "dimension", this.getName(), selectables, "#SPLIT#");
            String description = results.get("description");
            boolean isHidden = Boolean.parseBoolean(results.get("hidden"));
            drDimensionAdminObject drDimension = new drDimensionAdminObject(description, isHidden, this.getName());

            DimensionList dList = Dimension.getDimensions(context.context, true);

            for (Dimension dimension : dList) {
                String name = dimension.getName();
                if (name.equals(this.getName())) {

                    drUnitAdminObject.retrieve(context, drDimension, dimension);
                    break;
                }
            }
            // compare dimension units
            if (this.getUnits().size() != drDimension.getUnits().size()) {
                return true;
            }

            for (int i = 0; i < drDimension.getUnits().size(); i++) {
                drUnitAdminObject unitInDB = drDimension.getUnit(i);

                if (this.getUnit(i).hasBeenModified(unitInDB)) {
                    return true;
                }

            }

            if (!drDimension.getDescription().equals(this.getDescription())) {
                return true;
            }

            if (isHidden != this.isHidden()) {
                return true;
            }

        } catch (MatrixException ex) {
            throw new drApplicationException("failed to check if dimension " + this.getName() + " has been modified: " + ex.getMessage(), ex);
        } catch (Exception ex) {
            throw new drApplicationException("failed to check if dimension " + this.getName() + " has been modified: " + ex.getMessage(), ex);
        }
        return false;
    }

    @Override
    public String getAdminType() {
        return "dimension";
    }

    // UNITS
    public boolean hasUnit(String unitName) {
        if (this.getUnit(unitName) == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Does nothing for a null unit. Otherwise it runs the remove command and drops the unit from
     * the in-memory list only after the command succeeds, so a failure leaves the list unchanged.
     */
    public void removeDimensionUnit(drContext context, drUnitAdminObject unitAdminObject) throws drApplicationException {
        StringBuilder mqlCommand = new StringBuilder();
        if (unitAdminObject != null)
        {
            removeDimensionUnit(context, unitAdminObject, mqlCommand);

            try {
                context.getResultFromMQLCommand(mqlCommand.toString());
                removeInMemoryUnit(unitAdminObject);
            } catch (drApplicationException e) {
                throw new drApplicationException("Unable to remove unit '" + unitAdminObject.getName() + "' from dimension '" + this.getName() + "'\nError: " + e.getMessage(), e);
            } catch (MatrixException e) {
                throw new drApplicationException("Unable to remove unit '" + unitAdminObject.getName() + "' from dimension '" + this.getName() + "'\nError: " + e.getMessage(), e);
            }

        }
    }

    /**
     * Only appends text and never runs it; it adds no trailing separator, so callers that chain
     * several commands must add ";" themselves.
     */
    public void removeDimensionUnit(drContext context, drUnitAdminObject unitAdminObject, StringBuilder mqlCommand) throws drApplicationException {
        if (unitAdminObject != null)
        {
            mqlCommand.append("escape modify dimension \"");
            mqlCommand.append(escape(this.getName()));
            mqlCommand.append("\" remove unit \"");
            mqlCommand.append(escape(unitAdminObject.getName()));
            mqlCommand.append("\" ");
        }
    }
    /**
     * Changes a unit by removing it and adding it again, and does so only when it differs from the
     * unit of the same name held now. If the add fails, the previously held unit is added back
     * before the exception is rethrown. If the remove fails, its exception ends the method before
     * any add is tried.
     */
    public void modifyDimensionUnit(drContext context, drUnitAdminObject unitAdminObject) throws drApplicationException {
        drUnitAdminObject currentUnitObject = this.getUnit(unitAdminObject.getName());
        // no diff: a modified unit is removed and added again
        if (unitAdminObject.hasBeenModified(currentUnitObject)) {
            this.removeDimensionUnit(context, unitAdminObject);
            try {
                this.addDimensionUnit(context, unitAdminObject);
            } catch (drApplicationException ex) {
                // Put the previous unit back so it is not lost when the new one is rejected.
                if (currentUnitObject != null) {
                    this.addDimensionUnit(context, currentUnitObject);
                }
                throw ex;
            }
        }
    }

    /**
     * Same decision as modifyDimensionUnit, but it only appends remove ...; add ...; to the
     * builder. Nothing is appended when the unit has not changed.
     */
    public void analyzeModifyDimensionUnit(drContext context, drUnitAdminObject unitAdminObject, StringBuilder mqlCommand) throws drApplicationException {
        drUnitAdminObject currentUnitObject = this.getUnit(unitAdminObject.getName());
        // no diff: a modified unit is removed and added again
        if (unitAdminObject.hasBeenModified(currentUnitObject)) {
            this.removeDimensionUnit(context, unitAdminObject, mqlCommand);
            mqlCommand.append(";");
            this.addDimensionUnit(context, unitAdminObject, mqlCommand);
            mqlCommand.append(";");

        }
    }
    /**
     * Runs the add command, then replaces any in-memory unit of the same name with the given
     * object. Nothing runs for a null unit.
     */
    public void addDimensionUnit(drContext context, drUnitAdminObject unitAdminObject) throws drApplicationException {
        StringBuilder mqlCommand = new StringBuilder();
        if (unitAdminObject != null)
        {

            addDimensionUnit(context, unitAdminObject, mqlCommand);
            try {
                context.getResultFromMQLCommand(mqlCommand.toString());
                updateInMemoryUnit(unitAdminObject);
            } catch (drApplicationException e) {
                throw new drApplicationException("Unable to add unit '" + unitAdminObject.getName() + "' from dimension '" + this.getName() + "'\nError: " + e.getMessage(), e);
            } catch (MatrixException e) {
                throw new drApplicationException("Unable to add unit '" + unitAdminObject.getName() + "' from dimension '" + this.getName() + "'\nError: " + e.getMessage(), e);
            }

        }
    }
    /**
     * Label and unit description are appended only when they are non-empty. Multiplier, offset and
     * the default flag are always appended, and multiplier and offset are written from their
     * string form without escaping. For a unit "cm" with an empty label and description, a
     * multiplier printing as 0.01, an offset of 0 and no default flag, this gives escape modify
     * dimension "Length" add unit "cm"  multiplier "0.01"  offset "0"  !default.
     */
    public void addDimensionUnit(drContext context, drUnitAdminObject unitAdminObject, StringBuilder mqlCommand) throws drApplicationException {
        if (unitAdminObject != null)
        {

            mqlCommand.append("escape modify dimension \"");
            mqlCommand.append(escape(this.getName()));
            mqlCommand.append("\" add unit \"");
            mqlCommand.append(escape(unitAdminObject.getName()));
            mqlCommand.append("\" ");
            if ((unitAdminObject.getLabel() != null) && !unitAdminObject.getLabel().isEmpty()) {
                mqlCommand.append(" label \"");
                mqlCommand.append(escape(unitAdminObject.getLabel()));
                mqlCommand.append("\" ");
            }
            if ((unitAdminObject.getDescription() != null) && !unitAdminObject.getDescription().isEmpty()) {
                mqlCommand.append(" unitdescription \"");
                mqlCommand.append(escape(unitAdminObject.getDescription()));
                mqlCommand.append("\" ");
            }
            mqlCommand.append(" multiplier \"");
            mqlCommand.append(unitAdminObject.getMultiplier());
            mqlCommand.append("\" ");
            mqlCommand.append(" offset \"");
            mqlCommand.append(unitAdminObject.getOffset());
            mqlCommand.append("\" ");

            if (unitAdminObject.isDefault()) {
                mqlCommand.append(" default ");
            } else {
                mqlCommand.append(" !default ");
            }


        }
    }


    /**
     * Finds the held instance by name first, so the removed object is the one in the list rather
     * than the argument.
     */
    private void removeInMemoryUnit(drUnitAdminObject unitAdminObject) {
        drUnitAdminObject unit = this.getUnit(unitAdminObject.getName());
        if (unit != null) {
            this.getUnits().remove(unit);
        }

    }

    /**
     * The replacement goes to the end of the list, so a changed unit moves position, which matters
     * for the index-based comparison in hasBeenModified.
     */
    private void updateInMemoryUnit(drUnitAdminObject unitAdminObject) {
        removeInMemoryUnit(unitAdminObject);
        this.getUnits().add(unitAdminObject);

    }

    // BASICS
    public void modifyBasics(drContext context, drDimensionAdminObject dimensionAdminObject) throws drApplicationException {


        // The command runs only when checkModifyBasics reports a change; otherwise nothing is sent
        // and nothing in memory changes.
        boolean modified = false;

        StringBuilder mqlCommand = new StringBuilder();
        modified = checkModifyBasics(mqlCommand, dimensionAdminObject, modified);

        try {
            if (modified) {
                context.getResultFromMQLCommand(mqlCommand.toString());
                updateInMemoryBasics(dimensionAdminObject);
            }

        }

        catch (drApplicationException ex) {
            throw new drApplicationException("Unable to add dimension '" + dimensionAdminObject.getName() + "'\nError: " + ex.getMessage(), ex);
        } catch (MatrixException ex) {
            throw new drApplicationException("Unable to add dimension '" + dimensionAdminObject.getName() + "'\nError: " + ex.getMessage(), ex);
        }
    }

    /**
     * Always appends the escape modify dimension "<name>" prefix, even when nothing differs, so
     * the caller must rely on the return value to decide whether to run the text. The name comes
     * from dimensionAdminObject, not from this. An incoming modified of true is returned as true,
     * so several checks can share one flag.
     */
    public boolean checkModifyBasics(StringBuilder mqlCommand, drDimensionAdminObject dimensionAdminObject, boolean modified) {
        mqlCommand.append("escape modify dimension \"");
        mqlCommand.append(escape(dimensionAdminObject.getName()));
        mqlCommand.append("\" ");

        if (!dimensionAdminObject.getDescription().equals(this.getDescription())) {

            mqlCommand.append(" description \"");
            mqlCommand.append(escape(dimensionAdminObject.getDescription()));
            mqlCommand.append("\" ");
            modified = true;
        }

        if (dimensionAdminObject.isHidden() != this.isHidden()) {
            if (dimensionAdminObject.isHidden()) {

                mqlCommand.append(" hidden ");
            } else {

                mqlCommand.append(" !hidden ");
            }
            modified = true;
        }
        return modified;
    }

    /**
     * Copies only name, description and hidden; the copy has no units, symbolic name or
     * properties.
     */
    public drDimensionAdminObject cloneAdminObject() {

        return new drDimensionAdminObject(this.description, this.hidden, super.getName());
    }

    /**
     * Called only after the modify command has succeeded, so the in-memory basics match the
     * database.
     */
    private void updateInMemoryBasics(drDimensionAdminObject dimensionAdminObject) {
        this.setDescription(dimensionAdminObject.getDescription());
        this.setHidden(dimensionAdminObject.isHidden());

    }
}
