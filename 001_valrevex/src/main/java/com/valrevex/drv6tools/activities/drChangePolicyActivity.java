/*
 * Sets the policy of the current object in a run to a value parsed from this activity's policy
 * attribute. runActions takes the source, parent, current, relationship, to and from objects from
 * the run object and hands them to ChangePolicy. It then returns whatever the base class returns.
 * ChangePolicy can push a shadow-agent context first and pops it in a finally block, so the push
 * is undone on both success and failure.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drChangePolicyActivity extends drToolsActivityObject{
	
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.ChangePolicyActivity");
	/**
	 * Holds text that parseText turns into the new policy name, using the run's objects.
	 */
	public static String ATTRIBUTE_NAME_DRL_POLICY = drConstants.getValue("drV6Tools.attribute.drlPolicy");
	/**
	 * Boolean attribute that decides whether ChangePolicy runs inside a pushed context.
	 */
	public static String ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT = drConstants.getValue("drV6Tools.attribute.drlUseShadowAgent");
	
	/**
	 * All constructors pass their arguments to the base class unchanged.
	 */
	public drChangePolicyActivity(drlToolsEnoviaObject drToolsEnoviaObject, BusinessObjectWithSelect busObj)
			throws MatrixException, drApplicationException {
		super(drToolsEnoviaObject, busObj);
	}

	public drChangePolicyActivity(drlToolsEnoviaObject drToolsEnoviaObject, drBusinessObject drBusObj) {
		super(drToolsEnoviaObject, drBusObj);
	}

	public drChangePolicyActivity(drlToolsEnoviaObject drToolsEnoviaObject, String type, String name,
			String revision, String vault) throws MatrixException {
		super(drToolsEnoviaObject, type, name, revision, vault);
	}

	public drChangePolicyActivity(drlToolsEnoviaObject drToolsEnoviaObject, String objectID) throws MatrixException {
		super(drToolsEnoviaObject, objectID);
	}

	public drChangePolicyActivity(drlToolsEnoviaObject drToolsEnoviaObject) {
		super(drToolsEnoviaObject);
	}

	/**
	 * Returns the raw attribute text before parsing.
	 */
	public String getPolicySetting() throws drApplicationException{
		return getValue(ATTRIBUTE_NAME_DRL_POLICY);
	}
	public void setPolicySetting(String policySetting) throws drApplicationException{
		setValue(ATTRIBUTE_NAME_DRL_POLICY, policySetting);
	}
	
	public boolean getUseShadowAgent() throws drApplicationException, MatrixException{
		return getValueAsBoolean(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT);
	}
	public void setUseShadowAgent(boolean useShadowAgent) throws drApplicationException{
		setValue(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT, useShadowAgent);
	}
	
	/**
	 * The policy change runs first, and any exception stops the call before the base class actions
	 * run.
	 */
	@Override
	public drlToolsActivityReturnTypesEnum runActions(drToolsRunOnObject runOnObject) throws MatrixException,
			drApplicationException {
		this.ChangePolicy(runOnObject.getSourceObject(), 
						  runOnObject.getParentObject(), 
						  runOnObject.getCurrentObject(), 
						  runOnObject.getRelationship(), 
						  runOnObject.getToObject(), 
						  runOnObject.getFromObject());
		return super.runActions(runOnObject);
	}
	
	public void ChangePolicy(drBusinessObject sourceObject,
							drBusinessObject parentObject,
							drBusinessObject currentObject,
							drRelationshipObject relationship,
							drBusinessObject toObject,
							drBusinessObject fromObject) throws drApplicationException{
		try{
			String newPolicy;
			// The push happens before the inner try, so a failure here skips the matching pop in
			// the finally block.
			if(getUseShadowAgent()){
				drContext().PushContext();
			}
			try{
				newPolicy = drContext().parseText(	getPolicySetting(), 
													sourceObject, 
													parentObject, 
													currentObject, 
													relationship, 
													toObject, 
													fromObject);
				// A blank parse result has two cases: if the setting is filled in, the change is
				// only logged and skipped; if the setting itself is blank, an exception is thrown.
				if(newPolicy == null || newPolicy.isEmpty()){
					if(getPolicySetting() != null && !getPolicySetting().isEmpty()){
						log.debug("Parsing text " + getPolicySetting() + " from " + ATTRIBUTE_NAME_DRL_POLICY + " setting on " + getTNR() + " returned a blank string. Not Setting policy on " + currentObject.getTNR());
					}else{
						throw new drApplicationException(ATTRIBUTE_NAME_DRL_POLICY + " value is blank in activity " + getTNR());
					}
				}else{
					// The comparison ignores case, so a policy that differs only in letter case is
					// left alone and no update is made.
					if(!currentObject.getPolicy().equalsIgnoreCase(newPolicy)){
						log.debug("Changing policy of " + currentObject.getTNR() + " to " + newPolicy);
						currentObject.setPolicy(newPolicy);
						// Update is called only after a real policy change.
						currentObject.Update();
					}else{
						log.debug("Not changing policy on " + currentObject.getTNR() + " as policy is already set to " + newPolicy);
					}
				}
			}catch(drApplicationException e){
				throw e;
			}catch(Exception e){
				throw new drApplicationException("Problem occured running Change Policy: " + e.getMessage(), e);
			}finally{
				// The flag is read again here; a MatrixException from this read is caught by the
				// outer handler.
				if(getUseShadowAgent()){
					drContext().PopContext();
				}
			}
			
			
		}catch(MatrixException e){
			throw new drApplicationException("Problem occured running Change Policy: " + e.getMessage(), e);
		}
		
	}
}
