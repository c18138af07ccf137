/*
 * An activity that creates a route from a named route template for the object being processed,
 * optionally starts that route, and then carries on with the base activity's actions. Its
 * configuration is held in attributes read and written through getValue and setValue. One settings
 * attribute holds XML that JAXB converts to and from drInitiateRouteSettings, and the JAXB
 * context, marshaller and unmarshaller are each created once per instance. runActions hands the
 * run-on objects to InitiateRoute. InitiateRoute may push a shadow-agent context, parses the
 * template name and base state against those objects, and resolves the template ID with an MQL
 * query. It then creates the route with the current object as its only content and pops the
 * context in a finally block.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.domain.drRoute;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.valrevex.drv6tools.drlToolsEnoviaObject;
import com.valrevex.drv6tools.route.drInitiateRouteSettings;
import com.valrevex.drv6tools.route.drRouteUtil;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drInitiateRouteActivity extends drToolsActivityObject {

    public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.InitiateRouteActivity");
    /**
     * Each attribute name is looked up from a configuration key through drConstants when the class
     * loads.
     */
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
    public static String ATTRIBUTE_NAME_SETTINGS = drConstants.getValue("drV6Tools.attribute.drlSettings");
    
    /**
     * Cached settings object, which stays null until getInitiateRouteSettings or
     * setInitiateRouteSettings fills it.
     */
    private drInitiateRouteSettings initiateRouteSettings;
    private Marshaller marshaller;
    private Unmarshaller unmarshaller;
    private JAXBContext jaxbContext;

    public drInitiateRouteActivity(drlToolsEnoviaObject drToolsEnoviaObject,
            BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException {
        super(drToolsEnoviaObject, businessObjectWithSelect);
    }

    public drInitiateRouteActivity(drlToolsEnoviaObject drToolsEnoviaObject, drBusinessObject drBusObj) {
        super(drToolsEnoviaObject, drBusObj);
    }

    public drInitiateRouteActivity(drlToolsEnoviaObject drToolsEnoviaObject, 
    		String type, String name, String revision, String vault) throws MatrixException {
        super(drToolsEnoviaObject,  type, name, revision, vault);
    }

    public drInitiateRouteActivity(drlToolsEnoviaObject drToolsEnoviaObject, String objectID) throws MatrixException {
        super(drToolsEnoviaObject, objectID);
    }

    /**
     * Takes the tools object from the route utility and then loads the activity by ID like the
     * other constructors.
     */
    public drInitiateRouteActivity(drRouteUtil routeUtil, String objectID) throws MatrixException {
        super(routeUtil.getToolsEnoviaObject(), objectID);
    }

    public drInitiateRouteActivity(drlToolsEnoviaObject drToolsEnoviaObject) {
        super(drToolsEnoviaObject);
    }
    
    public String getRouteTemplateName() throws drApplicationException {
        return getValue(ATTRIBUTE_NAME_DRL_ROUTE_TEMPLATE_NAME);
    }

    public void setRouteTemplateName(String value) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_DRL_ROUTE_TEMPLATE_NAME, value);
    }

    public String getSettings() throws drApplicationException {
        return getValue(ATTRIBUTE_NAME_SETTINGS);
    }

    public void setSettings(String settings) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_SETTINGS, settings);
    }

    public String getRouteBasePurpose() throws drApplicationException {
        return getValue(ATTRIBUTE_NAME_DRL_ROUTE_BASE_PURPOSE);
    }

    public void setRouteBasePurpose(String value) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_DRL_ROUTE_BASE_PURPOSE, value);
    }

    public String getRouteBaseState() throws drApplicationException {
        return getValue(ATTRIBUTE_NAME_DRL_ROUTE_BASE_STATE);
    }

    public void setRouteBaseState(String value) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_DRL_ROUTE_BASE_STATE, value);
    }

    public String getRouteCompletionAction() throws drApplicationException {
        return getValue(ATTRIBUTE_NAME_DRL_ROUTE_COMPLETION_ACTION);
    }

    public void setRouteCompletionAction(String value) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_DRL_ROUTE_COMPLETION_ACTION, value);
    }

    public String getRouteAutoStopOnRejection() throws drApplicationException {
        return getValue(ATTRIBUTE_NAME_DRL_ROUTE_AUTO_STOP_ON_REJECTION);
    }

    public void setRouteAutoStopOnRejection(String value) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_DRL_ROUTE_AUTO_STOP_ON_REJECTION, value);
    }

    public String getRouteRestrictMembers() throws drApplicationException {
        return getValue(ATTRIBUTE_NAME_DRL_ROUTE_RESTRICT_MEMBERS);
    }

    public void setRouteRestrictMembers(String value) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_DRL_ROUTE_RESTRICT_MEMBERS, value);
    }

    /**
     * The auto-start and one-route-per-object flags go through getValueAsBoolean and the boolean
     * setValue overload, unlike the plain string attributes above.
     */
    public boolean getRouteAutoStart() throws drApplicationException {
        return getValueAsBoolean(ATTRIBUTE_NAME_DRL_ROUTE_AUTO_START);
    }

    public void setRouteAutoStart(boolean value) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_DRL_ROUTE_AUTO_START,value);
    }

    public boolean getRouteOneRoutePerObject() throws drApplicationException {
        return getValueAsBoolean(ATTRIBUTE_NAME_DRL_ONE_ROUTE_PER_OBJECT);
    }

    public void setRouteOneRoutePerObject(boolean value) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_DRL_ONE_ROUTE_PER_OBJECT,value);
    }

    /**
     * Package-private. InitiateRoute reads this to decide whether to push the shadow-agent user's
     * context before doing any work.
     */
    boolean getUseShadowAgent() throws drApplicationException {
        return getValueAsBoolean(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT);
    }

    void setUseShadowAgent(boolean value) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT,value);
    }

    String getUseShadowAgentUser() throws drApplicationException {
        return getValue(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT_USER);
    }

    void setUseShadowAgentUser(String value) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT_USER,value);
    }

    /**
     * Returns the ID of the Active route template with the given name. A null name, or one
     * containing a single quote, is rejected because the name is placed inside single quotes in
     * the MQL command. The query output's first line is split on '|' and its fourth field is
     * returned: a line "a|b|c|d" gives "d".
     */
    public String getRouteTemplateID(String routeTemplateName) throws drApplicationException {
    
        if ( routeTemplateName == null || routeTemplateName.indexOf('\'') >= 0 ) {
            throw new drApplicationException("Route Template name " + routeTemplateName + " defined in " + this.getTNR() + " is not a valid Route Template name");
        }
        try {
            // The query matches any revision, keeps only objects in the Active state and orders by
            // originated with a leading minus, so only the first row after that ordering is used.
            String mqlCommand = "temp query bus 'Route Template' '" + routeTemplateName + "' * where 'current == Active' orderby -originated select id dump |;";
            
            ArrayList<String> mqlResults = drContext().getResultFromMQLCommandAsList(mqlCommand,false);
            
            // No rows means no Active template has that name. The full command is logged at debug
            // level, but the thrown message leaves it out.
            if ( mqlResults == null || mqlResults.size() <= 0 ) {
                log.debug("Failed to find Route Template using name " + routeTemplateName + " defined in " + this.getTNR() + " using mql command " + mqlCommand);
                throw new drApplicationException("Failed to find Route Template using name " + routeTemplateName + " defined in " + this.getTNR() );
            }
            
            String mqlResult = mqlResults.get(0);
            if (mqlResult == null || mqlResult.isEmpty()) {
                throw new drApplicationException("MQL Result returned invalid result searching for route template " + routeTemplateName 
                        + " defined in " + this.getTNR() + " using mql command " + mqlCommand );
            }
            
            ArrayList<String> results = new ArrayList<>();
            // The pipe must be escaped because split takes a regex. An unescaped "|" would split
            // between every character.
            results.addAll(Arrays.asList(mqlResult.split("\\|")));
            
            // Fewer than four fields means there is no ID column to read, so the method throws
            // instead of indexing past the end.
            if (results.size() < 4) {
                throw new drApplicationException("MQL result should contain 4 elements '" + mqlResult + "'. Failed searching for route template " + routeTemplateName 
                        + " defined in " + this.getTNR() + " using mql command " + mqlCommand );
            }
            return results.get(3);

        } catch (MatrixException ex) {
            // MQL failures are wrapped with this activity's TNR so the faulty configuration can be
            // traced.
            throw new drApplicationException("Problem occured getting Route Template for " + this.getTNR() + ": " + ex.getMessage(), ex);
        }
    }
    
    /**
     * Parses the settings attribute once and caches the result. A null or empty attribute yields a
     * default drInitiateRouteSettings, never null. Later calls to setSettings do not refresh the
     * cached object.
     */
    public drInitiateRouteSettings getInitiateRouteSettings() throws drApplicationException {
        
        if ( initiateRouteSettings == null ){
            String settings = getSettings();
            
            if ( settings != null && !settings.isEmpty() ) {
                StringReader inputStream = new StringReader(settings);
                try {
                    // The cast relies on the XML root mapping to drInitiateRouteSettings, the only
                    // class bound in the JAXB context.
                    initiateRouteSettings = (drInitiateRouteSettings) getUnmarshaller().unmarshal(inputStream);
                } catch (JAXBException ex) {
                    throw new drApplicationException("Failed to convert XML into object. Please check configuration of " 
                            + ATTRIBUTE_NAME_SETTINGS + " in " + this.getTNR() + ": error " + ex.getMessage(), ex);
                }
            } else {
                // Create an empty skeleton
                initiateRouteSettings = new drInitiateRouteSettings();
            }
        }
        return initiateRouteSettings;        
    }
    
    /**
     * Updates the cache and writes the attribute so the two stay consistent.
     */
    void setInitiateRouteSettings(drInitiateRouteSettings initiateRouteSettings) throws drApplicationException {
        this.initiateRouteSettings = initiateRouteSettings;
        if ( initiateRouteSettings == null ) {
            // Clearing to an empty string means the next getInitiateRouteSettings call on a fresh
            // instance takes the empty path and builds a default object.
            setSettings("");
        } else {
            StringWriter strWriter = new StringWriter();
            try {
                getMarshaller().marshal(initiateRouteSettings, strWriter);
            } catch (JAXBException ex) {
                throw new drApplicationException("Failed to convert object to XML " + ex.getMessage(), ex);
            }
            setSettings(strWriter.toString());
        }
    }

    JAXBContext getJaxbContext() throws drApplicationException {
        if ( jaxbContext == null ) {
            try {
                // Bound only to drInitiateRouteSettings and created on first use. Any exception is
                // printed and then rethrown wrapped.
                jaxbContext = JAXBContext.newInstance(drInitiateRouteSettings.class);
            } catch (Exception ex ) {
                ex.printStackTrace();
                throw new drApplicationException("Failed to create JAXB context:" + ex.getMessage(), ex);
            }
        }
         return jaxbContext;
    }

    Marshaller getMarshaller() throws drApplicationException {
    	if ( marshaller == null ) {
    		try {
    			marshaller = getJaxbContext().createMarshaller();
    			// Formatted output makes the stored settings XML indented rather than one line.
    			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
    		} catch (JAXBException ex ) {
    			throw new drApplicationException("Failed to create JAXB marshaller:" + ex.getMessage(), ex);
    		}
    	}
         return marshaller;
    }

    Unmarshaller getUnmarshaller() throws drApplicationException {
        if ( unmarshaller == null ) {
            try {
                unmarshaller = getJaxbContext().createUnmarshaller();
            } catch (JAXBException ex ) {
                throw new drApplicationException("Failed to create JAXB unmarshaller:" + ex.getMessage(), ex);
            }
        }
         return unmarshaller;        
    }
    
    @Override
    public drlToolsActivityReturnTypesEnum runActions(
            drToolsRunOnObject runOnObject) throws MatrixException, drApplicationException {

        // Do Route stuff
        InitiateRoute(  runOnObject.getSourceObject(), 
                        runOnObject.getParentObject(), 
                        runOnObject.getCurrentObject(), 
                        runOnObject.getRelationship(), 
                        runOnObject.getToObject(), 
                        runOnObject.getFromObject() );
        
        return super.runActions(runOnObject);
    }
    
    /**
     * Does nothing beyond logging and the context push and pop when the template name parses to
     * blank. Otherwise it creates a route whose only content is currentObject, which must be
     * non-null.
     */
    public void InitiateRoute(
    		drBusinessObject sourceObject, 
    		drBusinessObject parentObject, 
    		drBusinessObject currentObject,
    		drRelationshipObject relationship,
    		drBusinessObject toObject,
    		drBusinessObject fromObject
    ) throws drApplicationException {

        log.debug("Running " + this.getTNR());
        // Records whether a push happened so that finally pops only a context this call pushed.
        boolean contextPushed = false;

        try 
        {
            // The pop in finally runs only when the push here has succeeded, so pushes and pops
            // stay balanced.
            if ( this.getUseShadowAgent() ) {
                drContext().PushContext(getUseShadowAgentUser());
                contextPushed = true;
            }

            String routeTemplateName = this.getRouteTemplateName();
            // An unset raw template name is a configuration error and throws. A name that becomes
            // blank only after parsing is treated as "skip" further down.
            if ( routeTemplateName == null || routeTemplateName.isEmpty() ) {
                throw new drApplicationException("Route Template Name not defined in " + this.getTNR() );
            }
            // The name may refer to values of the six objects passed in, and parseText resolves
            // them before the name is used.
            routeTemplateName = drContext().parseText(
                    routeTemplateName, 
                    sourceObject, 
                    parentObject, 
                    currentObject, 
                    relationship, 
                    toObject, 
                    fromObject);

            if ( routeTemplateName == null || routeTemplateName.isEmpty() ) {
                log.debug("Route template name is blank after parsing setting " + this.getRouteTemplateName() + " therefore not running InitiateRoute");
            } else {           
                // This instance only supplies the context. It is replaced by the route that
                // createNewRoute returns.
                drRoute routeObj = new drRoute(drContext());
                log.debug("Getting route template");
                String templateID = this.getRouteTemplateID(routeTemplateName);
                log.debug("Adding " + currentObject.getTNR() + " to route content list");
                ArrayList<String> contentIDs = new ArrayList<>();
                contentIDs.add(currentObject.getObjectID());

                // Parse Route Base State
                String routeBaseState = drContext().parseText(
                        getRouteBaseState(), 
                        sourceObject, 
                        parentObject, 
                        currentObject, 
                        relationship, 
                        toObject, 
                        fromObject);
                
                log.debug("Creating route");
                // Purpose, member restriction, completion action and auto-stop are passed through
                // as raw attribute text, without parsing.
                routeObj = routeObj.createNewRoute(templateID, 
                    this.getRouteBasePurpose(), 
                    this.getRouteRestrictMembers(), 
                    this.getRouteCompletionAction(), 
                    this.getRouteAutoStopOnRejection(), 
                    routeBaseState,
                    contentIDs
                );
                
                // Only a freshly created route is started, and only when the auto-start attribute
                // is true.
                if (this.getRouteAutoStart() ) {
                    log.debug("Autostart set to TRUE starting route " + routeObj.getTNR());
                    routeObj.startRoute();
                }
            }
        } catch (drApplicationException ex) 
        {
            // Rethrown unchanged. This and any other exception still passes through finally, so a
            // pushed context is always popped.
            throw ex;
        } finally 
        {
            if ( contextPushed ) {
                drContext().PopContext();
            }
        }
    }
}
