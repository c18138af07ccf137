package com.valrevex.drv6tools.common.admin;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;

import java.util.ArrayList;
import java.util.HashMap;

import matrix.db.Dimension;
import matrix.util.MatrixException;

/**
 * A unit of a dimension: its name, label, description, multiplier and offset, and whether it is
 * the dimension's default unit.
 */
public class drUnitAdminObject {

	private String name;
	private String label;
	private String description;
	private String multiplier;
	private String offset;
	private boolean isDefault;

	public drUnitAdminObject(String name, String label, String description, String multiplier, String offset, boolean isDefault) {
		this.name = name;
		this.label = label;
		this.description = description;
		this.multiplier = multiplier;
		this.offset = offset;
		this.isDefault = isDefault;
	}

	/**
	 * Reads the units of the dimension from the database and adds them to it.
	 */
	public static void retrieve(drContext context, drDimensionAdminObject drDimension) throws drApplicationException, MatrixException {
		retrieve(context, drDimension, drDimension.getName());
	}

	/**
	 * Reads the units of the open dimension from the database and adds them to drDimension.
	 */
	public static void retrieve(drContext context, drDimensionAdminObject drDimension, Dimension dimension) throws drApplicationException, MatrixException {
		retrieve(context, drDimension, dimension.getName());
	}

	/**
	 * Both public overloads end here with only the dimension name.
	 */
	private static void retrieve(drContext context, drDimensionAdminObject drDimension, String dimensionName) throws drApplicationException, MatrixException {
		// One MQL call lists the unit names split on "|". Empty entries, such as from an empty
		// dump, are skipped below.
		ArrayList<String> unitNames = context.getResultFromMQLCommandAsList("print dimension \"" + dimensionName + "\" select unit dump |", "\\|", false);
		for (String unitName : unitNames) {
			if (unitName == null || unitName.isEmpty()) {
				continue;
			}
			// Selectables take the form unit[name].field; a unit named mm gives unit[mm].label.
			String unit = "unit[" + unitName + "]";
			String[] selectables = new String[] { unit + ".label", unit + ".description", unit + ".multiplier", unit + ".offset", unit + ".default" };
			// One query per unit fetches all five fields. The results are keyed by the same
			// selectable strings, so lookups reuse the array.
			HashMap<String, String> results = drAdminObject.selectMqlCommandWithResults(context, "dimension", dimensionName, selectables, "#SPLIT#");
			// A missing or non-"true" default value parses as false.
			drDimension.addUnit(new drUnitAdminObject(unitName, results.get(selectables[0]), results.get(selectables[1]),
					results.get(selectables[2]), results.get(selectables[3]), Boolean.parseBoolean(results.get(selectables[4]))));
		}
	}

	public String getName() {
		return this.name;
	}

	public String getLabel() {
		return this.label;
	}

	public String getDescription() {
		return this.description;
	}

	public String getMultiplier() {
		return this.multiplier;
	}

	public String getOffset() {
		return this.offset;
	}

	public boolean isDefault() {
		return this.isDefault;
	}

	/**
	 * True when the other unit is missing or differs in any field.
	 */
	public boolean hasBeenModified(drUnitAdminObject unit) {
		if (unit == null) {
			return true;
		}
		// Every field counts, so a change in the label alone marks the unit as modified.
		return !same(this.name, unit.getName()) || !same(this.label, unit.getLabel()) || !same(this.description, unit.getDescription())
				|| !same(this.multiplier, unit.getMultiplier()) || !same(this.offset, unit.getOffset()) || this.isDefault != unit.isDefault();
	}

	/**
	 * Null and "" count as the same value.
	 */
	private static boolean same(String value, String otherValue) {
		return (value == null ? "" : value).equals(otherValue == null ? "" : otherValue);
	}
}
