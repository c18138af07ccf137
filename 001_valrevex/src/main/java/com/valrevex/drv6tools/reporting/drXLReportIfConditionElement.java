/*
 * A conditional container cell whose content is written or returned only when all of its loaded
 * conditions hold. Loading turns each condition child into a drXLReportIfConditionObject. Each
 * element node under an elements child is loaded through drXLReportWorksheet's loader and added to
 * the child element list. getText joins the children's text, and the writeToExcel overloads
 * forward to the children that are cells; both are gated by checkCondition. checkCondition stops
 * at the first false condition and returns true when there are none.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.poi.drExcelWorkbook;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class drXLReportIfConditionElement extends drXLReportCell
{
    //
    // Class Variables
    //
    private ArrayList<drXLReportIfConditionObject> conditions;
    /**
     * A cached subset of the child elements that are cells, built once in getCells.
     */
    private ArrayList<drXLReportCell> cells;

    //
    // Static Element functions to maintain inheritance
    //
    public static drXLReportElement loadReportElement(drXLReportActivity xlReportActivity,
    		                                          drXLReportWorkbook xlReportWorkbook,
    									              Node               elementNode) throws drApplicationException
    {
    	// The concrete instance is created first so the loader below can fill it and the cast
    	// holds.
    	drXLReportIfConditionElement xlReportElement = new drXLReportIfConditionElement(xlReportActivity, xlReportWorkbook);
        xlReportElement = (drXLReportIfConditionElement)drXLReportIfConditionElement.loadReportElement(xlReportActivity, 
        																			       xlReportWorkbook, 
        																			       xlReportElement, 
        																			       elementNode);
        return xlReportElement;
    }
    
    public static drXLReportElement loadReportElement(drXLReportActivity   xlReportActivity,
    		                                          drXLReportWorkbook   xlReportWorkbook,
    		                                          drXLReportIfConditionElement xlReportElement, 
    									              Node                 elementNode) throws drApplicationException
    {
    	// The base loader runs first, and then this element's own children are read.
    	xlReportElement = (drXLReportIfConditionElement)drXLReportElement.loadReportElement(xlReportActivity,
    														   xlReportWorkbook,
    														   xlReportElement,
    														   elementNode);
    	
        if(elementNode.hasChildNodes() == true)
        {
            NodeList childNodes = elementNode.getChildNodes();

            for(int count = 0; count < childNodes.getLength(); ++count)
            {
                Node    childNode;
                childNode = childNodes.item(count);
                
                if(childNode.getNodeType() == Node.ELEMENT_NODE)
                {
                    String nodeName = childNode.getNodeName();

                    // Matching is case-insensitive, so condition and Condition are treated the
                    // same.
                    if(nodeName.equalsIgnoreCase("condition") == true)
                    {
                    	// Create our report if
                    	drXLReportIfConditionObject condition = drXLReportIfConditionObject.loadReportIfCondition(xlReportActivity,
                    																			xlReportWorkbook,
                    																			xlReportElement,
                    																			childNode);
                    	// A condition the loader could not build is skipped instead of being
                    	// stored as null.
                    	if(condition != null)
                    	{
                    		// then add to our array
                    		xlReportElement.getConditions().add(condition);
                    	}
                    }
                    else if(nodeName.equalsIgnoreCase("elements") == true)
                    {
                        //
                        // Elements is a container for our nodes. Look for any nodes
                        // defined under it.
                        //
                        if(childNode.hasChildNodes() == true)
                        {
                        	// Only element nodes directly under elements are loaded; text and
                        	// comment nodes are skipped by the check below.
                        	NodeList subNodes = childNode.getChildNodes();

                            for(int subCount = 0; subCount < subNodes.getLength(); ++subCount)
                            {
                            	Node    subNode;
                                subNode = subNodes.item(subCount);
                                
                                if(subNode.getNodeType() == Node.ELEMENT_NODE)
                                { 
                                	// Any element type the worksheet loader knows can be nested
                                	// here, including another if-condition element; a null result
                                	// is dropped.
                                	drXLReportElement childElement = drXLReportWorksheet.loadReportElement(xlReportActivity, 
                                    		                                                                xlReportWorkbook, 
                                    		                                                                subNode);
                                    if(childElement != null)
                                    {
                                    	// Children go into the general child list, not the cell
                                    	// list; getCells works out the cells from this list later.
                                    	xlReportElement.getChildElements().add(childElement);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return xlReportElement;
    }
    
    //
    // Constructor(s)
    //
    public drXLReportIfConditionElement(drXLReportActivity xlReportActivity,
    					                drXLReportWorkbook xlReportWorkbook)
    {
        super(xlReportActivity, xlReportWorkbook);
    }

    //
    // Getters / Setters
    //
	public ArrayList<drXLReportIfConditionObject> getConditions() {
		if(conditions == null)
		{
			this.conditions = new ArrayList<drXLReportIfConditionObject>();
		}
		
		return conditions;
	}
	public ArrayList<drXLReportCell> getCells() {
		// The list is built only on the first call, so any child added after that call is never
		// written to Excel.
		if(this.cells == null)
		{
			this.cells = new ArrayList<drXLReportCell>();
			
			for(drXLReportElement xlReportElement: this.getChildElements())
			{
				// Children that are not cells are left out of Excel writing but still add to
				// getText.
				if(xlReportElement instanceof drXLReportCell)
				{
					this.cells.add((drXLReportCell)xlReportElement);
				}
			}
		}
		
		return this.cells;
	}
	public void setConditions(ArrayList<drXLReportIfConditionObject> conditions) {
		this.conditions = conditions;
	}
	
	//
	// Override Functions
	//
	public String getText(drBusinessObject     currentObject,
		                  drRelationshipObject relationship,
		                  drBusinessObject     parentObject,
		                  drBusinessObject     sourceObject,
		                  drBusinessObject 	   toObject,
		                  drBusinessObject 	   fromObject) throws drApplicationException
	{
		StringBuilder builder = new StringBuilder();
		
		// For example, if there are two conditions and the second fails, this returns an empty
		// string and no child's getText is called.
		if(this.checkCondition(currentObject, relationship, parentObject, sourceObject, toObject, fromObject) == true)
		{
			// Condition was true so append the text of each child element.
			for(drXLReportElement xlReportElement: this.getChildElements())
			{
				builder.append(xlReportElement.getText(currentObject, relationship, parentObject, sourceObject, toObject, fromObject));
			}
		}
		
		return builder.toString();
	}

    //
    // Override Functions
    // Abstract Functions that need to be filled in
    //
    public void writeToExcel(drExcelWorkbook     excelWorkbook,
    	    	      drXLReportWorksheet     xlReportWorksheet,
    	    	      drXLReportRowRepeaterParentValues parentValues,
				      drBusinessObject        currentObject,
				      drRelationshipObject    relationship,
				      drBusinessObject        parentObject,
				      drBusinessObject        sourceObject,
				      drBusinessObject 		  toObject,
				      drBusinessObject 		  fromObject) throws drApplicationException
    {
    	try
        {
        	// The condition is checked on every call against the objects passed in, so in a
        	// repeated row it can be true for one object and false for the next.
        	if(this.checkCondition(currentObject, relationship, parentObject, sourceObject, toObject, fromObject) == true)
        	{
	        	// We should be able to treat each element as a cell.
	            for(drXLReportCell cell: this.getCells())
	            {
	                // Cells receive the arguments unchanged, so they see the same current, parent
	                // and relationship as this element.
	                cell.writeToExcel(excelWorkbook, 
	                		          xlReportWorksheet, 
	                		          parentValues,
	                				  currentObject,
	                				  relationship,
	                				  parentObject,
	                				  sourceObject,
	                				  toObject,
	                				  fromObject);
	            }
        	}
        }
        catch(drApplicationException ex)
        {
            throw ex;
        }
    }
    
    public void writeToExcel(int                 currentRow,
    		          drExcelWorkbook         excelWorkbook,
				      drXLReportWorksheet     xlReportWorksheet,
    	    		  drXLReportRowRepeaterParentValues parentValues,
				      drBusinessObject        currentObject,
				      drRelationshipObject    relationship,
				      drBusinessObject        parentObject,
				      drBusinessObject        sourceObject,
				      drBusinessObject        toObject,
				      drBusinessObject        fromObject) throws drApplicationException
    {
    	try
        {
        	// Same gate as the overload above; when it fails, nothing is written to currentRow.
        	if(this.checkCondition(currentObject, relationship, parentObject, sourceObject, toObject, fromObject) == true)
        	{
	    		// We should be able to treat each element as a cell.
	            for(drXLReportCell cell: this.getCells())
	            {
	                // currentRow is passed through so every child cell writes into the same row.
	                cell.writeToExcel(currentRow,
	                				  excelWorkbook, 
	                		          xlReportWorksheet, 
	                		          parentValues,
	                		          currentObject,
	                		          relationship,
	                		          parentObject,
	                		          sourceObject,
	                		          toObject,
	                		          fromObject);
	            } 
        	}
        }
        catch(drApplicationException ex)
        {
            throw ex;
        }
    }
    
    //
    // Custom Functions
    //
    public boolean checkCondition(drBusinessObject     currentObject,
                		   drRelationshipObject relationship,
                		   drBusinessObject     parentObject,
                		   drBusinessObject     sourceObject,
                		   drBusinessObject     toObject,
                		   drBusinessObject     fromObject) throws drApplicationException
    {
    	// An empty condition list lets the loop finish and return true, so an element without
    	// conditions always writes its cells.
    	for(drXLReportIfConditionObject xlReportIfConditionObject: this.getConditions())
    	{
    		// The argument order differs from this method's: source, parent, current,
    		// relationship, to and from, followed by null for the final parameter.
    		boolean checkCondition = xlReportIfConditionObject.checkCondition(sourceObject,
    				                                						 parentObject,
    				                                						 currentObject,
    				                                						 relationship, 
    				                                						 toObject, 
    				                                						 fromObject,
    				                                						 null);
    		// Stops at the first failure, so the conditions after it are not evaluated.
    		if(checkCondition == false)
    		{
    			return false;
    		}
    	}
    	
    	// If we failed to return false, return true!
    	return true;
    }
}
