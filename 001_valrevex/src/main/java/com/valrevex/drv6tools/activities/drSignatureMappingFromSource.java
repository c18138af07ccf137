/*
 * Abstract base for activities that map signatures from one kind of source. It extends
 * drCopyValuesActivity and adds a link to the drSignatureMappingActivity that owns it. Each
 * constructor builds the activity through the matching superclass constructor and then stores that
 * parent, which subclasses use for their lookups. mapSignatures does nothing here; subclasses
 * override it to read their own source.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

public abstract class drSignatureMappingFromSource
    extends drCopyValuesActivity {
    /**
     * The owning activity; it is set in every constructor without a null check, so it holds
     * whatever the caller passed.
     */
    private drSignatureMappingActivity _parentSignatureMappingActivity;

    /**
     * Static and resolved from drConstants when the class loads; subclasses declare their own
     * field of the same name, which hides this one.
     */
    public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue(
        "drV6Tools.type.SignatureMappingFromSource");

    /**
     * Loads the activity from a selected business object; checked exceptions come from the
     * superclass constructor.
     */
    public drSignatureMappingFromSource(drlToolsEnoviaObject
                                        drToolsEnoviaObject,
                                        drSignatureMappingActivity
                                        parentSignatureMappingActivity,
                                        matrix.db.BusinessObjectWithSelect
                                        businessObjectWithSelect) throws
        matrix.util.MatrixException, drApplicationException {
        super(drToolsEnoviaObject, businessObjectWithSelect);
        this.setParentSignatureMappingActivity(parentSignatureMappingActivity);
    }

    /**
     * Wraps an already built drBusinessObject and throws no checked exceptions.
     */
    public drSignatureMappingFromSource(drlToolsEnoviaObject
                                        drToolsEnoviaObject,
                                        drSignatureMappingActivity
                                        parentSignatureMappingActivity,
                                        drBusinessObject drBusObj) {
        super(drToolsEnoviaObject, drBusObj);
        this.setParentSignatureMappingActivity(parentSignatureMappingActivity);
    }

    /**
     * Locates the activity by its type, name, revision and vault triple.
     */
    public drSignatureMappingFromSource(drlToolsEnoviaObject
                                        drToolsEnoviaObject,
                                        drSignatureMappingActivity ParentSignatureMappingActivity,
                                        String type, String name,
                                        String revision,
                                        String vault) throws
        matrix.util.MatrixException {
        super(drToolsEnoviaObject, type, name, revision, vault);
        this.setParentSignatureMappingActivity(ParentSignatureMappingActivity);
    }

    /**
     * Locates the activity by object ID.
     */
    public drSignatureMappingFromSource(drlToolsEnoviaObject
                                        drToolsEnoviaObject,
                                        drSignatureMappingActivity ParentSignatureMappingActivity,
                                        String objectID) throws
        matrix.util.MatrixException {
        super(drToolsEnoviaObject, objectID);
        this.setParentSignatureMappingActivity(ParentSignatureMappingActivity);
    }

    /**
     * Builds the activity without naming a backing object.
     */
    public drSignatureMappingFromSource(drlToolsEnoviaObject
                                        drToolsEnoviaObject,
                                        drSignatureMappingActivity ParentSignatureMappingActivity) {
        super(drToolsEnoviaObject);
        this.setParentSignatureMappingActivity(ParentSignatureMappingActivity);
    }

    /**
     * Replaces the parent with no check; passing null breaks later lookups in subclasses that
     * delegate to it.
     */
    public void setParentSignatureMappingActivity(drSignatureMappingActivity
        _parentSignatureMappingActivity) {
        this._parentSignatureMappingActivity = _parentSignatureMappingActivity;
    }

    /**
     * Returns the stored parent and performs no lookup, so it can be null.
     */
    public drSignatureMappingActivity getParentSignatureMappingActivity() {
        return this._parentSignatureMappingActivity;
    }

    // Does nothing by default; subclasses map signatures from their own source.
    public void mapSignatures(drBusinessObject sourceObject,
                              drBusinessObject parentObject,
                              drBusinessObject currentObject,
                              drRelationshipObject relationship,
                              drBusinessObject toObject,
                              drBusinessObject fromObject) throws
        drApplicationException {
    }

}
