/*
 * Maps signatures from an approval route node onto the current object. It first asks its parent
 * signature-mapping activity for the route whose base state matches this activity's base-state
 * attribute. It then asks for the node on that route that matches the title and approval-status
 * attributes, and hands the node's relationship and its two ends to CopyValues. All three
 * attributes are stored on this activity through getValue and setValue, under names looked up in
 * drConstants. If either lookup returns null, nothing is copied and only a debug message is
 * logged; MatrixException is rewrapped as drApplicationException.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import matrix.util.MatrixException;

public class drSignatureMappingFromRouteNode
    extends drSignatureMappingFromSource {

    /**
     * Resolved from drConstants when the class loads. It hides the field of the same name in
     * drSignatureMappingFromSource, so which value a caller gets depends on the class named in the
     * access.
     */
    public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue(
        "drV6Tools.type.SignatureMappingFromRouteNode");
    public static String ATTRIBUTE_NAME_DRL_ROUTE_BASE_STATE = drConstants.
        getValue("drV6Tools.attribute.drlRouteBaseState");
    public static String ATTRIBUTE_NAME_DRL_ROUTE_NODE_TITLE = drConstants.
        getValue("drV6Tools.attribute.drlRouteNodeTitle");
    public static String ATTRIBUTE_NAME_DRL_ROUTE_NODE_APPROVAL_STATUS =
        drConstants.
        getValue("drV6Tools.attribute.drlRouteNodeApprovalStatus");

    /**
     * Every constructor only forwards to the matching drSignatureMappingFromSource constructor,
     * which builds the activity and then stores the parent activity used by both route lookups
     * below.
     */
    public drSignatureMappingFromRouteNode(drlToolsEnoviaObject
                                           drToolsEnoviaObject,
                                           drSignatureMappingActivity
                                           parentSignatureMappingActivity,
                                           matrix.db.BusinessObjectWithSelect
                                           businessObjectWithSelect) throws
        matrix.util.MatrixException, drApplicationException {
        super(drToolsEnoviaObject, parentSignatureMappingActivity,
              businessObjectWithSelect);
    }

    public drSignatureMappingFromRouteNode(drlToolsEnoviaObject
                                           drToolsEnoviaObject,
                                           drSignatureMappingActivity
                                           parentSignatureMappingActivity,
                                           drBusinessObject drBusObj) {
        super(drToolsEnoviaObject, parentSignatureMappingActivity, drBusObj);
    }

    public drSignatureMappingFromRouteNode(drlToolsEnoviaObject
                                           drToolsEnoviaObject,
                                           drSignatureMappingActivity
                                           parentSignatureMappingActivity,
                                           String type, String name,
                                           String revision, String vault) throws
        matrix.util.MatrixException {
        super(drToolsEnoviaObject, parentSignatureMappingActivity,
              type, name,
              revision, vault);
    }

    public drSignatureMappingFromRouteNode(drlToolsEnoviaObject
                                           drToolsEnoviaObject,
                                           drSignatureMappingActivity
                                           parentSignatureMappingActivity,
                                           String objectID) throws
        matrix.util.MatrixException {
        super(drToolsEnoviaObject, parentSignatureMappingActivity,
              objectID);
    }

    public drSignatureMappingFromRouteNode(drlToolsEnoviaObject
                                           drToolsEnoviaObject,
                                           drSignatureMappingActivity
                                           parentSignatureMappingActivity) {
        super(drToolsEnoviaObject, parentSignatureMappingActivity);
    }

    /**
     * Read from this activity's own attribute; getRouteRelationship passes it to the parent to
     * choose the route.
     */
    public String getRouteBaseState() throws drApplicationException,
        matrix.util.MatrixException {
        return this.getValue(this.ATTRIBUTE_NAME_DRL_ROUTE_BASE_STATE);
    }

    /**
     * Changes only the value held by this activity; whether it is saved depends on setValue and
     * the activity's update handling.
     */
    public void setRouteBaseState(String value) throws drApplicationException {
        this.setValue(this.ATTRIBUTE_NAME_DRL_ROUTE_BASE_STATE, value);
    }

    /**
     * Used with the approval status to pick one node on the route found by base state.
     */
    public String getRouteNodeTitle() throws drApplicationException,
        matrix.util.MatrixException {
        return this.getValue(this.ATTRIBUTE_NAME_DRL_ROUTE_NODE_TITLE);
    }

    public void setRouteNodeTitle(String value) throws drApplicationException {
        this.setValue(this.ATTRIBUTE_NAME_DRL_ROUTE_NODE_TITLE, value);
    }

    /**
     * Second key for the route node lookup, matched together with the title.
     */
    public String getRouteNodeApprovalStatus() throws drApplicationException,
        matrix.util.MatrixException {
        return this.getValue(this.ATTRIBUTE_NAME_DRL_ROUTE_NODE_APPROVAL_STATUS);
    }

    public void setRouteNodeApprovalStatus(String value) throws
        drApplicationException {
        this.setValue(this.ATTRIBUTE_NAME_DRL_ROUTE_NODE_APPROVAL_STATUS, value);
    }

    /**
     * Ignores the passed relationship, toObject and fromObject and works from currentObject alone.
     * It copies values only when both the route and the node are found, so a missing route or node
     * is not an error.
     */
    public void mapSignatures(drBusinessObject sourceObject,
                              drBusinessObject parentObject,
                              drBusinessObject currentObject,
                              drRelationshipObject relationship,
                              drBusinessObject toObject,
                              drBusinessObject fromObject) throws
        drApplicationException {
        try {
            // A null result means the parent found no route with this base state for the current
            // object.
            drRelationshipIDsOnly drRouteRelationship =
                this.getRouteRelationship(currentObject);
            if (drRouteRelationship != null) {
                drRelationshipObject drRouteNodeRelationship =
                    this.getRouteNodeRelationship(currentObject,
                                                  drRouteRelationship);
                // A null result means no node on that route matched both the title and the
                // approval status.
                if (drRouteNodeRelationship != null) {
                    // The route node's target is the person who signed
                    drBusinessObject drPersonObj = drRouteNodeRelationship.
                        getTargetBusinessObject();
                    // The object is left unsaved here: the parent activity saves it once after all
                    // sources. Targets other than the object are saved by CopyValues.
                    this.setUpdateObject(false);
                    // The route node relationship stands in for the relationship argument, the
                    // person as the target and the relationship's source object as the third
                    // object; the final argument is passed as null.
                    this.CopyValues(sourceObject, parentObject, currentObject,
                                    drRouteNodeRelationship, drPersonObj,
                                    drRouteNodeRelationship.
                                    getSourceBusinessObject(), null);
                }
                else {
                    // Building this message calls the getters again, each of which can throw
                    // MatrixException; that exception is handled by the catch below.
                    log.
                        debug("Route Node on for base state of " +
                              this.getRouteBaseState() + " with a title of " +
                              this.getRouteNodeTitle() + " and approval status " +
                              this.getRouteNodeApprovalStatus() +
                              " could not be found for " +
                              currentObject.getTNR());
                }
            }
            else {
                log.debug("Route for base state of " + this.getRouteBaseState() +
                          " could not be found for " + currentObject.getTNR());
            }
        }
        catch (drApplicationException appException) {
            // Rethrown unchanged, so errors that are already application errors keep their own
            // message instead of being wrapped a second time.
            throw appException;
        }
        catch (MatrixException excep) {
            // Adds this activity's TNR to the message and keeps the MatrixException as the cause.
            throw new drApplicationException(
                "Problem occured mapping signatures for activity " +
                this.getTNR() + ": " + excep.getMessage(), excep);
        }
    }

    /**
     * Delegates to the parent activity, so a parent must have been set by the constructor; if it
     * is null, this throws a NullPointerException.
     */
    protected drRelationshipIDsOnly getRouteRelationship(drBusinessObject
        currentObject) throws
        drApplicationException, matrix.util.MatrixException {
        return this.getParentSignatureMappingActivity().getRouteRelationship(
            currentObject,
            this.getRouteBaseState());
    }

    /**
     * Narrows the given route to a single node using this activity's title and approval status;
     * the parent does the search.
     */
    protected drRelationshipObject getRouteNodeRelationship(drBusinessObject
        currentObject,
        drRelationshipIDsOnly
        routeRelationship) throws
        drApplicationException,
        matrix.util.MatrixException {
        return this.getParentSignatureMappingActivity().
            getRouteNodeRelationship(
                currentObject,
                routeRelationship,
                this.getRouteNodeTitle(),
                this.getRouteNodeApprovalStatus());
    }

}
