package com.valrevex.drv6tools.activities;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipIDsOnlys;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.ArrayList;

/**
 * Builds one drQueueObjectRelationshipObject per relationship around a single business object, in
 * the iteration order of the source collection. The same context and business object are handed to
 * every entry. Two source shapes are accepted: relationships as bare ids, or as full relationship
 * objects.
 */
public class drQueueObjectRelationshipObjects extends ArrayList<drQueueObjectRelationshipObject>{
	
	/**
	 * Empty list for callers that add entries themselves.
	 */
	public drQueueObjectRelationshipObjects(){
		
	}
	/**
	 * Each entry takes its ids from the relationship, with the relationship source as the business
	 * object id.
	 */
	public drQueueObjectRelationshipObjects(drlToolsEnoviaObject drToolsEnoviaObject,drBusinessObject	drBusinessObject , drRelationshipIDsOnlys relationshipIDsOnlys) throws drApplicationException {
		for(drRelationshipIDsOnly relationshipIDsOnly : relationshipIDsOnlys) {
			add(new drQueueObjectRelationshipObject(drToolsEnoviaObject,relationshipIDsOnly,drBusinessObject));
		}		
	}
	
	/**
	 * Each entry caches its relationship object and takes the business object id from
	 * drBusinessObject.
	 */
	public drQueueObjectRelationshipObjects(drlToolsEnoviaObject drToolsEnoviaObject,drBusinessObject	drBusinessObject , drRelationshipObjects drRelObjs) throws drApplicationException {
		for(drRelationshipObject drRelObj : drRelObjs) {
			add(new drQueueObjectRelationshipObject(drToolsEnoviaObject,drRelObj,drBusinessObject));
		}		
	}
}
