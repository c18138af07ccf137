/*
 * Wraps one relationship from a selection list to one of its options. It keeps the parent, option
 * and relationship IDs, and resolves the option object and the relationship object lazily. The
 * option comes from the parent list's getOptionObject. The relationship is built from the stored
 * IDs unless a constructor already supplied it. Its order number, read from a relationship
 * attribute, is the sort key in the relationship collection.
 */
package com.valrevex.drv6tools.cascade;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipObject;

import matrix.util.MatrixException;

public class drlCascadeSelectionListOptionRelationshipObject
{
	static public String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.CascadeSelectionListOptionRelationship");		
	static public String ATTRIBUTE_NAME_DRL_ORDER_NUMBER = drConstants.getValue("drV6Tools.attribute.drlOrderNumber");
	
	public drlCascadeManager drlCascadeManagerObject() { return cascadeManager; }
	
	public drContext drContext()
	{
		return drlCascadeManagerObject();
	}
	
	/**
	 * The first call may build the relationship object from the stored IDs; a missing or
	 * unparsable attribute surfaces as an exception.
	 */
	public int getOrderNumber() throws drApplicationException, MatrixException
	{
		return getRelationship().getValueAsInteger(ATTRIBUTE_NAME_DRL_ORDER_NUMBER);		
	}

	/**
	 * The ID fields start as empty strings rather than null and are set by both constructors.
	 */
	private String relationshipID = "";
	private String cascadeSelectionObjectID = "";
	private String parentCascadeSelectionID = "";
	private drlCascadeSelectionListObject parentCascadeSelectionListObject;
	private drlCascadeSelectionListOptionObject cascadeSelectionListOptionObject;
	private drlCascadeManager cascadeManager;
	private drRelationshipObject drRelationship;
	
	public drlCascadeSelectionListObject getParentCascadeSelectionListObject() {	return parentCascadeSelectionListObject; }
	public void setParentCascadeSelectionListObject( drlCascadeSelectionListObject parentCascadeSelectionListObject) {this.parentCascadeSelectionListObject = parentCascadeSelectionListObject; }	 
	public String getRelationshipID() {	return relationshipID; }
	public void setRelationshipID(String relationshipID) { this.relationshipID = relationshipID; }

	public String getCascadeSelectionObjectID()	{ return cascadeSelectionObjectID;	}
	public void setCascadeSelectionObjectID( String activityID) { cascadeSelectionObjectID = activityID; }	
	
	public String getParentCascadeSelectionID()	{ return parentCascadeSelectionID;	}
	public void setParentCascadeSelectionID( String parentID) { parentCascadeSelectionID = parentID; }
	
	/**
	 * Resolved once through the parent list and then cached. Any failure, including a missing
	 * parent, is rethrown as drApplicationException.
	 */
	public drlCascadeSelectionListOptionObject getCascadeSelectionListOptionObject() throws drApplicationException  
	{
		if ( cascadeSelectionListOptionObject == null )
		{
			try
			{
				setCascadeSelectionListOptionObject(getParentCascadeSelectionListObject().getOptionObject(getCascadeSelectionObjectID()));		
			}
			catch( Exception e )
			{
				throw new drApplicationException("Problem occured getting if condition: "+e.getMessage(),e);
			}
		}
		return cascadeSelectionListOptionObject;
	}
	public void setCascadeSelectionListOptionObject( drlCascadeSelectionListOptionObject drCascadeSelectionObject) { this.cascadeSelectionListOptionObject = drCascadeSelectionObject; }
	
	/**
	 * Built on first use from the parent, relationship and target IDs, in the "from" direction,
	 * when the IDs-only constructor was used.
	 */
	public drRelationshipObject getRelationship() throws MatrixException, drApplicationException
	{
		if(drRelationship == null )
		{
			drRelationship = new drRelationshipObject(drContext(),getParentCascadeSelectionID(),getRelationshipID(),getCascadeSelectionObjectID(),drRelationshipObject.drRelationshipDirectionEnum.from);
		}		
		return drRelationship;
	}
	public void setRelationship(drRelationshipObject drRelationship) { this.drRelationship = drRelationship; }
		
	/**
	 * Keeps only IDs, so the relationship object is fetched the first time it is needed, for
	 * example for the order number during sorting.
	 */
	public drlCascadeSelectionListOptionRelationshipObject(drlCascadeManager cascadeManager, drlCascadeSelectionListObject parentCascadeSelectionListObject,drRelationshipIDsOnly relationshipIDsOnly ) throws drApplicationException
	{		
		this.cascadeManager = cascadeManager;
		setParentCascadeSelectionListObject( parentCascadeSelectionListObject );
		setParentCascadeSelectionID( parentCascadeSelectionListObject.getObjectID() );
		setCascadeSelectionObjectID( relationshipIDsOnly.getTargetID() );
		setRelationshipID( relationshipIDsOnly.getRelationshipID() );	
	}
	
	/**
	 * The target ID comes from the relationship's target business object, and the relationship
	 * itself is cached, so sorting needs no extra lookup.
	 */
	public drlCascadeSelectionListOptionRelationshipObject(drlCascadeManager cascadeManager, drlCascadeSelectionListObject parentCascadeSelectionListObject, drRelationshipObject drRelationshipObj) throws drApplicationException
	{			
		this.cascadeManager = cascadeManager;
		setParentCascadeSelectionListObject( parentCascadeSelectionListObject );		
		setParentCascadeSelectionID( parentCascadeSelectionListObject.getObjectID() );
		setCascadeSelectionObjectID( drRelationshipObj.getTargetBusinessObject().getObjectID() );
		setRelationshipID( drRelationshipObj.getObjectID() );	
		setRelationship(drRelationshipObj); // cache as we have it already
	}
}
