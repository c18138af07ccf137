/*
 * Represents one relationship that links a parent signature-mapping activity, on the
 * relationship's source side, to a source activity, on its target side. The parent ID, the source
 * ID and the relationship ID are stored as plain fields. The parent activity, the source activity
 * and the full relationship object are resolved lazily on the first getter call and cached. The
 * IDs-only constructor sets just the IDs and the parent. The full-relationship constructor also
 * fills the relationship and resolves the source activity at once.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

public class drSignatureMappingRelationshipObject {
    /**
     * The three IDs start empty and are filled by the constructors; the lazy getters read them.
     */
    private String _relationshipID = "";
    private String _signatureMappingFromSourceID = "";
    private String _parentSignatureMappingActivityID = "";
    /**
     * Cached object, null until it is set directly or resolved on first access.
     */
    private drSignatureMappingFromSource _drSignatureMappingFromSourceObject;
    private drSignatureMappingActivity _drParentSignatureMappingActivity;
    private drRelationshipObject _drRelationship;

    private drlToolsEnoviaObject _drToolsEnoviaObject;

    public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue(
        "drV6Tools.type.SignatureMappingRelationship");

    public drlToolsEnoviaObject drToolsEnoviaObject() {
        return this._drToolsEnoviaObject;
    }

    /**
     * Returns the tools object itself, so drlToolsEnoviaObject must be assignable to drContext.
     */
    public drContext drContext() {
        return this.drToolsEnoviaObject();
    }
    public String getRelationshipID() {
        return this._relationshipID;
    }

    public void setRelationshipID(String _relationshipID) {
        this._relationshipID = _relationshipID;
    }

    public String getSignatureMappingFromSourceObjectID() {
        return this._signatureMappingFromSourceID;
    }

    public void setSignatureMappingFromSourceObjectID(String _activityID) {
        this._signatureMappingFromSourceID = _activityID;
    }

    public String getParentSignatureMappingActivityID() {
        return this._parentSignatureMappingActivityID;
    }

    public void setParentSignatureMappingActivityID(String _parentID) {
        this._parentSignatureMappingActivityID = _parentID;
    }

    /**
     * On first access, gets the parent through its own lazy getter and asks it to resolve the
     * source ID. If that lookup yields null, the field stays null and the lookup is retried on the
     * next call.
     */
    public drSignatureMappingFromSource getSignatureMappingFromSourceObject() throws
         drApplicationException {
        if (this._drSignatureMappingFromSourceObject == null)
            this.setSignatureMappingFromSourceObject(
                    this.getParentSignatureMappingActivity().
                    getSignatureMappingFromSource(this.
                                          getSignatureMappingFromSourceObjectID()));
        return _drSignatureMappingFromSourceObject;
    }

    public void setSignatureMappingFromSourceObject(drSignatureMappingFromSource
                                        drSignatureMappingFromSourceObject) {
        this._drSignatureMappingFromSourceObject = drSignatureMappingFromSourceObject;
    }

    public drSignatureMappingActivity getParentSignatureMappingActivity() throws
        drApplicationException {
        // Resolved through the tools object by the stored parent ID. The cast throws
        // ClassCastException if that ID names some other kind of activity.
        if (this._drParentSignatureMappingActivity == null)
            this.setParentSignatureMappingActivity((drSignatureMappingActivity)
                    this.
                    drToolsEnoviaObject().getActivityObject(this.
                            getParentSignatureMappingActivityID()));
        return this._drParentSignatureMappingActivity;
    }

    public void setParentSignatureMappingActivity(drSignatureMappingActivity
                                         drParentSignatureMappingActivity) {
        this._drParentSignatureMappingActivity = drParentSignatureMappingActivity;
    }

    public drRelationshipObject getRelationship() throws matrix.util.MatrixException,
        drApplicationException {
        // Built on demand from the parent ID, the relationship ID and the source ID, with
        // direction from; this needs the IDs to be set first.
        if (this._drRelationship == null)
            this._drRelationship = new drRelationshipObject(this.drContext(),
                    this.getParentSignatureMappingActivityID(),
                    this.getRelationshipID(),
                    this.getSignatureMappingFromSourceObjectID(),
                    com.valrevex.drv6tools.common.drRelationshipObject.drRelationshipDirectionEnum.from);
        return _drRelationship;
    }

    public void setRelationship(drRelationshipObject _drRelationship) {
        this._drRelationship = _drRelationship;
    }

    /**
     * Performs no database lookup. The parent object comes from the argument, while the parent ID
     * comes from the relationship's source side, and the source activity is left to be resolved
     * lazily.
     */
    public drSignatureMappingRelationshipObject(drlToolsEnoviaObject drToolsEnoviaObject,
                          drRelationshipIDsOnly relationshipIDsOnly,
                          drSignatureMappingActivity
                          drParentSignatureMappingActivity) throws
        drApplicationException {
        this._drToolsEnoviaObject = drToolsEnoviaObject;
        this.setParentSignatureMappingActivity(drParentSignatureMappingActivity);
        this.setParentSignatureMappingActivityID(relationshipIDsOnly.getSourceID());
        this.setSignatureMappingFromSourceObjectID(relationshipIDsOnly.getTargetID());
        this.setRelationshipID(relationshipIDsOnly.getRelationshipID());
    }

    /**
     * Fills everything eagerly. The parent must be set first, because the last step reads it back
     * through the getter. The source activity is resolved from the relationship's target object
     * rather than from its ID.
     */
    public drSignatureMappingRelationshipObject(drlToolsEnoviaObject drToolsEnoviaObject,
                          drRelationshipObject drRelationship,
                          drSignatureMappingActivity
                          drParentSignatureMappingActivity) throws
        drApplicationException {
        this._drToolsEnoviaObject = drToolsEnoviaObject;
        this.setParentSignatureMappingActivity(drParentSignatureMappingActivity);
        this.setParentSignatureMappingActivityID(drParentSignatureMappingActivity.
                                                 getObjectID());
        this.setRelationshipID(drRelationship.getObjectID());
        this.setRelationship(drRelationship);
        this.setSignatureMappingFromSourceObjectID(drRelationship.
                getTargetBusinessObject().getObjectID());
        this.setSignatureMappingFromSourceObject(
                this.getParentSignatureMappingActivity().
                getSignatureMappingFromSource(drRelationship.
                                              getTargetBusinessObject()));
    }
}
