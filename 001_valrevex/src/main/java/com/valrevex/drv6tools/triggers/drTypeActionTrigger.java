/*
 * Represents a trigger business object of the configured action-trigger type, adding message
 * lookup and action running to what it inherits from drToolsTriggerObject. The message methods
 * read a success or failure attribute. If that text is null or empty they fall back to getTNR()
 * plus a fixed phrase; otherwise they pass it to the context's parseText with the target, calling
 * object and relationship. The runActions overloads put their arguments into a drToolsRunOnObjects
 * and hand it to the superclass overload that takes that holder, which produces the result.
 */
package com.valrevex.drv6tools.triggers;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drToolsRunOnObjects;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drTypeActionTrigger extends drToolsTriggerObject {

	/**
	 * These names are looked up from drConstants once, when the class is loaded; the two attribute
	 * names are later read through the inherited getValue.
	 */
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.TypeActionTrigger");

	public static String ATTRIBUTE_NAME_DRL_SUCCESS_MESSAGE = drConstants
			.getValue("drV6Tools.attribute.drlSuccessMessage");
	public static String ATTRIBUTE_NAME_DRL_FAILURE_MESSAGE = drConstants
			.getValue("drV6Tools.attribute.drlFailureMessage");

	/**
	 * Each constructor only forwards to the matching superclass constructor, so loading by
	 * business object, select data, type/name/revision/vault or object id is handled there.
	 */
	public drTypeActionTrigger(drlToolsEnoviaObject drToolsEnoviaObject, drBusinessObject drBusObj) {
		super(drToolsEnoviaObject, drBusObj);
	}

	public drTypeActionTrigger(drlToolsEnoviaObject drToolsEnoviaObject, drBusinessObject BusObj,
			BusinessObjectWithSelect buswithsel) throws MatrixException, drApplicationException {
		super(drToolsEnoviaObject, BusObj, buswithsel);
	}

	public drTypeActionTrigger(drlToolsEnoviaObject drToolsEnoviaObject, drBusinessObject CallingObj, String type, String name,
			String revision, String vault) throws MatrixException {
		super(drToolsEnoviaObject, CallingObj, type, name, revision, vault);
	}

	public drTypeActionTrigger(drlToolsEnoviaObject drToolsEnoviaObject, drBusinessObject CallingObj, String objectId)
			throws MatrixException {
		super(drToolsEnoviaObject, CallingObj, objectId);
	}

	public drTypeActionTrigger(drlToolsEnoviaObject drToolsEnoviaObject) {
		super(drToolsEnoviaObject);
	}

	/**
	 * Returns the raw attribute value, which may be null or empty; the overloads below treat both
	 * as no message configured.
	 */
	public String getSuccessReturnMessage() throws drApplicationException {
		return this.getValue(ATTRIBUTE_NAME_DRL_SUCCESS_MESSAGE);
	}

	public String getFailureReturnMessage() throws drApplicationException {
		return this.getValue(ATTRIBUTE_NAME_DRL_FAILURE_MESSAGE);
	}

	public String getSuccessReturnMessage(drBusinessObject obj, drBusinessObject calling, drRelationshipObject relobj)
			throws drApplicationException {
		String retMsg = getSuccessReturnMessage();
		// Null and empty both take the default: if getTNR() gives "T1", the result is "T1
		// Completed Successfully". A configured text is parsed with calling in the first slot, obj
		// in the third, relobj in the fourth and null elsewhere.
		if (retMsg == null || retMsg.isEmpty()) {
			retMsg = getTNR() + " Completed Successfully";
		} else {
			retMsg = this.drContext().parseText(retMsg, calling, null, obj, relobj, null, null);
		}
		return retMsg;
	}

	public String getFailureReturnMessage(drBusinessObject obj, drBusinessObject calling, drRelationshipObject relobj)
			throws drApplicationException {
		String retMsg = getFailureReturnMessage();
		if (retMsg == null || retMsg.isEmpty()) {
			// Same rule as the success case, so "T1" becomes "T1 Failed.".
			retMsg = getTNR() + " Failed.";
		} else {
			retMsg = this.drContext().parseText(retMsg, calling, null, obj, relobj, null, null);
		}
		return retMsg;
	}

	/**
	 * Runs the trigger's actions on the given object.
	 * 
	 * @param currentOBJ
	 * @return the result of running the actions
	 * @throws MatrixException
	 * @throws drApplicationException
	 */
	public drlToolsActivityReturnTypesEnum runActions(drBusinessObject currentOBJ) throws MatrixException, drApplicationException {
		// Only the current object is wrapped; the holder-taking runActions from the superclass
		// does the work and supplies the return value.
		drToolsRunOnObjects returnOBJ = new drToolsRunOnObjects(currentOBJ);
		return this.runActions(returnOBJ);
	}

	/**
	 * Runs the trigger's actions on the given object, calling object and
	 * relationship.
	 * 
	 * @param obj
	 * @param calling
	 * @param rel
	 * @return the result of running the actions
	 * @throws MatrixException
	 * @throws drApplicationException
	 */
	public drlToolsActivityReturnTypesEnum runActions(drBusinessObject obj, drBusinessObject calling, drRelationshipObject rel)
			throws MatrixException, drApplicationException {
		// All three arguments go into the holder as given, so a null calling object or
		// relationship is passed on unchanged.
		drToolsRunOnObjects returnOBJ = new drToolsRunOnObjects(obj, calling, rel);
		return this.runActions(returnOBJ);
	}
}
