/* Stand-in for the SmartXLS class com.smartxls.WorkBook, written for this project from its callers. */
package com.smartxls;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * A spreadsheet workbook over Apache POI: a blank workbook with one sheet, or a template read from
 * an .xlsx or .xls file. Cells are addressed by A1 references (a sheet name and '$' signs are
 * allowed, e.g. "Sheet1!$B$3"; a range stands for its first cell) on the current sheet, or by
 * 0-based row and column. It saves as .xlsx, .xls or CSV (the current sheet), converting cell values,
 * formulas, number formats, hidden rows and columns, column widths, merged cells and defined names
 * when the template had the other format.
 */
public class WorkBook {

	/** Text forms of dates and times that a typed entry is read as, tried in order. */
	private static final String[] DATE_PATTERNS = {
		"M/d/yyyy h:mm:ss a", "M/d/yyyy h:mm a", "M/d/yyyy H:mm:ss", "M/d/yyyy H:mm", "M/d/yyyy",
		"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
		"d.M.yyyy HH:mm:ss", "d.M.yyyy", "d-MMM-yyyy", "MMM d, yyyy h:mm:ss a", "MMM d, yyyy"
	};

	private Workbook workbook;
	private int currentSheet;
	private int activeRow;
	private int activeCol;
	private boolean calcOnSave;
	private boolean autoRecalc = true;
	private final Map<String, CellStyle> dateStyles = new HashMap<String, CellStyle>();

	public WorkBook() {
		workbook = new XSSFWorkbook();
		workbook.createSheet("Sheet1");
	}

	/** Reads a workbook file, .xlsx or .xls, in place of this one. */
	public void readXLSX(String path) throws Exception {
		byte[] content = Files.readAllBytes(Paths.get(path));
		workbook = WorkbookFactory.create(new ByteArrayInputStream(content));
		currentSheet = workbook.getActiveSheetIndex();
		activeRow = 0;
		activeCol = 0;
		dateStyles.clear();
	}

	public void writeXLSX(String path) throws Exception {
		writeAs(workbook instanceof XSSFWorkbook ? workbook : convert(workbook, new XSSFWorkbook()), path);
	}

	/** Writes the Excel 97-2003 (.xls) format. */
	public void write(String path) throws Exception {
		writeAs(workbook instanceof HSSFWorkbook ? workbook : convert(workbook, new HSSFWorkbook()), path);
	}

	/** Writes the current sheet as comma separated values, each cell as it is shown. */
	public void writeCSV(String path) throws Exception {
		recalculate();
		Sheet sheet = workbook.getSheetAt(currentSheet);
		DataFormatter formatter = new DataFormatter();
		FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
			for (int r = 0; r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				if (row != null) {
					for (int c = 0; c < row.getLastCellNum(); c++) {
						if (c > 0) {
							writer.write(',');
						}
						Cell cell = row.getCell(c);
						String text;
						try {
							text = cell == null ? "" : formatter.formatCellValue(cell, evaluator);
						} catch (RuntimeException ex) {
							text = formatter.formatCellValue(cell);
						}
						writer.write(csvField(text));
					}
				}
				writer.write("\r\n");
			}
		}
	}

	public int getNumSheets() {
		return workbook.getNumberOfSheets();
	}

	public String getSheetName(int index) {
		return workbook.getSheetName(index);
	}

	public void setSheet(int index) {
		if (index < 0 || index >= workbook.getNumberOfSheets()) {
			throw new IllegalArgumentException("No sheet at index " + index);
		}
		currentSheet = index;
	}

	public void setNumber(String reference, double value) {
		Cell cell = cell(reference);
		clearFormula(cell);
		cell.setCellValue(value);
	}

	public void setText(String reference, String text) {
		Cell cell = cell(reference);
		clearFormula(cell);
		cell.setCellValue(text);
	}

	/** Selects a cell (its sheet becomes the current sheet); getActiveRow and getActiveCol give its place. */
	public void setSelection(String reference) {
		CellReference cellReference = reference(reference);
		if (cellReference.getSheetName() != null) {
			currentSheet = sheetIndex(cellReference.getSheetName());
		}
		activeRow = cellReference.getRow();
		activeCol = cellReference.getCol();
	}

	public int getActiveRow() {
		return activeRow;
	}

	public int getActiveCol() {
		return activeCol;
	}

	/**
	 * Enters text into a cell of the current sheet as if typed: "=..." is a formula, a number is a
	 * number, true/false a boolean, a date (or date and time) a date shown with a date format, any
	 * other text is text.
	 */
	public void setEntry(int row, int col, String text) {
		Cell cell = cell(workbook.getSheetAt(currentSheet), row, col);
		if (text == null || text.isEmpty()) {
			cell.setCellType(CellType.BLANK);
			return;
		}
		String trimmed = text.trim();
		if (trimmed.startsWith("=") && trimmed.length() > 1) {
			cell.setCellFormula(trimmed.substring(1));
			return;
		}
		clearFormula(cell);
		if (trimmed.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")) {
			cell.setCellValue(Double.parseDouble(trimmed));
			return;
		}
		if (trimmed.equalsIgnoreCase("true") || trimmed.equalsIgnoreCase("false")) {
			cell.setCellValue(Boolean.parseBoolean(trimmed));
			return;
		}
		Date date = parseDate(trimmed);
		if (date == null) {
			cell.setCellValue(text);
			return;
		}
		cell.setCellValue(date);
		CellStyle style = cell.getCellStyle();
		if (!DateUtil.isADateFormat(style.getDataFormat(), style.getDataFormatString())) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			boolean withTime = calendar.get(Calendar.HOUR_OF_DAY) != 0 || calendar.get(Calendar.MINUTE) != 0 || calendar.get(Calendar.SECOND) != 0;
			cell.setCellStyle(dateStyle(style, withTime ? "m/d/yyyy h:mm:ss" : "m/d/yyyy"));
		}
	}

	/** Formulas are evaluated when the workbook is saved. */
	public void setCalcOnSave(boolean calcOnSave) {
		this.calcOnSave = calcOnSave;
	}

	/** Excel recalculates the formulas when it opens the saved file. */
	public void setAutoRecalc(boolean autoRecalc) {
		this.autoRecalc = autoRecalc;
	}

	/** What a defined name refers to, e.g. "Sheet1!$B$3"; null when the workbook has no such name. */
	public String getDefinedName(String name) {
		Name definedName = workbook.getName(name);
		return definedName == null ? null : definedName.getRefersToFormula();
	}

	/** Hides or shows a row (0-based) of the current sheet. */
	public void setRowHidden(int row, boolean hidden) {
		Sheet sheet = workbook.getSheetAt(currentSheet);
		Row sheetRow = sheet.getRow(row);
		if (sheetRow == null) {
			sheetRow = sheet.createRow(row);
		}
		sheetRow.setZeroHeight(hidden);
	}

	/** Hides or shows a column (0-based) of the current sheet. */
	public void setColHidden(int col, boolean hidden) {
		workbook.getSheetAt(currentSheet).setColumnHidden(col, hidden);
	}

	// ---- inside the stand-in

	private void writeAs(Workbook target, String path) throws IOException {
		if (target == workbook) {
			recalculate();
		} else {
			calculate(target);
		}
		try (OutputStream out = new FileOutputStream(path)) {
			target.write(out);
		}
	}

	private void recalculate() {
		calculate(workbook);
	}

	private void calculate(Workbook target) {
		if (calcOnSave) {
			try {
				target.getCreationHelper().createFormulaEvaluator().evaluateAll();
			} catch (RuntimeException ex) {
				// a formula POI cannot evaluate keeps its cached value; Excel recalculates it
			}
		}
		target.setForceFormulaRecalculation(autoRecalc || calcOnSave);
	}

	private CellReference reference(String reference) {
		String first = reference.trim();
		if (first.startsWith("=")) {
			first = first.substring(1);
		}
		int colon = first.indexOf(':');
		if (colon > 0) {
			first = first.substring(0, colon);
		}
		return new CellReference(first);
	}

	private int sheetIndex(String sheetName) {
		int index = workbook.getSheetIndex(sheetName);
		if (index < 0) {
			throw new IllegalArgumentException("No sheet named " + sheetName);
		}
		return index;
	}

	private Cell cell(String reference) {
		CellReference cellReference = reference(reference);
		Sheet sheet = workbook.getSheetAt(cellReference.getSheetName() == null ? currentSheet : sheetIndex(cellReference.getSheetName()));
		return cell(sheet, cellReference.getRow(), cellReference.getCol());
	}

	private static Cell cell(Sheet sheet, int row, int col) {
		Row sheetRow = sheet.getRow(row);
		if (sheetRow == null) {
			sheetRow = sheet.createRow(row);
		}
		return sheetRow.getCell(col, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
	}

	private static void clearFormula(Cell cell) {
		if (cell.getCellTypeEnum() == CellType.FORMULA) {
			cell.setCellType(CellType.BLANK);
		}
	}

	private static Date parseDate(String text) {
		for (String pattern : DATE_PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(text, position);
			if (date != null && position.getIndex() == text.length()) {
				return date;
			}
		}
		return null;
	}

	private CellStyle dateStyle(CellStyle base, String format) {
		String key = base.getIndex() + "|" + format;
		CellStyle style = dateStyles.get(key);
		if (style == null) {
			style = workbook.createCellStyle();
			style.cloneStyleFrom(base);
			style.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat(format));
			dateStyles.put(key, style);
		}
		return style;
	}

	private static String csvField(String text) {
		if (text.indexOf(',') >= 0 || text.indexOf('"') >= 0 || text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0) {
			return "\"" + text.replace("\"", "\"\"") + "\"";
		}
		return text;
	}

	/** Copies sheets, cells, number formats, row and column settings, merged cells and names into another workbook format. */
	private static Workbook convert(Workbook from, Workbook to) {
		Map<String, CellStyle> styles = new HashMap<String, CellStyle>();
		for (int s = 0; s < from.getNumberOfSheets(); s++) {
			Sheet source = from.getSheetAt(s);
			Sheet target = to.createSheet(source.getSheetName());
			int lastColumn = 0;
			for (Row row : source) {
				Row targetRow = target.createRow(row.getRowNum());
				targetRow.setHeight(row.getHeight());
				targetRow.setZeroHeight(row.getZeroHeight());
				for (Cell cell : row) {
					lastColumn = Math.max(lastColumn, cell.getColumnIndex());
					Cell targetCell = targetRow.createCell(cell.getColumnIndex());
					copyValue(cell, targetCell);
					String format = cell.getCellStyle().getDataFormatString();
					if (format != null && !format.equals("General")) {
						CellStyle style = styles.get(format);
						if (style == null) {
							style = to.createCellStyle();
							style.setDataFormat(to.getCreationHelper().createDataFormat().getFormat(format));
							styles.put(format, style);
						}
						targetCell.setCellStyle(style);
					}
				}
			}
			for (int c = 0; c <= lastColumn; c++) {
				target.setColumnWidth(c, source.getColumnWidth(c));
				target.setColumnHidden(c, source.isColumnHidden(c));
			}
			for (int m = 0; m < source.getNumMergedRegions(); m++) {
				target.addMergedRegion(source.getMergedRegion(m));
			}
		}
		for (int n = 0; n < from.getNumberOfNames(); n++) {
			Name name = from.getNameAt(n);
			try {
				Name copy = to.createName();
				copy.setNameName(name.getNameName());
				if (name.getSheetIndex() >= 0) {
					copy.setSheetIndex(name.getSheetIndex());
				}
				copy.setRefersToFormula(name.getRefersToFormula());
			} catch (RuntimeException ex) {
				// a name the other format cannot hold is left out
			}
		}
		to.setActiveSheet(from.getActiveSheetIndex());
		return to;
	}

	private static void copyValue(Cell from, Cell to) {
		switch (from.getCellTypeEnum()) {
			case STRING:
				to.setCellValue(from.getStringCellValue());
				break;
			case NUMERIC:
				to.setCellValue(from.getNumericCellValue());
				break;
			case BOOLEAN:
				to.setCellValue(from.getBooleanCellValue());
				break;
			case ERROR:
				to.setCellErrorValue(from.getErrorCellValue());
				break;
			case FORMULA:
				try {
					to.setCellFormula(from.getCellFormula());
				} catch (RuntimeException ex) {
					if (from.getCachedFormulaResultTypeEnum() == CellType.NUMERIC) {
						to.setCellValue(from.getNumericCellValue());
					} else if (from.getCachedFormulaResultTypeEnum() == CellType.STRING) {
						to.setCellValue(from.getStringCellValue());
					}
				}
				break;
			default:
				break;
		}
	}
}
