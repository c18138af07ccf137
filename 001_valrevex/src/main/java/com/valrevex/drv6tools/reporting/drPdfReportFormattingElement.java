/*
 * Builds a report element from an XML node: its attributes set a format string and a variable
 * type, and its element children (or, if it has none, its own text) supply the raw text. getText
 * joins the stored text with each child's text for the given business objects. It then applies
 * case conversion or a type-specific formatter, and returns an empty string whenever parsing or
 * formatting fails. The document-level render writes that result to the PDF with the inherited
 * font and alignment.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfException;
import com.gnostice.pdfone.PdfTable;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import matrix.util.DateFormatUtil;
import matrix.util.MatrixException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Formatting element class for report elements
 *
 */
public class drPdfReportFormattingElement extends drPdfReportElement {

    /**
     * Empty by default; for the number and string types the value is used as the
     * java.util.Formatter pattern, for date as a SimpleDateFormat pattern and for decimal as a
     * DecimalFormat pattern.
     */
    private String formatString="";
    private String text = "";
    /**
     * Number is the default type, so a node without a type attribute is formatted through the
     * number branch of getText.
     */
    private drReportFormattingElementVariableTypeEnum variableType = drReportFormattingElementVariableTypeEnum.number;

    public drPdfReportFormattingElement(drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument) {
        super(pdfReportActivity, pdfReportDocument);
    }

    /**
     * Creates a fresh instance and hands it to the four-argument overload, which fills it from the
     * node.
     */
    public static drPdfReportFormattingElement loadReportElement(drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument, Node tableNodeCell) throws drApplicationException {
        drPdfReportFormattingElement pdfReportFormatCell = new drPdfReportFormattingElement(pdfReportActivity, pdfReportDocument);

        pdfReportFormatCell = drPdfReportFormattingElement.loadReportElement(pdfReportActivity, pdfReportDocument, pdfReportFormatCell, tableNodeCell);

        return pdfReportFormatCell;
    }

    /**
     * The base loader runs first on the supplied instance to apply the shared element settings;
     * this method then adds the formatting attributes and children to the same object.
     */
    public static drPdfReportFormattingElement loadReportElement(drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument, drPdfReportFormattingElement pdfReportFormatCell, Node tableNodeCell) throws drApplicationException {

        pdfReportFormatCell = (drPdfReportFormattingElement) drPdfReportElement.loadReportElement(pdfReportActivity, pdfReportDocument, pdfReportFormatCell, tableNodeCell);

        if (tableNodeCell.hasAttributes()) {
            NamedNodeMap nodeMap = tableNodeCell.getAttributes();

            // Attribute names match case-insensitively, and any attribute other than formatString
            // or type is not handled in this loop.
            for (int i = 0; i < nodeMap.getLength(); i++) {
                Node node = nodeMap.item(i);

                if (node.getNodeName().equalsIgnoreCase("formatString")) {
                    pdfReportFormatCell.setFormatString(node.getNodeValue());
                } else if (node.getNodeName().equalsIgnoreCase("type")) {
                    // An unrecognised type value does not stop loading; the String overload falls
                    // back to number.
                    pdfReportFormatCell.setVariableType(node.getNodeValue());
                }

            }

        }

        // Only element children count, so whitespace and text nodes between them are ignored; the
        // node's own text is used only when no element child exists.
        boolean hasValidChildNodes = false;
        if (tableNodeCell.hasChildNodes()) {
            NodeList childNodes = tableNodeCell.getChildNodes();

            for (int count = 0; count < childNodes.getLength(); count++) {
                Node childNode = childNodes.item(count);

                if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                    hasValidChildNodes = true;
                    // Each child goes through the page-level loader, so any element type that
                    // loader accepts can be nested; its text is later appended in document order.
                    drPdfReportElement childElement = drPdfReportPage.loadReportElement(pdfReportActivity, pdfReportDocument, childNode);

                    if (childElement != null) {
                        pdfReportFormatCell.getChildElements().add(childElement);
                    }
                }
            }
        }

        if (!hasValidChildNodes) {
            // getTextContent joins all descendant text, for example a node written as
            // <cell>abc</cell> stores "abc".
            pdfReportFormatCell.setText(tableNodeCell.getTextContent());
        }

        return pdfReportFormatCell;
    }

    public drReportFormattingElementVariableTypeEnum getVariableType() {
        return variableType;
    }

    /**
     * Converts through the enum's fromString; a drApplicationException is logged and number is set
     * instead, so the field never holds a failed value.
     */
    public void setVariableType(String variableType) {
        try {
            setVariableType(drReportFormattingElementVariableTypeEnum.fromString(variableType));

        } catch (drApplicationException ex) {
            log.error(ex.getMessage() + " - Setting to default value of number");
            setVariableType(drReportFormattingElementVariableTypeEnum.number);
        }
    }

    public void setVariableType(drReportFormattingElementVariableTypeEnum variableType) {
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

    @Override
    public String getText(drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
        // Result assembly order is stored text first, then each child's getText in list order,
        // then formatting of the joined string.
        String unformattedText = "";

        String formattedText = "";
        Date dateVal = null;

        StringBuilder builder = new StringBuilder();
        builder.append(getText());

        for (drPdfReportElement pdfReportElement : getChildElements()) {
            builder.append(pdfReportElement.getText(currentObject, relationship, parentObject, sourceObject, toObject, fromObject));
        }

        unformattedText = builder.toString();
        
        // An empty joined string skips all formatting and returns "".
        if ((unformattedText != null) && (!unformattedText.isEmpty())) {

            // The toUpper and toLower keywords are compared ignoring case and take priority over
            // the variable type, so they apply to dates and numbers alike.
            if (getFormatString().equalsIgnoreCase("toUpper")) {
                formattedText = unformattedText.toUpperCase();
            } else if (getFormatString().equalsIgnoreCase("toLower")) {
                formattedText = unformattedText.toLowerCase();

            } else {

                switch (getVariableType()) {
                    case date:
                        // we need to parse back to a date object first
                        if ((unformattedText != null) && (!unformattedText.isEmpty())) {
                            try {
                                // The date text is parsed with the date format that DateFormatUtil
                                // builds from the activity's context; a MatrixException or
                                // ParseException leaves dateVal null and the result empty.
                                SimpleDateFormat mxDateFormat = DateFormatUtil.initDateFormat(getPdfReportActivity().drContext().context);
                                dateVal = mxDateFormat.parse(unformattedText);
                            } catch (MatrixException e) {
                                log.debug("Problem parsing date value: " + e.getMessage(), e);
                                dateVal = null;
                            } catch (ParseException e) {
                                log.debug("Problem parsing date value: " + e.getMessage(), e);
                                dateVal = null;
                            }

                        } else {
                            log.debug("No date value found");

                        }

                        if (dateVal == null) {
                            formattedText = "";
                        } else if (!getFormatString().isEmpty()) {
                            SimpleDateFormat sdf = new SimpleDateFormat(getFormatString());
                            formattedText = sdf.format(dateVal);
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat();
                            formattedText = sdf.format(dateVal);
                        }

                        break;

                    case number:

                        // Float-style conversions (f, e, E, g, G, a) are matched first so that the
                        // text is parsed to a double before formatting. Plain String text passed to
                        // %f would raise IllegalFormatConversionException.
                        if (getFormatString().matches("(%[0-9\\.]*[feEgGaG]|%[feEgGaG])")) {
                            try {
                                // Example: format "%.2f" with text "3.14159" parses to 3.14159 and
                                // formats as "3.14"; text "abc" fails to parse and yields "".
                                double floatValue = Double.parseDouble(unformattedText);

                                formattedText = String.format(getFormatString(), floatValue);

                            } catch (Exception e) {
                                log.error("Failed to parse value " + unformattedText + " to float. Unable to format text using " + getFormatString()
                                        + ". " + e.getMessage(), e);
                                formattedText = "";
                            }

                        } else if (getFormatString().matches("(%[0-9\\.]*[doxX]|%[doxX])")) {
                            try {
                                int intValue = Integer.parseInt(unformattedText);

                                formattedText = String.format(getFormatString(), intValue);

                            } catch (Exception e) {
                                log.error("Failed to parse value " + unformattedText + " to integer. Unable to format text using " + getFormatString()
                                        + ". " + e.getMessage(), e);
                                formattedText = "";
                            }

                        } else {

                            try {
                                // Any other pattern, such as "%s" or one with no conversion at
                                // all, receives the raw text as a String argument.
                                formattedText = String.format(getFormatString(), unformattedText);

                            } catch (Exception e) {
                                log.error("Failed to parse value " + unformattedText + " using format string " + getFormatString() + ". " + e.getMessage(),
                                        e);
                                formattedText = "";
                            }

                        }
                        break;
                    case decimal:
                        try {
                            // The format string is a DecimalFormat pattern: "#,##0.00" with text
                            // "1234.5" gives "1,234.50"; non-numeric text raises
                            // NumberFormatException and yields "".
                            DecimalFormat numberFormat = new DecimalFormat(getFormatString());

                            double doubleFromTextField = Double.parseDouble(unformattedText);
                            formattedText = numberFormat.format(doubleFromTextField);
                        } catch (NumberFormatException nfe) {
                            log.debug("Problem occured formatting decimal as current value is not numeric " + unformattedText + ": " + nfe.getMessage(), nfe);
                            formattedText = "";
                        } catch (Exception e) {
                            log.debug("Problem occured formatting decimal " + unformattedText + " using format string " + getFormatString() + ": "
                                    + e.getMessage(), e);
                            formattedText = "";
                        }
                        break;
                    case string:
                        try {
                            // The text is passed as a String, so width and flags apply: "%8s" with
                            // "ab" gives six spaces followed by "ab".
                            formattedText = String.format(getFormatString(), unformattedText);
                        } catch (Exception e) {
                            log.error("Failed to parse value " + unformattedText + " using format string " + getFormatString() + ". " + e.getMessage(), e);
                            formattedText = "";
                        }
                        break;
                      // Any other type value leaves formattedText as "".
                      default:
                        break;
                }
            }

        }
        return formattedText;

    }

    @Override
    public void render(PdfDocument pdfDocument, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship,
                       drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject)
            throws drApplicationException {
        try {

            // Formatting happens at render time, so the business objects passed in decide the text
            // the children produce.
            String text = getText(currentObject, relationship, parentObject, sourceObject, toObject, fromObject);

            pdfDocument.writeText(text, getPdfStyleFont(pdfReportPage), getPdfAlignment());

        } catch (IOException ex) {
            // IOException and PdfException from writeText are both rethrown as
            // drApplicationException with the cause kept.
            throw new drApplicationException("Failed to render text element " + ex.getMessage(), ex);

        } catch (PdfException ex) {
            throw new drApplicationException("Failed to render text element " + ex.getMessage(), ex);
        }

    }

    @Override
    public void render(PdfDocument pdfDocument, PdfTable pdfTable, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship,
                       drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject)
            throws drApplicationException {

    }
}
