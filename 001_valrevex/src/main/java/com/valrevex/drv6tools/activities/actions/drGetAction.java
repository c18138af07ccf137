/*
 * Runs its child actions once, on a single object derived from the current run-on object.
 * getDependantRunOnObject picks that object by the configured keyword, compared without case:
 * latestVersion or version give the version object and mainObject the main object of the current
 * object read as a document, while previousMinor is found through MQL. An empty or unknown
 * keyword, or no object found, leaves the children unrun and the result Passed.
 */
package com.valrevex.drv6tools.activities.actions;

import com.valrevex.drv6tools.common.cdm.drDocumentObject;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.drToolsRunOnObject;

import matrix.util.MatrixException;

public class drGetAction extends drBaseAction {

	private String object;

	public drGetAction(drActionActivity actionActivity, drGetActionSetting setting) {
		super(actionActivity, setting);
		setObject(setting.getObject());

		// Marked as a Check, unlike the for-each and change-action actions, which are set to
		// Action.
		actionType = drActionTypeEnum.Check;
	}

	@Override
	boolean runThisAction(drToolsRunOnObject runOnObject) throws drApplicationException {
		super.runThisAction(runOnObject);

		return true;
	}

	/**
	 * Stops at the first FailAndStop and otherwise returns FailAndContinue if any child gave it,
	 * else Passed; the same rules as the for-each action, applied to one object.
	 */
	@Override
	drActionResultEnum runChildActions(drActionResultObject resultObject, drToolsRunOnObject runOnObject)
			throws drApplicationException {
		drActionResultEnum retCode = drActionResultEnum.Passed;

		drToolsRunOnObject dependantRunOnObject = getDependantRunOnObject(runOnObject);
		if (dependantRunOnObject != null) {
			for (drBaseAction childAction : getChildActions()) {
				drActionResultEnum result = childAction.runAction(resultObject, dependantRunOnObject);
				switch (result) {
				case FailAndStop:
					log.debug(childAction.getName() + " action returned Fail and Stop, stopping process");
					retCode = result;
					return retCode;
				case FailAndContinue:
					retCode = result;
					break;
				default:
					break;
				}
			}
		}
		return retCode;
	}

	/**
	 * Returns null for an empty or unrecognised keyword or when the lookup finds nothing; MQL and
	 * other failures are wrapped with the keyword in the message.
	 */
	private drToolsRunOnObject getDependantRunOnObject(drToolsRunOnObject runOnObject) throws drApplicationException {
		drToolsRunOnObject dependantRunOnObject = null;
		String object = getObject();
		try {
			if (object != null && !object.isEmpty()) {
				drDocumentObject cdmDocument = new drDocumentObject(getActionActivity().drContext(),
						runOnObject.getCurrentObject());
				log.info("Current object id is " + runOnObject.getCurrentObject().getObjectID());
				log.info("Getting " + object + " object from " + runOnObject.getCurrentObject().getTNR());
				drBusinessObject busObject = null;
				if ("latestVersion".equalsIgnoreCase(object) || "version".equalsIgnoreCase(object)) {
					busObject = cdmDocument.getVersionBusinessObject();
				} else if ("mainObject".equalsIgnoreCase(object)) {
					busObject = cdmDocument.getMainBusinessObject();
				} else if ("previousMinor".equalsIgnoreCase(object)) {
					drBusinessObject currentObject = runOnObject.getCurrentObject();
					// This takes two MQL calls: the first reads the previous minor revision label,
					// and the second looks up the id for the same type and name with that
					// revision. A first revision has no previous minor, and then nothing is found.
					String previousMinor = getActionActivity().drContext().getResultFromMQLCommand(
							"print bus " + currentObject.getObjectID() + " select previousminor dump");
					log.info("Previous minor revision is " + previousMinor);
					if (!previousMinor.isEmpty()) {
						// Type and name are quoted so values with spaces stay single MQL
						// arguments; the revision label is appended as printed.
						String previousMinorId = getActionActivity().drContext().getResultFromMQLCommand(
								"print bus \"" + currentObject.getType() + "\" \"" + currentObject.getName() + "\" "
										+ previousMinor + " select id dump");
						log.info("Previous minor revision object id is " + previousMinorId);
						busObject = new drBusinessObject(getActionActivity().drContext(), previousMinorId);
					}
				}
				if (busObject != null) {
					log.info("Found " + busObject.getTNR() + " object from "
							+ runOnObject.getCurrentObject().getTNR());
					// The derived object is not reached over a relationship, so the relationship
					// and its ends are null.
					dependantRunOnObject = new drToolsRunOnObject(getActionActivity(), runOnObject.getCurrentObject(),
							busObject, null, null, null);
				} else {
					log.info("No " + object + " object found from " + runOnObject.getCurrentObject().getTNR());
				}

			}
		} catch (MatrixException ex) {
			throw new drApplicationException("Problem occurred getting " + object + " object. " + ex.getMessage(), ex);
		} catch (Exception ex) {
			throw new drApplicationException("Problem occurred getting " + object + " object. " + ex.getMessage(), ex);
		}
		return dependantRunOnObject;
	}

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}

}
