package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import matrix.util.MatrixException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//This element is used how a for loop in programming works. This has a query, loops them all and then that calls the
//child elements and renders each element for each object returned.

//Child elements in the for loop are basically drawn one by one for each object found, for example if we call a table, then that gets added,
//then the next loop of the for loop adds another table end to end of the last table and so on. So its up to the designer creating
//the report define table positions in the XML to decide how the objects will be presented on the page.

//The query returns one line per result, each split by the dump delimiter; the object id (and optionally the rel id and order by values)
//are taken from the configured positions and passed off to the child elements, which are rendered for each result.

public class drPdfReportForLoopElement extends drPdfReportElement {
	private String query = "";
	/**
	 * Defaults to 0, the first field of each result row. A rel id position of -1 means no
	 * relationship is read.
	 */
	private int objectIDPosition;
	private int relIDPosition = -1;
	private String dumpDelimiter = "|";
	private ArrayList<Integer> orderByPositions;

	/**
	 * Holds one query row; the object and relationship are only looked up when getObject or
	 * getRelationship is called.
	 */
	protected class drQueryResult {
		private String objectID;
		private String relID;
		private String orderBy;
		public drQueryResult(String objectID, String relID, String orderBy) {
			this.objectID = objectID;
			this.relID = relID;
			this.orderBy = orderBy;
		}
		public String getObjectID() {
			return objectID;
		}

		public void setObjectID(String objectID) {
			this.objectID = objectID;
		}

		public String getRelID() {
			return relID;
		}

		public void setRelID(String relID) {
			this.relID = relID;
		}

		public String getOrderBy() {
			return orderBy;
		}

		public void setOrderBy(String orderBy) {
			this.orderBy = orderBy;
		}

		public drBusinessObject getObject(drContext drContext) throws drApplicationException {
			if (getObjectID() == null || getObjectID().isEmpty()) {
				return null;
			}
			try {
				drBusinessObject busObj = new drBusinessObject(drContext, getObjectID());
				if (! busObj.getExists()) {
					return null;
				}
				return busObj;
			} catch (MatrixException ex) {
				throw new drApplicationException("Problem occured getting object using object id " + this.getObjectID() + ". error: " + ex.getMessage(), ex);
			}
		}

		public drRelationshipObject getRelationship(drContext drContext) throws drApplicationException {
			if (getRelID() == null || getRelID().isEmpty()) {
				return null;
			}
			try {
				drRelationshipObject relObj = new drRelationshipObject(drContext, relID, drRelationshipObject.drRelationshipDirectionEnum.unknown);
				if (! relObj.getExists()) {
					return null;
				}
				return relObj;
			} catch (MatrixException ex) {
				throw new drApplicationException("Problem occured getting object using relationship id " + this.getRelID() + ". error: " + ex.getMessage(), ex);
			}
		}


		//Custom class to allow Arraylist of Object IDs to be sorted by the order by field
		//rather than the actual value (object IDs).
	}

	protected class drQueryResults extends ArrayList<drQueryResult> {

		public drQueryResults() {
		}

		public void sort() {
			Collections.sort(this, new drQueryResultsByOrder());
		}

		/**
		 * Sorts query results by their order by text instead of by object id.
		 */
		public class drQueryResultsByOrder implements Comparator<drQueryResult> {
			@Override
			public int compare(drQueryResult objIn, drQueryResult objOut) {
				try {
					// Both values are first compared as numbers so that "10" sorts after "9". If
					// either one is not numeric, both are compared as text ignoring case.
					double inNum = Double.parseDouble(objIn.getOrderBy());
					double outNum = Double.parseDouble(objOut.getOrderBy());
					if (inNum == outNum) {
						return 0;
					} else if (inNum > outNum) {
						return 1;
					} else {
						return -1;
					}
				} catch (Exception ignore) {
				}
				return objIn.getOrderBy().compareToIgnoreCase(objOut.getOrderBy());
			}
		}


	}


	public drPdfReportForLoopElement(drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument) {
		super(pdfReportActivity, pdfReportDocument);
	}


	public static drPdfReportElement loadReportElement(drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument, Node elementNode) throws drApplicationException {
		drPdfReportForLoopElement pdfReportElement = new drPdfReportForLoopElement(pdfReportActivity, pdfReportDocument);
		pdfReportElement = (drPdfReportForLoopElement)loadReportElement(pdfReportActivity, pdfReportDocument, pdfReportElement, elementNode);
		return pdfReportElement;
	}

	public static drPdfReportElement loadReportElement(drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument, drPdfReportForLoopElement pdfReportElement, Node elementNode) throws drApplicationException {
		//the base element tags are read first, then the for loop specific attributes and the child elements.
		pdfReportElement = (drPdfReportForLoopElement)drPdfReportElement.loadReportElement(pdfReportActivity, pdfReportDocument, pdfReportElement, elementNode);

		if (elementNode.hasAttributes()) {
			NamedNodeMap nodeMap = elementNode.getAttributes();
			for (int i = 0; i < nodeMap.getLength(); i++) {
				Node node = nodeMap.item(i);
				if (node.getNodeName().equalsIgnoreCase("query")) {
					pdfReportElement.setQuery(node.getNodeValue());
				} else if (node.getNodeName().equalsIgnoreCase("objectidposition")) {
					pdfReportElement.setObjectIDPosition(node.getNodeValue());
				} else if (node.getNodeName().equalsIgnoreCase("relidposition")) {
					pdfReportElement.setRelIDPosition(node.getNodeValue());
				} else if (node.getNodeName().equalsIgnoreCase("dumpdelimiter")) {
					pdfReportElement.setDumpDelimiter(node.getNodeValue());
				} else if (node.getNodeName().equalsIgnoreCase("orderby")) {
					pdfReportElement.setOrderByPositions(node.getNodeValue());
				}
			}
		}

		// Only element nodes become children, so text and comments between tags are skipped.
		// Children are added in document order, which is the order they are rendered for each
		// result.
		if (elementNode.hasChildNodes()) {
			NodeList childNodes = elementNode.getChildNodes();
			for (int count = 0; count < childNodes.getLength(); count++) {
				Node childNode = childNodes.item(count);
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					drPdfReportElement childElement = drPdfReportPage.loadReportElement(pdfReportActivity, pdfReportDocument, childNode);
					if (childElement != null) {
						pdfReportElement.getChildElements().add(childElement);
					}
				}
			}
		}

		return pdfReportElement;
	}

	public ArrayList<Integer> getOrderByPositions() {
		if (orderByPositions == null) {
			orderByPositions = new ArrayList<Integer>();
		}
		return orderByPositions;
	}

	/**
	 * Each position is added to any already stored, so setting this twice keeps both lists. Values
	 * that are not numbers, including ones with spaces around them, throw NumberFormatException
	 * while the XML is loaded.
	 */
	public void setOrderByPositions(String orderByPositions) {
		ArrayList<String> stringValues = new ArrayList<String>();
		if (orderByPositions != null && ! orderByPositions.isEmpty()) {
			stringValues.addAll(Arrays.asList(orderByPositions.split(",")));
		}
		if (! stringValues.isEmpty()) {
			for (int i = 0; i< stringValues.size(); i++) {
				String value = stringValues.get(i);
				int valueAsInt = Integer.parseInt(value);
				getOrderByPositions().add(valueAsInt);
			}
		}
	}

	public boolean hasOrderBy() {
		if ((! getOrderByPositions().isEmpty()) && (getOrderByPositions().size()>0)) {
			return true;
		}
		return false;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getDumpDelimiter() {
		return dumpDelimiter;
	}

	public void setDumpDelimiter(String dumpDelimiter) {
		this.dumpDelimiter = dumpDelimiter;
	}

	public int getObjectIDPosition() {
		return objectIDPosition;
	}

	/**
	 * Throws NumberFormatException when the attribute is not an integer.
	 */
	public void setObjectIDPosition(String objectIDPosition) {
		setObjectIDPosition(Integer.parseInt(objectIDPosition));
	}

	public void setObjectIDPosition(int objectIDPosition) {
		this.objectIDPosition = objectIDPosition;
	}

	public int getRelIDPosition() {
		return relIDPosition;
	}

	public void setRelIDPosition(String relIDPosition) {
		setRelIDPosition(Integer.parseInt(relIDPosition));
	}

	public void setRelIDPosition(int relIDPosition) {
		this.relIDPosition = relIDPosition;
	}

	/**
	 * An empty query gives an empty string rather than null; otherwise placeholders are filled in
	 * from the current object.
	 */
	public String getParsedQuery(drBusinessObject currentObject) throws drApplicationException {
		String parsedQuery = "";
		if (this.getQuery() != null && ! this.getQuery().isEmpty()) {
			parsedQuery = this.getQuery();
			parsedQuery = this.getDrContext().parseText(parsedQuery, currentObject);
		}
		return parsedQuery;
	}

	@Override
	public String getText(drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject,
			drBusinessObject sourceObject, drBusinessObject toObject,
			drBusinessObject fromObject) throws drApplicationException {
		StringBuilder textBuilder = new StringBuilder();
		drRelationshipObject newRelationship;
		drBusinessObject newCurrentObj;

		ArrayList<drQueryResult> results = runQueryAndRetrieveObjectIDs(currentObject);
		//loop over each result and each time get the child elements to render

		for (drQueryResult queryResult : results) {
			// Ids that are empty or point to objects that no longer exist give null, and those
			// results are skipped without rendering anything.
			newCurrentObj = queryResult.getObject(this.getDrContext());
			newRelationship = queryResult.getRelationship(this.getDrContext());
			if (newRelationship != null) {
				//this will change if the relationship contains the to/from object ids in it.
				toObject = newRelationship.getToObject();
				fromObject = newRelationship.getFromObject();
			}
			if (newCurrentObj != null) {
				for (drPdfReportElement pdfReportElement : this.getChildElements()) {
					// The loop's own current object is passed down as the parent of each child.
					String text = pdfReportElement.getText(newCurrentObj, newRelationship, currentObject, sourceObject, toObject, fromObject);
					textBuilder.append(text);
				}
			}
		}
		return textBuilder.toString();
	}

	@Override
	public void render(PdfDocument pdfDocument, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, 	drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {

		drRelationshipObject newRelationship;
		drBusinessObject newCurrentObj;
		boolean oddRow = true; //track if or odd or even row
		ArrayList<drQueryResult> results = runQueryAndRetrieveObjectIDs(currentObject);
		//loop over each result and each time get the child elements to render
		for (drQueryResult queryResult : results) {
			newCurrentObj = queryResult.getObject(this.getDrContext());
			newRelationship = queryResult.getRelationship(this.getDrContext());
			// The to and from objects are only replaced when the result has a relationship;
			// otherwise the values from an earlier result, or the caller's, carry over into later
			// rows.
			if (newRelationship != null) {
				//this will change if the relationship contains the to/from object ids in it.
				toObject = newRelationship.getToObject();
				fromObject = newRelationship.getFromObject();
			}
			// The odd row flag is set before the object check, so a result whose object is missing
			// still uses up a row and the alternation keeps going.
			this.setOddRow(oddRow);
			if (newCurrentObj != null) {
				for (drPdfReportElement pdfReportElement : this.getChildElements()) {
					pdfReportElement.render(pdfDocument, pdfReportPage, newCurrentObj, newRelationship, currentObject, sourceObject, toObject, fromObject);
				}
			}
			oddRow = ! oddRow; //swap each time
		}

	}


	@Override
	public void render(PdfDocument pdfDocument, PdfTable pdfTable, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, 	drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
		drRelationshipObject newRelationship;
		drBusinessObject newCurrentObj;
		boolean oddRow = true; //track if or odd or even row
		ArrayList<drQueryResult> results = runQueryAndRetrieveObjectIDs(currentObject);
		//loop over each result and each time get the child elements to render
		for (drQueryResult queryResult : results) {
			newCurrentObj = queryResult.getObject(this.getDrContext());
			newRelationship = queryResult.getRelationship(this.getDrContext());
			if (newRelationship != null) {
				//this will change if the relationship contains the to/from object ids in it.
				toObject = newRelationship.getToObject();
				fromObject = newRelationship.getFromObject();
			}
			this.setOddRow(oddRow);
			if (newCurrentObj != null) {
				for (drPdfReportElement pdfReportElement : this.getChildElements()) {
					pdfReportElement.render(pdfDocument, pdfTable, pdfReportPage, newCurrentObj, newRelationship, currentObject, sourceObject, toObject, fromObject);
				}
			}
			oddRow = ! oddRow; //swap each time
		}


	}
	protected ArrayList<drQueryResult> runQueryAndRetrieveObjectIDs(drBusinessObject currentObject) throws drApplicationException {
		String parsedQuery = getParsedQuery(currentObject);
		drQueryResults objectIDs = new drQueryResults();
		ArrayList<String> results;
		// Both failure types are wrapped with the parsed query in the message so the failing text
		// appears in the error.
		try {
			results = this.getDrContext().getResultFromMQLCommandAsList(parsedQuery, false);
		} catch (drApplicationException ex) {
			throw new drApplicationException("Failed to run query on for loop element. Query = " + parsedQuery + ". error = " + ex.getMessage(), ex);
		} catch (MatrixException ex) {
			throw new drApplicationException("Failed to run query on for loop element. Query = " + parsedQuery + ". error = " + ex.getMessage(), ex);
		}
		for (String result : results) {
			String objectID = "";
			String relID = "";
			if (result != null && ! result.isEmpty()) {
				// The delimiter is escaped with a backslash because split takes a regular
				// expression, which suits a single character such as the default "|"; a longer
				// delimiter would only have its first character escaped.
				ArrayList<String>  arrayItem = new ArrayList<String>(Arrays.asList(result.split("\\" + getDumpDelimiter())));
				// Rows too short to hold the object id are logged at trace level and dropped. A
				// missing rel id or order by value is logged too, but the row is still kept.
				if (arrayItem.size() > this.getObjectIDPosition()) {
					objectID = arrayItem.get(this.getObjectIDPosition());
					if (getRelIDPosition() >= 0) {
						if (arrayItem.size() > this.getRelIDPosition()) {
							relID = arrayItem.get(this.getRelIDPosition());
						} else {
							log.trace("Result string from query " + parsedQuery + " does not have rel id in position " + this.getRelIDPosition() + " in query result " + result);
						}
					}
					if (this.hasOrderBy()) {
						StringBuilder orderByText = new StringBuilder();
						// Order by values are joined with nothing in between, so positions 2 and 3
						// holding "1" and "5" sort as "15".
						for (Integer position : this.getOrderByPositions()) {
							if (arrayItem.size() > position)  {
								String text = arrayItem.get(position);
								orderByText.append(text);
							} else {
								log.trace("Result string from query " + parsedQuery + " does not have order by attribute value in position " + position + " in query result " + result); 
							}
						}
						objectIDs.add(new drQueryResult(objectID, relID, orderByText.toString()));
					} else {
						objectIDs.add(new drQueryResult(objectID, relID, ""));
					}
				} else {
					log.trace("Result string from query " + parsedQuery + " does not have object id in position " + this.getObjectIDPosition() + " in query result " + result);
				}
			}
		}
		// Rows keep the query's own order unless order by positions were given.
		if (this.hasOrderBy()) {
			objectIDs.sort(); 
		} 
		return objectIDs;
	}

}
