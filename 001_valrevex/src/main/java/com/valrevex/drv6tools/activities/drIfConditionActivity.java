/*
 * Runs a gate activity over a batch of run-on objects. Each object is tested against every
 * if-condition linked to this activity. Only the objects that pass all of them go on to the
 * activity's dependant actions, which run once in a single batch. The linked conditions are
 * fetched through the cache on first use and kept for later calls. If no object passes, no
 * dependant action runs and Ok is returned.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.cache.drCache;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drToolsRunOnObjects;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drIfConditionActivity extends drToolsActivityObject {
	/**
	 * Null until getIfConditions first loads it; every later call reuses the same list.
	 */
	private drIfConditionRelationshipObjects _ifConditions;
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants
			.getValue("drV6Tools.type.IfConditionActivity");

	public drIfConditionActivity(
			drlToolsEnoviaObject drToolsEnoviaObject,
			BusinessObjectWithSelect businessObjectWithSelect)
			throws MatrixException, drApplicationException {
		super(drToolsEnoviaObject, businessObjectWithSelect);
	}

	public drIfConditionActivity(
			drlToolsEnoviaObject drToolsEnoviaObject, drBusinessObject drBusObj) {
		super(drToolsEnoviaObject, drBusObj);
	}

	public drIfConditionActivity(
			drlToolsEnoviaObject drToolsEnoviaObject, String type, String name,
			String revision, String vault) throws MatrixException {
		super(drToolsEnoviaObject, type, name, revision, vault);
	}

	public drIfConditionActivity(
			drlToolsEnoviaObject drToolsEnoviaObject, String objectID)
			throws MatrixException {
		super(drToolsEnoviaObject, objectID);
	}

	public drIfConditionActivity(
			drlToolsEnoviaObject drToolsEnoviaObject) {
		super(drToolsEnoviaObject);
	}

	/**
	 * Turns the internal condition type and relationship keys into external names, then asks the
	 * cache for objects related to this activity by that relationship. The result is kept, so
	 * conditions linked after the first call are not seen by this instance.
	 */
	public drIfConditionRelationshipObjects getIfConditions()
			throws drApplicationException {
		if (_ifConditions == null) {
			String typeName = drToolsEnoviaObject().getDRToolsExternalTypeName(
					drIfConditionObject.DRLTOOLS_CODE_TYPE_NAME);
			String relationshipName = drToolsEnoviaObject()
					.getDRToolsExternalTypeName(
							drIfConditionRelationshipObject.DRLTOOLS_CODE_TYPE_NAME);
			drRelationshipObjects relationshipObjs = drCache.getInstance()
					.getRelatedBusinessObjects(drContext(), getObjectID(),
							typeName, relationshipName, "", "", false,true);
			
			_ifConditions = new drIfConditionRelationshipObjects(
					drToolsEnoviaObject(), this,
					relationshipObjs);
			log.debug(getName() + ": Found " + _ifConditions.size()
					+ " dependant if Condition objects");
		}
		return _ifConditions;
	}	


	/**
	 * Example: with three run-on objects where only the second meets every condition,
	 * runDependantActions is called once with a one-item list, and its return code is returned.
	 */
	@Override
	public drlToolsActivityReturnTypesEnum runActions(
			drToolsRunOnObjects runOnObjects) throws drApplicationException,
			MatrixException {
		// Stays Ok when no object passes, because the dependant actions are then skipped.
		drlToolsActivityReturnTypesEnum retCode = drlToolsActivityReturnTypesEnum.Ok;
		drToolsRunOnObjects runDepandantActionsOnObjects = new drToolsRunOnObjects();
		for (drToolsRunOnObject runOnObject : runOnObjects) {
			/*
			 * Invoke the conditions. All conditions must return true for the
			 * actions to be run.
			 */
			boolean allConditionsMet = true;
			// Each object supplies its source, parent, current, relationship, to, from and file
			// values, so a condition can test any of them.
			allConditionsMet = checkConditions(runOnObject
					.getSourceObject(), runOnObject.getParentObject(),
					runOnObject.getCurrentObject(), runOnObject
							.getRelationship(), runOnObject
							.getToObject(), runOnObject
							.getFromObject(), runOnObject
							.getFileObject());
			if (allConditionsMet) {
				log.debug("All Conditions passed on "
						+runOnObject.getTNR());
				runDepandantActionsOnObjects.add(runOnObject);
			} else {
				log.debug("All conditions did not passed. Not running dependant activities on "
						+ runOnObject.getTNR());
			}
		}
		// Dependant actions run once for the whole passing group, not once per object.
		if (runDepandantActionsOnObjects.size() > 0) {
			log.debug("Running dependant activities");
			retCode = this.runDependantActions(runDepandantActionsOnObjects);
		}
		return retCode;
	}


	/**
	 * Returns true when no conditions are linked, so every object passes. Conditions are checked
	 * in list order, and the first false result ends the loop, so later conditions are not
	 * evaluated for that object.
	 */
	public boolean checkConditions(
			drBusinessObject sourceObject,
			drBusinessObject parentObject,
			drBusinessObject currentObject,
			drRelationshipObject relationship,
			drBusinessObject toObject,
			drBusinessObject fromObject, drBusinessObject.drFile fileObj)
			throws drApplicationException {
		boolean allConditionsMet = true;

		for (drIfConditionRelationshipObject drIfRelationshipObj : getIfConditions()) {
			drIfConditionObject drIfObj = drIfRelationshipObj
					.getIfConditionObject();
			log.debug("Checking condition " + drIfObj.getName());
			boolean checkCondition = drIfObj.checkCondition(
					sourceObject, parentObject, currentObject,
					relationship, toObject, fromObject, fileObj);
			if (!checkCondition) {
				log.debug("Condition did not pass");
				allConditionsMet = false;
				break;
			}
			log.debug("Condition passed");
		}
		return allConditionsMet;
	}

}
