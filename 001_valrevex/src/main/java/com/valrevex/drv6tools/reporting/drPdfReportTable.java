/*
 * Describes a table element of a PDF report: how it is loaded and how it is drawn. Loading runs
 * the shared element loader first, then reads table attributes, then loads each child element
 * through drPdfReportPage.loadReportElement. render builds a PdfTable from the column count,
 * parsed column widths and measurement unit, sets row height and a border pen, and lets each child
 * render into it. It then adds the table at x,y on the first page the page element spans, or on
 * every spanned page when onEveryPage is set.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfException;
import com.gnostice.pdfone.PdfTable;
import com.gnostice.pdfone.graphics.PdfPen;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class drPdfReportTable extends drPdfReportElement {
    private double x;
    private double y;
    private int columns;
    private String columnwidth;
    private double cellheight;
    private String measurementUnit;
    private String text;
    private String borderColour;
    private double borderWidth;
    private boolean onEveryPage = false;

    public drPdfReportTable(
            drPdfReportActivity pdfReportActivity,
            drPdfReportDocument pdfReportDocument) {
        super(pdfReportActivity, pdfReportDocument);
    }

    /**
     * Creates an empty table and runs the full loader on it.
     */
    public static drPdfReportTable loadReportTable(
            drPdfReportActivity pdfReportActivity,
            drPdfReportDocument pdfReportDocument, Node tableNode)
            throws drApplicationException {

        drPdfReportTable pdfReportTable = new drPdfReportTable(
                pdfReportActivity, pdfReportDocument);

        pdfReportTable = loadReportTable(pdfReportActivity, pdfReportDocument,
                pdfReportTable, tableNode);

        return pdfReportTable;
    }

    /**
     * Fills a table the caller already created. The cast below needs loadReportElement to hand
     * back a drPdfReportTable, else it throws ClassCastException.
     */
    public static drPdfReportTable loadReportTable(
            drPdfReportActivity pdfReportActivity,
            drPdfReportDocument pdfReportDocument,
            drPdfReportTable pdfReportTable, Node tableNode)
            throws drApplicationException {

        pdfReportTable = (drPdfReportTable) drPdfReportElement.loadReportElement(
                pdfReportActivity, pdfReportDocument, pdfReportTable,
                tableNode);

        // Attribute names match case-insensitively, and unknown ones are skipped. Numeric ones use
        // parseDouble or parseInt, so bad values raise NumberFormatException. Column widths come
        // from the "columnwidths" attribute.
        if (tableNode.hasAttributes()) {
            NamedNodeMap nodeMap = tableNode.getAttributes();
            for (int i = 0; i < nodeMap.getLength(); i++) {
                Node node = nodeMap.item(i);

                if (node.getNodeName().equalsIgnoreCase("x")) {
                    pdfReportTable.setX(node.getNodeValue());
                } else if (node.getNodeName().equalsIgnoreCase("y")) {
                    pdfReportTable.setY(node.getNodeValue());
                } else if (node.getNodeName().equalsIgnoreCase("columns")) {
                    pdfReportTable.setColumns(node.getNodeValue());
                } else if (node.getNodeName().equalsIgnoreCase("columnwidths")) {
                    pdfReportTable.setColumnwidth(node.getNodeValue());
                } else if (node.getNodeName().equalsIgnoreCase("cellheight")) {
                    pdfReportTable.setCellheight(node.getNodeValue());
                } else if (node.getNodeName().equalsIgnoreCase(
                        "measurementUnit")) {
                    pdfReportTable.setMeasurementUnit(node.getNodeValue());
                } else if (node.getNodeName().equalsIgnoreCase("borderwidth")) {
                    pdfReportTable.setBorderWidth(node.getNodeValue());
                } else if (node.getNodeName().equalsIgnoreCase("bordercolour")) {
                    pdfReportTable.setBorderColour(node.getNodeValue());
                } else if (node.getNodeName().equalsIgnoreCase("onEveryPage")) {
                    pdfReportTable.setOnEveryPage(node.getNodeValue());
                }
            }
        }

        // Only element nodes are loaded, so whitespace text and comments are skipped. Null results
        // are dropped, and document order is kept as render order.
        if (tableNode.hasChildNodes()) {
            NodeList childNodes = tableNode.getChildNodes();
            for (int count = 0; count < childNodes.getLength(); count++) {
                Node childNode = childNodes.item(count);
                if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                    drPdfReportElement childElement = drPdfReportPage.loadReportElement(pdfReportActivity, pdfReportDocument,
                            childNode);

                    if (childElement != null)
                        pdfReportTable.getChildElements().add(childElement);
                }
            }
        }

        return pdfReportTable;
    }

    @Override
    public String getText(drBusinessObject currentObject,
            drRelationshipObject relationship,
            drBusinessObject parentObject,
            drBusinessObject sourceObject,
            drBusinessObject toObject,
            drBusinessObject fromObject)
            throws drApplicationException {

        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isOnEveryPage() {
        return onEveryPage;
    }

    /**
     * parseBoolean gives true only for "true" in any case; any other value, or null, gives false.
     */
    public void setOnEveryPage(String onEveryPage) {
        this.setOnEveryPage(Boolean.parseBoolean(onEveryPage));
    }

    public void setOnEveryPage(boolean onEveryPage) {
        this.onEveryPage = onEveryPage;
    }

    public String getBorderColour() {
        return borderColour;
    }

    public void setBorderColour(String borderColour) {
        this.borderColour = borderColour;
    }

    public double getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(String borderWidth) {
        this.setBorderWidth(Double.parseDouble(borderWidth));
    }

    public void setBorderWidth(double borderWidth) {
        this.borderWidth = borderWidth;
    }

    public double getCellheight() {
        return cellheight;
    }

    public void setCellheight(String cellheight) {
        this.setCellheight(Double.parseDouble(cellheight));
    }

    public void setCellheight(double cellheight) {
        this.cellheight = cellheight;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(String columns) {
        this.setColumns(Integer.parseInt(columns));
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public String getColumnwidth() {
        return columnwidth;
    }

    public void setColumnwidth(String columnwidth) {
        this.columnwidth = columnwidth;
    }

    public String getMeasurementUnit() {
        return measurementUnit;
    }

    public void setMeasurementUnit(String measurementUnit) {
        this.measurementUnit = measurementUnit;
    }

    public double getX() {
        return x;
    }

    public void setX(String x) {
        this.setX(Double.parseDouble(x));
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(String y) {
        this.setY(Double.parseDouble(y));
    }

    public void setY(double y) {
        this.y = y;
    }

    /**
     * Maps the measurement unit string to the library's unit code through drPdfReportActivity.
     */
    public int getPdfUnitOfMeasure() {
        return drPdfReportActivity.getPdfUnitOfMeasure(this.getMeasurementUnit());
    }

    /**
     * Needs at least as many comma-separated widths as columns; extra widths are ignored. For
     * example, columns=3 with "100,50,50,20" gives {100, 50, 50}, while "100,50" throws.
     * Double.parseDouble ignores spaces around each number.
     */
    public double[] getPdfColumnWidths() throws drApplicationException {
        double[] values = new double[this.getColumns()];
        ArrayList<String> stringValues = new ArrayList<>();

        if (this.getColumnwidth() != null && !this.getColumnwidth().isEmpty()) {
            stringValues.addAll(Arrays.asList(this.getColumnwidth().split(",")));
        }

        if (stringValues.size() >= this.getColumns()) {

            for (int i = 0; i < this.getColumns(); i++) {
                String value = stringValues.get(i);
                double valueAsDouble = Double.parseDouble(value);

                values[i] = valueAsDouble;
            }
        } else {
            throw new drApplicationException("Incorrect number of column widths defined");
        }

        return values;
    }

    /**
     * Called by render only when the border width is positive.
     */
    public Color getPdfTableBorderColour() throws drApplicationException {
        return drUsefulFunctions.getSystemColor(this.getBorderColour());
    }

    @Override
    public void render(PdfDocument pdfDocument, drPdfReportPage pdfReportPage,
            drBusinessObject currentObject,
            drRelationshipObject relationship,
            drBusinessObject parentObject,
            drBusinessObject sourceObject,
            drBusinessObject toObject,
            drBusinessObject fromObject)
            throws drApplicationException {
        try {
            PdfTable pdfTable = new PdfTable(this.getColumns(),
                    this.getPdfColumnWidths(), this.getPdfUnitOfMeasure());

            // A zero or negative cell height leaves the PdfTable's own row height and auto-adjust
            // settings untouched.
            if (this.getCellheight() > 0d) {
                pdfTable.setRowHeight(this.getCellheight());
                pdfTable.setAutoAdjRowHeight(true);
            }
            if (this.getBorderWidth() > 0d) {
                PdfPen pdfPen = new PdfPen(this.getPdfTableBorderColour());
                pdfPen.width = this.getBorderWidth();
                pdfTable.setPen(pdfPen);
            } else {
                PdfPen pdfPen = new PdfPen(Color.WHITE);
                pdfPen.width = 0d;
                pdfTable.setPen(pdfPen);
            }

            // Children fill the table before it is placed, so its content is complete when
            // addTable is called.
            render(pdfDocument, pdfTable, pdfReportPage, currentObject, relationship, parentObject, sourceObject, toObject, fromObject);

            if (this.isOnEveryPage()) {
                // The same PdfTable object is added at the same x,y on each page the page element
                // spans.
                for (Integer val : pdfReportPage.getSpansRenderedPages()) {
                    pdfDocument.addTable(pdfTable, this.getX(), this.getY(),
                            val);
                }
            } else {
                // Without onEveryPage, only the first spanned page gets the table, so the list
                // must not be empty or get(0) throws IndexOutOfBoundsException.
                int val = pdfReportPage.getSpansRenderedPages().get(0);
                pdfDocument.addTable(pdfTable, this.getX(), this.getY(), val);
            }
        } catch (IOException ex) {
            throw new drApplicationException("Problem occured create Pdf Table: " + ex.getMessage(), ex);
        } catch (PdfException ex) {
            throw new drApplicationException("Problem occured create Pdf Table: " + ex.getMessage(), ex);
        }
    }

    /**
     * Used when this table is itself a child of another table: its own children render straight
     * into the parent's PdfTable, and its own size, border and position are not used.
     */
    @Override
    public void render(PdfDocument pdfDocument, PdfTable pdfTable,
            drPdfReportPage pdfReportPage,
            drBusinessObject currentObject,
            drRelationshipObject relationship,
            drBusinessObject parentObject,
            drBusinessObject sourceObject,
            drBusinessObject toObject,
            drBusinessObject fromObject) throws drApplicationException {
        for (drPdfReportElement pdfReportElement : this.getChildElements()) {
            pdfReportElement.render(pdfDocument, pdfTable, pdfReportPage,
                    currentObject, relationship, parentObject, sourceObject,
                    toObject, fromObject);
        }
    }
}
