/*
 * Links a child activity to its parent activity through one relationship. It keeps the three IDs,
 * which default to empty strings, and caches the activity objects and the relationship object.
 * Both constructors take the parent activity and load the child activity at once through the
 * enovia object; the second constructor also stores the relationship it is given. The relationship
 * is otherwise built only on first use, for example when getOrderNumber reads the order attribute
 * from it.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import matrix.util.MatrixException;

public class drActivityRelationshipObject{

	private String _relationshipID = "";
	private String _activityID = "";
	private String _parentID = "";
	private drToolsActivityObject _drActivity;
	private drToolsActivityObject _drParentActivity;
	private drRelationshipObject _drRelationship;
	private drlToolsEnoviaObject _drToolsEnoviaObject;
	/**
	 * Looked up from drConstants once, when the class loads.
	 */
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.DependantActivityRelationship");
	/**
	 * Relationship attribute that getOrderNumber reads; drActivityRelationshipObjects sorts
	 * sibling links by it.
	 */
	public static String ATTRIBUTE_NAME_DRL_ORDER_NUMBER = drConstants.getValue("drV6Tools.attribute.drlOrderNumber");
	
	public drlToolsEnoviaObject drToolsEnoviaObject(){
		return _drToolsEnoviaObject;
	}
	
	/**
	 * Returns the same object as drToolsEnoviaObject, which the return type shows can serve as a
	 * drContext.
	 */
	public drContext drContext(){
		return drToolsEnoviaObject();
	}
	
	/**
	 * May build the relationship first through getRelationship; any failure to read the attribute
	 * propagates to the caller.
	 */
	public int getOrderNumber() throws drApplicationException, MatrixException {
		return getRelationship().getValueAsInteger(ATTRIBUTE_NAME_DRL_ORDER_NUMBER);
	}
	
	public String getRelationshipID(){ return _relationshipID;}
	public void setRelationshipID(String relationshipID){ _relationshipID = relationshipID;}
	
	public String getActivityID(){ return _activityID;}
	public void setActivityID(String activityID){_activityID = activityID;}
	
	public String getParentID(){ return _parentID; }
	public void setParentID(String parentID){ _parentID = parentID; }
	
	/**
	 * Loads the activity only while none is cached; a later setActivityID does not reload an
	 * activity that is already cached.
	 */
	public drToolsActivityObject getActivity() throws drApplicationException{
		if(_drActivity == null){
			setActivity(drToolsEnoviaObject().getActivityObject(getActivityID()));
		}
		return _drActivity;
	}
	public void setActivity(drToolsActivityObject activity){
		_drActivity = activity;
	}
	
	/**
	 * Same lazy load as getActivity, but keyed on the parent ID.
	 */
	public drToolsActivityObject getParentActivity() throws drApplicationException{
		if(_drParentActivity == null){
			setParentActivity(drToolsEnoviaObject().getActivityObject(getParentID()));
		}
		return _drParentActivity;
	}
	public void setParentActivity(drToolsActivityObject parentActivity){
		_drParentActivity = parentActivity;
	}
	
	/**
	 * Built on first call from the parent ID, relationship ID and activity ID with the from
	 * direction; it is reused after that unless setRelationship replaces it.
	 */
	public drRelationshipObject getRelationship() throws MatrixException, drApplicationException{
		if(_drRelationship == null){
			_drRelationship = new drRelationshipObject(drContext(),
														getParentID(),
														getRelationshipID(),
														getActivityID(),
														drRelationshipObject.drRelationshipDirectionEnum.from);
		}
		return _drRelationship;
	}
	public void setRelationship(drRelationshipObject relationship){
		_drRelationship = relationship;
	}
	
	/**
	 * The source ID becomes the parent ID and the target ID becomes the activity ID; the
	 * relationship is left unset so getRelationship builds it later.
	 */
	public drActivityRelationshipObject(	drlToolsEnoviaObject drToolsEnoviaObject, 
											drRelationshipIDsOnly relationshipOnly, 
											drToolsActivityObject parentActivity) throws drApplicationException{
		_drToolsEnoviaObject = drToolsEnoviaObject;
		setParentActivity(parentActivity);
		setParentID(relationshipOnly.getSourceID());
		setActivityID(relationshipOnly.getTargetID());
		setRelationshipID(relationshipOnly.getRelationshipID());
		// Must follow setActivityID, because the lookup uses that ID; a failed lookup makes the
		// constructor throw.
		setActivity(drToolsEnoviaObject().getActivityObject(getActivityID()));
	}
	
	/**
	 * Stores the given relationship, so getRelationship never rebuilds it for this link.
	 */
	public drActivityRelationshipObject(drlToolsEnoviaObject drToolsEnoviaObject,
										drRelationshipObject relationship,
										drToolsActivityObject parentActivity) throws drApplicationException{
		_drToolsEnoviaObject = drToolsEnoviaObject;
		setParentActivity(parentActivity);
		setParentID(relationship.getSourceObjectID());
		setActivityID(relationship.getTargetBusinessObject().getObjectID());
		setRelationshipID(relationship.getObjectID());
		setRelationship(relationship);
		setActivity(drToolsEnoviaObject().getActivityObject(getActivityID()));
	}
	
	
	
}
