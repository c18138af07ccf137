/*
 * Turns one XML report node into a spreadsheet cell and writes its computed text into an Excel
 * workbook. Loading runs the shared element loader and copies the cell attributes (name, column,
 * row, type and the trim settings). It then takes either the node's element children, loaded
 * through the worksheet loader, or its plain text. At write time getText joins the literal text
 * with each child's text. A cell with a range name writes to the coordinates the workbook gives
 * for that name; any other cell writes at its column and a row, is cut to the Excel length limit
 * and is recorded in the parent values.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.poi.drExcelWorkbook;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class drXLReportCell extends drXLReportElement {

	/**
	 * Row from the "row" attribute; only the writeToExcel overload without a row argument uses it,
	 * while the other overload takes the row from its caller.
	 */
	private int row;
	private String column;
	private String rangeName;
	private boolean trimStart;
	private boolean trimEnd;
	private String trimmedText;
	/**
	 * Length limit for text written by the column and row path; getTrimmedCellValue cuts longer
	 * values, and the named range path writes without this check.
	 */
	private static int MAXIMUM_EXCEL_CELL_LENGTH = 32766;

	private drXLReportElements elements;
	/**
	 * Cells default to string, but a "type" attribute that the enum cannot parse falls back to
	 * number in setVariableType.
	 */
	private drReportFormattingElementVariableTypeEnum variableType = drReportFormattingElementVariableTypeEnum.string;
	/**
	 * Literal text of the node, placed before all child output in getText.
	 */
	private String text = "";

	public drXLReportCell(drXLReportActivity xlReportActivity,
			drXLReportWorkbook xlReportWorkbook) {
		super(xlReportActivity, xlReportWorkbook);
	}

	/**
	 * Creates an empty cell and lets loadReportCell fill it, so the cast back to drXLReportCell
	 * holds.
	 */
	public static drXLReportElement loadReportElement(
			drXLReportActivity xlReportActivity,
			drXLReportWorkbook xlReportWorkbook, Node rectangleNode)
			throws drApplicationException {
		drXLReportCell xlReportCell = new drXLReportCell(xlReportActivity,
				xlReportWorkbook);
		xlReportCell = (drXLReportCell) loadReportCell(xlReportActivity,
				xlReportWorkbook, xlReportCell, rectangleNode);
		return xlReportCell;
	}

	public static drXLReportElement loadReportCell(
			drXLReportActivity xlReportActivity,
			drXLReportWorkbook xlReportWorkbook,
			drXLReportCell xlReportCell, Node rectangleNode) throws drApplicationException {

		// The shared loader returns the same instance it was given, so the cell attributes below
		// are set on the object the caller created.
		xlReportCell = (drXLReportCell) drXLReportElement.loadReportElement(
				xlReportActivity, xlReportWorkbook, xlReportCell,
				rectangleNode);

		if (rectangleNode.hasAttributes()) {
			NamedNodeMap nodeMap = rectangleNode.getAttributes();
			// Attribute names are matched without regard to case and unknown attributes are
			// ignored; the order of attributes does not matter because each one sets a different
			// field.
			for (int i = 0; i < nodeMap.getLength(); i++) {
				Node node = nodeMap.item(i);
				if (node.getNodeName().equalsIgnoreCase("name")) {
					xlReportCell.setRangeName(node.getNodeValue());
				} else if (node.getNodeName().equalsIgnoreCase("column")) {
					xlReportCell.setColumn(node.getNodeValue());
				} else if (node.getNodeName().equalsIgnoreCase("row")) {
					// A row value that is not an integer makes Integer.parseInt throw
					// NumberFormatException, which is unchecked and leaves the loader.
					xlReportCell.setRow(Integer.parseInt(node.getNodeValue()));
				} else if (node.getNodeName().equalsIgnoreCase("type")) {
					// The string overload turns an unknown type into number rather than keeping
					// the string default.
					xlReportCell.setVariableType(node.getNodeValue());
				} else if (node.getNodeName().equalsIgnoreCase("trimStart")) {
					// Boolean.parseBoolean returns true only for "true" in any case; any other
					// value, such as "yes", gives false.
					xlReportCell.setTrimStart(Boolean.parseBoolean(node
							.getNodeValue()));
				} else if (node.getNodeName().equalsIgnoreCase("trimEnd")) {
					xlReportCell.setTrimEnd(Boolean.parseBoolean(node
							.getNodeValue()));
				} else if (node.getNodeName().equalsIgnoreCase("trimmedText")) {
					xlReportCell.setTrimmedText(node.getNodeValue());
				}
			}
		}

		// When the node has element children, only those are loaded, and any mixed text is
		// ignored. Plain text is kept when the node has no element children.
		if (rectangleNode.hasChildNodes()) {
			NodeList childNodes = rectangleNode.getChildNodes();
			boolean hasElementChild = false;

			// NOTE: Can have text value or formatting element
			for (int count = 0; count < childNodes.getLength(); count++) {
				Node childNode = childNodes.item(count);
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					hasElementChild = true;
					// A child that the worksheet loader returns as null is skipped, and the rest
					// keep their document order, which is the order getText joins them in.
					drXLReportElement childElement = drXLReportWorksheet
							.loadReportElement(xlReportActivity,
									xlReportWorkbook, childNode);
					if (childElement != null) {
						xlReportCell.getChildElements().add(childElement);
					}
				}
			}
			if (!hasElementChild) {
				// getTextContent joins all text and CDATA under the node without trimming, so
				// indentation or spaces around the value end up in the cell.
				xlReportCell.setText(rectangleNode.getTextContent());
			}
		} else {
			// This branch runs only when the node has no children. A node whose only child is a
			// text node takes the branch above, where its text is set.
			xlReportCell.setText(rectangleNode.getTextContent());
		}

		return xlReportCell;

	}

	/**
	 * Decides which writeToExcel path runs: a non-empty name selects the named range path,
	 * anything else the column and row path.
	 */
	public boolean hasRangeName() {
		if (this.getRangeName() != null && !this.getRangeName().isEmpty())
			return true;
		else
			return false;
	}

	public String getRangeName() {
		return rangeName;
	}

	public void setRangeName(String rangeName) {
		this.rangeName = rangeName;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public String getColumn() {
		// Storing "" for a missing column keeps buildCoordinates from producing text like "null5".
		if (column == null)
			column = "";

		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public drReportFormattingElementVariableTypeEnum getVariableType() {
		return variableType;
	}

	/**
	 * A failed parse is logged and the type becomes number, overriding the string default this
	 * class starts with.
	 */
	public void setVariableType(String variableType) {
		try {
			setVariableType(drReportFormattingElementVariableTypeEnum
					.fromString(variableType));
		} catch (drApplicationException ex) {
			log.error(ex.getMessage() + " - Setting to default value of number");
			setVariableType(drReportFormattingElementVariableTypeEnum.number);
		}
	}

	public void setVariableType(
			drReportFormattingElementVariableTypeEnum variableType) {
		this.variableType = variableType;
	}

	/**
	 * Created on first access; this list is separate from getChildElements(), which the loader
	 * fills and getText reads.
	 */
	public drXLReportElements getElements() {
		if (elements == null)
			elements = new drXLReportElements();

		return elements;
	}

	public void setElements(drXLReportElements elements) {
		this.elements = elements;
	}

	public String getText() {
		if (text == null)
			text = "";

		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isTrimStart() {
		return trimStart;
	}

	public void setTrimStart(boolean trimStart) {
		this.trimStart = trimStart;
	}

	public boolean isTrimEnd() {
		return trimEnd;
	}

	public void setTrimEnd(boolean trimEnd) {
		this.trimEnd = trimEnd;
	}

	public String getTrimmedText() {
		if (trimmedText == null)
			trimmedText = "";

		return trimmedText;
	}

	public void setTrimmedText(String trimmedText) {
		this.trimmedText = trimmedText;
	}

	/**
	 * Joins the column letters and the row number without checking either, e.g. "C" and 12 give
	 * "C12"; an empty column gives just "12".
	 */
	public String buildCoordinates(String column, int row) {
		return column + Integer.toString(row);
	}

	public void writeToExcel(drExcelWorkbook excelWorkbook,
			drXLReportWorksheet xlReportWorksheet,
			drXLReportRowRepeaterParentValues parentValues,
			drBusinessObject currentObject,
			drRelationshipObject relationship, drBusinessObject parentObject,
			drBusinessObject sourceObject, drBusinessObject toObject,
			drBusinessObject fromObject) throws drApplicationException {

		try {

			// Named range cells skip the working sheet selection, the length trimming and the
			// parent value record that the row path performs.
			if (this.hasRangeName()) {
				String cellValue = this.getText(currentObject, relationship,
						parentObject, sourceObject, toObject, fromObject);

				// Only one leading comma is removed, so ",,A" becomes ",A" and "," becomes "".
				if (cellValue.indexOf(",") == 0)
					cellValue = cellValue.substring(1);

				String cellCoordinates = excelWorkbook
						.getDefinedNameCellCoordinates(this.getRangeName());

				// A name the workbook cannot resolve ends the write with an exception that carries
				// the name and the value.
				if (cellCoordinates != null && !cellCoordinates.isEmpty()) {
					excelWorkbook.setCellValue(cellCoordinates, cellValue,
							this.getVariableType());
				} else {
					throw new drApplicationException("Named range value "
							+ this.getRangeName()
							+ " does not exist in workbook. "
							+ "Unable to set it to " + cellValue);
				}

			} else {
				// Uses the row stored from the "row" attribute, which is 0 when the attribute was
				// absent.
				this.writeToExcel(this.getRow(), excelWorkbook, xlReportWorksheet,
						parentValues, currentObject, relationship, parentObject,
						sourceObject, toObject, fromObject);
			}

		} catch (drApplicationException ex) {
			throw ex;
		}

	}

	/**
	 * The caller chooses the row, so one cell definition can be written to many rows. The value is
	 * computed, stripped of one leading comma, cut to length and written to this cell's column on
	 * the worksheet named by xlReportWorksheet.
	 */
	public void writeToExcel(int currentRow,
			drExcelWorkbook excelWorkbook,
			drXLReportWorksheet xlReportWorksheet,
			drXLReportRowRepeaterParentValues parentValues,
			drBusinessObject currentObject,
			drRelationshipObject relationship, drBusinessObject parentObject,
			drBusinessObject sourceObject, drBusinessObject toObject,
			drBusinessObject fromObject) throws drApplicationException {

		try {

			String cellValue = this.getText(currentObject, relationship,
					parentObject, sourceObject, toObject, fromObject);

			if (cellValue.indexOf(",") == 0)
				cellValue = cellValue.substring(1);

			String worksheetName = xlReportWorksheet.getWorksheetName();

			// The coordinates carry only column and row, so the worksheet is set from its name
			// before the write.
			excelWorkbook.setWorkingSheet(worksheetName);

			String cellCoordinates = this.buildCoordinates(this.getColumn(),
					currentRow);

			// Trimming comes before both the write and the parent value record, so both see the
			// same shortened text.
			cellValue = this.getTrimmedCellValue(cellValue);

			excelWorkbook.setCellValue(cellCoordinates, cellValue,
					this.getVariableType());

			// The column, the final value and the type are recorded in parentValues only after the
			// write has returned.
			parentValues.addParentValue(this.getColumn(), cellValue, this
					.getVariableType());

		} catch (drApplicationException ex) {
			throw ex;
		}

	}

	/**
	 * Joins the literal text first and then each child's text in list order, e.g. text "ID-" and
	 * children giving "42" and "A" give "ID-42A"; an exception from any child stops the join and
	 * propagates.
	 */
	public String getText(drBusinessObject currentObject,
			drRelationshipObject relationship, drBusinessObject parentObject,
			drBusinessObject sourceObject, drBusinessObject toObject,
			drBusinessObject fromObject) throws drApplicationException {

		StringBuilder builder = new StringBuilder();
		builder.append(this.getText());

		for (drXLReportElement xlReportElement : this.getChildElements()) {
			String text = xlReportElement.getText(currentObject, relationship,
					parentObject, sourceObject, toObject, fromObject);
			builder.append(text);
		}

		return builder.toString();
	}

	/**
	 * Returns values up to the limit unchanged. For a longer value, trimmedText takes part of the
	 * limit: with trimmedText "..." (3 characters) and a 40000-character value, trimBy is 32763,
	 * so end trimming keeps the first 32763 characters and appends "...", giving exactly 32766.
	 */
	private String getTrimmedCellValue(String cellValue) {

		if (cellValue != null
				&& cellValue.length() > MAXIMUM_EXCEL_CELL_LENGTH) {

			int trimMessageLength = this.getTrimmedText().length();
			int trimBy = MAXIMUM_EXCEL_CELL_LENGTH - trimMessageLength;

			// Trim from end - default case or trimEnd specified
			if (isTrimEnd() || (!isTrimEnd() && !isTrimStart())) {
				cellValue = cellValue.substring(0, trimBy)
						+ this.getTrimmedText();
			}
			// Trim from start, in which case trimEnd is not true and trimStart is true
			else if (!isTrimEnd() && isTrimStart()) {
				// Start trimming keeps the last trimBy characters; in the example above
				// trimStartIndex is 40000 - 32763 = 7237, and "..." is put in front.
				int trimStartIndex = cellValue.length() - trimBy;
				cellValue = this.getTrimmedText() + cellValue.substring(trimStartIndex);
			}

		}

		return cellValue;

	}

}
