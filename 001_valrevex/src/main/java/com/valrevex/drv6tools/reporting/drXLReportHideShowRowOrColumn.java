/*
 * Hides or shows a fixed list of worksheet rows or columns, set up from an XML element whose row
 * or column children hold 1-based numbers. The five-argument loader builds the element, stores
 * those numbers as zero-based indexes, and then applies the row-or-column and hidden flags
 * supplied by its caller. Each writeToExcel overload ignores the business objects and calls
 * hideShowColumnOrRow, which sets the hidden state on the workbook for every stored index. The
 * overload that tracks rows returns currentRow unchanged, so this element takes up no rows in the
 * layout.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.poi.drExcelWorkbook;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class drXLReportHideShowRowOrColumn extends drXLReportRowRepeater
{
    //
    // Class Variables
    //
    private 		   boolean 			  hidden;
    /**
     * True makes the stored indexes act on rows; false makes them act on columns.
     */
    private 		   boolean 			  row;
    /**
     * Zero-based indexes, created on demand by getValues.
     */
    private 		   ArrayList<Integer> values;

    //
    // Static Element functions to maintain inheritance
    //
    public static drXLReportElement loadReportElement(drXLReportActivity 	xlReportActivity,
    		                                          drXLReportWorkbook 	xlReportWorkbook,
    									              Node                  elementNode,
    									              boolean               row,
    									              boolean               hidden) throws drApplicationException
    {
    	// The concrete instance is created first so the loader below fills this type and the cast
    	// holds.
    	drXLReportHideShowRowOrColumn xlReportElement = new drXLReportHideShowRowOrColumn(xlReportActivity, xlReportWorkbook);
        // Calls the four-argument loader below, which reads the row and column children.
        xlReportElement = (drXLReportHideShowRowOrColumn)drXLReportHideShowRowOrColumn.loadReportElement(xlReportActivity,
        																 		  xlReportWorkbook,
        																 		  xlReportElement,
        																 		  elementNode);
        
        // We need to set the local values!
        xlReportElement.setHidden(hidden);
        // Both flags come from the caller's arguments, not from the XML node; the loader below
        // never reads them.
        xlReportElement.setRow(row);
        
        return xlReportElement;
    }
    
    public static drXLReportElement loadReportElement(drXLReportActivity 		   xlReportActivity,
    		                                          drXLReportWorkbook 		   xlReportWorkbook,
    		                                          drXLReportHideShowRowOrColumn xlReportElement, 
    									              Node                         elementNode) throws drApplicationException
    {
        // Uses the base drXLReportElement loader rather than the row repeater loader that
        // drXLReportGetObject calls.
        xlReportElement = (drXLReportHideShowRowOrColumn)drXLReportElement.loadReportElement(xlReportActivity,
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
                	// The tag names are matched exactly and case-sensitively. Row and column
                	// children go into the same list, and the row flag, not the tag name, decides
                	// whether they act on rows or columns.
                	if ((childNode.getNodeName().equals("row") == true) || (childNode.getNodeName().equals("column") == true))
                	{
                		// Get the value, subtract one, and set it onto the list
                		int value = Integer.parseInt(childNode.getTextContent());
                		// Converts to zero-based, so <row>3</row> stores 2. Integer.parseInt
                		// throws NumberFormatException for text that is not a plain integer,
                		// including numbers padded with whitespace, because the text is not
                		// trimmed.
                		--value;
                		xlReportElement.getValues().add(value);
                	}
                }
            }
        }

        return xlReportElement;
    }
    
    //
    // Constructor(s)
    //
    public drXLReportHideShowRowOrColumn(drXLReportActivity xlReportActivity,
    					                 drXLReportWorkbook xlReportWorkbook)
    {
        super(xlReportActivity, xlReportWorkbook);
    }

    //
    // Getters / Setters
    //
	public boolean isHidden() {
		return hidden;
	}
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	public boolean isRow() {
		return row;
	}
	public void setRow(boolean row) {
		this.row = row;
	}
	public ArrayList<Integer> getValues() {
		// Lazy creation lets the loader add values without setting a list first; after
		// setValues(null), the next call returns a new empty list.
		if(values == null)
		{
			this.values = new ArrayList<Integer>();
		}
		
		return values;
	}
	public void setValues(ArrayList<Integer> values) {
		this.values = values;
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
    	//
    	// Nothing special to do in this one
    	//
    	
    	return "";
    }
    
    //
    // Module Functions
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
            // Parent values and business objects are ignored, so the same indexes are applied
            // every time any overload runs.
            this.hideShowColumnOrRow(excelWorkbook, xlReportWorksheet);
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
        	// Same behaviour as the other overloads; currentRow plays no part.
        	this.hideShowColumnOrRow(excelWorkbook, xlReportWorksheet);
        }
        catch(drApplicationException ex)
        {
            throw ex;
        }
    }
    
    public void writeToExcel(drExcelWorkbook     excelWorkbook,
			          drXLReportWorksheet     xlReportWorksheet,
			          drBusinessObject        currentObject,
			          drRelationshipObject    relationship,
			          drBusinessObject        parentObject,
			          drBusinessObject        sourceObject,
			          drBusinessObject        toObject,
			          drBusinessObject        fromObject) throws drApplicationException
	{
    	try
        {
        	// Same single call as the other overloads; nothing here depends on the objects passed
        	// in.
        	this.hideShowColumnOrRow(excelWorkbook, xlReportWorksheet);
        }
        catch(drApplicationException ex)
        {
            throw ex;
        }
	}

    public int writeToExcel(int                 currentRow,
    		         drExcelWorkbook         excelWorkbook,
                     drXLReportWorksheet     xlReportWorksheet,
                     drXLReportRowRepeaterParentValues parentValues,
                     boolean               firstRow,
                     drBusinessObject        currentObject,
                     drRelationshipObject    relationship,
                     drBusinessObject        parentObject,
                     drBusinessObject        sourceObject,
                     drBusinessObject        toObject,
                     drBusinessObject        fromObject) throws drApplicationException
    {
    	try
        {
    		this.hideShowColumnOrRow(excelWorkbook, xlReportWorksheet);
            // Returns the row it was given, so a repeater-driven layout does not move past this
            // element.
            return currentRow;
        }
        catch(drApplicationException ex)
        {
            throw ex;
        }
    }    
    
    //
    // Custom Functions
    //
    protected void hideShowColumnOrRow(drExcelWorkbook     excelWorkbook, 
    								   drXLReportWorksheet     xlReportWorksheet) throws drApplicationException
    {
    	// Each element acts on rows or on columns, never both.
    	if(this.isRow() == true)
    	{
    		for(Integer rowNumber : this.getValues())
    		{
    			// The index goes to the workbook-level call without the worksheet, so
    			// drExcelWorkbook decides which sheet is affected. An empty list changes nothing.
    			excelWorkbook.setRowHidden(rowNumber, this.isHidden());
    		}
    	}
    	else
    	{
    		for(Integer columnNumber : this.getValues())
    		{
    			// Repeated runs set the same state again, so applying this element more than once
    			// gives the same result.
    			excelWorkbook.setColumnHidden(columnNumber, this.isHidden());
    		}
    	}
    }
}
