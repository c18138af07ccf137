/*
 * Builds a block of spreadsheet rows from a query, one row or one nested block of rows for each
 * result, using settings read from an element of an XML report definition. The two static
 * loadReportElement methods copy child elements and attributes into the fields and attach nested
 * cells, nested repeaters and a row condition. At run time getQueryResults picks one source: a JPO
 * method, a structured temp query or expand (the stream path), or a raw MQL command whose
 * delimited output lines are split by position. Each hit is wrapped in a drQueryResult and the
 * list is sorted when order-by positions are set. writeToExcel then walks the results, passing a
 * row counter through nested repeaters and returning the next free row, while getText walks the
 * same results and joins child element text.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipInfo;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.poi.drExcelWorkbook;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.matrixone.apps.domain.util.MapList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import matrix.db.JPO;
import matrix.util.MatrixException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Subclass of drXLReportCell, so it inherits the activity, workbook, context, logger and child
 * element list that the methods below use through super and getter calls.
 */
public class drXLReportRowRepeater extends drXLReportCell 
{	
	/**
	 * Zero-based index into a split raw query result line where the object id is read; it stays 0
	 * unless the objectidposition attribute is given.
	 */
	private int objectIDPosition;
	private int startRow;
	/**
	 * Zero-based index of the relationship id in a raw result line; the default -1 means no
	 * relationship id column is read.
	 */
	private int relIDPosition = -1;
	/**
	 * Trimmed raw query text; when it is empty after trimming, the loader switches the repeater to
	 * the stream path.
	 */
	private String query;
	/**
	 * In stream mode this selects the branch: "temp", "expand" or "expandRelationship", compared
	 * ignoring case; any other value gives an empty result list.
	 */
	private String queryType;
	private String orderBy;
	/**
	 * Separator between the columns of a raw result line and between values in stream queries;
	 * getDumpDelimiter supplies "|" when it is unset.
	 */
	private String dumpDelimiter;
	private drXLReportCells cells;
	private drXLReportRowRepeaters repeaters;
	/**
	 * In raw mode each entry is a column index given as text; in stream mode each entry is a key
	 * into the returned selectable maps.
	 */
	private ArrayList<String> orderByPositions;
	/**
	 * When true, rows after the first one of a nested block get the parent row's recorded values
	 * written into them again.
	 */
	private boolean repeatParentRowValues = true;
	/**
	 * Optional rowIf condition; without one every result with an existing object produces a row.
	 */
	private drXLReportIfConditionElement rowIfCondtion;
	private boolean retrieveAllBasics = false;
	/**
	 * Direction flags for the expand branch; both default to true, so relationships in either
	 * direction are followed unless an attribute turns one off.
	 */
	private boolean getToCurrentObject = true;
	private boolean getFromCurrentObject = true;
	/**
	 * Patterns for the stream queries; their getters fall back to the wildcard "*" when they are
	 * unset or empty.
	 */
	private String typePattern;
	private String namePattern;
	private String whereCondition;
	private String revisionPattern;
	
	private String relationshipPattern;
	private String relationshipWherePattern;
	private String limit;
	private String filter;
	/**
	 * Expand depth passed to the expand call; "all" in the configuration is stored as -1.
	 */
	private int recurseToLevels = 1;
	/**
	 * Set by the loader when the query text is empty or a typePattern attribute is present, and
	 * never cleared there afterwards.
	 */
	private boolean useStream = false;
	/**
	 * Comma-split lists from the configuration; each entry goes through placeholder substitution
	 * before it is passed to a stream query.
	 */
	private ArrayList<String> attributes;
	private ArrayList<String> mqlSelectables;
	private ArrayList<String> relationshipSelectables;
	private ArrayList<String> relationshipAttributes;
	/**
	 * Kept as text and parsed at query time; a positive value selects the paged temp query, and
	 * the limit is then not passed.
	 */
	private String queryPageSize;
	
	/**
	 * A non-empty program name routes getQueryResults to the JPO source, ahead of both the stream
	 * and the raw query paths.
	 */
	private String jpoProgramName;
	private String jpoMethodName;
	
	
	/**
	 * One query hit: object id, optional relationship id and sort key, plus the selectable map and
	 * relationship info that a stream query can attach, which take priority when objects are
	 * rebuilt.
	 */
	protected class drQueryResult
	{
		private String objectID;
		private String relID;
		private String orderBy;
		private drRelationshipInfo relationshipInfo;
		/**
		 * Selectables returned by a stream query for the object; when non-empty, getObject builds
		 * the business object from it and does not use the object id.
		 */
		private HashMap<String, String> businessObjectResultMap;
		
		/**
		 * The relationship info and the result map start as null and are only filled by the stream
		 * path.
		 */
		public drQueryResult(String objectID, String relID, String orderBy) 
		{
			super();
			this.objectID = objectID;
			this.relID = relID;
			this.orderBy = orderBy;
		}
		
		
		
		public drRelationshipInfo getRelationshipInfo() 
		{
			return relationshipInfo;
		}

		public void setRelationshipInfo(drRelationshipInfo relationshipInfo) 
		{
			this.relationshipInfo = relationshipInfo;
		}

		public HashMap<String, String> getBusinessObjectResultMap() {
			return businessObjectResultMap;
		}

		public void setBusinessObjectResultMap(HashMap<String, String> queryStreamResultMap) 
		{
			this.businessObjectResultMap = queryStreamResultMap;
		}

		public String getObjectID() 
		{
			return objectID;
		}

		public void setObjectID(String objectID) 
		{
			this.objectID = objectID;
		}

		public String getRelID() 
		{
			return relID;
		}

		public void setRelID(String relID) 
		{
			this.relID = relID;
		}

		public String getOrderBy() 
		{
			return orderBy;
		}

		public void setOrderBy(String orderBy) 
		{
			this.orderBy = orderBy;
		}
		
		/**
		 * Tries the result map first and, only when the map is null or empty, the object id;
		 * returns null when neither applies or the built object does not exist.
		 */
		public drBusinessObject getObject(drContext drContext) throws drApplicationException
		{
			// A non-empty map that yields a nonexistent object falls past the else branch to the
			// final null, so the id is not tried in that case.
			if(getBusinessObjectResultMap() != null && !getBusinessObjectResultMap().isEmpty()) 
			{
				drBusinessObject busObj = new drBusinessObject(drContext, getBusinessObjectResultMap());
				if(busObj.getExists()) 
				{
					return busObj;
				}
			}
			else if(getObjectID() != null && !getObjectID().isEmpty())
			{
				try 
				{
					// Lookup by id may raise MatrixException, which is wrapped so callers only
					// handle drApplicationException.
					drBusinessObject busObj = new drBusinessObject(drContext, getObjectID());
					if(!busObj.getExists()) 
					{
						return null;
					}
					return busObj;
				}
				catch(MatrixException ex) 
				{
					throw new drApplicationException("Problem occured getting object using object id " + getObjectID() + ". error: " + ex.getMessage(), ex);
				}
			}
			
			return null;
		}
		
		/**
		 * Unlike getObject, a relationship info that yields no existing relationship falls through
		 * to a lookup by relationship id.
		 */
		public drRelationshipObject getRelationship(drContext drContext) throws drApplicationException
		{
			if(getRelationshipInfo() != null) 
			{
				// The source object set by runQueryStream on the relationship info is what lets
				// the relationship be rebuilt from the info alone.
				drRelationshipObject relObj = new drRelationshipObject(drContext, relationshipInfo.getSourceObject(), relationshipInfo);
				if(relObj.getExists()) 
				{
					return relObj;
				}
			}
			
			if(getRelID() != null && !getRelID().isEmpty()) 
			{
				try 
				{
					// Direction is passed as unknown because a raw result line only carries the
					// id, not which end the current object is on.
					drRelationshipObject relObj = new drRelationshipObject(drContext, getRelID(), drRelationshipObject.drRelationshipDirectionEnum.unknown);
					if(!relObj.getExists()) 
					{
						return null;
					}
					return relObj;
				}
				catch(MatrixException ex) 
				{
					throw new drApplicationException("Problem occured getting object using relationship id " + getRelID() + ". error: " + ex.getMessage(), ex);
				}
			}
			
			return null;
		}
		
	}
	
	/**
	 * ArrayList of results with a sort that picks numeric or text order from the values
	 * themselves.
	 */
	@SuppressWarnings("serial")
	protected class drQueryResults extends ArrayList<drQueryResult> 
	{
		
		public drQueryResults() 
		{
			super();
		}

		/**
		 * Scans every sort key first, then sorts all keys the same way, so one non-number such as
		 * "abc" among "10" and "9" switches the whole list to text order.
		 */
		public void sort() 
		{
			// sort numerically only when every order by value parses as a number
			boolean parseAsNum = true;
			for(drQueryResult queryResult : this) 
			{
				try 
				{
					// The parsed value is discarded; only whether parsing throws matters, and a
					// null key also throws here, which forces text order.
					@SuppressWarnings("unused")
					double checkValue = Double.parseDouble(queryResult.getOrderBy());
				} 
				catch(Exception e) 
				{
					parseAsNum = false;
					break;
				}
			}
			// Collections.sort is stable, so results with equal keys keep the order the query
			// returned them in.
			Collections.sort(this, new drQueryResultsByOrder(parseAsNum));
		}
		
		/**
		 * Ascending comparator; numeric mode orders "9" before "10", while text mode puts "10"
		 * before "9" because it compares character by character.
		 */
		public class drQueryResultsByOrder implements Comparator<drQueryResult>
		{
			private boolean parseAsNumber;
			public drQueryResultsByOrder(boolean parseAsNum) 
			{
				parseAsNumber = parseAsNum;
			}
			
			@Override
			public int compare(drQueryResult objIn, drQueryResult objOut) 		
			{
				// This flag is only true after sort has proved every key parses, so these
				// parseDouble calls do not throw for lists checked that way.
				if(parseAsNumber) 
				{
					double inNum = Double.parseDouble(objIn.getOrderBy());
					double outNum = Double.parseDouble(objOut.getOrderBy());
					if(inNum == outNum) 
					{
						return 0;
					}
					else if(inNum > outNum) 
					{
						return 1;
					}
					else 
					{
						return -1;
					}
				}
				// Case-insensitive, so "abc" and "ABC" compare as equal and stay in query order.
				return objIn.getOrderBy().compareToIgnoreCase(objOut.getOrderBy());
			}
		}
	}
	
	public drXLReportRowRepeater(drXLReportActivity xlReportActivity, drXLReportWorkbook xlReportWorkbook) 
	{
		super(xlReportActivity, xlReportWorkbook);
	}

	
	/**
	 * Factory entry point: creates an empty repeater and fills it through the overload below,
	 * which accepts an existing instance so another element class can reuse the same parsing.
	 */
	public static drXLReportElement loadReportElement( drXLReportActivity xlReportActivity, drXLReportWorkbook xlReportWorkbook, Node elementNode) throws drApplicationException 
	{
		drXLReportRowRepeater xlReportElement = new drXLReportRowRepeater(xlReportActivity, xlReportWorkbook);
		xlReportElement = loadReportElement( xlReportActivity, xlReportWorkbook, xlReportElement, elementNode);
		return xlReportElement;
	}
	
	/**
	 * The base class loads the shared settings first; the child elements are then dispatched by
	 * name onto this repeater's fields and lists.
	 */
	public static drXLReportRowRepeater loadReportElement( drXLReportActivity xlReportActivity, drXLReportWorkbook xlReportWorkbook, drXLReportRowRepeater xlReportElement, Node elementNode)  throws drApplicationException
	{
		xlReportElement = (drXLReportRowRepeater)drXLReportElement.loadReportElement(xlReportActivity, xlReportWorkbook, xlReportElement, elementNode);
		// An element with no children keeps all defaults, which leaves the query empty and stream
		// mode off.
		if(elementNode.hasChildNodes()) 
		{
			NodeList childNodes = elementNode.getChildNodes();
			for(int count = 0; count < childNodes.getLength(); count++) 
			{
				Node childNode = childNodes.item(count);
				if(childNode.getNodeType() == Node.ELEMENT_NODE) 
				{
					// Unlike the other element names, startRow and repeatParentRowValues are
					// matched case-sensitively, and a non-integer startRow throws
					// NumberFormatException out of the loader.
					if(childNode.getNodeName().equals("startRow")) 
					{
						xlReportElement.setStartRow(Integer.parseInt(childNode.getTextContent()));
					}
					else if (childNode.getNodeName().equals("repeatParentRowValues")) 
					{
						xlReportElement.setRepeatParentRowValues(childNode.getTextContent());
					}
					else if(childNode.getNodeName().equalsIgnoreCase("query")) 
					{
						xlReportElement.setQuery(childNode.getTextContent());		
						
						// Runs after setQuery has trimmed the text, so whitespace-only query text
						// also switches to stream mode.
						if(xlReportElement.getQuery() == null || xlReportElement.getQuery().isEmpty()) 
						{
							xlReportElement.setUseStream(true);
						}
						
						// Attributes on the query element carry every stream setting, the raw
						// column positions, the order-by list and the JPO names; unknown attribute
						// names are ignored.
						if(childNode.hasAttributes()) 
						{
							NamedNodeMap nodeMap = childNode.getAttributes();
							for(int i = 0; i < nodeMap.getLength(); i++) 
							{
								Node node = nodeMap.item(i);
								if (node.getNodeName().equalsIgnoreCase("queryType")) 
								{
									xlReportElement.setQueryType(node.getNodeValue());
								}
								else if(node.getNodeName().equalsIgnoreCase("objectidposition")) 
								{
									xlReportElement.setObjectIDPosition(node.getNodeValue());
								}
								else if(node.getNodeName().equalsIgnoreCase("relidposition") || node.getNodeName().equalsIgnoreCase("relationshipidposition")) 
								{
									xlReportElement.setRelIDPosition(node.getNodeValue());
								}
								else if (node.getNodeName().equalsIgnoreCase("dumpdelimiter")) 
								{
									xlReportElement.setDumpDelimiter(node.getNodeValue());
								}
								else if (node.getNodeName().equalsIgnoreCase("orderby")) 
								{
									xlReportElement.setOrderByPositions(node.getNodeValue());
								}
								else if (node.getNodeName().equalsIgnoreCase("retrieveAllBasics")) 
								{
									// Boolean.parseBoolean gives true only for "true" in any case,
									// so any other text turns the flag off.
									xlReportElement.setRetrieveAllBasics(Boolean.parseBoolean(node.getNodeValue()));
								}
								else if (node.getNodeName().equalsIgnoreCase("typePattern")) 
								{
									xlReportElement.setTypePattern(node.getNodeValue());
									// A type pattern forces stream mode even when raw query text
									// is also present.
									xlReportElement.setUseStream(true);
								}
								else if(node.getNodeName().equalsIgnoreCase("revisionPattern"))
								{
									xlReportElement.setRevisionPattern(node.getNodeValue());
								}
								else if(node.getNodeName().equalsIgnoreCase("namePattern"))
								{
									xlReportElement.setNamePattern(node.getNodeValue());
								}
								else if(node.getNodeName().equalsIgnoreCase("wherePattern") || node.getNodeName().equalsIgnoreCase("whereCondition"))
								{
									xlReportElement.setWhereCondition(node.getNodeValue());
								}
								else if(node.getNodeName().equalsIgnoreCase("attributes"))
								{
									// Values are split on commas without trimming, so "a, b"
									// yields "a" and " b".
									ArrayList<String> attributes = xlReportElement.putStringIntoList(node.getNodeValue(), ",");
									xlReportElement.setAttributes(attributes);
								}
								else if(node.getNodeName().equalsIgnoreCase("mqlSelectables"))
								{
									ArrayList<String> mqlSelectables = xlReportElement.putStringIntoList(node.getNodeValue(), ",");
									xlReportElement.setMqlSelectables(mqlSelectables);
								}
								else if(node.getNodeName().equalsIgnoreCase("relationshipSelectables"))
								{
									ArrayList<String> relSelectables = xlReportElement.putStringIntoList(node.getNodeValue(), ",");
									xlReportElement.setRelationshipSelectables(relSelectables);
								}
								else if(node.getNodeName().equalsIgnoreCase("relationshipAttributes"))
								{
									ArrayList<String> relAttributes = xlReportElement.putStringIntoList(node.getNodeValue(), ",");
									xlReportElement.setRelationshipAttributes(relAttributes);
								}
								else if(node.getNodeName().equalsIgnoreCase("getToCurrentObject") || node.getNodeName().equalsIgnoreCase("to"))
								{
									xlReportElement.setGetToCurrentObject(Boolean.parseBoolean(node.getNodeValue()));
								}
								else if(node.getNodeName().equalsIgnoreCase("getFromCurrentObject") ||node.getNodeName().equalsIgnoreCase("from"))
								{
									xlReportElement.setGetFromCurrentObject(Boolean.parseBoolean(node.getNodeValue()));
								}
								else if(node.getNodeName().equalsIgnoreCase("relationshipWherePattern") || node.getNodeName().equalsIgnoreCase("relationshipWhereCondition"))
								{
									xlReportElement.setRelationshipWherePattern(node.getNodeValue());
								}
								else if(node.getNodeName().equalsIgnoreCase("relationshipPattern"))
								{
									xlReportElement.setRelationshipPattern(node.getNodeValue());
								}
								else if(node.getNodeName().equalsIgnoreCase("limit"))
								{
									xlReportElement.setLimit(node.getNodeValue());
								}
								else if(node.getNodeName().equalsIgnoreCase("queryPageSize"))
								{
									xlReportElement.setQueryPageSize(node.getNodeValue());
								}
								else if(node.getNodeName().equalsIgnoreCase("recurseTo"))
								{
									xlReportElement.setRecurseToLevels(node.getNodeValue());
								}
								else if(node.getNodeName().equalsIgnoreCase("filter"))
								{
									xlReportElement.setFilter(node.getNodeValue());
								}
								else if(node.getNodeName().equalsIgnoreCase("jpoProgram"))
								{
									xlReportElement.setJpoProgramName(node.getNodeValue());
								}
								else if(node.getNodeName().equalsIgnoreCase("jpoMethod"))
								{
									xlReportElement.setJpoMethodName(node.getNodeValue());
								}
							}
						}
					}
					else if(childNode.getNodeName().equalsIgnoreCase("subRepeaters") || childNode.getNodeName().equalsIgnoreCase("rowRepeaters")) 
					{
						if(childNode.hasChildNodes()) 
						{
							NodeList subNodes = childNode.getChildNodes();
							for(int subCount = 0; subCount < subNodes.getLength(); subCount++) 
							{
								Node subNode = subNodes.item(subCount);
								if(subNode.getNodeType() == Node.ELEMENT_NODE) 
								{
									// Recursive call into the factory, so nested repeaters may
									// hold their own nested repeaters to any depth.
									drXLReportRowRepeater xlSubRepeaterReportElement = (drXLReportRowRepeater)loadReportElement(xlReportActivity, xlReportWorkbook, subNode);
									if(xlReportElement != null && xlSubRepeaterReportElement != null) 
									{
										xlReportElement.getRepeaters().add(xlSubRepeaterReportElement);
									}
								}
							}
						}
						
					}
					else if(childNode.getNodeName().equalsIgnoreCase("getObject")) 
					{
						// A getObject element is loaded by its own class and then stored with the
						// nested repeaters.
						drXLReportRowRepeater xlSubRepeaterReportElement = (drXLReportRowRepeater)drXLReportGetObject.loadReportElement(xlReportActivity, xlReportWorkbook, childNode);
						if(xlReportElement != null && xlSubRepeaterReportElement != null) 
						{
							xlReportElement.getRepeaters().add(xlSubRepeaterReportElement);
						}
					}
					else if(childNode.getNodeName().equalsIgnoreCase("cells")) 
					{
						if(childNode.hasChildNodes()) 
						{
							NodeList subNodes = childNode.getChildNodes();
							for(int subCount = 0; subCount < subNodes.getLength(); subCount++) 
							{
								Node subNode = subNodes.item(subCount);
								if(subNode.getNodeType() == Node.ELEMENT_NODE) 
								{
									// Children are loaded through the worksheet dispatcher and
									// cast to a cell, so each child must load as a drXLReportCell
									// or the cast throws ClassCastException.
									drXLReportCell xlCellReportElement = (drXLReportCell)drXLReportWorksheet.loadReportElement(xlReportActivity, xlReportWorkbook, subNode);
									if(xlReportElement != null && xlCellReportElement != null) 
									{
										xlReportElement.getCells().add(xlCellReportElement);
									}
								}
							}
						}
						
					}
					else if(childNode.getNodeName().equalsIgnoreCase("rowIf"))
					{
						// Only one row condition is kept; a later rowIf element replaces an
						// earlier one.
						drXLReportIfConditionElement ifCondtionElementObj = 
								(drXLReportIfConditionElement)drXLReportIfConditionElement.loadReportElement(xlReportActivity, xlReportWorkbook, childNode);
						
						xlReportElement.setRowIfCondtion(ifCondtionElementObj);
					}
					else 
					{
						// Any other element goes to the generic child list, which getText renders
						// for each result.
						drXLReportElement childElement = drXLReportWorksheet.loadReportElement(xlReportActivity, xlReportWorkbook, childNode);
						if(childElement != null) 
						{
							xlReportElement.getChildElements().add(childElement);
						}
						
					}
				}
			}
		}
		return xlReportElement;
	}
	
	
	
	/**
	 * True for any non-empty program name; the method name is not checked here.
	 */
	public boolean isUseJPO() 
	{
		if(getJpoProgramName() != null && !getJpoProgramName().isEmpty()) 
		{
			return true;
		}
		return false;
	}


	public String getJpoProgramName() 
	{
		return jpoProgramName;
	}


	public void setJpoProgramName(String jpoProgramName) 
	{
		this.jpoProgramName = jpoProgramName;
	}


	public String getJpoMethodName() 
	{
		return jpoMethodName;
	}


	public void setJpoMethodName(String jpoMethodName) 
	{
		this.jpoMethodName = jpoMethodName;
	}


	/**
	 * Null becomes "" so callers can pass the filter to the expand call without a null check.
	 */
	public String getFilter() 
	{
		if(filter == null) 
		{
			filter = "";
		}
		return filter;
	}


	/**
	 * Stores the unique name of the workbook query filter whose name equals the given one; with no
	 * match, no filter list or no workbook, the given name is stored unchanged.
	 */
	public void setFilter(String filter) 
	{
		boolean found = false;
		if(super.getXlReportWorkbook() != null) 
		{
			if(super.getXlReportWorkbook().getQueryFilters() != null) 
			{
				for(drQueryFilter queryFilter : super.getXlReportWorkbook().getQueryFilters()) 
				{
					// Only filters already present on the workbook when this runs can be matched,
					// so workbook filters must be loaded before this element; with several matches
					// the last one wins.
					if(queryFilter.getName().equals(filter)) 
					{
						this.filter = queryFilter.getUniqueName();
						found = true;
					}
				}
				if(!found) 
				{
					this.filter = filter;
				}
			}
			else 
			{
				this.filter = filter;
			}
		}
		else 
		{
			this.filter = filter;
		}
		
	}


	public boolean isUseStream() 
	{
		return useStream;
	}


	public void setUseStream(boolean useStream) 
	{
		this.useStream = useStream;
	}


	public int getRecurseToLevels() 
	{
		return recurseToLevels;
	}

	/**
	 * Null or empty text keeps the current depth (1 by default); a value that is neither "all" nor
	 * an integer throws NumberFormatException.
	 */
	public void setRecurseToLevels(String recurseToLevels)
	{
		if(recurseToLevels != null && !recurseToLevels.isEmpty()) 
		{
			if(recurseToLevels.equalsIgnoreCase("all")) 
			{
				setRecurseToLevels(-1);
			}
			else 
			{
				setRecurseToLevels(Integer.parseInt(recurseToLevels));
			}
		}
		
	}


	public void setRecurseToLevels(int recurseToLevels) 
	{
		this.recurseToLevels = recurseToLevels;
	}


	public ArrayList<String> getAttributes() 
	{
		if(attributes == null) 
		{
			attributes = new ArrayList<String>();
		}
		return attributes;
	}


	public void setAttributes(ArrayList<String> attributes) 
	{
		this.attributes = attributes;
	}


	public boolean isGetFromCurrentObject() 
	{
		return getFromCurrentObject;
	}


	public void setGetFromCurrentObject(boolean getFromCurrentObject) 
	{
		this.getFromCurrentObject = getFromCurrentObject;
	}


	public boolean isGetToCurrentObject() 
	{
		return getToCurrentObject;
	}


	public void setGetToCurrentObject(boolean getToCurrentObject) 
	{
		this.getToCurrentObject = getToCurrentObject;
	}


	/**
	 * Missing or empty values become "0", which runQueryStream treats as no paging.
	 */
	public String getQueryPageSize() 
	{
		if(queryPageSize == null || queryPageSize.isEmpty()) 
		{
			queryPageSize = "0";
		}
		return queryPageSize;
	}


	public void setQueryPageSize(String queryPageSize) 
	{
		this.queryPageSize = queryPageSize;
	}


	/**
	 * Missing or empty values become "0", which runQueryStream treats as no limit.
	 */
	public String getLimit() 
	{
		if(limit == null || limit.isEmpty()) 
		{
			limit = "0";
		}
		return limit;
	}


	public void setLimit(String limit) 
	{
		this.limit = limit;
	}


	public ArrayList<String> getMqlSelectables() 
	{
		if(mqlSelectables == null) 
		{
			mqlSelectables = new ArrayList<String>();
		}
		return mqlSelectables;
	}


	public void setMqlSelectables(ArrayList<String> mqlSelectables) 
	{
		this.mqlSelectables = mqlSelectables;
	}


	/**
	 * Defaults to "*" so an unset name pattern still produces a usable query.
	 */
	public String getNamePattern() 
	{
		if(namePattern == null || namePattern.isEmpty()) 
		{
			namePattern = "*";
		}
		return namePattern;
	}


	public void setNamePattern(String namePattern) 
	{
		this.namePattern = namePattern;
	}


	public ArrayList<String> getRelationshipAttributes() 
	{
		if(relationshipAttributes == null) 
		{
			relationshipAttributes = new ArrayList<String>();
		}
		return relationshipAttributes;
	}


	public void setRelationshipAttributes(ArrayList<String> relationshipAttributes) {
		this.relationshipAttributes = relationshipAttributes;
	}


	public String getRelationshipPattern() 
	{
		if(relationshipPattern == null || relationshipPattern.isEmpty()) 
		{
			relationshipPattern = "*";
		}
		return relationshipPattern;
	}


	public void setRelationshipPattern(String relationshipPattern) 
	{
		this.relationshipPattern = relationshipPattern;
	}


	public ArrayList<String> getRelationshipSelectables() {
		if(relationshipSelectables == null) 
		{
			relationshipSelectables = new ArrayList<String>();
		}
		return relationshipSelectables;
	}


	public void setRelationshipSelectables(ArrayList<String> relationshipSelectables) {
		this.relationshipSelectables = relationshipSelectables;
	}


	/**
	 * Empty rather than null so the quote replacement in runQueryStream can run on it.
	 */
	public String getRelationshipWherePattern() 
	{
		if(relationshipWherePattern == null) 
		{
			relationshipWherePattern = "";
		}
		return relationshipWherePattern;
	}


	public void setRelationshipWherePattern(String relationshipWherePattern) 
	{
		this.relationshipWherePattern = relationshipWherePattern;
	}


	public boolean isRetrieveAllBasics() 
	{
		return retrieveAllBasics;
	}


	public void setRetrieveAllBasics(boolean retrieveAllBasics) 
	{
		this.retrieveAllBasics = retrieveAllBasics;
	}


	public String getRevisionPattern() 
	{
		if(revisionPattern == null || revisionPattern.isEmpty()) 
		{
			revisionPattern = "*";
		}
		return revisionPattern;
	}


	public void setRevisionPattern(String revisionPattern) 
	{
		this.revisionPattern = revisionPattern;
	}


	public String getTypePattern() 
	{
		if(typePattern == null || typePattern.isEmpty()) 
		{
			typePattern = "*";
		}
		return typePattern;
	}


	public void setTypePattern(String typePattern) 
	{
		this.typePattern = typePattern;
	}


	/**
	 * Empty rather than null so placeholder parsing and the quote replacement always get a string.
	 */
	public String getWhereCondition() 
	{
		if(whereCondition == null) 
		{
			whereCondition = "";
		}
		return whereCondition;
	}


	public void setWhereCondition(String whereCondition) 
	{
		this.whereCondition = whereCondition;
	}

	
	public drXLReportIfConditionElement getRowIfCondtion() 
	{
		return rowIfCondtion;
	}
	
	
	protected void setRowIfCondtion(drXLReportIfConditionElement ifCondtionObject) 
	{
		this.rowIfCondtion = ifCondtionObject;
	}


	public ArrayList<String> getOrderByPositions() 
	{
		if(orderByPositions == null) 
		{
			orderByPositions = new ArrayList<String>();
		}
		return orderByPositions;
	}


	/**
	 * Appends to any positions already held instead of replacing them, so calling it twice with
	 * "2" and "3" leaves ["2","3"].
	 */
	public void setOrderByPositions(String orderByPositions) 
	{
		ArrayList<String> stringValues = new ArrayList<String>();
		if(orderByPositions != null && !orderByPositions.isEmpty()) 
		{
			// The text is split on commas without trimming; null or empty input adds nothing.
			stringValues.addAll(Arrays.asList(orderByPositions.split(",")));
		}
		if(!stringValues.isEmpty()) 
		{
			for(int i = 0; i < stringValues.size(); i++) 
			{
				String value = stringValues.get(i);
				getOrderByPositions().add(value);
			}
		}
	}
	
	/**
	 * The size check repeats the isEmpty check; either way the result is true only when at least
	 * one position exists.
	 */
	public boolean hasOrderBy() 
	{
		if(!getOrderByPositions().isEmpty() && getOrderByPositions().size() > 0)
		{
			return true;
		}
		else 
		{
			return false;
		}
	}


	public boolean isRepeatParentRowValues() 
	{
		return repeatParentRowValues;
	}


	/**
	 * Only "true" in any case gives true, so a repeatParentRowValues element with any other text
	 * turns the default of true off.
	 */
	public void setRepeatParentRowValues(String repeatParentRowValues) 
	{
		setRepeatParentRowValues(Boolean.parseBoolean(repeatParentRowValues));
	}
	
	public void setRepeatParentRowValues(boolean repeatParentRowValues) 
	{
		this.repeatParentRowValues = repeatParentRowValues;
	}


	public int getRelIDPosition() 
	{
		return relIDPosition;
	}


	public void setRelIDPosition(int relIDPosition) 
	{
		this.relIDPosition = relIDPosition;
	}

	/**
	 * Throws NumberFormatException for non-integer text, which propagates out of the loader.
	 */
	public void setRelIDPosition(String relIDPosition) 
	{
		setRelIDPosition(Integer.parseInt(relIDPosition));
	}

	public int getStartRow() 
	{
		return startRow;
	}
	
	public void setStartRow(int startRow) 
	{
		this.startRow = startRow;
	}
	
	
	public String getQuery() 
	{
		if(query == null) 
		{
			query = "";
		}
		return query;
	}
	
	/**
	 * Trims before storing, which the loader's empty check relies on to detect an empty query.
	 */
	public void setQuery(String query) 
	{
		if(query != null) 
		{
			query = query.trim();
		}
		this.query = query;
	}
	
	public String getQueryType() 
	{
		if (queryType == null)
		{
			queryType = "";
		}
		return queryType;
	}
	

	public void setQueryType(String queryType)
	{
		if(queryType != null) 
		{
			queryType = queryType.trim();
		}
		this.queryType = queryType;
	}
	

	public int getObjectIDPosition() 
	{
		return objectIDPosition;
	}
	
	/**
	 * Throws NumberFormatException for non-integer text, which propagates out of the loader.
	 */
	public void setObjectIDPosition(String objectIDPosition) 
	{
		setObjectIDPosition(Integer.parseInt(objectIDPosition));
	}

	public void setObjectIDPosition(int objectIDPosition) 
	{
		this.objectIDPosition = objectIDPosition;
	}
	
	
	public String getOrderBy() 
	{
		if(orderBy == null)
		{
			orderBy = "";
		}
		return orderBy;
	}
	
	public void setOrderBy(String orderBy) 
	{
		this.orderBy = orderBy;
	}

	/**
	 * The raw path escapes this with a backslash before using it as a regular expression, so "|"
	 * becomes the pattern "\|"; only the first character is escaped.
	 */
	public String getDumpDelimiter() 
	{
		if(dumpDelimiter == null) 
		{
			dumpDelimiter = "|";
		}
		return dumpDelimiter;
	}

	public void setDumpDelimiter(String dumpDelimiter) 
	{
		this.dumpDelimiter = dumpDelimiter;
	}

	/**
	 * Created on first access so the loader can add cells without a null check; the same applies
	 * to the repeater list below.
	 */
	public drXLReportCells getCells() 
	{
		if(cells == null) 
		{
			cells = new drXLReportCells();
		}
		return cells;
	}

	
	public void setCells(drXLReportCells cells) 
	{
		this.cells = cells;
	}
	
	public drXLReportRowRepeaters getRepeaters() 
	{
		if(repeaters == null) 
		{
			repeaters = new drXLReportRowRepeaters();
		}
		return repeaters;
	}

	public void setRepeaters(drXLReportRowRepeaters repeaters) 
	{
		this.repeaters = repeaters;
	}
	
	/**
	 * The separator is a regular expression because String.split is used; null or empty input
	 * gives an empty list, and trailing empty pieces are dropped.
	 */
	public ArrayList<String> putStringIntoList(String string, String seperator) 
	{
		if(string != null && !string.isEmpty()) 
		{
			return new ArrayList<String>(Arrays.asList(string.split(seperator)));
		}
		return new ArrayList<String>();
	}
	
	
	
	/**
	 * Substitutes placeholders against the current object and then lets the workbook rewrite
	 * filter references; an empty query stays "".
	 */
	public String getParsedQuery(drBusinessObject currentObject) throws drApplicationException
	{
		String parsedQuery = "";

		if(getQuery() != null && !getQuery().isEmpty()) 
		{
			parsedQuery = getQuery();
			parsedQuery = getDrContext().parseText(parsedQuery, currentObject);
			parsedQuery = getXlReportWorkbook().parseQueryForFilter(parsedQuery);
		}
		
		return parsedQuery;
	}
	
	/**
	 * Returns a new list with every entry substituted against the full object context; the input
	 * list is not changed.
	 */
	public ArrayList<String> getParsedList(ArrayList<String> listToBeParsed, drBusinessObject currentObject, drRelationshipObject relationship, 
			drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException 
	{
		ArrayList<String> parsedList = new ArrayList<String>();
		String parsedString = "";
		for(String itemInList: listToBeParsed) 
		{
			// parseText takes the objects in the order source, parent, current, relationship, to,
			// from, which differs from this method's parameter order.
			parsedString = getDrContext().parseText(itemInList, sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
			parsedList.add(parsedString);
		}
		return parsedList;
	}
	

	/**
	 * Text form of the repeater: for each result it appends the text of every generic child
	 * element, with the incoming current object passed on as the parent.
	 */
	@Override
	public String getText(drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, 
			drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException 
	{
		StringBuilder textBuilder = new StringBuilder();

		// Uses the same source selection and ordering as writeToExcel, so text output follows the
		// row order of the spreadsheet output.
		drQueryResults queryResults = getQueryResults(currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
		
		for(drQueryResult queryResult : queryResults) 
		{
			drBusinessObject newCurrentObj = queryResult.getObject(getDrContext());
			drRelationshipObject newRelationship = queryResult.getRelationship(getDrContext());
			// When a result carries a relationship, its ends replace the to and from objects
			// passed to the children.
			if(newRelationship != null) 
			{
				toObject = newRelationship.getToObject();
				fromObject = newRelationship.getFromObject();
			}
			// Results whose object cannot be built or no longer exists add no text.
			if(newCurrentObj != null) 
			{
				for(drXLReportElement xlReportElement : getChildElements()) 
				{
					String text = xlReportElement.getText(newCurrentObj, newRelationship, currentObject, sourceObject, toObject, fromObject);
					textBuilder.append(text);
				}
			}
		}
		
		return textBuilder.toString();
	}
	
	
	/**
	 * Stream path: placeholders are substituted into every pattern and list, quotes in the where
	 * clauses are converted, and then queryType selects a temp query or an expand.
	 */
	protected drQueryResults runQueryStream(drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, 
			drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException 
	{
		drQueryResults queryResults = new drQueryResults();
		
		int limit = 0; 
		int queryPageSize = 0;
		// A non-numeric page size or limit is logged and left at 0, so bad values degrade to no
		// paging and no limit instead of failing the report.
		try 
		{
			queryPageSize = Integer.parseInt(getQueryPageSize());
		}
		catch(Exception e) 
		{
			log.debug("Invalid queryPageSize set for query stream, using no queryPageSize as default");
		}
		
		try 
		{
			limit = Integer.parseInt(getLimit());
		}
		catch(Exception e) 
		{
			log.debug("Invalid limit set for query stream, using no limit as default");
		}
		
		// Each pattern is resolved against the current context on every call, so nested repeaters
		// can use placeholders that take values from the parent row's object.
		String typePattern = getDrContext().parseText(getTypePattern(), sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
		String namePattern = getDrContext().parseText(getNamePattern(), sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
		String revisionPattern = getDrContext().parseText(getRevisionPattern(), sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
		String whereCondition = getDrContext().parseText(getWhereCondition(), sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
		String relationshipPattern = getDrContext().parseText(getRelationshipPattern(), sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
		String relationshipWherePattern = getDrContext().parseText(getRelationshipWherePattern(), sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
		ArrayList<String> attributes = getParsedList(getAttributes(), currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
		ArrayList<String> mqlSelectables = getParsedList(getMqlSelectables(), currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
		ArrayList<String> relationshipSelectables = getParsedList(getRelationshipSelectables(), currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
		ArrayList<String> relationshipAttributes = getParsedList(getRelationshipAttributes(), currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
		
		// Single quotes become double quotes, so attribute[x]=='A' is sent as attribute[x]=="A".
		if(whereCondition != null && !whereCondition.isEmpty()) 
		{
			if(whereCondition.contains("'")) 
			{
				whereCondition = whereCondition.replaceAll("'", "\"");
			}
		}
		if(relationshipWherePattern != null && !relationshipWherePattern.isEmpty()) 
		{
			if(relationshipWherePattern.contains("'")) 
			{
				relationshipWherePattern = relationshipWherePattern.replaceAll("'", "\"");
			}
		}
		
		// A temp query returns one selectable map for each object; "," and the dump delimiter are
		// passed as the two separators.
		if(getQueryType().equalsIgnoreCase("temp")) 
		{
			ArrayList<HashMap<String, String>> queryStreamResults;
			// With paging, the page size is passed instead of the limit, so a limit has no effect
			// when queryPageSize is positive.
			if(queryPageSize > 0) 
			{
				queryStreamResults = getDrContext().getListOfBusinessObjectsFromResultStreamWithPaging(typePattern, namePattern, revisionPattern, whereCondition, 
						isRetrieveAllBasics(), attributes, mqlSelectables, queryPageSize, ",", getDumpDelimiter());
			}
			else 
			{
				queryStreamResults = getDrContext().getListOfBusinessObjectsFromResultStream(typePattern, namePattern, revisionPattern, whereCondition, 
						isRetrieveAllBasics(), attributes, mqlSelectables, limit, ",", getDumpDelimiter());
			}
			
			for(HashMap<String, String> objectMap : queryStreamResults) 
			{
				// The object id comes from the map's "id" key; temp results never carry a
				// relationship id.
				drQueryResult queryResult = new drQueryResult(objectMap.get("id"), "", "");
				queryResult.setBusinessObjectResultMap(objectMap);

				// Order-by entries are used as map keys here, and their values are joined with no
				// separator, so keys "name" and "revision" with values "A1" and "B" give "A1B".
				if(hasOrderBy()) 
				{
					StringBuilder orderByText = new StringBuilder();
					for(String positionString : getOrderByPositions())
					{
						String text = objectMap.get(positionString);
						orderByText.append(text);
						
					}
					queryResult.setOrderBy(orderByText.toString());
				}
				
				queryResults.add(queryResult);
			}
		}
		else if (getQueryType().equalsIgnoreCase("expand") || getQueryType().equalsIgnoreCase("expandRelationship")) 
		{
			ArrayList<drRelationshipInfo> relationshipInfoList = null;
			// Expands from the current object, which must be non-null for this queryType.
			if(getQueryType().equalsIgnoreCase("expand")) 
			{
				relationshipInfoList = currentObject.getExpandResultFromQuery(typePattern, relationshipPattern, whereCondition, relationshipWherePattern, 
						isGetToCurrentObject(), isGetFromCurrentObject(), attributes, relationshipAttributes, getRecurseToLevels(), getDumpDelimiter(), 
						mqlSelectables, relationshipSelectables, getFilter());
			}
			else if (getQueryType().equalsIgnoreCase("expandRelationship"))	
			{
				// expandRelationship needs the relationship from an enclosing result, so it only
				// works nested under an expand.
				if(relationship == null) 
				{
					throw new drApplicationException("Unable to expand relationship as relationship object is null. queryType 'expandRelationship' can only be used nested in an expand");
				}
				// Relationship and type patterns are comma-split here because this call takes
				// lists; only the from-direction flag is passed.
				ArrayList<String> relationshipTypeList = drUsefulFunctions.splitInToArrayList(relationshipPattern, ",");
				ArrayList<String> typeList = drUsefulFunctions.splitInToArrayList(typePattern, ",");
				relationshipInfoList = relationship.getExpandRelationship(isGetFromCurrentObject(), relationshipTypeList, typeList);
			}
			
			
			for (drRelationshipInfo relationshipInfo : relationshipInfoList) 
			{
				String relId = relationshipInfo.getRelId();
				// Recording the current object as the source lets getRelationship rebuild the
				// relationship object from this info later.
				relationshipInfo.setSourceObject(currentObject);
				// The repeater's orderBy field is the starting sort key and is replaced below when
				// order-by positions are set.
				drQueryResult queryResult = new drQueryResult(relationshipInfo.getBusId(), relId, getOrderBy());
				queryResult.setRelationshipInfo(relationshipInfo);
				queryResult.setBusinessObjectResultMap(relationshipInfo.getBusObjectSelectables());
				
				if(hasOrderBy()) 
				{
					StringBuilder orderByText = new StringBuilder();
					String text = "";
					for(String positionString : getOrderByPositions())
					{
						// A key found among the business object selectables is read from there
						// first; the relationship selectables are only checked when the key is
						// missing from the first map.
						if(relationshipInfo.getBusObjectSelectables().containsKey(positionString)) 
						{
							text = relationshipInfo.getBusAttributeValue(positionString);
						}
						else if(relationshipInfo.getRelObjectSelectables().containsKey(positionString)) 
						{
							text = relationshipInfo.getRelAttributeValue(positionString);
						}
						orderByText.append(text);	
					}
					queryResult.setOrderBy(orderByText.toString());
				}
				
				queryResults.add(queryResult);
			}

		}
		
		// Sorting happens after all results are collected, so numeric or text order is decided
		// across the whole list.
		if(hasOrderBy()) 
		{
			queryResults.sort();
		}
		
		return queryResults;
	}
	/**
	 * Raw path: runs MQL text, splits each output line on the dump delimiter and reads the object
	 * id, relationship id and sort columns by position.
	 */
	protected drQueryResults runQueryAndRetrieveObjectIDs(drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, 
			drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException 
	{
		String parsedQuery = getParsedQuery(currentObject);

		ArrayList<String> results = new ArrayList<String>();
		drQueryResults objectIDs = new drQueryResults();
		//Run Query and get results
		
		if(parsedQuery.startsWith("temp") || parsedQuery.startsWith("expand")){
			// The check uses the parsed query and is case-sensitive; any other text, including an
			// empty query, goes through the copy-values branch.
			try {	
				// Both exception types are wrapped with the query text so a failing report names
				// the query that failed.
				results = getDrContext().getResultFromMQLCommandAsList(parsedQuery, false);
	
			} catch (drApplicationException ex) {
				throw new drApplicationException("Failed to run query on for loop element. Query = " + parsedQuery + ". error = " + ex.getMessage(), ex);
			} catch (MatrixException ex) {
				throw new drApplicationException("Failed to run query on for loop element. Query = " + parsedQuery + ". error = " + ex.getMessage(), ex);
			}
		}else{
			// A query that doesn't start with temp or expand is first expanded by the copy-values
			// activity. The expanded text is parsed for this call only; the stored query is kept
			// as written.
			try{
				String query = getXlReportActivity().getCopyValuesActivityObject().CopyValues(
								getQuery(), sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
				parsedQuery = getDrContext().parseText(query, currentObject);
				parsedQuery = getXlReportWorkbook().parseQueryForFilter(parsedQuery);
				results = getDrContext().getResultFromMQLCommandAsList(parsedQuery, false);
			}catch(Exception ex){
				throw new drApplicationException("Failed to run query on for loop element via CopyValueElement. Query = " + parsedQuery + ". error = " + ex.getMessage(), ex);
			}
		}

		
		//parse query results and get the object ids
		for(String result : results) 
		{
			// Blank output lines are skipped; each other line yields at most one result.
			String objectID = "";
			String relID = "";
			
			if(result == null || result.isEmpty()) 
			{
				continue;
			}
			// With delimiter "|", the line "T|N|R|X" splits into four columns, so objectIDPosition
			// 3 picks "X".
			ArrayList<String> arrayItem = new ArrayList<String>(Arrays.asList(result.split("\\" + getDumpDelimiter())));
			
			// Lines too short to contain the object id column are skipped with a trace log and not
			// counted as results.
			if(arrayItem.size() > getObjectIDPosition()) 
			{
				objectID = arrayItem.get(getObjectIDPosition());
				
				// A missing relationship id column only logs; the result is still added with an
				// empty relationship id.
				if(getRelIDPosition() >= 0) 
				{
					if(arrayItem.size() > getRelIDPosition()) 
					{
						relID = arrayItem.get(getRelIDPosition());
					}
					else 
					{
						log.trace("Result string from query " + parsedQuery + " does not have rel id in position " + getRelIDPosition() + " in query result " + result);
					}
				} 
				
				if(hasOrderBy()) 
				{
					StringBuilder orderByText = new StringBuilder();
					for(String positionString : getOrderByPositions())
					{
						// A non-integer position falls back to column 1, the second column; with
						// the line "T|N|R|X" and positions "1,2", the sort key is "NR".
						int position = 1;
						
						try 
						{
							position = Integer.parseInt(positionString);
						}
						catch(Exception e) 
						{
							log.debug("unable to sort results by string value, please set orderby attribute in the xml configuration to an integer value. Defaulted to sort by name.");
						}
						
						// Out-of-range positions add nothing to the key, so short lines sort on
						// the columns they do have.
						if(arrayItem.size() > position) 
						{
							String text = arrayItem.get(position);
							orderByText.append(text);
						}
						else 
						{
							log.trace("Result string from query " + parsedQuery + " does not have order by attribute value in position " + position 
									+ " in query result " + result);
						}
						
					}
					objectIDs.add(new drQueryResult(objectID, relID, orderByText.toString()));
				}
				else 
				{
					objectIDs.add(new drQueryResult(objectID, relID, ""));
				}
				
			}
			else 
			{
				log.trace("Result string from query " + parsedQuery + " does not have object id in position " + getObjectIDPosition() + " in query result " + result);
			}
		}
		
		// Same sorting rule as the stream path: numeric only when every key parses.
		if(hasOrderBy()) 
		{
			objectIDs.sort();
		}
		return objectIDs;
	}
	
	/**
	 * Top-level entry: starts at row 0 with no parent values and marks the first row; the next
	 * free row returned by the overload is not used here.
	 */
	public void writeToExcel(drExcelWorkbook excelWorkbook, drXLReportWorksheet xlReportWorksheet, drBusinessObject currentObject, drRelationshipObject relationship, 
			drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException 
	{
		try 
		{
			drXLReportRowRepeaterParentValues parentValues = new drXLReportRowRepeaterParentValues();
			writeToExcel(0, excelWorkbook, xlReportWorksheet, parentValues, true, currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
		}
		catch(drApplicationException ex) 
		{
			throw ex;
		}
	}

	/**
	 * Writes one row for each passing result, starting at currentRow plus this repeater's start
	 * row, and returns the next free row so the caller can continue below the block.
	 */
	public int writeToExcel(int currentRow, drExcelWorkbook excelWorkbook, drXLReportWorksheet xlReportWorksheet, drXLReportRowRepeaterParentValues parentValues, 
			boolean firstRow, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, 
			drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException 
	{
		try 
		{
			long cellWriteTime = 0;
			long queryTime = 0;
			long rowRepeaterWriteTime = 0;
			
			// Runs the query before the loop, so a query failure writes nothing for this repeater.
			drQueryResults queryResults = getQueryResults(currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
			rowRepeaterWriteTime = System.currentTimeMillis();
			// The object this repeater was called for becomes the parent object for the row
			// condition, the cells and nested repeaters.
			drBusinessObject newParentBusObject = currentObject;
			// The start row offset is added once per call, not per result, so it shifts the whole
			// block.
			currentRow = currentRow + getStartRow();
			
			for(drQueryResult queryResult : queryResults) 
			{
				// Each result works on its own copy of the parent values, so values recorded for
				// one row do not leak into the next.
				drXLReportRowRepeaterParentValues rowValues = parentValues.clone();
				drBusinessObject queryResultBusinessObject = queryResult.getObject(getDrContext());
				drRelationshipObject queryResultRelationshipObject = queryResult.getRelationship(getDrContext());
				if(queryResultRelationshipObject != null) 
				{
					toObject = queryResultRelationshipObject.getToObject();
					fromObject = queryResultRelationshipObject.getFromObject();
				}
				// Results whose object cannot be built or no longer exists are skipped without
				// using a row.
				if(queryResultBusinessObject == null) 
				{
					log.debug("Current Business Object is null, Wont write to cells. Query used = " + getQuery());
					continue;
				}
				// A result that fails the row condition neither writes cells nor advances the row.
				if(checkRowCondition(queryResultBusinessObject, queryResultRelationshipObject, newParentBusObject, sourceObject, toObject, fromObject)) 
				{
					if(getCells().size() > 0) 
					{
						// The first row of a nested block shares a row with its parent's cells, so
						// parent values are only written again from the second row on, and only if
						// enabled.
						if(!firstRow) 
						{
							if(isRepeatParentRowValues()) 
							{
								writeParentValuesToExcel(currentRow, excelWorkbook, xlReportWorksheet, parentValues);
							}
						}
						cellWriteTime = System.currentTimeMillis();
						// Cells get the cloned rowValues, while writeParentValuesToExcel above
						// used the incoming parentValues.
						for(drXLReportCell cell : getCells()) 
						{
							cell.writeToExcel(currentRow, excelWorkbook, xlReportWorksheet, rowValues, queryResultBusinessObject, queryResultRelationshipObject, 
									newParentBusObject, sourceObject, toObject, fromObject);
						}
						cellWriteTime = System.currentTimeMillis() - cellWriteTime;
					}	
					
					// Nested repeaters start on this result's row and each continues from where
					// the previous one stopped.
					if(getRepeaters().size() > 0) 
					{
						int inRow = currentRow; 
						int repeaterStartRow = currentRow;
						boolean firstRepeaterRow = true;
						for(drXLReportRowRepeater rowRepeater : getRepeaters()) 
						{ 
							log.debug("Running row repeater of type " + rowRepeater.getClass().getName());
							// Each nested repeater gets a fresh copy of this row's values, so one
							// nested repeater cannot change what the next one sees.
							currentRow = rowRepeater.writeToExcel(currentRow, excelWorkbook, xlReportWorksheet, rowValues.clone(), firstRepeaterRow, 
									queryResultBusinessObject, queryResultRelationshipObject, newParentBusObject, sourceObject, toObject, fromObject);
							
							// Once any nested repeater has moved the row, later nested repeaters
							// are no longer on the first row and will repeat parent values.
							if(repeaterStartRow != currentRow) 
							{
								firstRepeaterRow = false;
							}
						}
						// If no nested repeater wrote a row, the counter still advances so the
						// next result does not overwrite this result's cells.
						if(inRow == currentRow) 
						{
							currentRow++;
						}
						firstRow = false;
					}
					else 
					{
						// Without nested repeaters each passing result uses exactly one row, even
						// when there are no cells.
						currentRow++;
						firstRow = false;
					}
				}
			}

			rowRepeaterWriteTime = System.currentTimeMillis() - rowRepeaterWriteTime;
		}
		catch(drApplicationException ex) 
		{
			throw ex;
		}
		// Example: called at row 5 with two results where a nested repeater writes two rows for
		// the first and none for the second; the first result uses rows 5 and 6, the second uses
		// row 7, and 8 is returned.
		return currentRow;
	}
	
	
	/**
	 * A JPO program name takes precedence over stream mode, and stream mode over the raw query;
	 * only one source runs.
	 */
	protected drQueryResults getQueryResults(drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, 
			drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException
	{
		drQueryResults queryResults;
		if(isUseJPO()) 
		{
			queryResults = getQueryResultFromJPO(currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
		}
		else if(isUseStream()) 
		{
			queryResults = runQueryStream(sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
		}
		else 
		{
			queryResults = runQueryAndRetrieveObjectIDs(sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
		}
		
		return queryResults;
	}
	
	/**
	 * Passes the ids of whichever context objects are non-null to the configured JPO method and
	 * turns each returned map into a result.
	 */
	protected drQueryResults getQueryResultFromJPO(drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, 
			drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException 
	{
		HashMap paramMap = new HashMap();
		drQueryResults queryResults = new drQueryResults();
		
		// Keys are only added for non-null objects, so the method has to handle missing keys such
		// as relationshipId at the top level.
		if(currentObject != null) 
		{
			paramMap.put("objectId", currentObject.getObjectID());
		}
		if(sourceObject != null) 
		{
			paramMap.put("sourceObjectId", sourceObject.getObjectID());
		}
		if(parentObject != null) 
		{
			paramMap.put("parentObjectId", parentObject.getObjectID());
		}
		if(relationship != null) 
		{
			paramMap.put("relationshipId", relationship.getObjectID());
		}
		if(fromObject != null) 
		{
			paramMap.put("fromObjectId", fromObject.getObjectID());
		}
		if(toObject != null) 
		{
			paramMap.put("toObjectId", toObject.getObjectID());
		}
		
		log.debug("Getting value from JPO " + getJpoProgramName() + " method " + getJpoMethodName());
		
		
		MapList returnValue;
		try 
		{
			// Any failure, including a returned value that is not a MapList, is wrapped as a
			// drApplicationException with the original message.
			returnValue = (MapList)JPO.invoke(getDrContext().context, getJpoProgramName(), null, getJpoMethodName(), JPO.packArgs(paramMap), MapList.class);
		} 
		catch (Exception e) 
		{
			throw new drApplicationException("Problem occured running Invoking JPO: " + e.getMessage(), e);
		}

		// Results keep the order the method returns them in; this path never sorts, even when
		// order-by positions are set.
		if(returnValue != null && !returnValue.isEmpty()) 
		{
			for(Object returnedMapObject : returnValue)
			{
				Map map = (Map)returnedMapObject;
				String objectId = (String)map.get("id");
				String relId = null;
				String orderBy = null;
				if(map.containsKey("id[connection]")) 
				{
					relId = (String)map.get("id[connection]");
				}
				if(map.containsKey("orderBy")) 
				{
					orderBy = (String)map.get("orderBy");
				}
				
				// The relationship id and sort key stay null when the map lacks "id[connection]"
				// or "orderBy".
				drQueryResult queryResult = new drQueryResult(objectId, relId, orderBy);
				queryResults.add(queryResult);
			}
		}
		else 
		{
			log.debug("JPO returned no results");
		}
		
		return queryResults;
	}

	/**
	 * Delegates to the rowIf element with the same object context as the row; with no condition
	 * every row passes.
	 */
	protected boolean checkRowCondition(drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, 
			drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException 
	{
		if(getRowIfCondtion() != null) 
		{
			return getRowIfCondtion().checkCondition(currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
		}
		
		return true;
	}

	/**
	 * Writes each recorded parent value into the same column on the given row.
	 */
	protected void writeParentValuesToExcel(int currentRow, drExcelWorkbook excelWorkbook, drXLReportWorksheet xlReportWorksheet,
			drXLReportRowRepeaterParentValues parentValues) throws drApplicationException
	{
		String worksheetName = xlReportWorksheet.getWorksheetName();
		// Selects the worksheet by name before writing; the workbook's working sheet stays
		// switched after this returns.
		excelWorkbook.setWorkingSheet(worksheetName);
		
		for(String columnKey : parentValues.keySet()) 
		{
			drXLReportParentValue parentValue = parentValues.get(columnKey);
			String cellValue = parentValue.getValue();
			// The key is a column reference to which the row number is appended, so key "C" with
			// row 12 writes to "C12".
			String cellCoordinates = columnKey + Integer.toString(currentRow);
			excelWorkbook.setCellValue(cellCoordinates, cellValue, parentValue.getVariableType());
		}		
	}

}
