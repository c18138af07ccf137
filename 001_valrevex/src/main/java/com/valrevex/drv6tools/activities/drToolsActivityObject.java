/*
 * Base class for activities stored as business objects. runActions over a set of run-on objects
 * calls the per-object runActions, which subclasses override and which returns Ok here, and then
 * runs the activities linked as dependants, each of which repeats the same steps on the same set.
 * Dependants are loaded once through the cache and then kept. getParsedValue expands macros in
 * attribute values against the current run-on object and caches the result until a different
 * run-on object is set.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.cache.drCache;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObjects;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drToolsRunOnObjects;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.HashMap;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drToolsActivityObject extends drBusinessObject {
	/**
	 * Loaded on first use by getDependantActivities and kept for the life of the instance.
	 */
	private drActivityRelationshipObjects _depandardActivities;
	private drToolsActivityObject _parentActivity;
	private drToolsRunOnObject currentRunOnObject;
	private HashMap<String, String> parsedValues;

	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.Activity");
	public static String ATTRIBUTE_NAME_DRL_RUN_ACTIVITY = drConstants.getValue("drV6Tools.attribute.drlRunActivity");
	public static String ATTRIBUTE_NAME_DRL_RUN_ACTIVITY_BASED_ON_ATTRIBUTE = drConstants.getValue("drV6Tools.attribute.drlRunActivityBasedOnAttribute");

	public drActivityRelationshipObjects getDependantActivities() throws MatrixException, drApplicationException {
		if(_depandardActivities == null) {
			String relationshipName = drToolsEnoviaObject().getDRToolsExternalTypeName(drActivityRelationshipObject.DRLTOOLS_CODE_TYPE_NAME);
			// Related objects come through the shared cache, using the relationship name resolved
			// from the external type name; the remaining arguments are passed as they stand.
			drRelationshipObjects relationshipObjs = drCache.getInstance().getRelatedBusinessObjects(drContext(), getObjectID(), "", relationshipName, "", "", false, true);
			// The dependants are built with this activity's parent, not with this activity itself.
			_depandardActivities = new drActivityRelationshipObjects(drToolsEnoviaObject(), getParentActivity(), relationshipObjs);
			log.debug(getName() + ": Found " + _depandardActivities.size() + " dependant activity objects");
		}
		return _depandardActivities;
	}

	public drToolsActivityObject getParentActivity() {
		return _parentActivity;
	}

	public void setParentActivity(drToolsActivityObject _parentActivity) {
		this._parentActivity = _parentActivity;
	}

	public drToolsRunOnObject getCurrentRunOnObject() {
		return currentRunOnObject;
	}

	public void setCurrentRunOnObject(drToolsRunOnObject currentRunOnObject) {
		// values parsed against another run-on object do not hold for this one
		if (this.currentRunOnObject != currentRunOnObject) {
			parsedValues = null;
		}
		this.currentRunOnObject = currentRunOnObject;
	}

	/**
	 * Per-instance cache of macro-expanded attribute values, keyed by attribute name; it is
	 * cleared when the current run-on object changes.
	 */
	HashMap<String, String> getParsedValues() {
		if(parsedValues == null) {
			parsedValues = new HashMap<String, String>();
		}
		return parsedValues;
	}

	/**
	 * The context is always a drlToolsEnoviaObject for activities, since every constructor takes
	 * one.
	 */
	public drlToolsEnoviaObject drToolsEnoviaObject() {
		return (drlToolsEnoviaObject) drContext();
	}

	public drToolsActivityObject(drlToolsEnoviaObject drToolsEnoviaObject) {
		super(drToolsEnoviaObject);
	}

	public drToolsActivityObject(drlToolsEnoviaObject drToolsEnoviaObject, String type, String name, String revision, String vault) throws MatrixException {
		super(drToolsEnoviaObject, type, name, revision, vault);
	}

	public drToolsActivityObject(drlToolsEnoviaObject drToolsEnoviaObject, String objectID) throws MatrixException {
		super(drToolsEnoviaObject, objectID);
	}

	public drToolsActivityObject(drlToolsEnoviaObject drToolsEnoviaObject, BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException {
		super(drToolsEnoviaObject, businessObjectWithSelect);
	}

	public drToolsActivityObject(drlToolsEnoviaObject drToolsEnoviaObject, drBusinessObject drBusObj) {
		super(drToolsEnoviaObject, drBusObj);
	}

	/**
	 * Runs this activity on each run-on object in turn and stops early only on FailAndAbort.
	 */
	public drlToolsActivityReturnTypesEnum runActions(drToolsRunOnObjects runOnObjects) throws MatrixException, drApplicationException {
		drlToolsActivityReturnTypesEnum retCode = drlToolsActivityReturnTypesEnum.Ok;
		
		for(drToolsRunOnObject runOnObject : runOnObjects) {
			retCode = runActions(runOnObject);
			
			switch(retCode) {
			case FailAndContinue:
				continue;
			case FailAndAbort:
				log.debug(runOnObject.getTNR() + " returned Fail and Abort, stopping process");
				break;
			default:
				continue;
			}
			break;
		}

		// retCode holds only the last object's code, so dependants run when that code is Ok even
		// if an earlier object returned FailAndContinue.
		if(retCode == drlToolsActivityReturnTypesEnum.Ok) {
			retCode = runDependantActions(runOnObjects);
		}
		
		return retCode;
	}

	/**
	 * The base activity performs no work and reports Ok, so a plain activity only passes control
	 * on to its dependants.
	 */
	protected drlToolsActivityReturnTypesEnum runActions(drToolsRunOnObject runOnObject) throws MatrixException, drApplicationException {
		return drlToolsActivityReturnTypesEnum.Ok;
	}

	/**
	 * Runs each dependant activity on the whole set of run-on objects, which in turn runs that
	 * activity's own dependants. The loop stops on FailAndAbort; the return value is the last
	 * dependant's code, or Ok when there are no dependants.
	 */
	public drlToolsActivityReturnTypesEnum runDependantActions(drToolsRunOnObjects runOnObjects) throws MatrixException, drApplicationException {
		drlToolsActivityReturnTypesEnum retCode = drlToolsActivityReturnTypesEnum.Ok;
		for(drActivityRelationshipObject drActivityRelationshipObject : getDependantActivities()) {
			drToolsActivityObject drActivityObj = drActivityRelationshipObject.getActivity();

			log.debug("Running Action " + drActivityObj.getTNR());
			retCode = drActivityObj.runActions(runOnObjects);
			
			switch(retCode) {
			case FailAndContinue:
				continue;
			case FailAndAbort:
				log.debug(drActivityObj.getTNR() + " returned Fail and Abort, stopping process");
				break;
			default:
				continue;
			}
			break;
		}
		return retCode;
	}

	/**
	 * Stores the enum's display text, which getRunFrequency maps back through fromString.
	 */
	public void setRunFrequency(drToolsRunActivityFrequencyEnum runFrequency) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_RUN_ACTIVITY, runFrequency.getText());
	}

	public drToolsRunActivityFrequencyEnum getRunFrequency() throws drApplicationException {
		return drToolsRunActivityFrequencyEnum.fromString(getValue(ATTRIBUTE_NAME_DRL_RUN_ACTIVITY));
	}

	public void setRunActivityBasedOnAttribute(String RunActivityBasedOnAttribute) throws drApplicationException {
		setValue(ATTRIBUTE_NAME_DRL_RUN_ACTIVITY_BASED_ON_ATTRIBUTE, RunActivityBasedOnAttribute);
	}

	public String getRunActivityBasedOnAttribute() throws drApplicationException {
		return getValue(ATTRIBUTE_NAME_DRL_RUN_ACTIVITY_BASED_ON_ATTRIBUTE);
	}

	/**
	 * The first lookup of an attribute for the current run-on object is cached, so later calls
	 * return that value even after the attribute is edited.
	 */
	public String getParsedValue(String attributeName) throws drApplicationException {
		if(getParsedValues().containsKey(attributeName)) {
			return getParsedValues().get(attributeName);
		}
		String value = getValue(attributeName);

		// With a run-on object, macros are expanded against its source, parent, current,
		// relationship, to and from objects; without one, parseText gets a null business object.
		if(getCurrentRunOnObject() != null) {
			String parsedValue = drContext().parseText(value, getCurrentRunOnObject().getSourceObject(), getCurrentRunOnObject().getParentObject(), getCurrentRunOnObject().getCurrentObject(), getCurrentRunOnObject().getRelationship(), getCurrentRunOnObject().getToObject(),getCurrentRunOnObject().getFromObject());
			if(!value.equals(parsedValue)) {
				log.debug("Attribute " + attributeName + " changed using macro from " + value + " to " + parsedValue);
				value = parsedValue;
			}
		}
		else {
			drBusinessObject busObj = null;
			String parsedValue = drContext().parseText(value, busObj);
			if(!value.equals(parsedValue)) {
				log.debug("Attribute " + attributeName + " changed using macro from " + value + " to " + parsedValue);
				value = parsedValue;
			}
		}

		// The value is cached even when no macro changed it, so each attribute is read only once
		// per run-on object.
		getParsedValues().put(attributeName, value);
		return value;
	}
}
