/*
 * Runs a list of configured conditions against the object an action is running on and reports
 * whether they pass as a whole. The constructor copies the condition entries and the and/or choice
 * from its setting. runThisAction calls the base action first and then returns checkConditions,
 * which builds one drIfConditionObject per entry and evaluates the entries in list order.
 */
package com.valrevex.drv6tools.activities.actions;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.util.ArrayList;

public class drIfConditionAction extends drBaseAction {

	ArrayList<drIfConditionXML> ifConditionXMLSettings;
	boolean andOperator;
	
	public drIfConditionAction(drActionActivity actionActivity, drIfConditionSetting setting)
	{
		super(actionActivity, setting);
		this.setIfConditionXMLSettings(setting.getIfConditionXMLSettings());
		this.setAndOperator(setting.isAndOperator());
		this.actionType = drActionTypeEnum.Action;
	}
	
	@Override
	boolean runThisAction(drToolsRunOnObject runOnObject) throws drApplicationException
	{
		super.runThisAction(runOnObject);
		return checkConditions(runOnObject);
	}
	

	/**
	 * In AND mode the method returns false at the first failing condition and true only when all
	 * of them pass; in OR mode it returns true at the first passing one and false when none pass.
	 * An empty list returns true in both modes. Example: conditions false, true, false give false
	 * under AND after the first entry and true under OR at the second.
	 */
	public boolean checkConditions(drToolsRunOnObject runOnObject) throws drApplicationException
	{
		boolean result = true;
		if(this.getIfConditionXMLSettings() == null || this.getIfConditionXMLSettings().isEmpty())
		{
			log.debug("No conditions to check on "+this.getName());
		} else {
			log.debug("Checking "+this.getName()+" conditions using andOperator = "+this.isAndOperator());
			
			for(drIfConditionXML ifConditionXMLSetting : getIfConditionXMLSettings())
			{
				drIfConditionObject ifConditionObject = new drIfConditionObject((drlToolsEnoviaObject)this.getActionActivity().drContext(), this.getActionActivity(), ifConditionXMLSetting);
				if(this.isAndOperator()) {
					result = ifConditionObject.checkCondition(runOnObject);
					if(result==false) {
						return false;
					}
				} else {
					//Or condition
					if(ifConditionObject.checkCondition(runOnObject)) {
						return true;
					}
					result = false;
				}
			}
		}
		return result;
	}
	
	
	/**
	 * Never returns null: a missing list is replaced by an empty one, which is kept in the field.
	 */
	public ArrayList<drIfConditionXML> getIfConditionXMLSettings() {
		if(ifConditionXMLSettings == null)
		{
			ifConditionXMLSettings = new ArrayList<drIfConditionXML>();
		}
		return ifConditionXMLSettings;
	}

	public void setIfConditionXMLSettings(ArrayList<drIfConditionXML> ifConditionXMLSettings) {
		this.ifConditionXMLSettings = ifConditionXMLSettings;
	}


	public boolean isAndOperator() {
		return andOperator;
	}


	public void setAndOperator(boolean andOperator) {
		this.andOperator = andOperator;
	}
}
