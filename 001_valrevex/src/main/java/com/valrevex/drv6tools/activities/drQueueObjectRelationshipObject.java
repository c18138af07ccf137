/*
 * Ties one queue object to the business object it relates to through one relationship. It keeps
 * the three ids and builds the wrapper objects from them on first access. Both constructors record
 * the ids and cache the business object passed in. The queue object and the relationship are
 * created lazily from the stored ids with the context given at construction, then cached. The
 * setters replace either an id or a cached object independently, so a maintainer must keep ids and
 * cached objects consistent.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import matrix.util.MatrixException;

public class drQueueObjectRelationshipObject {
	
	/**
	 * The ids default to "" rather than null until a constructor sets them.
	 */
	private String				_relationshipID		= "";
	private String				_queueObjectID 		= "";
	private String				_businessObjectID 	= "";
	
	private drQueueObject		_drQueueObject;
	private drBusinessObject	_drBusinessObject;
	private drRelationshipObject		_drRelationship;
	private drlToolsEnoviaObject		_drToolsEnoviaObject;
	
	// 3DEXPERIENCE DRLTools.Type
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.ProcessorSystemQueueObjectRelationship"); //$NON-NLS-1$
	
	
	public drlToolsEnoviaObject drToolsEnoviaObject() {
		return _drToolsEnoviaObject;
	}
	
	/**
	 * Returns the same stored object typed as drContext, which is what the lazy loaders below pass
	 * to the wrappers.
	 */
	public drContext drContext() {
		return this.drToolsEnoviaObject();
	}
	
	
	public String getRelationshipID() {
		return _relationshipID;
	}
	public void setRelationshipID(String _relationshipID) {
		this._relationshipID = _relationshipID;
	}
	public String getQueueObjectID() {
		return _queueObjectID;
	}
	public void setQueueObjectID(String queueObjectID) {
		_queueObjectID = queueObjectID;
	}
	public String getBusinessObjectID() {
		return _businessObjectID;
	}
	public void setBusinessObjectID(String _parentID) {
		this._businessObjectID = _parentID;
	}
	public drQueueObject getQueueObject() throws drApplicationException {
		// Built once from the stored queue object id and cached; a MatrixException is wrapped in
		// drApplicationException.
		if(_drQueueObject == null) {
			try {
				setQueueObjectBusinessObject(new drQueueObject(drToolsEnoviaObject(), getQueueObjectID()));
			} catch (MatrixException e) {
				throw new drApplicationException("Problem getting QueueObject Business Object: " + e.getMessage(),e); //$NON-NLS-1$
			}
		}
		return _drQueueObject;
	}
	
	public void setQueueObjectBusinessObject(drQueueObject drQueueObject) {
		_drQueueObject = drQueueObject;
	}
	
	public drBusinessObject getBusinessObject() throws drApplicationException {
		// Built once from the stored business object id, unless a constructor or setter has
		// already cached an object.
		if(_drBusinessObject == null) {
			try {
				setBusinessObject(new drBusinessObject(this.drContext(), getBusinessObjectID()));
			} catch (MatrixException e) {
				throw new drApplicationException("Problem getting QueueObject Business Object: " + e.getMessage(),e); //$NON-NLS-1$
			}
		}
		return _drBusinessObject;
	}
	
	public void setBusinessObject(drBusinessObject drBusinessObject) {
		_drBusinessObject = drBusinessObject;
	}
	
	public drRelationshipObject getRelationship() throws MatrixException, drApplicationException {
		if(_drRelationship == null) {
			// Arguments are the business object id, the relationship id and the queue object id,
			// with direction "from", so the business object is treated as the source.
			_drRelationship = new drRelationshipObject(this.drContext(),
					getBusinessObjectID(),
					getRelationshipID(),
					getQueueObjectID(),
					drRelationshipObject.drRelationshipDirectionEnum.from);
		}
		return _drRelationship;
	}
	
	public void setRelationship(drRelationshipObject drRelObj) {
		_drRelationship = drRelObj;
	}
	
	public drQueueObjectRelationshipObject(drlToolsEnoviaObject drToolsEnoviaObject, drRelationshipIDsOnly drRelObj,drBusinessObject drBusinessObject ) throws drApplicationException {
		_drToolsEnoviaObject = drToolsEnoviaObject;
		setBusinessObject(drBusinessObject);
		// In this form the stored business object id comes from the relationship source, not from
		// the object passed in. A null business object is therefore accepted.
		setBusinessObjectID(drRelObj.getSourceID());
		setQueueObjectID(drRelObj.getTargetID());
		setRelationshipID(drRelObj.getRelationshipID());
	}
	public drQueueObjectRelationshipObject(drlToolsEnoviaObject drToolsEnoviaObject, drRelationshipObject drRelObj,drBusinessObject drBusinessObject  ) throws drApplicationException {
		_drToolsEnoviaObject = drToolsEnoviaObject;
		setBusinessObject(drBusinessObject);
		// Here the id is read from the business object, so it must not be null. The relationship
		// itself is cached, so getRelationship never rebuilds it.
		setBusinessObjectID(drBusinessObject.getObjectID());
		setQueueObjectID(drRelObj.getTargetBusinessObject().getObjectID());
		setRelationshipID(drRelObj.getObjectID());
		setRelationship(drRelObj);
	}
	
	
}
