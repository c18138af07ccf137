/*
 * Reads and writes single cells of a POI streaming sheet as plain strings. Both read overloads end
 * in the row/column version. Every read or write first fetches the sheet through getSheet, which
 * throws drApplicationException when none is held. Writes reuse or create the row, then create the
 * cell and store the value as text.
 */
package com.valrevex.drv6tools.common.poi;

import com.valrevex.drv6tools.common.drApplicationException;

import org.apache.poi.hssf.util.CellReference;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFSheet;

public class drExcelSheet {
    
    SXSSFSheet sheet;

	protected drExcelSheet( SXSSFSheet sheet ) {
		this.sheet = sheet;
	}
	
    /**
     * Guards every cell access, so constructing with null or calling setSheet(null) makes later
     * reads and writes throw here.
     */
    protected SXSSFSheet getSheet() throws drApplicationException {
        if (sheet == null) {
            throw new drApplicationException("Sheet cannot be null, please load a sheet");
        }
        return sheet;
    }

    protected void setSheet(SXSSFSheet sheet) {
        this.sheet = sheet;
    }
    
    /**
     * CellReference turns text such as "C5" into zero-based row 4 and column 2.
     */
    public String getCellValue(String cellCoordinates) throws drApplicationException {
    	
        CellReference ref = new CellReference(cellCoordinates);
        
        int rowNo = ref.getRow();
        int columnNo = ref.getCol();
        
        return getCellValue(rowNo, columnNo);
    }
         
    public String getCellValue(int rowNo, int columnNo) throws drApplicationException {
    	
    	Sheet sheet= getSheet();
    	Row row = sheet.getRow(rowNo);
    	// A missing row or cell returns "" rather than failing, which is the same result as an
    	// empty string cell.
    	if (row == null){
    		return "";
    	}
    	Cell cell = row.getCell(columnNo);
    	if (cell == null){
    		return "";
    	}
    	
        String value = "";

        // Formulas return their formula text, not the computed result. Numbers use Double text, so
        // 5 reads as "5.0". Blank, error and other types keep "".
        switch (cell.getCellType()) {
            case Cell.CELL_TYPE_FORMULA:
            value = cell.getCellFormula();
            break;
            case Cell.CELL_TYPE_NUMERIC:
            value = Double.toString(cell.getNumericCellValue());
            break;
            case Cell.CELL_TYPE_STRING:
            value = cell.getStringCellValue();
            break;
            case Cell.CELL_TYPE_BOOLEAN:
            value = Boolean.toString(cell.getBooleanCellValue());
            break;
        }
        
        return value;
    }
    
    public void setCellValue(int rowNo, int columnNo, String value) throws drApplicationException {
        SXSSFSheet sheet= getSheet();
        // The row at rowNo is reused when it exists, so each set adds to it rather than
        // replacing it.
        Row row = sheet.getRow(rowNo);
        if (row == null) {
            row = sheet.createRow(rowNo);
        }
        Cell cell = row.createCell(columnNo);
        cell.setCellValue(value);
    }
    
}
