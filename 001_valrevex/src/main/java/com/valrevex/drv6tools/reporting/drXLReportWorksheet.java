/*
 * Loads one worksheet of an XL report definition from a DOM node and writes it into an Excel
 * workbook. loadWorksheet reads the sheet name and passes every other element child to
 * loadReportElement, which picks a loader class by tag name; the results are kept in elements in
 * document order. writeToExcel later selects the sheet by that name and walks the same list in
 * that order. It hands the business object, relationship and related objects on to row repeaters
 * and cells, and logs any other element at debug level.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.poi.drExcelWorkbook;
import com.valrevex.drv6tools.debug.drLogger;

import org.apache.log4j.Logger;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One sheet of an XL report: the sheet name and the cells, row repeaters, conditions and hidden
 * rows or columns written to it, in layout order, e.g.
 * <pre>
 * &lt;worksheet name="BOM"&gt;
 *   &lt;cell column="B" row="2" type="string"&gt;&lt;value on="object"&gt;Title&lt;/value&gt;&lt;/cell&gt;
 *   &lt;rowRepeater&gt;&lt;startRow&gt;5&lt;/startRow&gt;&lt;query&gt;...&lt;/query&gt;&lt;cells&gt;...&lt;/cells&gt;&lt;/rowRepeater&gt;
 *   &lt;hideColumns&gt;&lt;column&gt;3&lt;/column&gt;&lt;/hideColumns&gt;
 * &lt;/worksheet&gt;
 * </pre>
 */
public class drXLReportWorksheet {

	/**
	 * Stays empty when the definition gives neither a name attribute nor a name child, and
	 * writeToExcel then passes that empty name to setWorkingSheet.
	 */
	private String worksheetName = "";
	/**
	 * Created lazily by getElements, so it stays null until first use; always reach it through
	 * getElements rather than the field.
	 */
	private drXLReportElements elements;

	/**
	 * Logger of the runtime class; the static loadWorksheet has no instance of its own, so it logs
	 * through the worksheet it has just created.
	 */
	protected final Logger log = drLogger.getLogger(this.getClass());

	/**
	 * The sheet name comes from the name attribute (or a name child element); every other child
	 * element is loaded as a report element, and unknown ones are dropped.
	 */
	public static drXLReportWorksheet loadWorksheet(drXLReportActivity xlReportActivity, drXLReportWorkbook xlReportWorkbook, Node worksheetNode) throws drApplicationException {
		drXLReportWorksheet worksheet = new drXLReportWorksheet();

		// Attribute names are compared ignoring case, so "Name" and "NAME" both set the sheet
		// name; if both appear, the later one in the map wins.
		if (worksheetNode.hasAttributes()) {
			NamedNodeMap nodeMap = worksheetNode.getAttributes();
			for (int i = 0; i < nodeMap.getLength(); i++) {
				Node node = nodeMap.item(i);
				if (node.getNodeName().equalsIgnoreCase("name")) {
					worksheet.setWorksheetName(node.getNodeValue());
				}
			}
		}

		NodeList childNodes = worksheetNode.getChildNodes();
		for (int count = 0; count < childNodes.getLength(); count++) {
			Node childNode = childNodes.item(count);
			// Only element nodes count, so whitespace between tags and XML comments are skipped
			// without a log entry.
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				// A name child is read after the attributes, so it overrides a name attribute;
				// with several name children the last one wins.
				if (childNode.getNodeName().equalsIgnoreCase("name")) {
					worksheet.setWorksheetName(childNode.getTextContent());
				} else {
					drXLReportElement element = loadReportElement(xlReportActivity, xlReportWorkbook, childNode);
					// A null result means loadReportElement did not recognise the tag, so a
					// misspelt tag drops that part of the layout with only a debug message.
					if (element != null) {
						worksheet.getElements().add(element);
					} else {
						worksheet.log.debug("Skipping unknown worksheet element " + childNode.getNodeName());
					}
				}
			}
		}

		return worksheet;
	}

	/**
	 * Maps an element's tag name, ignoring case, to the loader for that element type and returns
	 * null for any unrecognised tag.
	 */
	public static drXLReportElement loadReportElement(drXLReportActivity xlReportActivity, drXLReportWorkbook xlReportWorkbook, Node elementNode) throws drApplicationException {
		// Stays null when no branch below matches; loadWorksheet uses that null to skip the node.
		drXLReportElement xlReportElement = null;
		String elementName = elementNode.getNodeName();

		// Tags are compared with equalsIgnoreCase, so "ROWREPEATER" and "rowRepeater" load the
		// same element, and several types accept two spellings, such as mqlSelectable and
		// mql-selectable.
		if (elementName.equalsIgnoreCase("text")) {
			xlReportElement = drXLReportTextElement.loadReportElement(xlReportActivity, xlReportWorkbook, elementNode);
		} else if (elementName.equalsIgnoreCase("value")) {
			xlReportElement = drXLReportValueElement.loadReportElement(xlReportActivity, xlReportWorkbook, elementNode);
		} else if (elementName.equalsIgnoreCase("mqlSelectable") || elementName.equalsIgnoreCase("mql-selectable")) {
			xlReportElement = drXLReportMqlSelectableElement.loadReportElement(xlReportActivity, xlReportWorkbook, elementNode);
		} else if (elementName.equalsIgnoreCase("mqlCommand") || elementName.equalsIgnoreCase("mql-command")) {
			xlReportElement = drXLReportMqlCommandElement.loadReportElement(xlReportActivity, xlReportWorkbook, elementNode);
		} else if (elementName.equalsIgnoreCase("newline")) {
			// The newline, tab and char tags share one loader and differ only in the enum value
			// passed.
			xlReportElement = drXLReportSpecialTextElement.loadReportElement(xlReportActivity, xlReportWorkbook, elementNode, drReportSpecialTextElementTypeEnum.newline);
		} else if (elementName.equalsIgnoreCase("tab")) {
			xlReportElement = drXLReportSpecialTextElement.loadReportElement(xlReportActivity, xlReportWorkbook, elementNode, drReportSpecialTextElementTypeEnum.tab);
		} else if (elementName.equalsIgnoreCase("char")) {
			xlReportElement = drXLReportSpecialTextElement.loadReportElement(xlReportActivity, xlReportWorkbook, elementNode, drReportSpecialTextElementTypeEnum.character);
		} else if (elementName.equalsIgnoreCase("format")) {
			xlReportElement = drXLReportFormattingElement.loadReportElement(xlReportActivity, xlReportWorkbook, elementNode);
		} else if (elementName.equalsIgnoreCase("copyValue") || elementName.equalsIgnoreCase("copyValues")) {
			xlReportElement = drXLReportCopyValuesElement.loadReportElement(xlReportActivity, xlReportWorkbook, elementNode);
		} else if (elementName.equalsIgnoreCase("cell")) {
			xlReportElement = drXLReportCell.loadReportElement(xlReportActivity, xlReportWorkbook, elementNode);
		} else if (elementName.equalsIgnoreCase("if")) {
			xlReportElement = drXLReportIfConditionElement.loadReportElement(xlReportActivity, xlReportWorkbook, elementNode);
		} else if (elementName.equalsIgnoreCase("rowRepeater")) {
			xlReportElement = drXLReportRowRepeater.loadReportElement(xlReportActivity, xlReportWorkbook, elementNode);
		} else if (elementName.equalsIgnoreCase("getObject")) {
			xlReportElement = drXLReportGetObject.loadReportElement(xlReportActivity, xlReportWorkbook, elementNode);
		} else if (elementName.equalsIgnoreCase("hideRows")) {
			// The first flag chooses rows (true) or columns (false), and the second chooses hide
			// (true) or show (false); showColumns therefore passes false, false.
			xlReportElement = drXLReportHideShowRowOrColumn.loadReportElement(xlReportActivity, xlReportWorkbook, elementNode, true, true);
		} else if (elementName.equalsIgnoreCase("showRows")) {
			xlReportElement = drXLReportHideShowRowOrColumn.loadReportElement(xlReportActivity, xlReportWorkbook, elementNode, true, false);
		} else if (elementName.equalsIgnoreCase("hideColumns")) {
			xlReportElement = drXLReportHideShowRowOrColumn.loadReportElement(xlReportActivity, xlReportWorkbook, elementNode, false, true);
		} else if (elementName.equalsIgnoreCase("showColumns")) {
			xlReportElement = drXLReportHideShowRowOrColumn.loadReportElement(xlReportActivity, xlReportWorkbook, elementNode, false, false);
		}

		return xlReportElement;
	}

	public String getWorksheetName() {
		return worksheetName;
	}

	/**
	 * Private, so the name can be set only while the worksheet is loaded.
	 */
	private void setWorksheetName(String worksheetName) {
		this.worksheetName = worksheetName;
	}

	private drXLReportElements getElements() {
		if (elements == null) {
			elements = new drXLReportElements();
		}
		return elements;
	}

	/**
	 * Writes the elements in layout order: row repeaters (also getObject and hide/show elements) from
	 * their start row, cells and conditions at their own row or defined name. Text elements have no
	 * cell of their own here and write nothing.
	 */
	public void writeToExcel(drExcelWorkbook excelWorkbook, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
		// The sheet is selected before any element writes, so every cell written by the loop below
		// goes to this sheet.
		excelWorkbook.setWorkingSheet(getWorksheetName());

		// Iterates in loading order, so the elements are written in the order they appear in the
		// definition.
		for (drXLReportElement element : getElements()) {
			// Row repeaters take the object context directly; a top-level cell gets a new
			// drXLReportRowRepeaterParentValues because it sits outside any repeater.
			if (element instanceof drXLReportRowRepeater) {
				((drXLReportRowRepeater) element).writeToExcel(excelWorkbook, this, currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
			} else if (element instanceof drXLReportCell) {
				((drXLReportCell) element).writeToExcel(excelWorkbook, this, new drXLReportRowRepeaterParentValues(), currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
			} else {
				// Every other element type, including if, getObject and the hide/show elements, is
				// only logged at this level and writes nothing.
				log.debug("Element " + element.getClass().getSimpleName() + " is not inside a cell; nothing written");
			}
		}
	}
}
