/*
 * Wraps a route-setting business object: typed getters and setters read and write its attributes
 * through the base class getValue and setValue, and one attribute holds XML that JAXB turns into a
 * drRouteSetting object. getRouteSetting parses that XML once and caches the result.
 * setRouteSetting replaces the cache and writes marshalled XML back. The JAXB context, marshaller
 * and unmarshaller are created on first use and kept per instance. runActions looks up action
 * activities by the validation activity name held in the parsed settings and runs them one after
 * another, stopping early on FailAndAbort.
 */
package com.valrevex.drv6tools.route;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.activities.actions.drActionActivity;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drRouteSettingBusinessObject extends drBusinessObject {

	/**
	 * Type and attribute names are resolved from drConstants keys when the class loads; each
	 * accessor below passes one of these names to the base class.
	 */
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.RouteSetting");
	public static String ATTRIBUTE_NAME_DRL_ROUTE_TEMPLATE_NAME = drConstants.getValue("drV6Tools.attribute.drlRouteTemplateName");
	public static String ATTRIBUTE_NAME_DRL_ROUTE_BASE_PURPOSE = drConstants.getValue("drV6Tools.attribute.drlRouteBasePurpose");
	public static String ATTRIBUTE_NAME_DRL_ROUTE_BASE_STATE = drConstants.getValue("drV6Tools.attribute.drlRouteBaseState");	
	public static String ATTRIBUTE_NAME_DRL_ROUTE_COMPLETION_ACTION = drConstants.getValue("drV6Tools.attribute.drlRouteCompletionAction");	
	public static String ATTRIBUTE_NAME_DRL_ROUTE_AUTO_STOP_ON_REJECTION = drConstants.getValue("drV6Tools.attribute.drlRouteAutoStopOnRejection");	
	public static String ATTRIBUTE_NAME_DRL_ROUTE_RESTRICT_MEMBERS = drConstants.getValue("drV6Tools.attribute.drlRouteRestrictMembers");	
	public static String ATTRIBUTE_NAME_DRL_ROUTE_AUTO_START = drConstants.getValue("drV6Tools.attribute.drlRouteAutoStart");	
	public static String ATTRIBUTE_NAME_DRL_ONE_ROUTE_PER_OBJECT = drConstants.getValue("drV6Tools.attribute.drlOneRoutePerObject");	
	public static String ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT = drConstants.getValue("drV6Tools.attribute.drlUseShadowAgent");	
	public static String ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT_USER = drConstants.getValue("drV6Tools.attribute.drlUseShadowAgentUser");	
	/**
	 * Name of the attribute whose XML text getRouteSetting parses and setRouteSetting writes.
	 */
	public static String ATTRIBUTE_NAME_SETTINGS = drConstants.getValue("drV6Tools.attribute.drlSettings");
	
	/**
	 * Cached parse of the settings attribute; null until getRouteSetting or setRouteSetting runs,
	 * and null again after setRouteSetting(null).
	 */
	private drRouteSetting routeSetting;

	/**
	 * These are built on first use by getMarshaller, getUnmarshaller and getJaxbContext, then
	 * reused for the life of this instance.
	 */
	private Marshaller marshaller;
	private Unmarshaller unmarshaller;
	private JAXBContext jaxbContext;

	public drRouteSettingBusinessObject(drlToolsEnoviaObject toolsEnoviaObjectIn,BusinessObjectWithSelect selectedBO) throws MatrixException, drApplicationException {
        super(toolsEnoviaObjectIn, selectedBO);
        
    }

    public drRouteSettingBusinessObject(drlToolsEnoviaObject toolsEnoviaObjectIn,drBusinessObject drBusObj) {
        super(toolsEnoviaObjectIn, drBusObj);
    }

    public drRouteSettingBusinessObject(drlToolsEnoviaObject toolsEnoviaObjectIn,String drlType, String drlName, String drlRevision, String drlVault)
            throws MatrixException {
        super(toolsEnoviaObjectIn,drlType, drlName, drlRevision, drlVault);
    }

    public drRouteSettingBusinessObject(drlToolsEnoviaObject toolsEnoviaObjectIn,String objectId) throws MatrixException {
        super(toolsEnoviaObjectIn,objectId);
    }

    /**
     * Takes the tools object from the route util, so the result shares that util's context.
     */
    public drRouteSettingBusinessObject(drRouteUtil routeUtil,String objectId) throws MatrixException {
        super(routeUtil.getToolsEnoviaObject(),objectId);
    }

    public drRouteSettingBusinessObject(drlToolsEnoviaObject toolsEnoviaObjectIn) {
           super(toolsEnoviaObjectIn);
    }

    public String getRouteTemplateName() throws drApplicationException {
        return getValue(ATTRIBUTE_NAME_DRL_ROUTE_TEMPLATE_NAME);
    }

    public void setRouteTemplateName(String drlTemplateName) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_DRL_ROUTE_TEMPLATE_NAME, drlTemplateName);
    }

    public String getSettings() throws drApplicationException {
        return getValue(ATTRIBUTE_NAME_SETTINGS);
    }

    public void setSettings(String drlSettingsEncoded) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_SETTINGS, drlSettingsEncoded);
    }

    public String getRouteBasePurpose() throws drApplicationException {
        return getValue(ATTRIBUTE_NAME_DRL_ROUTE_BASE_PURPOSE);
    }

    public void setRouteBasePurpose(String drlRouteBasePurpose) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_DRL_ROUTE_BASE_PURPOSE, drlRouteBasePurpose);
    }

    public String getRouteBaseState() throws drApplicationException {
        return getValue(ATTRIBUTE_NAME_DRL_ROUTE_BASE_STATE);
    }

    public void setRouteBaseState(String drlRouteBaseState) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_DRL_ROUTE_BASE_STATE, drlRouteBaseState);
    }

    public String getRouteCompletionAction() throws drApplicationException {
        return getValue(ATTRIBUTE_NAME_DRL_ROUTE_COMPLETION_ACTION);
    }

    public void setRouteCompletionAction(String drlRouteCompletionAction) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_DRL_ROUTE_COMPLETION_ACTION, drlRouteCompletionAction);
    }

    public String getRouteAutoStopOnRejection() throws drApplicationException {
        return getValue(ATTRIBUTE_NAME_DRL_ROUTE_AUTO_STOP_ON_REJECTION);
    }

    public void setRouteAutoStopOnRejection(String drlRouteAutoStopOnRejection) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_DRL_ROUTE_AUTO_STOP_ON_REJECTION, drlRouteAutoStopOnRejection);
    }

    public String getRouteRestrictMembers() throws drApplicationException {
        return getValue(ATTRIBUTE_NAME_DRL_ROUTE_RESTRICT_MEMBERS);
    }

    public void setRouteRestrictMembers(String drlRouteRestrictMembers) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_DRL_ROUTE_RESTRICT_MEMBERS, drlRouteRestrictMembers);
    }

    /**
     * The attribute text is turned into a boolean by the base class getValueAsBoolean; the setter
     * hands the boolean to the base class setValue overload.
     */
    public boolean getRouteAutoStart() throws drApplicationException {
        return getValueAsBoolean(ATTRIBUTE_NAME_DRL_ROUTE_AUTO_START);
    }

    public void setRouteAutoStart(boolean drlRouteAutoStart) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_DRL_ROUTE_AUTO_START, drlRouteAutoStart);
    }

    public boolean getRouteOneRoutePerObject() throws drApplicationException {
        return getValueAsBoolean(ATTRIBUTE_NAME_DRL_ONE_ROUTE_PER_OBJECT);
    }

    public void setRouteOneRoutePerObject(boolean drlRouteOneRoutePerObject) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_DRL_ONE_ROUTE_PER_OBJECT, drlRouteOneRoutePerObject);
    }

    /**
     * Package-private, so only classes in the route package can read or change the shadow agent
     * attributes.
     */
    boolean getUseShadowAgent() throws drApplicationException {
        return getValueAsBoolean(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT);
    }

    void setUseShadowAgent(boolean useShadowAgent) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT, useShadowAgent);
    }

    String getUseShadowAgentUser() throws drApplicationException {
        return getValue(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT_USER);
    }

    void setUseShadowAgentUser(String drlShadowAgent) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT_USER, drlShadowAgent);
    }

    /**
     * Parses the settings attribute only when nothing is cached, so later calls return the same
     * object. setSettings alone does not clear this cache; writing through setRouteSetting keeps
     * the attribute and the cache in step.
     */
    public drRouteSetting getRouteSetting() throws drApplicationException {    
    	if (routeSetting == null)
    	{
            String xmlString = getSettings();
            if (xmlString != null && !xmlString.isEmpty()) {
                StringReader stringReader = new StringReader(xmlString);
                try {
                	// parse without DTDs or external entities
                	XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
                	xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                	xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                	// Unmarshals from the stream reader built by the factory above, so the DTD and
                	// external entity settings apply to this parse; the result is cast to
                	// drRouteSetting.
                	routeSetting = (drRouteSetting)getUnmarshaller().unmarshal(xmlInputFactory.createXMLStreamReader(stringReader));
                } catch (JAXBException | XMLStreamException e) {
                    // The message names the settings attribute and this object's TNR, so a bad
                    // configuration can be traced to the object that holds it.
                    throw new drApplicationException("Failed to convert XML into object. Please check configuration of " + ATTRIBUTE_NAME_SETTINGS + " in " + getTNR() + ": error " + e.getMessage(), e);
                } 
            }
            else
            	routeSetting = new drRouteSetting();
    	}
    	
        return routeSetting;
    }

    /**
     * The cache is set before marshalling, so if marshalling fails the cache holds the new object
     * while the attribute keeps its old XML.
     */
    void setRouteSetting(drRouteSetting routeSetting) throws drApplicationException {    
    	this.routeSetting = routeSetting;
    	
    	if (routeSetting == null)
    		setSettings("");
    	else
    	{
	        StringWriter strWriter = new StringWriter();
	
	        try {
	            getMarshaller().marshal(routeSetting, strWriter);
	        } catch (JAXBException e) {
	            throw new drApplicationException("Failed to convert object to XML " + e.getMessage(), e);
	        }
	        
	        // The text stored here is indented, because getMarshaller turns on formatted output.
	        setSettings(strWriter.toString());
    	}
    }

    /**
     * One context per instance, bound to drRouteSetting; the marshaller and unmarshaller are both
     * created from it.
     */
    JAXBContext getJaxbContext() throws drApplicationException {
        
        if (jaxbContext == null)
        {
	        try
	        {
	        	jaxbContext = JAXBContext.newInstance(drRouteSetting.class);
	        } catch (Exception e) {
	            e.printStackTrace();
	
	            throw new drApplicationException("Failed to create JAXB context:" + e.getMessage(), e);
	        }
        }
    	
        return jaxbContext;
    }

    Marshaller getMarshaller() throws drApplicationException {
        
        if (marshaller == null)
        {
	        try {
	        	marshaller = getJaxbContext().createMarshaller();
	        	marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
	        } catch (JAXBException e) {
	            throw new drApplicationException("Failed to create JAXB marshaller:" + e.getMessage(), e);
	        }
	        
        }
        
        return marshaller;
    }

    Unmarshaller getUnmarshaller() throws drApplicationException {
        
        if (unmarshaller == null)
        {
	        try {
	        	unmarshaller = getJaxbContext().createUnmarshaller();
	        } catch (JAXBException e) {
	            throw new drApplicationException("Failed to create JAXB unmarshaller:" + e.getMessage(), e);
	        }
	        
        }
        
        return unmarshaller;
    }

    /**
     * These delegates read through getRouteSetting, so the first call parses the settings XML and
     * can throw drApplicationException for XML that does not parse.
     */
    public ArrayList<drRouteSettingTask> getChooseUsersForTasks() throws drApplicationException {
    	return getRouteSetting().getChooseUsers().getChooseUsersForTasks();
    }

    public boolean isShowOnlyEditableTasks() throws drApplicationException {
    	return getRouteSetting().getChooseUsers().isShowOnlyEditableTasks();
    }

    public boolean isChooseUsersForAllTasks() throws drApplicationException {
    	return getRouteSetting().getChooseUsers().isChooseUsersForAllTasks();
    }

    public boolean isShowTaskSequence() throws drApplicationException {
    	return getRouteSetting().getChooseUsers().isShowTaskSequence();
    }

    public ArrayList<drRouteSettingPromoteDemoteObject> getDemoteAttachedObjects() throws drApplicationException {
    	return getRouteSetting().getDemoteAttachedObjects();
    }

    public ArrayList<drRouteSettingPromoteDemoteObject> getPromoteAttachedObjects() throws drApplicationException {
    	return getRouteSetting().getPromoteAttachedObjects();
    }

    public String getValidationActivityName() throws drApplicationException {
    	return getRouteSetting().getValidationActivityName();
    }

    
    /**
     * Wraps the single source object in a drToolsRunOnObject and runs the same activity loop as
     * the other overloads.
     */
    public drlToolsActivityReturnTypesEnum runActions(drBusinessObject sourceBusinessObject) throws MatrixException, drApplicationException
    {
	   	drToolsRunOnObject drRunOnObject = new drToolsRunOnObject(sourceBusinessObject);

		return runActions(drRunOnObject);
    }

    /**
     * The other objects are passed to drToolsRunOnObject in this order, so the activities can
     * reach each of them.
     */
    public drlToolsActivityReturnTypesEnum runActions(
	   		 drBusinessObject sourceBusinessObject,
	   		 drBusinessObject parentBusinessObject,
	   		 drBusinessObject currentBusinessObject,
	   		 drRelationshipObject relationshipObject,
	   		 drBusinessObject toBusinessObject,
	   		 drBusinessObject fromBusinessObject
		   	) throws MatrixException, drApplicationException
    {
	   	drToolsRunOnObject drRunOnObject = new drToolsRunOnObject(sourceBusinessObject,
	   			parentBusinessObject,
	   			currentBusinessObject,
	       		relationshipObject,
	       		toBusinessObject,
	       		fromBusinessObject
	       		);

		return runActions(drRunOnObject);
    }

	/**
	 * Activities run in list order, and each return code overwrites the previous one. For codes Ok
	 * and then any code other than FailAndAbort, the second code is returned. An empty list
	 * returns Ok. FailAndAbort returns at once and skips the remaining activities.
	 */
	public drlToolsActivityReturnTypesEnum runActions(drToolsRunOnObject drRunOnObject) throws drApplicationException {
		
		drlToolsActivityReturnTypesEnum activityRetCode = drlToolsActivityReturnTypesEnum.Ok;
    	ArrayList<drActionActivity> drActivityObjectList = getActivityObjects();
    	
    	for(drActionActivity drlToolsActivityObject:drActivityObjectList)
    	{
    		activityRetCode = drlToolsActivityObject.runActions(drRunOnObject);

    		// Only FailAndAbort breaks the loop; every other code falls to the empty default and
    		// the loop goes on.
    		switch(activityRetCode)
    		{
    			case FailAndAbort:
       				log.debug(drlToolsActivityObject.getName()+ " action returned Fail and Abort, stopping process");
       				return activityRetCode;
       			default:
       		}
    	}

		return activityRetCode;
	}	

	/**
	 * The validation activity name comes from the parsed settings. A null or blank name skips the
	 * search and returns an empty list. Otherwise each id found for that name under the action
	 * activity type is loaded as a drActionActivity. A MatrixException from the lookup or from
	 * loading is wrapped in drApplicationException.
	 */
	public ArrayList<drActionActivity> getActivityObjects() throws drApplicationException {
		ArrayList<drActionActivity> drlToolsActivityObjectsList = new ArrayList<drActionActivity>();

		try
		{
			ArrayList<String> activityIds = new ArrayList<String>();

			String activityName = getValidationActivityName();

			if(activityName!=null && !activityName.trim().isEmpty())
			{
				log.debug("Getting validation action activity ids for "+ activityName);
				
				activityIds = drContext().getListOfBusinessObjectIDs(drActionActivity.DRLTOOLS_CODE_TYPE_NAME, activityName, "*", "", 0);

				log.debug("Validation action activity ids are "+ activityIds);
			}
			else
			{
				log.debug("Validation activity name value is "+activityName + ". Hence validation action activity search using name is skipped.");
			}
			
	    	for (String drlActivityId : activityIds) {
	    		// drContext() is cast to drlToolsEnoviaObject because the drActionActivity
	    		// constructor takes that type.
	    		drlToolsActivityObjectsList.add(new drActionActivity(((drlToolsEnoviaObject)drContext()),drlActivityId));
			}	
	    	
	    	return drlToolsActivityObjectsList;
    	
    	} catch (MatrixException e) {
    		throw new drApplicationException("Problem occurred getting activity objects : " + e.getMessage(), e);
    	}			
	}
}
