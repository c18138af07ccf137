/*
 * Links an if-condition activity to one of its condition objects through a relationship. It keeps
 * the three IDs (parent activity, relationship, condition object) and builds the heavier objects
 * from them on first access. The ID-only constructor leaves the condition object and relationship
 * to be built on demand by their getters, while the relationship constructor fills both at once.
 * Each getter caches what it builds, so changing an ID through a setter does not replace an object
 * that is already cached.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import matrix.util.MatrixException;

public class drIfConditionRelationshipObject {
	
	private String _relationshipID = "";
	private String _ifConditionObjectID = "";
	private String _parentIfConditionActivityID = "";
	private drIfConditionObject _drIfConditionObject;
	private drIfConditionActivity _drParentIfContionActivity;
	private drRelationshipObject _drRelationship;	 
    private drlToolsEnoviaObject _drToolsEnoviaObject;
    /**
     * Type name read once from configuration through drConstants when the class loads.
     */
    public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.IfConditionActivityConditionRelationship"); 
	
	public drlToolsEnoviaObject drToolsEnoviaObject() { return _drToolsEnoviaObject; }

    /**
     * Returns the tools object itself, which the language allows only because drlToolsEnoviaObject
     * is a drContext.
     */
    public drContext drContext() {
        return drToolsEnoviaObject();
    }
	
	public String getRelationshipID() {
		return _relationshipID;
	}

	public void setRelationshipID(String _relationshipID) {
		this._relationshipID = _relationshipID;
	}

	public String getIfConditionObjectID() {
		return _ifConditionObjectID;
	}

	public void setIfConditionObjectID(String _activityID) {
		this._ifConditionObjectID = _activityID;
	}

	public String getParentIfConditionActivityID() {
		return _parentIfConditionActivityID;
	}

	public void setParentIfConditionActivityID(String _parentID) {
		this._parentIfConditionActivityID = _parentID;
	}
	
	/**
	 * Builds the condition object from the stored condition ID on the first call and reuses it
	 * after that. A MatrixException is rethrown as drApplicationException with the original as its
	 * cause.
	 */
	public drIfConditionObject getIfConditionObject() throws drApplicationException {
		if ( _drIfConditionObject == null ) {
			try {
				setIfConditionObject(new drIfConditionObject(drToolsEnoviaObject(), getIfConditionObjectID()));
			} catch (MatrixException e) {
				throw new drApplicationException("Problem occured getting if condition: " + e.getMessage(), e);
			}
		}
		return _drIfConditionObject;
	}

	public void setIfConditionObject(drIfConditionObject drIfConditionObject) {
		this._drIfConditionObject = drIfConditionObject;
	}

	public drIfConditionActivity getParentIfContionActivity() throws drApplicationException {
		if ( _drParentIfContionActivity == null ) {
			// Asks the tools object for the activity with the stored parent ID and casts it to
			// drIfConditionActivity. This runs only while no parent is held, because both
			// constructors store the parent they are given.
			setParentIfContionActivity((drIfConditionActivity) drToolsEnoviaObject().getActivityObject(getParentIfConditionActivityID()));
		}
		return _drParentIfContionActivity;
	}

	public void setParentIfContionActivity(drIfConditionActivity _drParentIfContionActivity) {
		this._drParentIfContionActivity = _drParentIfContionActivity;
	}
	
	public drRelationshipObject getRelationship() throws MatrixException, drApplicationException {
		if ( _drRelationship == null ) {
			// Built with the parent ID and the condition ID and direction "from", matching the
			// constructors, which treat the relationship's source as the parent and its target as
			// the condition object.
			_drRelationship = new drRelationshipObject(drContext(),  
					getParentIfConditionActivityID(), getRelationshipID(), getIfConditionObjectID(), drRelationshipObject.drRelationshipDirectionEnum.from);
		}
		return _drRelationship;
	}

	public void setRelationship(drRelationshipObject _drRelationship) {
		this._drRelationship = _drRelationship;
	}

	/**
	 * The ID-only form maps source ID to parent ID and target ID to condition ID, and leaves both
	 * heavy objects to be built lazily.
	 */
	public drIfConditionRelationshipObject(drlToolsEnoviaObject drToolsEnoviaObject,
			drRelationshipIDsOnly relationshipIDs,
			drIfConditionActivity drParentIfConditionActivity) throws drApplicationException {
		_drToolsEnoviaObject = drToolsEnoviaObject;
		setParentIfContionActivity(drParentIfConditionActivity);
		setParentIfConditionActivityID(relationshipIDs.getSourceID());
		setIfConditionObjectID(relationshipIDs.getTargetID());
		setRelationshipID(relationshipIDs.getRelationshipID());
	}
	
	public drIfConditionRelationshipObject(drlToolsEnoviaObject drToolsEnoviaObject,
			drRelationshipObject drRelationship,
			drIfConditionActivity drParentIfConditionActivity) throws drApplicationException {
		_drToolsEnoviaObject = drToolsEnoviaObject;
		setParentIfContionActivity(drParentIfConditionActivity);
		// The parent ID is read from the parent activity here, so this form needs a non-null
		// parent.
		setParentIfConditionActivityID(drParentIfConditionActivity.getObjectID());
		setRelationshipID(drRelationship.getObjectID());
		setRelationship(drRelationship);
		setIfConditionObjectID(drRelationship.getTargetBusinessObject().getObjectID());
		// Builds the condition object from the relationship's already loaded target, so
		// getIfConditionObject returns it without another lookup.
		setIfConditionObject(new drIfConditionObject(drToolsEnoviaObject(), drRelationship.getTargetBusinessObject()));
	}

}
