/*
 * Adds custom actions to 3DSpace search results. The action definitions are XML stored in the
 * multiline argument of one general configuration object. addActions wraps the request context,
 * checks that the request came from the 3DSpace client, and adds each configured action whose type
 * list matches an object, or every action that has no type. The settings are parsed once through
 * lazily created JAXB objects and cached on the instance. setSearchActions replaces that cache and
 * writes it back as XML. Errors inside addActions are logged rather than thrown, so a bad
 * configuration leaves results without actions instead of failing the search.
 */
package com.valrevex.drv6tools.search;

import com.dassault_systemes.search_navigate.delegation.ActionAlreadyAddedException;
import com.dassault_systemes.search_navigate.delegation.ISearchActionsDelegation;
import com.dassault_systemes.search_navigate.delegation.InvalidActionException;
import com.dassault_systemes.search_navigate.delegation.SearchActionDelegationAdp;
import com.dassault_systemes.search_navigate.delegation.utils.ActionsHelper;
import com.dassault_systemes.search_navigate.delegation.utils.ActionsPerObject;
import com.dassault_systemes.search_navigate.delegation.utils.ObjectInfo;
import com.dassault_systemes.search_navigate.delegation.utils.SearchAction;
import com.valrevex.drv6tools.activities.drGeneralConfigurationObject;
import com.valrevex.drv6tools.cache.drCache;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.debug.drLogger;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.json.JsonObject;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import matrix.db.Context;

import org.apache.log4j.Logger;

/**
 * Search action delegation for 3DSpace search: adds the search actions
 * configured in the search actions configuration object to the found objects.
 */

public class drSearchActions extends SearchActionDelegationAdp implements ISearchActionsDelegation {
	final Logger log = drLogger.getLogger(this.getClass());
        /**
         * Cache of the parsed settings. While it is null, the next read reloads it from the
         * configuration object.
         */
        private drSearchActionSettings searchActionSettings;
	
	/**
	 * Replaced with a new wrapper on every addActions call, so later lookups run in the caller's
	 * current context.
	 */
	private drContext context;
	private Marshaller marshaller;
	private Unmarshaller unmarshaller;
	private JAXBContext jaxbContext;
	
	public drSearchActions() {
		
	}
	public drSearchActions(Context context) {
		setContext(context);
	}
	/**
	 * Reads the client identifier from applicativeInfo.clientAppInfo.identifier in the request
	 * JSON. If any level is absent, the call chain fails and the outer catch logs it.
	 */
	public void addActions(ActionsHelper actionsHelper) {
		try {
			Context context = actionsHelper.getContext();
			setContext(context);
			List objectList = actionsHelper.getObjects();
			JsonObject requestDataJSON = actionsHelper.getRequestDataJson();
			JsonObject applicativeInfoJSON = requestDataJSON.getJsonObject("applicativeInfo");
			JsonObject clientAppInfoJSON = applicativeInfoJSON.getJsonObject("clientAppInfo");
			String identifier = clientAppInfoJSON.getString("identifier");
			// Requests from any other client get no actions at all.
			if (!identifier.equals("3DSpace")) {
				return;
			}
			for (int count=0; count<objectList.size(); count++) {
				ObjectInfo objectInfo = (ObjectInfo)objectList.get(count);
				// Actions to create for each object
				ActionsPerObject actionsPerObject = objectInfo.getActionObject();
				// The try sits inside the object loop, so a rejected action ends only that
				// object's remaining actions and the loop goes on to the next object.
				try {
					for (drSearchActionSetting action : getSearchActionSettings().getSearchActions()) {
						// Types are split on commas without trimming, so "Part,Document" matches
						// the types Part and Document, but "Part, Document" yields " Document". A
						// setting with no type is added to every object.
						if (action.getType() != null && !action.getType().isEmpty()) {
							ArrayList<String> types = new ArrayList<>();
							types.addAll(Arrays.asList(action.getType().split(",")));
							if (types.contains(objectInfo.get_type())) {
								createAction(actionsPerObject, action);
							}
						} else {
							createAction(actionsPerObject, action);
						}
					}
				} catch (ActionAlreadyAddedException | InvalidActionException e) {
					log.error("Failed to add actions for '" + objectInfo.get_type() + "' " + objectInfo.get_id() );
				}
			}	
		} catch (Exception ex) {
			log.error("Failed to add actions. Error : " + ex.getMessage(), ex);
		}
	}
    
	
	/**
	 * Builds the search action from the setting's id, font icon, label and script. An icon image
	 * is set only when one is configured.
	 */
	private void createAction(ActionsPerObject actionsPerObject, drSearchActionSetting action) throws InvalidActionException, ActionAlreadyAddedException {
		SearchAction searchAction = new SearchAction(action.getId(), action.getFonticon(), action.getLabel(), action.getSourcejs());
		if (action.getIconImage() != null) {
			searchAction.setIconImage(action.getIconImage());
		}
		actionsPerObject.addAction(searchAction);
		log.info("Added " + action.getId() + " action");
	}
	
	@SuppressWarnings("resource")
	private drSearchActionSettings getSearchActionSettings() throws drApplicationException {
		if (searchActionSettings == null) {
			drGeneralConfigurationObject configurationObject = getSearchActionsConfigurationObject();
			if (configurationObject != null) {
				String settings = configurationObject.getMultilineArg1();
				if (settings != null && !settings.isEmpty()) {
					StringReader inputStream = new StringReader(settings);
					try {
						searchActionSettings = (drSearchActionSettings)getUnmarshaller().unmarshal(inputStream);
					} catch (JAXBException ex) {
						throw new drApplicationException("Failed to convert XML into object. Please check configuration of drlMultilineArg1 in " + configurationObject.getTNR() + ": error " + ex.getMessage(), ex);
					}	
				} else {
					searchActionSettings = new drSearchActionSettings();
				}
				
			} else {
				searchActionSettings = new drSearchActionSettings();
			}
		}
		return searchActionSettings;
	}
	
	/**
	 * Updates the cache before marshalling. If marshalling fails, the new settings stay in memory
	 * but are not saved. A null argument only clears the cache, so the next read reloads from the
	 * database.
	 */
	public void setSearchActions(drSearchActionSettings searchActionSettings) throws drApplicationException {
		this.searchActionSettings = searchActionSettings;
		if (searchActionSettings != null) {
			StringWriter strWriter = new StringWriter();
			try {
				getMarshaller().marshal(searchActionSettings, strWriter);
			} catch (JAXBException ex) {
				throw new drApplicationException("Failed to convert object to XML " + ex.getMessage(), ex);
			}
			drGeneralConfigurationObject configurationObject = getSearchActionsConfigurationObject();
			if (configurationObject != null) {
				configurationObject.setMultilineArg1(strWriter.toString());
				// Persists the formatted XML, so later instances that load from the configuration
				// object see the same settings.
				configurationObject.save();
			}
		}
	}
	
	/**
	 * Looks up the object by fixed type, name, revision and vault through the shared cache. Any
	 * failure is logged at debug level and returns null, which callers treat as having no
	 * configuration.
	 */
	public drGeneralConfigurationObject getSearchActionsConfigurationObject() throws drApplicationException {
		drGeneralConfigurationObject configurationObject = null;
		try {
			drBusinessObject busObj = drCache.getInstance().getBusinessObject(getContext(), "DRLTools General Configuration Object", "SearchActionsSettings", "1", "3dxtools");
			configurationObject = new drGeneralConfigurationObject(getContext(), busObj);
		} catch (Exception ex) {
			log.debug("No Search Actions configuration business object found.");
		}
		return configurationObject;
	}

	/**
	 * Created once per instance and shared by the marshaller and the unmarshaller, both of which
	 * are also created on first use.
	 */
	JAXBContext getJaxbContext() throws drApplicationException {
		if (jaxbContext == null) {
			try {
				jaxbContext = JAXBContext.newInstance(drSearchActionSettings.class);
			} catch (Exception ex) {
				ex.printStackTrace();
	    		throw new drApplicationException("Failed to create JAXB context:" + ex.getMessage(), ex);   
	       }			
		}		
		return jaxbContext;
	}
	
	Marshaller getMarshaller() throws drApplicationException {
		if (marshaller == null) {
			try {
				marshaller = getJaxbContext().createMarshaller();
				// Formatted output makes the XML stored in the configuration object indented and
				// readable.
				marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);	
			} catch (JAXBException ex) {
				 throw new drApplicationException("Failed to create JAXB marshaller:" + ex.getMessage(), ex);   
		    }
		}
		return marshaller;
	}	
    
    Unmarshaller getUnmarshaller() throws drApplicationException {
    	if (unmarshaller == null) {
			try {
				unmarshaller = getJaxbContext().createUnmarshaller();
			} catch (JAXBException ex) {
		    	throw new drApplicationException("Failed to create JAXB unmarshaller:" + ex.getMessage(), ex);   
		    }    		
    	}	
		return unmarshaller;
	}
	
    public drContext getContext() {
		return context;
	}
	public void setContext(Context context) {
		drContext drcontext = new drContext(context);
		this.context = drcontext;
	}
	/**
	 * Returns the drltoolskey of the first setting whose id equals actionId, or an empty string
	 * when no setting matches.
	 */
	public String getDrlToolsKey(String actionId) throws drApplicationException {
	    String drltoolsKey = "";
	    for (drSearchActionSetting action : getSearchActionSettings().getSearchActions()) {
	    	if (action.getId().equals(actionId)) {
	    		drltoolsKey = action.getDrltoolskey();
	    		break;
	    	}
	    }
	    return drltoolsKey;	    
	}

}
