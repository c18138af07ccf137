/*
 * Builds a list of drSignatureMappingRelationshipObject in one pass, from either IDs-only
 * relationships or full relationship objects. Each element shares the same tools object and parent
 * activity. Elements keep the input's iteration order, and empty input gives an empty list. If any
 * element's construction throws, the exception leaves the constructor and no list is returned.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipIDsOnlys;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.ArrayList;

public class drSignatureMappingRelationshipObjects
    extends ArrayList<drSignatureMappingRelationshipObject> {
    /**
     * Starts empty, for callers to add to.
     */
    public drSignatureMappingRelationshipObjects() {
    }

    public drSignatureMappingRelationshipObjects(drlToolsEnoviaObject drToolsEnoviaObject,
                                 drSignatureMappingActivity drParentSignatureMappingActivity,
                                 drRelationshipIDsOnlys drRelationshipIDsOnlys) throws
        drApplicationException {
        // Each IDs-only entry becomes an element without any lookup; its source activity is
        // resolved when first requested.
        for (drRelationshipIDsOnly relationshipIDsOnly : drRelationshipIDsOnlys) {
            this.add(new drSignatureMappingRelationshipObject(drToolsEnoviaObject,
                    relationshipIDsOnly, drParentSignatureMappingActivity));
        }

    }

    public drSignatureMappingRelationshipObjects(drlToolsEnoviaObject drToolsEnoviaObject,
                                 drSignatureMappingActivity drParentSignatureMappingActivity,
                                 drRelationshipObjects drRelationships) throws
        drApplicationException {
        // Each full relationship becomes an element whose source activity is resolved at
        // construction, so a lookup failure surfaces here.
        for (drRelationshipObject relationshipObject : drRelationships) {
            this.add(new drSignatureMappingRelationshipObject(drToolsEnoviaObject,
                    relationshipObject, drParentSignatureMappingActivity));
        }

    }
}
