/*
 * Builds one comparison condition for a PDF report from an XML node, filling the inherited
 * left-hand source and value, condition, and right-hand source and value fields from the node's
 * attributes and then from its child elements. Evaluation itself is inherited from
 * drIfConditionObject. The class also holds a string-to-string map of named values, created on
 * first use, whose lookup returns "" for names never set.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.activities.drIfConditionObject;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class drPdfReportIfConditionObject extends drIfConditionObject 
{
	/**
	 * Created on first access by getInternalValues.
	 */
	private HashMap<String, String> internalValues;
	
	public drPdfReportIfConditionObject(drlToolsEnoviaObject drToolsEnoviaObject) 
	{
		super(drToolsEnoviaObject);
	}
	
	protected static drPdfReportIfConditionObject loadReportIfCondition(drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument, drPdfReportIfConditionElement pdfReportElement, Node elementNode) throws drApplicationException
	{
		// Each condition is bound to the activity's drToolsEnoviaObject and passed to the
		// inherited constructor.
		drPdfReportIfConditionObject pdfIfConditionObject = new drPdfReportIfConditionObject(pdfReportActivity.drToolsEnoviaObject());
				
		// Attribute names match case-insensitively and unknown attributes are ignored; fields with
		// no matching attribute keep whatever the inherited constructor set.
		if(elementNode.hasAttributes() == true)
		{
			NamedNodeMap nodeMap = elementNode.getAttributes();
			
			for(int i=0; i<nodeMap.getLength(); i++)
			{
				Node node = nodeMap.item(i);
								
				if(node.getNodeName().equalsIgnoreCase("leftHandSource") == true)
				{
					pdfIfConditionObject.setLeftHandSource(node.getNodeValue());
				}
				else if(node.getNodeName().equalsIgnoreCase("leftHandValue") == true)
				{
					pdfIfConditionObject.setLeftHandValue(node.getNodeValue());
				}
				else if(node.getNodeName().equalsIgnoreCase("condition") == true)
				{
					pdfIfConditionObject.setCondition(node.getNodeValue());
				}
				else if(node.getNodeName().equalsIgnoreCase("rightHandSource") == true)
				{
					pdfIfConditionObject.setRightHandSource(node.getNodeValue());
				}				
				else if(node.getNodeName().equalsIgnoreCase("rightHandValue") == true)
				{
					pdfIfConditionObject.setRightHandValue(node.getNodeValue());
				}
			}
		}
		
		// Child elements are read after attributes, so a child overrides an attribute of the same
		// name, e.g. condition="a" with a child condition node holding "b" ends as "b".
		if(elementNode.hasChildNodes() == true)
		{
			NodeList childNodes = elementNode.getChildNodes();
			
			for(int count = 0; count < childNodes.getLength(); count++)
			{
				// No node-type filter is applied here; text nodes fall through because their names
				// match none of the five names, and getTextContent includes the text of any nested
				// elements.
				Node childNode = childNodes.item(count);
			
				String nodeName = childNode.getNodeName();
				
				if(nodeName.equalsIgnoreCase("leftHandSource") == true)
				{
					pdfIfConditionObject.setLeftHandSource(childNode.getTextContent());
				}
				else if(nodeName.equalsIgnoreCase("leftHandValue") == true)
				{
					pdfIfConditionObject.setLeftHandValue(childNode.getTextContent());
				}
				else if(nodeName.equalsIgnoreCase("condition") == true)
				{
					pdfIfConditionObject.setCondition(childNode.getTextContent());
				}
				else if(nodeName.equalsIgnoreCase("rightHandSource") == true)
				{
					pdfIfConditionObject.setRightHandSource(childNode.getTextContent());
				}				
				else if(nodeName.equalsIgnoreCase("rightHandValue") == true)
				{
					pdfIfConditionObject.setRightHandValue(childNode.getTextContent());
				}
			}
		}
				
		return pdfIfConditionObject;
	}
	
	public HashMap<String, String> getInternalValues() {
		if(this.internalValues == null)
		{
			this.internalValues = new HashMap<String, String>();
		}
		
		return internalValues;
	}

	public void setInternalValues(HashMap<String, String> internalValues) 
	{
		this.internalValues = internalValues;
	}
	
	/**
	 * An unknown name returns "", but a name stored with a null value returns null, since
	 * containsKey is true for it.
	 */
	public String getValue(String valueName)
	{
		if(this.getInternalValues().containsKey(valueName) == true)
		{
			return this.getInternalValues().get(valueName);
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * Overwrites any earlier value stored under the same name.
	 */
	public void setValue(String valueName, String value)
	{
		this.getInternalValues().put(valueName, value);	
	}
}
