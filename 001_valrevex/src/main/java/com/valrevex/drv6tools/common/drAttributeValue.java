/*
 * Holds one named attribute value and a flag that records whether it changed. setValue sets the
 * flag only when the value really differs, with null handled, and only setUpdated clears it.
 */
package com.valrevex.drv6tools.common;

public class drAttributeValue {

	private String _value = "";
	private boolean _updated = false;
	private String _name = "";

	protected drAttributeValue(String name, String value, boolean updated) {
		this._name = name;
		this._value = value;
		this._updated = updated;
	}

	protected drAttributeValue(String name, String value) {
		this._name = name;
		this._value = value;
		// A value given without a flag counts as new, so it starts marked as updated.
		this._updated = true;
	}

	public String getValue() {
		return this._value;
	}

	public void setValue(String value) {
		// Null to null, or an equal string, leaves the flag as it was. A non-null value replaced
		// by null marks it updated.
		if (this._value == null && value != null) {
			this.setUpdated(true);
		} else if (this._value != null && !this._value.equals(value)) {
			this.setUpdated(true);
		}
		this._value = value;
	}

	public boolean isUpdated() {
		return this._updated;
	}

	public void setUpdated(boolean updated) {
		this._updated = updated;
	}

	public String getName() {
		return this._name;
	}

	public void setName(String name) {
		this._name = name;
	}

	@Override
	public String toString() {
		return this.getName() + ": " + this.getValue();
	}
	
	
}
