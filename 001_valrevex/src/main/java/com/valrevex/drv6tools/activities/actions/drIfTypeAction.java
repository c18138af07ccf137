/*
 * Passes a run when the current object's type is the same as, or derived from, any configured
 * type, by asking the server with one MQL kindof query. An empty type list passes every object. A
 * MatrixException is wrapped in drApplicationException.
 */
package com.valrevex.drv6tools.activities.actions;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.drToolsRunOnObject;

import java.util.ArrayList;

import matrix.util.MatrixException;

public class drIfTypeAction extends drBaseAction {

	ArrayList<String> types;
	
	public drIfTypeAction(drActionActivity actionActivity,
			drIfTypeSetting actionSetting) {
		super(actionActivity, actionSetting);
		this.actionType = drActionTypeEnum.Action;
		setTypes(actionSetting.getTypes());
	}

	@Override
	boolean runThisAction(drToolsRunOnObject runOnObject)
			throws drApplicationException {
		super.runThisAction(runOnObject);
		
		log.info("Checking matching type for "
				+ runOnObject.getCurrentObject().getTNR() + " in "
				+ getTypes());
			
		try {

			if (getTypes().isEmpty()) {
				return true;
			}
			
			StringBuilder matchCommand = new StringBuilder();
			matchCommand
					.append("print type '" + runOnObject.getCurrentObject().getType() + "' select");
			for (String type : getTypes()) {
				matchCommand
				.append(" 'kindof[" + type + "]'");
			}
			matchCommand.append(" dump |");
			
			String mqlCommand = matchCommand.toString();
			log.info("Checking matching type using command : " + mqlCommand);			

			String matchingValues = getActionActivity().drContext()
					.getResultFromMQLCommand(mqlCommand);
			if (!matchingValues.isEmpty()) {
				// One TRUE anywhere is enough, so the configured types act as alternatives. Only a
				// non-empty reply can yield true.
				return matchingValues.contains("TRUE");
			} else {
				log.debug("Defined types are invalid. Return true");
			}
			return false;
		} catch (MatrixException ex) {
			throw new drApplicationException(
					"Problem occurred validating type. " + ex.getMessage(), ex);
		}		
	}

	public ArrayList<String> getTypes() {
		if(types == null) {
			types = new ArrayList<String>();
		}
		return types;
	}

	public void setTypes(ArrayList<String> types) {
		this.types = types;
	}
}
