package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.poi.drExcelWorkbook;
import com.valrevex.drv6tools.debug.drLogger;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import matrix.util.MatrixException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * An Excel report built from a report layout: a blank workbook or a template file checked out of
 * an ENOVIA object, the query filters its queries use, and the worksheets written into it.
 *
 * Layout, element names matched without regard to case:
 * <pre>
 * &lt;xlReport forceCellCalculationUpdate="true"&gt;
 *   &lt;template&gt;&lt;type&gt;Document&lt;/type&gt;&lt;name&gt;BOM Template&lt;/name&gt;&lt;revision&gt;A&lt;/revision&gt;&lt;file-name&gt;bom.xlsx&lt;/file-name&gt;&lt;/template&gt;
 *   &lt;queryFilters&gt;&lt;queryFilter name="..." filterParameters="..."&gt;...&lt;/queryFilter&gt;&lt;/queryFilters&gt;
 *   &lt;worksheet name="BOM"&gt;...&lt;/worksheet&gt;
 * &lt;/xlReport&gt;
 * </pre>
 * Without a template the report is written into a blank workbook.
 */
public class drXLReportWorkbook {

	private drXLReportActivity xlReportActivity;
	private drExcelWorkbook excelWorkbook;
	private ArrayList<drQueryFilter> queryFilters;
	private ArrayList<drXLReportWorksheet> worksheets;
	private boolean forceCellCalculationUpdate = false;
	private String templateObjectType;
	private String templateObjectName;
	private String templateObjectRevision;
	private String templateObjectFileName;
	private File templateObjectFile;

	protected final Logger log = drLogger.getLogger(this.getClass());

	public drXLReportWorkbook(drXLReportActivity xlReportActivity) {
		this.xlReportActivity = xlReportActivity;
	}

	/**
	 * Reads the layout. Query filters are read before the worksheets, because row repeaters look
	 * their filter up by name while they load.
	 */
	public void loadDocumentLayout(String layoutXml) throws drApplicationException {
		if (layoutXml == null || layoutXml.trim().isEmpty()) {
			throw new drApplicationException("Report layout is empty on " + xlReportActivity.getTNR());
		}

		Document document;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(layoutXml)));
		} catch (Exception ex) {
			throw new drApplicationException("Failed to read report layout XML on " + xlReportActivity.getTNR() + ": " + ex.getMessage(), ex);
		}

		Element root = document.getDocumentElement();
		NamedNodeMap nodeMap = root.getAttributes();
		// Only the text "true" (any case) turns the flag on. Any other value turns it off.
		for (int i = 0; i < nodeMap.getLength(); i++) {
			Node node = nodeMap.item(i);
			if (node.getNodeName().equalsIgnoreCase("forceCellCalculationUpdate")) {
				setForceCellCalculationUpdate(Boolean.parseBoolean(node.getNodeValue().trim()));
			}
		}

		// First pass over the root's children: every queryFilters element, wherever it sits, is
		// loaded before any worksheet.
		NodeList childNodes = root.getChildNodes();
		for (int count = 0; count < childNodes.getLength(); count++) {
			Node childNode = childNodes.item(count);
			if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equalsIgnoreCase("queryFilters")) {
				getQueryFilters().addAll(drQueryFilter.loadQueryFilters(xlReportActivity.drContext(), childNode));
			}
		}

		// Second pass. Elements are handled in document order, so a later template or flag element
		// overrides an earlier one.
		for (int count = 0; count < childNodes.getLength(); count++) {
			Node childNode = childNodes.item(count);
			if (childNode.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			String elementName = childNode.getNodeName();

			if (elementName.equalsIgnoreCase("template")) {
				loadTemplate(childNode);
			} else if (elementName.equalsIgnoreCase("forceCellCalculationUpdate")) {
				// The element form is read after the root attribute, so it wins when both are
				// given.
				setForceCellCalculationUpdate(Boolean.parseBoolean(childNode.getTextContent().trim()));
			} else if (elementName.equalsIgnoreCase("worksheet")) {
				getWorksheets().add(drXLReportWorksheet.loadWorksheet(xlReportActivity, this, childNode));
			} else if (!elementName.equalsIgnoreCase("queryFilters")) {
				log.debug("Skipping unknown report element " + elementName);
			}
		}
	}

	private void loadTemplate(Node templateNode) {
		NodeList subNodes = templateNode.getChildNodes();
		for (int count = 0; count < subNodes.getLength(); count++) {
			Node subNode = subNodes.item(count);
			if (subNode.getNodeType() == Node.ELEMENT_NODE) {
				String subNodeName = subNode.getNodeName();
				if (subNodeName.equalsIgnoreCase("type")) {
					// Values are not trimmed, so blanks around them are kept. A repeated element
					// overwrites the earlier one.
					templateObjectType = subNode.getTextContent();
				} else if (subNodeName.equalsIgnoreCase("name")) {
					templateObjectName = subNode.getTextContent();
				} else if (subNodeName.equalsIgnoreCase("revision")) {
					templateObjectRevision = subNode.getTextContent();
				} else if (subNodeName.equalsIgnoreCase("file-name")) {
					templateObjectFileName = subNode.getTextContent();
				}
			}
		}
	}

	/**
	 * Opens the template (or a blank workbook), creates the query filters in ENOVIA, writes every
	 * worksheet and deletes the filters again, also when writing fails.
	 */
	public void writeToExcel(drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
		// For a template, getTemplateObjectFile checks the file out on first use.
		if (isBlankWorkbook()) {
			excelWorkbook = new drExcelWorkbook();
		} else {
			excelWorkbook = new drExcelWorkbook(getTemplateObjectFile().getPath());
		}

		// Only filters whose create call returned are listed, so the cleanup deletes exactly
		// those. A filter whose create threw is not deleted.
		ArrayList<drQueryFilter> createdFilters = new ArrayList<drQueryFilter>();
		try {
			for (drQueryFilter queryFilter : getQueryFilters()) {
				// Filter parameters take their values from the lookup values (copy values) of the run.
				HashMap<String, String> parameterValues = new HashMap<String, String>();
				// Duplicate parameter names map to the same single entry.
				for (String parameter : queryFilter.getFilterParameters()) {
					parameterValues.put(parameter, xlReportActivity.drContext().getLookupValue(parameter));
				}
				queryFilter.createQueryFilter(parameterValues, currentObject);
				createdFilters.add(queryFilter);
			}

			// Worksheets run after every filter exists, because their queries refer to the
			// filters.
			for (drXLReportWorksheet worksheet : getWorksheets()) {
				worksheet.writeToExcel(excelWorkbook, currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
			}
		} finally {
			for (drQueryFilter queryFilter : createdFilters) {
				// A failed delete is logged, not thrown. The remaining filters are still deleted
				// and an exception from writing is not replaced.
				try {
					queryFilter.deleteQueryFilter();
				} catch (drApplicationException ex) {
					log.error("Problem occured deleting query filter " + queryFilter.getUniqueName(), ex);
				}
			}
		}
	}

	public void saveCompletedSpreadsheet(String filePath) throws drApplicationException {
		// Must follow writeToExcel; before it the workbook is null.
		getExcelWorkbook().saveWorkbook(filePath);
	}

	/**
	 * The workbook being written; null before writeToExcel.
	 */
	public drExcelWorkbook getExcelWorkbook() {
		return excelWorkbook;
	}

	public boolean isForceCellCalculationUpdate() {
		return forceCellCalculationUpdate;
	}

	private void setForceCellCalculationUpdate(boolean forceCellCalculationUpdate) {
		this.forceCellCalculationUpdate = forceCellCalculationUpdate;
	}

	/**
	 * True when the layout names no template file.
	 */
	public boolean isBlankWorkbook() {
		// Only the file name decides. A template type, name or revision without a file name still
		// gives a blank workbook.
		return templateObjectFileName == null || templateObjectFileName.trim().isEmpty();
	}

	/**
	 * The template file, checked out of its ENOVIA object into the temp directory on first use.
	 */
	public File getTemplateObjectFile() throws drApplicationException {
		// Checked out once per workbook and reused afterwards. For a blank workbook this returns
		// null.
		if (templateObjectFile == null && !isBlankWorkbook()) {
			drBusinessObject templateObject;
			try {
				templateObject = new drBusinessObject(xlReportActivity.drContext(), templateObjectType, templateObjectName, templateObjectRevision, "");
			} catch (MatrixException ex) {
				throw new drApplicationException("Failed to get Excel Template Enovia Object: " + ex.getMessage(), ex);
			}

			if (!templateObject.getExists()) {
				throw new drApplicationException("Failed to get Excel Template Enovia Object " + templateObjectType + " " + templateObjectName + " " + templateObjectRevision + ". Business Object does not exist");
			}

			drBusinessObject.drFile fileByName = templateObject.getFiles().getFileByName(templateObjectFileName);
			if (fileByName == null) {
				throw new drApplicationException("Template object " + templateObject.getTNR() + " does not contain file " + templateObjectFileName);
			}

			try {
				templateObjectFile = new File(templateObject.CheckOut(fileByName, xlReportActivity.getTempDirectory(), false));
			} catch (MatrixException ex) {
				throw new drApplicationException("Failed check out file " + templateObjectFileName + " from template object " + templateObject.getTNR() + ": " + ex.getMessage(), ex);
			}
		}

		return templateObjectFile;
	}

	/**
	 * The query filters of the layout; empty when it has none.
	 */
	public ArrayList<drQueryFilter> getQueryFilters() {
		if (queryFilters == null) {
			queryFilters = new ArrayList<drQueryFilter>();
		}
		return queryFilters;
	}

	private ArrayList<drXLReportWorksheet> getWorksheets() {
		if (worksheets == null) {
			worksheets = new ArrayList<drXLReportWorksheet>();
		}
		return worksheets;
	}

	/**
	 * Replaces each query filter name in an MQL query with that filter's unique ENOVIA name.
	 */
	public String parseQueryForFilter(String mqlQuery) throws drApplicationException {
		// A null query is returned as null.
		if (mqlQuery == null) {
			return null;
		}
		// Filters are applied in layout order, so each one sees the query as changed by those
		// before it. Filters with an empty name are skipped.
		for (drQueryFilter queryFilter : getQueryFilters()) {
			if (!queryFilter.getName().isEmpty()) {
				mqlQuery = queryFilter.parseQueryForFilter(mqlQuery);
			}
		}
		return mqlQuery;
	}
}
