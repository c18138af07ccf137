/*
 * Builds an ordered list of template relationship wrappers, one per input relationship, in input
 * order, from either bare relationship IDs or loaded relationship objects. Each entry shares the
 * given tools object and parent activity. getTemplateRelationships uses the loaded-object form.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipIDsOnlys;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.ArrayList;

public class drNewFromTemplateRelationshipObjects extends ArrayList<drNewFromTemplateRelationshipObject> {

    public drNewFromTemplateRelationshipObjects() {
        super();
    }

    /**
     * Entries built from IDs only load their template and relationship on first use.
     */
    public drNewFromTemplateRelationshipObjects(drlToolsEnoviaObject drToolsEnoviaObject, drToolsActivityObject drParentActivity, drRelationshipIDsOnlys drRelationshipIDsOnlys) throws drApplicationException {
    	for (drRelationshipIDsOnly relationshipIDsOnly : drRelationshipIDsOnlys) {
    		this.add(new drNewFromTemplateRelationshipObject(drToolsEnoviaObject, relationshipIDsOnly, drParentActivity));
    	}
    }


    /**
     * Each entry reuses the loaded relationship and its target object.
     */
    public drNewFromTemplateRelationshipObjects(drlToolsEnoviaObject drToolsEnoviaObject, drToolsActivityObject drParentActivity, drRelationshipObjects drRelationships) throws drApplicationException {
    	for (drRelationshipObject relationshipObject : drRelationships) {
    		this.add(new drNewFromTemplateRelationshipObject(drToolsEnoviaObject, relationshipObject, drParentActivity));
    	}
    }

}
