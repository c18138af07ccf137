/*
 * Wraps one parsed CSV record, giving cells by header name or position and a label from its record
 * number.
 */
package com.valrevex.drv6tools.activities;

import org.apache.commons.csv.CSVRecord;

public class drLookupValuesRow {

	
	private CSVRecord record;
	
	public drLookupValuesRow(CSVRecord record) {
		super();
		this.record = record;
	}

	protected CSVRecord getRecord() {
		return record;
	}
	

	public String getValue(String name) {
		
		// A name not in the header, or a record too short to reach it, gives an empty string.
		if(getRecord().isSet(name)) {
			return getRecord().get(name);
		} else {
			return "";
		}
		
	}
	
	
	public String getValue(int columnNumber) {
		
		return getRecord().get(columnNumber);
		
	}


	
	
	public long getRowNumber() {
		return getRecord().getRecordNumber();
	}
	
	
	

	public String getRowName() {
		return "Row " + Long.toString(getRowNumber());
	}
	
	
	
	

	
}
