package com.valrevex.drv6tools.common.poi;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.reporting.drReportFormattingElementVariableTypeEnum;
import com.smartxls.WorkBook;

/**
 * Class for Manipulating Excel workbooks as wrapper around smartxls class
 *
 */
public class drExcelWorkbook {
    private WorkBook workbook;

    /**
     * Default constructor
    */
    public drExcelWorkbook() {
        workbook = new WorkBook();
    }

    /**
     * Constructor that takes the filepath of workbook to open 
     * @param filepath the filepath of the workbook to work with 
     */
    public drExcelWorkbook(String filepath) throws drApplicationException {
        // If loading fails the constructor throws, so no instance is left holding an empty
        // workbook.
        openWorkbook(filepath);
    }

    /**
     * Getter for workbook
     * @return the workbook
     * @throws drApplicationException if no workbook is loaded
     */
    protected WorkBook getWorkbook() throws drApplicationException {
        if (workbook == null) {
            throw new drApplicationException("Error no workbook loaded, please load workbook");
        }
        return workbook;
    }

    /**
     * Setter for workbook
     * @param workbook the workbook to set
     */
    protected void setWorkbook(WorkBook workbook) {
        this.workbook = workbook;
    }

    /**
     * Open a workbook at the filepath passed in in
     * @param filepath the filepath of the workbook to open
     */
    public final void openWorkbook(String filepath) throws drApplicationException {

        // The file is read into a fresh workbook and only swapped in after the read succeeds, so a
        // failed open leaves any current workbook untouched.
        WorkBook wb = new WorkBook();
        try {

            wb.readXLSX(filepath);

        } catch (Exception e) {
            // The cause is not chained here, so only the path appears in the error.
            throw new drApplicationException("Unable to load workbook. File path error " + filepath);
        }

        if (wb != null) {
            setWorkbook(wb);
        } else {
            throw new drApplicationException("Unable to load workbook. File path error " + filepath + " workbook is null");
        }

    }

    /**
     * Save the workbook to the filepath passed in in
     * @param filepath the filepath to save the workbook to
     */
    public void saveWorkbook(String filepath) throws drApplicationException {

        try {
            // The format is chosen by extension: ".csv" and ".xls" pick those writers and anything
            // else, including no extension, is written as XLSX.
            String fileExtension = drUsefulFunctions.getFileExtension(filepath);
            fileExtension = fileExtension.toLowerCase();

            if (fileExtension.equalsIgnoreCase(".csv")) {
                getWorkbook().writeCSV(filepath);
            } else if (fileExtension.equalsIgnoreCase(".xls")) {
                getWorkbook().write(filepath);
            } else {
                getWorkbook().writeXLSX(filepath);
            }

        } catch (Exception e) {
            throw new drApplicationException("Error writing to filepath " + filepath + ": " + e.getMessage(), e);
        }
    }

    /**
     * Sets the working sheet to the name passed in in
     * @param name the name of the sheet to set
     * @throws drApplicationException If unable to set working sheet
     */
    public void setWorkingSheet(String name) throws drApplicationException {
        try {
            // Sheet names match ignoring case and the first match wins; if none matches nothing
            // changes and no error is raised.
            for (int i = 0; i < getWorkbook().getNumSheets(); i++) {
                if (getWorkbook().getSheetName(i).equalsIgnoreCase(name)) {
                    getWorkbook().setSheet(i);
                    break;
                }
            }
        } catch (Exception ex) {
            throw new drApplicationException("Unable to set current sheet to " + name + " " + ex.getMessage(), ex);
        }
    }

    /**
     * Sets the working sheet to the index passed in in
     * @param index the index of the sheet to set. The first sheet has an index of 0
     * @throws drApplicationException If unable to set working sheet
     */
    public void setWorkingSheet(int index) throws drApplicationException {
        try {
            getWorkbook().setSheet(index);
        } catch (Exception ex) {
            throw new drApplicationException("Unable to set current sheet to " + index + " " + ex.getMessage(), ex);
        }
    }

    /**
     * Sets the value of the cell at cellCoordinates to cellValue if cellValue is a number otherwise throws exception
     * @param cellCoordinates the coordinates of the cell to set the value of
     * @param cellValue the value of the cell
     * @throws drApplicationException This exclepion will be thrown if cellvalue is not numeric or if there is a problem setting the cell value
     */
    public void setCellValueAsNumber(String cellCoordinates, String cellValue) throws drApplicationException {
        try {
            // Non-numeric text is rejected here before parsing, so callers get a message naming
            // the value rather than a parse error.
            if (!drUsefulFunctions.isNumeric(cellValue)) {
                throw new drApplicationException("Unable to set cell as number " + cellCoordinates + " as value in not numeric " + cellValue);
            } else {
                double cellValueAsNumber = Double.parseDouble(cellValue);
                setCellValueAsNumber(cellCoordinates, cellValueAsNumber);
            }
        } catch (drApplicationException ex) {
            // Rethrown as is so the message above is not wrapped again by the general handler
            // below.
            throw ex;
        } catch (Exception ex) {
            throw new drApplicationException("Unable to set cell " + cellCoordinates + " to " + cellValue + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * Sets the value of the cell at cellCoordinates to cellValue using the variable type
     * @param cellCoordinates the coordinates of the cell to set the value of
     * @param cellValue the value of the cell
     * @param variableType the type of the variable if a number or date then convert the string to that type before setting otherwise set the value as a string
     * @throws drApplicationException This exclepion will be thrown if cellvalue is not numeric or if there is a problem setting the cell value
     */
    public void setCellValue(String cellCoordinates, String cellValue, drReportFormattingElementVariableTypeEnum variableType) throws drApplicationException {

        // Dates go through setEntry and numbers are parsed first; every other type goes to
        // setCellValue, which still stores numeric-looking text as a number.
        switch (variableType) {
            case date:
                setCellValueAsDate(cellCoordinates, cellValue);
                break;
            case decimal:
            case number:
                setCellValueAsNumber(cellCoordinates, cellValue);
                break;
            default:
                setCellValue(cellCoordinates, cellValue);
        }

    }

    /**
     * Sets the value of the cell at cellCoordinates to cellValue
     * @param cellCoordinates the coordinates of the cell to set the value of
     * @param cellValue the value of the cell
     * @throws drApplicationException This exception will be thrown if there is a problem setting the cell value
     */
    public void setCellValueAsNumber(String cellCoordinates, double cellValue) throws drApplicationException {
        try {
            getWorkbook().setNumber(cellCoordinates, cellValue);
        } catch (Exception ex) {
            throw new drApplicationException("Unable to set cell " + cellCoordinates + " to " + cellValue + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * Sets the value of the cell at cellCoordinates to cellValue
     * @param cellCoordinates the coordinates of the cell to set the value of
     * @param cellValue the value of the cell
     * @throws drApplicationException This exclepion will be thrown there is a problem setting the cell value
     */
    public void setCellValueAsDate(String cellCoordinates, String cellValue) throws drApplicationException {

        try {
            // The coordinates are made the current selection to turn them into row and column
            // numbers, so this changes the active cell.
            getWorkbook().setSelection(cellCoordinates);
            int row = getWorkbook().getActiveRow();
            int col = getWorkbook().getActiveCol();
            getWorkbook().setEntry(row, col, cellValue);
        } catch (Exception ex) {
            throw new drApplicationException("Unable to set cell " + cellCoordinates + " to " + cellValue + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * Sets the value of the cell at cellCoordinates to cellValue, as a number if it is numeric otherwise as text
     * @param cellCoordinates the coordinates of the cell to set the value of
     * @param cellValue the string value of the cell 
     * @throws drApplicationException This exclepion will be thrown there is a problem setting the cell value
     */
    public void setCellValue(String cellCoordinates, String cellValue) throws drApplicationException {

        try {

            // Numeric-looking text is stored as a number, so "007" is stored as 7 and loses its
            // leading zeros.
            if (drUsefulFunctions.isNumeric(cellValue)) {
                double cellValueAsNumber = Double.parseDouble(cellValue);
                getWorkbook().setNumber(cellCoordinates, cellValueAsNumber);
            } else {
                getWorkbook().setText(cellCoordinates, cellValue);
            }

        } catch (Exception ex) {
            throw new drApplicationException("Unable to set cell " + cellCoordinates + " to " + cellValue + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * Whether to auto recalculate the workbook 
     * @param autoRecalc boolean whether the workbook should autorecalculate or not
     * @throws drApplicationException  This exception will be thrown if there is a problem setting the autorecalculate
     */
    public void setAutoRecalc(boolean autoRecalc) throws drApplicationException {
        // Both the save-time and the live recalculation switch follow the one flag.
        getWorkbook().setCalcOnSave(autoRecalc);
        getWorkbook().setAutoRecalc(autoRecalc);

    }

    /**
     * Find defined name cell coordinates
     * @param namedRange The named range object to find
     * @return the cell coordinates of the named range
     * @throws drApplicationException if there is a problem running the function eg null namedRange input passed in
     */
    public String getDefinedNameCellCoordinates(String namedRange) throws drApplicationException {

        try {

            String namedRangeDetails = getWorkbook().getDefinedName(namedRange);
            // An empty name definition is reported as null, so callers only need a null check.
            if (namedRangeDetails == null || namedRangeDetails.isEmpty()) {
                return null;
            } else {
                return namedRangeDetails;
            }

        } catch (Exception e) {
            throw new drApplicationException("Problem occured getting Cell Coordinates of " + namedRange + ". Error: " + e.getMessage(), e);
        }
    }

    /**
     * Sets whether row is hidden or not
     * @param rowNumber The row number to (un)hide
     * @param rowHidden Boolean value whether to set the row value hidden or not
     * @throws drApplicationException if there is a problem setting the row hidden
     */
    public void setRowHidden(int rowNumber, boolean rowHidden) throws drApplicationException {

        try {

            getWorkbook().setRowHidden(rowNumber, rowHidden);
        } catch (Exception ex) {
            throw new drApplicationException("Error occured setting row hidden to " + Boolean.toString(rowHidden) + " on row " + Integer.toString(rowNumber), ex);
        }

    }

    /**
     * Sets whether column is hidden or not
     * @param columnNumber The column number to (un)hide
     * @param columnHidden Boolean value whether to set the column hidden or not
     * @throws drApplicationException if there is a problem setting the column hidden
     */
    public void setColumnHidden(int columnNumber, boolean columnHidden) throws drApplicationException {
        try {

            getWorkbook().setColHidden(columnNumber, columnHidden);
        } catch (Exception ex) {
            throw new drApplicationException("Error occured setting column hidden to " + Boolean.toString(columnHidden) + " on column " + Integer.toString(columnNumber), ex);
        }
    }

}
