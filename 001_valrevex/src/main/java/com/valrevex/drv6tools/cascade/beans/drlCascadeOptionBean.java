package com.valrevex.drv6tools.cascade.beans;

import java.io.Serializable;
import java.util.Objects;

/**
 * One option of a selection list: the text shown to the user and the value kept behind it (the
 * option object id for List options, the fields after the first "|" for SimpleList options, the
 * text itself for free text and dates). Two options are equal when both values are equal, so an
 * option rebuilt from the same text or read back from JSON matches the one already selected.
 */
public class drlCascadeOptionBean implements Serializable {

	private String displayValue;
	private String internalValue;

	/**
	 * Lets the bean be created empty and filled through its setters, as when it is read back from
	 * JSON.
	 */
	public drlCascadeOptionBean() {
	}

	public drlCascadeOptionBean(String displayValue, String internalValue) {
		this.displayValue = displayValue;
		this.internalValue = internalValue;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

	public String getInternalValue() {
		return internalValue;
	}

	public void setInternalValue(String internalValue) {
		this.internalValue = internalValue;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof drlCascadeOptionBean)) {
			return false;
		}
		drlCascadeOptionBean other = (drlCascadeOptionBean) obj;
		// Objects.equals lets two null values match, so two blank options are equal.
		return Objects.equals(displayValue, other.displayValue) && Objects.equals(internalValue, other.internalValue);
	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, so equal options give equal hash codes in sets
		// and maps.
		return Objects.hash(displayValue, internalValue);
	}

	/**
	 * The display value, which is what a combo box or list shows for this option.
	 */
	@Override
	public String toString() {
		return displayValue;
	}

}
