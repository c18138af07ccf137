/*
 * Loads a formatting element from XML and formats text at render time. The loader reads the
 * formatString and type attributes, appends non-blank text nodes to the text field and loads
 * element children through the worksheet loader. getText joins that text with each child's output
 * and then formats it. "toUpper" and "toLower" change case whatever the type; otherwise the type
 * selects date reformatting, String.format for number and string, or DecimalFormat for decimal.
 * Empty input gives an empty string, and the parse and format failures caught below also give an
 * empty string after being logged.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import matrix.util.DateFormatUtil;
import matrix.util.MatrixException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class drXLReportFormattingElement extends drXLReportElement {

	private String formatString = "";
	private String text = "";
	/**
	 * Defaults to number here, unlike cells; an unknown "type" attribute also ends up as number.
	 */
	private drReportFormattingElementVariableTypeEnum variableType = drReportFormattingElementVariableTypeEnum.number;

	public drXLReportFormattingElement(drXLReportActivity xlReportActivity,
			drXLReportWorkbook xlReportWorkbook) {
		super(xlReportActivity, xlReportWorkbook);
	}

	public static drXLReportElement loadReportElement(
			drXLReportActivity xlReportActivity,
			drXLReportWorkbook xlReportWorkbook, Node elementNode) throws drApplicationException {
		drXLReportFormattingElement xlReportElement = new drXLReportFormattingElement(
				xlReportActivity, xlReportWorkbook);
		xlReportElement = (drXLReportFormattingElement) drXLReportFormattingElement
				.loadReportElement(xlReportActivity, xlReportWorkbook,
						xlReportElement, elementNode);
		return xlReportElement;
	}

	public static drXLReportElement loadReportElement(
			drXLReportActivity xlReportActivity,
			drXLReportWorkbook xlReportWorkbook,
			drXLReportFormattingElement xlReportElement, Node elementNode) throws drApplicationException {
		// The shared loader returns the same instance, so the attributes and text below are set on
		// the caller's object.
		xlReportElement = (drXLReportFormattingElement) drXLReportElement
				.loadReportElement(xlReportActivity, xlReportWorkbook,
						xlReportElement, elementNode);

		if (elementNode.hasAttributes()) {
			NamedNodeMap nodeMap = elementNode.getAttributes();
			for (int i = 0; i < nodeMap.getLength(); i++) {
				Node node = nodeMap.item(i);
				if (node.getNodeName().equalsIgnoreCase("formatString")) {
					xlReportElement.setFormatString(node.getNodeValue());
				} else if (node.getNodeName().equalsIgnoreCase("type")) {
					xlReportElement.setVariableType(node.getNodeValue());
				}
			}
		}

		// The text field is filled from the node's non-blank text, and child elements contribute text.
		if (elementNode.hasChildNodes()) {
			NodeList childNodes = elementNode.getChildNodes();

			// NOTE: Can have text value or additional formatting element
			for (int count = 0; count < childNodes.getLength(); count++) {
				Node childNode = childNodes.item(count);
				// Nested elements are loaded through the worksheet loader, and null results are
				// skipped.
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					drXLReportElement childElement = drXLReportWorksheet
							.loadReportElement(xlReportActivity,
									xlReportWorkbook, childNode);
					if (childElement != null) {
						xlReportElement.getChildElements().add(childElement);
					}
				} else if ((childNode.getNodeType() == Node.TEXT_NODE
						|| childNode.getNodeType() == Node.CDATA_SECTION_NODE)
						&& !childNode.getNodeValue().trim().isEmpty()) {
					// Whitespace-only nodes such as indentation are skipped, and other text and
					// CDATA is appended unchanged. All text lands in one field that getText puts
					// before all child output, so "<f>A<x/>B</f>" yields "AB" followed by the
					// output of x.
					xlReportElement.setText(xlReportElement.getText()
							+ childNode.getNodeValue());
				}
			}
		}

		return xlReportElement;
	}

	public drReportFormattingElementVariableTypeEnum getVariableType() {
		return variableType;
	}

	/**
	 * A type the enum cannot parse is logged and replaced by number.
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

	public String getFormatString() {
		return formatString;
	}

	public void setFormatString(String formatString) {
		this.formatString = formatString;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText(drBusinessObject currentObject,
			drRelationshipObject relationship, drBusinessObject parentObject,
			drBusinessObject sourceObject, drBusinessObject toObject,
			drBusinessObject fromObject) throws drApplicationException {
		String unformattedText = "";
		String formattedText = "";
		Date dateVal = null;
		StringBuilder builder = new StringBuilder();

		// The loaded text comes first, then each child's output in list order; an exception from a
		// child propagates.
		builder.append(this.getText());

		for (drXLReportElement xlReportElement : this.getChildElements()) {
			builder.append(xlReportElement.getText(currentObject, relationship,
					parentObject, sourceObject, toObject, fromObject));
		}

		unformattedText = builder.toString();

		// Empty input returns "" without any formatting.
		if (unformattedText != null && !unformattedText.isEmpty()) {

			// To Upper
			if (this.getFormatString().equalsIgnoreCase("toUpper")) {

				formattedText = unformattedText.toUpperCase();

				// To lower
			} else if (this.getFormatString().equalsIgnoreCase("toLower")) {

				formattedText = unformattedText.toLowerCase();

				// StringFormat
			} else {

				// Format the text according to the variable type
				switch (this.getVariableType()) {
				case date:
					if (unformattedText != null
							&& !unformattedText.isEmpty()) {
						try {
							// The input is parsed with the date format that DateFormatUtil builds
							// from the activity's context, so it must match that format; a parse
							// failure leaves dateVal null and the result "".
							SimpleDateFormat mxDateFormat = DateFormatUtil
									.initDateFormat(this
											.getXlReportActivity()
											.drContext().context);
							dateVal = mxDateFormat.parse(unformattedText);
						} catch (ParseException e) {
							log.debug("Problem parsing date value: "
									+ e.getMessage(), e);
							dateVal = null;
						} catch (MatrixException e) {
							log.debug("Problem parsing date value: "
									+ e.getMessage(), e);
							dateVal = null;
						}

					} else {
						log.debug("No date value found");
					}

					if (dateVal != null) {
						// An empty format string uses SimpleDateFormat's default pattern for the
						// default locale.
						if (!this.getFormatString().isEmpty()) {
							SimpleDateFormat sdf = new SimpleDateFormat(
									this.getFormatString());
							formattedText = sdf.format(dateVal);
						} else {
							SimpleDateFormat sdf = new SimpleDateFormat();
							formattedText = sdf.format(dateVal);
						}
					}

					break;
				// The regular expressions must match the whole format string. "%.2f" therefore
				// takes the floating-point branch, but "Total: %.2f" falls to the last branch,
				// where a String argument for %f makes String.format throw and the result becomes
				// "".
				case number: {
					// For example, "%.2f" applied to "3.14159" gives "3.14".
					if (this.getFormatString().matches(
							"(%[0-9\\.]*[feEgGaG]|%[feEgGaG])")) {

						try {
							double floatValue = Double
									.parseDouble(unformattedText);
							formattedText = String.format(
									this.getFormatString(), floatValue);

						} catch (Exception e) {
							log.error("Failed to parse value "
									+ unformattedText
									+ " to float. "
									+ "Unable to format text using "
									+ this.getFormatString() + ". "
									+ e.getMessage(), e);
							formattedText = "";
						}

						// Integer
					} else if (this.getFormatString().matches(
							"(%[0-9\\.]*[doxX]|%[doxX])")) {

						// Integer.parseInt accepts only whole numbers, so "3.0" with "%d" logs an
						// error and gives "", while "255" with "%x" gives "ff".
						try {
							int intValue = Integer
									.parseInt(unformattedText);
							formattedText = String.format(
									this.getFormatString(), intValue);

						} catch (Exception e) {
							log.error("Failed to parse value "
									+ unformattedText
									+ " to integer. "
									+ "Unable to format text using "
									+ this.getFormatString() + ". "
									+ e.getMessage(), e);
							formattedText = "";
						}

						// No match, just try to format as string
					} else {

						// Any other format string receives the raw text as a String argument, e.g.
						// "%s kg" with "5" gives "5 kg".
						try {
							formattedText = String.format(
									this.getFormatString(), unformattedText);
						} catch (Exception e) {
							log.error("Failed to parse value "
									+ unformattedText + " using "
									+ "format string "
									+ this.getFormatString() + ". "
									+ e.getMessage(), e);
							formattedText = "";
						}
					}
					break;
				}
				case decimal:

					try {

						// DecimalFormat takes a pattern, e.g. "#,##0.00" formats "1234.5" as
						// "1,234.50" with English-style locale symbols; non-numeric text or an
						// invalid pattern is logged at debug level and gives "".
						DecimalFormat numberFormat = new DecimalFormat(
								this.getFormatString());
						double doubleFromTextField = Double
								.parseDouble(unformattedText);
						formattedText = numberFormat
								.format(doubleFromTextField);

					} catch (NumberFormatException nfe) {
						log.debug("Problem occured formatting "
								+ "decimal as current value is "
								+ "not numeric " + unformattedText
								+ ": " + nfe.getMessage(), nfe);
						formattedText = "";

					} catch (Exception e) {
						log.debug("Problem occured formatting "
								+ "decimal " + unformattedText
								+ " using format string "
								+ this.getFormatString() + ": "
								+ e.getMessage(), e);
						formattedText = "";
					}

					break;
				case string:

					try {
						// The format string is applied to the text as a String argument, e.g.
						// "[%s]" with "abc" gives "[abc]".
						formattedText = String.format(this
								.getFormatString(), unformattedText);
					} catch (Exception e) {
						log.error("Failed to parse value "
								+ unformattedText + " using "
								+ "format string "
								+ this.getFormatString() + ". "
								+ e.getMessage(), e);
						formattedText = "";
					}

					break;
				// Any other type value leaves the result "".
				default:
					break;
				}

			}

		}

		return formattedText;

	}

}
