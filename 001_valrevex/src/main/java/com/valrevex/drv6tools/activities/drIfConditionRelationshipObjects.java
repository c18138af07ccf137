/*
 * A list of if-condition relationship objects that all belong to one parent activity. Either input
 * list, ID-only or loaded relationships, is wrapped entry by entry in its iteration order. The
 * no-argument constructor gives an empty list. An exception while building any entry stops the
 * loop and leaves the constructor.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipIDsOnlys;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.ArrayList;

public class drIfConditionRelationshipObjects extends ArrayList<drIfConditionRelationshipObject>{

	public drIfConditionRelationshipObjects() {	}
	
	public drIfConditionRelationshipObjects(
			drlToolsEnoviaObject drToolsEnoviaObject,
			drIfConditionActivity drParentIfConditionActivity,
			drRelationshipIDsOnlys drRelationshipIDsOnlys) throws drApplicationException {
		for ( drRelationshipIDsOnly relationshipIDs_temp : drRelationshipIDsOnlys) {
			// Every entry shares the same tools object and parent activity.
			add(new drIfConditionRelationshipObject(drToolsEnoviaObject, relationshipIDs_temp, drParentIfConditionActivity));
		}
	}

	public drIfConditionRelationshipObjects(
			drlToolsEnoviaObject drToolsEnoviaObject,
			drIfConditionActivity drParentIfConditionActivity,
			drRelationshipObjects drRelationships) throws drApplicationException {
		for ( drRelationshipObject relationship : drRelationships) {
			add(new drIfConditionRelationshipObject(drToolsEnoviaObject, relationship, drParentIfConditionActivity));
		}
	}
	
	
	
}
