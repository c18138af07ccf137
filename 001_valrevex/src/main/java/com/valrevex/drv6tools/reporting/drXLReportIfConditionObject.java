/*
 * Adapts the generic if-condition object to report XML and report workbooks. loadReportIfCondition
 * reads the left-hand and right-hand source, the values and the condition from the attributes of
 * the condition node. It then reads them again from child elements with the same names, so for a
 * name given both ways the child's trimmed text is set last. Values are kept in a map created on
 * demand through setValue. On the first getValue call, every stored value is rewritten through the
 * workbook's query filters; lookups then return the stored string, or an empty string for an
 * unknown name.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.activities.drIfConditionObject;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class drXLReportIfConditionObject extends drIfConditionObject
{
	//
    // Class Variables
    //
	private HashMap<String, String> internalValues;
	/**
	 * Kept so the condition can reach its report activity and workbook; the workbook supplies the
	 * query filters used in getValue.
	 */
	private drXLReportActivity xlReportActivity;
	private drXLReportWorkbook xlReportWorkbook;
	/**
	 * Once this is true, values stored later through setValue are returned without filtering.
	 */
	private boolean parsedFilters = false;

    //
    // Constructor(s)
    //
	public drXLReportIfConditionObject(drlToolsEnoviaObject drToolsEnoviaObject,
							  		   drXLReportActivity   xlReportActivity,
							  		   drXLReportWorkbook   xlReportWorkbook)
    {
		super(drToolsEnoviaObject);
		this.xlReportActivity = xlReportActivity;
		this.xlReportWorkbook = xlReportWorkbook;
    }
	
	protected static drXLReportIfConditionObject loadReportIfCondition(drXLReportActivity          xlReportActivity,
                                        								   drXLReportWorkbook          xlReportWorkbook,
                                        								   drXLReportIfConditionElement xlReportElement, 
                                        								   Node                        elementNode) throws drApplicationException
	{
		// Load our condition object
		drXLReportIfConditionObject xlIfConditionObject = new drXLReportIfConditionObject(xlReportActivity.drToolsEnoviaObject(), xlReportActivity, xlReportWorkbook);
		
        // Attribute names are matched case-insensitively, and their values are used as given,
        // without trimming.
        if(elementNode.hasAttributes() == true)
        {
            NamedNodeMap   nodeMap;
            nodeMap = elementNode.getAttributes();

            for(int i = 0; i < nodeMap.getLength(); ++i)
            {
                Node   node;

                node = nodeMap.item(i);
                String nodeName = node.getNodeName();                

                if(nodeName.equalsIgnoreCase("leftHandSource") == true)
                {
                	xlIfConditionObject.setLeftHandSource(node.getNodeValue());
                }
                else if(nodeName.equalsIgnoreCase("leftHandValue") == true)
                {
                	xlIfConditionObject.setLeftHandValue(node.getNodeValue());
                }
                else if(nodeName.equalsIgnoreCase("condition") == true)
                {
                	xlIfConditionObject.setCondition(node.getNodeValue());
                }
                else if(nodeName.equalsIgnoreCase("rightHandSource") == true)
                {
                	xlIfConditionObject.setRightHandSource(node.getNodeValue());
                }
                else if(nodeName.equalsIgnoreCase("rightHandValue") == true)
                {
                	xlIfConditionObject.setRightHandValue(node.getNodeValue());
                }
            }
        }
        
        if(elementNode.hasChildNodes() == true)
        {
            NodeList childNodes = elementNode.getChildNodes();

            for(int count = 0; count < childNodes.getLength(); ++count)
            {
                Node    childNode;
                childNode = childNodes.item(count);
                
                // There is no node-type check, but text and comment nodes have names such as #text
                // that match none of the names below, so they are ignored.
                String nodeName = childNode.getNodeName();    

                if(nodeName.equalsIgnoreCase("leftHandSource") == true)
                {
                	// Child text is trimmed, so surrounding whitespace and line breaks in the XML
                	// do not reach the condition.
                	xlIfConditionObject.setLeftHandSource(childNode.getTextContent().trim());
                }
                else if(nodeName.equalsIgnoreCase("leftHandValue") == true)
                {
                	xlIfConditionObject.setLeftHandValue(childNode.getTextContent().trim());
                }
                else if(nodeName.equalsIgnoreCase("condition") == true)
                {
                	xlIfConditionObject.setCondition(childNode.getTextContent().trim());
                }
                else if(nodeName.equalsIgnoreCase("rightHandSource") == true)
                {
                	xlIfConditionObject.setRightHandSource(childNode.getTextContent().trim());
                }
                else if(nodeName.equalsIgnoreCase("rightHandValue") == true)
                {
                	xlIfConditionObject.setRightHandValue(childNode.getTextContent().trim());
                }
            }
        }
		
		return xlIfConditionObject;
	}

	//
    // Getters / Setters
    //
	public HashMap<String, String> getInternalValues() {
		// Created on demand so setValue works without any earlier setup.
		if(internalValues == null)
		{	
			this.internalValues = new HashMap<String, String>();
		}
		
		return internalValues;
	}
	public void setInternalValues(HashMap<String, String> internalValues) {
		this.internalValues = internalValues;
	}
	public drXLReportActivity getXlReportActivity() {
		return xlReportActivity;
	}
	public drXLReportWorkbook getXlReportWorkbook() {
		return xlReportWorkbook;
	}
    
    //
    // Override Functions
    //
    /**
     * @description Return the value of left hand or right hand
     *              values.
     */
	public String getValue(String valueName)
	{
		// Filtering runs at most once per object, on the first getValue call, and only when the
		// workbook has at least one filter. The flag is set even when there are none, so filters
		// added later are never applied.
		if(this.parsedFilters == false)
		{
			// Apply the workbook's query filters to the stored values once.
			if(this.getXlReportWorkbook().getQueryFilters() != null && 
			   this.getXlReportWorkbook().getQueryFilters().size() > 0)
			{
				 for(Map.Entry<String, String> entry : this.getInternalValues().entrySet())
				 {
					String key = entry.getKey();
					String value = entry.getValue();
					try
					{
						value = this.getXlReportWorkbook().parseQueryForFilter(value);
						// Replacing a value through the entry changes no keys, so updating the map
						// while iterating over it is allowed.
						entry.setValue(value);
					}
					catch(drApplicationException ex)
					{
						// On failure the value stays unfiltered, and the loop goes on to the
						// remaining entries.
						log.debug("Problem occured parsing query filter for internal if condition values. key=" + key + " value=" + value, ex);
					}
				 } 
			}
			
			this.parsedFilters = true;
		}
		
		// Get the value from our internal value saved from processing.
		if(this.getInternalValues().containsKey(valueName) == true)
		{
			// A key stored with a null value is returned as null.
			return this.getInternalValues().get(valueName);
		}
		else
		{
			// An unknown name gives an empty string rather than null.
			return "";
		}
	}
	
	public void setValue(String valueName, String value)
	{
		// Overwrites any earlier value stored under the same name.
		this.getInternalValues().put(valueName, value);
	}
}
