/*
 * Wraps a task business object: attribute values come through the base class's getValue, and route
 * data the base class doesn't provide is read with MQL print queries. The route id and the
 * route-setting object id are cached in fields once a query returns a non-empty string. The route
 * node relationship is built once from the task's Route Node ID attribute. getRouteSettingObjectId
 * builds its query from getTitle and getApprovalStatus, so those attributes must already hold the
 * values to match.
 */
package com.valrevex.drv6tools.route;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.domain.drRoute;
import com.valrevex.drv6tools.drlToolsEnoviaObject;
import com.matrixone.apps.domain.DomainConstants;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drInboxTask extends drBusinessObject {

    /**
     * Cache for getRouteId; null or empty counts as unset, so the query runs again on the next
     * call.
     */
    private String routeId;
    /**
     * Cache for getRouteSettingObjectId; it is not keyed by route or timing.
     */
    private String routeSettingObjectId;
    /**
     * Built lazily by getRouteNode; stays null while the Route Node ID attribute is blank or the
     * literal text null.
     */
    private drRelationshipObject routeNode;

    public drInboxTask(drlToolsEnoviaObject drToolsEnoviaObject,
                       BusinessObjectWithSelect businessObjectWithSelect)
            throws MatrixException, drApplicationException {
        super(drToolsEnoviaObject, businessObjectWithSelect);
    }

    public drInboxTask(drlToolsEnoviaObject drToolsEnoviaObject,
                       drBusinessObject drBusObj) {
        super(drToolsEnoviaObject, drBusObj);
    }

    public drInboxTask(drlToolsEnoviaObject drToolsEnoviaObject, String type,
                       String name, String revision, String vault)
            throws MatrixException {
        super(drToolsEnoviaObject, type, name, revision, vault);
    }

    public drInboxTask(drlToolsEnoviaObject drToolsEnoviaObject,
                       String objectID) throws MatrixException {
        super(drToolsEnoviaObject, objectID);
    }

    public drInboxTask(drlToolsEnoviaObject drToolsEnoviaObject) {
        super(drToolsEnoviaObject);
    }

    /**
     * The tools object is taken from routeUtil, so routeUtil must not be null.
     */
    public drInboxTask(drRouteUtil routeUtil, String objectID)
            throws MatrixException {
        super(routeUtil.getToolsEnoviaObject(), objectID);
    }

    public drInboxTask(drRouteUtil routeUtil) {
        super(routeUtil.getToolsEnoviaObject());
    }

    public String getComments() throws drApplicationException {
        return getValue("Comments");
    }

    public String getTitle() throws drApplicationException {
        return getValue("Title");
    }

    /**
     * This value is matched against the route response attribute in getRouteSettingObjectId.
     */
    public String getApprovalStatus() throws drApplicationException {
        return getValue("Approval Status");
    }

    public String getRouteId() throws MatrixException, drApplicationException {
        // A task with no route-task connection gets an empty result, so each call repeats the MQL
        // query.
        if (this.routeId == null || this.routeId.isEmpty()) {
            // Selects the id at the to end of the route-task relationship leaving this task; the
            // dumped text is stored as returned.
            this.routeId = this.drContext().getResultFromMQLCommand("print bus " + this.getObjectID()
                    + " select from[" + DomainConstants.RELATIONSHIP_ROUTE_TASK + "].to.id dump");
        }
        return this.routeId;
    }

    public drRelationshipObject getRouteNode() throws MatrixException, drApplicationException {
        String routeNodeId = this.getValue("Route Node ID");
        // The literal text null is treated as missing; once routeNode is set, a later change to
        // the attribute is not picked up.
        if (routeNodeId != null && ! routeNodeId.equals("") && ! routeNodeId.equals("null") && this.routeNode == null) {
            this.routeNode = new drRelationshipObject(this.drContext(), routeNodeId);
        }
        return this.routeNode;
    }

    public String getRouteSettingObjectId(drRoute route, String timing) throws drApplicationException, MatrixException {

        // After one non-empty result, a call with a different route or timing still returns the
        // first id.
        if (this.routeSettingObjectId == null || this.routeSettingObjectId.isEmpty()) {
            // From the route template, follow route-node relationships whose Title equals this
            // task's title, then route-setting relationships attached to them (frommid) with
            // matching response and timing, and print their to-side ids; for title Review, status
            // Approve and timing before, only settings with both Approve and before are returned.
            String mqlCommand = "print bus " + route.getRouteTemplateId()
                    + " select from[" + DomainConstants.RELATIONSHIP_ROUTE_NODE + "|attribute[" + DomainConstants.ATTRIBUTE_TITLE + "]=='" + this.getTitle() + "'].frommid[" + drRouteUtil.RELATIONSHIP_DRLTOOLS_ROUTE_SETTING_RELATIONSHIP
                        + "|(attribute[" + drRouteUtil.ATTRIBUTE_DRL_ROUTE_RESPONSE + "]=='" + this.getApprovalStatus()  + "' && attribute[" + drRouteUtil.ATTRIBUTE_DRL_ROUTE_ACTION_TIMING + "]=='" + timing + "')"
                    + "].to.id dump";

            this.routeSettingObjectId = this.drContext().getResultFromMQLCommand(mqlCommand);
        }
        return this.routeSettingObjectId;
    }
}
