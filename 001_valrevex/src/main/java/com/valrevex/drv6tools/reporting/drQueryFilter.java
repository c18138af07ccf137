/*
 * Manages a named MQL filter definition. The command text may hold {param} placeholders, which are
 * filled from a value map and passed through the context's parseText with a business object. The
 * result is then sent to the database as an add or modify filter command under a per-instance
 * unique name. loadQueryFilters builds instances from queryFilter XML elements, taking the name
 * and the comma-separated parameter list from attributes and the command from the element's text.
 * parseQueryForFilter rewrites a query to use the unique name, so the query points at the same
 * filter that createQueryFilter registers and deleteQueryFilter later removes.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drCommonUtils;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.debug.drLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class drQueryFilter {
	
	
	private drContext drcontext;
	private String name;
	/**
	 * Generated lazily by getUniqueName and then cached. Every MQL call and query rewrite uses it,
	 * so it must stay the same between create and delete.
	 */
	private String uniqueName;
	/**
	 * Placeholder names without braces, in the order they are substituted.
	 */
	private ArrayList<String> filterParameters = new ArrayList<String>();
	/**
	 * Holds the template with {param} placeholders, except during createQueryFilter, when it
	 * briefly holds the expanded text.
	 */
	private String filterCommand;
	protected final Logger log = drLogger.getLogger(getClass());

	public drQueryFilter(drContext drcontext, String name, String filterCommand) {
		this.drcontext = drcontext;
		this.name = name;
		this.filterCommand = filterCommand;		
	}
	
	/**
	 * filterParameters is a comma-separated list; getFilterParametersFromString decides how it is
	 * split.
	 */
	public drQueryFilter(drContext drcontext, String name, String filterCommand, String filterParameters) {
		this(drcontext, name, filterCommand);
		this.filterParameters = getFilterParametersFromString(filterParameters);
	}
	
	public drContext getDRContext() {
		return drcontext;
	}

	public String getUniqueName() {
		
		// A null or empty value is replaced by the name, then "_", then
		// drCommonUtils.createUUID(); for name "open" that is "open_" followed by the UUID. Later
		// calls return the same value, and setting an empty string forces a new one.
		if(this.uniqueName==null || this.uniqueName.isEmpty()) {
			uniqueName = this.getName() + "_" + drCommonUtils.createUUID();
		}
		return uniqueName;
	}

	public void setUniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
	}

	public String getFilterCommand() {
		if(this.filterCommand==null) {
			this.filterCommand = "";
		}
		return filterCommand;
	}

	public void setFilterCommand(String filterCommand) {
		this.filterCommand = filterCommand;
	}

	public ArrayList<String> getFilterParameters() {
		if(this.filterParameters==null) {
			this.filterParameters = new ArrayList<String> ();
		}
		return filterParameters;
	}

	public void setFilterParameters(ArrayList<String> filterParameters) {
		this.filterParameters = filterParameters;
	}

	public String getName() {
		if(this.name==null) {
			this.name = "";
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String parseQueryForFilter(String mqlQuery) {		
		// replaceAll reads the filter name as a regular expression, and every match is replaced by
		// the unique name.
		mqlQuery = mqlQuery.replaceAll(this.getName(), this.getUniqueName());
		return mqlQuery;
	}
	
	/**
	 * Substitutes parameters into the command before issuing MQL; the stored command is
	 * restored afterwards, so each call expands the original placeholders.
	 */
	public void createQueryFilter(HashMap<String, String> FilterParameterValues, drBusinessObject currentObject) throws drApplicationException {	
		String originalFilterCommand = this.getFilterCommand();
		buildQueryFilterCommand(FilterParameterValues, currentObject);
		try {
			
			// A non-empty listing means a filter with this unique name already exists, so it is
			// modified rather than added; a second call therefore updates the filter instead of
			// failing on a duplicate add.
			String result = this.getDRContext().getResultFromMQLCommand("list filter \"" + this.getUniqueName() + "\"", false);
			if(result!=null && !result.equals("")) {
				this.getDRContext().getResultFromMQLCommand("modify filter \"" + this.getUniqueName() + "\" " + this.getFilterCommand(), false);
			} else {
				this.getDRContext().getResultFromMQLCommand("add filter \"" + this.getUniqueName() + "\" " + this.getFilterCommand(), false);
			}
		} catch(Exception ex) {
			// Any failure from the MQL calls is wrapped here; the finally block still puts the
			// template back.
			throw new drApplicationException("Error creating filter for " + this.getUniqueName() + ": " + ex.getMessage(),ex);
		} finally {
			this.setFilterCommand(originalFilterCommand);
		}
		return;
	}
	
	public void deleteQueryFilter() throws drApplicationException {
		try {
			
			// Existence is checked first; a missing filter is only logged and is not treated as an
			// error.
			String result = this.getDRContext().getResultFromMQLCommand("list filter \"" + this.getUniqueName() + "\"", false);
			if(result!=null && !result.equals("")) {
				this.getDRContext().getResultFromMQLCommand("delete filter \"" + this.getUniqueName() + "\"", false);
			} else {
				log.error("Trying to delete filter that does not exist " + this.getUniqueName());
			}
		} catch(Exception ex) {
			throw new drApplicationException("Error deleting filter " + this.getName() + ": " + ex.getMessage(),ex);
		}
		return;
	}
	
	private void buildQueryFilterCommand(HashMap<String, String> filterParamterValues, drBusinessObject currentObject) throws drApplicationException {
		String tempFilterCommand = this.getFilterCommand();
		String filterParameterValue = "";
		// Each parameter's value is looked up by its name. Pattern.quote and quoteReplacement make
		// braces, $ and backslashes literal; with parameter "state" and value "Released", every
		// "{state}" becomes "Released".
		for(String filterParameter : this.getFilterParameters()) {
			filterParameterValue = filterParamterValues.get(filterParameter);
			String toReplace = "{" + filterParameter + "}";
			tempFilterCommand = tempFilterCommand.replaceAll(Pattern.quote(toReplace), Matcher.quoteReplacement(filterParameterValue));
		}
		// Placeholder substitution runs before parseText, so the context's parsing also sees the
		// substituted values.
		tempFilterCommand = this.getDRContext().parseText(tempFilterCommand, currentObject);
		// Overwrites the stored template; createQueryFilter relies on saving and restoring it
		// around this call.
		this.setFilterCommand(tempFilterCommand);
		return;
	}

	private  ArrayList<String> getFilterParametersFromString(String parameterString) {
		ArrayList<String> filterParameters;
		// A non-empty string with no comma becomes a one-element list; an empty string yields no
		// parameters. Spaces around commas are dropped, so "a, b" gives "a" and "b".
		if(parameterString.isEmpty()) {
			filterParameters = new ArrayList<String> ();
		} else if(parameterString.indexOf(',')==-1) {
			filterParameters = new ArrayList<String> ();
			filterParameters.add(parameterString);
		} else {
			String[] tempArray = parameterString.split("\\s*,\\s*");
		    filterParameters = new ArrayList<String>(Arrays.asList(tempArray));
		}
		return filterParameters;
	}
	
	public static ArrayList<drQueryFilter> loadQueryFilters(drContext drcontext, Node queryFiltersNode) throws drApplicationException {
		ArrayList<drQueryFilter> queryFilters = new ArrayList<drQueryFilter>();
		NodeList childNodes= queryFiltersNode.getChildNodes();
		// Non-element children such as whitespace text and comments are skipped. Any other element
		// name, compared case-insensitively, stops loading with an exception.
		for(int count=0;count<childNodes.getLength();count++) {
			Node queryFilter=childNodes.item(count);
			if(queryFilter.getNodeType()==Node.ELEMENT_NODE) {
				if(queryFilter.getNodeName().equalsIgnoreCase("queryFilter")) {
					drQueryFilter queryFilterObject = loadQueryFilter(drcontext, queryFilter);
					queryFilters.add(queryFilterObject);
				} else {
					throw new drApplicationException("expected child node element named 'queryFilter' instead got " + queryFilter.getNodeName());
				}
			}
		}
		return queryFilters;
	}
	
	private static drQueryFilter loadQueryFilter(drContext drcontext, Node queryFilterNode) {
		String name = "";
		String filterParameters = "";
		String filterCommand="";
		if(queryFilterNode.getNodeType()==Node.ELEMENT_NODE) {
			if(queryFilterNode.hasAttributes()) {
				NamedNodeMap nodeMap=queryFilterNode.getAttributes();
				for(int i = 0 ;i < nodeMap.getLength();i++) {
					Node node =nodeMap.item(i);
					// Attribute names are matched case-insensitively. If both filterParameter and
					// filterParameters appear, whichever the attribute map yields last wins, and
					// missing attributes leave empty strings.
					if(node.getNodeName().equalsIgnoreCase("name")) {
						name = node.getNodeValue();						
					} else if(node.getNodeName().equalsIgnoreCase("filterParameter") || node.getNodeName().equalsIgnoreCase("filterParameters")) {
						filterParameters = node.getNodeValue();
					}
				}
			}
			// The command is the element's whole text content, including the text of any nested
			// elements.
			filterCommand = queryFilterNode.getTextContent();
		}
		return new drQueryFilter(drcontext, name, filterCommand, filterParameters);
	}
}
