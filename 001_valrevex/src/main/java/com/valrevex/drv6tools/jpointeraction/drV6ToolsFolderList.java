package com.valrevex.drv6tools.jpointeraction;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Set the relationship list for filtering related objects.
 * 
 */

public class drV6ToolsFolderList
{
    // Relationship names used as the filter for related objects.
	private static ArrayList<String> relationshipNames = new ArrayList<String>();
	
	/**
	 * Get a list of relationship and use it as the filter for related objects 
	 * 
	 * @param dbContext
	 * @param args
	 * @return
	 * @throws Exception
	 **/
	public static MapList getdrV6ToolsMenuItems(Context dbContext, String[] args)
	    throws Exception
	{
	    // The args must unpack to a map holding "paramMap" with "objectId". Otherwise this throws
	    // a cast or null error.
	    HashMap programMap = (HashMap) JPO.unpackArgs(args);
	    HashMap paramMap = (HashMap) programMap.get("paramMap");
	    HashMap requestMap = (HashMap) programMap.get("requestMap");

	    String objectId = (String) paramMap.get("objectId");
	    drContext context = new drContext(dbContext);
	    drBusinessObject busObject = new drBusinessObject(context, objectId);
	    DomainObject domObject = DomainObject.newInstance(dbContext, objectId);

	    // An object with no type gets an empty menu instead of a failed query.
	    if (busObject.getType() == null) return new MapList();

	    // This refills the shared static relationshipNames. The loop below reads a copy taken
	    // under the class lock.
	    ArrayList<String> names;
	    synchronized (drV6ToolsFolderList.class) {
	        getRelatedObjects(busObject, context);
	        names = new ArrayList<String>(relationshipNames);
	    }

	    MapList results = new MapList();
	    String objectSelects[] = { "id" };
	    StringList sList = new StringList(objectSelects);

	    for (String relationshipName : names){
	        // Follows only the from side, one level deep, and returns at most 1000 objects per
	        // relationship. An object linked through several relationships appears once for each.
	        MapList tempResults = domObject.getRelatedObjects(dbContext,
	            relationshipName, "*", sList, null, false, true, (short) 1,
	            null, null, 1000);
	        for ( int i=0; i<tempResults.size(); i++ ) {
	            Hashtable tempTable = (Hashtable)tempResults.get(i); 
	            results.add(tempTable);
	        }
	    }

	    for (int i = 0; i < results.size(); i++) {
	        Hashtable tempTable = (Hashtable) results.get(i);
	        busObject = new drBusinessObject(context, (String) tempTable.get("id"));
	        // The id is copied to "objectId", the key the consumer of this list reads.
	        tempTable.put("objectId", (String) tempTable.get("id"));
	    }

	    return results;
	}
	
	
	
	/**
	 * Reset and fill the class variable with a complete relationship list
	 * 
	 * @param busObject
	 * @param context
	 * @throws drApplicationException
	 * @throws MatrixException
	 */
	public static synchronized void getRelatedObjects(drBusinessObject busObject, drContext context)
	    throws drApplicationException, MatrixException
	{
	    // clear the list if it already has names.
	    relationshipNames.clear();
	    
	    String type = busObject.getType();
	    
	    // Lists every from-relationship of the type, split on "|".
	    ArrayList<String> rels = context.getResultFromMQLCommandAsList("print type \""+type+"\" select fromrel dump |", "\\|", false);
	    
	    // The configuration object is looked up by the name "StructureTree_" plus the type. If
	    // several match, the last id returned is used.
	    ArrayList<String> result = context.getResultFromMQLCommandAsList("temp query bus \"DRLTools General Configuration Object\" \"StructureTree_" + type + "\" * select id dump |", "\\|", false);
	    if(result != null && ! result.isEmpty()) {
	      String id = result.get(result.size()-1);
	      
	      drBusinessObject configurationObject = new drBusinessObject(context, id);
	      
	      // if we have a configuration object specifically for this type.
	      if(configurationObject != null) {
	        // drlArg1 is a substring filter. Empty or "*" means all relationships. drlArg2 is an
	        // explicit "|"-separated list.
	        String settingValue = configurationObject.getValue("drlArg1");
	        ArrayList<String> specificRelationships = configurationObject.getValueAsListOfString("drlArg2", "\\|");
	        
	        if(specificRelationships != null && ! specificRelationships.isEmpty()) {
	          // use the specific relationships from the configuration object
	          relationshipNames = specificRelationships;
	        }
	        else if(settingValue == null || settingValue.isEmpty() || settingValue.equals("*")) {
	          // no filter or wildcard therefore add all of them right from the start
	          for(String rel : rels) {
	            if(!relationshipNames.contains(rel)) {
	              relationshipNames.add(rel);
	            }
	          }
	        }
	        
	        // The substring filter adds matches even after an explicit list or the wildcard. The
	        // contains check keeps entries unique.
	        for(String rel : rels) {
	          if(settingValue != null && !settingValue.isEmpty() && rel.contains(settingValue) && !relationshipNames.contains(rel)) {
	            relationshipNames.add(rel);
	          }
	        }
	      } else {
	        for(String rel : rels) {
	          // no configuration entry therefore add all of them available
	          if(!relationshipNames.contains(rel)) {
	            relationshipNames.add(rel);
	          }
	        }
	      }
	    } else {
          // With no configuration object, every from-relationship of the type is used.
          for(String rel : rels) {
            // no configuration entry therefore add all of them available
            if(!relationshipNames.contains(rel)) {
              relationshipNames.add(rel);
            }
          }
	    }
	 
	}
}
