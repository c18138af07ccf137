package com.valrevex.drv6tools.activities.actions;

/**
 * Setting for drVariableAction: the variable name, the operation (Add, Remove, Clear or Set) and
 * the value, each read from an element of the same name.
 */
public class drVariableSetting extends drBaseActionSetting {

	/**
	 * Each field is null when its element is absent.
	 */
	private String variable;
	/**
	 * Kept as given. Nothing here checks it against Add, Remove, Clear or Set, or checks its case.
	 */
	private String operation;
	private String value;

	public drVariableSetting() {
		super();
	}

	public String getVariable() {
		return variable;
	}

	public void setVariable(String variable) {
		this.variable = variable;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
