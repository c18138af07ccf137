package com.valrevex.drv6tools.reporting;

/**
 * A value a row repeater wrote into a column of its row, kept so that the rows of nested repeaters
 * can repeat it.
 */
public class drXLReportParentValue {

	private String column;
	private String value;
	private drReportFormattingElementVariableTypeEnum variableType;

	public drXLReportParentValue(String column, String value, drReportFormattingElementVariableTypeEnum variableType) {
		this.column = column;
		this.value = value;
		this.variableType = variableType;
	}

	public String getValue() {
		return value;
	}

	public drReportFormattingElementVariableTypeEnum getVariableType() {
		return variableType;
	}
}
