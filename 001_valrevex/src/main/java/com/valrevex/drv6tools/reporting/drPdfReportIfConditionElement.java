/*
 * Implements a conditional block in an XML-defined PDF report: it renders or returns text for its
 * child elements only when all of its conditions hold. Loading reads two kinds of child nodes:
 * "condition" nodes become drPdfReportIfConditionObject instances, and each element inside an
 * "elements" node is loaded by the page-level loader and kept as a child element. At output time,
 * every text and render entry point first evaluates the conditions against the same
 * business-object context it received, then forwards the identical call to each child in list
 * order. The watermark entry points pass their file object into the condition check; all the
 * others pass null.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.gnostice.pdfone.PdfDocument;
import com.gnostice.pdfone.PdfPage;
import com.gnostice.pdfone.PdfTable;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class drPdfReportIfConditionElement extends drPdfReportElement 
{
	/**
	 * Created empty on first access through getConditions, so the list can be appended to without
	 * a null check; setConditions may replace it, and setting null just causes a fresh empty list
	 * on the next access.
	 */
	private ArrayList<drPdfReportIfConditionObject> conditions;
	
	public drPdfReportIfConditionElement(drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument)
	{
		super(pdfReportActivity, pdfReportDocument);
	}
	
	/**
	 * Creates an empty element and hands it to the four-argument overload, which fills in its
	 * conditions and children.
	 */
	public static drPdfReportElement loadReportElement(drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument, Node elementNode) throws drApplicationException
	{
		drPdfReportIfConditionElement pdfReportElement = new drPdfReportIfConditionElement(pdfReportActivity, pdfReportDocument);
		
		pdfReportElement = (drPdfReportIfConditionElement)loadReportElement(pdfReportActivity, pdfReportDocument, pdfReportElement, elementNode);
		
		return pdfReportElement;
	}

	@SuppressWarnings("unused")
	public static drPdfReportElement loadReportElement(drPdfReportActivity pdfReportActivity, drPdfReportDocument pdfReportDocument, drPdfReportIfConditionElement pdfReportElement, Node elementNode) throws drApplicationException
	{
		try
		{
			// The shared base loader runs first; its result is cast back to this class, so it must
			// return an instance of this type or a ClassCastException follows.
			pdfReportElement = (drPdfReportIfConditionElement)drPdfReportElement.loadReportElement(pdfReportActivity, pdfReportDocument, pdfReportElement, elementNode);

			// Only direct children are examined; text and comment nodes are skipped below.
			if(elementNode.hasChildNodes() == true)
			{
				NodeList childNodes = elementNode.getChildNodes();
				
				for(int count = 0; count < childNodes.getLength(); count++)
				{
					Node childNode = childNodes.item(count);
												
					if(childNode.getNodeType() != Node.ELEMENT_NODE)
					{
						continue;
					}
											
					String nodeName = childNode.getNodeName();
					
					// Node names match case-insensitively, and children other than "condition" and
					// "elements" are ignored; several condition nodes accumulate and all of them
					// must hold.
					if(nodeName.equalsIgnoreCase("condition") == true)
					{						
						drPdfReportIfConditionObject condition = drPdfReportIfConditionObject.loadReportIfCondition(pdfReportActivity, pdfReportDocument, pdfReportElement, childNode);
						
						if(condition == null)
						{
							continue;
						}
						
						pdfReportElement.getConditions().add(condition);		
					}
					else if(nodeName.equalsIgnoreCase("elements") == true && childNode.hasChildNodes() == true)
					{
						NodeList subNodes = childNode.getChildNodes();
					
						for(int subCount = 0; subCount < subNodes.getLength(); subCount++)
						{
							Node subNode = subNodes.item(subCount);
													
							if(subNode.getNodeType() != Node.ELEMENT_NODE)
							{
								continue;
							}
													
							// Nested content goes through the same page-level loader used for
							// top-level page elements.
							drPdfReportElement childElement = drPdfReportPage.loadReportElement(pdfReportActivity, pdfReportDocument, subNode);
					
							// A null result is skipped; the others keep document order, which is
							// the order used for text and rendering.
							if(childElement == null)
							{
								continue;
							}
							
							pdfReportElement.getChildElements().add(childElement);
						}
					}
				}
			}
		}
		catch(drApplicationException applicationException)
		{
			throw applicationException;
		}
		
		return pdfReportElement;
	}

	public ArrayList<drPdfReportIfConditionObject> getConditions() 
	{
		if(this.conditions == null)
		{
			this.conditions = new ArrayList<drPdfReportIfConditionObject>();
		}
		
		return conditions;
	}

	public void setConditions(ArrayList<drPdfReportIfConditionObject> conditions) 
	{
		this.conditions = conditions;
	}
	
	/**
	 * Concatenates child text only when the conditions pass, e.g. children returning "A" and "B"
	 * give "AB", while a failed check gives ""; a child returning null appends the four characters
	 * "null".
	 */
	public String getText(drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException 
	{
		StringBuilder builder = new StringBuilder();
		
		if(this.checkCondition(currentObject, relationship, parentObject, sourceObject, toObject, fromObject, null) == true)
		{
			for(drPdfReportElement pdfReportElement : this.getChildElements())
			{
				String value = pdfReportElement.getText(currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
				
				builder.append(value);
			}
		}
		
		return builder.toString();
	}
	
	/**
	 * The condition is evaluated once per call, before any child is drawn, so when it fails
	 * nothing is drawn and when it passes every child receives the same context.
	 */
	public void render(PdfDocument pdfDocument, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException 
	{
		if(this.checkCondition(currentObject, relationship, parentObject, sourceObject, toObject, fromObject, null) == true)
		{		
			for(drPdfReportElement pdfReportElement : this.getChildElements())
			{
				pdfReportElement.render(pdfDocument, pdfReportPage, currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
			}
		}
	}
	
	/**
	 * Same gate as the page render, forwarding the table so children render into it.
	 */
	public void render(PdfDocument pdfDocument, PdfTable pdfTable, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException 
	{
		if(this.checkCondition(currentObject, relationship, parentObject, sourceObject, toObject, fromObject, null) == true)
		{
			for(drPdfReportElement pdfReportElement : this.getChildElements())
			{
				pdfReportElement.render(pdfDocument, pdfTable, pdfReportPage, currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
			}
		}
	}
	
	/**
	 * Footer rendering applies the same gate, passing null as the file object to the condition
	 * check.
	 */
	public void renderFooter(PdfDocument pdfDocument, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException 
	{
		if(this.checkCondition(currentObject, relationship, parentObject, sourceObject, toObject, fromObject, null) == true)
		{		
			for(drPdfReportElement pdfReportElement : this.getChildElements())
			{
				pdfReportElement.renderFooter(pdfDocument, pdfReportPage, currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
			}
		}
	}
	
	/**
	 * Header rendering applies the same gate, with null as the file object.
	 */
	public void renderHeader(PdfDocument pdfDocument, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException 
	{
		if(this.checkCondition(currentObject, relationship, parentObject, sourceObject, toObject, fromObject, null) == true)
		{
			for(drPdfReportElement pdfReportElement : this.getChildElements())
			{
				pdfReportElement.renderHeader(pdfDocument, pdfReportPage, currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
			}
		}
	}
	
	/**
	 * Unlike the other entry points, the watermark's file object goes to the conditions as well as
	 * to each child.
	 */
	public void renderWatermark(PdfDocument pdfDocument, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject, drBusinessObject.drFile fileObj) throws drApplicationException 
	{
		if(this.checkCondition(currentObject, relationship, parentObject, sourceObject, toObject, fromObject, fileObj) == true)
		{
			for(drPdfReportElement pdfReportElement : this.getChildElements())
			{				
				pdfReportElement.renderWatermark(pdfDocument, pdfReportPage, currentObject, relationship, parentObject, sourceObject, toObject, fromObject, fileObj);				
			}
		}
	}
	
	/**
	 * Page-specific watermark variant; same gate, with the PdfPage forwarded to the children.
	 */
	public void renderWatermark(PdfDocument pdfDocument, PdfPage pdfPage, drPdfReportPage pdfReportPage, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject, drBusinessObject.drFile fileObj) throws drApplicationException 
	{
		if(this.checkCondition(currentObject, relationship, parentObject, sourceObject, toObject, fromObject, fileObj) == true)
		{
			for(drPdfReportElement pdfReportElement : this.getChildElements())
			{				
				pdfReportElement.renderWatermark(pdfDocument, pdfPage, pdfReportPage, currentObject, relationship, parentObject, sourceObject, toObject, fromObject, fileObj);				
			}
		}
	}

	// All conditions must hold; an element without conditions always passes.
	public boolean checkCondition(drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject parentObject, drBusinessObject sourceObject, drBusinessObject toObject, drBusinessObject fromObject, drBusinessObject.drFile fileObj) throws drApplicationException 
	{
		// Stops at the first failing condition, e.g. with three conditions where the second is
		// false it returns false without evaluating the third.
		for(drPdfReportIfConditionObject pdfReportIfConditionObject : this.getConditions())
		{
			// The arguments are passed in a different order from this method's own signature:
			// sourceObject, parentObject, currentObject, then relationship, toObject, fromObject
			// and fileObj.
			boolean checkCondition = pdfReportIfConditionObject.checkCondition(sourceObject, parentObject, currentObject, relationship, toObject, fromObject, fileObj);
			
			if(checkCondition == true)
			{
				continue;
			}
			
			return false;
		}
		
		return true;
	}
}
