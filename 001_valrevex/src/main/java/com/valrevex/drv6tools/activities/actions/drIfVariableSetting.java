/*
 * Adds to drVariableSetting the ifVariable condition name, Contains or NotContains, that
 * drIfVariableAction reads.
 */
package com.valrevex.drv6tools.activities.actions;

public class drIfVariableSetting extends drVariableSetting {

	private String ifVariable;

	public drIfVariableSetting() {
		super();
	}
	
	public String getIfVariable() {
		return ifVariable;
	}

	public void setIfVariable(String ifVariable) {
		this.ifVariable = ifVariable;
	}	
}
