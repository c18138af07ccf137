/*
 * Abstract base of the report element tree: each element keeps the activity and workbook it was
 * loaded for, a list of child elements created on first use, and a logger bound to its concrete
 * class. Subclass loaders first call the static loadReportElement with their new instance and
 * continue filling the instance it returns. Each subclass turns the business objects into text
 * through getText.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.debug.drLogger;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public abstract class drXLReportElement {

	private ArrayList<drXLReportElement> childElements;
	private drXLReportWorkbook xlReportWorkbook;
	private drXLReportActivity xlReportActivity;

	/**
	 * Built from getClass(), so log output is named after the concrete subclass.
	 */
	protected final Logger log = drLogger.getLogger(this.getClass());

	public drXLReportElement(drXLReportActivity xlReportActivity,
			drXLReportWorkbook xlReportWorkbook) {
		this.xlReportWorkbook = xlReportWorkbook;
		this.xlReportActivity = xlReportActivity;
	}

	/**
	 * Returns the instance it was given, so callers can cast the result back to their own
	 * subclass.
	 */
	public static drXLReportElement loadReportElement(
			drXLReportActivity xlReportActivity,
			drXLReportWorkbook xlReportWorkbook,
			drXLReportElement xlReportElement, Node elementNode) {
		if (elementNode.hasAttributes()) {
			NamedNodeMap nodeMap = elementNode.getAttributes();
			for (int i = 0; i < nodeMap.getLength(); i++) {
				nodeMap.item(i);
			}
		}

		return xlReportElement;
	}

	/**
	 * Created on first access as a drXLReportElements, so even after setChildElements(null) the
	 * next call returns an empty list.
	 */
	public ArrayList<drXLReportElement> getChildElements() {
		if (childElements == null)
			childElements = new drXLReportElements();

		return childElements;
	}

	public void setChildElements(ArrayList<drXLReportElement> childElements) {
		this.childElements = childElements;
	}

	public drXLReportWorkbook getXlReportWorkbook() {
		return xlReportWorkbook;
	}

	public void setXlReoprtWorkbook(drXLReportWorkbook xlReportWorkbook) {
		this.xlReportWorkbook = xlReportWorkbook;
	}

	public drXLReportActivity getXlReportActivity() {
		return xlReportActivity;
	}

	public void setXlReportActivity(drXLReportActivity xlReportActivity) {
		this.xlReportActivity = xlReportActivity;
	}

	/**
	 * Goes through the activity, so the activity must be set before this is called.
	 */
	public drContext getDrContext() {
		return this.getXlReportActivity().drContext();
	}

	/**
	 * Containers such as cells call this on each child and join the results; an exception thrown
	 * here stops the text the container is building.
	 */
	abstract public String getText(drBusinessObject currentObject,
			drRelationshipObject relationship, drBusinessObject parentObject,
			drBusinessObject sourceObject, drBusinessObject toObject,
			drBusinessObject fromObject) throws drApplicationException;

}
