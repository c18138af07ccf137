/*
 * Narrows a row-repeater report element to at most one query result and writes its cells once
 * against that result. getQueryResults trims the parent's results to the first entry, and
 * getQueryResult picks that entry or returns null when there is none. The writeToExcel variants
 * that take parentValues write every cell against the result's object and relationship, with the
 * incoming current object passed as the parent. The eight-argument writeToExcel funnels into the
 * eleven-argument override at row 0, and that override hands straight off to the row repeater. The
 * static loadReportElement pair builds a fresh instance and lets the row repeater's loader fill it
 * from the XML node.
 */
package com.valrevex.drv6tools.reporting;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.poi.drExcelWorkbook;

import org.w3c.dom.Node;

/**
 * @description See the drXLReportRowRepeater and handle the results as in single row.
 *
 */
public class drXLReportGetObject extends drXLReportRowRepeater
{
    //
    // Class Functions
    //
    public static drXLReportElement loadReportElement(drXLReportActivity 		xlReportActivity,
    		                                          drXLReportWorkbook 		xlReportWorkbook,
    									              Node                      elementNode) throws drApplicationException
    {
    	// The concrete instance is created first so the shared loader fills a drXLReportGetObject
    	// rather than a plain row repeater; the cast on the next line relies on the loader handing
    	// back the object it was given.
    	drXLReportGetObject xlReportElement = new drXLReportGetObject(xlReportActivity, xlReportWorkbook);
        // Goes through the four-argument overload below, so that overload is the single place
        // where loading for this type is defined.
        xlReportElement = (drXLReportGetObject)drXLReportGetObject.loadReportElement(xlReportActivity, 
        		                                                 				     xlReportWorkbook, 
        		                                                 				     xlReportElement, 
        		                                                 				     elementNode);
        
        return xlReportElement;
    }
    
    public static drXLReportElement loadReportElement(drXLReportActivity 		xlReportActivity,
    		                                          drXLReportWorkbook 		xlReportWorkbook,
    		                                          drXLReportGetObject 	xlReportElement, 
    									              Node                      elementNode) throws drApplicationException
    {
        // All XML parsing is delegated to the row repeater's loader; this element reads no
        // attributes or child nodes of its own.
        xlReportElement = (drXLReportGetObject)drXLReportRowRepeater.loadReportElement(xlReportActivity,
        																 		       xlReportWorkbook,
        																 		       xlReportElement,
        																 		       elementNode);
        return xlReportElement;
    }
    
    //
    // Constructor
    //
    public drXLReportGetObject(drXLReportActivity xlReportActivity,
    		                   drXLReportWorkbook xlReportWorkbook)
    {
    	super(xlReportActivity, xlReportWorkbook);
    }
    
    //
    // Member Functions
    //
    public String getLimit()
    {
    	// A fixed limit of one, in line with getQueryResults trimming the results to a single
    	// entry.
    	return "1";
    }
    
    /**
     * Returns empty text because this element's output comes from its cells in writeToExcel, not
     * from a text value of its own.
     */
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
    // Helper Functions
    //
    protected drQueryResult getQueryResult(drBusinessObject     currentObject,
						    			   drRelationshipObject relationship,
						    			   drBusinessObject     parentObject,
						    			   drBusinessObject     sourceObject,
						    			   drBusinessObject 	toObject,
						    			   drBusinessObject 	fromObject) throws drApplicationException
    {
    	// Get the query results
    	drQueryResults queryResults = this.getQueryResults(currentObject, 
    			                                           relationship, 
    			                                           parentObject, 
    			                                           sourceObject, 
    			                                           toObject, 
    			                                           fromObject);
    	// Null and empty results are handled alike: both return null, and the writeToExcel callers
    	// then skip every cell, leaving the sheet untouched.
    	if(queryResults == null ||
    	   queryResults.isEmpty())
    	{
    		log.debug("Failed to get object");
    		return null;
    	}
    	
    	// Result is our first element.
    	return queryResults.get(0);
    }
    
    //
    // Module Functions
    //
    public void writeToExcel(drExcelWorkbook 				  excelWorkbook,
    	    		  drXLReportWorksheet  			  xlReportWorksheet,
    	    		  drXLReportRowRepeaterParentValues parentValues,
    				  drBusinessObject                currentObject,
    				  drRelationshipObject            relationship,
    				  drBusinessObject                parentObject,
    				  drBusinessObject                sourceObject,
    				  drBusinessObject 				  toObject,
    				  drBusinessObject 				  fromObject) throws drApplicationException
    {
    	try
        {
        	// Our element is a row repeater and should be able to handle the results.
            drQueryResult queryResult = this.getQueryResult(currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
            // When there is no result, nothing is written and no error is raised.
            if(queryResult != null)
            {
            	// The element's incoming current object becomes the cells' parent, while the query
            	// result supplies the current object and relationship, so the cells see one level
            	// further along the object graph.
            	drBusinessObject    	newParentBusObject = currentObject;
            	// The object and relationship are resolved from the query result using this
            	// element's context.
            	drBusinessObject 		queryResultBusinessObject = queryResult.getObject(getDrContext());
            	drRelationshipObject 	queryResultRelationshipObject = queryResult.getRelationship(getDrContext());
            	
            	// Handle all the cells at the current row
                for(drXLReportCell cell: this.getCells())
                {
            		// Every cell gets the same arguments; the original parentObject is replaced by
            		// currentObject, while source, to and from pass through unchanged.
            		cell.writeToExcel(excelWorkbook, 
            						  xlReportWorksheet, 
            				  		  parentValues,
            				  		  queryResultBusinessObject, 
            				  		  queryResultRelationshipObject, 
            				  		  newParentBusObject,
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
    
    public void writeToExcel(drExcelWorkbook     excelWorkbook,  
    	    		  drXLReportWorksheet xlReportWorksheet,
				      drBusinessObject    currentObject,
				      drRelationshipObject relationship,
				      drBusinessObject     parentObject,
				      drBusinessObject     sourceObject,
				      drBusinessObject     toObject,
				      drBusinessObject     fromObject) throws drApplicationException
    {
    	// Basically wrapping this method to conform with the row repeater.
    	try
        {
            // A fresh, empty parent-values holder is made on each call, so nothing carries over
            // between writes through this entry point.
            drXLReportRowRepeaterParentValues parentValues = new drXLReportRowRepeaterParentValues();
    		// Starts at row 0 with firstRow set to true and routes into the eleven-argument
    		// override below; the row number that override returns is not used here.
    		this.writeToExcel(0, 
    						  excelWorkbook, 
    						  xlReportWorksheet, 
    						  parentValues, 
    						  true,
    						  currentObject, 
    						  relationship, 
    						  parentObject, 
    						  sourceObject, 
    						  toObject, 
    						  fromObject);
        }
        catch(drApplicationException ex)
        {
            throw ex;
        }
    }
    
    /**
     * Works like the parentValues variant above, but also hands currentRow to each cell so the
     * cells write into that specific row.
     */
    public void writeToExcel(int                               currentRow,
    				  drExcelWorkbook                   excelWorkbook,
    				  drXLReportWorksheet               xlReportWorksheet,
    	    		  drXLReportRowRepeaterParentValues parentValues,
				      drBusinessObject                  currentObject,
				      drRelationshipObject              relationship,
				      drBusinessObject                  parentObject,
				      drBusinessObject                  sourceObject,
				      drBusinessObject                  toObject,
				      drBusinessObject                  fromObject) throws drApplicationException
    {
    	// Wrap the current call to maintain compatibility with the ROW REPEATER TYPE
    	try
        {
        	// Our element is a row repeater and should be able to handle the results.
            drQueryResult queryResult = this.getQueryResult(currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
            if(queryResult != null)
            {
            	drBusinessObject    	newParentBusObject = currentObject;
            	drBusinessObject 		queryResultBusinessObject = queryResult.getObject(getDrContext());
            	drRelationshipObject 	queryResultRelationshipObject = queryResult.getRelationship(getDrContext());
            	
            	// Handle all the cells at the current row
                for(drXLReportCell cell: this.getCells())
                {
                	// Cells receive the query result's object and relationship in the current and
                	// relationship positions, with the original current object as their parent.
                	cell.writeToExcel(currentRow, 
                					  excelWorkbook, 
                					  xlReportWorksheet, 
                					  parentValues,
                					  queryResultBusinessObject, 
                					  queryResultRelationshipObject, 
                					  newParentBusObject,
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
    // OVERRIDES
    // Makes sure we force any results down to a single instance. 
    //
    public int writeToExcel(int               					currentRow,
    		         drExcelWorkbook   					excelWorkbook,
                     drXLReportWorksheet   				xlReportWorksheet,
    				 drXLReportRowRepeaterParentValues 	parentValues,
                     boolean               				firstRow,
                     drBusinessObject      				currentObject,
                     drRelationshipObject  				relationship,
                     drBusinessObject      				parentObject,
                     drBusinessObject      				sourceObject,
                     drBusinessObject      				toObject,
                     drBusinessObject      				fromObject) throws drApplicationException
    {
    	// The return value is the row repeater's result, passed back unchanged. Any narrowing to a
    	// single result comes from the getQueryResults override below, not from this method.
    	try
        {
    		// Parent will handle necessary cases for rows.
    		return super.writeToExcel(currentRow, 
    		         			      excelWorkbook, 
    		                          xlReportWorksheet, 
    		         				  parentValues, 
    		                          firstRow, 
    		                          currentObject, 
    		                          relationship, 
    		                          parentObject, 
    		                          sourceObject, 
    		                          toObject, 
    		                          fromObject);
        }
        catch(drApplicationException ex)
        {
            throw ex;
        }
    }
    
    protected drQueryResults getQueryResults(drBusinessObject     currentObject,
    		                                 drRelationshipObject relationship,
    		                                 drBusinessObject     parentObject,
    		                                 drBusinessObject     sourceObject,
    		                                 drBusinessObject 	  toObject,
    		                                 drBusinessObject 	  fromObject) throws drApplicationException
    {
    	// Trimming works on whatever the row repeater's query returns for these objects.
    	drQueryResults result = super.getQueryResults(currentObject, relationship, parentObject, sourceObject, toObject, fromObject);
    	
    	if(result != null)
    	{
    		// For example, three results become a new collection that holds only the first. A
    		// single result or an empty collection passes through as is, and null stays null.
    		if(result.size() > 1)
    		{
    			// We have results which is greater than 1. Change the result to only the first element.
    			drQueryResult queryResult = result.get(0);
    			// A new collection is built instead of removing entries, so the collection
    			// returned by super is not modified.
    			result = new drQueryResults();
    			result.add(queryResult);
    		}
    	}
    	
    	return result;
    }
}
